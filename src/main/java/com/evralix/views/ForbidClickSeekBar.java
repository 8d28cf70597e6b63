package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Seek bar that ignores a press unless it starts on the thumb, so the value changes only by
 * dragging the thumb, not by tapping the track.
 */
public class ForbidClickSeekBar extends SeekBar {
    public ForbidClickSeekBar(Context context) {
        super(context);
    }

    public ForbidClickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForbidClickSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public boolean dispatchTouchEvent(MotionEvent event) {
        int progressStartX = this.getThumb().getBounds().left;
        int progressEndX = this.getThumb().getBounds().right;
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Edges count as outside: with thumb bounds 100 to 140, a press at 100 or at 60 is
            // refused, and returning false on the down event drops the rest of that gesture.
            if (x <= progressStartX || x >= progressEndX) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
