package com.peltatix.crm.entity;

/**
 * 通话记录里用来标出客户的一项 (CustomerLists 的 list), 由 fastjson 填入。
 * 两项的手机号相同就视为同一个客户。
 */
public class CustomerForRecordEntity {
    private String mobile;
    private String name;
    private String key_word;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey_word() {
        return key_word;
    }

    public void setKey_word(String key_word) {
        this.key_word = key_word;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomerForRecordEntity)) {
            return false;
        }
        String other = ((CustomerForRecordEntity) o).mobile;
        return mobile == null ? other == null : mobile.equals(other);
    }

    @Override
    public int hashCode() {
        return mobile == null ? 0 : mobile.hashCode();
    }
}
