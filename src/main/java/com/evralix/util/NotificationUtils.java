/*
 * Posts a download progress notification. The constructor keeps the application context and, from
 * Android O on, registers a low-importance channel. Each sendNotificationProgress call rebuilds
 * the notification and posts it under one fixed id, so it replaces the previous one instead of
 * stacking.
 */
package com.evralix.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 通知栏显示下载进度（每个 NotificationUtils 更新同一条通知）
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "download";
    private static final String CHANNEL_NAME = "Download";
    private static final int NOTIFICATION_ID = 1001;

    private final Context context;
    private final NotificationManager manager;

    public NotificationUtils(Context context) {
        // The application context is kept so this object does not hold an Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            // Creating a channel that already exists does not add a second one, so several
            // instances share the same channel.
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 显示/更新进度通知
     *
     * @param progress 0-100
     * @param intent   点击通知时发送
     */
    public void sendNotificationProgress(String title, String content, int progress, PendingIntent intent) {
        // The small icon is the app's own icon, taken from ApplicationInfo.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setProgress(100, progress, false)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentIntent(intent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
