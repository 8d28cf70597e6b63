/*
 * Keeps the no-fly zone list for the map screens and keeps its data file current. init registers
 * for EventBus events and starts a background thread. That thread parses the zone file from
 * storage, or from the bundled raw resource, then asks the server for a newer file and downloads
 * it beside the current one. A later connection event with a download pending swaps in the new
 * file and starts an upload service, and a successful upload event stores the new version and
 * re-parses the list. loadNoFlyZones filters the list by distance and validity time for a map
 * position, using the instance as a lock shared with parsing.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.evralix.beans.NoFlyZoneBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.event.EventConnState;
import com.evralix.event.EventNoFlyZoneUpload;
import com.evralix.flightrecord.utils.GPSTranslateGuide;
import com.evralix.pro2.R;
import com.evralix.server.DownLoadAGPSService;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.HttpUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.YhLog;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 禁飞区辅助类，进行一些与禁飞区相关的操作
 */
public class NoFlyZoneHelper {

    public static final String TAG = "NoFlyZoneHelper";

    /**
     * Preference keys: the first holds the downloaded file's name; the second is a flag set when a
     * download finishes and cleared after a successful upload.
     */
    public static final String NEW_NFZ_NAME = "newNFZName";
    public static final String NFZ_HAS_NEW = "nfzHasNew";

    /**
     * Directory for both the active file, named nfz, and downloaded files named nfz-version-code.
     */
    private final String PATH = GduConfig.BaseDirectory + "/" + GduConfig.TempFileName;// 禁飞区文件保存路径
    /**
     * 100 × 1000 = 100000 metres, the unit returned by both distance calls used in the filters.
     */
    public static final float DEFAULT_NO_FLY_ZONE_SEARCH_RANGE = 100 * 1000;// 默认的查找范围
    private Context mContext;

    private List<NoFlyZoneBean> mNoFlyZoneList = new ArrayList<>();// 禁飞区所有内容
    private List<NoFlyZoneBean> mFilteredZones = new ArrayList<>();// 搜索范围内所有在有效期内的禁飞区
    /**
     * Typed as Object so it can hold either overload's LatLng; a cached result is reused only when
     * the new position equals this one.
     */
    private Object mFilteredLocation;// mFilteredZones 对应的搜索位置

    private static NoFlyZoneHelper instance;

    private NoFlyZoneHelper() {

    }

    /**
     * Created on the first call and shared afterwards, so the parsed list and the filter cache
     * live for the whole process.
     */
    public static NoFlyZoneHelper getInstance() {
        if (instance == null) {
            instance = new NoFlyZoneHelper();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // Registration is what lets connDrone and uploadNFZ receive their events.
        EventBus.getDefault().register(this);
        // Parsing only when the list is empty keeps repeated init calls from appending the same
        // zones twice.
        if (mNoFlyZoneList.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Parsing runs before the update check on the same thread, so the list is
                    // filled from the current file before any download begins; both run off the
                    // calling thread because one reads files and the other makes a network
                    // request.
                    parseData();
                    checkNoFlyZone();
                }
            }).start();
        }
    }

    /**
     * 解析禁飞区文件（小端模式）：前4个字节为禁飞区总数；
     * 每条记录为1个字节类型、4个字节纬度、4个字节经度（均为*10^7）和2个字节短整型数据，
     * 类型为3时另有4个字节开始时间和4个字节结束时间
     */
    private synchronized void parseData() {
        // The method holds the instance lock, so loadNoFlyZones waits until the list is complete;
        // any exception, such as a buffer shorter than the count promises, is printed, and the
        // zones added before it stay in the list.
        try {
            byte[] buf;
            File f = new File(PATH + "/nfz");
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                buf = new byte[(int) f.length()];
                fis.read(buf);
                fis.close();
            } else {
                Log.e(TAG, "-----sd中不存在，加载默认禁飞区文件-----");
                // Fallback used while no downloaded file has been moved into place.
                InputStream inputStream = mContext.getResources().openRawResource(R.raw.nfz);
                buf = new byte[inputStream.available()];
                inputStream.read(buf);
                inputStream.close();
            }
            // 下标从0开始，取前面4个字节
            int size = ByteUtilsLowBefore.byte2Int(buf, 0);// 禁飞区圆柱总数
            int startIndex;
            // pointSize is the read offset and starts after the 4-byte count. A type 3 record
            // takes 1 + 4 + 4 + 2 + 4 + 4 = 19 bytes and any other type takes 11. So for a first
            // record of another type at offset 4, latitude is read at 5, longitude at 9 and the
            // short at 13, and the next record starts at 15.
            int pointSize = 4;
            for (int i = 0; i < size; i++) {
                // The type byte is only tested, never stored; pointSize++ steps past it in either
                // branch.
                if (buf[pointSize] == 3) {
                    pointSize++;

                    // Coordinates are stored as integers scaled by 10^7, so a raw 399042000
                    // becomes 39.9042 degrees.
                    startIndex = pointSize;
                    pointSize += 4;
                    // 计算航点经纬度坐标
                    double lat = ByteUtilsLowBefore.byte2Int(buf,
                            startIndex)
                            / Math.pow(10.0, 7.0);

                    startIndex = pointSize;
                    pointSize += 4;
                    double lon = ByteUtilsLowBefore.byte2Int(buf,
                            startIndex)
                            / Math.pow(10.0, 7.0);

                    startIndex = pointSize;
                    pointSize += 2;
                    short des = ByteUtilsLowBefore.byte2short(buf, startIndex);

                    long startTime;
                    long endTime;
                    startIndex = pointSize;
                    pointSize += 4;
                    // Masking with 0xFFFFFFFFL reads the 32-bit time as unsigned, so a raw -1
                    // becomes 4294967295 rather than a negative number; these values are later
                    // compared with the current time in seconds.
                    startTime = ByteUtilsLowBefore.byte2Int(buf, startIndex)
                            & 0x0FFFFFFFFL;

                    startIndex = pointSize;
                    pointSize += 4;
                    endTime = ByteUtilsLowBefore.byte2Int(buf, startIndex)
                            & 0x0FFFFFFFFL;

                    mNoFlyZoneList.add(new NoFlyZoneBean(lat, lon, des,
                            startTime, endTime));
                } else {
                    pointSize++;
                    startIndex = pointSize;
                    pointSize += 4;
                    double lat = ByteUtilsLowBefore.byte2Int(buf,
                            startIndex)
                            / Math.pow(10.0, 7.0);
                    startIndex = pointSize;
                    pointSize += 4;
                    double lon = ByteUtilsLowBefore.byte2Int(buf,
                            startIndex)
                            / Math.pow(10.0, 7.0);
                    startIndex = pointSize;
                    pointSize += 2;
                    short des = ByteUtilsLowBefore.byte2short(buf, startIndex);
                    // Records of other types carry no time fields in the file, so the shorter
                    // constructor is used.
                    mNoFlyZoneList.add(new NoFlyZoneBean(lat, lon, des));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 地图界面加载禁飞区
     */
    public void loadNoFlyZones(LatLng latLng, OnNFZListener listener) {
        new Thread(new Runnable() {
            public void run() {
              synchronized (NoFlyZoneHelper.this) {
                // The cache is used only when the last result was non-empty and the position is
                // equal, so an empty result is always recomputed; listeners receive a copy, so
                // clearing mFilteredZones later does not change a list already handed out.
                if (mFilteredZones.size() != 0 && mFilteredLocation != null && mFilteredLocation.equals(latLng)) {
                    listener.loadSuccess(new ArrayList<>(mFilteredZones));
                    return;
                }
                // Seconds, to match the unit of the start and end times read from the file.
                long currentTimeSeconds = System.currentTimeMillis() / 1000;
                LatLng location = latLng;
                mFilteredZones.clear();
                for (NoFlyZoneBean bean : mNoFlyZoneList) {
                    if (bean == null) {
                        continue;
                    }
                    // File coordinates pass through GPSTranslateGuide.transform2Mars before the
                    // distance from the AMap position is measured, while the Google overload
                    // measures against them unchanged.
                    if (AMapUtils.calculateLineDistance(location,
                            GPSTranslateGuide.transform2Mars(bean.getLatitude(),
                                    bean.getLongitude())) <= DEFAULT_NO_FLY_ZONE_SEARCH_RANGE
                            && bean.getStartTime() <= currentTimeSeconds
                            && currentTimeSeconds <= bean.getEndTime()) {
                        mFilteredZones.add(bean);
                    }
                }
                mFilteredLocation = latLng;
                // The listener is called on this worker thread, not on the main thread.
                listener.loadSuccess(new ArrayList<>(mFilteredZones));
              }
            }
        }).start();
    }

    /**
     * 地图界面加载禁飞区
     */
    public void loadNoFlyZones(com.google.android.gms.maps.model.LatLng latLng, OnNFZListener listener) {
        new Thread(new Runnable() {
            public void run() {
              synchronized (NoFlyZoneHelper.this) {
                if (mFilteredZones.size() != 0 && mFilteredLocation != null && mFilteredLocation.equals(latLng)) {
                    listener.loadSuccess(new ArrayList<>(mFilteredZones));
                    return;
                }
                long currentTimeSeconds = System.currentTimeMillis() / 1000;
                com.google.android.gms.maps.model.LatLng location = latLng;
                float[] distance = new float[3];
                mFilteredZones.clear();
                for (NoFlyZoneBean bean : mNoFlyZoneList) {
                    // A null position skips every zone, so the listener gets an empty list and the
                    // stored position becomes null.
                    if (bean == null || location == null) {
                        continue;
                    }
                    // distance[0] receives the distance in metres; the other two slots receive
                    // bearings.
                    Location.distanceBetween(location.latitude, location.longitude,
                            bean.getLatitude(), bean.getLongitude(), distance);
                    if (distance[0] <= DEFAULT_NO_FLY_ZONE_SEARCH_RANGE
                            && bean.getStartTime() <= currentTimeSeconds
                            && currentTimeSeconds <= bean.getEndTime()) {
                        mFilteredZones.add(bean);
                    }
                }
                mFilteredLocation = latLng;
                listener.loadSuccess(new ArrayList<>(mFilteredZones));
              }
            }
        }).start();
    }

    /**
     * 联网搜索新的禁飞区
     */
    private int checkNoFlyZone() {
        String result;
        JSONObject obj;
        String version, versionCode, url;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("project", "3");
            params.put("type", "3");
            // Queries the update endpoint with project and type both set to 3; an empty reply ends
            // the check.
            result = HttpUtil.sendPost(
                    WebUrlConfig.BASEURL + "/api/other/file_update", params);
            YhLog.LogE("result=" + result);
            if (TextUtils.isEmpty(result)) {
                return -1;
            }
            try {
                obj = new JSONObject(result);
                // error 0 means success. The server's version_code is compared as an integer with
                // the stored NFZ_VERSION_CODE, which counts as 0 when nothing is stored yet. For
                // example, server "12" against stored "11" starts a download, while "11" against
                // "11" does not.
                if (obj.getInt("error") == 0) {
                    JSONObject data = obj.getJSONObject("data");
                    version = data.getString("version");
                    versionCode = data.getString("version_code");
                    url = data.getString("download_file");
                    int localVC = 0;
                    if (!SPUtils.getString(mContext, GduConfig.NFZ_VERSION_CODE).equals("")) {
                        localVC = Integer.parseInt(SPUtils.getString(mContext, GduConfig.NFZ_VERSION_CODE));
                    }
                    if (Integer.parseInt(versionCode) > localVC) {
                        updateNoFlyZone(url, version, versionCode);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is returned on every path, so the result does not tell whether a download started.
        return -1;
    }

    /**
     * 去网上下载新的禁飞区
     */
    public void updateNoFlyZone(String url, final String version, final String versionCode) {
        // The new file is saved in the same directory as nfz under a name such as nfz-1.2-12 for
        // version 1.2 and code 12, so it does not replace the file in use until connDrone swaps
        // it.
        DownloadRequest request = NoHttp.createDownloadRequest(url, GduConfig.BaseDirectory + "/" + GduConfig.TempFileName,
                "nfz" + "-" + version + "-" + versionCode, true, false);
        NoHttp.newDownloadQueue().add(0, request, new DownloadListener() {
            @Override
            public void onDownloadError(int i, Exception e) {
                Log.e(TAG, "禁飞区文件下载失败！");
            }

            @Override
            public void onStart(int i, boolean b, long l, Headers headers, long l1) {

            }

            @Override
            public void onProgress(int i, int i1, long l) {

            }

            @Override
            public void onFinish(int i, String s) {
                // Only a finished download records the file name and sets the flag; an error
                // leaves both unchanged.
                SPUtils.put(mContext, NFZ_HAS_NEW, true);
                SPUtils.put(mContext, NEW_NFZ_NAME, "nfz" + "-" + version + "-" + versionCode);
            }

            @Override
            public void onCancel(int i) {

            }
        });
    }

    /**
     * 连接到飞机后更新本地禁飞区文件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void connDrone(EventConnState event) {
        // Runs on the main thread for every connection event, but acts only when connected and a
        // download is pending.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && SPUtils.getBoolean(mContext, NFZ_HAS_NEW)) {
            String determinePath = SPUtils.getString(mContext, NoFlyZoneHelper.NEW_NFZ_NAME);
            File oldNFZ = new File(GduConfig.BaseDirectory + "/" + GduConfig.TempFileName +
                    "/nfz");
            File newNFZ = new File(GduConfig.BaseDirectory + "/" + GduConfig.TempFileName +
                    "/" + determinePath);
            // After a successful rename the named file is gone, but the flag stays set until
            // uploadNFZ clears it, so a repeated connection event stops here.
            if (!newNFZ.exists()) {
                return;
            }
            // Deleting first frees the nfz name for the rename; the in-memory list is not reloaded
            // here, only in uploadNFZ.
            oldNFZ.delete();
            newNFZ.renameTo(oldNFZ); // 重命名后原文件被删除
            Intent intent = new Intent(mContext, DownLoadAGPSService.class);
            intent.setAction("uploadArea");
            mContext.startService(intent);
        }
    }

    /**
     * 更新本地禁飞区文件成功，更新成功后清空原有记录，读取新的记录
     */
    @Subscribe(threadMode = ThreadMode.MainThread, priority = 1)
    public void uploadNFZ(EventNoFlyZoneUpload eventNoFlyZoneUpload) {
        // Priority 1 puts this subscriber ahead of default-priority subscribers for the same
        // event; only status 1 is handled.
        if (eventNoFlyZoneUpload.status == 1) {
            String determinePath = SPUtils.getString(mContext, NoFlyZoneHelper.NEW_NFZ_NAME);
            // The stored name is split on '-': nfz-1.2-12 gives version 1.2 and code 12, which
            // checkNoFlyZone later compares; this relies on neither part containing '-'.
            SPUtils.put(mContext, GduConfig.NFZ_VERSION, determinePath.split("-")[1]);
            SPUtils.put(mContext, GduConfig.NFZ_VERSION_CODE, determinePath.split("-")[2]);
            SPUtils.put(mContext, NFZ_HAS_NEW, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The reload takes the same lock as filtering, and clearing mFilteredLocation
                    // forces the next loadNoFlyZones to filter the new list even for an unchanged
                    // position.
                    synchronized (NoFlyZoneHelper.this) {
                        mNoFlyZoneList.clear();
                        parseData();
                        mFilteredLocation = null;
                    }
                }
            }).start();
        }
    }

    public interface OnNFZUpdateListener {
        void onUpdateSuccess(List<NoFlyZoneBean> noFlyZones);

        void onUpdateFailed();
    }

    /**
     * loadSuccess receives the filtered zones on a worker thread, as a copy the caller may keep.
     */
    public interface OnNFZListener {
        void loadSuccess(List<NoFlyZoneBean> noFlyZones);

        void loadFailed();
    }
}
