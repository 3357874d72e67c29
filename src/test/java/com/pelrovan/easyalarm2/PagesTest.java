/*
 * Checks the two list pages: page 3 lists reminders still to fire, page 2 the ones already fired,
 * each with a date range picked from the menu and a switch per title. The shared schedule makes a
 * solar one-time, a lunar yearly and a countdown reminder fall 60 to 62 seconds from now, today,
 * so their order and formatting can be asserted. Filter choices are written to preferences and
 * must survive a fresh start of the activity.
 */
package com.pelrovan.easyalarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.pelrovan.easyalarm.FileStorage;
import com.pelrovan.easyalarm.FilterTypes;
import com.pelrovan.easyalarm.LunarCalendar;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

// The unalarmed and alarmed pages, their date filter and title filter
public class PagesTest extends AppTest {
    /**
     * Start time, whole seconds, from which the schedule and the expected text are built.
     */
    LocalDateTime now;

    // three reminders a minute and more from now, today: a lunar one, a countdown and a plain one
    MainActivity startWithSchedule() throws InterruptedException {
        while (LocalTime.now().isAfter(LocalTime.of(23, 55))) {
            Thread.sleep(1000); // all of them fall on today
        }
        now = LocalDateTime.now().withNano(0);
        // Today's lunar month and day make the yearly lunar reminder fall today.
        LunarCalendar lunar = new LunarCalendar(Calendar.getInstance());
        // Offsets of 60, 61 and 62 seconds fix the order 拜佛, 考试, 开会.
        return start("提醒:开会\n日期:" + date(now) + " 时间:" + time(now.plusSeconds(62))
                + "\n\n提醒:拜佛\n每年农历:" + lunar.get(Calendar.MONTH) + "." + lunar.get(Calendar.DAY_OF_MONTH) + " 时间:" + time(now.plusSeconds(60))
                + "\n\n提醒:考试\n倒计日:" + date(now.plusDays(3)) + " 时间:" + time(now.plusSeconds(61)));
    }

    static String date(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofPattern("yyyy.M.d"));
    }

    static String time(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofPattern("H:mm:ss"));
    }

    String pageText(int page) {
        // Text of the futureAlarm view in the fragment of the given page.
        return ((TextView) activity.pagerAdapter.getItem(page).getView().findViewById(R.id.futureAlarm)).getText().toString();
    }

    @Test
    public void unalarmedPageListsTheComingRemindersInTimeOrder() throws Exception {
        startWithSchedule();
        LunarCalendar lunar = new LunarCalendar(Calendar.getInstance());
        // Leap lunar months carry the 闰 prefix; month and day are 1-based, hence the -1 into the
        // name arrays.
        String lunarDate = (lunar.isLeapMonth ? "闰" : "") + LunarCalendar.MONTH_NAMES[lunar.get(Calendar.MONTH) - 1]
                + LunarCalendar.DAY_NAMES[lunar.get(Calendar.DAY_OF_MONTH) - 1];
        // getValue() runs from 1 for Monday to 7 for Sunday, so % 7 turns Sunday into index 0.
        String day = now.format(DateTimeFormatter.ofPattern("MM/dd")) + LunarCalendar.WEEKDAY_NAMES[now.getDayOfWeek().getValue() % 7];
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        page(3);
        // Only the first line of a day carries the date; later lines are indented by four
        // full-width and six plain spaces, and the countdown shows 倒计时 after its title.
        assertEquals(day + "   " + now.plusSeconds(60).format(hm) + " 拜佛(" + lunarDate + ")\n"
                + "\u3000\u3000\u3000\u3000      " + now.plusSeconds(61).format(hm) + " 考试倒计时\n"
                + "\u3000\u3000\u3000\u3000      " + now.plusSeconds(62).format(hm) + " 开会\n", pageText(3));
    }

    @Test
    public void dateFilterSetsStoresAndTintsTheRange() throws Exception {
        startWithSchedule();
        page(3);
        assertEquals(View.VISIBLE, activity.settingsLayout.getVisibility());
        // Year is filter type 8, stored under FUTURE_ALARM_DATE_FILTER_TYPE, and only its icon is
        // tinted cyan.
        click(R.id.year);
        assertEquals(8, activity.unalarmedFragment.filterType);
        assertEquals(8, prefs().getInt("FUTURE_ALARM_DATE_FILTER_TYPE", 0));
        assertEquals(new PorterDuffColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN), item(R.id.year).getIcon().getColorFilter());
        assertEquals(null, item(R.id.today).getIcon().getColorFilter());
        assertEquals(View.GONE, activity.settingsLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.titleFilterLayout.getVisibility());
        // One switch row for each of the three titles.
        assertEquals(3, activity.titlesListView.getAdapter().getCount());
        // With the year range, the last of today's entries is followed by the next day's.
        assertTrue(pageText(3).contains(" 开会\n" + now.plusDays(1).format(DateTimeFormatter.ofPattern("MM/dd"))));

        page(2);
        // The alarmed page keeps a filter of its own, 1 by default; setting it to month, 4, leaves
        // the unalarmed page at 8.
        assertEquals(1, activity.alarmedFragment.filterType);
        click(R.id.month);
        assertEquals(4, prefs().getInt("ALARMED_DATE_FILTER_TYPE", 0));
        assertEquals(8, activity.unalarmedFragment.filterType);
    }

    @Test
    public void titleSwitchedOffIsHiddenOnThatPageOnlyAndKept() throws Exception {
        startWithSchedule();
        // A fired record one second ago, so the alarmed page has 考试 too.
        FileStorage.recordAlarm(FilterTypes.now() - 1000, "考试");
        page(3);
        click(R.id.week);
        View row = activity.titlesListView.getAdapter().getView(1, null, activity.titlesListView);
        assertEquals("考试", ((TextView) row.findViewById(R.id.tvTitle)).getText());
        ((Switch) row.findViewById(R.id.aswitch)).setChecked(false);
        assertFalse(pageText(3).contains("考试"));
        assertTrue(pageText(3).contains("开会"));
        // The switch state is stored under FUTURE_ALARM_TITLE_FILTER_TYPE.
        assertEquals("2:考试", prefs().getString("FUTURE_ALARM_TITLE_FILTER_TYPE", ""));

        // After a fresh start 考试 stays hidden on page 3 but still shows on page 2.
        start();
        page(3);
        assertFalse(pageText(3).contains("考试"));
        page(2);
        click(R.id.week);
        assertTrue(pageText(2).contains("考试"));
    }

    @Test
    public void alarmedPageListsTheFiredRemindersInItsRange() {
        start();
        while (LocalTime.now().isBefore(LocalTime.of(0, 1))) {
            Thread.yield(); // the record falls on today
        }
        // About two years back, far outside the today range.
        FileStorage.recordAlarm(FilterTypes.now() - 2 * FilterTypes.DAY * 366, "去年");
        FileStorage.recordAlarm(FilterTypes.now() - 30000, "喝水");
        page(2);
        click(R.id.today);
        String text = pageText(2);
        assertTrue(text, text.endsWith(" 喝水\n"));
        assertFalse(text.contains("去年"));
        // The list behind the text holds just the one record.
        assertEquals("喝水", activity.alarmedFragment.alarmList.get(0).title);
        assertEquals(1, activity.alarmedFragment.alarmList.size());
    }
}
