/*
 * Reuses the future-alarm page for fired reminders: it sets its own filter-type key and reads
 * events and titles from the alarmed log, from the start of the chosen period.
 */
package com.pelrovan.easyalarm;

import java.util.List;

// 已提醒页：与未提醒页相同，列出已触发的提醒
public class AlarmedFragment extends FutureAlarmFragment {
    public AlarmedFragment() {
        filterTypeKey = "ALARMED_DATE_FILTER_TYPE";
    }

    public void updateAlarmedText() {
        updateFutureAlarmText();
    }

    @Override
    public List<ReminderManager.ScheduledEvent> events() {
        return FileStorage.getAlarmedEvents(DateFilter.alarmedRange(filterType));
    }

    @Override
    public List<String> titles() {
        return FileStorage.getAlarmedTitles(DateFilter.alarmedRange(filterType));
    }
}
