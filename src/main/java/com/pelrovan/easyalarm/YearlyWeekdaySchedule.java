/*
 * Adds a month check to the monthly n-th weekday rule.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;

// 每年m月第n个周w: month 0-11
public class YearlyWeekdaySchedule extends MonthlyWeekdaySchedule {
    public int month;

    public YearlyWeekdaySchedule(int month, int n, int weekday, long time) {
        super(n, weekday, time);
        this.month = month;
    }

    @Override
    boolean onDay(Calendar c) {
        // month is compared as it is with the 0-based Calendar.MONTH, unlike in
        // YearlyDateSchedule.
        return super.onDay(c) && c.get(Calendar.MONTH) == month;
    }
}
