/*
 * Treats the pair of name and number as the identity of an address-book entry, so equal entries
 * collapse in hash-based collections and match in list lookups. The is_contain flag is left out of
 * both equals and hashCode, so changing it never changes which entry matches.
 */
package com.peltatix.crm.bean;

/**
 * 通讯录里的一个联系人。名字和号码都相同就视为同一个人。
 * is_contain 表示他已经是客户。
 */
public class Contact {
    private String localName;
    private String phoneNum;
    private boolean is_contain;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean is_contain() {
        return is_contain;
    }

    public void setIs_contain(boolean is_contain) {
        this.is_contain = is_contain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) o;
        return same(localName, other.localName) && same(phoneNum, other.phoneNum);
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes with the multiplier 31 and treats a null field as 0, which
        // keeps equal contacts on equal hashes. For example, with both fields null the hash is 0.
        return 31 * (localName == null ? 0 : localName.hashCode()) + (phoneNum == null ? 0 : phoneNum.hashCode());
    }

    private static boolean same(String a, String b) {
        // Equality that handles null: two nulls match, and a null never matches a non-null string.
        return a == null ? b == null : a.equals(b);
    }
}
