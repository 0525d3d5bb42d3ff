package com.peltatix.crm.entity;

/**
 * 排行榜 (RankingList) 的一项, 由 fastjson 填入: 名次, 用户名和跟进次数。
 */
public class LeaderPersonEntity {
    private String rank;
    private String name;
    private String count;

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
