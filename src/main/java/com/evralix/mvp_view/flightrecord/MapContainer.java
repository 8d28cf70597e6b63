/*
 * A RelativeLayout around the map that, on every touch event passing through it, tells the
 * ScrollView set by setScrollView whether it may intercept. It blocks interception from the first
 * event of a gesture and lifts the block on up or cancel. It never intercepts events itself, so
 * the map child receives every event.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Holds the record's map inside a scrolling page: while a finger is on the map, the ScrollView
 * given by setScrollView may not take the gesture, so the map pans instead of the page scrolling.
 */
public class MapContainer extends RelativeLayout {

    private ScrollView scrollView;

    public MapContainer(Context context) {
        super(context);
    }

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no ScrollView set, the container behaves like a plain RelativeLayout.
        if (scrollView != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Never takes events from its children; it only changes the ScrollView's flag.
        return false;
    }
}
