/*
 * Static wrappers over android.util.Log at info and error level, using the tag BBLog unless a tag
 * is passed. String.valueOf turns a null message into the text "null".
 */
package com.evralix.util.logs;

import android.util.Log;

/**
 * 日志工具类，默认 TAG 为 "BBLog"
 */
public class BBLog {

    private static final String TAG = "BBLog";

    public static void LogI(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void LogI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void LogE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
