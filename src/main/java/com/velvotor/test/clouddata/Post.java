/*
 * BmobObject record with a Float field jiage and a Boolean flag canPay; both are boxed, so their
 * getters return null until set.
 */
package com.velvotor.test.clouddata;

import cn.bmob.v3.BmobObject;

public class Post extends BmobObject {
    private Float jiage;
    private Boolean canPay;

    public Float getJiage() {
        return jiage;
    }

    public Boolean getCanPay() {
        return canPay;
    }

    public void setJiage(Float jiage) {
        this.jiage = jiage;
    }

    public void setCanPay(Boolean canPay) {
        this.canPay = canPay;
    }
}
