/*
 * Static logging over android.util.Log under the default tag RonLog, plus hex dumps of byte
 * arrays. toHex is package-visible and is shared with the file loggers in this package. Null
 * messages are logged as "null".
 */
package com.evralix.util.logs;

import android.util.Log;

/**
 * 日志工具类：统一的日志输出（android.util.Log），默认 TAG 为 "RonLog"。
 */
public class RonLog {

    private static final String TAG = "RonLog";

    public static void LogD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void LogI(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void LogW(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void LogE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 以十六进制打印数据的前 len 个字节（debug 级别）
     */
    public static void LogData(byte[] data, int len) {
        Log.d(TAG, toHex(data, len));
    }

    /**
     * 以十六进制打印数据的前 len 个字节（error 级别）
     */
    public static void LogDataE(byte[] data, int len) {
        Log.e(TAG, toHex(data, len));
    }

    static String toHex(byte[] data, int len) {
        if (data == null) {
            return "null";
        }
        // A len larger than the array is clamped to the array's length; a len of zero or less
        // gives an empty string.
        int size = Math.min(len, data.length);
        StringBuilder sb = new StringBuilder(size * 3);
        for (int i = 0; i < size; i++) {
            // Masking with 0xFF keeps each byte unsigned, so byte -1 prints FF.
            sb.append(String.format("%02X", data[i] & 0xFF));
            // Spaces go only between bytes, so {1, -86} gives "01 AA" with no trailing space.
            if (i < size - 1) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
