/*
 * Runs a settings screen inside a host Activity: it binds views under a given root, shows the
 * stored grid, voice and unit choices, and lists the current and newest firmware versions read
 * from SharedPreferences under keys built from the last plane type. Clicks on a version row pass
 * through upgradeCheck and showWhiteDialog, then jumpToUpgrade returns the chosen firmware bean to
 * the caller and finishes the Activity. The AP12 path goes from download to
 * FlyVersionUpdateBiz.uploadSaga, then to uploadSuccess and startUpdateVersion; FTP and install
 * results come back as messages on one Handler. A FinishEvent on EventBus switches between the
 * general layout and the drone info panel. Only a constructor call with a non-null view registers
 * with EventBus; onDestory unregisters and drops the Handler.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.dao.SettingDao;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.GimbalType;
import com.evralix.event.ChangeUnitEvent;
import com.evralix.event.CommonSetEvent;
import com.evralix.event.CommonSetUpdateEvent;
import com.evralix.event.FinishEvent;
import com.evralix.event.TitleUpdateEvent;
import com.evralix.firmware.FirmwareUpgrade;
import com.evralix.firmware.IFirmwareUpgrade;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.firmware.presenter.IFlyVersionUpdateBiz;
import com.evralix.firmware.view.FirmwareUpdateActivity;
import com.evralix.firmware.view.FirmwareVersionUpdateHelper;
import com.evralix.mvp_biz.FlyVersionUpdateBiz;
import com.evralix.mvp_view.RectifyMagnetometerActivity;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.ConnectUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.DownloadFileUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.util.ViewUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Acts as the single click listener for every bound view and for the calibration dialog's two
 * buttons, and as the IFlyVersionUpdateBiz listener that FlyVersionUpdateBiz reports upload
 * results to.
 */
public class CommonSetHelper implements View.OnClickListener, IFlyVersionUpdateBiz {
    private Activity activity;
    private DialogUtils dialogUtils;
    /**
     * Localised "not available" text, loaded in initConfig; it is written into version rows when
     * they are reset, and showWhiteDialog compares against it to skip the no-network toast.
     */
    private String NA;
    private View view;
    private ImageView iv_show_grid;
    private ImageView iv_voice_tip;
    private TextView tv_check_magnetic;
    private TextView tv_unit;
    private TextView tv_check_clound;
    private TextView tv_unit_metric;
    private TextView tv_unit_inch;
    private LinearLayout ll_unit;
    private AnimationUtils animationUtils;
    /**
     * 1 means inch and 2 means metric, the same values stored under "Label_Unit" and read back by
     * showUnit.
     */
    private int unit;
    /**
    * 数据库sp存储
    */
    private SettingDao settingDao;
    /**
     * Holds the metric and inch options, in that order, filled in initData and handed to the
     * stretch animation that opens the unit picker.
     */
    private TextView[] textViews = new TextView[2];

    /**
     * Message codes for the shared handler; together with DOWN_SUCCESS (10) and DOWN_FAILE (11)
     * they must stay distinct, because one switch dispatches them all.
     */
    private final  int FTPULOADSUCCESS = 0x01;
    private final  int FTPUPLOADFAILED = 0x02;
    private final  int SUCCESS = 0x03;
    /**
     * Posted 500 ms after the user confirms gimbal calibration in the two-button dialog.
     */
    private final  byte CLOUNDCHECK = 4;
    private final  int RC_BATTERY_LOWEST = 50;

    private RelativeLayout rl_general_layout;
    private RelativeLayout in_fly_update;
    private RelativeLayout rl_drone_info;
    private RelativeLayout drone_info_item;
    private ImageView iv_drone_info_red_point;
    private TextView    tv_currentVersion_fly;
    private TextView    tv_currentVersion_camera;
    private TextView    tv_currentVersion_batter;
    private TextView    tv_newVersion_fly;
    private TextView    tv_newVersion_camera;
    private TextView    tv_newVersion_batter;
    private TextView    tv_currentVersion_system;
    private TextView    tv_newVersion_system;
    private TextView    tv_currentVersion_ap12;
    private TextView    tv_newVersion_ap12;
    private TextView    tv_sn;
    private TextView tv_gimbal_name;
    /**
     * Download state for the AP12 image; updateAP12 and downloadAP12File set these fields, and the
     * handler reads ap12_fileName and ap12_MD5 when the FTP upload succeeds.
     */
    private String AP12_URL;
    private String ap12_MD5;
    private String ap12_fileName;
    private String AP12NewVersion;
    private FTPClient ftpClient;
    private DownloadFileUtils downloadFileUtils;

    /** * FTP登录用户名 */
    private final String USERNAME = "root";
    /** * FTP登录密码 */
    private final String PASSWORD_2Dot4 = "FTP_PASSWORD_2_4G";
    private final String PASSWORD_5Dot8 = "FTP_PASSWORD_5_8G";
    private short num;
    /** * FTP服务器下的根目录 */
    private final String REMOTEPATH = "/tmp/ftp/";

    /**
     * Directory of the local firmware copy with a trailing separator. It is static and reassigned
     * by each constructor, and the handler deletes AP12FILEPATH + ap12_fileName after upload.
     */
    public static String AP12FILEPATH;

    private RelativeLayout mRl_VersionFly;
    private RelativeLayout mRl_VersionCamera;
    private RelativeLayout mRl_VersionBatter;
    private RelativeLayout mRl_VersionOTA;
    private RelativeLayout mRl_VersionAp12;
    private RelativeLayout mRl_VersionSN;

    /**
     * Cleared when the user presses the negative button of the version dialog.
     */
    private boolean isAP12;
    private IFirmwareUpgrade mFirmwareUpgrade;
    private FirmwareVersionUpdateHelper firmwareVersionUpdetaHelper;
    private final FlyVersionUpdateBiz  flyVersionUpdateBiz;
    //当前飞机
    private int mCurrentPlaneType;
    //当前云台
    private int mCurrentGimbalType;

    /**
     * Public flags, set to true when the drone info panel is left and to false when a FinishEvent
     * opens it.
     */
    public boolean isGetOTAFirmware;
    public boolean isGetBatteryFirmware;
    public boolean isGetGimbalFirmware;
    public boolean isGetFlyFirmware;

    private View rl_check_clound;
    //当前云台固件类型
    private FirmwareType mCurrentGimbalFWType;
    /**
     * Firmware entry picked by the most recent version-row click; showWhiteDialog, jumpToUpgrade
     * and downloadAP12File all read it, so each of them needs a click to have set it first.
     */
    private FirmwareUpdateBean mCurrentNewVersionBean;


    /**
     * The Handler is built without an explicit Looper, so it belongs to the thread that constructs
     * the helper; background callbacks hand results to that thread through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FTPULOADSUCCESS:
                    // Asks the communication layer to install only when both the file name and the
                    // MD5 are non-empty; the local copy is deleted in either case, because it has
                    // already been pushed by FTP.
                    if (!ap12_fileName.isEmpty() && !ap12_MD5.isEmpty()) {
                        if (ap12_fileName.length() > 0 && ap12_MD5.length() > 0) {
                            GduApplication.getSingleApp().gduCommunication.
                                    updateAp12(updateCallback, ap12_fileName, ap12_MD5);
                        }
                    }
                    // The path is the firmware directory plus the download name, for example the
                    // fixed prefix followed by "1.05.bin".
                    File file = new File(AP12FILEPATH + ap12_fileName );
                    if (file.exists() && file.isFile()){
                        file.delete();
                    }
                    break;
                case FTPUPLOADFAILED:
                    // Closes the loading dialog opened when the download started and removes the
                    // partial local copy.
                    dialogUtils.cancelDailog();
                    ToastFactory.toastShort(activity, activity.getString(R.string.install_faile));
                    File f = new File(AP12FILEPATH + ap12_fileName );
                    if (f.exists() && f.isFile())
                        f.delete();
                    break;
                case SUCCESS:
                    dialogUtils.cancelDailog();
                    // When the host is one of these two Activities, the installed version is taken
                    // from UpgradeUtils.sCurrentUpgradeFirmware, saved, and announced as a
                    // successful FinishEvent typed as AP12; any other host resets the rows through
                    // updateFirmwareVersionCode.
                    if (activity instanceof FirmwareUpdateActivity || activity instanceof MainActivity){
                        FinishEvent event = new FinishEvent(true);
                        event.setUpdateType((byte) FirmwareType.AP12_FIRMWARE.getKey());
                        String AP12_version = UpgradeUtils.sCurrentUpgradeFirmware.getVersion();
                        SPUtils.put(activity, GduConfig.AP12_VERSION, AP12_version);
                        EventBus.getDefault().post(event);
                    }else {
                        updateFirmwareVersionCode();
                    }
                    ToastFactory.toastShort(activity, activity.getString(R.string.install_success));
                    break;
                // Returns main_jump_type 4134 as RESULT_OK and finishes, so calibration continues
                // in whatever handles the result.
                case CLOUNDCHECK:
                    Intent intent = new Intent();
                    intent.putExtra("main_jump_type", 4134);
                    activity.setResult(Activity.RESULT_OK,intent);
                    activity.finish();
                    break;
                // Download finished: the image moves on to the upload step. The toasts appear only
                // while the test-environment flag is on.
                case DOWN_SUCCESS:
                    if (UavStaticVar.isOpenTextEnvironment)
                        ToastFactory.toastShort(activity, "AP12下载成功");
                    upLoad_FTP_RC();
                break;
                case DOWN_FAILE:
                    if (UavStaticVar.isOpenTextEnvironment)
                        ToastFactory.toastShort(activity, "AP12下载失败");
                    // A failed download ends the AP12 flow here, so the loading dialog is closed
                    // and no upload is attempted.
                    dialogUtils.cancelDailog();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    /**
     * Public so code outside this helper can post download outcomes to the same handler; the
     * values are 10 and 11, away from the internal codes 1 to 4.
     */
    public static final byte DOWN_SUCCESS = 10;
    public static final byte DOWN_FAILE = 11;
    /**
     * Chooses the grid preference key: 1 and 2 each map to their own key, and any other value
     * leaves the grid toggle unread and unsaved.
     */
    public static int intExtra = 1;

    /**
     * Install result from the communication layer: ret 0 becomes SUCCESS and any other value
     * becomes FTPUPLOADFAILED. Once onDestory has cleared handler, late results are dropped.
     */
    private SocketCallBack updateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte ret, GduFrame msg) {
            if (handler != null) {
                if (ret == 0) {
                    if (handler != null)
                        handler.sendEmptyMessage(SUCCESS);
                } else
                    handler.sendEmptyMessage(FTPUPLOADFAILED);
            }
        }
    };

    /*----------------------------------使用sp存贮的key--------------------------------*/
    private final int FLY_CODE = 1;
    /**
     * Codes chained from FLY_CODE, so GIMBAL_CODE is 2 and BATTERY_CODE is 3;
     * initNewVersionContext switches on them.
     */
    private final int GIMBAL_CODE = FLY_CODE + 1;
    private final int BATTERY_CODE =GIMBAL_CODE + 1;
    private final int SYSTEM_CODE = 4;
    private final int AP12_CODE = 5;

    /**
     * Preference keys for the cached online version and info, which initNewVersionContext resets
     * to "-1" and null.
     */
    private final String FLY_OL_VERSION = "fly_ol_version";
    private final String GIMBAL_OL_VERSION = "gimbal_ol_version";
    private final String BATTERY_OL_VERSION = "battery_ol_version";
    private final String SYSTEM_OL_VERSION = "system_ol_version";

    private final String FLY_OL_INFO = "fly_ol_info";
    private final String GIMBAL_OL_INFO = "gimbal_ol_info";
    private final String BATTERY_OL_INFO = "battery_ol_info";
    private final String SYSTEM_OL_INFO = "system_ol_info";
    /*------------------------------------------end----------------------------------------*/

    public CommonSetHelper(View view, Activity activity){
        this.view=view;
        this.activity = activity;
        // Recomputed on every construction, so every instance shares the directory of the plane
        // type current at the last construction.
        AP12FILEPATH=UpgradeUtils.getPlanTypeFilePath()+File.separator;
        dialogUtils = new DialogUtils(activity);
        downloadFileUtils = new DownloadFileUtils(activity);
        mFirmwareUpgrade = FirmwareUpgrade.getInstance(activity);
        // With a null view no widgets are bound and no EventBus registration happens; only the
        // non-UI methods such as updateAP12 may then be used.
        if (view != null) {
            EventBus.getDefault().register(this);
            initView();
        }
        ToolManager.loadPlanType();
        // Passes this helper as the listener, so uploadSuccess and the other callbacks below
        // receive its results.
        flyVersionUpdateBiz = new FlyVersionUpdateBiz(this);
    }

    /**
     * Binds every widget first, because the later steps need them: initConfig gives
     * FirmwareVersionUpdateHelper the in_fly_update view, and initData, showGrid and showUnit read
     * settingDao, which initConfig creates.
     */
    private void initView() {
        iv_show_grid =  (ImageView) view.findViewById(R.id.iv_show_grid);
        iv_voice_tip =  (ImageView) view.findViewById(R.id.iv_voice_tip);
        tv_unit =  (TextView) view.findViewById(R.id.tv_unit);
        tv_check_magnetic =  (TextView) view.findViewById(R.id.tv_check_magnetic);
        tv_check_clound =  (TextView) view.findViewById(R.id.tv_check_clound);
        rl_check_clound = view.findViewById(R.id.rl_check_clound);
        tv_unit_metric =  (TextView) view.findViewById(R.id.tv_unit_metric);
        tv_unit_inch =  (TextView) view.findViewById(R.id.tv_unit_inch);
        ll_unit =  (LinearLayout) view.findViewById(R.id.ll_unit);
        //软件升级
        in_fly_update =  (RelativeLayout) view.findViewById(R.id.in_fly_update);
        rl_drone_info =  (RelativeLayout) view.findViewById(R.id.in_drone_info);
        rl_general_layout =  (RelativeLayout) view.findViewById(R.id.in_general_layout);
        drone_info_item =  (RelativeLayout) view.findViewById(R.id.drone_info_item);
        iv_drone_info_red_point =  (ImageView) view.findViewById(R.id.iv_drone_info_red_point);

        tv_currentVersion_fly =  (TextView) view.findViewById(R.id.tv_currentVersion_fly);
        tv_newVersion_fly =  (TextView) view.findViewById(R.id.tv_newVersion_fly);

        tv_currentVersion_camera =  (TextView) view.findViewById(R.id.tv_currentVersion_camera);
        tv_newVersion_camera =  (TextView) view.findViewById(R.id.tv_newVersion_camera);

        tv_currentVersion_batter =  (TextView) view.findViewById(R.id.tv_currentVersion_batter);
        tv_newVersion_batter =  (TextView) view.findViewById(R.id.tv_newVersion_batter);

        tv_currentVersion_system =  (TextView) view.findViewById(R.id.tv_currentVersion_ota);
        tv_newVersion_system =  (TextView) view.findViewById(R.id.tv_newVersion_ota);

        tv_currentVersion_ap12 =  (TextView) view.findViewById(R.id.tv_ap12);
        tv_newVersion_ap12 =  (TextView) view.findViewById(R.id.tv_newVersion_ap12);

        tv_sn =  (TextView) view.findViewById(R.id.tv_sn);

        tv_gimbal_name = (TextView) view.findViewById(R.id.tv_gimbal_name);

        // Sizes the upgrade panel to the window height less 100 px, so a 1080 px window gives a
        // 980 px panel.
        int windowHeight = ViewUtils.getWindowHeight(activity);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight - 100);
        in_fly_update.setLayoutParams(bottomParams);

        mRl_VersionFly =  (RelativeLayout) view.findViewById(R.id.rl_Version_fly);
        mRl_VersionCamera =  (RelativeLayout) view.findViewById(R.id.rl_Version_camera);
        mRl_VersionBatter =  (RelativeLayout) view.findViewById(R.id.rl_Version_batter);
        mRl_VersionOTA =  (RelativeLayout) view.findViewById(R.id.rl_Version_ota);
        mRl_VersionSN =  (RelativeLayout) view.findViewById(R.id.rl_sn);
        mRl_VersionAp12 =  (RelativeLayout) view.findViewById(R.id.rl_ap12);
        // The order matters: configuration objects first, then stored values, then the toggles,
        // with listeners attached last so that setting the initial state fires no clicks.
        initConfig();
        initData();
        showGrid();
        showUnit();
        initListener();
    }

    /**
     * The plane and gimbal types must be loaded before initShow, because version keys and gimbal
     * matching depend on them.
     */
    private void initData() {
        textViews[0] = tv_unit_metric;
        textViews[1] = tv_unit_inch;
        tv_unit.setSelected(true);
        mCurrentPlaneType = SPUtils.getInt(activity,"user_last_plantype");
        mCurrentGimbalType = SPUtils.getInt(activity,"user_last_gimbal");
        initShow();//界面取值
        // The SN row keeps its inflated text when no serial number is known.
        if (!TextUtils.isEmpty(GlobalVariable.SN)) {
            tv_sn.setText(GlobalVariable.SN);
        }
        // The gimbal calibration row is shown only when compareDoubleNum returns 1 for the gimbal
        // version against 0.01; in the test environment its inflated visibility is left alone.
        if (!UavStaticVar.isOpenTextEnvironment){
            if (FormatDigitalUtil.compareDoubleNum(GlobalVariable.gimbelVersion,0.01) == 1){
                rl_check_clound.setVisibility(View.VISIBLE);
            }else {
                rl_check_clound.setVisibility(View.GONE);
            }
        }
    }

    private void initConfig() {
        // Replaces the DialogUtils and DownloadFileUtils that the constructor built, so the UI
        // path uses these new instances.
        NA = activity.getResources().getString(R.string.Label_TextView_NA);
        settingDao = SettingDao.getSingle();
        dialogUtils = new DialogUtils(activity);
        downloadFileUtils = new DownloadFileUtils(activity);
        animationUtils = new AnimationUtils();
        firmwareVersionUpdetaHelper = new FirmwareVersionUpdateHelper(in_fly_update, activity);
    }
    /**
    * 退出软件升级界面，设置相应的页面状态
    */
    public void quitPlanVersionInfoPage() {
        // Restores the general layout and sets all four fetch flags, the same state the
        // FinishEvent handler sets when it closes the info panel.
        in_fly_update.setVisibility(View.GONE);
        rl_drone_info.setVisibility(View.GONE);
        rl_general_layout.setVisibility(View.VISIBLE);
        isGetFlyFirmware = true;
        isGetGimbalFirmware = true;
        isGetBatteryFirmware = true;
        isGetOTAFirmware = true;
   }
   
   /**
    * 更新界面的版本信息
    */
   private void initPlaneVersion(FirmwareType fwType) {
        // AP12 rows are filled only over the USB connection; other firmware types always go on.
        if (!planeVersionJudge(fwType)) return;
        // Both keys come from UpgradeUtils.getVersionKey with the current plane type; the
        // "fly_type" key holds the installed version and the "net_type" key holds the newest known
        // one.
        String localVersion = getFlyVersion(fwType.getEnValue());
        String netVersion = getNetVersion(fwType.getEnValue());
        //本地没有云台版本时，用当前获取到的云台版本补存
        if (fwType == FirmwareType.CLOUD_FIRMWARE){
            // This stores the gimbal version for next time, but localVersion keeps its empty
            // value, so this pass shows nothing for that gimbal row; the next initShow picks the
            // stored value up.
            if (TextUtils.isEmpty(localVersion) && GlobalVariable.gimbelVersion != 0) {
                setFlyVersion(fwType.getEnValue(), GlobalVariable.gimbelVersion + "");
            }
        }
        showCurrentVersion(fwType, localVersion);
        // The newer version is shown only when comparisonVersionValue reports an upgrade, using
        // the per-type rule described at that method.
        if (comparisonVersionValue(localVersion,netVersion,fwType.getKey()))
            showNetVersion(fwType, netVersion);
    }

    /**
    * AP12升级，只有USB连接时才可执行
    */
    private boolean planeVersionJudge(FirmwareType fwType) {
        if (fwType != FirmwareType.AP12_FIRMWARE) return true;

        // Compares against the USB connection-type constant; any other connection hides AP12
        // version info.
        return ConnectUtil.getConnectType() == GlobalVariable.ConnType.MGP03_RC_USB;
    }

    private void setFlyVersion(String type,String version) {
        // The key combines the "fly_type" prefix, the plane type loaded in initData, and the
        // firmware's English name, so each plane type keeps its own version set.
        String key = UpgradeUtils.getVersionKey("fly_type", mCurrentPlaneType,
                type);
        SPUtils.put(activity, key, version);
    }

    private String getFlyVersion(String type) {
        String key = UpgradeUtils.getVersionKey("fly_type", mCurrentPlaneType, type);
        return SPUtils.getString(activity ,key);
    }

    private String getNetVersion(String type) {
        // The same scheme with the "net_type" prefix, holding the newest version from the server
        // as stored elsewhere.
        String key = UpgradeUtils.getVersionKey("net_type", mCurrentPlaneType, type);
        return SPUtils.getString(activity ,key);
    }
    /**
     * Public so the host can refresh the page: it reloads the voice toggle and the red dot, then
     * walks each FirmwareType through initPlaneVersion.
     */
    public void initShow() {
        boolean isOpenVoice = SPUtils.getTrueBoolean(activity,"voice");
        iv_voice_tip.setSelected(isOpenVoice);
        //软件升级红点提示
        firmwareHintJudge();
        for (FirmwareType fwType : FirmwareType.values()) {
            initPlaneVersion(fwType);
        }
    }

    private void firmwareHintJudge() {
        // Without an upgrade object, or with an empty firmware list, the red dot is hidden.
        if (mFirmwareUpgrade != null
                && mFirmwareUpgrade.getCurrentAllFirmware() != null
                && mFirmwareUpgrade.getCurrentAllFirmware().size() > 0) {

            if (AP12Judge()) {
                iv_drone_info_red_point.setVisibility(View.VISIBLE);
            } else {
                iv_drone_info_red_point.setVisibility(View.GONE);
            }
        } else {
            iv_drone_info_red_point.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only when the sole pending firmware is AP12 and the link is not USB, the one
     * case where nothing listed can be installed now. For example, a list of size 1 holding AP12
     * on a non-USB link returns false, and the dot is hidden.
     */
    private boolean AP12Judge() {
        FirmwareUpdateBean ap12Firmware = mFirmwareUpgrade
                .getCurrentFirmwareByType(FirmwareType.AP12_FIRMWARE.getKey());
        return !(mFirmwareUpgrade.getCurrentAllFirmware().size() == 1 && ap12Firmware != null
                && (ConnectUtil.getConnectType() != GlobalVariable.ConnType.MGP03_RC_USB));
    }

    /**
    * display show unit value
    */
    private void showUnit(){
        //  1 英制   2公制
        if (settingDao.getIntValue("Label_Unit", -1) == 2) {
            tv_unit.setText(activity.getString(R.string.Unit_metric));
        }else if(settingDao.getIntValue("Label_Unit", -1) == 1){
            tv_unit.setText(activity.getString(R.string.Unit_Inch));
        }
    }

    private void showGrid() {
        // Each intExtra value reads its own key, with true as the default.
        if (1 == intExtra) {//佐罗
            iv_show_grid.setSelected(settingDao.getBooleanValue("zorro_Label_Grid", true));
        } else if (2 == intExtra){
            iv_show_grid.setSelected(settingDao.getBooleanValue("Aloha_Label_Grid", true));
        }
    }

    private void initListener() {
        // Every one of these views is routed to onClick, which tells them apart by id.
        iv_show_grid.setOnClickListener(this);
        iv_voice_tip.setOnClickListener(this);
        tv_unit.setOnClickListener(this);
        tv_check_magnetic.setOnClickListener(this);
        tv_newVersion_camera.setOnClickListener(this);
        tv_newVersion_fly.setOnClickListener(this);
        tv_unit_metric.setOnClickListener(this);
        tv_unit_inch.setOnClickListener(this);

        tv_currentVersion_batter.setOnClickListener(this);
        tv_newVersion_batter.setOnClickListener(this);
        tv_currentVersion_system.setOnClickListener(this);
        tv_newVersion_system.setOnClickListener(this);

        tv_currentVersion_fly.setOnClickListener(this);
        tv_currentVersion_camera.setOnClickListener(this);

        drone_info_item.setOnClickListener(this);

        mRl_VersionFly.setOnClickListener(this);
        mRl_VersionCamera.setOnClickListener(this);
        mRl_VersionBatter.setOnClickListener(this);
        mRl_VersionOTA.setOnClickListener(this);
        mRl_VersionSN.setOnClickListener(this);
        tv_check_clound.setOnClickListener(this);
        mRl_VersionAp12.setOnClickListener(this);
    }

    /**
     * Toggles the two panels on each event: if the info panel is open it goes back to the general
     * layout and posts CommonSetEvent; otherwise it opens the info panel, resets the row that was
     * just upgraded when updateOk is true, and posts CommonSetUpdateEvent.
     */
    @Subscribe
    public void onEventMainThread(FinishEvent event) {
        boolean updateOk = event.isUpdateOk();
        if (rl_drone_info.getVisibility() == View.VISIBLE) {
            rl_general_layout.setVisibility(View.VISIBLE);
            in_fly_update.setVisibility(View.GONE);
            rl_drone_info.setVisibility(View.GONE);
            EventBus.getDefault().post(new CommonSetEvent());
            isGetFlyFirmware = true;
            isGetGimbalFirmware = true;
            isGetBatteryFirmware = true;
            isGetOTAFirmware = true;
        } else {
            rl_drone_info.setVisibility(View.VISIBLE);
            rl_general_layout.setVisibility(View.GONE);
            in_fly_update.setVisibility(View.GONE);
            if (updateOk) updateFirmwareVersionCode();//成功更新数据存贮 版本
            EventBus.getDefault().post(new CommonSetUpdateEvent());
            isGetFlyFirmware = false;
            isGetGimbalFirmware = false;
            isGetBatteryFirmware = false;
            isGetOTAFirmware = false;
        }
    }

    /**
     * Resets the row for the firmware type that FirmwareVersionUpdateHelper last recorded, then
     * sets that type to -1, so a later call with no new type resets the AP12 row.
     */
    private void updateFirmwareVersionCode (){
        setDefaultVersionState(firmwareVersionUpdetaHelper.mFirmwareType);
        firmwareVersionUpdetaHelper.mFirmwareType = -1;
    }

    /**
     * 强制重新设置升级状态。
     */
    private void setDefaultVersionState(int type) {
        // Maps 0 to fly, 1 to gimbal, 2 to battery, 3 to OTA and -1 to AP12. Each case blanks its
        // row, stores "0" as the installed version and, except for AP12, clears the cached online
        // data; any other value changes nothing.
        switch (type){
            case -1:
                tv_currentVersion_ap12.setText(NA);
                tv_newVersion_ap12.setText("");
                SPUtils.put(activity,GduConfig.AP12_VERSION, "0");
                break;
            case 0:
                tv_currentVersion_fly.setText(NA);
                tv_newVersion_fly.setText("");
                SPUtils.put(activity,GduConfig.FLY_VERSION, "0");
                initNewVersionContext(FLY_CODE);
                break;
            case 1:
                tv_currentVersion_camera.setText(NA);
                tv_newVersion_camera.setText("");
                SPUtils.put(activity,GduConfig.CLOUND_VERSION, "0");
                initNewVersionContext(GIMBAL_CODE);
                break;
            case 2:
                tv_currentVersion_batter.setText(NA);
                tv_newVersion_batter.setText("");
                SPUtils.put(activity,GduConfig.BATTERY_VERSION, "0");
                initNewVersionContext(BATTERY_CODE);
                break;
            case 3:
                tv_currentVersion_system.setText(NA);
                tv_newVersion_system.setText("");
                SPUtils.put(activity,GduConfig.OTA_VERSION, "0");
                initNewVersionContext(SYSTEM_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_show_grid://九宫格
                if (1 == intExtra) {
                    // Saves the opposite of the current selection and then flips the view, so the
                    // stored and shown states stay equal.
                    settingDao.saveBooleanValue("zorro_Label_Grid", !iv_show_grid.isSelected());
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                } else if (2 == intExtra){
                    settingDao.saveBooleanValue("Aloha_Label_Grid", !iv_show_grid.isSelected());
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                }
                iv_show_grid.setSelected(!iv_show_grid.isSelected());
        		break;
            case R.id.iv_voice_tip://语音提示
                // Flips the voice prompt and stores the new state under "voice", which initShow
                // reads back.
                if(iv_voice_tip.isSelected()){
                    iv_voice_tip.setSelected(false);
                    SPUtils.put(activity,"voice",false);
                }else {
                    iv_voice_tip.setSelected(true);
                    SPUtils.put(activity,"voice",true);
                }
                dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                break;
            case R.id.tv_check_magnetic://磁场校准
                // Magnetometer calibration needs a single successful connection, and it is refused
                // while ZorroRealControlActivity.isUnLocked is true.
                if (!connStateToast()) return;
                if (ZorroRealControlActivity.isUnLocked){
                    dialogUtils.Toast(activity.getString(R.string.can_not_check_magnetic));
                    return;
                }
                Intent intent = new Intent(activity, RectifyMagnetometerActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.tv_unit://单位
                // The unit picker opens when connected or in the test environment; without a
                // connection connStateToast has already shown its toast.
                if (connStateToast() || UavStaticVar.isOpenTextEnvironment)
                    animationUtils.scale_StretchSize(ll_unit, tv_unit, textViews);
                break;
            case R.id.tv_unit_inch://英制
                // Stores 1, sets inch display globally, and posts ChangeUnitEvent(false); the
                // metric branch mirrors this with 2 and true.
                unit = 1;
                settingDao.saveIntValue("Label_Unit", unit);
                animationUtils.scale_Size(ll_unit, tv_unit, tv_unit_inch);
                GlobalVariable.showAsInch = true;
                EventBus.getDefault().post(new ChangeUnitEvent(false));
                break;
            case R.id.tv_unit_metric://公制
                unit = 2;
                settingDao.saveIntValue("Label_Unit", unit);
                GlobalVariable.showAsInch = false;
                animationUtils.scale_Size(ll_unit, tv_unit, tv_unit_metric);
                EventBus.getDefault().post(new ChangeUnitEvent(true));
                break;
            // The two dialog button ids arrive here because createDialogWith2Btn below is given
            // this helper as its listener.
            case R.id.dialog_btn_cancel://取消云台校准
                if (dialogUtils != null) dialogUtils.cancelDailog();
                break;
            case R.id.dialog_btn_sure://云台校准
                if (dialogUtils != null) dialogUtils.cancelDailog();
                // The CLOUNDCHECK message finishes the Activity half a second after the dialog
                // closes.
                handler.sendEmptyMessageDelayed(CLOUNDCHECK,500);
                break;
            case R.id.tv_check_clound://云台校准
                if (!connStateToast()) return;
                if (dialogUtils == null) dialogUtils = new DialogUtils(activity);
                dialogUtils.createDialogWith2Btn("",
                        activity.getString(R.string.dialog_clound_check_content),
                        activity.getString(R.string.Label_cancel),
                        activity.getString(R.string.start_clound_check), this);
                break;
          case R.id.drone_info_item://软件升级
                rl_general_layout.setVisibility(View.GONE);
                in_fly_update.setVisibility(View.GONE);
                rl_drone_info.setVisibility(View.VISIBLE);
                // Shows the info panel and posts a title update with code 4.
                EventBus.getDefault().post(new TitleUpdateEvent((byte) 4));
                break;
            case R.id.tv_currentVersion_fly://飞机
            case R.id.tv_newVersion_fly:
            case R.id.rl_Version_fly:
                // A fly firmware upgrade is blocked while a newer OTA version is flagged, and the
                // user is told to upgrade OTA first.
                if(GlobalVariable.isNewOTAVersion){
                    dialogUtils.Toast(activity.getString(R.string.upgrade_ota_before_fly));
                    return;
                }
                if (!upgradeCheck()) return;
                mCurrentNewVersionBean = mFirmwareUpgrade.getCurrentFirmwareByType(FirmwareType.FLY_FIRMWARE.getKey());
                showWhiteDialog(tv_currentVersion_fly);
                break;
            case R.id.tv_currentVersion_camera://云台
            case R.id.tv_newVersion_camera:
            case R.id.rl_Version_camera:
                if (!upgradeCheck()) return;
                // Does nothing until showCurrentVersion has matched a gimbal firmware type for the
                // stored gimbal.
                if (mCurrentGimbalFWType == null) return;
                mCurrentNewVersionBean = mFirmwareUpgrade.getCurrentFirmwareByType(mCurrentGimbalFWType.getKey());
                showWhiteDialog(tv_currentVersion_camera);
                break;
            case R.id.tv_currentVersion_batter://电池
            case R.id.tv_newVersion_batter:
            case R.id.rl_Version_batter:
                if (!upgradeCheck()) return;
                mCurrentNewVersionBean = mFirmwareUpgrade.getCurrentFirmwareByType(FirmwareType.BATTER_FIRMWARE.getKey());
                showWhiteDialog(tv_currentVersion_batter);
                break;
            case R.id.tv_currentVersion_ota://OTA
            case R.id.tv_newVersion_ota:
            case R.id.rl_Version_ota:
                if (!upgradeCheck()) return;
                mCurrentNewVersionBean = mFirmwareUpgrade.getCurrentFirmwareByType(FirmwareType.OTA_FIRMWARE.getKey());
                showWhiteDialog(tv_currentVersion_system);
                break;
            case R.id.rl_ap12://AP12
                if (!upgradeCheck()) return;
                mCurrentNewVersionBean = mFirmwareUpgrade.getCurrentFirmwareByType(FirmwareType.AP12_FIRMWARE.getKey());
                showWhiteDialog(tv_currentVersion_ap12);
                break;
        }
    }

    /**
     * 飞机锁定时才可升级，否则提示不能升级
     */
    private boolean upgradeCheck (){
        // The plane must report the locked state; otherwise the toast says upgrading is not
        // allowed in flight.
        if (GlobalVariable.planeHadLock){
            return true;
        }else {
            ToastFactory.toastShort(activity,R.string.flying_not_upgrade);
            return false;
        }
    }

    /**
     * 获取Socket连接状态
     */
    private boolean connStateToast() {
        // Only Conn_Sucess returns true. None and MoreOne show a toast and return false, and any
        // other state returns false silently.
        boolean isSucess = true;
        switch (GlobalVariable.connStateEnum){
            case Conn_None:
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                isSucess = false;
                break;
            case Conn_MoreOne:
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                isSucess = false;
                break;
            case Conn_Sucess:
                isSucess = true;
                break;
            default:
                isSucess = false;
                break;
        }

        return isSucess;
    }

    /**
     * Reuses one FTPClient across calls, with a 5 s connect timeout set when it is created; it
     * connects on the parsed port, logs in, and the outcome is reported to the handler as
     * FTPULOADSUCCESS or FTPUPLOADFAILED.
     */
    public void ftpUploadAp12(String ftpHost, String ftpPort, String ftpUserName, String ftpPassword, String ftpPath
            , String ftpFileSourcePath, String uploadFileName) {
        try {
            if ( ftpClient == null ) {
                ftpClient = new FTPClient();
                ftpClient.setConnectTimeout(5000);
            }
            ftpClient.connect(ftpHost, Integer.parseInt(ftpPort));
            boolean flag = ftpClient.login(ftpUserName, ftpPassword);
            int replyCode = ftpClient.getReplyCode();

            // Goes on only when login returns true and the last reply code is a positive
            // completion (2xx).
            if(flag && FTPReply.isPositiveCompletion(replyCode)) {
                // Creates the target directory and changes into it, so storeFile can use the bare
                // file name.
                ftpClient.makeDirectory(ftpPath);
                ftpClient.changeWorkingDirectory(ftpPath);
                ftpClient.setBufferSize(1024);
                ftpClient.setControlEncoding("UTF-8");
                //设置控制连接的被动传输模式，并在需要时启动地址切换,主要解决 ftp上传 文件为空的问题
                ftpClient.enterLocalPassiveMode();
                // Binary mode keeps the firmware bytes unchanged, since ASCII mode may convert
                // line endings.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                FileInputStream input = new FileInputStream(ftpFileSourcePath + uploadFileName);
                ftpClient.storeFile(uploadFileName, input);
                handler.sendEmptyMessage(FTPULOADSUCCESS);
                YhLog.LogE("上传成功");
            }else {
                handler.sendEmptyMessage(FTPUPLOADFAILED);
                YhLog.LogE("上传失败");
            }
        } catch (IOException e) {
            // An I/O error both posts a failure to the handler and is rethrown unchecked; the
            // finally block still disconnects.
            e.printStackTrace();
            handler.sendEmptyMessage(FTPUPLOADFAILED);
            throw new RuntimeException("FTP客户端出错！", e);
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
                throw new RuntimeException("关闭FTP连接发生异常！", e1);
            }
        }
    }

    /**
     * With a network connection it needs a selected firmware entry and shows either release notes
     * with an update button or a "latest version" tip. Without a network it toasts, unless the row
     * still shows NA.
     */
    private void showWhiteDialog (final TextView textView){

        final boolean isNet = NetWorkUtils.checkNetwork(activity);
        if (isNet){
            if (mCurrentNewVersionBean == null) return;
            // Uses the installed and offered versions from the bean with its type, under the same
            // rule as the row display.
            final boolean isNewVersion = comparisonVersionValue(mCurrentNewVersionBean.getCurVersion(),
                    mCurrentNewVersionBean.getVersion(),mCurrentNewVersionBean.getType());
            GeneralDialog dialog = new GeneralDialog(activity,R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    // The same single button either dismisses the dialog or starts the upgrade,
                    // depending on whether a newer version exists.
                    if (!isNewVersion){
                        dismiss();
                    }else {
                        jumpToUpgrade();
                    }
                }

                @Override
                public void negativeOnClick() {
                    isAP12 = false;
                }
            };
            String versionLog = mCurrentNewVersionBean.getVersion_log();
            String version = mCurrentNewVersionBean.getVersion();
            dialog.setOnlyButton();
            if (isNewVersion){
                dialog.setTitleText("V" + version);
                if (null != versionLog){
                    dialog.setContentText(spliteVersionLog(versionLog));
                    // Release notes longer than 150 UTF-8 bytes get a wider dialog and a fixed
                    // scroll height; for example, 51 Chinese characters at 3 bytes each make 153
                    // bytes.
                    byte[] bytes = new byte[0];
                    try {
                        bytes = versionLog.getBytes("utf-8");
                        if (bytes.length > 150){
                            dialog.setGeneralDialogWidth(activity.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_720));
                            dialog.setScrollViewHeight(activity.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_300));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else {
                    dialog.setContentText("");
                }
                dialog.setScrollViewPadding(activity.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_70));
                dialog.setContentGravity(Gravity.LEFT);
                dialog.setPositiveButtonText(activity.getResources().getString(R.string.update_now));
            }else {
                dialog.setTitleText(activity.getResources().getString(R.string.tip));
                dialog.setContentText(activity.getResources().getString(R.string.Label_Latest_Version));
                dialog.setContentGravity(Gravity.CENTER);
            }
            dialog.show();
        }else {
            // The toast is skipped when the row text equals NA, that is, when no version is known.
            if (textView.getText().toString().equals(NA)) return;
            GduApplication.getSingleApp().show(activity.getString(R.string.Label_Record_List_noNetwork));
        }
    }

    /**
     *跳转升级界面
     */
    private void jumpToUpgrade() {
        // Returns main_jump_type 4 with the selected firmware bean as a Serializable extra, so the
        // receiver of the result can start the upgrade.
        Intent intent = new Intent();
        intent.putExtra("main_jump_type", 4);
        Bundle bundle = new Bundle();
        bundle.putSerializable("update_firmware",mCurrentNewVersionBean);
        intent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();
    }

    /**
     * Splits the notes on "<br>": a Chinese locale takes the first part and other locales take the
     * second. A part of at most one character, or a missing second part, falls back to the whole
     * log. For example, "A1<br>B2" gives "A1" or "B2".
     */
    private String spliteVersionLog(String log) {
        String[] splitRet = null;
        if (ToolManager.isZh()){
            splitRet = log.split("<br>");
            String finalStr = splitRet[0];
            return finalStr.length() > 1 ? finalStr : log;
        }else {
            splitRet = log.split("<br>");
            String finalStr = splitRet.length > 1 ? splitRet[1] : log;
            return finalStr.length() > 1 ? finalStr : log;
        }
    }

    /**
     * Public entry with an explicit URL, version and MD5; it opens the loading dialog and
     * downloads to a name built from the fixed prefix, the version and ".bin", the same name that
     * upLoad_FTP_RC and the handler expect.
     */
    public void updateAP12 (String url, String version, String md5) {
        AP12_URL = url;
        ap12_MD5 = md5;
        AP12NewVersion = version;
        dialogUtils.creatloadDialog(activity, activity.getString(R.string.updating));
        ap12_fileName = "Video_C201D_" + AP12NewVersion + ".bin";
        downloadFileUtils.initDownload(AP12_URL, ap12_fileName, handler);
        downloadFileUtils.StartDownload();
    }

    private void downloadAP12File() {
        // Takes the version and URL from mCurrentNewVersionBean, so a firmware row must have been
        // clicked first.
        dialogUtils.creatloadDialog(activity, activity.getString(R.string.updating));
        String AP12_version = mCurrentNewVersionBean.getVersion();
        ap12_fileName = "Video_C201D_" + AP12_version + ".bin";
        AP12_URL = mCurrentNewVersionBean.getDownload_file();
        downloadFileUtils.initDownload(AP12_URL, ap12_fileName, handler);
        downloadFileUtils.StartDownload();
    }

    /**
     * Builds the path from the plan-type directory and AP12NewVersion, so it matches the file that
     * updateAP12 downloaded, and passes type byte 8 to uploadSaga.
     */
    public void upLoad_FTP_RC(){
        flyVersionUpdateBiz.uploadSaga(null,
                UpgradeUtils.getPlanTypeFilePath() + "/Video_C201D_" + AP12NewVersion + ".bin",(byte) 8);
    }

    private String getFtpPsw() {
        // Defaults to the 2.4G password; only the 5.8G plan type selects the other one, and any
        // other plan type keeps the default.
        String password = PASSWORD_2Dot4;
        switch (GlobalVariable.planType){
            case O2Plan_Normal:
                password = PASSWORD_2Dot4;
                break;
            case O2Plan_5_8G:
                password = PASSWORD_5Dot8;
                break;
        }
        return password;
    }

    @Override
    public void uploadSuccess() {
        // After the upload completes, asks FlyVersionUpdateBiz to start the update with type byte
        // 4.
        flyVersionUpdateBiz.startUpdateVersion((byte)  4);

    }

    @Override
    public void sendProgress(int sendAll, long sendCurrent) {

    }

    @Override
    public void progress(float progress) {

    }

    @Override
    public void sendCommondFaile() {

    }

    @Override
    public void sendCommonfSuccess() {

    }

    @Override
    public void uploadFaile() {

    }

    /**
     * Fly, battery, OTA and AP12 rows always show the newer version. The gimbal cases write to the
     * shared camera row only when they match the stored gimbal type, so a single gimbal firmware
     * fills it. The OTA text is formatted through otaVerson2ShowVersion.
     */
    private void showNetVersion(FirmwareType fwType,String netVer) {
        switch(fwType){
            case FLY_FIRMWARE:
                tv_newVersion_fly.setText(activity.getString(R.string.new_version) + "V" + netVer);
                tv_newVersion_fly.setSelected(true);
                break;
            case GIMBAL_4K_FIRMWARE:
                if (mCurrentGimbalType == GimbalType.ByrdT_4k.getKey()) {
                    tv_newVersion_camera.setText(activity.getString(R.string.new_version) + "V" + netVer);
                    tv_newVersion_camera.setSelected(true);
                }
                break;
            case GIMBAL_10X_FIRMWARE:
                if (mCurrentGimbalType == GimbalType.ByrdT_10X_Zoom.getKey()) {
                    tv_newVersion_camera.setText(activity.getString(R.string.new_version) + "V" + netVer);
                    tv_newVersion_camera.setSelected(true);
                }
                break;
            case GIMBAL_30X_FIRMWARE:
                if (mCurrentGimbalType == GimbalType.ByrdT_30X_Zoom.getKey()) {
                    tv_newVersion_camera.setText(activity.getString(R.string.new_version) + "V" + netVer);
                    tv_newVersion_camera.setSelected(true);
                }
                break;
            case GIMBAL_GTIR800_FIRMWARE:
                if (mCurrentGimbalType == GimbalType.ByrdT_GTIR800.getKey()) {
                    tv_newVersion_camera.setText(activity.getString(R.string.new_version) + "V" + netVer);
                    tv_newVersion_camera.setSelected(true);
                }
                break;
            case BATTER_FIRMWARE:
                tv_newVersion_batter.setText(activity.getString(R.string.new_version) + "V" + netVer);
                tv_newVersion_batter.setSelected(true);
                break;
            case OTA_FIRMWARE:
                tv_newVersion_system.setText(activity.getString(R.string.new_version) + "V"
                        + RonStringUtils.otaVerson2ShowVersion(netVer, 0L));
                tv_newVersion_system.setSelected(true);
                break;
            case AP12_FIRMWARE:
                tv_newVersion_ap12.setText(activity.getString(R.string.new_version) + "V" + netVer);
                tv_newVersion_ap12.setSelected(true);
                break;
        }
    }

    private void showCurrentVersion(FirmwareType fwType,String curVer) {
        // An empty version leaves the row as inflated, or as last reset to NA.
        if (TextUtils.isEmpty(curVer)) return;
        switch (fwType){
            case FLY_FIRMWARE:
                tv_currentVersion_fly.setText("V" + curVer);
                break;
            case GIMBAL_4K_FIRMWARE:
                // A gimbal case that matches also sets the row title and records
                // mCurrentGimbalFWType for later clicks on the camera row.
                if (mCurrentGimbalType == GimbalType.ByrdT_4k.getKey()){
                    tv_currentVersion_camera.setText("V"+curVer);
                    tv_gimbal_name.setText(activity.getString(R.string.gimbal_4K) + activity.getString(R.string.version));
                    mCurrentGimbalFWType = FirmwareType.GIMBAL_4K_FIRMWARE;
                }
                break;
            case GIMBAL_10X_FIRMWARE:
                if (mCurrentGimbalType == GimbalType.ByrdT_10X_Zoom.getKey()){
                    tv_currentVersion_camera.setText("V"+curVer);
                    tv_gimbal_name.setText(activity.getString(R.string.gimbal_10X) + activity.getString(R.string.version));
                    mCurrentGimbalFWType = FirmwareType.GIMBAL_10X_FIRMWARE;
                }
                break;
            case GIMBAL_30X_FIRMWARE:
                if (mCurrentGimbalType == GimbalType.ByrdT_30X_Zoom.getKey()){
                    tv_currentVersion_camera.setText("V"+curVer);
                    tv_gimbal_name.setText(activity.getString(R.string.gimbal_30X) + activity.getString(R.string.version));
                    mCurrentGimbalFWType = FirmwareType.GIMBAL_30X_FIRMWARE;
                }
                break;
            case GIMBAL_GTIR800_FIRMWARE:
                if (mCurrentGimbalType == GimbalType.ByrdT_GTIR800.getKey()){
                    tv_currentVersion_camera.setText("V"+curVer);
                    tv_gimbal_name.setText(activity.getString(R.string.gimbal_Gtir800) + activity.getString(R.string.version));
                    mCurrentGimbalFWType = FirmwareType.GIMBAL_GTIR800_FIRMWARE;
                }
                break;
            case BATTER_FIRMWARE:
                tv_currentVersion_batter.setText("V" + curVer);
                break;
            case OTA_FIRMWARE:
                tv_currentVersion_system.setText("V" + RonStringUtils.otaVerson2ShowVersion(curVer, 0L));
                break;
            case AP12_FIRMWARE:
                tv_currentVersion_ap12.setText("V" + curVer);
                break;
        }
    }

    /**
     * Resets one type's cached online version to "-1" and its info to null; codes outside 1 to 4
     * change nothing.
     */
    private void initNewVersionContext(int key) {
        switch (key){
            case FLY_CODE:
                SPUtils.put(activity, FLY_OL_VERSION,"-1");
                SPUtils.put(activity, FLY_OL_INFO,null);
                break;
            case GIMBAL_CODE:
                SPUtils.put(activity, GIMBAL_OL_VERSION,"-1");
                SPUtils.put(activity, GIMBAL_OL_INFO,null);
                break;
            case BATTERY_CODE:
                SPUtils.put(activity, BATTERY_OL_VERSION,"-1");
                SPUtils.put(activity, BATTERY_OL_INFO,null);
                break;
            case SYSTEM_CODE:
                SPUtils.put(activity, SYSTEM_OL_VERSION,"-1");
                SPUtils.put(activity, SYSTEM_OL_INFO,null);
                break;
        }
    }

    private boolean comparisonVersionValue(String curVersion, String upgradeVersion,int type) {
        try {
            // A missing or empty version on either side means no upgrade.
            if (null == curVersion || null == upgradeVersion || curVersion.length() == 0  || upgradeVersion.length() == 0){
                return false;
            }
            double curVersionValue = Double.parseDouble(curVersion);
            double upgradeVersionValue = Double.parseDouble(upgradeVersion);
            // Fly firmware counts as an upgrade only when it is newer and at most 0.01 ahead. For
            // example, 1 against 1.5 gives 150 - 100 = 50 > 1, so false; every other type would
            // return true there. A parse failure is caught and gives false.
            if (type == FirmwareType.FLY_FIRMWARE.getKey()){
                if ((curVersionValue >= upgradeVersionValue) || ((upgradeVersionValue*100 - curVersionValue*100) >1))
                    return false;
                else
                    return true;
            }else {
                if (curVersionValue < upgradeVersionValue){
                    return true;
                }else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * destory
     */
    public void onDestory(){
        // Clears the cyclic ACK callback for code 80 by registering null.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 80, null);

        // Clearing handler makes updateCallback drop any install result that arrives after this
        // point.
        if (handler != null)
            handler = null;
        if (settingDao!=null)
            settingDao=null;
        if (animationUtils!=null)
            animationUtils=null;
        if (firmwareVersionUpdetaHelper != null)
            firmwareVersionUpdetaHelper =null;
        if (downloadFileUtils != null)
            downloadFileUtils = null;
        if (animationUtils != null)
            animationUtils = null;
        // Unregisters from EventBus, balancing the constructor's registration for a non-null view.
        EventBus.getDefault().unregister(this);
    }
}
