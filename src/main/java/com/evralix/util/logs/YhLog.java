/*
 * Logs messages at error level under the fixed tag YhLog.
 */
package com.evralix.util.logs;

import android.util.Log;

/**
 * 日志工具类，TAG 为 "YhLog"
 */
public class YhLog {

    private static final String TAG = "YhLog";

    public static void LogE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
