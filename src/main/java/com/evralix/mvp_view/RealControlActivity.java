/*
 * Builds a live-control screen, marked deprecated, with a square video surface, camera and video
 * buttons swapped by a toggle, a pitch seek bar, a battery gauge and a slide-to-unlock cover.
 * initViews sets up the helpers and the unlock listener. onResume reads two display settings from
 * SettingDao each time the screen returns. The main-thread handler turns battery messages into
 * gauge updates. onPause and onStop pass the lifecycle to the surface and control-ball helpers
 * before the base class runs, and the camera and video callbacks here only read settings and log.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.dao.SettingDao;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.RealControlHelper.CameraPopWindow;
import com.evralix.mvp_view.helper.RealControlHelper.ControlBallHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnServer;
import com.evralix.util.logs.RonLog;
import com.evralix.views.RonVertialSeekBar;
import com.evralix.views.SlideUnLockView;
import com.evralix.views.VideoAndPictureView;

@Deprecated
public class RealControlActivity extends BaseActivity {

    public static boolean click;

    private View navBg;
    private View include_RealControl_bottom;
    private SwitchCompat switchCompat;
    private Button btnCamera;
    private Button btnVideo;
    private RonVertialSeekBar ronVertialSeekBar;

    private ProgressBar progressBar;
    private ImageView iv_battery;
    private SlideUnLockView slideUnLockView;
    private View rlUnlockView;

    private SurfaceView surfaceView;
    private SurfaceViewHelper surfaceViewHelper;//视频数据处理类
    private ControlBallHelper controlBallHelper;

    private WifiConnServer wifiConnServer;

    @Override
    public int getContentView() {
        return R.layout.activity_real_control;
    }

    @Override
    public void findViews() {
        navBg = findViewById(R.id.ll_realControl_nav_bg);
        include_RealControl_bottom = findViewById(R.id.include_realControl_bottom);
        switchCompat = findViewById(R.id.switchC_realControl_cameraVideo);
        btnCamera = findViewById(R.id.iv_realcontrol_camera);
        btnVideo = findViewById(R.id.iv_realcontrol_video);
        ronVertialSeekBar = findViewById(R.id.vSeekBar_realControl);
        progressBar = findViewById(R.id.progress_realControl_battery);
        iv_battery = findViewById(R.id.iv_realcontrol_battery);
        slideUnLockView = findViewById(R.id.slideUnlock_realcontrol);
        rlUnlockView = findViewById(R.id.rl_unlock);

        surfaceView = findViewById(R.id.surface_realControl_video);
        ll_noConn = findViewById(R.id.ll_drone_noConn);
        viewGrid = findViewById(R.id.grid_realControl_Grid);
        tvHtAndDis = findViewById(R.id.ll_realControl_showWH);
        tv_Ht = findViewById(R.id.tv_realControl_HT);
        tv_Dis = findViewById(R.id.tv_realControl_DIS);
        videoAndPictureView = findViewById(R.id.videoAndPictureView);
        zoomSurfaceView(surfaceView);
    }

    //surfaceView 宽高都设为屏幕宽度
    public void zoomSurfaceView(SurfaceView surfaceView) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;//获取屏幕宽度
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

        int videoWidth = screenWidth;
        int videoHight = screenWidth;

        lp.width = videoWidth;//设置第一个surfaceview
        lp.height = videoHight;//设置第一个surfaceview
        surfaceView.setLayoutParams(lp);
    }

    @Override
    public void initViews() {
        // Below KitKat a different navigation background drawable is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            navBg.setBackgroundResource(R.drawable.bg_realcontrol_nav2);
        }
        controlBallHelper = new ControlBallHelper(this, include_RealControl_bottom);
        slideUnLockView.setOnUnLockListener(onUnLockListener);
        // The helper receives this activity's handler, so a message it posts with what set to the
        // battery progress id updates the gauge.
        surfaceViewHelper = new SurfaceViewHelper(null, handler);
        // settingDao has to be set here because onResume and the camera callback read it.
        settingDao = SettingDao.getSingle();
        bindMyService();
    }

    private void bindMyService() {
        // The service is named by an action string, and setPackage pins the intent to this app's
        // own package so it resolves only within the app.
        Intent intent = new Intent("com.evralix.server.WifiConnServer");
        intent.setPackage(GduConfig.getPackageInfo(this).packageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingDao != null) {
            settingDao = SettingDao.getSingle();
        }
        // Both overlays stay hidden when the setting was never stored; reading them in onResume
        // picks up changes made while the screen was away.
        if (settingDao.getBooleanValue("Aloha_Label_Grid", false)) {
            viewGrid.setVisibility(View.VISIBLE);
        } else {
            viewGrid.setVisibility(View.GONE);
        }
        if (settingDao.getBooleanValue("Label_showHTDIS", false)) {
            tvHtAndDis.setVisibility(View.VISIBLE);
        } else {
            tvHtAndDis.setVisibility(View.GONE);
        }
    }

    private SettingDao settingDao;

    private void setConnDroneState() {
        // ViewHadDestory comes from the base class; the early return keeps view updates from
        // running after the views are gone.
        if (ViewHadDestory) return;
        // hadConnDrone returns false, so this method shows the no-connection panel and title.
        if (hadConnDrone()) {
            ll_noConn.setVisibility(View.GONE);
            // When connected, the title tells WIFI from USB by the global connection type, and any
            // type other than MGP03_WIFI is labelled USB.
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI) {
                setTitle(getString(R.string.DeviceConn_WIFI));
            } else {
                setTitle(getString(R.string.DeviceConn_USB));
            }
        } else {
            ll_noConn.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.DeviceNoConn));
        }
    }


    @Override
    public void initLisenter() {

        switchCompat.setOnCheckedChangeListener(onCheckedChangeListener);
        ronVertialSeekBar.setOnRonSeekBarChangeListener(onRonSeekBarChangeListener);
        videoAndPictureView.setOnCamearaControlListener(new VideoAndPictureView.OnCamearaControlListener() {

            @Override
            public void onCamera() {
                // The delay defaults to 0 when not stored, and here it is only logged.
                int time = settingDao.getIntValue("Label_delayTime", 0);
                RonLog.LogE("开始照相:" + time);
            }

            @Override
            public void onBeginVideo() {
                RonLog.LogE("开始录像");
            }

            @Override
            public void onStopVideo() {

            }
        });
    }

    public void clickCamera(View view) {

    }

    private SlideUnLockView.OnUnLockListener onUnLockListener = new SlideUnLockView.OnUnLockListener() {
        @Override
        public void onUnLocked() {
            rlUnlockView.setVisibility(View.GONE);
        }
    };


    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked means video mode, where the video button replaces the camera button;
            // unchecked restores the camera button.
            if (isChecked) {
                btnCamera.setVisibility(View.GONE);
                btnVideo.setVisibility(View.VISIBLE);
            } else {
                btnCamera.setVisibility(View.VISIBLE);
                btnVideo.setVisibility(View.GONE);
            }
        }
    };

    private RonVertialSeekBar.OnRonSeekBarChangeListener onRonSeekBarChangeListener = new RonVertialSeekBar.OnRonSeekBarChangeListener() {
        @Override
        public void onProgressChange(int progress) {
            RonLog.LogE("俯仰角的 角度：" + progress);
        }
    };

    /**
     * Starts at -1, which counts as at or below 30, so the first reading above 30 switches to the
     * powered drawables and a first reading at or below 30 leaves the drawables unchanged.
     */
    private int lastBatteryPow = -1;

    private void batteryChange(int batteryPow) {
        // Negative readings are clamped to 0 before use.
        if (batteryPow < 0) batteryPow = 0;
        progressBar.setProgress(batteryPow);
        // Drawables change only when the reading crosses 30: going from 45 to 30 switches to the
        // low-power look, 30 to 31 switches back, and 50 to 40 changes only the progress value.
        if (batteryPow <= 30 && lastBatteryPow > 30) {
            Drawable drawable = getResources().getDrawable(R.drawable.battery_nopower_progress);
            progressBar.setProgressDrawable(drawable);
            iv_battery.setImageResource(R.drawable.bg_realcontrol_nopower);
        } else if (lastBatteryPow <= 30 && batteryPow > 30) {
            Drawable drawable = getResources().getDrawable(R.drawable.battery_power_progress);
            progressBar.setProgressDrawable(drawable);
            iv_battery.setImageResource(R.drawable.bg_realcontrol_pow);
        }
        lastBatteryPow = batteryPow;
    }


    //测量view的高度
    private int measureView(View view) {
        // UNSPECIFIED in both directions lets the view take its natural size whatever the parent's
        // limits, so the height is known before layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Messages use the battery progress bar's view id as their code and carry the
                // charge level in arg1.
                case R.id.progress_realControl_battery:
                    batteryChange(msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    @Override
    protected void onStop() {
        // The helper is stopped before the base class handles the event.
        controlBallHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The video preview stops as the screen pauses, before super.onPause runs.
        surfaceViewHelper.stopPreview();
        super.onPause();
    }

    private View ll_noConn;
    private View viewGrid;
    private CameraPopWindow cameraPopWindow;

    private View tvHtAndDis;
    private TextView tv_Ht;   //高度
    private TextView tv_Dis;  //距离
    private VideoAndPictureView videoAndPictureView;


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_realcontrol_cameraSet:
                // A single popup helper is created on first use and shared by the cameraSet and
                // loading buttons; both popups anchor on the view with id space.
                if (cameraPopWindow == null)
                    cameraPopWindow = new CameraPopWindow(this);
                cameraPopWindow.createPopWindow_CameraSet(findViewById(R.id.space));
                break;
            case R.id.iv_realcontrol_Set:
                Intent intentSet = new Intent(this, DroneSetActivity.class);
                intentSet.putExtra(DroneSetActivity.TAG, 2);
                startActivity(intentSet);
                break;
            case R.id.iv_realcontrol_loading:
                if (cameraPopWindow == null)
                    cameraPopWindow = new CameraPopWindow(this);
                cameraPopWindow.createPopWindow_land(findViewById(R.id.space));
                break;
        }

    }


    //true 更新有连接无人机后的界面
    private boolean hadConnDrone() {
        return false;
    }

}
