/*
 * Turns a touch on a row's handle into a drag and reorders the DragAdapter as the finger moves. On
 * ACTION_DOWN, startDrag decides whether the touch hit a visible handle and records the row. After
 * that, onTouchEvent consumes every event, calls moveItem whenever the finger is over another row,
 * and calls onDragEnd on up or cancel. Without a drag view id or a DragAdapter it behaves as a
 * plain ListView.
 */
package com.evralix.views.DragListview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of a DragAdapter whose rows are reordered by dragging them by their handle (the view with
 * the id given to setDragViewId): while the finger moves, the row follows it from place to place.
 */
public class DragListView extends ListView {

    private int dragViewId = View.NO_ID;
    /**
     * Row being dragged, or INVALID_POSITION while no drag runs.
     */
    private int dragPosition = INVALID_POSITION;
    private final Rect handleRect = new Rect();

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragViewId(int dragViewId) {
        this.dragViewId = dragViewId;
    }

    private DragAdapter getDragAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DragAdapter ? (DragAdapter) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            // Taking the down here keeps a row's child from getting the gesture, so the rest of it
            // comes to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startDrag(int x, int y) {
        // Cleared first, so every failed check ends with no drag.
        dragPosition = INVALID_POSITION;
        if (dragViewId == View.NO_ID || getDragAdapter() == null) {
            return false;
        }
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        // getChildAt counts only the visible rows, hence the offset by the first visible position.
        View item = getChildAt(position - getFirstVisiblePosition());
        View handle = item == null ? null : item.findViewById(dragViewId);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        // getHitRect gives the handle's bounds in its parent's coordinates. The loop adds each
        // ancestor's offset up to the row, and the row's own offset then puts the rect in list
        // coordinates to compare with the touch.
        handle.getHitRect(handleRect);
        View parent = (View) handle.getParent();
        while (parent != null && parent != item) {
            handleRect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        handleRect.offset(item.getLeft(), item.getTop());
        if (!handleRect.contains(x, y)) {
            return false;
        }
        dragPosition = position;
        if (getParent() != null) {
            // Keeps an enclosing container from taking the gesture during the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION && position != dragPosition) {
                    // The finger can jump several rows between events. moveItem rotates the whole
                    // range, so the row lands under the finger in one step.
                    getDragAdapter().moveItem(dragPosition, position);
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener gets the row's final position.
                getDragAdapter().onDragEnd(dragPosition);
                dragPosition = INVALID_POSITION;
                break;
            default:
                break;
        }
        // Every event of a drag is consumed, so the list does not scroll or click while a row is
        // dragged.
        return true;
    }
}
