/*
 * Static fields for the phone and app facts recorded at start-up, the result of the app-update
 * check, and the map, unit, registration and feature choices. Nothing here is final or
 * instantiated, so any screen may write a field and every other screen sees the change at once.
 * These fields are kept apart from GlobalVariable, and init() there does not touch them.
 */
package com.evralix.config;

/**
 * 静态变量 of the app, apart from the drone state in GlobalVariable: the phone and app facts
 * SplashActivity records, the app-update result, map and unit choices, and the test switches.
 */
public class UavStaticVar {

    // ------------------------------------------------------------------ 手机 / 应用
    public static String AppVersions;
    public static String Android_Version;
    public static String Android_Device_Model;
    public static String Device_id;
    /** Random id made at each start. */
    public static String MobileUUid;
    /** Country of the phone's locale ("cn" for the Chinese regions on the login screens). */
    public static String CountryType;
    /** Language of the phone, "cn" for Chinese. */
    public static String LanguageType;
    public static boolean isHasNavigationBar;
    /**
     * This is separate from GlobalVariable.screenWidth; writing one does not update the other.
     */
    public static int screenWidth;
    /** Whether the phone is in China, as the geocoder found; only ever set to true. */
    public static boolean isCN;
    /** The user lets the app use mobile data. */
    public static boolean isOpen3G;
    public static int CUR_VOL_VALUE;

    // ------------------------------------------------------------------ 应用更新
    public static int RemoteVersionsCode;
    public static String RemoteVersions;
    public static String RemoteVersionName;
    public static String RemoteVersionLog;
    public static String RemoteVersion_Download_url;
    public static boolean isDownloading;

    // ------------------------------------------------------------------ 地图 / 单位 / 航迹
    /** AMap instead of Google Maps (no Play services, or a Chinese phone). */
    public static boolean isAmap;
    public static boolean isMapType;
    public static boolean SetMapStyle;
    public static boolean isSwitchMap;
    /**
     * This is separate from GlobalVariable.showAsInch; nothing here keeps the two opposite.
     */
    public static boolean isMetric = true;
    public static boolean isDisplayFlightTrack = true;
    /** Greatest distance and height of the current flight (same units as GlobalVariable). */
    public static int MaxDistance;
    public static int MaxHeight;
    /** Flight height chosen for the route in metres. */
    public static short Pf_FlightHei = 20;

    // ------------------------------------------------------------------ 实名登记
    public static String UASID;
    public static boolean SN_IS_REGISTER;
    public static boolean isConnNetWork_UAV_Register;
    public static boolean isUploadVDR;

    // ------------------------------------------------------------------ 功能开关
    /** Test mode (developer switch), kept in SPUtils.TEXT_MODE. */
    public static boolean isOpenTextEnvironment;
    public static boolean isOpenVoiceControl;
    public static boolean isOpenVideoLive;
}
