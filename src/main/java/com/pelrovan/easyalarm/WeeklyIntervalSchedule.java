/*
 * On each matching weekday, fires from the start time in interval steps up to end.
 */
package com.pelrovan.easyalarm;

// 每周 开始 结束 间隔: on the weekday from start to end, every interval
public class WeeklyIntervalSchedule extends WeeklySchedule {
    public long interval;
    public long end;

    public WeeklyIntervalSchedule(int weekday, long interval, long start, long end) {
        super(weekday, start);
        this.interval = interval;
        this.end = end;
    }

    @Override
    long firstAfter(long day, long t) {
        long next = day + time;
        if (next <= t && interval > 0) {
            // With start 9:00, interval 30 min and t at 9:40 the same day, the result is 9:00 + 2
            // × 30 min = 10:00, kept only while not past end.
            next += ((t - next) / interval + 1) * interval;
        }
        return next <= day + end ? next : 0;
    }
}
