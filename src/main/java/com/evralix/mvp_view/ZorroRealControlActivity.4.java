package com.evralix.mvp_view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix._enum.GPSType;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.dao.SettingDao;
import com.evralix.drone.ControlMode;
import com.evralix.drone.GimbalType;
import com.evralix.drone.ZoomMotion;
import com.evralix.gdulive.model.LiveInfo;
import com.evralix.mvp_biz.ZoroRealControlBiz;
import com.evralix.mvp_biz.mainActivity.MultiMediaBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.helper.RealControlHelper.ByrdTZoomCameraHelper;
import com.evralix.mvp_view.helper.RealControlHelper.CustomCameraHelper;
import com.evralix.mvp_view.helper.RealControlHelper.DroneFlyStateListenenrHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2ControlHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2SmartViewListener;
import com.evralix.mvp_view.helper.RealControlHelper.ObstacleHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SmartFunctionsHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.TxLiveHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iview.ISelectRouteTypeView;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.mvp_view.live.helper.LiveHelper;
import com.evralix.mvp_view.live.view.LiveInfoView;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.test.TestDialog;
import com.evralix.util.CountryUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CloundAngleView;
import com.evralix.views.ControlViewSmart;
import com.evralix.views.GduToast;
import com.evralix.views.LeftControlMenuView;
import com.evralix.views.RoundProgressBarButton;
import com.evralix.views.SelectTargetView;
import com.evralix.views.SwitchButtonView;
import com.evralix.views.camera.CameraFocusView;
import com.evralix.views.camera.CameraSettingView;
import com.evralix.views.camera.CameraZoomView;
import java.util.List;
import java.util.TreeMap;

/**
 * 真实飞行控制页面
 */
public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener, ISelectRouteTypeView {

    private View mainHead, ll_showBarrierDistense;
    private TextView chronometer, tvTitle;

    public static int tag = 1;
    public static TextView video;

    private TextureView surfaceView;
    private FrameLayout mapContent;
    private LinearLayout mll_TextInfo, mLiveInfoLayout;
    private LiveInfoView mLiveInfoView;

    private ImageView ivIconSwitch, img_smartIcon, iv_click_icon, ivChronometer, iv_cover, iv_vision,
            ivCamera, mIv_VoiceControl, landOrLock, mIv_controlview_show2hide, but_breakBackModel, returnOrFlyByOneKey;
    private View zorroPattern, rl_click_view;
    private RoundProgressBarButton rbb_all_view;
    private SwitchButtonView switchbutton;
    private CameraZoomView mCameraZoomView;
    private CameraFocusView mCameraFocusView;
    private View mRl_showBarrier;
    private View mCustomCameraView;
    private TextView tv_break_tip, tv_photo_callback, tv_showCameraModel;
    private CloundAngleView view_clound_angle;

    //智能功能辅助助手类
    private SmartFunctionsHelper smartFunctionsHelper;
    private ControlViewSmart rightPanelSmart, leftPanelSmart;

    public boolean isShowMap;
    private Context mContext;

    private SensorManager mSensorManager;

    private AnimationDrawable timerDrawable;

    //辅助助手类
    private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    private SurfaceViewHelper surfaceViewHelper;
    private DroneFlyStateListenenrHelper droneFlyStateListenenrHelper;
    private ObstacleHelper obstacleHelper;
    private O2SmartViewListener leftPanelSmartListener, rightPanelSmartListener;
    private SettingDao settingDao;
    private ZoroRealControlBiz zoroRealControlBiz;
    private MultiMediaBiz multiMediaBiz;
    private CustomCameraHelper mCameraHelper;
    private ILiveHelper mLiveHelper;
    private ByrdTZoomCameraHelper mByrdTZoomCameraHelper;
    private TxLiveHelper txLiveHelper;

    private LeftControlMenuView mLeftControlMenuView;

    private byte ActivityLifeState;
    public Handler handler;

    private boolean isSMartModel;
    private SelectTargetView view_selectTargetView;
    private Vibrator vibrator;

    private boolean isLiving;

    private Thread getPlaneStateThread;
    private Runnable getPlaneStateRun;
    private FrameLayout flClick;
    private FrameLayout mZoomCameraLayout;
    private CameraSettingView mCameraSettingView;
    private GduToast mCameraZoomValueToast;

    float lastSize;
    private SurfaceViewHelper.OnSurfaceViewListener onSurfaceViewListener;
    private SocketCallBack lowBatteryReturnCallback;
    private SocketCallBack headOrientationCallback;
    private SocketCallBack rcStateCallback;
    private byte lastDroneFlyMode;
    private SmartFunctionsHelper.onTrackTypeListener onTrackTypeListener;
    private SocketCallBack gestureCB;

    /**
     * 初始化Helper类
     */
    private void initHelper() {
        mll_TextInfo.setVisibility(UavStaticVar.isOpenTextEnvironment ? View.VISIBLE : View.GONE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        settingDao = SettingDao.getSingle();
        // The O2ControlHelper lives on the application object and is created and started only
        // once; later openings of this screen reuse the same running instance.
        if (GduApplication.getSingleApp().o2ControlHelper == null) {
            GduApplication.getSingleApp().o2ControlHelper = new O2ControlHelper();
            GduApplication.getSingleApp().o2ControlHelper.starRun();

        }
        leftPanelSmartListener = new O2SmartViewListener(GduApplication.getSingleApp().o2ControlHelper, true);
        rightPanelSmartListener = new O2SmartViewListener(GduApplication.getSingleApp().o2ControlHelper, false);
        zorroRealControlListenerHelper = new ZorroRealControlListenerHelper(this, tvTitle, mainHead);
        droneFlyStateListenenrHelper = new DroneFlyStateListenenrHelper(null, handler);
        obstacleHelper = new ObstacleHelper(mRl_showBarrier, ll_showBarrierDistense, iv_vision, this);
        surfaceViewHelper = new SurfaceViewHelper(surfaceView, handler);
        surfaceViewHelper.setContext(mContext);
        // WarningTreeMap is created fresh each time the helpers are set up, so warnings collected
        // before are not carried over.
        WarningTreeMap = new TreeMap<>();
        zoroRealControlBiz = new ZoroRealControlBiz();
        // getPlaneStateRun is handed to the thread as it is at this moment; if it is still null,
        // the thread starts with no task.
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
        // onTrackTypeListener is passed by value; a listener assigned to the field after this call
        // does not reach the helper.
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
        // The camera helpers are built only on the first call; later calls only refresh the zoom
        // view and the layout visibility for the current gimbal type.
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
                        // A state of 2 when leaving full screen also cancels the running track.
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
                    // The selected zone must hold at least four values, used in order as the four
                    // arguments of detectTarget.
                    smartFunctionsHelper.detectTarget(list.get(0), list.get(1), list.get(2), list.get(3));
                }
            });
        }
        // The focus view is attached only for the 10X and 30X zoom gimbals.
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom) {
            mByrdTZoomCameraHelper.setTenfoldZoomView(mCameraFocusView);
        }
        showCameraControlView();
    }

    //显示相机切换界面
    private void showCameraControlView() {
        // The custom camera panel and the camera function row are shown only for the GTIR800
        // gimbal, and the zoom layout only for the 10X and 30X gimbals; every other gimbal hides
        // all three.
        mCustomCameraView.setVisibility(GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800 ? View.VISIBLE : View.GONE);
        mZoomCameraLayout.setVisibility((GlobalVariable.gimbalType == GimbalType.ByrdT_10X_Zoom || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_camera_function).setVisibility((GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) ? View.VISIBLE : View.GONE);
    }

    GPSType type;
    private TreeMap<Integer, Object> WarningTreeMap;

    /* 开始初始化数据 */
    private void initData() {
        initCameraCoverflClickWidth();

        // tag is static, so it is reset here; with tag at 1 the delay-photo label is shown
        // whenever a delay position other than 0 is stored.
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
        // The drawable has to be read back after setImageResource, because the animation frames
        // are created from that resource.
        timerDrawable = (AnimationDrawable) ivChronometer.getDrawable();

        // WGS84 is used only when the services check passes and the country is not China;
        // otherwise GCJ02 is used.
        type = PictureProcessHelper.servicesOk(this) && !CountryUtils.isZh() ? GPSType.WGS84 : GPSType.GCJ02;

        if (GlobalVariable.DelayPhotoPosition != 0 && tag == 1) {
            video.setText(getResources().getStringArray(R.array.Array_delayTime)[GlobalVariable.DelayPhotoPosition]);
        }
        ActivityLifeState = 1;
        // The current fly mode is stored so that later fly-mode changes can be compared against
        // it.
        lastDroneFlyMode = GlobalVariable.DroneFlyMode;

        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            // The stored holder pitch is divided by -100 before it is shown; e.g. a value of -4500
            // gives an angle of 45.
            view_clound_angle.setCloundAngle(GlobalVariable.HolderPitch * 1f / -100);
        }
        multiMediaBiz = new MultiMediaBiz();
        getImgVideoData();
    }

    private void initCameraCoverflClickWidth() {
        ViewGroup.LayoutParams layoutParams = flClick.getLayoutParams();
        // The click area takes the full screen width minus the camera settings panel width, so it
        // covers only the space beside that panel.
        layoutParams.width = ToolManager.getScreenWidth2Height(this).widthPixels - getResources().getDimensionPixelOffset(R.dimen.camera_setting_bg_width);
        flClick.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void showHolderScrollView(boolean show) {
        showHolderScrollView(show, false);
    }

    @Override
    public void initLisenter() {
        ivCamera.setOnClickListener(this);
        video.setOnClickListener(this);
        mIv_VoiceControl.setOnClickListener(this);
        // The video button stays disabled until something enables it again; a click listener alone
        // does not make it respond.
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


        // The long-press test dialog is wired only when the text environment flag is on.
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

        // The storage callback is used for a one-time camera args request, while the callbacks
        // below are registered as repeating callbacks by command byte. Those callbacks must be
        // created before this point, or null is registered.
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(onCheckedChangeListener.stroageCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 38, onCheckedChangeListener.sVideoStateCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 36, onCheckedChangeListener.sPhotoCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 57, onCheckedChangeListener.allViewSocketCall);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) -43, onCheckedChangeListener.photoState);

        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) -94, new SocketCallBack() {
            @Override
            public void callBack(byte command, final GduFrame bean) {
                // Socket callbacks arrive off the UI thread; views and lastSize are only touched
                // inside this Runnable.
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      // Zoom frames are ignored while not previewing, so the toast
                                      // and zoom state do not change when no video is shown.
                                      if (!GlobalVariable.isPreviewing) {
                                          return;
                                      }
                                      if (bean == null || bean.frame_content == null) {
                                          return;
                                      } else if (bean.frame_content == null || bean.frame_content.length < 5) {
                                          return;
                                      }
                                      // The camera state is passed on for every frame long enough
                                      // to read, before the focus-byte filter, so it is kept
                                      // current even for frames that carry no zoom value.
                                      mByrdTZoomCameraHelper.get30xCameraState(bean);
                                      byte focus = (byte) bean.frame_content[0];
                                      // Only frames whose first byte is 0x0a carry the zoom value
                                      // handled below.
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
                                              // On the 30X gimbal the raw value is in steps of
                                              // 0.2, so raw 15 shows as 3.0X; a raw 0 is dropped
                                              // above instead of showing 0.0X.
                                              size = (float) (size * 0.2);
                                          }
                                      }
                                      // A lastSize of -1 marks that no value has been seen yet, so
                                      // the first frame is always shown; after that the toast is
                                      // updated only when the value changes.
                                      if (lastSize == -1) {
                                          lastSize = size;
                                      } else {
                                          if (lastSize == size) {
                                              return;
                                          }
                                          lastSize = size;
                                      }
                                      String sizeStr = "";
                                      // The 30X value keeps its fraction (for example "3.0X"),
                                      // while the 10X value is cut to a whole number; any other
                                      // gimbal sets the toast to an empty string.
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

    private void initControlListener() {
        mLeftControlMenuView.setOnLeftControlMenuClickListener(new LeftControlMenuView.OnLeftControlMenuClickListener() {
            @Override
            public void onSmartTrackClick() {
                // Tracking starts only after the device state and the fly mode both pass; the
                // gimbal angle check comes last.
                if (checkDeviceState() && checkFlyMode()) {
                    checkGimbal(); // 云台角度检测
                }
            }

            @Override
            public void onTakeoffClick() {
                // While a flight route plan is open, takeoff/landing and return are blocked and
                // only a message is shown.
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

            @Override
            public void showWindow() {
                // Showing the window brings back the map or the video preview, whichever is
                // current, together with the click area, and hides the compass.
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

    private void setVisibisiblePreView(int visible) {
        RonLog.LogE("surfaceView::::" + visible);
        surfaceView.setVisibility(visible);
    }

    private boolean FlightRouteTip() {
        if (GlobalVariable.isOpenFlightRoutePlan) {
            GduApplication.getSingleApp().toast.showMsg(getString(R.string.flight_exit));
            return true;
        }
        return false;
    }

    private void startLive(LiveInfo liveInfo) {
        // isLiving is set right after createLive is called, whether or not the stream is up yet;
        // the info view shows a preparing status until it is updated.
        mLiveHelper.createLive(liveInfo);
        mLiveInfoLayout.setVisibility(View.VISIBLE);
        isLiving = true;
        mLiveInfoView.setVisible(true);
        mLiveInfoView.setLiveStatus(getString(R.string.Label_Preparing));
    }
}
