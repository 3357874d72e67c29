/*
 * A Job carrying the reminder's title; the flags and targetDate start as false and 0, since the
 * constructor leaves them.
 */
package com.pelrovan.easyalarm;

// 提醒：标题作name，"语音:"的名字作text，另有农历、倒计时标志
public class ReminderInfo extends Job {
    public String description;
    public boolean lunar;
    public boolean countdown;
    public long targetDate;

    public ReminderInfo(String description, String speech) {
        super(description, speech);
        this.description = description;
    }
}
