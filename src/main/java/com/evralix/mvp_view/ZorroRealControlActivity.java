/*
 * Runs the main flight-control screen. It shows the live video preview, telemetry readouts, flight
 * commands, smart-function entry points, the map/video switch and live streaming. A background
 * loop in getPlaneStateRun polls the shared GlobalVariable state and compares it with cached
 * fields, then posts Message codes to the main-thread handler, which makes most view changes.
 * Socket callbacks registered in initLisenter and the EventBus subscribers feed the same handler
 * or run on the main thread. ActivityLifeState links the two threads: initData sets it to 1,
 * onResume to 2, onPause to 3 and onDestroy to 0. findViews must run before initViews and
 * initLisenter, because both read the views it binds.
 */
package com.evralix.mvp_view;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evralix._enum.GPSType;
import com.evralix._enum.RoutePlaneType;
import com.evralix.dao.SettingDao;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_biz.ZoroRealControlBiz;
import com.evralix.mvp_biz.mainActivity.MultiMediaBiz;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.flightRouteplan.GoogleMapFragment;
import com.evralix.mvp_view.flightRouteplan.GuideMapFragment;
import com.evralix.mvp_view.helper.FlightRoutePlaneHelper;
import com.evralix.mvp_view.helper.MapVideoSwitchHelper;
import com.evralix.mvp_view.helper.RealControlHelper.ByrdTZoomCameraHelper;
import com.evralix.mvp_view.helper.RealControlHelper.CustomCameraHelper;
import com.evralix.mvp_view.helper.RealControlHelper.DroneFlyStateListenenrHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2SmartViewListener;
import com.evralix.mvp_view.helper.RealControlHelper.ObstacleHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SmartFunctionsHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.RealControlHelper.UsbConnButNotConnDrone;
import com.evralix.mvp_view.helper.TxLiveHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iview.ISelectRouteTypeView;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.mvp_view.live.view.LiveAudioView;
import com.evralix.mvp_view.live.view.LiveInfoView;
import com.evralix.mvp_view.live.view.LiveSetView;
import com.evralix.server.WifiConnServer;
import com.evralix.share.helper.Share2PlatformHelper;
import com.evralix.socket.SocketCallBack;
import com.evralix.test.DialogShowDroneInfo;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.views.CloundAngleView;
import com.evralix.views.CompassView;
import com.evralix.views.ControlViewSmart;
import com.evralix.views.GduToast;
import com.evralix.views.LeftControlMenuView;
import com.evralix.views.RoundProgressBarButton;
import com.evralix.views.SelectTargetView;
import com.evralix.views.SignalQuality;
import com.evralix.views.SwitchButtonView;
import com.evralix.views.camera.CameraFocusView;
import com.evralix.views.camera.CameraSettingView;
import com.evralix.views.camera.CameraZoomView;
import com.yolanda.nohttp.download.DownloadQueue;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TreeMap;
import me.lake.librestreaming.model.LiveType;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Message;
import com.evralix.AlgorithmMark;
import com.evralix.GlobalVariableTest;
import com.evralix.beans.MapControlEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.util.DroneUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;
import com.nostra13.universalimageloader.core.ImageLoader;
import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.event.CheckMagneticEvent;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.DialogUtils;
import com.evralix.views.RonToast;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import android.content.res.Configuration;
import android.view.ViewGroup;
import com.evralix.drone.ControlMode;
import com.evralix.drone.ZoomMotion;
import com.evralix.gdulive.model.LiveInfo;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2ControlHelper;
import com.evralix.mvp_view.live.helper.LiveHelper;
import com.evralix.test.TestDialog;
import com.evralix.util.CountryUtils;
import java.util.List;
import android.view.Gravity;
import com.evralix.firmware.FirmwareUpgrade;
import com.evralix.mvp_view.helper.DroneInfoUploadHelper;
import com.evralix.mvp_view.helper.GetDroneInfoHelper;
import com.evralix.mvp_view.live.helper.ITXLive;
import com.evralix.util.dialog.BlackGeneralDialog;
import com.evralix.util.logs.RonLog2File_w;
import com.evralix.util.logs.YhLog;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.OvershootInterpolator;
import com.evralix.util.ViewUtils;
import android.hardware.Sensor;
import com.evralix.beans.ChangeDPIEvent;
import com.evralix.beans.ObstacleStateEvnet;
import com.evralix.beans.UICallBack;
import com.evralix.drone.ControlHand;
import com.evralix.drone.FlightMode;
import com.evralix.event.ChangeUnitEvent;
import com.evralix.event.EventConnState;
import com.evralix.event.RealControlLifeEvent;
import com.evralix.util.logs.BBLog;
import android.app.Activity;
import android.hardware.SensorEvent;
import com.evralix.beans.WifiDelayEvent;
import com.evralix.config.GduConfig;
import com.evralix.socket.GduUDPSocket;
import java.io.File;



/**
 * Serves as the click listener for most controls, the orientation-sensor listener, the end-video
 * listener that turns record and photo requests into local files through operateTranscript, and
 * the route-type callback through select.
 */
public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener,
        ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener, ISelectRouteTypeView {

    /**
     * Public handler codes. TOAST_WAHT and SHOWTOAST share one branch that shows msg.obj as a
     * toast. DELAY_VISIBILITY is the code that hides the preview surface 300 ms after a pause.
     */
    public static final int CLOSEVOICELAYOUT = 996;
    public static final int DELAY_VISIBILITY = 200;
    public final static String ISSMARTMODEL = "ISSMARTMODEL";
    public final static int REPLACE_BACK_ICON = 998;
    public static final int SHOWTOAST = 999;
    public static final int TOAST_WAHT = 99;
    public static final int WAHT_GIMBAL_INFO = 120;
    public static final int WAHT_RCCONNCHANGE = 101;
    public static final int WHAT_INNOTCANFLY = 911;
    public static final int WHAT_NEARNOTCANFLY = 910;
    /**
     * Static flags shared by the handler, the polling loop and click handlers. isUnLocked is
     * flipped by the loop on lock-state edges and again by the LOCKED and UNLOCK handler branches.
     * Landing and return commands check it before acting.
     */
    public static boolean isClickSwitch = true;
    public static boolean isUnLocked = false;
    /**
     * Last remote-controller battery value the loop posted. initValues resets it to -1, so the
     * next reading that differs from -1 is posted as a change.
     */
    public static int lastRCPower;
    /**
     * initData resets tag to 1. Elsewhere in this class the value 3 is treated as a recording in
     * progress, so the settings and quit paths ask to stop and save the recording first.
     */
    public static int tag = 1;
    /**
     * Static record/photo button. Its enabled state is toggled from delayed runnables: it is
     * disabled for 2000 ms after each record start or stop, and enabled 3000 ms after a preview
     * begins.
     */
    public static TextView video;
    /**
     * Last aircraft battery percentage shown. It is -1 after initValues, so the loop treats the
     * first reading above 15 as a change and posts it.
     */
    public static int voltage;
    /**
     * Mirrors whether the aircraft is out of standby, meaning droneFlyState is neither 1 nor -1.
     * The loop posts DRONEFLYING whenever this flag disagrees with the live state, and droneHadFly
     * brings it back in line and swaps the landing icon.
     */
    private boolean DroneHadFly;
    /**
     * Edge detector for the remote controller's USB link. WAHT_RCCONNCHANGE is posted only when
     * RC_usb_hadConn moves between 0 and 1, not on every pass.
     */
    private boolean RCHadConnDrone;
    private Button TakeOff;
    private String UAVID;
    private TreeMap<Integer, Object> WarningTreeMap;
    private View bgNoPreViewData;
    private RelativeLayout bounced;
    private ImageView btn_BreakBack;
    private ImageView but_breakBackModel;
    private Button cancle;

    /**
     * Throttles the return-home announcement. It is set when the announcement fires and cleared by
     * a runnable 5000 ms later. While backState stays 2, the toast, sound and map event therefore
     * repeat about every five seconds.
     */
    private boolean checkState = false;
    private TextView chronometer;
    private CompassView compassView_Smart;
    private byte connState;
    private DroneFlyStateListenenrHelper droneFlyStateListenenrHelper;
    private FrameLayout flClick;
    private View fl_controlViewSmart;
    private FlightRoutePlaneHelper flightRoutePlaneHelper;
    private GoogleMapFragment fragmentMapGoogle;
    private GuideMapFragment fragmentMapGuide;
    /**
     * Thread that runs getPlaneStateRun. initHelper starts it and onDestroy interrupts it. The
     * loop itself only ends when ActivityLifeState falls to 0; the interrupt only cuts the current
     * sleep short.
     */
    private Thread getPlaneStateThread;
    private int heightPixels;
    private boolean iScameraShow;
    private ArrayList<MultiMediaItemBean> imageVideoData;
    private ImageView img_smartIcon;
    private RelativeLayout in_clound_adjust;
    private View includeRight;
    /**
     * Set from onAnimationStart until onAnimationEnd or onAnimationCancel of the map/video swap.
     * switMapAndVideo ignores taps while it is set, so a second swap cannot start mid-animation.
     */
    private boolean isAnimationing;
    /**
     * Latches for the two low-battery alarms, one for 11 to 15 and one for 10 or below. Each plays
     * its sound once when the reading first enters its band. Both are cleared when the reading
     * climbs above 15 or the link drops. While either is set, getUAVvoltageToSetUI blinks the
     * battery text.
     */
    private boolean isBadlyLow10;
    private boolean isBadlyLow15;
    private boolean isInArear;
    /**
     * True from startLive or openTxVideoLive until stopLive or a stopped callback. While it is
     * true, the settings and quit paths only show a warning dialog instead of leaving the screen.
     */
    private boolean isLiving;
    private boolean isOpen;
    /**
     * isRead flips once per height update. While the height is within 5 of its limit,
     * SETCOLOR_HEIGHT therefore alternates and the height text blinks. isReadHeight does the same
     * for the distance text.
     */
    private boolean isRead;
    private boolean isReadHeight;
    /**
     * Smart-mode setting captured in initData. onResumeSmartModel compares it with
     * GlobalVariable.isSmartModel to detect a change made on another screen, and only then
     * switches the left menu mode and re-runs showPanel.
     */
    private boolean isSMartModel;
    private boolean isSaved;
    private boolean isShow;
    /**
     * Records which view the swap animation last placed where; only onAnimationEnd flips it. When
     * it is true, the small window that iv_click_icon hides and showWindow restores is mapContent;
     * otherwise it is the preview surface. showMap sets it to true when it first creates the map
     * container.
     */
    public boolean isShowMap;
    private boolean isStartShare;
    private boolean isTakeOff;
    private boolean isVisisable;
    private ImageView ivAircraft;
    private ImageView ivCamera;
    private ImageView ivChronometer;
    private ImageView ivGimbalExist;
    private ImageView ivIconSwitch;
    private ImageView ivSDCard;
    private ImageView ivSatellite;
    private ImageView ivSport;
    private TextView iv_LongTimeToast;
    private ImageView iv_click_icon;
    private ImageView iv_cover;
    private ImageView iv_minus;
    private ImageView iv_plus;
    private ImageView iv_remote_rc;
    private ImageView iv_vision;
    private ImageView landOrLock;
    /**
     * Counts polling passes spent in landing state 3. The landing sound plays when the count is a
     * multiple of 5, i.e. on the 1st, 6th, 11th pass and so on. The count returns to 0 as soon as
     * the state leaves 3.
     */
    private int landingIndex;
    private int lastFollowState;
    /**
     * Epoch second at which the loop last forced isToastGPS to true. It is compared with the
     * current second so that this happens at most once per 30 seconds.
     */
    private int lastShowGpsLowWarnTime;
    /**
     * Latches for the two no-fly-zone toasts. They are only ever assigned true here, so each toast
     * appears at most once for this activity instance.
     */
    private boolean lasteZeronIn;
    private boolean lasteZeronNo;
    private int leftMenuBackVisibility;
    private int leftMenuOutVisibility;
    private int leftMenuVisibility;
    private ControlViewSmart leftPanelSmart;
    private O2SmartViewListener leftPanelSmartListener;
    private LiveType liveType;
    private View ll_showBarrierDistense;
    private int lostCount;
    private int lostPacent;
    private ByrdTZoomCameraHelper mByrdTZoomCameraHelper;
    private CameraFocusView mCameraFocusView;
    private CustomCameraHelper mCameraHelper;
    private CameraSettingView mCameraSettingView;
    private GduToast mCameraZoomValueToast;
    private CameraZoomView mCameraZoomView;
    private View mChildOfContent;
    private Context mContext;
    private DownloadQueue mCopyDownloadQueue;

    /**
     * Selects the action the shared confirm layout (bounced) performs when its confirm button
     * reaches bouncedJudge: 1 takes off, 2 stops recording, 3 stops infrared continuous shooting,
     * 0 does nothing. The BOUNCED_* constants name the same values.
     */
    private int mCurrentBouncedType = 0;
    private View mCustomCameraView;
    private ImageView mIv_SwitchMap2Video;
    private ImageView mIv_VoiceControl;
    private ImageView mIv_controlview_show2hide;
    private LeftControlMenuView mLeftControlMenuView;
    private LiveAudioView mLiveAudioView;
    private ILiveHelper mLiveHelper;
    private LinearLayout mLiveInfoLayout;
    private LiveInfoView mLiveInfoView;
    private LiveSetView mLiveSetView;
    private View mRl_showBarrier;
    private SensorManager mSensorManager;
    private Share2PlatformHelper mShare2PlatformHelper;
    private TextView mTv_arlinkStatus;
    private TextView mTv_lat2lon;
    private FrameLayout mZoomCameraLayout;
    private View mainHead;
    private FrameLayout mapContent;
    private MapVideoSwitchHelper mapVideoSwitchHelper;
    private LinearLayout mll_TextInfo;
    private MultiMediaBiz multiMediaBiz;
    /**
     * Counts low-battery callbacks that arrive while no dialog is showing. The dialog is only
     * built on the second such callback, and the count then goes back to 0.
     */
    private int need2ShowDialogNum;
    private ObstacleHelper obstacleHelper;
    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Flight state seen on the previous polling pass. The landing edge is found by comparing it
     * with the live state. Standby forces it to -1, so a later change into state 3 is still seen
     * as a new edge.
     */
    private int preDroneFlyState;
    private boolean preElectronicRail;
    /**
     * Set once the weak-GPS dialog has been requested. This class does not clear it, so that
     * dialog appears at most once per activity instance.
     */
    private boolean preTipState;
    private RoundProgressBarButton rbb_all_view;
    private GeneralDialog returnDialog;
    private ImageView returnOrFlyByOneKey;
    private int rightBgVsibility;
    private int rightMenuBackVisibility;
    private int rightMenuOutVisibility;
    private ControlViewSmart rightPanelSmart;
    private O2SmartViewListener rightPanelSmartListener;
    private View rl_click_view;
    private RelativeLayout rl_flight_layout;
    private RelativeLayout rl_real_control;
    private RelativeLayout rl_right_menue;
    private RoutePlaneType routePlaneType;
    private String rtmpUrl;
    private SettingDao settingDao;
    DialogShowDroneInfo showDroneInfo;
    private SmartFunctionsHelper smartFunctionsHelper;
    private TextureView surfaceView;
    private SurfaceViewHelper surfaceViewHelper;
    private SwitchButtonView switchbutton;
    private AnimationDrawable timerDrawable;
    private TextView tvAircraft;
    private TextView tvBouncedContent;
    private TextView tvBouncedTitle;
    private TextView tvDis;
    private TextView tvElectricityControl;
    private TextView tvHight;
    private TextView tvSatellite;
    private TextView tvTitle;
    private TextView tv_GpsInfo;
    private TextView tv_agps;
    private TextView tv_break_tip;
    private SignalQuality tv_gt_quality;
    private TextView tv_lostPacent;
    private TextView tv_noiseQuality;
    private TextView tv_photo_callback;
    private TextView tv_rcHadGetPreView;
    private TextView tv_showCameraModel;
    private TextView tv_speed;
    private SignalQuality tv_st_quality;
    private TextView tv_value;
    private TextView tv_wifiQuality;
    private TxLiveHelper txLiveHelper;
    /**
     * Counts consecutive passes in which the home-point status stays at 3 without changing. After
     * three such passes it clears lastHomeState, so the next pass sees a change and announces the
     * error again.
     */
    private byte updateHomePointErrNum;
    private int usableHeightPrevious;
    private UsbConnButNotConnDrone usbConnButNotConnDrone;
    private Vibrator vibrator;
    private View viewGrid;
    private CloundAngleView view_clound_angle;
    private SelectTargetView view_selectTargetView;
    private ImageView warning;
    private int widthPixels;
    private WifiConnServer wifiConnServer;
    private TextView x_speed;
    private TextView y_speed;
    private ZoroRealControlBiz zoroRealControlBiz;
    private View zorroPattern;
    private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
    private final int BOUNCED_NONE = 0;
    private final int BOUNCED_TAKE_OFF = 1;//起飞
    private final int BOUNCED_STOP_VIDEO = 2;//录像
    private final int BOUNCED_STOP_CONTINUE_PHOTO = 3;

    /**
     * When false, showPanel keeps the smart side panels hidden even after an unlock.
     * show2hideControlView is the only place that changes it.
     */
    private boolean isNeedShowPlane = false;
    /**
     * Lifecycle state shared with getPlaneStateRun: -1 before initData, 1 after it, 2 resumed, 3
     * paused, 0 destroyed. The loop keeps running while the value is above 0, but it does the full
     * telemetry work only at 2.
     */
    private byte ActivityLifeState = -1;
    /**
     * While true, getGPStoSetUI skips the weak-GPS toast for 8 to 11 satellites. The toast itself
     * sets it, and the loop sets it again at most once per 30 seconds. Handler code 30 clears it.
     */
    private boolean isToastGPS = false;

    /**
     * One-decimal pattern used for speeds, height and distance. For example, 3.46 formats as 3.5
     * before the text is produced by RonStringUtils.disValue2String.
     */
    private DecimalFormat df = new DecimalFormat("######0.0");
    /**
     * Coordinate system chosen in initData. GCJ02 selects GuideMapFragment and anything else
     * selects GoogleMapFragment. showMap, select, MapUISet and the swap animation all branch on
     * it, so they always talk to the fragment that was actually created.
     */
    GPSType type = null;
    private int EMPTY = 7;
    /**
     * Private handler codes. ONEKEYLOCK carries a Boolean result, Need2Magnetometer opens the
     * calibration prompt, and REPLACE_LAND_ICON swaps the break button to its landing icon.
     */
    private final int ONEKEYLOCK = 1007;
    private final int Need2Magnetometer = 1205;
    private final int REPLACE_LAND_ICON = 997;
    /**
     * Makes onResume schedule SHOW2MAP only on its first call. Later resumes leave the existing
     * map alone.
     */
    private boolean MapHadShow = false;
    public final int GPSWEAKTIP = 102;
    private final int DELAY_END_VIDEO = 31;
    private final int SHOW_LOW_BATTERY_RETURN_DIALOG = 32;

    /**
     * Progress value for the gimbal calibration dialog. beginCheckCloud resets it to 0, and each
     * "calibrating" message passes the current value and then adds one.
     */
    private int checkCloudNum = 0;
    /**
     * Rate limiter for the weak ground-signal sound. While ground quality stays below 20, the
     * sound plays when the counter is 0; the counter then climbs and wraps after passing 20. That
     * gives one sound per 21 SKYQUALITY messages. The loop posts three such messages per pass of
     * about one second, so the sound repeats roughly every seven seconds. With good signal the
     * counter cycles from 0 to 6 instead.
     */
    private byte SKYQUALITY_NUM = 0;
    /**
     * Main-thread dispatcher. The polling loop, socket callbacks and delayed runnables send codes
     * here so that view changes run on the UI thread. The codes come from several constant groups,
     * from literal numbers (1, 30, 33, 4134) and from view ids such as R.id.x_speed and
     * R.id.tv_satellite.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by operateTranscript after each recording start or stop. It keeps the
                // record/photo button disabled for 2000 ms.
                case DELAY_END_VIDEO:
                    video.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video.setEnabled(true);
                        }
                    }, 2000);
                    break;
                // Posted by the loop once, after a long standby with fewer than 8 satellites.
                case GPSWEAKTIP:
                    dialogUtils.createDialogWithSingleBtn("", getString(R.string.GPS_bad), getString(R.string.OK));
                    break;
                case WAHT_RCCONNCHANGE:
                    break;
                // Sent by the loop when the aircraft locks. It hides the side panels and the
                // target-selection overlay, ends the VDR log run and clears isUnLocked.
                case LOCKED:
                    showPanel(true, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    view_selectTargetView.setVisibility(View.GONE);
                    OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
                    isUnLocked = false;
                    break;
                // Sent on unlock. showPanel runs with hideSidePanels false, and the target
                // selector is hidden only when the map exists and isShowMap is false. VDR logging
                // then starts.
                case UNLOCK:
                    showPanel(false, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    view_selectTargetView.setVisibility(mapContent != null && !isShowMap ? View.GONE : View.VISIBLE);
                    OutPutDroneInfoFileHelper.getInstance().Start_VDRLOG_Thread();
                    isUnLocked = true;
                    break;
                // Posted once, 500 ms after the first onResume. It creates or shows the map
                // through showMap.
                case SHOW2MAP:
                    showMap();
                    break;
                // obj is a Boolean. True shows the break button: with the break-return icon when
                // backState is 2, or the break-land icon when landing (state 3), each with the
                // bouncing tip. If GPS surround is active, its UI is cleared and the tip is hidden
                // again. False hides both the button and the tip.
                case WHATBREAKBACKMODEL:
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
                // Posted after a successful vertical-landing command; REPLACE_BACK_ICON below is
                // posted after a successful return command.
                case REPLACE_LAND_ICON:
                    btn_BreakBack.setImageResource(R.drawable.selector_break_land);
                    break;
                case REPLACE_BACK_ICON:
                    btn_BreakBack.setImageResource(R.drawable.selector_break_back);
                    break;
                // Posted on every pass while the remote controller's USB link is down, so the RC
                // battery readout shows N/A.
                case CONNECTEDLOST:
                    tvElectricityControl.setText(getString(R.string.Label_TextView_NA));
                    break;
                // Posted while the RC USB link is up but no drone is connected. It only marks
                // isSaved.
                case CONNECTEDGOOD:
                    if (!isSaved) {
                        isSaved = true;
                    }
                    break;
                // obj is the countdown byte from cycle command 91, boxed as an Integer by
                // lowBatteryReturnCallback.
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
                // Code 1 only hides the plane compass on the left menu.
                case 1:
                    mLeftControlMenuView.setPlaneCompassVisibility(false);
                    break;
                // arg1 carries the aircraft battery percentage; getUAVvoltageToSetUI stores it and
                // picks colour and icon.
                case TVAIRCRAFT:
                    getUAVvoltageToSetUI(msg);
                    break;
                // Distance is replaced by N/A unless the drone reports between 8 and 40
                // satellites. For example, 7 or 41 gives N/A, while 12 shows the text in msg.obj.
                case TV_DIS:
                    if (GlobalVariable.satellite_drone < 8 || GlobalVariable.satellite_drone > 40) {
                        tvDis.setText(getString(R.string.Label_N_A));
                    } else {
                        tvDis.setText(msg.obj.toString());
                    }
                    break;
                // obj is GlobalVariable.power_rc boxed as an Integer.
                case RCBATTERY:
                    getControlVoltageToSetUI(msg);
                    break;
                case HOLDERPITCH:
                    float holderPitch = (float) msg.obj;
                    view_clound_angle.setCloundAngle(holderPitch);
                    break;
                // Both signal bars are refreshed from the shared values every time. The rest of
                // this branch only throttles the weak-signal sound, as described at
                // SKYQUALITY_NUM.
                case SKYQUALITY:
                    tv_st_quality.setSignalQuality(GlobalVariable.arlink_skySignalQuality);
                    tv_gt_quality.setSignalQuality(GlobalVariable.arlink_grdSignalQuality);
                    if (GlobalVariable.arlink_grdSignalQuality < 20) {
                        if (SKYQUALITY_NUM == 0) {
                            WifiConnServer wifiConnServer = GduApplication.getSingleApp().getWifiConnServer();
                            wifiConnServer.playSound(WifiConnServer.MUSIC_SIGNAL_POWER_WAKE);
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
                case TOAST_WAHT:
                case SHOWTOAST:
                    GduApplication.getSingleApp().show(msg.obj.toString());
                    break;
                // arg1 is the new satellite count from the loop.
                case R.id.tv_satellite:
                    getGPStoSetUI(msg);
                    break;
                // obj is the horizontal speed text. In the test environment the raw longitude and
                // latitude are also shown, and their view is made visible the first time.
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
                // obj is the Boolean outcome of a one-key lock command; it selects the success or
                // failure toast.
                case ONEKEYLOCK:
                    boolean success = (boolean) msg.obj;
                    if (success) {
                        GduApplication.getSingleApp().show(getString(R.string.Label_LockSuccess));
                    } else {
                        GduApplication.getSingleApp().show(getString(R.string.Label_LockFail));
                    }
                    break;
                // Sent 3000 ms after the magnetometer screen returns. Clearing the flag lets a
                // later CheckMagneticEvent open that screen again.
                case REQUST_QUICKGORECTIFY:
                    GlobalVariable.rectifyMagnetometerIng = false;
                    break;
                // arg1 selects the follow-flight text. UNDERWAY and LOSE keep a persistent banner
                // visible; INTERRUPT and END hide it and show a toast instead.
                case FOLLOWSTATE://跟随飞行状态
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
                // Posted on every polling pass to refresh the SD-card and gimbal icons through
                // byrdTUI.
                case WAHT_GIMBAL_INFO:
                    byrdTUI();
                    break;
                // Posted 300 ms after onPause, unless quick preview was opened. It hides the
                // preview surface.
                case DELAY_VISIBILITY:
                    setVisibisiblePreView(View.GONE);
                    break;
                case 30:
                    if (isToastGPS) {
                        isToastGPS = false;
                    }
                    break;
                // Posted 2000 ms after a successful connection, to read the height and distance
                // limits.
                case GetLimitData:
                    getLimitHeightAndDistense();
                    break;
                case Need2Magnetometer:
                    Need2Magnetometer();
                    break;
                // Posted by the loop whenever DroneHadFly disagrees with the live flight state.
                case DRONEFLYING:
                    droneHadFly();
                    break;
                // Posted on every pass. DroneFlyMode 0 shows the sport icon. DroneFlyMode 1 shows
                // the pose icon only when flyMode is 0 and hides the icon otherwise. Any other
                // DroneFlyMode leaves the icon as it was. test() then refreshes the debug
                // readouts.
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
                // obj is the calibration state. 1 draws the progress dialog with the next
                // checkCloudNum value. 2 shows 100 and posts state 5 after 1000 ms to close it. 3
                // and 4 show a retry dialog whose refresh button restarts calibration through
                // beginCheckCloud. 5 closes the dialog.
                case 4134://云台校准
                    int flag = (int) msg.obj;
                    switch (flag) {
                        case 1://校准中
                            dialogUtils.creatProgressDialog(checkCloudNum++, getString(R.string.clound_checking));
                            break;
                        case 2://校准成功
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
                // These preview codes are accepted here but not acted on.
                case SurfaceViewHelper.BEGINPREVIEW:
                case SurfaceViewHelper.STOPPREVIEW:
                    break;
                // arg1 is the SPS/PPS index reported by SurfaceViewHelper. It goes to the live
                // helper and is also used to initialise the decoder, each only if that helper
                // exists.
                case SurfaceViewHelper.GETPPSSSPINDEX:
                    byte spsIndex = (byte) msg.arg1;
                    if (mLiveHelper != null) {
                        mLiveHelper.setSpsPpsIndex(spsIndex);
                    }
                    if (surfaceViewHelper != null) {
                        surfaceViewHelper.init(spsIndex);
                    }
                    break;
                // obj true sets white text and false sets red. The loop alternates true and false
                // near the height limit, so the text blinks, and sends true otherwise.
                case SETCOLOR_HEIGHT:
                    boolean isHeightRed = (boolean) msg.obj;
                    if (isHeightRed)
                        tvHight.setTextColor(Color.WHITE);
                    else tvHight.setTextColor(Color.RED);
                    break;
                // Same blinking scheme for the distance text, driven by isReadHeight.
                case SETCOLOR_DISTANCE:
                    boolean isDisRed = (boolean) msg.obj;
                    if (isDisRed)
                        tvDis.setTextColor(Color.WHITE);
                    else tvDis.setTextColor(Color.RED);
                    break;
            }
        }
    };

    /**
     * Last zoom factor shown in the zoom toast. -1 means nothing has been shown yet, and an
     * unchanged factor is not redrawn.
     */
    float lastSize = -1.0F;
    /**
     * Forwards each decoded YUV frame and each H.264 packet from the preview decoder to the live
     * helper. It is installed on surfaceViewHelper in initLisenter.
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
    };

    /**
     * Handles cycle command 91. frame_content[0] is forwarded as the countdown for
     * showLowBatteryReturnDialog only under three conditions: the drone reports fewer than 50
     * satellites, it is not in standby (state 1), and it is not already returning (backState 2).
     */
    private SocketCallBack lowBatteryReturnCallback = new SocketCallBack() {
        @Override
        public void callBack(byte success, GduFrame gduFrame) {
            if (GlobalVariable.satellite_drone < 50 && GlobalVariable.droneFlyState != 1 && GlobalVariable.backState != 2) {
                byte lowPower = gduFrame.frame_content[0];
                handler.obtainMessage(SHOW_LOW_BATTERY_RETURN_DIALOG, Integer.valueOf(lowPower)).sendToTarget();
            }
        }
    };

    /**
     * Handles cycle command 119. frame_content[1] selects a head_orientation toast: -32 and -31
     * unable, -30 interrupted, and 1 to 3 the three forward variants. Other values are ignored.
     * Each toast goes through the handler so it appears on the main thread.
     */
    private SocketCallBack headOrientationCallback = new SocketCallBack() {
        @Override
        public void callBack(byte success, GduFrame gduFrame) {
            byte orientation = gduFrame.frame_content[1];
            switch (orientation) {
                case -32:
                case -31:
                    handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_unable)).sendToTarget();
                    break;
                case -30:
                    handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_interrupted)).sendToTarget();
                    break;
                case 1:
                    handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_forward_phone)).sendToTarget();
                    break;
                case 2:
                    handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_forward)).sendToTarget();
                    break;
                case 3:
                    handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_forward_home)).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Gimbal roll offset kept between -30 and 30. It starts at HolderSmallRoll minus 30, and
     * showPopCreat resets it the same way; for example, HolderSmallRoll 30 gives 0.
     */
    private byte currentRollValue = (byte) (GlobalVariable.HolderSmallRoll - 30);//记录上次卫星数
    /**
     * Registered for cycle command 80 in initLisenter and removed in onDestroy. It does nothing
     * with the frames it receives.
     */
    private SocketCallBack rcStateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte success, GduFrame gduFrame) {
        }
    };
    /**
     * Counts polling passes while the screen is resumed and connected. The weak-GPS rule needs at
     * least 120 of them. It is reset when the tip fires and by initValues(false).
     */
    int numTime;//上一次无人机高度
    /**
     * Last flyMode seen by showFlightMode; -1 makes the first comparison differ. lastDroneFlyMode
     * is set to -1 whenever pose mode is entered, so the next normal or sport mode is announced
     * again.
     */
    private byte lastFlyModel = -1;//连拍
    private byte lastDroneFlyMode = -1;
    /**
     * Last return-home failure reported. The error toast shows once while backState stays 1, and
     * initValues(false) re-arms it by setting -1.
     */
    private int faileState = -1;//传感器处理间隔时间

    private final int SETCOLOR_HEIGHT = 34;
    private final int SETCOLOR_DISTANCE = 35;

    /**
     * onPause clears it when the preview was not visible. onResumeSurfaceViewFunction then leaves
     * the preview hidden for that one resume and sets it back to true.
     */
    private boolean surfaceviewVisibililyIsEnable = true;
    /**
     * Time of the last orientation event handled. onSensorChanged drops events that arrive within
     * 500 ms of it.
     */
    private long lastTime = 0L;
    private final int TIME_SENSOR = 500;
    /**
     * Receives smart-function changes. Nothing happens unless connected; otherwise the new type is
     * written to GlobalVariable.algorithmType. A return to NONE re-runs showPanel, unless the map
     * switch flag is set.
     */
    private SmartFunctionsHelper.onTrackTypeListener onTrackTypeListener = new SmartFunctionsHelper.onTrackTypeListener() {
        @Override
        public void onTrackType(AlgorithmMark.AlgorithmType type) {
            if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                return;
            }
            GlobalVariable.algorithmType = type;
            switch (type) {
                case NONE:
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && !UavStaticVar.isSwitchMap)
                        showPanel(!isUnLocked, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    break;
            }
        }

        // Closes video tracking or image surround through the helper, passing false; other types
        // are ignored.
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

    /**
     * Gimbal calibration progress on cycle command 0x1c (28). The first content byte, when
     * present, replaces the callback status and is posted as code 4134. Any value other than 1
     * ends the process, so the callback for 28 is replaced with null and later frames are not
     * handled here.
     */
    private SocketCallBack checkCallback = new SocketCallBack() {
        @Override
        public void callBack(byte success, GduFrame gduFrame) {
            if (gduFrame != null && gduFrame.frame_content != null && gduFrame.frame_content.length > 0)
                success = gduFrame.frame_content[0];
            handler.obtainMessage(4134, Integer.valueOf(success)).sendToTarget();
            if (success != 1) {
                GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 28, null);
            }
        }
    };
    /**
     * Sequence byte taken from frame_content[10] of the last gesture handled. A repeated value is
     * dropped, so one gesture frame cannot trigger its action twice.
     */
    private byte GestureCBIndex = -1;
    /**
     * Handles gestures on cycle command 48 when success is 0. -31 vibrates and takes a photo
     * through PhotoEvent(3, 500). -30 starts a local recording named GDU_ plus the current time.
     * -29 stops it. The warning log only notes that no algorithm type is recorded locally.
     */
    private SocketCallBack gestureCB = new SocketCallBack() {
        @Override
        public void callBack(byte success, GduFrame frame) {
            if (success == 0) {
                RonLog.LogE("gestureCb:" + ((int) frame.frame_content[10]));
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) {
                    RonLog.LogE("警告 警告 警告，和飞机的算法状态不同步");
                }
                if (frame.frame_content[10] == GestureCBIndex) return;
                GestureCBIndex = frame.frame_content[10];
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

    /**
     * Code posted on every pass to refresh the flight-mode icon and the debug readouts.
     */
    private final int WhatUpdateTestWifiQuality = 274;
    /**
     * Buffer reused by test() for the link-status text; it is emptied before each rebuild.
     */
    private StringBuilder mArlinkSB = new StringBuilder();
    /**
     * Pass counter for test(); the navigation bar is re-hidden whenever it is a multiple of 3. It
     * only advances in the test environment, after the early return. Elsewhere it stays 0, so the
     * bar is re-hidden on every pass. In the test environment it runs 0 to 9 and hides on 0, 3, 6
     * and 9.
     */
    private int a = 0;
    /**
     * Percentage with up to two decimals; for example, 0.125 formats as 12.5%.
     */
    DecimalFormat df1 = new DecimalFormat("#.##%");

    /**
     * Prompt styles for JudgeSmartMode: a dialog, a toast, or Enabled_Type, which gives no prompt.
     */
    private int Dialog_Type = 1, Toast_Type = 2, Enabled_Type = 3;

    /**
     * Handler codes used by the loop and callbacks. The follow states 9 to 12 travel in arg1 of
     * FOLLOWSTATE rather than as codes of their own.
     */
    private final int NOPointer = 1, CONNECTEDGOOD = 2, CONNECTEDLOST = 3, SIZE = 4, LOCKED = 1005, UNLOCK = 1006, ISSHOWSTICK = 1004;
    private final int FOLLOWSTATE = 8, UNDERWAY = 9,
            INTERRUPT = 10, LOSE = 11, END = 12, TVAIRCRAFT = 13, TV_DIS = 14;
    private final byte RCBATTERY = 15, HOLDERPITCH = 16, SKYQUALITY = 17, GROUNDQUALITY = 18;

    /**
     * Request codes for startActivityForResult. REQUST_QUICKGORECTIFY is also reused as a handler
     * code.
     */
    private final int REQUST_GODOQUICKPREVIW = 2001, REQUST_QUICKGORECTIFY = 2002;
    private final int WHATBREAKBACKMODEL = 1200, GetLimitData = 1204;

    private final int DRONEFLYING = 1008, SHOW2MAP = 9090;
    /**
     * Telemetry polling loop. When resumed and connected, each pass updates battery, lock,
     * satellites, no-fly notices, return and landing state, break button, obstacle flags and home
     * point. It then runs three sub-steps of about 333 ms for speeds, signal, distance and height,
     * and skips the one-second sleep. When resumed but not connected, a pass handles only the RC
     * and rail checks. Any other state handles only the rail check. Both of these then sleep 1000
     * ms.
     */
    private Runnable getPlaneStateRun = new Runnable() {
        @Override
        public void run() {
            // Exits only when ActivityLifeState drops to 0 or below, which onDestroy does. An
            // interrupt just ends the current sleep early, and the loop checks the state again.
            while (ActivityLifeState > 0) {
                if (ActivityLifeState == 2) {
                    // Joystick toggle requests. Show is only requested for Wi-Fi connections with
                    // an unlocked, connected aircraft while the map switch flag is off. Hide is
                    // requested when the toggle is visible and the aircraft is locked or
                    // disconnected.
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
                    // Remote-controller checks, in this order. USB up with no drone posts
                    // CONNECTEDGOOD. USB up with a new RC battery value posts RCBATTERY and caches
                    // it. USB down posts CONNECTEDLOST on every pass. USB up with an unchanged
                    // battery posts nothing.
                    if (GlobalVariable.RC_usb_hadConn == 1 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {//usb连接
                        handler.sendEmptyMessage(CONNECTEDGOOD);
                    } else if (GlobalVariable.RC_usb_hadConn == 1 && lastRCPower != GlobalVariable.power_rc) {
                        handler.obtainMessage(RCBATTERY, GlobalVariable.power_rc).sendToTarget();
                        lastRCPower = GlobalVariable.power_rc;
                    } else if (GlobalVariable.RC_usb_hadConn != 1) {
                        handler.sendEmptyMessage(CONNECTEDLOST);
                    }

                }
                // Acts on the rising edge only. The rail toast and sound fire when
                // nearElectronicRail turns true, and preElectronicRail then holds true until it
                // turns false again. This check runs in every state, including paused.
                if (GlobalVariable.nearElectronicRail && !preElectronicRail) {
                    GduApplication.getSingleApp().toast.showMsg(getString(R.string.Toast_Reach_NearElectronicRail));
                    GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.MUSIC_REACH_ELECTRION_RAIL);
                }
                preElectronicRail = GlobalVariable.nearElectronicRail;
                if (ActivityLifeState == 2 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                    // Watchdog for GPS surround. Once the helper has recorded a data time (any
                    // value above 1000 counts as set) and no data has arrived for more than 2000
                    // ms, the surround is stopped.
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS && smartFunctionsHelper != null) {
                        if (smartFunctionsHelper.lastReceiverGPSSurrondData > 1000 && (System.currentTimeMillis() - smartFunctionsHelper.lastReceiverGPSSurrondData) > 2000)
                            smartFunctionsHelper.stopGPSSurrond();
                    }

                    // Battery above 15 is posted only when it changes, and this clears both low
                    // latches. 15 or below is posted on every pass, so the readout keeps blinking.
                    // Example: 14 latches the upper alarm and plays sound 20 once; falling to 9
                    // latches the lower one and plays it once more; climbing back to 40 resets
                    // both.
                    if (GlobalVariable.power_drone >= 0) {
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
                    // Magnetometer prompt in standby. The flag moves from 1 to 2, so the dialog is
                    // requested once per request from the aircraft.
                    if (GlobalVariable.droneFlyState == 1
                            && GlobalVariable.magnetometerNeedCalibration == 1) {
                        GlobalVariable.magnetometerNeedCalibration = 2;
                        handler.sendEmptyMessage(Need2Magnetometer);
                    }
                    // Lock edge detection. isUnLocked is flipped here at once, not only in the
                    // handler, so the next pass does not post the same message again.
                    if ((!isUnLocked) && !GlobalVariable.planeHadLock) {
                        handler.sendEmptyMessage(UNLOCK);
                        isUnLocked = true;
                    } else if (isUnLocked && GlobalVariable.planeHadLock) {
                        handler.sendEmptyMessage(LOCKED);
                        isUnLocked = false;
                    }
                    // Posts WAHT_RCCONNCHANGE only when RC_usb_hadConn moves between 0 and 1;
                    // RCHadConnDrone holds the last value.
                    if (!RCHadConnDrone && GlobalVariable.RC_usb_hadConn == 1) {
                        RCHadConnDrone = true;
                        handler.sendEmptyMessage(WAHT_RCCONNCHANGE);
                    } else if (RCHadConnDrone && GlobalVariable.RC_usb_hadConn == 0) {
                        RCHadConnDrone = false;
                        handler.sendEmptyMessage(WAHT_RCCONNCHANGE);
                    }
                    // Only non-negative readings count. A -1 reading is never posted, and the -1
                    // left by initValues lets the first real reading through.
                    if (GlobalVariable.satellite_drone >= 0 && lastSatellite != GlobalVariable.satellite_drone) {
                        lastSatellite = GlobalVariable.satellite_drone;
                        handler.obtainMessage(R.id.tv_satellite, lastSatellite, 0).sendToTarget();
                        if (lastSatellite < 12 || lastSatellite == 98) {// 卫星数不足12或为98时显示GPS提示
                            GlobalVariable.isShowGPS = true;
                        } else {
                            GlobalVariable.isShowGPS = false;
                        }
                    }

                    // Re-sets the flag that suppresses the 8 to 11 satellite toast, at most once
                    // per 30 seconds.
                    int time = (int) (System.currentTimeMillis() / 1000);
                    if (time - lastShowGpsLowWarnTime > 30) {
                        isToastGPS = true;
                        lastShowGpsLowWarnTime = time;
                    }
                    // Weak-GPS dialog. It needs at least 120 passes since the last reset (roughly
                    // two minutes), fewer than 8 satellites and standby. preTipState then blocks
                    // repeats.
                    numTime++;
                    if (numTime >= 120 && GlobalVariable.satellite_drone < 8 && GlobalVariable.droneFlyState == 1 && !preTipState) {
                        numTime = 0;
                        preTipState = true;
                        handler.obtainMessage(GPSWEAKTIP).sendToTarget();
                    }
                    // No-fly-zone notices. State 0 gives the warning-zone toast and state 2 the
                    // no-fly toast, each at most once.
                    if (GlobalVariable.HadInNoFly && GlobalVariable.droneFlyState == 0 && GlobalVariable.HadInNoFly != lasteZeronIn) {
                        lasteZeronIn = GlobalVariable.HadInNoFly;
                        GduApplication.getSingleApp().show(getString(R.string.Label_inWarnZero));
                    }
                    if (GlobalVariable.HadInNoFly && GlobalVariable.droneFlyState == 2 && GlobalVariable.HadInNoFly != lasteZeronNo) {
                        lasteZeronNo = GlobalVariable.HadInNoFly;
                        GduApplication.getSingleApp().show(getString(R.string.Label_no_fly));
                    }

                    // Passes the latest self-check result to the title helper on every pass.
                    zorroRealControlListenerHelper.updateCheckSelfState(GlobalVariable.CheckSelfResult);

                    // Resyncs DroneHadFly. For example, DroneHadFly false while the state is 2
                    // posts DRONEFLYING, and droneHadFly() then sets it to true and shows the
                    // landing icon.
                    if (DroneHadFly && (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1)) {
                        handler.sendEmptyMessage(DRONEFLYING);
                    } else if (!DroneHadFly && (GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != -1)) {
                        handler.sendEmptyMessage(DRONEFLYING);
                    }
                    // backState 1 shows the return error once, through the faileState latch.
                    // backState 2 announces the return with a toast, a sound and map event 1,
                    // repeating about every 5 seconds through checkState.
                    switch (GlobalVariable.backState) {
                        case 1:
                            if (faileState != 1) {
                                faileState = 1;
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_Return2Home_ERR));
                            }

                            break;
                        case 2:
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
                                GduApplication.getSingleApp().wifiConnServer.playSound(WifiConnServer.SELF_MOTION_REVERSAL);
                            }
                            break;
                    }
                    // Landing edge. On entering state 3 the break button is requested and map
                    // event 1 is posted once.
                    if (GlobalVariable.droneFlyState == 3) {
                        if (preDroneFlyState != GlobalVariable.droneFlyState) {
                            handler.obtainMessage(WHATBREAKBACKMODEL, true).sendToTarget();
                            EventBus.getDefault().post(new MapControlEvent((byte) 1));
                        }
                    }
                    preDroneFlyState = GlobalVariable.droneFlyState;
                    if (preDroneFlyState == 3) {
                        if (landingIndex % 5 == 0)
                            GduApplication.getSingleApp().wifiConnServer.playSound(WifiConnServer.SELF_MOTION_LANDING);
                        landingIndex++;
                    } else {
                        landingIndex = 0;
                    }
                    // Break-button rules; the first match wins. Example: backState 2 at 15 %
                    // battery fails the first rule (it needs above 20) and the second (backState
                    // is 2), so the third shows the button; at 4 % the last rule hides it. With
                    // the button already visible, landing at 25 % posts nothing.
                    if (btn_BreakBack.getVisibility() != View.VISIBLE && (GlobalVariable.droneFlyState == 3 || GlobalVariable.backState == 2) && GlobalVariable.power_drone > 20) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, true).sendToTarget();
                    } else if (GlobalVariable.droneFlyState != 3 && GlobalVariable.backState != 2 && btn_BreakBack.getVisibility() == View.VISIBLE) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, false).sendToTarget();
                    } else if (GlobalVariable.backState == 2 && GlobalVariable.power_drone <= 20 && GlobalVariable.power_drone > 5) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, true).sendToTarget();
                    } else if (GlobalVariable.power_drone <= 5) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, false).sendToTarget();
                    }
                    // Flight-mode announcements run on this thread. Their view changes are posted
                    // through showFlightModeOnUi.
                    showFlightMode();//切换大屏幕里显示的当前模式
                    // AlgOpenType bits are copied into flags only when they change: bit value 1 is
                    // obstacle avoidance, 64 obstacle return, 128 obstacle back. For example, 65
                    // opens the first two and closes the third. Turning obstacle avoidance off
                    // also clears its display.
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
                    // Home-point status from GlobalVariableTest.gimbal_status. On a change, 1 or 2
                    // announce success, 3 an update error, and 4 and 5 back-home errors. If it
                    // stays 3, updateHomePointErrNum clears lastHomeState after three unchanged
                    // passes, so the error is announced again on the fifth pass.
                    if (GlobalVariableTest.gimbal_status != GlobalVariable.lastHomeState) {
                        GlobalVariable.lastHomeState = GlobalVariableTest.gimbal_status;
                        switch (GlobalVariable.lastHomeState) {
                            case 1:
                            case 2:
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_HomeHadUpdate));
                                GduApplication.getSingleApp().wifiConnServer.playSound(WifiConnServer.MUSIC_HOME_UPDATE_SUCCESS);
                                break;
                            case 3:
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_HomeUpdateErr));
                                GduApplication.getSingleApp().wifiConnServer.playSound(WifiConnServer.MUSIC_HOME_UPDATE_ERR);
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
                    // Refreshes posted on every pass whether or not anything changed, followed by
                    // a check of the recording state.
                    handler.sendEmptyMessage(WhatUpdateTestWifiQuality);
                    handler.sendEmptyMessage(WAHT_GIMBAL_INFO);
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.judgeVideoState();
                    }
                    // Three sub-steps of about 333 ms each, so speed, signal, distance and height
                    // refresh roughly three times per pass.
                    for (int i = 0; i < 3; i++) {
                        // Horizontal speed is the hypotenuse of the two velocity components
                        // divided by 100; for example, 300 and 400 give 5.0. Vertical speed is
                        // -xekf_VelD / 100, so a VelD of -150 shows 1.5.
                        handler.obtainMessage(R.id.x_speed, RonStringUtils.disValue2String(df, (Math.sqrt((GlobalVariableTest.y_velocity * GlobalVariableTest.y_velocity) + (GlobalVariable.xekf_VelX * GlobalVariable.xekf_VelX)) / 100), true)).sendToTarget();
                        handler.obtainMessage(R.id.y_speed, RonStringUtils.disValue2String(df, -GlobalVariable.xekf_VelD / 100f, true)).sendToTarget();
                        handler.sendEmptyMessage(SKYQUALITY);
                        if (GlobalVariable.flyDistance != -1) {
                            // lostCount counts consecutive sub-steps with a loss above 5 and
                            // resets on the first lower value. lostPacent is also shown by test().
                            lostPacent = surfaceViewHelper.getLostPacent();
                            if (lostPacent > 5) {
                                lostCount++;
                            } else {
                                lostCount = 0;
                            }
                            // Bit-rate switching with hysteresis. At 200 or more the
                            // autoChangeBite value is sent once. Below 150 the rate is restored
                            // from ppsspsIndex: 0 or unknown gives 1, 1 and 2 give 2, 3 gives 4. A
                            // failed command flips hadChangeByte back, so a later sub-step
                            // retries.
                            if (ActivityLifeState != 3) {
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
                            // Distance used for display and the limit check. flyDistance is scaled
                            // by 100, converted by DroneUtil, divided by 100 and rounded to a
                            // whole number.
                            int fakeDistance = (int) StringUtils.BigDecimal(1.0 * DroneUtil.PDRealDidstance2FakeDistance(GlobalVariable.flyDistance * 100) / 100, 0);
                            // The limit warning fires once when within 5 of limitDiatsnce while
                            // unlocked, and re-arms once more than 5 away. For example, with limit
                            // 500 a distance of 496 warns and 494 re-arms.
                            if (GlobalVariable.limitDiatsnce > 0) {

                                if (!GlobalVariable.hadTipLimitDistanseHadGet && (GlobalVariable.limitDiatsnce * 1.0 - fakeDistance * 1.0) <= 5 && !GlobalVariable.planeHadLock) {
                                    GlobalVariable.hadTipLimitDistanseHadGet = true;
                                    GduApplication.getSingleApp().toast.showMsg(getString(R.string.Toast_ReachLimitDistanse));
                                    GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.MUSIC_REACH_LIMIT_DISTANCE);
                                } else if (GlobalVariable.hadTipLimitDistanseHadGet && (GlobalVariable.limitDiatsnce * 1.0 - fakeDistance * 1.0) > 5) {
                                    GlobalVariable.hadTipLimitDistanseHadGet = false;
                                }
                            }
                            handler.obtainMessage(TV_DIS, RonStringUtils.disValue2String(df, (double) fakeDistance, false)).sendToTarget();
                            // The distance text blinks red and white while within 5 of a limit
                            // above 19; otherwise it is forced white.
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
                        // In standby the height is shown once as 0 and map event 3 is posted.
                        // preDroneFlyState is forced to -1 so a later landing is detected as an
                        // edge.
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
                            if (GlobalVariable.height_drone >= 0 && GlobalVariable.limitHeight > 19) {
                                if (!GlobalVariable.hadTipLimitHeightHadGet && (GlobalVariable.limitHeight - lastFlightHeight * 1. / 100) <= 5) {
                                    GlobalVariable.hadTipLimitHeightHadGet = true;
                                    GduApplication.getSingleApp().toast.showMsg(getString(R.string.Toast_ReachLimitHeight));
                                    GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.MUSIC_REACH_LIMIT_HEIGHT);
                                } else if (GlobalVariable.hadTipLimitHeightHadGet && (GlobalVariable.limitHeight - lastFlightHeight * 1. / 100) > 5) {
                                    GlobalVariable.hadTipLimitHeightHadGet = false;
                                }
                            }
                            // The height blinks only when height_drone is above 5, the limit is
                            // above 19 and the height is within 5 of the limit; otherwise the text
                            // is forced white.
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
                    // Skips the one-second sleep, because the three sub-steps already took about a
                    // second.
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


    int testShow = 0;

    /**
     * -1 means "not shown yet", so the first reading after initValues differs from the cache and
     * is posted.
     */
    private int lastFlightHeight = -1, lastSatellite = -1;

    /**
     * Order matters. initData sets ActivityLifeState to 1 and creates timerDrawable before
     * initHelper starts the loop and hands the drawable on. bindMyService comes last because
     * setConnDroneState uses helpers that initHelper created.
     */
    @Override
    public void initViews() {
        initData();
        initHelper();
        droneHadFly();
        initValues(true);
        bindMyService();
    }


    /**
     * Request code 909 is forwarded to the smart-function helper, once it exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 909:
                if (smartFunctionsHelper != null) {
                    smartFunctionsHelper.onRequestPermissionsResult(requestCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only jump type 4 is handled. The firmware bean is copied into a result intent, returned with
     * RESULT_OK, and this screen finishes.
     */
    private void jumpToUpgrade(Intent intent) {
        int jumpType = intent.getIntExtra("main_jump_type", -1);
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
    /**
     * 飞机基本参数
     */

    private void getLimitHeightAndDistense() {
        // Reads the aircraft limits. The height at offset 1 is divided by 100, so 12000 gives 120.
        // The distance at offset 5 is converted by DroneUtil and rounded. A raw distance of
        // exactly 100000 is replaced on the aircraft by a limit computed from 100 * 1000. A larger
        // raw value sets the display limits to 1000 and 20000.
        GduApplication.getSingleApp().gduCommunication.getDroneLimitArgs(new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame frame) {
                if (state == 0 && frame.frame_content.length > 4) {
                    int height = ByteUtilsLowBefore.byte2Int(frame.frame_content, 1);
                    GlobalVariable.limitHeight = (short) (height / 100);
                    height = ByteUtilsLowBefore.byte2Int(frame.frame_content, 5);
                    GlobalVariable.limitDiatsnce = (short) StringUtils.BigDecimal(DroneUtil.PDRealDidstance2FakeDistance(height) * 1.0 / 100, 0);
                    if (height == 100000) {
                        height = 100;
                        int limit = DroneUtil.PDFakeDistance2RealDistance(height * 1000);
                        GduApplication.getSingleApp().gduCommunication.setDroneLimitValue(GlobalVariable.limitHeight * 100, limit, new SocketCallBack() {
                            @Override
                            public void callBack(byte state, GduFrame frame) {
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


    /**
     * Runs on the main thread for CheckMagneticEvent and is ignored at ActivityLifeState 3 or
     * above. Type 1 opens the calibration screen unless one is already pending. The pending flag
     * is cleared 3000 ms after that screen returns.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void needGo2Magnetometer(CheckMagneticEvent checkMagneticEvent) {
        if (ActivityLifeState >= 3) {
            return;
        }
        if (checkMagneticEvent.type == 1 && !GlobalVariable.rectifyMagnetometerIng) {
            GlobalVariable.rectifyMagnetometerIng = true;
            Intent intent = new Intent(this, RectifyMagnetometerActivity.class);
            intent.putExtra("parms", 1);
            startActivityForResult(intent, REQUST_QUICKGORECTIFY);
        }
    }

    /**
     * 需要校准磁力计提示
     */
    private void Need2Magnetometer() {
        // Prompt with cancel and start buttons. Start opens the calibration screen without a
        // request code, so the REQUST_QUICKGORECTIFY handling does not follow it.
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
                    case R.id.dialog_btn_sure:
                        dialogUtils.cancelDailog();
                        Intent intent = new Intent(ZorroRealControlActivity.this, RectifyMagnetometerActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Runs on a new thread. It loads and sorts the media list, then posts code 33 with the path of
     * the second item, or null when there are fewer than two. For example, [A, B, C] shows B,
     * while [A] or an empty list hides the cover.
     */
    private void getImgVideoData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageVideoData = multiMediaBiz.getImageVideoListAndSort();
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
        // Two phases. While the dialog is showing, each callback updates the countdown, and a
        // countdown of 0 auto-confirms and dismisses it. Otherwise callbacks are counted and the
        // dialog is built on the second one. Example: 10 is only counted, 9 builds "Confirm(9)",
        // and 0 sends the return command.
        if (returnDialog != null && returnDialog.isShowing()) {
            returnDialog.setPositiveButtonText(getString(R.string.Lable_Confirm) + "(" + countDown + ")");
            if (returnDialog.isShowing()) {
                if (countDown == 0) {
                    returnDialog.positiveOnClick();
                    returnDialog.dismiss();
                }
            } else {
                returnDialog.show();
            }
        } else {
            need2ShowDialogNum++;
            if (need2ShowDialogNum < 2) {
                return;
            }
            // Confirm sends lowBatteryBack(true); success swaps the break icon to return, failure
            // shows the return error. Cancel sends lowBatteryBack(false) and ignores the reply.
            returnDialog = new GeneralDialog(ZorroRealControlActivity.this, R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    GduApplication.getSingleApp().gduCommunication.lowBatteryBack(true, new SocketCallBack() {
                        @Override
                        public void callBack(byte state, GduFrame frame) {
                            if (state == 0) {
                                ZorroRealControlActivity.this.handler.obtainMessage(REPLACE_BACK_ICON).sendToTarget();
                            } else {
                                ZorroRealControlActivity.this.handler.obtainMessage(SHOWTOAST, ZorroRealControlActivity.this.getString(R.string.Label_Return2Home_ERR)).sendToTarget();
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
            // Back presses and taps outside cannot close the dialog.
            returnDialog.setCancelable(false);
            returnDialog.setCanceledOnTouchOutside(false);
            returnDialog.setPositiveButtonText(getString(R.string.Lable_Confirm) + "(" + countDown + ")");
            returnDialog.setTitleText(R.string.low_battery_return);
            returnDialog.setContentText(R.string.low_battery_return_tips);
            returnDialog.show();
            need2ShowDialogNum = 0;
        }
    }

    /**
     * Binds the views that initViews and initLisenter use later. It also registers with EventBus
     * (onDestroy unregisters) and replaces the application-wide toast with one bound to this
     * activity. It switches to reverse landscape when the rotate-180 test flag is on.
     */
    @Override
    public void findViews() {
        if (GlobalVariableTest.isRotate180) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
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
        byrdTUI();
        // Both fields point to the left menu's btn_BreakBack, so the two click ids handled in
        // onClick come from the same view.
        btn_BreakBack = mLeftControlMenuView.btn_BreakBack;
        tv_break_tip = mLeftControlMenuView.tv_break_tip;
        but_breakBackModel = mLeftControlMenuView.btn_BreakBack;
    }

    /**
     * Acts only for the ByrdT plan type. The four listed gimbals hide the gimbal icon and show a
     * no-SD icon when no card is inserted. Any other gimbal shows the gimbal icon. The SD icon's
     * visibility is only written when it actually changes.
     */
    private void byrdTUI() {
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
            if (GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom || GlobalVariable.gimbalType == GimbalType.ByrdT_4k || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom || GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) {
                ivGimbalExist.setVisibility(View.GONE);
                if (ToolManager.isInsertSDCard()) {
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

    /**
     * 初始化Helper类
     */
    private void initHelper() {
        // Creates the helpers and starts the polling loop. It must run after initData, because
        // timerDrawable is passed to OnCheckedChangeListener and the loop needs ActivityLifeState
        // above 0. The O2ControlHelper is application-wide and is created and started only if none
        // exists yet.
        mll_TextInfo.setVisibility(UavStaticVar.isOpenTextEnvironment ? View.VISIBLE : View.GONE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        settingDao = SettingDao.getSingle();
        if (GduApplication.getSingleApp().o2ControlHelper == null) {
            GduApplication.getSingleApp().o2ControlHelper = new O2ControlHelper();
            GduApplication.getSingleApp().o2ControlHelper.starRun();

        }
        leftPanelSmartListener = new O2SmartViewListener(GduApplication.getSingleApp().o2ControlHelper, true);
        rightPanelSmartListener = new O2SmartViewListener(GduApplication.getSingleApp().o2ControlHelper, false);
        zorroRealControlListenerHelper = new ZorroRealControlListenerHelper(this, tvTitle, mainHead);
        // Both helpers receive this activity's handler, so their results arrive as handler codes
        // such as GETPPSSSPINDEX.
        droneFlyStateListenenrHelper = new DroneFlyStateListenenrHelper(null, handler);
        obstacleHelper = new ObstacleHelper(mRl_showBarrier, ll_showBarrierDistense, iv_vision, this);
        surfaceViewHelper = new SurfaceViewHelper(surfaceView, handler);
        surfaceViewHelper.setContext(mContext);
        WarningTreeMap = new TreeMap<>();
        zoroRealControlBiz = new ZoroRealControlBiz();
        getPlaneStateThread = new Thread(getPlaneStateRun);
        getPlaneStateThread.start();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        mCameraSettingView = new CameraSettingView(this, flClick);
        //录像监听
        onCheckedChangeListener = new ZorroRealControlListenerHelper.OnCheckedChangeListener(this,
                video, rbb_all_view, mLeftControlMenuView.btn_stop, chronometer,
                ivChronometer, timerDrawable, ivIconSwitch,
                switchbutton, null, mCameraSettingView, tv_photo_callback, tv_showCameraModel);
        // 智能跟踪类
        smartFunctionsHelper = new SmartFunctionsHelper(this,
                zorroPattern, null, img_smartIcon,
                mLeftControlMenuView.btn_stop, mLeftControlMenuView.btn_exit,
                this);
        smartFunctionsHelper.setOnTrackTypeListener(onTrackTypeListener);
        onCheckedChangeListener.setEndVideoListener(this);
        // 直播信息帮助类
        mLiveHelper = new LiveHelper(this);
        //相机控制界面
        showCameraControl();

        txLiveHelper = new TxLiveHelper(this);
        txLiveHelper.Config();
    }

    //显示相机控制界面
    private void showCameraControl() {
        // Builds the camera helpers only once. Later calls, such as after a reconnect, only attach
        // the focus view for a zoom gimbal and refresh which camera controls are visible.
        if (mCameraHelper == null) {
            mCameraHelper = new CustomCameraHelper(this, mCustomCameraView, view_selectTargetView);
            mByrdTZoomCameraHelper = new ByrdTZoomCameraHelper(this);
            mByrdTZoomCameraHelper.setSelectView(view_selectTargetView);
            mByrdTZoomCameraHelper.setZoomView(mCameraZoomView);
            mByrdTZoomCameraHelper.setOnByrdTZoomCameraHelperListener(new ByrdTZoomCameraHelper.OnByrdTZoomCameraHelperListener() {
                @Override
                public void onExpandFullScreen(boolean isExpand, int state) {
                    if (isExpand) {
                        mByrdTZoomCameraHelper.setSelectTargetViewEnable(true);
                        expandFullScreen();
                    } else {
                        shrinkFullScreen();
                        mByrdTZoomCameraHelper.setSelectTargetViewEnable(false);
                        if (state == 2) {
                            smartFunctionsHelper.cancleTrack(true);
                        }
                    }
                }

                @Override
                public void onCameraZoom(ZoomMotion motion, int step) {
                }

                @Override
                public void onZoneSelected(List<Short> list) {
                    GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_VIDEO;
                    smartFunctionsHelper.detectTarget(list.get(0), list.get(1), list.get(2), list.get(3));
                }
            });
        }
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom) {
            mByrdTZoomCameraHelper.setTenfoldZoomView(mCameraFocusView);
        }
        showCameraControlView();
    }

    //显示相机切换界面
    private void showCameraControlView() {
        // The GTIR800 infrared gimbal shows the custom camera panel and the function bar. The 10X
        // and 30X zoom gimbals show the zoom layout. Every other gimbal hides all three.
        mCustomCameraView.setVisibility(GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800 ? View.VISIBLE : View.GONE);
        mZoomCameraLayout.setVisibility((GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_camera_function).setVisibility((GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) ? View.VISIBLE : View.GONE);
    }

    /* 开始初始化数据 */
    private void initData() {
        // Runs first in initViews. It sets up panels, control mode, the timer drawable and the
        // coordinate system, then sets ActivityLifeState to 1 and starts loading the cover
        // thumbnail.
        initCameraCoverflClickWidth();

        tag = 1;
        leftPanelSmart.setShowArgs(false, "");
        rightPanelSmart.setIsRight(true);
        isSMartModel = GlobalVariable.isSmartModel; //根据键值对 回显模式

        if (isSMartModel) {
            mLeftControlMenuView.setControlMode(ControlMode.SMART_MODE);
        } else {
            mLeftControlMenuView.setControlMode(ControlMode.CLASSICS_MODE);
        }

        ivChronometer.setImageResource(R.drawable.animation_frame_timer);
        timerDrawable = (AnimationDrawable) ivChronometer.getDrawable();

        // WGS84 is used when PictureProcessHelper.servicesOk passes and CountryUtils.isZh() is
        // false; otherwise GCJ02.
        type = PictureProcessHelper.servicesOk(this) && !CountryUtils.isZh() ? GPSType.WGS84 : GPSType.GCJ02;

        // DelayPhotoPosition indexes R.array.Array_delayTime. A value of 0 leaves the button text
        // unchanged.
        if (GlobalVariable.DelayPhotoPosition != 0 && tag == 1) {
            video.setText(getResources().getStringArray(R.array.Array_delayTime)[GlobalVariable.DelayPhotoPosition]);
        }
        ActivityLifeState = 1;
        lastDroneFlyMode = GlobalVariable.DroneFlyMode;

        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            // HolderPitch is scaled by -1/100, so -4500 shows as 45.
            view_clound_angle.setCloundAngle(GlobalVariable.HolderPitch * 1f / -100);
        }
        multiMediaBiz = new MultiMediaBiz();
        getImgVideoData();
    }

    /**
     * Width of the camera-settings click area is the screen width minus the settings background
     * width; for example, 1920 - 400 = 1520 px.
     */
    private void initCameraCoverflClickWidth() {
        ViewGroup.LayoutParams layoutParams = flClick.getLayoutParams();
        layoutParams.width = ToolManager.getScreenWidth2Height(this).widthPixels - getResources().getDimensionPixelOffset(R.dimen.camera_setting_bg_width);
        flClick.setLayoutParams(layoutParams);
    }

    /**
     * Only forwards to the base class.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void showHolderScrollView(boolean show) {
        showHolderScrollView(show, false);
    }

    /**
     * The video button starts disabled and is enabled 3000 ms after preview begins. Cycle
     * callbacks are keyed by command byte, and onDestroy removes them by the same bytes.
     */
    @Override
    public void initLisenter() {
        ivCamera.setOnClickListener(this);
        video.setOnClickListener(this);
        mIv_VoiceControl.setOnClickListener(this);
        video.setEnabled(false);
        landOrLock.setOnClickListener(this);
        returnOrFlyByOneKey.setOnClickListener(this);

        rl_click_view.setOnClickListener(this);
        iv_click_icon.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
        mIv_controlview_show2hide.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        rbb_all_view.setOnClickListener(this);
        surfaceViewHelper.setOnSurfaceViewListener(onSurfaceViewListener);
        tv_break_tip.setOnClickListener(this);
        but_breakBackModel.setOnClickListener(this);
        img_smartIcon.setOnClickListener(this);


        // Test environment only: a long press on the smart icon opens the test dialog.
        if (UavStaticVar.isOpenTextEnvironment) {
            final TestDialog testDialog = new TestDialog();

            img_smartIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    testDialog.showDialog(ZorroRealControlActivity.this);

                    return true;
                }
            });
        }

        GduApplication.getSingleApp().gduCommunication.getCameraArgs(onCheckedChangeListener.stroageCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 38, onCheckedChangeListener.sVideoStateCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 36, onCheckedChangeListener.sPhotoCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 57, onCheckedChangeListener.allViewSocketCall);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) -43, onCheckedChangeListener.photoState);

        // Zoom feedback on cycle command -94, handled on the UI thread. A frame is ignored unless
        // previewing, at least 5 bytes long and with 0x0a in byte 0. The 30X gimbal ignores 0 and
        // scales byte 3 by 0.2, so 0xC8 becomes 200 and shows 40.0X. The 10X shows the whole
        // number, e.g. 10X. A repeat of lastSize is dropped.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) -94, new SocketCallBack() {
            @Override
            public void callBack(byte command, final GduFrame bean) {
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (!GlobalVariable.isPreviewing) {
                                          return;
                                      }
                                      if (bean == null || bean.frame_content == null) {
                                          return;
                                      } else if (bean.frame_content == null || bean.frame_content.length < 5) {
                                          return;
                                      }
                                      mByrdTZoomCameraHelper.get30xCameraState(bean);
                                      byte focus = bean.frame_content[0];
                                      if (focus != 0x0a) {
                                          return;
                                      }
                                      if (mByrdTZoomCameraHelper != null) {
                                          mByrdTZoomCameraHelper.initZoomListener(bean);
                                      }
                                      // 变焦倍数按无符号字节读取
                                      float size = (short) (bean.frame_content[3] < 0 ? bean.frame_content[3] + 256 : bean.frame_content[3]);
                                      if (size == 0 && GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom) {
                                          return;
                                      } else {
                                          if (GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom) {
                                              size = (float) (size * 0.2);
                                          }
                                      }
                                      if (lastSize == -1) {
                                          lastSize = size;
                                      } else {
                                          if (lastSize == size) {
                                              return;
                                          }
                                          lastSize = size;
                                      }
                                      String sizeStr = "";
                                      if (GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom) {
                                          sizeStr = size + "X";
                                      } else if (GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom) {
                                          sizeStr = (int) size + "X";
                                      }
                                      mCameraZoomValueToast.setText(sizeStr);
                                  }
                              }
                );
            }
        });
        //手势控制
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 48, gestureCB);

        //接收遥控器电量、信号等数据
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 80, rcStateCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 119, headOrientationCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 91, lowBatteryReturnCallback);
        leftPanelSmart.setOnSmartControlListener(leftPanelSmartListener);
        rightPanelSmart.setOnSmartControlListener(rightPanelSmartListener);
        initControlListener();
        initLiveListener();
    }

    /**
     * Left-menu actions. Smart track needs a connection and a fly mode that allows tracking.
     * Take-off and return are refused while route planning is open.
     */
    private void initControlListener() {
        mLeftControlMenuView.setOnLeftControlMenuClickListener(new LeftControlMenuView.OnLeftControlMenuClickListener() {
            @Override
            public void onSmartTrackClick() {
                if (checkDeviceState() && checkFlyMode()) {
                    checkGimbal(); // 云台角度检测
                }
            }

            @Override
            public void onTakeoffClick() {
                if (FlightRouteTip()) {
                    return;
                }
                vertical_landing2takeoff();
            }

            @Override
            public void onReturnClick() {
                if (FlightRouteTip()) {
                    return;
                }
                onKeyReturnCommand();
            }

            @Override
            public void onMapAndVideoSwitch() {
                showMap();
            }

            @Override
            public void onSmartClick() {
                initSmartMode();
            }

            // Brings back the small window hidden by iv_click_icon: the map when isShowMap is
            // true, otherwise the preview. It also restores the swap controls and hides the menu
            // compass.
            @Override
            public void showWindow() {
                if (isShowMap) {
                    mapContent.setVisibility(View.VISIBLE);
                } else {
                    RonLog.LogE("showWindow");

                    setVisibisiblePreView(View.VISIBLE);
                }
                rl_click_view.setVisibility(View.VISIBLE);
                iv_click_icon.setVisibility(View.VISIBLE);
                mLeftControlMenuView.setCompassVisibility(false);
            }
        });
    }

    /**
     * Used for every preview-surface visibility change in this class, and logs each one.
     */
    private void setVisibisiblePreView(int visible) {
        RonLog.LogE("surfaceView::::" + visible);
        surfaceView.setVisibility(visible);
    }

    /**
     * Returns true and shows a toast while route planning is open; callers stop when it does.
     */
    private boolean FlightRouteTip() {
        if (GlobalVariable.isOpenFlightRoutePlan) {
            GduApplication.getSingleApp().toast.showMsg(getString(R.string.flight_exit));
            return true;
        }
        return false;
    }

    /**
     * Starts a stream on the generic helper with the given URL and shows the info panel as
     * "preparing" until onLiveStarted reports it is live.
     */
    private void startLive(LiveInfo liveInfo) {
        mLiveHelper.createLive(liveInfo);
        mLiveInfoLayout.setVisibility(View.VISIBLE);
        isLiving = true;
        mLiveInfoView.setVisible(true);
        mLiveInfoView.setLiveStatus(getString(R.string.Label_Preparing));
    }

    /**
     * Two streaming back ends share the same views: the TENCENT_LIVE helper and the generic
     * helper, chosen by liveType. Rate text differs: the generic path divides by 1000, so 2000000
     * shows 2000KB/s; the other divides by 8, so 8000 shows 1000KB/s.
     */
    private void initLiveListener() {
        mLiveInfoView.setOnLiveInfoListener(new LiveInfoView.OnLiveInfoListener() {
            @Override
            public void onSetClick() {
                mLiveSetView.setVisible(true);
                mLiveSetView.setBackMusicList(liveType);
            }

            @Override
            public void onCancelClick() {
                stopLive();
            }

            @Override
            public void onReConnectClick() {
                if (liveType == LiveType.TENCENT_LIVE) {
                    txLiveHelper.startScreenCapture(rtmpUrl);
                } else {
                    mLiveHelper.startConnectRtmp(true);
                }
            }
        });

        mLiveSetView.setOnLiveSetListener(new LiveSetView.OnLiveSetListener() {
            @Override
            public void onMicroClosed(boolean closed) {
                if (liveType == LiveType.TENCENT_LIVE) {
                    // The Tencent helper is told whether the microphone is open; on the RTMP path,
                    // closing stops recording and the meter, and opening starts them.
                    txLiveHelper.setOpenMicro(!closed);
                } else {
                    if (closed) {
                        mLiveHelper.stopRecord();
                        mLiveAudioView.closeMicrophone();
                    } else {
                        mLiveHelper.startRecord();
                        mLiveAudioView.openMicrophone();
                    }
                }
            }

            // Background music applies only to the non-TENCENT_LIVE path; the other path ignores
            // this callback.
            @Override
            public void onMusicClosed(boolean stop, String musicPath) {
                if (liveType != LiveType.TENCENT_LIVE) {
                    if (!stop) {
                        YhLog.LogE("musicPath=" + musicPath + "    " + stop);
                        mLiveHelper.startMusic(musicPath);
                    } else {
                        mLiveHelper.stopMusic();
                    }
                }
            }

            @Override
            public void onStopLive() {
                stopLive();
            }
        });

        mLiveHelper.setOnLiveHelperListener(new ILiveHelper.OnLiveHelperListener() {
            @Override
            public void onLiveStarted() {
                mLiveInfoView.setLiveStatus(getString(R.string.Label_Living));
                mLiveInfoView.setLiveConnectType(LiveInfoView.LIVE_CONNECT_SUCCEED_TYPE);
                mLiveInfoView.startTime();
                mLiveSetView.setDefaultMusic(1, true);
            }

            @Override
            public void onLiveStopped() {
                isLiving = false;
            }

            @Override
            public void onConnectFailed() {
                mLiveInfoView.setLiveConnectType(LiveInfoView.LIVE_CONNECT_FAILED_TYPE);
            }

            @Override
            public void onDisconnect() {
                mLiveInfoView.setLiveConnectType(LiveInfoView.LIVE_DISCONNECT_TYPE);
            }

            @Override
            public void onReconnect(boolean reStartSuccess) {
                if (reStartSuccess) {
                    mLiveInfoView.setLiveConnectType(LiveInfoView.LIVE_RECONNECT_SUCCEED_TYPE);
                } else {
                    mLiveInfoView.setLiveConnectType(LiveInfoView.LIVE_RECONNECT_FAILED_TYPE);
                }
            }

            @Override
            public void onLiveRateUpdate(int fps, int rate) {
                mLiveInfoView.setLiveFps(fps + "fps");
                mLiveInfoView.setLiveRate(rate / 1000 + "KB/s");
            }

            @Override
            public void onVolumeUpdate(int max) {
                mLiveAudioView.setMicrophoneSize(max);
            }

        });
        txLiveHelper.setTxLiveListener(new ITXLive() {
            @Override
            public void onTXLiveStarted() {
                mLiveInfoView.setLiveStatus(getString(R.string.Label_Living));
                mLiveInfoView.setLiveConnectType(LiveInfoView.LIVE_CONNECT_SUCCEED_TYPE);
                mLiveInfoView.startTime();
                mLiveSetView.setDefaultMusic(0, false);
            }

            @Override
            public void onTXLiveStopped() {
                isLiving = false;
            }

            @Override
            public void onTXConnectFailed() {
                mLiveInfoView.setLiveConnectType(LiveInfoView.LIVE_CONNECT_FAILED_TYPE);
            }

            @Override
            public void onTXDisconnect() {
                mLiveInfoView.setLiveConnectType(LiveInfoView.LIVE_DISCONNECT_TYPE);
            }

            @Override
            public void onTXLiveRateUpdate(int fps, int rate) {
                mLiveInfoView.setLiveFps(fps + "fps");
                mLiveInfoView.setLiveRate(rate / 8 + "KB/s");
            }

        });
    }

    /**
     * Clears isLiving first, resets the info panel, stops the back end that matches liveType, then
     * hides the panel.
     */
    private void stopLive() {
        isLiving = false;
        mLiveInfoView.stopTime();
        mLiveInfoView.reset();
        if (liveType == LiveType.TENCENT_LIVE) {
            txLiveHelper.stopScreenCapture();
        } else {
            mLiveHelper.stopLive();
        }
        mLiveInfoLayout.setVisibility(View.GONE);
        mLiveInfoView.setVisible(false);
    }

    /**
     * 显示或隐藏智能模式控制面板，小地图显示时一律隐藏
     *
     * @param hideSidePanels 是否隐藏左右面板
     * @param noSaleMap      为 true 时隐藏全部面板
     */
    public void showPanel(boolean hideSidePanels, boolean noSaleMap) {

        // Map visibility takes precedence: an RC USB connection or a visible map hides everything.
        // Otherwise hideSidePanels true hides both panels. False puts both listeners into smart
        // mode and hides the panels unless isNeedShowPlane is set; in that case their visibility
        // is left as it was.
        boolean isReenlarge = !noSaleMap && (mapContent != null && mapContent.getVisibility() == View.VISIBLE);
        if (noSaleMap || isReenlarge) {
            fl_controlViewSmart.setVisibility(View.GONE);
            rightPanelSmart.setVisibility(View.GONE);
            leftPanelSmart.setVisibility(View.GONE);//左侧面板
            rightPanelSmart.setVisibility(View.GONE);
            return;
        }

        if (hideSidePanels){
            fl_controlViewSmart.setVisibility(View.GONE);
            leftPanelSmart.setVisibility(View.GONE);//左侧面板
            rightPanelSmart.setVisibility(View.GONE);
        }else{
            leftPanelSmartListener.setIsSmartMode(true);
            rightPanelSmartListener.setIsSmartMode(true);
            if (!isNeedShowPlane) {
                fl_controlViewSmart.setVisibility(View.GONE);
                rightPanelSmart.setVisibility(View.GONE);
                leftPanelSmart.setVisibility(View.GONE);//左侧面板
            }
        }
    }

    /**
     * Applies the current connection state with isNew false, so no preview starts here; at
     * start-up onResume starts it.
     */
    private void bindMyService() {
        wifiConnServer = GduApplication.getSingleApp().wifiConnServer;
        setConnDroneState(false, true);
    }//用于判断是否开启视频流

    /**
     * Applies a connection state to the UI and does nothing once the view is destroyed. isNew is
     * true only when connDrone reports Conn_Sucess.
     */
    private void setConnDroneState(boolean isNew, boolean isFirstOerResume) {
        if (ViewHadDestory) {
            return;
        }

        switch (GlobalVariable.connStateEnum) {
            // Disconnect. Posts map event 2, resets the preview index and fly mode, stops the
            // decoder, resets the readouts and clears the smart-function UI. An active recording
            // is stopped both on the aircraft and locally.
            case Conn_None:
                EventBus.getDefault().post(new MapControlEvent((byte) 2));
                GlobalVariable.isIrKeepingPhotoChosen = false;
                GlobalVariable.ppsspsIndex = -1;
                GetDroneInfoHelper.igoneNum = 0;
                GlobalVariable.DroneFlyMode = 1;
                surfaceViewHelper.stopDecoder();
                mLeftControlMenuView.setPlaneCompassVisibility(false);
                setTitle(getString(R.string.DeviceNoConn));
                initValues(false);

                smartFunctionsHelper.clearALGUI();

                if (chronometer.getVisibility() == View.VISIBLE) {
                    onCheckedChangeListener.stopVideo();
                    if (onCheckedChangeListener.endVideoListener != null) {
                        onCheckedChangeListener.endVideoListener.operateTranscript(null, false, true);
                    }
                }
                GlobalVariable.CheckSelfResult = 0;
                OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
                break;
            // Connect. Preview starts here only for a fresh connection while resumed; otherwise
            // onResumeSurfaceViewFunction starts it. power_drone and lastHomeState go to -1 so the
            // loop reports them again. Limits are read after 2000 ms, and the forced-upgrade check
            // runs last.
            case Conn_Sucess:
                stopConnAnim();
                usbConnButNotConnDrone = null;
                GlobalVariable.power_drone = -1;
                GlobalVariable.lastHomeState = -1;
                DroneInfoUploadHelper.getInstance().initAndCheck(this);
                setTitle(getString(R.string.DeviceConn_USB));
                RonLog2File_w.getSingle().saveData("isNew:" + isNew + "," + ActivityLifeState);
                if (isNew && ActivityLifeState == 2) {
                    RonLog.LogE("接受到 开启 视频流 ===========================");
                    surfaceViewHelper.beginPreview();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video.setEnabled(true);
                            byrdTUI();
                        }
                    }, 3000);
                }
                initValues(true);
                // 0 is View.VISIBLE.
                setVisibisiblePreView(0);
                bgNoPreViewData.setVisibility(View.GONE);
                // Over RC USB the image port is sent to the aircraft; the reply is only logged.
                if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                    GduApplication.getSingleApp().gduCommunication.changeUSBConnIMGPORT((short) GlobalVariable.UDPSocketIMGPort, new SocketCallBack() {
                        @Override
                        public void callBack(byte b, GduFrame gduFrame) {
                            RonLog.LogE("修改USB图传端口----" + b + "," + GlobalVariable.UDPSocketIMGPort);
                        }
                    });
                }
                handler.sendEmptyMessageDelayed(GetLimitData, 2000);
                if (smartFunctionsHelper != null) {
                    smartFunctionsHelper.recoverUIAndData();
                }
                forceUpgradeJudge();
                break;
            // More than one device. Panels are hidden, the preview is made invisible, readouts are
            // reset, smart-function UI is cleared and any local recording is stopped.
            case Conn_MoreOne:
                stopConnAnim();
                showPanel(true, false);
                GlobalVariable.DroneFlyMode = 1;
                mLeftControlMenuView.setPlaneCompassVisibility(false);
                setTitle(getString(R.string.Label_ConnMore));
                bgNoPreViewData.setVisibility(View.GONE);
                setVisibisiblePreView(View.INVISIBLE);
                initValues(false);

                smartFunctionsHelper.clearALGUI();
                RonLog2File.getSingle().saveData("Conn_None");
                if (chronometer.getVisibility() == View.VISIBLE) {
                    onCheckedChangeListener.stopVideo();
                }

                break;
        }
    }


    /**
     * When FirmwareUpgrade reports a forced upgrade, the dialog's only button dismisses it and
     * closes this screen.
     */
    private void forceUpgradeJudge() {
        if (FirmwareUpgrade.getInstance(mContext).isForceUpgrade()) {
            dialogUtils.createDialogWithSingleBtn(false, getString(R.string.hint_upgrade), getString(R.string.hint_upgrade_content), getString(R.string.Lable_Confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogUtils.dismissDialog();
                    finish();
                }

            });
        }
    }


    /**
     * 弹框类型：1 起飞，2 录像，3 红外连拍，0 无
     */
    private void bouncedJudge() {
        // Later checks override earlier ones: IR shooting sets 3, recording sets 2, and any state
        // other than connected sets 0. So recording plus IR shooting stops the video, and a
        // pending take-off (1) runs only when neither is active and the link is up. The layout is
        // hidden and the type reset in every case.
        if (GlobalVariable.isIrKeepingPhotoTaking) {
            mCurrentBouncedType = 3;
        }
        if (GlobalVariable.isRecording) {
            mCurrentBouncedType = 2;
        }
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            mCurrentBouncedType = 0;
        }
        switch (mCurrentBouncedType) {
            case 2:
                onCheckedChangeListener.stopVideo();
                break;
            case 1:
                takeOff();
                break;
            case 3:
                onCheckedChangeListener.stopPhoto();
                break;
        }
        bounced.setVisibility(View.GONE);
        mCurrentBouncedType = 0;
    }

    /**
     * Dispatch for the back, settings, cancel and confirm controls. Back does nothing while an
     * electronic rail or a route plan is open, and shows a toast only for the route plan.
     */
    public void onBack(View v) {
        switch (v.getId()) {
            case R.id.iv_zorroRealcontrol_back:

                if (GlobalVariable.isOpenElectronicRail || GlobalVariable.isOpenFlightRoutePlan) {
                    if (GlobalVariable.isOpenFlightRoutePlan) {
                        GduApplication.getSingleApp().toast.showMsg(getString(R.string.flight_exit));
                    }
                } else {
                    QuitZorroRealControlActivity();
                }

                break;
            case R.id.iv_zorroRealcontrol_set:
                SkipPlaneSetActivity();
                break;
            case R.id.but_zorro_bounced_cancle:
                bounced.setVisibility(View.GONE);
                break;
            case R.id.but_take_off:
                bouncedJudge();
                break;
        }
    }

    /**
     * Opens settings with request code 20 unless checkCurCameraStateAvailable() is true, a stream
     * is running or a smart function is active. An active recording or IR shooting asks for
     * confirmation instead. isOpen blocks repeat taps for 1000 ms. Opening settings stops the
     * preview and disables the record button.
     */
    private void SkipPlaneSetActivity() {
        if (onCheckedChangeListener.checkCurCameraStateAvailable()) {
            return;
        }
        if (isLiving) {
            liveJudge();
            return;
        }
        if (!isOpen) {
            if (JudgeSmartMode(Dialog_Type)) {
                if (3 == tag) {
                    mCurrentBouncedType = 2;
                    reminderBounced(getString(R.string.Label_stopRecordAndSave));
                } else if (GlobalVariable.isIrKeepingPhotoTaking) {
                    mCurrentBouncedType = 3;
                    reminderBounced(getString(R.string.Label_stopTakePhotosAndSave));
                } else {
                    Intent intent = new Intent(this, PlaneSetActivity.class);
                    intent.putExtra(PlaneSetActivity.TAG, 1);
                    startActivityForResult(intent, 20);
                    overridePendingTransition(R.anim.set_activity_in, R.anim.set_activity_out);
                    surfaceViewHelper.stopPreview();
                    video.setEnabled(false);
                }
                isOpen = true;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isOpen = false;
                }
            }, 1000);

        }
    }

    /**
     * 退出飞控界面
     */
    private void QuitZorroRealControlActivity() {
        // Runs the same camera and live checks as settings, then smartModeJudge decides whether to
        // leave.
        if (onCheckedChangeListener.checkCurCameraStateAvailable()) {
            return;
        }
        if (isLiving) {
            liveJudge();
            return;
        }
        smartModeJudge();
    }

    /**
     * Finishes only when no smart function, no recording (tag 3) and no IR shooting on a connected
     * aircraft is active; otherwise it shows a prompt. The static isUnLocked and isSwitchMap are
     * reset before finishing.
     */
    private void smartModeJudge() {
        if (JudgeSmartMode(Dialog_Type)) {
            if (3 == tag) {
                reminderBounced(getString(R.string.Label_stopRecordAndSave));
            } else if (GlobalVariable.isIrKeepingPhotoTaking && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                reminderBounced(getString(R.string.Label_stopTakePhotosAndSave));
            } else {
                isUnLocked = false;
                UavStaticVar.isSwitchMap = false;
                finish();
            }
        }

    }


    /**
     * Single-button notice shown instead of leaving while a stream is running.
     */
    private void liveJudge() {
        dialogUtils.createDialogWithSingleBtn(getString(R.string.Label_Live_tip), getString(R.string.Label_Live_Quit_tip), getString(R.string.Label_Sure));
    }


    /**
     * 设置 toast和 dialog 信息（智能模式下）
     * @param typeFlag 提示方式
     * @return 不在智能模式时返回 true
     */
    public boolean JudgeSmartMode(int typeFlag) {
        // A null type, NONE or any unlisted type allows the action and returns true. Each listed
        // smart type shows its own dialog or toast and returns false. Enabled_Type returns false
        // with no prompt.
        if (GlobalVariable.algorithmType == null )
            return true;

        switch (GlobalVariable.algorithmType) {
            case Surrond_GPS:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopFixedPointAround));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_FixedPointAround_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            case Gesture:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopGesture));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_gesture_photo_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            case Track_VIDEO:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopFollowSnap));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Follow_Snap_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            case Surrond_IMG:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopSmartAround));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_Around_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            case Vertical_pull:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopVerticalTensile));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_VerticalTensile_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            case Inverted_Photo:
                if (typeFlag == Dialog_Type) {
                    initDialog(getString(R.string.Label_goOperation_StopInvertedAutodyne));
                } else if (typeFlag == Toast_Type) {
                    GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_InvertedAutodyne_hint));
                } else if (typeFlag == Enabled_Type) {
                }
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * One-button black dialog with left-aligned content. Both of its button callbacks are empty.
     */
    private void initDialog(String content) {

        BlackGeneralDialog dialog = new BlackGeneralDialog(ZorroRealControlActivity.this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {

            }

            @Override
            public void negativeOnClick() {

            }
        };
        dialog.setOnlyButton();
        dialog.setTitleText(getString(R.string.Label_hint));
        dialog.setPositiveButtonText(R.string.Label_IKnow);
        dialog.setContentGravity(Gravity.LEFT);
        dialog.setContentText(content);
        dialog.show();
    }

    public static boolean isSHOWQUICKLYPREIVRE = false;


    /**
     * Only Conn_Sucess returns true. More than one device shows its own toast, and every other
     * state shows the not-connected toast.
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
     * Tracking is refused in pose mode (flyMode 0) and in sport mode (DroneFlyMode 0), both with
     * the same message.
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
     * Swaps map and video with an animation lasting `time` ms. The height falls back to the window
     * width when screenRealHeight is below 10. isShowMap flips only at animation end; the
     * fragment's route line, map UI and track overlay then follow it.
     */
    public void switMapAndVideo(int time) {
        if (isAnimationing) return;
        int height = GlobalVariable.screenRealHeight;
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
                        isShowMap = !isShowMap;
                        mapVideoSwitchHelper.setFull2Window(isShowMap);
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
     * Passes the inverse of isShowMap and the right-side views to whichever map fragment the
     * coordinate system created.
     */
    private void MapUISet() {
        if(type == GPSType.GCJ02){
            fragmentMapGuide.setHideOrShowUI(!isShowMap, includeRight, rl_right_menue);
        }else{
            fragmentMapGoogle.setHideOrShowUI(!isShowMap, includeRight, rl_right_menue);
        }

    }

    /**
     * In standby (1) or state -1 the command is refused, with a toast only when the aircraft is
     * locked. Any other state goes on to AutoReturn.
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

    /**
     * Needs a connection and refuses while storage is being formatted; otherwise it switches
     * between photo and video.
     */
    private void onClickTakePhoto2VideoEvent() {
        if (!checkDeviceState()) return;
        if (GlobalVariable.isFormating) {
            dialogUtils.Toast(getString(R.string.Label_Formatting));
            return;
        }
        onCheckedChangeListener.switchPhoto();
    }

    /**
     * State 3 (landing) shows the break-land tip. State 1 starts the take-off checks. Any other
     * state asks the user to confirm a vertical landing.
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

    /**
     * Shows the tip and starts an endless back-and-forth slide of 20 px to the left, lasting 1000
     * ms per leg, with an overshoot tension of 8.
     */
    private void animationTip(TextView imageView, boolean isShow) {
        if (isShow) {
            imageView.setVisibility(View.VISIBLE);
            ObjectAnimator translate = ObjectAnimator.ofFloat(imageView, "translationX", new float[]{0.0F, -20.0F});
            translate.setDuration(1000L);
            translate.setInterpolator(new OvershootInterpolator(8));
            translate.setRepeatCount(ValueAnimator.INFINITE);
            translate.setRepeatMode(ValueAnimator.REVERSE);
            translate.start();
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the vision-type selector only when no smart function is running (JudgeSmartMode toasts
     * otherwise), the type is NONE and route planning is closed.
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
    /**
     * In the test environment the connection check is skipped, and every second press (testShow
     * even) opens the drone info dialog; presses 1, 2, 3 give settings, info, settings. Outside
     * it, a connection is required and the camera settings panel is shown.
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
            testShow++;
            if(open && testShow%2==0){
                if(showDroneInfo==null){
                    showDroneInfo = new DialogShowDroneInfo();
                }
                showDroneInfo.showDialog(this);
            }else{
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

    //一键起飞
    private void oneKeyTakeOff() {
        // Below 21 % battery an info dialog blocks take-off. Otherwise the confirm layout appears
        // only when neither the environment nor the magnetometer is flagged abnormal. Each single
        // flag gives its own toast, and with both flagged nothing is shown.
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
        if (!GlobalVariable.isEnvironmentAbnormal && !zorroRealControlListenerHelper.magneticAbnormal) {
            takeOffBounced();
        } else if (GlobalVariable.isEnvironmentAbnormal && !zorroRealControlListenerHelper.magneticAbnormal) {
            GduApplication.getSingleApp().show(getString(R.string.can_no_fly));
        } else if (!GlobalVariable.isEnvironmentAbnormal && zorroRealControlListenerHelper.magneticAbnormal) {
            GduApplication.getSingleApp().show(getString(R.string.state_inspection_waring));
        }
    }

    /**
     * State 1 confirms a vertical landing with centred text. State 2 confirms the one-key return
     * with left-aligned text; its reply swaps the icon on success or shows the error toast on
     * failure.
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
                                if (what == 0x00) {
                                    handler.obtainMessage(REPLACE_BACK_ICON).sendToTarget();
                                } else {
                                    String err = getString(R.string.Label_Return2Home_ERR);
                                    handler.obtainMessage(SHOWTOAST, err).sendToTarget();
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

        if (state == 1) {
            blackGeneralDialog.setPositiveButtonText(getString(R.string.Dialog_ZorroRealControl_ConfirmButton_Vertical_landing));
            blackGeneralDialog.setContentGravity(Gravity.CENTER);
        } else {
            blackGeneralDialog.setPositiveButtonText(getString(R.string.Dialog_ZorroRealControl_ConfirmButton_Auto_return));
            blackGeneralDialog.setContentGravity(Gravity.LEFT);
        }
        blackGeneralDialog.show();
    }

    /**
     * Wi-Fi, when unlocked or in the test environment: isNeedShowPlane becomes true unless both
     * panels are currently visible, in which case they are hidden and it becomes false. RC USB: it
     * is set to true and the panels are hidden.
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

    //改变云台角度
    private void changRoll(boolean variety) {
        // Steps the roll by 1 and clamps it to -30..30; at 30, plus stays 30 and the value is
        // still sent. tv_value, iv_minus and iv_plus are bound in showPopCreat, which must have
        // run first.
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

    /**
     * Above 40 the count is hidden and a different icon is shown. Below 8 the count turns red. 8
     * to 11 sets the warning flag and toasts only while isToastGPS is false. 12 or more is shown
     * as normal.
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

    /**
     * Ignored while the RC USB link is down. At 20 or less the warning flag is set, the text turns
     * red and the low icon is used.
     */
    private void getControlVoltageToSetUI(Message msg) {
        if (GlobalVariable.RC_usb_hadConn == 0) {
            return;
        }
        int voltage_remote_control = (int) msg.obj;
        tvElectricityControl.setText(voltage_remote_control + "%");
        if (voltage_remote_control <= 20) {
            GlobalVariable.isShowRemoteControl = true;
            tvElectricityControl.setTextColor(Color.RED);
            iv_remote_rc.setImageResource(R.drawable.top_remot_rc_low);

        } else {
            GlobalVariable.isShowRemoteControl = false;
            iv_remote_rc.setImageResource(R.drawable.top_remot_rc);
        }
    }

    /**
     * 16 to 30 is shown as low, 31 to 100 as normal, and above 100 as N/A. 15 or below matches
     * none of these. While a low latch is set, each message toggles the text between transparent
     * and red; the loop posts on every pass at that level, so 12 blinks about once per second.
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

    /**
     * Click dispatch for the controls registered in initLisenter and showPopCreat.
     */
    @Override

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_smart_icon:    //智能功能
                this.initSmartMode();
                break;
            // The title opens the state screen unless a GPS or video track is running. Outside the
            // test environment a connection is required first.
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
            // Hides the small window (the map when isShowMap is true, otherwise the preview) and
            // shows the compass in its place.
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
            // Sends the break command only during a return (backState 2) or a landing (state 3);
            // the reply is ignored.
            case R.id.but_breakBackModel:
                if (GlobalVariable.backState ==2 ||
                        GlobalVariable.droneFlyState == 3){
                        GduApplication.getSingleApp().gduCommunication.breakBackModel(new SocketCallBack() {
                            @Override
                            public void callBack(byte what, GduFrame msg) {

                            }

                        });
                }
                break;
            // Setting isSHOWQUICKLYPREIVRE keeps onPause from stopping the preview. A RESULT_OK
            // from this screen reloads the cover thumbnail.
            case R.id.iv_cover:         //首页预览
                ZorroRealControlActivity.isSHOWQUICKLYPREIVRE = true;
                Intent showvideo = new Intent(this, QuicklyPreviewActivity.class);
                startActivityForResult(showvideo, REQUST_GODOQUICKPREVIW);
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

    /**
     * Reminder弹出框
     */
    private void reminderBounced(String string) {
        // Reuses the take-off layout with a "Sure" button. What confirm does depends on
        // mCurrentBouncedType, which bouncedJudge works out again.
        TakeOff.setText(getResources().getText(R.string.Label_Sure));
        tvBouncedTitle.setText(getString(R.string.Label_hint));
        tvBouncedContent.setText(string);
        bounced.setVisibility(View.VISIBLE);
    }//为0时就提示，1时就是起飞

    /**
     * 一键起飞dialog
     */
    private void takeOffBounced() {
        // Sets type 1 before showing the layout, so bouncedJudge runs takeOff on confirm unless
        // recording or IR shooting overrides it.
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
        // Hides the confirm layout and sends the one-key take-off; only a failure reply gives
        // feedback, as a toast.
        isTakeOff = true;
        bounced.setVisibility(View.GONE);
        GduApplication.getSingleApp().gduCommunication.oneKeyFly(new SocketCallBack() {
            @Override
            public void callBack(byte result, GduFrame frame) {
                if (result != 0)
                    handler.obtainMessage(SHOWTOAST, getString(R.string.Label_TALEOFF_ERR)).sendToTarget();
            }
        });
    }

    /**
     * 垂直下降
     */
    private void verticalLanding() {
        // Acts only when unlocked. Success swaps the break icon to landing; failure shows a toast.
        if (isUnLocked) {
            GduApplication.getSingleApp().gduCommunication.verticalLanding(new SocketCallBack() {
                @Override
                public void callBack(byte result, GduFrame frame) {
                    if (result == 0)
                        handler.obtainMessage(REPLACE_LAND_ICON).sendToTarget();
                    else {
                        handler.obtainMessage(SHOWTOAST, getString(R.string.Label_OneKeyDown_ERR)).sendToTarget();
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
        // Locked aircraft only get a toast. While returning, the break tip appears; while landing,
        // a toast; otherwise the return confirmation dialog.
        if (isUnLocked) {
            if (GlobalVariable.backState == 2) {
                GduApplication.getSingleApp().show(getString(R.string.Toast_main_o2_state_self_motion_reture));
                btn_BreakBack.setImageResource(R.drawable.selector_break_back);
                animationTip(tv_break_tip, true);
                tv_break_tip.setText(getString(R.string.break_return_tip));
            } else {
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
     * Resets the shared globals through GlobalVariable.init() first. The -1 sentinels then make
     * the next loop pass post every reading again. When connected, the control hand is requested.
     * When disconnected, readouts show N/A and warnings, latches and counters are cleared.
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
        if (isConnected) {
            if (GduApplication.getSingleApp().controlServer != null) {
                GduApplication.getSingleApp().controlServer.getControlHand(new UICallBack() {
                    @Override
                    public void cb(int requsetCode, Object object) {
                        if (requsetCode == 0) {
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

    /**
     * Runs on the loop thread. Pose mode (flyMode 0) is announced once per entry and clears
     * lastDroneFlyMode, so leaving pose announces again. For example, flyMode 0 gives the pose
     * sound; flyMode 1 with DroneFlyMode 1 next gives the standard sound and map event 4.
     */
    private void showFlightMode() {
        if (lastFlyModel != GlobalVariable.flyMode && GlobalVariable.flyMode == 0) {
            lastFlyModel = GlobalVariable.flyMode;
            lastDroneFlyMode = -1;
            GduApplication.getSingleApp().wifiConnServer.playSound(WifiConnServer.MUSIC_POSE_MODE);
            EventBus.getDefault().post(new MapControlEvent((byte) 4));
            GduApplication.getSingleApp().show(getString(R.string.Label_ModelPose));
            showFlightModeOnUi(FlightMode.POSE);
        } else if (GlobalVariable.flyMode != 0) {
            lastFlyModel = GlobalVariable.flyMode;
            if (lastDroneFlyMode != GlobalVariable.DroneFlyMode) {
                lastDroneFlyMode = GlobalVariable.DroneFlyMode;
                if (GlobalVariable.DroneFlyMode == 0) {

                    GduApplication.getSingleApp().wifiConnServer.playSound(WifiConnServer.EXERCISE_MODE);

                    EventBus.getDefault().post(new MapControlEvent((byte) 3));
                    showFlightModeOnUi(FlightMode.SPORT);

                } else {
                    GduApplication.getSingleApp().wifiConnServer.playSound(WifiConnServer.STANDARD_MODE);

                    EventBus.getDefault().post(new MapControlEvent((byte) 4));
                    showFlightModeOnUi(FlightMode.NORMAL);

                }
            }
        }
    }

    /**
     * Called from the loop thread, so the menu change is posted to the handler. Smart track is
     * enabled only in normal mode.
     */
    private void showFlightModeOnUi(final FlightMode flightMode) {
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

    /**
     * EventBus handler on the main thread. A successful connection also redraws the gimbal angle,
     * refreshes the camera controls and requests the camera arguments again.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void connDrone(EventConnState connStateEnum) {
        setConnDroneState(connStateEnum.connStateEnum == ConnStateEnum.Conn_Sucess, false);
        if (connStateEnum.connStateEnum == ConnStateEnum.Conn_Sucess) {
            view_clound_angle.setCloundAngle(GlobalVariable.HolderPitch * 1.0f / -100.0f);
            showCameraControl();
            GduApplication.getSingleApp().gduCommunication.getCameraArgs(onCheckedChangeListener.stroageCallback);
        }
    }

    /**
     * Closes this screen when a RealControlLifeEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void finishAcivity(RealControlLifeEvent realControlLifeEvent) {
        finish();
    }

    /**
     * Clears the obstacle display when obstacle avoidance is reported closed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void ObstacleStateEvent(ObstacleStateEvnet evnet) {
        if (!evnet.isOpen) {
            obstacleHelper.clearShowAbstacle();
        }
    }

    /**
     * Reconfigures the preview decoder with the new resolution index, if the helper exists.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void ChangeDPIEvent(ChangeDPIEvent event) {
        if (surfaceViewHelper != null)
            surfaceViewHelper.reSetDecoderConfig((byte) event.dpiIndex);
    }

    /**
     * Re-renders height and distance after a unit change; -1 means the value is not known yet and
     * is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void unitChange(ChangeUnitEvent event) {
        if (lastFlightHeight != -1) {
            tvHight.setText(String.valueOf(RonStringUtils.disValue2String(df, lastFlightHeight / 100f, false)));
        }
        if (GlobalVariable.flyDistance != -1) {
            tvDis.setText(String.valueOf(RonStringUtils.disValue2String(df, GlobalVariable.flyDistance / 100.0f, false)));
        }
    }

    /**
     * Standby (1) or state -1 counts as on the ground; any other state counts as flying. The menu
     * status and the take-off/landing icon follow.
     */
    private void droneHadFly() {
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

    /**
     * Cleanup is skipped for an abnormal boot. Setting ActivityLifeState to 0 ends the polling
     * loop. Callbacks are removed by command byte, the EventBus registration is dropped and the
     * helpers are destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BBLog.LogI("zorro", "onDestroy");

        if (!isThisNormalBoot)
            return;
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
        GlobalVariable.timerPhotoNum = 5;
        GlobalVariable.time = 2;
        ActivityLifeState = 0;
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
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 36);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 18);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 38);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 80);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 50);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) -43);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) -94);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 57);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 48);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 119);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 91);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 0x1c);
        if (txLiveHelper != null) {
            txLiveHelper.destroy();
        }
    }

    /**
     * Skipped unless isNormalBoot. The first call schedules the map. onResumeVariableSet sets
     * ActivityLifeState to 2 before the preview step. CanDelayExit, which makes onBackPressed
     * ignore presses, is cleared 1000 ms later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RonLog.LogE("onResume");
        if (!GlobalVariable.isNormalBoot) return;
        if (!MapHadShow) {
            handler.sendEmptyMessageDelayed(SHOW2MAP, 500);
            MapHadShow = true;
        }
        isStartShare = false;

        onResumeFunction();
        onResumeVariableSet();
        onResumeSurfaceViewFunction();

        onResumeSmartModel();
        // Paired with unregisterListener in onPause, so orientation events only arrive while
        // resumed.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalVariable.CanDelayExit = false;
            }
        }, 1000);
    }

    /**
     * Reacts only when the smart-mode setting changed elsewhere: it switches the menu mode, shows
     * the compass for classic mode when connected, and re-runs showPanel. The menu and, in smart
     * mode, the compass are then resumed.
     */
    private void onResumeSmartModel() {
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

    /**
     * Runs only when the preview is hidden, its surface is unavailable or the decoder is not
     * initialised. Preview starts only when connected, and the record button is enabled 3000 ms
     * later.
     */
    private void onResumeSurfaceViewFunction() {
        if (!(surfaceView.getVisibility() == View.VISIBLE && surfaceView.isAvailable() && surfaceViewHelper.isDecoderHadInit())) {
            RonLog.LogE("切换onResumeSurfaceViewFunction =====");
            if (surfaceView != null && surfaceviewVisibililyIsEnable)
                setVisibisiblePreView(View.VISIBLE);
            surfaceviewVisibililyIsEnable = true;
            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                surfaceViewHelper.beginPreview();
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

    /**
     * Marks the screen resumed for the loop and shows the voice-control button only when that
     * feature is on.
     */
    private void onResumeVariableSet() {
        ActivityLifeState = 2;
        GlobalVariable.stopPreViewByUser = false;
        if (UavStaticVar.isOpenVoiceControl) {
            mIv_VoiceControl.setVisibility(View.VISIBLE);
        } else {
            mIv_VoiceControl.setVisibility(View.GONE);
        }
    }

    /**
     * Resume steps that do not depend on the connection: navigation bar, grid, obstacle view,
     * camera listener, toast and gimbal angle view.
     */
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

    /**
     * Stops the USB-waiting animation and its dialog, if one exists.
     */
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
        // The grid is shown unless the saved setting is false; it defaults to shown.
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

    /**
     * Presses are ignored while CanDelayExit is set, or while an electronic rail is open with
     * isShowMap true. Otherwise they take the same path as the back icon.
     */
    @Override
    public void onBackPressed() {
        if (!GlobalVariable.CanDelayExit) {
            if (!(GlobalVariable.isOpenElectronicRail && isShowMap)) {
                onBack(findViewById(R.id.iv_zorroRealcontrol_back));
            }
        }
    }

    /**
     * Skipped unless isNormalBoot. ActivityLifeState 3 stops the loop's telemetry work. When quick
     * preview was opened, the preview keeps running and is not hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        RonLog.LogE("onPause");
        if (!GlobalVariable.isNormalBoot) {
            return;
        }
        mSensorManager.unregisterListener(this);
        ActivityLifeState = 3;
        if (surfaceViewHelper != null && !isSHOWQUICKLYPREIVRE) {
            surfaceViewHelper.onPause();
        }

        GduApplication.getSingleApp().toast.onPause();
        if (obstacleHelper != null) {
            obstacleHelper.onPause();
        }
        mLeftControlMenuView.onPause();
        if (isSMartModel) {
            compassView_Smart.onPause();
        }
        if (!isSHOWQUICKLYPREIVRE) {
            GlobalVariable.stopPreViewByUser = true;
        }

        if (surfaceView.getVisibility() != View.VISIBLE) {
            surfaceviewVisibililyIsEnable = false;
        }
        if (surfaceView != null && !isSHOWQUICKLYPREIVRE) {
            handler.sendEmptyMessageDelayed(DELAY_VISIBILITY, 300);
        }
        view_clound_angle.setOnResume(false);
    }

    /**
     * Handles at most one event per 500 ms. The azimuth plus the screen rotation is sent, negated,
     * to the menu compass, and getNorth updates the map rotation.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if ((System.currentTimeMillis() - lastTime) < 500) return;
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            onSensorChanged(event.values[0] + zoroRealControlBiz.getScreenRotationOnPhone(this));
            lastTime = System.currentTimeMillis();
            getNorth(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Wraps the azimuth so values above 180 drop by 360 (270 becomes -90), then adds the screen
     * rotation.
     */
    private void getNorth(SensorEvent event) {
        float angle = event.values[0] % 360;
        if (angle > 180) {
            angle = angle - 360;
        }
        GlobalVariable.mapRotate = angle + zoroRealControlBiz.getScreenRotationOnPhone(this);
    }

    public void onSensorChanged(float s) {
        mLeftControlMenuView.onSensorChanged(s * (-1.0f));
    }

    /**
     * Empty, so the calls from showMap and the swap animation have no effect.
     */
    public void showHolderScrollView(boolean flag, boolean home) {

    }

    /**
     * Request codes 32973 and 64206 return at once. Quick preview reloads the cover on RESULT_OK.
     * For other requests with RESULT_OK, main_jump_type selects upgrade (4), gimbal calibration
     * (4134) or live (5); anything else, including a missing extra (-1), opens the roll adjustment
     * panel. A RESULT_OK from the magnetometer screen therefore also opens that panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 32973 || requestCode == 64206) {
            return;
        }
        //获取视频和图像照片
        if (requestCode == REQUST_GODOQUICKPREVIW) {
            if (resultCode == Activity.RESULT_OK) {
                getImgVideoData();
            }
            return;
        }
        if (requestCode == REQUST_QUICKGORECTIFY) {
            handler.sendEmptyMessageDelayed(REQUST_QUICKGORECTIFY, 3000);
        }
        if (resultCode == Activity.RESULT_OK) {
            int mainJumpTo = -1;
            if (data != null)
                mainJumpTo = data.getIntExtra("main_jump_type", -1);
            //判断升级后跳转到哪里去
            switch (mainJumpTo) {
                case 4:
                    jumpToUpgrade(data);
                    break;
                case 4134:
                    beginCheckCloud();
                    break;
                case 5:
                    if (UavStaticVar.isOpenVideoLive) {
                        liveType = (LiveType) data.getSerializableExtra("live_type");
                        rtmpUrl = (String) data.getSerializableExtra("RTMPURL");
                        openTxVideoLive(liveType, rtmpUrl);
                    }
                    break;
                default:
                    showPopCreat();
                    break;
            }
        }
    }

    /**
     * Registers the progress callback, shows "calibrating" after 1000 ms and sends the check
     * command. A failed send posts state 4, which offers a retry.
     */
    private void beginCheckCloud() {
        checkCloudNum = 0;

        Message message = handler.obtainMessage(4134, 1);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x1c, checkCallback);
        handler.sendMessageDelayed(message, 1000);
        GduApplication.getSingleApp().gduCommunication.setCloundCheck((byte) 1, new SocketCallBack() {
            @Override
            public void callBack(byte errorCode, GduFrame recv) {
                //命令发送失败时通知处理
                if (errorCode != 0) {
                    handler.obtainMessage(4134, 4).sendToTarget();
                }
            }
        });
    }

    /**
     * TENCENT_LIVE hides the audio view, starts capture with the microphone on and hides the music
     * settings. Other types create a manager on the generic helper, start it through startLive and
     * show those settings.
     */
    private void openTxVideoLive(LiveType liveType, String rtmpUrl) {
        if (liveType == LiveType.TENCENT_LIVE) {
            mLiveAudioView.setVisibility(View.GONE);
            txLiveHelper.startScreenCapture(rtmpUrl);
            mLiveInfoLayout.setVisibility(View.VISIBLE);
            isLiving = true;
            mLiveInfoView.setVisible(true);
            mLiveInfoView.setLiveStatus(getString(R.string.Label_Preparing));
            mLiveSetView.setvibility(false);
            txLiveHelper.setOpenMicro(true);
        } else {
            mLiveAudioView.setVisibility(View.VISIBLE);
            mLiveHelper.createLiveManager(liveType);
            LiveInfo liveInfo = new LiveInfo();
            liveInfo.setRtmpUrl(rtmpUrl);
            startLive(liveInfo);
            mLiveSetView.setvibility(true);
        }
    }

    /**
     * Shows the roll adjustment panel. The start value is HolderSmallRoll minus 30, so 25 gives
     * -5, and changRoll steps from there. Its buttons are routed to onClick.
     */
    private void showPopCreat() {
        in_clound_adjust.setVisibility(View.VISIBLE);
        iv_minus = (ImageView) findViewById(R.id.iv_minus);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
        tv_value = (TextView) findViewById(R.id.tv_value);
        //设置初始角度影响下次角度调节
        int currentAngle = GlobalVariable.HolderSmallRoll - 30;
        tv_value.setText(String.valueOf(currentAngle));
        currentRollValue = (byte) (GlobalVariable.HolderSmallRoll - 30);
        ImageView dismiss = (ImageView) findViewById(R.id.iv_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                in_clound_adjust.setVisibility(View.GONE);
            }
        });
        iv_minus.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
        tv_value.setOnClickListener(this);
    }

    /**
     * The first call creates the container, the swap helper and the fragment that matches the
     * coordinate system, and hides the obstacle radar. Every call then sets the swap helper to
     * full.
     */
    private void showMap() {
        if (mapContent == null) {
            isShowMap = true;
            mapContent = (FrameLayout) findViewById(R.id.frame_map_content);
            mapContent.setVisibility(View.VISIBLE);
            mapVideoSwitchHelper = new MapVideoSwitchHelper(this, mapContent, surfaceView);
            if (type == GPSType.GCJ02) {
                fragmentMapGuide = new GuideMapFragment();
                getFragmentManager().beginTransaction().add(R.id.frame_map_content, fragmentMapGuide).commit();
            } else {
                fragmentMapGoogle = new GoogleMapFragment();
                getFragmentManager().beginTransaction().add(R.id.frame_map_content, fragmentMapGoogle).commit();
            }
            showHolderScrollView(false);
            mRl_showBarrier.setVisibility(View.GONE);
        }
        mapVideoSwitchHelper.setFull2Window(true);
    }

    /**
     * Shows the transport delay toast only in the test environment.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void wifiDelayEvent(WifiDelayEvent event) {
        if (UavStaticVar.isOpenTextEnvironment) {
            GduApplication.getSingleApp().toast.showMsg(getString(R.string.transport_delay));
        }
    }

    /**
     * Apart from re-hiding the navigation bar, it only runs in the test environment, building
     * debug readouts from the shared values. Its extra views are bound on first use.
     */
    private void test() {
        //隐藏虚拟按键
        if (UavStaticVar.isHasNavigationBar) {
            if (a % 3 == 0) {
                ToolManager.setHideVirtualKey(getWindow());
            }
        }
        if (!UavStaticVar.isOpenTextEnvironment) {
            return;
        }

        mArlinkSB.delete(0, mArlinkSB.length());
        mArlinkSB.append("有效性：" + (GlobalVariable.arlink_dataValid == 0 ? "有效" : "无效"));
        mArlinkSB.append("  链路状态：");
        switch (GlobalVariable.arlink_linkStatus) {
            case 0:
                mArlinkSB.append("未连接");
                break;
            case 1:
                mArlinkSB.append("已连接");
                break;
            case 2:
                mArlinkSB.append("对频中");
                break;
            case 3:
                mArlinkSB.append("接收到信息，但是ID 不匹配");
                break;
        }
        mArlinkSB.append("  图传状态：");
        switch (GlobalVariable.arlink_imgStatus) {
            case 0:
                mArlinkSB.append("未接收到图像");
                break;
            case 1:
                mArlinkSB.append("图像收发正常");
                break;
            case 2:
                mArlinkSB.append("待发送图像数据太多");
                break;
        }
        mArlinkSB.append("  地面端信号质量：" + GlobalVariable.arlink_grdSignalQuality);
        mArlinkSB.append("  天空端信号质量：" + GlobalVariable.arlink_skySignalQuality);
        mArlinkSB.append("  地面端A路信号接收能量：" + GlobalVariable.arlink_grdAEnergy);
        mArlinkSB.append("  地面端B路信号接收能量：" + GlobalVariable.arlink_grdBEnergy);
        mArlinkSB.append("  天空端A路信号接收能量：" + GlobalVariable.arlink_skyAEnergy);
        mArlinkSB.append("  天空端B路信号接收能量：" + GlobalVariable.arlink_skyBEnergy);

        if (tv_noiseQuality == null) {
            tv_noiseQuality = (TextView) findViewById(R.id.tv_NoiseQuality);
            tv_wifiQuality = (TextView) findViewById(R.id.tv_WifiQuality);
            tv_lostPacent = (TextView) findViewById(R.id.tv_lostPacent);
            tv_rcHadGetPreView = (TextView) findViewById(R.id.tv_rcHadGetPreView);
            tv_speed = (TextView) findViewById(R.id.tv_speed);
            tv_agps = (TextView) findViewById(R.id.tv_agps);
            mTv_lat2lon = (TextView) findViewById(R.id.tv_shang_lat2lon_text_info);
            mTv_arlinkStatus = (TextView) findViewById(R.id.tv_arlink);
        }

        a++;
        if (a % 10 == 0) {
            a = 0;
        }
        mTv_arlinkStatus.setText(mArlinkSB.toString());

        String time = TimeUtil.getCurrentTime();
        String flyTime = TimeUtil.getTimeString(GlobalVariableTest.FlyTimeOnSky * 1000);
        mTv_lat2lon.setText("经度:" + GlobalVariable.GPS_Lon + ",纬度:" + GlobalVariable.GPS_Lat +
                ",时间: " + time + " 飞行时间 " + flyTime + "\n" +
                "飞行模式:" + (int) GlobalVariable.flyMode + ",X:" + (int) GlobalVariable.xekf_VelX +
                ",Y:" + (int) GlobalVariableTest.y_velocity + ",Z:" + (int) GlobalVariable.xekf_VelD +
                ",Speed:" + (Math.sqrt(GlobalVariableTest.y_velocity * GlobalVariableTest.y_velocity +
                GlobalVariable.xekf_VelX * GlobalVariable.xekf_VelX)) +
                "\n限距:" + (int) GlobalVariable.limitDiatsnce + ",限高:" + (int) GlobalVariable.limitHeight + ",飞机状态:" + (int) GlobalVariable.droneFlyState +
                "\n添加队列ERR:" + GlobalVariableTest.addDataQueueErrAndSize + "");
        tv_wifiQuality.setText("图传接受包数:" + GlobalVariableTest.num_GetImgChannel);
        tv_noiseQuality.setText("Home点状态:" + (int) GlobalVariableTest.gimbal_status);

        // Loss ratio is (sent - received) / sent; for example, 200 sent and 190 received shows 5%.
        tv_rcHadGetPreView.setText("Send:" + GduUDPSocket.sendNUM + ",Get" + GduUDPSocket.receiverNum + "  " +
                (df1.format((float) (GduUDPSocket.sendNUM - GduUDPSocket.receiverNum) / GduUDPSocket.sendNUM)));
        tv_speed.setText("码流:" + GlobalVariableTest.receiverDataLength + "k/s");
        switch (GlobalVariable.testAgps) {
            case 0:
                //指令发送失败
                tv_agps.setText("指令发送失败");
                break;
            case 1:
                //有效
                tv_agps.setText("有效");
                break;
            case 2:
                //下载失败
                tv_agps.setText("下载失败");
                break;
            case 3:
                //上传失败
                tv_agps.setText("上传失败");
                break;
            case 4:
                //其它
                tv_agps.setText("其它");
                break;
            case 5:
                //发送指令成功但飞机反馈失败或者超时未收到反馈
                tv_agps.setText("发送指令成功但飞机反馈失败或者超时未收到反馈");
                break;
        }

        if (surfaceViewHelper != null)
            tv_lostPacent.setText("丢包率:" + lostPacent);
        else
            tv_lostPacent.setText("丢包率:--%");

    }

    /**
     * Makes sure both directories exist first. Active video starts a .mp4 file. Inactive video
     * sets ISEXIT and stops recording. Active photo saves a .jpeg. Inactive photo does nothing.
     * Both recording branches disable the button for 2 seconds.
     */
    @Override
    public void operateTranscript(String fileName, boolean active, boolean isVideo) {
        String strDir = GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache;
        String tempDir = GduConfig.BaseDirectory + File.separator + GduConfig.ImageTempFileName;
        File dir = new File(strDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File tempfile = new File(tempDir);
        if (!tempfile.exists()) {
            tempfile.mkdirs();
        }
                /*开始录像*/
        if (active && isVideo) {
            surfaceViewHelper.startVideo(fileName + ".mp4");
            YhLog.LogE("fileName=" + fileName);
            handler.obtainMessage(DELAY_END_VIDEO).sendToTarget();
        }
                /*结束录像*/
        else if (!active && isVideo) {
            GlobalVariable.ISEXIT = true;
            surfaceViewHelper.stopVideo(handler);
            handler.obtainMessage(DELAY_END_VIDEO).sendToTarget();
            YhLog.LogE("fileName=31");
        }
        /*拍照*/
        else if (active && !isVideo) {
            surfaceViewHelper.savePicTranscript(fileName + ".jpeg");
        }

    }

    /**
     * Hides the left menu and record button while the zoom camera is in full screen;
     * shrinkFullScreen restores both.
     */
    private void expandFullScreen() {
        mLeftControlMenuView.setVisibility(View.GONE);
        video.setVisibility(View.GONE);
    }

    private void shrinkFullScreen() {
        mLeftControlMenuView.setVisibility(View.VISIBLE);
        video.setVisibility(View.VISIBLE);
    }

    /**
     * Warns if an electronic rail is open, stores the type, and when isShowMap is true restores
     * the small window and swaps. It then hands the route UI to the fragment that matches the
     * coordinate system and hides the cover.
     */
    @Override
    public void select(RoutePlaneType routePlaneType) {
        checkElecFence();
        this.routePlaneType = routePlaneType;
        //之前地图显示状态
        if (isShowMap) {
            // a small window hidden with iv_click_icon comes back, so the map shows
            mapContent.setVisibility(View.VISIBLE);
            rl_click_view.setVisibility(View.VISIBLE);
            mLeftControlMenuView.setCompassVisibility(false);
            switMapAndVideo(500);
        }

        if (type == GPSType.GCJ02) {
            fragmentMapGuide.setRoutePlaneUI(routePlaneType, rl_flight_layout, img_smartIcon, this);
        } else {
            fragmentMapGoogle.setRoutePlaneUI(routePlaneType, rl_flight_layout, img_smartIcon, this);
        }
        iv_cover.setVisibility(View.GONE);
    }

    /**
     * Only shows a toast; select continues afterwards.
     */
    private void checkElecFence() {
        if (GlobalVariable.isOpenElectronicRail) {
            GduApplication.getSingleApp().toast.showMsg(getString(R.string.flight_exit_elecfenc_first));
        }
    }


    private boolean checkGimbal() {
        return true;
    }


    /**
     * Layout resource for this screen.
     */
    @Override
    public int getContentView() {
        return R.layout.activity_zorro_real_control;
    }

}
