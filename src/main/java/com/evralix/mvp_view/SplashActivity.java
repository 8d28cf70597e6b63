/*
 * Launch screen that prepares app-wide state and then hands over to MainActivity. onCreate marks a
 * normal boot, records whether large-memory features are allowed, and asks PermissionHelp for
 * permissions. Only when every permission is granted does init run. init schedules the exit
 * message, fills UavStaticVar with locale, device and version data, starts the speech SDK, picks
 * free UDP ports, records the screen size, creates the base folder and starts the WiFi connection
 * thread. The handler then either just finishes, while a firmware dialog is showing, or calls
 * goToDeviceFragment. The guide panel's skip button and its last next press reach the same call.
 */
package com.evralix.mvp_view;

import Decoder.BASE64Encoder;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.GlobalVariableTest;
import com.evralix.R;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.dao.SettingDao;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.server.WifiConnServer;
import com.evralix.util.SPUtils;
import com.evralix.util.SystemUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog;
import com.evralix.util.permissions.PermissionHelp;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_splash_bg;
    private Context mContext;
    /**
     * Set in onBackPressed; gotoMainActivity checks it, so a delayed handler message cannot open
     * MainActivity after the user has backed out.
     */
    private boolean isPressedBack;
    private PermissionHelp mPermissionHelp;
    private boolean customBoolean;
    private static final String SHOWGUIDE = "showGuide";
    private boolean isConnectPlan;

    /**
     * Guide step counter: each next press raises it by one. Steps 2–5 are page 2, 6–8 page 3, 9
     * page 4, 10–12 page 5, 13 page 6, and step 14 leaves the screen.
     */
    private int num = 1;
    private RelativeLayout rl_guide_new;

    private TextView tv_current_page, tv_guide_title, tv_guide_content, tv_guide_next, tv_guide_skip;
    private ImageView iv_guide_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it already holds while the base activity sets itself up.
        GlobalVariable.isNormalBoot = true;
        super.onCreate(savedInstanceState);
        mContext = this;
        isPressedBack = false;
        mPermissionHelp = new PermissionHelp(mContext);
        mPermissionHelp.setAppName(getString(R.string.app_name));//设置App应用名称
        // init is deferred to the permission callback; if permissions are refused, the process
        // exits instead.
        applyPermissions();
        getMemoryApp();
    }

    /**
     * Copies every asset under "video" into the local video cache folder, replacing files with the
     * same name, in 1024-byte chunks until read returns -1.
     */
    public void writeDefaultVideo2SD() throws IOException {
        String strDir = GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache;
        File f = new File(strDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        AssetManager am = GduApplication.getSingleApp().getAssets();//获得该应用的AssetManager
        String files[] = am.list("video");
        YhLog.LogE(" files.length=" + files.length);
        for (int i = 0; i < files.length; i++) {
            InputStream is = GduApplication.getSingleApp().getAssets().open("video/" + files[i]);
            FileOutputStream fos = new FileOutputStream(strDir + File.separator + files[i]);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            is.close();
        }
    }

    private void getMemoryApp() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);//获取系统服务
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();//新建一个内存对象
        activityManager.getMemoryInfo(outInfo);//获取内存信息
        // maxMemory is in bytes and >> 20 turns it into MiB; a 536870912-byte heap gives 512,
        // which passes the < 512 test, so the flag is set only from 512 MiB up and never on the
        // brand matched by name.
        long maxMemory = Runtime.getRuntime().maxMemory() >> 20;//获得应用被分配内存//右移Androide切分的当前内存大小
        if (maxMemory < 512 || SystemUtil.getDeviceBrand().equals("vivo")) {
            GlobalVariable.isSupprotFD = false;
        } else {
            GlobalVariable.isSupprotFD = true;
        }
    }


    private void init() {
        initView();
        initData();
        initConfig();
        // Ports are searched only while UDPSOCKETPORT is still 0, so a second run of init keeps
        // the ports picked earlier.
        if (GlobalVariable.UDPSOCKETPORT == 0) {
            getSocketPort();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        GlobalVariable.screenWidth = dm.widthPixels;
        GlobalVariable.screenHeight = dm.heightPixels;
        GlobalVariable.screenRealHeight = ToolManager.getHasVirtualKey(getWindowManager());
        GlobalVariable.init();
        // Inches are shown only when Label_Unit is 1; the default of 2 keeps the other unit.
        GlobalVariable.showAsInch = (SettingDao.getSingle().getIntValue("Label_Unit", 2) == 1);
        GduApplication.getSingleApp().init();
        //创建项目的文件夹
        File file = new File(GduConfig.BaseDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The server is created and started here, then stored on the application so other screens
        // can reach the same instance.
        WifiConnServer wifiConnServer = new WifiConnServer(GduApplication.getSingleApp());
        wifiConnServer.startConnThread();
        GduApplication.getSingleApp().setWifiConnServer(wifiConnServer);
        mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
    }

    private UsbManager mUsbManager;

    private void initView() {
        // The splash waits 2000 ms on a cold start but only 500 ms when MainActivity already
        // exists.
        int delayTime = 2000;
        if (GduApplication.getSingleApp().mainActivityHadCreated) {
            delayTime = 500;
        }
        RonLog2File.getSingle().saveData("Splash isFirmwareUpdateShowing==============" + GlobalVariable.isFirmwareUpdateShowing);
        // Message 1 only finishes this screen, so MainActivity is not opened again while the
        // firmware dialog is up.
        if (GlobalVariable.isFirmwareUpdateShowing) {
            handler.sendEmptyMessageDelayed(1, 500);//如果固件更新的弹窗显示则500ms之后关闭本页面
        } else {
            handler.sendEmptyMessageDelayed(0, delayTime);
        }
    }

    private void initData() {
        // On the very first run, the flag is set and the stored firmware info is cleared once;
        // later runs skip this.
        boolean isNotFirstBoot = SPUtils.getBoolean(this, "is_not_first_boot");
        if (!isNotFirstBoot) {
            SPUtils.put(this, "is_not_first_boot", true);
            UpgradeUtils.clearFirmwareInfo();
        }
    }

    /**
     * 权限检测
     */
    private void applyPermissions() {
        mPermissionHelp.setCallback(new PermissionHelp.PermissionCallback() {
            @Override
            public void onSuccessful() {
                //同意了全部权限
                init();
            }

            @Override
            public void onFailure() {
                // Refusing permissions closes the screen and ends the whole process.
                finish();
                System.exit(0);
            }
        });
        mPermissionHelp.applyPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the permission settings page asks again; any other request code ends the
        // process.
        if (requestCode == PermissionHelp.REQUEST_CODE_SETTING) {//再次申请权限
            applyPermissions();
        } else {//直接关闭app
            System.exit(0);
        }
    }

    private void initConfig() {
        // The country comes from the resource configuration's locale, and the language comes from
        // the default locale.
        UavStaticVar.CountryType = getResources().getConfiguration().locale.getCountry();
        String language = Locale.getDefault().getLanguage();
        // Only "zh" is renamed, to "cn"; other codes such as "en" are stored as they are.
        if (language.equals("zh")) {
            language = "cn";
        }
        UavStaticVar.LanguageType = language;
        UavStaticVar.AppVersions = ToolManager.getVersionName(this);
        UavStaticVar.Android_Version = Build.VERSION.RELEASE;
        UavStaticVar.Android_Device_Model = Build.MODEL;
        UavStaticVar.Device_id = "Google___";
        initOpenTextMode();
        UavStaticVar.isHasNavigationBar = ToolManager.checkDeviceHasNavigationBar(this);
        initMSCiflytek();
        getUUid();
    }

    private void initMSCiflytek() {
        // The SDK is given a single "appid=" parameter read from a string resource.
        StringBuffer param = new StringBuffer();
        param.append("appid=" + getString(com.evralix.pro2.R.string.Iflytek_Appid));
        SpeechUtility.createUtility(this, param.toString());
    }

    public void getUUid() {
        // A new random UUID is made on every launch, so MobileUUid is not stable across starts.
        UUID uuid = UUID.randomUUID();
        UavStaticVar.MobileUUid = uuid.toString();
        BBLog.LogI("getUUid", uuid.toString());
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of the named package; a missing package
     * or algorithm is silently ignored.
     */
    private void initKeyhashs() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo("com.evralix.phonedrone",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                BBLog.LogE("initKeyhashs", (new BASE64Encoder()).encode(md.digest()));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }


    }

    private void initTXLiveConfig() {
    }

    private void initOpenTextMode() {
        // Reads the test-environment, test-server and screen-rotation flags from preferences; the
        // server flag switches the app environment at once.
        UavStaticVar.isOpenTextEnvironment = SPUtils.getCustomBoolean(this, SPUtils.TEXT_MODE, false);
        // customBoolean is a private field never assigned in this class, so isConnectPlan takes
        // its value, false.
        isConnectPlan = customBoolean;
        boolean testMode = SPUtils.getCustomBoolean(this, SPUtils.TestServerMode, false);
        GlobalVariableTest.isRotate180 = SPUtils.getBoolean(this, SPUtils.ScreenOrientationIsOpen);
        ToolManager.SwitchAppEnvironment(testMode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public int getContentView() {
        return com.evralix.pro2.R.layout.activity_splash;
    }


    @Override
    public void findViews() {
        iv_splash_bg = (ImageView) findViewById(com.evralix.pro2.R.id.iv_splash_bg);
        rl_guide_new = (RelativeLayout) findViewById(com.evralix.pro2.R.id.rl_guide_new);
        tv_current_page = (TextView) findViewById(com.evralix.pro2.R.id.tv_current_page);
        tv_guide_title = (TextView) findViewById(com.evralix.pro2.R.id.tv_guide_title);
        tv_guide_content = (TextView) findViewById(com.evralix.pro2.R.id.tv_guide_content);
        iv_guide_content = (ImageView) findViewById(com.evralix.pro2.R.id.iv_guide_content);
        tv_guide_next = (TextView) findViewById(com.evralix.pro2.R.id.tv_guide_next);
        tv_guide_skip = (TextView) findViewById(com.evralix.pro2.R.id.tv_guide_skip);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initLisenter() {
        tv_guide_next.setOnClickListener(this);
        tv_guide_skip.setOnClickListener(this);
    }

    /**
     * With CLEAR_TOP, any activities above an existing MainActivity in its task are cleared, and
     * the intent is not sent once back has been pressed.
     */
    private void gotoMainActivity() {
        if (!isPressedBack) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPermissionHelp.onDestroy();
    }

    /**
     * what 0 leaves for MainActivity; what 1 only finishes this screen; other values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    goToDeviceFragment();
                    break;
                case 1:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Scans upward from 3000 for the first port it can bind, closes that socket and records the
     * port. If 3000 is busy and 3001 is free, UDPSOCKETPORT becomes 3001; if nothing below 9000
     * binds, the value is left unchanged.
     */
    public void getSocketPort() {
        int tmpUi = 3000;
        DatagramSocket socket = null;
        for (; tmpUi < 9000; tmpUi++) {
            try {
                socket = new DatagramSocket(tmpUi);
                socket.close();
                socket = null;
                GlobalVariable.UDPSOCKETPORT = tmpUi;
                break;
            } catch (SocketException e1) {
                e1.printStackTrace();
            }
        }
        RonLog.LogE("分配的数传端口:" + GlobalVariable.UDPSOCKETPORT);

        // The image port is searched the same way, but starting from 7078.
        tmpUi = 7078;
        DatagramSocket socket1 = null;

        for (; tmpUi < 9000; tmpUi++) {
            try {
                socket1 = new DatagramSocket(tmpUi);
                socket1.close();
                socket1 = null;
                GlobalVariable.UDPSocketIMGPort = tmpUi;
                break;
            } catch (SocketException e1) {
                e1.printStackTrace();
            }
        }
        RonLog.LogE("分配的图传端口:" + GlobalVariable.UDPSocketIMGPort);
    }

    @Override
    public void onBackPressed() {
        // The flag is set after super has handled back, but before any pending handler message can
        // fire.
        super.onBackPressed();
        isPressedBack = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evralix.pro2.R.id.tv_guide_next:
                // Presses past step 14 match no case and do nothing.
                num++;
                switch (num) {
                    // Steps that open a new page also change the page number, the title and the
                    // text; the other steps only swap the image.
                    case 2:
                        tv_current_page.setText(String.valueOf(2));
                        tv_guide_title.setText(getString(com.evralix.pro2.R.string.Label_Attention));
                        tv_guide_content.setText(getString(com.evralix.pro2.R.string.Label_Attention_Content));
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new2_1);
                        tv_guide_next.setText(getString(com.evralix.pro2.R.string.next_step));
                        break;
                    case 3:
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new2_2);
                        break;
                    case 4:
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new2_3);
                        break;
                    case 5:
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new2_4);
                        break;
                    case 6:
                        tv_current_page.setText(String.valueOf(3));
                        tv_guide_title.setText(getString(com.evralix.pro2.R.string.Label_Prepare_fly));
                        tv_guide_content.setText(getString(com.evralix.pro2.R.string.Label_Prepare_fly_content));
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new3_1);

                        break;
                    case 7:
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new3_2);

                        break;
                    case 8:
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new3_3);

                        break;
                    case 9:
                        tv_current_page.setText(String.valueOf(4));
                        tv_guide_title.setText(getString(com.evralix.pro2.R.string.Label_Know_rocker));
                        tv_guide_content.setText(getString(com.evralix.pro2.R.string.Label_Know_rocker_content));
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new4_1);
                        break;
                    case 10:
                        tv_current_page.setText(String.valueOf(5));
                        tv_guide_title.setText(getString(com.evralix.pro2.R.string.Label_Remote_control));
                        tv_guide_content.setText(getString(com.evralix.pro2.R.string.Label_Remote_control_content));
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new5_1);
                        break;
                    case 11:
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new5_2);
                        break;
                    case 12:
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new5_3);
                        break;
                    case 13:
                        tv_current_page.setText(String.valueOf(6));
                        tv_guide_title.setText(getString(com.evralix.pro2.R.string.Label_App_control_fly));
                        tv_guide_content.setText(getString(com.evralix.pro2.R.string.Label_App_control_fly_content));
                        iv_guide_content.setImageResource(com.evralix.pro2.R.drawable.guide_new6_1);
                        // On the last page the next button is relabelled as complete, so the
                        // following press (step 14) leaves the guide.
                        tv_guide_next.setText(getString(com.evralix.pro2.R.string.LabelComplete));
                        break;
                    case 14:
                        goToDeviceFragment();
                        break;
                }
                break;
            case com.evralix.pro2.R.id.tv_guide_skip:
                goToDeviceFragment();
                break;
        }
    }

    /**
     * The connected branch opens MainActivity and finishes this screen 1000 ms later through
     * message 1, adding a slide transition on a cold start. Otherwise the screen finishes at once.
     */
    private void goToDeviceFragment() {
        if (isConnectPlan) {//如果本身是联网用户
            if (GduApplication.getSingleApp().mainActivityHadCreated) {
                gotoMainActivity();
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                gotoMainActivity();
                overridePendingTransition(com.evralix.pro2.R.anim.push_right_in, com.evralix.pro2.R.anim.push_left_out);
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        } else {
            gotoMainActivity();
            finish();
        }
    }
}
