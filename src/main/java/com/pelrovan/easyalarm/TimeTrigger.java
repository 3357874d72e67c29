/*
 * The base schedule returns its fixed time while that time lies strictly after t, and 0 once t
 * reaches it.
 */
package com.pelrovan.easyalarm;

/**
 * A one-shot schedule at a wall-clock time (see FilterTypes), and the base of the repeating
 * schedules, for which time is the time of day.
 */
public class TimeTrigger {
    public long time;

    public TimeTrigger(long time) {
        this.time = time;
    }

    // The next time after t, 0 when there is none.
    public long nextAfter(long t) {
        return time > t ? time : 0;
    }
}
