/*
 * Runs the device home screen: it shows whether the aircraft is linked, which airframe picture and
 * gimbal apply, the weather for the located city, and prompts for app and firmware updates.
 * Connection, USB, upgrade-finish and serial-number events arrive through EventBus on the main
 * thread and drive setConnStateTxt and DevicePresenter. A "locationCity" broadcast feeds the city
 * to WeatherPresenter, whose answer comes back through getWeather. A Handler message loop queries
 * the sky module, resends the match ID every eight seconds and re-uploads firmware when the cycle
 * acknowledgement with code 99 reports a status that needs it. Most of the state it reads and
 * writes lives in static fields of GlobalVariable and UavStaticVar.
 */
package com.evralix.mvp_view.mainActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix._enum.Update_Status;
import com.evralix.beans.VersionDataBean;
import com.evralix.beans.WeatherBeans;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.event.DroneHadConnRCEvent;
import com.evralix.event.EventConnState;
import com.evralix.event.FinishEvent;
import com.evralix.event.SNCodeIsExistEvent;
import com.evralix.event.USBConnEvent;
import com.evralix.mvp_presenter.DevicePresenter;
import com.evralix.mvp_presenter.VersionUpdatePresenter;
import com.evralix.mvp_presenter.WeatherPresenter;
import com.evralix.mvp_view.FindDroneActivity;
import com.evralix.mvp_view.FindDroneWithGoogleActivity;
import com.evralix.mvp_view.GimbalInfoActivity;
import com.evralix.mvp_view.IDeviceFragmentView;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.helper.DownLoaderApkHelper;
import com.evralix.mvp_view.helper.FirmwareUpdateBanner;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.helper.WeatherQueryHelper;
import com.evralix.mvp_view.iview.IVersionUpdateView;
import com.evralix.mvp_view.iview.IWeatherView;
import com.evralix.mvp_view.uav_realname_register.DeviceFragmentUAVRegisterHelper;
import com.evralix.pro2.R;
import com.evralix.server.DownLoadAGPSService;
import com.evralix.server.WifiConnConfig;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.upload_tool.UsbUpdateFile;
import com.evralix.upload_tool.UsbUpdateFile_CB;
import com.evralix.upload_tool.UsbUpdateFile_Saga;
import com.evralix.usb_lib.AccessoryEngine;
import com.evralix.usb_lib.manager.GduUsbManager;
import com.evralix.usb_lib.manager.OnGetSkyModelStatus;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.CountryUtils;
import com.evralix.util.FucUtil;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.util.WeatherIndexUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog;
import com.evralix.views.ClipPagerView.RecyclingPagerAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.math.BigDecimal;
import java.util.List;

/**
 * Serves as the view for the weather, version-update and device presenters, and as the click
 * listener for its own buttons, the gimbal icons and the flight-mode dialog.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener, IWeatherView, IVersionUpdateView, IDeviceFragmentView {


    /**
     * The presenter is created in the constructor, so it exists before any view is found.
     */
    private DevicePresenter mDevicePresenter;

    /**
     * Passes this fragment to the presenter as its view; initViews later hands it the hosting
     * activity through initContext.
     */
    public DeviceFragment() {
        mDevicePresenter = new DevicePresenter(this);
    }

    /**
     * The cached instance returned by getInstance; nothing in this class clears it, so later calls
     * keep returning the first fragment built.
     */
    public static DeviceFragment deviceFragment;

    /**
     * Assigned by the instance initializer block further down, which runs during construction, so
     * it is already set when initViews registers it.
     */
    BroadcastReceiver broadcastReceiver;
    private DownLoaderApkHelper downLoaderApkHelper;

    private Button btnBegin;
    private TextView textView_ConnState;
    /**
     * When linked and IS_LINK_DRONEWIFI_TYPE02 is 0 or 1, the page for that index is returned
     * whatever position is asked for, and isLockPic is set; in every other case the page follows
     * position. For example, a linked aircraft with type 1 asked for position 0 gets devices[1].
     */
    private RecyclingPagerAdapter recyclingPagerAdapter = new RecyclingPagerAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                if (WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02 == 0) {
                    isLockPic = true;
                    return LayoutInflater.from(DeviceFragment.this.getActivity()).inflate(devices[0], null);
                }
                if (WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02 == 1) {
                    isLockPic = true;
                    return LayoutInflater.from(DeviceFragment.this.getActivity()).inflate(devices[1], null);
                }
            }
            isLockPic = false;
            return LayoutInflater.from(DeviceFragment.this.getActivity()).inflate(devices[position], null);
        }

        @Override
        public int getCount() {
            // Matches the two entries of devices, since getView indexes that array by position.
            return 2;
        }
    };


    private VersionUpdatePresenter versionUpdatePresenter;
    /**
     * True only while the adapter is pinning the page to the linked aircraft type.
     */
    private boolean isLockPic;
    private LinearLayout llDevice;
    private TextView tv_location;
    private TextView tv_temp, tv_wind;
    private ImageView iv_weather, iv_plane_conn;
    private TextView tv_can_fly;
    private ImageView mIv_devicePic;
    private Dialog selectModeDialog;
    private ImageView m4KGimbalImageView;
    private ImageView m10XGimbalImageView;
    private ImageView m30XGimbalImageView;
    private ImageView mInfraredGimbalImageView;
    private View fcUpdateBanner;
    private FirmwareUpdateBanner firmwareUpdateBanner;
    private RelativeLayout mRl_Weather_Layout;
    private WeatherIndexUtils weatherIndexUtils;
    private FindDronePopWindow findDronePopWindow;
    private View testSaga;
    /**
     * Counts taps on the connection label; every fifth tap toggles the test environment.
     */
    private int testClickNum;
    private ImageView iv_find_drone_menu;
    private DeviceFragmentUAVRegisterHelper deviceFragmentUAVRegisterHelper;

    /**
     * Message codes for handler. The handler also reacts to the literal codes 0, 1, 999 and 109,
     * so new codes must avoid those values.
     */
    private final int CHECKCONNSTATE = 0x02;//查询无人机当前的升级状态
    private final int UPLOADFile = 0x03;//上传固件
    private final int CEHCKSTATE = 0x04;
    private final int ID2REMOTE = 0x05;//发送ID给遥控器
    /**
     * Retry counters for the firmware upload, each tested with "<= 4" before it is incremented, so
     * each allows at most five retries until a status 0 resets them.
     */
    private byte reTryJson, reTryMd5, reTeyFile;
    /**
     * The last status byte received from the cycle acknowledgement; it lets status 6 trigger an
     * upload only on its first arrival in a row.
     */
    private byte upgradeState;//上一次收到的升级状态
    /**
     * Read from preferences in UploadFileToPlane and reused when status 5 restarts the version
     * update.
     */
    private int firwareType;
    /**
     * Set from the "pinyinCity" extra of a successful location broadcast and passed to the weather
     * query; it stays null until then.
     */
    private String enCity;
    private MainActivity mainActivity;
    private WeatherPresenter weatherPresenter;
    private int[] devices = new int[]{R.layout.layout_device_item, R.layout.layout_device_item};

    /**
     * 获取当前页面Fragment实例
     */
    public static DeviceFragment getInstance() {

        // Builds the fragment on the first call and returns that same object afterwards.
        if (deviceFragment == null) {

            deviceFragment = new DeviceFragment();
        }
        return deviceFragment;
    }


    @Override
    public int getContentView() {
        return R.layout.fragment_device;
    }

    @Override
    public void findViews(View view) {
        // Caches every view this fragment touches and builds the helpers that need the root view
        // or the activity; initViews and initLisenter use these fields, so they must run after
        // this method.
        btnBegin = (Button) view.findViewById(R.id.btn_device_begin);
        textView_ConnState = (TextView) view.findViewById(R.id.tv_deviceFrag_connState);
        llDevice = (LinearLayout) view.findViewById(R.id.ll_device);
        tv_location = (TextView) view.findViewById(R.id.tv_location);
        tv_temp = (TextView) view.findViewById(R.id.tv_temp);
        tv_wind = (TextView) view.findViewById(R.id.tv_wind);
        iv_weather = (ImageView) view.findViewById(R.id.iv_weather);
        tv_can_fly = (TextView) view.findViewById(R.id.tv_can_fly);
        iv_plane_conn = (ImageView) view.findViewById(R.id.iv_plane_conn);
        mIv_devicePic = (ImageView) view.findViewById(R.id.iv_device_pic);
        // Built from the root view so it can update the fly-level widgets that getWeather later
        // drives.
        weatherIndexUtils = new WeatherIndexUtils(view);
        mRl_Weather_Layout = (RelativeLayout) view.findViewById(R.id.rl_mainactivity_devicefragment_weather_layout);

        fcUpdateBanner = view.findViewById(R.id.fc_update_banner);
        firmwareUpdateBanner = new FirmwareUpdateBanner(fcUpdateBanner, getActivity());
        deviceFragmentUAVRegisterHelper = new DeviceFragmentUAVRegisterHelper(getActivity());
        iv_find_drone_menu = (ImageView) view.findViewById(R.id.find_drone_menu);
        m10XGimbalImageView = (ImageView) view.findViewById(R.id.gimbal_10x_imageview);
        m30XGimbalImageView = (ImageView) view.findViewById(R.id.gimbal_30x_imageview);
        m4KGimbalImageView = (ImageView) view.findViewById(R.id.gimbal_4k_imageview);
        mInfraredGimbalImageView = (ImageView) view.findViewById(R.id.gimbal_infrared_imageview);
        testSaga = view.findViewById(R.id.ll_test_saga);
        if (UavStaticVar.isOpenTextEnvironment) {
            testSaga.setVisibility(View.GONE);
        } else {
            testSaga.setVisibility(View.GONE);
        }
        // The three buttons share this fragment's onClick, which sends them to the test actions at
        // the bottom of its switch.
        View btnChange = view.findViewById(R.id.btn_change);
        btnChange.setOnClickListener(this);
        View btnChange2 = view.findViewById(R.id.btn_change2);
        btnChange2.setOnClickListener(this);
        View btnChange3 = view.findViewById(R.id.btn_change3);
        btnChange3.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        iv_plane_conn.setOnClickListener(this);
        // Restores the saved mode choices into globals before anything else on this screen reads
        // them.
        GlobalVariable.remandSelectSmartOrClassModel = SPUtils.getBoolean(getActivity(), SPUtils.REMANDMODEL);
        GlobalVariable.isSmartModel = SPUtils.getBoolean(getActivity(), SPUtils.CONTROLMODEL);

        // Typeface.createFromAsset throws if the asset is missing, so this font file has to ship
        // with the app.
        Typeface mFontFzHei = Typeface.createFromAsset(getActivity().getAssets(), "REDOCN.OTF");
        tv_location.setTypeface(mFontFzHei);
        tv_can_fly.setTypeface(mFontFzHei);
        tv_temp.setTypeface(mFontFzHei);
        tv_wind.setTypeface(mFontFzHei);

        tv_location.setClickable(false);
        // Paired with the unregister call in onDestroyView; registration lets the @Subscribe
        // methods below receive events.
        EventBus.getDefault().register(this);
        // The cast fails with a ClassCastException unless the host is MainActivity; mainActivity
        // is used later to start activities and set the background.
        mainActivity = (MainActivity) getActivity();
        mDevicePresenter.initContext(mainActivity);
        // Listens only for "locationCity"; onDestroyView unregisters this receiver.
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("locationCity");
        getActivity().registerReceiver(broadcastReceiver, localFilter);
        // The service is started by action name, so the intent is pinned to this app's package;
        // Android 5 and later reject implicit service intents. onDestroyView stops the same
        // service.
        Intent serverService = new Intent("com.evralix.server.WifiConnServer");
        serverService.setPackage(GduConfig.getPackageInfo(getActivity()).packageName);
        getActivity().startService(serverService);

        // Asks for the latest app version; the answer arrives in onChangeResult.
        checkAppVersionState();//检测App的版本更新


        m10XGimbalImageView.setOnClickListener(this);
        m30XGimbalImageView.setOnClickListener(this);
        m4KGimbalImageView.setOnClickListener(this);
        mInfraredGimbalImageView.setOnClickListener(this);

        // The first sky-module status query runs three seconds after setup; droneAndRcHadConn can
        // send it sooner.
        handler.sendEmptyMessageDelayed(CHECKCONNSTATE, 3000);
    }


    /**
     * Maps GlobalVariable.connStateEnum onto the label, the link icon, the airframe picture and
     * the gimbal highlight; it runs on every resume and every connection event.
     */
    private void setConnStateTxt() {
        switch (GlobalVariable.connStateEnum) {
            // Disconnected: besides resetting the UI, this clears the AGPS and restart flags so a
            // later connection starts from known values.
            case Conn_None:
                iv_plane_conn.setSelected(false);
                judgeWhatPlane(textView_ConnState, false);
                iv_plane_conn.setImageResource(R.drawable.icon_app_conn_state_none);
                RefreshPlanPic(true);
                showGimbal(false);
                GlobalVariable.testAgps = 4;
                GlobalVariable.isRestartAoa = false;
                GlobalVariable.ExitHolder = false;
                break;
            // Several aircraft seen: same resets as the disconnected case, but the gimbal
            // highlights are left as they were.
            case Conn_MoreOne:
                iv_plane_conn.setSelected(false);
                textView_ConnState.setText(getString(R.string.Label_ConnMore));
                textView_ConnState.setTextColor(getResources().getColor(R.color.pf_color_899195));
                iv_plane_conn.setImageResource(R.drawable.icon_app_conn_state_moreone);
                RefreshPlanPic(true);
                GlobalVariable.testAgps = 4;
                GlobalVariable.isRestartAoa = false;
                GlobalVariable.ExitHolder = false;
                break;
            // Linked: reads the serial number, starts reverse geocoding for registration and
            // highlights the fitted gimbal.
            case Conn_Sucess:
                getDroneSNCode();
                deviceFragmentUAVRegisterHelper.startReverseGeocod();
                showGimbal(true);

                iv_plane_conn.setSelected(true);
                judgeWhatPlane(textView_ConnState, true);
                iv_plane_conn.setImageResource(R.drawable.icon_app_conn_state_success);
                // IMP AccessoryEngine 握手连接
                if ((GlobalVariable.planType == PlanType.O2Plan_Plus)
                        && (AccessoryEngine.linked_ID_HTTP <= 0) && GduApplication.getSingleApp().accessoryEngine != null) {
                    GduApplication.getSingleApp().accessoryEngine.createTcpLink((byte) 31, (short) 2345);
                }

                // The picture is refreshed now and again after one second, when the gimbal type
                // may have been reported; the camera-arguments request is answered in recSize.
                RefreshPlanPic(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RefreshPlanPic(false);
                        GduApplication.getSingleApp().gduCommunication.getCameraArgs(recSize);
                    }
                }, 1000);
                break;
        }

    }

    /**
     * Picks the label from plan type and link: a connected non-T aircraft shows the USB text when
     * RC_usb_hadConn is nonzero and the WIFI text when it is 0. Every branch uses the same colour.
     */
    private void judgeWhatPlane(TextView view, boolean isConn) {
        if (isConn) {
            if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
                view.setText(getString(R.string.BirdTConn));
                view.setTextColor(getResources().getColor(R.color.pf_color_899195));
            } else {
                if (GlobalVariable.RC_usb_hadConn == 0) {
                    view.setText(getString(R.string.DeviceConn_WIFI));
                } else {
                    view.setText(getString(R.string.DeviceConn_USB));
                }
                view.setTextColor(getResources().getColor(R.color.pf_color_899195));
            }
        } else {
            if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
                view.setText(getString(R.string.BirdTNoConn));
            } else {
                view.setText(getString(R.string.DeviceNoConn));
            }
            view.setTextColor(getResources().getColor(R.color.pf_color_899195));
        }
    }

    /**
     * Starts DownLoadAGPSService with the "upload" action; the service decides what that action
     * does.
     */
    private void startUppload() {
        Intent serverService = new Intent(getActivity(), DownLoadAGPSService.class);
        serverService.setAction("upload");
        getActivity().startService(serverService);
    }


    /**
     * Bound to the Looper of the thread that builds the fragment, so all message work below runs
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://上传失败
                    ToastFactory.toastShort(getActivity(), "上传失败");
                    break;
                case 1://上传成功
                    ToastFactory.toastShort(getActivity(), "上传成功");
                    break;
                // On a successful query, pending CEHCKSTATE and ID2REMOTE messages are removed
                // before ID2REMOTE is sent, so only one resend loop runs. The code-99
                // acknowledgement callback is registered at the same time. A failed query
                // schedules nothing, so the loop waits for the next CHECKCONNSTATE.
                case CHECKCONNSTATE://查询无人机当前的升级状态 99
                    YhLog.LogE("发送查询指令");
                    GduUsbManager.getInstance().querySkyModelCurrentStatus(new OnGetSkyModelStatus() {
                        @Override
                        public void onGetSkyModelStatus(boolean isSuccess) {
                            if (isSuccess) {
                                handler.removeMessages(CEHCKSTATE);
                                handler.removeMessages(ID2REMOTE);
                                handler.sendEmptyMessage(ID2REMOTE);
                                GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 99, sdroneFWUpdateCallback);
                            }
                        }
                    });

                    break;
                case UPLOADFile:
                    // UPLOADFile messages must carry a Boolean in obj; it is unboxed here and
                    // passed as the dialog flag.
                    boolean isDialogRAISEDFile = (Boolean) msg.obj;
                    UploadFileToPlane(isDialogRAISEDFile);
                    break;
                // When linked and reTryJson is at most 4, an upload with the dialog flag is
                // queued. When not linked, the loop goes back to ID2REMOTE. When linked with the
                // counter past 4, nothing is rescheduled and the loop ends. Example: reTryJson 4
                // becomes 5 and uploads; on the next pass it stops.
                case CEHCKSTATE:
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && reTryJson <= 4) {
                        reTryJson++;
                        Message msg1 = new Message();
                        msg1.what = UPLOADFile;
                        msg1.obj = true;
                        handler.sendMessage(msg1);
                    } else if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                        handler.sendEmptyMessage(ID2REMOTE);
                    }
                    break;
                // The match ID is sent only when both the USB manager and the ID exist, but
                // CEHCKSTATE is scheduled eight seconds later either way. While unlinked this
                // repeats as ID2REMOTE, CEHCKSTATE, ID2REMOTE every eight seconds.
                case ID2REMOTE:
                    if (GduUsbManager.getInstance() != null && GlobalVariable.matchID != null) {
                        GduUsbManager.getInstance().sendfrequencyID2Remote(GlobalVariable.matchID);

                    }
                    handler.sendEmptyMessageDelayed(CEHCKSTATE, 8000);
                    break;
                // Sent one second after the btn_change test action so the remote is told to
                // reverse after the aircraft.
                case 999:
                    if (GduUsbManager.getInstance() != null && GlobalVariable.matchID != null) {
                        GduUsbManager.getInstance().notifyRemoteReverse(true);
                    }
                    break;
                // Shows the text that the test upload callbacks post from their own threads.
                case 109:
                    ToastFactory.toastShort(getActivity(), msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * Reacts to the status in the first content byte: 1 queues an upload with the dialog flag, 5
     * restarts the version update, 2 to 4 queue an upload without it, the first 6 in a row queues
     * one without it, and 0 resets all counters. For example, statuses 6 then 6 upload once,
     * because upgradeState is already 6 by the second.
     */
    private SocketCallBack sdroneFWUpdateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte recCode, GduFrame recentity) {
            YhLog.LogE("升级的结果反馈=" + recCode + "==========" + recentity.frame_content[0]);
            RonLog2File.getSingle().saveData("升级的结果反馈=" + recCode);

            // 存放的是回包的 升级状态
            if (reTryJson <= 4 && recentity.frame_content[0] == 1) {
                reTryJson++;
                Message msg1 = new Message();
                msg1.what = UPLOADFile;
                msg1.obj = true;
                handler.sendMessage(msg1);
            }
            // MD5有异常，重新开始升级
            if (reTryMd5 <= 4 && recentity.frame_content[0] == 5) {
                reTryMd5++;
                mDevicePresenter.startUpdateVersion((byte) firwareType);
            }
            // 状态2、3、4时重新上传文件
            if (reTeyFile <= 4 && (recentity.frame_content[0] == 2 || recentity.frame_content[0] == 3 || recentity.frame_content[0] == 4)) {
                reTeyFile++;
                Message msg1 = new Message();
                msg1.what = UPLOADFile;
                msg1.obj = false;
                handler.sendMessage(msg1);
            }
            // 首次收到状态6时重新上传文件
            if (upgradeState != 6 && recentity.frame_content[0] == 6) {
                Message msg1 = new Message();
                msg1.what = UPLOADFile;
                msg1.obj = false;
                handler.sendMessage(msg1);
            }
            // 状态0时重置重试计数
            if (recentity.frame_content[0] == 0) {
                reTryJson = 0;
                reTryMd5 = 0;
                reTeyFile = 0;
                upgradeState = -1;
            }
            upgradeState = recentity.frame_content[0];
        }
    };

    private final String UPLOAD = "upload";
    private final String ISO2 = "iso2";


    @Override
    public void initLisenter() {

        textView_ConnState.setOnClickListener(this);
        btnBegin.setOnClickListener(this);
        tv_location.setOnClickListener(this);

        firmwareUpdateBanner.setOnFirmwareUpdateBannerListener(new FirmwareUpdateBanner.OnFirmwareUpdateBannerListener() {
            @Override
            public void onBannerClick(FirmwareUpdateBean bean) {
                mDevicePresenter.upgradeOneFirmwareToast(bean);
            }
        });
        iv_find_drone_menu.setOnClickListener(this);
    }


    /**
     * Undoes the receiver, service and EventBus registration made in initViews.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(broadcastReceiver);
        Intent serverService = new Intent("com.evralix.server.WifiConnServer");
        serverService.setPackage(GduConfig.getPackageInfo(getActivity()).packageName);
        getActivity().stopService(serverService);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_device_begin:
                GlobalVariable.CanDelayExit = true;
                beginFlight();
                break;
            case R.id.btn_intoClassic:
                intentZorroReal(false, false);
                break;
            case R.id.btn_intoSmart:
                intentZorroReal(true, false);
                break;
            case R.id.iv_close:
                if (null != selectModeDialog && selectModeDialog.isShowing()) {
                    selectModeDialog.cancel();
                }
                break;
            case R.id.tv_deviceFrag_connState:
                // Every fifth tap (5, 10, 15) flips the test flag and saves it. Switching it off
                // also saves the test-server flag as false and switches the app environment back.
                testClickNum++;
                if (testClickNum % 5 == 0) {
                    UavStaticVar.isOpenTextEnvironment = !UavStaticVar.isOpenTextEnvironment;
                    // 测试模式
                    SPUtils.put(GduApplication.context, SPUtils.TEXT_MODE, UavStaticVar.isOpenTextEnvironment);
                    Toast.makeText(GduApplication.context, "Mini测试模式:" + (UavStaticVar.isOpenTextEnvironment ? "--开" : "--关"), Toast.LENGTH_SHORT).show();

                    if (!UavStaticVar.isOpenTextEnvironment) {
                        SPUtils.put(GduApplication.context, SPUtils.TestServerMode, false);
                        ToolManager.SwitchAppEnvironment(false);
                    }
                }
                break;
            // Asks for a new location by broadcast and shows the locating text until the
            // "locationCity" broadcast updates it.
            case R.id.tv_location:
                getActivity().sendBroadcast(new Intent("locateAgain"));
                tv_location.setText(getString(R.string.In_Location));
                break;
            case R.id.gimbal_10x_imageview:
                jumpToGimbalInfo(GimbalType.ByrdT_10X_Zoom);
                break;
            case R.id.gimbal_30x_imageview:
                jumpToGimbalInfo(GimbalType.ByrdT_30X_Zoom);
                break;
            case R.id.gimbal_4k_imageview:
                jumpToGimbalInfo(GimbalType.ByrdT_4k);
                break;
            case R.id.gimbal_infrared_imageview:
                jumpToGimbalInfo(GimbalType.ByrdT_GTIR800);
                break;
            // Rapid double taps are ignored. The map-based find screen opens when
            // PictureProcessHelper.servicesOk is true and CountryUtils.isZh is false; every other
            // case opens FindDroneActivity.
            case R.id.find_drone_menu:
                if (FucUtil.isFastDoubleClick())
                    return;
                if (PictureProcessHelper.servicesOk(GduApplication.context) && !CountryUtils.isZh()) {
                    Intent intent = new Intent(mainActivity, FindDroneWithGoogleActivity.class);
                    mainActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mainActivity, FindDroneActivity.class);
                    mainActivity.startActivity(intent);
                }
                break;
            case R.id.btn_change3:
                testUpload();
                break;
            // Test action: sends a fixed frequency ID to the aircraft, tells it to reverse, and
            // one second later message 999 tells the remote to reverse.
            case R.id.btn_change:
                byte[] data = new byte[]{0x61, 0x53, 0x34, 0x14, 0x22, (byte) 0x99, (byte) 0x86};
                GduApplication.getSingleApp().gduCommunication.sendFrequencyID(data, null);
                GduApplication.getSingleApp().gduCommunication.notifyPlaneReverse(null);
                handler.sendEmptyMessageDelayed(999, 1000);
                break;
            // Test action: sends the stored match ID to the remote directly, outside the handler
            // loop.
            case R.id.btn_change2:
                if (GduUsbManager.getInstance() != null && GlobalVariable.matchID != null) {
                    GduUsbManager.getInstance().sendfrequencyID2Remote(GlobalVariable.matchID);
                }
                break;

        }
    }


    /*
     * 上传文件到无人机上面去
     * */
    private void UploadFileToPlane(boolean isDialogRaisedWeWant) {
        String md5String = SPUtils.getString(GduApplication.context, "md5String");
        String tempFilePath = SPUtils.getString(GduApplication.context, "filePath");
        // Kept in a field so a later status 5 in sdroneFWUpdateCallback restarts the update for
        // the same firmware type.
        firwareType = SPUtils.getInt(GduApplication.context, "firmwreType");
        // At most the first 16 bytes of the stored MD5 string are copied; hexByte is not used
        // afterwards in this method.
        byte[] hexBytes = md5String.getBytes();
        byte[] hexByte = new byte[16];
        for (int x = 0; x < Math.min(hexByte.length, hexBytes.length); x++) {
            hexByte[x] = hexBytes[x];
        }
        UsbUpdateFile updateFile = UsbUpdateFile_Saga.getSingle();
        updateFile.startUpdate(tempFilePath, md5String, isDialogRaisedWeWant);


        updateFile.setUsbUpdateFileCb(new UsbUpdateFile_CB() {
            @Override
            public void update_start() {

            }

            @Override
            public void update_progress(float progress) {

            }

            @Override
            public void update_end(Update_Status status) {
                if (status == Update_Status.UploadOver) {
                    mDevicePresenter.startUpdateVersion((byte) firwareType);
                }
            }

            @Override
            public void update_err(Update_Status status) {

            }

            @Override
            public void update_startRc(Update_Status progress) {

            }

            @Override
            public void sendData2Usb(byte[] data, int dataLen) {

            }

        });


    }


    /**
     * Test path: registers logging callbacks on the shared uploader. On UploadOver it sends the
     * update command with the first 16 bytes of a fixed string and listens for the code-99 cycle
     * acknowledgement. Both results are posted as message 109 so they are shown as toasts.
     */
    private void testUpload() {
        UsbUpdateFile updateFile = UsbUpdateFile_Saga.getSingle();

        byte[] hexBytes = "507f0a273699adf0624fda7500fe6c23".getBytes();
        byte[] hexByte = new byte[16];
        for (int x = 0; x < hexByte.length; x++) {
            hexByte[x] = hexBytes[x];
        }
        updateFile.setUsbUpdateFileCb(new UsbUpdateFile_CB() {
            @Override
            public void update_start() {
                RonLog.LogE("============开始上传文件");
            }

            @Override
            public void update_progress(float progress) {
                RonLog.LogE("============上传文件：" + progress);
            }

            @Override
            public void update_end(Update_Status status) {
                RonLog.LogE("update_end======:" + status.name());
                if (status == Update_Status.UploadOver) {
                    // The socket callbacks post to handler with obtainMessage so the toast is
                    // built on the handler's thread, not the socket thread.
                    GduApplication.getSingleApp().gduCommunication.sendUpdateFM((byte) 0x00, (byte) 0x04, hexByte, new SocketCallBack() {
                        @Override
                        public void callBack(byte recCode, GduFrame recentity) {
                            handler.obtainMessage(109, "发送指令的结果:" + recCode).sendToTarget();
                        }
                    });
                    GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 99, new SocketCallBack() {
                        @Override
                        public void callBack(byte recCode, GduFrame recentity) {
                            handler.obtainMessage(109, "升级周期反馈的:" + recCode).sendToTarget();
                        }
                    });
                }
            }

            @Override
            public void update_err(Update_Status status) {
                RonLog.LogE("update_err======:" + status.name());
            }

            @Override
            public void update_startRc(Update_Status progress) {

            }

            @Override
            public void sendData2Usb(byte[] data, int dataLen) {

            }

        });
    }


    /**
     * The gimbal enum goes into the "GimbalType" extra; Java enums are Serializable, so putExtra
     * accepts it.
     */
    private void jumpToGimbalInfo(GimbalType gimbalType) {

        Intent intent = new Intent();
        intent.setClass(mainActivity, GimbalInfoActivity.class);
        intent.putExtra("GimbalType", gimbalType);
        startActivity(intent);
    }

    /**
     * 显示哪个云台
     */
    private void showGimbal(boolean isConnected) {
        m4KGimbalImageView.setSelected(false);
        m10XGimbalImageView.setSelected(false);
        m30XGimbalImageView.setSelected(false);
        mInfraredGimbalImageView.setSelected(false);
        if (isConnected) {
            switch (GlobalVariable.gimbalType) {
                case ByrdT_10X_Zoom:
                    m10XGimbalImageView.setSelected(true);
                    break;
                case ByrdT_30X_Zoom:
                    m30XGimbalImageView.setSelected(true);
                    break;
                case ByrdT_GTIR800:
                    mInfraredGimbalImageView.setSelected(true);
                    break;
                case ByrdT_4k:
                    m4KGimbalImageView.setSelected(true);
                    break;
            }
        }
    }


    /**
     * Uses the saved smart-mode flag and the "into view" path.
     */
    private void beginFlight() {
        intentZorroReal(GlobalVariable.isSmartModel, true);
    }


    /**
     * Saves true for both the remember and control-mode preferences, clears isSmartModel and
     * starts the control activity through mainActivity with request code 1, so MainActivity
     * receives the result.
     */
    public void intentZorroReal(boolean whatModel, boolean intoZorRealView) {
        GlobalVariable.CanDelayExit = true;
        SPUtils.put(getActivity(), SPUtils.REMANDMODEL, true);//记住选择
        SPUtils.put(getActivity(), SPUtils.CONTROLMODEL, true);
        GlobalVariable.isSmartModel = false;
        Intent intent = new Intent(getActivity(), ZorroRealControlActivity.class);
        if (intoZorRealView) {
            mainActivity.startActivityForResult(intent, 1);

        } else {
            mainActivity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mainActivity != null)
            mainActivity.setBackgroundResource(R.drawable.device_bg);
    }

    /*
     有网络时准备 app 下载
    * */
    private void checkisupdate() {

        if (NetWorkUtils.checkNetwork(mainActivity)) {
            if (downLoaderApkHelper == null) {
                downLoaderApkHelper = new DownLoaderApkHelper(mainActivity, UavStaticVar.RemoteVersion_Download_url, UavStaticVar.RemoteVersionName);
            }
        }
    }

    /*
    弹出更新App 的版本
    * */
    private void initVersionsDialog() {

        GeneralDialog edittextGeneralDialog = new GeneralDialog(mainActivity, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {

                if (NetWorkUtils.checkNetwork(GduApplication.getSingleApp())) {
                    // Network is checked again at tap time, because it may have dropped since the
                    // dialog opened.
                    MainActivity.OpenPermissActvity = false;
                    downLoaderApkHelper.updateApk(DeviceFragment.this.getActivity(), UavStaticVar.RemoteVersionName, UavStaticVar.RemoteVersions);
                }
            }

            @Override
            public void negativeOnClick() {

            }
        };
        edittextGeneralDialog.setTitleText(getString(R.string.Label_FondNewVersion));
        edittextGeneralDialog.setNegativeButtonText(R.string.Label_cancel);
        edittextGeneralDialog.setPositiveButtonText(R.string.Label_UpgradeNow);
        edittextGeneralDialog.setContentText(getString(R.string.version) + ":V" + UavStaticVar.RemoteVersions + "\n" + getString(R.string.Label_Detail) + "\n" + UavStaticVar.RemoteVersionLog);
        edittextGeneralDialog.setContentGravity(Gravity.LEFT);
        edittextGeneralDialog.show();
    }

    /**
     * The UI is refreshed before the presenter hears about the change.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState eventConnState) {
        setConnStateTxt();
        mDevicePresenter.deviceConnectChanged(eventConnState);
    }



    @Subscribe(threadMode = ThreadMode.MainThread)
    public void droneAndRcHadConn(DroneHadConnRCEvent event) {
        // the controller opened: its sky module is asked now, not only 3 s after the start
        handler.sendEmptyMessage(CHECKCONNSTATE);
    }


 /**
  * USB link changes go straight to the presenter; this fragment changes no view here.
  */
 @Subscribe(threadMode = ThreadMode.MainThread)
    public void usbConnChange(USBConnEvent event) {

        mDevicePresenter.usbConnectChanged(event);
    }


    /*
    升级完成
    *
    * */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void upgradeFinished(FinishEvent event) {
        mDevicePresenter.upgradeFinished(event.isUpdateOk(), event.getUpdateType());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void snCodeisExist(SNCodeIsExistEvent event) {
        if (!event.isExist()) {
            intentZorroReal(GlobalVariable.isSmartModel, true);
        }
    }

    @Override
    public void onPreChange() {

    }


    /**
     * The presenter is created on the first call and reused; its answer comes back through
     * getWeather.
     */
    private void callWeatherAPI() {
        if (weatherPresenter == null) {
            weatherPresenter = new WeatherPresenter(this);
        }
        weatherPresenter.getWeatherInfor(enCity);
    }

    @Override
    public void onResume() {
        super.onResume();


        if (null != mDevicePresenter) {
            mDevicePresenter.onResume();
        }
        setConnStateTxt();
    }


    /**
     * 广播接受者(接收定位结果,成功后请求天气)
     */
    {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "locationCity":
                        // On failure the label becomes clickable, so a tap sends "locateAgain". On
                        // success the city is shown, the weather is requested and taps are turned
                        // off again.
                        boolean locatedIsFailed = intent.getBooleanExtra(GduConfig.LOCATED_FAILED, false);
                        if (locatedIsFailed) {
                            tv_location.setText(getString(R.string.LocatingFailed));
                            tv_location.setClickable(true);
                        } else {
                            tv_location.setText(intent.getStringExtra("city"));
                            enCity = intent.getStringExtra("pinyinCity");
                            callWeatherAPI();
                            tv_location.setClickable(false);
                        }
                        break;
                }

            }
        };
    }


    /*获取相机参数的回调*/
    private SocketCallBack recSize = new SocketCallBack() {
        @Override
        public void callBack(byte recCode, GduFrame recentity) {
            // With more than 10 content bytes, the remaining and total card sizes are read as
            // shorts at offsets 8 and 6.
            if (recCode == 0 && recentity.frame_content.length > 10) {
                GlobalVariable.reMainCardSum = ByteUtilsLowBefore.byte2short(recentity.frame_content, 8);//计算剩余卡大小
                GlobalVariable.SdCardSum = ByteUtilsLowBefore.byte2short(recentity.frame_content, 6);//计算总的空间大小
            }
            // This is an else-if chain, so the 4K check is skipped whenever the preview branch
            // runs. For example, byte 5 = 3, byte 4 = 6 and isSupprotFD false sets the preview
            // size and leaves is_4K_Video unchanged.
            if (recCode == 0 && recentity.frame_content.length > 5 && recentity.frame_content[5] == 3 && !GlobalVariable.isSupprotFD) {
                YhLog.LogE("预览流索引");
                GduApplication.getSingleApp().gduCommunication.setPreVideoSize((byte) 2, new SocketCallBack() {
                    @Override
                    public void callBack(byte recCode, GduFrame recentity) {
                        YhLog.LogE("设置预览流==" + recCode);
                    }
                });

            } else if (recCode == 0 && recentity.frame_content.length > 4 && recentity.frame_content[4] == 6) {
                GlobalVariable.is_4K_Video = true;
            }

        }
    };

    /**
     * A new presenter is built on every call; the result is delivered to onChangeResult.
     */
    public void checkAppVersionState() {
        versionUpdatePresenter = new VersionUpdatePresenter(this);
        versionUpdatePresenter.versionUpdate();//判读更新app版本
    }

    @Override
    public void onChangeResult(int resultCode, List<VersionDataBean> updateInforList) {
        RonLog.LogE("获取到了升级信息===============");
        if (resultCode == 0) {
            if (updateInforList.size() == 0)
                return;
            VersionDataBean infor = updateInforList.get(0);
            UavStaticVar.RemoteVersions = infor.version;
            UavStaticVar.RemoteVersionsCode = Integer.parseInt(infor.version_code);
            UavStaticVar.RemoteVersion_Download_url = infor.download_url;
            UavStaticVar.RemoteVersionName = infor.file_name;
            UavStaticVar.RemoteVersionLog = infor.version_log;
            versionUpdateActivity();
        }
    }

    /**
     * 版本升级弹出框
     */
    private void versionUpdateActivity() {
        int versionCode = ToolManager.getVersionCode(GduApplication.getSingleApp());
        if (UavStaticVar.RemoteVersionsCode > versionCode) {
            checkisupdate();
            if (!UavStaticVar.isDownloading) {
                initVersionsDialog();
            }
        }
    }

    @Override
    public void showFirmwares(List<FirmwareUpdateBean> firmwareUpdateBeen) {


        if (firmwareUpdateBeen != null && firmwareUpdateBeen.size() != 0) {
            Log.d("DeviceLog", "--------->size" + firmwareUpdateBeen.size());
            GlobalVariable.isNewOTAVersion = false;
            for (FirmwareUpdateBean bean : firmwareUpdateBeen) {
                if (bean.getType() == FirmwareType.OTA_FIRMWARE.getKey()) {  //包含OTA系统的升级
                    GlobalVariable.isNewOTAVersion = true;
                }
            }
            firmwareUpdateBanner.setData(firmwareUpdateBeen);//设置数据
            fcUpdateBanner.setVisibility(View.VISIBLE);
        } else {
            fcUpdateBanner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据机型和云台刷新设备图片
     */
    private void RefreshPlanPic(boolean isDisconnected) {
        switch (GlobalVariable.planType) {
            case O2Plan_ByrdT:
            case O2Plan_Normal:
                int id = R.drawable.pic_device_plan_birdt_none;
                switch (GlobalVariable.gimbalType) {
                    case ByrdT_10X_Zoom:
                        id = R.drawable.pic_device_plan_birdt_10x;
                        break;
                    case ByrdT_30X_Zoom:
                        id = R.drawable.pic_device_plan_birdt_30x;
                        break;
                    case ByrdT_4k:
                        id = R.drawable.pic_device_plan_birdt_4k;
                        break;
                    case ByrdT_GTIR800:
                        id = R.drawable.pic_device_plan_birdt_gtir800;
                        //获取测温类型
                        getIrMeasureType();
                        break;
                }
                mIv_devicePic.setImageResource(id);
                break;
        }
    }

    /**
     * Tests bit 4 (mask 16) of content byte 3: 0 means full-frame measurement. For example, byte
     * 19 gives 19 & 16 = 16, shifted to 1, so IR_isFullMeasure becomes false.
     */
    private void getIrMeasureType() {
        Log.e("DeviceLog", "getGTIR800Setting");
        GduApplication.getSingleApp().gduCommunication.getCameraInfo(new SocketCallBack() {
            @Override
            public void callBack(byte recCode, GduFrame recentity) {
                if (recCode == 0) {
                    byte b = recentity.frame_content[3];
                    byte fullTemp = (byte) ((b & 16) >>> 4);
                    if (fullTemp == 0) {
                        GlobalVariable.IR_isFullMeasure = true;
                    } else {
                        GlobalVariable.IR_isFullMeasure = false;
                    }
                }
            }
        });
    }

    /**
     * Closes the flight-mode dialog so it does not stay attached while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != selectModeDialog && selectModeDialog.isShowing()) {
            selectModeDialog.cancel();
        }
    }


    @Override
    public void onDestroy() {

        if (weatherPresenter != null) weatherPresenter.cancalTask();
        if (deviceFragmentUAVRegisterHelper != null) {
            deviceFragmentUAVRegisterHelper.onDestory();
        }
        super.onDestroy();
    }


    /*
    * 获取天气信息
    * */
    @Override
    public void getWeather(int requestCode, WeatherBeans weatherBeans) {
        if (requestCode == 0) {
            //获取温度
            int temperature = (int) weatherBeans.getMain().getTemp();
            //获取风速
            float windSpeed = weatherBeans.getWind().getSpeed();
            int windspeed_int = (int) new BigDecimal(windSpeed).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            //获取天气信息
            WeatherBeans.WeatherBean weatherBean = weatherBeans.getWeather().get(0);
            int id = weatherBean.getId();
            int resIntByWeatherName = WeatherQueryHelper.getWeather(id);
            iv_weather.setImageResource(resIntByWeatherName);

            tv_temp.setText(temperature + "");
            tv_wind.setText(windspeed_int + "");
            weatherIndexUtils.setFlyLevel(id, windSpeed);
        } else {
            //获取天气失败的时候就选择默认的方式
            tv_location.setText(getString(R.string.LocatingFailed));
            weatherIndexUtils.defalutFlyLevel();
        }
    }

    /**
     * 飞行模式选择 Dialog
     *
     * @param activity
     */


    public void createSelectModeDialog(final Activity activity) {
        selectModeDialog = new Dialog(activity, R.style.ImageloadingDialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_fly_type, null);
        Button btnIntoClassic = (Button) view.findViewById(R.id.btn_intoClassic);
        Button btnIntoSmart = (Button) view.findViewById(R.id.btn_intoSmart);
        btnIntoClassic.setOnClickListener(this);
        btnIntoSmart.setOnClickListener(this);
        View viewClose = view.findViewById(R.id.iv_close);
        final CheckBox checkboxRememberMySelect = (CheckBox) view.findViewById(R.id.checkbox_rememberMySelect);
        checkboxRememberMySelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalVariable.remandSelectSmartOrClassModel = isChecked;
            }
        });

        viewClose.setOnClickListener(this);
        selectModeDialog.setContentView(view);
        WindowManager.LayoutParams attributes = selectModeDialog.getWindow().getAttributes();
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

        selectModeDialog.getWindow().setAttributes(attributes);
        selectModeDialog.show();

    }

    /*
    连接成功之后 获取无人机的SN号
    * */
    public void getDroneSNCode() {
        GduApplication.getSingleApp().gduCommunication.getUnique(new SocketCallBack() {
            @Override
            public void callBack(byte recCode, GduFrame recentity) {
                if (recCode == 0 && recentity != null && recentity.frame_content != null && recentity.frame_content.length >= 17) {

                    StringBuilder mDronSNCode = new StringBuilder();
                    byte[] frame_content = recentity.frame_content;
                    if (frame_content != null) {
                        // 去掉末尾的0字节
                        int endIndex = frame_content.length;
                        // Scans from the end for the last nonzero byte: 'A', 'B', 0, 0 gives
                        // endIndex 2 and "AB". If every byte is zero, endIndex stays at the full
                        // length.
                        for (int i = frame_content.length - 1; i >= 0; i--) {
                            byte temp = frame_content[i];
                            if (temp != 0x00) {
                                endIndex = i + 1;
                                break;
                            }
                        }
                        for (int i = 0; i < endIndex; i++) {
                            char temp = (char) recentity.frame_content[i];
                            mDronSNCode.append(temp);
                        }
                        GlobalVariable.SN = mDronSNCode.toString();
                    }
                }
            }
        });
    }

    /**
     * Does nothing while findDronePopWindow is null.
     */
    private void showFindDroneMenu() {
        if (findDronePopWindow != null) {
            findDronePopWindow.showAtBottom(iv_find_drone_menu);
        }
    }

// ============================== 查看无人机的方式 PopupWindow ========================================


    class FindDronePopWindow extends PopupWindow implements View.OnClickListener {

        private Context context;
        private View ll_find_drone;
        private View ll_guide;

        public FindDronePopWindow(Context context) {
            super(context);
            this.context = context;
            initialize();
        }

        private void initialize() {
            View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_find_drone, null);
            ll_find_drone = inflate.findViewById(R.id.ll_find_drone);
            ll_guide = inflate.findViewById(R.id.ll_guide);
            ll_find_drone.setOnClickListener(this);
            ll_guide.setOnClickListener(this);
            setContentView(inflate);
            initWindow();
        }

        private void initWindow() {
            // Width is 35% of the screen: a 1080-pixel-wide display gives 378 pixels.
            setWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.35));
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();

            // A transparent background is set; setFocusable and setOutsideTouchable above let a
            // tap outside close the popup.
            setBackgroundDrawable(new ColorDrawable(0));
            setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    // context is cast to Activity, so the popup must be built with an Activity,
                    // not an application context.
                    backgroundAlpha((Activity) context, 1f);
                }
            });

        }

        public void backgroundAlpha(Activity context, float bgAlpha) {

            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            // FLAG_DIM_BEHIND is added so the alpha change is drawn as dimming behind the window.
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            context.getWindow().setAttributes(lp);
        }

        public void showAtBottom(View v) {
            backgroundAlpha((Activity) context, 0.3f);
            // x offset = anchor width - popup width + anchor width / 3: with an anchor of 90 and a
            // popup of 378, that is 90 - 378 + 30 = -258, so the popup shifts left. It appears 15
            // pixels below the anchor.
            showAsDropDown(v, v.getWidth() - getWidth() + v.getWidth() / 3, 15);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_find_drone:
                    break;
                case R.id.ll_guide:
                    // The guide row only shows a short toast.
                    Toast.makeText(context, "操作指南", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }


}
