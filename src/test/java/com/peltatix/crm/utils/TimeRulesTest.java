package com.peltatix.crm.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/**
 * The time forms the screens show, and TimeUtil.getLong reading back what the pickers write.
 */
public class TimeRulesTest {

    private static long seconds(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void getLongReadsThePickerAndWheelForms() {
        String expected = String.valueOf(seconds(2016, 5, 6, 9, 30));
        // The follow-up and remind pickers after confirm (EditGenJIn, RemindDetail, SetRemind).
        assertEquals(expected, TimeUtil.getLong("2016/05/06  周五  09:30"));
        // EditGenJIn's first follow-up time: year + wheel date + hour + minute.
        assertEquals(expected, TimeUtil.getLong("2016年05月06日  周五  0930"));
        // SearchActivity's custom range: the wheel text plus "0000".
        assertEquals(String.valueOf(seconds(2016, 5, 6, 0, 0)), TimeUtil.getLong("2016年05月06日  星期五" + "0000"));
        assertEquals("0", TimeUtil.getLong(""));

        Calendar today = Calendar.getInstance();
        String year = today.get(Calendar.YEAR) + "年";
        long todayAt0930 = seconds(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), 9, 30);
        assertEquals(String.valueOf(todayAt0930), TimeUtil.getLong(year + TimeUtil.getTimeAtDaysFollow(0) + "09" + "30"));
        assertEquals(TimeUtil.getYestarday()[0], TimeUtil.getLong(TimeUtil.getTimeAtDays(-1).trim() + "0000"));
    }

    @Test
    public void recordAndRemindForms() {
        String ts = String.valueOf(seconds(2016, 5, 6, 9, 30));
        assertEquals("2016/05/06", TimeUtil.getRecordDate(ts));
        assertEquals("周五", TimeUtil.getRecordWeek(ts));
        assertEquals("星期五", TimeUtil.getFollowUPWeek(ts));
        assertEquals("09:30", TimeUtil.getRecordTime(ts));
        assertEquals("2016/05/06  周五  09:30", TimeUtil.getRemindTime(ts));
        assertEquals("2016/05/06  周五  09:30", StringUtils.getTimeDetail(Long.parseLong(ts)));
        // A shown reminder time that is saved unchanged keeps its second.
        assertEquals(ts, TimeUtil.getLong(TimeUtil.getRemindTime(ts)));
        // No time from the server: nothing to show.
        assertEquals("", TimeUtil.getRecordDate(null));
        assertEquals("", TimeUtil.getRemindTime(""));
    }

    @Test
    public void callRecordsTimeByAge() {
        Calendar now = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("HH:mm", Locale.CHINA).format(now.getTime()),
                StringUtils.callRecordsTime(now.getTimeInMillis()));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 8);
        yesterday.set(Calendar.MINUTE, 5);
        assertEquals("昨天 08:05", StringUtils.callRecordsTime(yesterday.getTimeInMillis()));

        // a day of this year that is neither today nor yesterday, whatever the date
        Calendar thisYear = Calendar.getInstance();
        thisYear.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR) > 2 ? 1 : now.getActualMaximum(Calendar.DAY_OF_YEAR));
        assertEquals(new SimpleDateFormat("MM月dd日", Locale.CHINA).format(thisYear.getTime()),
                StringUtils.callRecordsTime(thisYear.getTimeInMillis()));

        assertEquals("2015年03月04日", StringUtils.callRecordsTime(seconds(2015, 3, 4, 10, 0) * 1000));
    }
}
