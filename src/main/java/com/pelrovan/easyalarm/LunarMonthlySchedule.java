/*
 * Matches one lunar day of every lunar month, counted from the month's start or, when negative,
 * from its end.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;

// 每月农历: that day of each lunar month, leap months too; -1 is the month's last day
public class LunarMonthlySchedule extends DailySchedule {
    public int day;

    public LunarMonthlySchedule(int day, long time) {
        super(time);
        this.day = day;
    }

    @Override
    boolean onDay(Calendar c) {
        if (day > 0) {
            return new LunarCalendar(c).get(Calendar.DAY_OF_MONTH) == day;
        }
        // -n is the n-th last day: the day n days later is the next month's first
        Calendar later = (Calendar) c.clone();
        later.add(Calendar.DAY_OF_MONTH, -day);
        return day < 0 && new LunarCalendar(later).get(Calendar.DAY_OF_MONTH) == 1;
    }
}
