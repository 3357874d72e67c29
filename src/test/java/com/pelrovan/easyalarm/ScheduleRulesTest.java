/*
 * Checks the schedule language by feeding single lines through ReminderManager.parseConfig and
 * stepping each resulting Reminder's schedule forward with nextAfter. Times are wall-clock values
 * encoded at UTC offset zero, so the expected strings match what the schedule computes with no
 * zone shift. One line can yield several reminders, one per date and time pair, listed date by
 * date. The last test requires the whole schedule part of the help page to validate and parse.
 */
package com.pelrovan.easyalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

// The schedule language: each line form parsed by parseConfig, and its next times
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {
    /**
     * The pattern has no zero padding, so text such as 2024.3.1 9:00 parses, and results format
     * back exactly as the expected strings are written.
     */
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy.M.d H:mm");

    /**
     * A title line is put in front, so the given line is read as the schedule of one reminder
     * block; parseConfig appends to the list it is given.
     */
    static List<Reminder> parse(String line) {
        List<Reminder> reminders = new ArrayList<>();
        ReminderManager.parseConfig("提醒:测试\n" + line, reminders);
        return reminders;
    }

    /**
     * Reads the wall-clock text as UTC and returns epoch milliseconds, for example 2024.1.1 0:00
     * gives 1704067200000.
     */
    static long at(String wallClock) {
        return LocalDateTime.parse(wallClock, FORMAT).toEpochSecond(ZoneOffset.UTC) * 1000;
    }

    // the next n times of the reminder after the wall-clock time from, "-" once there are none
    static String next(Reminder reminder, String from, int n) {
        StringBuilder s = new StringBuilder();
        long t = at(from);
        for (int i = 0; i < n; i++) {
            // Each step starts from the previous result, so n calls list n successive times; a
            // result of 0 means the schedule has no later time.
            t = reminder.schedule.nextAfter(t);
            s.append(i > 0 ? ", " : "").append(t == 0 ? "-" : LocalDateTime.ofEpochSecond(t / 1000, 0, ZoneOffset.UTC).format(FORMAT));
            // Stops at the first 0, because nextAfter(0) returns the schedule's first time again,
            // as the 20:00:30 check below shows.
            if (t == 0) {
                break;
            }
        }
        return s.toString();
    }

    @Test
    public void datesAndRangesFireOnceEach() {
        // The range 2.28-3.1 covers 2.28, 2.29 and 3.1 in a leap year, and the repeated 2.29 adds
        // nothing, so three dates times two times give six reminders: index 2 is 2.29 8:00 and
        // index 5 is 3.1 20:00.
        List<Reminder> r = parse("日期:2024.2.28-2024.3.1,2024.2.29 时间:8:00,20:00:30");
        assertEquals(6, r.size());
        // A one-time date fires once; the second call already yields -.
        assertEquals("2024.2.28 8:00, -", next(r.get(0), "2024.1.1 0:00", 2));
        assertEquals("2024.2.28 20:00", next(r.get(1), "2024.1.1 0:00", 1));
        // The 30 seconds of 20:00:30 are kept in the result, though the format shows only minutes.
        assertEquals(at("2024.2.28 20:00") + 30000, r.get(1).schedule.nextAfter(0));
        assertEquals("2024.2.29 8:00", next(r.get(2), "2024.1.1 0:00", 1));
        assertEquals("2024.3.1 20:00", next(r.get(5), "2024.1.1 0:00", 1));
        // 2024 is a leap year and 2023 is not.
        assertTrue(OneTimeSchedule.isValidDate(2024, 2, 29));
        assertFalse(OneTimeSchedule.isValidDate(2023, 2, 29));
    }

    @Test
    public void countdownFiresDailyUpToItsDay() {
        Reminder r = parse("倒计日:2024.3.3 时间:9:00").get(0);
        // The countdown's target date is stored as that day's midnight.
        assertTrue(((ReminderInfo) r.info).countdown);
        assertEquals(at("2024.3.3 0:00"), ((ReminderInfo) r.info).targetDate);
        // From 2024.3.1 10:00 that day's 9:00 has passed, so it fires on 3.2 and on the target day
        // 3.3, then yields -.
        assertEquals("2024.3.2 9:00, 2024.3.3 9:00, -", next(r, "2024.3.1 10:00", 3));
    }

    @Test
    public void dailyAndEveryNDays() {
        List<Reminder> daily = parse("每天 时间:7:02,21:30");
        // Crosses the year end: from 8:00 on 2024.12.31 the next 21:30 is that same evening, then
        // the next day in 2025.
        assertEquals("2024.12.31 21:30, 2025.1.1 21:30", next(daily.get(1), "2024.12.31 8:00", 2));
        Reminder every = parse("从2024.1.30开始每隔3天 时间:8:00").get(0);
        // Starting on 1.30 every 3 days gives 1.30, 2.2, 2.5; the days before the start date are
        // not used.
        assertEquals("2024.1.30 8:00, 2024.2.2 8:00, 2024.2.5 8:00", next(every, "2024.1.1 0:00", 3));
        // Counting on from 1.30 in steps of 3 reaches 2.29, 30 days later in a leap year, so the
        // steps stay on the same grid across month ends.
        assertEquals("2024.2.29 8:00", next(every, "2024.2.27 8:00", 1));
    }

    @Test
    public void weekly() {
        // One reminder per weekday, Monday as 1 and Sunday as 7: 2024.3.6 is a Wednesday, so the
        // next Monday is 3.11 and the next Sunday is 3.10.
        List<Reminder> r = parse("每周:1,7 时间:8:50");
        assertEquals("2024.3.11 8:50, 2024.3.18 8:50", next(r.get(0), "2024.3.6 0:00", 2));
        assertEquals("2024.3.10 8:50", next(r.get(1), "2024.3.6 0:00", 1));
        Reminder interval = parse("每周:6 开始:9:00 结束:11:00 间隔:1:00:00").get(0);
        // Start, end and interval repeat hourly from 9:00 to 11:00 inclusive; from 9:30 on
        // Saturday 2024.3.9 that gives 10:00 and 11:00, then 9:00 on the following Saturday.
        assertEquals("2024.3.9 10:00, 2024.3.9 11:00, 2024.3.16 9:00", next(interval, "2024.3.9 9:30", 3));
    }

    @Test
    public void monthlyDaysCountBackFromTheEndAndSkipShortMonths() {
        // 31 fires only in months that have a 31st, so from 2024.1.31 10:00 February and April are
        // skipped; -1 is each month's last day, 2.29 in 2024 and 2.28 in 2023.
        List<Reminder> r = parse("每月:31,-1 时间:9:00");
        assertEquals("2024.3.31 9:00, 2024.5.31 9:00", next(r.get(0), "2024.1.31 10:00", 2));
        assertEquals("2024.2.29 9:00, 2024.3.31 9:00, 2024.4.30 9:00", next(r.get(1), "2024.1.31 10:00", 3));
        assertEquals("2023.2.28 9:00", next(r.get(1), "2023.2.1 0:00", 1));
    }

    @Test
    public void nthWeekdayOfTheMonthAndYear() {
        // Only some months have a fifth Friday: in 2024 March, May and August do, and the months
        // between are skipped.
        Reminder fifthFriday = parse("每月第5个周5 时间:9:00").get(0);
        assertEquals("2024.3.29 9:00, 2024.5.31 9:00, 2024.8.30 9:00", next(fifthFriday, "2024.3.1 0:00", 3));
        Reminder mothersDay = parse("每年5月第2个周7 时间:9:00").get(0);
        // The second Sunday of May is 5.12 in 2024 and 5.11 in 2025.
        assertEquals("2024.5.12 9:00, 2025.5.11 9:00", next(mothersDay, "2024.1.1 0:00", 2));
    }

    @Test
    public void yearlyDatesAndRanges() {
        // 2.29 alone plus the range 11.24-11.25 give three reminders; from 2024.3.1 the next 2.29
        // is in 2028, while 11.25 falls every year.
        List<Reminder> r = parse("每年:2.29,11.24-11.25 时间:7:00");
        assertEquals(3, r.size());
        assertEquals("2028.2.29 7:00", next(r.get(0), "2024.3.1 0:00", 1));
        assertEquals("2024.11.25 7:00, 2025.11.25 7:00", next(r.get(2), "2024.3.1 0:00", 2));
    }

    @Test
    public void lunarDatesIncludeLeapMonths() {
        List<Reminder> monthly = parse("每月农历:1,-1 时间:8:00");
        // A 农历 line marks its reminders as lunar.
        assertTrue(((ReminderInfo) monthly.get(0).info).lunar);
        assertEquals("2024.2.10 8:00, 2024.3.10 8:00", next(monthly.get(0), "2024.2.1 0:00", 2));
        // Day 1 falls on consecutive lunar months here too, checking that a leap month also gets
        // its day 1.
        assertEquals("2025.7.25 8:00, 2025.8.23 8:00", next(monthly.get(0), "2025.7.1 0:00", 2));
        // -1 is the last day of the lunar month, so the month that ends before 2024.3.10 gives
        // 2024.3.9.
        assertEquals("2024.3.9 8:00", next(monthly.get(1), "2024.2.10 0:00", 1));
        Reminder midAutumn = parse("每年农历:8.15 时间:20:00").get(0);
        // The same lunar 8.15 falls on different solar dates in each year.
        assertEquals("2024.9.17 20:00, 2025.10.6 20:00", next(midAutumn, "2024.1.1 0:00", 2));
    }

    @Test
    public void everyFormOfTheHelpPageIsValid() {
        String help = RuntimeEnvironment.getApplication().getString(com.pelrovan.easyalarm2.R.string.help_text);
        // The help's final paragraph, after its last blank line, is left out; the text before it
        // holds the sample schedule lines.
        String schedule = help.substring(0, help.lastIndexOf("\n\n"));
        List<ParseError> errors = new ArrayList<>();
        // The error list is the assertion message, so a failing help line shows its parse errors.
        assertTrue(errors.toString(), ReminderManager.validateConfig(schedule, errors));
        List<Reminder> reminders = new ArrayList<>();
        ReminderManager.parseConfig(schedule, reminders);
        assertEquals(22, reminders.size()); // the paused one left out
    }
}
