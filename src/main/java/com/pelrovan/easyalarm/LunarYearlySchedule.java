/*
 * Fires once a lunar year on the given lunar month and day.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;

// 每年农历: lunar month 1-12 and day, not in a leap month
public class LunarYearlySchedule extends DailySchedule {
    public int month;
    public int day;

    public LunarYearlySchedule(int month, int day, long time) {
        super(time);
        this.month = month;
        this.day = day;
    }

    @Override
    boolean onDay(Calendar c) {
        LunarCalendar lunar = new LunarCalendar(c);
        // Leap months are skipped, so a month number that a leap month repeats does not fire twice
        // in one year.
        return !lunar.isLeapMonth && lunar.get(Calendar.MONTH) == month && lunar.get(Calendar.DAY_OF_MONTH) == day;
    }
}
