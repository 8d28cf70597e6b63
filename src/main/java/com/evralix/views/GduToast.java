/*
 * Shows the text and arms one delayed hide on the view's own message queue. Each new setText
 * cancels the pending hide and arms it again, so the view stays up until SHOW_TIME ms pass with no
 * newer text. onDestroy drops any pending hide when the owner goes away.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text shown over the preview (the camera zoom value): each setText shows it and hides it again
 * after SHOW_TIME ms without a newer text.
 */
public class GduToast extends TextView {

    private static final int SHOW_TIME = 1500;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public GduToast(Context context) {
        this(context, null);
    }

    public GduToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /**
     * This is an overload, not an override. Only calls with a String argument reach it; other
     * CharSequence calls go to TextView and neither show nor hide the view.
     */
    public void setText(String text) {
        super.setText(text);
        setVisibility(VISIBLE);
        // Removing the old hide first keeps a single pending hide, so rapid updates extend the
        // display instead of cutting it short.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIME);
    }

    public void onDestroy() {
        removeCallbacks(hideRunnable);
    }
}
