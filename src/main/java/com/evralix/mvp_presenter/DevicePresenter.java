/*
 * Drives the device screen's firmware-update flow by turning connection changes, USB changes and
 * resume into a firmware version read, then an update check, then a view refresh. initContext must
 * run after the constructor and before any other public method, because it creates the
 * activity-bound helpers and the update list that every other method uses. When mFirmwareVersion
 * reports a version, its listener calls checkFirmwareVersion, which asks mFirmwareUpgrade for
 * updates and stores them, one per firmware type, in mUpdateList. isUpgrade and the dialog methods
 * read that list, choose a bean and open FirmwareUpdateActivity for it. startUpdateVersion
 * separately sends the start command for a type together with its stored MD5 bytes.
 */
package com.evralix.mvp_presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.event.EventConnState;
import com.evralix.event.USBConnEvent;
import com.evralix.firmware.FirmwareUpgrade;
import com.evralix.firmware.FirmwareVersion;
import com.evralix.firmware.IFirmwareUpgrade;
import com.evralix.firmware.IFirmwareVersion;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.firmware.view.FirmwareUpdateActivity;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.gduclient.util.ActionUtil;
import com.evralix.gduclient.wifi.SetWifiCountryAction;
import com.evralix.mvp_view.IDeviceFragmentView;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.CommonSetHelper;
import com.evralix.pro2.R;
import com.evralix.util.ConnectUtil;
import com.evralix.util.CountryUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.ToastFactory;

import java.util.ArrayList;
import java.util.List;

public class DevicePresenter
{

    /**
     * Set only in initContext and used for strings, dialogs, toasts and starting the update
     * activity, so it is null until then.
     */
    private Activity mActivity;

    private IDeviceFragmentView mDeviceFragmentView;




    private IFirmwareUpgrade mFirmwareUpgrade;
    /**
     * Set to true once a check returns a non-empty list; nothing in this class resets it.
     */
    private boolean isGetFirmwares = false;

    /**
     * The dialog click handlers read this field when the button is pressed, not when the dialog
     * opens, so they act on whichever bean was stored most recently.
     */
    private FirmwareUpdateBean mCurrentFirmwareUpdateBean;

    /**
     * Replaced by a new list on each setFirmwareData call and holds at most one bean per firmware
     * type.
     */
    private List<FirmwareUpdateBean> mUpdateList;


    /**
     * Created with new Handler(), which binds to the constructing thread's looper, so the
     * presenter must be built on a thread that has one, such as the main thread.
     */
    private Handler mHandler;

    private DialogUtils mDialogUtils;

    /**
     * Compared with GlobalVariable.power_rc before an AP12 upgrade over RC USB: 49 shows the
     * RCbatteryLow toast, while 50 or more continues.
     */
    private final int RC_BATTERY_LOWEST = 50;
    private IFirmwareVersion mFirmwareVersion;

    /**
     * Stores only the view and the handler; everything that needs an Activity waits for
     * initContext.
     */
    public DevicePresenter(IDeviceFragmentView deviceFragmentView)
    {
        mDeviceFragmentView = deviceFragmentView;
        initHandler();

    }

    private void initHandler()
    {
        mHandler = new Handler();
    }

    /**
     * mFirmwareVersion must exist before initListener registers on it, which is why it is created
     * first.
     */
    public void initContext(Activity activity)
    {
        this.mActivity = activity;
        mDialogUtils = new DialogUtils(mActivity);
        mUpdateList = new ArrayList<>();
        mFirmwareUpgrade = FirmwareUpgrade.getInstance(mActivity);
        mCommonSetHelper = new CommonSetHelper(null, activity);
        mFirmwareVersion = new FirmwareVersion(activity);
        initListener();
        initFirmwareInfo();
    }

    private void initListener()
    {


        // Every version report triggers a full update check, whatever firmware type arrived,
        // because firmwareType is not looked at.
        mFirmwareVersion.setOnFirmwareGetListener(new IFirmwareVersion.OnFirmwareVersionGetListener()
        {
            @Override
            public void onFirmwareGet(FirmwareType firmwareType)
            {
                checkFirmwareVersion();

            }
        });



    }

    /**
     * 判断是否有版本更新
     */
    public void checkFirmwareVersion()
    {
        // Shows the current list at once so the view is not blank while the asynchronous check
        // runs; on the first call this is the empty list from initContext.
        mDeviceFragmentView.showFirmwares(mUpdateList);
        mFirmwareUpgrade.checkFirmwaresVersion(new IFirmwareUpgrade.OnFirmwareUpgradeListener()
        {
            @Override
            public void onFirmwareGetSucceed(List<FirmwareUpdateBean> updateFirmwareList)
            {

                // A failed check leaves mUpdateList and the view as they were.
                if (updateFirmwareList != null && updateFirmwareList.size() > 0)
                {
                    isGetFirmwares = true;
                }

                // Runs for a null or empty result too, which clears the list and shows an empty
                // view.
                setFirmwareData(updateFirmwareList);
            }

            @Override
            public void onFirmwareGetFailed(int errorCode)
            {

            }
        });


    }

    /**
     * 设置固件数据
     * @param updateFirmwareList
     */
    private void setFirmwareData(List<FirmwareUpdateBean> updateFirmwareList)
    {
        //空的列表
        mUpdateList = new ArrayList<>();
        // Keeps the first bean of each type and skips nulls: for beans of types [1, 2, 1] only the
        // first two are kept, because isContain checks against the list being built.
        if (updateFirmwareList != null && updateFirmwareList.size() > 0)
        {
            for (int i = 0; i < updateFirmwareList.size(); i++)
            {
                FirmwareUpdateBean firmwareUpdateBean = updateFirmwareList.get(i);

                if (firmwareUpdateBean != null && !isContain(firmwareUpdateBean))
                {
                    mUpdateList.add(firmwareUpdateBean);
                }
            }
        }
        mDeviceFragmentView.showFirmwares(mUpdateList);

    }

    /**
     * Linear scan that matches on getType alone, so two beans with different versions but the same
     * type count as duplicates.
     */
    private boolean isContain(FirmwareUpdateBean updateBean)
    {
        for (FirmwareUpdateBean firmwareUpdateBean : mUpdateList)
        {
            if (firmwareUpdateBean == null)
                continue;
            if (updateBean.getType() == firmwareUpdateBean.getType())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有固件版本更新
     * @return
     */
    public boolean isUpgrade()
    {
        // Collects the beans whose flag equals "1". For flags ["1", "0", "1"] two beans are
        // collected, the multi-firmware dialog opens and true is returned; with none, no dialog
        // opens and false is returned.
        List<FirmwareUpdateBean> needUpdateFirmwares = new ArrayList<FirmwareUpdateBean>();
        if (mUpdateList != null && mUpdateList.size() != 0)
        {
            for (FirmwareUpdateBean firmwareUpdateBean : mUpdateList)
            {
                //已有新固件
                if (firmwareUpdateBean.getFlag().equals("1"))
                    needUpdateFirmwares.add(firmwareUpdateBean);
            }

        }

        if (needUpdateFirmwares.size() > 0)
        {
            upgradeMultiFirmwareToast(needUpdateFirmwares);
            return true;
        }


        return false;
    }
    //固件升级成功或者失败
    public void upgradeFinished(boolean isSuccess,int firmwareType){
        // A failed upgrade changes nothing and does not refresh the view. On success, the first
        // bean of that type is removed here and in mFirmwareUpgrade, and the break right after the
        // removal keeps the for-each from going on over a list it has just changed. The view is
        // refreshed even when no bean matched.
        if(isSuccess){
            for (FirmwareUpdateBean firmwareUpdateBean :mUpdateList){
                if(firmwareUpdateBean.getType() == firmwareType){
                    mUpdateList.remove(firmwareUpdateBean);
                    mFirmwareUpgrade.removeFirmware(firmwareUpdateBean.getType());
                    break;
                }
            }
            //显示已更新固件的界面
            mDeviceFragmentView.showFirmwares(mUpdateList);

        }
    }

    public void deviceConnectChanged(EventConnState eventConnState)
    {
        // On success the country code is sent at once, and after 1000 ms the version cache is
        // reset and versions are read from the device. Any other state skips the device and only
        // re-checks for updates.
        if (eventConnState.connStateEnum == ConnStateEnum.Conn_Sucess)
        {
            updateCountryCode();
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mFirmwareVersion.initFlyVersionCache();
                    getFirmwareVersion(true);
                }
            }, 1000);
        } else
        {
            getFirmwareVersion(false);
        }
    }

    /**
     * USB连接后获取ap12固件版本
     * @param usbConnEvent
     */
    public void usbConnectChanged(USBConnEvent usbConnEvent)
    {
        // A USB disconnect is ignored.
        if (usbConnEvent.isConnected())
        {
            getAP12Version();
        }
    }

    private void getAP12Version()
    {
        // Resets only the AP12 cache before reading it; the result comes back through the listener
        // to checkFirmwareVersion.
        mFirmwareVersion.initFlyVersionCacheByType(FirmwareType.AP12_FIRMWARE);
        mFirmwareVersion.getFlyFirmwareVersionByType(FirmwareType.AP12_FIRMWARE);
    }

    private void getFirmwareVersion(boolean isDeviceConnected)
    {
        if (isDeviceConnected)
        {
            mFirmwareVersion.getFlyFirmwareVersion();
        } else
        {
            checkFirmwareVersion();
        }
    }

    private CommonSetHelper mCommonSetHelper;

    //更新国家码
    private void updateCountryCode()
    {
        // Sends the code only when the connection is up, the code is non-empty and the plan type
        // is O2Plan_5_8G. ActionUtil is pointed at one host and port when RC_usb_hadConn is 1 and
        // at another otherwise, before the action runs.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess)
        {
            String countryCode = CountryUtils.getCountryCode(mActivity);
            if (!TextUtils.isEmpty(countryCode))
            {
                if (ConnectUtil.getPlanType() == PlanType.O2Plan_5_8G)
                {
                    if (GlobalVariable.RC_usb_hadConn == 1)
                    {
                        ActionUtil.setUrlAndPort("127.0.0.1", 8002);
                    } else
                    {
                        ActionUtil.setUrlAndPort("192.168.100.1", 8001);
                    }
                    new SetWifiCountryAction(countryCode.toUpperCase()).execute(true, new ActionHandler.ActionAdapter());
                }
            }
        }
    }

    /**
     * 升级单个固件
     *
     * @param firmwareUpdateBean 需要升级的固件信息
     */
    public void upgradeOneFirmwareToast(FirmwareUpdateBean firmwareUpdateBean)
    {
        if (firmwareUpdateBean == null)
            return;
        // Fly firmware is refused while GlobalVariable.isNewOTAVersion is set; the
        // upgrade_ota_before_fly toast is shown instead.
        if (firmwareUpdateBean.getType() == FirmwareType.FLY_FIRMWARE.getKey() && GlobalVariable.isNewOTAVersion)
        {
            ToastFactory.toastShort(mActivity, mActivity.getString(R.string.upgrade_ota_before_fly));
            return;
        }
        // Stored so the click handler below upgrades this bean.
        mCurrentFirmwareUpdateBean = firmwareUpdateBean;
        String firmwareVersion = firmwareUpdateBean.getVersion();
        // The title reads as the localized "version" label followed by a space, "V" and the
        // version, for example the label plus " V1.2.3".
        String version = mActivity.getResources().getString(R.string.version) + " V";
        String title = UpgradeUtils.getFirmwareName(mActivity, firmwareUpdateBean.getType(), version + firmwareVersion);
        String content = UpgradeUtils.spliteVersionLog(firmwareUpdateBean.getVersion_log());
        String btnStr = mActivity.getString(R.string.update_now);
        mDialogUtils.createDialogWithSingleBtn(true, title, content, btnStr, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialogUtils.cancelDailog();
                //立马升级
                startUpgradeFirmware(mCurrentFirmwareUpdateBean);
            }
        });
    }

    /**
     * 升级多个固件
     *
     * @param updateBeans
     */
    public void upgradeMultiFirmwareToast(List<FirmwareUpdateBean> updateBeans)
    {
        // The first bean becomes the current one, so the list must not be empty; isUpgrade calls
        // this only with at least one bean.
        mCurrentFirmwareUpdateBean = updateBeans.get(0);
        String title = mActivity.getString(R.string.hint_upgrade);
        String versionLog = mActivity.getString(R.string.hint_upgrade_content) + UpgradeUtils.getUpgradeContent(updateBeans);
        String remassButtn = mActivity.getString(R.string.new_version_character);
        String updateNow = mActivity.getString(R.string.update_now);
        // One listener serves both buttons. The sure button upgrades the current bean after the
        // same OTA check as in upgradeOneFirmwareToast, and the other button opens the
        // single-firmware dialog for that bean. Either way only the first bean of the list is
        // acted on.
        mDialogUtils.createDialogWith2Btn(title, versionLog, remassButtn, updateNow, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialogUtils.cancelDailog();
                //立马升级
                if (v.getId() == R.id.dialog_btn_sure)
                {
                    if (mCurrentFirmwareUpdateBean != null && mCurrentFirmwareUpdateBean.getType() == FirmwareType.FLY_FIRMWARE.getKey() && GlobalVariable.isNewOTAVersion)
                    {
                        ToastFactory.toastShort(mActivity, mActivity.getString(R.string.upgrade_ota_before_fly));
                        return;
                    }
                    startUpgradeFirmware(mCurrentFirmwareUpdateBean);
                } else
                {
                    upgradeOneFirmwareToast(mCurrentFirmwareUpdateBean);
                }

            }
        });

    }

    /**
     * 开始升级固件
     *
     * @param sCurrentUpgradeFirmware
     */
    private void startUpgradeFirmware(FirmwareUpdateBean sCurrentUpgradeFirmware)
    {
        // A null bean does nothing.
        if (sCurrentUpgradeFirmware == null){
            return;
        }
        // Set before any of the checks below, so it stays set even when the AP12 battery or link
        // check then blocks the upgrade.
        UpgradeUtils.sCurrentUpgradeFirmware = sCurrentUpgradeFirmware;
        //AP12固件升级
        if (sCurrentUpgradeFirmware.getType() == FirmwareType.AP12_FIRMWARE.getKey())
        {
            // AP12 needs connType MGP03_RC_USB and power_rc of at least RC_BATTERY_LOWEST; every
            // other type skips these checks.
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB)
            {
                if (GlobalVariable.power_rc < RC_BATTERY_LOWEST)
                    ToastFactory.toastShort(mActivity, mActivity.getString(R.string.RCbatteryLow));
                else
                    jumpToFirmwareUpdateActivity(sCurrentUpgradeFirmware);
            } else
            {
                mDialogUtils.Toast(mActivity.getString(R.string.not_link_rc));
            }
        } else
        {
            jumpToFirmwareUpdateActivity(sCurrentUpgradeFirmware);
        }
    }

    /**
     * 开始升级固件
     *
     * @param firmwareUpdateBean 需要升级的固件信息
     */
    private void jumpToFirmwareUpdateActivity(FirmwareUpdateBean firmwareUpdateBean)
    {
        //判断飞机是否上锁
        if (!GlobalVariable.planeHadLock)
        {
            ToastFactory.toastShort(mActivity, R.string.flying_not_upgrade);
            return;
        }

        Intent intent = new Intent();
        intent.setClass(mActivity, FirmwareUpdateActivity.class);
        Bundle bundle = new Bundle();
        // The bean goes into the Intent as a Serializable extra under the key "update_firmware".
        bundle.putSerializable("update_firmware", firmwareUpdateBean);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }


    /**
     * Waits 1000 ms, then asks ConnectUtil whether a device is connected, reading versions if it
     * is and only re-checking updates if not.
     */
    public void onResume()
    {
        //1s后在判断是否在
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isDeviceConnected = ConnectUtil.isConnect();
                getFirmwareVersion(isDeviceConnected);
            }
        }, 1000);
    }

    public void startUpdateVersion(byte type)
    {
        // Maps the byte to a FirmwareType. The fly, battery, four gimbal and OTA types send a
        // start command; the other types, AP12 among them, match no case and send nothing.
        FirmwareType typeEnmu = FirmwareType.get(type);
        switch (typeEnmu)
        {
            //飞机开始更新
            case FLY_FIRMWARE:
                byte[] bySymbolfly = getMD5(FirmwareType.FLY_FIRMWARE);
                // Fly always uses the overload that takes MD5 bytes, passing null when no MD5 is
                // stored.
                GduApplication.getSingleApp().gduCommunication.sendUpdateFM(GlobalVariable.bigVersion, GlobalVariable.smallVersion, bySymbolfly, null);
                break;
            //电池开始更新
            case BATTER_FIRMWARE:
                byte[] bySymbolbatter = getMD5(FirmwareType.BATTER_FIRMWARE);
                // For the battery, gimbal and OTA cases, a null MD5 selects the overload without
                // one.
                if (bySymbolbatter == null)
                {
                    GduApplication.getSingleApp().gduCommunication.updateBattery(null);
                } else
                {
                    GduApplication.getSingleApp().gduCommunication.updateBattery(null, bySymbolbatter);
                }
                break;
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                // The gimbal cases share one stored MD5, so any of the four types yields the same
                // bytes.
                byte[] bySymbolgimbal = getMD5(FirmwareType.get(type));
                if (bySymbolgimbal == null)
                {
                    GduApplication.getSingleApp().gduCommunication.updateHolder(null);
                } else
                {
                    GduApplication.getSingleApp().gduCommunication.updateHolder(null, bySymbolgimbal);
                }

                break;
            case OTA_FIRMWARE:
                byte[] bySymbolOTA = getMD5(FirmwareType.OTA_FIRMWARE);
                if (bySymbolOTA == null)
                {
                    GduApplication.getSingleApp().gduCommunication.sendUpdateOTA(GlobalVariable.OTAVersion, null);
                } else
                {
                    GduApplication.getSingleApp().gduCommunication.sendUpdateOTA(GlobalVariable.OTAVersion, bySymbolOTA, null);
                }
                break;
        }
    }

    /**
     * Picks the stored MD5 string for the type from GlobalVariable; a null or empty string, or a
     * type with no case, returns null. Otherwise the first 16 bytes of the string's
     * default-charset encoding are copied: a 32-character string yields the bytes of its first 16
     * characters.
     */
    private byte[] getMD5(FirmwareType updateType)
    {
        //计算出来的MD5
        String firmwareCode = null;
        switch (updateType)
        {
            case AP12_FIRMWARE:
                firmwareCode = GlobalVariable.AP12FirmwareMd5;
                break;
            case OTA_FIRMWARE:
                firmwareCode = GlobalVariable.OTAFirmwareMd5;
                break;
            case BATTER_FIRMWARE:
                firmwareCode = GlobalVariable.batterFirmwareMd5;
                break;
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                firmwareCode = GlobalVariable.gimbalFirmwareMd5;
                break;
            case FLY_FIRMWARE:
                firmwareCode = GlobalVariable.flyFirmwareMd5;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(firmwareCode))
            return null;
        byte[] mdBytes = firmwareCode.getBytes();
        byte[] mdBytes2 = new byte[16];
        int length = 16;
        for (int i = 0; i < length; i++)
        {
            mdBytes2[i] = mdBytes[i];
        }
        return mdBytes2;
    }

    private void initFirmwareInfo()
    {




    }



}
