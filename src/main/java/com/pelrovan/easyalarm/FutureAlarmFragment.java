/*
 * Shows the reminders in a chosen future date range as text, one line per event. onCreateView
 * inflates the layout and has titleFilter parse titleFilterText. It then fills alarmList from
 * titles() and calls updateFutureAlarmText, which formats events() but keeps only lines whose
 * title is among those titleFilter collects from alarmList. filterType picks the range for both
 * events() and titles(), and saveFilterType stores it in shared preferences under filterTypeKey.
 */
package com.pelrovan.easyalarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrovan.easyalarm2.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class FutureAlarmFragment extends Fragment {
    public TextView alarmTextView;
    public TitleFilter titleFilter = new TitleFilter();
    public List<TitleItem> alarmList = new ArrayList<>();
    /**
     * Range selector passed to DateFilter.futureRange; it is 0 until changed and is stored only
     * when saveFilterType runs.
     */
    public int filterType = 0;
    /**
     * Read by titleFilter.parseConfig in onCreateView, so it has to be assigned before the view is
     * created.
     */
    public String titleFilterText;
    public String filterTypeKey = "FUTURE_ALARM_DATE_FILTER_TYPE";

    public void updateFutureAlarmText() {
        List<String> futureAlarmList = titleFilter.collectTitles(alarmList);  // 需要显示的闹钟列表
        List<ReminderManager.ScheduledEvent> events = events();
        Format format = new SimpleDateFormat("MM/dd HH:mm");
        StringBuilder builder = new StringBuilder();
        long lastShownTime = 0L;
        for (ReminderManager.ScheduledEvent event : events) {
            // The shown time and the calendar use event.time shifted back by FilterTypes.offset,
            // while the same-day check below compares the unshifted event.time.
            long time = event.time - FilterTypes.offset;
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(time);
            String lunarText;
            if (event.lunar) {
                // 农历月日，闰月加"闰"
                LunarCalendar lunar = new LunarCalendar(calendar);
                // The lunar month and day are 1-based, so 1 is subtracted to index the name arrays.
                lunarText = new StringBuilder("(").append(lunar.isLeapMonth ? "闰" : "")
                        .append(LunarCalendar.MONTH_NAMES[lunar.get(Calendar.MONTH) - 1])
                        .append(LunarCalendar.DAY_NAMES[lunar.get(Calendar.DAY_OF_MONTH) - 1]).append(")").toString();
            } else {
                lunarText = "";
            }
            String dateTime = format.format(new Date(time));
            // With the pattern above, "03/15 08:30" gives "03/15" here and "08:30" from
            // substring(6, 11); DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus one.
            String dayText = dateTime.substring(0, 5) + LunarCalendar.WEEKDAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            // 同一天的闹钟不重复显示日期
            if (FilterTypes.dayIndex(event.time) == FilterTypes.dayIndex(lastShownTime)) {
                // Four ideographic spaces replace the date, so later lines of the same day stay
                // indented under it.
                dayText = "\u3000\u3000\u3000\u3000";
            }
            String detailText = new StringBuilder(" ").append(dateTime.substring(6, 11)).append(" ")
                    .append(event.title).append(lunarText).append(event.countdown ? "倒计时" : "").toString();
            // "%-9s" left-justifies dayText in a field of at least nine characters so the time
            // columns line up.
            String line = String.format(Locale.CHINESE, "%-9s%s", dayText, detailText);
            if (futureAlarmList.contains(event.title)) {
                builder.append(line);
                builder.append("\n");
                // Updated only for appended lines, so a filtered-out event never hides the date of
                // the next shown line.
                lastShownTime = event.time;
            }
        }
        alarmTextView.setText(builder.toString());
    }

    // 要显示的提醒，已提醒页换成已触发的记录
    public List<ReminderManager.ScheduledEvent> events() {
        // events() and titles() pass the same range, so the titles in alarmList and the events
        // listed come from one window.
        return ReminderManager.getUpcomingEvents(DateFilter.futureRange(filterType));
    }

    public List<String> titles() {
        return ReminderManager.listUpcomingTexts(DateFilter.futureRange(filterType));
    }

    // 写入filterType到文件
    public void saveFilterType() {
        SharedPreferences sp = this.requireActivity().getSharedPreferences("SHARE_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(filterTypeKey, filterType);
        // commit writes synchronously before returning.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_future, container, false);
        alarmTextView = v.findViewById(R.id.futureAlarm);
        // The filter and the title list must be ready before updateFutureAlarmText, which reads alarmList through
        // collectTitles.
        titleFilter.parseConfig(titleFilterText);
        titleFilter.buildTitles(titles(), alarmList, filterType);
        updateFutureAlarmText();
        return v;
    }
}
