package com.evralix.mvp_biz;

import android.app.Activity;
import android.view.Surface;

/**
 * Business helpers of the FPV control screen.
 */
public class ZoroRealControlBiz {

    /**
     * How far the screen is turned from the phone's natural orientation, in degrees, to add to a
     * compass heading so that it refers to the top of the screen: 0, 90, 180, or -90 for the
     * reverse landscape.
     */
    public float getScreenRotationOnPhone(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90f;
            case Surface.ROTATION_180:
                return 180f;
            case Surface.ROTATION_270:
                return -90f;
            case Surface.ROTATION_0:
            default:
                return 0f;
        }
    }
}
