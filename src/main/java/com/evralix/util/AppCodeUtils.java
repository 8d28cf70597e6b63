/*
 * Reads the device's ANDROID_ID and this app's own version name. A missing ID is returned as null,
 * and a missing name as "".
 */
package com.evralix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 应用版本号、设备标识
 */
public class AppCodeUtils {

    /**
     * 设备标识（Settings.Secure.ANDROID_ID），取不到时返回 null
     */
    public static String getDeviceCode(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty string is treated like null, so callers only need one null check.
        return TextUtils.isEmpty(id) ? null : id;
    }

    /**
     * 应用的版本名（versionName），取不到时返回 ""
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
