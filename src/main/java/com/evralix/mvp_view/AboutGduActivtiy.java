/*
 * Static screen that only sets its title and supplies its layout.
 */
package com.evralix.mvp_view;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;

/**
 * 关于GDU
 */
public class AboutGduActivtiy extends BaseActivity {

    @Override
    public void findViews() {

    }

    @Override
    public void initViews() {
        // The title uses the same string as the first menu entry in AboutMeActivity.
        setTitle(getString(R.string.Label_aboutGDU));

    }

    @Override
    public void initLisenter() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_about_gdu;
    }


}
