package com.evralix.mvp_view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix._enum.GPSType;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.flightRouteplan.GoogleMapFragment;
import com.evralix.mvp_view.flightRouteplan.GuideMapFragment;
import com.evralix.mvp_view.helper.MapVideoSwitchHelper;
import com.evralix.mvp_view.helper.RealControlHelper.ByrdTZoomCameraHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SmartFunctionsHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iview.ISelectRouteTypeView;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.test.DialogShowDroneInfo;
import com.evralix.util.ToolManager;
import com.evralix.util.ViewUtils;
import com.evralix.util.dialog.BlackGeneralDialog;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.views.ControlViewSmart;
import com.evralix.views.LeftControlMenuView;
import com.evralix.views.camera.CameraSettingView;

// Real-control screen: video and map switching, the left/right control panels, the camera,
// smart modes, and the status displays for GPS, remote control and aircraft voltage.
public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener, ISelectRouteTypeView {

    private ImageView ivSatellite, ivAircraft, iv_remote_rc, iv_click_icon;
    public static int voltage;
    private TextView tvSatellite, tvAircraft, tvElectricityControl, tv_value;
    private TextView tv_break_tip;
    private View rl_click_view;
    private View includeRight;
    public static boolean isUnLocked = false,
            isSHOWQUICKLYPREIVRE = false;


    /**
     * Any state other than Conn_MoreOne and Conn_Sucess counts as "not connected" and shows the
     * no-connection message. Only Conn_Sucess returns true.
     */
    private boolean checkDeviceState() {
        switch (GlobalVariable.connStateEnum) {
            case Conn_MoreOne:
                GduApplication.getSingleApp().show(getString(R.string.Label_ConnMore));
                return false;
            default:
                GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
                return false;
            case Conn_Sucess:
                break;
        }
        return true;
    }

    /**
     * Both flyMode and DroneFlyMode must be non-zero. If either is 0, smart tracking is refused
     * with the same toast.
     */
    private boolean checkFlyMode() {
        if (GlobalVariable.flyMode == 0) {
            dialogUtils.CreateToastDialog(getString(R.string.Label_Smart_Track_Forbid));
            return false;
        }
        if (GlobalVariable.DroneFlyMode == 0) {
            dialogUtils.CreateToastDialog(getString(R.string.Label_Smart_Track_Forbid));
            return false;
        }
        return true;
    }

    /**
     * Animates the swap between the full-screen view and the small window. Calls made while an
     * animation is running are ignored, so repeated taps cannot start overlapping swaps.
     */
    public void switMapAndVideo(int time) {
        if (isAnimationing) return;
        int height = GlobalVariable.screenRealHeight;
        // A screenRealHeight below 10 is treated as unset. The window width is then used as the
        // full-size length instead.
        if (height < 10) {
            height = ViewUtils.getWindowWidth(this);
        }
        mapVideoSwitchHelper.widthOrHeightChangeAnim(
                getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_260),
                height,
                getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_160),
                ViewUtils.getWindowHeight(this),
                time,
                isShowMap,
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        iv_click_icon.setVisibility(View.GONE);
                        isAnimationing = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // isShowMap is flipped only when the animation ends. A cancelled animation
                        // leaves it unchanged, and onAnimationCancel only clears the busy flag.
                        isShowMap = !isShowMap;
                        mapVideoSwitchHelper.setFull2Window(isShowMap);
                        // Only the map fragment that matches the coordinate type is updated. GCJ02
                        // uses the guide map and every other type uses the Google map.
                        if(type == GPSType.GCJ02){
                            fragmentMapGuide.isShowLine(isShowMap);
                        }else{
                            fragmentMapGoogle.isShowLine(isShowMap);
                        }

                        showHolderScrollView(isShowMap);
                        MapUISet();
                        mByrdTZoomCameraHelper.showSelectTrackView(isShowMap);
                        if (!isShowMap) {
                            mIv_controlview_show2hide.setVisibility(View.GONE);
                        } else {
                            mIv_controlview_show2hide.setVisibility(View.GONE);
                            // When the no-preview background is showing, it is raised first and
                            // the map raised after it, so the map ends up on top.
                            if(bgNoPreViewData.getVisibility() == View.VISIBLE){
                                bgNoPreViewData.bringToFront();
                                mapContent.bringToFront();
                            }
                        }
                        iv_click_icon.setVisibility(View.VISIBLE);
                        isAnimationing = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isAnimationing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Hides or shows the right-side panels through whichever map fragment matches the current GPS
     * type. The panels are visible in the opposite sense to isShowMap.
     */
    private void MapUISet() {
        if(type == GPSType.GCJ02){
            fragmentMapGuide.setHideOrShowUI(!isShowMap, includeRight, rl_right_menue);
        }else{
            fragmentMapGoogle.setHideOrShowUI(!isShowMap, includeRight, rl_right_menue);
        }

    }

    private boolean isAnimationing;
    public boolean isShowMap;

    /**
     * Return-home is not sent while droneFlyState is 1 or -1. The not-unlocked toast appears only
     * when isUnLocked is false; otherwise the call returns silently.
     */
    private void onKeyReturnCommand() {
        boolean is = checkDeviceState();
        if (!is) return;
        if (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1) {
            if (!isUnLocked) {
                GduApplication.getSingleApp().show(getString(R.string.Label_droneNotUnLock));
                return;
            }
            return;
        }
        AutoReturn();
    }

    private void onClickTakePhoto2VideoEvent() {
        if (!checkDeviceState()) return;
        if (GlobalVariable.isFormating) {
            dialogUtils.Toast(getString(R.string.Label_Formatting));
            return;
        }
        onCheckedChangeListener.switchPhoto();
    }

    /**
     * Per the comments, state 3 is self-landing and state 1 is standby. Standby leads to one-key
     * take-off; any other state asks to confirm a vertical landing.
     */
    private void vertical_landing2takeoff() {
        if (!checkDeviceState()) return;
        if (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == 3) {
            if (GlobalVariable.droneFlyState == 3) {
                //自降
                GduApplication.getSingleApp().show(getString(R.string.Toast_main_o2_state_self_motion_landing));
                btn_BreakBack.setImageResource(R.drawable.selector_break_land);
                animationTip(tv_break_tip, true);
                tv_break_tip.setText(getString(R.string.break_land_tip));
            } else if (GlobalVariable.droneFlyState == 1) {
                //待机  一键起飞
                oneKeyTakeOff();
            }
            return;
        } else {//垂直着陆
            ShowBlackDialog(1, getString(R.string.Dialog_ZorroRealControl_LeftTab_landing_Title), getString(R.string.Dialog_ZorroRealControl_LeftTab_landing_content));
        }
    }
    private ByrdTZoomCameraHelper mByrdTZoomCameraHelper;

    /**
     * When shown, the view swings between 0 and -20 px on X, one second per pass. It repeats
     * forever and reverses direction each time. Hiding only sets GONE and does not stop the
     * animator.
     */
    private void animationTip(TextView imageView, boolean isShow) {
        if (isShow) {
            imageView.setVisibility(View.VISIBLE);
            ObjectAnimator translate = ObjectAnimator.ofFloat(imageView, "translationX", new float[]{0.0F, -20.0F});
            translate.setDuration(1000L);
            translate.setInterpolator(new OvershootInterpolator(8));
            translate.setRepeatCount(-1);
            translate.setRepeatMode(ValueAnimator.REVERSE);
            translate.start();
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    DialogShowDroneInfo showDroneInfo;

    /**
     * Nothing opens while an algorithm mode is active. While a flight route plan is open, only a
     * toast is shown instead of the vision-type picker.
     */
    private void initSmartMode() {
        boolean b = JudgeSmartMode(Toast_Type);
        if (!b) return;
        if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.NONE) return;

        if(GlobalVariable.isOpenFlightRoutePlan){
            GduApplication.getSingleApp().toast.showMsg(getString(R.string.flight_exit));
        }else{
            smartFunctionsHelper.createSelectVisionType(this);
        }
        return;
    }

    int testShow;
    /**
     * Returns at once when the helper reports the camera state as available. In the test
     * environment the connection check is skipped.
     */
    private void setZorroCameraFunction() {
        boolean is = onCheckedChangeListener.checkCurCameraStateAvailable();
        if (is) return;
        boolean open = UavStaticVar.isOpenTextEnvironment;
        boolean isconn = true;
        if(!open){
            isconn = checkDeviceState();
        }
        if(open || isconn){
            // In the test environment, testShow counts taps. Even counts open the drone info
            // dialog and odd counts open camera settings. For example, taps 1 and 3 open settings,
            // and tap 2 opens the info dialog.
            testShow++;
            if(open && testShow%2==0){
                if(showDroneInfo==null){
                    showDroneInfo = new DialogShowDroneInfo();
                }
                showDroneInfo.showDialog(this);
            }else{
                // iScameraShow only toggles. The settings view is shown on every pass through this
                // branch.
                if (iScameraShow) {
                    iScameraShow = false;
                } else {
                    iScameraShow = true;
                    mCameraSettingView.show();
                }
                mCameraSettingView.show();
            }


        }
    }

    private boolean iScameraShow;

    //一键起飞
    private void oneKeyTakeOff() {
        // Take-off is refused below 21 percent aircraft power; for example, 20 blocks and 21
        // passes. The dialog has a single button that just dismisses it.
        if (GlobalVariable.power_drone < 21) {
            GeneralDialog noPowerDialog = new GeneralDialog(this, R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    dismiss();
                }

                @Override
                public void negativeOnClick() {
                    dismiss();
                }
            };
            noPowerDialog.setPositiveButtonText(getString(R.string.Label_Sure));
            noPowerDialog.setNegativeButtonText(R.string.Label_cancel);
            noPowerDialog.setNoTitle();
            noPowerDialog.setOnlyButton();
            noPowerDialog.setContentText(R.string.Lable_DronePowerIsLowCanNotFly);
            noPowerDialog.show();
            return;
        }
        // Take-off needs both the environment and magnetic flags to be clear. When both flags are
        // set, none of these branches runs and no message appears.
        if (!GlobalVariable.isEnvironmentAbnormal && !zorroRealControlListenerHelper.magneticAbnormal) {
            takeOffBounced();
        } else if (GlobalVariable.isEnvironmentAbnormal && !zorroRealControlListenerHelper.magneticAbnormal) {
            GduApplication.getSingleApp().show(getString(R.string.can_no_fly));
        } else if (!GlobalVariable.isEnvironmentAbnormal && zorroRealControlListenerHelper.magneticAbnormal) {
            GduApplication.getSingleApp().show(getString(R.string.state_inspection_waring));
        }
    }

    /**
     * A state of 1 confirms a vertical landing. A state of 2 sends one-key return. Other values
     * show the dialog but the confirm button does nothing.
     */
    private void ShowBlackDialog(final int state, String title, String content) {
        BlackGeneralDialog blackGeneralDialog = new BlackGeneralDialog(this, R.style.NormalDialog) {

            @Override
            public void positiveOnClick() {
                switch (state) {
                    case 1:
                        verticalLanding();
                        break;
                    case 2:
                        GduApplication.getSingleApp().gduCommunication.oneKeyBack(new SocketCallBack() {
                            @Override
                            public void callBack(byte what, GduFrame msg) {
                                // A result code of 0x00 posts message 998 to the handler. Any
                                // other code posts 999, carrying the error text in obj.
                                if (what == 0x00) {
                                    handler.obtainMessage(998).sendToTarget();
                                } else {
                                    String err = getString(R.string.Label_Return2Home_ERR);
                                    handler.obtainMessage(999, err).sendToTarget();
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public void negativeOnClick() {
            }
        };
        blackGeneralDialog.setTitleText(title);
        blackGeneralDialog.setContentText(content);

        // The landing dialog centres its content; every other state left-aligns it.
        if (state == 1) {
            blackGeneralDialog.setPositiveButtonText(getString(R.string.Dialog_ZorroRealControl_ConfirmButton_Vertical_landing));
            blackGeneralDialog.setContentGravity(Gravity.CENTER);
        } else {
            blackGeneralDialog.setPositiveButtonText(getString(R.string.Dialog_ZorroRealControl_ConfirmButton_Auto_return));
            blackGeneralDialog.setContentGravity(Gravity.LEFT);
        }
        blackGeneralDialog.show();
    }

    private ImageView mIv_controlview_show2hide;
    private boolean isNeedShowPlane;

    /**
     * Over Wi-Fi, the stick panels are hidden only when unlocked or in the test environment, and
     * only if both panels are currently visible. Otherwise isNeedShowPlane is set so they can be
     * shown. Over RC USB they are always hidden.
     */
    private void show2hideControlView() {
        boolean flag = true;
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI) {
            //判断是否解锁了，没有待机好像动不了，要是没有飞机的联机模式下，则可以隐藏摇杆
            if (isUnLocked || UavStaticVar.isOpenTextEnvironment) {
                if (leftPanelSmart.getVisibility() != View.GONE && rightPanelSmart.getVisibility() != View.GONE) {
                    flag = false;
                }
                if (flag) {
                    isNeedShowPlane = true;
                } else {
                    fl_controlViewSmart.setVisibility(View.GONE);
                    leftPanelSmart.setVisibility(View.GONE);
                    rightPanelSmart.setVisibility(View.GONE);
                    isNeedShowPlane = false;
                }
            }
        } else  if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            isNeedShowPlane = true;
            fl_controlViewSmart.setVisibility(View.GONE);
            leftPanelSmart.setVisibility(View.GONE);
            rightPanelSmart.setVisibility(View.GONE);
        }
    }


    private ImageView btn_BreakBack;

    /**
     * The roll value is a byte that starts at 0 and is kept within -30 to 30.
     */
    private byte currentRollValue;

    //改变云台角度
    private void changRoll(boolean variety) {
        // Each tap moves the roll by 1. The value is clamped before it is sent, so a tap at 30
        // sends 30 again.
        if (variety) {
            currentRollValue++;
        } else {
            currentRollValue--;
        }
        if (currentRollValue < -30) {
            currentRollValue = -30;
        } else if (currentRollValue > 30) {
            currentRollValue = 30;
        }
        GduApplication.getSingleApp().gduCommunication.holderRollChange(currentRollValue);
        tv_value.setText(currentRollValue + "");
        return;
    }

    private LeftControlMenuView mLeftControlMenuView;
    private boolean isToastGPS;

    /**
     * arg1 carries the satellite count. Values above 40 hide the count and use the plain icon.
     * Below 8 the count is red. From 8 to 11 it is white with a warning. From 12 to 40 it is white
     * with no warning.
     */
    private void getGPStoSetUI(Message msg) {
        int num = msg.arg1;
        if (num > 40) {
            tvSatellite.setVisibility(View.GONE);
            GlobalVariable.isShowGPS = false;
            tvSatellite.setTextColor(Color.WHITE);
            ivSatellite.setImageResource(R.drawable.flux_icon);
        } else {
            tvSatellite.setText(num + "");
            tvSatellite.setVisibility(View.VISIBLE);
            if (num < 8) {
                tvSatellite.setTextColor(Color.RED);
                GlobalVariable.isShowGPS = true;
                ivSatellite.setImageResource(R.drawable.top_satellite_electricity_low);
            } else if (8 <= num && num <= 11) {
                // The weak-GPS toast is shown only the first time the count lands in 8 to 11,
                // because isToastGPS is never cleared here.
                if (!isToastGPS) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_GPSStatusWake));
                    isToastGPS = true;
                }
                GlobalVariable.isShowGPS = true;
                tvSatellite.setTextColor(Color.WHITE);
                ivSatellite.setImageResource(R.drawable.top_satellite_electricity);
            } else {
                GlobalVariable.isShowGPS = false;
                tvSatellite.setTextColor(Color.WHITE);
                ivSatellite.setImageResource(R.drawable.top_satellite_electricity);
            }
        }
    }

    private void getControlVoltageToSetUI(Message msg) {
        // Voltage updates are dropped while RC_usb_hadConn is 0. obj must hold an Integer
        // percentage.
        if (GlobalVariable.RC_usb_hadConn == 0) {
            return;
        }
        int voltage_remote_control = (int) msg.obj;
        tvElectricityControl.setText(voltage_remote_control + "%");
        // At 20 percent or below the remote reading is flagged and shown in red. Above 20 only the
        // icon is reset; the text colour is left as it was.
        if (voltage_remote_control <= 20) {
            GlobalVariable.isShowRemoteControl = true;
            tvElectricityControl.setTextColor(Color.RED);
            iv_remote_rc.setImageResource(R.drawable.top_remot_rc_low);

        } else {
            GlobalVariable.isShowRemoteControl = false;
            iv_remote_rc.setImageResource(R.drawable.top_remot_rc);
        }
    }

    private boolean isBadlyLow15;
    private boolean isBadlyLow10;

    /**
     * arg1 is the aircraft battery percentage and is also stored in the static field. From 16 to
     * 30 it is shown as low in red. Above 100 it shows N/A. From 31 to 100 it is normal. At 15 and
     * below none of these branches changes the icon or colour.
     */
    private void getUAVvoltageToSetUI(Message msg) {
        voltage = msg.arg1;
        tvAircraft.setText(voltage + "%");
        if (voltage <= 30 && voltage > 15) {
            GlobalVariable.isShowAircraft = true;
            ivAircraft.setImageResource(R.drawable.top_aircraft_electricity_low);
            tvAircraft.setTextColor(Color.RED);
        } else if (voltage > 100) {
            GlobalVariable.isShowAircraft = true;
            ivAircraft.setImageResource(R.drawable.top_aircraft_electricity_low);
            tvAircraft.setTextColor(Color.RED);
            tvAircraft.setText(getString(R.string.Label_N_A));
        } else if (30 < voltage && voltage <= 100) {
            GlobalVariable.isShowAircraft = false;
            ivAircraft.setImageResource(R.drawable.top_aircraft_electricity);
            tvAircraft.setTextColor(Color.WHITE);
        }

        //完全低电15 10
        if (isBadlyLow10 || isBadlyLow15) {
            ivAircraft.setImageResource(R.drawable.top_aircraft_electricity_low);
            GlobalVariable.isShowAircraft = true;
            if (isShow) {
                isShow = false;
                tvAircraft.setTextColor(Color.TRANSPARENT);
            } else {
                isShow = true;
                tvAircraft.setTextColor(Color.RED);
            }

        }
    }

    private boolean isShow;

    @Override

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_smart_icon:    //智能功能
                this.initSmartMode();
                break;
            // Opening the plane state screen is blocked while GPS or video tracking runs. The
            // connection check is skipped in the test environment.
            case R.id.tv_layout_head_title:
                if(!UavStaticVar.isOpenTextEnvironment){
                    if (!checkDeviceState()) return;
                }
                //是否正在跟随
                switch (AlgorithmMark.getSingleton().currentALG) {
                    case Track_GPS:
                    case Track_VIDEO:
                        GduApplication.getSingleApp().show(getString(R.string.Hint_Tracking));
                        break;
                    default:
                        startActivity(new Intent(ZorroRealControlActivity.this, PlaneStateActivity.class));
                        overridePendingTransition(R.anim.state_activity_in, R.anim.state_activity_out);
                        break;
                }
                break;
            case R.id.icon_camera:      //设置
                setZorroCameraFunction();
                break;
            // Hides whichever view is in the small window, plus the tap overlay, and shows the
            // compass.
            case R.id.iv_click_icon:
                if (isShowMap) {
                    mapContent.setVisibility(View.GONE);
                } else {
                    setVisibisiblePreView(View.GONE);
                }
                rl_click_view.setVisibility(View.GONE);
                iv_click_icon.setVisibility(View.GONE);
                mLeftControlMenuView.setCompassVisibility(true);
                break;
            // A tap on the small window swaps the views over 500 ms.
            case R.id.rl_click_view:
                switMapAndVideo(500);
                break;
            case R.id.iv_minus:
                changRoll(false);
                break;
            case R.id.iv_plus:
                changRoll(true);
                break;
            case R.id.iv_returnOrFlyByOneKey:   //自动返航
                onKeyReturnCommand();
                break;
            case R.id.iv_landOrLock:
                vertical_landing2takeoff();
                break;
            case R.id.rbb_all_view:
            case R.id.iv_video:
                this.onClickTakePhoto2VideoEvent();
                break;
            case R.id.iv_voice_Assistcontrol:
                //点击语音辅助控制，首先判断飞机是否已经连接啊
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                    return;
                }

                //展示只含有一个知道按钮的dialog
                GeneralDialog generalDialog = new GeneralDialog(ZorroRealControlActivity.this, R.style.NormalDialog) {
                    @Override
                    public void positiveOnClick() {
                        if (UavStaticVar.isHasNavigationBar) {
                            ToolManager.setHideVirtualKey(getWindow());
                        }
                    }

                    @Override
                    public void negativeOnClick() {

                    }
                };
                generalDialog.setOnlyButton();
                generalDialog.setTitleText(R.string.Label_iflytek_voiceControl);
                generalDialog.setContentText(R.string.Dialog_iflytek_voiceControl_tipContent);
                generalDialog.setPositiveButtonText(R.string.OK);
                generalDialog.show();

                break;
            case R.id.but_breakBackModel:
                // Break-back is sent only while backState is 2 or droneFlyState is 3. The result
                // is ignored.
                if (GlobalVariable.backState ==2 ||
                        GlobalVariable.droneFlyState == 3){
                        GduApplication.getSingleApp().gduCommunication.breakBackModel(new SocketCallBack() {
                            @Override
                            public void callBack(byte what, GduFrame msg) {

                            }

                        });
                }
                break;
            case R.id.iv_cover:         //首页预览
                // The static flag is set before the preview screen starts. Its result comes back
                // under request code 2001.
                ZorroRealControlActivity.isSHOWQUICKLYPREIVRE = true;
                Intent showvideo = new Intent(this, QuicklyPreviewActivity.class);
                startActivityForResult(showvideo, 2001);
                overridePendingTransition(R.anim.set_activity_in, R.anim.set_activity_out);
                break;
            case R.id.iv_controlview_on2off:
                show2hideControlView();
                break;

            case R.id.tv_break_tip:
                animationTip(tv_break_tip, false);
                tv_break_tip.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    private FrameLayout mapContent;
    private ImageView ivAircraft;

    private RelativeLayout rl_right_menue;

    private View fl_controlViewSmart;

    private View bgNoPreViewData;

    private ControlViewSmart leftPanelSmart, rightPanelSmart;

    private MapVideoSwitchHelper mapVideoSwitchHelper;

    private SmartFunctionsHelper smartFunctionsHelper;
    GPSType type;
    private GuideMapFragment fragmentMapGuide;
    private GoogleMapFragment fragmentMapGoogle;

    private CameraSettingView mCameraSettingView;

    public Handler handler;
    private int Toast_Type;
}
