/*
 * Serves a fixed array of BaseRecordPage objects to a ViewPager. Each page's own view is added on
 * instantiation, removed on destroy, and used as the page key, so isViewFromObject only compares
 * identity.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evralix.mvp_view.flightrecord.recordpage.BaseRecordPage;

public class RecordPagerAdapter extends PagerAdapter {
    private BaseRecordPage[]  baseRecordPages;
    private Context context ;
    public RecordPagerAdapter(Context context, BaseRecordPage[] baseRecordPages) {
        this.context = context;
        this.baseRecordPages = baseRecordPages;
    }

    @Override
    public int getCount() {
        return baseRecordPages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View inflate = baseRecordPages[position].getPageView();
        container.addView(inflate );
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view for the position rather than the passed object, which relies on
            // getPageView returning the same view that instantiateItem added.
            container.removeView( baseRecordPages[position].getPageView());

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
