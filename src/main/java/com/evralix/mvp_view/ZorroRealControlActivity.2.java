package com.evralix.mvp_view;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.GlobalVariableTest;
import com.evralix._enum.GPSType;
import com.evralix.beans.MapControlEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.helper.RealControlHelper.ObstacleHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SmartFunctionsHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iview.ISelectRouteTypeView;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnServer;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DroneUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;
import com.evralix.views.CloundAngleView;
import com.evralix.views.LeftControlMenuView;
import com.evralix.views.SelectTargetView;
import com.evralix.views.SignalQuality;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import java.text.DecimalFormat;

public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener,
        ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener, ISelectRouteTypeView {
    private CloundAngleView view_clound_angle;
    private LeftControlMenuView mLeftControlMenuView;
    private SelectTargetView view_selectTargetView;

    private TextView y_speed;
    private TextView x_speed;
    public static boolean isUnLocked;
    public static int lastRCPower;
    private ImageView btn_BreakBack;
    private TextView tvHight, tvDis;
    private TextView tvElectricityControl;
    private TextView tv_GpsInfo;
    private TextView tv_break_tip;
    private ImageView iv_cover;
    private ImageView mIv_controlview_show2hide;

    private boolean DroneHadFly;//飞机是否起飞过
    private byte updateHomePointErrNum;

    private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
    private boolean RCHadConnDrone, isSaved;
    private TextView iv_LongTimeToast;

    private SignalQuality tv_st_quality, tv_gt_quality;

    private ILiveHelper mLiveHelper;

    public static TextView video;

    private SurfaceViewHelper surfaceViewHelper;
    /**
     * Forwards decoded YUV and raw H.264 frames to the live helper for rebroadcast. mLiveHelper
     * must be set before frames arrive.
     */
    private SurfaceViewHelper.OnSurfaceViewListener onSurfaceViewListener = new SurfaceViewHelper.OnSurfaceViewListener() {
        @Override
        public void onYUVDataGot(byte[] yuvData, int length) {
            mLiveHelper.setYUVData(yuvData, length);
        }

        @Override
        public void onH264DataGot(byte[] data, int size) {
            mLiveHelper.setH264Data(data, size);
        }
    };//用于实时转播时 收集视频信息

    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    private ImageView ivSport;

    private int Dialog_Type = 1, Toast_Type = 2, Enabled_Type = 3;

    private boolean checkState = false;
    private SmartFunctionsHelper smartFunctionsHelper;
    private ObstacleHelper obstacleHelper;

    private boolean isReadHeight;//用于飞远限制数据的闪烁
    private boolean isRead;//用于飞高限制数据的闪烁

    private boolean isBadlyLow10, isBadlyLow15;
    private boolean lasteZeronIn, lasteZeronNo;
    private int lostCount, lostPacent;

    private int lastShowGpsLowWarnTime;
    private boolean isToastGPS = false;

    private DecimalFormat df = new DecimalFormat("######0.0");
    GPSType type = null;

    public static int voltage;

    private final int NOPointer = 1, CONNECTEDGOOD = 2, CONNECTEDLOST = 3, SIZE = 4, LOCKED = 1005, UNLOCK = 1006, ISSHOWSTICK = 1004;
    private int EMPTY = 7;
    private final int FOLLOWSTATE = 8, UNDERWAY = 9,
            INTERRUPT = 10, LOSE = 11, END = 12, TVAIRCRAFT = 13, TV_DIS = 14;
    private final byte RCBATTERY = 15, HOLDERPITCH = 16, SKYQUALITY = 17, GROUNDQUALITY = 18;

    private final int REQUST_GODOQUICKPREVIW = 2001, REQUST_QUICKGORECTIFY = 2002;
    private final int ONEKEYLOCK = 1007;
    private final int WHATBREAKBACKMODEL = 1200, GetLimitData = 1204;
    private final int Need2Magnetometer = 1205;
    private final int REPLACE_LAND_ICON = 997;

    private final int DRONEFLYING = 1008, SHOW2MAP = 9090;
    private boolean MapHadShow = false;
    public final int GPSWEAKTIP = 102;
    private final int DELAY_END_VIDEO = 31;
    private final int SHOW_LOW_BATTERY_RETURN_DIALOG = 32;

    private int checkCloudNum = 0;
    private byte SKYQUALITY_NUM = 0;
    private final int TIME_SENSOR = 500;//传感器处理间隔时间

    private final int SETCOLOR_HEIGHT = 34;
    private final int SETCOLOR_DISTANCE = 35;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread. The background loop and the socket callbacks post here
            // instead of touching views.
            switch (msg.what) {
                // The video button is disabled for 2 seconds to block repeated taps.
                case DELAY_END_VIDEO:
                    video.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video.setEnabled(true);
                        }
                    }, 2000);
                    break;
                case GPSWEAKTIP:
                    dialogUtils.createDialogWithSingleBtn("", getString(R.string.GPS_bad), getString(R.string.OK));
                    break;
                case 101:
                    break;
                case LOCKED:
                    showPanel(true, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    view_selectTargetView.setVisibility(View.GONE);
                    OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
                    isUnLocked = false;
                    break;
                case UNLOCK:
                    showPanel(false, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    OutPutDroneInfoFileHelper.getInstance().Start_VDRLOG_Thread();
                    isUnLocked = true;
                    break;
                case SHOW2MAP:
                    showMap();
                    break;
                case WHATBREAKBACKMODEL:
                    // obj must be a Boolean. If both are true, the return-home state (backState 2)
                    // wins over landing (fly state 3).
                    boolean showBreakBack = (boolean) msg.obj;
                    if (showBreakBack) {
                        btn_BreakBack.setVisibility(View.VISIBLE);
                        if (GlobalVariable.backState == 2) {
                            btn_BreakBack.setImageResource(R.drawable.selector_break_back);
                            animationTip(tv_break_tip, true);
                            tv_break_tip.setText(getString(R.string.break_return_tip));
                        } else if (GlobalVariable.droneFlyState == 3) {
                            btn_BreakBack.setImageResource(R.drawable.selector_break_land);
                            animationTip(tv_break_tip, true);
                            tv_break_tip.setText(getString(R.string.break_land_tip));
                        }
                        // Showing the break button cancels GPS orbiting and clears its UI.
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS) {
                            smartFunctionsHelper.clearALGUI();
                            RonLog2File.getSingle().saveData("如果发现当前是GPS环绕 一键降落，一键返航，一键打断了该环绕");
                            animationTip(tv_break_tip, false);
                        }
                    } else {
                        btn_BreakBack.setVisibility(View.GONE);
                        animationTip(tv_break_tip, false);
                    }
                    break;
                case REPLACE_LAND_ICON:
                    btn_BreakBack.setImageResource(R.drawable.selector_break_land);
                    break;
                case 998:
                    btn_BreakBack.setImageResource(R.drawable.selector_break_back);
                    break;
                case 3:
                    tvElectricityControl.setText(getString(R.string.Label_TextView_NA));
                    break;
                case 2:
                    if (!isSaved) {
                        isSaved = true;
                    }
                    break;
                case SHOW_LOW_BATTERY_RETURN_DIALOG:
                    int lowPower = (int) msg.obj;
                    showLowBatteryReturnDialog(lowPower);
                    break;
                case 33:
                    if (iv_cover == null) {
                        return;
                    }
                    if (msg.obj == null) {
                        iv_cover.setVisibility(View.GONE);
                    } else {
                        iv_cover.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("file://" + msg.obj, iv_cover,
                                GduApplication.getSingleApp().getOptionsCover());
                    }
                    break;
                case 1:
                    mLeftControlMenuView.setPlaneCompassVisibility(false);
                    break;
                case TVAIRCRAFT:
                    getUAVvoltageToSetUI(msg);
                    break;
                case TV_DIS:
                    // Satellite counts outside 8–40 show N/A instead of a distance.
                    if (GlobalVariable.satellite_drone < 8 || GlobalVariable.satellite_drone > 40) {
                        tvDis.setText(getString(R.string.Label_N_A));
                    } else {
                        tvDis.setText(msg.obj.toString());
                    }
                    break;
                case RCBATTERY:
                    getControlVoltageToSetUI(msg);
                    break;
                case HOLDERPITCH:
                    float holderPitch = (float) msg.obj;
                    view_clound_angle.setCloundAngle(holderPitch);
                    break;
                case SKYQUALITY:
                    tv_st_quality.setSignalQuality(GlobalVariable.arlink_skySignalQuality);
                    tv_gt_quality.setSignalQuality(GlobalVariable.arlink_grdSignalQuality);
                    // While ground signal is below 20, the sound plays when the counter is 0 and
                    // the counter wraps after 21, so about once every 22 messages. When the signal
                    // is good the counter cycles 0–6, so the first weak message sounds only if
                    // that cycle is at 0.
                    if (GlobalVariable.arlink_grdSignalQuality < 20) {
                        if (SKYQUALITY_NUM == 0) {
                            WifiConnServer wifiConnServer = GduApplication.getSingleApp().getWifiConnServer();
                            wifiConnServer.playSound((byte) 26);
                        }
                        SKYQUALITY_NUM++;
                        if (SKYQUALITY_NUM > 20)
                            SKYQUALITY_NUM = 0;
                    } else {
                        if (SKYQUALITY_NUM > 5)
                            SKYQUALITY_NUM = 0;
                        else
                            SKYQUALITY_NUM++;
                    }
                    break;
                case 99:
                case 999:
                    GduApplication.getSingleApp().show(msg.obj.toString());
                    break;
                case R.id.tv_satellite:
                    getGPStoSetUI(msg);
                    break;
                case R.id.x_speed:
                    x_speed.setText((String) msg.obj);
                    if (UavStaticVar.isOpenTextEnvironment) {// 是否暴露高级功能
                        tv_GpsInfo.setText(GlobalVariable.GPS_Lon + "," + GlobalVariable.GPS_Lat);
                        if (tv_GpsInfo.getVisibility() != View.VISIBLE) {
                            tv_GpsInfo.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.y_speed:
                    y_speed.setText((String) msg.obj);
                    break;

                case R.id.tv_height:
                    tvHight.setText(msg.obj.toString());
                    break;
                case ONEKEYLOCK:
                    boolean success = (boolean) msg.obj;
                    if (success) {
                        GduApplication.getSingleApp().show(getString(R.string.Label_LockSuccess));
                    } else {
                        GduApplication.getSingleApp().show(getString(R.string.Label_LockFail));
                    }
                    break;
                case REQUST_QUICKGORECTIFY:
                    GlobalVariable.rectifyMagnetometerIng = false;
                    break;
                case 8://跟随飞行状态
                    switch (msg.arg1) {
                        case UNDERWAY:
                            iv_LongTimeToast.setVisibility(View.VISIBLE);
                            iv_LongTimeToast.setText(R.string.Label_followFlying);
                            break;
                        case INTERRUPT:
                            iv_LongTimeToast.setVisibility(View.GONE);
                            GduApplication.getSingleApp().show(getString(R.string.Label_followFlyBreak));
                            break;
                        case LOSE:
                            iv_LongTimeToast.setVisibility(View.VISIBLE);
                            iv_LongTimeToast.setText(R.string.Label_trackLoss);
                            break;
                        case END:
                            iv_LongTimeToast.setVisibility(View.GONE);
                            GduApplication.getSingleApp().show(getString(R.string.Label_trackOver));
                            break;
                        default:
                            break;
                    }
                    break;
                case ISSHOWSTICK:
                    if (msg.arg1 == 1) {
                        mIv_controlview_show2hide.setVisibility(View.GONE);
                    } else if (msg.arg1 == 0) {
                        mIv_controlview_show2hide.setVisibility(View.GONE);
                    }
                    break;
                case 120:
                    byrdTUI();
                    break;
                case 200:
                    setVisibisiblePreView(View.GONE);
                    break;
                case 30:
                    if (isToastGPS) {
                        isToastGPS = false;
                    }
                    break;
                case GetLimitData:
                    getLimitHeightAndDistense();
                    break;
                case Need2Magnetometer:
                    Need2Magnetometer();
                    break;
                case DRONEFLYING:
                    droneHadFly();
                    break;
                case WhatUpdateTestWifiQuality:
                    if (GlobalVariable.DroneFlyMode == 0) {
                        ivSport.setImageResource(R.drawable.icon_sport);
                        ivSport.setVisibility(View.VISIBLE);
                    } else if (GlobalVariable.DroneFlyMode == 1) {
                        if (GlobalVariable.flyMode == 0) {
                            ivSport.setVisibility(View.VISIBLE);
                            ivSport.setImageResource(R.drawable.icon_pose_mode);
                        } else {
                            ivSport.setVisibility(View.GONE);
                        }
                    }
                    test();
                    break;
                case 4134://云台校准
                    int flag = (int) msg.obj;
                    switch (flag) {
                        case 1://校准中
                            // Each "checking" message moves the progress by one step through
                            // checkCloudNum.
                            dialogUtils.creatProgressDialog(checkCloudNum++, getString(R.string.clound_checking));
                            break;
                        case 2://校准成功
                            // On success, flag 5 is queued after 1 second to close the progress
                            // dialog.
                            dialogUtils.creatProgressDialog(100, getString(R.string.clound_check_ccomplete));
                            msg = handler.obtainMessage(4134, 5);
                            handler.sendMessageDelayed(msg, 1000);
                            break;
                        case 3://校准超时
                        case 4:
                            dialogUtils.creatProgressDialog(-999, getString(R.string.clound_check_over_time),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.iv_fresh:
                                                    beginCheckCloud();
                                                    break;
                                                case R.id.btn_close:
                                                    dialogUtils.cancelDailog();
                                                    break;
                                            }
                                        }
                                    });
                            break;
                        case 5://关闭校准对话框
                            dialogUtils.cancelDailog();
                            break;
                    }
                    break;
                case 401:
                case 402:
                    break;
                case 403:
                    // The same SPS/PPS index is passed to both the live stream and the decoder
                    // surface, so they stay in step.
                    byte spsIndex = (byte) msg.arg1;
                    if (mLiveHelper != null) {
                        mLiveHelper.setSpsPpsIndex(spsIndex);
                    }
                    if (surfaceViewHelper != null) {
                        surfaceViewHelper.init(spsIndex);
                    }
                    break;
                case SETCOLOR_HEIGHT:
                    // true sets white and false sets red. The blinking code alternates these
                    // values.
                    boolean isHeightRed = (boolean) msg.obj;
                    if (isHeightRed)
                        tvHight.setTextColor(Color.WHITE);
                    else tvHight.setTextColor(Color.RED);
                    break;
                case SETCOLOR_DISTANCE:
                    boolean isDisRed = (boolean) msg.obj;
                    if (isDisRed)
                        tvDis.setTextColor(Color.WHITE);
                    else tvDis.setTextColor(Color.RED);
                    break;
            }
        }
    };

    float lastSize = -1.0F;

    private SocketCallBack lowBatteryReturnCallback = new SocketCallBack() {
        @Override
        public void callBack(byte success, GduFrame gduFrame) {
            // The low-battery dialog is shown only when the satellite count is below 50, the drone
            // is not in fly state 1, and it is not already returning home.
            if (GlobalVariable.satellite_drone < 50 && GlobalVariable.droneFlyState != 1 && GlobalVariable.backState != 2) {
                // The first content byte is boxed as an Integer, because the handler reads it with
                // an int cast.
                byte lowPower = gduFrame.frame_content[0];
                handler.obtainMessage(SHOW_LOW_BATTERY_RETURN_DIALOG, Integer.valueOf(lowPower)).sendToTarget();
            }
        }
    };

    private SocketCallBack headOrientationCallback = new SocketCallBack() {
        @Override
        public void callBack(byte success, GduFrame gduFrame) {
            // Content byte 1 picks the message: -32 and -31 mean unable, -30 means interrupted,
            // and 1–3 pick a forward mode. Other values show nothing.
            byte orientation = gduFrame.frame_content[1];
            switch (orientation) {
                case -32:
                case -31:
                    handler.obtainMessage(999, getString(R.string.head_orientation_unable)).sendToTarget();
                    break;
                case -30:
                    handler.obtainMessage(999, getString(R.string.head_orientation_interrupted)).sendToTarget();
                    break;
                case 1:
                    handler.obtainMessage(999, getString(R.string.head_orientation_forward_phone)).sendToTarget();
                    break;
                case 2:
                    handler.obtainMessage(999, getString(R.string.head_orientation_forward)).sendToTarget();
                    break;
                case 3:
                    handler.obtainMessage(999, getString(R.string.head_orientation_forward_home)).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    };

    private final int BOUNCED_NONE = 0;
    private final int BOUNCED_TAKE_OFF = 1;//起飞
    private final int BOUNCED_STOP_VIDEO = 2;//录像
    private final int BOUNCED_STOP_CONTINUE_PHOTO = 3;//连拍
    private byte lastDroneFlyMode = -1;
    private byte lastFlyModel = -1;
    private int faileState = -1;

    private boolean isNeedShowPlane = false;
    private byte ActivityLifeState = -1;
    private Runnable getPlaneStateRun = new Runnable() {
        @Override
        public void run() {
            // Loop body runs on a background thread and only reads shared state; every view change
            // is posted to the handler so it runs on the main thread. The loop exits once
            // ActivityLifeState drops to 0 or below.
            while (ActivityLifeState > 0) {
                // Joystick and remote-controller checks run only while ActivityLifeState is 2. In
                // other positive states the loop only checks the electronic rail and then sleeps
                // for 1 second.
                if (ActivityLifeState == 2) {
                    if (mIv_controlview_show2hide.getVisibility() != View.VISIBLE && !UavStaticVar.isSwitchMap) {
                        if (isUnLocked && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI) {
                                handler.obtainMessage(ISSHOWSTICK, 1, -1).sendToTarget();//显示摇杆按钮
                            }
                        }
                    } else if (mIv_controlview_show2hide.getVisibility() == View.VISIBLE) {
                        if (!isUnLocked || GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess)
                            handler.obtainMessage(ISSHOWSTICK, 0, -1).sendToTarget();//隐藏摇杆按钮
                    }
                    if (GlobalVariable.RC_usb_hadConn == 1 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {//usb连接
                        handler.sendEmptyMessage(2);
                    } else if (GlobalVariable.RC_usb_hadConn == 1 && lastRCPower != GlobalVariable.power_rc) {
                        handler.obtainMessage(RCBATTERY, GlobalVariable.power_rc).sendToTarget();
                        lastRCPower = GlobalVariable.power_rc;
                    } else if (GlobalVariable.RC_usb_hadConn != 1) {
                        handler.sendEmptyMessage(CONNECTEDLOST);
                    }

                }
                // Edge detection: the rail toast and sound fire only on the pass where
                // nearElectronicRail turns from false to true.
                if (GlobalVariable.nearElectronicRail && !preElectronicRail) {
                    GduApplication.getSingleApp().toast.showMsg(getString(R.string.Toast_Reach_NearElectronicRail));
                    GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 27);
                }
                preElectronicRail = GlobalVariable.nearElectronicRail;
                // With state 2 and a live connection, one outer pass does three inner rounds of
                // 333 ms each. So a pass takes about 1 second, and counters bumped once per pass
                // (numTime, landingIndex, updateHomePointErrNum) count roughly in seconds.
                if (ActivityLifeState == 2 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS && smartFunctionsHelper != null) {
                        // The first check requires a real timestamp to have been stored, so a 0 or
                        // unset value never stops the orbit. After that, GPS orbiting stops once
                        // no orbit data has arrived for more than 2 seconds.
                        if (smartFunctionsHelper.lastReceiverGPSSurrondData > 1000 && (System.currentTimeMillis() - smartFunctionsHelper.lastReceiverGPSSurrondData) > 2000)
                            smartFunctionsHelper.stopGPSSurrond();
                    }

                    if (GlobalVariable.power_drone >= 0) {
                        // Above 15 %, a battery update is sent only when the value changes, and
                        // both low-battery flags are cleared so each warning can sound again after
                        // a recharge. At 15 % or below, the value is sent on every pass.
                        if (GlobalVariable.power_drone > 15) {
                            if (voltage != GlobalVariable.power_drone && GlobalVariable.power_drone >= 0) {
                                voltage = GlobalVariable.power_drone;
                                isBadlyLow15 = false;
                                isBadlyLow10 = false;
                                handler.obtainMessage(TVAIRCRAFT, voltage, 0).sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(TVAIRCRAFT, GlobalVariable.power_drone, 0).sendToTarget();
                        }
                        // Each low band (10–15 % and at or below 10 %) plays the warning sound
                        // once, until the battery climbs back above 15 %.
                        if (GlobalVariable.power_drone <= 15 && GlobalVariable.power_drone > 10) {
                            if (!isBadlyLow15) {
                                isBadlyLow15 = true;
                                GduApplication.getSingleApp().getWifiConnServer()
                                        .playSound((byte) 20);
                            }
                        }
                        if (GlobalVariable.power_drone <= 10) {
                            if (!isBadlyLow10) {
                                isBadlyLow10 = true;
                                GduApplication.getSingleApp().getWifiConnServer()
                                        .playSound((byte) 20);
                            }
                        }
                    }
                    // Calibration is requested only once: setting the flag to 2 stops repeat
                    // dialogs while the drone stays in fly state 1.
                    if (GlobalVariable.droneFlyState == 1
                            && GlobalVariable.magnetometerNeedCalibration == 1) {
                        GlobalVariable.magnetometerNeedCalibration = 2;
                        handler.sendEmptyMessage(Need2Magnetometer);
                    }
                    // Edge detection between the drone's lock flag and isUnLocked. isUnLocked is
                    // set here at once, as well as in the handler, so the same transition is not
                    // posted twice before the handler runs.
                    if ((!isUnLocked) && !GlobalVariable.planeHadLock) {
                        handler.sendEmptyMessage(UNLOCK);
                        isUnLocked = true;
                    } else if (isUnLocked && GlobalVariable.planeHadLock) {
                        handler.sendEmptyMessage(LOCKED);
                        isUnLocked = false;
                    }
                    if (!RCHadConnDrone && GlobalVariable.RC_usb_hadConn == 1) {
                        RCHadConnDrone = true;
                        handler.sendEmptyMessage(101);
                    } else if (RCHadConnDrone && GlobalVariable.RC_usb_hadConn == 0) {
                        RCHadConnDrone = false;
                        handler.sendEmptyMessage(101);
                    }
                    // Negative satellite counts are ignored, and the UI is refreshed only when the
                    // count changes. Fewer than 12 satellites, or the value 98, turns the GPS hint
                    // on.
                    if (GlobalVariable.satellite_drone >= 0 && lastSatellite != GlobalVariable.satellite_drone) {
                        lastSatellite = GlobalVariable.satellite_drone;
                        handler.obtainMessage(R.id.tv_satellite, lastSatellite, 0).sendToTarget();
                        if (lastSatellite < 12 || lastSatellite == 98) {// 卫星数不足12或为98时显示GPS提示
                            GlobalVariable.isShowGPS = true;
                        } else {
                            GlobalVariable.isShowGPS = false;
                        }
                    }

                    // Wall-clock seconds: isToastGPS is re-armed at most once every 30 seconds.
                    int time = (int) (System.currentTimeMillis() / 1000);
                    if (time - lastShowGpsLowWarnTime > 30) {
                        isToastGPS = true;
                        lastShowGpsLowWarnTime = time;
                    }
                    numTime++;
                    // About 120 passes, roughly 2 minutes, in fly state 1 with fewer than 8
                    // satellites give one weak-GPS dialog. preTipState is never cleared here, so
                    // it shows once per activity.
                    if (numTime >= 120 && GlobalVariable.satellite_drone < 8 && GlobalVariable.droneFlyState == 1 && !preTipState) {
                        numTime = 0;
                        preTipState = true;
                        handler.obtainMessage(GPSWEAKTIP).sendToTarget();
                    }
                    // Each no-fly message shows once per change of HadInNoFly. The lasteZeron
                    // flags are only ever set to true here.
                    if (GlobalVariable.HadInNoFly && GlobalVariable.droneFlyState == 0 && GlobalVariable.HadInNoFly != lasteZeronIn) {
                        lasteZeronIn = GlobalVariable.HadInNoFly;
                        GduApplication.getSingleApp().show(getString(R.string.Label_inWarnZero));
                    }
                    if (GlobalVariable.HadInNoFly && GlobalVariable.droneFlyState == 2 && GlobalVariable.HadInNoFly != lasteZeronNo) {
                        lasteZeronNo = GlobalVariable.HadInNoFly;
                        GduApplication.getSingleApp().show(getString(R.string.Label_no_fly));
                    }

                    zorroRealControlListenerHelper.updateCheckSelfState(GlobalVariable.CheckSelfResult);

                    // Sends DRONEFLYING only when DroneHadFly disagrees with the current fly
                    // state. States 1 and -1 count as on the ground.
                    if (DroneHadFly && (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1)) {
                        handler.sendEmptyMessage(DRONEFLYING);
                    } else if (!DroneHadFly && (GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != -1)) {
                        handler.sendEmptyMessage(DRONEFLYING);
                    }
                    switch (GlobalVariable.backState) {
                        case 1:
                            // The return-home error toast shows once, until faileState changes.
                            if (faileState != 1) {
                                faileState = 1;
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_Return2Home_ERR));
                            }

                            break;
                        case 2:
                            // While returning home, the map event, toast and sound repeat at most
                            // once every 5 seconds, because checkState is cleared by a delayed
                            // runnable.
                            if (!checkState) {
                                checkState = true;
                                EventBus.getDefault().post(new MapControlEvent((byte) 1));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkState = false;
                                    }
                                }, 5000);
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_Return2Home_ING));
                                GduApplication.getSingleApp().wifiConnServer.playSound((byte) 14);
                            }
                            break;
                    }
                    // Comparing with preDroneFlyState means the break button and map event are
                    // triggered only on entry into fly state 3.
                    if (GlobalVariable.droneFlyState == 3) {
                        if (preDroneFlyState != GlobalVariable.droneFlyState) {
                            handler.obtainMessage(WHATBREAKBACKMODEL, true).sendToTarget();
                            EventBus.getDefault().post(new MapControlEvent((byte) 1));
                        }
                    }
                    preDroneFlyState = GlobalVariable.droneFlyState;
                    // The landing sound plays on the first pass of state 3 and then every 5th
                    // pass, about every 5 seconds. Leaving state 3 resets the count.
                    if (preDroneFlyState == 3) {
                        if (landingIndex % 5 == 0)
                            GduApplication.getSingleApp().wifiConnServer.playSound((byte) 13);
                        landingIndex++;
                    } else {
                        landingIndex = 0;
                    }
                    // Branch order matters. The button is shown for landing or returning above 20
                    // % battery. It is hidden once neither is active. While returning at 6–20 % it
                    // is shown. At 5 % or below it is always hidden.
                    if (btn_BreakBack.getVisibility() != View.VISIBLE && (GlobalVariable.droneFlyState == 3 || GlobalVariable.backState == 2) && GlobalVariable.power_drone > 20) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, true).sendToTarget();
                    } else if (GlobalVariable.droneFlyState != 3 && GlobalVariable.backState != 2 && btn_BreakBack.getVisibility() == View.VISIBLE) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, false).sendToTarget();
                    } else if (GlobalVariable.backState == 2 && GlobalVariable.power_drone <= 20 && GlobalVariable.power_drone > 5) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, true).sendToTarget();
                    } else if (GlobalVariable.power_drone <= 5) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, false).sendToTarget();
                    }
                    showFlightMode();//切换大屏幕里显示的当前模式
                    // AlgOpenType bit 1 is obstacle avoidance, bit 64 is obstacle return and bit
                    // 128 is obstacle back. Each local flag follows its bit and changes only on a
                    // transition.
                    if ((GlobalVariable.AlgOpenType & 1) == 1 && !GlobalVariable.obstacleIsOpen) {
                        GlobalVariable.obstacleIsOpen = true;
                        AlgorithmMark.getSingleton().ObStacle = true;
                        GlobalVariable.hadShowObstacle = SPUtils.getBoolean(ZorroRealControlActivity.this, "isShowRocker");
                    } else if ((GlobalVariable.AlgOpenType & 1) == 0 && GlobalVariable.obstacleIsOpen) {
                        GlobalVariable.obstacleIsOpen = false;
                        obstacleHelper.clearShowAbstacle();
                        AlgorithmMark.getSingleton().ObStacle = false;
                    }
                    if ((GlobalVariable.AlgOpenType & 64) == 64 && !GlobalVariable.obstacleReturnIsOpen) {
                        GlobalVariable.obstacleReturnIsOpen = true;
                    } else if ((GlobalVariable.AlgOpenType & 64) == 0 && GlobalVariable.obstacleReturnIsOpen) {
                        GlobalVariable.obstacleReturnIsOpen = false;
                    }
                    if ((GlobalVariable.AlgOpenType & 128) == 128 && !GlobalVariable.obstacleBackIsOpen) {
                        GlobalVariable.obstacleBackIsOpen = true;
                    } else if ((GlobalVariable.AlgOpenType & 128) == 0 && GlobalVariable.obstacleBackIsOpen) {
                        GlobalVariable.obstacleBackIsOpen = false;
                    }
                    // A home-point status change gives one toast and sound. If status 3 stays for
                    // 3 passes, lastHomeState is reset to 0, so the next pass reports the error
                    // again.
                    if (GlobalVariableTest.gimbal_status != GlobalVariable.lastHomeState) {
                        GlobalVariable.lastHomeState = GlobalVariableTest.gimbal_status;
                        switch (GlobalVariable.lastHomeState) {
                            case 1:
                            case 2:
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_HomeHadUpdate));
                                GduApplication.getSingleApp().wifiConnServer.playSound((byte) 25);
                                break;
                            case 3:
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_HomeUpdateErr));
                                GduApplication.getSingleApp().wifiConnServer.playSound((byte) 24);
                                break;
                            case 4:
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_BackHomeErr_1));
                                GduApplication.getSingleApp().wifiConnServer.playSound((byte) 32);
                                break;
                            case 5:
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_BackHomeErr_2));
                                GduApplication.getSingleApp().wifiConnServer.playSound((byte) 33);

                                break;
                        }

                    } else if (GlobalVariableTest.gimbal_status == 3) {
                        updateHomePointErrNum++;
                        if (updateHomePointErrNum >= 3) {
                            GlobalVariable.lastHomeState = 0;
                            updateHomePointErrNum = 0;
                        }
                    }
                    handler.sendEmptyMessage(WhatUpdateTestWifiQuality);
                    handler.sendEmptyMessage(120);
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.judgeVideoState();
                    }
                    // Three rounds of 333 ms each. Speed, signal, distance and height are
                    // refreshed about three times a second.
                    for (int i = 0; i < 3; i++) {
                        // Horizontal speed is the magnitude of two velocity parts, divided by 100.
                        // For example, 300 and 400 give sqrt(90000+160000)/100 = 5.0.
                        handler.obtainMessage(R.id.x_speed, RonStringUtils.disValue2String(df, (Math.sqrt((GlobalVariableTest.y_velocity * GlobalVariableTest.y_velocity) + (GlobalVariable.xekf_VelX * GlobalVariable.xekf_VelX)) / 100), true)).sendToTarget();
                        // VelD is negated so that climbing shows as a positive vertical speed.
                        handler.obtainMessage(R.id.y_speed, RonStringUtils.disValue2String(df, -GlobalVariable.xekf_VelD / 100f, true)).sendToTarget();
                        handler.sendEmptyMessage(SKYQUALITY);
                        // A flyDistance of -1 means no distance is known, and the whole distance
                        // block is skipped.
                        if (GlobalVariable.flyDistance != -1) {
                            lostPacent = surfaceViewHelper.getLostPacent();
                            // lostCount counts consecutive rounds with more than 5 % frame loss.
                            // Any round at or below 5 % resets it.
                            if (lostPacent > 5) {
                                lostCount++;
                            } else {
                                lostCount = 0;
                            }
                            if (ActivityLifeState != 3) {
                                // Hysteresis: the bitrate changes at 200 or more and reverts below
                                // 150, so hovering near one limit does not toggle it. A nonzero
                                // callback result undoes the flag so the next round tries again.
                                if (GlobalVariable.flyDistance >= 200 && !GlobalVariable.hadChangeByte) {
                                    GlobalVariable.hadChangeByte = true;
                                    GduApplication.getSingleApp()
                                            .gduCommunication
                                            .setCurrentBitValue(GlobalVariableTest.autoChangeBite, new SocketCallBack() {
                                                @Override
                                                public void callBack(byte success, GduFrame gduFrame) {
                                                    if (success != 0) {
                                                        GlobalVariable.hadChangeByte = false;
                                                    }
                                                }
                                            });
                                } else if (GlobalVariable.flyDistance < 150 && GlobalVariable.hadChangeByte) {
                                    GlobalVariable.hadChangeByte = false;
                                    int byteByIndex;
                                    // Restores a bitrate from ppsspsIndex: 0 or an unknown index
                                    // gives 1, 1 and 2 give 2, and 3 gives 4.
                                    switch (GlobalVariable.ppsspsIndex) {
                                        case 0:
                                        default:
                                            byteByIndex = 1;
                                            break;
                                        case 1:
                                            byteByIndex = 2;
                                            break;
                                        case 2:
                                            byteByIndex = 2;
                                            break;
                                        case 3:
                                            byteByIndex = 4;
                                            break;
                                    }
                                    GduApplication.getSingleApp()
                                            .gduCommunication
                                            .setCurrentBitValue((byte) byteByIndex, new SocketCallBack() {
                                                @Override
                                                public void callBack(byte success, GduFrame gduFrame) {
                                                    if (success != 0) {
                                                        GlobalVariable.hadChangeByte = true;
                                                    }
                                                }
                                            });
                                }
                            }
                            // The distance is scaled by 100 before conversion, divided back by
                            // 100, then rounded to 0 decimals.
                            int fakeDistance = (int) StringUtils.BigDecimal(1.0 * DroneUtil.PDRealDidstance2FakeDistance(GlobalVariable.flyDistance * 100) / 100, 0);
                            if (GlobalVariable.limitDiatsnce > 0) {

                                // Within 5 of the distance limit, the toast and sound fire once
                                // while unlocked. They re-arm only after the distance drops more
                                // than 5 below the limit.
                                if (!GlobalVariable.hadTipLimitDistanseHadGet && (GlobalVariable.limitDiatsnce * 1.0 - fakeDistance * 1.0) <= 5 && !GlobalVariable.planeHadLock) {
                                    GlobalVariable.hadTipLimitDistanseHadGet = true;
                                    GduApplication.getSingleApp().toast.showMsg(getString(R.string.Toast_ReachLimitDistanse));
                                    GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 28);
                                } else if (GlobalVariable.hadTipLimitDistanseHadGet && (GlobalVariable.limitDiatsnce * 1.0 - fakeDistance * 1.0) > 5) {
                                    GlobalVariable.hadTipLimitDistanseHadGet = false;
                                }
                            }
                            handler.obtainMessage(TV_DIS, RonStringUtils.disValue2String(df, (double) fakeDistance, false)).sendToTarget();
                            // Near the limit, the colour message alternates true and false each
                            // round (about 333 ms), which makes the text blink. Otherwise it stays
                            // true, which shows white.
                            if (GlobalVariable.limitDiatsnce > 19 && (GlobalVariable.limitDiatsnce * 1. - fakeDistance * 1.) <= 5) {
                                if (isReadHeight) {
                                    handler.obtainMessage(SETCOLOR_DISTANCE, true).sendToTarget();

                                } else {
                                    handler.obtainMessage(SETCOLOR_DISTANCE, false).sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(SETCOLOR_DISTANCE, true).sendToTarget();
                            }
                            isReadHeight = !isReadHeight;
                        }
                        // In fly state 1 the height shows 0.0, and preDroneFlyState is forced to
                        // -1 so a later state 3 counts as a new entry.
                        if (GlobalVariable.droneFlyState == 1) {
                            preDroneFlyState = -1;
                            if (lastFlightHeight != 0) {
                                lastFlightHeight = 0;
                                EventBus.getDefault().post(new MapControlEvent((byte) 3));
                                handler.obtainMessage(R.id.tv_height, RonStringUtils.disValue2String(df,
                                        0.0, false)).sendToTarget();
                            }
                        } else if (lastFlightHeight != GlobalVariable.height_drone) {
                            lastFlightHeight = GlobalVariable.height_drone;
                            handler.obtainMessage(R.id.tv_height, RonStringUtils.disValue2String(df, lastFlightHeight / 100f, false)).sendToTarget();
                            // The height limit warning works like the distance one: within 5 m of
                            // the limit it fires once, and it re-arms when more than 5 m below. It
                            // applies only when the limit is above 19.
                            if (GlobalVariable.height_drone >= 0 && GlobalVariable.limitHeight > 19) {
                                if (!GlobalVariable.hadTipLimitHeightHadGet && (GlobalVariable.limitHeight - lastFlightHeight * 1. / 100) <= 5) {
                                    GlobalVariable.hadTipLimitHeightHadGet = true;
                                    GduApplication.getSingleApp().toast.showMsg(getString(R.string.Toast_ReachLimitHeight));
                                    GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 29);
                                } else if (GlobalVariable.hadTipLimitHeightHadGet && (GlobalVariable.limitHeight - lastFlightHeight * 1. / 100) > 5) {
                                    GlobalVariable.hadTipLimitHeightHadGet = false;
                                }
                            }
                            // Blinking needs a height above 5 and a limit above 19. isRead flips
                            // each time the height changes.
                            if (GlobalVariable.height_drone > 5 && GlobalVariable.limitHeight > 19 && (GlobalVariable.limitHeight - lastFlightHeight * 1. / 100) <= 5) {
                                if (isRead) {
                                    handler.obtainMessage(SETCOLOR_HEIGHT, true).sendToTarget();
                                } else {
                                    handler.obtainMessage(SETCOLOR_HEIGHT, false).sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(SETCOLOR_HEIGHT, true).sendToTarget();
                            }
                            isRead = !isRead;
                        }
                        try {
                            Thread.sleep(333);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Skip the 1-second sleep below, because the three inner rounds already took
                    // about 1 second.
                    continue;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }
    };
    private boolean preElectronicRail;

    private byte currentRollValue = (byte) (GlobalVariable.HolderSmallRoll - 30);

    int testShow = 0, numTime;

    private WifiConnServer wifiConnServer;

    private boolean preTipState;
    private int landingIndex, lastFlightHeight = -1, lastSatellite = -1, preDroneFlyState;
    private SocketCallBack rcStateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte success, GduFrame gduFrame) {
        }
    };

    private boolean surfaceviewVisibililyIsEnable = true;
    private long lastTime = 0L;

    private StringBuilder mArlinkSB = new StringBuilder();

    private SocketCallBack checkCallback = new SocketCallBack() {
        @Override
        public void callBack(byte success, GduFrame gduFrame) {
            // The first content byte replaces the callback's success code when present, and it is
            // sent as the calibration flag.
            if (gduFrame != null && gduFrame.frame_content != null && gduFrame.frame_content.length > 0)
                success = gduFrame.frame_content[0];
            handler.obtainMessage(4134, Integer.valueOf(success)).sendToTarget();
            // Any result other than "checking" (1) removes the cycle ACK listener for 28, which
            // ends the polling.
            if (success != 1) {
                GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 28, null);
            }
        }
    };
    private byte GestureCBIndex = -1;
    private SocketCallBack gestureCB = new SocketCallBack() {
        @Override
        public void callBack(byte success, GduFrame frame) {
            if (success == 0) {
                RonLog.LogE("gestureCb:" + ((int) frame.frame_content[10]));
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) {
                    RonLog.LogE("警告 警告 警告，和飞机的算法状态不同步");
                }
                if (frame.frame_content[10] == GestureCBIndex) return;
                GestureCBIndex = frame.frame_content[2];
                // Content byte 1 selects the gesture: -31 takes a photo with vibration, -30 starts
                // recording and -29 stops it.
                switch (frame.frame_content[1]) {
                    case -31:
                        ToolManager.VibratoSet(ZorroRealControlActivity.this);
                        onCheckedChangeListener.PhotoEvent(3, 500);
                        break;
                    case -30:
                        if (onCheckedChangeListener.endVideoListener != null) {
                            onCheckedChangeListener.endVideoListener.operateTranscript("GDU_" + TimeUtil.getTime(System.currentTimeMillis()), true, true);
                        }
                        break;
                    case -29:
                        if (onCheckedChangeListener.endVideoListener != null) {
                            onCheckedChangeListener.endVideoListener.operateTranscript(null, false, true);
                        }
                        break;
                }
            }
        }
    };

    private final int WhatUpdateTestWifiQuality = 274;
    private int a = 0;
    DecimalFormat df1 = new DecimalFormat("#.##%");
    private SmartFunctionsHelper.onTrackTypeListener onTrackTypeListener = new SmartFunctionsHelper.onTrackTypeListener() {
        @Override
        public void onTrackType(AlgorithmMark.AlgorithmType type) {
            // Track-type changes are ignored while disconnected. algorithmType is only updated
            // with a live link.
            if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                return;
            }
            GlobalVariable.algorithmType = type;
            switch (type) {
                case NONE:
                    // When no algorithm is active, the panel is shown again to match the lock
                    // state, unless the map is swapped in.
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && !UavStaticVar.isSwitchMap)
                        showPanel(!isUnLocked, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    break;
            }
        }

        @Override
        public void closeAlgorith(AlgorithmMark.AlgorithmType type) {
            switch (type) {
                case Track_VIDEO:
                    smartFunctionsHelper.closeTrack(false);
                    break;
                case Surrond_IMG:
                    smartFunctionsHelper.closeSurrondImg(false);
                    break;
            }
        }
    };

}
