/*
 * Returns device facts read straight from android.os.Build: the brand, the model and the Android
 * release string, with nothing cached or parsed.
 */
package com.evralix.util;

import android.os.Build;

/**
 * 手机系统信息
 */
public class SystemUtil {

    /**
     * 手机厂商，例如 "Xiaomi"
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Android 系统版本，例如 "8.0.0"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
