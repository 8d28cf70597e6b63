package com.evralix.mvp_view;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evralix.beans.ChangeDPIEvent;
import com.evralix.beans.MapControlEvent;
import com.evralix.beans.ObstacleStateEvnet;
import com.evralix.beans.UICallBack;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.dao.SettingDao;
import com.evralix.drone.ControlHand;
import com.evralix.drone.ControlMode;
import com.evralix.drone.FlightMode;
import com.evralix.event.ChangeUnitEvent;
import com.evralix.event.EventConnState;
import com.evralix.event.RealControlLifeEvent;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.RealControlHelper.ByrdTZoomCameraHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2SmartViewListener;
import com.evralix.mvp_view.helper.RealControlHelper.ObstacleHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.RealControlHelper.UsbConnButNotConnDrone;
import com.evralix.mvp_view.helper.TxLiveHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iview.ISelectRouteTypeView;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.RonStringUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CloundAngleView;
import com.evralix.views.CompassView;
import com.evralix.views.GduToast;
import com.evralix.views.LeftControlMenuView;
import com.evralix.views.SelectTargetView;
import com.evralix.views.SignalQuality;
import com.yolanda.nohttp.download.DownloadQueue;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import java.text.DecimalFormat;

public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener, ISelectRouteTypeView {
    private byte ActivityLifeState = 0;

    private TextureView surfaceView;
    private SurfaceViewHelper surfaceViewHelper;

    private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    private DecimalFormat df;//设置保留位数

    private Button TakeOff;//一键起飞按钮
    private ImageView btn_BreakBack;//一键返航按钮
    //BUS
    private SignalQuality tv_st_quality;
    //GT
    private SignalQuality tv_gt_quality;
    private O2SmartViewListener leftPanelSmartListener;
    private O2SmartViewListener rightPanelSmartListener;
    public static boolean isUnLocked = false;//判断是否解锁了2代
    public static int lastRCPower;
    public static int voltage;

    private ImageView ivSatellite, ivAircraft;
    private TextView tvSatellite;
    private TextView tvAircraft, tvHight, tvDis, x_speed, y_speed;
    private ImageView iv_vision;
    private ImageView landOrLock;
    private ImageView mIv_VoiceControl;
    private LeftControlMenuView mLeftControlMenuView;

    private CloundAngleView view_clound_angle;//云台角度显示控件
    private View viewGrid;//网格
    private SelectTargetView view_selectTargetView;//目标框
    public Handler handler = null;

    //Dialog
    private RelativeLayout bounced;//弹出框
    private TextView tvBouncedTitle, tvBouncedContent;//弹出框

    private ILiveHelper mLiveHelper;
    private TxLiveHelper txLiveHelper;
    private ByrdTZoomCameraHelper mByrdTZoomCameraHelper;
    private UsbConnButNotConnDrone usbConnButNotConnDrone;
    private DownloadQueue mCopyDownloadQueue;
    private SettingDao settingDao;
    private Thread getPlaneStateThread;

    private CompassView compassView_Smart;//二代罗盘
    private GduToast mCameraZoomValueToast;

    private byte lastDroneFlyMode;
    private byte lastFlyModel;
    private byte connState;
    private int lastSatellite;
    private int lastFlightHeight;
    private int lastFollowState;
    private int faileState;
    int numTime;

    private boolean isBadlyLow10;
    private boolean isBadlyLow15;
    private boolean isTakeOff;
    private boolean MapHadShow;

    private ObstacleHelper obstacleHelper;
    private TextView tv_break_tip;

    private boolean isStartShare;
    private boolean isSMartModel;
    public static TextView video;
    private boolean surfaceviewVisibililyIsEnable;

    private SensorManager mSensorManager;

    /**
     * Reminder弹出框
     */
    private void reminderBounced(String string) {
        TakeOff.setText(getResources().getText(R.string.Label_Sure));
        tvBouncedTitle.setText(getString(R.string.Label_hint));
        tvBouncedContent.setText(string);
        bounced.setVisibility(View.VISIBLE);
    }

    /**
     * Also set by takeOffBounced; reminderBounced does not reset it, so the type stays 1 after a
     * takeoff prompt.
     */
    private int mCurrentBouncedType = 0;//为0时就提示，1时就是起飞

    /**
     * 一键起飞dialog
     */
    private void takeOffBounced() {
        mCurrentBouncedType = 1;
        TakeOff.setText(getResources().getText(R.string.AutomatiakeTOff));
        tvBouncedTitle.setText(getResources().getText(R.string.isAutomatiakeTOff));
        tvBouncedContent.setText(getResources().getText(R.string.hint));
        bounced.setVisibility(View.VISIBLE);
    }

    /**
     * 一键起飞
     */
    private void takeOff() {
        // isTakeOff is set before the command result arrives, and a failed result does not clear
        // it. Only a nonzero result posts the error message.
        isTakeOff = true;
        bounced.setVisibility(View.GONE);
        GduApplication.getSingleApp().gduCommunication.oneKeyFly(new SocketCallBack() {
            @Override
            public void callBack(byte result, GduFrame frame) {
                // Runs on the communication callback thread, so the error is handed to the handler
                // rather than shown directly.
                if (result != 0)
                    handler.obtainMessage(999, getString(R.string.Label_TALEOFF_ERR)).sendToTarget();
            }
        });
    }

    /**
     * 垂直下降
     */
    private void verticalLanding() {
        // Vertical landing is sent only while the drone is unlocked. Message 997 reports success
        // and 999 carries the error text to the handler.
        if (isUnLocked) {
            GduApplication.getSingleApp().gduCommunication.verticalLanding(new SocketCallBack() {
                @Override
                public void callBack(byte result, GduFrame frame) {
                    if (result == 0)
                        handler.obtainMessage(997).sendToTarget();
                    else {
                        handler.obtainMessage(999, getString(R.string.Label_OneKeyDown_ERR)).sendToTarget();
                    }
                }
            });
        } else {
            GduApplication.getSingleApp().show("" + getResources().getText(R.string.DroneLocked));
        }
    }

    /**
     * 航向反转
     */
    private void AutoReturn() {
        if (isUnLocked) {
            // backState 2 means a return is already under way. Pressing the button again shows the
            // break-return tip instead of asking to reverse course.
            if (GlobalVariable.backState == 2) {
                GduApplication.getSingleApp().show(getString(R.string.Toast_main_o2_state_self_motion_reture));
                btn_BreakBack.setImageResource(R.drawable.selector_break_back);
                animationTip(tv_break_tip, true);
                tv_break_tip.setText(getString(R.string.break_return_tip));
            } else {
                // While landing (state 3) the reversal dialog is not offered; only a toast is
                // shown.
                if (GlobalVariable.droneFlyState == 3) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_main_o2_state_self_motion_landing));
                } else {
                    ShowBlackDialog(2, this.getString(R.string.Dialog_ZorroRealControl_LeftTab_course_reversal_Title),
                            this.getString(R.string.Dialog_ZorroRealControl_LeftTab_course_reversal_content));
                }
            }
        } else {
            GduApplication.getSingleApp().show("" + getResources().getText(R.string.DroneLocked));
        }
    }

    /**
     * Every cached "last" value is reset to -1 so the next status update always differs from it
     * and redraws its widget. connState is a byte, so it also holds -1.
     */
    public void initValues(boolean isConnected) {
        GlobalVariable.init();
        //GDU
        voltage = -1;
        lastSatellite = -1;
        lastFlightHeight = -1;
        lastFollowState = -1;
        lastRCPower = -1;
        connState = -1;
        // When connected, this only asks the control server for the control hand. When
        // disconnected, every readout is reset to N/A or zero and the low-battery flags are
        // cleared.
        if (isConnected) {
            if (GduApplication.getSingleApp().controlServer != null) {
                GduApplication.getSingleApp().controlServer.getControlHand(new UICallBack() {
                    @Override
                    public void cb(int requsetCode, Object object) {
                        if (requsetCode == 0) {
                            // The control hand is stored only on request code 0; any other code
                            // leaves the previous global value in place.
                            GlobalVariable.controlHand = (ControlHand) object;
                        }
                    }
                });
            }

        } else {
            //GDU
            zorroRealControlListenerHelper.clearWarn();

            tvSatellite.setText(getString(R.string.Label_N_A));
            tvSatellite.setTextColor(Color.WHITE);
            ivSatellite.setImageResource(R.drawable.top_satellite_electricity);

            isBadlyLow15 = false;
            isBadlyLow10 = false;

            tvAircraft.setVisibility(View.VISIBLE);
            ivAircraft.setImageResource(R.drawable.top_aircraft_electricity);
            tvAircraft.setTextColor(Color.WHITE);
            tvAircraft.setText(getString(R.string.Label_N_A));

            tvHight.setText(getString(R.string.Label_N_A));
            tvDis.setText(getString(R.string.Label_N_A));
            x_speed.setText(getString(R.string.Label_N_A));
            y_speed.setText(getString(R.string.Label_N_A));

            view_clound_angle.setCloundAngle(0);
            tv_st_quality.setSignalQuality(0);
            tv_gt_quality.setSignalQuality(0);
            iv_vision.setSelected(false);

            obstacleHelper.clearShowAbstacle();

            faileState = -1;
            numTime = 0;
        }

    }

    private void showFlightMode() {
        // Pose mode (flyMode 0) is announced only on the transition into it. Setting
        // lastDroneFlyMode to -1 forces the sport or normal branch to fire again once flyMode
        // leaves 0.
        if (lastFlyModel != GlobalVariable.flyMode && GlobalVariable.flyMode == 0) {
            lastFlyModel = GlobalVariable.flyMode;
            lastDroneFlyMode = -1;
            GduApplication.getSingleApp().wifiConnServer.playSound(Byte.valueOf("34"));
            EventBus.getDefault().post(new MapControlEvent((byte) 4));
            GduApplication.getSingleApp().show(getString(R.string.Label_ModelPose));
            showFlightModeOnUi(FlightMode.POSE);
        } else if (GlobalVariable.flyMode != 0) {
            lastFlyModel = GlobalVariable.flyMode;
            // Sound, map event and menu update run only when DroneFlyMode changes, so repeated
            // status polls do not replay the announcement.
            if (lastDroneFlyMode != GlobalVariable.DroneFlyMode) {
                lastDroneFlyMode = GlobalVariable.DroneFlyMode;
                // DroneFlyMode 0 maps to sport and any other value maps to normal. Smart tracking
                // is enabled only in normal mode.
                if (GlobalVariable.DroneFlyMode == 0) {

                    GduApplication.getSingleApp().wifiConnServer.playSound(Byte.valueOf("7"));

                    EventBus.getDefault().post(new MapControlEvent((byte) 3));
                    showFlightModeOnUi(FlightMode.SPORT);

                } else {
                    GduApplication.getSingleApp().wifiConnServer.playSound(Byte.valueOf("15"));

                    EventBus.getDefault().post(new MapControlEvent((byte) 4));
                    showFlightModeOnUi(FlightMode.NORMAL);

                }
            }
        }
    }

    private void showFlightModeOnUi(final FlightMode flightMode) {
        // Posted to the handler because showFlightMode can run off the main thread, and menu views
        // must be touched on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (flightMode) {
                    case NORMAL:
                        mLeftControlMenuView.setSmartTrackEnable(true);
                        break;
                    case SPORT:
                        mLeftControlMenuView.setSmartTrackEnable(false);
                        break;
                    case POSE:
                        mLeftControlMenuView.setSmartTrackEnable(false);
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void connDrone(EventConnState connStateEnum) {
        // Connection state is applied first, then the camera controls and camera arguments are
        // refreshed, and only on a successful connection.
        setConnDroneState(connStateEnum.connStateEnum == ConnStateEnum.Conn_Sucess, false);
        if (connStateEnum.connStateEnum == ConnStateEnum.Conn_Sucess) {
            // HolderPitch is divided by -100 for the angle view, so a raw value of -4500 is shown
            // as 45.0.
            view_clound_angle.setCloundAngle(GlobalVariable.HolderPitch * 1.0f / -100.0f);
            showCameraControl();
            GduApplication.getSingleApp().gduCommunication.getCameraArgs(onCheckedChangeListener.stroageCallback);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void finishAcivity(RealControlLifeEvent realControlLifeEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void ObstacleStateEvent(ObstacleStateEvnet evnet) {
        if (!evnet.isOpen) {
            obstacleHelper.clearShowAbstacle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void ChangeDPIEvent(ChangeDPIEvent event) {
        if (surfaceViewHelper != null)
            surfaceViewHelper.reSetDecoderConfig((byte) event.dpiIndex);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void unitChange(ChangeUnitEvent event) {
        // -1 means no height has been received yet, so the field keeps N/A instead of showing a
        // converted -1.
        if (lastFlightHeight != -1) {
            tvHight.setText(String.valueOf(RonStringUtils.disValue2String(df, lastFlightHeight, false)));
        }
        if (GlobalVariable.flyDistance != -1) {
            // flyDistance is stored in hundredths, so 12345 is formatted as 123.45 before the unit
            // conversion.
            tvDis.setText(String.valueOf(RonStringUtils.disValue2String(df, GlobalVariable.flyDistance / 100.0f, false)));
        }
    }

    private boolean DroneHadFly;

    private void droneHadFly() {
        // droneFlyState 1 and -1 both count as on the ground. Any other state, including 3
        // (landing), counts as flying.
        if (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1) {
            DroneHadFly = false;
            mLeftControlMenuView.setFlyStatus(false);
            landOrLock.setImageResource(R.drawable.bg_main_left_vertical_takeoff);
        } else {
            DroneHadFly = true;
            mLeftControlMenuView.setFlyStatus(true);
            landOrLock.setImageResource(R.drawable.bg_main_left_vertical_landing);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BBLog.LogI("zorro", "onDestroy");

        // Teardown runs only if this instance went through a normal boot; otherwise the views and
        // helpers used below may never have been set up.
        if (!isThisNormalBoot)
            return;
        // The order matters: helpers are stopped and callbacks removed after super.onDestroy(),
        // and the event bus is unregistered before the obstacle and listener helpers are released.
        GlobalVariable.isPreviewing = false;
        view_selectTargetView.onDestroy();
        mCameraZoomValueToast.onDestroy();
        if (view_clound_angle != null)
            view_clound_angle.stop();

        if (mCopyDownloadQueue != null) {
            mCopyDownloadQueue.cancelAll();
            mCopyDownloadQueue.stop();
        }

        mLiveHelper.onDestroy();
        if (null != mByrdTZoomCameraHelper) {
            mByrdTZoomCameraHelper.onDestroy();
        }
        if (usbConnButNotConnDrone != null) {
            usbConnButNotConnDrone.stopAnim();
        }
        usbConnButNotConnDrone = null;
        // These globals outlive the activity, so they are reset here to 5 and 2 for the next
        // screen that reads them.
        GlobalVariable.timerPhotoNum = 5;
        GlobalVariable.time = 2;
        ActivityLifeState = 0;
        // The polling thread is only interrupted, not joined; it stops only if its loop checks for
        // interruption.
        if (getPlaneStateThread != null) {
            getPlaneStateThread.interrupt();
        }
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onDestory();
        }
        //GDU
        isBadlyLow15 = false;
        isBadlyLow10 = false;
        tvAircraft.setVisibility(View.VISIBLE);
        if (leftPanelSmartListener != null) {
            leftPanelSmartListener.onDestory();
        }
        if (rightPanelSmartListener != null) {
            rightPanelSmartListener.onDestory();
        }
        if (surfaceViewHelper != null)
            surfaceViewHelper.onDestroy();
        EventBus.getDefault().unregister(this);
        obstacleHelper.onDestroy();
        zorroRealControlListenerHelper.onDestory();
        GduApplication.getSingleApp().toast.onDestroy();
        // Each cyclic ACK callback registered for these command codes is removed, so drone frames
        // arriving after destroy are not delivered to this finished activity.
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 36);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 18);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 38);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 80);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 50);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) -43);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) -94);
        if (txLiveHelper != null) {
            txLiveHelper.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RonLog.LogE("onResume");
        if (!GlobalVariable.isNormalBoot) return;
        // The delayed map message 9090 is sent only on the first resume of this instance.
        if (!MapHadShow) {
            handler.sendEmptyMessageDelayed(9090, 500);
            MapHadShow = true;
        }
        isStartShare = false;

        onResumeFunction();
        onResumeVariableSet();
        onResumeSurfaceViewFunction();

        onResumeSmartModel();
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        // CanDelayExit is cleared one second after resuming.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalVariable.CanDelayExit = false;
            }
        }, 1000);
    }

    private void onResumeSmartModel() {
        // Mode views and panels are rebuilt only when the smart-model flag has changed since the
        // last resume. The compass and menu are resumed every time.
        if (GlobalVariable.isSmartModel != isSMartModel) {
            isSMartModel = GlobalVariable.isSmartModel;
            if (isSMartModel) {
                mLeftControlMenuView.setControlMode(ControlMode.SMART_MODE);
            } else {
                mLeftControlMenuView.setControlMode(ControlMode.CLASSICS_MODE);
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                    mLeftControlMenuView.setPlaneCompassVisibility(true);
                }
            }
            showPanel(!isUnLocked, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
        }
        mLeftControlMenuView.onResume();
        if (isSMartModel) {
            this.compassView_Smart.onResume();
        }
    }

    private void onResumeSurfaceViewFunction() {
        // Preview setup runs only if the texture view is not already visible, available and backed
        // by an initialized decoder.
        if (!(surfaceView.getVisibility() == View.VISIBLE && surfaceView.isAvailable() && surfaceViewHelper.isDecoderHadInit())) {
            RonLog.LogE("切换onResumeSurfaceViewFunction =====");
            if (surfaceView != null && surfaceviewVisibililyIsEnable)
                setVisibisiblePreView(View.VISIBLE);
            // The first pass skips forcing visibility; later resumes make the preview visible
            // again.
            surfaceviewVisibililyIsEnable = true;
            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                surfaceViewHelper.beginPreview();
                // The video button is re-enabled three seconds after preview starts on a connected
                // drone.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        video.setEnabled(true);
                    }
                }, 3000);
            }
            if (surfaceViewHelper != null) {
                surfaceViewHelper.onResume();
            }
        }
    }

    private void onResumeVariableSet() {
        ActivityLifeState = 2;
        GlobalVariable.stopPreViewByUser = false;
        if (UavStaticVar.isOpenVoiceControl) {
            mIv_VoiceControl.setVisibility(View.VISIBLE);
        } else {
            mIv_VoiceControl.setVisibility(View.GONE);
        }
    }

    private void onResumeFunction() {
        solveNavigationBar();
        initSudoku();
        obstacleHelper.onResume();
        onCheckedChangeListener.onResume();
        if (GduApplication.getSingleApp().toast != null) {
            GduApplication.getSingleApp().toast.onResume();
        }
        view_clound_angle.setOnResume(true);
    }

    private void stopConnAnim() {
        if (usbConnButNotConnDrone != null) {
            usbConnButNotConnDrone.stopAnim();
            usbConnButNotConnDrone.cancelDialog();
        }
    }

    private void solveNavigationBar() {
        RonLog.LogE("UavStaticVar.isHasNavigationBar:" + UavStaticVar.isHasNavigationBar);
        if (UavStaticVar.isHasNavigationBar) {
            ToolManager.setHideVirtualKey(this.getWindow());
        }
    }

    /**
     * 设置文字框、网格框等
     */
    public void initSudoku() {
        // The setting store is fetched lazily and may still be null, in which case the grid keeps
        // its current visibility. The grid is shown by default when the key is unset.
        if (settingDao == null) {
            settingDao = SettingDao.getSingle();
        }

        if (settingDao == null)
            return;

        if (settingDao.getBooleanValue("zorro_Label_Grid", true)) {
            viewGrid.setVisibility(View.VISIBLE);
        } else {
            viewGrid.setVisibility(View.GONE);
        }
    }

}
