/*
 * Holds one donation entry as a BmobObject subclass, with plain getter and setter pairs for a user
 * name, an email, a price, a user object id and a MyUser author.
 */
package com.velvotor.test.clouddata;

import cn.bmob.v3.BmobObject;

public class DonateInfo extends BmobObject {

    private String username;
    private String email;
    /**
     * The price is kept as a String, so any sum or comparison has to parse it first.
     */
    private String donateprice;
    /**
     * This id and author can both name a user, and nothing in this class keeps the two in step.
     */
    private String objectIduser;
    private MyUser author;

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getObjectIduser() {
        return objectIduser;
    }

    public String getDonateprice() {
        return donateprice;
    }

    public MyUser getAuthor() {
        return author;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setObjectIduser(String objectIduser) {
        this.objectIduser = objectIduser;
    }

    public void setDonateprice(String donateprice) {
        this.donateprice = donateprice;
    }

    public void setAuthor(MyUser author) {
        this.author = author;
    }
}
