/*
 * Hosts the app's main screen: a bottom bar switches among device, media and "my" fragments, and
 * EventBus subscribers, a broadcast receiver and permission and activity results drive the rest.
 * Location is read either from the Android LocationManager plus Geocoder or from the AMap client,
 * and the city found is sent out as a "locationCity" broadcast. A background thread started in
 * initViews polls the shared GlobalVariable state once a second to detect takeoff and landing,
 * with DroneHadFly as the flag it keeps. While that flag is set, incoming LocationEvents fill
 * mWaypoint, which is passed to GetFlightData when the flight ends or the link drops.
 * initFlightRecord must run before that thread starts, and onDestroy tears down the shared links
 * and ends the process.
 */
package com.evralix.mvp_view.mainActivity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.usb.UsbManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.evralix.GlobalVariableTest;
import com.evralix.beans.AppUpdateBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.event.EventConnState;
import com.evralix.event.LocationEvent;
import com.evralix.firmware.view.FirmwareUpdateActivity;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.flightrecord.utils.GPSTranslateGuide;
import com.evralix.mvp_view.flightrecord.GetFlightData;
import com.evralix.mvp_view.flightrecord.SpUtils;
import com.evralix.mvp_view.helper.MainBottomViewHelper;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.pro2.R;
import com.evralix.remotecontrol.ZOUsbAccessor;
import com.evralix.server.WifiConnServer;
import com.evralix.usb_lib.manager.GduUsbManager;
import com.evralix.usb_lib.manager.OnChargeByUsbListener;
import com.evralix.util.CheckUserIsLogin;
import com.evralix.util.CountryUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.InstallAppHelper;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.ViewUtils;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog2File;
import com.evralix.util.spellUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements AMapLocationListener so that fixes from whichever AMapLocationClient is current
 * arrive in onLocationChanged.
 */
public class MainActivity extends BaseFragActivity implements  AMapLocationListener{
    //更新APP后是否跳转到权限打开界面
    public static boolean OpenPermissActvity = false;
    // bottom
    private View include_main_bottom;
    private MainBottomViewHelper bottomViewHelper;
    /**
     * Starts at -1 so the first bottom-bar click never matches and is never filtered out as a
     * repeat.
     */
    private int currentBottomIndex = -1;

    private GetFlightData flightData;
    /**
     * Last known fix from the network provider, or from GPS when no network provider exists; it
     * stays null when neither has a fix, and the Google path in getNewLocation then does nothing.
     */
    private Location googleLocation;
    /**
     * Replaced by a new client on every getAMapLocation call, so only the latest client's listener
     * registration is undone in onLocationChanged.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * Keeps repeated "hasLogin" broadcasts from opening the login screen more than once; a "login"
     * or "regist" broadcast clears it again.
     */
    private boolean isFirst = false;
    public ImageView editPicture;
    private final String DOWNLOAD = "download";
    //fragment
    private BaseFragment currentFragment;
    private Context mContext;
    private UsbManager mUsbManager;
    private ZOUsbAccessor zoUsbAccessor;
    private FrameLayout mainFrameLayout;
    private View view_connHelper;
    private View bottom_media;
    private InstallAppHelper installAppHelper;
    /**
     * Tab code of the last bottom click: 1 device, 2 media, 3 my; an unrecognised view id leaves
     * the previous value in place.
     */
    private byte index = 0;
    /**
     * Taken from the "shardeID" extra of each new intent, defaulting to 0 when the extra is
     * absent.
     */
    public int shardeID;
    /**
     * DroneHadFly is true from a detected takeoff until a landing or a lost link; both the polling
     * thread and refreshLatLng read it.
     */
    private boolean isBegin, DroneHadFly;



    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }


    public void setBackgroundColor(int color) {
    }

    /**
     * The flag and fragment removal happen only for a successful or multiple connection, but the
     * helper view is hidden in every state.
     */
    public void goneConnHelper() {
        switch (GlobalVariable.connStateEnum) {
            case Conn_MoreOne:
            case Conn_Sucess:
                removeWelcomeFrag();
                SPUtils.put(GduApplication.getSingleApp(), "isfirstconnplan", true);
                break;
            default:
                break;
        }
        view_connHelper.setVisibility(View.GONE);

    }

    /**
     * Writing the flag and hiding the helper happen even when welcomeFrag is null, so the helper
     * stays closed on later launches.
     */
    public void removeWelcomeFrag() {
        if (welcomeFrag != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction bt = fragmentManager.beginTransaction();
            bt.remove(welcomeFrag);
            bt.commit();
        }
        SPUtils.put(GduApplication.getSingleApp(), "isfirstconnplan", true);
        view_connHelper.setVisibility(View.GONE);

    }
    public void showConnHelper() {
    }
    //判断当前页面，并且动态加载
    private BaseFragment welcomeFrag;
    /**
     * The first call (from null) uses replace, clearing whatever sits in the container. Later
     * calls hide the old fragment and either add or show the new one, so hidden fragments keep
     * their state. Example: device to media for the first time adds media; going back to device
     * shows the already added device fragment. Passing the same instance for both does nothing.
     */
    public void switchContent(BaseFragment from, BaseFragment to) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (to == from) {
            return;
        }
        this.currentFragment = to;
        if (from == null) {
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.replace(R.id.fragment_main, to);
            tx.show(to).commit();
            return;
        }
        FragmentTransaction transaction = fragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, R.anim.fade_out);
        if (!to.isAdded()) { // 先判断是否被add过
            // 隐藏当前的fragment，add下一个到Activity中
            transaction.hide(from).add(R.id.fragment_main, to).commit();
        } else {
            // 隐藏当前的fragment，显示下一个
            transaction.hide(from).show(to).commit();
        }
    }
    //连接飞机回调
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void connDrone(EventConnState eventConnState) {
        // Reads the global connection state rather than the event's own field, so it acts on
        // whatever state was last stored globally.
        switch (GlobalVariable.connStateEnum) {
            case Conn_MoreOne:
            case Conn_Sucess:
                goneConnHelper();
                break;
            default:
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState connstate) {
        // Both this method and connDrone subscribe to EventConnState, so every event reaches both;
        // this one reacts only when the event itself reports no link.
        if (connstate.connStateEnum == ConnStateEnum.Conn_None) {
            YhLog2File.getSingle().saveData("数传断开");
            getFlyRecord();
     }
    }
    private void getFlyRecord() {
        // States 1 and -1 are the values the polling logic treats as being on the ground, so only
        // a disconnect in mid-flight saves the flight record with the waypoints gathered so far.
        if (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1) {
        } else {
            flightData.lastFlightTime(mWaypoint);
        }
    }

    //初始化界面

    @Override
    public void findViews() {
        mContext = this;
        // Paired with the unregister in onDestroy; until then connDrone, deviceConnChange,
        // appHadDowned and refreshLatLng receive events on the main thread.
        EventBus.getDefault().register(this);
        view_connHelper = findViewById(R.id.fragment_helper);
        include_main_bottom = findViewById(R.id.include_main_bottom);
        windowBg = (View) findViewById(R.id.ll_mainActivity_bg);
        mainFrameLayout = (FrameLayout) findViewById(R.id.fragment_main);
        bottom_media = findViewById(R.id.ll_mediaFragBottom_select);
        coverBottom = findViewById(R.id.view_media_cover);
        editPicture = (ImageView) findViewById(R.id.iv_mediaFragBottom_video);
        // Set back to false in onDestroy, so the application object can tell whether this screen
        // is alive.
        GduApplication.getSingleApp().mainActivityHadCreated = true;
        mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
        beginCheckAoa();
        SPUtils.put(this, "isSelect", false);
        UavStaticVar.isOpen3G = CheckUserIsLogin.is3rd(this);
    }

    /**
     * The loop has no exit; the thread runs until the process ends, which onDestroy forces with
     * System.exit. Each pass runs checkIsRecord, then sleeps one second, so takeoff and landing
     * are noticed within about a second.
     */
    private void CheckIsStartOrStopRecord() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    checkIsRecord();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private boolean isConnPlan() {
        // True once a connection was recorded under "isfirstconnplan" by removeWelcomeFrag,
        // goneConnHelper or a device-tab click while connected.
        return SPUtils.getFalseBoolean(this, "isfirstconnplan");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the one that started
        // the activity.
        setIntent(intent);
        shardeID = intent.getIntExtra("shardeID", 0);
    }

    // 跳转到固件升级界面
    private void jumpToUpgrade(Intent intent) {
        // onActivityResult may pass a null data intent, which would otherwise fail on the first
        // getIntExtra.
        if (intent == null) {
            return;
        }
        // Only jump type 4 opens the firmware screen, and the bean is copied across unchanged as
        // "update_firmware".
        if (intent.getIntExtra("main_jump_type", -1) == 4) {
            Intent upgradeIntent = new Intent();
            upgradeIntent.setClass(this, FirmwareUpdateActivity.class);
            FirmwareUpdateBean updateBean = (FirmwareUpdateBean) intent.getSerializableExtra("update_firmware");
            Bundle bundle = new Bundle();
            bundle.putSerializable("update_firmware", updateBean);
            upgradeIntent.putExtras(bundle);
            startActivity(upgradeIntent);
        }
    }

    @Override
    public void initViews() {
        RonLog2File.getSingle().saveData("initViews====MainActivity");
        registerBroad();
        bottomViewHelper = new MainBottomViewHelper(include_main_bottom, this);
        // Both branches open on DeviceFragment with tab 1 highlighted. currentBottomIndex is not
        // updated here, so a first tap on the device tab still goes through the full switch.
        if (!isConnPlan()&&
                !UavStaticVar.isOpenTextEnvironment) {
            switchContent(null, DeviceFragment.getInstance());
            bottomViewHelper.select((byte) 1);
            showConnHelper();
        } else {
            switchContent(null, DeviceFragment.getInstance());
            bottomViewHelper.select((byte) 1);

        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // Set before getLocation so an AMap fix from this client also lands in onLocationChanged.
        mLocationClient.setLocationListener(this);
        getLocation();
        // Request code 1 comes back in onRequestPermissionsResult, which starts the asset copy
        // once storage access is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }else {
            saveAssetData2SD();
        }
        ToolManager.loadPlanType();
        // Must come before the polling thread, since checkIsRecord uses flightData and mWaypoint
        // on its first pass and would throw on nulls.
        initFlightRecord();
        CheckIsStartOrStopRecord();
        // Chooses AMap coordinates when Google services are unavailable or the country check
        // passes; refreshLatLng uses this to choose the coordinate transform.
        if(!PictureProcessHelper.servicesOk(this) ||CountryUtils.isZh()){
            UavStaticVar.isAmap = true;
        }else {
            UavStaticVar.isAmap = false;
        }
        GduUsbManager.getInstance().onCreate(this);
        GduUsbManager.getInstance().setOnChargeByUsbListener(onChargeByUsbListener);
    }
    private OnChargeByUsbListener onChargeByUsbListener = new OnChargeByUsbListener() {
        @Override
        public void onCharge(boolean isCharge) {
            // USB charging is reported to the link as not broken, and no charge as broken;
            // RC_usb_hadConn follows the plug.
            if (GduApplication.getSingleApp().gduCommunication != null) {
                GduApplication.getSingleApp().gduCommunication.usbBreak(!isCharge);
            }
            GlobalVariable.RC_usb_hadConn = isCharge ? 1 : 0;
        }
    };
    //保存demo数据
    private void saveAssetData2SD() {
        // Runs off the main thread because the recursive asset copy does file I/O.
        new Thread(){
            @Override
            public void run() {
                super.run();
                String releasePath=GduConfig.BaseDirectory+"/avfiterPic/";
                File  e=  new File(releasePath);
                boolean isUpdate=SPUtils.getBoolean(mContext,"isUpdate");
                // Skips the copy only when the folder exists, holds exactly 17 entries and the
                // flag is set. Example: 16 entries, or the flag missing, causes a full recopy.
                if (e.exists()&&e.isDirectory()&&e.list().length==17&&isUpdate){
                }else {
                    // The flag is set before copying, so a copy that fails partway still leaves it
                    // set, and the next launch relies on the 17-entry count alone.
                    SPUtils.put(mContext,"isUpdate",true);
                    copyFilesFassets(MainActivity.this,"music",
                            releasePath);
                }
            }
        }.start();

    }


    /**
     * 将assets文件夹里的内容复制到指定目录中
     * @param context 上下文
     * @param oldPath assets文件夹里目录
     * @param newPath 目标目录路径
     */
    public void copyFilesFassets(Context context,String oldPath,String newPath) {
        // Recurses over the asset tree: a path that lists children is a directory and is recreated
        // under newPath, and anything else is copied as one file in 1024-byte chunks.
        try {
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            // An empty asset directory also lists zero names and lands in the file branch; open
            // then throws and the catch only prints it.
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    // Each recursive call has its own try, so one failing file is reported and its
                    // siblings are still copied.
                    copyFilesFassets(context,oldPath + "/" + fileName,newPath+"/"+fileName);
                }
            } else {//如果是文件
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount=0;
                while((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 进行定位
     */
    private void getLocation() {
        // Reads the last known fix first so getNewLocation can use it. Any exception, such as a
        // SecurityException from getLastKnownLocation without location permission, skips the rest
        // and shows the location toast.
        try {
                getGoogleLocation();

            getNewLocation();
        } catch (Exception e) {
            Toast.makeText(this,R.string.location,Toast.LENGTH_SHORT).show();
        }
    }

    //检测GPS网络相关
    private void getGoogleLocation() {
        LocationManager locationManager = (LocationManager) getSystemService (Context.LOCATION_SERVICE);
        // Prefers the network provider over GPS; getLastKnownLocation can still return null,
        // leaving googleLocation empty.
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER)!=null) {
            googleLocation = locationManager.getLastKnownLocation(locationManager.NETWORK_PROVIDER);
        } else if (locationManager.getProvider(LocationManager.GPS_PROVIDER)!=null
                ) {
            googleLocation = locationManager.getLastKnownLocation(locationManager.GPS_PROVIDER);
        } else {
            // With no network or GPS provider, the user is sent to the system location settings,
            // and googleLocation keeps its earlier value.
            Toast.makeText(this, R.string.location,Toast.LENGTH_SHORT).show();
            Intent intent1 = new Intent();
            intent1.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent1);
        }
    }

    //BroadcastReceiver
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the actions added in registerBroad; any other action falls through the
            // switch untouched.
            switch (intent.getAction()) {
                case "hasLogin":
                    // Opens the login screen once and records "hasLogin" in preferences; further
                    // "hasLogin" broadcasts do nothing until isFirst is cleared.
                    if (!isFirst) {
                        isFirst = true;
                        SPUtils.put(MainActivity.this, "hasLogin", true);
                        Intent intent1 = new Intent(MainActivity.this, LoginAndRegisterActivity.class);
                        startActivity(intent1);
                    }
                    break;
                case "login":
                    isFirst = false;
                    break;
                case "regist":
                    isFirst = false;
                    break;
                case "locateAgain":
                    // Lets another screen ask for a new location; only the AMap path or a stored
                    // Google fix is used, and googleLocation is not read again.
                    getNewLocation();
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    if (GlobalVariable.testAgps != 0) {
                        seviceStart();
                    }
                    break;
            }

        }
    };


    /**
     * Unregistered in onDestroy only when isThisNormalBoot is true, since that method returns
     * before the unregister otherwise.
     */
    private void registerBroad(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("hasLogin");
        filter.addAction("login");
        filter.addAction("regist");
        filter.addAction("locateAgain");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  // 注册网络监听
        registerReceiver(myReceiver, filter);
    }
    //生命活动周期
    @Override
    protected void onResume() {
        super.onResume();
        // Read by appHadDowned so the install prompt only appears while this screen is in front.
        isOnResume=true;
    }
    private boolean isOnResume;

    @Override
    public void onPause() {
        super.onPause();
        isOnResume=false;
    }
    private View coverBottom, windowBg;
    private TranslateAnimation translateAnimation;


    @Override
    public void initLisenter() {
    }


    public void coverBottom(boolean isShow) {
        // Shows or removes the overlay on the bottom area; GONE also frees its layout space.
        coverBottom.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void onFragNavClick(View v) {
        // Each action is forwarded only when the current fragment is the media fragment; on other
        // tabs these clicks do nothing.
        switch (v.getId()) {
            case R.id.iv_mediaFragBottom_delete:
                if (currentFragment instanceof MultiMediaFragment) {
                    ((MultiMediaFragment) currentFragment).delete();
                }
                break;
            case R.id.ibtn_copy2camera:
                if (currentFragment instanceof MultiMediaFragment) {
                    ((MultiMediaFragment) currentFragment).moveMedia2Camera();
                }
                break;
            case R.id.iv_mediaFragBottom_video:
                if (currentFragment instanceof MultiMediaFragment) {
                    ((MultiMediaFragment) currentFragment)
                            .editPicture();
                }
                break;
        }
    }


    /**
     * 点击联动
     * @param v
     */
    public void onMainBottomClick(View v) {
        // Example: on the media tab (currentBottomIndex 2), tapping media again sets index 2 and
        // returns at once. An unrecognised view id keeps the old index, so it returns if that
        // matches the current tab.
        switch (v.getId()) {
            case R.id.ll_mainBottom_Device:
                index = 1;

                break;
            case R.id.ll_mainBottom_Media:
                index = 2;

                break;
            case R.id.ll_mainBottom_My:
                index = 3;
                break;
        }
        //如果选择的与前一个相等就 return
        if (currentBottomIndex == index) {
            return;
        }

        BaseFragment from = currentFragment;
        BaseFragment to = from;

        switch (v.getId()) {
            case R.id.ll_mainBottom_Device:
                // A device-tab click while connected, or while the remote controller's USB link is
                // up, marks the first connection as done.
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess ||
                        GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne||
                        GlobalVariable.RC_usb_hadConn == 1){
                    SPUtils.put(this, "isfirstconnplan", true);
                }
                to = DeviceFragment
                        .getInstance();
                break;
            case R.id.ll_mainBottom_Media:
                to = MultiMediaFragment
                        .getInstance();
                break;

            case R.id.ll_mainBottom_My:
                to = MyFragment.getInstance();
                break;
        }
        // Set before switchContent, which sets it as well; the tab highlight and
        // currentBottomIndex are updated only after the switch.
        currentFragment = to;
        switchContent(from, to);
        bottomViewHelper.select(index);
        currentBottomIndex = index;
    }

    public void isShowBottomState(boolean isShow){
        editPicture.setVisibility(View.GONE);
    }
    /**
     * 设置背景资源
     * @param resID
     */
    public void setBackgroundResource(int resID) {
        // windowBg must already be bound by findViews, or this throws.
        windowBg.setBackgroundResource(resID);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        RonLog2File.getSingle().saveData("onDestroy=====MainActivity");
        RonLog2File.getSingle().stopSave();
        // When isThisNormalBoot is false, only the log is stopped; receivers, links and the
        // EventBus registration are left as they are.
        if(!isThisNormalBoot){
            return;
        }
        unregisterReceiver(myReceiver);
        onCloseCheck();

        // Each shared link held by the application object is stopped only if it exists, since any
        // of them may never have been created.
        if (GduApplication.getSingleApp().o2ControlHelper != null) {
            GduApplication.getSingleApp().o2ControlHelper.stopRun();
        }
        GduApplication.getSingleApp().setCanUsePhoneNet(false);
        Intent intent = new Intent("com.evralix.server.WifiConnServer");
        String packageName = GduConfig.getPackageInfo(this).packageName;
        intent.setPackage(packageName);
        WifiConnServer m = GduApplication.getSingleApp().getWifiConnServer();
        if (m != null) {
            m.onDestroy();
        }
        if (zoUsbAccessor != null) {
            zoUsbAccessor.closeAccessory();
        }
        if (GduApplication.getSingleApp().accessoryEngine != null) {
            GduApplication.getSingleApp().accessoryEngine.onDestory();
        }
        // Cleared before the communication link is torn down, so other code sees this screen as
        // gone.
        GduApplication.getSingleApp().mainActivityHadCreated = false;
        if (GduApplication.getSingleApp().gduCommunication != null) {
            GduApplication.getSingleApp().gduCommunication.onDestory();
        }
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        DialogUtils.disMissCurrentDialog();
        GduUsbManager.getInstance().onDestory();
        EventBus.getDefault().unregister(this);
        // Ends the whole process, which also stops the polling thread whose loop never exits by
        // itself.
        System.exit(0);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void appHadDowned(AppUpdateBean bean){
        // Downloads that finish while this screen is paused are ignored, not queued.
        if (!isOnResume) {
            return;
        }
        // Created lazily and kept so the permission and settings results can continue the same
        // install through hadGetPermission.
        if(installAppHelper == null){
            installAppHelper =new InstallAppHelper();
        }

        installAppHelper.checkIsAndroidO(this,bean.localPath);
    }


    public void showMediaFragBottom(final boolean isShow, boolean isPicture) {
        // Showing slides the bar up from 44dp below its place; hiding slides it down by 44dp. The
        // edit icon is set for video or picture before the slide starts.
        if (isShow) {
            translateAnimation = new TranslateAnimation(0, 0,
                    ViewUtils.dip2px(this, 44f), 0);

            if (!isPicture)
                editPicture.setImageResource(R.drawable.selector_media_editor_video);
            else
                editPicture.setImageResource(R.drawable.selector_editor_picture);

        } else {
            translateAnimation = new TranslateAnimation(0, 0, 0,
                    ViewUtils.dip2px(this, 44));
        }
        translateAnimation.setDuration(500);

        // The bar is made visible at the start of a show and gone only at the end of a hide, so it
        // is on screen for the whole 500 ms slide either way.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
                if (isShow)
                    bottom_media.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationEnd(Animation arg0) {
                if (!isShow)
                    bottom_media.setVisibility(View.GONE);
            }
        });

        bottom_media.startAnimation(translateAnimation);
    }


    private long lastPressTime;

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        // Two presses less than 2000 ms apart exit. Example: presses at 10,000 and 11,500 ms
        // differ by 1,500 and exit; presses 2,500 ms apart only show the toast each time, since
        // every press resets lastPressTime.
        if (lastPressTime != 0 && curTime - lastPressTime < 2000)
            exit();
        else {
            Toast.makeText(MainActivity.this, R.string.exitapp, Toast.LENGTH_SHORT).show();
        }
        lastPressTime = curTime;
    }

    public void getNewLocation() {
        // The Google path needs both Google services and a VPN; every other case uses AMap. This
        // is a different test from the one that sets isAmap.
        if (PictureProcessHelper.servicesOk(this)&& CountryUtils.isVpnUsed()) {
            if (googleLocation != null) {
                double latitude = googleLocation.getLatitude();
                double longitude = googleLocation.getLongitude();
                // Only the first fix is kept globally: gpsLat and gpsLon are written only while
                // both are still 0.
                if(GduApplication.gpsLat ==0 && GduApplication.gpsLon==0){
                    GduApplication.gpsLat = latitude;
                    GduApplication.gpsLon = longitude;
                }
                getLocaitonByGoogle(latitude, longitude);
            }
        } else {
            getAMapLocation();
        }
    }
    /**
     * Geocoder runs on the calling thread and returns the locality or null. An IOException leaves
     * city null and sends no broadcast, so listeners hear nothing.
     */
    public String getLocaitonByGoogle(double latitude, double longitude) {
        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        String city = null;
        try {
            addresses = geoCoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                city = address.getLocality();
                if (city != null) {
                    sendLocation(city);
                }
                String country = address.getCountryName();
                // The country code is stored upper-cased when present; otherwise the global value
                // is left unchanged.
                if(address.getCountryCode()!=null){
                    GlobalVariable.countryCode = address.getCountryCode().toUpperCase();
                }
                SPUtils.put(this,GduConfig.GOOGLE_COUNTRY,country);
                SPUtils.put(this,GduConfig.GOOGLE_CITY,city);
            }else {
                // No address for the point stores the failure text as the country and sends an
                // empty city, which sendLocation turns into a failure broadcast.
                SPUtils.put(this,GduConfig.GOOGLE_COUNTRY,
                        getString(R.string.Toast_myfragment_personal_settings_country_location_faile));
                sendLocation("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return city;
    }
    public void getAMapLocation() {
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption = new AMapLocationClientOption();
        // A fresh client is made on every call, requesting high-accuracy fixes every 2000 ms.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                // As in the Google path, only the first fix fills gpsLat and gpsLon.
                if(GduApplication.gpsLat ==0 && GduApplication.gpsLon==0){
                    GduApplication.gpsLat = aMapLocation.getLatitude();
                    GduApplication.gpsLon = aMapLocation.getLongitude();
                }
                aMapLocation.getAccuracy();//获取精度信息
                String city = aMapLocation.getCity();
                if (city != null) {
                    sendLocation(city);
                }
                String country = aMapLocation.getCountry();
                // The AMap path always sets the country code to "CN", whatever country the fix is
                // in.
                GlobalVariable.countryCode = "CN";
                SPUtils.put(this,GduConfig.GD_COUNTRY,country);
                SPUtils.put(this,GduConfig.GD_CITY,city);
                // After the first successful fix this activity stops listening. On an error the
                // listener stays, so each failed 2-second attempt stores the failure text again
                // and sends an empty city.
                mLocationClient.unRegisterLocationListener(this);
            } else {
                SPUtils.put(this,GduConfig.GD_COUNTRY,
                        getString(R.string.Toast_myfragment_personal_settings_country_location_faile));
                Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                sendLocation("");
            }
        }
    }


    public void sendLocation(String city){
        // Callers pass only non-null cities; an empty string marks a failed lookup and sends just
        // the LOCATED_FAILED extra.
        if (city.equals("")){
            sendBroadcast(new Intent("locationCity").putExtra(GduConfig.LOCATED_FAILED, true));
        }else {
            Intent intent_location = new Intent();
            intent_location.setAction("locationCity");
            Configuration configuration = getResources().getConfiguration();
            Locale locale = configuration.locale;
            String locale_str = locale.getCountry();
            // The pinyin extra is added only when the device locale's country is "CN"; the plain
            // city name is sent in every case.
            if (locale_str.equals("CN")) {
                String pinyin = spellUtil.getFullPinYin(city);
                intent_location.putExtra("pinyinCity", pinyin);
            }
            intent_location.putExtra("city", city);
            sendBroadcast(intent_location);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the storage request from initViews. A denied install permission opens the
        // unknown-sources settings under request code 776, which onActivityResult handles.
        switch (requestCode){
            case 1:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED){
                    saveAssetData2SD();
                }
                break;
            case InstallAppHelper.REQUEST_CODE_INSTALL:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(installAppHelper != null){
                        installAppHelper.hadGetPermission(this);
                    }
                }else {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 776);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 1 here is an activity result, separate from the permission request with
            // the same number; only RESULT_OK goes on to the firmware jump.
            case 1:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                jumpToUpgrade(data);
                break;
            case 776:
                // The static flag lets hadGetPermission run only on the first return from the
                // settings screen in this process.
                if (installAppHelper != null && !OpenPermissActvity) {
                    OpenPermissActvity = true;
                    installAppHelper.hadGetPermission(this);
                }
                break;
        }
    }
    private void initFlightRecord(){
        flightData = new GetFlightData(this);
        mWaypoint = new ArrayList<>();

    }

    private Thread thread;
    /**
     * On takeoff (DroneHadFly true) the start time is recorded, and if the link is already gone
     * the record is closed at once. On landing the record is closed with the collected waypoints.
     */
    private void startRecord(){
        if (DroneHadFly) {
            flightData.starttime();
            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
                flightData.lastFlightTime(mWaypoint);
            }
        } else {
            flightData.lastFlightTime(mWaypoint);
        }

    }
    private final int DRONEFLYING = 0x02;
    private List<String> mWaypoint;
    /**
     * 0 until a gimbal_status of 1 or 2 is seen, then 1; nothing shown here resets it.
     */
    private int preHomeState = 0;
    /**
     * Runs once a second on the polling thread. Example: connected, DroneHadFly false and
     * droneFlyState 0 starts a flight; droneFlyState then becoming 1 or -1 ends it and saves the
     * waypoints.
     */
    private void checkIsRecord(){
        if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess){
            if (DroneHadFly && GlobalVariable.droneFlyState == 1 || DroneHadFly && GlobalVariable.droneFlyState == -1) {
                YhLog2File.getSingle().saveData("发送飞机已经落地的指令");
                droneHadFly();
            } else if (!DroneHadFly && GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != -1) {
                YhLog2File.getSingle().saveData("发送飞机起飞的指令");
                droneHadFly();
            }
        }

        // Checked on every pass, so while the link stays down the record is handed the current
        // waypoints each second, the list is cleared and the flight flag is reset.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None ) {
            flightData.lastFlightTime(mWaypoint);
            mWaypoint.clear();
            DroneHadFly = false;
        }
        //判断是是否highest和distance是否大于之前的值
        if (GlobalVariable.height_drone > UavStaticVar.MaxHeight) {
            UavStaticVar.MaxHeight = GlobalVariable.height_drone;
            hei2disSave(1);
        }
        if (GlobalVariable.flyDistance > UavStaticVar.MaxDistance) {
            UavStaticVar.MaxDistance = GlobalVariable.flyDistance;
            hei2disSave(2);
        }

    }
    //保存飞行高度distance 和 highest
    private void hei2disSave(int i) {
        // 1 saves the height maximum; any other value saves the distance maximum.
        if (i == 1) {
            SpUtils.getInstance().putInt("fr_Maxhight", UavStaticVar.MaxHeight);
        } else {
            SpUtils.getInstance().putInt("fr_Maxdistance", UavStaticVar.MaxDistance);
        }
    }

    //存入mWaypoint
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshLatLng(LocationEvent eventLatLng) {
        // A latitude of -1 marks an event with no position, and it is skipped.
        if (eventLatLng.getLatitude() == -1) {
            return;
        }
        //如果状态是false 不存入定位
        if (DroneHadFly) {
        } else {
            return;
        }
        // Returns while preHomeState is 0 and gimbal_status is neither 1 nor 2. Example: state 0
        // with status 0 gives 1&1&1, so the point is skipped; status 2 gives 1&1&0=0, so it goes
        // on.
        int temp = preHomeState == 0 ? 1 : 0;
        if (((temp) & ((GlobalVariableTest.gimbal_status != 1) ? 1 : 0) &
                ((GlobalVariableTest.gimbal_status != 2) ? 1 : 0)) != 0) {
            return;
        }

        if (GlobalVariableTest.gimbal_status == 1 || GlobalVariableTest.gimbal_status == 2) {
            preHomeState = 1;
        }
        // Only points with 8 to 30 satellites inclusive are stored, each converted for the map
        // type chosen by isAmap and saved as "lat;lon".
        if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone <= 30) {
            double latitude=0;
            double longitude=0;
            if(UavStaticVar.isAmap){
                LatLng catchLatLng = GPSTranslateGuide.AmapTransform(eventLatLng.getLatitude(), eventLatLng.getLongitude());
                latitude  = catchLatLng.latitude;
                 longitude  = catchLatLng.longitude;
            }else {
                com.google.android.gms.maps.model.LatLng catchLatLng = GPSTranslateGuide.GoogleTransform(eventLatLng.getLatitude(), eventLatLng.getLongitude());
                latitude  = catchLatLng.latitude;
                 longitude  = catchLatLng.longitude;
            }
            mWaypoint.add(latitude+";"+longitude);
        }

    }

    private void droneHadFly() {
        // States 1 and -1 count as landed: a flight in progress is ended and recorded, and a drone
        // already on the ground stays unflagged. Any other state starts a flight and its record.
        if (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1) {
            if (DroneHadFly) {
                DroneHadFly = false;
                startRecord();
            }
            DroneHadFly = false;
        } else {
            DroneHadFly = true;
            startRecord();
        }
    }




    private void beginCheckAoa() {

    }

    private void onCloseCheck() {
    }


    private void seviceStart() {

    }

}
