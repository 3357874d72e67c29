/*
 * Converts the instant a Calendar holds into ICU's Chinese calendar and exposes its fields with a
 * 1-based month, plus name tables for showing them.
 */
package com.pelrovan.easyalarm;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;

/**
 * The Chinese lunar date of the day a Calendar holds, in that Calendar's time zone. get(MONTH) and
 * get(DAY_OF_MONTH) are 1-based.
 */
public class LunarCalendar {
    public static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    public static final String[] DAY_NAMES = {"初一", "初二", "初三", "初四", "初五", "初六", "初七",
            "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九",
            "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    // 下标是 DAY_OF_WEEK - 1
    public static final String[] WEEKDAY_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public boolean isLeapMonth;
    public ChineseCalendar chinese;

    public LunarCalendar(Calendar calendar) {
        // Using the same zone ID puts the day boundary where the given Calendar has it, so a UTC
        // calendar at wall-clock midnight gives that wall date's lunar day.
        chinese = new ChineseCalendar(TimeZone.getTimeZone(calendar.getTimeZone().getID()));
        chinese.setTimeInMillis(calendar.getTimeInMillis());
        isLeapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
    }

    public int get(int field) {
        // ICU months are 0-based, hence the +1; other fields are passed straight through, relying
        // on java.util.Calendar and ICU sharing field numbers.
        return field == Calendar.MONTH ? chinese.get(ChineseCalendar.MONTH) + 1 : chinese.get(field);
    }
}
