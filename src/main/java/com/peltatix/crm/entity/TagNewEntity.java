package com.peltatix.crm.entity;

/**
 * 用户的客户标签: 标签名和它的一个字的简称 (key_word)。checked 表示在标签表格里被选中。
 */
public class TagNewEntity {
    private String tag_id;
    private String tag;
    private String key_word;
    private boolean checked;

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKey_word() {
        return key_word;
    }

    public void setKey_word(String key_word) {
        this.key_word = key_word;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
