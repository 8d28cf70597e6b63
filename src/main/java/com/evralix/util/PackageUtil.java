/*
 * Checks whether an app with the given package name is known to the package manager.
 */
package com.evralix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 应用安装信息
 */
public class PackageUtil {

    /**
     * 手机上是否安装了包名为 packageName 的应用
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // NameNotFoundException means the package is unknown and becomes false;
            // GET_UNINSTALLED_PACKAGES also finds apps that were removed but kept their data.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
