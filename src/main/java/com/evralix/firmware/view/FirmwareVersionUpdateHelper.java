/*
 * Drives a firmware upgrade screen from download to install. A FirmwareUpdateBean passed to
 * isVersionUpdate fills in the version, size and log, and sets the local file path. A tap on
 * download checks battery and network, then fetches the file through FlyVersionUpdatePresenter, or
 * reuses a copy whose MD5 already matches. When the aircraft is connected, the file is then
 * uploaded, and the presenter's callbacks move progress, speed and install results through a
 * Handler. mCurrentStatus decides what the back button does, and a FinishEvent on EventBus ends
 * the flow with isUpdateOk.
 */
package com.evralix.firmware.view;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.event.EventConnState;
import com.evralix.event.FinishEvent;
import com.evralix.event.NotExit;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.firmware.presenter.FlyVersionUpdatePresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.MD5Util;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.YhLog;
import com.evralix.views.ArrowDownloadButton;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound to an inflated layout that holds the info, transfer and reconnect panels. It receives
 * presenter callbacks through lFlyVersionUpdateView and connection changes through EventBus; only
 * one panel is shown at a time.
 */
public class FirmwareVersionUpdateHelper implements View.OnClickListener, lFlyVersionUpdateView {

    //下载状态
    private static final int DOWNLOADING_STATUS = 0x02;
    //wifi连接
    private static final int CONNECTING_STATUS = 0x03;
    //上传状态
    private static final int UPLOADING_STATUS = 0x04;
    //安装状态
    private static final int INSTALLING_STATUS = 0x05;
    //无人机最低电量
    private static final int FLY_BATTERY_LOWEST = 0;
    //遥控器最低电量
    private static final int RC_BATTERY_LOWEST = 20;
    //是否升级成功
    public static boolean isUpdateOk = false;
    /**
     * Handler message codes: an upload that has finished, and a progress update whose obj is a
     * boxed Float percentage.
     */
    private final int What_uploadFinish = 1;
    private final int UPDATE_PROGRESS = 2;
    //下载界面布局
    private RelativeLayout mFirmwareInfoLayout, mUpOrDownLayout;
    //下载或者上传布局
    private RelativeLayout mFirmwareDownAndUpLayout;
    //设备图片
    private ImageView mInfoDeviceImageView;

    //下载按钮
    private ArrowDownloadButton mFirmwareLoadingButton;
    //新版本号
    private TextView tv_new_version;
    //文件大小
    private TextView tv_file_size;
    //标题
    private TextView mUpgradeTitleTextView;
    //返回按钮
    private ImageView mBackImageView;
    //日志升级
    private TextView mUpgradeLogTextView;
    //下载或更新按钮
    private TextView mDownloadTextView;
    //未连接提示
    private RelativeLayout mReconnectLayout;
    //重试按钮
    private TextView mUploadRetryTextView;
    //飞机连接状态
    private ImageView mPlaneConnImageView;
    private TextView mPlaneConnTextView;
    private ImageView mRetryDeviceImageView;
    //下载进度条
    private ProgressBar pb_download_progress;
    //下载完成展示
    private TextView mFirmwareProgressTextView;
    //上传速率
    private TextView mFirmwareRateTextView;
    //上传下载状态
    private TextView mUpDownStatusTextView;
    //当前状态
    private int mCurrentStatus;
    /**
     * 固件类型 新版本号
     * 描述日志
     * 下载地址
     * 固件大小
     * 固件当前版本
     */

    private FirmwareUpdateBean mFirmwareUpdateBean;
    //固件类型
    public byte mFirmwareType = -1;
    /**
     * Raw version string from the bean; it is used for display, for building file names and for
     * the numeric check in flyVersionJudge.
     */
    private String newVersion;
    /**
     * Download URL handed to the presenter when a fetch starts.
     */
    private String url;
    private Activity activity;
    private View view;
    /**
     * Bytes moved so far, written by download progress or uploadRate and read once a second by the
     * speed timer task on the Timer thread.
     */
    private long fileSize;
    /**
     * Value of fileSize at the previous timer tick, so the difference is the bytes moved in the
     * last second.
     */
    private long lastSize;
    private Timer timerSpeed;
    private TimerTask timerTaskSpeed;
    /**
     * Keeps calculateRate from starting a second timer; stopProgress clears it.
     */
    private boolean isStart;
    /**
     * Mirrors whether the last EventConnState was Conn_Sucess.
     */
    private boolean isConnFly;
    /*
     * 文件大小格式化
     * */
    private DecimalFormat totalFormat;
    /**
     * Formatted megabyte total, first from the bean size and replaced by the server's byte count
     * in onStart.
     */
    private String totalSize;
    /**
     * Guards the download button against repeat taps; every path that ends or abandons a download
     * must clear it.
     */
    private boolean isDownloading;
    /**
     * Plane type read from SPUtils at construction; it builds the cache key in cacheNewVersion.
     */
    private int mPlaneType;
    private DialogUtils dialogUtils;
    private FlyVersionUpdatePresenter flyVersionUpdatePresenter;
    //文件位置
    private String filePath;

    /**
     * File name suffixes per firmware kind; getUpdateType joins them to the plan-type directory.
     */
    private final String CLOUND_FIREWARE_PATH = "/GDUSMB.bin";               //云台
    private final String GIMBAL_4K_FIREWARE_PATH = "/4K/GDUSMB.bin";         //4K云台
    private final String GIMBAL_10X_FIREWARE_PATH = "/10X/GDUSMB.bin";       //10X云台
    private final String GIMBAL_30X_FIREWARE_PATH = "/30X/GDUSMB.bin";       //30X云台
    private final String GIMBAL_GTIR800_FIREWARE_PATH = "/GTIR800/GDUSMB.bin"; //热像云台
    private final String BATTER_FIREWARE_PATH = "/battery.hex";              //电池
    /**
     * Size from the bean in bytes; uploadRate turns an upload percentage back into bytes with it.
     */
    private long mTotalFileSize;

    /**
     * The user_last_plantype value must be stored before construction, since mPlaneType is only
     * read here.
     */
    public FirmwareVersionUpdateHelper(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        mPlaneType = SPUtils.getInt(activity, "user_last_plantype");
        initView();
    }

    /**
     * Looks up every view once and creates the presenter and dialog helper. It then registers for
     * EventBus so connDrone starts receiving connection events from this point on.
     */
    private void initView() {
        mFirmwareInfoLayout = (RelativeLayout) view.findViewById(R.id.firmware_info_layout);
        mFirmwareDownAndUpLayout = (RelativeLayout) view.findViewById(R.id.down_up_load_layout);
        mInfoDeviceImageView = (ImageView) view.findViewById(R.id.iv_device_pic);
        mFirmwareLoadingButton = (ArrowDownloadButton) view.findViewById(R.id.firmware_down_up_button);
        tv_new_version = (TextView) view.findViewById(R.id.tv_fly_new_version);
        tv_file_size = (TextView) view.findViewById(R.id.tv_file_size);
        mUpgradeTitleTextView = (TextView) view.findViewById(R.id.tv_layout_head_title);
        mBackImageView = (ImageView) view.findViewById(R.id.iv_back);
        mUpgradeLogTextView = (TextView) view.findViewById(R.id.upgrade_log_textview);
        mDownloadTextView = (TextView) view.findViewById(R.id.download_textview);
        mReconnectLayout = (RelativeLayout) view.findViewById(R.id.re_connect_layout);
        mUploadRetryTextView = (TextView) view.findViewById(R.id.re_connect_textview);
        mPlaneConnImageView = (ImageView) view.findViewById(R.id.iv_plane_conn);
        mPlaneConnTextView = (TextView) view.findViewById(R.id.connect_status_textview);
        mRetryDeviceImageView = (ImageView) view.findViewById(R.id.retry_device_pic);
        pb_download_progress = (ProgressBar) view.findViewById(R.id.pb_download_progress);
        mUpOrDownLayout = (RelativeLayout) view.findViewById(R.id.rl_down_up_firmware);
        mFirmwareProgressTextView = (TextView) view.findViewById(R.id.tv_firmware_progress);
        mFirmwareRateTextView = (TextView) view.findViewById(R.id.tv_firmware_rate);
        mUpDownStatusTextView = (TextView) view.findViewById(R.id.up_down_status_textview);
        // Pattern giving two decimals, for example 3145728 bytes / 1024 / 1024 shows as "3.00".
        totalFormat = new DecimalFormat("##0.00");
        flyVersionUpdatePresenter = new FlyVersionUpdatePresenter(this);
        dialogUtils = new DialogUtils(activity);
        EventBus.getDefault().register(this);
        initListener();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // All three clickable views go to the one onClick, which tells them apart by id.
        mDownloadTextView.setOnClickListener(this);
        mBackImageView.setOnClickListener(this);
        mUploadRetryTextView.setOnClickListener(this);
    }

    /**
     * 设置固件类型
     *
     * @param type
     */
    private void setFirmwareType(byte type) {
        // The title comes from the firmware type; the button label depends on whether a verified
        // file is already on disk.
        String firmwareName = UpgradeUtils.getFirmwareName(activity, type, activity.getString(R.string.upgrade));
        mUpgradeTitleTextView.setText(firmwareName);
        // 已下载
        if (isTheFileExists(filePath)) {
            mDownloadTextView.setText(activity.getString(R.string.update_now));
            return;
        }
        mDownloadTextView.setText(activity.getString(R.string.Download));
    }

    /**
     * 是否有升级
     */
    public void isVersionUpdate(FirmwareUpdateBean mFirmwareUpdateBean) {
        // The bean is kept because the overload below and isTheFileExists read its log and MD5
        // from it.
        this.mFirmwareUpdateBean = mFirmwareUpdateBean;
        isVersionUpdate((byte) mFirmwareUpdateBean.getType(), mFirmwareUpdateBean.getDownload_file(),
                mFirmwareUpdateBean.getSize(), mFirmwareUpdateBean.getCurVersion(), mFirmwareUpdateBean.getVersion());
    }

    /**
     * Needs mFirmwareUpdateBean to be set already, since it reads the version log from the field
     * and not from its parameters.
     */
    public void isVersionUpdate(byte firmwareType, String downloadFile, int size, String curVersion, String version) {
        mFirmwareType = firmwareType;
        url = downloadFile;
        newVersion = version;
        mTotalFileSize = size;
        showVersion();
        long total = size;
        // The size is shown in megabytes, for example 1048576 bytes gives "1.00M".
        totalSize = totalFormat.format(total * 1.0 / 1024 / 1024);
        tv_file_size.setText(totalSize + "M");
        // 日志分割
        String upgradeLog = UpgradeUtils.spliteVersionLog(mFirmwareUpdateBean.getVersion_log());
        // The log text from the bean has been split for display by UpgradeUtils.
        mUpgradeLogTextView.setText(upgradeLog);
        // Order matters: getUpdateType needs newVersion set above, and setFirmwareType needs the
        // filePath that getUpdateType builds.
        getUpdateType(mFirmwareType);
        setFirmwareType(firmwareType);
    }

    //显示版本
    private void showVersion() {
        // OTA versions are converted by RonStringUtils before display; other types show the raw
        // string after a "V".
        if (mFirmwareType == FirmwareType.OTA_FIRMWARE.getKey()) {
            tv_new_version.setText("V" + RonStringUtils.otaVerson2ShowVersion(newVersion, 0L));
        } else {
            tv_new_version.setText("V" + newVersion);
        }
    }


    /**
     * 获取升级类型
     */
    private void getUpdateType(byte updateType) {
        // Picks a file name by firmware type, and the plan-type directory is then put in front.
        switch (FirmwareType.get(updateType)) {
            case FLY_FIRMWARE:
                // For example, version "1.2" gives "/GDUUpdate_1.2.tar.gz".
                filePath = "/" + "GDUUpdate_" + newVersion + ".tar.gz";
                break;
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                filePath = CLOUND_FIREWARE_PATH;
                break;
            case BATTER_FIRMWARE:
                filePath = BATTER_FIREWARE_PATH;
                break;
            case OTA_FIRMWARE:
                filePath = "/" + newVersion + ".des3";
                break;
            case AP12_FIRMWARE:
                filePath = "/" + "Video_C201d_" + newVersion + ".bin";
                break;
        }
        // Runs after the switch, so a type that matches no case keeps whatever filePath held
        // before, with the prefix added again.
        filePath = UpgradeUtils.getPlanTypeFilePath() + filePath;
    }


    @Override
    public void onClick(View v) {
        // The retry button only reaches the upload after the connection and battery checks pass.
        switch (v.getId()) {
            case R.id.download_textview:
                // Ignores taps while a download or its network dialog is still pending.
                if (isDownloading) return;
                startDownload();
                break;
            case R.id.iv_back:
                backJudge();
                break;
            case R.id.re_connect_textview:
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                    dialogUtils.CreateToastDialog(activity.getString(R.string.drone_disconnet));
                    return;
                }
                if (GlobalVariable.power_drone < FLY_BATTERY_LOWEST) {
                    dialogUtils.CreateToastDialog(activity.getString(R.string.UAVbatteryLow));
                    return;
                }
                startUploadFirmware();
                break;
            default:
                break;
        }
    }

    /**
     * 在上传或者下载过程中退出
     */
    private void backJudge() {
        // During a download, backing out asks to stop and quit. During an upload it only shows a
        // toast, so the screen cannot be left. In any other state it asks to quit the upgrade.
        switch (mCurrentStatus) {
            case DOWNLOADING_STATUS:
                showBack(activity.getString(R.string.is_stop_and_quit));
                break;
            case UPLOADING_STATUS:
                ToastFactory.toastShort(activity, activity.getString(R.string.please_wait_upLoaded));
                break;
            default:
                showBack(activity.getString(R.string.is_quit_upgrade));
                break;
        }
    }

    /**
     * 点击升级，返回
     */
    private void showBack(String msg) {
        // A cancel and confirm dialog; confirming posts the FinishEvent before the dialog is
        // closed.
        String title = activity.getString(R.string.quit_upgrade);
        String cancel = activity.getString(R.string.Label_cancel);
        String sure = activity.getString(R.string.Label_Sure);
        dialogUtils.createDialogWith2Btn(title, msg, cancel, sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_btn_cancel:
                        dialogUtils.cancelDailog();
                        break;
                    case R.id.dialog_btn_sure:
                        finish();
                        dialogUtils.cancelDailog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //发送结果
    private void finish() {
        // Carries isUpdateOk and the firmware type, so a subscriber can tell which upgrade ended
        // and whether it succeeded.
        FinishEvent event = new FinishEvent(isUpdateOk);
        event.setUpdateType(mFirmwareType);
        EventBus.getDefault().post(event);
    }

    /**
     * 显示下载中UI
     */
    private void showDownloadFirmwareUI() {
        // Swaps the info panel for the transfer panel and marks the state as downloading, so
        // backJudge asks before quitting.
        mFirmwareInfoLayout.setVisibility(View.GONE);
        mCurrentStatus = DOWNLOADING_STATUS;
        //显示进度条界面
        mFirmwareDownAndUpLayout.setVisibility(View.VISIBLE);
        mFirmwareLoadingButton.setArrowType(257);
        mFirmwareLoadingButton.startAnimating();
        mUpDownStatusTextView.setText(activity.getString(R.string.downloading));
    }

    /**
     * 电量判断
     *
     * @return
     */
    private boolean batteryJudge() {
        //无人机连接，电量过低，提示更换电池
        if (GlobalVariable.power_drone < FLY_BATTERY_LOWEST && GlobalVariable.power_drone >= 0 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            // Each failed check shows its own dialog and returns false, so startDownload stops
            // before isDownloading is set.
            dialogUtils.CreateToastDialog(activity.getString(R.string.UAVbatteryLow));
            return false;
        }
        //遥控器连接，电量过低，提示更换电池
        if (GlobalVariable.power_rc < RC_BATTERY_LOWEST && GlobalVariable.power_rc >= 0 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            // The remote-controller check applies only when connected over MGP03_RC_USB and the
            // reported level is not negative.
            dialogUtils.CreateToastDialog(activity.getString(R.string.RCbatteryLow));
            return false;
        }
        return true;
    }

    /**
     * 点击下载
     */
    private void startDownload() {
        // Checks battery first, then sets the busy flag, then looks for a cached file, so a cached
        // file goes straight to upload without a network check.
        if (!batteryJudge()) {
            return;
        }
        // Set before any asynchronous work; networkDownload, the listener callbacks and
        // downLoadFinish clear it again.
        isDownloading = true;
        //判断文件是否存在
        if (isTheFileExists(filePath)) {
            // A file on disk whose MD5 already matches the bean skips the network entirely.
            downLoadFinish();
            return;
        }
        //无文件，显示下载中界面，显示速度
        networkDownload();
    }

    /**
     * True only for a regular file whose MD5 equals the bean's MD5; a partial or stale file gives
     * false.
     */
    private boolean isTheFileExists(String patch) {
        File file = new File(patch);
        // Reads mFirmwareUpdateBean, so it may only be called after isVersionUpdate has set the
        // bean.
        if (file.exists() && file.isFile() && mFirmwareUpdateBean.getMd5().equals(MD5Util.getFileMD5(file))) {
            return true;
        }
        return false;
    }

    /**
     * 开始上传
     */
    private void startUploadFirmware() {
        // Flight firmware must pass flyVersionJudge. On failure, a ".firmware" file named after
        // the type's English value is deleted from the plan directory, and the screen is closed.
        if (mFirmwareType == FirmwareType.FLY_FIRMWARE.getKey() && !flyVersionJudge()) {
            // The path is built from the plan-type directory and FirmwareType.getEnValue(), not
            // from filePath.
            UpgradeUtils.deleteFirmwreByPath(UpgradeUtils.getPlanTypeFilePath() + "/" + FirmwareType.get(mFirmwareType).getEnValue() + ".firmware");
            ToastFactory.toastShort(activity, activity.getString(R.string.fly_version_error));
            finish();
            return;
        }
        //判断升级固件类型与机型是否一致
        if (mFirmwareUpdateBean.getPlanType() != GlobalVariable.planType.getKey()) {
            // Firmware built for a different plane type than the one connected is refused; the two
            // type names are logged first.
            Log.d("updatetrace", "固件对应飞机类型--->" + PlanType.get(mFirmwareUpdateBean.getPlanType()).getValue() + "  当前连接飞机类型--->" + GlobalVariable.planType.getValue());
            ToastFactory.toastShort(activity, activity.getString(R.string.drone_model_version_error));
            finish();
            return;
        }
        // Shows the upload panel with progress at zero, sets the status to uploading, and starts
        // the speed timer before handing filePath to the presenter.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            mReconnectLayout.setVisibility(View.GONE);
            mFirmwareInfoLayout.setVisibility(View.GONE);
            mFirmwareDownAndUpLayout.setVisibility(View.VISIBLE);
            mFirmwareLoadingButton.setArrowType(256);
            mFirmwareProgressTextView.setVisibility(View.VISIBLE);
            mUpDownStatusTextView.setText(activity.getString(R.string.uploading));
            mFirmwareLoadingButton.startAnimating();
            pb_download_progress.setProgress(0);
            // With this status set, backJudge blocks leaving until the upload ends.
            mCurrentStatus = UPLOADING_STATUS;
            // Reuses the download speed timer; uploadRate feeds it by writing fileSize.
            calculateRate();
            // From here the presenter reports back through uploadProgress or progress,
            // uploadFirmwareSuccess or uploadFirmwareFailed, and startUpdate or startUpdateFailed.
            flyVersionUpdatePresenter.uploadVersion(filePath, newVersion, mFirmwareType);
            EventBus.getDefault().post(new NotExit(true, true));
        } else {
            showDroneDisconnect();
        }
    }

    /**
     * 根据固件类型判断当前版本是否大于要升级版本
     *
     * @return
     */
    private boolean flyVersionJudge() {
        // The locally cached flight version is read from SPUtils, under a key built from
        // "fly_type", the stored plane type and the flight firmware's English value.
        String flyKey = UpgradeUtils.getVersionKey("fly_type", SPUtils.getInt(activity, "user_last_plantype"),
                FirmwareType.FLY_FIRMWARE.getEnValue());
        // Both versions are parsed as decimal numbers, so a non-numeric stored string throws
        // NumberFormatException here.
        double localVersion = Double.parseDouble(SPUtils.getString(GduApplication.context, flyKey));
        double uploadSuccess = Double.parseDouble(newVersion);
        //若 当前版本 >= 服务器最新版本 或 services_current_version - local_current_version > 0.01
        if (localVersion >= uploadSuccess || uploadSuccess*100 - localVersion*100 > 1) {
            // Refused when the new version is not higher than the local one, or is more than 0.01
            // ahead. For example, local 1.00 and new 1.10 gives 110 - 100 = 10 > 1, so false;
            // local 1.001 and new 1.005 gives 0.4, so true.
            return false;
        }
        return true;
    }

    /**
     * 无人机未连接弹窗
     */
    private void showDroneDisconnect() {
        // The confirm button returns to the info panel, so the user can try again from there.
        dialogUtils.createDialogWithSingleBtn(activity.getString(R.string.install_faile), activity.getString(R.string.drone_disconnet),
                activity.getString(R.string.Lable_Confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFirmwareInfoLayout.setVisibility(View.VISIBLE);
                        mFirmwareDownAndUpLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows only the reconnect panel; its retry button calls startUploadFirmware after the
     * connection and battery checks.
     */
    private void showWifiUploadUI() {
        mFirmwareInfoLayout.setVisibility(View.GONE);
        mFirmwareDownAndUpLayout.setVisibility(View.GONE);
        mReconnectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the main thread for each EventConnState while this helper is registered.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void connDrone(EventConnState event) {
        // Updates the icon and label for three states; other enum values only change isConnFly.
        isConnFly = event.connStateEnum == ConnStateEnum.Conn_Sucess;
        switch (event.connStateEnum) {
            case Conn_Sucess:
                showPlaneByType();
                mPlaneConnImageView.setImageResource(R.drawable.icon_app_conn_state_success);
                mPlaneConnTextView.setText(activity.getString(R.string.DeviceConn_WIFI));
                mPlaneConnTextView.setTextColor(activity.getResources().getColor(R.color.pf_color_899195));
                // Lets the presenter react to a fresh connection.
                flyVersionUpdatePresenter.notifyConn();
                break;
            case Conn_None:
                mPlaneConnImageView.setImageResource(R.drawable.icon_app_conn_state_none);
                mPlaneConnTextView.setText(activity.getString(R.string.DeviceNoConn));
                mPlaneConnTextView.setTextColor(activity.getResources().getColor(R.color.pf_color_899195));
                break;
            case Conn_MoreOne:
                mPlaneConnImageView.setImageResource(R.drawable.icon_app_conn_state_moreone);
                mPlaneConnTextView.setText(activity.getString(R.string.Label_ConnMore));
                mPlaneConnTextView.setTextColor(activity.getResources().getColor(R.color.pf_color_899195));
                break;
        }
    }

    /**
     * 展示类型
     */
    private void showPlaneByType() {
        // Only the two O2 plan types change the device pictures; other types keep the layout's
        // default images.
        switch (GlobalVariable.planType) {
            case O2Plan_ByrdT:
            case O2Plan_Normal:
                mInfoDeviceImageView.setImageResource(R.drawable.pic_device_plan_birdt_4k);
                mRetryDeviceImageView.setImageResource(R.drawable.pic_device_plan_birdt_4k);
                break;
        }
    }

    /**
     * Decides whether and how to download. It stops with a dialog when there is no
     * ConnectivityManager or while the phone is linked to the aircraft over MGP03_WIFI. It asks
     * first on mobile data, starts at once on Wi-Fi, and shows a toast when nothing is connected.
     */
    private void networkDownload() {
        ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each early exit clears isDownloading so the button works again.
        if (manager == null) {
            dialogUtils.createDialogWithSingleBtn(activity.getString(R.string.install_faile), activity.getString(R.string.net_disconnet), activity.getString(R.string.Lable_Confirm));
            isDownloading = false;
            return;
        }
        // Refused while connected to the aircraft over MGP03_WIFI with state Conn_Sucess or
        // Conn_MoreOne.
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI && (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                || GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne)) {
            dialogUtils.createDialogWithSingleBtn(activity.getString(R.string.install_faile), activity.getString(R.string.net_disconnet), activity.getString(R.string.Lable_Confirm));
            isDownloading = false;
            return;
        }
        // getAllNetworkInfo is deprecated on newer Android but still returns every network the
        // system knows.
        NetworkInfo[] network = manager.getAllNetworkInfo();
        if (network == null || network.length <= 0) {
            isDownloading = false;
            return;
        }
        // Only the first network in the CONNECTED state decides; the method returns right after
        // handling it.
        for (int i = 0; i < network.length; i++) {
            if (network[i].getState() != NetworkInfo.State.CONNECTED) {
                continue;
            }
            // On mobile data the download waits for the user. Cancel clears isDownloading, and
            // confirm starts downloadFirmware.
            if (network[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                dialogUtils.createDialogWith2Btn(activity.getString(R.string.net_mobile_title), activity.getString(R.string.net_mobile_content),
                        activity.getString(R.string.Label_cancel), activity.getString(R.string.Label_Sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.dialog_btn_sure:
                                        downloadFirmware();
                                        dialogUtils.cancelDailog();
                                        break;
                                    case R.id.dialog_btn_cancel:
                                        isDownloading = false;
                                        dialogUtils.cancelDailog();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            } else if (network[i].getType() == ConnectivityManager.TYPE_WIFI) {
                // On Wi-Fi the download starts with no prompt.
                downloadFirmware();
            }
            // Any connected network ends the loop here, including types other than mobile and
            // Wi-Fi.
            return;
        }
        // Reached only when no network reports CONNECTED.
        isDownloading = false;
        ToastFactory.toastShort(activity, activity.getString(R.string.no_conn));
    }

    //开始下载
    private void downloadFirmware() {
        // The UI and speed timer start before the request, so progress callbacks always find the
        // transfer panel showing.
        showDownloadFirmwareUI();
        calculateRate();
        // The listener passed here is the one below; the presenter uses the type, version and URL
        // to fetch the file.
        flyVersionUpdatePresenter.startDownload(mFirmwareType, newVersion, url, downloadListener);
    }

    //下载监听
    private DownloadListener downloadListener = new DownloadListener() {
        // An error clears the busy flag, stops the speed timer and posts NotExit(false, false), so
        // the user can retry.
        @Override
        public void onDownloadError(int what, Exception exception) {
            //取消下载
            isDownloading = false;
            stopProgress();
            ToastFactory.toastShort(activity, activity.getString(R.string.Label_DownErr));
            EventBus.getDefault().post(new NotExit(false, false));
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            // allCount is the server's byte count; it replaces the total taken from the bean.
            YhLog.LogE(allCount + "");
            // For example, allCount 5242880 gives "5.00", shown as "0.0M/5.00M".
            totalSize = totalFormat.format(allCount * 1.0 / 1024 / 1024);
            mFirmwareProgressTextView.setText("0.0M" + "/" + totalSize + "M");
            EventBus.getDefault().post(new NotExit(true, false));
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            // progress is the library's percentage; fileCount is bytes so far. It is stored in the
            // field for the speed timer, while the local fileSize below only holds the display
            // text.
            pb_download_progress.setProgress(progress);
            mFirmwareLoadingButton.setProgress(progress);
            fileSize = fileCount;
            String fileSize = totalFormat.format(fileCount * 1.0 / 1024 / 1024);
            mFirmwareProgressTextView.setText(fileSize + "M" + "/" + totalSize + "M");
        }

        @Override
        public void onFinish(int what, String filePath) {
            isDownloading = false;
            stopProgress();
            EventBus.getDefault().post(new NotExit(false, false));
            // The path checked is the helper's own filePath, not the filePath argument passed by
            // the library.
            String firmwarePath = FirmwareVersionUpdateHelper.this.filePath;
            // A file whose MD5 does not match is deleted and reported as a download error, so a
            // bad file is never uploaded.
            if (!isTheFileExists(firmwarePath)) {
                new File(firmwarePath).delete();
                ToastFactory.toastShort(activity, activity.getString(R.string.Label_DownErr));
                return;
            }
            downLoadFinish();
        }

        @Override
        public void onCancel(int what) {
            //取消下载
            isDownloading = false;
            stopProgress();
            EventBus.getDefault().post(new NotExit(false, false));
        }
    };


    /**
     * Cancels the timer and task and resets the counters and isStart, so the next calculateRate
     * starts a fresh timer. With no timer running it does nothing.
     */
    private void stopProgress() {
        if (timerSpeed == null) return;
        timerSpeed.cancel();
        timerTaskSpeed.cancel();
        timerSpeed = null;
        timerTaskSpeed = null;
        // Without this reset, calculateRate would return early and no speed would be shown on the
        // next transfer.
        isStart = false;
        fileSize = 0;
        lastSize = 0;
    }

    /**
     * 计算传输速度
     */
    private void calculateRate() {
        // Only one timer runs at a time; a second call while running does nothing.
        if (isStart) {
            return;
        }
        isStart = true;
        timerTaskSpeed = new TimerTask() {
            @Override
            public void run() {
                // Bytes moved in the last second. For example, 1572864 shows "1.50M/s", and 512000
                // shows "500.00k/s".
                final long speed = Math.abs(fileSize - lastSize);
                // The TimerTask runs on the Timer's own thread, so the text update is posted to
                // the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String fileSize = speed > 1024 * 1024 ? totalFormat.format(speed * 1.0 / 1024 / 1024) + "M/s" :
                                totalFormat.format(speed * 1.0 / 1024) + "k/s";
                        mFirmwareRateTextView.setText(fileSize);
                    }
                });
                // Recorded after posting, so the next tick measures only the following second.
                lastSize = fileSize;
            }
        };
        // A new Timer is created each time; stopProgress cancels it and drops the reference.
        timerSpeed = new Timer();
        //每秒刷新一次速度
        timerSpeed.schedule(timerTaskSpeed, 0, 1000);
    }

    /**
     * Turns an upload percentage into bytes for the progress label, and writes fileSize so the
     * speed timer can measure upload speed as well.
     */
    private void uploadRate(float rate) {
        long totalFileSize = mTotalFileSize;
        // Integer division by 100 comes first. For example, a total of 2097152 bytes gives 20971
        // bytes per percent; rate 50 gives 1048550 bytes, shown as "1.00M/2.00M".
        long totalSize = totalFileSize / 100;
        int totalProgress = (int) totalSize;
        float upFileSize = rate * totalProgress;
        // Float to long drops the fraction; the timer only needs whole bytes.
        fileSize = (long) upFileSize;
        double fileCount = upFileSize;
        double totalFile = totalFileSize;
        String currentProgress = totalFormat.format(fileCount * 1.0 / 1024 / 1024);
        String totalFileSize1 = totalFormat.format(totalFile * 1.0 / 1024 / 1024);
        mFirmwareProgressTextView.setText(currentProgress + "M" + "/" + totalFileSize1 + "M");

    }

    /**
     * 下载完成或已经下载
     */
    private void downLoadFinish() {
        // Reached both after a fresh download and when a verified file already existed. It clears
        // the busy flag and sets the connecting state before trying to upload.
        isDownloading = false;
        // With this state, backJudge shows the plain quit dialog again.
        mCurrentStatus = CONNECTING_STATUS;
        mFirmwareLoadingButton.reset();
        // Uploads at once only when connected; otherwise the reconnect panel waits for a retry.
        // Other enum values change nothing.
        switch (GlobalVariable.connStateEnum) {
            case Conn_Sucess:
                startUploadFirmware();
                break;
            case Conn_MoreOne:
            case Conn_None:
                showWifiUploadUI();
                break;
        }
    }

    /**
     * 上传成功
     */
    @Override
    public void uploadFirmwareSuccess() {
        // Routed through the handler, which shows the loading dialog and sets the installing state
        // on the handler's thread.
        handler.obtainMessage(What_uploadFinish, true).sendToTarget();
    }

    /**
     * 开始升级
     */
    @Override
    public void startUpdate() {
        //需要升级OTA设置false
        if (mFirmwareType == FirmwareType.OTA_FIRMWARE.getKey()) {
            // Clears the global OTA flag once an OTA install starts.
            GlobalVariable.isNewOTAVersion = false;
        }
        // Closes the loading dialog opened when the upload finished.
        DialogUtils.cancelLoadDialog();
        // Clears the cached version so a later check does not use the old value.
        cacheNewVersion();
        isUpdateOk = true;
        dialogUtils.createDialogWithSingleBtn(activity.getString(R.string.install_success), activity.getString(R.string.send_commond_success),
                activity.getString(R.string.Lable_Confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * 清空缓存的版本数据
     */
    private void cacheNewVersion() {
        // Resets the global gimbal version only when the stored plane type equals the
        // CLOUD_FIRMWARE key. The cached version is then overwritten with an empty string under
        // the same key format that flyVersionJudge reads.
        if (mPlaneType == FirmwareType.CLOUD_FIRMWARE.getKey()) GlobalVariable.gimbelVersion = 0;
        String versionKey = UpgradeUtils.getVersionKey("fly_type", mPlaneType, FirmwareType.get(mFirmwareType).getEnValue());
        SPUtils.put(activity, versionKey, "");
    }

    /**
     * 升级失败
     */
    @Override
    public void startUpdateFailed() {
        // Posts NotExit(false, true), closes both dialogs and returns to the info panel, so the
        // upgrade can start again.
        ToastFactory.toastShort(activity, activity.getString(R.string.Label_sendUpdateCmdErr));
        EventBus.getDefault().post(new NotExit(false, true));
        DialogUtils.cancelLoadDialog();
        dialogUtils.cancelDailog();
        mFirmwareInfoLayout.setVisibility(View.VISIBLE);
        mFirmwareDownAndUpLayout.setVisibility(View.GONE);
    }

    /**
     * 上传失败
     */
    @Override
    public void uploadFirmwareFailed() {
        // Over USB to the remote controller it returns to the info panel; over any other link it
        // shows the reconnect panel with its retry button.
        if (GlobalVariable.connType != GlobalVariable.ConnType.MGP03_RC_USB) {
            showWifiUploadUI();
        } else {
            mFirmwareInfoLayout.setVisibility(View.VISIBLE);
            mFirmwareDownAndUpLayout.setVisibility(View.GONE);
        }
        // Leaving the uploading state lets backJudge allow quitting again; the timer and arrow
        // button are reset for the next attempt.
        mCurrentStatus = CONNECTING_STATUS;
        stopProgress();
        ToastFactory.toastShort(activity, activity.getString(R.string.upload_faile));
        mFirmwareLoadingButton.reset();
        EventBus.getDefault().post(new NotExit(false, true));
    }

    @Override
    public void uploadProgress(int progress, long totalProgress) {
        // Both progress callbacks post a boxed Float, because the handler unboxes msg.obj as
        // float.
        handler.obtainMessage(UPDATE_PROGRESS, (float) progress).sendToTarget();
    }

    @Override
    public void progress(float progress) {
        // Same as above, for callers that already have a float percentage.
        handler.obtainMessage(UPDATE_PROGRESS, progress).sendToTarget();
    }

    /**
     * Created with no Looper argument, so it runs on the thread that built this helper; presenter
     * callbacks and timer updates are moved onto it here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case What_uploadFinish: {
                    //显示加载框
                    if (!activity.isFinishing())
                        DialogUtils.createLoadDialog(activity);
                    // Installing state: backJudge falls through to the plain quit dialog, and
                    // startUpdate or startUpdateFailed follows from the presenter.
                    mCurrentStatus = INSTALLING_STATUS;
                    stopProgress();
                    EventBus.getDefault().post(new NotExit(false, true));
                    mFirmwareLoadingButton.reset();
                    break;
                }
                case UPDATE_PROGRESS: {
                    // The percentage drives the byte label through uploadRate, and both progress
                    // widgets after a cast to int, for example 57.8 becomes 57.
                    float rate = (float) msg.obj;
                    uploadRate(rate);
                    mFirmwareLoadingButton.setProgress((int) rate);
                    pb_download_progress.setProgress((int) rate);
                    break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
}
