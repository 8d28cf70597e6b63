package com.evralix.mvp_view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.flightrecord.RecordFragment;
import com.evralix.pro2.R;

/**
 * Hosts the flight record fragment in fl_record.
 */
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
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        // This adds a new fragment on every initViews call. On recreation the restored fragment is
        // kept as well, so they can stack.
        transaction.add(R.id.fl_record,RecordFragment.getInstance());
        transaction.commit();
    }

    @Override
    public void initLisenter() {

    }
}
