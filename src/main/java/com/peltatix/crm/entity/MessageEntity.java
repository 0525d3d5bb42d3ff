package com.peltatix.crm.entity;

/**
 * 我的消息 (InfoList) 的一项, 由 fastjson 填入。time 是秒数的字符串。
 */
public class MessageEntity {
    private String id;
    private String title;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
