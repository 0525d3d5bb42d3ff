package com.peltatix.crm.entity;

/**
 * 提醒详情 (GetRemind 的 list), 由 fastjson 填入: 一条跟进记录, 加上它的客户和重复频率。
 * repeat 是重复频率的序号 (frequency_data.xml 里的位置)。
 */
public class RemindDetailEntity extends FollowUpEntity {
    private String cu_id;
    private String name;
    private String key_word;
    private String repeat;

    public String getCu_id() {
        return cu_id;
    }

    public void setCu_id(String cu_id) {
        this.cu_id = cu_id;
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

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
}
