/*
 * Looks up newer firmware for the drone plan type stored in shared preferences and reports pending
 * upgrades to a listener. checkFirmwaresVersion clears the shared map and list, then starts a
 * worker thread. The worker calls getFirmwareByType for flight firmware, the gimbal firmware
 * matching GlobalVariable.gimbalType, battery, OTA and AP12 firmware, in that order. Each call
 * posts to the update server or, when that gives nothing, reads a JSON copy saved after an earlier
 * success. Firmware that passes the version comparison goes into mFirmwareMap keyed by firmware
 * type and is mirrored into mUpdateList, and the worker then posts one message to a Handler, which
 * passes the list to the listener or reports failure.
 */
package com.evralix.firmware;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.gduclient.helper.HttpHelper;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.ConnectUtil;
import com.evralix.util.FileUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.HttpUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.YhLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpgrade implements IFirmwareUpgrade {

    /**
     * Message codes from the worker thread to mHandler; the failure code is sent only when an
     * IOException or JSONException escapes one of the fetches.
     */
    private final int FIRMWARE_GET_FINISHED = 0x01;
    private final int FIRMWARE_GET_FAILED = 0x02;

    private Context mContext;
    private HttpHelper mHttpHelper;
    private IFirmwareUpgrade.OnFirmwareUpgradeListener mOnFirmwareUpgradeListener;
    private List<FirmwareUpdateBean> mUpdateList;
    /**
     * Firmware newer than what the drone reports, keyed by firmware type; mUpdateList is rebuilt
     * from it after each insert, so both hold the same beans.
     */
    private Map<Integer, FirmwareUpdateBean> mFirmwareMap;
    private Gson mGson;
    private static FirmwareUpgrade mFirmwareUpgrade;
    private Handler mHandler;
    /**
     * Per-plan-type results, filled by the handler when a check finishes; each value is the
     * mFirmwareMap object itself.
     */
    private Map<Integer, Map<Integer, FirmwareUpdateBean>> mAllPlanTypeFirmwareMap;
    /**
     * mLastPlaneType keys the cached "net_type" preferences and the per-plan results;
     * mCurrentPlaneType picks which stored flight version getNearestFirmware compares against.
     * Both are set to the same plan type at the start of each check.
     */
    private int mLastPlaneType;
    private int mCurrentPlaneType;

    private FirmwareUpgrade(Context context) {
        this.mContext = context;
        this.mGson = new Gson();
        this.mHttpHelper = new HttpHelper();
        this.mUpdateList = new ArrayList<>();
        this.mFirmwareMap = new ConcurrentHashMap<>();
        this.mAllPlanTypeFirmwareMap = new HashMap<>();
        // The handler is built here, so it binds to the Looper of the thread that first calls
        // getInstance.
        initHandler();
    }

    /**
     * get the singleton object
     *
     * @param context {@link Context}
     * @return FirmwareUpgrade instance
     */
    public static FirmwareUpgrade getInstance(Context context) {
        // Created on first call only; a Context passed to later calls is ignored.
        if (mFirmwareUpgrade == null) {
            mFirmwareUpgrade = new FirmwareUpgrade(context);
        }
        return mFirmwareUpgrade;
    }

    private void initHandler() {
        // A Handler created without a Looper argument runs handleMessage on the thread that built
        // the singleton, so listener callbacks arrive there and not on the worker thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FIRMWARE_GET_FINISHED:
                        // Stores this check's map under its plan type before reporting; the
                        // listener receives mUpdateList itself, which the next check clears.
                        mAllPlanTypeFirmwareMap.put(mLastPlaneType, mFirmwareMap);
                        mOnFirmwareUpgradeListener.onFirmwareGetSucceed(mUpdateList);
                        break;
                    case FIRMWARE_GET_FAILED:
                        // -100 marks a network or JSON failure; -101 further down marks a missing
                        // context.
                        mOnFirmwareUpgradeListener.onFirmwareGetFailed(-100);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void checkFirmwaresVersion(OnFirmwareUpgradeListener listener) {
        // Kept in a field so the handler can call it after the worker finishes; each new call
        // replaces the previous listener.
        mOnFirmwareUpgradeListener = listener;
        if (mContext == null) {
            listener.onFirmwareGetFailed(-101);
            return;
        }

        // For O2Plan_Other the method returns without calling the listener at all.
        int planType = SPUtils.getInt(mContext, "user_last_plantype");
        if (planType == PlanType.O2Plan_Other.getKey()) {
            return;
        }
        checkFirmwareVersion(planType);
    }

    /**
     * Maps a plan type to the "project" id sent to the server: Normal 3, 5_8G 4, Plus 5, Saga and
     * ByrdT both 6, any other listed type -1.
     */
    private int getProjectByPlanType(int planType) {
        PlanType type = PlanType.get(planType);
        switch (type) {
            case O2Plan_Normal:
                return 3;
            case O2Plan_5_8G:
                return 4;
            case O2Plan_Plus:
                return 5;
            case O2Plan_Saga:
                return 6;
            case O2Plan_ByrdT:
                return 6;
        }
        return -1;
    }

    private void checkFirmwareVersion(int planType) {
        if (mLastPlaneType != planType) {
            // After this mLastPlaneType equals planType, which is the key the handler and
            // cacheVersion use for this check.
            mLastPlaneType = planType;
        }
        mCurrentPlaneType = planType;
        // Cleared before the thread starts, so getCurrentAllFirmware returns an empty map until
        // the fetches fill it.
        mUpdateList.clear();
        mFirmwareMap.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = FIRMWARE_GET_FINISHED;
                try {
                    // Fetches run one after another; the first exception skips the remaining types
                    // and turns the message into a failure, but entries already added stay in the
                    // map.
                    getFirmwareByType(planType, FirmwareType.FLY_FIRMWARE.getKey());
                    // Only one gimbal firmware is requested, chosen by the gimbal recorded in
                    // GlobalVariable; any other gimbal type requests none.
                    switch (GlobalVariable.gimbalType) {
                        case ByrdT_4k: {
                            getFirmwareByType(planType, FirmwareType.GIMBAL_4K_FIRMWARE.getKey());
                            break;
                        }
                        case ByrdT_10X_Zoom: {
                            getFirmwareByType(planType, FirmwareType.GIMBAL_10X_FIRMWARE.getKey());
                            break;
                        }
                        case ByrdT_30X_Zoom: {
                            getFirmwareByType(planType, FirmwareType.GIMBAL_30X_FIRMWARE.getKey());
                            break;
                        }
                        case ByrdT_GTIR800: {
                            getFirmwareByType(planType, FirmwareType.GIMBAL_GTIR800_FIRMWARE.getKey());
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    getFirmwareByType(planType, FirmwareType.BATTER_FIRMWARE.getKey());
                    getFirmwareByType(planType, FirmwareType.OTA_FIRMWARE.getKey());
                    getFirmwareByType(planType, FirmwareType.AP12_FIRMWARE.getKey());
                } catch (IOException | JSONException e) {
                    message.what = FIRMWARE_GET_FAILED;
                }
                // One message is sent per check, for success or failure.
                mHandler.sendMessage(message);
            }
        }).start();

    }

    @Override
    public void removeFirmware(int type) {
        // Removes the type from both collections so they stay in step; the list loop stops at the
        // first match, and the map holds at most one bean per type.
        removeFirmwareFromList(type);
        mFirmwareMap.remove(type);
    }

    private void removeFirmwareFromList(int type) {
        if (mUpdateList != null) {
            int firmwareIndex = -1;
            for (int i = 0; i < mUpdateList.size(); i++) {
                FirmwareUpdateBean firmwareUpdateBean = mUpdateList.get(i);
                if (firmwareUpdateBean.getType() == type) {
                    firmwareIndex = i;
                    break;
                }
            }
            if (firmwareIndex != -1) {
                mUpdateList.remove(firmwareIndex);
            }
        }
    }

    //判断是否请求AP12
    private boolean getFirmwareJudge(int type) {
        // AP12 firmware is requested only over the MGP03_RC_USB connection; every other firmware
        // type always passes.
        if(type == FirmwareType.AP12_FIRMWARE.getKey() && ConnectUtil.getConnectType() != GlobalVariable.ConnType.MGP03_RC_USB){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public FirmwareUpdateBean getFirmwareByType(int planType, int type) throws IOException, JSONException {
        if(!getFirmwareJudge(type)){
            // A skipped AP12 request returns null without touching the map, the list or any cache.
            return null;
        }

        // itemKeys[0] is the version stored for this plan and firmware type, and itemKeys[1] is
        // the localized display name.
        String[] itemKeys = getVersionAndName(type, planType);
        String curVersion = itemKeys[0];
        String name = itemKeys[1];
        Map<String, String> param = getParam(type, planType, curVersion);
        String httpResult = null;
        // Over MGP03_WIFI no request is sent, httpResult stays null, and the saved file is used.
        if(ConnectUtil.getConnectType() != GlobalVariable.ConnType.MGP03_WIFI){
            httpResult = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/other/file_update", param);
        }
        FirmwareUpdateBean firmwareUpdateItem = null;
        if (!TextUtils.isEmpty(httpResult)) {
            firmwareUpdateItem = parseFirmware(httpResult, curVersion, type, name, planType);
        }

        //从网络无法获取新的固件，则从文件中获取。
        if (firmwareUpdateItem == null) {
            // A server error code or an empty reply leaves null here, so the JSON last written by
            // storeToFile is used instead.
            firmwareUpdateItem = getFirmwareFromFile(type);
        }

        if (firmwareUpdateItem != null) {
            // Memory caches are updated even when the firmware is not newer; the current version
            // is set after caching so the returned bean shows what the drone has.
            cacheFirmwareToMemory(firmwareUpdateItem);
            firmwareUpdateItem.setCurVersion(curVersion);
        }

        //获取成功的固件，会被放入到Map影响固件更新管理器的判断
        if (firmwareUpdateItem != null && comparisonVersionValue(curVersion, firmwareUpdateItem.getVersion(), type)) {
            FirmwareType firmwareType = FirmwareType.get(type);
            firmwareUpdateItem.setTypeName(firmwareType.getValue());
            mFirmwareMap.put(firmwareUpdateItem.getType(), firmwareUpdateItem);
            // The list is rebuilt from the whole map after each insert, so its order follows map
            // iteration, not fetch order.
            mapToList(mFirmwareMap);
        }
        return firmwareUpdateItem;
    }

    //网络获取到新固件后解析作处理
    private FirmwareUpdateBean parseFirmware(String httpResult, String curVersion, int type, String name, int planeType) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(httpResult);
        FirmwareUpdateBean nearestFirmware = null;
        // A non-zero "error" returns null and saves nothing; a missing "error" or "data" key
        // throws JSONException, which fails the whole check.
        int errorCode = jsonObject.getInt("error");
        if (errorCode == 0) {
            JSONObject jsonData = jsonObject.getJSONObject("data");
            FirmwareUpdateBean firmwareUpdateItem = mGson.fromJson(jsonData.toString(), FirmwareUpdateBean.class);
            // Sizes are fetched over HTTP before saving, so the stored JSON includes them.
            getFirmwareSize(type, firmwareUpdateItem);
            nearestFirmware = getNearestFirmware(type, firmwareUpdateItem);
            // For flight firmware, nearestFirmware may be an update_array entry; the full response
            // bean, not that entry, is what getFirmwareSucceed stores.
            nearestFirmware.setPlanType(planeType);
            firmwareUpdateItem.setPlanType(planeType);
            Log.d("devuser", "firmwareUpdateItem.setPlanType" + planeType);
            getFirmwareSucceed(firmwareUpdateItem, curVersion, type, name);
        }
        return nearestFirmware;
    }

    /**
     * Makes one HTTP size request per update_array entry for flight firmware, plus one for the
     * top-level download file of every type.
     */
    private void getFirmwareSize(int type, FirmwareUpdateBean firmwareUpdateItem) throws IOException {
        if (type == FirmwareType.FLY_FIRMWARE.getKey()) {
            List<FirmwareUpdateBean> update_array = firmwareUpdateItem.getUpdate_array();
            if (update_array != null && update_array.size() > 0) {
                for (FirmwareUpdateBean firmwareUpdateBean : update_array) {
                    long fileSize = mHttpHelper.getFileSize(firmwareUpdateBean.getDownload_file());
                    firmwareUpdateBean.setSize(fileSize);
                }
            }
        }
        long fileSize = mHttpHelper.getFileSize(firmwareUpdateItem.getDownload_file());
        firmwareUpdateItem.setSize(fileSize);
    }

    /**
     * For flight firmware, returns the lowest update_array entry whose version is above the stored
     * current version. Example: current "1.2" with entries 1.5, 1.1, 1.3 sorts to 1.1, 1.3, 1.5
     * and returns 1.3. With no higher entry, or fewer than two entries, it returns the top-level
     * bean; other types come back unchanged.
     */
    private FirmwareUpdateBean getNearestFirmware(int type, FirmwareUpdateBean updateItem) {
        if (type != FirmwareType.FLY_FIRMWARE.getKey()) {
            return updateItem;
        }
        if (updateItem == null) {
            return null;
        }
        // The current version is read for mCurrentPlaneType, not a parameter, so the result
        // depends on the plan type of the latest check.
        String currentVersion = getVersionAndName(type, mCurrentPlaneType)[0];
        List<FirmwareUpdateBean> update_array = updateItem.getUpdate_array();
        if (update_array == null || update_array.size() <= 1) {
            return updateItem;
        }
        // Sorts the bean's own update_array in place; versions compare as doubles, so "1.10"
        // counts as 1.1, below "1.2".
        sortFirmwareList(update_array);
        for (FirmwareUpdateBean firmwareUpdateBean : update_array) {
            if (!TextUtils.isEmpty(firmwareUpdateBean.getVersion()) && !TextUtils.isEmpty(currentVersion)
                    && Double.parseDouble(firmwareUpdateBean.getVersion()) > Double.parseDouble(currentVersion)) {
                return firmwareUpdateBean;
            }
        }
        return updateItem;
    }

    //升序排列
    private void sortFirmwareList(List<FirmwareUpdateBean> list) {
        Collections.sort(list, new Comparator<FirmwareUpdateBean>() {
            @Override
            public int compare(FirmwareUpdateBean o1, FirmwareUpdateBean o2) {
                // A null entry compares equal to any other entry.
                if (o1 != null && o2 != null) {
                    double z = Double.parseDouble(o1.getVersion()) - Double.parseDouble(o2.getVersion());
                    if (z > 0) {
                        return 1;
                    } else if (z == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        });
    }

    //请求fly固件的时候，上传当前版本号
    private Map<String, String> getParam(int type, int planeType, String curVersion) {
        // Flight requests also send the current version and sub_type "1"; battery requests send
        // the code stored under the plan's "battery_code" key, or the method returns null when
        // that code is empty.
        int project = getProjectByPlanType(planeType);
        Map<String, String> param = new HashMap<>();
        param.put("project", "" + project);
        param.put("type", "" + type);
        YhLog.LogE("project=" + project);
        YhLog.LogE("firmwareType=" + type);
        if (type == FirmwareType.FLY_FIRMWARE.getKey()) {
            param.put("version", curVersion);
            YhLog.LogE("fly version=" + curVersion);
            param.put("sub_type", "1");
        }
        if (type == FirmwareType.BATTER_FIRMWARE.getKey()) {
            String hardcodeKey = UpgradeUtils.getVersionKey("fly_type", planeType, "battery_code");
            String hardcode = SPUtils.getString(mContext, hardcodeKey);
            if (!TextUtils.isEmpty(hardcode)) {
                param.put("sub_type", hardcode);
            } else {
                return null;
            }
        }
        return param;
    }

    /**
     * Each known type reads its current version from a "fly_type" key built from the plan type and
     * the type's English value; an unmatched type leaves both values as empty strings.
     */
    private String[] getVersionAndName(int type, int planType) {
        String[] values = new String[2];
        String versionKey = "";
        String valueName = "";
        String curVersion = "";
        String name = "";
        FirmwareType firmwareType = FirmwareType.get(type);
        switch (firmwareType) {
            case FLY_FIRMWARE:
                versionKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.FLY_FIRMWARE.getEnValue());
                curVersion = SPUtils.getString(GduApplication.context, versionKey);
                valueName = GduApplication.context.getString(R.string.fly_version);
                name = valueName;
                break;
            case GIMBAL_4K_FIRMWARE:
                versionKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.GIMBAL_4K_FIRMWARE.getEnValue());
                curVersion = SPUtils.getString(GduApplication.context, versionKey);
                valueName = GduApplication.context.getString(R.string.camera_version);
                name = valueName;
                break;
            case GIMBAL_10X_FIRMWARE:
                versionKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.GIMBAL_10X_FIRMWARE.getEnValue());
                curVersion = SPUtils.getString(GduApplication.context, versionKey);
                valueName = GduApplication.context.getString(R.string.camera_version);
                name = valueName;
                break;
            case GIMBAL_30X_FIRMWARE:
                versionKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.GIMBAL_30X_FIRMWARE.getEnValue());
                curVersion = SPUtils.getString(GduApplication.context, versionKey);
                valueName = GduApplication.context.getString(R.string.camera_version);
                name = valueName;
                break;
            case GIMBAL_GTIR800_FIRMWARE:
                versionKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.GIMBAL_GTIR800_FIRMWARE.getEnValue());
                curVersion = SPUtils.getString(GduApplication.context, versionKey);
                valueName = GduApplication.context.getString(R.string.camera_version);
                name = valueName;
                break;
            case BATTER_FIRMWARE:
                versionKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.BATTER_FIRMWARE.getEnValue());
                curVersion = SPUtils.getString(GduApplication.context, versionKey);
                valueName = GduApplication.context.getString(R.string.batter_update);
                name = valueName;
                break;
            case OTA_FIRMWARE:
                versionKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.OTA_FIRMWARE.getEnValue());
                // Concatenating with "" makes a null stored value into the text "null".
                curVersion = "" + SPUtils.getString(GduApplication.context, versionKey);
                valueName = GduApplication.context.getString(R.string.ota_update);
                name = valueName;
                break;
            case AP12_FIRMWARE:
                versionKey = UpgradeUtils.getVersionKey("fly_type", planType, FirmwareType.AP12_FIRMWARE.getEnValue());
                curVersion = SPUtils.getString(GduApplication.context, versionKey);
                valueName = GduApplication.context.getString(R.string.ap12_code);
                name = valueName;
                break;
            default:
                break;
        }
        values[0] = curVersion;
        values[1] = name;
        return values;
    }

    @Override
    public FirmwareUpdateBean getCurrentFirmwareByType(int type) {
        if (mFirmwareMap != null) {
            if (type != FirmwareType.FLY_FIRMWARE.getKey()) {
                return mFirmwareMap.get(type);
            }
            return getNearestFirmware(type, mFirmwareMap.get(type));
        }
        return null;
    }

    @Override
    public Map<Integer, FirmwareUpdateBean> getCurrentAllFirmware() {
        // Returns the live map, which the next check clears and refills.
        return mFirmwareMap;
    }

    @Override
    public void clearSDCardFirmwareFiles() {
        UpgradeUtils.clearFirmwareInfo();
    }

    @Override
    public void clearNewVersionCache() {
        // Blanks the cached "net_type" version for every pair of firmware type and plan type, not
        // only the current plan.
        for (FirmwareType firmwareType : FirmwareType.values()) {
            for (PlanType planType : PlanType.values()) {
                String keyVersionFly = UpgradeUtils.getVersionKey("net_type", planType.getKey(), firmwareType.getEnValue());
                SPUtils.put(mContext, keyVersionFly, "");
            }
        }
    }

    private void getFirmwareSucceed(FirmwareUpdateBean updateBean, String curVersion, int type, String name) {
        // For OTA firmware the raw version is set to the server version, and the version itself
        // stays the same.
        if (type == FirmwareType.OTA_FIRMWARE.getKey()) {
            String version = updateBean.getVersion();
            updateBean.setRawVersion(version);
            updateBean.setVersion(version);
        }

        updateBean.setType(type);
        updateBean.setCurVersion(curVersion);
        // Runs only for successful server replies: cacheVersion writes to preferences, and
        // storeToFile writes the JSON that getFirmwareFromFile reads back.
        cacheVersion(updateBean);
        storeToFile(updateBean);
    }

    private void mapToList(Map<Integer, FirmwareUpdateBean> map) {
        // Rebuilds the list from scratch so removed or replaced entries do not linger.
        mUpdateList.clear();
        if (map != null) {
            Set<Integer> integers = map.keySet();
            for (Integer i : integers) {
                FirmwareUpdateBean firmwareUpdateBean = map.get(i);
                mUpdateList.add(firmwareUpdateBean);
            }
        }
    }

    //缓存到GlobalVariable和全局变量
    private void cacheFirmwareToMemory(FirmwareUpdateBean updataBean) {
        if (updataBean == null) {
            return;
        }
        int type = updataBean.getType();

        //获取出来的固件如果是可以升级的
        updataBean = getNearestFirmware(type, updataBean);
        type = updataBean.getType();
        FirmwareType firmwareType = FirmwareType.get(type);
        switch (firmwareType) {
            case FLY_FIRMWARE:
                // The version must have at least two dot-separated parts: "2.15" gives bigVersion
                // 2, smallVersion 15 and planeVersion "GDUUpdate_2.15".
                String[] split = updataBean.getVersion().split("\\.");
                GlobalVariable.bigVersion = (byte) Integer.parseInt(split[0]);
                GlobalVariable.smallVersion = (byte) Integer.parseInt(split[1]);
                GlobalVariable.planeVersion = "GDUUpdate_" + updataBean.getVersion();
                GlobalVariable.flyFirmwareMd5 = updataBean.getMd5();
                break;
            case GIMBAL_4K_FIRMWARE:
            // All four gimbal types share one MD5 field; each check fetches at most one of them.
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                GlobalVariable.gimbalFirmwareMd5 = updataBean.getMd5();
                break;
            case BATTER_FIRMWARE:
                GlobalVariable.batterFirmwareMd5 = updataBean.getMd5();
                break;
            case OTA_FIRMWARE:
                GlobalVariable.OTAFirmwareMd5 = updataBean.getMd5();
                // The OTA version is parsed as a long, so it must be a whole number.
                GlobalVariable.OTAVersion = Long.parseLong(updataBean.getVersion());
                break;
            case AP12_FIRMWARE:
                GlobalVariable.AP12FirmwareMd5 = updataBean.getMd5();
                break;
            default:
                break;
        }
    }

    private void cacheVersion(FirmwareUpdateBean updataBean) {
        if (updataBean == null) {
            return;
        }
        int type = updataBean.getType();
        FirmwareType firmwareType = FirmwareType.get(type);
        // Uses the plan type of the running check and the "net_type" prefix, which keeps it apart
        // from the "fly_type" keys that hold the drone's reported version.
        String valueVersionKey = UpgradeUtils.getVersionKey("net_type", mLastPlaneType, firmwareType.getEnValue());
        SPUtils.put(mContext, valueVersionKey, getVersion(updataBean));
    }

    private String getVersion(FirmwareUpdateBean firmwareUpdateBean) {
        if (firmwareUpdateBean.getType() != FirmwareType.FLY_FIRMWARE.getKey()) {
            return firmwareUpdateBean.getVersion();
        }
        return getNearestFirmware(FirmwareType.FLY_FIRMWARE.getKey(), firmwareUpdateBean).getVersion();
    }

    private void storeToFile(FirmwareUpdateBean updataBean) {
        if (updataBean == null) {
            return;
        }
        // One file per firmware type, named after its English value with a ".firmware" suffix in
        // the plan-type folder; each successful fetch overwrites it.
        String valueFilePath = UpgradeUtils.getPlanTypeFilePath();
        int type = updataBean.getType();
        FirmwareType firmwareType = FirmwareType.get(type);
        String valueFileName = firmwareType.getEnValue();
        FileUtils.setRawDataToFile(valueFilePath + "/" + valueFileName + ".firmware", mGson.toJson(updataBean));
    }

    private FirmwareUpdateBean getFirmwareFromFile(int type) {
        String valueFilePath = UpgradeUtils.getPlanTypeFilePath();
        FirmwareType firmwareType = FirmwareType.get(type);
        String valueFileName = firmwareType.getEnValue();

        String json = FileUtils.getFile(valueFilePath + "/" + valueFileName + ".firmware");
        // The saved bean is re-run through getNearestFirmware, so a saved update_array still gives
        // the entry just above the drone's current version.
        FirmwareUpdateBean firmwareUpdateBean = mGson.fromJson(json, FirmwareUpdateBean.class);
        FirmwareUpdateBean nearestFirmware = getNearestFirmware(type, firmwareUpdateBean);
        cacheVersion(nearestFirmware);
        return nearestFirmware;
    }

    private boolean comparisonVersionValue(String curVersion, String type_version, int firmwareType) {
        boolean b = false;

        // A new version with more than two dot-separated parts is never treated as newer: "1.2.3"
        // has three parts and gives false.
        int versionLevel = type_version.split("\\.").length;
        if (versionLevel > 2) {
            return b;
        }

        // An empty current or new version also gives false; flight versions use
        // judge2DoubleNumIsStep, and other types need compareDoubleStr to return 1.
        if (curVersion != null && type_version != null && curVersion.length() != 0 && type_version.length() != 0) {
            if (firmwareType == FirmwareType.FLY_FIRMWARE.getKey()) {
                b = FormatDigitalUtil.judge2DoubleNumIsStep(type_version, curVersion);
            } else {
                if (FormatDigitalUtil.compareDoubleStr(type_version, curVersion) == 1) {
                    b = true;
                }
            }
        }

        return b;
    }


    /**
     * True when any pending firmware has flag "1"; the temporary list only gathers those beans to
     * check whether it is empty.
     */
    public boolean isForceUpgrade() {
        List<FirmwareUpdateBean> quickUpgradeList = new ArrayList<>();
        if(mUpdateList == null || mUpdateList.size() == 0){
            return false;
        }

        for(FirmwareUpdateBean firmwareUpdateBean: mUpdateList){
            if(firmwareUpdateBean.getFlag().equals("1")){
                quickUpgradeList.add(firmwareUpdateBean);
            }
        }

        if(quickUpgradeList.size() > 0){
            return true;
        }else{
            return false;
        }
    }
}
