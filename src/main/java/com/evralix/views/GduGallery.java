/*
 * Wraps the platform Gallery so that it acts as its own item-selected listener. Every selection
 * change first makes a BaseAdapter redraw its items, then passes only the position on to the one
 * OnGduGalleryListener. A single isTouch flag gates both touch entry points, so while it is false
 * the gallery neither scrolls nor takes gestures from other views. Selections made before a
 * listener is set are dropped.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * Horizontal value gallery of the camera settings: the item in the middle is the selected one and
 * every selection is reported to the OnGduGalleryListener. With setIsTouch(false) the gallery
 * ignores the finger (the value is fixed, for example while recording).
 */
public class GduGallery extends Gallery implements AdapterView.OnItemSelectedListener {

    public interface OnGduGalleryListener {
        void onItemSelected(int position);
    }

    private OnGduGalleryListener onGduGalleryListener;
    private boolean isTouch = true;

    public GduGallery(Context context) {
        this(context, null);
    }

    public GduGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AdapterView holds only one selection listener. If a caller later calls
        // setOnItemSelectedListener directly, this forwarding is replaced and OnGduGalleryListener
        // hears nothing.
        setOnItemSelectedListener(this);
    }

    public void setOnGduGalleryListener(OnGduGalleryListener onGduGalleryListener) {
        this.onGduGalleryListener = onGduGalleryListener;
    }

    public void setIsTouch(boolean isTouch) {
        this.isTouch = isTouch;
        // Halving the opacity is the only visible sign that touch is off. The selected value
        // itself is unchanged.
        setAlpha(isTouch ? 1f : 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When isTouch is false, the super call is never made, so the gallery's fling and scroll
        // handling receive no events. Returning false also leaves the event to the views beneath.
        return isTouch && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any BaseAdapter is told its data changed, so the visible item views are rebuilt and can
        // reflect the new selection. Adapters of other types are not refreshed.
        if (getAdapter() instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
        // Selections that happen before a listener is set are not remembered or replayed.
        if (onGduGalleryListener != null) {
            onGduGalleryListener.onItemSelected(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
