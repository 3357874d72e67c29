package com.pelrovan.easyalarm;

import java.util.regex.Matcher;

public class StringUtils {
    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    // The group's number times scale, e.g. the seconds of "0:00:30" with scale 1000 give 30000.
    public static int parseScaledGroup(Matcher m, int group, int scale) {
        return Integer.parseInt(m.group(group)) * scale;
    }
}
