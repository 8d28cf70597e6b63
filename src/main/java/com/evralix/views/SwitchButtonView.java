/*
 * Draws a pill-shaped two-state switch and turns taps into state changes. The view is its own
 * click listener, so a tap goes through setCheckded just like a call from code. setCheckded stores
 * the state, asks for a redraw and hands the new state to the listener; onDraw later reads checked
 * to place and colour the knob.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two-state slide switch (photo / video on the flight screen): a track with a knob on the left when
 * unchecked and on the right when checked. A tap flips it. Every change of state, by tap or by
 * setCheckded, is reported once to the listener; a change made from inside the listener is not
 * reported again.
 */
public class SwitchButtonView extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void OnCheckedChange(boolean checked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    /**
     * True only while the listener runs. A setCheckded call made from inside the listener still
     * changes and redraws the state but skips the second notification.
     */
    private boolean isDispatching;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButtonView(Context context) {
        this(context, null);
    }

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setCheckded(boolean checked) {
        // Setting the current state again returns at once, so neither a redraw nor a notification
        // follows.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null && !isDispatching) {
            isDispatching = true;
            try {
                onCheckedChangeListener.OnCheckedChange(checked);
            } finally {
                // Clearing the flag in finally matters even if the listener throws; otherwise
                // every later change would go unreported.
                isDispatching = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        setCheckded(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Half the height is both the corner radius that makes the track a pill and the knob's
        // centre offset. For a 100 x 40 px view, r = 20, so the knob sits at x = 20 unchecked or x
        // = 80 checked, with radius 16.
        float r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(0x80000000);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(checked ? Color.RED : Color.WHITE);
        float cx = checked ? w - r : r;
        canvas.drawCircle(cx, r, r * 0.8f, paint);
    }
}
