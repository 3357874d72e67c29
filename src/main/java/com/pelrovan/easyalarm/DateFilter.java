/*
 * Gives the alarmed page's lower bound and the future page's upper bound for a filter type, as
 * wall-clock milliseconds.
 */
package com.pelrovan.easyalarm;

public class DateFilter {
    // 已提醒页：从今天、本周、本月或本年开始
    public static long alarmedRange(int filterType) {
        return FilterTypes.bound(filterType, 0);
    }

    // 未提醒页：到今天、本周、本月或本年结束
    public static long futureRange(int filterType) {
        return FilterTypes.rangeOf(filterType);
    }
}
