/*
 * Drives the smart-shooting features of the real-control screen: a picker dialog whose clicks send
 * algorithm start commands through GduApplication's gduCommunication, a target-box view whose
 * drawn rectangles are converted to video coordinates and sent, and three cyclic ACK callbacks
 * whose reports become UI updates. All view changes go through one Handler keyed by message codes,
 * some of which are drawable or view resource ids. State is shared through
 * GlobalVariable.algorithmType, which handler messages set and which most callbacks check before
 * acting, plus the local alg_StepType that dedupes repeated step reports. Stopping runs the other
 * way: a stop command is sent, and its ACK or a later step report posts messages that restore the
 * idle UI.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.evralix.AlgorithmMark;
import com.evralix._enum.RoutePlaneType;
import com.evralix.beans.ObstacleStateEvnet;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.ISelectRouteTypeView;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.RectUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.helper.LocationHelper;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.views.CircleProgressBar;
import com.evralix.views.RonToast;
import com.evralix.views.SelectTargetView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Registered as the click listener for the stop and quit buttons and for every entry of the picker
 * dialog, so onClick dispatches on the clicked view's id.
 */
public class SmartFunctionsHelper implements View.OnClickListener {

    private Activity context;
    private SelectTargetView selectTargetView;// 选择目标框的View
    private ImageView smartIcon;// 智能拍摄按钮
    private SurrondGpsGuid surrondGpsGuid;
    private RonToast toast;
    /**
     * Set just before a user-requested stop of Track_VIDEO or Surrond_IMG so that the next step-1
     * report skips the target-lost toast; getTrackResult clears it again when it consumes it.
     */
    private boolean stopByManual = false;
    private ImageView stopButton;
    private int videoTrackTypeSpace;
    public long lastReceiverGPSSurrondData;// 最后GPS环拍收到数据时间
    private ImageView quitOutBottom;//退出算法的按钮

    private onTrackTypeListener onTrackTypeListener;
    /**
     * Last step byte acted on by getTrackResult; -1 means none since the last start. Steps 0, 1
     * and 7 react only when this differs, so resetting it to -1 on a successful start makes the
     * first step-0 report rebuild the UI.
     */
    private byte alg_StepType = -1;//小助手当前所处状态

    /**
     * 显示holderScrollView的what值
     */
    private final int WhatVisiableHolderScrollView = 408;

    /**
     * 判断是否显示环拍seekBar的what值
     */
    private final int WhatVisiableSurrondImgView = 512;

    /**
     * 关闭避障开关
     */
    private final int WhatCloseObstacle = 409;

    private View ll_SurrondImg;
    private View rl_panoramView;
    private CircleProgressBar panoramProgress;
    private ImageView panoramIv;//用于画全景的图片
    private SeekBar seekBar_surrond;
    private SurrondImgHelper surrondImgHelper; //环拍的切图及编译工具类，只在开启环拍时才初始化
    private ISelectRouteTypeView iSelectRouteTypeView;//选择小助手的接口

    /**
     * Message code whose obj is shown as text via GduApplication.show; ACK callbacks use it to
     * request a toast without touching views themselves.
     */
    private final int TOASTINDEX = 99;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this helper. Message codes mix the named constants, the plain numbers 2, 3, 4, 101 and 102,
     * and resource ids, so a new code must not collide with any of them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WhatVisiableHolderScrollView:
                    ((ZorroRealControlActivity) context).showHolderScrollView(((Boolean) msg.obj), ((Boolean) msg.obj));
                    break;
                case WhatCloseObstacle:
                    GlobalVariable.hadShowObstacle = false;
                    EventBus.getDefault().post(new ObstacleStateEvnet(false));
                    break;
                // arg1 carries the drawable id to show; arg2 and obj are not read here.
                case R.id.iv_smart_icon: // 设置智能拍摄图标
                    smartIcon.setImageResource(msg.arg1);
                    break;
                case R.drawable.smart_follow:
                    // obj true means waiting for the user to draw a target: the box is touchable
                    // and quit is offered. obj false means tracking is under way: touch is off and
                    // stop is offered. Both branches mark Track_VIDEO and notify the listener.
                    if ((Boolean) msg.obj) {
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_VIDEO;
                        if (null != onTrackTypeListener) {
                            onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Track_VIDEO);
                        }
                        selectTargetView.setTouchAble(true);
                        quitOutBottom.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);

                        // recoverUIAndData posts this code with arg2 set to 2 when restoring
                        // state, so the select-target prompt stays quiet then.
                        if (msg.arg2 != 2) // 为2时不提示
                            GduApplication.getSingleApp().show(context.getString(R.string.Label_PleaseSelectTarget));
                    } else {
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_VIDEO;
                        if (null != onTrackTypeListener) {
                            onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Track_VIDEO);
                        }
                        selectTargetView.setTouchAble(false);
                        quitOutBottom.setVisibility(View.GONE);
                        stopButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.drawable.seletor_smart_surrond_gps:
                    YhLog.LogE("seletor_smart_surrond_gps");
                    // A non-null obj means GPS surround has stopped and the UI is reset; the start
                    // ACK posts this code with no obj, which enters Surrond_GPS, swaps stop for
                    // quit and closes the guide dialog.
                    if (msg.obj != null) {
                        clearALGUI();
                    } else {
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Surrond_GPS;
                        if (null != onTrackTypeListener) {
                            onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Surrond_GPS);
                        }
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);

                        if (surrondGpsGuid != null) {
                            surrondGpsGuid.dismiss();
                        }
                    }
                    break;
                // Handled exactly like the code above; stopGPSSurrond posts this one with obj true
                // so it takes the reset branch.
                case R.drawable.smart_surround_gps_smart:
                    if (msg.obj != null) {
                        clearALGUI();
                    } else {
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Surrond_GPS;
                        if (null != onTrackTypeListener) {
                            onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Surrond_GPS);
                        }
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);

                        if (surrondGpsGuid != null) {
                            surrondGpsGuid.dismiss();
                        }
                    }
                    break;

                // Unlike the follow code, obj is not read: vision surround always enters
                // target-selection mode here, and arg2 of 2 again suppresses the prompt.
                case R.drawable.smart_vision_sourround:
                    GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Surrond_IMG;
                    if (null != onTrackTypeListener) {
                        onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Surrond_IMG);
                    }
                    selectTargetView.setTouchAble(true);
                    quitOutBottom.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                    if (msg.arg2 != 2)
                        GduApplication.getSingleApp().show(context.getString(R.string.Label_PleaseSelectTarget));
                    break;

                case TOASTINDEX:
                    // obj must be non-null; its toString gives the text shown.
                    GduApplication.getSingleApp().show(msg.obj.toString());
                    break;
                // Posted by step 9 when the stop button is hidden: locks the target box and shows
                // stop so the user can end the run.
                case 2://提示框遭遇紧急状况
                    selectTargetView.setTouchAble(false);
                    stopButton.setVisibility(View.VISIBLE);
                    quitOutBottom.setVisibility(View.GONE);
                    break;
                case 3: // 取消算法

                    // Posted after a stop ACK or a target loss: shows quit in place of stop and
                    // ends the drawn track; the surround seek bar and its helper are stopped only
                    // if the bar is showing.
                    stopButton.setVisibility(View.GONE);
                    selectTargetView.stopTrack();
                    quitOutBottom.setVisibility(View.VISIBLE);

                    //停止后判断环拍是否在运行,如在运行则关闭
                    if (ll_SurrondImg.getVisibility() == View.VISIBLE) {
                        ll_SurrondImg.setVisibility(View.GONE);
                        if (null != surrondImgHelper) {
                            surrondImgHelper.stop();
                        }
                    }
                    break;
                case 4: // 取消算法后需要界面复原 ,
                    // Full reset after step 7; clearALGUI sets NONE and the default icon, and the
                    // listener is then told NONE as well.
                    stopButton.setVisibility(View.GONE);
                    clearALGUI();
                    smartIcon.setImageResource(R.drawable.smart_shot_icon);
                    GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                    if (null != onTrackTypeListener) {
                        onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.NONE);
                    }
                    break;
                case 101:
                    // Posted with a 300 ms delay from step 0 once tracking is confirmed; the
                    // surround branch below runs only for Surrond_IMG.
                    stopButton.setVisibility(View.VISIBLE);
                    quitOutBottom.setVisibility(View.GONE);

                    //当前算法为环拍时才显示环拍seekbar
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                        ll_SurrondImg.setVisibility(View.VISIBLE);
                        //初始化seekBar位置以及向上的速度
                        seekBar_surrond.setProgress(700);
                        // The helper is created on first surround and reused afterwards; message 3
                        // and recoverUIAndData only stop it.
                        if (null == surrondImgHelper) {
                            surrondImgHelper = new SurrondImgHelper();
                        }
                        surrondImgHelper.start();
                        surrondImgHelper.updateArgs(true, (short) 200);
                    }
                    break;
                case 102:
                    // Posted when a target-box command fails or times out; clears the box so the
                    // user can draw again.
                    selectTargetView.clearDraw();
                    GduApplication.getSingleApp().show(context.getString(R.string.Label_TrackVideoErr));
                    break;
                case WhatVisiableSurrondImgView:
                    // Shows or hides the surround seek bar from the Boolean in obj.
                    if ((Boolean) msg.obj)
                        ll_SurrondImg.setVisibility(View.VISIBLE);
                    else
                        ll_SurrondImg.setVisibility(View.GONE);
                    break;
            }
        }

    };
    /**
     * Option rows of the picker dialog, looked up again on each createSelectVisionType call.
     */
    private LinearLayout ll_smart_follow;
    private LinearLayout ll_smart_gps_sourround;
    private LinearLayout ll_smart_vision_sourround;
    private LinearLayout ll_samrt_flight_point;
    private LinearLayout ll_samrt_line_join;
    private LinearLayout ll_samrt_3D_modeling;
    private ImageView iv_exit;
    private LocationHelper locationHelper;
    /**
     * Activity passed to createSelectVisionType, kept so cancelSelectDialog can hide virtual keys
     * on its window; it stays null until that first call.
     */
    private Activity activity;
    private Dialog dialog;

    /**
     * Wires the target-box view, seek bar and stop and quit buttons and hides both buttons. Only
     * when gduCommunication exists does it go on to register the three cyclic ACK callbacks and
     * create rectUtil and locationHelper; otherwise it returns first and those stay null.
     */
    public SmartFunctionsHelper(Activity context, View rootView, RonToast toast, ImageView smartIcon, ImageView stopButton, ImageView quitOutBottom, ISelectRouteTypeView iSelectRouteTypeView) {
        this.toast = toast;
        this.context = context;
        this.stopButton = stopButton;

        selectTargetView = (SelectTargetView) rootView.findViewById(R.id.view_selectTargetView);
        this.smartIcon = smartIcon;
        this.stopButton.setOnClickListener(this);
        videoTrackTypeSpace = context.getResources().getDimensionPixelOffset(R.dimen.padLeft_gesture_intro_dialog);


        ll_SurrondImg = rootView.findViewById(R.id.ll_surrond_img);
        rl_panoramView = rootView.findViewById(R.id.rl_panorama);
        panoramProgress = (CircleProgressBar) rootView.findViewById(R.id.panorama_progressbar);
        panoramIv = (ImageView) rootView.findViewById(R.id.panorama_iv);

        seekBar_surrond = (SeekBar) rootView.findViewById(R.id.seekBar_Surrond_img);
        // seekBarChangeListenerSurrond, onselectCb and the socket callbacks are declared further
        // down, but as field initializers Java runs them before the constructor body, so they are
        // already non-null here.
        seekBar_surrond.setOnSeekBarChangeListener(seekBarChangeListenerSurrond);

        stopButton.setVisibility(View.GONE);
        this.iSelectRouteTypeView = iSelectRouteTypeView;
        selectTargetView.setOnSelectCallBack(onselectCb);
        this.quitOutBottom = quitOutBottom;
        this.quitOutBottom.setOnClickListener(this);
        this.quitOutBottom.setVisibility(View.GONE);
        if (GduApplication.getSingleApp().gduCommunication == null)
            return;
//        开启选择目标监听回调
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 50, videoTrackCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 61, gpsSurrondCB);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 52, trackTargetTypeCallback);


        rectUtil = new RectUtil();
        locationHelper = new LocationHelper(context);
        locationHelper.initData();
    }

    private RectUtil rectUtil;


    /**
     * Forwards the first content byte to the target view as the target type; ignored unless
     * Track_VIDEO or Surrond_IMG is current, and the timeout flag is not checked.
     */
    private SocketCallBack trackTargetTypeCallback = new SocketCallBack() {
        @Override
        public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
            if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                selectTargetView.setTargetType(ackFrame.frame_content[0]);
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarChangeListenerSurrond = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
            // Maps the bar around a centre of 500: the flag is true above the centre and the short
            // is the distance from it. Progress 300 gives (false, 200), 800 gives (true, 300), and
            // 500 gives (false, 0). Only user drags count, and only once surrondImgHelper exists.
            if (fromUser && null != surrondImgHelper)
                surrondImgHelper.updateArgs(progress > 500, (short) (progress < 500 ? 500 - progress : progress - 500));
        }
    };

    /**
     * Only one listener is held, and a new call replaces the old one; it may be null, which every
     * caller here checks.
     */
    public void setOnTrackTypeListener(SmartFunctionsHelper.onTrackTypeListener listener) {
        this.onTrackTypeListener = listener;
    }

    /**
     * 替身activity调用 请求位置权限的回调
     * @param perssionCode
     */
    public void onRequestPermissionsResult(int perssionCode) {
        // Only request code 909 is forwarded to locationHelper; other codes are ignored.
        if (perssionCode == 909)
            locationHelper.hadGetPerssion();
    }

    /**
     * onTrackType is called from the handler each time this helper sets algorithmType, including
     * NONE on a full reset.
     */
    public interface onTrackTypeListener {
        public void onTrackType(AlgorithmMark.AlgorithmType flag);
        public void closeAlgorith(AlgorithmMark.AlgorithmType type);
    }


    private SelectTargetView.OnSelectCallBack onselectCb = new SelectTargetView.OnSelectCallBack() {

        /**
         * 当用户选择目标框的时候执行
         */
        @Override
        public void onSelect(Point pStart, Point pEnd) {
            // Either point null means no rectangle, so nothing is sent.
            if (pStart == null || pEnd == null)
                return;
            // A box narrower or shorter than 90 px is rejected with a toast and cleared, except a
            // single tap with equal points, which is forwarded as a zero-size box. For example
            // 120x60 is rejected, while 120x120 and a tap at (40,40) are sent.
            if (Math.abs(pEnd.x - pStart.x) < 90 || Math.abs(pEnd.y - pStart.y) < 90) {
                if(pStart.x == pEnd.x && pStart.y == pEnd.y){
                    detectTarget(pStart.x, pStart.y, pEnd.x, pEnd.y);
                }else{
                    GduApplication.getSingleApp().show(context.getString(R.string.Label_SelectTargetTooSmall));
                    selectTargetView.clearDraw();
                }
            } else {
                // 所选目标框大于规定尺寸
                detectTarget(pStart.x, pStart.y, pEnd.x, pEnd.y);
            }
        }

    };

    /**
     * 选择目标框以后的操作。
     *
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     */
    public void detectTarget(int startX, int startY, int endX, int endY) {

        // checkAlgorithmStatus reads AlgorithmMark flags, not GlobalVariable.algorithmType; while
        // a follow flag is set, the new box is not sent and a not-closed toast is shown instead.
        switch (checkAlgorithmStatus()) {
            case Track_VIDEO:
            case Track_GPS:
                selectTargetView.setTouchAble(true);
                Toast.makeText(context, R.string.Label_follow_NotClose, Toast.LENGTH_SHORT).show();
                break;
            default:
                // 顶点都转成short类型，
                List<Short> shorts = rectUtil.screenPoint2VideoArg(startX, endX, startY, endY);
                // Command byte 3 carries a box for Track_VIDEO and 7 for Surrond_IMG; any other
                // algorithmType sends nothing. Only a non-zero timeout flag in the ACK is acted
                // on, through message 102.
                switch (GlobalVariable.algorithmType) {
                    case Track_VIDEO:
                        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 3,
                                shorts.get(0), shorts.get(1), shorts.get(2), shorts.get(3),
                                new SocketCallBack() {

                                    @Override
                                    public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
                                        if (isTimeoutFail != 0)
                                            handler.sendEmptyMessage(102);
                                    }
                                });
                        break;
                    case Surrond_IMG:
                        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 7,
                                shorts.get(0), shorts.get(1), shorts.get(2), shorts.get(3),
                                new SocketCallBack() {

                                    @Override
                                    public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
                                        if (isTimeoutFail != 0)
                                            handler.sendEmptyMessage(102);
                                    }
                                });
                        break;
                }
                break;
        }
    }

    /**
     * 判断当前有什么算法
     *
     * @return
     */
    public AlgorithmMark.AlgorithmType checkAlgorithmStatus() {
        // Flags are checked in a fixed order and the first one set wins; if Track_GPS and
        // Track_VIDEO are both set, the result is Track_GPS.
        if (AlgorithmMark.getSingleton().Track_GPS)
            return AlgorithmMark.AlgorithmType.Track_GPS;

        if (AlgorithmMark.getSingleton().Track_VIDEO)
            return AlgorithmMark.AlgorithmType.Track_VIDEO;

        if (AlgorithmMark.getSingleton().Gesture)
            return AlgorithmMark.AlgorithmType.Gesture;

        if (AlgorithmMark.getSingleton().Surrond_IMG)
            return AlgorithmMark.AlgorithmType.Surrond_IMG;

        if (AlgorithmMark.getSingleton().Surrond_GPS)
            return AlgorithmMark.AlgorithmType.Surrond_GPS;

        if (AlgorithmMark.getSingleton().Panorrama)
            return AlgorithmMark.AlgorithmType.Panorrama;
        return AlgorithmMark.AlgorithmType.NONE;
    }


    /**
     * 从飞行器的返回的数据对目标框作出相应的操作。
     *
     * @param step   选择目标以或追踪视频框的状态。
     * @param startX 起始点x坐标
     * @param startY 起始点y坐标
     * @param endX   结束点x坐标
     * @param endY   结束点y坐标
     */
    private void getTrackResult(byte step, short startX, short startY, short endX, short endY) {
        // Step bytes without a case below are ignored and leave alg_StepType unchanged.
        switch (step) {
            case 0:
                // The UI reset runs only on entering step 0 from another step while a target
                // algorithm is active; repeated step-0 reports just move the box. Both the stop
                // check and the surround check may schedule message 101.
                if (alg_StepType != 0 && (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG)) {
                    //重置UI
                    handler.obtainMessage(WhatVisiableHolderScrollView, false).sendToTarget();

                    if (stopButton.getVisibility() != View.VISIBLE) {
                        handler.sendEmptyMessageDelayed(101, 300);//显示对应算法停止按钮
                    }

                    if(ll_SurrondImg.getVisibility() != View.VISIBLE && GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG){
                        handler.sendEmptyMessageDelayed(101, 300);//显示环拍算法停止按钮
                        handler.obtainMessage(WhatVisiableSurrondImgView, true).sendToTarget();//显示环拍seekbar
                    }
                }

                // Video coordinates are mapped back to screen and drawn on every step-0 report,
                // whatever the algorithm.
                List<Short> videoPoint2ScreenArg = rectUtil.videoPoint2ScreenArg(startX, startY, endX, endY);
                selectTargetView.updateUi(videoPoint2ScreenArg.get(0), videoPoint2ScreenArg.get(1),
                        videoPoint2ScreenArg.get(2), videoPoint2ScreenArg.get(3));
                alg_StepType = step;
                break;
            case 1:
                // Acts once per transition into step 1. With a target algorithm, a user stop
                // consumes stopByManual silently, otherwise the loss toast matches Surrond_IMG or
                // Track_VIDEO; message 3 follows only if stop is showing. Other algorithms just
                // blank and stop the box.
                if (alg_StepType != step) {
                    alg_StepType = step;
                    handler.obtainMessage(WhatVisiableHolderScrollView, true).sendToTarget();
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                        if (!stopByManual) {
                            if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_margetLoss_stop_surrond)).sendToTarget();

                            } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO) {
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_margetLoss_stop_track)).sendToTarget();
                            }

                        } else {
                            stopByManual = false;
                        }

                        if (stopButton.getVisibility() == View.VISIBLE)
                            handler.sendEmptyMessage(3);
                    } else {
                        selectTargetView.updateUi(0, 0, 0, 0);
                        selectTargetView.stopTrack();
                    }


                }
                break;
            case 3:
                // Redraws the box from the new coordinates; as in steps 2 and 5, the toast is
                // skipped for Vertical_pull and Inverted_Photo.
                alg_StepType = step;
                List<Short> shorts = rectUtil.videoPoint2ScreenArg(startX, startY, endX, endY);
                selectTargetView.updateUi(shorts.get(0), shorts.get(1), shorts.get(2), shorts.get(3));

                // 重新获取到目标
                if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Vertical_pull && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Inverted_Photo) {
                    handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_margetReGet)).sendToTarget();
                }
                break;
            case 2:
                alg_StepType = step;
                if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Vertical_pull && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Inverted_Photo)
                    handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_margetLoss)).sendToTarget();
                // A zero rectangle blanks the drawn box.
                selectTargetView.updateUi(0, 0, 0, 0);
                break;
            case 4:
                // Box update only: alg_StepType is left unchanged, so the transition checks of
                // steps 0, 1 and 7 still compare against the step before.
                List<Short> shortSuccess = rectUtil.videoPoint2ScreenArg(startX, startY, endX, endY);
                selectTargetView.updateUi(shortSuccess.get(0), shortSuccess.get(1), shortSuccess.get(2), shortSuccess.get(3));
                break;
            case 5:
                alg_StepType = step;
                if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Vertical_pull && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Inverted_Photo)
                    handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_DetectedTarget)).sendToTarget();
                break;
            case 9:
                // Draws the box in red, hides the surround seek bar and shows the low-altitude
                // toast; message 2 then offers stop if it is not already visible.
                alg_StepType = step;
                List<Short> shortfail = rectUtil.videoPoint2ScreenArg(startX, startY, endX, endY);
                selectTargetView.updateUiWithRed(shortfail.get(0), shortfail.get(1), shortfail.get(2), shortfail.get(3));
                handler.obtainMessage(WhatVisiableSurrondImgView, false).sendToTarget();
                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.fly_altitude_low)).sendToTarget();

                if (stopButton.getVisibility() != View.VISIBLE)
                    handler.sendEmptyMessage(2);
                break;
            case 7:
                // Once per transition: with a target algorithm, the holder scroll view is shown
                // and message 3 ends the track; in every case message 4 follows 500 ms later to
                // reset algorithmType to NONE and the UI.
                if (alg_StepType != step) {
                    alg_StepType = step;
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                        handler.obtainMessage(WhatVisiableHolderScrollView, true).sendToTarget();
                        handler.sendEmptyMessage(3);
                    }

                    handler.sendEmptyMessageDelayed(4, 500);
                }
                break;
        }
    }

    /**
     * 算法状态 返回为NONE时清理界面
     */
    public void clearALGUI() {
        // Resets to idle without sending anything to the aircraft: both buttons hidden, box
        // cleared and locked, default icon, algorithmType NONE. The listener is not notified here;
        // handler message 4 does that.
        stopButton.setVisibility(View.GONE);
        quitOutBottom.setVisibility(View.GONE);

        selectTargetView.clearDraw();
        selectTargetView.setTouchAble(false);
        // For Gesture only, the video button background is restored, chosen by
        // ZorroRealControlActivity.tag and isPhoto; this check must run before algorithmType is
        // overwritten below.
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            if (ZorroRealControlActivity.tag == 3) {
                ZorroRealControlActivity.video.setBackgroundResource(GlobalVariable.isPhoto ? R.drawable.selector_zorro_camera_but : R.drawable.selector_zorro_video_but);
            } else {
                ZorroRealControlActivity.video.setBackgroundResource(GlobalVariable.isPhoto ? R.drawable.selector_zorro_camera_but : R.drawable.normal_video);
            }
        }
        smartIcon.setImageResource(R.drawable.smart_shot_icon);
        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
    }


    /**
     * 跟踪及环拍结果的回调
     */
    private SocketCallBack videoTrackCallback = new SocketCallBack() {
        @Override
        public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
            // Content layout: byte 0 is the step, then four shorts read by
            // ByteUtilsLowBefore.byte2short at offsets 1, 3, 5 and 7, two bytes apart, so at least
            // 9 bytes are needed. The timeout flag is not checked.
            if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                getTrackResult(ackFrame.frame_content[0], ByteUtilsLowBefore.byte2short(ackFrame.frame_content, 1),
                        ByteUtilsLowBefore.byte2short(ackFrame.frame_content, 3),
                        ByteUtilsLowBefore.byte2short(ackFrame.frame_content, 5),
                        ByteUtilsLowBefore.byte2short(ackFrame.frame_content, 7));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_smart_follow:
                /**
                 * 智能跟随
                 */
                cancelSelectDialog();
                // Command 1 opens follow with a zero box; the real box is sent later by
                // detectTarget. Success resets alg_StepType so the first step-0 report counts as a
                // transition, then enters selection mode and sets the icon.
                GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 1, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {

                    public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
                        if (isTimeoutFail == 0) {
                            alg_StepType = -1;//把调整过的数据重置，恢复到正常的状态
                            handler.obtainMessage(R.drawable.smart_follow, true).sendToTarget();
                            handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_track_video, 0).sendToTarget();
                        } else {
                            handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                        }
                    }
                });
                break;
            case R.id.ll_smart_gps_sourround:
                /**
                 * 定点环拍
                 */
                lastReceiverGPSSurrondData = 0;
                cancelSelectDialog();
                // The guide is created once, with this helper passed in, and reused on later
                // clicks.
                if (surrondGpsGuid == null) {
                    surrondGpsGuid = new SurrondGpsGuid(context, SmartFunctionsHelper.this);
                }
                surrondGpsGuid.show();
                break;
            case R.id.ll_smart_vision_sourround:
                /**
                 * 视觉环拍
                 */
                cancelSelectDialog();
                // Command 5 opens vision surround; the ACK handling mirrors follow but posts the
                // vision surround codes.
                GduApplication.getSingleApp().gduCommunication
                        .videoTrackOrSurrondALG((byte) 5, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {

                            @Override
                            public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
                                if (isTimeoutFail == 0) {
                                    alg_StepType = -1;//把调整过的数据重置，恢复到正常的状态
                                    handler.obtainMessage(R.drawable.smart_vision_sourround, true).sendToTarget();
                                    handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_surrond_video, 0).sendToTarget();
                                } else {
                                    handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                                }
                            }
                        });
                break;
            case R.id.but_quitOut:
                //判断图传是否连接
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && (GlobalVariable.AlgOpenType != 0 && GlobalVariable.AlgOpenType != 1 || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS)) {
                    StopCurSmartMode();
                } else {
                    clearALGUI();
                }
                break;
            case R.id.but_stop:
                stopSmartFunction();
                break;
            case R.id.iv_exit:
                cancelSelectDialog();
                break;
            // The three route entries close the picker and pass a RoutePlaneType to
            // iSelectRouteTypeView when one is set; no command is sent here.
            case R.id.ll_samrt_flight_point:
                cancelSelectDialog();
                if (iSelectRouteTypeView != null) {
                    iSelectRouteTypeView.select(RoutePlaneType.FLIGHT_LINE);
                }
                break;
            case R.id.ll_samrt_line_join:
                cancelSelectDialog();

                if (iSelectRouteTypeView != null) {
                    iSelectRouteTypeView.select(RoutePlaneType.FLIGHT_SIDE);
                }

                break;
            case R.id.ll_samrt_3D_modeling:
                cancelSelectDialog();
                if (iSelectRouteTypeView != null) {
                    iSelectRouteTypeView.select(RoutePlaneType.FLIGHT_CUBE);
                }
                break;
            case R.id.btn_SurrondGPS:
                // Needs surrondGpsGuid, created by the GPS surround entry. The radius value is
                // multiplied by 10 and height_drone divided by 10 before the short casts: radius 5
                // gives 50, height 350 gives 35.
                GduApplication.getSingleApp().gduCommunication
                        .gpsSurrondALG(true, (short) (surrondGpsGuid.getValueSurrondGPSRadio() * 10), (short) (GlobalVariable.height_drone / 10),
                                new SocketCallBack() {
                                    @Override
                                    public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
                                        if (isTimeoutFail == 0) {
                                            // Posted without obj, so the handler enters
                                            // Surrond_GPS instead of clearing.
                                            handler.obtainMessage(R.drawable.seletor_smart_surrond_gps).sendToTarget();
                                        } else {
                                            handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                                        }
                                    }
                                });
                break;
            default:
                break;
        }

    }

    /**
     * 关闭智能小助手
     */
    private void stopSmartFunction() {
        // When disconnected, or when AlgOpenType is 0 or 1, only the local UI is cleared; this is
        // the quit button's test inverted, without its Surrond_GPS exception.
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess || (GlobalVariable.AlgOpenType == 0 || GlobalVariable.AlgOpenType == 1)) {
            clearALGUI();
            return;
        }
        // The box is cleared but left touchable before the stop command goes out.
        selectTargetView.clearDraw();// 清
        selectTargetView.setTouchAble(true);
        switch (GlobalVariable.algorithmType) {
            case Track_VIDEO:
                // stopByManual is set before sending, so the step-1 report that follows the stop
                // skips the target-loss toast.
                stopByManual = true;
                cancleTrack(true);
                break;
            case Surrond_GPS:
                stopGPSSurrond();
                break;
            case Surrond_IMG:
                stopByManual = true;
                stopSurrond(true);
                break;
            case NONE:
                break;
        }
    }

    /**
     * Called by the quit button: sends close command 2 for Track_VIDEO or 6 for Surrond_IMG, or
     * stops GPS surround; NONE only clears the UI and other types do nothing. closeTrack and
     * closeSurrondImg act only on failure, so success leaves the UI to later reports.
     */
    public void StopCurSmartMode() {
        switch (GlobalVariable.algorithmType) {
            case Track_VIDEO:
                closeTrack(true);
                break;
            case Surrond_GPS:
                stopGPSSurrond();
                break;
            case NONE:
                clearALGUI();
                break;
            case Surrond_IMG:
                closeSurrondImg(true);
                break;
        }
    }

    public void recoverUIAndData() {
        // AlgOpenType 0 tears down all algorithm UI, including the surround seek bar and its
        // helper, and shows the holder scroll view.
        if (GlobalVariable.AlgOpenType == 0) {
            //当前为非智能模式，因此删除一切算法所对应的UI
            if (ll_SurrondImg.getVisibility() == View.VISIBLE) {
                ll_SurrondImg.setVisibility(View.GONE);
                if (null != surrondImgHelper)
                    surrondImgHelper.stop();
            }
            handler.obtainMessage(WhatVisiableHolderScrollView, true).sendToTarget();
            clearALGUI();
        } else {
            // Otherwise the array from ByteUtils.getBit decides what to restore: element 2 set
            // restores vision surround, else element 3 set restores follow in selection mode, so
            // element 2 wins when both are set. arg2 of 2 keeps the select-target prompt quiet.
            byte[] bit = ByteUtils.getBit(GlobalVariable.AlgOpenType);
            if (bit[2] == 1) {
                handler.obtainMessage(R.drawable.smart_vision_sourround, 2, 2, false).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_surrond_video, 2).sendToTarget();
            } else if (bit[3] == 1) {
                handler.obtainMessage(R.drawable.smart_follow, 2, 2, true).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_track_video, 0, 2).sendToTarget();
            }
        }
    }

    /**
     * 环拍 回调
     */
    private SocketCallBack gpsSurrondCB = new SocketCallBack() {
        @Override
        public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
            // Acts only on a successful report whose first content byte is 6: toast, timestamp,
            // and the GPS icon only while no algorithm is marked, so another mode's icon is not
            // replaced.
            if (isTimeoutFail == 0 && ackFrame.frame_content[0] == 6) {
                GduApplication.getSingleApp().show(context.getString(R.string.Label_GPSSurronding));
                lastReceiverGPSSurrondData = System.currentTimeMillis();
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) {
                    handler.obtainMessage(R.id.iv_smart_icon, R.drawable.seletor_smart_surrond_gps, 0).sendToTarget();
                }
            }
        }
    };

    /**
     * 关闭选择智能功能的dialog
     */
    public void cancelSelectDialog() {
        // Does nothing when no dialog exists or it is hidden; virtual keys are hidden only once an
        // activity was supplied and the device has a navigation bar.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        if (activity != null && UavStaticVar.isHasNavigationBar) {
            ToolManager.setHideVirtualKey(activity.getWindow());
        }
    }

    /**
     * 展示小助手功能选项
     */
    public void createSelectVisionType(Activity activity) {
        // Each call builds a new Dialog and rebinds the option rows; the field then points at the
        // newest dialog, which is the only one cancelSelectDialog can reach.
        this.activity = activity;
        dialog = new Dialog(activity, R.style.dialog_Fullscreen);

        View view = LayoutInflater.from(activity).inflate(R.layout.smart_fountion_list, null);

        ll_smart_follow = (LinearLayout) view.findViewById(R.id.ll_smart_follow);
        ll_smart_gps_sourround = (LinearLayout) view.findViewById(R.id.ll_smart_gps_sourround);
        ll_smart_vision_sourround = (LinearLayout) view.findViewById(R.id.ll_smart_vision_sourround);
        ll_samrt_flight_point = (LinearLayout) view.findViewById(R.id.ll_samrt_flight_point);
        ll_samrt_line_join = (LinearLayout) view.findViewById(R.id.ll_samrt_line_join);
        ll_samrt_3D_modeling = (LinearLayout) view.findViewById(R.id.ll_samrt_3D_modeling);
        iv_exit = (ImageView) view.findViewById(R.id.iv_exit);

        iv_exit.setOnClickListener(this);
        ll_smart_follow.setOnClickListener(this);
        ll_smart_gps_sourround.setOnClickListener(this);
        ll_smart_vision_sourround.setOnClickListener(this);
        ll_samrt_flight_point.setOnClickListener(this);
        ll_samrt_line_join.setOnClickListener(this);
        ll_samrt_3D_modeling.setOnClickListener(this);

        dialog.setContentView(view);

        // Virtual keys are hidden on the dialog window, whose attributes are then set to full
        // width and height before show.
        ToolManager.setHideVirtualKey(dialog.getWindow());

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }

    /**
     * 取消算法，避免多次发送数据 显示菜单
     */
    public void cancleTrack(boolean isUIACK) {
        // Command 4 stops follow; with isUIACK, success posts message 3 after 200 ms and failure
        // shows the stop-follow error toast.
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 4, (short) 0, (short) 0, (short) 0, (short) 0,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
                        if (isTimeoutFail == 0) {
                            if (isUIACK)
                                handler.sendEmptyMessageDelayed(3, 200);
                        } else {
                            if (isUIACK)
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_stopFollowErr)).sendToTarget();
                        }
                    }
                });
    }

    /**
     * 取消算法，关闭环拍图片数据
     * 避免多次发送数据
     */
    public void stopSurrond(boolean isUIACK) {
        // Command 8 stops vision surround; like cancleTrack, except message 3 is posted at once on
        // success.
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 8, (short) 0, (short) 0, (short) 0, (short) 0,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
                        if (isTimeoutFail == 0) {
                            if (isUIACK)
                                handler.sendEmptyMessage(3);
                        } else {
                            if (isUIACK)
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_stopSurroundErr)).sendToTarget();
                        }
                    }
                });
    }

    /**
     * 取消算法关闭跟随
     * 避免多次发送数据
     */
    public void closeTrack(boolean isUIACk) {

        // Command 2 closes follow; success needs no UI work here, and a failure toasts only when
        // isUIACk is true.
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 2, (short) 0, (short) 0, (short) 0, (short) 0,
                new SocketCallBack() {

                    @Override
                    public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
                        if (isTimeoutFail != 0) {
                            if (isUIACk)
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_stopFollowErr)).sendToTarget();
                        }
                    }
                });

    }

    /**
     * 取消GPS环拍
     */
    public void stopGPSSurrond() {
        // false stops GPS surround; the radius argument is a fixed 10 and height_drone is passed
        // without the division used at start. Success toasts and, 500 ms later, resets the UI
        // through the handler with obj true.
        GduApplication.getSingleApp().gduCommunication.gpsSurrondALG(false, (short) 10, (short) GlobalVariable.height_drone,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
                        if (isTimeoutFail == 0) {
                            handler.obtainMessage(TOASTINDEX, context.getString(R.string.Label_HadStopGPSSurrond)).sendToTarget();
                            Message msg = handler.obtainMessage(R.drawable.smart_surround_gps_smart, true);
                            handler.sendMessageDelayed(msg, 500);
                        }
                    }
                });
    }

    /**
     * 取消环拍，对应的照片跟摇杆数据
     * 避免多次发送数据
     */
    public void closeSurrondImg(boolean isUIACk) {
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 6, (short) 0, (short) 0, (short) 0, (short) 0,
                new SocketCallBack() {
                    @Override
                    public void callBack(byte isTimeoutFail, GduFrame ackFrame) {
                        // Every ACK is logged with its timeout flag before the failure check.
                        RonLog.LogE("closeTrack:" + isTimeoutFail);
                        if (isTimeoutFail != 0) {
                            if (isUIACk)
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_stopFollowErr)).sendToTarget();
                        }
                    }
                });

    }
}
