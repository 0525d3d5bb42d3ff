package com.peltatix.crm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 还没有上传的拨号记录: 号码, 拨号时间 (秒), 状态。
 */
@DatabaseTable(tableName = "synchronous_call_records")
public class SynchronousCallRecordsEntity {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "mobile")
    private String mobile;
    @DatabaseField(columnName = "time")
    private String time;
    @DatabaseField(columnName = "status")
    private int status;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
