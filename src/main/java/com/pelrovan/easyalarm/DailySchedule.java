/*
 * Searches day by day for the next firing time; subclasses change which days qualify through onDay
 * and which time on a day through firstAfter.
 */
package com.pelrovan.easyalarm;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 每天: every day at time. The other repeating schedules narrow the days it fires on through
 * onDay, and look up to twenty years ahead.
 */
public class DailySchedule extends TimeTrigger {
    static final long SEARCH_DAYS = 20 * 366;

    public DailySchedule(long time) {
        super(time);
    }

    @Override
    public long nextAfter(long t) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Starting at the midnight of t's own day finds a time later today; with time 9:00 and t
        // at 10:00, today is skipped and tomorrow's 9:00 is returned, and if nothing qualifies
        // within about twenty years the result is 0.
        for (long day = FilterTypes.dayIndex(t) * FilterTypes.DAY; day < t + SEARCH_DAYS * FilterTypes.DAY; day += FilterTypes.DAY) {
            c.setTimeInMillis(day);
            long next = firstAfter(day, t);
            if (next > t && onDay(c)) {
                return next;
            }
        }
        return 0;
    }

    // The first time on the day starting at day that comes after t, or 0.
    long firstAfter(long day, long t) {
        return day + time;
    }

    // Whether it fires on the date c holds (a wall-clock midnight read as UTC).
    boolean onDay(Calendar c) {
        return true;
    }
}
