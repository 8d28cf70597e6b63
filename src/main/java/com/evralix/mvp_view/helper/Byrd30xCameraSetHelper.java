/*
 * Drives the camera-settings panel for the 30x zoom gimbal. Option pickers, switches and an
 * exposure-intensity slider send commands to the drone through the application's shared
 * communication object, and an SD-card readout and format button sit alongside them. Every socket
 * reply is turned into a message on one Handler, whose callback shows toasts, re-reads the card
 * figures or moves a picker to the position the camera reports. At construction the panel asks the
 * camera for its current arguments and, 500 ms later, reloads the stored settings from
 * GlobalVariable. After onDestory the handler field is null, and each reply callback checks it
 * before acting.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.live.view.LiveChooseView;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.CameraUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.YhLog;
import com.evralix.views.GduSettingOptionView;

/**
 * Implements both the option-picker listener and the plain click listener so one instance serves
 * every control: onOptionClick handles the six pickers, and onClick handles the live-video row,
 * the two switches and the format button.
 */
public class Byrd30xCameraSetHelper extends CameraSetHelper implements GduSettingOptionView.OnOptionClickListener, View.OnClickListener {


    private View view;
    private Activity activity;
    private DialogUtils dialogUtils;
    private TextView SD_size;

    /**
     * Message codes for the handler below; each only has to differ from the others in this class,
     * since all of them share one switch.
     */
    private final static int SET_SUCCESS = 100;
    private final static int SET_FAILED = 101;
    private final int SHOW_OVERLY = 9;
    private final int GET_SD_INFO = 102;
    private final int CLEAR_OK = 103;
    private final int CLEAR_FAILE = 104;

    private final int SET_SUCCESS_SET_INTENSITY=105;
    private final int REFRESH_SETTING=106;

    private final int GET_VIDEO_SIZE = 107;
    private final int GET_PREVIEW_SIZE = 108;
    private final int GET_PHOTO_SIZE = 109;


    private ProgressBar pr_sd;
    private TextView tv_clear_data;
    private GduSettingOptionView mRecordResolutionOV;
    private GduSettingOptionView mPhotoResolutionOV;
    private GduSettingOptionView mVideoCompressOV;
    private GduSettingOptionView mAntiFlickerOV;
    private GduSettingOptionView mAntiFogOV;
    private GduSettingOptionView mExposureOV;
    private ImageView mAntiShakeSwitch;
    private ImageView mPicLatLonSwitch;
    private View mOverly;
    private int Cur_Select_Label= -1;

    private SeekBar mIntensityAdjustSB;
    private TextView mIntensityAdjustTv;
    private RelativeLayout mIntensityAdjustRl;
    private RelativeLayout mPicLatLonLayout;
    private AnimationUtils animationUtils;

    /**
     * Order matters: views must be found before initData and initListener touch them. The handler
     * and recSize are field initializers, so they already exist when initConfig sends its query.
     * Because the handler runs on the thread building this object, no reply is handled before the
     * constructor returns.
     */
    public Byrd30xCameraSetHelper(View view, Activity activity) {
        this.activity = activity;
        this.view = view;
        initConfig();
        initView();
        initData();
        initListener();
        // Reloads the stored values half a second later, so settings written to GlobalVariable
        // after construction still reach the controls.
        handler.sendEmptyMessageDelayed(REFRESH_SETTING,500);
    }

    private void initConfig() {
        dialogUtils = new DialogUtils(activity);
        animationUtils = new AnimationUtils();
        // The reply goes to recSize, which fills in the resolution pickers and the SD-card
        // figures.
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(recSize);
    }

    private void initView() {
        mCameraMainLayout = (LinearLayout) view.findViewById(R.id.camera_main_layout);
        tv_clear_data = (TextView) view.findViewById(R.id.tv_clear_data);
        pr_sd = (ProgressBar) view.findViewById(R.id.pr_sd);
        SD_size = (TextView) view.findViewById(R.id.SD_size);

        mRecordResolutionOV = (GduSettingOptionView) view.findViewById(R.id.ov_record_resolution);
        mPhotoResolutionOV = (GduSettingOptionView) view.findViewById(R.id.ov_photo_resolution);
        mVideoCompressOV = (GduSettingOptionView) view.findViewById(R.id.ov_video_compress);
        mAntiFlickerOV = (GduSettingOptionView) view.findViewById(R.id.ov_anti_flicker);
        mAntiFogOV = (GduSettingOptionView) view.findViewById(R.id.ov_anti_fog);
        mExposureOV = (GduSettingOptionView) view.findViewById(R.id.ov_exposure);
        mIntensityAdjustSB = view.findViewById(R.id.sb_intensity_adjust);
        mIntensityAdjustTv = view.findViewById(R.id.tv_intensity_adjust);
        mIntensityAdjustRl = view.findViewById(R.id.rl_exposure_intensity);

        mVideoLiveLayout = view.findViewById(R.id.video_live_layout);
        mLiveChooseView = view.findViewById(R.id.live_choose_view);
        mAntiShakeSwitch = view.findViewById(R.id.iv_anti_shake);
        mOverly = view.findViewById(R.id.planset_camera_overlying);

        mPicLatLonLayout = view.findViewById(R.id.pic_latlon_layout);
        mPicLatLonSwitch = view.findViewById(R.id.pic_latlon_on2off);

    }

    /**
     * Copies the stored settings into the controls; the resolution pickers are not set here but
     * from the camera's own reply in recSize. Exposure positions 2 and 3 are the only ones that
     * show the intensity row, the same rule the handler applies after a successful exposure
     * change.
     */
    private void initData() {
        Log.e("zhaijiang", "zoom30x_RecordResolutionIndex--->" + GlobalVariable.zoom30x_RecordResolutionIndex);
        Log.e("zhaijiang", "zoom30x_VideoCompressIndex--->" + GlobalVariable.zoom30x_VideoCompressIndex);
        mVideoCompressOV.setIndex(GlobalVariable.zoom30x_VideoCompressIndex);
        Log.e("zhaijiang", "zoom30x_AntiFlickerIndex--->" + GlobalVariable.zoom30x_AntiFlickerIndex);
        mAntiFlickerOV.setIndex(GlobalVariable.zoom30x_AntiFlickerIndex);
        Log.e("zhaijiang", "zoom30x_AntiFogIndex--->" + GlobalVariable.zoom30x_AntiFogIndex);
        mAntiFogOV.setIndex(GlobalVariable.zoom30x_AntiFogIndex);
        Log.e("zhaijiang", "zoom30x_ExposureIndex--->" + GlobalVariable.zoom30x_ExposureIndex);
        mExposureOV.setIndex(GlobalVariable.zoom30x_ExposureIndex);
        if (GlobalVariable.zoom30x_ExposureIndex == 2 || GlobalVariable.zoom30x_ExposureIndex == 3) {
            mIntensityAdjustRl.setVisibility(View.VISIBLE);
        } else {
            mIntensityAdjustRl.setVisibility(View.GONE);
        }
        // The slider and its label start from the same stored intensity, so both agree until the
        // user moves the slider.
        mIntensityAdjustSB.setProgress(GlobalVariable.zoom30x_ExposureIntensity);
        mIntensityAdjustTv.setText(""+GlobalVariable.zoom30x_ExposureIntensity);
        mAntiShakeSwitch.setSelected(GlobalVariable.zoom30x_AntiShake);
        mPicLatLonSwitch.setSelected(GlobalVariable.addLATLON2Pic);
    }

    /**
     * 设置监听
     */

    private void initListener() {
        mLiveChooseView.setOnLiveChooseViewListener(onLiveChooseViewListener);
        mRecordResolutionOV.setOnOptionClickListener(this);
        mPhotoResolutionOV.setOnOptionClickListener(this);
        mVideoCompressOV.setOnOptionClickListener(this);
        mAntiFlickerOV.setOnOptionClickListener(this);
        mAntiFogOV.setOnOptionClickListener(this);
        mExposureOV.setOnOptionClickListener(this);
        tv_clear_data.setOnClickListener(this);
        mAntiShakeSwitch.setOnClickListener(this);
        mPicLatLonSwitch.setOnClickListener(this);
        // The label follows every slider move, but the drone is told the value only when the
        // finger lifts, so a drag sends one command rather than many.
        mIntensityAdjustSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mIntensityAdjustTv.setText(""+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The cast to byte keeps only the low eight bits of the progress value.
                GduApplication.getSingleApp().gduCommunication.setExposureIntensity((byte)seekBar.getProgress(),new SocketCallBack() {
                    @Override
                    public void callBack(byte b, GduFrame frame) {
                        if (handler == null) return;
                        if (b==0) {
                            handler.obtainMessage(SET_SUCCESS).sendToTarget();
                        }else{
                            handler.obtainMessage(SET_FAILED).sendToTarget();
                        }
                    }
                });
            }
        });
        mVideoLiveLayout.setOnClickListener(this);
        mLiveChooseView.setOnLiveChooseViewListener(onLiveChooseViewListener);
    }

    @Override
    public void onOptionClick(int viewId, View view, int position) {
        // Every picker is blocked unless the connection state is Conn_Sucess; checkDroneConnState
        // shows any toast itself, so nothing else is needed when it fails.
        if (!checkDroneConnState()) return;

        switch (viewId) {
            case R.id.ov_record_resolution:
                setRecordResolution(position);
                break;

            case R.id.ov_photo_resolution:
                setPhotoResolution(position);
                break;

            case R.id.ov_video_compress:
                setVideoCompress(position);
                break;

            case R.id.ov_anti_flicker:
                setAntiFlicker(position);
                break;

            case R.id.ov_anti_fog:
                setAntiFog(position);
                break;

            case R.id.ov_exposure:
                setExposure(position);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_live_layout:
                openVideoLive();
                break;
            case R.id.iv_anti_shake:
                // The icon flips as soon as the request is sent, not when the drone answers; the
                // reply only picks the success or failure toast. This branch runs without a
                // connection check.
                if (mAntiShakeSwitch.isSelected()) {
                    setAntiShake(false);
                    mAntiShakeSwitch.setSelected(false);
                } else {
                    setAntiShake(true);
                    mAntiShakeSwitch.setSelected(true);
                }
                break;
            case R.id.tv_clear_data:
                // Formatting needs both a connected drone and an inserted card; && stops at the
                // first failing check, so only one toast appears.
                if (checkDroneConnState() && checkSDCard()) {
                    clearMediaData();
                }
                break;
            case R.id.pic_latlon_on2off:
                // Only a local flag changes here; no command goes to the drone.
                if (mPicLatLonSwitch.isSelected()) {
                    GlobalVariable.addLATLON2Pic = false;
                    mPicLatLonSwitch.setSelected(false);
                } else {
                    GlobalVariable.addLATLON2Pic = true;
                    mPicLatLonSwitch.setSelected(true);
                }
                break;
        }
    }

    private void setRecordResolution(final int position) {
        // Record size is sent only in video mode and photo size only in photo mode; in the other
        // mode the tap returns without any message.
        if (GlobalVariable.isPhoto) return;

        // The picker position is translated into the camera's own size index before sending; the
        // handler's GET_VIDEO_SIZE case does the reverse, turning the camera's index back into a
        // position.
        int resoIndex = CameraUtil.getVideoSizeIndexByPosition(activity, GimbalType.ByrdT_30X_Zoom, position);
        GduApplication.getSingleApp().gduCommunication.setRecordSize((byte) resoIndex,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        if (handler == null) return;
                        if (code == 0) {
                            YhLog.LogE("setRecordResolution=" + position);
                            // The picker is moved only when the drone confirms with code 0.
                            mRecordResolutionOV.setIndex(position);
                            handler.obtainMessage(SET_SUCCESS).sendToTarget();
                        } else {
                            handler.obtainMessage(SET_FAILED).sendToTarget();
                        }
                    }
                });
    }

    private void setPhotoResolution(final int position) {
        if (!GlobalVariable.isPhoto) return;

        int resoIndex = CameraUtil.getPhotoSizeIndexByPosition(GlobalVariable.gimbalType, position);
        GduApplication.getSingleApp().gduCommunication.setPhotoSize((byte) resoIndex,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        if (handler == null || mPhotoResolutionOV == null) return;
                        if (code == 0) {
                            YhLog.LogE("setPhotoResolution=" + position);
                            mPhotoResolutionOV.setIndex(position);
                            handler.obtainMessage(SET_SUCCESS).sendToTarget();
                        } else {
                            handler.obtainMessage(SET_FAILED).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Unlike the resolution setters, this setter and the next three send the picker position
     * itself, with no index translation, and work in both photo and video mode.
     */
    private void setVideoCompress(final int position) {
        GduApplication.getSingleApp().gduCommunication.setVideoCompressFormat(position,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        if (handler == null) return;
                        if (code == 0) {
                            YhLog.LogE("setVideoCompressFormat=" + position);
                            mVideoCompressOV.setIndex(position);
                            handler.obtainMessage(SET_SUCCESS).sendToTarget();
                        } else {
                            handler.obtainMessage(SET_FAILED).sendToTarget();
                        }
                    }
                });
    }

    private void setAntiFlicker(final int position) {
        GduApplication.getSingleApp().gduCommunication.setAntiFlicker(position,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        if (handler == null) return;
                        if (code == 0) {
                            YhLog.LogE("setAntiFlicker=" + position);
                            mAntiFlickerOV.setIndex(position);
                            handler.obtainMessage(SET_SUCCESS).sendToTarget();
                        } else {
                            handler.obtainMessage(SET_FAILED).sendToTarget();
                        }
                    }
                });
    }

    private void setAntiFog(final int position) {
        GduApplication.getSingleApp().gduCommunication.setAntiFog(position,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        if (handler == null) return;
                        if (code == 0) {
                            YhLog.LogE("setAntiFog=" + position);
                            mAntiFogOV.setIndex(position);
                            handler.obtainMessage(SET_SUCCESS).sendToTarget();
                        } else {
                            handler.obtainMessage(SET_FAILED).sendToTarget();
                        }
                    }
                });
    }

    private void setExposure(final int position) {
        GduApplication.getSingleApp().gduCommunication.setExposure(position,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        if (handler == null) return;
                        if (code == 0) {
                            YhLog.LogE("setExposure=" + position);
                            mExposureOV.setIndex(position);
                            // A successful exposure change sends no toast; instead the position
                            // travels as msg.obj so the handler can show or hide the intensity
                            // row.
                            handler.obtainMessage(SET_SUCCESS_SET_INTENSITY,position).sendToTarget();
                        } else {
                            handler.obtainMessage(SET_FAILED).sendToTarget();
                        }
                    }
                });
    }

    private void setAntiShake(boolean isOn) {
        GduApplication.getSingleApp().gduCommunication.setAntiShake(isOn,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        if (handler == null) return;
                        if (code == 0) {
                            handler.obtainMessage(SET_SUCCESS).sendToTarget();
                        } else {
                            handler.obtainMessage(SET_FAILED).sendToTarget();
                        }
                    }
                });
    }


    // 检查状态
    private boolean checkDroneConnState() {
        // Only Conn_Sucess lets a command through; any other state returns false, and only
        // Conn_None and Conn_MoreOne explain why with a toast.
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                return false;
            case Conn_MoreOne:
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                return false;
            case Conn_Sucess:
                return true;
        }
        return false;
    }

    private boolean checkSDCard() {
        boolean isInSert = ToolManager.isInsertSDCard();
        if (!isInSert) {
            dialogUtils.Toast(activity.getString(R.string.Label_NoSD));
            return false;
        }
        return true;
    }

    /**
     * 刷新显示SD卡信息
     */
    private void showSDInfo() {
        // Without a connection the card text shows the not-available label, and the progress bar
        // keeps its last value.
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            SD_size.setText(activity.getString(R.string.Label_TextView_NA));
            return;
        }

        //刷新SD卡容量进度条
        int mSDcard_Progress = (int) (GlobalVariable.reMainCardSum / GlobalVariable.SdCardSum * 100.0F); //进度条必须为int类型
        pr_sd.setProgress(mSDcard_Progress);
        // Both figures are multiplied by 10, divided by 1024 and formatted to one decimal; for
        // example 512 becomes 5.0 and is shown as "5.0G".
        String str_free = FormatDigitalUtil.formatDigital((GlobalVariable.reMainCardSum * 10.0 / 1024.0), 1);
        String str_total = FormatDigitalUtil.formatDigital((GlobalVariable.SdCardSum * 10.0 / 1024.0), 1);
        SD_size.setText(str_free + "G/" + str_total + "G");
    }

    private void clearMediaData() {
        // The dialog listener runs for either button; only the confirm button starts formatting,
        // and the dialog is closed in both cases.
        dialogUtils.createDialogWith2Btn(activity.getString(R.string.sure_clear_data_title),
                activity.getString(R.string.sure_clear_data_content),
                activity.getString(R.string.Label_cancel),
                activity.getString(R.string.Label_Sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.dialog_btn_sure: {
                                clearMedia();
                                break;
                            }
                        }
                        dialogUtils.cancelDailog();
                    }
                });
    }
    /***********************************callback******************************/


    private SocketCallBack recSize = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame frame) {
            // A frame is used only when the reply succeeded and carries more than 10 bytes, since
            // offset 10 is the highest read. Offset 4 gives the video size, 5 the preview size and
            // 10 the photo size, and the card totals are read at offsets 6 and 8.
            if (code == 0 && handler != null && frame.frame_content.length > 10) {
                handler.obtainMessage(GET_VIDEO_SIZE, frame.frame_content[4]).sendToTarget();
                handler.obtainMessage(GET_PREVIEW_SIZE, frame.frame_content[5]).sendToTarget();
                handler.obtainMessage(GET_PHOTO_SIZE, frame.frame_content[10]).sendToTarget();

                // The card totals are written to GlobalVariable before GET_SD_INFO is posted, so
                // showSDInfo reads the new values.
                GlobalVariable.reMainCardSum = ByteUtilsLowBefore.byte2short(frame.frame_content, 8);
                GlobalVariable.SdCardSum = ByteUtilsLowBefore.byte2short(frame.frame_content, 6);
                handler.sendEmptyMessage(GET_SD_INFO);
            }
        }
    };


    /**
     * 格式化SD卡操作
     */
    private SocketCallBack deleteAck = new SocketCallBack() {
        @Override
        public void callBack(byte sendID, GduFrame frame) {
            if (handler == null) return;
            // On success CLEAR_OK is posted at once and again 2000 ms later, so clearOK, with its
            // camera-argument query and toast, runs twice.
            if (sendID == 0) {
                handler.sendEmptyMessage(CLEAR_OK);
                handler.sendEmptyMessageDelayed(CLEAR_OK, 2000);
            } else {
                handler.sendEmptyMessage(CLEAR_FAILE);
            }
        }
    };

    /**
     * clearMedia is sent with no callback; the outcome reaches deleteAck, which is registered
     * through addCycleACKCB under command byte 46.
     */
    public void clearMedia() {
        GduApplication.getSingleApp().gduCommunication.clearMedia(null);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 46, deleteAck);
    }

    /**
     * Re-querying the camera arguments after a format refreshes the card figures through recSize
     * and GET_SD_INFO.
     */
    public void clearOK() {
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(recSize);
        dialogUtils.Toast(activity.getString(R.string.Label_FormatSDSuccess));
    }

    public void clearFailed() {
        dialogUtils.Toast(activity.getString(R.string.Label_FormatFail));
    }

    public void clearSuccess() {
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(recSize);
        dialogUtils.Toast(activity.getString(R.string.Label_FormatSDSuccess));
    }

    public void clearFaile() {
        dialogUtils.Toast(activity.getString(R.string.Label_FormatFail));
    }

    /**
     * Socket callbacks post messages here, so the toasts, card readout and picker updates below
     * run on the thread that created this helper, whichever thread the reply came in on.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_OVERLY: {
                    mOverly.setVisibility(View.VISIBLE);
                    break;
                }
                case SET_SUCCESS:
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                    break;
                case SET_SUCCESS_SET_INTENSITY:
                {
                    // msg.obj holds the Integer boxed by setExposure, and the cast unboxes it.
                    int position = (int) msg.obj;
                    if (position == 2 || position == 3) {
                        mIntensityAdjustRl.setVisibility(View.VISIBLE);
                    } else {
                        mIntensityAdjustRl.setVisibility(View.GONE);
                    }
                } break;
                case SET_FAILED:
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                    break;
                case GET_SD_INFO:
                    showSDInfo();
                    break;
                case CLEAR_OK:
                    clearOK();
                    break;
                case CLEAR_FAILE:
                    clearFailed();
                    break;
                case REFRESH_SETTING:
                    initData();
                    break;
                case GET_VIDEO_SIZE: {
                    // msg.obj is the Byte boxed in recSize, and the cast unboxes it.
                    byte index = (byte) msg.obj;
                    int position = CameraUtil.getVideoSizePositionByIndex(activity, GimbalType.ByrdT_30X_Zoom, index);
                    mRecordResolutionOV.setIndex(position);
                    break;
                }
                case GET_PHOTO_SIZE: {
                    byte index = (byte) msg.obj;
                    int position = CameraUtil.getPhotoSizePositionByIndex(GimbalType.ByrdT_30X_Zoom, index);
                    mPhotoResolutionOV.setIndex(position);
                    break;
                }

            }
            return false;
        }
    });

    @Override
    public void onDestory(){
        if (null != handler) {
            // After this, the drone's replies to the settings, the sizes and the format skip
            // their work.
            handler = null;
        }
        if(animationUtils != null){
            animationUtils = null;
        }
    }

    @Override
    public void setAdjustClickListener(AdjustClickListener adjustClickListener) {
        super.setAdjustClickListener(adjustClickListener);
    }

    @Override
    public void setTxVideoLiveListener(TxVideoLiveListener txVideoLiveListener) {
        super.setTxVideoLiveListener(txVideoLiveListener);
    }

    @Override
    public void closeLiveChoose() {
        super.closeLiveChoose();
    }
}
