/*
 * Draws a rounded track, a lighter fill from the left end to the knob's right edge, and a circular
 * knob whose size is the view height. A drag must start on the knob, and knobOffset then follows
 * the finger minus the grab point, clamped to 0..getMaxOffset(). On release with the knob at the
 * far end, isUnLocked is set and onSlideEnd notifies the listener; released anywhere else, the
 * knob returns to 0. onSlideDown, onSlideUp and onSlideEnd are hooks for subclasses.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: the knob is dragged from the left end of the track; let go at the right end
 * it stays there and the view reports the unlock, let go earlier it goes back to the start.
 */
public class SlideUnLockView extends View {

    public interface OnUnLockListener {
        void onUnLocked();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnUnLockListener onUnLockListener;
    /** Knob offset from the left end, 0..getMaxOffset(). */
    private float knobOffset;
    /**
     * Distance from the knob's left edge to the finger at touch-down, kept so the knob does not
     * jump under the finger.
     */
    private float touchOffset;
    private boolean isDragging;
    /**
     * Once set, every touch is refused until initLocation clears it.
     */
    private boolean isUnLocked;

    public SlideUnLockView(Context context) {
        this(context, null);
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    /** Puts the knob back at the start, locked. */
    public void initLocation() {
        knobOffset = 0;
        isDragging = false;
        isUnLocked = false;
        invalidate();
    }

    private float getKnobSize() {
        return getHeight();
    }

    private float getMaxOffset() {
        // Width minus one knob. It is zero when the view is not wider than it is tall, and then
        // the view cannot unlock.
        return Math.max(0, getWidth() - getKnobSize());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || isUnLocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches off the knob are refused, so a tap on the track does not move it.
                if (x < knobOffset || x > knobOffset + getKnobSize()) {
                    return false;
                }
                isDragging = true;
                touchOffset = x - knobOffset;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                onSlideDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    knobOffset = Math.max(0, Math.min(getMaxOffset(), x - touchOffset));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDragging) {
                    return true;
                }
                isDragging = false;
                // Only an up carries a final position to take; a cancel goes straight back to the
                // start.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    knobOffset = Math.max(0, Math.min(getMaxOffset(), x - touchOffset));
                }
                onSlideUp();
                // Example: width 300 and height 60 give a max of 240. Releasing at x 265, with a
                // grab point 20 px into the knob, clamps the offset to 240 and unlocks; releasing
                // at x 250 gives 230 and returns the knob to 0.
                if (event.getAction() == MotionEvent.ACTION_UP && getMaxOffset() > 0 && knobOffset >= getMaxOffset()) {
                    knobOffset = getMaxOffset();
                    isUnLocked = true;
                    invalidate();
                    onSlideEnd();
                } else {
                    knobOffset = 0;
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    protected void onSlideDown() {
    }

    protected void onSlideUp() {
    }

    protected void onSlideEnd() {
        if (onUnLockListener != null) {
            onUnLockListener.onUnLocked();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        if (h <= 0) {
            return;
        }
        rect.set(0, 0, getWidth(), h);
        paint.setColor(0x80000000);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0x80FFFFFF);
        // The lighter fill ends at the knob's right edge, so it grows as the knob moves.
        rect.set(0, 0, knobOffset + h, h);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobOffset + h / 2, h / 2, h / 2 * 0.85f, paint);
    }
}
