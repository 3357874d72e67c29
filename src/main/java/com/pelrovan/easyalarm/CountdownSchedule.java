/*
 * Fires like the daily schedule, but stops after the target day.
 */
package com.pelrovan.easyalarm;

// 倒计日: every day at time up to and including the target day
public class CountdownSchedule extends DailySchedule {
    public long target;

    public CountdownSchedule(long target, long time) {
        super(time);
        this.target = target;
    }

    @Override
    public long nextAfter(long t) {
        long next = super.nextAfter(t);
        // Compares day indexes, so any time on the target day itself still fires; a 0 from the
        // search stays 0.
        return FilterTypes.dayIndex(next) <= FilterTypes.dayIndex(target) ? next : 0;
    }
}
