/*
 * Carries one follow-up record for display as a mutable bean whose fields are all set through
 * setters. Date, weekday and time are kept as separate display strings, both for the record itself
 * and for its reminder, and this class never parses or cross-checks any of them.
 */
package com.peltatix.crm.bean;

/**
 * 跟进记录列表的一项。itemType 0 是有文字的记录, 1 是只有语音的记录; reminded 是服务器的 is_remind。
 */
public class FragmentRecordDataEntity {
    /**
     * Defaults to 0, so a new entity counts as a text record until setItemType is called.
     */
    private int itemType;
    private String followUpId;
    /**
     * Date, week and time are independent strings. Nothing here keeps them consistent with each
     * other or with followUpId.
     */
    private String recordDate;
    private String recordWeek;
    private String recordTime;
    private String recordContent;
    private String recordVoice;
    /**
     * The voice length is stored as text, so any code that needs it as a number must parse it
     * where it reads it.
     */
    private String recordVoiceLength;
    /**
     * An int that defaults to 0 until set. It is stored as given, with no range check.
     */
    private int reminded;
    /**
     * The remind date, week and time are set separately from reminded, and nothing here keeps them
     * in step with that flag.
     */
    private String remindDate;
    private String remindWeek;
    private String remindTime;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getFollowUpId() {
        return followUpId;
    }

    public void setFollowUpId(String followUpId) {
        this.followUpId = followUpId;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getRecordWeek() {
        return recordWeek;
    }

    public void setRecordWeek(String recordWeek) {
        this.recordWeek = recordWeek;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getRecordContent() {
        return recordContent;
    }

    public void setRecordContent(String recordContent) {
        this.recordContent = recordContent;
    }

    public String getRecordVoice() {
        return recordVoice;
    }

    public void setRecordVoice(String recordVoice) {
        this.recordVoice = recordVoice;
    }

    public String getRecordVoiceLength() {
        return recordVoiceLength;
    }

    public void setRecordVoiceLength(String recordVoiceLength) {
        this.recordVoiceLength = recordVoiceLength;
    }

    public int getReminded() {
        return reminded;
    }

    public void setReminded(int reminded) {
        this.reminded = reminded;
    }

    public String getRemindDate() {
        return remindDate;
    }

    public void setRemindDate(String remindDate) {
        this.remindDate = remindDate;
    }

    public String getRemindWeek() {
        return remindWeek;
    }

    public void setRemindWeek(String remindWeek) {
        this.remindWeek = remindWeek;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }
}
