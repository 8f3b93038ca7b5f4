/*
 * Holds one user's funds record as plain mutable state: money amounts as floats, and counters such
 * as points, issued count, successful orders and bank cards as ints. Every accessor reads or
 * writes its field directly, with no checks and no totals derived between fields. It is not
 * Serializable, and an unset instance reads 0 for every field.
 */
package com.fenlazo.bean;

/**
 * 个人维护资金
 */
public class UserCapital {
    
    private int id;
    
    private int uid;
    
    /**
     * Amounts are floats, which keep about seven significant digits, so sums of many amounts can
     * drift by fractions of a cent.
     */
    private float money;
    
    private float recharge;
    
    private float repayment;
    
    private float freeze;
    
    private float income;
    
    private int integral;
    
    private int issue_num;
    
    /**
     * Counters are plain ints with no bounds checks, so negative values are stored as given.
     */
    private int success_orders_num;
    
    private int bank_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getRecharge() {
        return recharge;
    }

    public void setRecharge(float recharge) {
        this.recharge = recharge;
    }

    public float getRepayment() {
        return repayment;
    }

    public void setRepayment(float repayment) {
        this.repayment = repayment;
    }

    public float getFreeze() {
        return freeze;
    }

    public void setFreeze(float freeze) {
        this.freeze = freeze;
    }

    public float getIncome() {
        return income;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getIssue_num() {
        return issue_num;
    }

    public void setIssue_num(int issue_num) {
        this.issue_num = issue_num;
    }

    public int getSuccess_orders_num() {
        return success_orders_num;
    }

    public void setSuccess_orders_num(int success_orders_num) {
        this.success_orders_num = success_orders_num;
    }

    public int getBank_count() {
        return bank_count;
    }

    public void setBank_count(int bank_count) {
        this.bank_count = bank_count;
    }
}
