/*
 * Global static state shared by every screen and by the link code, with no locking. Fields are
 * read and written directly. The drone part starts at the values that init() restores, and the
 * camera, capture and setting fields keep their start values until a screen changes them, because
 * init() leaves them alone. Some fields start at something other than zero on purpose: -1 for "not
 * known", true for planeHadLock, 100 for the ground arlink readings, and the ByrdT types, so a
 * screen that reads early still sees these values.
 */
package com.evralix.config;

import com.evralix.AlgorithmMark;
import com.evralix.drone.ControlHand;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.drone.WifiChannelBean;

import java.util.ArrayList;

/**
 * 全局变量: the app's shared state. The drone's status frames (GetDroneInfoHelper, FrameParseUtil,
 * the USB engines) write the drone part; screens read it. The camera, setting and boot flags are
 * written by the screens themselves.
 * <p>
 * -1 means "not known yet" for the values the screens test against -1 (position, satellites,
 * battery, distance, SPS/PPS index). init() puts the drone part back to those values; it runs at
 * start-up and each time the link goes up or down.
 */
public class GlobalVariable {

    /**
     * How the phone reaches the drone: none, the drone's own Wi-Fi, or the remote over USB.
     */
    public enum ConnType {
        /**
         * MGP03_NONE is the start value of connType, and init() does not change it.
         */
        MGP03_NONE,
        MGP03_WIFI,
        MGP03_RC_USB
    }

    // ------------------------------------------------------------------ 启动 / 连接
    /** Set by SplashActivity; screens started any other way go back to the splash. */
    public static boolean isNormalBoot;
    /**
     * Both start in their "none" state; init() does not reset them, so they keep whatever was last
     * written.
     */
    public static ConnStateEnum connStateEnum = ConnStateEnum.Conn_None;
    public static ConnType connType = ConnType.MGP03_NONE;
    public static boolean isConnDrone;
    /** 1 when the remote is connected over USB, 0 otherwise. */
    public static int RC_usb_hadConn;
    public static boolean isKuXin;
    public static boolean isRestartAoa;
    /** Local UDP ports for the data link and the image link; 0 until SplashActivity assigns them. */
    public static int UDPSOCKETPORT;
    public static int UDPSocketIMGPort;
    /** The drone answered no data for more than 2 s. */
    public static boolean wifiDelay;
    public static ArrayList<WifiChannelBean> channelBeenData;
    /** Pairing id sent to the remote (at least 7 bytes). */
    public static byte[] matchID;
    public static byte[] frame_contentBC;
    public static byte[] frame_contentBD;
    public static byte protocalVersion;

    // ------------------------------------------------------------------ 屏幕
    public static int screenWidth;
    public static int screenHeight;
    public static int screenRealHeight;

    // ------------------------------------------------------------------ 飞机类型 / 版本
    public static PlanType planType = PlanType.O2Plan_ByrdT;
    public static GimbalType gimbalType = GimbalType.ByrdT_None_Zoom;
    public static ControlHand controlHand = ControlHand.HAND_NONE;
    public static String SN;
    public static String planeVersion;
    public static short version_code;
    public static short flyVersion;
    public static short CEVersion;
    public static short CSVersion;
    public static short EISVersion;
    public static short faceVersion;
    public static short insertVersion;
    public static short trackVersion;
    public static short OpticalFlowVersion;
    public static short UltrasonicVersion;
    public static double gimbelVersion;
    public static byte factoryCode;
    public static byte bigVersion;
    public static byte smallVersion;
    public static long OTAVersion;
    public static boolean isNewOTAVersion;
    public static boolean isFirmwareUpdateShowing;
    public static String flyFirmwareMd5;
    public static String gimbalFirmwareMd5;
    public static String batterFirmwareMd5;
    public static String OTAFirmwareMd5;
    public static String AP12FirmwareMd5;

    // ------------------------------------------------------------------ 位置 / 姿态
    /** Drone position in degrees; -1 until known, 0 when the drone has no fix. */
    public static double GPS_Lat = -1;
    public static double GPS_Lon = -1;
    /** Last position where neither coordinate was 0; kept across init(). */
    public static double GPS_Lat_valid = -1;
    public static double GPS_Lon_valid = -1;
    public static double latitude;
    public static double longitude;
    /** Phone position in degrees * 10^7, sent with every heartbeat. */
    public static int LatPhone;
    public static int LonPhone;
    public static String countryCode;
    public static short GPS_VELX;
    public static short GPS_VELY;
    public static short GPSQuality;
    public static byte locationed_type;
    /**
     * This starts at -1; init() leaves it unchanged, so a reconnect keeps the last count until a
     * new one is reported.
     */
    public static int satellite_drone = -1;
    public static boolean droneIsIndoor;
    /** Height in cm. */
    public static int height_drone;
    /**
     * Unlike height_drone, this goes back to -1 rather than 0 in init(), so screens can show it as
     * unknown.
     */
    public static int flyDistance = -1;
    public static short planeAngle;
    public static int pitchAngle;
    public static int rollAngle;
    public static short xekf_VelX;
    public static short xekf_VelY;
    public static short xekf_VelD;
    public static float mapAngle;
    public static float mapRotate;

    // ------------------------------------------------------------------ 飞行状态
    public static byte droneFlyState = 1;
    public static byte flyMode;
    /** Flight mode chosen on the drone: 0 stops the obstacle sensing. */
    public static byte DroneFlyMode;
    public static byte gearMode;
    public static byte backState;
    public static short backHeight;
    /**
     * The start value, and the value init() restores, is "locked".
     */
    public static boolean planeHadLock = true;
    public static boolean droneCanFly;
    /**
     * Battery is -1 until reported. power_drone is a byte, so any percentage up to 100 fits
     * without going negative.
     */
    public static byte power_drone = -1;
    public static int power_rc = -1;
    public static float FlyControlV;
    public static byte DroneTemp;
    public static byte Shaking;
    public static byte Shock;
    public static boolean isBatteryCellWaring;
    public static boolean isEnvironmentAbnormal;
    public static int CheckSelfResult;
    public static byte CheckSelfResult_C;
    public static boolean isShowAircraft;
    public static boolean isShowGPS;
    public static boolean isShowRemoteControl;
    public static boolean isShowInspection;
    public static byte magnetometerNeedCalibration;
    public static boolean rectifyMagnetometerIng;
    public static int lastHomeState = -1;
    public static boolean CanDelayExit;
    public static boolean ISEXIT;

    // ------------------------------------------------------------------ 限高限距 / 禁飞区
    public static short limitHeight = 120;
    public static short limitDiatsnce = 1000;
    public static boolean hadTipLimitHeightHadGet;
    public static boolean hadTipLimitDistanseHadGet;
    public static boolean hadChangeByte;
    public static boolean HadInNoFly;
    public static boolean HadNearWarnZone;
    public static boolean isOpenElectronicRail;
    public static boolean nearElectronicRail;
    public static boolean isOpenFlightRoutePlan;

    // ------------------------------------------------------------------ 智能功能 / 避障
    public static AlgorithmMark.AlgorithmType algorithmType = AlgorithmMark.AlgorithmType.NONE;
    /** Algorithm bits reported by the drone: bit 0 front, bit 6 return, bit 7 back obstacle sensing. */
    public static byte AlgOpenType;
    public static boolean obstacleIsOpen;
    public static boolean obstacleBackIsOpen;
    public static boolean obstacleReturnIsOpen;
    public static boolean hadShowObstacle;
    public static byte GPSTrackHadBack;
    public static boolean isSmartModel;
    public static boolean remandSelectSmartOrClassModel;

    // ------------------------------------------------------------------ 云台
    public static short HolderYAW;
    public static short HolderRoll;
    /** Gimbal pitch in 1/100 degree. */
    public static short HolderPitch;
    public static byte HolderSmallRoll;
    public static byte HolderZoom;
    /** 0 normal, 1 gimbal missing, 2 gimbal fault. */
    public static int HolderIsErr;
    public static boolean ExitHolder;

    // ------------------------------------------------------------------ 相机
    public static boolean isPhoto = true;
    public static boolean isRecording;
    public static boolean isPreviewing;
    public static boolean stopPreViewByUser;
    public static boolean isFocus;
    public static boolean insertSD;
    public static boolean isFormating;
    public static boolean isShowMemeryIsFull;
    /** SD card total and remaining size in units of 10/1024 GB. */
    public static double SdCardSum;
    public static double reMainCardSum;
    public static boolean addLATLON2Pic;
    public static boolean isSupprotFD;
    public static boolean is_4K_Video;
    public static boolean isExitPic;
    /** The video's type as RectUtil reads it (1 640x480, 2 1280x720, 3 1920x1080): nothing the drone
     *  reports sets it, so it is the 1280x720 that RectUtil.getFPVWH falls back to. */
    public static int FPVType = 2;
    /**
     * -1 means no parameter set has been seen yet, and init() restores it.
     */
    public static int ppsspsIndex = -1;
    public static int heartPpsSps;
    public static boolean continuePhoto;
    public static boolean timerContinuePhoto;
    public static boolean changePhotoSize;
    public static boolean fullViewPhoto;
    public static int AllViewPhoto;
    public static int numPhoto = 3;
    public static int timerPhotoNum = 5;
    public static int time = 2;
    public static int DelayPhotoPosition;
    public static boolean DelayVideoMode;
    public static boolean SlowVideoMode;
    /** Fold factors sent with recordVideo for slow-motion and time-lapse video. */
    public static byte slowFold = 2;
    public static byte qulickFold = 2;
    public static boolean IR_isFullMeasure;
    public static boolean isIrVisibleLight;
    public static boolean isIrKeepingPhotoChosen;
    public static boolean isIrKeepingPhotoTaking;
    public static int zoom30x_PhotoResolutionIndex;
    public static int zoom30x_RecordResolutionIndex;
    public static int zoom30x_VideoCompressIndex;
    public static int zoom30x_ColorIndex;
    public static int zoom30x_ExposureIndex;
    public static int zoom30x_ExposureIntensity;
    public static int zoom30x_AntiFlickerIndex;
    public static int zoom30x_AntiFogIndex;
    public static boolean zoom30x_AntiShake;

    // ------------------------------------------------------------------ 图传 (arlink)
    public static byte arlink_dataValid;
    public static byte arlink_linkStatus;
    public static byte arlink_imgStatus;
    // Ground quality and A-path energy start full (100): only USB links report them; Wi-Fi has no weak signal.
    public static int arlink_grdSignalQuality = 100;
    public static int arlink_skySignalQuality;
    public static int arlink_grdAEnergy = 100;
    public static int arlink_grdBEnergy;
    public static int arlink_skyAEnergy;
    public static int arlink_skyBEnergy;

    // ------------------------------------------------------------------ 设置 / 调试
    /** Units: feet when set, metres otherwise. */
    public static boolean showAsInch;
    public static int testAgps;

    /**
     * Puts the drone's state back to "not known": called at start-up and whenever the link goes up
     * or down, so no screen shows values of an earlier connection. Settings chosen in the app,
     * the ports, the screen size and the last valid position are kept.
     */
    public static void init() {
        // GPS_Lat and GPS_Lon stay: the drone's last reported position, read on connect by the zone check
        GPS_VELX = 0;
        GPS_VELY = 0;
        GPSQuality = 0;
        // satellite_drone and droneIsIndoor stay: the parser writes them only when the count changes
        height_drone = 0;
        flyDistance = -1;
        planeAngle = 0;
        pitchAngle = 0;
        rollAngle = 0;
        xekf_VelX = 0;
        xekf_VelY = 0;
        xekf_VelD = 0;

        // These return to their own start values, 1 and true, not to 0 and false.
        droneFlyState = 1;
        flyMode = 0;
        gearMode = 0;
        backState = 0;
        planeHadLock = true;
        droneCanFly = false;
        // Battery readings go back to -1, so screens show "unknown" until the new link reports.
        power_drone = -1;
        power_rc = -1;
        FlyControlV = 0;
        isBatteryCellWaring = false;
        isEnvironmentAbnormal = false;
        CheckSelfResult = 0;
        CheckSelfResult_C = 0;
        magnetometerNeedCalibration = 0;
        lastHomeState = -1;

        // The zone and limit flags are cleared so each starts false on the next connection;
        // limitHeight and limitDiatsnce themselves are kept.
        HadInNoFly = false;
        HadNearWarnZone = false;
        nearElectronicRail = false;
        hadTipLimitHeightHadGet = false;
        hadTipLimitDistanseHadGet = false;
        hadChangeByte = false;

        // Only this field goes back to NONE; the AlgorithmMark singleton's currentALG and its
        // flags are not touched here.
        algorithmType = AlgorithmMark.AlgorithmType.NONE;
        AlgOpenType = 0;
        GPSTrackHadBack = 0;

        HolderYAW = 0;
        HolderRoll = 0;
        HolderPitch = 0;
        HolderIsErr = 0;

        // Only recording state and card sizes are cleared; isPhoto and the capture settings such
        // as numPhoto, slowFold and the zoom30x_ values stay as chosen.
        isRecording = false;
        isShowMemeryIsFull = false;
        SdCardSum = 0;
        reMainCardSum = 0;
        ppsspsIndex = -1;

        arlink_dataValid = 0;
        arlink_linkStatus = 0;
        arlink_imgStatus = 0;
        // The ground quality and A-path energy go back to 100, matching their field start values.
        arlink_grdSignalQuality = 100; // as at the start: no arlink report yet
        arlink_skySignalQuality = 0;
        arlink_grdAEnergy = 100;
        arlink_grdBEnergy = 0;
        arlink_skyAEnergy = 0;
        arlink_skyBEnergy = 0;
    }
}
