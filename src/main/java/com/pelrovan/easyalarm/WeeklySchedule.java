/*
 * Fires on one weekday a week.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;

// 每周: weekday 1 = Monday … 7 = Sunday
public class WeeklySchedule extends DailySchedule {
    public int weekday;

    public WeeklySchedule(int weekday, long time) {
        super(time);
        this.weekday = weekday;
    }

    @Override
    boolean onDay(Calendar c) {
        // Sunday 1 gives 7, Monday 2 gives 1, Saturday 7 gives 6.
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 == weekday;
    }
}
