/*
 * Gives each camera parameter row a full-width CameraSettingGallery and forwards selection,
 * listener and enable calls to it. The constructor creates the gallery before calling init(), so
 * subclasses can set names and values on it there.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evralix.drone.GimbalType;

/**
 * Base of the camera parameter rows (EV, ISO, WB, colour, mode): a CameraSettingGallery whose
 * name and values the subclass fills in init() and, per gimbal, in setCameraParams().
 */
public abstract class ACameraParamSettingView extends LinearLayout implements ICameraParamSettingView {

    protected Context mContext;
    protected CameraSettingGallery mCameraSettingGallery;
    protected GimbalType mGimbalType;

    public ACameraParamSettingView(Context context) {
        this(context, null);
    }

    public ACameraParamSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ACameraParamSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mCameraSettingGallery = new CameraSettingGallery(context);
        addView(mCameraSettingGallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This runs from the constructor, before any subclass field initializer or constructor
        // body. init() may therefore rely only on mContext and mCameraSettingGallery.
        init();
    }

    /** Sets the parameter name and the value arrays. */
    public abstract void init();

    @Override
    public void setSetSelection(int position) {
        // The gallery ignores an out-of-range position and never calls its listener from here.
        mCameraSettingGallery.setSelection(position);
    }

    public void setOnSettingListener(CameraSettingGallery.OnCameraSettingListener listener) {
        mCameraSettingGallery.setOnCameraSettingListener(listener);
    }

    public void setIsTouch(boolean isTouch) {
        mCameraSettingGallery.setIsTouch(isTouch);
    }
}
