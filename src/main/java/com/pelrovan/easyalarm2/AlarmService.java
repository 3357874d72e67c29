/*
 * Runs the reminder schedule as a foreground service. Each start command posts the ongoing
 * notification and hands its builder and manager to ReminderManager. It then takes config text
 * from the intent or, after a sticky restart, from storage. The text is parsed into Reminders,
 * which replace the contents of TaskQueue.tasks together with a heartbeat due in twelve hours,
 * before TaskQueue is started. A partial wake lock is held from the first start until onDestroy.
 */
package com.pelrovan.easyalarm2;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.pelrovan.easyalarm.FileStorage;
import com.pelrovan.easyalarm.FilterTypes;
import com.pelrovan.easyalarm.Job;
import com.pelrovan.easyalarm.Reminder;
import com.pelrovan.easyalarm.ReminderManager;
import com.pelrovan.easyalarm.TaskQueue;
import com.pelrovan.easyalarm.TimeTrigger;

import java.util.ArrayList;

public class AlarmService extends Service {
    public PowerManager.WakeLock wakeLock;

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The same ID names the channel created below and the builder's channel; on Android 8.0
        // and later they must match for the notification to show.
        String NOTIFICATION_CHANNEL_ID = "10001";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_foreground);
        notificationBuilder.setContentTitle("EasyAlarm");
        notificationBuilder.setContentText("EasyAlarm 正在运行...");
        // Tapping the notification opens MainActivity; from Android 12 a PendingIntent must state
        // its mutability.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        int SERVICE_ID = 1337;
        startForeground(SERVICE_ID, notificationBuilder.build());
        // These static fields are overwritten on every start command.
        ReminderManager.notificationBuilder = notificationBuilder;
        ReminderManager.notificationManager = notificationManager;
        String configText;
        if (intent != null) {
            configText = intent.getStringExtra("ConfigText");
        } else {
            // START_STICKY restarts pass no intent, and a new process lacks what MainActivity
            // sets: the stored schedule, alert type and log folder are read here instead.
            ReminderManager.context = getApplicationContext();
            ReminderManager.alarmMode = getSharedPreferences("SHARE_PREFERENCE", Context.MODE_PRIVATE).getString("SP_ALERT_TYPE", "1");
            FileStorage.logDirPath = getFilesDir() + "/log";
            configText = ReminderManager.readConfig();
        }
        ArrayList<Reminder> jobs = new ArrayList<>();
        // parseConfig fills jobs from configText.
        ReminderManager.parseConfig(configText, jobs);

        // Clearing first keeps repeated start commands from piling up old reminders; clear and
        // each add lock separately, so another thread synchronized on tasks can see a partly
        // rebuilt list.
        synchronized (TaskQueue.tasks) {
            TaskQueue.tasks.clear();
        }
        for (Reminder job : jobs) {
            synchronized (TaskQueue.tasks) {
                TaskQueue.tasks.add(job); // 放入任务队列
            }
        }
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, twelve hours, which still fits in int arithmetic
        // before widening to long.
        long heartbeatInterval = 12 * 60 * 60 * 1000;
        TimeTrigger heartbeatTrigger = new TimeTrigger(FilterTypes.atMillis(FilterTypes.now() + heartbeatInterval));
        Job heartbeatJob = new Job("heartbeat", "");
        Reminder heartbeatTask = new Reminder(heartbeatTrigger, heartbeatJob);
        synchronized (TaskQueue.tasks) {
            TaskQueue.tasks.add(heartbeatTask);
        }
        // Started only once the queue holds every parsed reminder and the heartbeat.
        TaskQueue.start();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it has no timeout, is
        // taken by the first start command only and is released only in onDestroy.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyService:WakeLock");
            wakeLock.acquire();
        }
        // START_STICKY has the system recreate the service after killing it and call
        // onStartCommand with a null intent, the case handled above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onDestroy runs without a start command having acquired the lock.
        if (wakeLock != null) {
            wakeLock.release();
        }
        // true also removes the foreground notification.
        stopForeground(true);
    }
}
