/*
 * Keeps a header view, taken from the OnHeaderUpdateListener, drawn over the top of an expandable
 * list. The list is its own scroll listener, so every scroll with items calls refreshHeader.
 * refreshHeader has the listener fill the header for the group of the first visible row, then lays
 * the header out, shifted up when the next group's row is closer to the top than the header is
 * tall. The header is never added as a child: onMeasure sizes it, onLayout places it and
 * dispatchDraw paints it after the rows, so it lies on top. Nothing shows until
 * setOnHeaderUpdateListener is called, and passing null removes the header.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * Expandable list whose top shows the header of the group being scrolled (supplied and filled by
 * the OnHeaderUpdateListener); the next group's row pushes it up when it arrives.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int groupPosition);

        void updatePinnedHeaderNoData(View headerView);
    }

    private OnHeaderUpdateListener mHeaderUpdateListener;
    private View mHeaderView;
    private int mHeaderWidth;
    private int mHeaderHeight;

    public PinnedHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering through super keeps the list as its own scroll listener, and refreshHeader
        // depends on every onScroll call.
        super.setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mHeaderUpdateListener = listener;
        if (listener == null) {
            mHeaderView = null;
            mHeaderWidth = mHeaderHeight = 0;
            return;
        }
        mHeaderView = listener.getPinnedHeader();
        // measureChild reads the header's layout params, so it needs some; this default fills the
        // width and wraps the height.
        if (mHeaderView.getLayoutParams() == null) {
            mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        refreshHeader();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView == null) {
            return;
        }
        // Measured with the list's own specs, so the header is never wider than the list;
        // refreshHeader and onLayout use these two sizes.
        measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        mHeaderWidth = mHeaderView.getMeasuredWidth();
        mHeaderHeight = mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView == null) {
            return;
        }
        // Keeps the top that refreshHeader set, so a relayout does not undo the push-up.
        int top = mHeaderView.getTop();
        mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderView.getVisibility() == VISIBLE) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /** Fills the header for the first visible group and moves it up when the next group comes. */
    protected void refreshHeader() {
        if (mHeaderView == null) {
            return;
        }
        if (getExpandableListAdapter() == null || getExpandableListAdapter().getGroupCount() == 0) {
            mHeaderUpdateListener.updatePinnedHeaderNoData(mHeaderView);
            return;
        }
        int firstVisiblePos = getFirstVisiblePosition();
        int groupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
        // A first visible position that maps to no group gives a negative group; group 0 is shown
        // then.
        if (groupPos < 0) {
            groupPos = 0;
        }
        mHeaderUpdateListener.updatePinnedHeader(mHeaderView, groupPos);
        int top = 0;
        // Example: header 40 px tall, next group's row at top 25, so top = 25 - 40 = -15 and the
        // header's bottom edge meets that row. When the next group has no flat position, or its
        // row is not among the children, the header stays at 0.
        int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(groupPos + 1));
        View nextGroupView = nextGroupFlat == INVALID_POSITION ? null : getChildAt(nextGroupFlat - firstVisiblePos);
        if (nextGroupView != null && nextGroupView.getTop() < mHeaderHeight) {
            top = nextGroupView.getTop() - mHeaderHeight;
        }
        mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no rows there is no group to show, and the header keeps its last content.
        if (totalItemCount > 0) {
            refreshHeader();
        }
    }
}
