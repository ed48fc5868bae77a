/*
 * Records one purchase as a BmobObject. It holds a MyUser author, BmobDate buy and close times,
 * String count, grade and message, Float money and amount, and int ranks and validilitycount. All
 * of these sit behind plain getters and setters, and nothing here checks one field against
 * another.
 */
package com.velvotor.test.clouddata;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

public class UserBuy extends BmobObject {
    /**
     * The buy and close times are BmobDate values, and no rule here keeps closetime after buytime.
     */
    private BmobDate buytime;
    private BmobDate closetime;
    private MyUser author;
    /**
     * count is a String while ranks and validilitycount are ints, so numeric use of count needs
     * parsing.
     */
    private String count;
    private String grade;
    private String message;
    /**
     * money and amount are boxed Floats, so they stay null until set.
     */
    private Float money;
    private Float amount;
    /**
     * Primitive ints, so a new object starts at 0 here, unlike the null Float fields.
     */
    private int ranks;
    private int validilitycount;

    public int getValidilitycount() {
        return validilitycount;
    }

    public void setValidilitycount(int validilitycount) {
        this.validilitycount = validilitycount;
    }

    public MyUser getAuthor() {
        return author;
    }

    public void setAuthor(MyUser author) {
        this.author = author;
    }

    public BmobDate getBuytime() {
        return buytime;
    }

    public void setBuytime(BmobDate buytime) {
        this.buytime = buytime;
    }

    public BmobDate getClosetime() {
        return closetime;
    }

    public void setClosetime(BmobDate closetime) {
        this.closetime = closetime;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Float getMoney() {
        return money;
    }

    public void setMoney(Float money) {
        this.money = money;
    }

    public int getRanks() {
        return ranks;
    }

    public void setRanks(int ranks) {
        this.ranks = ranks;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }
}
