package com.peltatix.crm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 客户。客户列表 (import_status 2) 和重要客户 (import_status 1) 按 uuid 缓存在本地数据库,
 * 客户详情由 fastjson 直接填入。
 */
@DatabaseTable(tableName = "customer")
public class CustomerEntity {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "cu_id")
    private String cu_id;
    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = "import_status")
    private int import_status;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "tag")
    private String tag;
    @DatabaseField(columnName = "tag_keyword")
    private String tag_keyword;
    @DatabaseField(columnName = "is_remind")
    private String is_remind;
    @DatabaseField(columnName = "follow_time")
    private String follow_time;
    @DatabaseField(columnName = "record_content")
    private String record_content;
    @DatabaseField(columnName = "mobile")
    private String mobile;
    @DatabaseField(columnName = "voiceLength")
    private String voiceLength;
    @DatabaseField(columnName = "email")
    private String email;
    @DatabaseField(columnName = "qq")
    private String qq;
    @DatabaseField(columnName = "source")
    private String source;
    @DatabaseField(columnName = "company_name")
    private String company_name;
    @DatabaseField(columnName = "company_industry")
    private String company_industry;
    @DatabaseField(columnName = "company_scale")
    private String company_scale;
    @DatabaseField(columnName = "company_city")
    private String company_city;
    @DatabaseField(columnName = "company_adress")
    private String company_adress;
    @DatabaseField(columnName = "company_introduction")
    private String company_introduction;
    @DatabaseField(columnName = "remarks")
    private String remarks;
    @DatabaseField(columnName = "visiting")
    private String visiting;

    public String getCu_id() {
        return cu_id;
    }

    public void setCu_id(String cu_id) {
        this.cu_id = cu_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getImport_status() {
        return import_status;
    }

    public void setImport_status(int import_status) {
        this.import_status = import_status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag_keyword() {
        return tag_keyword;
    }

    public void setTag_keyword(String tag_keyword) {
        this.tag_keyword = tag_keyword;
    }

    public String getIs_remind() {
        return is_remind;
    }

    public void setIs_remind(String is_remind) {
        this.is_remind = is_remind;
    }

    public String getFollow_time() {
        return follow_time;
    }

    public void setFollow_time(String follow_time) {
        this.follow_time = follow_time;
    }

    public String getRecord_content() {
        return record_content;
    }

    public void setRecord_content(String record_content) {
        this.record_content = record_content;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(String voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_industry() {
        return company_industry;
    }

    public void setCompany_industry(String company_industry) {
        this.company_industry = company_industry;
    }

    public String getCompany_scale() {
        return company_scale;
    }

    public void setCompany_scale(String company_scale) {
        this.company_scale = company_scale;
    }

    public String getCompany_city() {
        return company_city;
    }

    public void setCompany_city(String company_city) {
        this.company_city = company_city;
    }

    public String getCompany_adress() {
        return company_adress;
    }

    public void setCompany_adress(String company_adress) {
        this.company_adress = company_adress;
    }

    public String getCompany_introduction() {
        return company_introduction;
    }

    public void setCompany_introduction(String company_introduction) {
        this.company_introduction = company_introduction;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getVisiting() {
        return visiting;
    }

    public void setVisiting(String visiting) {
        this.visiting = visiting;
    }
}
