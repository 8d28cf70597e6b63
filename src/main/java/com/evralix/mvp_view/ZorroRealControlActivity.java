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

/**
 * Activity that serves as its own click listener, sensor listener, end-video listener and
 * route-type view. Java requires it to implement every abstract method of these interfaces, such
 * as onSensorChanged and onAccuracyChanged from SensorEventListener.
 */
public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener,
        ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener, ISelectRouteTypeView{

    /**
     * These public int constants have distinct values: 996, 998, 999, 99, 120, 101, 911 and 910. A
     * new code that reuses one of these values could not be told apart from the existing one
     * wherever the values are compared.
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
     * The static fields below belong to the class, not to one activity instance. They outlive any
     * single instance and are shared by all of them, so a value left by a finished activity is
     * still there for the next one.
     */
    public static boolean isClickSwitch = true;
    public static boolean isSHOWQUICKLYPREIVRE;
    public static boolean isUnLocked;
    public static int lastRCPower;
    public static int tag = 1;
    /**
     * This view reference is held in a static field, so it stays reachable after the activity that
     * owns it is gone.
     */
    public static TextView video;
    public static int voltage;
    private boolean DroneHadFly;
    private boolean RCHadConnDrone;
    private Button TakeOff;
    private String UAVID;
    private TreeMap<Integer, Object> WarningTreeMap;
    private View bgNoPreViewData;
    private RelativeLayout bounced;
    private ImageView btn_BreakBack;
    private ImageView but_breakBackModel;
    private Button cancle;
    private boolean checkState;
    private TextView chronometer;
    private CompassView compassView_Smart;
    /**
     * A Java byte covers only -128 to 127.
     */
    private byte connState;
    private DroneFlyStateListenenrHelper droneFlyStateListenenrHelper;
    private FrameLayout flClick;
    private View fl_controlViewSmart;
    private FlightRoutePlaneHelper flightRoutePlaneHelper;
    private GoogleMapFragment fragmentMapGoogle;
    private GuideMapFragment fragmentMapGuide;
    private Thread getPlaneStateThread;
    private int heightPixels;
    private boolean iScameraShow;
    private ArrayList<MultiMediaItemBean> imageVideoData;
    private ImageView img_smartIcon;
    private RelativeLayout in_clound_adjust;
    private View includeRight;
    private boolean isAnimationing;
    private boolean isBadlyLow10;
    private boolean isBadlyLow15;
    private boolean isInArear;
    private boolean isLiving;
    private boolean isOpen;
    private boolean isRead;
    private boolean isReadHeight;
    private boolean isSMartModel;
    private boolean isSaved;
    private boolean isShow;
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
    private int landingIndex;
    private int lastFollowState;
    private int lastShowGpsLowWarnTime;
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
    private int mCurrentBouncedType;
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
    private int need2ShowDialogNum;
    private ObstacleHelper obstacleHelper;
    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    private int preDroneFlyState;
    private boolean preElectronicRail;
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
     * This counter is a byte, so incrementing it past 127 wraps to -128 instead of growing. Any
     * threshold compared against it must stay within the byte range.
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
    /**
     * These are blank finals. Java requires each one to be assigned exactly once in every
     * constructor before use, and forbids reassigning it afterwards.
     */
    private final int BOUNCED_NONE;
    private final int BOUNCED_TAKE_OFF;
    private final int BOUNCED_STOP_VIDEO;
    private final int BOUNCED_STOP_CONTINUE_PHOTO;
    private boolean isNeedShowPlane;
    private byte ActivityLifeState;
    private boolean isToastGPS;
    private DecimalFormat df;
    GPSType type;
    private final int NOPointer;
    private final int CONNECTEDGOOD;
    private final int CONNECTEDLOST;
    private final int SIZE;
    private final int LOCKED;
    private final int UNLOCK;
    private final int ISSHOWSTICK;
    /**
     * Unlike the constants around it, EMPTY is not final and can be reassigned at runtime.
     */
    private int EMPTY;
    private final int FOLLOWSTATE;
    private final int UNDERWAY;
    private final int INTERRUPT;
    private final int LOSE;
    private final int END;
    private final int TVAIRCRAFT;
    private final int TV_DIS;
    /**
     * These byte constants are limited to the range -128 to 127.
     */
    private final byte RCBATTERY;
    private final byte HOLDERPITCH;
    private final byte SKYQUALITY;
    private final byte GROUNDQUALITY;
    private final int REQUST_GODOQUICKPREVIW;
    private final int REQUST_QUICKGORECTIFY;
    private final int ONEKEYLOCK;
    private final int WHATBREAKBACKMODEL;
    private final int GetLimitData;
    private final int Need2Magnetometer;
    private final int REPLACE_LAND_ICON;
    private final int DRONEFLYING;
    private final int SHOW2MAP;
    private boolean MapHadShow;
    public final int GPSWEAKTIP;
    private final int DELAY_END_VIDEO;
    private final int SHOW_LOW_BATTERY_RETURN_DIALOG;
    private int checkCloudNum;
    /**
     * This count is a byte, so it wraps from 127 to -128 on overflow.
     */
    private byte SKYQUALITY_NUM;
    /**
     * This handler is public, so code outside this class can post messages or runnables to it.
     */
    public Handler handler;
    float lastSize;
    private SurfaceViewHelper.OnSurfaceViewListener onSurfaceViewListener;
    private SocketCallBack lowBatteryReturnCallback;
    private SocketCallBack headOrientationCallback;
    private int Dialog_Type;
    private int Toast_Type;
    private int Enabled_Type;
    int testShow;
    /**
     * This roll value is stored as a signed byte, which holds only -128 to 127.
     */
    private byte currentRollValue;
    private int lastSatellite;//记录上次卫星数
    private SocketCallBack rcStateCallback;
    int numTime;
    private int lastFlightHeight;//上一次无人机高度
    private byte lastFlyModel;
    private byte lastDroneFlyMode;
    private int faileState;
    private final int SETCOLOR_HEIGHT;
    private final int SETCOLOR_DISTANCE;
    private Runnable getPlaneStateRun;
    private boolean surfaceviewVisibililyIsEnable;
    /**
     * This timestamp is a long. Comparing it with the current time in milliseconds does not
     * overflow the way an int would.
     */
    private long lastTime;
    private final int TIME_SENSOR;
    private SmartFunctionsHelper.onTrackTypeListener onTrackTypeListener;
    private SocketCallBack checkCallback;
    private byte GestureCBIndex;
    private SocketCallBack gestureCB;
    private final int WhatUpdateTestWifiQuality;
    /**
     * A StringBuilder is not synchronized. If it is appended to from more than one thread, those
     * accesses need outside coordination.
     */
    private StringBuilder mArlinkSB;
    private int a;
    DecimalFormat df1;

}
