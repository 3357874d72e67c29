/*
 * Runs a polling loop on one daemon thread: every second it works out which reminders in the
 * shared task list are due, fires them and schedules each again.
 */
package com.pelrovan.easyalarm;

import android.app.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders AlarmService has set, run by one background thread: each fires when its next
 * time comes, then moves on to the time after that.
 */
public class TaskQueue {
    /**
     * Guarded by its own monitor; code that changes it must synchronize on it, as run does.
     */
    public static final List<Reminder> tasks = new ArrayList<>();
    static Thread thread;

    /**
     * Synchronized and checked, so repeated calls start only one thread; as a daemon it does not
     * keep the process alive.
     */
    public static synchronized void start() {
        if (thread == null) {
            thread = new Thread(TaskQueue::run, "TaskQueue");
            thread.setDaemon(true);
            thread.start();
        }
    }

    static void run() {
        while (true) {
            long now = FilterTypes.now();
            List<Reminder> due = new ArrayList<>();
            synchronized (tasks) {
                for (Reminder task : tasks) {
                    if (task.next < 0) {
                        task.next = task.schedule.nextAfter(now);
                    }
                    if (task.next > 0 && task.next <= now) {
                        due.add(task);
                    }
                }
            }
            // Fired outside the lock, so notification and sound work does not block changes to
            // tasks. The next time is taken from now rather than the old next, so a backlog of
            // missed times fires once.
            for (Reminder task : due) {
                fire(task);
                task.next = task.schedule.nextAfter(now);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // 心跳任务不提醒
    static void fire(Reminder task) {
        if (!(task.info instanceof ReminderInfo)) {
            return;
        }
        String title = ((ReminderInfo) task.info).description;
        Notification notification;
        // The builder is shared, so setting the text and building happen under one lock.
        synchronized (ReminderManager.notificationBuilder) {
            ReminderManager.notificationBuilder.setContentText(title);
            notification = ReminderManager.notificationBuilder.build();
        }
        // The id comes from the title's hash, so a new notification with the same title replaces
        // the old one.
        ReminderManager.notificationManager.notify(title.hashCode(), notification);
        // Runs before run updates next, so the log gets the scheduled time, not the moment of
        // firing.
        FileStorage.recordAlarm(task.next, title);
        // 提醒行带"语音:"时播放该录音或铃声，否则按提醒方式提醒
        if (task.info.text.isEmpty()) {
            ReminderManager.triggerAlarm(title, ReminderManager.repeatCount);
        } else {
            ReminderManager.playAlarmSound(task.info.text, ReminderManager.repeatCount);
        }
    }
}
