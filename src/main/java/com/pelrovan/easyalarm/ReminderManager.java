/*
 * Loads, checks and expands a plain-text reminder schedule kept as config.txt in the app's private
 * files directory, and plays the resulting alerts as speech, sound or vibration. The text is a
 * series of blocks separated by blank lines, each a 提醒: header line followed by one or more rule
 * lines. validateConfig reports the first problem it finds as a ParseError with line and column,
 * while parseConfig turns every recognised rule line into Reminder objects that pair a schedule
 * with a ReminderInfo. getUpcomingEvents re-reads and re-parses the file, steps each schedule
 * forward up to a deadline, and returns a time-sorted list that listUpcomingTexts reduces to
 * distinct titles. All state lives in static fields, and context must be assigned before any
 * method that touches files, resources or system services is called.
 */
package com.pelrovan.easyalarm;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.pelrovan.easyalarm2.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every field and method of this class is static, so all callers share one context, one alarm mode
 * and one set of timing values.
 */
public class ReminderManager {
    /**
     * Used for the files directory, openFileInput/openFileOutput, raw resources and the vibrator
     * service; every file, sound and vibration method dereferences it without a null check.
     */
    public static Context context;
    public static NotificationCompat.Builder notificationBuilder;
    public static long gotoTime;

    public static int repeatCount;
    /**
     * triggerAlarm compares this against "1" (spoken text), "2" (vibration) and "3" (built-in
     * alarm sound); any other string makes triggerAlarm do nothing.
     */
    public static String alarmMode;

    public static NotificationManager notificationManager;
    public static String weatherLink;

    public static long catchTime;
    public static long breakTime;
    public static long thisTime;
    public static long caseTime;

    /**
     * Returns the whole configuration with every line ending in "\n", writing the built-in default
     * schedule first if the file does not exist yet.
     */
    public static String readConfig() {
        File f1 = new File(context.getFilesDir() + "/config.txt");

        // The default is seeded only when config.txt is absent, so an existing file, even an empty
        // one, is never overwritten here.
        if (!f1.exists()) {
            writeConfig(
                    "提醒:天气预报\n" +
                            "每天 时间:7:02\n\n" +
                            "提醒:乐乐要上学了\n" +
                            "每周:1,2,3,4,5 时间:8:50\n\n" +
                            "提醒:乐乐要放学了\n" +
                            "每周:1,2,3,4 时间:15:50\n" +
                            "每周:5 时间:14:50\n\n" +
                            "提醒:赶紧出发上画画课啦\n" +
                            "每周:6 时间:8:12\n\n" +
                            "提醒:画画课要结束了\n" +
                            "每周:6 时间:11:14\n\n" +
                            "提醒:赶紧出发上拉丁舞课啦\n" +
                            "每周:7 时间:13:12\n\n" +
                            "提醒:拉丁舞课要结束了\n" +
                            "每周:7 时间:16:14\n\n" +
                            "提醒:快来喝水呀\n" +
                            "每周:6,7 开始:9:00 结束:18:00 间隔:01:00:00\n\n" +
                            "提醒:安安该睡觉啦\n" +
                            "每天 时间:21:30\n\n" +
                            "提醒:儿保缴费\n" +
                            "每年:11.25 时间:7:00\n\n" +
                            "提醒:乐乐今天有拉丁舞表演赛\n" +
                            "日期:2022.10.12 时间:7:00");
        }

        // The file is read back through openFileInput even right after seeding, so the seeded text
        // takes the same path as a user-edited file.
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(context.openFileInput("config.txt"));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder ret = new StringBuilder();
            String receiveString;

            // readLine strips "\n", "\r" and "\r\n" alike, and re-appending "\n" normalises the
            // endings so that the later split on "\n\n" finds blank-line block separators even in
            // files saved with CRLF endings.
            while ((receiveString = bufferedReader.readLine()) != null) {
                ret.append(receiveString);
                ret.append("\n");
            }

            inputStreamReader.close();
            return ret.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Performs a blocking network request and sleeps, so it must not run on the main thread, where
     * Android rejects network access. The endpoints are tried in order until one returns a
     * non-empty body. If none does, the built-in alarm sound plays once.
     */
    public static void fetchTtsAudio(String text, int repeat, boolean cache) {
        // The text is percent-encoded so that it can be substituted into the query string of the
        // request URL.
        String sentence = null;
        try {
            sentence = URLEncoder.encode(text, "UTF8");
        } catch (Exception e) {
            // If encoding fails the method returns without playing anything, not even the fallback
            // alarm sound.
            return;
        }
        byte[] bytes = null;
        // Each entry is a format string whose %s receives the encoded text; the single entry can
        // be replaced at runtime through the easyalarm.tts system property.
        String[] endpoints = new String[]{
                System.getProperty("easyalarm.tts", "https://libretts.is-an.org/api/tts?t=%s&v=zh-CN-XiaoxiaoNeural"),
        };

        // The endpoints are tried in array order, and the loop stops at the first one that yields
        // a non-empty body.
        for (int index = 0; index < endpoints.length; index++) {
            String webUrl = String.format(endpoints[index], sentence);
            // This sets a JVM-wide system property, so it affects every later connection in the
            // process, not just this one.
            System.setProperty("java.net.preferIPv4Stack", "true");
            HttpURLConnection conn = null;
            try {
                URL url = new URL(webUrl);
                conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/123.0.0.0 Safari/537.36");
                conn.setRequestProperty("Accept", "audio/mpeg,audio/*;q=0.9,*/*;q=0.8");
                conn.setRequestProperty("Connection", "keep-alive");
                // With a 15 second connect timeout and a 30 second read timeout, one unresponsive
                // endpoint can block the caller for about 45 seconds before the next one is tried.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);

                // getResponseCode sends the request and blocks until the status line arrives;
                // connection failures surface here as exceptions handled by the catch below.
                int code = conn.getResponseCode();
                System.out.println("Response Code: " + code);

                // Only status 200 is read; redirects that the connection does not follow and all
                // error codes go to the next endpoint.
                if (code == HttpURLConnection.HTTP_OK) {
                    byte[] data;
                    try (InputStream inputStream = conn.getInputStream();
                         ByteArrayOutputStream baos = new ByteArrayOutputStream()) {

                        // The body is copied in 8 KB chunks into an in-memory buffer, so the whole
                        // audio clip is held in memory before anything is written to disk.
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            baos.write(buffer, 0, bytesRead);
                        }
                        data = baos.toByteArray();
                        System.out.println("获取成功，数据大小: " + data.length + " 字节");
                    }
                    bytes = data;
                } else {
                    System.err.println("请求失败，服务器返回码: " + code);
                    // The finally block still runs before the next iteration, so the connection is
                    // disconnected on every path.
                    continue;
                }
            } catch (Exception e) {
                System.err.println("发生错误: " + e.getMessage());
                e.printStackTrace();
                continue;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // An empty 200 response leaves bytes at length 0, so the loop moves on to the next
            // endpoint instead of stopping.
            if (bytes != null && bytes.length > 0) {
                break;
            }
        }
        if (bytes != null && bytes.length > 0) {
            try {
                // With cache true the file is named after text.hashCode(), the same key
                // announceText looks up, so the text is fetched only once; with cache false every
                // call overwrites voice/voice.3gp. A negative hash gives a name with a leading
                // minus sign.
                String saveName = String.format("voice/%s.3gp", cache ? text.hashCode() : "voice");
                FileOutputStream out = new FileOutputStream(new File(context.getFilesDir() + "/" + saveName));
                out.write(bytes);
                out.close();
                // The calling thread pauses one second after the file is written and before
                // playback starts.
                Thread.sleep(1000);
                // The audio is saved and then played from disk rather than from memory, because
                // playVoiceFile takes a path.
                playVoiceFile(context.getFilesDir() + "/" + saveName, repeat);
            } catch (Exception e) {
            }
        } else {
            // 没有任何tts可用，就使用一般的提示音
            playAlarmSound("alarm", 1);
        }
    }

    /**
     * Returns true and leaves errors untouched when the text is acceptable; otherwise it stops at
     * the first problem, adds one ParseError (or lets TimeParser.validateTimes add it), and
     * returns false. Line numbers are zero-based indexes into text.split("\n"), and blocks are
     * located with lineOffset. Checks run in three passes: token layout of every line, then a
     * minimum size for each block, then the header and the rule lines of each block in order.
     */
    public static boolean validateConfig(String text, List<ParseError> errors) {
        int lineOffset;
        // Empty text counts as valid, so an empty configuration can be saved.
        if (text.length() == 0)
            return true;

        LineGrammar.LineError firstError = null;
        // Pass one tokenises each line with the grammar rules and looks only at where the tokens
        // sit, not at their meaning.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String s = lines[i];
            List<LineGrammar.Token> temp = new ArrayList<>();

            // RULES is scanned in order, and the first rule that matches supplies the tokens for
            // this line.
            for (LineGrammar.Rule r : LineGrammar.RULES) {
                if (LineGrammar.matchRule(s, 0, r, temp)) {
                    break; // 首先以最优先的匹配规则为准
                }
            }

            boolean matched = false;
            // Any non-blank text between two consecutive tokens is an error, reported at the first
            // column after the earlier token; for example, tokens ending at index 3 and starting
            // at index 6 leave characters 4 and 5 to check.
            for (int j = 1; j < temp.size(); j++) {
                LineGrammar.Token token = temp.get(j);
                LineGrammar.Token prev = temp.get(j - 1);

                String between = prev.end + 1 < token.start ? s.substring(prev.end + 1, token.start) : "";
                if (between.trim().length() > 0) {
                    firstError = new LineGrammar.LineError(i, prev.end + 1);
                    matched = true;
                    break;
                }
            }

            if (matched)
                break;

            // A line that produced no tokens skips both anchoring checks and passes this pass
            // unchanged.
            if (temp.size() > 0) {
                if (temp.get(0).start != 0) {
                    firstError = new LineGrammar.LineError(i, 0);
                    break;
                }

                LineGrammar.Token final_token = temp.get(temp.size() - 1);
                // Token end is treated as the inclusive index of the token's last character, so a
                // line is fully covered only when the last token ends at length minus one.
                if (final_token.end != s.length() - 1) {
                    firstError = new LineGrammar.LineError(i, final_token.end);
                    break;
                }
            }
        }

        if (firstError != null) {
            errors.add(new ParseError("不能理解的格式", firstError.line, firstError.column));
            return false;
        }

        // Pass two needs a header plus at least one rule line in every block; a lone header fails
        // here before its content is examined.
        String[] blocks = text.split("\n\n");
        for (int i = 0; i < blocks.length; i++) {
            String[] lines1 = blocks[i].split("\n");

            if (lines1.length < 2) {
                lineOffset = lineOffset(blocks, i);
                errors.add(new ParseError("该计划设置不完整", lineOffset));
                return false;
            }
        }

        for (int i = 0; i < blocks.length; i++) {
            String[] lines1 = blocks[i].split("\n");
            lineOffset = lineOffset(blocks, i);

            // The header may start with an optional '#' before 提醒:; anything else is rejected at
            // the block's first line.
            Matcher m1 = Pattern.compile("^#?提醒:").matcher(lines1[0]);
            if (m1.find() == false) {
                errors.add(new ParseError("必须以\"提醒:\"开头", lineOffset));
                return false;
            }

            // The description is the shortest run of 1 to 20 characters ending at a space or at
            // the end of the line. For "提醒:快来喝水呀 语音:drink" it is "快来喝水呀"; a description of 21 or
            // more characters with no space cannot match and is reported as missing content.
            m1 = Pattern.compile("^#?提醒:(?<description>[\0-\uffff]{1,20}?)( |$)").matcher(lines1[0]);
            if (m1.find()) {
                String wContent =  m1.group(1);
                // Commas and colons are rejected because the rule syntax uses them as separators;
                // the error column 4 points just after the header keyword.
                Matcher m2 = Pattern.compile("[,:]").matcher(wContent);
                if (m2.find()) {
                    errors.add(new ParseError("提醒内容不能包含逗号(,)或冒号(:)", lineOffset, 4));
                    return false;
                }
            } else {
                errors.add(new ParseError("提醒缺少内容", lineOffset, 4));
                return false;
            }

            // Every rule line is tried against the branches below in a fixed order. Each branch
            // sets matched once its shape fits, so a line that fits a shape but fails a detail
            // gets that detail's error rather than the generic one.
            for (int j = 1; j < lines1.length; j++) {
                Matcher m2;
                boolean matched = false;

                // This outer pattern only checks the overall shape; the specific checks below
                // re-parse the line with stricter patterns.
                if (Pattern.compile("^日期:[0-9-.,]{8,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;
                    String line = lines1[j];
                    int offset = lineOffset + j;

                    // group(0) ends before or at " 时间", and its length is the column where
                    // TimeParser.validateTimes starts looking for the time list.
                    m2 = Pattern.compile("^日期:([0-9-.,]{8,50})( 时间|$)").matcher(line);
                    if (m2.find()) {
                        int colOffset = m2.start(1);
                        // The dates are a comma list in which each item is a single date or a
                        // start-end range; colOffset tracks the item's column for error reports.
                        String[] days = m2.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            // The pattern limits years to 2000–2099, months to 1–12 (a leading
                            // zero allowed) and days to 0–31; isValidDate then rejects days the
                            // month does not have.
                            Matcher dm = Pattern.compile("^((20[0-9]{2})[.]([1-9]|[0][1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))( |$)").matcher(days[k]);
                            if (dm.find() == false) {
                                dm = Pattern.compile("((20[0-9]{2})[.]([1-9]|[0][1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))[-]((20[0-9]{2})[.]([1-9]|[0][1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))( |$)").matcher(days[k]);
                                if (dm.find()) {
                                    int y1 = Integer.parseInt(dm.group(2));
                                    int month1 = Integer.parseInt(dm.group(3));
                                    int d1 = Integer.parseInt(dm.group(4));
                                    int y2 = Integer.parseInt(dm.group(6));
                                    int month2 = Integer.parseInt(dm.group(7));
                                    int d2 = Integer.parseInt(dm.group(8));
                                    if (!OneTimeSchedule.isValidDate(y1, month1, d1)) {
                                        errors.add(new ParseError("不可能的日期", offset, colOffset));
                                        return false;
                                    }
                                    if (!OneTimeSchedule.isValidDate(y2, month2, d2)) {
                                        errors.add(new ParseError("不可能的日期", offset, colOffset));
                                        return false;
                                    }
                                    // Each date is folded into a comparable number: 2022.10.12
                                    // becomes 20221012. A range whose start is not strictly
                                    // earlier than its end, including equal endpoints, is
                                    // rejected.
                                    if (y1 * 10000 + month1 * 100 + d1 >= y2 * 10000 + month2 * 100 + d2) {
                                        errors.add(new ParseError("时间段设置错误，开始时间应该比结束时间早", offset, colOffset));
                                        return false;
                                    }
                                    // Skipping the item's length plus one for the comma moves
                                    // colOffset to the start of the next item.
                                    colOffset = colOffset + days[k].length() + 1;
                                    continue;
                                } else {
                                    errors.add(new ParseError("日期设置错误", offset, colOffset));
                                    return false;
                                }
                            }
                            colOffset = colOffset + days[k].length() + 1;

                            int y1 = Integer.parseInt(dm.group(2));
                            int month1 = Integer.parseInt(dm.group(3));
                            int d1 = Integer.parseInt(dm.group(4));
                            if (!OneTimeSchedule.isValidDate(y1, month1, d1)) {
                                errors.add(new ParseError("不可能的日期", offset, dm.start(1)));
                                return false;
                            }
                        }
                        // The time list is checked once after all dates are accepted, starting
                        // after the date prefix.
                        if (TimeParser.validateTimes(line, offset, m2.group(0).length(), errors) == false)
                            return false;
                        continue;
                    } else {
                        errors.add(new ParseError("日期设置错误或设置的日期过多", offset, 4));
                        return false;
                    }
                }

                // A countdown line takes exactly one date of 8 to 10 characters, with no list and
                // no range.
                if (Pattern.compile("^倒计日:[0-9.]{8,10} ?时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;
                    String line = lines1[j];
                    int offset = lineOffset + j;

                    m2 = Pattern.compile("^倒计日:([0-9.]{8,10})( 时间|$)").matcher(line);
                    if (m2.find() == false) {
                        errors.add(new ParseError("日期设置错误", offset, 5));
                        return false;
                    }

                    int colOffset = m2.start(1);
                    Matcher dm = Pattern.compile("^((20[0-9]{2})[.]([1-9]|[0][1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))( |$)").matcher(m2.group(1));
                    if (dm.find() == false) {
                        errors.add(new ParseError("日期设置错误", offset, colOffset));
                        return false;
                    }

                    // The calendar is lenient, so an impossible date rolls over instead of
                    // failing; comparing month and day after setting them detects that. For
                    // example, 2023.2.30 becomes 2 March, the month no longer matches, and the
                    // thrown exception becomes the impossible-date error.
                    try {
                        Calendar c = new GregorianCalendar();
                        c.clear();
                        c.set(Calendar.YEAR, Integer.parseInt(dm.group(2)));
                        c.set(Calendar.MONTH, Integer.parseInt(dm.group(3)) - 1);
                        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dm.group(4)));

                        // Make sure the date is in the right range
                        if (Integer.parseInt(dm.group(3)) - 1 != c.get(Calendar.MONTH)
                                || Integer.parseInt(dm.group(4)) != c.get(Calendar.DAY_OF_MONTH)) {
                            throw new Exception("Date not in the right range.");
                        }

                        // validateTimes runs inside the try, so an exception thrown from it is
                        // also reported as an impossible date.
                        if (TimeParser.validateTimes(line, offset, m2.group(0).length(), errors) == false)
                            return false;
                    } catch (Exception e) {
                        errors.add(new ParseError("不可能的日期", offset, dm.start(1)));
                        return false;
                    }

                    continue;
                }

                // The time list of a daily line is searched from column 2, just after the
                // two-character prefix.
                if (Pattern.compile("^每天 时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;

                    if (TimeParser.validateTimes(lines1[j], lineOffset + j, 2, errors) == false)
                        return false;

                    continue;
                }

                // An every-N-days line gives a start date, a day count and a time list.
                if (Pattern.compile("^从 ?[0-9.]{8,20} ?开始每隔 ?\\d+ ?天 时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;

                    String line = lines1[j];
                    int offset = lineOffset + j;

                    Matcher m = Pattern.compile("^从 ?([0-9.]{8,20}) ?开始每隔 ?(\\d+) ?天( |$)").matcher(line);
                    if (m.find() == false) {
                        if (TimeParser.validateTimes(line, offset, m.group(0).length(), errors) == false)
                            return false;

                        continue;
                    }

                    // This date pattern accepts any character as separator and days 00–29 in the
                    // middle alternative; the rollover check below rejects the impossible ones.
                    // For example, day 00 of January 2023 rolls back to 31 December 2022, and the
                    // month comparison fails.
                    Matcher dm = Pattern.compile("^((20[0-9]{2}).([1-9]|[0][1-9]|[1][0-2]).([0-9]|[012][0-9]|[3][01]))( |$)").matcher(m.group(1));
                    if (dm.find() == false) {
                        errors.add(new ParseError("日期设置错误", offset, m.start(1)));
                        return false;
                    }

                    boolean timesValid;
                    try {
                        Calendar c = new GregorianCalendar();
                        c.clear();
                        c.set(Calendar.YEAR, Integer.parseInt(dm.group(2)));
                        c.set(Calendar.MONTH, Integer.parseInt(dm.group(3)) - 1);
                        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dm.group(4)));

                        // Make sure the date is in the right range
                        if (Integer.parseInt(dm.group(3)) - 1 != c.get(Calendar.MONTH)
                                || Integer.parseInt(dm.group(4)) != c.get(Calendar.DAY_OF_MONTH)) {
                            throw new Exception("Date not in the right range.");
                        }

                        timesValid = TimeParser.validateTimes(line, offset, m.group(0).length(), errors);
                    } catch (Exception e) {
                        errors.add(new ParseError("不可能的日期", offset, m.start(1)));
                        return false;
                    }

                    if (timesValid == false)
                        return false;

                    // The day count must be 1 to 99 with no leading zero, so "0", "05" and "100"
                    // are rejected.
                    if (Pattern.compile("^([1-9]|[1-9][0-9])( |$)").matcher(m.group(2)).find() == false) {
                        errors.add(new ParseError("天数不能为0或超过99天", offset, m.start(1)));
                        return false;
                    }

                    if (TimeParser.validateTimes(line, offset, m.group(0).length(), errors) == false)
                        return false;

                    continue;
                }

                // A weekly line lists weekdays and then a time list.
                if (Pattern.compile("^每周:[0-9,]{1,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;
                    String line = lines1[j];
                    int offset = lineOffset + j;

                    // Thirteen characters are exactly enough for all seven weekdays with their six
                    // commas, "1,2,3,4,5,6,7"; a longer list fails and gets the generic weekday
                    // error.
                    Matcher m = Pattern.compile("^每周:([1-7,]{1,13})( 时间|$)").matcher(line);
                    if (m.find()) {
                        int colOffset = 3;
                        String[] weekdays = m.group(1).split(",");
                        for (int k = 0; k < weekdays.length; k++) {
                            // Each comma-separated piece must be one digit from 1 to 7, so "1,,2"
                            // fails on the empty middle piece.
                            Matcher dm = Pattern.compile("^[1-7]$").matcher(weekdays[k]);
                            if (dm.find() == false) {
                                errors.add(new ParseError("星期设置错误。", offset, ++colOffset, weekdays[k].length()));
                                return false;
                            }

                            colOffset = colOffset + weekdays[k].length() + 1;

                            if (TimeParser.validateTimes(line, offset, m.group(0).length(), errors) == false)
                                return false;
                        }
                        continue;
                    } else {
                        errors.add(new ParseError("星期设置错误", offset, 4));
                        return false;
                    }
                }

                // A weekly interval line gives weekdays, then a start time, an end time and a
                // repeat interval instead of a time list.
                if (Pattern.compile("^每周:[0-9,]{1,50} ?开始:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;
                    String line = lines1[j];
                    int offset = lineOffset + j;

                    Matcher m = Pattern.compile("^每周:([1-7,]{1,14})( 开始|$)").matcher(line);
                    if (m.find()) {
                        int colOffset = 3;
                        String[] weekdays = m.group(1).split(",");
                        for (int k = 0; k < weekdays.length; k++) {
                            Matcher dm = Pattern.compile("^[1-7]$").matcher(weekdays[k]);
                            if (dm.find() == false) {
                                errors.add(new ParseError("星期设置错误。", offset, ++colOffset, weekdays[k].length()));
                                return false;
                            }

                            colOffset = colOffset + weekdays[k].length() + 1;

                            // The start, end and interval keys are each searched for anywhere in
                            // the line with a leading space, so their order on the line is not
                            // enforced; timeOffset only estimates the column for error reports.
                            int timeOffset = m.group(0).length();
                            // Hours may be 0–23 with or without a leading zero, minutes need two
                            // digits, and seconds are optional.
                            dm = Pattern.compile(" 开始:([0-9]|[01][0-9]|[2][0-3]):([0-5][0-9])(|:[0-5][0-9])( |$)").matcher(line);
                            if (dm.find() == false) {
                                errors.add(new ParseError("起始时间未设置或设置错误", offset, ++timeOffset));
                                return false;
                            }
                            timeOffset = dm.group(0).length() + timeOffset;

                            dm = Pattern.compile(" 结束:([0-9]|[01][0-9]|[2][0-3]):([0-5][0-9])(|:[0-5][0-9])( |$)").matcher(line);
                            if (dm.find() == false) {
                                errors.add(new ParseError("结束时间未设置或设置错误", offset, ++timeOffset));
                                return false;
                            }
                            timeOffset = dm.group(0).length() + timeOffset;

                            dm = Pattern.compile(" 间隔:([0-9]|[01][0-9]|[2][0-3]):([0-5][0-9])(|:([0-5][0-9]))( |$)").matcher(line);
                            if (dm.find() == false) {
                                errors.add(new ParseError("间隔时间未设置或设置错误", offset, ++timeOffset));
                                return false;
                            }

                            // The interval is converted to milliseconds: 01:00:00 gives 3,600,000,
                            // while 00:00:04 gives 4,000 and is rejected by the 5-second minimum.
                            // Start and end are not compared with each other here.
                            int ms = 0;
                            ms += dm.group(4) == null ? 0 : Integer.parseInt(dm.group(4)) * 1000;
                            ms += Integer.parseInt(dm.group(2)) * 60 * 1000;
                            ms += Integer.parseInt(dm.group(1)) * 60 * 60 * 1000;
                            if (ms < 5000) {
                                errors.add(new ParseError("间隔不能低于5秒", offset, ++timeOffset));
                                return false;
                            }
                        }
                        continue;
                    } else {
                        errors.add(new ParseError("星期设置错误", offset, 4));
                        return false;
                    }
                }

                // A monthly line lists days of the month, each 0–31 or one of -1 to -5.
                if (Pattern.compile("^每月:[0-9,-]{1,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;
                    String line = lines1[j];
                    int offset = lineOffset + j;

                    Matcher m = Pattern.compile("^每月:([0-9,-]{1,50})( 时间|$)").matcher(line);
                    if (m.find()) {
                        int colOffset = m.start(1);
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            // Each item is checked on its own, so ranges such as "1-5" are
                            // rejected here even though the outer shape allows '-'.
                            Matcher dm = Pattern.compile("^([0-9]|[12][0-9]|[3][01]|[-][1-5])( |$)").matcher(days[k]);
                            if (dm.find() == false) {
                                errors.add(new ParseError("日期设置错误", offset, colOffset));
                                return false;
                            }

                            if (TimeParser.validateTimes(line, offset, m.group(0).length(), errors) == false)
                                return false;
                        }
                        continue;
                    } else {
                        errors.add(new ParseError("日期设置错误或设置的日期过多", offset, 4));
                        return false;
                    }
                }

                // The Nth-weekday-of-month form takes week 1–5 and weekday 1–7. This branch does
                // not continue, so the line falls through the later patterns, none of which can
                // match its prefix, and matched keeps it from the generic error.
                if (Pattern.compile("^每月第[1-5]个周[1-7] ?时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;
                    String line = lines1[j];
                    int offset = lineOffset + j;

                    Matcher m = Pattern.compile("^每月第([1-5])个周([1-7])( 时间|$)").matcher(line);
                    if (m.find()) {
                        if (TimeParser.validateTimes(line, offset, m.group(0).length(), errors) == false)
                            return false;
                    } else {
                        errors.add(new ParseError("日期设置错误或设置的日期过多", offset, 4));
                        return false;
                    }
                }

                // The yearly Nth-weekday form adds a month of 1–12 before 月; like the previous
                // branch, it falls through with matched set.
                if (Pattern.compile("^每年([1-9]|[1][0-2])月第[1-5]个周[1-7] ?时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;
                    String line = lines1[j];
                    int offset = lineOffset + j;

                    Matcher m = Pattern.compile("^每年([1-9]|[1][0-2])月第([1-5])个周([1-7])( 时间|$)").matcher(line);
                    if (m.find()) {
                        if (TimeParser.validateTimes(line, offset, m.group(0).length(), errors) == false)
                            return false;
                    } else {
                        errors.add(new ParseError("日期设置错误或设置的日期过多", offset, 4));
                        return false;
                    }
                }

                // Lunar month days stop at 30, unlike the 31 allowed for the calendar form above,
                // and the same -1 to -5 items are accepted.
                if (Pattern.compile("^每月农历:[0-9,-]{1,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;
                    String line = lines1[j];
                    int offset = lineOffset + j;

                    Matcher m = Pattern.compile("^每月农历:([0-9,-]{1,50})( 时间|$)").matcher(line);
                    if (m.find()) {
                        int colOffset = m.start(1);
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            Matcher dm = Pattern.compile("^([0-9]|[12][0-9]|[3][0]|[-][1-5])( |$)").matcher(days[k]);
                            if (dm.find() == false) {
                                errors.add(new ParseError("日期设置错误", offset, colOffset));
                                return false;
                            }

                            if (TimeParser.validateTimes(line, offset, m.group(0).length(), errors) == false)
                                return false;
                        }
                        continue;
                    } else {
                        errors.add(new ParseError("日期设置错误或设置的日期过多", offset, 4));
                        return false;
                    }
                }

                // Yearly items have no year, either m.d or a range m.d-m.d; days are checked only
                // against 0–31, not against the month's length.
                if (Pattern.compile("^每年:[0-9-.,]{3,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;
                    String line = lines1[j];
                    int offset = lineOffset + j;

                    Matcher m = Pattern.compile("^每年:([0-9-.,]{3,50})( 时间|$)").matcher(line);
                    if (m.find()) {
                        int colOffset = m.start(1);
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            String dateS = days[k];

                            Matcher dm = Pattern.compile("^(([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))( |$)").matcher(dateS);
                            if (dm.find() == false) {
                                dm = Pattern.compile("^(([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01])[-]([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))( |$)").matcher(dateS);
                                if (dm.find()) {
                                    int month1 = Integer.parseInt(dm.group(2));
                                    int day1 = Integer.parseInt(dm.group(3));
                                    int month2 = Integer.parseInt(dm.group(4));
                                    int day2 = Integer.parseInt(dm.group(5));
                                    // A range must stay within one month and have a later end day,
                                    // so 3.1-3.5 passes and 3.5-3.5 fails.
                                    if (month1 != month2) {
                                        errors.add(new ParseError("日期段的月份必须相同，暂不支持跨月,", offset, colOffset));
                                        return false;
                                    }
                                    if (day1 >= day2) {
                                        errors.add(new ParseError("后面的日期必须大于前面的日期", offset, colOffset));
                                        return false;
                                    }
                                } else {
                                    errors.add(new ParseError("日期设置错误", offset, colOffset));
                                    return false;
                                }
                            }

                            colOffset = colOffset + days[k].length() + 1;
                        }

                        if (TimeParser.validateTimes(line, offset, m.group(0).length(), errors) == false)
                            return false;
                        continue;
                    } else {
                        errors.add(new ParseError("日期设置错误或设置的日期过多", offset, 4));
                        return false;
                    }
                }

                // The lunar yearly form applies the same rules as the calendar yearly form above,
                // with days capped at 30.
                if (Pattern.compile("^每年农历:[0-9-.,]{3,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines1[j]).find()) {
                    matched = true;
                    String line = lines1[j];
                    int offset = lineOffset + j;

                    Matcher m = Pattern.compile("^每年农历:([0-9-.,]{3,50})( 时间|$)").matcher(line);
                    if (m.find()) {
                        int colOffset = m.start(1);
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            String dateS = days[k];

                            Matcher dm = Pattern.compile("^(([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|30))( |$)").matcher(dateS);
                            if (dm.find() == false) {
                                dm = Pattern.compile("^(([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|30)[-]([1-9]|[1][0-2])[.]([0-9]|[12][0-9]" + "|30))( |$)").matcher(dateS);
                                if (dm.find()) {
                                    int month1 = Integer.parseInt(dm.group(2));
                                    int day1 = Integer.parseInt(dm.group(3));
                                    int month2 = Integer.parseInt(dm.group(4));
                                    int day2 = Integer.parseInt(dm.group(5));
                                    if (month1 != month2) {
                                        errors.add(new ParseError("日期段的月份必须相同，暂不支持跨月,", offset, colOffset));
                                        return false;
                                    }
                                    if (day1 >= day2) {
                                        errors.add(new ParseError("后面的日期必须大于前面的日期", offset, colOffset));
                                        return false;
                                    }
                                } else {
                                    errors.add(new ParseError("日期设置错误", offset, colOffset));
                                    return false;
                                }
                            }

                            colOffset = colOffset + days[k].length() + 1;
                        }

                        if (TimeParser.validateTimes(line, offset, m.group(0).length(), errors) == false)
                            return false;
                        continue;
                    } else {
                        errors.add(new ParseError("日期设置错误或设置的日期过多", offset, 4));
                        return false;
                    }
                }

                // A rule line that fits none of the shapes above fails with the generic format
                // error at its absolute line number.
                if (!matched) {
                    errors.add(new ParseError("不能理解的格式", lineOffset + j));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Plays a bundled sound chosen by its base name, or a saved voice file of that name if no
     * bundled sound matches. Playback is asynchronous and plays repeat + 1 times in total, so
     * repeat 1 plays twice.
     */
    public static void playAlarmSound(String name, final int repeat) {
        int resid = -1;

        // 查找id
        int[] voices = {R.raw.alarm, R.raw.ring, R.raw.goclass, R.raw.afterschool, R.raw.goschool, R.raw.drink, R.raw.gosleep};
        for (int i = 0; i < voices.length; i++) {
            int id = voices[i];
            // The resource's string value is searched for a "/name.mp3" segment, and the captured
            // base name of up to 12 lowercase letters or digits is compared with name; a value
            // ending in "/ring.mp3" yields "ring".
            String uri1 = context.getResources().getString(id);
            Matcher m = Pattern.compile("/([a-z0-9]{1,12}).mp3").matcher(uri1);
            if (m.find()) {
                if (m.group(1).equals(name)) {
                    resid = id;
                    break;
                }
            }
        }

        // 播放声音
        if (resid > 0) {
            MediaPlayer player = MediaPlayer.create(context, resid);

            // 设置多次循环播放
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                int count = 0;

                public void onCompletion(MediaPlayer mp) {
                    if (count < repeat) {
                        count++;
                        mp.seekTo(0);
                        mp.start();
                    } else {
                        mp.release();
                    }
                }
            });

            player.start();
        } else {
            // The fallback uses the same voice/<name>.3gp naming that fetchTtsAudio writes, and
            // playVoiceFile does nothing if that file is missing.
            playVoiceFile(context.getFilesDir() + "/" + String.format("voice/%s.3gp", name), repeat);
        }
    }

    /**
     * One concrete occurrence produced by getUpcomingEvents: time is the epoch-millisecond
     * instant, and title, lunar and countdown are copied from the reminder's ReminderInfo.
     */
    public static class ScheduledEvent {
        public long time;
        public String title;
        public boolean lunar;
        public boolean countdown;

        public ScheduledEvent(long time, String title, boolean lunar, boolean countdown) {
            this.time = time;
            this.title = title;
            this.lunar = lunar;
            this.countdown = countdown;
        }
    }

    /**
     * Re-reads and re-parses config.txt on every call, so edits take effect without other state
     * being refreshed. Each reminder's schedule is stepped with nextAfter from FilterTypes.now(),
     * and every occurrence before endTime becomes an event.
     */
    public static List<ScheduledEvent> getUpcomingEvents(long endTime) {
        List<Reminder> entries = new ArrayList<>();
        parseConfig(readConfig(), entries);

        List<ScheduledEvent> ret = new ArrayList<>();
        for (Reminder e : entries) {
            long time = e.schedule.nextAfter(FilterTypes.now());
            // A non-positive result from nextAfter ends that reminder's walk, as does reaching
            // endTime; each next occurrence is asked for after the previous one.
            while (time < endTime && time > 0) {
                ret.add(new ScheduledEvent(time,
                        ((ReminderInfo) e.info).description, // String
                        ((ReminderInfo) e.info).lunar, // Boolean
                        ((ReminderInfo) e.info).countdown)); // Boolean

                time = e.schedule.nextAfter(time);
            }
        }

        // Events from all reminders are merged and sorted by time ascending; occurrences at the
        // same instant from different reminders are all kept.
        Collections.sort(ret, new Comparator<ScheduledEvent>() {
            public int compare(ScheduledEvent i1, ScheduledEvent i2) {
                return Long.compare(i1.time, i2.time);
            }
        });

        return ret;
    }

    /**
     * Expands every enabled block into Reminder objects appended to result, without reporting
     * errors: a line or item that fails a pattern is skipped or leaves default values, so the text
     * is expected to have passed validateConfig first. Each rule line is tested against every
     * pattern below, not just the first that fits, and a block can mix any number of rule lines.
     */
    public static void parseConfig(String text, List<Reminder> result) {
        String[] blocks = text.split("\n\n");
        for (int i = 0; i < blocks.length; i++) {
            String[] lines = blocks[i].split("\n");

            String line;
            // A header starting with "-" disables the whole block, and a block without a
            // recognisable header is skipped entirely.
            Matcher m1 = Pattern.compile("^(-?)提醒:([\0-\uffff]{1,20}?)( |$)").matcher(lines[0]);

            boolean enabled = m1.find();

            if (enabled) {
                if (m1.group(1).startsWith("-")) {
                    continue;
                }
            } else {
                continue;
            }

            String description = m1.group(2);

            String tspeech = "";
            // An optional " 语音:name" in the header (lowercase letters and digits) is stored as the
            // block's voice name; it stays empty when absent.
            m1 = Pattern.compile(" 语音:([a-z0-9]{1,20})").matcher(lines[0]);
            if (m1.find()) {
                tspeech = m1.group(1);
            }

            for (int j = 1; j < lines.length; j++) {
                List<Long> list;
                List<Integer> values;

                Matcher m;
                // Specific dates expand to one OneTimeSchedule per date and time pair.
                if (Pattern.compile("^日期:[0-9-.,]{8,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    list = new ArrayList<>();

                    m = Pattern.compile("^日期:([0-9-.,]{8,50})( 时间|$)").matcher(line);
                    if (m.find()) {
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            Matcher dm = Pattern.compile("^((20[0-9]{2})[.]([1-9]|[0][1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))( |$)").matcher(days[k]);
                            if (dm.find()) {
                                int _year = Integer.parseInt(dm.group(2));
                                int _month = Integer.parseInt(dm.group(3));
                                int _day = Integer.parseInt(dm.group(4));

                                // Duplicate days, whether listed twice or covered by overlapping
                                // ranges, are stored once.
                                long time = OneTimeSchedule.toMillis(_year, _month, _day);
                                if (list.contains(time) == false) {
                                    list.add(time);
                                }
                            } else {
                                dm = Pattern.compile("((20[0-9]{2})[.]([1-9]|[0][1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))[-]((20[0-9]{2})[.]([1-9]|[0][1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))( |$)").matcher(days[k]);
                                if (dm.find()) {
                                    int _year1 = Integer.parseInt(dm.group(2));
                                    int _month1 = Integer.parseInt(dm.group(3));
                                    int _day1 = Integer.parseInt(dm.group(4));
                                    int _year2 = Integer.parseInt(dm.group(6));
                                    int _month2 = Integer.parseInt(dm.group(7));
                                    int _day2 = Integer.parseInt(dm.group(8));
                                    long time1 = OneTimeSchedule.toMillis(_year1, _month1, _day1);
                                    long time2 = OneTimeSchedule.toMillis(_year2, _month2, _day2);
                                    // A range is expanded inclusively one FilterTypes.DAY at a
                                    // time, so 2022.10.1-2022.10.3 adds three days.
                                    while (time1 <= time2) {
                                        if (list.contains(time1) == false) {
                                            list.add(time1);
                                        }
                                        time1 = time1 + FilterTypes.DAY;
                                    }
                                }
                            }
                        }
                    }

                    List<Long> times = new ArrayList<>();
                    TimeParser.parseTimes(line, times);

                    // The result is the cross product of days and times: two dates with two times
                    // give four reminders.
                    for (long day : list) {
                        for (long time : times) {
                            result.add(new Reminder(new OneTimeSchedule(day, time),
                                    new ReminderInfo(description, tspeech)));
                        }
                    }
                }

                // A countdown line produces one CountdownSchedule per time, and its ReminderInfo
                // carries the countdown flag and the target date.
                if (Pattern.compile("^倒计日:[0-9.]{8,10} ?时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    long time = 0;
                    m = Pattern.compile("^倒计日:([0-9.]{8,10})( 时间|$)").matcher(line);
                    if (m.find()) {
                        Matcher dm = Pattern.compile("^((20[0-9]{2})[.]([1-9]|[0][1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))( |$)").matcher(m.group(1));
                        if (dm.find()) {
                            Calendar c = new GregorianCalendar();
                            c.clear();
                            c.set(Calendar.YEAR, Integer.parseInt(dm.group(2)));
                            c.set(Calendar.MONTH, Integer.parseInt(dm.group(3)) - 1);
                            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dm.group(4)));
                            // The midnight of the target date is shifted by
                            // FilterTypes.offset, the same shift used for the 从…开始 start date.
                            time = c.getTimeInMillis() + FilterTypes.offset;
                        }
                    }

                    list = new ArrayList<>();
                    TimeParser.parseTimes(line, list);

                    // time stays 0 when the date does not parse, and then no reminder is created
                    // for this line.
                    if (time > 0) {
                        for (long t : list) {
                            ReminderInfo r = new ReminderInfo(description, tspeech);
                            r.countdown = true;
                            r.targetDate = time;

                            result.add(new Reminder(new CountdownSchedule(time, t), r));
                        }
                    }
                }

                // Each time in a daily line becomes its own DailySchedule.
                if (Pattern.compile("^每天 时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    list = new ArrayList<>();
                    TimeParser.parseTimes(line, list);

                    for (long t : list) {
                        result.add(new Reminder(new DailySchedule(t), new ReminderInfo(description, tspeech)));
                    }
                }

                // The day count defaults to 1 and the start to 0 when their patterns fail; the
                // shifted midnight of the start date is passed as the anchor.
                if (Pattern.compile("从 ?[0-9.]{8,20} ?开始每隔 ?\\d+ ?天 时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    int days = 1;
                    long time = 0;
                    m = Pattern.compile("^从 ?([0-9.]{8,20}) ?开始每隔 ?(\\d+) ?天( |$)").matcher(line);
                    if (m.find() == true) {
                        Matcher dm = Pattern.compile("^((20[0-9]{2}).([1-9]|[0][1-9]|[1][0-2]).([0-9]|[012][0-9]|[3][01]))( |$)").matcher(m.group(1));
                        if (dm.find() == true) {
                            Calendar c = new GregorianCalendar();
                            c.clear();
                            c.set(Calendar.YEAR, Integer.parseInt(dm.group(2)));
                            c.set(Calendar.MONTH, Integer.parseInt(dm.group(3)) - 1);
                            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dm.group(4)));
                            time = c.getTimeInMillis() + FilterTypes.offset;
                        }

                        dm = Pattern.compile("^([1-9]|[1-9][0-9])( |$)").matcher(m.group(2));
                        if (dm.find() == true) {
                            days = Integer.parseInt(dm.group(1));
                        }
                    }

                    list = new ArrayList<>();
                    TimeParser.parseTimes(line, list);

                    for (long t : list) {
                        result.add(new Reminder(new EveryNDaysSchedule(time, days, t), new ReminderInfo(description, tspeech)));
                    }
                }

                // The weekday list must be followed by a space, which the " 时间" part of a
                // well-formed line provides.
                if (Pattern.compile("^每周:[0-9,]{1,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    values = new ArrayList<>();

                    m = Pattern.compile("^每周:([1-7,]{1,13}) ").matcher(line);
                    if (m.find()) {
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            Matcher dm = Pattern.compile("^[1-7]$").matcher(days[k]);
                            if (dm.find()) {
                                int weekday = Integer.parseInt(dm.group(0));
                                if (values.contains(weekday) == false)
                                    values.add(weekday);
                            }
                        }
                    }

                    List<Long> times = new ArrayList<>();
                    TimeParser.parseTimes(line, times);

                    // One WeeklySchedule per distinct weekday and time pair: 每周:1,2,3,4 with one
                    // time gives four reminders.
                    for (int day : values) {
                        for (long time : times) {
                            result.add(new Reminder(new WeeklySchedule(day, time),
                                    new ReminderInfo(description, tspeech)));
                        }
                    }
                }

                // The weekday list is built as for the plain weekly form; each weekday then gets a
                // single WeeklyIntervalSchedule covering the whole start-to-end window.
                if (Pattern.compile("^每周:[0-9,]{1,50} ?开始:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    values = new ArrayList<>();
                    m = Pattern.compile("^每周:([1-7,]{1,13}) ").matcher(line);
                    if (m.find()) {
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            Matcher dm = Pattern.compile("^[1-7]$").matcher(days[k]);
                            if (dm.find()) {
                                int weekday = Integer.parseInt(dm.group(0));
                                if (values.contains(weekday) == false)
                                    values.add(weekday);
                            }
                        }
                    }

                    // Start, end and interval are each converted to milliseconds since midnight,
                    // or to a plain duration, and stay 0 when missing: 开始:9:00 is 32,400,000,
                    // 结束:18:00 is 64,800,000, and 间隔:01:00:00 is 3,600,000.
                    long time1 = 0;
                    long time2 = 0;
                    long time3 = 0;

                    Matcher dm = Pattern.compile(" 开始:([0-9]|[01][0-9]|[2][0-3]):([0-5][0-9])(|:([0-5][0-9]))( |$)").matcher(line);
                    if (dm.find() == true) {
                        time1 = Integer.parseInt(dm.group(1)) * 60 * 60 * 1000 + Integer.parseInt(dm.group(2)) * 60 * 1000 + (dm.group(4) == null ? 0 : Integer.parseInt(dm.group(4)) * 1000);
                    }

                    dm = Pattern.compile(" 结束:([0-9]|[01][0-9]|[2][0-3]):([0-5][0-9])(|:([0-5][0-9]))( |$)").matcher(line);
                    if (dm.find() == true) {
                        time2 = Integer.parseInt(dm.group(1)) * 60 * 60 * 1000 + Integer.parseInt(dm.group(2)) * 60 * 1000 + (dm.group(4) == null ? 0 : Integer.parseInt(dm.group(4)) * 1000);
                    }

                    dm = Pattern.compile(" 间隔:([0-9]|[01][0-9]|[2][0-3]):([0-5][0-9])(|:([0-5][0-9]))( |$)").matcher(line);
                    if (dm.find() == true) {
                        time3 = Integer.parseInt(dm.group(1)) * 60 * 60 * 1000 + Integer.parseInt(dm.group(2)) * 60 * 1000 + (dm.group(4) == null ? 0 : Integer.parseInt(dm.group(4)) * 1000);
                    }

                    for (int day : values) {
                        // The constructor receives the interval before the start and end times.
                        result.add(new Reminder(new WeeklyIntervalSchedule(day, time3, time1, time2), new ReminderInfo(description, tspeech)));
                    }
                }

                // Monthly days are kept as signed integers, so the items -1 to -5 reach
                // MonthlyDaySchedule as negative values.
                if (Pattern.compile("^每月:[0-9,-]{1,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    values = new ArrayList<>();
                    m = Pattern.compile("^每月:([0-9,-]{1,50})( 时间|$)").matcher(line);
                    if (m.find()) {
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            Matcher dm = Pattern.compile("^([0-9]|[12][0-9]|[3][01]|[-][1-5])( |$)").matcher(days[k]);
                            if (dm.find()) {
                                int _day = Integer.parseInt(dm.group(1));
                                if (values.contains(_day) == false)
                                    values.add(_day);
                            }
                        }
                    }

                    List<Long> times = new ArrayList<>();
                    TimeParser.parseTimes(line, times);

                    for (int day : values) {
                        for (long time : times) {
                            result.add(new Reminder(new MonthlyDaySchedule(day, time),
                                    new ReminderInfo(description, tspeech)));
                        }
                    }
                }

                if (Pattern.compile("^每月第[1-5]个周[1-7] ?时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    // week and day stay 0 if the stricter pattern fails, and a schedule is still
                    // created with those values.
                    int week = 0;
                    int day = 0;

                    m = Pattern.compile("^每月第([1-5])个周([1-7])( 时间|$)").matcher(line);
                    if (m.find()) {
                        week = Integer.parseInt(m.group(1));
                        day = Integer.parseInt(m.group(2));
                    }

                    List<Long> times = new ArrayList<>();
                    TimeParser.parseTimes(line, times);

                    for (long time : times) {
                        result.add(new Reminder(new MonthlyWeekdaySchedule(week, day, time),
                                new ReminderInfo(description, tspeech)));
                    }
                }

                if (Pattern.compile("^每年([1-9]|[1][0-2])月第[1-5]个周[1-7] ?时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    int month = 0;
                    int week = 0;
                    int day = 0;

                    m = Pattern.compile("^每年([1-9]|[1][0-2])月第([1-5])个周([1-7])( 时间|$)").matcher(line);
                    if (m.find()) {
                        // The month is made zero-based, matching Calendar.MONTH, so 每年5月第2个周7
                        // gives month 4, week 2 and weekday 7.
                        month = Integer.parseInt(m.group(1)) - 1;
                        week = Integer.parseInt(m.group(2));
                        day = Integer.parseInt(m.group(3));
                    }

                    List<Long> times = new ArrayList<>();
                    TimeParser.parseTimes(line, times);

                    for (long time : times) {
                        result.add(new Reminder(new YearlyWeekdaySchedule(month, week, day, time),
                                new ReminderInfo(description, tspeech)));
                    }
                }

                // Lunar monthly reminders are flagged lunar in their ReminderInfo so that events
                // can report it.
                if (Pattern.compile("^每月农历:[0-9,-]{1,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    values = new ArrayList<>();
                    m = Pattern.compile("^每月农历:([0-9,-]{1,50})( 时间|$)").matcher(line);
                    if (m.find()) {
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            Matcher dm = Pattern.compile("^([0-9]|[12][0-9]|[3][0]|[-][1-5])( |$)").matcher(days[k]);
                            if (dm.find()) {
                                int _day = Integer.parseInt(dm.group(1));
                                if (values.contains(_day) == false)
                                    values.add(_day);
                            }
                        }
                    }

                    List<Long> times = new ArrayList<>();
                    TimeParser.parseTimes(line, times);

                    for (int day : values) {
                        for (long time : times) {
                            ReminderInfo r = new ReminderInfo(description, tspeech);
                            r.lunar = true;
                            result.add(new Reminder(new LunarMonthlySchedule(day, time), r));
                        }
                    }
                }

                // Each month and day pair is packed as month × 100 + day, so 11.25 becomes 1125
                // and is later split back with / 100 and % 100 into 11 and 25.
                if (Pattern.compile("^每年:[0-9-.,]{3,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    values = new ArrayList<>();
                    m = Pattern.compile("^每年:([0-9-.,]{3,50})( 时间|$)").matcher(line);
                    if (m.find()) {
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            Matcher dm = Pattern.compile("^(([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))( |$)").matcher(days[k]);
                            if (dm.find()) {
                                int month = Integer.parseInt(dm.group(2)) * 100;
                                int day = Integer.parseInt(dm.group(3));
                                month = month + day;
                                if (values.contains(month) == false)
                                    values.add(month);
                            } else {
                                // A range is expanded by stepping the packed value by one, so
                                // 3.1-3.5 becomes 301 to 305; validation keeps both ends in the
                                // same month.
                                dm = Pattern.compile("^(([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01])[-]([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|[3][01]))( |$)").matcher(days[k]);
                                if (dm.find()) {
                                    int month = Integer.parseInt(dm.group(2)) * 100;
                                    int add1 = Integer.parseInt(dm.group(3));
                                    int month1 = month + add1;
                                    month = Integer.parseInt(dm.group(4)) * 100;
                                    int add2 = Integer.parseInt(dm.group(5));
                                    int month2 = month + add2;
                                    while (month1 <= month2) {
                                        if (values.contains(month1) == false)
                                            values.add(month1);
                                        month1 = month1 + 1;
                                    }
                                }
                            }
                        }
                    }

                    List<Long> times = new ArrayList<>();
                    TimeParser.parseTimes(line, times);

                    for (int day : values) {
                        for (long time : times) {
                            result.add(new Reminder(new YearlyDateSchedule(day / 100, day % 100, time),
                                    new ReminderInfo(description, tspeech)));
                        }
                    }
                }

                // The lunar yearly form packs dates the same way as the calendar yearly form and
                // flags each reminder as lunar.
                if (Pattern.compile("^每年农历:[0-9-.,]{3,50} ?时间:[0-9:,]{4,50}( |$)").matcher(lines[j]).find()) {
                    line = lines[j];

                    values = new ArrayList<>();
                    m = Pattern.compile("^每年农历:([0-9-.,]{3,50})( 时间|$)").matcher(line);
                    if (m.find()) {
                        String[] days = m.group(1).split(",");
                        for (int k = 0; k < days.length; k++) {
                            Matcher dm = Pattern.compile("^(([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|30))( |$)").matcher(days[k]);
                            if (dm.find()) {
                                int month = Integer.parseInt(dm.group(2)) * 100;
                                int day = Integer.parseInt(dm.group(3));
                                month = month + day;
                                if (values.contains(month) == false)
                                    values.add(month);
                            } else {
                                dm = Pattern.compile("^(([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|30)[-]([1-9]|[1][0-2])[.]([0-9]|[12][0-9]|30))( |$)").matcher(days[k]);
                                if (dm.find()) {
                                    int month = Integer.parseInt(dm.group(2)) * 100;
                                    int add1 = Integer.parseInt(dm.group(3));
                                    int month1 = month + add1;
                                    month = Integer.parseInt(dm.group(4)) * 100;
                                    int add2 = Integer.parseInt(dm.group(5));
                                    int month2 = month + add2;
                                    while (month1 <= month2) {
                                        if (values.contains(month1) == false)
                                            values.add(month1);
                                        month1 = month1 + 1;
                                    }
                                }
                            }
                        }
                    }

                    List<Long> times = new ArrayList<>();
                    TimeParser.parseTimes(line, times);
                    for (int day : values) {
                        for (long time : times) {
                            ReminderInfo r = new ReminderInfo(description, tspeech);
                            r.lunar = true;
                            result.add(new Reminder(new LunarYearlySchedule(day / 100, day % 100, time), r));
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays a local audio file asynchronously repeat + 1 times, and silently does nothing when the
     * path does not exist.
     */
    public static void playVoiceFile(String uri, final int repeat) {
        File f = new File(uri);
        if (f.exists()) {
            MediaPlayer player = new MediaPlayer();
            // 设置多次循环播放
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                int count = 0;

                public void onCompletion(MediaPlayer mp) {
                    if (count < repeat) {
                        count++;
                        mp.seekTo(0);
                        mp.start();
                    } else {
                        mp.release();
                    }
                }
            });

            // prepare runs synchronously, so the file is decoded on the calling thread before
            // playback starts.
            try {
                player.setDataSource(f.getPath());
                player.prepare();
                player.start();
            } catch (IOException e) {
                // On an I/O failure the error message is logged and the player is released so that
                // it does not stay allocated.
                FileStorage.logError(e.getMessage());
                player.release();
            }
        }
    }

    /**
     * Blocks the calling thread for about three seconds, pulsing three times for 500 ms each with
     * a one-second sleep between pulses. API 26 and later use VibrationEffect; older versions use
     * the plain duration overload.
     */
    public static void vibrateDevice() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (int i = 0; i < 3; i++) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
                vibrator.vibrate(500);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //写内容至文件
    public static void writeConfig(String inputText) {
        // MODE_PRIVATE replaces the whole config.txt with the given text; a failure is only
        // printed, so callers cannot tell the write did not happen.
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(inputText);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Speaks text, reusing a cached clip keyed by text.hashCode() when one exists. On a miss it
     * calls fetchTtsAudio with caching on, which blocks on the network, so this also must not run
     * on the main thread. Two different texts with the same hash would share one file.
     */
    public static void announceText(String text, int repeat) {
        String uri = context.getFilesDir() + "/" + String.format("voice/%s.3gp", text.hashCode());
        if (new File(uri).exists()) {
            playVoiceFile(uri, repeat);
        } else {
            fetchTtsAudio(text, repeat, true);
        }
    }

    /**
     * Converts a block index into the line number of its header by adding each earlier block's
     * line count plus one for the blank separator; with earlier blocks of 2 and 3 lines, block 2
     * starts at (2 + 1) + (3 + 1) = 7.
     */
    public static int lineOffset(String[] blocks, int index) {
        int totalLines = 0;
        for (int i = 0; i < index; i++) {
            totalLines += blocks[i].split("\n").length + 1; // 多一行空行分隔符
        }

        return totalLines;
    }

    /**
     * Returns each distinct title once, in order of its earliest occurrence before endTime,
     * because the events arrive already sorted by time.
     */
    public static List<String> listUpcomingTexts(long endTime) {
        List<String> ret = new ArrayList<>();

        List<ScheduledEvent> events = getUpcomingEvents(endTime);
        for (ScheduledEvent e : events) {
            if (!ret.contains(e.title))
                ret.add(e.title);
        }

        return ret;
    }

    /**
     * Exactly one action runs for each valid mode: spoken text with the given repeat count,
     * vibration, or the built-in alarm sound with repeat 1, which plays twice.
     */
    public static void triggerAlarm(String voice, int repeat) {
        if (alarmMode.equals("1")) {
            announceText(voice, repeat);
        }

        if (alarmMode.equals("2")) {
            vibrateDevice();
        }

        if (alarmMode.equals("3")) {
            playAlarmSound("alarm", 1);
        }
    }
}
