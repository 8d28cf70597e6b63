/*
 * Checks on a background thread whether the drone's current GPS position lies inside any active
 * zone returned by the server. If it does, a loop starts that posts flight telemetry every 30
 * seconds while the connection stays up. initAndCheck must run first, because it stores the
 * account email and nickname that the loop sends. The singleton shares startTime and the upload
 * thread between the check and the loop, and a live upload thread is never duplicated.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.UserInfoDao;
import com.evralix.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 飞机上传数据到服务器 帮助类
 */

public class DroneInfoUploadHelper {
    public final static String TAG = "DroneInfoUploadHelper";

    private Context mContext;
    private String userEmail;//帐号邮箱
    private String userName;//帐号昵称
    /**
     * Created on the first getInstance call; every caller then shares this one copy, its user
     * fields and its upload thread.
     */
    private static DroneInfoUploadHelper instance;
    private Thread sendRecordThread = null;
    /**
     * Milliseconds at which the current upload loop started; set on a zone match and reset to 0
     * when the loop ends.
     */
    private long startTime;

    private DroneInfoUploadHelper() {
    }

    public static DroneInfoUploadHelper getInstance() {
        if (instance == null) {
            instance = new DroneInfoUploadHelper();
        }
        return instance;
    }

    public void initAndCheck(Context mContext) {
        this.mContext = mContext;
        UserInfoDao uid = new UserInfoDao();
        userEmail = uid.getUserInfoproperty("email");
        userName = uid.getUserInfoproperty("nickname");
        // The zone check does network I/O, so it runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkReportZone();//检测报备区
            }
        }).start();
    }

    // 连接期间每30秒上报一次飞行数据
    private Runnable sendRecordRun = new Runnable() {
        @Override
        public void run() {
            // The connection state is read once per pass, so the loop notices a disconnect only
            // after the current 30-second sleep.
            while (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                    Map<String, String> args = new HashMap<>();
                    args.put("date", System.currentTimeMillis()+ "");
                    args.put("height", GlobalVariable.height_drone + "");
                    args.put("speed", "-1");
                    args.put("platform", "android");
                    // Blank account fields are sent as "--".
                    args.put("contact", userEmail.equals("") ? "--" : userEmail);
                    args.put("username", userName.equals("") ? "--" : userName);
                    args.put("yaw", (int) GlobalVariable.HolderYAW + "");

                    args.put("drone_type", GlobalVariable.planType.getValue());
                    args.put("drone_id", GlobalVariable.SN);
                    // Whole seconds since the zone match; for example, a startTime 95,500 ms
                    // earlier gives "95".
                    args.put("flight_time", (System.currentTimeMillis() - startTime) / 1000 + "");

                    args.put("lng", GlobalVariable.GPS_Lon + "");
                    args.put("lat", GlobalVariable.GPS_Lat + "");

                    try {
                        Log.d(TAG, "WebUrlConfig.BASEURL---->" + WebUrlConfig.BASEURL);
                        Log.e("chenhao", "args---->" + args.toString());
                        String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/other/mps_send", args);
                        Log.e("chenhao", "send Record result ---> " + result);
                        Thread.sleep(30000);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            startTime = 0;
        }
    };

    private int checkReportZone() {
        int flag = -1;
        try {
            Map<String, String> args = new HashMap<>();
            // Seconds, not milliseconds, so it can be compared directly with each zone's start_at.
            long currentTime = System.currentTimeMillis() / 1000;
            args.put("start_at", currentTime + "");
            Log.d(TAG, "start_at----" + currentTime);
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/other/check_mps_send", args);
            Log.d(TAG, "result=" + result + "  WebUrlConfig.BASEURL-->" + WebUrlConfig.BASEURL);
            if (TextUtils.isEmpty(result)) {
                Log.e(TAG, "-----获取报备区失败-----");
                return -1;
            }
            JSONObject jo = null;
            try {
                jo = new JSONObject(result);
                int error = jo.getInt("error");
                // Only an error value of 0 counts as success; any other value skips all zones.
                if (error == 0) {
                    JSONArray jsonArray = jo.getJSONArray("data");
                    Log.d(TAG, "当前有报备区--->" + jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        long startatTime = jsonObject.getLong("start_at");
                        // A zone counts only once its start time has passed; for example, now 1000
                        // against start_at 900 qualifies, but against 1000 it does not.
                        if (currentTime > startatTime) {
                            // 报备区已开始生效
                            Log.d(TAG, "时间匹配");
                            float[] distances = new float[3];
                            Location.distanceBetween(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon, jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"), distances);
                            // Element 0 of the result is the distance in meters between the
                            // drone's position and the zone center.
                            final float distance = distances[0];
                            Log.d(TAG, "distance---->" + distance);
                            if (distance < jsonObject.getInt("radius")) {
                                //匹配到报备区
                                Log.d(TAG, "匹配到报备区");
                                // Checking isAlive keeps several matching zones, or a repeated
                                // check, from starting a second upload loop.
                                if (sendRecordThread == null || !sendRecordThread.isAlive()) {
                                    startTime = System.currentTimeMillis() ;
                                    sendRecordThread = new Thread(sendRecordRun);
                                    sendRecordThread.start();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The returned value is -1 on every path; the outcome shows only through the upload thread
        // being started.
        return flag;
    }
}
