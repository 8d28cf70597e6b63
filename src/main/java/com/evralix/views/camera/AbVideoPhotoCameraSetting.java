/*
 * Extends the EV, ISO and WB panel with shutter and colour rows, the panel buttons and a read-back
 * of the camera's current values. findView and initListener each call the parent first, so the
 * parent's rows exist before the extra rows and buttons are wired. All button clicks land in
 * onClick. getUAVsetting fills the EV, WB and ISO rows from the camera's reply on the main thread.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;

/**
 * Camera setting panel of the zoom gimbals: the EV, ISO and WB rows plus shutter (ES,
 * es_setting_view) and colour (color_setting_view) rows, the reset, gimbal-centre and confirm
 * buttons. Row positions are the camera's values as they are, the EV row included.
 */
public abstract class AbVideoPhotoCameraSetting extends AbCommonCameraSetting implements View.OnClickListener {

    protected static final byte ITEM_ES = 4;

    protected ACameraParamSettingView mESSettingView;
    protected ColorSettingView mColorSettingView;
    protected TextView mTv_zorro_camear_set_confirm;
    /** Photo pattern chosen on the pattern tab, reported on confirm; 0 while none is chosen. */
    protected int selectType;

    /**
     * Bound to the main looper, so row updates from the camera reply run on the main thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public AbVideoPhotoCameraSetting(Context context) {
        super(context);
    }

    public AbVideoPhotoCameraSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbVideoPhotoCameraSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findView() {
        super.findView();
        mESSettingView = (ACameraParamSettingView) findViewById(R.id.es_setting_view);
        mESSettingView.setCameraParams(GlobalVariable.gimbalType);
        mColorSettingView = (ColorSettingView) findViewById(R.id.color_setting_view);
        mColorSettingView.setCameraParams(GlobalVariable.gimbalType);
        mTv_zorro_camear_set_confirm = (TextView) findViewById(R.id.tv_zorro_camear_set_confirm);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mESSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                ESSetting(position);
            }
        });
        mColorSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                colorSetting(position);
            }
        });
        mTv_zorro_camear_set_confirm.setOnClickListener(this);
        // The reset and gimbal-centre buttons are optional: setClickListener skips an id the
        // layout does not contain. The confirm button above is looked up without such a check.
        setClickListener(R.id.tv_reset);
        setClickListener(R.id.tv_oneKeyBackHolder);
    }

    private void setClickListener(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /** Opening the panel starts with no photo pattern chosen. */
    @Override
    public void init() {
        selectType = 0;
    }

    /** Buttons are told apart by the subclass. */
    @Override
    public void onClick(View view) {
        RonLog.LogD("camera setting click " + view.getId());
    }

    @Override
    protected byte evValue(int position) {
        // Unlike the parent's mapping, the position is sent as is: position 3 sends 3 here, where
        // the parent sends 0.
        return (byte) position;
    }

    protected void ESSetting(int position) {
        sendImgSet(ITEM_ES, (byte) position);
    }

    protected void colorSetting(final int position) {
        if (GduApplication.getSingleApp().gduCommunication == null) {
            return;
        }
        GduApplication.getSingleApp().gduCommunication.setColor(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame frame) {
                // The global colour index changes only on a zero reply code. It keeps the last
                // value the camera accepted, while the row already shows the new choice.
                if (code == 0) {
                    GlobalVariable.zoom30x_ColorIndex = position;
                }
            }
        }, (byte) position);
    }

    /**
     * Reads EV (byte 1), WB (byte 2) and ISO (byte 3) from the camera and shows them on the rows.
     */
    protected void getUAVsetting() {
        if (GduApplication.getSingleApp().gduCommunication == null) {
            return;
        }
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(new SocketCallBack() {
            @Override
            public void callBack(byte code, final GduFrame frame) {
                // A usable reply needs code 0 and at least four content bytes, since indexes 1 to
                // 3 are read. Anything else leaves the rows as they are.
                if (code != 0 || frame == null || frame.frame_content == null || frame.frame_content.length < 4) {
                    return;
                }
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Bytes are signed, so a value above 127 arrives negative. Like any other
                        // out-of-range value, the row's setSelection ignores it. setSelection
                        // never notifies the listener, so this read-back never sends a setting
                        // back to the camera.
                        mEVSettingView.setSetSelection(frame.frame_content[1]);
                        mWBSettingView.setSetSelection(frame.frame_content[2]);
                        mISOSettingView.setSetSelection(frame.frame_content[3]);
                    }
                });
            }
        });
    }
}
