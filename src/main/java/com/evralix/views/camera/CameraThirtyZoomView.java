/*
 * Builds two toggle buttons in code, stacked vertically, and keeps them mutually exclusive through
 * each view's selected flag, which onClick reads as the current state. showState always sets the
 * selected flag and the background together, so the look matches the state the listener is told.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Buttons of the 30x zoom camera: smart track and zone focus. Each tap turns its button on or off
 * (only one is on at a time) and reports the new state.
 */
public class CameraThirtyZoomView extends LinearLayout implements View.OnClickListener {

    public interface OnThirtyZoomViewListener {
        void onSmartTrackClick(boolean isEnable);

        void onZoneFocusClick(boolean isEnable);
    }

    private final TextView mSmartTrackView;
    private final TextView mZoneFocusView;
    private OnThirtyZoomViewListener onThirtyZoomViewListener;

    public CameraThirtyZoomView(Context context) {
        this(context, null);
    }

    public CameraThirtyZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSmartTrackView = newButton(context, "TRACK");
        mZoneFocusView = newButton(context, "FOCUS");
        mSmartTrackView.setOnClickListener(this);
        mZoneFocusView.setOnClickListener(this);
    }

    private TextView newButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        // Six dp converted to pixels for the current screen density; used both as inner padding
        // and as the gap below each button.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        button.setPadding(pad, pad, pad, pad);
        showState(button, false);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = pad;
        addView(button, lp);
        return button;
    }

    private static void showState(TextView button, boolean selected) {
        button.setSelected(selected);
        // A new drawable on every call, so each button owns its background and recolouring one
        // never touches the other.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8);
        bg.setColor(selected ? 0xC0FF8400 : 0x80000000);
        button.setBackground(bg);
    }

    public void setOnThirtyZoomViewListener(OnThirtyZoomViewListener onThirtyZoomViewListener) {
        this.onThirtyZoomViewListener = onThirtyZoomViewListener;
    }

    @Override
    public void onClick(View v) {
        // Assumes only the two buttons built here are clicked: any view that is not the track
        // button is treated as the focus button.
        TextView other = v == mSmartTrackView ? mZoneFocusView : mSmartTrackView;
        // The new state is the opposite of the current one; for example, tapping an already
        // selected TRACK gives false.
        boolean isEnable = !v.isSelected();
        showState((TextView) v, isEnable);
        // Only turning a button on clears the other one. Turning a button off leaves the other as
        // it was, so both can end up off.
        if (isEnable) {
            showState(other, false);
        }
        // The visual toggle has already happened by this point, even when no listener is set.
        if (onThirtyZoomViewListener == null) {
            return;
        }
        if (v == mSmartTrackView) {
            onThirtyZoomViewListener.onSmartTrackClick(isEnable);
        } else {
            onThirtyZoomViewListener.onZoneFocusClick(isEnable);
        }
    }
}
