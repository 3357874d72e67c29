/*
 * Appends timestamped lines to text files in logDirPath and reads the fired-reminder log back for
 * the alarmed page, filtered by a lower time bound. logDirPath must be set before any call, since
 * every file path is built from it.
 */
package com.pelrovan.easyalarm;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Files under files/log: error.log, and alarmed.txt, one "time\ttitle" line per fired reminder. */
public class FileStorage {
    public static Context appContext;
    public static Context context;
    public static String logDirPath;

    public static void logError(String message) {
        append("error.log", FilterTypes.now() + "\t" + message);
    }

    // 记录已触发的提醒，time是本地时间毫秒数
    public static void recordAlarm(long time, String title) {
        append("alarmed.txt", time + "\t" + title);
    }

    public static List<ReminderManager.ScheduledEvent> getAlarmedEvents(long since) {
        List<ReminderManager.ScheduledEvent> events = new ArrayList<>();
        File f = new File(logDirPath, "alarmed.txt");
        // A missing file lands in the IOException branch, so an empty list means either nothing
        // fired or nothing could be read.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 2 splits only at the first tab, so a title that contains tabs is
                // kept whole.
                String[] parts = line.split("\t", 2);
                long time = Long.parseLong(parts[0]);
                if (time >= since) {
                    events.add(new ReminderManager.ScheduledEvent(time, parts[1], false, false));
                }
            }
        } catch (IOException e) {
            // 还没有提醒触发过
        }
        return events;
    }

    public static List<String> getAlarmedTitles(long since) {
        List<String> titles = new ArrayList<>();
        for (ReminderManager.ScheduledEvent e : getAlarmedEvents(since)) {
            // Keeps each title once, in the order it first appears in the log.
            if (!titles.contains(e.title)) {
                titles.add(e.title);
            }
        }
        return titles;
    }

    /**
     * Static and synchronized so lines written from different threads never interleave; each call
     * opens the file in append mode, and a write failure is only printed.
     */
    static synchronized void append(String name, String line) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(logDirPath, name), true), StandardCharsets.UTF_8)) {
            w.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
