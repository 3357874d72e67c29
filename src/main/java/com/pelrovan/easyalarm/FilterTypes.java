/*
 * Converts between epoch time and the app's wall-clock milliseconds and computes the date-filter
 * boundaries in that form.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Schedule times are local wall-clock milliseconds: epoch milliseconds plus the zone offset, so
 * t / DAY is the local day and t % DAY the time of day. Date filter types: 1 today, 2 this week,
 * 4 this month, 8 this year.
 */
public class FilterTypes {
    public static final long DAY = 24 * 60 * 60 * 1000L;
    // 本地时区与UTC的差，显示时减去
    public static final long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());

    public static long now() {
        return System.currentTimeMillis() + offset;
    }

    public static long dayIndex(long t) {
        return t / DAY;
    }

    // 触发时间取整到秒，日程里的时间最细到秒
    public static long atMillis(long t) {
        // For example 12,345 becomes 12,000.
        return t - t % 1000;
    }

    // 过滤范围的结束：明天、下周一、下月一日、明年一月一日的零点
    public static long rangeOf(int filterType) {
        return bound(filterType, 1);
    }

    // The start of today, this week (from Monday), this month or this year, moved on by add of
    // those units.
    static long bound(int filterType, int add) {
        Calendar c = new GregorianCalendar();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Any type other than 2, 4 or 8 is treated as a day.
        int field = Calendar.DAY_OF_MONTH;
        if (filterType == 2) {
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so this steps back 6 days on Sunday, 0
            // on Monday and 5 on Saturday, landing on Monday.
            c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            field = Calendar.WEEK_OF_YEAR;
        } else if (filterType == 4) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            field = Calendar.MONTH;
        } else if (filterType == 8) {
            c.set(Calendar.DAY_OF_YEAR, 1);
            field = Calendar.YEAR;
        }
        c.add(field, add);
        // Adding offset turns the epoch result into wall-clock milliseconds, matching now() and
        // the schedules.
        return c.getTimeInMillis() + offset;
    }
}
