/*
 * Robolectric tests that compare the filter bounds with java.time dates and check LunarCalendar's
 * month and day names in two time zones.
 */
package com.pelrovan.easyalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

// The date filter ranges and the lunar dates the pages show
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {
    /**
     * An epoch day times DAY is that date's wall-clock midnight, the form bound returns.
     */
    static long wallClock(LocalDate day) {
        return day.toEpochDay() * FilterTypes.DAY;
    }

    @Test
    public void rangesRunFromTheStartOfTodayWeekMonthAndYear() {
        LocalDate today = LocalDate.now();
        // getValue runs from 1 for Monday to 7 for Sunday, so this steps back to Monday.
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        assertEquals(wallClock(today), DateFilter.alarmedRange(1));
        assertEquals(wallClock(today.plusDays(1)), DateFilter.futureRange(1));
        assertEquals(wallClock(monday), DateFilter.alarmedRange(2));
        assertEquals(wallClock(monday.plusWeeks(1)), FilterTypes.rangeOf(2));
        assertEquals(wallClock(today.withDayOfMonth(1)), DateFilter.alarmedRange(4));
        assertEquals(wallClock(today.withDayOfMonth(1).plusMonths(1)), DateFilter.futureRange(4));
        assertEquals(wallClock(today.withDayOfYear(1)), DateFilter.alarmedRange(8));
        assertEquals(wallClock(today.withDayOfYear(1).plusYears(1)), DateFilter.futureRange(8));
        assertEquals(DayOfWeek.MONDAY, monday.getDayOfWeek());
        // Checks that now() read through dayIndex gives the local date.
        assertEquals(FilterTypes.dayIndex(FilterTypes.now()), today.toEpochDay());
    }

    static LunarCalendar lunar(int year, int month, int day, int hour, String zone) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone(zone));
        // Sets the date at hour:30 in the given zone; seconds and milliseconds keep the values of
        // the current time.
        c.set(year, month - 1, day, hour, 30);
        return new LunarCalendar(c);
    }

    static String name(LunarCalendar l) {
        // Names are looked up at value minus one, since LunarCalendar's month and day are 1-based;
        // 闰 is prefixed for a leap month.
        return (l.isLeapMonth ? "闰" : "") + LunarCalendar.MONTH_NAMES[l.get(Calendar.MONTH) - 1]
                + LunarCalendar.DAY_NAMES[l.get(Calendar.DAY_OF_MONTH) - 1];
    }

    @Test
    public void lunarDatesOfTheCalendarsDayAndZone() {
        assertEquals("闰六月初一", name(lunar(2025, 7, 25, 12, "Asia/Shanghai")));
        assertFalse(lunar(2025, 8, 23, 12, "Asia/Shanghai").isLeapMonth);
        assertEquals("正月初一", name(lunar(2025, 1, 29, 0, "Asia/Shanghai")));
        // The same local date in another zone gives the same lunar date, because LunarCalendar
        // uses the calendar's own zone.
        assertEquals("正月初一", name(lunar(2025, 1, 29, 0, "America/New_York")));
        // Half an hour before midnight is still the previous lunar day.
        assertEquals("腊月廿九", name(lunar(2025, 1, 28, 23, "Asia/Shanghai")));
        assertEquals("冬月初一", name(lunar(2024, 12, 1, 12, "Asia/Shanghai")));
        assertEquals("周日", LunarCalendar.WEEKDAY_NAMES[new GregorianCalendar(2025, 0, 26).get(Calendar.DAY_OF_WEEK) - 1]);
    }
}
