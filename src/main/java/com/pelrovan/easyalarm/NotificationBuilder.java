package com.pelrovan.easyalarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class NotificationBuilder implements Scheduler {
    public Context context;
    public String channelId;
    public Notification notification = new Notification(); // its icon is the small icon
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    @Override
    public void setContentText(CharSequence text) {
        contentText = text;
    }

    @Override
    public Notification build() {
        return new NotificationCompat.Builder(context, channelId).setSmallIcon(notification.icon)
                .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
    }
}
