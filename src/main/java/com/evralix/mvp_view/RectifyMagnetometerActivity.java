/*
 * Shows the compass calibration panel and hands the calibration itself to RectifyDroneHelper. When
 * the screen is set up, it either resumes a calibration that GlobalVariable.rectifyMagnetometerIng
 * marks as running, or starts a new one with argument 1. The screen closes itself when the helper
 * reports that the north check is over, and it tells the helper to shut down when the activity is
 * destroyed.
 */
package com.evralix.mvp_view;

import android.view.View;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.RectifyDroneHelper;
import com.evralix.pro2.R;

/**
 * 校准指南针
 */

public class RectifyMagnetometerActivity extends BaseActivity {
    RectifyDroneHelper rectifyDroneHelper;
    private View ll_rectify;
    @Override
    public int getContentView() {
        return R.layout.activity_rectify_magnetometer;
    }

    @Override
    public void findViews() {
        ll_rectify = findViewById(R.id.ll_rectify);
        // initViews and initLisenter both use the helper built here, so findViews has to run
        // before them or they would hit a null helper.
        rectifyDroneHelper = new RectifyDroneHelper(this,ll_rectify);
    }

    @Override
    public void initViews() {
        ll_rectify.setVisibility(View.VISIBLE);
        // Resuming and starting are exclusive: a calibration already under way is continued rather
        // than restarted.
        if (GlobalVariable.rectifyMagnetometerIng){
            rectifyDroneHelper.startRectifyIng();
        }else {
            rectifyDroneHelper.startRectify((byte) 1);
        }
    }

    @Override
    public void initLisenter() {
        rectifyDroneHelper.setOnCheckNorthListener(onCheckNorthListener);
    }


    private RectifyDroneHelper.OnCheckNorthListener onCheckNorthListener =
            new RectifyDroneHelper.OnCheckNorthListener() {
                @Override
                public void onCheckNorthOver() {
                    exit();
                }
            };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        rectifyDroneHelper.onDestory();
    }


}
