/*
 * Requests the permissions in PERMISSIONS and reports the outcome through PermissionCallback.
 * applyPermission asks only for what is still denied, through a headless PermissionFragment found
 * or added by tag, and the fragment hands the result back to onResult through its help field. A
 * denial opens a non-cancelable GeneralDialog: its positive button opens the app's settings page
 * and its negative button reports failure. onDestroy closes the dialog, drops the callback and
 * removes the fragment.
 */
package com.evralix.util.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.evralix.pro2.R;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动时申请应用运行需要的权限（存储、定位、手机状态）。
 * Android M 及以上：已经全部授权时直接回调 onSuccessful；否则通过一个不显示界面的 Fragment 调用
 * requestPermissions 申请，结果在 Fragment 的 onRequestPermissionsResult 中处理，Activity 不需要转发。
 * 有权限被拒绝时弹窗提示：去设置（startActivityForResult，请求码 REQUEST_CODE_SETTING，
 * Activity 在 onActivityResult 中重新调用 applyPermission）或取消（回调 onFailure）。
 */
public class PermissionHelp {

    /** 从系统设置页面返回时 Activity 收到的请求码 */
    public static final int REQUEST_CODE_SETTING = 300;
    /** 申请权限的请求码 */
    private static final int REQUEST_CODE_PERMISSION = 301;
    /**
     * Tag used to find an already added PermissionFragment, so repeated calls reuse one fragment
     * instead of adding another.
     */
    private static final String FRAGMENT_TAG = "PermissionHelp";

    /** 需要申请的权限 */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };

    private Context mContext;
    /**
     * Put in front of the dialog message; if it is left empty, the message starts with a space.
     */
    private String appName = "";
    private PermissionCallback mCallback;
    private GeneralDialog mDialog;

    public PermissionHelp(Context context) {
        this.mContext = context;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCallback(PermissionCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 申请权限
     */
    public void applyPermission() {
        // Below Android M permissions are granted at install time, so success is reported at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onSuccessful();
            return;
        }
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            onSuccessful();
            return;
        }
        // The fragment and the settings dialog need an Activity, so any other Context with missing
        // permissions counts as failure.
        if (!(mContext instanceof Activity)) {
            onFailure();
            return;
        }
        FragmentManager fm = ((Activity) mContext).getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitAllowingStateLoss lets the add go through even after the activity saved its
            // state. executePendingTransactions attaches the fragment now, because
            // requestPermissions needs an attached fragment.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        // Set on every call, also for a reused fragment, so results always reach the current
        // helper.
        fragment.help = this;
        // Only the denied subset is asked for: with both storage permissions granted, only the
        // other three are requested.
        fragment.requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE_PERMISSION);
    }

    /**
     * 页面销毁时调用：关闭弹窗，移除申请用的 Fragment
     */
    public void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        // Clearing the callback stops any later onSuccessful or onFailure from reaching the
        // caller.
        mCallback = null;
        if (mContext instanceof Activity) {
            FragmentManager fm = ((Activity) mContext).getFragmentManager();
            Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
            // isDestroyed keeps a transaction from being committed to a manager that is already
            // torn down.
            if (fragment != null && !fm.isDestroyed()) {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    private List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    void onResult(String[] permissions, int[] grantResults) {
        // An empty result array counts as not granted, so it leads to the dialog, not to success.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        // Also checks the whole PERMISSIONS list again, not only the returned ones, so success
        // means every permission is granted now.
        if (allGranted && getDeniedPermissions().isEmpty()) {
            onSuccessful();
        } else {
            RonLog.LogE("权限被拒绝");
            showSettingDialog();
        }
    }

    /**
     * 提示去设置页面打开权限
     */
    private void showSettingDialog() {
        final Activity activity = (Activity) mContext;
        // Anonymous subclass: GeneralDialog's onClick dismisses the dialog after either method
        // runs, so each choice also closes it.
        mDialog = new GeneralDialog(activity, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // When the user comes back, the activity's onActivityResult gets
                // REQUEST_CODE_SETTING and must call applyPermission again; this helper never sees
                // that result.
                activity.startActivityForResult(intent, REQUEST_CODE_SETTING);
            }

            @Override
            public void negativeOnClick() {
                onFailure();
            }
        };
        mDialog.setTitleText(activity.getString(R.string.tip));
        mDialog.setContentText(appName + " needs storage, location and phone permissions to run."
                + " Please allow them in Settings.");
        // Not cancelable, so the back key and taps outside do not close it; the user must pick one
        // of the two buttons.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void onSuccessful() {
        if (mCallback != null) {
            mCallback.onSuccessful();
        }
    }

    private void onFailure() {
        if (mCallback != null) {
            mCallback.onFailure();
        }
    }

    /**
     * 申请结果回调
     */
    public interface PermissionCallback {
        /** 全部权限都已授权 */
        void onSuccessful();

        /** 有权限被拒绝，用户不去设置 */
        void onFailure();
    }

    /**
     * 不显示界面的 Fragment，只用来申请权限并接收结果
     */
    public static class PermissionFragment extends Fragment {
        /**
         * Set by applyPermission before each request; while it is null, results are dropped.
         */
        PermissionHelp help;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Ignores request codes other than REQUEST_CODE_PERMISSION and results that arrive
            // while no helper is set.
            if (requestCode == REQUEST_CODE_PERMISSION && help != null) {
                help.onResult(permissions, grantResults);
            }
        }
    }
}
