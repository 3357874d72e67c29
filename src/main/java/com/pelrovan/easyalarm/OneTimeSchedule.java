/*
 * Fires once at a fixed wall-clock instant; the helpers check a date and turn it into wall-clock
 * midnight.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

// 日期:  once, on day (wall-clock midnight) at time
public class OneTimeSchedule extends TimeTrigger {
    public OneTimeSchedule(long day, long time) {
        super(day + time);
    }

    public static boolean isValidDate(int year, int month, int day) {
        Calendar c = utcDate(year, month, day);
        // A non-lenient calendar throws when its fields are computed if any is out of range, such
        // as day 31 of a 30-day month.
        c.setLenient(false);
        try {
            c.getTimeInMillis();
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // 该日零点的本地时间毫秒数
    public static long toMillis(int year, int month, int day) {
        // Not checked here; the lenient calendar rolls day 32 into the next month, so call
        // isValidDate first.
        return utcDate(year, month, day).getTimeInMillis();
    }

    // A wall-clock time read as UTC gives its calendar date.
    static Calendar utcDate(int year, int month, int day) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear zeroes the time fields, so the result is exactly midnight.
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }
}
