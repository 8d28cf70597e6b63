package com.evralix.mvp_view;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evralix.GlobalVariableTest;
import com.evralix._enum.GPSType;
import com.evralix._enum.RoutePlaneType;
import com.evralix.beans.WifiDelayEvent;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.gdulive.model.LiveInfo;
import com.evralix.mvp_biz.ZoroRealControlBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.flightRouteplan.GoogleMapFragment;
import com.evralix.mvp_view.flightRouteplan.GuideMapFragment;
import com.evralix.mvp_view.helper.MapVideoSwitchHelper;
import com.evralix.mvp_view.helper.RealControlHelper.ObstacleHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.TxLiveHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iview.ISelectRouteTypeView;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.mvp_view.live.view.LiveAudioView;
import com.evralix.mvp_view.live.view.LiveInfoView;
import com.evralix.mvp_view.live.view.LiveSetView;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.GduUDPSocket;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.views.CloundAngleView;
import com.evralix.views.CompassView;
import com.evralix.views.LeftControlMenuView;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.DecimalFormat;

import me.lake.librestreaming.model.LiveType;

/**
 * Flight control screen: video preview, map, gimbal adjustment, live streaming and debug overlays,
 * driven by a message handler and the phone's orientation sensor.
 */
public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener, ISelectRouteTypeView {
    private RelativeLayout in_clound_adjust;
    private ImageView iv_minus;
    private ImageView iv_plus;
    private TextView tv_value;
    private CloundAngleView view_clound_angle;
    private RelativeLayout rl_flight_layout;
    private ImageView img_smartIcon;
    private LiveAudioView mLiveAudioView;
    private CompassView compassView_Smart;
    private TextView tv_lostPacent;
    private long lastTime;
    private int a;
    private TextView tv_rcHadGetPreView;
    private TextView tv_noiseQuality;
    private TextView tv_wifiQuality;
    private TextView tv_speed;
    private View mRl_showBarrier;
    private TextView tv_agps;
    private TextView mTv_lat2lon;
    private TextView mTv_arlinkStatus;
    private StringBuilder mArlinkSB;
    private int checkCloudNum;
    private SocketCallBack checkCallback;
    private LinearLayout mLiveInfoLayout;
    private LiveInfoView mLiveInfoView;
    DecimalFormat df1;
    public static TextView video;
    private byte ActivityLifeState;
    GPSType type;
    private ImageView iv_cover;
    private SensorManager mSensorManager;
    private byte currentRollValue;
    public static boolean isSHOWQUICKLYPREIVRE;
    private boolean surfaceviewVisibililyIsEnable;
    public boolean isShowMap;
    private FrameLayout mapContent;
    private LeftControlMenuView mLeftControlMenuView;

    private MapVideoSwitchHelper mapVideoSwitchHelper;
    private TxLiveHelper txLiveHelper;
    private boolean isLiving;
    private ILiveHelper mLiveHelper;
    private LiveSetView mLiveSetView;
    private boolean isSMartModel;
    private RoutePlaneType routePlaneType;
    private String rtmpUrl;
    private LiveType liveType;
    private GoogleMapFragment fragmentMapGoogle;
    private GuideMapFragment fragmentMapGuide;
    private TextureView surfaceView;
    private SurfaceViewHelper surfaceViewHelper;
    private ZoroRealControlBiz zoroRealControlBiz;
    public Handler handler;

    @Override
    public void onBackPressed() {
        // Back is ignored while a delayed exit is pending, and also while the electronic fence is
        // open with the map shown.
        if (!GlobalVariable.CanDelayExit) {
            if (!(GlobalVariable.isOpenElectronicRail && isShowMap)) {
                onBack(findViewById(R.id.iv_zorroRealcontrol_back));
            }
        }
    }

    private int lostPacent;
    private ObstacleHelper obstacleHelper;

    @Override
    protected void onPause() {
        super.onPause();
        RonLog.LogE("onPause");
        // Without a normal boot none of the views or the sensor manager are set up, so everything
        // below is skipped.
        if (!GlobalVariable.isNormalBoot) {
            return;
        }
        mSensorManager.unregisterListener(this);
        // 3 marks the paused state for ActivityLifeState.
        ActivityLifeState = 3;
        // In quick-preview mode the video surface is left running across pause.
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
        // Marks the preview as stopped by the user so it is not restarted automatically while
        // paused.
        if (!isSHOWQUICKLYPREIVRE) {
            GlobalVariable.stopPreViewByUser = true;
        }

        // surfaceView is dereferenced here before the null check below, so it must already be
        // non-null when paused.
        if (surfaceView.getVisibility() != View.VISIBLE) {
            surfaceviewVisibililyIsEnable = false;
        }
        if (surfaceView != null && !isSHOWQUICKLYPREIVRE) {
            // Message 200 is posted 300 ms after pausing; the handler decides what it does.
            handler.sendEmptyMessageDelayed(200, 300);
        }
        view_clound_angle.setOnResume(false);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Orientation updates are throttled to one every 500 ms; lastTime is only advanced when an
        // orientation event is handled, so other sensor types never reset the window.
        if ((System.currentTimeMillis() - lastTime) < 500) return;
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // The compass heading is offset by the screen rotation so the left menu's indicator
            // follows the display, not the raw device axis.
            onSensorChanged(event.values[0] + zoroRealControlBiz.getScreenRotationOnPhone(this));
            lastTime = System.currentTimeMillis();
            getNorth(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void getNorth(SensorEvent event) {
        // Folds the heading into -180..180, e.g. 270 becomes -90, before adding the screen
        // rotation for the map.
        float angle = event.values[0] % 360;
        if (angle > 180) {
            angle = angle - 360;
        }
        GlobalVariable.mapRotate = angle + zoroRealControlBiz.getScreenRotationOnPhone(this);
    }

    public void onSensorChanged(float s) {
        // The sign is flipped so the view turns opposite to the device heading, keeping its north
        // mark fixed.
        mLeftControlMenuView.onSensorChanged(s * (-1.0f));
    }

    public void showHolderScrollView(boolean flag, boolean home) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes are returned without any handling, whatever the result.
        if (requestCode == 32973 || requestCode == 64206) {
            return;
        }
        //获取视频和图像照片
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                getImgVideoData();
            }
            return;
        }
        // Message 2002 is scheduled 3 s later; processing then still falls through to the result
        // handling below.
        if (requestCode == 2002) {
            handler.sendEmptyMessageDelayed(2002, 3000);
        }
        if (resultCode == Activity.RESULT_OK) {
            int mainJumpTo = -1;
            // With no intent data, mainJumpTo stays -1 and an OK result goes to the default
            // branch, opening the gimbal adjust panel.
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
                        // data is non-null here, since mainJumpTo 5 can only come from the intent.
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

    private void beginCheckCloud() {
        // Resets the counter of check attempts before a new gimbal check round starts.
        checkCloudNum = 0;

        Message message = handler.obtainMessage(4134, 1);
        // Registers checkCallback for cyclic ACKs of command 0x1c before the check command is
        // sent, so no early reply is missed.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x1c, checkCallback);
        // Message 4134 with arg 1 is sent after 1 s; the handler follows the check from there.
        handler.sendMessageDelayed(message, 1000);
        GduApplication.getSingleApp().gduCommunication.setCloundCheck((byte) 1, new SocketCallBack() {
            @Override
            public void callBack(byte errorCode, GduFrame recv) {
                //命令发送失败时通知处理
                if (errorCode != 0) {
                    // A non-zero error code from sending posts 4134 with arg 4 so the handler can
                    // report the failed send.
                    handler.obtainMessage(4134, 4).sendToTarget();
                }
            }
        });
    }

    private void openTxVideoLive(LiveType liveType, String rtmpUrl) {
        // Tencent live uses screen capture with the microphone on and hides the audio view; every
        // other live type goes through mLiveHelper with an RTMP LiveInfo.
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

    private void showMap() {
        // The map container and fragment are created only on the first call; later calls just
        // switch the view back to full screen.
        if (mapContent == null) {
            isShowMap = true;
            mapContent = (FrameLayout) findViewById(R.id.frame_map_content);
            mapContent.setVisibility(View.VISIBLE);
            mapVideoSwitchHelper = new MapVideoSwitchHelper(this, mapContent, surfaceView);
            // GCJ02 coordinates use the guide map fragment; any other GPS type uses the Google map
            // fragment.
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
        // mapVideoSwitchHelper is only set in the first-call branch above, so this relies on that
        // branch having run once.
        mapVideoSwitchHelper.setFull2Window(true);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void wifiDelayEvent(WifiDelayEvent event) {
        if (UavStaticVar.isOpenTextEnvironment) {
            GduApplication.getSingleApp().toast.showMsg(getString(R.string.transport_delay));
        }
    }

    private void test() {
        //隐藏虚拟按键
        if (UavStaticVar.isHasNavigationBar) {
            // Virtual keys are hidden again on every third call while a is a multiple of 3.
            if (a % 3 == 0) {
                ToolManager.setHideVirtualKey(getWindow());
            }
        }
        // The debug overlay below is filled only in the test environment.
        if (!UavStaticVar.isOpenTextEnvironment) {
            return;
        }

        // The builder is cleared and reused each call instead of allocating a new one.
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

        // Debug views are looked up lazily on the first test-environment call.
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

        // a cycles 1..9 then resets to 0, so the navigation-bar check above fires at 0, 3, 6 and
        // 9.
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

        // Loss ratio is (sent - received) / sent; with nothing sent yet the float division gives
        // NaN or infinity rather than throwing.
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

        // The loss figure is shown only once a video surface helper exists; otherwise a
        // placeholder is shown.
        if (surfaceViewHelper != null)
            tv_lostPacent.setText("丢包率:" + lostPacent);
        else
            tv_lostPacent.setText("丢包率:--%");

    }

    @Override
    public void operateTranscript(String fileName, boolean active, boolean isVideo) {
        String strDir = GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache;
        String tempDir = GduConfig.BaseDirectory + File.separator + GduConfig.ImageTempFileName;
        File dir = new File(strDir);
        // Creates the video cache and temporary image directories first so the recorder and
        // snapshot have somewhere to write.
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
            handler.obtainMessage(31).sendToTarget();
        }
                /*结束录像*/
        else if (!active && isVideo) {
            // ISEXIT is set before stopping so the stop path sees the exit flag; the handler is
            // passed to report completion.
            GlobalVariable.ISEXIT = true;
            surfaceViewHelper.stopVideo(handler);
            handler.obtainMessage(31).sendToTarget();
            YhLog.LogE("fileName=31");
        }
        /*拍照*/
        else if (active && !isVideo) {
            surfaceViewHelper.savePicTranscript(fileName + ".jpeg");
        }

    }

    private void expandFullScreen() {
        mLeftControlMenuView.setVisibility(View.GONE);
        video.setVisibility(View.GONE);
    }

    private void shrinkFullScreen() {
        mLeftControlMenuView.setVisibility(View.VISIBLE);
        video.setVisibility(View.VISIBLE);
    }

    @Override
    public void select(RoutePlaneType routePlaneType) {
        // Only warns about the electronic fence; route selection continues regardless.
        checkElecFence();
        this.routePlaneType = routePlaneType;
        //之前地图显示状态
        if (isShowMap) {
            switMapAndVideo(500);
        }

        // The fragment used must match the one created in showMap for this GPS type, otherwise it
        // is null.
        if (type == GPSType.GCJ02) {
            fragmentMapGuide.setRoutePlaneUI(routePlaneType, rl_flight_layout, img_smartIcon, this);
        } else {
            fragmentMapGoogle.setRoutePlaneUI(routePlaneType, rl_flight_layout, img_smartIcon, this);
        }
        iv_cover.setVisibility(View.GONE);
    }

    private void checkElecFence() {
        if (GlobalVariable.isOpenElectronicRail) {
            GduApplication.getSingleApp().toast.showMsg(getString(R.string.flight_exit_elecfenc_first));
        }
    }


    private boolean checkGimbal() {
        return true;
    }


    @Override
    public int getContentView() {
        return R.layout.activity_zorro_real_control;
    }
}
