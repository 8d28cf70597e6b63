/*
 * Calls cancelAll on the application's download queue for any broadcast, ignoring the intent's
 * action and extras.
 */
package com.evralix.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evralix.mvp_view.application.GduApplication;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public NotificationBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 停止所有下载
        GduApplication.getSingleApp().downloadQueue.cancelAll();
    }
}
