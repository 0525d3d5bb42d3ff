package com.peltatix.crm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the screens show and send them. The server keeps Unix seconds, as strings.
 * The date pickers show "yyyy/MM/dd  周X  HH:mm" (the remind format), the follow-up records show
 * the date "yyyy/MM/dd", the day "周X" or "星期X" and the time "HH:mm" apart.
 */
public class TimeUtil {

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] WEEK_FULL = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Unix seconds of a picked time, read from the digits of the text in the order year, month,
     * day, hour, minute, so "2016/05/06  周五  09:30", "2016年05月06日  周五  0930" and
     * "2016年05月06日  星期五  0000" are all understood. "0" when the text holds no such time.
     */
    public static String getLong(String text) {
        String digits = text == null ? "" : text.replaceAll("\\D", "");
        if (digits.length() < 12) {
            return "0";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        format.setLenient(false);
        try {
            return String.valueOf(format.parse(digits.substring(0, 12)).getTime() / 1000);
        } catch (ParseException e) {
            return "0";
        }
    }

    /**
     * "MM月dd日  周X  " of today plus the given days (the follow-up date wheel).
     */
    public static String getTimeAtDaysFollow(int days) {
        Calendar c = dayFromToday(days);
        return format("MM月dd日", c.getTime()) + "  " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1] + "  ";
    }

    /**
     * "yyyy年MM月dd日  星期X  " of today plus the given days (the search date wheel).
     */
    public static String getTimeAtDays(int days) {
        Calendar c = dayFromToday(days);
        return format("yyyy年MM月dd日", c.getTime()) + "  " + WEEK_FULL[c.get(Calendar.DAY_OF_WEEK) - 1] + "  ";
    }

    /**
     * Unix seconds of the start of the day the given number of days ago.
     */
    public static String getTimeAtDaysAgo(int days) {
        return seconds(startOfDay(-days));
    }

    public static String getRecordDate(String seconds) {
        Date date = toDate(seconds);
        return date == null ? "" : format("yyyy/MM/dd", date);
    }

    /**
     * The day of the week as "周X".
     */
    public static String getRecordWeek(String seconds) {
        Date date = toDate(seconds);
        return date == null ? "" : WEEK[dayOfWeek(date) - 1];
    }

    /**
     * The day of the week as "星期X".
     */
    public static String getFollowUPWeek(String seconds) {
        Date date = toDate(seconds);
        return date == null ? "" : WEEK_FULL[dayOfWeek(date) - 1];
    }

    public static String getRecordTime(String seconds) {
        Date date = toDate(seconds);
        return date == null ? "" : format("HH:mm", date);
    }

    /**
     * "yyyy/MM/dd  周X  HH:mm", the form the time pickers write, so getLong reads it back.
     */
    public static String getRemindTime(String seconds) {
        Date date = toDate(seconds);
        return date == null ? "" : format("yyyy/MM/dd", date) + "  " + WEEK[dayOfWeek(date) - 1] + "  " + format("HH:mm", date);
    }

    // The ranges below are {begin, end} in Unix seconds, each end being the begin of the next range.

    public static String[] getToday() {
        return new String[]{seconds(startOfDay(0)), seconds(startOfDay(1))};
    }

    public static String[] getYestarday() {
        return new String[]{seconds(startOfDay(-1)), seconds(startOfDay(0))};
    }

    /**
     * This week, from Monday.
     */
    public static String[] geToWeek() {
        return new String[]{seconds(startOfWeek(0)), seconds(startOfWeek(1))};
    }

    public static String[] geYestarWeek() {
        return new String[]{seconds(startOfWeek(-1)), seconds(startOfWeek(0))};
    }

    public static String[] geToMonth() {
        return new String[]{seconds(startOfMonth(0)), seconds(startOfMonth(1))};
    }

    public static String[] geYestarMonth() {
        return new String[]{seconds(startOfMonth(-1)), seconds(startOfMonth(0))};
    }

    private static Date toDate(String seconds) {
        if (!StringUtils.isNumer(seconds)) {
            return null;
        }
        return new Date(Long.parseLong(seconds) * 1000);
    }

    private static int dayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static String seconds(Calendar c) {
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    private static Calendar dayFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private static Calendar startOfDay(int days) {
        Calendar c = dayFromToday(days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar startOfWeek(int weeks) {
        Calendar c = startOfDay(0);
        int sinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, weeks * 7 - sinceMonday);
        return c;
    }

    private static Calendar startOfMonth(int months) {
        Calendar c = startOfDay(0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        return c;
    }
}
