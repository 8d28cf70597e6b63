/*
 * Handles the pull in dispatchTouchEvent, before the ScrollView sees the move, by shifting the
 * single child with setTranslationY instead of scrolling. startY and isPulling carry the gesture
 * from one event to the next. The platform's own overscroll effect is switched off so that only
 * this effect shows.
 */
package com.evralix.views.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content can be pulled past its top or bottom edge (by half the finger's way)
 * and springs back when let go.
 */
public class ReboundScrollView extends ScrollView {

    private static final int BACK_TIME = 300;

    private View contentView;
    private float startY;
    private boolean isPulling;

    public ReboundScrollView(Context context) {
        this(context, null);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only the first child is moved. With no child, contentView stays null and every touch
            // goes straight to the ScrollView.
            contentView = getChildAt(0);
        }
    }

    private boolean isAtTop() {
        return getScrollY() == 0;
    }

    private boolean isAtBottom() {
        return contentView != null && contentView.getHeight() <= getHeight() + getScrollY();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                isPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point or from the last move that was not a pull. Example:
                // at the top, a finger 80 px below startY shifts the content by 40 px.
                float delta = ev.getY() - startY;
                if ((delta > 0 && isAtTop()) || (delta < 0 && isAtBottom())) {
                    isPulling = true;
                    contentView.setTranslationY(delta / 2);
                    // Consuming the move keeps the ScrollView from scrolling while the content is
                    // shifted.
                    return true;
                }
                // Leaving the edge condition in the middle of a gesture snaps the content back at
                // once and restarts normal scrolling from this point.
                if (isPulling) {
                    contentView.setTranslationY(0);
                    isPulling = false;
                }
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulling) {
                    isPulling = false;
                    // The release is consumed too, so the ScrollView receives no up event for a
                    // gesture that ended in a pull.
                    contentView.animate().translationY(0).setDuration(BACK_TIME).start();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
