/*
 * Builds the entries of a date or time wheel. The four-argument constructor works out a calendar
 * day relative to today, and the three-argument constructor stores either an hour or a minute. The
 * formatting methods then turn the stored values into fixed-width Chinese labels.
 */
package com.peltatix.crm.bean;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间滚轮的一项。
 * 日期项: 今天之后第 i 天 (年份是那一天自己的年份), 星期按 Calendar 的编号 (1 是周日)。
 * 小时项和分钟项: 超过 23 时或 59 分的值从 0 重新开始。
 */
public class DateModel {
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private int year;
    private int month;
    private int day;
    private int week;
    private int hour;
    private int minute;

    /**
     * @param year  今天的年份
     * @param month 今天的月份 (1-12)
     * @param i     今天之后的天数
     * @param week  今天的星期加 i (可以超过 7)
     */
    public DateModel(int year, int month, int i, int week) {
        Calendar calendar = Calendar.getInstance();
        // Keeps today's day of the month but puts in the given year and month; Calendar months are
        // 0-based, hence the minus 1. If today's day does not exist in that month, the default
        // lenient Calendar rolls it into the following month.
        calendar.set(year, month - 1, calendar.get(Calendar.DAY_OF_MONTH));
        // Adding i days lets Calendar carry over month and year ends. For example, December 30
        // plus 3 days gives January 2 of the next year.
        calendar.add(Calendar.DAY_OF_MONTH, i);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        // Folds a positive week number into the range 1 to 7. For example, 9 gives (8 % 7) + 1 =
        // 2, and 8 gives 1.
        this.week = (week - 1) % 7 + 1;
    }

    /**
     * Only one of hour or minute is set, and the other stays 0. For example, (25, 0, true) stores
     * hour 1.
     */
    public DateModel(int hour, int minute, boolean isHour) {
        if (isHour) {
            this.hour = hour % 24;
        } else {
            this.minute = minute % 60;
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getWeek() {
        return week;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * 例如 "03月05日  周二  "
     */
    public String getMonthDayWeek(int week) {
        // Uses the week argument rather than the stored field. For example, week 9 gives index (9
        // - 1) % 7 = 1, which is 周一.
        return String.format(Locale.CHINA, "%02d月%02d日  %s  ", month, day, WEEKS[(week - 1) % 7]);
    }

    /**
     * 例如 "08时"
     */
    public String getHourOfDay() {
        return String.format(Locale.CHINA, "%02d时", hour);
    }

    /**
     * 例如 "05分"
     */
    public String getCalendarMinute() {
        return String.format(Locale.CHINA, "%02d分", minute);
    }
}
