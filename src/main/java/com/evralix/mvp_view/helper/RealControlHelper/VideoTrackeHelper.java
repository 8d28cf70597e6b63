/*
 * Runs the app side of the drone's smart flight modes. A full-screen picker dialog chooses a mode.
 * doSelect checks the preconditions and sends the start command through the application's
 * GduCommunication. Each acknowledgement posts a message to the private handler, which switches
 * the stop and quit buttons, the target-selection view and the smart icon. Cycle callbacks
 * registered in the constructor stream tracking frames into getTrackResult, which uses
 * alg_StepType to react once per state change. The active mode lives in
 * GlobalVariable.algorithmType and is reported through onTrackTypeListener. Stop methods send the
 * matching stop command and end in clearALGUI.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.AlgorithmMark;
import com.evralix.beans.ObstacleStateEvnet;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.GestureEvent;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iflytek.VoiceIdentifyHelper;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnServer;
import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.RectUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.BlackDialog;
import com.evralix.util.helper.LocationHelper;
import com.evralix.util.logs.RonLog;
import com.evralix.views.ArcScrollMenuView;
import com.evralix.views.CircleProgressBar;
import com.evralix.views.RonToast;
import com.evralix.views.SelectTargetView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Description：智能跟随控制Helper
 */

public class VideoTrackeHelper implements View.OnClickListener {
    /**
     * Activity given to the constructor and used for strings, toasts and the guide dialogs; the
     * handler also casts it to ZorroRealControlActivity, so it must be that type when a
     * WhatVisiableHolderScrollView message is handled.
     */
    private Activity context;

    /**
     * Set only by createSelectVisionType, so it stays null until the picker has been opened once;
     * cancelSelectDialog checks for that null before re-hiding the navigation bar.
     */
    private Activity activity;

    private RonToast toast;

    /**
     * Set to the current time by gpsSurrondCB on every GPS-surround-in-progress frame, and reset
     * to 0 when GPS surround is picked in doSelect, so a 0 means no such frame has arrived since
     * that pick.
     */
    public long lastReceiverGPSSurrondData;//上次接收到GPS环绕数据时间

    //选择目标 view
    private SelectTargetView selectTargetView;

    //底部智能图标
    private ImageView smartIcon;

    //跟随停止Button
    private ImageView stopButton;

    /**
     * Panel of the visual-surround controls; handler message 101 shows it, and message 3 and
     * recoverUIAndData hide it and stop surrondImgHelper together with it.
     */
    private View ll_SurrondImg;

    /**
     * Slider whose midpoint 500 splits the two directions; message 101 sets it to 700, and user
     * moves reach surrondImgHelper through seekBarChangeListenerSurrond.
     */
    private SeekBar seekBar_surrond;

    /**
     * Panorama progress overlay; shown when a panorama starts and hidden, with its bar and icon
     * reset, when the panorama-end message arrives.
     */
    private View rl_panoramView;

    private CircleProgressBar panoramProgress;

    private ImageView panoramIv;

    //跳出返回Button
    private ImageView quitOutBottom;

    private ImageView but_breakBackModel;

    //背景虚化识别
    private SmartInclinedGuide smartInclinedGuide;

    //GPS环绕识别
    private SurrondGpsGuid surrondGpsGuid;

    //selectTarget转换数据
    private RectUtil rectUtil;

    //GPS位置获取
    private LocationHelper locationHelper;

    //语音智能识别
    private VoiceIdentifyHelper voiceIdentifyHelper;

    private boolean hadDispose = false;

    private boolean isBackModel = false;

    private BlackDialog blackDialog;

    /**
     * Created lazily the first time message 101 runs in visual surround, then reused; the slider
     * listener skips updates while it is still null.
     */
    private SurrondImgHelper surrondImgHelper;
    /**
     * Handler code for the inclined guide: with a null obj the handler creates or reuses the guide
     * and shows it with arg1 as its type byte; with any non-null obj it dismisses the guide.
     */
    private final int WhatCanPopSmartInclinedGuide = 2448;
    /**
     * Handler code that clears GlobalVariable.hadShowObstacle and posts ObstacleStateEvnet(false)
     * on EventBus.
     */
    private final int WhatCloseObstacle = 0x199;


    /**
     * Looks up the target view and the surround and panorama views inside v, wires the listeners
     * and starts with the stop and quit buttons hidden; the three ImageViews passed in are used as
     * the smart icon, stop button and quit button.
     */
    public VideoTrackeHelper(final Activity context, View v, RonToast toast, ImageView smartImageView, ImageView stopView, ImageView quitSmartView) {
        this.toast = toast;
        this.context = context;
        this.stopButton = stopView;
        selectTargetView = (SelectTargetView) v.findViewById(R.id.view_selectTargetView);

        this.smartIcon = smartImageView;
        stopButton.setOnClickListener(this);
        videoTrackTypeSpace = context.getResources().getDimensionPixelOffset(R.dimen.padLeft_gesture_intro_dialog);
        ll_SurrondImg = v.findViewById(R.id.ll_surrond_img);
        rl_panoramView = v.findViewById(R.id.rl_panorama);
        panoramProgress = (CircleProgressBar) v.findViewById(R.id.panorama_progressbar);
        panoramIv = (ImageView) v.findViewById(R.id.panorama_iv);
        seekBar_surrond = (SeekBar) v.findViewById(R.id.seekBar_Surrond_img);
        // The listener field is assigned by its initializer before the constructor body runs, so
        // it is already non-null at this point.
        seekBar_surrond.setOnSeekBarChangeListener(seekBarChangeListenerSurrond);


        stopButton.setVisibility(View.GONE);
        selectTargetView.setOnSelectCallBack(onselectCb);
        this.quitOutBottom = quitSmartView;
        quitOutBottom.setOnClickListener(this);
        quitOutBottom.setVisibility(View.GONE);

        // With no GduCommunication the constructor ends here: no cycle callbacks are registered,
        // and rectUtil and locationHelper are never created for this instance.
        if (GduApplication.getSingleApp().gduCommunication == null) {
            return;
        }

        //注册根据视频跟踪结果的ACK回调
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 50, videoTrackCallback);
        //飞机智能飞行结果的ACK回调
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 65, Cycle_Smart_FlyPhoto);
        //获取GPS环绕的结果

        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 61, gpsSurrondCB);
        //跟踪目标类型的回调
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 52, trackTargetTypeCallback);

        //屏幕坐标与视频坐标的转换
        rectUtil = new RectUtil();
        // initData runs right away; if location permission arrives later,
        // onRequestPermissionsResult tells the same helper through hadGetPerssion.
        locationHelper = new LocationHelper(context);
        locationHelper.initData();

    }

    /**
     * Optional observer of mode changes; every call site in this class checks it for null first.
     * closeAlgorith is never invoked here, only onTrackType.
     */
    private onTrackTypeListener onTrackTypeListener;

    public void setOnTrackTypeListener(VideoTrackeHelper.onTrackTypeListener onTrackTypeListener) {
        this.onTrackTypeListener = onTrackTypeListener;
    }

    /**
     * Only the location request code is handled; any other request code is ignored.
     */
    public void onRequestPermissionsResult(int requestCode) {
        if (requestCode == LocationHelper.REQUEST_CODE_LOCATION) {
            locationHelper.hadGetPerssion();
        }
    }

    /**
     * 环绕参数UI变化的滑块的回调
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListenerSurrond = new SeekBar.OnSeekBarChangeListener() {
        // Example: progress 700 gives updateArgs(true, 200) and progress 300 gives
        // updateArgs(false, 200); exactly 500 gives (false, 0). Programmatic setProgress calls are
        // not forwarded because fromUser is false, which is why message 101 calls updateArgs
        // itself.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //以500为中点区分方向，偏移量作为参数
            if (fromUser && surrondImgHelper != null)
                surrondImgHelper.updateArgs(progress > 500, (short) (progress < 500 ? 500 - progress : progress - 500));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //暂不处理
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //暂不处理
        }
    };

    /**
     * 选择跟踪方式界面专用
     */
    int[] resId = new int[]{R.drawable.smart_surrond_control_easy, R.drawable.smart_track_control_easy, R.drawable.smart_surround_gps_smart
    };
    private int videoTrackTypeSpace;//横向textView首尾空隙
    /**
     * Arc position equals the index into resId: 0 visual surround, 1 video track, 2 GPS surround.
     * Starting a scroll sets index to -1, so confirming before the arc settles is dropped by
     * sureSelect's range check.
     */
    private ArcScrollMenuView.OnArcSelectListener onArcSelectListener = new ArcScrollMenuView.OnArcSelectListener() {
        @Override
        public void onArcSelect(int position) {
            index = position;
            showSelectUI(position);
            GduApplication.getSingleApp().wifiConnServer.playSound(WifiConnServer.ARESCROLL);
        }

        @Override
        public void onArcBeginScroll() {
            index = -1;
        }
    };

    /**
     * Position of the last settled arc selection, or -1 while scrolling or before any selection.
     */
    private int index = -1;
    /**
     * Name and intro labels of the picker; doSelect reads tv_ALGName, so these must exist, that is
     * createSelectVisionType must have run, before doSelect reaches the GPS surround, inverted
     * photo or vertical pull branches.
     */
    private TextView tv_ALGName, tv_ALG_Intro;
    private RelativeLayout rl_gesture;

    /**
     * 创建选择 界面
     */

    public void createSelectVisionType(Activity activity, VoiceIdentifyHelper voiceIdentifyHelper) {
        // Each call builds a new Dialog and overwrites the dialog field, so cancelSelectDialog
        // only closes the most recent one. The dialog is sized to match_parent in both directions
        // after the virtual keys are hidden on its window.
        this.activity = activity;
        this.voiceIdentifyHelper = voiceIdentifyHelper;
        dialog = new Dialog(activity, R.style.dialog_Fullscreen);
        View mContentView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_alg, null);
        final ArcScrollMenuView arcMenu = (ArcScrollMenuView) mContentView.findViewById(R.id.cv_View);

        arcMenu.setMenuItemIcons(resId);
        arcMenu.setPadScale(0.18f);

        arcMenu.setArcSelectListener(onArcSelectListener);

        mContentView.findViewById(R.id.iv_close).setOnClickListener(onVideoTypeClick);
        tv_ALG_Intro = (TextView) mContentView.findViewById(R.id.tv_alg_intro);
        tv_ALGName = (TextView) mContentView.findViewById(R.id.tv_alg_name);
        rl_gesture = (RelativeLayout) mContentView.findViewById(R.id.rl_gesture);
        ((Button) mContentView.findViewById(R.id.btn_sure)).setOnClickListener(onVideoTypeClick);
        dialog.setContentView(mContentView);
        ToolManager.setHideVirtualKey(dialog.getWindow());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        // Calling the listener directly, after the labels are looked up, sets index to 2, fills in
        // the GPS surround texts and plays the scroll sound, so confirming without touching the
        // arc starts GPS surround.
        onArcSelectListener.onArcSelect(2);//默认选中GPS环绕
    }

    /**
     * Out-of-range positions, including -1, leave the labels as they are. The gesture panel is
     * shown only for the gesture drawable and hidden for everything else, and the switch on the
     * drawable id picks the name and intro strings.
     */
    private void showSelectUI(int position) {
        if (position < 0 || position >= resId.length) return;
        if (resId[position] == R.drawable.smart_gesture_control_easy) {
            rl_gesture.setVisibility(View.VISIBLE);
        } else {
            rl_gesture.setVisibility(View.GONE);
        }
        switch (resId[position]) {

            case R.drawable.smart_surrond_control_easy://视觉环绕
                tv_ALGName.setText(R.string.Label_Visition_Round);
                tv_ALG_Intro.setText(R.string.Intro_Visition_Round);
                break;
            case R.drawable.smart_track_control_easy:
                tv_ALGName.setText(R.string.Label_Visition_Track);
                tv_ALG_Intro.setText(R.string.Intro_Visition_Track);
                break;

            case R.drawable.smart_gesture_control_easy://手势
                tv_ALGName.setText(R.string.Label_Visition_Gesture);
                tv_ALG_Intro.setText(R.string.Intro_Visition_Gesture);
                break;

            case R.drawable.smart_panorama_control_easy://全景
                tv_ALGName.setText(R.string.Label_Visition_Pano);
                tv_ALG_Intro.setText(R.string.Intro_Visition_Pano);
                break;

            case R.drawable.smart_inverted_photo://倒飞摄影
                tv_ALGName.setText(R.string.Label_inverted);
                tv_ALG_Intro.setText(R.string.intro_inverted);
                break;

            case R.drawable.smart_vf_none://GPS智能跟踪
                tv_ALGName.setText(R.string.Label_GPSTrack);
                tv_ALG_Intro.setText("");
                break;
            case R.drawable.smart_vertical_pull://垂直拉升
                tv_ALGName.setText(R.string.Label_VelticalPullUp);
                tv_ALG_Intro.setText(R.string.Intro_VelticalPullUp);
                break;

            case R.drawable.smart_surround_gps_smart://GPS环绕
                tv_ALGName.setText(R.string.Label_GPSSurrond);
                tv_ALG_Intro.setText(R.string.intro_GPSSurrond);

                break;
        }

    }

    /**
     * Phase of the smart-photo cycle frames: 1 after a position-change frame or a reset, 2 once
     * the user was asked to pick a target, 3 once a valid region came back, 4 once the flight
     * ended. Value 4 blocks any further end handling and region updates until something resets it.
     */
    private byte BaiscType = 1;
    /**
     * True once the guide was popped for the current wait-for-target phase, so repeated frames do
     * not pop it again.
     */
    private boolean inverted_VideoTracktype;

    /**
     * 智能拍照的回调
     */
    private SocketCallBack Cycle_Smart_FlyPhoto = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            // Frames shorter than 11 bytes are ignored because bytes 0 to 10 are read: byte 0 is
            // the phase, byte 2 the region status and bytes 3 to 10 four shorts decoded by
            // ByteUtilsLowBefore.byte2short.
            if (bean != null && bean.frame_content != null && bean.frame_content.length >= 11) {
                switch (bean.frame_content[0]) {
                    case 1://飞机位置变化中
                        // In Vertical_pull or NONE mode these phases return at once, which also
                        // skips the region update after the switch.
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull ||
                                GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) {
                            return;
                        }
                        GduApplication.getSingleApp().show(context.getString(R.string.Label_DroneChangIng));
                        inverted_VideoTracktype = false;
                        BaiscType = 1;
                        break;
                    case 2://等待选择目标
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull ||
                                GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) {
                            return;
                        }
                        // Example trace for phase-2 frames: the first frame while BaiscType is 1
                        // prompts, enables touch and moves to 2. A following byte 2 of 0 pops the
                        // guide once, with arg1 1. A byte 2 of -1 keeps waiting. Any other byte 2
                        // value returns to 1, so the next frame prompts again.
                        if (!inverted_VideoTracktype) {
                            if (BaiscType == 1) {
                                GduApplication.getSingleApp().show(context.getString(R.string.Label_PleaseSelectTarget));
                                selectTargetView.setTouchAble(true);
                                BaiscType = 2;
                            }
                        }
                        if (bean.frame_content[2] == (byte) 0 && BaiscType == 2 && !inverted_VideoTracktype) {//框选区域有效
                            inverted_VideoTracktype = true;
                            handler.obtainMessage(WhatCanPopSmartInclinedGuide,1,1).sendToTarget();//显示虚化选择框
                        } else if (bean.frame_content[2] != -1 && BaiscType == 2) {
                            inverted_VideoTracktype = false;
                            BaiscType = 1;
                        }
                        break;
                    case 3:
                        break;
                    case 5:
                    case 4://智能飞行结束
                        // Phases 4 and 5 are handled once per flight thanks to BaiscType 4; only
                        // vertical pull and inverted photo post their end message, with obj true,
                        // so the handler clears the UI.
                        if (BaiscType != 4) {
                            BaiscType = 4;
                            if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull) {
                                RonLog.LogE("李四主动告诉我停止了————Vertical_pull");
                                handler.obtainMessage(R.drawable.smart_vertical_pull, Boolean.valueOf(true)).sendToTarget();
                            } else {
                                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Inverted_Photo) {
                                    RonLog.LogE("李四主动告诉我停止了");
                                    handler.obtainMessage(R.drawable.smart_inverted_photo, Boolean.valueOf(true)).sendToTarget();
                                }
                            }
                        }
                        break;
                    default:
                        RonLog.LogD("Smart_In:BaiscType" + BaiscType + "bean.frame_content[0]--->" + bean.frame_content[0]);
                        break;
                }
                //返回选中区域的坐标
                if (bean.frame_content[2] != -1 && BaiscType != 4) {
                    if (bean.frame_content[2] == (byte) 0 && BaiscType == 2) {
                        BaiscType = 3;
                    }
                    getTrackResult(bean.frame_content[2], ByteUtilsLowBefore.byte2short(bean.frame_content, 3),
                            ByteUtilsLowBefore.byte2short(bean.frame_content, 5),
                            ByteUtilsLowBefore.byte2short(bean.frame_content, 7),
                            ByteUtilsLowBefore.byte2short(bean.frame_content, 9));
                } else if (BaiscType == 4) {
                    // After the flight has ended, every later frame passes state 0 with a zero
                    // box, which only redraws an empty rectangle through getTrackResult.
                    getTrackResult((byte) 0, (short) 0, (short) 0, (short) 0, (short) 0);
                }
            }
        }
    };
    /**
     * Close cancels the dialog and confirm starts the arc's current selection; either way the
     * voice helper, when present, is resumed afterwards.
     */
    private View.OnClickListener onVideoTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    cancelSelectDialog();
                    break;
                case R.id.btn_sure:
                    sureSelect(index);
                    break;
            }
            if (voiceIdentifyHelper != null) {
                voiceIdentifyHelper.onResume();
            }
        }
    };

    /**
     * A missing or already hidden dialog is left alone; the navigation bar is re-hidden only when
     * the activity is known and the device reports one.
     */
    public void cancelSelectDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if (activity != null && UavStaticVar.isHasNavigationBar)
            ToolManager.setHideVirtualKey(activity.getWindow());
    }

    /**
     * Drops index -1 from a scroll in progress and any position outside resId, so doSelect never
     * indexes out of range from here.
     */
    private void sureSelect(int position) {
        if (position < 0 || position >= resId.length) return;
        doSelect(position);
    }

    /**
     * Starts position 2, GPS surround, without opening the picker; it still goes through all of
     * doSelect's preconditions.
     */
    public void doSmartTrack() {
        doSelect(2);
    }

    /**
     * Checks run in order: airborne unless the test environment flag is set, then a successful
     * connection, then route planning off, then the electronic fence off. The first failure toasts
     * and returns with the picker still open.
     */
    private void doSelect(final int index) {
        if ((GlobalVariable.droneFlyState == 1) && !UavStaticVar.isOpenTextEnvironment) {//在地面时需先起飞
            Toast.makeText(context, R.string.Tip_FirstTakeOff, Toast.LENGTH_SHORT).show();
            return;
        }
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            Toast.makeText(context, R.string.DeviceNoConn, Toast.LENGTH_SHORT).show();
            return;
        }

        if (GlobalVariable.isOpenFlightRoutePlan) {
            Toast.makeText(context, R.string.exit_route_can_do_it, Toast.LENGTH_SHORT).show();
            return;
        }
        if (GlobalVariable.isOpenElectronicRail) {
            Toast.makeText(context, R.string.exit_wall_can_do_it, Toast.LENGTH_SHORT).show();
            return;
        }


        // Only the three drawables in resId can reach this switch from the picker or doSmartTrack;
        // the mode is chosen by the drawable id at that index.
        switch (resId[index]) {
            case R.drawable.smart_surround_gps_smart://GPS环绕
                // Starting GPS surround only opens its guide, created once and reused; the start
                // command goes out when the guide's R.id.btn_SurrondGPS click reaches this
                // helper's onClick, since the helper is passed to the guide.
                lastReceiverGPSSurrondData = 0;
                if (gpsIsWeak(tv_ALGName.getText().toString())) return;
                cancelSelectDialog();
                if (surrondGpsGuid == null)
                    surrondGpsGuid = new SurrondGpsGuid(context, this);
                surrondGpsGuid.show();
                break;
            case R.drawable.smart_surrond_control_easy://环绕
                cancelSelectDialog();
                // Command byte 5 starts visual surround. On an ack code of 0, alg_StepType is set
                // to -1 so the first tracking frame counts as a change. The empty message then
                // reaches the visual-surround handler case with arg2 0, which prompts for a
                // target.
                GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 5,
                        (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
                            @Override
                            public void callBack(byte code, GduFrame bean) {
                                if (code == 0) {
                                    alg_StepType = -1;
                                    handler.sendEmptyMessage(resId[index]);
                                    handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_surrond_video, 0).sendToTarget();
                                } else {
                                    handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                                }
                            }
                        });
                break;
            case R.drawable.smart_track_control_easy://智能跟跟随
                cancelSelectDialog();
                // Command byte 1 starts video tracking; obj true sends the handler into its
                // waiting-for-target branch, and a failure toasts through the handler.
                GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 1, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        if (code == 0) {
                            alg_StepType = -1;
                            handler.obtainMessage(resId[index], Boolean.valueOf(true)).sendToTarget();
                            handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_track_video, 0).sendToTarget();
                        } else {
                            handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                        }
                    }
                });
                break;
            // Touch is enabled and BaiscType and the guide flag are reset before the request, so
            // the following smart-photo frames start a fresh selection cycle. A failed ack shows
            // its toast directly instead of through the handler.
            case R.drawable.smart_inverted_photo://倒飞摄影
                if (gpsIsWeak(tv_ALGName.getText().toString())) return;
                selectTargetView.setTouchAble(true);
                cancelSelectDialog();
                inverted_VideoTracktype = false;
                BaiscType = 1;
                GduApplication.getSingleApp().gduCommunication.biasFly(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        if (code == 0) {
                            handler.obtainMessage(resId[index], null).sendToTarget();
                            handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_inverted, 0).sendToTarget();
                        } else {
                            GduApplication.getSingleApp().show(context.getString(R.string.Label_OperationFail));
                        }
                    }
                }, (byte) 2, (short) 0, (short) 200, (short) 45, (byte) 1, (byte) 1);
                break;
            // GPS tracking has no acknowledgement here: the handler message is posted right after
            // the request and sets Track_GPS with the stop button shown.
            case R.drawable.smart_vf_none://GPS智能跟踪
                cancelSelectDialog();
                GduApplication.getSingleApp().gduCommunication.gpsTrackALG(true, locationHelper);
                handler.obtainMessage(resId[index]).sendToTarget();
                break;
            case R.drawable.smart_gesture_control_easy://手势
                // Refused while ZorroRealControlActivity.tag is 3, with the
                // Label_RecordingNotGestrue toast.
                if (ZorroRealControlActivity.tag == 3) {
                    Toast.makeText(context, R.string.Label_RecordingNotGestrue, Toast.LENGTH_SHORT).show();
                    return;
                }
                cancelSelectDialog();
                //先改变ALGType 再发送消息，因为消息中更新了UI
                GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Gesture;
                if (onTrackTypeListener != null) {
                    onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Gesture);
                }
                GduApplication.getSingleApp().gduCommunication.gestureALG(true, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        if (code == 0) {
                            // A successful start turns off continuous, timed and resized photo and
                            // zeroes DelayPhotoPosition before the handler enables the gesture UI;
                            // a failure puts the mode back to NONE.
                            GlobalVariable.continuePhoto = false;
                            GlobalVariable.timerContinuePhoto = false;
                            GlobalVariable.changePhotoSize = false;
                            GlobalVariable.DelayPhotoPosition = 0;
                            handler.obtainMessage(resId[index], null).sendToTarget();
                            handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_gestrue, 0).sendToTarget();
                        } else {
                            handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                            GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        }
                    }
                });
                break;
            case R.drawable.smart_panorama_control_easy://全景
                cancelSelectDialog();
                // Unlike gesture, panorama sets algorithmType and notifies the listener only after
                // a successful ack.
                GduApplication.getSingleApp().gduCommunication.panoramaALG((byte) 1, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        if (code == 0) {
                            GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Panorrama;
                            if (onTrackTypeListener != null) {
                                onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Panorrama);
                            }
                            handler.obtainMessage(resId[index], null).sendToTarget();
                            handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_panorama, 0).sendToTarget();
                        } else {
                            handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_BeginPanoramaErr)).sendToTarget();
                            GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        }
                    }
                });
                break;
            // No command is sent here: the guide opens with type 0, and the actual start is sent
            // from onClick's R.id.btn_smartPull.
            case R.drawable.smart_vertical_pull://垂直拉升
                if (gpsIsWeak(tv_ALGName.getText().toString())) return;
                cancelSelectDialog();
                BaiscType = 1;
                inverted_VideoTracktype = false;
                handler.obtainMessage(WhatCanPopSmartInclinedGuide,0,0).sendToTarget();//显示虚化选择框
                break;
        }
    }

    /**
     * Last state handled by getTrackResult, -1 meaning none since the last start; states 7 and 1
     * act only when it differs, and state 0 uses it to run its one-time setup.
     */
    private byte alg_StepType = -1;
    /**
     * Reacts only to code 0 frames whose first byte is 0x06: each one shows the in-progress toast
     * and refreshes the timestamp, and when no smart mode is set it also rebuilds the GPS surround
     * UI.
     */
    private SocketCallBack gpsSurrondCB = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            if (code == 0) {
                if (bean.frame_content[0] == 0x06) {//GPS环绕进行中
                    GduApplication.getSingleApp().show(context.getString(R.string.Label_GPSSurronding));
                    lastReceiverGPSSurrondData = System.currentTimeMillis();
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE//非智能模式下恢复GPS环绕界面
                    ) {
                        handler.obtainMessage(R.drawable.smart_surround_gps_smart).sendToTarget();
                        handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_surrond_gps, 0).sendToTarget();
                    }
                }
            }
        }
    };

    //根据飞机返回的算法状态恢复界面
    public void recoverUIAndData() {
        // AlgOpenType 0 means nothing runs on the aircraft: the surround panel and helper are
        // stopped, the holder scroll view is shown and the UI is cleared.
        if (GlobalVariable.AlgOpenType == 0) {
            if (ll_SurrondImg.getVisibility() == View.VISIBLE) {
                ll_SurrondImg.setVisibility(View.GONE);
                if (surrondImgHelper != null) surrondImgHelper.stop();
            }
            handler.obtainMessage(WhatVisiableHolderScrollView, true).sendToTarget();
            clearALGUI();
        } else {
            // Elements 1 to 5 of the bit array are tested in that order and only the first set one
            // is restored: 1 gesture, 2 visual surround, 3 video track, 4 vertical pull, 5
            // inverted photo. For example, with elements 1 and 3 both set, only gesture comes
            // back.
            byte[] mLAgTye = ByteUtils.getBit(GlobalVariable.AlgOpenType);
            if (mLAgTye[1] == (byte) 0x01) {
                GlobalVariable.continuePhoto = false;
                GlobalVariable.timerContinuePhoto = false;
                GlobalVariable.changePhotoSize = false;
                handler.obtainMessage(R.drawable.smart_gesture_control_easy, null).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_gestrue, 0).sendToTarget();
            } else if (mLAgTye[2] == (byte) 0x01) {
                // Surround and track are restored with arg2 2 so the handler skips the
                // select-target prompt; track passes obj true, which lands in its
                // waiting-for-target branch.
                handler.obtainMessage(R.drawable.smart_surrond_control_easy, 2, 2, false).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_surrond_video, 2).sendToTarget();
            } else if (mLAgTye[3] == (byte) 0x01) {
                handler.obtainMessage(R.drawable.smart_track_control_easy, 2, 2, true).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_track_video, 0, 2).sendToTarget();
            } else if (mLAgTye[4] == (byte) 0x01) {
                handler.obtainMessage(R.drawable.smart_vertical_pull).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_vertical, 0).sendToTarget();
            } else if (mLAgTye[5] == (byte) 0x01) {
                handler.obtainMessage(R.drawable.smart_inverted_photo, null).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_inverted, 0).sendToTarget();
            }
        }
    }


    /**
     * 是否可触摸屏幕
     *
     * @param isTouchAble
     */
    public void setCanTouchAbel(boolean isTouchAble) {
        selectTargetView.setTouchAble(isTouchAble);
    }

    /**
     * 关闭视频跟踪
     *
     * @param isUIACK 失败时是否提示
     */
    public void closeTrack(final boolean isUIACK) {
        // Command byte 2 on the video-track channel; the ack updates no UI here, and a failure
        // toasts only when isUIACK is true.
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 2,
                (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        if (code != 0 && isUIACK) {
                            handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_stopFollowErr)).sendToTarget();
                        }
                    }
                });
    }

    /**
     * 关闭环绕
     *
     * @param isUIACK 失败时是否提示
     */
    public void closeSurrondImg(final boolean isUIACK) {
        // Command byte 6 on the same channel; like closeTrack, only failures produce feedback, and
        // only when isUIACK is true.
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 6,
                (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        RonLog.LogE("closeTrack:" + code);
                        if (code != 0 && isUIACK) {
                            handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_stopFollowErr)).sendToTarget();
                        }
                    }
                });

    }

    /**
     * 清除所有UI和恢复数据
     */
    public void clearALGUI() {
        // Touches views, so it has to run on the handler's thread; it does not notify
        // onTrackTypeListener, so callers that need the NONE notification send it themselves.
        stopButton.setVisibility(View.GONE);
        quitOutBottom.setVisibility(View.GONE);
        selectTargetView.clearDraw();
        selectTargetView.setTouchAble(false);
        // The record button background is restored only when leaving gesture mode; tag 3 and
        // isPhoto select among the three backgrounds.
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            if (ZorroRealControlActivity.tag == 3)
                ZorroRealControlActivity.video.setBackgroundResource(GlobalVariable.isPhoto ? R.drawable.selector_zorro_camera_but : R.drawable.selector_zorro_video_but);
            else
                ZorroRealControlActivity.video.setBackgroundResource(GlobalVariable.isPhoto ? R.drawable.selector_zorro_camera_but : R.drawable.normal_video);
        }
        smartIcon.setImageResource(R.drawable.smart_shot_icon);
        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
    }

    /**
     * 关闭智能视频跟踪
     *
     * @param isUIACK
     */
    public void cancleTrack(final boolean isUIACK) {
        // Command byte 4; on success with isUIACK, message 3 follows after 200 ms and swaps the
        // stop button for the quit button and stops the drawn track.
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 4,
                (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        RonLog.LogE("cancleTrack");
                        if ((code == 0)) {
                            if (isUIACK) {
                                handler.sendEmptyMessageDelayed(3, 200);
                            }
                        } else {
                            if (isUIACK) {
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_stopFollowErr)).sendToTarget();
                            }
                        }
                    }
                });
    }

    /**
     * 取消 环绕
     */
    public void stopSurrond(final boolean isUIACK) {
        // Command byte 8 stops visual surround; on success message 3 is sent at once rather than
        // delayed as in cancleTrack.
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 8,
                (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        if (code == 0) {
                            if (isUIACK) {
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            if (isUIACK) {
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_stopSurroundErr)).sendToTarget();
                            }
                        }
                    }
                });
    }


    /**
     * 停止全景
     *
     * @param isUIACK 正在使用UI
     */
    public void stopPanorrama(final boolean isUIACK) {
        // Sends the same panorama stop byte 2 as closePanorrama, but on success posts message 3
        // instead of the panorama-end message, so the progress overlay is not reset here.
        GduApplication.getSingleApp().gduCommunication.panoramaALG((byte) 2, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                if (code == 0) {
                    if (isUIACK) {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    if (isUIACK) {
                        handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_StopPanoramaErr)).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 关闭GPS环绕
     */
    public void stopGPSSurrond() {
        RonLog.LogE("开始停止GPS环绕 -----sam");
        // The stop request sends radius 10 and the drone height cast to short as is, unlike the
        // start in onClick, which divides the height by 10.
        GduApplication.getSingleApp().gduCommunication.gpsSurrondALG(false, (short) 10,
                (short) GlobalVariable.height_drone, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        RonLog.LogE("开始停止GPS环绕 -----sam：" + code);
                        if (code == 0) {
                            handler.obtainMessage(TOASTINDEX, context.getString(R.string.Label_HadStopGPSSurrond)).sendToTarget();
                            Message msg = handler.obtainMessage(R.drawable.smart_surround_gps_smart, Boolean.valueOf(true));
                            // The clear is delayed 500 ms after the stop toast; a failed stop
                            // gives no feedback.
                            handler.sendMessageDelayed(msg, 500);
                        }
                    }
                });
    }

    /**
     * 关闭GPS 智能跟踪
     */
    public void stopGPSTrack() {
        // The UI is cleared before the stop request and no acknowledgement is awaited, so the
        // screen resets even if the aircraft does not answer.
        clearALGUI();
        GduApplication.getSingleApp().gduCommunication.gpsTrackALG(false, locationHelper);
    }

    public void stopVerticalPull() {
        RonLog.LogE("Smart---停止垂直拉伸");
        // On success the stop message follows after 1500 ms; the handler shows the stop toast only
        // if the mode is still Vertical_pull when it runs.
        GduApplication.getSingleApp().gduCommunication.biasFly(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                RonLog.LogE("stopVerticalPull:Smart停止的ACK：" + code);
                if (code == 0) {
                    Message msg = handler.obtainMessage(R.drawable.smart_vertical_pull, Boolean.valueOf(true));
                    handler.sendMessageDelayed(msg, 1500);
                }
            }
        }, (byte) 1, (short) 0, (short) 200, (short) 0, (byte) 2, Vertical_pull_lastArg);
    }

    public void stopInvertedPull() {
        // Same request shape as stopVerticalPull with fifth byte 1 instead of 2; success posts the
        // inverted-photo stop at once.
        GduApplication.getSingleApp().gduCommunication.biasFly(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                if (code == 0) {
                    handler.obtainMessage(R.drawable.smart_inverted_photo, Boolean.valueOf(true)).sendToTarget();
                }
            }
        }, (byte) 1, (short) 0, (short) 200, (short) 0, (byte) 1, Inverted_pull_lastArg);
    }

    /**
     * 关闭全景
     */
    public void closePanorrama(final boolean isUIACK) {
        GduApplication.getSingleApp().gduCommunication.panoramaALG((byte) 2, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                if (code == 0) {
                    if (isUIACK) {
                        handler.obtainMessage(R.drawable.smart_panorama_control_easy, Boolean.valueOf(true)).sendToTarget();
                    }
                } else {
                    if (isUIACK) {
                        handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_ExitPanoramaErr)).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 关闭手势
     */
    public void closeGesture() {
        GduApplication.getSingleApp().gduCommunication.gestureALG(false, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                if (code == 0) {
                    handler.obtainMessage(R.drawable.smart_gesture_control_easy, Boolean.valueOf(true)).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_smartPull://垂直拉升/倒飞摄影确认
                // Guide distance times 10, truncated by the short cast: 3.57 becomes 35. A
                // negative result cancels the click silently.
                short distenseRadio = (short) (smartInclinedGuide.getValueDistense() * 10);
                if (distenseRadio < 0) return;
                // Exit action 0 gives camera codes 10, 6, 2 for camera actions 0, 1 and anything
                // else; any other exit action gives 9, 5, 1. Example: exit 1 with camera 1 sends
                // 5.
                int cameraType;
                //根据退出方式与相机动作组合出飞行参数
                if (smartInclinedGuide.getExitAction() == 0) {
                    if (smartInclinedGuide.getCameraAction() == 0)
                        cameraType = 10;
                    else if (smartInclinedGuide.getCameraAction() == 1)
                        cameraType = 6;
                    else
                        cameraType = 2;
                } else {
                    if (smartInclinedGuide.getCameraAction() == 0)
                        cameraType = 9;
                    else if (smartInclinedGuide.getCameraAction() == 1)
                        cameraType = 5;
                    else
                        cameraType = 1;
                }
                // Inverted photo sends angle argument 45 and fifth byte 1 with flagCallback, which
                // closes the guide on its ack; vertical pull sends 90 and byte 2 with its own
                // callback, which starts the vertical-pull UI.
                if (smartInclinedGuide.currentShowType == SmartInclinedGuide.TYPE_INVERTED_PHOTO) {//倒飞摄影
                    GduApplication.getSingleApp().gduCommunication.biasFly(flagCallback, (byte) 0,
                            distenseRadio, (short) 200, (short) 45, (byte) 1, (byte) cameraType);
                } else {
                    GduApplication.getSingleApp().gduCommunication.biasFly(new SocketCallBack() {
                        @Override
                        public void callBack(byte code, GduFrame bean) {
                            RonLog.LogE("垂飞的CODE:" + code);
                            if (code == 0) {
                                handler.obtainMessage(R.drawable.smart_vertical_pull).sendToTarget();
                                handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_vertical, 0).sendToTarget();
                            } else {
                                GduApplication.getSingleApp().show(context.getString(R.string.Label_OperationFail));
                            }
                        }
                    }, (byte) 0, distenseRadio, (short) 200, (short) 90, (byte) 2, (byte) cameraType);
                }


                break;
            case R.id.btn_SurrondGPS:
                // The radius is sent times 10 and the height divided by 10. For example, radius 20
                // sends 200, and height 500 sends 50. The callback posts the GPS surround message
                // directly, so it does not depend on index.
                GduApplication.getSingleApp().gduCommunication.gpsSurrondALG(true, (short) (surrondGpsGuid.getValueSurrondGPSRadio() * 10),
                        (short) (GlobalVariable.height_drone / 10), new SocketCallBack() {
                            @Override
                            public void callBack(byte code, GduFrame bean) {
                                if (code == 0) {
                                    handler.obtainMessage(R.drawable.smart_surround_gps_smart).sendToTarget();
                                    handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_surrond_gps, 0).sendToTarget();
                                } else {
                                    handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                                }
                            }
                        });
                break;
            case R.id.but_stop://停止跟踪
                stopSmartFunction();
                break;

            //退出跳出 按钮直接退出
            case R.id.but_quitOut:
                if (GlobalVariable.connStateEnum == (ConnStateEnum.Conn_Sucess)) {
                    // On a live link the aircraft is told to stop when AlgOpenType is neither 0
                    // nor 1, or the mode is GPS surround; otherwise only the local UI is cleared.
                    if ((GlobalVariable.AlgOpenType != 0 && GlobalVariable.AlgOpenType != 1) || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS) {
                        StopCurSmartMode();
                    } else {
                        clearALGUI();
                    }
                } else {
                    clearALGUI();
                }
                break;
        }
    }

    /**
     * When disconnected, or AlgOpenType is 0 or 1, only the local UI is reset. Otherwise the
     * drawing is cleared, touch re-enabled and the stop routed by mode; panorama and NONE have no
     * case, so nothing further is sent for them.
     */
    private void stopSmartFunction() {
        if (GlobalVariable.connStateEnum != (ConnStateEnum.Conn_Sucess) ||
                GlobalVariable.AlgOpenType == 0 || GlobalVariable.AlgOpenType == 1) {
            clearALGUI();
            return;
        }
        selectTargetView.clearDraw();
        selectTargetView.setTouchAble(true);
        switch (GlobalVariable.algorithmType) {
            case Track_VIDEO://视频跟踪的停止
                // Marking a manual stop lets getTrackResult's state 1 skip the target-lost toast
                // for this one stop.
                stopByManual = true;
                cancleTrack(true);
                break;
            case Surrond_IMG://视频环绕的停止
                stopByManual = true;
                stopSurrond(true);
                break;
            case Surrond_GPS://GPS环绕的停止
                stopGPSSurrond();
                break;
            case Track_GPS://GPS跟踪的停止
                stopGPSTrack();
                break;
            case Inverted_Photo://倒飞摄影
                stopInvertedPull();
                break;
            case Vertical_pull://垂直拉伸
                stopVerticalPull();
                break;
            case Gesture://手势控制停止
                closeGesture();
                break;
        }
    }

    /**
     * 停止当前智能模式
     */
    public void StopCurSmartMode() {
        // Uses closeTrack and closeSurrondImg, bytes 2 and 6, rather than the cancel and stop
        // bytes 4 and 8 used by stopSmartFunction. It covers panorama and NONE, has no Track_GPS
        // case, and never sets stopByManual.
        switch (GlobalVariable.algorithmType) {
            case Track_VIDEO://视频跟踪的停止
                closeTrack(true);
                break;
            case Surrond_IMG://视频环绕的停止
                closeSurrondImg(true);
                break;
            case Surrond_GPS://GPS环绕的停止
                stopGPSSurrond();
                break;
            case Inverted_Photo://倒飞摄影的停止
                stopInvertedPull();
                break;
            case Vertical_pull://垂直拉伸的停止
                stopVerticalPull();
                break;
            case Gesture://手势控制停止
                closeGesture();
                break;
            case Panorrama://全景
                closePanorrama(true);
                break;
            case NONE:
                clearALGUI();
                break;
        }
    }

    /**
     * 选框回调
     * 获取图传返回的坐标
     */
    private SelectTargetView.OnSelectCallBack onselectCb = new SelectTargetView.OnSelectCallBack() {
        @Override
        public void onSelect(Point startP, Point endP) {
            if (startP == null || endP == null) return;
            // Detection runs when both sides are at least 90 px, or when both points are equal, a
            // single tap. Example: 120×95 detects, 100×50 is rejected with a toast, and (200,200)
            // to (200,200) detects.
            if (!(Math.abs(endP.x - startP.x) < 90 || Math.abs(endP.y - startP.y) < 90)
                    || (startP.x == endP.x && startP.y == endP.y)) {
                //选框足够大或单点选择时进行识别
                detectTarget(startP.x, startP.y, endP.x, endP.y);
            } else {
                GduApplication.getSingleApp().show(context.getString(R.string.Label_SelectTargetTooSmall));
                selectTargetView.clearDraw();
            }
        }
    };

    /**
     * Message codes sharing the handler with drawable and view ids; TOASTINDEX messages must carry
     * an obj whose toString is the toast text.
     */
    private final int WhatVisiableHolderScrollView = 0X198;
    private final int TOASTINDEX = 99;
    private final int WhatVisiableSurrondImgView = 0X200;
    private final int WhatFlyAwayNeedRetrtSelectTarget = 0x201;


    private Dialog dialog;
    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * this helper; socket callbacks go through it for UI work. Cases are told apart by what and
     * often by whether obj is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.drawable.smart_panorama_control_easy://全景
                    // A null obj starts the progress overlay; any non-null obj ends the panorama,
                    // resets the bar to 0 and the icon to -90 degrees, and reports NONE.
                    if (msg.obj == null) {//显示全景进度
                        rl_panoramView.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);
                    } else {//结束全景并恢复界面
                        clearALGUI();
                        selectTargetView.setTouchAble(false);
                        rl_panoramView.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.GONE);
                        stopButton.setVisibility(View.GONE);
                        smartIcon.setImageResource(R.drawable.smart_shot_icon);
                        panoramProgress.setProgress(0);
                        panoramIv.setRotation(-90);
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        if (onTrackTypeListener != null) {
                            onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.NONE);
                        }
                    }
                    break;
                // Target locked: selection is disabled and only the stop button is offered.
                case 2:
                    selectTargetView.setTouchAble(false);
                    stopButton.setVisibility(View.VISIBLE);
                    quitOutBottom.setVisibility(View.GONE);
                    break;
                // Returns to target selection: the stop button is hidden, the drawn track is
                // stopped and the surround panel and its helper are shut down if shown.
                case 3:
                    stopButton.setVisibility(View.GONE);
                    selectTargetView.stopTrack();
                    quitOutBottom.setVisibility(View.VISIBLE);
                    if (ll_SurrondImg.getVisibility() == View.VISIBLE) {
                        ll_SurrondImg.setVisibility(View.GONE);
                        if (surrondImgHelper != null) {
                            surrondImgHelper.stop();
                        }
                    }
                    break;
                // Full exit from a tracking mode, including the NONE notification that clearALGUI
                // alone does not send.
                case 4:
                    stopButton.setVisibility(View.GONE);
                    clearALGUI();
                    smartIcon.setImageResource(R.drawable.smart_shot_icon);
                    GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                    if (onTrackTypeListener != null) {
                        onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.NONE);
                    }
                    break;
                case TOASTINDEX:
                    GduApplication.getSingleApp().show(msg.obj.toString());
                    break;
                case WhatCanPopSmartInclinedGuide: //显示虚化选择框
                    if(msg.obj==null){
                        if(smartInclinedGuide==null)
                            smartInclinedGuide = new SmartInclinedGuide(context, VideoTrackeHelper.this, onSmartInclinedGuideListener);
                        // The guide is built once with this helper and
                        // onSmartInclinedGuideListener; arg1 picks its type, 0 from vertical pull
                        // in doSelect and 1 from the smart-photo cycle frames.
                        smartInclinedGuide.show((byte) msg.arg1);
                    }else{
                        if(smartInclinedGuide!=null)
                            smartInclinedGuide.dismiss();
                    }

                    selectTargetView.clearDraw();
                    break;
                // Tracking has started: the stop button is shown, and in visual surround the
                // slider is put at 700, 200 past the midpoint, and the helper is started with
                // matching arguments, since setProgress does not reach the slider listener.
                case 101:
                    stopButton.setVisibility(View.VISIBLE);
                    quitOutBottom.setVisibility(View.GONE);
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                        ll_SurrondImg.setVisibility(View.VISIBLE);
                        seekBar_surrond.setProgress(700);
                        if (surrondImgHelper == null) {
                            surrondImgHelper = new SurrondImgHelper();
                        }
                        surrondImgHelper.start();
                        surrondImgHelper.updateArgs(true, (short) 200);
                    }
                    break;
                case WhatVisiableSurrondImgView:
                    if ((boolean) msg.obj) {
                        ll_SurrondImg.setVisibility(View.VISIBLE);
                    } else {
                        ll_SurrondImg.setVisibility(View.GONE);
                    }
                    break;

                case 102:
                    selectTargetView.clearDraw();
                    GduApplication.getSingleApp().show(context.getString(R.string.Label_TrackVideoErr));
                    break;
                case 203:
                    // Example: arg1 3 and arg2 12 give 0.25, so the bar shows 25 and the icon
                    // turns to 0 degrees; a full 1.0 turns it to 270.
                    float progress = (float) msg.arg1 / (float) msg.arg2;
                    panoramProgress.setProgress(100 * progress);
                    panoramIv.animate().rotation(360 * progress - 90);
                    break;
                // obj must be a non-null Boolean; it is passed for both parameters of
                // showHolderScrollView.
                case WhatVisiableHolderScrollView:
                    ((ZorroRealControlActivity) context).showHolderScrollView((Boolean) msg.obj, (Boolean) msg.obj);
                    break;
                case WhatCloseObstacle:
                    GlobalVariable.hadShowObstacle = false;
                    EventBus.getDefault().post(new ObstacleStateEvnet(false));
                    break;

                case R.drawable.smart_surrond_control_easy:
                    GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Surrond_IMG;
                    if (onTrackTypeListener != null) {
                        onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Surrond_IMG);
                    }
                    selectTargetView.setTouchAble(true);
                    quitOutBottom.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                    // arg2 2 marks a restore from recoverUIAndData, so the select-target prompt is
                    // skipped.
                    if (msg.arg2 != 2)
                        GduApplication.getSingleApp().show(context.getString(R.string.Label_PleaseSelectTarget));

                    break;

                case R.drawable.smart_surround_gps_smart:
                    // Any non-null obj means stop; a null obj means the start was acknowledged, so
                    // the mode is set and the GPS guide dismissed.
                    if (msg.obj != null) {//需要停止
                        clearALGUI();
                    } else {//开启GPS环绕
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Surrond_GPS;
                        if (onTrackTypeListener != null) {
                            onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Surrond_GPS);
                        }
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);
                        if (surrondGpsGuid != null)
                            surrondGpsGuid.dismiss();
                    }
                    break;
                case R.drawable.smart_track_control_easy:
                    // obj must be a non-null Boolean: true waits for a target with touch on, false
                    // is tracking with the stop button shown.
                    if ((boolean) msg.obj) {//等待选择目标
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_VIDEO;
                        if (onTrackTypeListener != null) {
                            onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Track_VIDEO);
                        }
                        selectTargetView.setTouchAble(true);
                        quitOutBottom.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                        if (msg.arg2 != 2)
                            GduApplication.getSingleApp().show(context.getString(R.string.Label_PleaseSelectTarget));

                    } else {//跟踪中 显示停止按钮
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_VIDEO;
                        if (onTrackTypeListener != null) {
                            onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Track_VIDEO);
                        }
                        selectTargetView.setTouchAble(false);
                        quitOutBottom.setVisibility(View.GONE);
                        stopButton.setVisibility(View.VISIBLE);
                    }
                    break;
                // arg1 carries the drawable id for the smart icon.
                case R.id.iv_smart_icon:
                    smartIcon.setImageResource(msg.arg1);
                    break;
                case R.drawable.smart_vf_none:
                    GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_GPS;
                    if (onTrackTypeListener != null) {
                        onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Track_GPS);
                    }
                    stopButton.setVisibility(View.VISIBLE);
                    quitOutBottom.setVisibility(View.GONE);
                    break;
                case R.drawable.smart_vertical_pull:
                    // A null obj starts vertical pull; any non-null obj ends it. The guide is
                    // dismissed in both branches when it is showing.
                    if (msg.obj == null) {
                        GduApplication.getSingleApp().show(context.getString(R.string.Toast_beginVerticalFly));
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Vertical_pull;
                        if (onTrackTypeListener != null) {
                            onTrackTypeListener.onTrackType(GlobalVariable.algorithmType);
                        }
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);
                        if (smartInclinedGuide != null && smartInclinedGuide.isShow)
                            smartInclinedGuide.dismiss();
                    } else {
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull) {
                            GduApplication.getSingleApp().show(context.getString(R.string.Toast_StopVerticalFly));
                        }
                        clearALGUI();
                        smartIcon.setImageResource(R.drawable.smart_shot_icon);
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        if (smartInclinedGuide != null && smartInclinedGuide.isShow)
                            smartInclinedGuide.dismiss();
                    }

                    break;
                case R.drawable.smart_inverted_photo:
                    if (msg.obj == null) {//开启倒飞摄影
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Inverted_Photo;
                        if (onTrackTypeListener != null) {
                            onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Inverted_Photo);
                        }
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);
                    } else {
                        GduApplication.getSingleApp().show(context.getString(R.string.Toast_stopInverted));
                        clearALGUI();
                        smartIcon.setImageResource(R.drawable.smart_shot_icon);
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        if (smartInclinedGuide != null && smartInclinedGuide.isShow)
                            smartInclinedGuide.dismiss();
                    }

                    break;
                case R.drawable.smart_gesture_control_easy://手势
                    // Starting gesture posts a GestureEvent on EventBus and swaps the record
                    // button to a gesture background chosen by isPhoto; stopping restores the
                    // normal background and reports NONE.
                    if (msg.obj == null) {//开启手势
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Gesture;
                        if (onTrackTypeListener != null) {
                            onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Gesture);
                        }
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new GestureEvent());
                        if (GlobalVariable.isPhoto) {
                            ZorroRealControlActivity.video.setBackgroundResource(R.drawable.smart_gesture_photo_mode);

                        } else {
                            ZorroRealControlActivity.video.setBackgroundResource(R.drawable.smart_gesture_video_default_mode);

                        }
                        GduApplication.getSingleApp().show(context.getResources().getString(R.string.Toast_HadOpenGesture));
                    } else {//关闭手势 恢复界面
                        clearALGUI();
                        if (ZorroRealControlActivity.tag == 3)
                            ZorroRealControlActivity.video.setBackgroundResource(GlobalVariable.isPhoto ? R.drawable.selector_zorro_camera_but : R.drawable.selector_zorro_video_but);
                        else
                            ZorroRealControlActivity.video.setBackgroundResource(GlobalVariable.isPhoto ? R.drawable.selector_zorro_camera_but : R.drawable.normal_video);

                        GduApplication.getSingleApp().show(context.getString(R.string.Toast_stopGesture));
                        smartIcon.setImageResource(R.drawable.smart_shot_icon);
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        if (onTrackTypeListener != null) {
                            onTrackTypeListener.onTrackType(GlobalVariable.algorithmType);
                        }
                    }
                    break;
                // Puts BaiscType back to 2 so the next phase-2 frame does not prompt again, and
                // re-enables selection with an empty frame.
                case WhatFlyAwayNeedRetrtSelectTarget:
                    BaiscType = 2;
                    selectTargetView.clearDraw();
                    selectTargetView.setTouchAble(true);
                    break;
            }
        }
    };

    /**
     * 全景拍摄进度的回调
     */
    private SocketCallBack panoramaCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            // Only code 0 frames are read: byte 0 selects progress, success or failure, and bytes
            // 1 and 2 become the handler's arg1 and arg2 for progress. Success and failure both
            // end with the panorama-end message.
            if (code == 0) {
                switch (bean.frame_content[0]) {
                    case 0://拍摄进度
                        handler.obtainMessage(203, bean.frame_content[1], bean.frame_content[2]).sendToTarget();
                        break;
                    case 1://拍摄成功
                        handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_TakePhotoSuccess)).sendToTarget();
                        handler.obtainMessage(R.drawable.smart_panorama_control_easy, Boolean.valueOf(true)).sendToTarget();
                        break;
                    case 2:
                    case 3:
                    case 4://拍摄失败
                        handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_TakePhotoErr)).sendToTarget();
                        handler.obtainMessage(R.drawable.smart_panorama_control_easy, Boolean.valueOf(true)).sendToTarget();
                        break;
                }
            }
        }
    };

    /**
     * 框选后进行算法识别
     *
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     */
    public void detectTarget(int startX, int startY, int endX, int endY) {
        // The gate uses AlgorithmMark's flags, not GlobalVariable.algorithmType: with the GPS
        // track, video track or gesture flag set, the selection is refused with a toast and touch
        // stays enabled.
        switch (checkAlgorithmStatus()) {
            case Track_GPS:
            case Track_VIDEO:
                selectTargetView.setTouchAble(true);
                Toast.makeText(context, R.string.Label_follow_NotClose, Toast.LENGTH_SHORT).show();
                return;
            case Gesture:
                selectTargetView.setTouchAble(true);
                Toast.makeText(context, R.string.Label_Gesture_NotClose, Toast.LENGTH_SHORT).show();
                return;
        }

        //将屏幕坐标转换为视频坐标
        List<Short> videoLocation = rectUtil.screenPoint2VideoArg(startX, endX, startY, endY);
        // The screen box is converted with arguments in the order startX, endX, startY, endY.
        // Track sends command byte 3 and surround byte 7, both posting 102 on failure. Inverted
        // photo and vertical pull send a video location, and any other mode sends nothing.
        switch (GlobalVariable.algorithmType) {
            case Track_VIDEO:
                //视频跟踪：发送框选区域
                GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 3,
                        videoLocation.get(0), videoLocation.get(1),
                        videoLocation.get(2), videoLocation.get(3), new SocketCallBack() {
                            @Override
                            public void callBack(byte code, GduFrame bean) {
                                if (code != 0) {
                                    handler.sendEmptyMessage(102);
                                }
                            }
                        });
                break;
            case Surrond_IMG:
                //视觉环绕：发送框选区域
                GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 7,
                        videoLocation.get(0), videoLocation.get(1),
                        videoLocation.get(2), videoLocation.get(3), new SocketCallBack() {
                            @Override
                            public void callBack(byte code, GduFrame bean) {
                                if (code != 0) {
                                    handler.sendEmptyMessage(102);
                                }
                            }
                        });
                break;
            case Inverted_Photo:
            case Vertical_pull:
                GduApplication.getSingleApp().gduCommunication.videoLocation(true, flagCallback, videoLocation.get(0), videoLocation.get(1),
                        videoLocation.get(2), videoLocation.get(3));
                break;
        }
    }

    /**
     * Shared by the inverted-photo biasFly and by videoLocation. Only a successful ack whose
     * command is CMD_BIAS_FLY toasts and closes the guide; any failed ack shows the
     * operation-failed toast.
     */
    private SocketCallBack flagCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            if (code == 0) {
                if (bean.frame_CMD == GduCommunication.CMD_BIAS_FLY) {
                    GduApplication.getSingleApp().show(context.getString(R.string.Toast_beginInverted));
                    handler.obtainMessage(WhatCanPopSmartInclinedGuide, Boolean.valueOf(true)).sendToTarget();//关闭虚化选择框

                }
            } else {
                GduApplication.getSingleApp().show(context.getString(R.string.Label_OperationFail));
            }
        }
    };
    /**
     * Cycle code 50 frames are used only in video track or visual surround mode: byte 0 is the
     * state and bytes 1 to 8 four shorts for the box.
     */
    private SocketCallBack videoTrackCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO ||
                    GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                RonLog.LogE("code:" + code + ":" + bean.frame_content[0]);
                getTrackResult(bean.frame_content[0], ByteUtilsLowBefore.byte2short(bean.frame_content, 1),
                        ByteUtilsLowBefore.byte2short(bean.frame_content, 3),
                        ByteUtilsLowBefore.byte2short(bean.frame_content, 5),
                        ByteUtilsLowBefore.byte2short(bean.frame_content, 7));
            }
        }
    };

    /**
     * Cycle code 52: the first byte is handed to the target view as its type, again only in video
     * track or visual surround mode.
     */
    private SocketCallBack trackTargetTypeCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO ||
                    GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                selectTargetView.setTargetType(bean.frame_content[0]);
            }
        }
    };
    private boolean isOnDismiss = false;
    private SmartInclinedGuide.OnSmartInclinedGuideListener onSmartInclinedGuideListener = new SmartInclinedGuide.OnSmartInclinedGuideListener() {
        @Override
        public void onDismiss() {
            // When the guide is dismissed, a videoLocation off request with a zero box is sent; on
            // success, selection is reopened after 500 ms through
            // WhatFlyAwayNeedRetrtSelectTarget.
            isOnDismiss = true;
            RonLog.LogE("onSmartInclinedGuideListener =========onDismiss");
            GduApplication.getSingleApp().gduCommunication.videoLocation(false, new SocketCallBack() {
                @Override
                public void callBack(byte code, GduFrame bean) {
                    if (code == 0){
                        handler.sendEmptyMessageDelayed(WhatFlyAwayNeedRetrtSelectTarget,500);
                    }
                }
            }, (short) 0, (short) 0, (short) 0, (short) 0);
        }
    };

    /**
     * Set by stopSmartFunction for video track and visual surround, cleared by getTrackResult's
     * state 1 after it skips the loss toast.
     */
    private boolean stopByManual = false;
    private byte Inverted_pull_lastArg, Vertical_pull_lastArg;

    /**
     * 获取算法的跟踪结果
     *
     * @param state
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    private void getTrackResult(byte state, short x1, short y1, short x2, short y2) {
        // States 7 and 1 act only on a change of alg_StepType. States 0, 3 and 4 redraw the box
        // each frame and 9 draws it in red. States 2 and 5 only toast, and any other state is
        // ignored. Example sequence 5, 0, 0, 1: detected toast; the first 0 does its setup and
        // draws; the second 0 only redraws; 1 restores the scroll view and stops.
        Log.d("zhangsan", "state---->" + state + "  alg_step---->" + alg_StepType);
        switch (state) {
            //算法结束
            case 7:
                // On the first end state, video track and visual surround restore the scroll view
                // and leave the stop state; every mode then gets the full reset, message 4, after
                // 500 ms.
                if (alg_StepType != state) {
                    alg_StepType = state;
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                        handler.obtainMessage(WhatVisiableHolderScrollView, Boolean.valueOf(true)).sendToTarget();
                        handler.sendEmptyMessage(3);
                    }
                    handler.sendEmptyMessageDelayed(4, 500);
                }
                break;

            //飞行高度过低
            case 9:
                // Flying too low draws the box in red, hides the surround panel, toasts, and
                // switches to the locked layout if the stop button is not yet shown.
                alg_StepType = state;
                //把tmpARG转换为目标相对屏幕大小
                List<Short> pos3 = rectUtil.videoPoint2ScreenArg(x1, y1, x2, y2);
                selectTargetView.updateUiWithRed(pos3.get(0), pos3.get(1), pos3.get(2), pos3.get(3));
                handler.obtainMessage(WhatVisiableSurrondImgView, Boolean.valueOf(false)).sendToTarget();
                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.fly_altitude_low)).sendToTarget();
                if (stopButton.getVisibility() != View.VISIBLE)
                    handler.sendEmptyMessage(2);
                break;

            //正在跟踪中
            case 0:
                // The setup runs only on the first 0 after another state in video track or visual
                // surround: the scroll view is hidden and message 101 is scheduled after 300 ms;
                // visual surround with its panel hidden also schedules 101 and shows the panel.
                if (alg_StepType != 0 && (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG)) {
                    handler.obtainMessage(WhatVisiableHolderScrollView, Boolean.valueOf(false)).sendToTarget();
                    if (stopButton.getVisibility() != View.VISIBLE) {
                        RonLog.LogE("发送101==================");
                        handler.sendEmptyMessageDelayed(101, 300);
                    }
                    if (ll_SurrondImg.getVisibility() != View.VISIBLE && GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                        handler.sendEmptyMessageDelayed(101, 300);
                        handler.obtainMessage(WhatVisiableSurrondImgView, Boolean.valueOf(true)).sendToTarget();
                    }
                }
                List<Short> posTrack = rectUtil.videoPoint2ScreenArg(x1, y1, x2, y2);
                selectTargetView.updateUi(posTrack.get(0), posTrack.get(1), posTrack.get(2), posTrack.get(3));
                alg_StepType = 0;
                break;

            //跟踪停止
            case 1:
                // Outside video track and visual surround, the box is zeroed and the track
                // stopped. Inside them, the loss toast appears unless the stop was manual, and
                // message 3 is sent only when the stop button is showing.
                if (alg_StepType != state) {
                    alg_StepType = state;

                    handler.obtainMessage(WhatVisiableHolderScrollView, Boolean.valueOf(true)).sendToTarget();
                    if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Track_VIDEO && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Surrond_IMG) {
                        RonLog.LogE("停止跟踪了================");
                        selectTargetView.updateUi(0, 0, 0, 0);
                        selectTargetView.stopTrack();
                    } else {
                        if (!stopByManual) {
                            if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_margetLoss_stop_surrond)).sendToTarget();
                            }
                            else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO) {
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_margetLoss_stop_track)).sendToTarget();
                            }
                        }else {
                            stopByManual=false;
                        }
                        if (stopButton.getVisibility() == View.VISIBLE)
                            handler.sendEmptyMessage(3);
                    }

                }
                break;

            //目标丢失
            case 2:
                // The loss toast is skipped in vertical pull and inverted photo, but the box is
                // cleared in every mode.
                alg_StepType = state;
                if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Vertical_pull && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Inverted_Photo)
                    handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_margetLoss)).sendToTarget();
                selectTargetView.updateUi(0, 0, 0, 0);
                break;

            //重新获取目标
            case 3:
                alg_StepType = state;
                //把tmpARG转换为目标相对屏幕大小
                List<Short> pos = rectUtil.videoPoint2ScreenArg(x1, y1, x2, y2);
                selectTargetView.updateUi(pos.get(0), pos.get(1), pos.get(2), pos.get(3));
                if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Vertical_pull && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Inverted_Photo)
                    handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_margetReGet)).sendToTarget();
                break;
            // State 4 only redraws the box and leaves alg_StepType unchanged.
            case 4:
                List<Short> pos2 = rectUtil.videoPoint2ScreenArg(x1, y1, x2, y2);
                selectTargetView.updateUi(pos2.get(0), pos2.get(1), pos2.get(2), pos2.get(3));
                break;

            //已识别目标
            case 5:
                // Records the detection and toasts it, except in vertical pull and inverted photo.
                alg_StepType = state;
                if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Vertical_pull && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Inverted_Photo)
                    handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_DetectedTarget)).sendToTarget();
                break;
        }
    }

    /**
     * Callback for mode changes; this class calls onTrackType with the new mode, including NONE on
     * several exits.
     */
    public interface onTrackTypeListener {
        void onTrackType(AlgorithmMark.AlgorithmType algType);

        void closeAlgorith(AlgorithmMark.AlgorithmType algType);
    }

    /**
     * Flags are tested in a fixed priority order and the first set one wins: with both Surrond_IMG
     * and Panorrama set, Surrond_IMG is returned. NONE is returned when none of the six flags is
     * set.
     */
    public AlgorithmMark.AlgorithmType checkAlgorithmStatus() {
        if (AlgorithmMark.getSingleton().Track_GPS) {
            return AlgorithmMark.AlgorithmType.Track_GPS;
        }
        if (AlgorithmMark.getSingleton().Track_VIDEO) {
            return AlgorithmMark.AlgorithmType.Track_VIDEO;
        }
        if (AlgorithmMark.getSingleton().Gesture) {
            return AlgorithmMark.AlgorithmType.Gesture;
        }
        if (AlgorithmMark.getSingleton().Surrond_IMG) {
            return AlgorithmMark.AlgorithmType.Surrond_IMG;
        }
        if (AlgorithmMark.getSingleton().Surrond_GPS) {
            return AlgorithmMark.AlgorithmType.Surrond_GPS;
        }
        if (AlgorithmMark.getSingleton().Panorrama) {
            return AlgorithmMark.AlgorithmType.Panorrama;
        }

        return AlgorithmMark.AlgorithmType.NONE;
    }

    /**
     * GPS信号是否过弱（当前不做限制）
     *
     * @param smartType
     * @return
     */
    private boolean gpsIsWeak(String smartType) {
        // Returns false for any argument, so the GPS checks in doSelect never stop a mode from
        // starting.
        return false;
    }
}
