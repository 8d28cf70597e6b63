/*
 * Binds a remote-controller settings panel and a separate Wi-Fi pairing panel to drone commands,
 * and shows the replies in those views. The constructor binds every view, loads the C1/C2 option
 * list and asks the controller for its current C1/C2 values, then renders modes and hand layout
 * from GlobalVariable, wires the taps to onClick and registers on EventBus. Taps either go
 * straight to gduCommunication with a SocketCallBack, or go to ControlSetPresenter, which can
 * answer through this object's IControlSetView methods. Socket replies are posted to handler, so
 * their view updates run on the handler's thread. Shared state is the cached C1/C2 indexes, the
 * snapshot fields flyMode and selectHand, and the flags is5Dot8G and isWIFISet; onDestory must be
 * called to undo the EventBus registration.
 */
package com.evralix.mvp_view.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.AlgorithmMark;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.ControlHand;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.drone.WifiInfo;
import com.evralix.event.EventConnState;
import com.evralix.gduclient.util.ActionUtil;
import com.evralix.mvp_presenter.ControlSetPresenter;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.adapter.PlaneSetControlC1C2Adapter;
import com.evralix.mvp_view.adapter.WifiInfoAdapter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IControlSetView;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * Plays three roles: click listener for every tappable view of both panels, the view side of
 * ControlSetPresenter, and the listener that WifiInfoAdapter calls when a scanned network row is
 * tapped.
 */
public class ControlSetHelper implements View.OnClickListener, IControlSetView, WifiInfoAdapter.OnWifiConnectListener {

    private Activity activity;
    /**
     * view holds the settings panel and mWifiSetView holds the pairing layout, Wi-Fi list, scan
     * spinner and cancel button; initView looks up children in both, so neither may be null.
     */
    private View view, mWifiSetView;
    private LinearLayout ll_mode_select, ll_animation_mode, ll_c1_spread, ll_c2_spread, ll_control_explain;
    private TextView tv_mode_select, tv_anima_sport_mode, tv_anima_standard_mode, tv_define_c1, tv_define_c2, tv_rc_match;
    private TextView iv_switch_control_mode;
    private ImageView iv_switch_hand_control, iv_switch_show_rocker, iv_america_control, iv_china_control, iv_japan_control, iv_mode_control;
    private TextView tv_capacity_mode, tv_fool_mode;
    private RelativeLayout rl_fly_mode, rl_hand_control, mRl_RcMatch;
    private AnimationUtils animationUtils;
    private PlaneSetControlC1C2Adapter planeSetControlC1Adapter;
    private PlaneSetControlC1C2Adapter planeSetControlC2Adapter;
    private ListView mLv_Control_C1, mLv_Control_C2, mWifiListView;
    private View overly, line;
    private View mRl_Voicecontrol, mIv_Voicecontrol_on2off;
    /**
     * Indexes into C1C2_Data for the functions now on the C1 and C2 buttons; both start at 0 until
     * the GETC1C2 reply arrives, and each set request resends the other button's cached index so
     * that button keeps its function.
     */
    private byte curC1 = 0, curC2 = 0;
    /**
     * Last values reported by the controller in the GETC1C2 reply; a failed set request rolls
     * curC1 or curC2 back to these, not to the previous tap.
     */
    private byte preC2, preCl;
    private DialogUtils dialogUtils;
    /**
     * Message code for revealing the overlay; 100 keeps it apart from the codes 2 to 8 declared
     * further down, since all of them share one handler switch.
     */
    private final int SHOW_OVERLY = 100;
    private String[] C1C2_Data;
    private ControlSetPresenter controlSetPresenter;
    /**
     * Checked once in initData, so a permission granted later is not seen by this instance.
     */
    private boolean isRecordPermission;
    private ImageView mWifiScanLoadingView, mMatchCancelImageView;
    private LinearLayout mRcMatchLayout;
    private LinearLayout mSetControlLayout;
    private WifiInfoAdapter mWifiInfoAdapter;
    /**
     * is5Dot8G is written by MatchRcDialog and read by confirmMatch, so confirmMatch depends on
     * the dialog having been built first. isWIFISet turns true when a Wi-Fi link is seen and false
     * when a hand button is tapped, and it gates the hand-change result toasts.
     */
    private boolean is5Dot8G, isWIFISet;

    /**
     * Field initializers such as handler, textView, selectHand and flyMode run before this body,
     * so they already hold values when initView uses them.
     */
    public ControlSetHelper(View view, View wifiSetView, Activity activity) {
        // 传递的view为除开wifi设置的view
        this.view = view;
        this.activity = activity;
        mWifiSetView = wifiSetView;
        initView(view);
        // Registered only after initView, so deviceConnChange always finds bound views; onDestory
        // removes the registration.
        EventBus.getDefault().register(this);
    }

    /**
     * After the lookups, the call order matters: initData needs mWifiListView and the two mode
     * TextViews, initListener needs the adapters made by initData and initC1C2Event, and
     * switchControlEnable runs last because it styles tv_america, tv_china and tv_japan.
     */
    private void initView(View view) {
        mSetControlLayout = (LinearLayout) view.findViewById(R.id.in_set_control_layout);
        // These four views come from mWifiSetView, not from the view argument.
        mRcMatchLayout = (LinearLayout) mWifiSetView.findViewById(R.id.in_rc_match_layout);
        mWifiListView = (ListView) mWifiSetView.findViewById(R.id.wifi_info_listview);
        mWifiScanLoadingView = (ImageView) mWifiSetView.findViewById(R.id.wifi_scan_loading_imageview);
        mMatchCancelImageView = (ImageView) mWifiSetView.findViewById(R.id.match_cancel_imageview);
        tv_mode_select = (TextView) view.findViewById(R.id.tv_mode_select);
        ll_animation_mode = (LinearLayout) view.findViewById(R.id.ll_animation_mode);
        tv_anima_sport_mode = (TextView) view.findViewById(R.id.tv_anima_sport_mode);
        tv_anima_standard_mode = (TextView) view.findViewById(R.id.tv_anima_standard_mode);
        tv_define_c1 = (TextView) view.findViewById(R.id.tv_define_c1);
        tv_define_c2 = (TextView) view.findViewById(R.id.tv_define_c2);
        ll_c1_spread = (LinearLayout) view.findViewById(R.id.ll_c1_spread);
        ll_c2_spread = (LinearLayout) view.findViewById(R.id.ll_c2_spread);
        tv_rc_match = (TextView) view.findViewById(R.id.tv_rc_match);
        iv_switch_hand_control = (ImageView) view.findViewById(R.id.iv_switch_hand_control);
        iv_switch_show_rocker = (ImageView) view.findViewById(R.id.iv_switch_show_rocker);
        iv_america_control = (ImageView) view.findViewById(R.id.iv_america_control);
        iv_china_control = (ImageView) view.findViewById(R.id.iv_china_control);
        iv_japan_control = (ImageView) view.findViewById(R.id.iv_japan_control);
        rl_hand_control = (RelativeLayout) view.findViewById(R.id.rl_hand_control);
        ll_control_explain = (LinearLayout) view.findViewById(R.id.ll_control_explain);
        line = view.findViewById(R.id.view);
        mRl_RcMatch = (RelativeLayout) view.findViewById(R.id.rl_rc_match);
        iv_switch_control_mode = (TextView) view.findViewById(R.id.iv_switch_control_mode);
        ll_mode_select = (LinearLayout) view.findViewById(R.id.ll_control_mode_select);
        tv_capacity_mode = (TextView) view.findViewById(R.id.tv_control_noopsyche_mode);
        tv_fool_mode = (TextView) view.findViewById(R.id.tv_control_standard_mode);
        mRl_Voicecontrol = view.findViewById(R.id.rl_iflytek_VoiceControl);
        mIv_Voicecontrol_on2off = view.findViewById(R.id.iv_switch_voicecontrol_on2off);
        // The switch starts from the global voice-control flag, and openVoiceControl keeps the two
        // in step.
        mIv_Voicecontrol_on2off.setSelected(UavStaticVar.isOpenVoiceControl);
        mLv_Control_C1 = (ListView) view.findViewById(R.id.lv_planset_control_C1);
        mLv_Control_C2 = (ListView) view.findViewById(R.id.lv_planset_control_C2);
        overly = view.findViewById(R.id.planset_control_overlying);
        tv_america = (TextView) view.findViewById(R.id.tv_america);
        tv_china = (TextView) view.findViewById(R.id.tv_china);
        tv_japan = (TextView) view.findViewById(R.id.tv_japan);
        initData();
        initC1C2Event();
        showControlMode();
        showFlyMode();
        showHandRockerSwitch();
        showWifiFunction();
        initListener();
        switchControlEnable();
    }

    private void showWifiFunction() {
        // The pairing row is shown only for Wi-Fi-version drones; for any other drone it takes no
        // space.
        if (ToolManager.isWifiVersionDrone()) {
            mRl_RcMatch.setVisibility(View.VISIBLE);
        } else {
            mRl_RcMatch.setVisibility(View.GONE);
        }
    }

    //遥控器C1、C2自定义键的选项
    private void initC1C2Event() {
        // Chooses the option list by gimbal type, then by gimbal version: below 0.02 takes the _2
        // array. For example, a 10X zoom gimbal at version 0.01 gets
        // PlanSet_C1C2_Parameter_10X_30X_2.
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom ||
                GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom) {
            if (GlobalVariable.gimbelVersion < 0.02) {
                C1C2_Data = activity.getResources().getStringArray(R.array.PlanSet_C1C2_Parameter_10X_30X_2);
            } else {
                C1C2_Data = activity.getResources().getStringArray(R.array.PlanSet_C1C2_Parameter_10X_30X);
            }
        } else if (GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) {
            if (GlobalVariable.gimbelVersion < 0.02) {
                C1C2_Data = activity.getResources().getStringArray(R.array.PlanSet_C1C2_Parameter_GTR800_2);
            } else {
                C1C2_Data = activity.getResources().getStringArray(R.array.PlanSet_C1C2_Parameter_GTR800);
            }
        } else {
            if (GlobalVariable.gimbelVersion < 0.02) {
                C1C2_Data = activity.getResources().getStringArray(R.array.PlanSet_C1C2_Parameter_2);
            } else {
                C1C2_Data = activity.getResources().getStringArray(R.array.PlanSet_C1C2_Parameter);
            }
        }
        // 遥控器通道
        GduApplication.getSingleApp().gduCommunication.getRCSet(new SocketCallBack() {
            @Override
            public void callBack(byte err, GduFrame data) {
                // The reply needs more than three content bytes, because bytes 2 and 3 carry C1
                // and C2. An error, a short frame or a destroyed helper (null handler) drops the
                // reply with no message.
                if (err == 0 && handler != null && data.frame_content.length > 3) {
                    Message msg = new Message();
                    msg.what = GETC1C2;
                    // An index past the end falls back to 0. With five options, a reported 7 gives
                    // arg1 = 0, so C1 shows the first option. The values go through handler so the
                    // labels are set on the handler's thread.
                    if (C1C2_Data.length <= data.frame_content[2]) {
                        msg.arg1 = 0;
                    } else {
                        msg.arg1 = data.frame_content[2];
                    }
                    if (C1C2_Data.length <= data.frame_content[3]) {
                        msg.arg2 = 0;
                    } else {
                        msg.arg2 = data.frame_content[3];
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        // Both lists show the same options, and each adapter keeps its own highlighted row through
        // setCurValue.
        planeSetControlC1Adapter = new PlaneSetControlC1C2Adapter(activity, C1C2_Data);
        planeSetControlC2Adapter = new PlaneSetControlC1C2Adapter(activity, C1C2_Data);
        mLv_Control_C1.setAdapter(planeSetControlC1Adapter);
        mLv_Control_C2.setAdapter(planeSetControlC2Adapter);
    }

    /**
     * Runs on the main thread for every connection-state event and reapplies the hand selection
     * and clickability.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState eventConnState) {
        switchControlEnable();
    }

    /**
     * A Wi-Fi link shows the hand but locks the three buttons, and sets isWIFISet so a later
     * hand-change result shows no toast. An RC USB link unlocks them. Any other connection type
     * leaves buttons and flag as they were.
     */
    private void switchControlEnable() {
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI) {
            showControlHand();
            isWIFISet = true;
            iv_america_control.setClickable(false);
            iv_china_control.setClickable(false);
            iv_japan_control.setClickable(false);
        } else if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            showControlHand();
            iv_america_control.setClickable(true);
            iv_china_control.setClickable(true);
            iv_japan_control.setClickable(true);
        }
    }

    //设置遥控器C1、C2键的功能
    private void setC1Parameter(final int value) {
        // The list closes and the label shows the new option before the controller answers; a
        // failure later resets the label through FAILEC1. The overlay is hidden because it only
        // belongs to an open list.
        animationUtils.scaleShrinkYAnimation(activity, ll_c1_spread, tv_define_c1, (byte) value);
        overly.setVisibility(View.GONE);
        // Without a single connection the label already shows the new choice, but nothing is sent
        // and curC1 keeps its old value.
        if (connStateToast()) {
            final byte newC1 = (byte) value;
            // The controller takes both values in one request, so the cached curC2 is sent again
            // unchanged.
            GduApplication.getSingleApp().gduCommunication.setRCC1AndC2(newC1, curC2, new SocketCallBack() {
                @Override
                public void callBack(byte err, GduFrame data) {
                    // curC1 changes only on success; on failure it returns to preCl, the last
                    // value the controller reported.
                    if (err == 0) {
                        if (handler != null) handler.obtainMessage(SUCCESSC1C2).sendToTarget();
                        curC1 = (byte) value;
                    } else {
                        if (handler != null) handler.obtainMessage(FAILEC1, 1).sendToTarget();
                        curC1 = preCl;
                    }
                }
            });
        }

    }

    private void setC2Parameter(final int value) {
        // Mirrors setC1Parameter for C2: the new C2 goes out with the cached curC1, and success or
        // failure updates curC2 the same way.
        animationUtils.scaleShrinkYAnimation(activity, ll_c2_spread, tv_define_c2, (byte) value);
        overly.setVisibility(View.GONE);
        if (connStateToast()) {
            final byte newC2 = (byte) value;
            GduApplication.getSingleApp().gduCommunication.setRCC1AndC2(curC1, newC2, new SocketCallBack() {
                @Override
                public void callBack(byte err, GduFrame data) {
                    if (err == 0) {
                        if (handler != null) handler.obtainMessage(SUCCESSC1C2).sendToTarget();
                        curC2 = (byte) value;
                    } else {
                        if (handler != null) handler.obtainMessage(FAILEC2, 1).sendToTarget();
                        curC2 = preC2;
                    }
                }
            });
        }

    }

    private void initData() {
        animationUtils = new AnimationUtils();
        dialogUtils = new DialogUtils(activity);
        // The presenter gets this object as its view, so it can report results through the
        // IControlSetView methods below.
        controlSetPresenter = new ControlSetPresenter(this);
        // Fills the array that scale_StretchSize later receives; the array itself already exists
        // because its field initializer ran before the constructor body.
        textView[0] = tv_capacity_mode;
        textView[1] = tv_fool_mode;
        mWifiInfoAdapter = new WifiInfoAdapter(activity);
        mWifiListView.setAdapter(mWifiInfoAdapter);

        // 判断录音权限
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            isRecordPermission = true;
        }

    }


    //遥控器操控模式
    private void showControlMode() {
        // The label follows the global isSmartModel, which setNoopSycheMode and setStandardMode
        // write.
        if (GlobalVariable.isSmartModel) {
            iv_switch_control_mode.setText(activity.getString(R.string.capacity_mode));
        } else {
            iv_switch_control_mode.setText(activity.getString(R.string.fool_mode));
        }
    }

    //遥控器（是否显示摇杆）
    private void showHandRockerSwitch() {
        // The hand-control switch is lit only for the Gesture algorithm. The rocker switch is lit
        // only while a drone is connected and ZorroRealControlActivity.isClickSwitch is set; when
        // disconnected it shows off even if the flag is true.
        iv_switch_hand_control.setSelected(GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture);
        if (GlobalVariable.isConnDrone && ZorroRealControlActivity.isClickSwitch) {
            iv_switch_show_rocker.setSelected(true);
        } else {
            iv_switch_show_rocker.setSelected(false);
        }
    }

    //遥控器（速度模式）
    private void showFlyMode() {
        // flyMode is copied from GlobalVariable when the helper is built. A value of 0 shows
        // sport, and any other value shows standard.
        tv_mode_select.setSelected(true);
        if (flyMode == 0) {
            tv_mode_select.setText(activity.getString(R.string.mode_sport));
        } else if (flyMode == 1) {
            tv_mode_select.setText(activity.getString(R.string.mode_standard));
        } else {
            tv_mode_select.setText(activity.getString(R.string.mode_standard));
        }
    }

    private void showControlHand() {
        // Reads the selectHand snapshot. A value other than the three hands clears all three
        // images, and setControlHandText then restyles labels only for the three known hands.
        if (selectHand == ControlHand.HAND_AMERICA) {
            iv_america_control.setSelected(true);
            iv_china_control.setSelected(false);
            iv_japan_control.setSelected(false);
        } else if (selectHand == ControlHand.HAND_CHINA) {
            iv_america_control.setSelected(false);
            iv_china_control.setSelected(true);
            iv_japan_control.setSelected(false);
        } else if (selectHand == ControlHand.HAND_JAPAN) {
            iv_america_control.setSelected(false);
            iv_china_control.setSelected(false);
            iv_japan_control.setSelected(true);
        } else {
            iv_america_control.setSelected(false);
            iv_china_control.setSelected(false);
            iv_japan_control.setSelected(false);
        }
        setControlHandText();
    }

    //C1、C2选项的点击事件

    private AdapterView.OnItemClickListener onC1ItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Highlights the tapped row first, then sends it; the row position is also the index
            // into C1C2_Data.
            planeSetControlC1Adapter.setCurValue(position);
            setC1Parameter(position);
        }
    };

    private AdapterView.OnItemClickListener onC2ItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            planeSetControlC2Adapter.setCurValue(position);
            setC2Parameter(position);
        }
    };

    private void initListener() {
        // All taps on both panels go to onClick; list rows have their own listeners, and Wi-Fi
        // rows reach onConnectClick through the adapter.
        mLv_Control_C1.setOnItemClickListener(onC1ItemClickListener);
        mLv_Control_C2.setOnItemClickListener(onC2ItemClickListener);
        mIv_Voicecontrol_on2off.setOnClickListener(this);
        tv_mode_select.setOnClickListener(this);
        tv_anima_sport_mode.setOnClickListener(this);
        tv_anima_standard_mode.setOnClickListener(this);
        tv_define_c1.setOnClickListener(this);
        tv_define_c2.setOnClickListener(this);
        iv_switch_hand_control.setOnClickListener(this);
        iv_switch_show_rocker.setOnClickListener(this);
        iv_america_control.setOnClickListener(this);
        iv_china_control.setOnClickListener(this);
        iv_japan_control.setOnClickListener(this);
        iv_switch_control_mode.setOnClickListener(this);
        tv_capacity_mode.setOnClickListener(this);
        tv_fool_mode.setOnClickListener(this);
        tv_rc_match.setOnClickListener(this);
        mMatchCancelImageView.setOnClickListener(this);
        mWifiInfoAdapter.setOnConnectListener(this);
        overly.setOnClickListener(this);

    }


    /**
     * Holds the capacity-mode and standard-mode labels in that order, for the mode-chooser
     * animation.
     */
    private final TextView textView[] = new TextView[2];
    /**
     * Reply to the direct pairing request sent from confirmMatch; its result becomes a toast
     * through handler.
     */
    private SocketCallBack smatchRC = new SocketCallBack() {
        @Override
        public void callBack(byte err, GduFrame data) {
            if (err == 0) {
                if (handler != null) handler.sendEmptyMessage(IS_SEND);
            } else {
                if (handler != null) handler.sendEmptyMessage(SEND_FAILE);
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mode_select:
                // Opens or closes the fly-mode chooser; the boolean tells the animation whether
                // the label now reads sport.
                animationUtils.scaleSpreadAnimation(ll_animation_mode, tv_mode_select,
                        tv_mode_select.getText().toString().equals(activity.getString(R.string.mode_sport)), tv_anima_sport_mode,
                        tv_anima_standard_mode);
                break;

            case R.id.tv_anima_sport_mode:
                // The same two refusals as connStateToast, but without its test-environment
                // bypass; every other state, including success, falls through.
                switch (GlobalVariable.connStateEnum) {
                    case Conn_None:
                        dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                        return;
                    case Conn_MoreOne:
                        dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                        return;
                }
                animationUtils.scaleShrinkAnimation(activity, ll_animation_mode, tv_mode_select, true);
                // Sends code 4 with the flyMode snapshot; the result comes back through
                // changeFlyModeSuccess or changeFlyModeFaile.
                controlSetPresenter.changeFlyMode(4, flyMode);
                break;

            case R.id.tv_anima_standard_mode:
                switch (GlobalVariable.connStateEnum) {
                    case Conn_None:
                        dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                        return;
                    case Conn_MoreOne:
                        dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                        return;
                }
                animationUtils.scaleShrinkAnimation(activity, ll_animation_mode, tv_mode_select, false);
                controlSetPresenter.changeFlyMode(5, flyMode);
                break;
            case R.id.tv_define_c1:
                // The C1 list opens only over an RC USB link; any other connection gets a toast
                // asking for the controller. The cached curC1 is highlighted, and SHOW_OVERLY is
                // posted 200 ms later so the overlay appears once the list starts opening.
                if (connStateToast()) {
                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                        mLv_Control_C1.setVisibility(View.VISIBLE);
                        planeSetControlC1Adapter.setCurValue(curC1);
                        animationUtils.scaleSpreadYAnimation(ll_c1_spread, tv_define_c1);
                        handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
                    } else {
                        dialogUtils.Toast(activity.getString(R.string.connect_remote_control));
                    }
                }
                break;
            case R.id.tv_define_c2:
                // Same as the C1 case, using the C2 list, curC2 and ll_c2_spread.
                if (connStateToast()) {
                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                        mLv_Control_C2.setVisibility(View.VISIBLE);
                        planeSetControlC2Adapter.setCurValue(curC2);
                        animationUtils.scaleSpreadYAnimation(ll_c2_spread, tv_define_c2);
                        handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
                    } else {
                        dialogUtils.Toast(activity.getString(R.string.connect_remote_control));
                    }
                }
                break;
            case R.id.iv_switch_hand_control:
                // Only flips the selected state; nothing is sent and no other state changes.
                if (!iv_switch_hand_control.isSelected()) {
                    iv_switch_hand_control.setSelected(true);
                } else {
                    iv_switch_hand_control.setSelected(false);
                }
                break;
            case R.id.iv_switch_show_rocker:
                // Turning on needs a connected drone, but turning off is always allowed. The
                // static isClickSwitch is what showHandRockerSwitch reads next time, and the
                // success toast appears after either branch.
                if (!iv_switch_show_rocker.isSelected()) {
                    if (GlobalVariable.isConnDrone) {
                        iv_switch_show_rocker.setSelected(true);
                        ZorroRealControlActivity.isClickSwitch = true;
                    }
                } else {
                    iv_switch_show_rocker.setSelected(false);
                    ZorroRealControlActivity.isClickSwitch = false;
                }
                dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                break;
            case R.id.iv_switch_voicecontrol_on2off:
                openVoiceControl();
                break;
            case R.id.tv_rc_match:    //遥控器
                // Pairing is refused while connected unless droneFlyState is 1; when not
                // connected, the tap goes straight to the dialog.
                if (GlobalVariable.droneFlyState != 1 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                    Toast.makeText(activity, R.string.Label_CannotMatchRc, Toast.LENGTH_SHORT).show();
                    return;
                }
                MatchRcDialog();
                break;
            case R.id.match_cancel_imageview:
                // Stops the repeating scan and hides the pairing layout.
                controlSetPresenter.stopScan();
                mRcMatchLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_america_control:
                // Each hand button checks the connection, then opens a confirmation. currentHand
                // and isWIFISet are set at tap time, before the user confirms, so even a cancel
                // leaves isWIFISet false.
                if (!connStateToast()) {
                    return;
                }
                selectControlHand(1);
                currentHand = 1;
                isWIFISet = false;
                break;
            case R.id.iv_china_control:
                if (!connStateToast()) {
                    return;
                }
                selectControlHand(2);
                currentHand = 2;
                isWIFISet = false;
                break;
            case R.id.iv_japan_control:
                if (!connStateToast()) {
                    return;
                }
                selectControlHand(3);
                currentHand = 3;
                isWIFISet = false;
                break;
            case R.id.iv_switch_control_mode:
                // Opens the control-mode chooser and posts SELECT_CONTROL_MODE 200 ms later.
                animationUtils.scale_StretchSize(ll_mode_select, iv_switch_control_mode, textView);
                handler.sendEmptyMessageDelayed(SELECT_CONTROL_MODE, 200);
                break;
            case R.id.tv_control_noopsyche_mode:
                setNoopSycheMode();
                break;
            case R.id.tv_control_standard_mode:
                setStandardMode();
                break;
            case R.id.planset_control_overlying:
                // A tap on the overlay closes whichever list is open, C1 checked first. The label
                // is restored from curC1 or curC2, so an abandoned choice is not left showing.
                if (overly.getVisibility() == View.VISIBLE && ll_c1_spread.getVisibility() == View.VISIBLE) {
                    overly.setVisibility(View.GONE);
                    animationUtils.scaleShrinkYAnimation(activity, ll_c1_spread, tv_define_c1, curC1);
                } else if (overly.getVisibility() == View.VISIBLE && ll_c2_spread.getVisibility() == View.VISIBLE) {
                    overly.setVisibility(View.GONE);
                    animationUtils.scaleShrinkYAnimation(activity, ll_c2_spread, tv_define_c2, curC2);
                }
                break;

        }
    }

    private void openVoiceControl() {
        // Flips the flag and the switch image together; the dialog appears only when turning on.
        UavStaticVar.isOpenVoiceControl = !UavStaticVar.isOpenVoiceControl;
        mIv_Voicecontrol_on2off.setSelected(UavStaticVar.isOpenVoiceControl);
        if (UavStaticVar.isOpenVoiceControl) {
            final GeneralDialog generalDialog = new GeneralDialog(activity, R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    // 判断权限 如果没有权限，关闭语音识别
                    if (!isRecordPermission) {
                        UavStaticVar.isOpenVoiceControl = false;
                    }
                }

                @Override
                public void negativeOnClick() {
                }
            };
            // The dialog has one button. With the permission, the positive click leaves voice
            // control on; without it, the click turns the flag back off.
            generalDialog.setOnlyButton();

            if (isRecordPermission) {
                generalDialog.setTitleText(R.string.Label_iflytek_voiceControl);
                generalDialog.setContentText(R.string.Dialog_iflytek_voiceControl_tipContent);
            } else {
                generalDialog.setTitleText(R.string.Dialog_iflytek_voiceControl_permission_title);
                generalDialog.setContentText(R.string.Dialog_iflytek_voiceControl_permission_tipContent);
            }

            generalDialog.setPositiveButtonText(R.string.OK);
            generalDialog.show();
        }
    }

    private void MatchRcDialog() {
        // is5Dot8G is false only for an O2Plan_Normal plan with a successful connection.
        // Everything else takes the 5.8G path; for example, no connection with RC_usb_hadConn 1
        // counts as 5.8G.
        if (GlobalVariable.planType == PlanType.O2Plan_Normal && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            is5Dot8G = false;
        } else {
            is5Dot8G = true;
        }
        if (is5Dot8G) {
            // The 5.8G path needs the RC USB link (RC_usb_hadConn not 0), and the other path needs
            // a single drone connection.
            if (GlobalVariable.RC_usb_hadConn == 0) {
                dialogUtils.Toast(activity.getString(R.string.rc_no_conn));
                return;
            }
        } else {
            if (!connStateToast()) {
                return;
            }
        }
        if (is5Dot8G) {
            // The loading dialog opens before the confirmation. It closes through the negative
            // button, a setChannel failure, matchRC or getWifiList. RC_usb_hadConn 1 picks the
            // first endpoint, and any other non-zero value picks the second.
            DialogUtils.createLoadDialog(activity);
            if (GlobalVariable.RC_usb_hadConn == 1) {
                ActionUtil.setUrlAndPort("127.0.0.1", 8002);
            } else {
                ActionUtil.setUrlAndPort("192.168.100.1", 8001);
            }
        }

        GeneralDialog generalDialog = new GeneralDialog(activity, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                confirmMatch();
            }

            @Override
            public void negativeOnClick() {
                DialogUtils.disMissCurrentDialog();
            }
        };

        String   contentText;
        // Only the non-5.8G dialog gets a picture.
        if (is5Dot8G) {
            contentText = activity.getString(R.string.match_content_5g);
        } else {
            contentText = activity.getString(R.string.match_content);
            generalDialog.setDialogPic(R.drawable.icon_planset_control_match_rc);
        }
        generalDialog.setTitleText(activity.getString(R.string.match_title));
        generalDialog.setContentText(contentText);
        generalDialog.setGeneralDialogWidth(activity.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_600));
        generalDialog.show();
    }

    private void confirmMatch() {
        // The 5.8G path hands the work to the presenter, which can report back through this
        // object's view methods. The direct path sends matchRC, closes the dialog at once and
        // leaves the outcome toast to smatchRC.
        if (is5Dot8G) {
            controlSetPresenter.startMatchRC();
        } else {
            GduApplication.getSingleApp().gduCommunication.matchRC(smatchRC);
            DialogUtils.disMissCurrentDialog();
        }
    }

    /**
     * Message codes for handler. The byte and int constants all widen to int in the switch on
     * msg.what, so they must stay distinct, including from SHOW_OVERLY.
     */
    private final byte IS_SEND = 2;
    private final byte SEND_FAILE = 3;
    private final byte SUCCESSC1C2 = 4;
    private final int FAILEC1 = 5;
    private final int FAILEC2 = 6;
    private final byte GETC1C2 = 7;
    private final int SELECT_CONTROL_MODE = 8;
    /**
     * Sent as the password with every Wi-Fi pairing request from onConnectClick.
     */
    private final String DEFAULT_PASSWORD = "12345678";


    /**
     * Built with only a callback, so it is bound to the Looper of the thread that constructs the
     * helper; socket replies reach the views through it. Returning false lets
     * Handler.handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case IS_SEND:
                    dialogUtils.Toast(activity.getString(R.string.match_commond_success));
                    break;
                case SEND_FAILE:
                    dialogUtils.Toast(activity.getString(R.string.match_commond_faile));
                    break;
                case SHOW_OVERLY:
                    overly.setVisibility(View.VISIBLE);
                    break;
                case SUCCESSC1C2:
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                    break;
                case FAILEC1:
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                    // Restores the label from whatever curC1 holds when the message is handled.
                    tv_define_c1.setText(C1C2_Data[curC1]);
                    break;
                case FAILEC2:
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                    // Same restore for C2 from curC2.
                    tv_define_c2.setText(C1C2_Data[curC2]);
                    break;
                case GETC1C2:
                    // Only values 0 to 4 update; a valid larger index leaves curC1 and its label
                    // unchanged. Each case sets both cur and pre, so later failures roll back to
                    // this reported value.
                    switch (msg.arg1) { //正在使用的c1值
                        case 0:
                            curC1 = 0;
                            preCl = curC1;
                            tv_define_c1.setText(C1C2_Data[curC1]);
                            break;
                        case 1:
                            curC1 = 1;
                            preCl = curC1;
                            tv_define_c1.setText(C1C2_Data[curC1]);
                            break;
                        case 2:
                            curC1 = 2;
                            preCl = curC1;
                            tv_define_c1.setText(C1C2_Data[curC1]);
                            break;
                        case 3:
                            curC1 = 3;
                            preCl = curC1;
                            tv_define_c1.setText(C1C2_Data[curC1]);
                            break;
                        case 4:
                            curC1 = 4;
                            preCl = curC1;
                            tv_define_c1.setText(C1C2_Data[curC1]);
                            break;
                    }
                    // Same handling for C2: values 0 to 4 set curC2 and preC2 and the label.
                    switch (msg.arg2) {//正在使用的c2值
                        case 0:
                            curC2 = 0;
                            preC2 = curC2;
                            tv_define_c2.setText(C1C2_Data[curC2]);
                            break;

                        case 1:
                            curC2 = 1;
                            preC2 = curC2;
                            tv_define_c2.setText(C1C2_Data[curC2]);
                            break;
                        case 2:
                            curC2 = 2;
                            preC2 = curC2;
                            tv_define_c2.setText(C1C2_Data[curC2]);
                            break;
                        case 3:
                            curC2 = 3;
                            preC2 = curC2;
                            tv_define_c2.setText(C1C2_Data[curC2]);
                            break;
                        case 4:
                            curC2 = 4;
                            preC2 = curC2;
                            tv_define_c2.setText(C1C2_Data[curC2]);
                            break;
                    }
                    break;
                case SELECT_CONTROL_MODE:
                    break;

            }
            return false;
        }
    });

    /**
     * In the test environment this returns true without checks. Otherwise only Conn_Sucess passes;
     * none or more than one connection gives a toast, and any other state returns false silently.
     */
    private boolean connStateToast() {
        if (UavStaticVar.isOpenTextEnvironment) {
            return true;
        } else {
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
    }

    private void setNoopSycheMode() {
        // The choice is saved to SPUtils only when remandSelectSmartOrClassModel is set, but
        // isSmartModel is always set, so it holds for the session either way.
        animationUtils.scale_Size(ll_mode_select, iv_switch_control_mode, tv_capacity_mode);
        if (GlobalVariable.remandSelectSmartOrClassModel) {
            SPUtils.put(activity, SPUtils.CONTROLMODEL, true);
        }
        GlobalVariable.isSmartModel = true;
    }

    private void setStandardMode() {
        // Mirror of setNoopSycheMode, storing false.
        animationUtils.scale_Size(ll_mode_select, iv_switch_control_mode, tv_fool_mode);
        if (GlobalVariable.remandSelectSmartOrClassModel) {
            SPUtils.put(activity, SPUtils.CONTROLMODEL, false);
        }
        GlobalVariable.isSmartModel = false;
    }

    /**
     * selectHand and flyMode are copied from GlobalVariable when the helper is built.
     * setControlHandPic refreshes selectHand, but flyMode is not reassigned in this class, so
     * showFlyMode always shows the value from construction.
     */
    private TextView tv_america, tv_china, tv_japan;
    private int currentHand = 1;
    private ControlHand selectHand = GlobalVariable.controlHand;
    private int flyMode = GlobalVariable.DroneFlyMode;

    private void selectControlHand(final int country) {
        // Confirm maps country 1, 2 and 3 to America, China and Japan and asks the presenter; any
        // other value just closes the dialog.
        dialogUtils.createDialogWith2Btn(activity.getString(R.string.sure_switch_hand_title),
                activity.getString(R.string.sure_switch_hand_content),
                activity.getString(R.string.Label_cancel),
                activity.getString(R.string.Label_Sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_cancel:
                                dialogUtils.cancelDailog();
                                break;
                            case R.id.dialog_btn_sure:
                                switch (country) {
                                    case 1:
                                        controlSetPresenter.setControlHand(1, ControlHand.HAND_AMERICA);
                                        break;
                                    case 2:
                                        controlSetPresenter.setControlHand(2, ControlHand.HAND_CHINA);
                                        break;
                                    case 3:
                                        controlSetPresenter.setControlHand(3, ControlHand.HAND_JAPAN);
                                        break;
                                }
                                dialogUtils.cancelDailog();
                                break;
                        }
                    }
                });
    }

    private void setControlHandPic() {
        // Rereads GlobalVariable.controlHand, unlike showControlHand, so after a presenter result
        // the images show the hand now stored globally.
        selectHand = GlobalVariable.controlHand;
        iv_america_control.setSelected(selectHand == ControlHand.HAND_AMERICA);
        iv_china_control.setSelected(selectHand == ControlHand.HAND_CHINA);
        iv_japan_control.setSelected(selectHand == ControlHand.HAND_JAPAN);
        setControlHandText();
    }

    private void setControlHandText() {
        // Only the three known hands restyle the labels; there is no default branch.
        switch (selectHand) {
            case HAND_AMERICA:
                setHandTextAppr(tv_america, true);
                setHandTextAppr(tv_china, false);
                setHandTextAppr(tv_japan, false);
                break;
            case HAND_CHINA:
                setHandTextAppr(tv_america, false);
                setHandTextAppr(tv_china, true);
                setHandTextAppr(tv_japan, false);
                break;
            case HAND_JAPAN:
                setHandTextAppr(tv_america, false);
                setHandTextAppr(tv_china, false);
                setHandTextAppr(tv_japan, true);
                break;
        }
    }

    void setHandTextAppr(TextView textView, boolean isSelect) {
        // A selected label is 19sp in the highlight colour, and an unselected one is 14sp in the
        // dim colour.
        if (isSelect) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            textView.setTextColor(activity.getResources().getColor(R.color.pf_color_ff8400));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(activity.getResources().getColor(R.color.pf_color_b3ffffff));
        }
    }

    @Override
    public void changeControlHandSuccess() {
        // Acts only when isWIFISet is false. For example, once a Wi-Fi link has been seen the flag
        // is true, so a result gets no toast and no refresh until a hand button is tapped.
        YhLog.LogE("isWIFISet=" + isWIFISet);
        if (!isWIFISet) {// 不是wifi时才提示
            dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
            setControlHandPic();
        }
    }

    @Override
    public void changeControlHandFaile() {
        // Same gate as the success case; setControlHandPic shows the hand still stored globally.
        if (!isWIFISet) {
            dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
            setControlHandPic();
        }
    }

    @Override
    public void changeFlyModeSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void changeFlyModeFaile() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        // Rewrites the label from the flyMode snapshot.
        showFlyMode();
    }

    @Override
    public void changeCloudSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void chnageCloudFaile(boolean isC1Faile) {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        // Only a C1 failure changes a label, resetting it to the no-define text.
        if (isC1Faile) {
            tv_define_c1.setText(activity.getString(R.string.no_define));
            tv_define_c1.setSelected(true);
        }
    }

    @Override
    public void setChannel(boolean isSet) {
        // Only failure is handled: the loading dialog closes and a toast appears.
        if (!isSet) {
            DialogUtils.disMissCurrentDialog();
            ToastFactory.toastShort(activity, R.string.set_channel_failed);
        }
    }

    @Override
    public void matchRC(boolean isSengSetting) {
        // Always closes the loading dialog. Success hides the pairing layout, and failure leaves
        // it open so another network can be tried.
        DialogUtils.disMissCurrentDialog();
        int strId;
        strId = isSengSetting ? R.string.match_success : R.string.match_fail;
        if (isSengSetting) {
            mRcMatchLayout.setVisibility(View.GONE); //成功取消loading
        }
        ToastFactory.toastShort(activity, strId);
    }

    @Override
    public void disMatchRC(boolean isSendDis) {
        if (controlSetPresenter != null) {
            // Shows the pairing layout and starts the presenter's repeating Wi-Fi scan.
            mRcMatchLayout.setVisibility(View.VISIBLE); // 展示loading
            controlSetPresenter.getNearWifiListCycle();
        }
    }

    @Override
    public void getWifiList(List<WifiInfo> wifiInfoList) {
        // Ends the loading state (dialog and spinner) and replaces the list contents.
        DialogUtils.disMissCurrentDialog();
        mWifiScanLoadingView.clearAnimation();
        mWifiScanLoadingView.setVisibility(View.GONE);
        mWifiInfoAdapter.setData(wifiInfoList);
    }

    @Override
    public void startGetWifiList() {
        // 启动扫描的旋转动画
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mWifiScanLoadingView.setAnimation(rotateAnim);
        rotateAnim.setDuration(2 * 1000);
        rotateAnim.setRepeatCount(Animation.INFINITE); // 无线循环
        mWifiScanLoadingView.startAnimation(rotateAnim);
        mWifiScanLoadingView.setVisibility(View.VISIBLE);
    }


    /**
     * After this, callbacks already queued find handler null and drop their messages.
     */
    public void onDestory() {
        if (handler != null) {
            handler = null;
        }
        if (animationUtils != null) {
            animationUtils = null;
        }
        if (controlSetPresenter != null) {
            controlSetPresenter = null;
        }
        // Pairs with the registration in the constructor, so deviceConnChange stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConnectClick(WifiInfo wifiInfo) {
        // 连接
        DialogUtils.createLoadDialog(activity);
        controlSetPresenter.matchRC(wifiInfo.getWifiSSID(), DEFAULT_PASSWORD);
    }

}
