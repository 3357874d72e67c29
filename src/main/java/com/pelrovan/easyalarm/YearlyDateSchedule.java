/*
 * Fires on one calendar date each year.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;

// 每年: month 1-12 and day; 2.29 fires in leap years only
public class YearlyDateSchedule extends DailySchedule {
    public int month;
    public int day;

    public YearlyDateSchedule(int month, int day, long time) {
        super(time);
        this.month = month;
        this.day = day;
    }

    @Override
    boolean onDay(Calendar c) {
        // Calendar.MONTH is 0-based, hence the +1; the 29th of month 2 exists only in leap years,
        // so other years are skipped.
        return c.get(Calendar.MONTH) + 1 == month && c.get(Calendar.DAY_OF_MONTH) == day;
    }
}
