/*
 * A mutable row bean filled through setters and read by the sort adapters and PinyinComparator. It
 * does not override equals, so list lookups such as indexOf match only the same instance.
 */
package com.peltatix.crm.contactlistview;

/**
 * 按字母分组的列表里的一行: 客户或联系人, 以及它的首字母 (sortLetters, "A"-"Z" 或 "#")。
 * jilu 是最近一条跟进记录的文字, isContain 表示联系人已经是客户。
 */
public class SortModel {
    private String name;
    /**
     * Carried along with the row and not read by any of the adapters here.
     */
    private String cu_id;
    private String phoneNumber;
    private String tag;
    /**
     * A string code: SortAdapter shows an icon for "1" and for "2", and any other value, including
     * null, hides it.
     */
    private String is_remind;
    private String jilu;
    /**
     * Must be non-empty wherever SortAdapter's section lookups run, because they read its first
     * character.
     */
    private String sortLetters;
    /**
     * Defaults to false, so a new row shows the add button in ContactSortAdapter until
     * setIsContain(true) is called.
     */
    private boolean isContain;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCu_id() {
        return cu_id;
    }

    public void setCu_id(String cu_id) {
        this.cu_id = cu_id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIs_remind() {
        return is_remind;
    }

    public void setIs_remind(String is_remind) {
        this.is_remind = is_remind;
    }

    public String getJilu() {
        return jilu;
    }

    public void setJilu(String jilu) {
        this.jilu = jilu;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isContain() {
        return isContain;
    }

    public void setIsContain(boolean isContain) {
        this.isContain = isContain;
    }
}
