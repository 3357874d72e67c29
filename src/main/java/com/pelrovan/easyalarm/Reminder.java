/*
 * Pairs a schedule with its job.
 */
package com.pelrovan.easyalarm;

/** A task of the queue: when it runs and what it does. next is its next time, -1 until known. */
public class Reminder {
    public TimeTrigger schedule;
    public Job info;
    /**
     * TaskQueue treats -1 as not yet computed, 0 as no further time, and a positive value as the
     * due wall-clock time.
     */
    public long next = -1;

    public Reminder(TimeTrigger schedule, Job info) {
        this.schedule = schedule;
        this.info = info;
    }
}
