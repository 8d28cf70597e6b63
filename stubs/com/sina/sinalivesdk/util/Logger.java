// Stands in for the Weibo live IM SDK's log helper (com.sina.sinalivesdk.util.Logger), which no registry serves.
// Kind: working replacement: writes to android.util.Log, gated by the SDK's three switches.
package com.sina.sinalivesdk.util;

import android.util.Log;

public final class Logger {
    /** Dumps of whole requests and responses (verbose). */
    public static boolean DEBUG = false;
    /** Debug-level lines and the sliced dumps of large push buffers. */
    public static boolean debugEnabled = false;
    /** Info, warn and error lines. */
    public static boolean enabled = true;

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, msg, tr);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.i(tag, msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }

    /** Socket-level trace lines, logged at debug level. */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }
}
