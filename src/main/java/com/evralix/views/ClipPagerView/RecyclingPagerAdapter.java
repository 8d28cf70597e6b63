/*
 * Reuses page views across a ViewPager. destroyItem removes a page and stores it; instantiateItem
 * takes the most recently stored view and passes it to getView as convertView.
 */
package com.evralix.views.ClipPagerView;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter built from getView like a list adapter: the page views the pager drops are kept and
 * handed back to getView as convertView for the next pages.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * Stores views only, with no tie to a position, so getView must rebind all content of a reused
     * view.
     */
    private final List<View> recycledViews = new ArrayList<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Last in, first out. The value is null when nothing is stored yet, in which case getView
        // must create the view.
        View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem, so identity is
        // enough.
        return view == object;
    }
}
