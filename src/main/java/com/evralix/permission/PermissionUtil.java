package com.evralix.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Permission checks the screens make after start-up.
 */
public class PermissionUtil {

    /**
     * Whether the app may read the phone's location. Below Android 6 (Lollipop and earlier) the
     * permissions are granted at install, so this is always true there; from 6 on the fine or the
     * coarse location permission must be granted.
     */
    public static boolean checkLocatePermissionsForLOLLIPOP(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
