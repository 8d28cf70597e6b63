/*
 * Finds the EV, ISO and WB rows in the panel layout, gives each the current gimbal's values and
 * wires their selections to camera commands. findView must run before initListener, because
 * initListener uses the fields that findView sets. Each row selection ends in sendImgSet, which
 * sends an item code and a one-byte value and only logs the reply. The row keeps showing the
 * chosen value whatever the camera answers.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CommonCameraSetting;

/**
 * Camera setting panel with the EV, ISO and WB rows (ev_setting_view, iso_setting_view,
 * wb_setting_view in the panel layout). A chosen row position is sent to the camera with
 * setImgSet: item 1 EV, 2 WB, 3 ISO, the same order in which getCameraArgs returns them.
 */
public abstract class AbCommonCameraSetting extends CommonCameraSetting {

    /**
     * Item codes passed as the first argument of setImgSet. Subclasses add more, such as ITEM_ES =
     * 4.
     */
    protected static final byte ITEM_EV = 1;
    protected static final byte ITEM_WB = 2;
    protected static final byte ITEM_ISO = 3;

    protected EVSettingView mEVSettingView;
    protected ISOSettingView mISOSettingView;
    protected WBSettingView mWBSettingView;

    public AbCommonCameraSetting(Context context) {
        super(context);
    }

    public AbCommonCameraSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbCommonCameraSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void findView() {
        // Each row's values depend on GlobalVariable.gimbalType as read at this call. A later
        // gimbal change is not picked up unless findView runs again.
        mEVSettingView = (EVSettingView) findViewById(R.id.ev_setting_view);
        mEVSettingView.setCameraParams(GlobalVariable.gimbalType);
        mISOSettingView = (ISOSettingView) findViewById(R.id.iso_setting_view);
        mISOSettingView.setCameraParams(GlobalVariable.gimbalType);
        mWBSettingView = (WBSettingView) findViewById(R.id.wb_setting_view);
        mWBSettingView.setCameraParams(GlobalVariable.gimbalType);
    }

    protected void initListener() {
        mEVSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                EVsetting(position);
            }
        });
        mISOSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                ISOsetting(position);
            }
        });
        mWBSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                WBsetting(position);
            }
        });
    }

    /**
     * EV value for a row position. The row has EV 0 in the middle (position 3), which the camera
     * calls 0; positions 0-2 are 1-3 and 4-6 keep their number (the inverse of the getCameraArgs
     * mapping in ZorroCameraSettingView).
     */
    protected byte evValue(int position) {
        // Traced: position 0 sends 1, position 2 sends 3, position 3 sends 0 and position 5 sends
        // 5. Camera value 3 therefore comes from position 2, not position 3.
        if (position == 3) {
            return 0;
        }
        return (byte) (position < 3 ? position + 1 : position);
    }

    protected void EVsetting(int position) {
        sendImgSet(ITEM_EV, evValue(position));
    }

    protected void ISOsetting(int position) {
        // ISO and WB positions go to the camera unchanged, cast to a byte, so a row position is
        // the camera's value.
        sendImgSet(ITEM_ISO, (byte) position);
    }

    protected void WBsetting(int position) {
        sendImgSet(ITEM_WB, (byte) position);
    }

    protected void sendImgSet(final byte item, final byte value) {
        // Without a connection the selection is dropped and nothing is retried later.
        if (GduApplication.getSingleApp().gduCommunication == null) {
            return;
        }
        GduApplication.getSingleApp().gduCommunication.setImgSet(item, value, new com.evralix.socket.SocketCallBack() {
            @Override
            public void callBack(byte code, com.evralix.socket.GduFrame frame) {
                RonLog.LogE("setImgSet item:" + item + " value:" + value + " code:" + code);
            }
        });
    }
}
