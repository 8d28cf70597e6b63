/*
 * Formats points in time with SimpleDateFormat in the default locale and time zone, and turns
 * durations into zero-padded clock strings by integer division. The current-time and file-name
 * helpers all end in getTime(long, String).
 */
package com.evralix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具。时间点用本地时区，时长（毫秒/秒）按时分秒计算。
 */
public class TimeUtil {

    /**
     * 当前时间，例如 "2018-05-03 14:05:09"
     */
    public static String getCurrentTime() {
        return getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 当前时间，用于文件名，例如 "20180503140509"
     */
    public static String getCurrentTimeStr() {
        return getTime(System.currentTimeMillis());
    }

    /**
     * 毫秒时间点转为文件名用的字符串，例如 "20180503140509"
     */
    public static String getTime(long timeMillis) {
        return getTime(timeMillis, "yyyyMMddHHmmss");
    }

    /**
     * 毫秒时间点按 pattern 格式化
     */
    public static String getTime(long timeMillis, String pattern) {
        // A new SimpleDateFormat is made on every call, so callers on different threads never
        // share one formatter.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * 时长（毫秒）转为 "时:分"，例如 3900000 为 "01:05"
     */
    public static String getHourAndMinute(long durationMillis) {
        // Truncates to whole minutes: 3,959,999 ms is 65 minutes, so 01:05. Hours are not capped
        // at 24, so 90,000,000 ms gives 25:00.
        long minutes = durationMillis / 1000 / 60;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * 时长（毫秒）转为 "时:分:秒"，例如 3905000 为 "01:05:05"
     */
    public static String getTimeString(int durationMillis) {
        int seconds = durationMillis / 1000;
        // 3,905,000 ms is 3905 s: 3905 / 3600 gives 1 hour, 3905 / 60 % 60 gives 5 minutes, and
        // 3905 % 60 gives 5 seconds.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 录像计时（秒）转为 "分:秒"，超过一小时为 "时:分:秒"，例如 65 为 "01:05"
     */
    public static String getTimeStrCount(short seconds) {
        // Masking reads the short as unsigned, so the count reaches 65535 s instead of turning
        // negative after 32767. For example, (short) 40000 stays 40000 and prints 11:06:40.
        int total = seconds & 0xffff;
        if (total >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
        }
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }
}
