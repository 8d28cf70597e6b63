/*
 * Puts a GridView inside a horizontal scroll view and turns it into a single row. Whenever the
 * adapter is set or reports a change, every item is built and measured once to find the widest.
 * The grid then gets one column of that width per item and is sized to hold them all, so the
 * scroll view can pan across. The data observer moves from the old adapter to the new one, so only
 * the current adapter triggers a relayout.
 */
package com.evralix.views.HorizontalListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

/**
 * List laid out in one row that scrolls sideways; items are the adapter's views, a tap on one goes
 * to the OnItemClickListener.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final GridView mGridView;
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }

        @Override
        public void onInvalidated() {
            layoutItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mGridView = new GridView(context);
        mGridView.setStretchMode(GridView.NO_STRETCH);
        addView(mGridView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering the old adapter stops its later changes from resizing a grid that no
            // longer shows it.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // The grid gets the adapter before layoutItems runs. layoutItems also runs for a null
        // adapter, which leaves one column of zero width.
        mGridView.setAdapter(adapter);
        layoutItems();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGridView.setOnItemClickListener(listener);
    }

    /** One column per item, as wide as the widest item. */
    private void layoutItems() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int columnWidth = 0;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            // Views built here serve only for measuring and are not kept. The grid asks the
            // adapter again for the views it shows, so getView runs again for each shown item.
            View item = mAdapter.getView(i, null, mGridView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Unspecified specs let each item report its natural width, unlimited by the screen.
            item.measure(unspecified, unspecified);
            columnWidth = Math.max(columnWidth, item.getMeasuredWidth());
        }
        // Every item gets its own column, so all items share one row. With no items, one column is
        // still set.
        mGridView.setNumColumns(Math.max(1, count));
        mGridView.setColumnWidth(columnWidth);
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        // The grid is made exactly as wide as all its columns. For example, 5 items whose widest
        // is 80 px give 400 px, and the scroll view can pan that width minus its own.
        params.width = columnWidth * count;
        mGridView.setLayoutParams(params);
    }
}
