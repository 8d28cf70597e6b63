/*
 * Gates the pager's two touch entry points with one noScroll flag. While it is true, neither
 * swiping nor the interception of children's touches reaches ViewPager, but setCurrentItem from
 * code still turns pages.
 */
package com.evralix.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (setNoScroll(true)); pages still change from code.
 */
public class GduViewPager extends ViewPager {

    private boolean noScroll = false;

    public GduViewPager(Context context) {
        super(context);
    }

    public GduViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false lets the touch fall to views underneath while swiping is off. Because
        // interception is also off, child views still get their own touches.
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}
