/*
 * Holds one call-log entry as plain mutable fields that are set one at a time through setters.
 * Nothing here is validated, derived or checked against the other fields.
 */
package com.peltatix.crm.bean;

/**
 * 手机通话记录的一条: 号码, 名字, 类型 (CallLog.Calls.TYPE), 时间 (毫秒), 归属地,
 * 以及是客户时的客户名和标签简称。
 */
public class CallRecord {
    private String number;
    private String name;
    /**
     * Kept as a plain int with no range check, so any type value given to the setter passes
     * through unchanged.
     */
    private int type;
    /**
     * Stays 0 until setCallDate is called, so a record built without it carries 0 as its call
     * time.
     */
    private long callDate;
    private String city;
    /**
     * Defaults to false, so a record counts as a non-customer until setIsCustomer(true) is called.
     */
    private boolean isCustomer;
    private String customerName;
    /**
     * Like customerName, this is an independent field. Nothing clears it when isCustomer is set
     * back to false.
     */
    private String tagKey;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCallDate() {
        return callDate;
    }

    public void setCallDate(long callDate) {
        this.callDate = callDate;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isCustomer() {
        return isCustomer;
    }

    public void setIsCustomer(boolean isCustomer) {
        this.isCustomer = isCustomer;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getTagKey() {
        return tagKey;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }
}
