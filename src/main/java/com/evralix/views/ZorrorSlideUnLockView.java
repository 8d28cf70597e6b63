/*
 * Forwards the slide hooks of the inherited unlock bar to a single listener: onSlideDown becomes
 * onDown, onSlideUp becomes onUp and onSlideEnd becomes onUnLocked. The base class decides when
 * and in what order the hooks fire; this class only maps them.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Slide-to-unlock bar of the flight screen; besides the unlock it reports when the knob is
 * pressed and released (the caller plays a press animation meanwhile).
 */
public class ZorrorSlideUnLockView extends SlideUnLockView {

    public interface OnUnLockListener {
        void onDown();

        void onUnLocked();

        void onUp();
    }

    private OnUnLockListener onUnLockListener;

    public ZorrorSlideUnLockView(Context context) {
        this(context, null);
    }

    public ZorrorSlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    @Override
    protected void onSlideDown() {
        // With no listener set each hook does nothing, so the listener may be set or cleared at
        // any time.
        if (onUnLockListener != null) {
            onUnLockListener.onDown();
        }
    }

    @Override
    protected void onSlideUp() {
        if (onUnLockListener != null) {
            onUnLockListener.onUp();
        }
    }

    @Override
    protected void onSlideEnd() {
        if (onUnLockListener != null) {
            onUnLockListener.onUnLocked();
        }
    }
}
