/*
 * Records flight telemetry while the aircraft is unlocked, writes it to a CSV file when the
 * aircraft locks, and uploads stored CSV files to a server. onHandleIntent runs on the
 * IntentService worker thread and handles one intent at a time. For RECORD_LOG, createLogWriter
 * prunes old files and opens a new writer, then record() fills flightLogList once per second from
 * the GlobalVariable and GlobalVariableTest statics. For UPLOAD_LOG, every file found under PATH,
 * oldest first, is handed to uploadLogFile on the main thread, and each file is deleted once the
 * server answers with error 0. Because intents are handled in sequence, an upload intent waits
 * until a running recording ends.
 */
package com.evralix.server;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.csvreader.CsvWriter;
import com.evralix.GlobalVariableTest;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.util.FileUtils;
import com.evralix.util.MD5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightLogRecordService extends IntentService {

    public static final String TAG = "FlightLogRecordService";
    /**
     * Action string matched in onHandleIntent to start a recording.
     */
    public static final String RECORD_LOG = "record_log";
    /**
     * Action string matched in onHandleIntent to upload the stored files.
     */
    public static final String UPLOAD_LOG = "upload_log";
    /**
     * Prefix that uploadLogFile joins to the file name before hashing it into the request token.
     */
    public static final String UPLOAD_TOKEN = "UPLOAD_TOKEN_SALT";

    /**
     * Opened by createLogWriter for each recording and closed at the end of record(), so it only
     * belongs to the current recording.
     */
    private CsvWriter csvWriter;
    /**
     * Buffer of rows, one per second, cleared at the start of each recording and written out only
     * when the aircraft locks.
     */
    private List<String[]> flightLogList = new ArrayList<>();
    /**
     * Single directory used to write new logs, to prune old ones and to list files for upload.
     */
    public static final String PATH = GduConfig.BaseDirectory + "/" + GduConfig.TempFileName + "/FlightLog";
    /**
     * Created fresh for each upload intent and used by the posts that uploadLogFile makes.
     */
    private AsyncHttpClient client;

    /**
     * Column titles written as the first CSV row; rows are written by position, so their order
     * must follow the order of the content array in record().
     */
    private static String[] HEADER ={
            "时间date","飞机当前纬度drone_longitude","飞机当前经度drone_latitude","目标点经度target_longitude","目标点纬度target_latitude"
            ,"航向角heading_angle","当前搜星数satellite_number","年year","月month","日day","时hour","分minute","秒second","已上传总航点数量uploaded_map_points"
            ,"方向舵target_rudder","副翼（横滚）target_ailerons","升降舵（俯仰）target_elevator","油门target_throttle","方向舵real_rudder"
            ,"副翼real_ailerons","升降舵real_elevator","油门real_throttle","滤波后_Y向速度y_velocity","x_MAG"
            ,"版本索引号低位versionIndex_low","油门中throttle_when_hovering","离起飞点距离(高位)homePoint_distance_high"
            ,"地面站ZMAG显示低位，地向速度z_MAG_low","当前离地气压高度ground_height","GPSgps_x_velocity","离起飞点距离(低位)homePoint_distance_low"
            ,"电量百分数power_percetage","晃动系数sloshing_coefficient","档位信息gear_mode","震动范围vibration_range"
            ,"温度temperature","右向加速度left_right_acceleration","后向加速度forward_backward_acceleration"
            ,"俯仰角度（飞机）pitch_angel","横滚角度（飞机）roll_angel","飞控电压值voltage","下向加速度up_down_acceleration"
            ,"当前任务编号（飞往哪个点）map_point_index","飞行状态 - 当前的控制状态control_status","总飞行时间totoal_flight_duration","遥控器报警标志alarm_flag"
            ,"滤波后_D向速度（高位）d_velocity_high","地面站YMAG显示低位y_MAG_low","地面站YMAG显示高位y_MAG_high","地面站ZMAG显示高位z_MAG_high"
            ,"滤波后_X向速度（高位）x_velocity_high","设定的目标高度target_height","版本索引号高位versionIndex_high","磁航向magnetic_heading","滤波后_D向速度（低位）d_velocity_low"
            ,"起飞时间takeOff_duration","云台状态gimbal_status","滤波后_X向速度（低位）x_velocity_low","GPSgps_y_velocity","版本号version_code"
            ,"电机状态unlock_status","飞行状态：flight_status"
            ,"定位方式locationed_type","返航状态return_home_status","返航经度return_home_longitude"
            ,"返航纬度return_home_latitude","返航高度return_home_height","光流置信度optical_confidence_level","最大飞行速度max_velocity","自检列表self_test_status"
            ,"虚拟云台俯仰角visual_gimabl_pitch","稳像开关EIS_switch","X轴晃动系数sloshing_coefficient_x","Y轴晃动系数sloshing_coefficient_y"
            ,"Z轴晃动系数sloshing_coefficient_z","气压高度（高字节）barometric_height_high","气压高度（低字节）barometric_height_low"
            ,"超声高度（高字节）ultrasonic_height_high","超声高度（低字节）ultrasonic_height_low","velx光流optical_velocity_x","vely光流 optical_velocity_y"
            ,"光流置信度optical_confidence_level_0_1","GPS置信度gps_confidence","融合东向速度mix_velocity_east","融合北向速度mix_velocity_north"
            ,"Z方向震动系数vibration_coefficient_z","X方向晃动范围vibration_coefficient_x","Y方向晃动范围vibration_range_y"
            ,"Z方向晃动范围vibration_range_z","目标环绕中测距距离target_surround_distance","飞机降落原因数据flight_reason_leading","GPS航向gps_heading"
            ,"方向舵原始数据raw_rudder","副翼原始数据raw_ailerons","升降舵原始数据raw_elevator","油门原始数据raw_throttle"
            ,"飞机返航原因数据flight_reason_return_home","飞机锁电机原因数据flight_reason_lock","卡尔曼融合次数calman_fusion_frequency"
            ,"竖向acc动态偏差ertical_acceleration_deviation","滤波后的垂直方向位移EKF2","光流纹理optical_texture","当前经度longitude_int_value"
            ,"当前纬度latitude_int_value","最大磁原始数据magnetic_raw","最大磁校准数据magnetic_calibration","在警示区中距离禁飞区的最近距离alert_to_no_takeOff_distance"
            ,"其他falg_001","其他falg_002"};

    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public FlightLogRecordService() {
        super("FlightLogRecordService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any action other than the two constants matches no case, so the intent is ignored.
        switch (intent.getAction()) {
            case RECORD_LOG:
                // 执行保存日志操作
                flightLogList.clear();
                // Opening the writer first makes the file name carry the recording's start time
                // and prunes old files before the new one is added.
                csvWriter = createLogWriter();
                record();
                break;
            case UPLOAD_LOG:
                // 执行上传操作
                Handler handler = new Handler(getMainLooper());
                client = new AsyncHttpClient();
                Log.d(TAG, "------start upload flight log------");
                // Sorted oldest first, so the runnables are posted and the uploads started in that
                // order.
                List<File> fileSort = getFileSort(PATH);
                Log.d(TAG, "------共有" + fileSort.size() + "个日志文件需要上传------");
                for (final File file : fileSort) {
                    // 上传到服务器
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // If the file cannot be opened, only the stack trace is printed,
                                // and the file stays in PATH for the next upload intent.
                                uploadLogFile(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Blocks the worker thread, taking one snapshot of the globals per pass until planeHadLock
     * turns true, and then writes the header and all buffered rows. Nothing reaches the disk
     * before the lock, so rows that are still buffered when the process ends are lost.
     */
    private void record() {
        // 每秒保存一次日志
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);   //日期格式化
        // The flag is read again on every pass; if it is already true when recording starts, no
        // rows are added and the file holds only the header.
        while (!GlobalVariable.planeHadLock) {
            // Values are turned into strings, and most of them are first cast to int, which drops
            // fractions, so 12.7 becomes "12". The timestamp column gets a trailing "#".
            String[] content = {formatter.format(new Date()) + "#", "" + GlobalVariable.GPS_Lon, "" + GlobalVariable.GPS_Lat,
                    "" + GlobalVariableTest.targetLon,"" + GlobalVariableTest.targetLan, "" + (int) GlobalVariable.planeAngle, "" + GlobalVariable.satellite_drone,
                    "" + (int) GlobalVariableTest.year, "" + (int) GlobalVariableTest.month, "" + (int) GlobalVariableTest.day,
                    "" + (int) GlobalVariableTest.hour, "" + (int) GlobalVariableTest.minute, "" + (int) GlobalVariableTest.second,
                    "" + (int) GlobalVariableTest.updatePlanPoints,
                    "" + (int) GlobalVariableTest.controlOrientation, "" + (int) GlobalVariableTest.controlRoll, "" + (int) GlobalVariableTest.controlPitch, "" + (int) GlobalVariableTest.controlThrottle,
                    "" + (int) GlobalVariableTest.realOrientation, "" + (int) GlobalVariableTest.realRoll, "" + (int) GlobalVariableTest.realPitch, "" + (int) GlobalVariableTest.realThrottle,
                    "" + (int) GlobalVariableTest.y_velocity,"" + (int) GlobalVariableTest.x_MAG,"" + (int) GlobalVariableTest.versionIndex_low,
                    "" + (int) GlobalVariableTest.hoverThrottle,"" + (int) GlobalVariableTest.distanceHeight_high,"" + (int) GlobalVariableTest.z_MAG_low,
                    "" + GlobalVariable.height_drone,"" + (int) GlobalVariable.GPS_VELX,"" + (int) GlobalVariableTest.distanceHeight_low,
                    "" + (int) GlobalVariable.power_drone,"" + (int) GlobalVariable.Shaking,"" + (int) GlobalVariable.gearMode,"" + (int) GlobalVariable.Shock,
                    "" + (int) GlobalVariable.DroneTemp,"" + (int) GlobalVariableTest.AccelerationRight,"" + (int) GlobalVariableTest.AccelerationBack,
                    "" + GlobalVariable.pitchAngle,"" + GlobalVariable.rollAngle,"" + GlobalVariable.FlyControlV,"" + (int) GlobalVariableTest.AccelerationDown,
                    "" + (int) GlobalVariableTest.currentPlanPoint,"" + (int) GlobalVariable.flyMode,"" + (int) GlobalVariableTest.AllFlyTime,"" + (int) GlobalVariableTest.alarmFlag,
                    "" + (int) GlobalVariableTest.d_velocity_high,"" + (int) GlobalVariableTest.y_MAG_low,"" + (int) GlobalVariableTest.y_MAG_high,
                    "" + (int) GlobalVariableTest.z_MAG_high,"" + (int) GlobalVariableTest.x_velocity_high,"" + (int) GlobalVariableTest.SetTargetHight,
                    "" + (int) GlobalVariableTest.versionIndex_high,"" + (int) GlobalVariableTest.magnetic_heading,"" + (int) GlobalVariableTest.d_velocity_low,
                    "" + (int) GlobalVariableTest.FlyTimeOnSky,"" + (int) GlobalVariableTest.gimbal_status,"" + (int) GlobalVariableTest.x_velocity_low,
                    "" + (int) GlobalVariable.GPS_VELY,"" + (int) GlobalVariable.version_code,"" + GlobalVariable.planeHadLock,"" + (int) GlobalVariable.droneFlyState,
                    "" + (int) GlobalVariable.locationed_type,"" + (int) GlobalVariable.backState,"" + GlobalVariableTest.backHomeLon,
                    "" + GlobalVariableTest.backHomeLan,"" + (int) GlobalVariable.backHeight,"" + GlobalVariableTest.OpticalFlowQuality,"" + GlobalVariableTest.DroneMaxSpeed,
                    ""+GlobalVariable.CheckSelfResult,"" + (int) GlobalVariableTest.visual_gimabl_pitch,"" + (int) GlobalVariableTest.HolderImgOff,
                    "" + (int) GlobalVariableTest.sloshing_coefficient_x,"" + (int) GlobalVariableTest.sloshing_coefficient_y,"" + (int) GlobalVariableTest.sloshing_coefficient_z,
                    "" + (int) GlobalVariableTest.barometric_height_high,"" + (int) GlobalVariableTest.barometric_height_low,"" + (int) GlobalVariableTest.ultrasonic_height_high,
                    ""+ (int) GlobalVariableTest.ultrasonic_height_low,""+ (int) GlobalVariableTest.optical_velocity_x,""+ (int) GlobalVariableTest.optical_velocity_y,
                    "" + (int) GlobalVariableTest.optical_confidence_level_0_1,""+ (int) GlobalVariableTest.gps_confidence,""+ (int) GlobalVariableTest.mix_velocity_east,
                    ""+ (int) GlobalVariableTest.mix_velocity_north,""+ (int) GlobalVariableTest.vibration_coefficient_z,""+ (int) GlobalVariableTest.vibration_coefficient_x,
                    ""+ (int) GlobalVariableTest.vibration_range_y,""+ (int) GlobalVariableTest.vibration_range_z,""+ (int) GlobalVariableTest.target_surround_distance,
                    ""+ (int) GlobalVariableTest.DroneLandWhy,""+ GlobalVariableTest.gps_heading,""+ (int) GlobalVariableTest.raw_rudder,
                    ""+ (int) GlobalVariableTest.raw_ailerons,""+ (int) GlobalVariableTest.raw_elevator,""+ (int) GlobalVariableTest.raw_throttle,
                    ""+ (int) GlobalVariableTest.DroneBackWhy,""+ (int) GlobalVariableTest.flight_reason_lock,""+ (int) GlobalVariableTest.calman_fusion_frequency,
                    ""+ GlobalVariableTest.ertical_acceleration_deviation, ""+ GlobalVariableTest.EKF2,""+GlobalVariableTest.optical_texture,""+GlobalVariable.latitude,
                    ""+GlobalVariable.longitude,""+(int) GlobalVariableTest.magnetic_raw,""+(int) GlobalVariableTest.magnetic_calibration,
                    ""+(int) GlobalVariableTest.alert_to_no_takeOff_distance,""+(int)GlobalVariableTest.falg_001,""+(int)GlobalVariableTest.falg_002
            };

            // Because the test is <= 9000, the list grows to 9001 rows. After that, each new row
            // removes the oldest, so the size stays at 9001, about two and a half hours of the
            // latest data at one row per second.
            if (flightLogList.size() <= 9000) {
                flightLogList.add(content);
            } else {
                // 移除第一条
                flightLogList.remove(0);
                flightLogList.add(content);
            }
            try {
                // Each pass takes the snapshot time plus one second, so rows are spaced a little
                // more than a second apart. An interrupt is only printed and the loop goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 飞机已锁定，保存到文件
        try {
            Log.d(TAG, "------stop record flight log------");
            // The header goes in once, before the buffered rows, so it is always the file's first
            // line.
            csvWriter.writeRecord(HEADER);
            for (String[] record: flightLogList) {
                csvWriter.writeRecord(record);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when a write throws.
            csvWriter.close();
        }
    }

    /**
     * Removes the oldest log if ten or more exist, makes sure PATH exists, and returns a writer
     * for a new file named after the serial and the current time.
     */
    private CsvWriter createLogWriter() {
        List<File> fileSort = getFileSort(PATH);
        // Only one file is deleted per call. With exactly ten files, nine remain and the new one
        // brings the count back to ten; with more than ten, the count only drops by one per
        // recording.
        if (fileSort.size() >= 10) {
            // 最多保存10个文件
            File file = fileSort.get(0);
            file.delete();
        }

        // The pattern gives 14 digits down to the second, so the path looks like PATH/<SN>_<14
        // digits>.csv.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date();
        String curTime = sdf.format(curDate);
        String filePath = PATH + "/" + GlobalVariable.SN + "_" + curTime + ".csv";
        // mkdir creates only the last directory in the path, so the parent directories must
        // already exist.
        if (!FileUtils.isFileExist(PATH)) {
            File  file =new File(PATH);
            file.mkdir();

        }

        // Comma-separated, and encoded as GBK so that the Chinese header text is stored in that
        // charset.
        return new CsvWriter(filePath, ',', Charset.forName("GBK"));
    }


    // 对应目录下的文件按时间排序
    public static List<File> getFileSort(String path) {
        // Collects every regular file below path, subfolders included, and sorts them by
        // modification time with the oldest first.
        List<File> list = getFiles(path, new ArrayList<File>());
        if (list != null && list.size() > 0) {
            // Equal times compare as 0, and Collections.sort is stable, so such files keep the
            // order they were listed in.
            Collections.sort(list, new Comparator<File>() {
                public int compare(File file, File newFile) {
                    if (file.lastModified() < newFile.lastModified()) {
                        return -1;
                    } else if (file.lastModified() == newFile.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return list;
    }

    // 对应目录下的所有文件
    public static List<File> getFiles(String realPath, List<File> files) {
        // Adds files to the list passed in and returns that same list. A path that is not a
        // directory adds nothing, so a missing PATH yields an empty list.
        File realFile = new File(realPath);
        if (realFile.isDirectory()) {
            File[] subFiles = realFile.listFiles();
            for (File file : subFiles) {
                if (file.isDirectory()) {
                    // The recursive call fills the same list, so files from nested folders end up
                    // alongside the top-level ones.
                    getFiles(file.getAbsolutePath(), files);
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private File curUploadingFile;

    /**
     * Posts the file as a multipart request with a token and a name field. The local copy is
     * deleted only when the JSON reply has error equal to 0, so any other outcome leaves it for a
     * later upload intent.
     */
    private void uploadLogFile(final File file) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        // token 用上传字符串和文件名称共同生成
        params.put("token", MD5Util.stringToMD5(UPLOAD_TOKEN + file.getName()));
        // Putting the file here is what can throw FileNotFoundException, before any request is
        // sent.
        params.put("uploadfile", file);
        params.put("name", "uploadfile");
        Log.d(TAG, "Uploading file---->" + file.getName());
        client.post(WebUrlConfig.BASEURL + "/api/other/file_upload", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The reply bytes are decoded with the platform's default charset.
                String result = new String(response);
                try {
                    JSONObject body = new JSONObject(result);
                    // getInt throws JSONException if the key is missing or not a number; that is
                    // caught below, and the file is kept.
                    int error = body.getInt("error");
                    // A nonzero error leaves the file in PATH, so the next UPLOAD_LOG tries it
                    // again.
                    if (error == 0) {
                        // 上传成功，删除本地文件
                        Log.d(TAG, "------上传文件成功，删除本地日志文件------");
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request does nothing, and the file stays on disk for the next upload.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }

        });
    }
}
