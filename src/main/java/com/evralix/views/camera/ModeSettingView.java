/*
 * Mode-setting gallery with a fixed two-entry text list, "WA" and "Nor", under the label "MODE";
 * setCameraParams stores the gimbal type and loads that list.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evralix.drone.GimbalType;

/**
 * 模式设置Gallery
 */

public class ModeSettingView extends ACameraParamSettingView {
    /**
     * 模式选择
     */
    private String[] mModeArray;

    public ModeSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCameraParams(GimbalType gimbalType) {
        mGimbalType = gimbalType;
        initGallery();
    }

    /**
     * 初始化Gallery
     */
    private void initGallery(){
        // Text entries with no image array and a false flag, the same form the other text
        // galleries here use.
        mCameraSettingGallery.setParams(mModeArray,null,false);
    }

    @Override
    public void init() {
        mCameraSettingGallery.setCameraParaName("MODE");
        mModeArray = new String[]{"WA","Nor"};
    }
}
