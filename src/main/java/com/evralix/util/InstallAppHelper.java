/*
 * Opens the system package installer for a downloaded APK. checkIsAndroidO stores the path on the
 * instance and then either installs at once or requests install permission. After the permission
 * result, the hosting Activity calls hadGetPermission on the same instance, which reuses the
 * stored path. Both paths end in installApk.
 */
package com.evralix.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 安装下载好的 apk。Android O 及以上需要"安装未知应用"权限：没有时申请（请求码 REQUEST_CODE_INSTALL），
 * Activity 在授权后（或从设置页面返回后）调用 hadGetPermission() 继续安装。
 */
public class InstallAppHelper {

    /** 申请安装权限的请求码 */
    public static final int REQUEST_CODE_INSTALL = 777;
    private static final String FILE_PROVIDER = "com.evralix.pro2.fileProvider";

    /**
     * Set by checkIsAndroidO and reused by hadGetPermission; while it is null, installApk does
     * nothing.
     */
    private String apkPath;

    /**
     * 有权限（或低于 Android O）时直接安装并返回 true；否则申请权限并返回 false
     */
    public boolean checkIsAndroidO(Context context, String apkPath) {
        this.apkPath = apkPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            // With a non-Activity context no request is made, yet false is still returned.
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_CODE_INSTALL);
            }
            return false;
        }
        installApk(context);
        return true;
    }

    /**
     * 已经获得安装权限：安装 checkIsAndroidO 传入的 apk
     */
    public void hadGetPermission(Context context) {
        installApk(context);
    }

    private void installApk(Context context) {
        if (apkPath == null) {
            return;
        }
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting the installer from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
