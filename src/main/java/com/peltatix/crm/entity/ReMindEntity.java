package com.peltatix.crm.entity;

/**
 * 提醒列表 (RemindList) 的一项, 由 fastjson 填入。remind_time 是秒数的字符串。
 */
public class ReMindEntity {
    private String fo_id;
    private String name;
    private String key_word;
    private String content;
    private String remind_time;

    public String getFo_id() {
        return fo_id;
    }

    public void setFo_id(String fo_id) {
        this.fo_id = fo_id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }
}
