/*
 * Wraps one frequency name. Only the constructor sets it, because there is no setter.
 */
package com.peltatix.crm.bean;

/**
 * 提醒的重复频率, 来自 assets/frequency_data.xml。
 */
public class FrequencyModel {
    private String name;

    public FrequencyModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
