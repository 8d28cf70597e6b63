/*
 * Hosts a single RecordFragment in the fl_record frame, adding it in initViews through the
 * platform FragmentManager.
 */
package com.evralix.mvp_view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.flightrecord.RecordFragment;
import com.evralix.pro2.R;

public class RecordActivity extends BaseFragActivity {
    private FrameLayout fl_record;

    @Override
    public int getContentView() {
        return R.layout.activity_record;
    }
    @Override
    public void findViews() {
        fl_record = findViewById(R.id.fl_record);
    }

    @Override
    public void initViews() {
        FragmentManager fragmentManager=getFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fl_record) == null) {
            FragmentTransaction transaction=fragmentManager.beginTransaction();
            // Adds the record fragment unless one was already restored into fl_record on recreation.
            transaction.add(R.id.fl_record,RecordFragment.getInstance());
            // commit is asynchronous, so the fragment attaches on a later pass of the main loop,
            // not inside initViews.
            transaction.commit();
        }
    }

    @Override
    public void initLisenter() {

    }
}
