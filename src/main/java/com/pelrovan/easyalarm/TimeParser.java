/*
 * Checks and converts the first time list found on a line: validateTimes reports the first bad
 * entry with its column, and parseTimes turns each entry into milliseconds after midnight.
 */
package com.pelrovan.easyalarm;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The "时间:" list of a schedule line: H:MM or H:MM:SS, hours 0-23, separated by commas. */
public class TimeParser {
    static final Pattern TIMES = Pattern.compile("时间:([0-9:,]*)");
    static final Pattern TIME = Pattern.compile("^([0-9]|[01][0-9]|2[0-3]):([0-5][0-9])(:([0-5][0-9]))?$");

    // column is where the line's time part begins, for an error with no time list
    public static boolean validateTimes(String line, int lineIndex, int column, List<ParseError> errors) {
        Matcher m = TIMES.matcher(line);
        if (!m.find() || m.group(1).isEmpty()) {
            errors.add(new ParseError("时间未设置", lineIndex, column));
            return false;
        }
        int col = m.start(1);
        // The -1 limit keeps trailing empty entries, so "8:00," ends with an empty entry that
        // fails and is reported.
        for (String time : m.group(1).split(",", -1)) {
            if (!TIME.matcher(time).find()) {
                errors.add(new ParseError("时间设置错误", lineIndex, col, time.length()));
                return false;
            }
            // Each entry's column is the previous one's plus its length and a comma; in
            // "时间:8:00,25:00" the error for 25:00 is at column 8.
            col += time.length() + 1;
        }
        return true;
    }

    // 每个时间转成当天零点后的毫秒数
    public static void parseTimes(String line, List<Long> list) {
        Matcher m = TIMES.matcher(line);
        if (m.find()) {
            for (String time : m.group(1).split(",")) {
                Matcher t = TIME.matcher(time);
                if (t.find()) {
                    // For 9:05:30 this gives 32,400,000 + 300,000, and the seconds add 30,000, for
                    // 32,730,000.
                    long ms = Integer.parseInt(t.group(1)) * 60 * 60 * 1000L + Integer.parseInt(t.group(2)) * 60 * 1000L;
                    list.add(t.group(4) == null ? ms : ms + Integer.parseInt(t.group(4)) * 1000);
                }
            }
        }
    }
}
