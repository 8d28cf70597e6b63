/*
 * Drives a settings screen for two modes picked by the integer extra under the key "tag": mode 1
 * and mode 2 show different rows, and switch changes are saved through SettingDao under
 * mode-specific keys. findViews binds every view and creates dialogUtils, so it must run before
 * initViews and initLisenter, which both use those fields. initViews reads string arrays, creates
 * the presenter, lays out rows by mode, sets switch states, fills the flight-mode label and asks
 * the Handler for a first SD-card refresh. Row clicks open DialogUtils dialogs or overlay panels,
 * and a Handler turns message codes into toasts and label updates. The static intExtra and several
 * GlobalVariable fields carry state shared with other screens.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.dao.SettingDao;
import com.evralix.drone.ControlHand;
import com.evralix.mvp_presenter.DronSetPrensenter;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.DroneSetHelper;
import com.evralix.mvp_view.helper.RectifyDroneHelper;
import com.evralix.mvp_view.iview.IDroneSetView;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;

/**
 * Activity that acts both as the click listener for its rows and dialog buttons and as the
 * IDroneSetView that DronSetPrensenter reports to.
 */
@Deprecated
public class DroneSetActivity extends BaseActivity implements View.OnClickListener, IDroneSetView{

    /**
     * Intent extra key that initLayout reads the mode number from.
     */
    public static String TAG = "tag";
    /**
     * Current mode, 1 or 2; it is static, so it keeps the last mode read by any instance and
     * starts as 1 before any intent is read. initLayout sets it to 0 when the extra is missing,
     * and then no mode-specific branch in this class runs.
     */
    public static int intExtra = 1;
    private String[] flyMode;
    private String[] flashLightType;
    private String[] strsC;
    private String[] videoSize;
    private SwitchCompat sc_grid, scDistanceHeight, scAppTelecontrol, switchCompat_abstacle,switchCompat_gesture;

    private LinearLayout llDisHeight;
    private TextView tvDisHeight;
    private ImageView ivDisHeight;

    private TextView tv_flySpeed, tv_backHeight, tv_videoSize, tv_flashLightType, tvAppTelecontrol,tv_firmware ,tv_flyMode;
    private TextView tv_c1, tv_c2,tvDistanceHeight;
    private LinearLayout AlohaFlashLight,ZorroVideoFormat,ZorroRollSmallTurn;
    private LinearLayout LLAppTelecontrol;
    private FrameLayout FLAppTelecontrol;
    private SettingDao settingDao;
    private TextView tvLine2;
    private TextView tvLine1;

    private RelativeLayout rePlaneHand;
    private RelativeLayout americaHand;
    private RelativeLayout japanHand;
    private RelativeLayout chinaHand;

    private LinearLayout llControlMode;
    private TextView tvControlMode;
    private LinearLayout llSDcard;
    private ProgressBar sdProgress;
    private TextView tvSDINFO;

    private TextView tvControlVersions;
    private TextView tvLine3;

    private LinearLayout llRectify;
    private DroneSetHelper droneSetHelper;
    /**方向校准辅助类*/
    private RectifyDroneHelper rectifyDroneHelper;
    private DialogUtils dialogUtils;
    /**
     * Speed choices for mode 2; the fly-speed dialog formats them as "1.0m/s", "2.0m/s", "3.0m/s"
     * because float concatenation keeps the decimal.
     */
    private float[] speeds = new float[]{1, 2, 3};
    /**
     * Speed choices for mode 1, listed in the same dialog as "1.0m/s" through "10.0m/s".
     */
    private float[] zorroSpeeds = new float[]{1, 2, 4, 6, 8, 10};
    /**
     * Return-height choices for mode 2; each is cast to int before "m" is added, so the dialog
     * lists "1m", "2m", "3m".
     */
    private short[] backHeights = new short[]{1, 2, 3};
    private int backHeightLimit;

    private LinearLayout ll_droneSet_seniorSet;
    private LinearLayout ll_FirmwareVersion;
    private LinearLayout ll_controlVersions;
    private TextView tv_format_sdINFO;
    private ProgressBar sd_format_progress;
    public static boolean isStartXY;//是否启动校准

    private RelativeLayout rlToastFormat;
    private RelativeLayout Rl_format;
    private Button btn_format;

    private DronSetPrensenter dronSetPrensenter;
    /**
     * One listener shared by all five switches, told apart by view id.
     */
    private SwitchCompat.OnCheckedChangeListener onCheckedChangeListener = new SwitchCompat.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A switch whose tag is "ron" is skipped entirely, so code can change such a switch
            // without saving a value or showing a toast.
            if (buttonView.getTag() != null && buttonView.getTag().toString().equals("ron")) {
                return;
            }
            switch (buttonView.getId()) {
                case R.id.switchC_droneSet_showGrid:
                    // The grid flag goes under a different key for each mode; with any other mode
                    // value nothing is saved and no toast appears.
                    if (1 == intExtra) {
                        settingDao.saveBooleanValue("zorro_Label_Grid", isChecked);
                        dialogUtils.Toast(getString(R.string.Label_SettingSuccess));
                    } else if (2 == intExtra) {
                        settingDao.saveBooleanValue("Aloha_Label_Grid", isChecked);
                        dialogUtils.Toast(getString(R.string.Label_SettingSuccess));
                    }
                    break;
                case R.id.switchC_distance_height:
                    settingDao.saveBooleanValue("Aloha_distance_height", isChecked);
                    break;
                case R.id.switchC_app_telecontrol:{
                    // Checking only sets the flag while a drone is connected; checking while
                    // disconnected leaves the flag as it was, unchecking always clears it, and the
                    // success toast is shown in every case.
                    if (GlobalVariable.isConnDrone&& isChecked) {//是否连接并且点击开关
                        ZorroRealControlActivity.isClickSwitch = true;

                    } else if (!isChecked){
                        ZorroRealControlActivity.isClickSwitch=false;

                    }
                        dialogUtils.Toast(getString(R.string.Label_SettingSuccess));
                }
                    break;

                case R.id.switchC_droneSet_abstacle:
                    // The obstacle flag is saved and also copied into
                    // GlobalVariable.hadShowObstacle so other code sees it without reading the
                    // store.
                    settingDao.saveBooleanValue("Label_obstacle",isChecked);
                    GlobalVariable.hadShowObstacle=isChecked;
                    break;

                case R.id.switchC_droneSet_gesture:{
                    settingDao.saveBooleanValue("Label_gesture",isChecked);
                    // The helper is created lazily on the first check and kept afterwards;
                    // unchecking only saves the flag.
                    if(isChecked&&droneSetHelper==null){
                        droneSetHelper=new DroneSetHelper();
                    }

                }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getContentView() {
        return R.layout.activity_drone_set;
    }

    /**
     * Loads the label arrays used by the list dialogs, then creates the presenter with this view
     * and asks it for the current settings.
     */
    private void init() {
        flyMode = getResources().getStringArray(R.array.Labels_FlyMode);
        strsC = getResources().getStringArray(R.array.Labels_C1Extends);
        videoSize = getResources().getStringArray(R.array.Array_RecodrdResolution);
        dronSetPrensenter = new DronSetPrensenter(this);
        dronSetPrensenter.getSetArgs();

    }

    @Override
    public void findViews() {

        // Created first because the switch listener and the click handlers toast and open dialogs
        // through it.
        dialogUtils = new DialogUtils(this);

        tv_format_sdINFO = (TextView) findViewById(R.id.tv_format_sdINFO);
        sd_format_progress = (ProgressBar) findViewById(R.id.sd_format_progress);
        rlToastFormat = (RelativeLayout) findViewById(R.id.rl_toast_format);

        sc_grid = (SwitchCompat) findViewById(R.id.switchC_droneSet_showGrid);
        scDistanceHeight = (SwitchCompat) findViewById(R.id.switchC_distance_height);
        tvDisHeight = (TextView) findViewById(R.id.tv_dis_height);
        ivDisHeight = (ImageView) findViewById(R.id.iv_dis_height);
        llDisHeight = (LinearLayout) findViewById(R.id.ll_dis_height);
        tv_flySpeed = (TextView) findViewById(R.id.tv_flySpeed);
        scAppTelecontrol = (SwitchCompat) findViewById(R.id.switchC_app_telecontrol);
        tvAppTelecontrol = (TextView) findViewById(R.id.tv_app_telecontrol);
        tv_backHeight = (TextView) findViewById(R.id.tv_backHeight);
        tv_videoSize = (TextView) findViewById(R.id.tv_droneSet_VideoSize);
        tv_flashLightType = (TextView) findViewById(R.id.tv_flashLightType);
        AlohaFlashLight = (LinearLayout) findViewById(R.id.ll_flashLight);
        ZorroVideoFormat = (LinearLayout) findViewById(R.id.ll_zorro_video_format);
        ZorroRollSmallTurn = (LinearLayout) findViewById(R.id.ll_zorro_rollSmallTurn);
        LLAppTelecontrol = (LinearLayout) findViewById(R.id.ll_app_telecontrol);
        FLAppTelecontrol = (FrameLayout) findViewById(R.id.fl_app_telecontrol);
        tvLine2 = (TextView) findViewById(R.id.tv_line2);
        tvLine1 = (TextView) findViewById(R.id.tv_line1);
        tvDistanceHeight = (TextView) findViewById(R.id.tv_distance_height);

        rePlaneHand = (RelativeLayout) findViewById(R.id.re_plane_hand);
        americaHand = (RelativeLayout) findViewById(R.id.iv_america_hand);
        chinaHand = (RelativeLayout) findViewById(R.id.iv_china_hand);
        japanHand = (RelativeLayout) findViewById(R.id.iv_japan_hand);
        llControlMode = (LinearLayout) findViewById(R.id.ll_controlMode);
        tvControlMode = (TextView) findViewById(R.id.tv_controlMode);
        llSDcard = (LinearLayout) findViewById(R.id.ll_SDCard);
        sdProgress = (ProgressBar) findViewById(R.id.sd_progress);
        tvSDINFO = (TextView) findViewById(R.id.tv_sdINFO);
        tvControlVersions = (TextView) findViewById(R.id.tv_controlVersions);
        tvLine3 = (TextView) findViewById(R.id.tv_line3);
        llRectify = (LinearLayout) findViewById(R.id.ll_rectify);
        //精灵高级设置
       ll_droneSet_seniorSet = (LinearLayout) findViewById(R.id.ll_droneSet_seniorSet);
        ll_FirmwareVersion = (LinearLayout) findViewById(R.id.ll_firmware);
        ll_controlVersions = (LinearLayout) findViewById(R.id.ll_controlVersions);
        tv_firmware = (TextView) findViewById(R.id.tv_firmware);
        tv_flyMode = (TextView) findViewById(R.id.tv_flyMode);

        Rl_format = (RelativeLayout) findViewById(R.id.Rl_format);
        btn_format = (Button) findViewById(R.id.btn_format);
        tv_c1 = (TextView) findViewById(R.id.tv_c1);
        tv_c2 = (TextView) findViewById(R.id.tv_c2);

        switchCompat_abstacle = (SwitchCompat) findViewById(R.id.switchC_droneSet_abstacle);
        switchCompat_gesture = (SwitchCompat) findViewById(R.id.switchC_droneSet_gesture);
    }

    @Override
    public void initViews() {
        // init runs first so flyMode is loaded before the flight-mode label is filled further
        // down.
        init();
        // initLayout reads intExtra from the intent, and initSwitch below depends on that value.
        initLayout();
        setTitle(getString(R.string.Label_FlySet));
        flashLightType = getResources().getStringArray(R.array.FlashLightType);
        // settingDao must be set before initSwitch and the flash-light lookup, which both read
        // stored values through it.
        settingDao = SettingDao.getSingle();
        initSwitch();
        // Stored index picks the label; 0 is used when nothing is stored, so the first entry of
        // FlashLightType is shown by default.
        tv_flashLightType.setText(flashLightType[settingDao.getIntValue("Label_FlashLight", 0)]);
       //获取飞行模式;
        if(tv_flyMode.getText().toString().isEmpty()){
            if(1==SPUtils.getInt(DroneSetActivity.this,DialogUtils.FLIGHT_MODE)){
                tv_flyMode.setText(flyMode[1]);
            }else if(16==SPUtils.getInt(DroneSetActivity.this, DialogUtils.FLIGHT_MODE)){
                tv_flyMode.setText(flyMode[0]);
            }
        }

        // Sends the sd_progress view id as the message code so the Handler draws SD usage once the
        // screen is set up.
        handler.sendEmptyMessage(R.id.sd_progress);//开启sdCard进度
    }

    @Override
    public void initLisenter() {

        // Every switch shares the same listener, which dispatches on the view id.
        sc_grid.setOnCheckedChangeListener(onCheckedChangeListener);
        scDistanceHeight.setOnCheckedChangeListener(onCheckedChangeListener);
        scAppTelecontrol.setOnCheckedChangeListener(onCheckedChangeListener);
        switchCompat_abstacle.setOnCheckedChangeListener(onCheckedChangeListener);
        switchCompat_gesture.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Mode 1 replaces the distance/height switch with a text and icon row and reads the grid flag
     * under its mode-1 key; other modes show the switch and read both values under the other keys.
     */
    private void initSwitch() {
        if (1 == intExtra) {
            scDistanceHeight.setVisibility(View.GONE);
            tvDisHeight.setVisibility(View.VISIBLE);
            ivDisHeight.setVisibility(View.VISIBLE);
            sc_grid.setChecked(settingDao.getBooleanValue("zorro_Label_Grid", false));
        } else {
            scDistanceHeight.setVisibility(View.VISIBLE);
            tvDisHeight.setVisibility(View.GONE);
            ivDisHeight.setVisibility(View.GONE);
            sc_grid.setChecked(settingDao.getBooleanValue("Aloha_Label_Grid", false));
            scDistanceHeight.setChecked(settingDao.getBooleanValue("Aloha_distance_height", false));
        }
        // With a live connection the switch mirrors ZorroRealControlActivity.isClickSwitch and the
        // hint frame is hidden; otherwise the switch is forced off, disabled and the frame is
        // shown.
        if(GlobalVariable.isConnDrone&&GlobalVariable.connStateEnum!=ConnStateEnum.Conn_None){
          if(!ZorroRealControlActivity.isClickSwitch){
            scAppTelecontrol.setChecked(false);
          }else {
              scAppTelecontrol.setChecked(true);
            }
           FLAppTelecontrol.setVisibility(View.GONE);
        }else{
            scAppTelecontrol.setChecked(false);
            scAppTelecontrol.setEnabled(false);
            FLAppTelecontrol.setVisibility(View.VISIBLE);
        }

    }

    private void initLayout() {
        if (getIntent() != null) {
            // Defaults to 0 when the extra is absent, which matches neither branch below, so row
            // visibility stays as the layout defines it.
            intExtra = getIntent().getIntExtra(TAG, 0);
            if (intExtra == 1) {//zorro
                ll_FirmwareVersion.setVisibility(View.VISIBLE);
                ll_controlVersions.setVisibility(View.GONE);
                ll_droneSet_seniorSet.setVisibility(View.GONE);
                AlohaFlashLight.setVisibility(View.GONE);
                ZorroRollSmallTurn.setVisibility(View.GONE);
                ZorroVideoFormat.setVisibility(View.GONE);
                llControlMode.setVisibility(View.VISIBLE);
                LLAppTelecontrol.setVisibility(View.VISIBLE);
                tvLine1.setVisibility(View.VISIBLE);
                llSDcard.setVisibility(View.VISIBLE);
                tvLine3.setVisibility(View.VISIBLE);
                tvDistanceHeight.setText(getResources().getText(R.string.HeightDIS));
                // Only mode 1 shows the control-hand row, so only it needs the current hand
                // highlighted.
                initFlyHand();
            } else if (intExtra == 2) {//aloha
                ll_FirmwareVersion.setVisibility(View.GONE);
                ll_controlVersions.setVisibility(View.VISIBLE);
                ll_droneSet_seniorSet.setVisibility(View.VISIBLE);
                AlohaFlashLight.setVisibility(View.VISIBLE);
                tvLine1.setVisibility(View.VISIBLE);
                ZorroRollSmallTurn.setVisibility(View.VISIBLE);
                ZorroVideoFormat.setVisibility(View.VISIBLE);
                llControlMode.setVisibility(View.GONE);
                LLAppTelecontrol.setVisibility(View.GONE);
                // tvLine1 was made visible a few lines above and is hidden again here, so in mode
                // 2 it ends up GONE.
                tvLine1.setVisibility(View.GONE);
                llSDcard.setVisibility(View.GONE);
                tvLine3.setVisibility(View.GONE);
                tvDistanceHeight.setText(getResources().getText(R.string.Label_limitHeight));
            }
        }
    }

    /** 初始化(精灵)控制手方式 */
    private void initFlyHand() {
        // Highlights exactly one of the three hand views to match GlobalVariable.controlHand and
        // sets the matching label; any other value clears every highlight and empties the label.
        // Also used by the Handler to restore the display after a failed change.
        RonLog.LogE("initFlyHand====="+GlobalVariable.controlHand.name());
        if (GlobalVariable.controlHand == ControlHand.HAND_AMERICA) {
            americaHand.setSelected(true);
            japanHand.setSelected(false);
            chinaHand.setSelected(false);
            tvControlMode.setText(getString(R.string.Label_AmericaHand));
        } else if (GlobalVariable.controlHand == ControlHand.HAND_CHINA) {
            chinaHand.setSelected(true);
            americaHand.setSelected(false);
            japanHand.setSelected(false);
            tvControlMode.setText(getString(R.string.Label_ChinaHand));
        } else if (GlobalVariable.controlHand == ControlHand.HAND_JAPAN) {
            japanHand.setSelected(true);
            chinaHand.setSelected(false);
            americaHand.setSelected(false);
            tvControlMode.setText(getString(R.string.Label_JapanHand));
        } else {
            japanHand.setSelected(false);
            chinaHand.setSelected(false);
            americaHand.setSelected(false);
            tvControlMode.setText("");
        }
    }

    /**
     * Hand picked in the overlay panel; starts as the first hand and is only written by
     * onChangedHand.
     */
    private ControlHand selectHand = ControlHand.HAND_AMERICA;

    /**
     * Click handler for the hand panel: tapping a hand highlights it and records it in selectHand
     * without changing GlobalVariable.controlHand. Confirm hides the panel as INVISIBLE; tapping
     * the mask hides it as GONE and re-highlights the hand stored in GlobalVariable.controlHand,
     * dropping the unconfirmed pick.
     */
    public void onChangedHand(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_america_hand:
                americaHandClick();
                selectHand = ControlHand.HAND_AMERICA;
                break;
            case R.id.iv_china_hand:
                chinaHandClick();
                selectHand = ControlHand.HAND_CHINA;
                break;
            case R.id.iv_confirm:
                rePlaneHand.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_japan_hand:
                japanHandClick();
                selectHand = ControlHand.HAND_JAPAN;
                break;
            case R.id.llChangeHand://mask

                rePlaneHand.setVisibility(View.GONE);
                if(GlobalVariable.controlHand==ControlHand.HAND_AMERICA){
                    americaHandClick();
                }
                if(GlobalVariable.controlHand==ControlHand.HAND_CHINA){
                    chinaHandClick();
                }
                if(GlobalVariable.controlHand==ControlHand.HAND_JAPAN){
                    japanHandClick();
                }
                break;

        }
    }

    public void setLimitArgs(boolean ifLimit, int heiglt, int distance, boolean ifShowObstacle) {

    }

    @Override
    public void onResult(byte setWhat, int result) {

    }

    @Override
    public void onGetDroneLimit(short limit) {

    }

    @Override
    public void onGetVideoResolution(int resolution) {

    }

    @Override
    public void onBeginSet() {

    }

    @Override
    public void onGetBackHeightLimit(int limit) {

    }

    @Override
    public void onGetFlySpeed(float speed) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_rectifyDrone: {//是否进行校准

                // The rectify panel is shown before the helper starts so it can draw its steps
                // there; the helper is built in onResume, so this relies on the activity having
                // resumed.
                llRectify.setVisibility(View.VISIBLE);
                rectifyDroneHelper.startRectify((byte) 1);// 校正位置
            }
            break;
            case R.id.ll_c1:
                dialogUtils.createListDialog2(DroneSetActivity.this, v.getId(), tv_c1, strsC);
                break;
            case R.id.ll_c2:
                dialogUtils.createListDialog2(DroneSetActivity.this, v.getId(), tv_c2, strsC);
                break;
            case R.id.ll_dis_height:
                // This row only responds in mode 1.
                if (1 == intExtra) {
                    dialogUtils.createDialogSetBackHeight(tvDisHeight, false, this);
                }
                break;
            case R.id.ll_backHeight:
                if (1 == intExtra) {
                    // In mode 1 the return height is entered through a dedicated dialog; the true
                    // flag is what tells this call apart from the distance/height row above.
                    dialogUtils.createDialogSetBackHeight(tv_backHeight, true, this);
                } else if (2 == intExtra) {
                    String[] ss = new String[backHeights.length];
                    for (int i = 0; i < ss.length; i++) {
                        ss[i] = (int) backHeights[i] + "m";
                    }
                    dialogUtils.createListDialog2(DroneSetActivity.this, v.getId(), tv_backHeight, ss);
                }
                break;
            case R.id.ll_droneSet_VideoSize:
                dialogUtils.createListDialog2(DroneSetActivity.this, v.getId(), tv_videoSize, videoSize);
                break;

            case R.id.ll_flySpeed://飞行速度
                {
                    // For a mode other than 1 or 2 the array stays null and is passed to the
                    // dialog as is.
                    String[] ss = null;
                    if (1 == intExtra) {
                        ss = new String[zorroSpeeds.length];
                        for (int i = 0; i < zorroSpeeds.length; i++) {
                            ss[i] = zorroSpeeds[i] + "m/s";
                        }
                    } else if (2 == intExtra) {
                        ss = new String[speeds.length];
                        for (int i = 0; i < speeds.length; i++) {
                            ss[i] = speeds[i] + "m/s";
                        }
                    }
                    // Passes the row id explicitly as the request id rather than v.getId(); the id
                    // is the same value the Handler uses to show the chosen speed.
                    dialogUtils.createListDialog2(DroneSetActivity.this, R.id.ll_flySpeed, tv_flySpeed, ss);
                }
                break;

            case R.id.ll_flyMode:
                dialogUtils.createListDialog2(DroneSetActivity.this, v.getId(), tv_flyMode, flyMode);
                break;

            case R.id.ll_firmware:
                dialogUtils.createDialogVersions();
                break;

            case R.id.ll_flashLight:
                dialogUtils.createListDialog2(DroneSetActivity.this, v.getId(), tv_flashLightType, flashLightType);
                break;

            case R.id.ll_controlMode:
                // Opens the hand panel; onChangedHand handles the taps inside it.
                rePlaneHand.setVisibility(View.VISIBLE);
                break;

            case R.id.ll_SDCard:
                Rl_format.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_format:
                // Passes this activity as listener, so the dialog's cancel and confirm buttons
                // come back here as dialog_btn_cancel and dialog_btn_sure.
                dialogUtils.createDialogWith2Btn(getString(R.string.WarmPrompt),getString(R.string.Hint_FormatSD),getString(R.string.Label_cancel),getString(R.string.vc_text_confrim),this);

                break;

            case R.id.rl_bg_format:
                Rl_format.setVisibility(View.GONE);
                break;
            case R.id.dialog_btn_cancel:
                dialogUtils.cancelDailog();
                break;
            case R.id.dialog_btn_sure:
                // Confirming closes the format panel and dialog and shows the progress overlay,
                // which the Handler hides again on FORMAT_OK or on FAIL with obj 2.
                Rl_format.setVisibility(View.GONE);
                dialogUtils.cancelDailog();
                rlToastFormat.setVisibility(View.VISIBLE);
                break;

            case R.id.ll_droneSet_seniorSet:{//精灵高级设置
                startActivity(new Intent(DroneSetActivity.this,SeniorSetActivity.class));//启动精灵高级设置界面
            }
            break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new helper is built on every resume, bound to the rectify panel, and replaces the
        // previous one.
        rectifyDroneHelper = new RectifyDroneHelper(this, llRectify);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 美国手点击操作
     */
    private void americaHandClick() {
        // Highlights one hand and clears the other two, so exactly one hand view is selected; the
        // two methods below follow the same rule.
        americaHand.setSelected(true);
        chinaHand.setSelected(false);
        japanHand.setSelected(false);
    }

    /**
     * 中国手点击操作
     */
    private void chinaHandClick() {
        americaHand.setSelected(false);
        chinaHand.setSelected(true);
        japanHand.setSelected(false);
    }

    /**
     * 日本手点击操作
     */
    private void japanHandClick() {
        americaHand.setSelected(false);
        chinaHand.setSelected(false);
        japanHand.setSelected(true);
    }

    //处理消息
    private final int OK = 1;
    /**
     * Message codes for the Handler; view ids are used as further codes in the same switch.
     */
    private final int FAIL = 2;
    private final int FORMAT_OK = 3;
    private final int RESOLUTION = 4;
    /**
     * Runs on the thread whose Looper was current when the activity was created, so these view
     * updates happen there even when messages are sent from elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OK:
                    dialogUtils.Toast(getString(R.string.Label_SettingSuccess));
                    // Label follows the global hand value rather than selectHand, so it only
                    // changes once that global has been updated.
                    switch (GlobalVariable.controlHand){
                        case HAND_AMERICA:
                            tvControlMode.setText(getString(R.string.Label_AmericaHand));
                            break;
                        case HAND_JAPAN:
                        tvControlMode.setText(getString(R.string.Label_JapanHand));
                        break;
                        case HAND_CHINA:
                        tvControlMode.setText(getString(R.string.Label_ChinaHand));
                        break;
                        default:
                            break;
                    }
                    break;

                case FAIL:
                    dialogUtils.Toast(getString(R.string.Label_SettingFail));
                    // obj carries the failed operation as a boxed int: 1 restores the previous
                    // hand display, 2 hides the formatting overlay; a non-Integer obj would throw
                    // on the cast.
                    if(msg.obj!=null){
                        if(((int) msg.obj)==1){//找当前模式点击切换控制手模式失败
                            initFlyHand();//恢复之前
                        }else if(((int) msg.obj)==2){//格式化sdCard失败
                            rlToastFormat.setVisibility(View.GONE);

                        }
                    }
                    break;

                case FORMAT_OK:
                    // obj is the text to toast; with a null obj the overlay stays visible.
                    if(msg.obj!=null){
                        dialogUtils.Toast((String) msg.obj);
                        rlToastFormat.setVisibility(View.GONE);

                    }
                    break;

                case RESOLUTION://get録像格式

                    break;
                case R.id.tv_controlVersions:
                    // obj must be a String, or the cast throws.
                    tvControlVersions.setText((String) msg.obj);
                    break;
                case R.id.sd_progress:

                    // Progress is the used percentage: with a total of 32 and 8 remaining,
                    // 8*100.0/32 = 25, giving 75. The arithmetic is floating point, so a total of
                    // 0 yields infinity or NaN instead of throwing.
                    int progress = 100 - (int)(GlobalVariable.reMainCardSum*100.0F/GlobalVariable.SdCardSum);
                    sd_format_progress.setProgress(progress);
                    sdProgress.setProgress(progress);
                    // Used space is total minus remaining; both labels show it as used/total with
                    // a "G" suffix.
                    tvSDINFO.setText((GlobalVariable.SdCardSum - GlobalVariable.reMainCardSum) + "G/"  + GlobalVariable.SdCardSum + "G");
                    tv_format_sdINFO.setText((GlobalVariable.SdCardSum - GlobalVariable.reMainCardSum) + "G/"  + GlobalVariable.SdCardSum + "G");
                    break;

                case R.id.ll_flySpeed:
                    // obj must be non-null, since toString is called on it directly.
                    tv_flySpeed.setText(msg.obj.toString());//显示速度

                    break;

            }
        }
    };
}
