/*
 * Matches one day of each month, counted from its start or end.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;

// 每月: on that day of the month; -1 is its last day, -2 the one before, and so on
public class MonthlyDaySchedule extends DailySchedule {
    public int day;

    public MonthlyDaySchedule(int day, long time) {
        super(time);
        this.day = day;
    }

    @Override
    boolean onDay(Calendar c) {
        int d = c.get(Calendar.DAY_OF_MONTH);
        // In a 30-day month, -1 gives 30 and -2 gives 29; day 31 never matches there, so that
        // month is skipped.
        return day > 0 ? d == day : d == c.getActualMaximum(Calendar.DAY_OF_MONTH) + 1 + day;
    }
}
