/*
 * Central constants for storage paths, preference and intent keys, and media type codes, plus
 * three small lookups of the app's package info, the storage state and the locale. BaseDirectory
 * is computed once, when the class loads, from the external storage root. The sub-folder names are
 * bare names that callers join onto it. The preference keys are only strings, and the values
 * stored under them are written and read elsewhere.
 */
package com.evralix.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 配置: the app's folder on external storage and the sub-folders under it, the keys it keeps in
 * SharedPreferences (through SPUtils) and in intents, and the media type codes.
 */
public class GduConfig {

    /** 项目根目录 on external storage; SplashActivity creates it. */
    public static final String BaseDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "EvralixPro2";

    // ------------------------------------------------------------------ 子目录 (under BaseDirectory)
    /** Photos downloaded from the drone. */
    public static final String ImageFileName = "Image";
    /** Videos downloaded from the drone. */
    public static final String MediaFileName = "Media";
    /**
     * These are bare folder names; a full path needs BaseDirectory plus File.separator in front.
     */
    public static final String ImageTempFileName = "ImageTemp";
    public static final String VideoTempFileName = "VideoTemp";
    /** Live video the app records on the phone. */
    public static final String VideoLocalCache = "VideoCache";
    public static final String ViedoMerge = "VideoMerge";
    public static final String TempFileName = "Temp";
    public static final String CacheFileName = "Cache";
    public static final String DroneFlogFile = "FlightLog";
    public static final String DroneFlogExcelFile = "FlightLogExcel";
    public static final String FlightRouteDirectiry = "FlightRoute";
    public static final String MusicFileName = "MusicTemp";
    public static final String MusicDirectiry = "Music";
    public static final String IflytekFileName = "Iflytek";
    /** Firmware packages, one sub-folder per drone type. */
    public static final String UpgradePackage = "UpgradePackage";
    /**
     * These are names of the per-type folders that sit under UpgradePackage, not under
     * BaseDirectory directly.
     */
    public static final String Upgrade_2Dot4 = "O2_2.4G";
    public static final String Upgrade_5Dot8 = "O2_5.8G";
    public static final String Upgrade_ByrdT = "ByrdT";
    public static final String Upgrade_O2Plus = "O2Plus";
    public static final String Upgrade_O2X = "O2X";
    public static final String Upgrade_OTher = "Other";

    // ------------------------------------------------------------------ 媒体类型
    public static final int Type_IMAGE = 1;
    /** Video; the media server also calls it type 2. */
    public static final int Type_MEDIA = 2;

    // ------------------------------------------------------------------ SharedPreferences keys
    /** Installed firmware versions as last read from the drone. */
    public static final String FLY_VERSION = "fly_version";
    /**
     * These keys sit alongside FLY_VERSION; each holds the version of the matching part as last
     * read.
     */
    public static final String CLOUND_VERSION = "clound_version";
    public static final String BATTERY_VERSION = "battery_version";
    public static final String OTA_VERSION = "ota_version";
    public static final String AP12_VERSION = "ap12_version";
    /** No-fly-zone data: version name and version code of the installed file. */
    public static final String NFZ_VERSION = "nfz_version";
    public static final String NFZ_VERSION_CODE = "nfz_version_code";
    /** Phone position resolved by AMap (GD_*) and by Google (GOOGLE_*). */
    public static final String GD_COUNTRY = "gd_country";
    public static final String GD_CITY = "gd_city";
    public static final String GOOGLE_COUNTRY = "google_country";
    public static final String GOOGLE_CITY = "google_city";
    /** Country chosen on the phone-number screens. */
    public static final String CODE_COUNTRY = "code_country";
    public static final String COUNTRY_NAME = "country_name";
    /** The personal pages must reload the user after a sign-in. */
    public static final String REFRESH = "refresh";

    // ------------------------------------------------------------------ intent extras
    /** Extra of the "locationCity" broadcast: true when the phone could not be located. */
    public static final String LOCATED_FAILED = "located_failed";

    /**
     * The app's own package info, or null if the package manager does not know it.
     */
    public static PackageInfo getPackageInfo(Context context) {
        // Flag 0 asks for the basic info only (version name and code), with no activities or
        // permissions filled in.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The error is logged and swallowed, so every caller must check for null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whether external storage is mounted and writable.
     */
    public static boolean hasSdcard() {
        // The state string must match exactly, so a read-only mount (MEDIA_MOUNTED_READ_ONLY)
        // counts as no card.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Whether the phone's language is Chinese.
     */
    public static boolean isCN() {
        // Only the language is checked, so zh_CN, zh_TW and zh_HK all count as Chinese.
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
