/*
 * Draws a vertical track with a round thumb whose diameter is the view width, and maps touch
 * heights to an integer progress between min and max. Touch events go through progressAt to
 * changeProgress, which stores the value, redraws and calls onProgressChanged only when it
 * differs. Subclasses may override onProgressChanged, and onTouchRelease, which runs on finger up
 * or cancel.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical seek bar: the thumb follows the finger along the height, top is the maximum and bottom
 * the minimum; each new progress while dragging is reported to the listener.
 */
public class RonVertialSeekBar extends View {

    public interface OnRonSeekBarChangeListener {
        void onProgressChange(int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRonSeekBarChangeListener onRonSeekBarChangeListener;
    protected int min = 0;
    protected int max = 100;
    protected int progress = 0;

    public RonVertialSeekBar(Context context) {
        this(context, null);
    }

    public RonVertialSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRonSeekBarChangeListener(OnRonSeekBarChangeListener onRonSeekBarChangeListener) {
        this.onRonSeekBarChangeListener = onRonSeekBarChangeListener;
    }

    private float getThumbRadius() {
        return getWidth() / 2f;
    }

    /** Progress for a touch at y, the track running from the thumb radius to height minus it. */
    protected int progressAt(float y) {
        // The thumb centre stays one radius away from each end, so the usable track is the height
        // minus the width.
        float r = getThumbRadius();
        float track = getHeight() - 2 * r;
        // A view that is not taller than it is wide has no track, and the current progress is
        // kept.
        if (track <= 0) {
            return progress;
        }
        // Example: height 220, width 20, so r is 10 and the track is 200. y 60 gives (220 - 10 -
        // 60) / 200 = 0.75, which is 75 for min 0 and max 100. Touches beyond either end clamp to
        // min or max.
        float fraction = (getHeight() - r - y) / track;
        fraction = Math.max(0, Math.min(1, fraction));
        return Math.round(min + fraction * (max - min));
    }

    protected void changeProgress(int newProgress) {
        if (newProgress == progress) {
            return;
        }
        progress = newProgress;
        invalidate();
        onProgressChanged(newProgress);
    }

    protected void onProgressChanged(int progress) {
        if (onRonSeekBarChangeListener != null) {
            onRonSeekBarChangeListener.onProgressChange(progress);
        }
    }

    protected void onTouchRelease() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking a vertical drag away from the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                changeProgress(progressAt(event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                changeProgress(progressAt(event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchRelease();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = getThumbRadius();
        float track = getHeight() - 2 * r;
        if (r <= 0 || track <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        paint.setColor(0x80FFFFFF);
        paint.setStrokeWidth(r / 3);
        canvas.drawLine(cx, r, cx, getHeight() - r, paint);
        // Inverse of progressAt: min sits at height minus r, and max sits at r.
        float y = getHeight() - r - track * (progress - min) / (float) (max - min);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, y, r * 0.9f, paint);
    }
}
