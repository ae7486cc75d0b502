package com.ixbetia.kartudigital;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ShortcutInfo;

public final class ApiHelper {

    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static ShortcutInfo.Builder createShortcutBuilder(Context context, String shortcutId) {
        return new ShortcutInfo.Builder(context, shortcutId);
    }

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static void noOp() {
        // No-op (does nothing)
    }

}
