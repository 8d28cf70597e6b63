/*
 * White-balance gallery whose content depends on the gimbal type: init builds both a four-icon
 * list and a five-label text list, and setCameraParams picks one of them.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evralix.drone.GimbalType;
import com.evralix.pro2.R;

/**
 * 白平衡调节Gallery
 */

public class WBSettingView extends ACameraParamSettingView {

    private int[] mWBArray;

    private String[] m30XWBArray;

    public WBSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCameraParams(GimbalType gimbalType) {
        mGimbalType = gimbalType;
        initGallery();
    }

    /**
     * 根据云台类型初始化Gallery
     */
    private void initGallery(){
        // ByrdT_30X_Zoom gets the five text labels with flag false; every other type gets the four
        // selector drawables with flag true.
        switch (mGimbalType){
            case ByrdT_30X_Zoom:
                mCameraSettingGallery.setParams(m30XWBArray,null,false);
                break;
            default:
                mCameraSettingGallery.setParams(null,mWBArray,true);
                break;
        }
    }

    @Override
    public void init() {
        mCameraSettingGallery.setCameraParaName("WB");
        // Resource ids of four selectors, one per gallery entry, in this order.
        mWBArray = new int[]{R.drawable.selector_camera_incandescent, R.drawable.selector_camera_fluorescent,
                R.drawable.selector_camera_sunlight, R.drawable.selector_camera_clound_daylight};
        m30XWBArray = new String[]{mContext.getResources().getString(R.string.Label_WB_Auto),mContext.getResources().getString(R.string.Label_WB_Indoor),
                mContext.getResources().getString(R.string.Label_WB_Outdoor),mContext.getResources().getString(R.string.Label_WB_Track),
                mContext.getResources().getString(R.string.Label_WB_Manual)};
    }
}
