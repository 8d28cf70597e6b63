/*
 * Shows the aircraft's status screen and lets the user change some of it. The screen lists
 * warnings built from global alarm flags, per-sensor self-check results, the no-fly-zone state and
 * version, the flight mode, the stick layout and the control mode. The user can change the stick
 * layout and control mode, or start compass and IMU calibration. Self-check results arrive by
 * polling: a worker thread started in initViews reads GlobalVariable.CheckSelfResult and
 * CheckSelfResult_C once a second while the screen is resumed, and posts UPDATECHECKUI to the
 * handler only when either value changed. The volatile ActivityLiftState, set by initViews,
 * onResume, onPause and onDestroy, decides what that thread does and when its loop ends. Replies
 * from the control server and the IMU check arrive on other threads and also go through the
 * handler, which shows toasts and rolls back a failed stick-layout change.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.GlobalVariableTest;
import com.evralix.beans.UICallBack;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.ControlHand;
import com.evralix.event.EventConnState;
import com.evralix.event.EventNoFlyZoneUpload;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.RectifyDroneHelper;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.dialog.RonDialogUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is the click listener for every tappable view and routes by view id in onClick; the
 * RectifyDroneHelper listener method at the bottom does nothing here.
 */
public class PlaneStateActivity extends BaseActivity implements View.OnClickListener, RectifyDroneHelper.OnCheckNorthListener {
    private RelativeLayout ll_top;
    private ImageView iv_back, iv_head_right, iv_show_detile, iv_show_detile1, iv_show_detile2, iv_show_detile3, iv_show_detile6;
    private View inspection_view, inspection_view1, inspection_view2, inspection_view3, inspection_view4, inspection_view5,rl_obstatle_view;
    private RelativeLayout rl_mode_standar, rl_mode_sport, rl_mode_pose, rl_control_america, rl_control_china, rl_control_japan,ll_rectify;
    private RelativeLayout rl_control_mode_capacity,rl_control_mode_fool;
    private TextView tv_mode_standar, tv_mode_sport, tv_mode_pose, tv_control, tv_num_waring, tv_inspection_num, tv_mode, tv_control_mode;
    private TextView tv_compass, tv_accelerometer, tv_IMU, tv_glass, tv_light_stream, tv_gyroscope, tv_ultrasonic,tv_obstacle_name;
    private TextView tv_eyes_sys, tv_clound_sys, tv_battery_sys,tv_check,tv_check_IMU;
    private LinearLayout ll_inspection_detile, ll_inspection_detile1, ll_inspection_detile2, ll_inspection_detile5,
            ll_inspection_detile4, ll_mode_detile, ll_control_detile,ll_control_mode_detile,ll_alarm_detile,ll_alarm_detile1,ll_alarm_detile2,ll_alarm_detile3;
    private TextView tv_layout_head_title;
    private TextView tv_inspection_state, tv_inspection_state1, tv_inspection_state2, tv_inspection_state3,tv_sn;
    private TextView tv_gps_weak, tv_gps_weak1, tv_gps_weak2, tv_gps_weak3;

    //向上向下的标志位
    private boolean inspectionShow = false, alarmShow = false, modeShow = false, controlShow = false,controlModeShow = false;
    /**
     * tv_forbiden_zone is written by both uploadNFZ and updateCheck, so whichever of them runs
     * last decides its text and color.
     */
    private TextView tv_forbiden_zone,tv_forbiden_zone_version;
    /**
     * Created in initViews around ll_rectify and released through onDestory in onDestroy; the null
     * check there covers a destroy that happens before initViews ran.
     */
    private RectifyDroneHelper rectifyDroneHelper;

    /**
     * Binds every view field by id; initViews, initLisenter, updateCheck and the event subscribers
     * all dereference these fields, so this must run before any of them.
     */
    @Override
    public void findViews() {
        ll_top = (RelativeLayout) findViewById(R.id.ll_top);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_layout_head_title = (TextView) findViewById(R.id.tv_layout_head_title);
        iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
        iv_show_detile = (ImageView) findViewById(R.id.iv_show_detile);
        iv_show_detile1 = (ImageView) findViewById(R.id.iv_show_detile1);
        iv_show_detile2 = (ImageView) findViewById(R.id.iv_show_detile2);
        iv_show_detile3 = (ImageView) findViewById(R.id.iv_show_detile3);

        inspection_view = findViewById(R.id.inspection_view);
        inspection_view1 = findViewById(R.id.inspection_view1);
        inspection_view2 = findViewById(R.id.inspection_view2);
        inspection_view3 = findViewById(R.id.inspection_view3);
        inspection_view4 = findViewById(R.id.inspection_view4);
        inspection_view5 = findViewById(R.id.inspection_view5);

        ll_inspection_detile = (LinearLayout) findViewById(R.id.ll_inspection_detile);
        ll_inspection_detile1 = (LinearLayout) findViewById(R.id.ll_inspection_detile1);
        ll_inspection_detile2 = (LinearLayout) findViewById(R.id.ll_inspection_detile2);
        ll_inspection_detile5 = (LinearLayout) findViewById(R.id.ll_inspection_detile5);
        ll_inspection_detile4 = (LinearLayout) findViewById(R.id.ll_inspection_detile4);
        ll_mode_detile = (LinearLayout) findViewById(R.id.ll_mode_detile);
        ll_control_detile = (LinearLayout) findViewById(R.id.ll_control_detile);

        rl_mode_standar = (RelativeLayout) findViewById(R.id.rl_mode_standar);
        rl_mode_sport = (RelativeLayout) findViewById(R.id.rl_mode_sport);
        rl_mode_pose = (RelativeLayout) findViewById(R.id.rl_mode_pose);
        rl_control_america = (RelativeLayout) findViewById(R.id.rl_control_america);
        rl_control_china = (RelativeLayout) findViewById(R.id.rl_control_china);
        rl_control_japan = (RelativeLayout) findViewById(R.id.rl_control_japan);

        tv_mode_standar = (TextView) findViewById(R.id.tv_mode_standar);
        tv_mode_sport = (TextView) findViewById(R.id.tv_mode_sport);
        tv_mode_pose = (TextView) findViewById(R.id.tv_mode_pose);
        tv_mode = (TextView) findViewById(R.id.tv_mode);
        tv_control = (TextView) findViewById(R.id.tv_control);
        tv_num_waring = (TextView) findViewById(R.id.tv_num_waring);
        tv_inspection_num = (TextView) findViewById(R.id.tv_inspection_num);

        tv_compass = (TextView) findViewById(R.id.tv_compass);
        tv_accelerometer = (TextView) findViewById(R.id.tv_accelerometer);
        tv_IMU = (TextView) findViewById(R.id.tv_IMU);
        tv_glass = (TextView) findViewById(R.id.tv_glass);
        tv_light_stream = (TextView) findViewById(R.id.tv_light_stream);
        tv_gyroscope = (TextView) findViewById(R.id.tv_gyroscope);
        tv_ultrasonic = (TextView) findViewById(R.id.tv_ultrasonic);
        rl_obstatle_view = findViewById(R.id.rl_obstacle_view);
        tv_obstacle_name = (TextView) findViewById(R.id.tv_Obstacle_name);
        tv_eyes_sys = (TextView) findViewById(R.id.tv_eyes_sys);
        tv_clound_sys = (TextView) findViewById(R.id.tv_clound_sys);
        tv_battery_sys = (TextView) findViewById(R.id.tv_battery_sys);

        ll_rectify = (RelativeLayout) findViewById(R.id.ll_rectify);
        tv_check = (TextView) findViewById(R.id.tv_check);

        iv_show_detile6 = (ImageView) findViewById(R.id.iv_show_detile6);
        tv_control_mode = (TextView) findViewById(R.id.tv_control_mode);
        rl_control_mode_capacity = (RelativeLayout) findViewById(R.id.rl_control_mode_capacity);
        rl_control_mode_fool = (RelativeLayout) findViewById(R.id.rl_control_mode_fool);
        ll_control_mode_detile = (LinearLayout) findViewById(R.id.ll_control_mode_detile);
        ll_alarm_detile = (LinearLayout) findViewById(R.id.ll_alarm_detile);

        // Alarm cells come in pairs per row: tv_inspection_stateN is the left cell and
        // tv_gps_weakN the right cell of row N, and waringTip fills them in that order.
        tv_inspection_state = (TextView) findViewById(R.id.rl_inspection_state);
        tv_gps_weak = (TextView) findViewById(R.id.rl_gps_weak);

        ll_alarm_detile1 = (LinearLayout) findViewById(R.id.ll_alarm_detile1);
        tv_inspection_state1 = (TextView) findViewById(R.id.rl_inspection_state1);
        tv_gps_weak1 = (TextView) findViewById(R.id.rl_gps_weak1);

        ll_alarm_detile2 = (LinearLayout) findViewById(R.id.ll_alarm_detile2);
        tv_inspection_state2 = (TextView) findViewById(R.id.rl_inspection_state2);
        tv_gps_weak2 = (TextView) findViewById(R.id.rl_gps_weak2);

        ll_alarm_detile3 = (LinearLayout) findViewById(R.id.ll_alarm_detile3);
        tv_inspection_state3 = (TextView) findViewById(R.id.rl_inspection_state3);
        tv_gps_weak3 = (TextView) findViewById(R.id.rl_gps_weak3);

        tv_forbiden_zone = (TextView) findViewById(R.id.tv_forbiden_zone);
        tv_forbiden_zone_version = (TextView) findViewById(R.id.tv_forbiden_zone_version);

        tv_check_IMU = (TextView) findViewById(R.id.tv_check_IMU);

        tv_sn = (TextView) findViewById(R.id.tv_sn);
        // Registering only after every view is bound means deviceConnChange and uploadNFZ find
        // their views ready; onDestroy undoes this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_plane_state;
    }

    /**
     * Worker running updateCheckErrRun; kept in a field so onDestroy can interrupt its one-second
     * sleep.
     */
    private Thread updateThread;
    private int stateNum;
    /**
     * Count of abnormal groups found in one updateCheck pass; that pass zeroes it at the end, so
     * counts never carry over to the next refresh.
     */
    private int exceptionNum;
    /**
     * Used only inside waringTip, which zeroes it before returning, so it is 0 between calls.
     */
    private int warnNum;
    private boolean isWaring;
    private boolean isFirst;
    /**
     * Written on the main thread and read by the worker loop, hence volatile: 1 after initViews, 2
     * resumed, 3 paused, and 0 after onDestroy, which ends the loop.
     */
    private volatile byte ActivityLiftState;
    /**
     * OK, CONTROLL_FAIL, MODE_FAIL and UPDATECHECKUI are the message codes the handler switches
     * on; they must stay distinct from each other.
     */
    private final int OK = 1;
    private  final int CONTROLL_FAIL = 2;
    private final int MODE_FAIL = 3;
    private final int UPDATECHECKUI = 0x99;
    private final int MODE_NOMAL = 1;
    private final int MODE_SPORT = 0;
    /**
     * When true, a failed control-server reply is reported as MODE_FAIL (toast only, no rollback)
     * instead of CONTROLL_FAIL; sControlCallback clears it after a failure.
     */
    private boolean setFlyMode;
    /**
     * Last self-check pair the worker has seen. Both this and lastCheckSelfResult_C start at 0, so
     * if the global results are still 0 on the first poll, nothing is posted and the sensor rows
     * keep their layout defaults until a value changes.
     */
    private int lastCheckState;

    /**
     * Captured once from GlobalVariable.controlHand when the activity object is built, and not
     * reassigned in this class. showCurrentControlHand draws it and CONTROLL_FAIL restores it. A
     * failed change therefore reverts to the layout active when the screen opened, even after an
     * earlier successful change.
     */
    private ControlHand selectHand = GlobalVariable.controlHand;
    private byte lastCheckSelfResult_C;
    private boolean isForbidZeron;
    /**
     * Number of warnings from the last waringTip call, kept because waringTip clears warnStr;
     * onClick uses it to decide how many alarm rows to expand.
     */
    private int warnCount;

    /**
     * Draws the initial state from the global flags, then arms the poller. The loop only polls in
     * state 2, which onResume sets, so the first self-check refresh comes at least one second
     * after resume.
     */
    @Override
    public void initViews() {
        // Created first because both the handler cases and several click cases toast through it.
        dialogUtils = new DialogUtils(this);
        ll_top.setBackgroundColor(getResources().getColor(R.color.pf_color_17171a));
        iv_back.setVisibility(View.GONE);
        iv_head_right.setVisibility(View.VISIBLE);
        iv_head_right.setImageResource(R.drawable.state_cancel);
        tv_layout_head_title.setText(getString(R.string.state_plane_state));
        tv_layout_head_title.setTextColor(getResources().getColor(R.color.pf_color_f1f1f1));
        rectifyDroneHelper = new RectifyDroneHelper(this,ll_rectify);

        // waringTip also sets warnCount, which the alarm expander in onClick relies on even before
        // any self-check change arrives.
        waringTip();
        showFlyMode();
        showCurrentControlHand();

        showControlmode();
        // Must be nonzero before start(), otherwise the run loop's condition fails at once and the
        // thread exits without ever polling.
        ActivityLiftState = 1;
        updateThread=new Thread(updateCheckErrRun);
        updateThread.start();
    }

    /**
     * State 3 stops the poll, though the worker thread keeps looping until the state changes
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActivityLiftState = 3;
    }

    /**
     * State 2 makes the worker resume its once-a-second comparison of the self-check results.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityLiftState = 2;
    }

    /**
     * Mirrors GlobalVariable.isSmartModel: false selects the fool-mode row and label, true the
     * capacity-mode row and label, and the other row is deselected so exactly one stays selected.
     */
    private void showControlmode() {
        if (!GlobalVariable.isSmartModel){
            tv_control_mode.setText(getString(R.string.fool_mode));
            rl_control_mode_fool.setSelected(true);
            rl_control_mode_capacity.setSelected(false);
        }else{
            tv_control_mode.setText(getString(R.string.capacity_mode));
            rl_control_mode_capacity.setSelected(true);
            rl_control_mode_fool.setSelected(false);
        }
    }

    /**
     * flyMode 0 takes priority over DroneFlyMode and selects the pose entry. Otherwise
     * DroneFlyMode 0 shows sport and 1 shows standard, and any other value also falls back to
     * standard. Only the sport and standard rows are cleared beforehand.
     */
    private void showFlyMode() {// 显示
        rl_mode_sport.setSelected(false);
        rl_mode_standar.setSelected(false);

        if (GlobalVariable.flyMode == 0) {
            tv_mode.setText(getString(R.string.state_pose));
            rl_mode_pose.setSelected(true);
        } else if (GlobalVariable.DroneFlyMode == 0) {
            tv_mode.setText(getString(R.string.state_sport));
            rl_mode_sport.setSelected(true);
        } else if (GlobalVariable.DroneFlyMode == 1) {
            tv_mode.setText(getString(R.string.state_standard));
            rl_mode_standar.setSelected(true);
        }else {
            rl_mode_standar.setSelected(true);
            rl_mode_sport.setSelected(false);
            tv_mode.setText(getString(R.string.state_standard));
        }
    }

    /**
     * Scratch list rebuilt by each waringTip call and emptied on exit, after its size has been
     * copied to warnCount.
     */
    private ArrayList<String> warnStr;
    /**
     * Collects one message per raised flag in a fixed order: GPS, aircraft battery, remote
     * battery, storage full, HolderIsErr equal to 1, then magnetic environment. The messages are
     * laid out two per row. It runs from initViews and at the end of every updateCheck, so the
     * list follows the flags each time the self-check changes.
     */
    private void waringTip() {
        warnStr=new ArrayList<>();
        if (GlobalVariable.isShowGPS) {
            warnNum++;
            warnStr.add(getString(R.string.state_gps_waring));
        }
        if (GlobalVariable.isShowAircraft) {
            warnNum++;
            warnStr.add(getString(R.string.UAVbatteryLow));
        }
        if (GlobalVariable.isShowRemoteControl) {
            warnNum++;
            warnStr.add(getString(R.string.RCbatteryLow));
        }
        if (GlobalVariable.isShowMemeryIsFull) {
            warnNum++;
            warnStr.add(getString(R.string.Label_SdISFULL));
        }
        if (GlobalVariable.HolderIsErr == 1) {
            warnNum++;
            warnStr.add(getString(R.string.Clound));
        }
        if (GlobalVariable.isEnvironmentAbnormal) {
            warnNum++;
            warnStr.add(getString(R.string.disturbed_magnetic_environment));
        }
        // With any warning the header shows the count followed by the warn suffix and the strip
        // turns red; with none, every cell is hidden and the header reads no-warning on grey.
        if (warnNum > 0) {
            tv_num_waring.setText(warnNum + getString(R.string.state_warn));
            tv_num_waring.setSelected(true);
            inspection_view1.setBackgroundColor(getResources().getColor(R.color.pf_color_d23d3d));
            // Rows needed is warnNum halved and rounded up: 3 warnings give 3/2 + 3%2 = 1 + 1 = 2
            // rows. An odd count fills only the left cell of the last row and makes the right cell
            // INVISIBLE, which keeps the row's width; an even count fills both cells.
            switch ((warnNum / 2) + warnNum % 2) {//向上取整
                case 1:
                    // One warning uses only the left cell of row 0; two fill both cells of row 0.
                    if (warnStr.size() == 1){
                        tv_inspection_state.setVisibility(View.VISIBLE);
                        tv_inspection_state.setSelected(true);
                        tv_gps_weak.setVisibility(View.INVISIBLE);
                        tv_inspection_state.setText(warnStr.get(0));
                    }else {
                        tv_inspection_state.setVisibility(View.VISIBLE);
                        tv_inspection_state.setSelected(true);
                        tv_gps_weak.setVisibility(View.VISIBLE);
                        tv_gps_weak.setSelected(true);
                        tv_inspection_state.setText(warnStr.get(0));
                        tv_gps_weak.setText(warnStr.get(1));
                    }
                    break;
                case 2:
                    // Example: with three warnings, row 0 holds items 0 and 1, and row 1 holds
                    // item 2 with its right cell hidden.
                    if (warnStr.size() == 3) {
                        tv_inspection_state.setVisibility(View.VISIBLE);
                        tv_inspection_state.setSelected(true);
                        tv_gps_weak.setVisibility(View.VISIBLE);
                        tv_gps_weak.setSelected(true);
                        tv_inspection_state1.setVisibility(View.VISIBLE);
                        tv_inspection_state1.setSelected(true);
                        tv_gps_weak1.setVisibility(View.INVISIBLE);
                        tv_inspection_state.setText(warnStr.get(0));
                        tv_gps_weak.setText(warnStr.get(1));
                        tv_inspection_state1.setText(warnStr.get(2));

                    } else {
                        tv_inspection_state.setVisibility(View.VISIBLE);
                        tv_inspection_state.setSelected(true);
                        tv_gps_weak.setVisibility(View.VISIBLE);
                        tv_gps_weak.setSelected(true);
                        tv_inspection_state1.setVisibility(View.VISIBLE);
                        tv_inspection_state1.setSelected(true);
                        tv_gps_weak1.setVisibility(View.VISIBLE);
                        tv_gps_weak1.setSelected(true);
                        tv_inspection_state.setText(warnStr.get(0));
                        tv_gps_weak.setText(warnStr.get(1));
                        tv_inspection_state1.setText(warnStr.get(2));
                        tv_gps_weak1.setText(warnStr.get(3));
                    }
                    break;
                case 3:
                    if (warnStr.size() == 5) {
                        tv_inspection_state.setVisibility(View.VISIBLE);
                        tv_inspection_state.setSelected(true);
                        tv_gps_weak.setVisibility(View.VISIBLE);
                        tv_gps_weak.setSelected(true);
                        tv_inspection_state1.setVisibility(View.VISIBLE);
                        tv_inspection_state1.setSelected(true);
                        tv_gps_weak1.setVisibility(View.VISIBLE);
                        tv_gps_weak1.setSelected(true);
                        tv_inspection_state2.setVisibility(View.VISIBLE);
                        tv_inspection_state2.setSelected(true);
                        tv_gps_weak2.setVisibility(View.INVISIBLE);
                        tv_inspection_state.setText(warnStr.get(0));
                        tv_gps_weak.setText(warnStr.get(1));
                        tv_inspection_state1.setText(warnStr.get(2));
                        tv_gps_weak1.setText(warnStr.get(3));
                        tv_inspection_state2.setText(warnStr.get(4));
                    } else {
                        tv_inspection_state.setVisibility(View.VISIBLE);
                        tv_inspection_state.setSelected(true);
                        tv_gps_weak.setVisibility(View.VISIBLE);
                        tv_gps_weak.setSelected(true);
                        tv_inspection_state1.setVisibility(View.VISIBLE);
                        tv_inspection_state1.setSelected(true);
                        tv_gps_weak1.setVisibility(View.VISIBLE);
                        tv_gps_weak1.setSelected(true);
                        tv_inspection_state2.setVisibility(View.VISIBLE);
                        tv_inspection_state2.setSelected(true);
                        tv_gps_weak2.setVisibility(View.VISIBLE);
                        tv_gps_weak2.setSelected(true);
                        tv_inspection_state.setText(warnStr.get(0));
                        tv_gps_weak.setText(warnStr.get(1));
                        tv_inspection_state1.setText(warnStr.get(2));
                        tv_gps_weak1.setText(warnStr.get(3));
                        tv_inspection_state2.setText(warnStr.get(4));
                        tv_gps_weak2.setText(warnStr.get(5));
                    }
                    break;
                case 4:
                    if (warnStr.size() == 7) {
                        tv_inspection_state.setVisibility(View.VISIBLE);
                        tv_inspection_state.setSelected(true);
                        tv_gps_weak.setVisibility(View.VISIBLE);
                        tv_gps_weak.setSelected(true);
                        tv_inspection_state1.setVisibility(View.VISIBLE);
                        tv_inspection_state1.setSelected(true);
                        tv_gps_weak1.setVisibility(View.VISIBLE);
                        tv_gps_weak1.setSelected(true);
                        tv_inspection_state2.setVisibility(View.VISIBLE);
                        tv_inspection_state2.setSelected(true);
                        tv_gps_weak2.setVisibility(View.VISIBLE);
                        tv_gps_weak2.setSelected(true);
                        tv_inspection_state3.setVisibility(View.VISIBLE);
                        tv_inspection_state3.setSelected(true);
                        tv_gps_weak3.setVisibility(View.INVISIBLE);
                        tv_inspection_state.setText(warnStr.get(0));
                        tv_gps_weak.setText(warnStr.get(1));
                        tv_inspection_state1.setText(warnStr.get(2));
                        tv_gps_weak1.setText(warnStr.get(3));
                        tv_inspection_state2.setText(warnStr.get(4));
                        tv_gps_weak2.setText(warnStr.get(5));
                        tv_inspection_state3.setText(warnStr.get(6));
                    } else {
                        tv_inspection_state.setVisibility(View.VISIBLE);
                        tv_inspection_state.setSelected(true);
                        tv_gps_weak.setVisibility(View.VISIBLE);
                        tv_gps_weak.setSelected(true);
                        tv_inspection_state1.setVisibility(View.VISIBLE);
                        tv_inspection_state1.setSelected(true);
                        tv_gps_weak1.setVisibility(View.VISIBLE);
                        tv_gps_weak1.setSelected(true);
                        tv_inspection_state2.setVisibility(View.VISIBLE);
                        tv_inspection_state2.setSelected(true);
                        tv_gps_weak2.setVisibility(View.VISIBLE);
                        tv_gps_weak2.setSelected(true);
                        tv_inspection_state3.setVisibility(View.VISIBLE);
                        tv_inspection_state3.setSelected(true);
                        tv_gps_weak3.setVisibility(View.VISIBLE);
                        tv_gps_weak3.setSelected(true);
                        tv_inspection_state.setText(warnStr.get(0));
                        tv_gps_weak.setText(warnStr.get(1));
                        tv_inspection_state1.setText(warnStr.get(2));
                        tv_gps_weak1.setText(warnStr.get(3));
                        tv_inspection_state2.setText(warnStr.get(4));
                        tv_gps_weak2.setText(warnStr.get(5));
                        tv_inspection_state3.setText(warnStr.get(6));
                        tv_gps_weak3.setText(warnStr.get(7));
                    }
                    break;
            }
        } else {
            tv_inspection_state.setVisibility(View.GONE);
            tv_inspection_state.setSelected(false);
            tv_gps_weak.setVisibility(View.GONE);
            tv_gps_weak.setSelected(false);
            tv_inspection_state1.setVisibility(View.GONE);
            tv_inspection_state1.setSelected(false);
            tv_gps_weak1.setVisibility(View.GONE);
            tv_gps_weak1.setSelected(false);
            tv_inspection_state2.setVisibility(View.GONE);
            tv_inspection_state2.setSelected(false);
            tv_gps_weak2.setVisibility(View.GONE);
            tv_gps_weak2.setSelected(false);
            tv_inspection_state3.setVisibility(View.GONE);
            tv_inspection_state3.setSelected(false);
            tv_gps_weak3.setVisibility(View.GONE);
            tv_gps_weak3.setSelected(false);
            tv_num_waring.setText(getString(R.string.no_waring));
            tv_num_waring.setSelected(false);
            inspection_view1.setBackgroundColor(getResources().getColor(R.color.pf_color_636363));
        }
        // warnCount has to be taken before the clear below. Resetting warnNum makes the next call
        // count from zero again.
        warnCount = warnStr.size();
        warnNum = 0;
        warnStr.clear();
    }

    /**
     * Draws selectHand, not GlobalVariable.controlHand, selecting one of the three rows and
     * setting the matching label; any other enum value leaves the views as they were.
     */
    private void showCurrentControlHand() {// 显示当前的控手
        switch (selectHand) {
            case HAND_AMERICA:
                tv_control.setText(getString(R.string.state_control_amercia));
                rl_control_america.setSelected(true);
                rl_control_japan.setSelected(false);
                rl_control_china.setSelected(false);
                break;
            case HAND_JAPAN:
                tv_control.setText(getString(R.string.state_control_japan));
                rl_control_japan.setSelected(true);
                rl_control_america.setSelected(false);
                rl_control_china.setSelected(false);
                break;
            case HAND_CHINA:
                tv_control.setText(getString(R.string.state_control_china));
                rl_control_china.setSelected(true);
                rl_control_america.setSelected(false);
                rl_control_japan.setSelected(false);
                break;
        }
    }

    /**
     * switchControlEnable has to come after the setOnClickListener calls on the three stick-layout
     * rows, because setOnClickListener makes a view clickable again and would undo a disabled
     * state.
     */
    @Override
    public void initLisenter() {
        iv_head_right.setOnClickListener(this);
        iv_show_detile.setOnClickListener(this);
        iv_show_detile1.setOnClickListener(this);
        iv_show_detile2.setOnClickListener(this);
        iv_show_detile3.setOnClickListener(this);
        rl_control_america.setOnClickListener(this);
        rl_control_china.setOnClickListener(this);
        rl_control_japan.setOnClickListener(this);
        switchControlEnable();
        iv_show_detile6.setOnClickListener(this);
        rl_control_mode_capacity.setOnClickListener(this);
        rl_control_mode_fool.setOnClickListener(this);
        tv_check.setOnClickListener(this);
        tv_check_IMU.setOnClickListener(this);
        rl_obstatle_view.setOnClickListener(this);

    }

    /**
     * Runs on the main thread; the event's fields are not read, and the rows are re-enabled or
     * disabled purely from GlobalVariable.connType.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState state){
        switchControlEnable();
    }

    /**
     * Status 2 shows the updating text in red, and status 1 shows "v" plus the stored NFZ version
     * in the normal color. Any other status leaves the label untouched. The next updateCheck
     * replaces this text with the inside or outside zone message.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void uploadNFZ(EventNoFlyZoneUpload upload){
        if (upload.status == 2) {
            tv_forbiden_zone.setText(getString(R.string.data_updating));
            tv_forbiden_zone.setTextColor(getResources().getColor(R.color.pf_color_eb4242));
        } else if (upload.status == 1) {
            tv_forbiden_zone.setTextColor(getResources().getColor(R.color.pf_color_f1f1f1));
            tv_forbiden_zone.setText("v" +SPUtils.getString(this,GduConfig.NFZ_VERSION));
        }
    }

    /**
     * Over the MGP03 Wi-Fi link the three stick-layout rows cannot be tapped; every other
     * connection type makes them tappable again.
     */
    private void switchControlEnable(){
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI){//wifi连接时，点击不可用
            rl_control_america.setClickable(false);
            rl_control_china.setClickable(false);
            rl_control_japan.setClickable(false);
        }else {
            rl_control_america.setClickable(true);
            rl_control_china.setClickable(true);
            rl_control_japan.setClickable(true);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes the screen with the state-specific enter and exit animations instead of the
            // default transition.
            case R.id.iv_head_right:
                finish();
                overridePendingTransition(R.anim.state_activity_in, R.anim.state_activity_out);
                break;
            case R.id.iv_show_detile:
                // Each expander case flips its own flag, then swaps the up or down icon together
                // with the visibility of its panel or panels.
                inspectionShow = !inspectionShow;
                if (inspectionShow) {
                    iv_show_detile.setImageResource(R.drawable.icon_pack_up);
                    ll_inspection_detile.setVisibility(View.VISIBLE);
                    ll_inspection_detile1.setVisibility(View.VISIBLE);
                    ll_inspection_detile2.setVisibility(View.VISIBLE);
                    ll_inspection_detile5.setVisibility(View.VISIBLE);
                    ll_inspection_detile4.setVisibility(View.VISIBLE);
                } else {
                    iv_show_detile.setImageResource(R.drawable.icon_pack_down);
                    ll_inspection_detile.setVisibility(View.GONE);
                    ll_inspection_detile1.setVisibility(View.GONE);
                    ll_inspection_detile2.setVisibility(View.GONE);
                    ll_inspection_detile5.setVisibility(View.GONE);
                    ll_inspection_detile4.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_show_detile1:
                // Expands only as many alarm rows as warnCount needs: 3 or 4 warnings show
                // ll_alarm_detile and ll_alarm_detile1. With warnCount 0 only the icon changes.
                // Collapsing always hides all four rows.
                alarmShow = !alarmShow;
                if (alarmShow) {
                    iv_show_detile1.setImageResource(R.drawable.icon_pack_up);
                    switch (warnCount){
                        case 1:
                        case 2:
                            ll_alarm_detile.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                        case 4:
                            ll_alarm_detile.setVisibility(View.VISIBLE);
                            ll_alarm_detile1.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                        case 6:
                            ll_alarm_detile.setVisibility(View.VISIBLE);
                            ll_alarm_detile1.setVisibility(View.VISIBLE);
                            ll_alarm_detile2.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                        case 8:
                            ll_alarm_detile.setVisibility(View.VISIBLE);
                            ll_alarm_detile1.setVisibility(View.VISIBLE);
                            ll_alarm_detile2.setVisibility(View.VISIBLE);
                            ll_alarm_detile3.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    iv_show_detile1.setImageResource(R.drawable.icon_pack_down);
                    ll_alarm_detile.setVisibility(View.GONE);
                    ll_alarm_detile1.setVisibility(View.GONE);
                    ll_alarm_detile2.setVisibility(View.GONE);
                    ll_alarm_detile3.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_show_detile2:
                modeShow = !modeShow;
                if (modeShow) {
                    iv_show_detile2.setImageResource(R.drawable.icon_pack_up);
                    ll_mode_detile.setVisibility(View.VISIBLE);
                } else {
                    iv_show_detile2.setImageResource(R.drawable.icon_pack_down);
                    ll_mode_detile.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_show_detile3:
                controlShow = !controlShow;
                if (controlShow) {
                    iv_show_detile3.setImageResource(R.drawable.icon_pack_up);
                    ll_control_detile.setVisibility(View.VISIBLE);
                } else {
                    iv_show_detile3.setImageResource(R.drawable.icon_pack_down);
                    ll_control_detile.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_show_detile6:
                controlModeShow = !controlModeShow;
                if (controlModeShow) {
                    iv_show_detile6.setImageResource(R.drawable.icon_pack_up);
                    ll_control_mode_detile.setVisibility(View.VISIBLE);
                } else {
                    iv_show_detile6.setImageResource(R.drawable.icon_pack_down);
                    ll_control_mode_detile.setVisibility(View.GONE);
                }
                break;
            // The layout change is shown and written to GlobalVariable.controlHand at once, before
            // the server answers. sControlCallback later toasts the result, and on CONTROLL_FAIL
            // the handler reverts to selectHand.
            case R.id.rl_control_america:
                rl_control_america.setSelected(true);
                rl_control_china.setSelected(false);
                rl_control_japan.setSelected(false);
                tv_control.setText(getString(R.string.state_control_amercia));
                //设置遥控器
                GduApplication.getSingleApp().controlServer.setControlHand(ControlHand.HAND_AMERICA, sControlCallback);
                GlobalVariable.controlHand = ControlHand.HAND_AMERICA;
                break;
            case R.id.rl_control_china:
                rl_control_america.setSelected(false);
                rl_control_china.setSelected(true);
                rl_control_japan.setSelected(false);
                tv_control.setText(getString(R.string.state_control_china));
                //设置遥控器模式
                GduApplication.getSingleApp().controlServer.setControlHand(ControlHand.HAND_CHINA, sControlCallback);
                GlobalVariable.controlHand = ControlHand.HAND_CHINA;
                break;
            case R.id.rl_control_japan:
                rl_control_america.setSelected(false);
                rl_control_china.setSelected(false);
                rl_control_japan.setSelected(true);
                tv_control.setText(getString(R.string.state_control_japan));
                //设置遥控器模式
                GduApplication.getSingleApp().controlServer.setControlHand(ControlHand.HAND_JAPAN, sControlCallback);
                GlobalVariable.controlHand = ControlHand.HAND_JAPAN;
                break;
            // The mode takes effect in GlobalVariable immediately. It is stored in SPUtils under
            // CONTROLMODEL only when remandSelectSmartOrClassModel is set; otherwise the choice
            // lasts only as long as the global keeps it.
            case R.id.rl_control_mode_capacity:
                GlobalVariable.isSmartModel = true;
                rl_control_mode_capacity.setSelected(true);
                rl_control_mode_fool.setSelected(false);
                tv_control_mode.setText(getString(R.string.capacity_mode));
                //记住 模式
                if (GlobalVariable.remandSelectSmartOrClassModel)
                    SPUtils.put(this,SPUtils.CONTROLMODEL,GlobalVariable.isSmartModel);
                break;
            case R.id.rl_control_mode_fool:
                GlobalVariable.isSmartModel = false;
                rl_control_mode_capacity.setSelected(false);
                rl_control_mode_fool.setSelected(true);
                tv_control_mode.setText(getString(R.string.fool_mode));
                //记住 模式
                if (GlobalVariable.remandSelectSmartOrClassModel)
                    SPUtils.put(this,SPUtils.CONTROLMODEL,GlobalVariable.isSmartModel);
                break;
            case R.id.rl_obstacle_view:
                // The range 27 to 30 inclusive is the same range that updateCheck labels with
                // Label_obstacle_err_no_demarcate. For example, 28 opens the single-button hint
                // dialog, while 31 does nothing.
                if (GlobalVariableTest.BinocularErr >= 27 && GlobalVariableTest.BinocularErr < 31) {//显示未标定对话框
                    new RonDialogUtil().createDialogWithSingleBtn2(this, R.string.Label_hint, R.string.Tip_obstacle_no_demeracate, R.string.Label_Sure);
                }
                break;
            // Magnetometer calibration needs exactly one connected aircraft and must not start
            // while ZorroRealControlActivity.isUnLocked is true. Either failure toasts and returns
            // without opening RectifyMagnetometerActivity.
            case R.id.tv_check:
                //判断连接状态
                if (!connStateToast()) return;
                if (ZorroRealControlActivity.isUnLocked) {
                    dialogUtils.Toast(getString(R.string.can_not_check_magnetic));
                    return;
                }
                startActivity(new Intent(this, RectifyMagnetometerActivity.class));
                break;

            case R.id.tv_check_IMU:
                // The reply arrives from the communication layer rather than the UI thread, so it
                // only posts a code; the handler then shows the toast on the main thread.
                GduApplication.getSingleApp().gduCommunication.checkIMU(new SocketCallBack() {
                    @Override
                    public void callBack(byte b, GduFrame gduFrame) {
                        // The reply decides the toast: 0 is success, anything else (a refusal or
                        // no answer) a failure.
                        handler.sendEmptyMessage(b == 0 ? OK : MODE_FAIL);
                    }
                });
                break;

        }
    }

    /**
     * 连接状态判断
     */
    private boolean connStateToast() {
        // Returns true only for Conn_Sucess. Conn_None and Conn_MoreOne toast their message and
        // return false, and any other state returns false without a toast.
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                dialogUtils.Toast(getString(R.string.fly_no_conn));// 请连接飞控
                return false;
            case Conn_MoreOne:
                dialogUtils.Toast(getString(R.string.Label_ConnMore));
                return false;
            case Conn_Sucess:
                return true;
        }
        return false;
    }

    /**
     * Poller body. Copying the globals into lastCheckState and lastCheckSelfResult_C before
     * posting means updateCheck reads that snapshot, not the globals, which may change again
     * before the message is handled.
     */
    private Runnable updateCheckErrRun = new Runnable() {
        @Override
        public void run() {
            // Exiting needs ActivityLiftState 0, which only onDestroy sets; in states 1 and 3 the
            // switch does nothing and control returns straight to this check.
            while (ActivityLiftState>0) {
                switch (ActivityLiftState) {
                    case 1:// 初始化的
                        break;
                    case 2:// resume
                        try {
                            // onDestroy's interrupt cuts this sleep short. The exception is only
                            // logged, and the loop then sees state 0 and ends.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // With no link the poller clears both global results itself, so a lost
                        // connection brings the screen back to the all-zero state on the next
                        // pass.
                        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None){
                            GlobalVariable.CheckSelfResult = 0;
                            GlobalVariable.CheckSelfResult_C = 0;
                        }
                        // Example: CheckSelfResult goes from 0 to 16, so the values differ, the
                        // snapshot is taken and one message is posted; later passes that still
                        // read 16 post nothing.
                        if (lastCheckState != GlobalVariable.CheckSelfResult || lastCheckSelfResult_C != GlobalVariable.CheckSelfResult_C) {
                            lastCheckState = GlobalVariable.CheckSelfResult;
                            lastCheckSelfResult_C = GlobalVariable.CheckSelfResult_C;
                            handler.sendEmptyMessage(UPDATECHECKUI);
                        }
                        break;
                    case 3:// pause
                        break;
                }
            }
        }
    };
    private DialogUtils dialogUtils;

    /**
     * Reply handler for setControlHand: i equal to 0 is success and posts OK. Any other value
     * posts MODE_FAIL or CONTROLL_FAIL depending on setFlyMode, then clears setFlyMode.
     */
    private UICallBack sControlCallback = new UICallBack() {
        @Override
        public void cb(int i, Object o) {
            if (i == 0) {
                handler.sendEmptyMessage(OK);
            } else {
                handler.sendEmptyMessage(setFlyMode ? MODE_FAIL : CONTROLL_FAIL);
                setFlyMode = false;
            }
        }
    };
    private HashMap<Integer, Boolean> warnMap = new HashMap<>();
    /**
     * Built with the looper of the thread that constructs the activity, which is the main thread,
     * so every case below touches views there. Returning false lets Handler's own handleMessage
     * run afterwards.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case OK:
                    dialogUtils.Toast(getString(R.string.Label_SettingSuccess));
                    break;
                case CONTROLL_FAIL:
                    dialogUtils.Toast(getString(R.string.Label_SettingFail));
                    // Puts GlobalVariable.controlHand back to selectHand and redraws the rows,
                    // undoing the optimistic change made in onClick.
                    GlobalVariable.controlHand = selectHand;
                    showCurrentControlHand();// 恢复之前的遥控器
                    break;
                case MODE_FAIL:
                    dialogUtils.Toast(getString(R.string.Label_SettingFail));
                    break;
                // updateCheck touches views, which is why the worker thread posts this code
                // instead of calling it directly.
                case UPDATECHECKUI:
                    updateCheck();
                    break;
            }
            return false;
        }
    });

    /**
     * Turns the snapshot into normal or unusual labels per group, counting each abnormal group in
     * exceptionNum. ByteUtils.int2Bit must return at least 26 entries, since index 25 is read. For
     * example, if only index 6 is 1, the light-stream row reads unusual, exceptionNum becomes 1
     * and the header shows 1 plus the unusual suffix.
     */
    private void updateCheck() {
        byte[] Err = ByteUtils.int2Bit(lastCheckState);

        // Indexes 1, 12, 23 and 24 all flag compass and gyroscope together, and only this group
        // recolors inspection_view4.
        if(Err[1] == 1 || Err[12] == 1 || Err[23]== 1 || Err[24]== 1){
            tv_compass.setSelected(true);
            tv_compass.setText(getString(R.string.state_unusual));
            tv_gyroscope.setSelected(true);
            tv_gyroscope.setText(getString(R.string.state_unusual));
            inspection_view4.setBackgroundColor(getResources().getColor(R.color.pf_color_d23d3d));
            exceptionNum++;
        }else{
            tv_compass.setSelected(false);
            tv_compass.setText(getString(R.string.state_normal));
            tv_gyroscope.setSelected(false);
            tv_gyroscope.setText(getString(R.string.state_normal));
            inspection_view4.setBackgroundColor(getResources().getColor(R.color.pf_color_636363));
        }

        if(Err[8] == 1 || Err[25]==1){
            tv_glass.setSelected(true);
            tv_glass.setText(getString(R.string.state_unusual));
            exceptionNum++;
        }else{
            tv_glass.setSelected(false);
            tv_glass.setText(getString(R.string.state_normal));
        }

        if (Err[6] == 1){
            tv_light_stream.setSelected(true);
            tv_light_stream.setText(getString(R.string.state_unusual));
            exceptionNum++;
        }else {
            tv_light_stream.setSelected(false);
            tv_light_stream.setText(getString(R.string.state_normal));
        }

        // Any one of indexes 7, 14, 15 or 16 marks the ultrasonic row; several set bits still
        // count as one abnormal group.
        if (Err[7] ==1 || Err[14] == 1||Err[15] == 1|| Err[16] == 1){
            tv_ultrasonic.setSelected(true);
            tv_ultrasonic.setText(getString(R.string.state_unusual));
            exceptionNum++;
        }else {
            tv_ultrasonic.setSelected(false);
            tv_ultrasonic.setText(getString(R.string.state_normal));
        }

        // Indexes 10, 17 and 18 feed the IMU row; each row counts at most once however many of its
        // bits are set.
        if (Err[10]==1 || Err[17]==1||Err[18]==1){
            tv_IMU.setSelected(true);
            tv_IMU.setText(getString(R.string.state_unusual));
            exceptionNum++;
        }else {
            tv_IMU.setSelected(false);
            tv_IMU.setText(getString(R.string.state_normal));
        }

        if (Err[4]==1){
            tv_accelerometer.setText(getString(R.string.state_unusual));
            tv_accelerometer.setSelected(true);
            exceptionNum++;
        }else {
            tv_accelerometer.setText(getString(R.string.state_normal));
            tv_accelerometer.setSelected(false);
        }

        //*********************双目避障系统************************
        byte[] sysErr = ByteUtils.getBit(lastCheckSelfResult_C);
        // sysErr comes from lastCheckSelfResult_C: index 0 drives the obstacle system and index 2
        // the battery system. When index 0 is set, BinocularErr picks the name: 0, 25, 26 and 31
        // or more keep the generic name; other values below 25 give the camera error; 27 to 30
        // give the not-calibrated label.
        if (sysErr[0] == 1){
            tv_eyes_sys.setText(getString(R.string.state_unusual));
            tv_eyes_sys.setSelected(true);
            exceptionNum++;
            if (GlobalVariableTest.BinocularErr == 0){
                tv_obstacle_name.setText(R.string.state_eyes);
            }else if (GlobalVariableTest.BinocularErr < 25){
                tv_obstacle_name.setText(R.string.Label_obstacle_err_camera);
            }else if (GlobalVariableTest.BinocularErr< 27){
                tv_obstacle_name.setText(R.string.state_eyes);
            }else if (GlobalVariableTest.BinocularErr< 31){
                tv_obstacle_name.setText(R.string.Label_obstacle_err_no_demarcate);
            }else {//31
                tv_obstacle_name.setText(R.string.state_eyes);
            }
        }else {
            tv_eyes_sys.setText(getString(R.string.state_normal));
            tv_eyes_sys.setSelected(false);
        }

        //****************************云台系统**********************
        if (GlobalVariable.HolderIsErr == 2){// 云台异常
            // tv_clound_sys turns unusual only for HolderIsErr equal to 2, whereas waringTip lists
            // a warning for the value 1.
            tv_clound_sys.setText(getString(R.string.state_unusual));
            tv_clound_sys.setSelected(true);
            exceptionNum++;
        }else {
            tv_clound_sys.setText(getString(R.string.state_normal));
            tv_clound_sys.setSelected(false);
        }
        //*****************************电池系统*********************
        if (sysErr[2] == 1){
            tv_battery_sys.setText(getString(R.string.state_unusual));
            tv_battery_sys.setSelected(true);
            exceptionNum++;
        }else {
            tv_battery_sys.setText(getString(R.string.state_normal));
            tv_battery_sys.setSelected(false);
        }

        //*****************************禁飞区*************************
        if (Err[5] == 1){
            // Index 5 of the self-check bits is the only input for the zone text, and it
            // overwrites whatever uploadNFZ last set.
            tv_forbiden_zone.setText(getString(R.string.state_forbid_fly_in));
            tv_forbiden_zone.setTextColor(getResources().getColor(R.color.pf_color_eb4242));
        }else {
            tv_forbiden_zone.setText(getString(R.string.state_forbid_fly_out));
            tv_forbiden_zone.setTextColor(getResources().getColor(R.color.pf_color_f1f1f1));
        }


        //*****************************禁飞区版本号**********************
        if (!SPUtils.getString(this,GduConfig.NFZ_VERSION).isEmpty()&&SPUtils.getString(this,GduConfig.NFZ_VERSION).length()>0) {
            // Any non-empty stored version shows as "v" followed by that value; an empty one shows
            // as NA, in the same color either way.
            tv_forbiden_zone_version.setTextColor(getResources().getColor(R.color.pf_color_f1f1f1));
            tv_forbiden_zone_version.setText("v" +SPUtils.getString(this,GduConfig.NFZ_VERSION));
        } else {
            tv_forbiden_zone_version.setTextColor(getResources().getColor(R.color.pf_color_f1f1f1));
            tv_forbiden_zone_version.setText(getString(R.string.Label_TextView_NA));
        }

        //****************************异常总数*************************
        if (exceptionNum>0){
            // Also selects the first warning cell; waringTip, which runs afterwards, resets that
            // cell from its own flags.
            inspection_view.setBackgroundColor(getResources().getColor(R.color.pf_color_d23d3d));
            tv_inspection_num.setSelected(true);
            tv_inspection_num.setText(exceptionNum + getString(R.string.state_unusual));
            tv_inspection_state.setSelected(true);
        }else {
            inspection_view.setBackgroundColor(getResources().getColor(R.color.pf_color_636363));
            tv_inspection_num.setSelected(false);
            tv_inspection_num.setText(getString(R.string.no_waring));
        }

        //*******************************报警**********************
        if (GlobalVariable.isShowGPS || GlobalVariable.isShowAircraft || GlobalVariable.isShowRemoteControl
                || GlobalVariable.isShowMemeryIsFull || exceptionNum > 0) {
        } else {
            // Runs only when none of the four listed flags is raised and no group was counted. It
            // greys the header and collapses the four alarm rows, but alarmShow keeps its value,
            // so the next expander tap flips from it.
            tv_num_waring.setSelected(false);
            tv_num_waring.setText(getString(R.string.no_waring));
            inspection_view1.setBackgroundColor(getResources().getColor(R.color.pf_color_636363));

            tv_inspection_state.setSelected(false);
            ll_alarm_detile.setVisibility(View.GONE);
            ll_alarm_detile1.setVisibility(View.GONE);
            ll_alarm_detile2.setVisibility(View.GONE);
            ll_alarm_detile3.setVisibility(View.GONE);
        }
        // waringTip runs last so the warning header and cells reflect the flags again, and
        // exceptionNum is zeroed only after every use above.
        waringTip();
        exceptionNum = 0;
    }
    /**
     * Setting state 0 before the interrupt means the worker, once woken from its sleep, finds
     * state 0 and leaves its loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLiftState = 0;
        if(updateThread !=null)
            updateThread.interrupt();
        if (rectifyDroneHelper != null)
            rectifyDroneHelper.onDestory();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Left empty, so a completion callback from the north check changes nothing on this screen.
     */
    @Override
    public void onCheckNorthOver() {

    }
}
