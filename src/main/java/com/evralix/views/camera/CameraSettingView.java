/*
 * Chooses, opens and closes one of three camera setting panels that live in the activity's layout,
 * and relays the mode the user picks. The constructor looks the panels up once and hooks one
 * reporting callback into each. show() reads the gimbal type at the moment it is called, so the
 * panel always follows the current gimbal. Picking a mode or tapping the click area both end in
 * dismiss(), which hides the open panel and the click area together. mShowingView tracks at most
 * one open panel.
 */
package com.evralix.views.camera;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.evralix.config.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.pro2.R;
import com.evralix.views.CommonCameraSetting;
import com.evralix.views.IrCameraSettingView;

/**
 * Camera setting panel of the flight screen. show() opens the panel that fits the gimbal (zoom
 * gimbals: zoom_camera_setting_view, infrared: ir_camera_setting_view, others:
 * zorro_camera_setting_view) at the right edge and the click area beside it; a tap on that area
 * closes it. The mode the user confirms in the panel ("vertical", "horizontal", "3S", "Normal",
 * "Delay", "Slow", ...) goes to the ChangeListener.
 */
public class CameraSettingView implements View.OnClickListener {

    public interface ChangeListener {
        void change(String cameraName);
    }

    private final FrameLayout flClick;
    private final CommonCameraSetting mZorroSettingView;
    private final CommonCameraSetting mZoomSettingView;
    private final IrCameraSettingView mIrSettingView;
    private CommonCameraSetting mShowingView;
    private ChangeListener changeListener;

    public CameraSettingView(Activity activity, FrameLayout flClick) {
        this.flClick = flClick;
        // Any of the three lookups may return null when the layout lacks that view. Every later
        // use checks for null, and getPanel can then return null, which makes show() do nothing.
        mZorroSettingView = (CommonCameraSetting) activity.findViewById(R.id.zorro_camera_setting_view);
        mZoomSettingView = (CommonCameraSetting) activity.findViewById(R.id.zoom_camera_setting_view);
        mIrSettingView = (IrCameraSettingView) activity.findViewById(R.id.ir_camera_setting_view);
        // One listener object serves both common panels, so a choice in either takes the same
        // route: report, then close.
        CommonCameraSetting.CameraSetListener listener = new CommonCameraSetting.CameraSetListener() {
            @Override
            public void buttonShow(String buttonId) {
                onModeChanged(buttonId);
            }
        };
        if (mZorroSettingView != null) {
            mZorroSettingView.setCameraSetListener(listener);
        }
        if (mZoomSettingView != null) {
            mZoomSettingView.setCameraSetListener(listener);
        }
        if (mIrSettingView != null) {
            // The infrared panel takes its own listener interface, so it gets a separate anonymous
            // class that does the same thing.
            mIrSettingView.setCameraSetListener(new IrCameraSettingView.CameraSetListener() {
                @Override
                public void buttonShow(String btn_flag) {
                    onModeChanged(btn_flag);
                }
            });
        }
        if (flClick != null) {
            flClick.setOnClickListener(this);
        }
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Reports first, then always closes, even when no listener is set and the choice goes nowhere.
     */
    private void onModeChanged(String cameraName) {
        if (changeListener != null) {
            changeListener.change(cameraName);
        }
        dismiss();
    }

    public void show() {
        CommonCameraSetting panel = getPanel();
        if (panel == null) {
            return;
        }
        // Hides a different panel left open under an earlier gimbal type, so only the current one
        // is visible. Showing the same panel again keeps it visible and just runs init() again.
        if (mShowingView != null && mShowingView != panel) {
            mShowingView.setVisibility(View.GONE);
        }
        mShowingView = panel;
        panel.init();
        panel.setVisibility(View.VISIBLE);
        if (flClick != null) {
            flClick.setVisibility(View.VISIBLE);
        }
    }

    private void dismiss() {
        if (mShowingView != null) {
            mShowingView.setVisibility(View.GONE);
            mShowingView = null;
        }
        if (flClick != null) {
            flClick.setVisibility(View.GONE);
        }
    }

    /**
     * Compares with ==, so a null gimbal type matches nothing and gets the zorro panel. Example:
     * ByrdT_10X_Zoom returns the zoom panel; any type not named here returns the zorro panel.
     */
    private CommonCameraSetting getPanel() {
        GimbalType gimbalType = GlobalVariable.gimbalType;
        if (gimbalType == GimbalType.ByrdT_GTIR800) {
            return mIrSettingView;
        }
        if (gimbalType == GimbalType.ByrdT_4k || gimbalType == GimbalType.ByrdT_10X_Zoom || gimbalType == GimbalType.ByrdT_30X_Zoom) {
            return mZoomSettingView;
        }
        return mZorroSettingView;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
