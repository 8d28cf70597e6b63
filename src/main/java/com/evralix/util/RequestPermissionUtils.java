/*
 * Checks whether the app may draw overlay windows and sends the user to a settings screen to allow
 * it. getInstance keeps one static instance tied to the last Activity passed, and the instance
 * methods use that Activity for dialogs and startActivityForResult. OpenFloatingWindow picks a
 * route by manufacturer. For Xiaomi and Meizu it calls requestPermission, which checks the app op
 * through the static isFloatWindowOpAllowed and checkOp and may show a dialog whose positive
 * button calls openSetting. Other devices go straight to the system overlay settings.
 */
package com.evralix.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.BBLog;

import java.lang.reflect.Method;

public class RequestPermissionUtils {

    private static RequestPermissionUtils requestPermissionUtils;
    private Activity activity;

    /**
     * Returns an instance bound to the given Activity. A new instance is made when a different
     * Activity is passed.
     */
    public static RequestPermissionUtils getInstance(Activity activity) {
        if (requestPermissionUtils == null || requestPermissionUtils.activity != activity) {
            requestPermissionUtils = new RequestPermissionUtils(activity);
        }
        return requestPermissionUtils;
    }

    public RequestPermissionUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 检查悬浮框权限是否开启了
     */
    @TargetApi(19)
    public static boolean isFloatWindowOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            return checkOp(context, 24); // 24 表示悬浮框 对应的是 AppOpsManager中的OP_SYSTEM_ALERT_WINDOW
        } else {
            if (("Xiaomi".equals(Build.MANUFACTURER))) {    //Xiaomi
                // Below API 19 on Xiaomi, the answer is whether bit 27 of ApplicationInfo.flags is
                // set; every other manufacturer counts as allowed.
                if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    @TargetApi(19)
    public static boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                //noinspection JavaReflectionMemberAccess
                //noinspection ConstantConditions
                Method method = manager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
                //noinspection ConstantConditions
                return (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                // Any failure, such as a missing method, invoke throwing or a null manager, is
                // printed and falls through to false, the same answer as below API 19.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 弹窗提示用户 需要开启悬浮窗权限
     */
    public void requestPermission() {
        // The dialog only shows when the op check reports not allowed and the permission check reports
        // not granted. In that case positive takes the user to settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!isFloatWindowOpAllowed(this.activity))) {
            // 判断是否授权
            int checkResult = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.SYSTEM_ALERT_WINDOW);
            // Reached only after the op check said not allowed; a granted SYSTEM_ALERT_WINDOW
            // permission still suppresses the dialog.
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                // The anonymous subclass supplies the button actions: positive calls openSetting
                // and negative adds nothing of its own.
                final GeneralDialog generalDialog = new GeneralDialog(this.activity, com.evralix.pro2.R.style.NormalDialog) {
                    @Override
                    public void positiveOnClick() {
                        openSetting();
                    }

                    @Override
                    public void negativeOnClick() {
                    }
                };
                generalDialog.setTitleText(this.activity.getString(com.evralix.pro2.R.string.tip));
                generalDialog.setContentText("系统需要开启悬浮框权限，否则一些设备信息无法正常显示");
                generalDialog.show();
            }
        }
    }

    /**
     * 打开 悬浮框 界面
     */
    public void OpenFloatingWindow() {
        if (("Xiaomi".equals(Build.MANUFACTURER))) {
            BBLog.LogE("MANUFACTURER","小米手机");
            requestPermission();
        } else if(("Meizu".equals(Build.MANUFACTURER))){
            BBLog.LogE("MANUFACTURER","魅族手机");
            requestPermission();
        }else {
            BBLog.LogE("MANUFACTURER","其他手机");
            // On Marshmallow and later, the overlay page opens only when Settings.canDrawOverlays
            // is false, using request code 12, unlike the 11 that openSetting uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this.activity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    this.activity.startActivityForResult(intent, 12);
                }
            }
        }
    }

    public void openSetting() {
        try {
            // First tries the MIUI permission editor by explicit component, passing this package
            // in extra_pkgname.
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", this.activity.getPackageName());
            this.activity.startActivityForResult(localIntent, 11);
            BBLog.LogE("启动小米悬浮窗设置界面");
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            // If that activity is absent, falls back to the standard app-details page for this
            // package, built as a package: URI; both routes use request code 11.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
            this.activity.startActivityForResult(intent, 11);
            BBLog.LogE("启动悬浮窗界面");
        }
    }
}
