package com.peltatix.crm.dbutils.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 号码归属地缓存: 一个号码一行。
 */
@DatabaseTable(tableName = "contact_city")
public class ContactCity {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "phone", index = true)
    private String phone;
    @DatabaseField(columnName = "city")
    private String city;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
