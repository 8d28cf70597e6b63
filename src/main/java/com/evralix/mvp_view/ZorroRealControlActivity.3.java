package com.evralix.mvp_view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evralix.GlobalVariableTest;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.event.CheckMagneticEvent;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_biz.mainActivity.MultiMediaBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.RealControlHelper.SmartFunctionsHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iview.ISelectRouteTypeView;
import com.evralix.mvp_view.live.view.LiveAudioView;
import com.evralix.mvp_view.live.view.LiveInfoView;
import com.evralix.mvp_view.live.view.LiveSetView;
import com.evralix.pro2.R;
import com.evralix.share.helper.Share2PlatformHelper;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.DialogUtils;
import com.evralix.util.DroneUtil;
import com.evralix.util.StringUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.views.CloundAngleView;
import com.evralix.views.CompassView;
import com.evralix.views.ControlViewSmart;
import com.evralix.views.GduToast;
import com.evralix.views.LeftControlMenuView;
import com.evralix.views.RonToast;
import com.evralix.views.RoundProgressBarButton;
import com.evralix.views.SelectTargetView;
import com.evralix.views.SignalQuality;
import com.evralix.views.SwitchButtonView;
import com.evralix.views.camera.CameraFocusView;
import com.evralix.views.camera.CameraZoomView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import java.util.ArrayList;

public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener,
        ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener, ISelectRouteTypeView {

    public static TextView video;
    private CloundAngleView view_clound_angle;
    private SignalQuality tv_st_quality;
    private SignalQuality tv_gt_quality;
    private ImageView iv_vision;
    private ImageView iv_cover;
    private GduToast mCameraZoomValueToast;

    private ImageView warning;
    private RelativeLayout bounced;
    private TextView tvBouncedTitle;
    private TextView tvBouncedContent;
    private Button TakeOff;
    private Button cancle;
    private TextView tv_showCameraModel;
    private View includeRight;

    private ImageView ivChronometer;
    private TextView chronometer;
    private byte ActivityLifeState;
    private View viewGrid;
    private View zorroPattern;
    private View mCustomCameraView;
    private CameraZoomView mCameraZoomView;
    private CameraFocusView mCameraFocusView;
    private FrameLayout flClick;
    private SwitchButtonView switchbutton;
    private View fl_controlViewSmart;
    private RelativeLayout in_clound_adjust;
    private View rl_click_view;
    private ImageView iv_click_icon;
    private FrameLayout mZoomCameraLayout;
    private ImageView ivAircraft, ivSatellite, ivSport;
    private ImageView ivIconSwitch;
    private ControlViewSmart leftPanelSmart;
    private TextView tvAircraft, tvSatellite;
    private LinearLayout mLiveInfoLayout;

    private TextView tvHight;
    private TextView tvDis;
    private TextView x_speed;
    private TextView y_speed;
    private TextView tv_GpsInfo;
    private TextView tvTitle;
    private TextView tvElectricityControl;
    private View ll_showBarrierDistense;
    private ArrayList<MultiMediaItemBean> imageVideoData;
    public Handler handler;


    private ImageView ivSDCard;
    private ImageView ivGimbalExist;

    private int need2ShowDialogNum;
    private GeneralDialog returnDialog;
    private RelativeLayout rl_flight_layout;

    private Share2PlatformHelper mShare2PlatformHelper;
    private Context mContext;
    private TextView tv_photo_callback;
    private MultiMediaBiz multiMediaBiz;

    private ImageView iv_remote_rc;
    private ControlViewSmart rightPanelSmart;
    private View mRl_showBarrier;

    private View mainHead;
    private CompassView compassView_Smart;
    private ImageView img_smartIcon;
    private LiveInfoView mLiveInfoView;
    private View bgNoPreViewData;
    private TextureView surfaceView;
    private LeftControlMenuView mLeftControlMenuView;
    private SelectTargetView view_selectTargetView;
    private LinearLayout mll_TextInfo;
    private LiveAudioView mLiveAudioView;
    private LiveSetView mLiveSetView;
    private RelativeLayout rl_real_control;

    @Override
    public void initViews() {
        initData();
        initHelper();
        droneHadFly();
        initValues(true);
        bindMyService();
    }

    private SmartFunctionsHelper smartFunctionsHelper;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 909 is passed on to the smart functions helper, if one has been
            // created; other codes are ignored.
            case 909:
                if (smartFunctionsHelper != null) {
                    smartFunctionsHelper.onRequestPermissionsResult(requestCode);
                }
                break;
            default:
                break;
        }
    }

    private void jumpToUpgrade(Intent intent) {
        int jumpType = intent.getIntExtra("main_jump_type", -1);
        // Only jump type 4 returns to the caller, forwarding the firmware update bean as RESULT_OK
        // and closing this screen.
        if (jumpType == 4) {
            Intent upgradeIntent = new Intent();
            upgradeIntent.putExtra("main_jump_type", 4);

            Bundle bundle = new Bundle();
            bundle.putSerializable("update_firmware", (FirmwareUpdateBean) intent.getSerializableExtra("update_firmware"));
            upgradeIntent.putExtras(bundle);

            setResult(RESULT_OK, upgradeIntent);
            finish();
        }
    }

    private final int Need2Magnetometer;
    /**
     * 飞机基本参数
     */

    private void getLimitHeightAndDistense() {
        GduApplication.getSingleApp().gduCommunication.getDroneLimitArgs(new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame frame) {
                // Only a success reply carrying more than 4 bytes is read; the height is taken
                // from offset 1 and the distance from offset 5 of the frame content.
                if (state == 0 && frame.frame_content.length > 4) {
                    int height = ByteUtilsLowBefore.byte2Int(frame.frame_content, 1);
                    // The height arrives in units 100 times finer than the stored limit, so 12000
                    // becomes a limit height of 120.
                    GlobalVariable.limitHeight = (short) (height / 100);
                    height = ByteUtilsLowBefore.byte2Int(frame.frame_content, 5);
                    // The raw distance is first passed through PDRealDidstance2FakeDistance, then
                    // divided by 100 and rounded to zero decimals before it is stored as a short.
                    GlobalVariable.limitDiatsnce = (short) StringUtils.BigDecimal(DroneUtil.PDRealDidstance2FakeDistance(height) * 1.0 / 100, 0);
                    // A raw distance of exactly 100000 is rewritten: height becomes 100, times
                    // 1000 gives 100000, which is mapped back through PDFakeDistance2RealDistance
                    // and sent to the drone with the current height limit scaled back up by 100.
                    if (height == 100000) {
                        height = 100;
                        int limit = DroneUtil.PDFakeDistance2RealDistance(height * 1000);
                        GduApplication.getSingleApp().gduCommunication.setDroneLimitValue(GlobalVariable.limitHeight * 100, limit, new SocketCallBack() {
                            @Override
                            public void callBack(byte state, GduFrame frame) {
                                // The stored distance is updated in the reply whatever the state,
                                // so it follows the value that was sent, not the drone's answer.
                                GlobalVariable.limitDiatsnce = (short) StringUtils.BigDecimal(limit * 1.0 / 100, 0);
                            }
                        });
                    } else if (height > 100000) {
                        GlobalVariable.limitHeight = 1000;
                        GlobalVariable.limitDiatsnce = 20000;
                    }
                }
            }
        });
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void needGo2Magnetometer(CheckMagneticEvent checkMagneticEvent) {
        // Events are ignored once ActivityLifeState reaches 3 or more, so no calibration screen is
        // started from a page in that state.
        if (ActivityLifeState >= 3) {
            return;
        }
        // Only type 1 starts calibration, and the global flag is set before starting so repeated
        // events cannot open a second calibration screen.
        if (checkMagneticEvent.type == 1 && !GlobalVariable.rectifyMagnetometerIng) {
            GlobalVariable.rectifyMagnetometerIng = true;
            Intent intent = new Intent(this, RectifyMagnetometerActivity.class);
            intent.putExtra("parms", 1);
            // Request code 2002 and extra "parms" = 1 identify this launch when the result comes
            // back.
            startActivityForResult(intent, 2002);
        }
    }

    /**
     * 需要校准磁力计提示
     */
    private void Need2Magnetometer() {
        // The dialog helper is created once and reused by later prompts.
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils(this);
        }
        dialogUtils.createDialogWith2Btn(getString(R.string.Label_magnetometer_calibration), getString(R.string.Label_need_magnetometer_calibration_content), getString(R.string.Label_cancel), getString(R.string.Label_Begin), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_btn_cancel:
                        dialogUtils.cancelDailog();
                        break;
                    // This path uses startActivity, not startActivityForResult, so no result for
                    // it returns to this activity.
                    case R.id.dialog_btn_sure:
                        dialogUtils.cancelDailog();
                        Intent intent = new Intent(ZorroRealControlActivity.this, RectifyMagnetometerActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void getImgVideoData() {
        // The media list is loaded off the main thread; the result goes back through handler
        // message 33.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is assigned to the field from the background thread while it is being
                // changed there.
                imageVideoData = multiMediaBiz.getImageVideoListAndSort();
                // Message 33 with a null path means there is nothing to show.
                if (imageVideoData.size() == 0) {
                    if (handler != null) {
                        handler.obtainMessage(33, null).sendToTarget();
                    }
                    return;
                } else {
                    // drop the first entry and report the path of the next one
                    imageVideoData.remove(0);
                    if (handler != null) {
                        handler.obtainMessage(33, imageVideoData.isEmpty() ? null : imageVideoData.get(0).path).sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Shows or updates the low battery return dialog with its countdown.
     *
     * @param countDown
     */
    private void showLowBatteryReturnDialog(int countDown) {
        // An already showing dialog only has its countdown label refreshed, and a countdown of 0
        // runs the positive action as if the user had confirmed.
        if (returnDialog != null && returnDialog.isShowing()) {
            returnDialog.setPositiveButtonText(getString(R.string.Lable_Confirm) + "(" + countDown + ")");
            // This check repeats the outer one, so the show() branch below is never reached while
            // the outer condition holds.
            if (returnDialog.isShowing()) {
                if (countDown == 0) {
                    returnDialog.positiveOnClick();
                    returnDialog.dismiss();
                }
            } else {
                returnDialog.show();
            }
        } else {
            // A new dialog is created only on the second call without a showing dialog; the first
            // call just counts, so a single report does not pop the dialog.
            need2ShowDialogNum++;
            if (need2ShowDialogNum < 2) {
                return;
            }
            // The positive action asks the drone to return on low battery and reports the outcome
            // to the handler: 998 on success, 999 with an error text otherwise.
            returnDialog = new GeneralDialog(ZorroRealControlActivity.this, R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    GduApplication.getSingleApp().gduCommunication.lowBatteryBack(true, new SocketCallBack() {
                        @Override
                        public void callBack(byte state, GduFrame frame) {
                            if (state == 0) {
                                // The handler field is read when the reply arrives, so it must
                                // still be set then.
                                ZorroRealControlActivity.this.handler.obtainMessage(998).sendToTarget();
                            } else {
                                ZorroRealControlActivity.this.handler.obtainMessage(999, ZorroRealControlActivity.this.getString(R.string.Label_Return2Home_ERR)).sendToTarget();
                            }
                        }
                    });
                }

                @Override
                public void negativeOnClick() {
                    GduApplication.getSingleApp().gduCommunication.lowBatteryBack(false, new SocketCallBack() {
                        @Override
                        public void callBack(byte state, GduFrame frame) {
                        }
                    });
                }
            };
            // The dialog cannot be dismissed by back or an outside touch; the user must choose or
            // let the countdown finish.
            returnDialog.setCancelable(false);
            returnDialog.setCanceledOnTouchOutside(false);
            returnDialog.setPositiveButtonText(getString(R.string.Lable_Confirm) + "(" + countDown + ")");
            returnDialog.setTitleText(R.string.low_battery_return);
            returnDialog.setContentText(R.string.low_battery_return_tips);
            returnDialog.show();
            // The counter is reset once a dialog is shown, so the next new dialog again needs two
            // calls.
            need2ShowDialogNum = 0;
        }
    }

    private TextView tv_break_tip;
    private ImageView btn_BreakBack, but_breakBackModel;
    private ImageView mIv_controlview_show2hide;
    private TextView iv_LongTimeToast;
    private ImageView ivCamera;
    private ImageView mIv_VoiceControl; //语音控制
    private RelativeLayout rl_right_menue;
    private RoundProgressBarButton rbb_all_view;
    private ImageView returnOrFlyByOneKey, landOrLock;

    @Override
    public void findViews() {
        // The orientation is set before any view is looked up.
        if (GlobalVariableTest.isRotate180) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        // Registration comes before the views are found, so events may arrive while fields are
        // still null.
        EventBus.getDefault().register(this);
        mContext = this;
        includeRight = findViewById(R.id.rl_right);
        mainHead = findViewById(R.id.bg_main_head);

        tvHight = (TextView) findViewById(R.id.tv_height);
        tvDis = (TextView) findViewById(R.id.tv_dis);
        x_speed = (TextView) findViewById(R.id.x_speed);
        tv_GpsInfo = (TextView) findViewById(R.id.tv_gpsInfo);
        y_speed = (TextView) findViewById(R.id.y_speed);
        iv_remote_rc = (ImageView) findViewById(R.id.iv_remote_rc);
        ivAircraft = (ImageView) findViewById(R.id.iv_aircraft);
        tvAircraft = (TextView) findViewById(R.id.tv_aircraft);
        warning = (ImageView) findViewById(R.id.iv_warning);
        tvTitle = (TextView) findViewById(R.id.tv_layout_head_title);
        ivSport = (ImageView) findViewById(R.id.iv_currentIsSportModel);
        tvSatellite = (TextView) findViewById(R.id.tv_satellite);
        ivSatellite = (ImageView) findViewById(R.id.iv_satellite);
        ivIconSwitch = (ImageView) findViewById(R.id.iv_icon_switch);
        flClick = (FrameLayout) findViewById(R.id.fl_click);
        switchbutton = (SwitchButtonView) findViewById(R.id.icon_switch);
        in_clound_adjust = (RelativeLayout) findViewById(R.id.in_clound_adjust);
        rl_click_view = findViewById(R.id.rl_click_view);
        iv_click_icon = (ImageView) findViewById(R.id.iv_click_icon);
        mLeftControlMenuView = (LeftControlMenuView) findViewById(R.id.left_control_menu_view);
        rbb_all_view = (RoundProgressBarButton) findViewById(R.id.rbb_all_view);
        rl_right_menue = (RelativeLayout) findViewById(R.id.rl_right_menue);

        view_clound_angle = (CloundAngleView) findViewById(R.id.view_clound_angle);
        tv_st_quality = (SignalQuality) findViewById(R.id.tv_st_quality);
        tv_gt_quality = (SignalQuality) findViewById(R.id.tv_gt_quality);
        iv_vision = (ImageView) findViewById(R.id.iv_vision);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        returnOrFlyByOneKey = (ImageView) findViewById(R.id.iv_returnOrFlyByOneKey);
        landOrLock = (ImageView) findViewById(R.id.iv_landOrLock);
        video = (TextView) findViewById(R.id.iv_video);
        tv_showCameraModel = (TextView) findViewById(R.id.tv_switch_word);

        surfaceView = (TextureView) findViewById(R.id.surface_realControl_video);
        bounced = (RelativeLayout) findViewById(R.id.re_zorro_bounced);
        tvBouncedTitle = (TextView) findViewById(R.id.tv_bounced_title);
        tvBouncedContent = (TextView) findViewById(R.id.tv_bounced_content);
        TakeOff = (Button) findViewById(R.id.but_take_off);
        cancle = (Button) findViewById(R.id.but_zorro_bounced_cancle);
        ivChronometer = (ImageView) findViewById(R.id.iv_chronometer);
        chronometer = (TextView) findViewById(R.id.chronometer);
        viewGrid = findViewById(R.id.grid_realControl_Grid);
        zorroPattern = findViewById(R.id.zorro_pattern);
        mCustomCameraView = findViewById(R.id.custom_camera_layout);
        mCameraZoomView = (CameraZoomView) findViewById(R.id.zoom_view);
        mCameraFocusView = (CameraFocusView) findViewById(R.id.focus_view);
        mCameraZoomValueToast = (GduToast) findViewById(R.id.camera_zoom_toast);
        mZoomCameraLayout = (FrameLayout) findViewById(R.id.zoom_camera_layout);

        tvElectricityControl = (TextView) findViewById(R.id.tv_electricity_control);
        ivCamera = (ImageView) findViewById(R.id.icon_camera);
        iv_LongTimeToast = (TextView) findViewById(R.id.iv_LongTimeToast);
        tv_photo_callback = (TextView) findViewById(R.id.tv_photo_callback);
        mRl_showBarrier = findViewById(R.id.fl_contentRadar1);
        ll_showBarrierDistense = findViewById(R.id.ll_show_barrier);

        ivSDCard = (ImageView) findViewById(R.id.iv_sd_card);
        ivGimbalExist = (ImageView) findViewById(R.id.iv_gimbal_exist);
        //自定义声控  

        mIv_VoiceControl = (ImageView) findViewById(R.id.iv_voice_Assistcontrol);
        mIv_controlview_show2hide = (ImageView) findViewById(R.id.iv_controlview_on2off);
        leftPanelSmart = (ControlViewSmart) findViewById(R.id.left_panel_smart);
        rightPanelSmart = (ControlViewSmart) findViewById(R.id.right_panel_smart);
        fl_controlViewSmart = findViewById(R.id.fl_left_panel_smart);
        compassView_Smart = (CompassView) findViewById(R.id.compassView_LeftSmart);
        img_smartIcon = (ImageView) findViewById(R.id.iv_smart_icon);
        // The application-wide toast is bound to this activity as its context.
        GduApplication.getSingleApp().toast = new RonToast(this);
        view_selectTargetView = (SelectTargetView) findViewById(R.id.view_selectTargetView);

        mll_TextInfo = (LinearLayout) findViewById(R.id.ll_main_text_info);
        bgNoPreViewData = findViewById(R.id.bg_noPreViewData);
        mLiveInfoLayout = (LinearLayout) findViewById(R.id.live_info_layout);
        mLiveInfoView = (LiveInfoView) findViewById(R.id.live_info_view);
        mLiveAudioView = (LiveAudioView) findViewById(R.id.live_audio_view);
        mLiveSetView = (LiveSetView) findViewById(R.id.live_set_view);
        mShare2PlatformHelper = new Share2PlatformHelper(this);

        rl_flight_layout = (RelativeLayout) findViewById(R.id.rl_flight_layout);
        rl_real_control = (RelativeLayout) findViewById(R.id.rl_real_control);
        // byrdTUI reads ivGimbalExist and ivSDCard, so it must run after both are found.
        byrdTUI();
        // These fields come from the left control menu view; btn_BreakBack and but_breakBackModel
        // refer to the same button.
        btn_BreakBack = mLeftControlMenuView.btn_BreakBack;
        tv_break_tip = mLeftControlMenuView.tv_break_tip;
        but_breakBackModel = mLeftControlMenuView.btn_BreakBack;
    }

    private void byrdTUI() {
        // Only the ByrdT plan changes these icons; other plans leave them as they are.
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
            // For the listed ByrdT gimbals the gimbal icon is hidden and the SD card icon follows
            // the card state; any other gimbal shows the gimbal icon.
            if (GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom || GlobalVariable.gimbalType == GimbalType.ByrdT_4k || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom || GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) {
                ivGimbalExist.setVisibility(View.GONE);
                if (ToolManager.isInsertSDCard()) {
                    // Visibility is only switched when it is wrong, and the no-card image is set
                    // only when the icon turns visible.
                    if (ivSDCard.getVisibility() == View.VISIBLE) {
                        ivSDCard.setVisibility(View.GONE);
                    }
                } else {
                    if (ivSDCard.getVisibility() == View.GONE) {
                        ivSDCard.setVisibility(View.VISIBLE);
                        ivSDCard.setImageResource(R.drawable.icon_no_sd_card);
                    }
                }
            } else {
                ivGimbalExist.setVisibility(View.VISIBLE);
            }
        }
    }


}
