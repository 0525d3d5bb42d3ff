/*
 * Plain data holder for one follow-up entry, with every field kept as a String and exposed through
 * a getter and setter. No parsing or checks are done, so values are stored exactly as they are
 * set. toString joins only the voice length and follow time.
 */
package com.peltatix.crm.entity;

public class FollowUpEntity {
    private String fo_id;//记录 或语音 的ID
    private String follow_time;
    private String content;
    private String voice;
    private String voice_length;
    private String is_remind;
    private String remind_time;
    private String residue_time;

    public String getFo_id() {
        return fo_id;
    }

    public void setFo_id(String fo_id) {
        this.fo_id = fo_id;
    }

    public String getFollow_time() {
        return follow_time;
    }

    public void setFollow_time(String follow_time) {
        this.follow_time = follow_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(String voice_length) {
        this.voice_length = voice_length;
    }

    public String getIs_remind() {
        return is_remind;
    }

    public void setIs_remind(String is_remind) {
        this.is_remind = is_remind;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public String getResidue_time() {
        return residue_time;
    }

    public void setResidue_time(String residue_time) {
        this.residue_time = residue_time;
    }
    /**
     * Joins voice_length and follow_time with two spaces, so "12" and "t" give "12  t"; a null
     * field appears as the text null.
     */
    @Override
    public String toString() {
        return voice_length + "  " +follow_time;
    }
}
