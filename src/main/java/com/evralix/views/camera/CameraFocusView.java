/*
 * Builds a rounded, half-transparent column with a "+" and a "-" button and turns their press and
 * release into manual-focus commands. Both buttons share one touch listener. A press dims the
 * button and sends the direction; a release or cancel restores the button and sends a stop. After
 * onDestroy no further command is sent.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.drone.FocusMotion;
import com.evralix.drone.FocusType;
import com.evralix.mvp_view.application.GduApplication;

/**
 * 相机手动对焦控件 (shown instead of the zoom control while manual focus is on): holding "+" or "-"
 * moves the focus of the zoom camera in that direction, letting go stops it.
 */
public class CameraFocusView extends LinearLayout implements View.OnTouchListener {

    private final TextView mFocusAddView;
    private final TextView mFocusSubView;
    /**
     * Set once by onDestroy and never cleared. sendFocus checks it, so a touch still in progress
     * sends nothing afterwards.
     */
    private boolean isDestroyed;

    public CameraFocusView(Context context) {
        this(context, null);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x80000000);
        bg.setCornerRadius(dp(20));
        setBackground(bg);
        mFocusAddView = newButton(context, "+");
        mFocusSubView = newButton(context, "-");
        mFocusAddView.setOnTouchListener(this);
        mFocusSubView.setOnTouchListener(this);
    }

    private TextView newButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        button.setGravity(Gravity.CENTER);
        addView(button, new LayoutParams(dp(40), dp(40)));
        return button;
    }

    private int dp(float value) {
        // The cast truncates: 20 dp at density 1.5 gives 30 px, while 20 dp at density 1.33 gives
        // 26.6, which becomes 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                sendFocus(v == mFocusAddView ? FocusMotion.ADD_FOCUS : FocusMotion.SUB_FOCUS);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel also sends the stop. Otherwise the last direction sent would remain the
            // latest command once the gesture ends without an up event.
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                sendFocus(FocusMotion.STOP_FOCUS);
                break;
            default:
                break;
        }
        // Consuming every event, the down included, is what makes the later up or cancel arrive
        // here.
        return true;
    }

    private void sendFocus(FocusMotion motion) {
        if (isDestroyed || GduApplication.getSingleApp().gduCommunication == null) {
            return;
        }
        // No reply callback is passed, so the result of the command is never checked.
        GduApplication.getSingleApp().gduCommunication.focus(FocusType.MANUAL_FOCUS, motion, null);
    }

    public void onDestroy() {
        isDestroyed = true;
        mFocusAddView.setOnTouchListener(null);
        mFocusSubView.setOnTouchListener(null);
    }
}
