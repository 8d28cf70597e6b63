/*
 * Reduces the active network reported by ConnectivityManager to the TYPE_ constants. Every query
 * goes through getActiveInfo, so a missing service or no active network both read as disconnected.
 */
package com.evralix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetWorkUtils {

    /** 没有网络 */
    public static final int TYPE_NONE = -1;
    /** 移动网络 */
    public static final int TYPE_MOBILE = 0;
    /** wifi */
    public static final int TYPE_WIFI = 1;

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 同 isNetworkConnected
     */
    public static boolean checkNetwork(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * 当前连接的是否为移动网络
     */
    public static boolean isMobileConnected(Context context) {
        // Built on getNetworkType, so it is false whenever nothing is connected.
        return getNetworkType(context) == TYPE_MOBILE;
    }

    /**
     * @return 1 wifi，0 移动网络，-1 没有网络
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return TYPE_MOBILE;
        }
        // A connected network that is neither wifi nor mobile, such as ethernet, also gives
        // TYPE_NONE, even though isNetworkConnected returns true for it.
        return TYPE_NONE;
    }
}
