/*
 * Runs AlarmService under Robolectric against the static TaskQueue and checks its foreground
 * notification, the wake lock, the reminders it queues and what happens when they fall due. A
 * python3 speech server is started once per class on a free local port; every test begins with the
 * speech property pointed at a second port where no server is started, so speech fails unless a
 * test switches to the live URL. Every MediaPlayer created is recorded so tests can read the last
 * sound played, and the queue is emptied after each test because it is static and outlives the
 * service.
 */
package com.pelrovan.easyalarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.pelrovan.easyalarm.FileStorage;
import com.pelrovan.easyalarm.FilterTypes;
import com.pelrovan.easyalarm.Job;
import com.pelrovan.easyalarm.Reminder;
import com.pelrovan.easyalarm.ReminderManager;
import com.pelrovan.easyalarm.TaskQueue;
import com.pelrovan.easyalarm.TimeTrigger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// AlarmService, its task queue and the alerts, speech from the stand-in TTS server
public class AlarmServiceTest extends AppTest {
    /**
     * The server process is shared by all tests in the class and destroyed after the last one.
     */
    static Process ttsServer;
    static String ttsUrl;
    static String deadUrl;
    /**
     * Holds the shadow of every MediaPlayer created since this test's setup; played() reads its
     * last entry.
     */
    final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startTtsServer() throws Exception {
        ttsUrl = "http://127.0.0.1:" + freePort() + "/api/tts?t=%s&v=zh-CN-XiaoxiaoNeural";
        deadUrl = "http://127.0.0.1:" + freePort() + "/api/tts?t=%s";
        // Splitting the URL on : and / gives http, two empty strings, the host, then the port at
        // index 4, which is handed to the server script.
        ttsServer = new ProcessBuilder("python3", "stubs/tts_server.py", ttsUrl.split("[:/]")[4]).inheritIO().start();
        // Polls every 100 ms, at most about ten seconds, until the port accepts a connection; the
        // tests run after that even if it never does.
        for (int i = 0; i < 100 && !answers(ttsUrl); i++) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopTtsServer() {
        ttsServer.destroy();
    }

    /**
     * Binding port 0 lets the system pick an unused port, released when the socket closes so the
     * server can take it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static boolean answers(String url) {
        // Any exception, a refused connection or a bad port alike, counts as not answering.
        try (Socket s = new Socket("127.0.0.1", Integer.parseInt(url.split("[:/]")[4]))) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void watchPlayers() {
        System.setProperty("easyalarm.tts", deadUrl);
        // Every source reports a 100 ms duration, so the shadow players can prepare and finish
        // playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void emptyQueue() {
        // Cleared under the queue's own lock, as the tests also use when adding to it, so no
        // reminder carries into the next test.
        synchronized (TaskQueue.tasks) {
            TaskQueue.tasks.clear();
        }
    }

    // AlarmService started with the intent MainActivity sends for the stored schedule
    ServiceController<AlarmService> startService(String schedule) {
        // MainActivity is started with the stored schedule, the service intent it sent is taken,
        // and the service is created and given that intent as start id 1.
        start(schedule);
        Intent intent = shadowOf(activity).getNextStartedService();
        return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    static String inSeconds(int seconds) {
        // Gives the H:mm:ss form the schedule accepts, to make a daily reminder fall due in a few
        // seconds.
        return LocalTime.now().plusSeconds(seconds).format(DateTimeFormatter.ofPattern("H:mm:ss"));
    }

    NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // the last sound played: a bundled sound's name, or the file's DataSource
    Object played() {
        // A nonzero resource id means a bundled sound, returned by its entry name; otherwise the
        // player was given a file, returned as its DataSource. Fails when no player was created.
        ShadowMediaPlayer p = players.get(players.size() - 1);
        return p.getSourceResId() != 0 ? activity.getResources().getResourceEntryName(p.getSourceResId()) : p.getDataSource();
    }

    @Test
    public void serviceRunsInTheForegroundWithTheQueueAndAWakeLock() {
        ServiceController<AlarmService> service = startService("提醒:喝水\n每天 时间:7:00,8:00");
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("10001", foreground.getChannelId());
        assertEquals("EasyAlarm 正在运行...", foreground.extras.getString(Notification.EXTRA_TEXT));
        // The two daily times plus the heartbeat make three entries, the heartbeat last, due
        // twelve hours from now within two seconds.
        assertEquals(3, TaskQueue.tasks.size());
        Reminder heartbeat = TaskQueue.tasks.get(2);
        assertEquals("heartbeat", heartbeat.info.name);
        assertEquals(FilterTypes.now() + 12 * 3600 * 1000, heartbeat.schedule.nextAfter(0), 2000);

        Intent second = new Intent(activity, AlarmService.class).putExtra("ConfigText", "提醒:睡觉\n每天 时间:21:30");
        // A new ConfigText replaces the whole queue with one reminder plus the heartbeat; its next
        // time within the day is 21:30, that is 77400000 ms.
        service.withIntent(second).startCommand(0, 2);
        assertEquals(2, TaskQueue.tasks.size());
        assertEquals((21 * 60 + 30) * 60 * 1000, TaskQueue.tasks.get(0).schedule.nextAfter(0) % FilterTypes.DAY);

        // The alert type is stored first, so after the restart below the mode can only come from
        // preferences.
        prefs().edit().putString("SP_ALERT_TYPE", "2").commit();
        ReminderManager.context = null; // restarted in a new process: no intent, nothing from MainActivity
        ReminderManager.alarmMode = null;
        // With no intent, the service has to reload the stored schedule itself, giving three
        // entries again.
        service.get().onStartCommand(null, 0, 3);
        assertEquals(3, TaskQueue.tasks.size());
        assertEquals("2", ReminderManager.alarmMode);

        // The wake lock taken on start is held until the service is destroyed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void dueRemindersFireOnceWithANotificationAnAlertAndARecord() throws Exception {
        // In mode 3 the first reminder plays the bundled alarm sound, while the second names its
        // own sound with 语音:goschool; both fall due two seconds from now.
        prefs().edit().putString("SP_ALERT_TYPE", "3").commit();
        startService("提醒:喝水\n每天 时间:" + inSeconds(2) + "\n\n提醒:上学 语音:goschool\n每天 时间:" + inSeconds(2));
        Reminder drink = TaskQueue.tasks.get(0);
        synchronized (TaskQueue.tasks) {
            // A heartbeat due in one second is added under the queue lock; the two-record check
            // below shows it is not recorded as fired.
            TaskQueue.tasks.add(new Reminder(new TimeTrigger(FilterTypes.now() + 1000), new Job("heartbeat", "")));
        }
        // Waits up to eight seconds for both titles to be recorded, then 1.5 s more so a late or
        // repeated firing would be counted.
        for (int i = 0; i < 80 && FileStorage.getAlarmedTitles(0).size() < 2; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1500);
        assertEquals(2, FileStorage.getAlarmedEvents(0).size());
        assertEquals("上学", FileStorage.getAlarmedTitles(0).get(1));
        assertEquals("喝水", shadowOf(notifications()).getNotification("喝水".hashCode()).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, shadowOf(notifications()).size());
        assertEquals(2, players.size());
        assertEquals(R.raw.alarm, players.get(0).getSourceResId());
        assertEquals("goschool", played());
        // After firing, the daily reminder's next time is exactly one day after its recorded
        // firing time.
        assertEquals(FileStorage.getAlarmedEvents(0).get(0).time + FilterTypes.DAY, drink.next);

        page(2);
        click(R.id.today);
        // The alarmed page filtered to today lists the fired reminder.
        assertTrue(((android.widget.TextView) activity.alarmedFragment.getView().findViewById(R.id.futureAlarm)).getText().toString().contains(" 喝水\n"));
    }

    @Test
    public void eachAlertTypeAlerts() throws Exception {
        start();
        System.setProperty("easyalarm.tts", ttsUrl);
        ReminderManager.alarmMode = "1";
        // Mode 1 fetches speech for the text from the live server, caches it as voice/<hashCode of
        // the text>.3gp and plays that file.
        ReminderManager.triggerAlarm("该喝水了", 0);
        File clip = new File(activity.getFilesDir(), "voice/" + "该喝水了".hashCode() + ".3gp");
        assertTrue(clip.length() > 1000);
        assertEquals(DataSource.toDataSource(clip.getPath()), played());

        System.setProperty("easyalarm.tts", deadUrl);
        // With the server unreachable a cached clip is still played, and text with no clip falls
        // back to the bundled alarm sound.
        ReminderManager.triggerAlarm("该喝水了", 0);
        assertEquals(DataSource.toDataSource(clip.getPath()), played());
        ReminderManager.triggerAlarm("没有缓存", 0);
        assertEquals("alarm", played());

        ReminderManager.alarmMode = "2";
        ReminderManager.triggerAlarm("该喝水了", 0);
        // Mode 2 vibrates for 500 ms.
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        ReminderManager.alarmMode = "3";
        // Cleared so played() can only see a player made by mode 3.
        players.clear();
        ReminderManager.triggerAlarm("该喝水了", 0);
        assertEquals("alarm", played());
    }
}
