/*
 * Measures every row the adapter can make and writes their sum, plus dividers and padding, into
 * the list's layout height. Call it after the adapter is set and again whenever the rows change,
 * because the height does not follow the data by itself.
 */
package com.evralix.views.scrollview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Gives a list inside a scroll view the full height of all its rows, so the scroll view scrolls it
 * as a whole.
 */
public class SetListViewHeightUtils {

    private static SetListViewHeightUtils instance;

    private SetListViewHeightUtils() {
    }

    public static synchronized SetListViewHeightUtils getInstence() {
        if (instance == null) {
            instance = new SetListViewHeightUtils();
        }
        return instance;
    }

    public void initListViewHight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before layout the list has no width, so rows are measured without a width limit; after
        // layout they may be no wider than the list.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, without a recycled view.
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        // Dividers sit only between rows, so n rows add n - 1 of them. Example: 5 rows of 40 px
        // with a 1 px divider and no padding give 200 + 4 = 204. An empty adapter gives just the
        // padding.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
