/*
 * Static store for the drone's raw diagnostic readings, grouped by subsystem; nothing is
 * instantiated and every member is a class field. The status-frame parsers write each field as the
 * frame carries it, and readers pick the values up with no locking or ordering between writer and
 * reader. Several readings arrive as separate high and low byte fields and stay split here;
 * nothing in this class joins them. Every field is zero or false until the first frame arrives,
 * except autoChangeBite, which starts at 1.
 */
package com.evralix;

/**
 * 测试数据: the drone's raw debug values (flight controller, sensors, sticks, link) as the status
 * frames report them. They are shown on the debug screens and written to the flight log; only
 * a few of them (gimbal_status, BinocularErr, DroneFirmwareVersion, updatePlanPoints) steer the
 * app. The settings at the end (autoChangeBite, isOpenLocalCacheMedia, isRotate180) are chosen
 * on the setting screens.
 */
public class GlobalVariableTest {

    // ------------------------------------------------------------------ 时间
    public static byte year;
    /**
     * Each date and time part is one byte as the frame gives it, so year can hold at most 127 and
     * cannot carry a full four-digit year.
     */
    public static byte month;
    public static byte day;
    public static byte hour;
    public static byte minute;
    public static byte second;

    // ------------------------------------------------------------------ 飞控
    /** Flight-controller version: main * 100 + sub. */
    public static int DroneFirmwareVersion;
    public static byte versionIndex_high;
    public static byte versionIndex_low;
    public static byte csIsLastVersion;
    /**
     * These are shorts, so they top out at 32767 in whatever unit the frame uses.
     */
    public static short AllFlyTime;
    public static short FlyTimeOnSky;
    public static byte currentPlanPoint;
    /** Number of route points the drone holds; 0x63 while none are stored. */
    public static byte updatePlanPoints;
    public static byte alarmFlag;
    public static byte DroneBackWhy;
    public static byte DroneLandWhy;
    public static byte flight_reason_lock;
    public static byte falg_001;
    public static byte falg_002;
    public static byte fuseSpeed;
    public static byte requestAGPS;
    public static byte calman_fusion_frequency;
    public static float EKF2;
    public static float ertical_acceleration_deviation;
    public static int DroneMaxSpeed;
    public static short SetTargetHight;
    /**
     * A float keeps about seven significant digits, so coordinates in degrees keep only about five
     * decimal places here; the same holds for backHomeLan and backHomeLon.
     */
    public static float targetLan;
    public static float targetLon;
    public static byte target_surround_distance;
    public static byte alert_to_no_takeOff_distance;
    public static short NearestDistanceOfNoFly;

    // ------------------------------------------------------------------ 返航点 / 云台状态
    public static float backHomeLan;
    public static float backHomeLon;
    public static byte backHomeState;
    /** Home-point state; 1 and 2 mean a home point is being or has been recorded. */
    public static byte gimbal_status;
    public static byte HolderImgOff;
    public static short visual_gimabl_pitch;

    // ------------------------------------------------------------------ 速度 / 加速度
    public static short AccelerationRight;
    public static short AccelerationBack;
    public static short AccelerationDown;
    public static short GPS_velD;
    public static byte x_velocity_high;
    public static byte x_velocity_low;
    public static short y_velocity;
    public static byte d_velocity_high;
    public static byte d_velocity_low;
    public static short mix_velocity_east;
    public static short mix_velocity_north;

    // ------------------------------------------------------------------ 高度
    public static byte isBarometer;
    public static byte barometric_height_high;
    public static byte barometric_height_low;
    public static byte ultrasonic_height_high;
    public static byte ultrasonic_height_low;
    public static byte distanceHeight_high;
    public static byte distanceHeight_low;
    public static byte locationUltrasonic;

    // ------------------------------------------------------------------ 光流 / 视觉
    public static int OpticalFlowQuality;
    public static int optical_texture;
    public static short optical_velocity_x;
    public static short optical_velocity_y;
    public static byte optical_confidence_level_0_1;
    /** Binocular vision state: 0 normal, 27 to 30 not calibrated. */
    public static byte BinocularErr;

    // ------------------------------------------------------------------ GPS / 磁力计
    public static byte gps_confidence;
    public static float gps_heading;
    public static short magnetic_heading;
    public static short magnetic_calibration;
    public static byte magnetic_raw;
    public static short x_MAG;
    public static byte y_MAG_high;
    public static byte y_MAG_low;
    public static byte z_MAG_high;
    public static byte z_MAG_low;

    // ------------------------------------------------------------------ 振动
    public static byte vibration_coefficient_x;
    public static byte vibration_coefficient_z;
    public static byte vibration_range_y;
    public static byte vibration_range_z;
    public static byte sloshing_coefficient_x;
    public static byte sloshing_coefficient_y;
    public static byte sloshing_coefficient_z;

    // ------------------------------------------------------------------ 摇杆
    public static byte controlThrottle;
    public static byte controlOrientation;
    public static byte controlPitch;
    public static byte controlRoll;
    public static byte realThrottle;
    public static byte realOrientation;
    public static byte realPitch;
    public static byte realRoll;
    public static byte hoverThrottle;
    public static short raw_throttle;
    public static short raw_rudder;
    public static short raw_ailerons;
    public static short raw_elevator;

    // ------------------------------------------------------------------ 链路
    public static byte wifiQuality;
    public static byte noiseQuality;
    public static byte rcHadGetPreView;
    /** Image-link packets and bytes received over USB. */
    public static int num_GetImgChannel;
    public static long length_GetImgChannel;
    public static int receiverDataLength;
    public static int addDataQueueErrAndSize;

    // ------------------------------------------------------------------ 设置
    /** Bit-rate step sent with setCurrentBitValue: 1, -8 or -10. */
    public static int autoChangeBite = 1;
    /** Also write the live video to a local file. */
    public static boolean isOpenLocalCacheMedia;
    /** Show the screen turned by 180 degrees. */
    public static boolean isRotate180;
}
