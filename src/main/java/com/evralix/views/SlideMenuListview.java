/*
 * Tracks one touch gesture across onInterceptTouchEvent and onTouchEvent. On down, startTouch
 * finds the row under the finger; if another row's menu is open, it closes that menu and claims
 * the whole gesture. A mostly horizontal move past the touch slop turns the gesture into a swipe,
 * which the list intercepts and uses to move the row's content. On release, endSwipe snaps the row
 * fully open or closed. mOpenItem is the only open row, and it is what showContent and later
 * touches close.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * List whose SlideItemView rows open their menu when swiped to the left and close it when swiped
 * back. One menu is open at a time; a touch on another row, or showContent(), closes it. Opening
 * and closing are reported to the OnSwipListener.
 */
public class SlideMenuListview extends ListView {

    public interface OnSwipListener {
        void onMenuOpen(int position);

        void onMenuClose();
    }

    private final int mTouchSlop;
    private OnSwipListener onSwipListener;
    private SlideItemView mOpenItem;
    private SlideItemView mTouchItem;
    /**
     * Adapter position of the touched row, passed to onMenuOpen.
     */
    private int mTouchPosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    /**
     * Offset the row had at touch-down, so a swipe on an open row continues from the menu width.
     */
    private float mStartOffset;
    private boolean isSwiping;
    private boolean isClosingTouch;

    public SlideMenuListview(Context context) {
        this(context, null);
    }

    public SlideMenuListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipListener(OnSwipListener onSwipListener) {
        this.onSwipListener = onSwipListener;
    }

    /** Closes the open menu, if any. */
    public void showContent() {
        if (mOpenItem != null) {
            mOpenItem.setSlideOffset(0);
            mOpenItem = null;
            if (onSwipListener != null) {
                onSwipListener.onMenuClose();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // startTouch runs on every down. When it returns true, the closing touch is
            // intercepted, and its later events come to onTouchEvent instead of the row.
            return startTouch(ev) || super.onInterceptTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The closing touch is consumed whole, so it neither clicks nor scrolls.
                if (isClosingTouch) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isClosingTouch) {
                    return true;
                }
                if (checkSwipe(ev)) {
                    // Example: start offset 0 and the finger moves from x 300 to 220, giving
                    // offset 80. Moving back right reduces it, and the row clamps the result.
                    mTouchItem.setSlideOffset(mStartOffset + mDownX - ev.getX());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isClosingTouch) {
                    isClosingTouch = false;
                    return true;
                }
                if (isSwiping) {
                    isSwiping = false;
                    endSwipe();
                    // The list receives a cancel instead of the up, so a swipe does not end as an
                    // item click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Returns true when the touch only closes an open menu of another row. */
    private boolean startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        isSwiping = false;
        mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
        // Visible rows are children indexed from the first visible position.
        View child = mTouchPosition == INVALID_POSITION ? null : getChildAt(mTouchPosition - getFirstVisiblePosition());
        mTouchItem = child instanceof SlideItemView ? (SlideItemView) child : null;
        // A touch on the open row itself, or any touch while no menu is open, falls through to
        // normal handling.
        if (mOpenItem != null && mOpenItem != mTouchItem) {
            showContent();
            isClosingTouch = true;
            return true;
        }
        isClosingTouch = false;
        mStartOffset = mTouchItem == null ? 0 : mTouchItem.getSlideOffset();
        return false;
    }

    private boolean checkSwipe(MotionEvent ev) {
        if (isSwiping) {
            return true;
        }
        if (mTouchItem == null || mTouchItem.getMenuWidth() <= 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Horizontal movement must exceed vertical, so a vertical drag still scrolls the list;
        // once set, isSwiping stays true until release.
        if (dx > mTouchSlop && dx > dy) {
            isSwiping = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return isSwiping;
    }

    private void endSwipe() {
        // The row snaps open past half the menu width and closed otherwise: with a 160 px menu,
        // offset 90 opens and 70 closes. onMenuOpen fires only when the row was not already open,
        // and onMenuClose only when it was.
        if (mTouchItem.getSlideOffset() > mTouchItem.getMenuWidth() / 2f) {
            mTouchItem.setSlideOffset(mTouchItem.getMenuWidth());
            boolean wasOpen = mOpenItem == mTouchItem;
            mOpenItem = mTouchItem;
            if (!wasOpen && onSwipListener != null) {
                onSwipListener.onMenuOpen(mTouchPosition);
            }
        } else {
            mTouchItem.setSlideOffset(0);
            if (mOpenItem == mTouchItem) {
                mOpenItem = null;
                if (onSwipListener != null) {
                    onSwipListener.onMenuClose();
                }
            }
        }
    }
}
