/*
 * Adapts the inherited vertical seek bar to a centred range and forwards its two hooks to one
 * listener. The constructor overrides the inherited min, max and progress fields.
 * onProgressChanged passes each progress value through. onTouchRelease resets the value before
 * reporting cancel.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Spring-loaded vertical bar for the gimbal pitch speed: progress runs from -100 (bottom) to 100
 * (top) and rests at 0 in the middle; while dragged each progress is reported, on release the thumb
 * springs back to 0 and the listener's cancel() is called.
 */
public class ZorroVertialSeekBar extends RonVertialSeekBar {

    public interface OnZorroSeekBarChangeListener {
        void cancel();

        void onProgressChange(int progress);
    }

    private OnZorroSeekBarChangeListener onZorroSeekBarChangeListener;

    public ZorroVertialSeekBar(Context context) {
        this(context, null);
    }

    public ZorroVertialSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = -100;
        max = 100;
        progress = 0;
    }

    public void setOnZorroSeekBarChangeListener(OnZorroSeekBarChangeListener onZorroSeekBarChangeListener) {
        this.onZorroSeekBarChangeListener = onZorroSeekBarChangeListener;
    }

    @Override
    protected void onProgressChanged(int progress) {
        if (onZorroSeekBarChangeListener != null) {
            onZorroSeekBarChangeListener.onProgressChange(progress);
        }
    }

    @Override
    protected void onTouchRelease() {
        // The reset writes the field directly, so the listener gets cancel() rather than an
        // onProgressChange(0).
        progress = 0;
        invalidate();
        if (onZorroSeekBarChangeListener != null) {
            onZorroSeekBarChangeListener.cancel();
        }
    }
}
