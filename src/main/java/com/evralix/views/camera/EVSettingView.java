/*
 * Fills the shared parameter gallery with the EV steps that match the gimbal. init() must run
 * before setCameraParams, because the arrays are created there; before init() the fields are still
 * null.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.evralix.drone.GimbalType;

/**
 * 曝光(EV)调节Gallery. Every list has EV 0 in its middle: the zoom gimbals step 1/3 (4K), 1 (10X)
 * or 0.5 (30X) between -2 and +2; the other cameras step 1 between -3 and +3.
 */
public class EVSettingView extends ACameraParamSettingView {

    private String[] mEVArray;
    private String[] m4KEVArray;
    private String[] m10XEVArray;
    private String[] m30XEVArray;

    public EVSettingView(Context context) {
        this(context, null);
    }

    public EVSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        mCameraSettingGallery.setCameraParaName("EV");
        mEVArray = new String[]{"-3", "-2", "-1", "0", "+1", "+2", "+3"};
        m4KEVArray = new String[]{"-2.0", "-1.7", "-1.3", "-1.0", "-0.7", "-0.3", "0", "+0.3", "+0.7", "+1.0", "+1.3", "+1.7", "+2.0"};
        m10XEVArray = new String[]{"-2", "-1", "0", "+1", "+2"};
        m30XEVArray = new String[]{"-2.0", "-1.5", "-1.0", "-0.5", "0", "+0.5", "+1.0", "+1.5", "+2.0"};
    }

    @Override
    public void setCameraParams(GimbalType gimbalType) {
        mGimbalType = gimbalType;
        // Switching on an enum throws a NullPointerException for a null gimbalType before any list
        // is set. Example: ByrdT_30X_Zoom gets nine entries, from -2.0 to +2.0 in steps of 0.5,
        // while an unlisted gimbal gets seven whole steps.
        switch (gimbalType) {
            case ByrdT_4k:
                mCameraSettingGallery.setParams(m4KEVArray, null, false);
                break;
            case ByrdT_10X_Zoom:
                mCameraSettingGallery.setParams(m10XEVArray, null, false);
                break;
            case ByrdT_30X_Zoom:
                mCameraSettingGallery.setParams(m30XEVArray, null, false);
                break;
            default:
                mCameraSettingGallery.setParams(mEVArray, null, false);
                break;
        }
    }
}
