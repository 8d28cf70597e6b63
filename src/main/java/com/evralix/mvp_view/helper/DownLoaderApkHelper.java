/*
 * Checks whether an update package is already on external storage. If it is, the local path goes
 * to EventBus subscribers; otherwise a download service starts with the URL given to the
 * constructor. A separate private method shows a two-button confirmation dialog with an upgrade
 * title and network-download text.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.evralix.beans.AppUpdateBean;
import com.evralix.pro2.R;
import com.evralix.server.DownloadAppServer;
import com.evralix.util.InstallAppHelper;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownLoaderApkHelper {

    private String APK_url;
    private String APK_name;
    private InstallAppHelper installAppHelper;
    private Activity activity;

    public DownLoaderApkHelper(Activity activity, String APK_url, String APK_name) {
        this.activity = activity;
        this.APK_url = APK_url;
        this.APK_name = APK_name;
        installAppHelper = new InstallAppHelper();
    }

    /**
     * 开始安装或下载App
     *
     * @param context
     */
    public void updateApk(Context context, String apkname, String versionName) {
        // The path is built from the apkname argument, not the name passed to the constructor; for
        // apkname "a.apk" it becomes the external storage root followed by /gdu/a.apk.
        String localPath = Environment.getExternalStorageDirectory() + "/gdu/" + apkname;
        RonLog.LogE("开始检测本地文件:" + localPath);
        File file = new File(localPath);
        if (file.exists()) {
            AppUpdateBean appUpdateBean = new AppUpdateBean();
            appUpdateBean.localPath = localPath;
            appUpdateBean.name = apkname;
            // An existing file skips the download; whichever subscriber handles AppUpdateBean
            // takes over from here.
            EventBus.getDefault().post(appUpdateBean);
        } else {
            // 下载并安装
            Intent intent = new Intent(context, DownloadAppServer.class);
            // The service gets the constructor's URL plus the same file name and version, under
            // the extra keys url, fileName and VersionName.
            intent.putExtra("url", APK_url);
            intent.putExtra("fileName", apkname);
            intent.putExtra("VersionName", versionName);
            context.startService(intent);
        }
    }

    /**
     * 询问是否通过网络下载更新
     */
    private void showConfirmDownDialog() {
        GeneralDialog generalDialog = new GeneralDialog(activity, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
            }

            @Override
            public void negativeOnClick() {
            }
        };
        generalDialog.setTitleText(R.string.text_upgrade_or_not);
        generalDialog.setContentText(R.string.text_upgrade_confirm_network_download);
        generalDialog.show();
    }


}
