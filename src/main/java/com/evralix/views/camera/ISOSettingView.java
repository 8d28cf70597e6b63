/*
 * Gives the gallery one fixed ISO list whatever the gimbal; the gimbal type is only recorded. The
 * list exists only after init(), which must come first.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.evralix.drone.GimbalType;

/**
 * 感光度(ISO)调节Gallery; position 0 is automatic ISO.
 */
public class ISOSettingView extends ACameraParamSettingView {

    private String[] mISOArray;

    public ISOSettingView(Context context) {
        this(context, null);
    }

    public ISOSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        mCameraSettingGallery.setCameraParaName("ISO");
        // Six entries: index 0 is AUTO, then 100 to 1600, doubling at each step.
        mISOArray = new String[]{"AUTO", "100", "200", "400", "800", "1600"};
    }

    @Override
    public void setCameraParams(GimbalType gimbalType) {
        mGimbalType = gimbalType;
        mCameraSettingGallery.setParams(mISOArray, null, false);
    }
}
