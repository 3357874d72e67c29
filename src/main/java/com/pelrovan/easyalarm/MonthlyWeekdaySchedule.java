/*
 * Keeps only the n-th matching weekday of a month.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;

// 每月第n个周w: the n-th such weekday of each month
public class MonthlyWeekdaySchedule extends WeeklySchedule {
    public int n;

    public MonthlyWeekdaySchedule(int n, int weekday, long time) {
        super(weekday, time);
        this.n = n;
    }

    @Override
    boolean onDay(Calendar c) {
        // Days 1-7 give 1, 8-14 give 2 and 29-31 give 5, so n 5 fires only in months with a fifth
        // such weekday.
        return super.onDay(c) && (c.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1 == n;
    }
}
