package com.pelrovan.easyalarm;

import android.app.Notification;

// 任务队列发通知用
public interface Scheduler {
    void setContentText(CharSequence text);

    Notification build();
}
