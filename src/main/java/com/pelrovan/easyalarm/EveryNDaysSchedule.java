/*
 * Fires every days days counting from the start day; days must be positive.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;

// 从…开始每隔N天: on the start day and every days days after it
public class EveryNDaysSchedule extends DailySchedule {
    public long start;
    public int days;

    public EveryNDaysSchedule(long start, int days, long time) {
        super(time);
        this.start = start;
        this.days = days;
    }

    @Override
    boolean onDay(Calendar c) {
        long day = FilterTypes.dayIndex(c.getTimeInMillis()) - FilterTypes.dayIndex(start);
        // With start on day 10 and days 3, days 10, 13 and 16 fire; earlier days never do.
        return day >= 0 && day % days == 0;
    }
}
