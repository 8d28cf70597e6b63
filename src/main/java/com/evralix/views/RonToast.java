/*
 * Shows toasts on the main thread through a handler. The isShowAble flag, set by the screen's
 * onResume, onPause and onDestroy calls, gates both the posting and the showing. Only the latest
 * toast is kept, so it can be cancelled when a new one arrives or the screen pauses.
 */
package com.evralix.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * App-wide short message for the flight screen. A new message replaces the one on screen; while the
 * screen is paused nothing is shown. showMsg may be called from any thread.
 */
public class RonToast {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;
    private boolean isShowAble = true;

    public RonToast(Context context) {
        this.context = context;
    }

    public void showMsg(final String msg) {
        if (msg == null || !isShowAble) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, so a pause between posting and running drops
                // the message.
                if (!isShowAble) {
                    return;
                }
                cancel();
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public void onResume() {
        isShowAble = true;
    }

    public void onPause() {
        isShowAble = false;
        cancel();
    }

    public void onDestroy() {
        isShowAble = false;
        // Drops messages that were already posted but have not run yet.
        handler.removeCallbacksAndMessages(null);
        cancel();
    }

    private void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
