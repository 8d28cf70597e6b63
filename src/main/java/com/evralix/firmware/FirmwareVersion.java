/*
 * Collects the aircraft's firmware versions for the flight controller, battery, AP12 module (read
 * over USB) and gimbal. It stores each one as a string in shared preferences, under a key built
 * from the plan type last saved in preferences. Requests go out over the socket link, through the
 * USB manager, or, for the gimbal, by polling GlobalVariable.gimbelVersion. Each callback parses
 * the reply, writes the cache and posts a *_GOT message to a private Handler, which calls the
 * registered listener with the matching FirmwareType. A failed socket reply posts a *_REQUEST
 * message, and the same Handler turns it back into a new request. getPlanType must run before
 * anything is cached, and both public request methods call it first.
 */
package com.evralix.firmware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evralix.GlobalVariableTest;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.usb_lib.manager.GduUsbManager;
import com.evralix.usb_lib.manager.OnGetCOMII_VersionListener;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog2File;

/**
 * description: 固件版本获取
 */
public class FirmwareVersion implements IFirmwareVersion {
    private IFirmwareVersion.OnFirmwareVersionGetListener mOnFirmwareVersionGetListener;
    /**
     * Plan type read from the "user_last_plantype" preference by getPlanType; cacheFlyVersion uses
     * it to pick the key, and it is null until a public request method has run.
     */
    private PlanType mCurrentFlyType;
    private Context mContext;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates this object; retries and listener calls run on that thread.
     */
    private Handler mHandler;
    /**
     * Becomes true once getFlyFirmwareVersion has sent its requests, not when the replies arrive;
     * only the constructor sets it to false.
     */
    private boolean isRequest;
    private boolean isClear;

    /**
     * what codes for mHandler: the three *_REQUEST codes start that request again, and the four
     * *_GOT codes notify the listener.
     */
    private static final int FLY_VERSION_REQUEST = 256, BATTERY_VERSION_REQUEST = 257, AP12_VERSION_REQUEST = 258,
            FLY_VERSION_GOT = 259, BATTERY_VERSION_GOT = 260, AP12_VERSION_GOT = 261, CLOUD_VERSION_GOT = 262;

    /**
     * Reset by initRepeatCount; mBatteryRepeatCount is compared with REPEAT_MAX to end battery
     * retries.
     */
    private int mFlyRepeatCount, mBatteryRepeatCount, mAP12RepeatCount, mCloundRepeatCount;
    private final int REPEAT_MAX = 8;

    public FirmwareVersion(Context context) {
        mContext = context;
        initHandler();
        isRequest = false;
        isClear = false;
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FLY_VERSION_REQUEST:
                        getFlyVersion();
                        break;
                    case BATTERY_VERSION_REQUEST:
                        getBatteryVersion();
                        break;
                    case AP12_VERSION_REQUEST:
                        getAP12Version();
                        break;
                    case FLY_VERSION_GOT:
                        // The listener may be unset; a GOT message then does nothing beyond the
                        // cache write that came before it.
                        if (mOnFirmwareVersionGetListener != null) {
                            mOnFirmwareVersionGetListener.onFirmwareGet(FirmwareType.FLY_FIRMWARE);
                        }
                        break;
                    case BATTERY_VERSION_GOT:
                        if (mOnFirmwareVersionGetListener != null) {
                            mOnFirmwareVersionGetListener.onFirmwareGet(FirmwareType.BATTER_FIRMWARE);
                        }
                        break;
                    case AP12_VERSION_GOT:
                        if (mOnFirmwareVersionGetListener != null) {
                            mOnFirmwareVersionGetListener.onFirmwareGet(FirmwareType.AP12_FIRMWARE);
                        }
                        break;
                    // Every gimbal type is reported as CLOUD_FIRMWARE, so the listener cannot tell
                    // which gimbal key was written.
                    case CLOUD_VERSION_GOT:
                        if (mOnFirmwareVersionGetListener != null) {
                            mOnFirmwareVersionGetListener.onFirmwareGet(FirmwareType.CLOUD_FIRMWARE);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void setOnFirmwareGetListener(IFirmwareVersion.OnFirmwareVersionGetListener mOnFirmwareGetListener) {
        this.mOnFirmwareVersionGetListener = mOnFirmwareGetListener;
    }

    @Override
    public void getFlyFirmwareVersion() {
        // Reads the plan type first so every cacheFlyVersion call from these requests uses the
        // same key prefix.
        getPlanType();
        // Only this full request resets the retry counters, so a battery run that stopped at
        // REPEAT_MAX can retry again after it.
        initRepeatCount();
        getFlyVersion();
        getBatteryVersion();
        // Uses GlobalVariable.planType, not the preference read by getPlanType, to skip the AP12
        // request on O2Plan_Plus.
        if (GlobalVariable.planType != PlanType.O2Plan_Plus) {
            getAP12Version();
        }
        // A gimbal type without a case starts no gimbal lookup, so no CLOUD_VERSION_GOT follows.
        switch (GlobalVariable.gimbalType) {
            case ByrdT_4k:
                cacheCloud(FirmwareType.GIMBAL_4K_FIRMWARE);
                break;
            case ByrdT_10X_Zoom:
                cacheCloud(FirmwareType.GIMBAL_10X_FIRMWARE);
                break;
            case ByrdT_30X_Zoom:
                cacheCloud(FirmwareType.GIMBAL_30X_FIRMWARE);
                break;
            case ByrdT_GTIR800:
                cacheCloud(FirmwareType.GIMBAL_GTIR800_FIRMWARE);
                break;
        }
        isRequest = true;
    }

    @Override
    public void getFlyFirmwareVersionByType(FirmwareType type) {
        // Unlike getFlyFirmwareVersion, this leaves the retry counters as they are.
        getPlanType();
        // Types without a case, such as OTA_FIRMWARE or CLOUD_FIRMWARE, start nothing; the OTA
        // value is cached only from the FLY_FIRMWARE reply.
        switch (type) {
            case AP12_FIRMWARE:
                getAP12Version();
                break;
            case GIMBAL_4K_FIRMWARE:
                cacheCloud(FirmwareType.GIMBAL_4K_FIRMWARE);
                break;
            case GIMBAL_10X_FIRMWARE:
                cacheCloud(FirmwareType.GIMBAL_10X_FIRMWARE);
                break;
            case GIMBAL_30X_FIRMWARE:
                cacheCloud(FirmwareType.GIMBAL_30X_FIRMWARE);
                break;
            case GIMBAL_GTIR800_FIRMWARE:
                cacheCloud(FirmwareType.GIMBAL_GTIR800_FIRMWARE);
                break;
            case FLY_FIRMWARE:
                getFlyVersion();
                break;
            case BATTER_FIRMWARE:
                getBatteryVersion();
                break;
        }
    }

    private void getPlanType() {
        int flyType = SPUtils.getInt(mContext, "user_last_plantype");
        mCurrentFlyType = PlanType.get(flyType);
    }

    private void initRepeatCount() {
        mFlyRepeatCount = 0;
        mBatteryRepeatCount = 0;
        mAP12RepeatCount = 0;
        mCloundRepeatCount = 0;
    }

    @Override
    public void initFlyVersionCache() {
        // Blanks each FirmwareType under every plan type, then the "battery_code" entry that
        // parseBatteryVersion caches under its own key.
        FirmwareType[] values = FirmwareType.values();
        for (FirmwareType value : values) {
            clearFlyVersion(value.getEnValue(), "");
        }

        clearFlyVersion("battery_code", "");
    }

    @Override
    public void initFlyVersionCacheByType(FirmwareType type) {
        clearFlyVersion(type.getEnValue(), "");
    }

    @Override
    public boolean isRequest() {
        return isRequest;
    }

    /**
     * Polls once a second until GlobalVariable.gimbelVersion is nonzero, then caches it under this
     * gimbal's key and posts CLOUD_VERSION_GOT; each pending poll keeps its own gimbalType.
     */
    private void cacheCloud(FirmwareType gimbalType) {
        if (GlobalVariable.gimbelVersion != 0.0) {
            cacheFlyVersion(gimbalType.getEnValue(), "" + GlobalVariable.gimbelVersion);
            sendMessage(CLOUD_VERSION_GOT);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCloundRepeatCount++;
                    cacheCloud(gimbalType);

                }
            }, 1000);
        }
    }

    private void getFlyVersion() {
        // The reply is parsed inside the callback, and the parse step posts to mHandler, which
        // moves the listener call onto the handler thread.
        GduApplication.getSingleApp().gduCommunication.getVersions(new SocketCallBack() {
            @Override
            public void callBack(byte socketState, GduFrame frame) {
                parseFlyVersion(socketState, frame);
            }
        });
    }

    private void getBatteryVersion() {
        GduApplication.getSingleApp().gduCommunication.getBatterInfo(new SocketCallBack() {
            @Override
            public void callBack(byte socketState, GduFrame frame) {
                parseBatteryVersion(socketState, frame);
            }
        });
    }

    private void getAP12Version() {
        GduUsbManager.getInstance().getCOMII_Version(new OnGetCOMII_VersionListener() {
            @Override
            public void onGetCOMII_Version(String cii_version) {
                parseAP12(cii_version);
            }
        });
    }


    private void parseBatteryVersion(byte socketState, GduFrame frame) {
        // A good reply has socketState 0 and exactly 10 content bytes: the int read from offset 1
        // is the battery version, and byte 9 is the factory code, kept in
        // GlobalVariable.factoryCode and as "battery_code".
        if (socketState == 0 && frame != null && frame.frame_content != null && frame.frame_content.length == 10) {
            // Cleared on success, so a later failure starts a fresh set of retries.
            mBatteryRepeatCount = 0;
            int batteryVer = ByteUtilsLowBefore.byte2Int(frame.frame_content, 1);
            GlobalVariable.factoryCode = frame.frame_content[9];
            String batteryCode = "" + frame.frame_content[9];
            cacheFlyVersion(FirmwareType.BATTER_FIRMWARE.getEnValue(), "" + batteryVer);
            cacheFlyVersion("battery_code", "" + batteryCode);
            sendMessage(BATTERY_VERSION_GOT);
        } else {
            // Trace: the first failure finds the count at 0, asks again and sets it to 1; after
            // the eighth retry the count is 8, so the next failure resets it to 0 and stops, for
            // at most nine requests per run.
            if (mBatteryRepeatCount == REPEAT_MAX) {
                mBatteryRepeatCount = 0;
                return;
            }
            sendMessage(BATTERY_VERSION_REQUEST);
            mBatteryRepeatCount++;
        }
    }

    /**
     * roll is the delay in milliseconds: 0 sends at once, and any other value goes through
     * sendMessageDelayed.
     */
    private void sendMessage(int message, int roll) {
        Message msg = new Message();
        msg.what = message;
        if (roll == 0) {
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessageDelayed(msg, roll);
        }
    }

    private void sendMessage(int message) {
        sendMessage(message, 0);
    }

    private void parseFlyVersion(byte socketState, GduFrame frame) {
        // A valid reply needs socketState 0, at least 11 content bytes and a zero first byte;
        // bytes 9 and 10 hold the main and sub version.
        if (socketState == 0 && frame != null && frame.frame_content != null && frame.frame_content.length > 10 && frame.frame_content[0] == 0x00) {
            byte mainVersion = frame.frame_content[9];
            byte subVersion = frame.frame_content[10];

            String subVersionStr;
            // Both branches turn main + sub/100 into text, e.g. main 1 with sub 5 gives "1.05",
            // and sub 25 gives "1.25".
            if (subVersion < 10) {
                subVersionStr = "" + (mainVersion + subVersion / 100F);
            } else {
                subVersionStr = mainVersion + subVersion / 100F + "";
            }
            // Integer form of the same version: main 1 with sub 25 gives 125.
            GlobalVariableTest.DroneFirmwareVersion = mainVersion * 100 + subVersion;

            // The OTA version is read as a long starting at content byte 1 and is cached beside
            // the flight version.
            long otaVersion = ByteUtilsLowBefore.byte2long(frame.frame_content, 1);

            cacheFlyVersion(FirmwareType.FLY_FIRMWARE.getEnValue(), subVersionStr);
            cacheFlyVersion(FirmwareType.OTA_FIRMWARE.getEnValue(), "" + otaVersion);

            sendMessage(FLY_VERSION_GOT);
        } else {
            // Any bad reply asks again after 2000 ms through mHandler.
            sendMessage(FLY_VERSION_REQUEST, 2000);
            mFlyRepeatCount++;
        }
    }

    private void parseAP12(String version) {
        // Every failure here only logs and returns; there is no retry and no listener call.
        if (version == null || version.isEmpty()) {
            RonLog2File.getSingle().saveData("获取图传版本号失败");
            return;
        }

        // Needs at least two space-separated words, and a second word with three or more
        // dot-separated parts; e.g. "abc 1.v23.4" gives the parts "1", "v23" and "4".
        String[] rcversion = version.split(" ");
        if (rcversion.length <= 1) {
            RonLog2File.getSingle().saveData("解析图传版本号错误" + version);
            return;
        }
        String rversion = rcversion[1];
        Log.e("devuser", "RcVersion-->" + rversion);
        String[] RcVersion = rversion.split("\\.");
        if (RcVersion.length < 3 || RcVersion[1].isEmpty()) {
            RonLog2File.getSingle().saveData("解析图传版本号错误" + version);
            return;
        }
        // Drops the first character of the second part and joins it to the third, so the example
        // yields "23.4".
        String Version = RcVersion[1].substring(1) + "." + RcVersion[2];
        cacheFlyVersion(FirmwareType.AP12_FIRMWARE.getEnValue(), Version);

        sendMessage(AP12_VERSION_GOT);
    }

    private void cacheFlyVersion(String key, String value) {
        // Key is "fly_type_" + the current plan type's value + "_" + key, so each plan type keeps
        // its own versions; mCurrentFlyType must already be set.
        String key1 = UpgradeUtils.getVersionKey("fly_type", mCurrentFlyType.getKey(), key);
        SPUtils.put(mContext, key1, value);
    }


    private void clearFlyVersion(String key, String value) {
        // Writes value under every plan type's key, so one call clears this version for all plan
        // types at once.
        PlanType[] values = PlanType.values();
        for (PlanType planType : values) {
            String key1 = UpgradeUtils.getVersionKey("fly_type", planType.getKey(), key);
            SPUtils.put(mContext, key1, value);
        }
    }
}
