/*
 * Colour-setting gallery: init loads a label and a colour-name string array from resources into
 * the inherited gallery, and setCameraParams records the gimbal type and pushes those names into
 * the gallery.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evralix.drone.GimbalType;
import com.evralix.pro2.R;

/**
 * 调色设置Gallery
 */

public class ColorSettingView extends ACameraParamSettingView {

    /**
     * 颜色字符串数组
     */
    private String[] mColorStringArray;

    public ColorSettingView(Context context) {
        this(context,null);
    }

    public ColorSettingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ColorSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCameraParams(GimbalType gimbalType) {
        mGimbalType = gimbalType;
        // The gimbal type is only stored; the same colour list is shown for every type, and that
        // list is null unless init ran first.
        initGallery();
    }

    @Override
    public void init() {
        mCameraSettingGallery.setCameraParaName(getResources().getString(R.string.Zoom30x_Camera_label_color));
        mColorStringArray = getResources().getStringArray(R.array.Zoom30x_Camera_setting_color);
    }

    /**
     * 初始化Gallery
     */
    private void initGallery(){
        mCameraSettingGallery.setParams(mColorStringArray,null,false);
    }
}
