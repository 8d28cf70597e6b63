/*
 * Shows one adapter view at a time inside the frame and switches it on flings and on an optional
 * timer. Every move goes through showPosition, which clamps the position, asks the adapter for a
 * view (passing the current one for reuse), swaps it in when a different view comes back and tells
 * the flow indicator. The gesture detector sees touches through both onInterceptTouchEvent and
 * onTouchEvent, and a fling restarts the timer countdown. The timer is a runnable that reposts
 * itself on the view's handler until stopAutoFlowTimer or detaching removes it.
 */
package com.evralix.views.AdBanner;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Banner showing one adapter item at a time: a fling to the left shows the next item, to the right
 * the previous one, and with the auto-flow timer on it moves on by itself every time span. The
 * side buffer is the number of real items (the adapter may repeat them endlessly); the flow
 * indicator shows which of them is up.
 */
public class ViewFlow extends FrameLayout {

    private Adapter adapter;
    private CircleFlowIndicator flowIndicator;
    private int sideBuffer = 0;
    private int timeSpan = 3000;
    private int currentPosition = 0;
    private boolean isAutoFlow;
    private View currentView;
    /**
     * Created in the constructor, so it exists before any touch arrives.
     */
    private final GestureDetector gestureDetector;

    private final Runnable autoFlowRunnable = new Runnable() {
        @Override
        public void run() {
            // A run already queued when the timer was stopped ends here, without stepping or
            // reposting.
            if (!isAutoFlow) {
                return;
            }
            // At the last adapter position showNext does nothing. With 5 items the flow stays on
            // position 4 while the timer keeps running.
            showNext();
            postDelayed(this, timeSpan);
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Re-shows the current position after the adapter's data changes. If the list got
            // shorter, showPosition clamps the position to the new last item.
            showPosition(currentPosition);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector track the gesture, so onFling can be
                // reported.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are mostly vertical are left alone.
                if (Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // A negative X velocity is a swipe to the left, which moves to the next item.
                if (velocityX < 0) {
                    showNext();
                } else {
                    showPrevious();
                }
                // Resets the countdown only when the timer is on, so an automatic step does not
                // follow right after a swipe.
                restartAutoFlow();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // performClick is called only when the shown view is not clickable itself. The
                // result tells the detector whether the tap was handled.
                return currentView != null && !currentView.isClickable() && currentView.performClick();
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Starts over at position 0 for the new adapter, or clears the frame when the adapter is
        // null or empty.
        showPosition(0);
    }

    public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
        this.flowIndicator = flowIndicator;
        flowIndicator.setViewFlow(this);
        // Marks the current position straight away instead of waiting for the next switch.
        flowIndicator.onSwitched(currentPosition);
    }

    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
        if (flowIndicator != null) {
            // The indicator reads the side buffer in onDraw, so a redraw is enough to change its
            // dot count.
            flowIndicator.invalidate();
        }
    }

    int getSideBuffer() {
        return sideBuffer;
    }

    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setSelection(int position) {
        showPosition(position);
    }

    public void startAutoFlowTimer() {
        isAutoFlow = true;
        // Removing first leaves only one pending run, so repeated calls never make steps come
        // faster than once every timeSpan.
        removeCallbacks(autoFlowRunnable);
        postDelayed(autoFlowRunnable, timeSpan);
    }

    public void stopAutoFlowTimer() {
        isAutoFlow = false;
        removeCallbacks(autoFlowRunnable);
    }

    private void restartAutoFlow() {
        if (isAutoFlow) {
            startAutoFlowTimer();
        }
    }

    private void showNext() {
        if (adapter != null && currentPosition + 1 < adapter.getCount()) {
            showPosition(currentPosition + 1);
        }
    }

    private void showPrevious() {
        if (currentPosition > 0) {
            showPosition(currentPosition - 1);
        }
    }

    private void showPosition(int position) {
        // With a missing or empty adapter, the frame is emptied and the position is reset to 0.
        if (adapter == null || adapter.getCount() == 0) {
            removeAllViews();
            currentView = null;
            currentPosition = 0;
            return;
        }
        // Clamps into range: with 3 items, 7 becomes 2 and -1 becomes 0.
        currentPosition = Math.max(0, Math.min(adapter.getCount() - 1, position));
        View view = adapter.getView(currentPosition, currentView, this);
        // The adapter may return the view it was given. That view is already attached, so only the
        // indicator needs updating.
        if (view != currentView) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            currentView = view;
        }
        if (flowIndicator != null) {
            flowIndicator.onSwitched(currentPosition);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // Always false: the children still get every event, while the detector still sees flings
        // made over them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending run is dropped; isAutoFlow keeps its value.
        removeCallbacks(autoFlowRunnable);
        super.onDetachedFromWindow();
    }
}
