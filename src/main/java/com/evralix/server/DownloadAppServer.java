/*
 * Downloads an APK named by the starting intent into the gdu folder on external storage and
 * mirrors its progress in a notification. The NoHttp listener reacts only to requests tagged
 * DownWhat and forwards each event to the handler as a message code: 0 for start, 1 for progress,
 * 2 for finished, 3 for error. The handler updates the notification on the main thread. On
 * completion, tapping the notification opens UpgradeAppActivity with the file path and version
 * name, and the service stops itself.
 */
package com.evralix.server;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.evralix.R;
import com.evralix.mvp_view.UpgradeAppActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.NotificationUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.RestDownloadRequest;

public class DownloadAppServer extends Service{
    private String fileName;
    private Context activity;
    /**
     * Last reported percentage, updated for every request tag; the error notification reuses it so
     * the bar stays where the download failed.
     */
    public int progressPre;
    /**
     * Tag under which the request joins the shared application download queue; listener callbacks
     * carrying other tags are ignored apart from progress bookkeeping and stopSelf.
     */
    private final int DownWhat = 1001;
    private NotificationUtils notificationUtils;

    private String VersionName;


    /**
     * Every case creates NotificationUtils on first use with the application context stored in
     * onStartCommand, which always runs before the download is queued.
     */
    private Handler handler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (notificationUtils == null) {
                        notificationUtils = new NotificationUtils(activity);
                    }
                    PendingIntent pendingIntent = getPendingIntent();
                    // The start message shows progress 1 so the bar appears as soon as the
                    // transfer opens.
                    notificationUtils.sendNotificationProgress(getString(R.string.app_name), getString(R.string.app_name), 1, pendingIntent);
                    break;
                case 1:
                    //在更新进度中
                    if (notificationUtils == null) {
                        notificationUtils = new NotificationUtils(activity);
                    }
                    PendingIntent pendingIntent1 = getPendingIntent();
                    notificationUtils.sendNotificationProgress(getString(R.string.app_name), getString(com.evralix.pro2.R.string.isdownloading), msg.arg1,
                            pendingIntent1);
                    break;
                case 2:
                    //更新完成进行安装
                    if (notificationUtils == null) {
                        notificationUtils = new NotificationUtils(activity);
                    }
                    // Unlike the other cases, tapping this notification launches the install
                    // screen directly instead of broadcasting. FLAG_ACTIVITY_NEW_TASK is needed
                    // because the launch comes from outside an activity, and FLAG_UPDATE_CURRENT
                    // with request code 0 replaces the extras of a pending intent made earlier.
                    Intent intent = new Intent(getApplicationContext(), UpgradeAppActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("filePath", msg.obj.toString());
                    intent.putExtra("VersionName", VersionName);
                    PendingIntent pendingIntent2 = PendingIntent.getActivity(
                            getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationUtils.sendNotificationProgress(getString(R.string.app_name), getString(com.evralix.pro2.R.string.isdownloading), msg.arg1,
                            pendingIntent2);
                    break;
                case 3://更新失败
                    if (notificationUtils == null) {
                        notificationUtils = new NotificationUtils(activity);
                    }
                    PendingIntent pendingIntent3 = getPendingIntent();
                    notificationUtils.sendNotificationProgress(getString(R.string.app_name), getString(com.evralix.pro2.R.string.Label_Cloud_Media_cancel_fail), msg.arg1,
                            pendingIntent3);
                    break;
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored; otherwise url, fileName and VersionName are read before
        // downloadApk, because the request and the finished-download notification both use them.
        if (intent != null) {
            String url = intent.getStringExtra("url");
            fileName = intent.getStringExtra("fileName");
            activity = getApplication();
            VersionName = intent.getStringExtra("VersionName");
            downloadApk(url);
            RonLog.LogE("url:" + url + ",fileName:" + fileName);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadApk(String url) {
        String fileDir = Environment.getExternalStorageDirectory() + "/gdu/";
        // Saves under the gdu folder on external storage with the name taken from the intent.
        RestDownloadRequest downloadRequest = new RestDownloadRequest(url, RequestMethod.GET, fileDir, fileName, true, true);

        GduApplication.getSingleApp().downloadQueue.add(DownWhat, downloadRequest, downloadListener);
    }

    /**
     * 更新进度条
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {
            if (what == DownWhat) {
                handler.obtainMessage(3, progressPre, 0).sendToTarget();
            }
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            YhLog.LogE("onStart:" + what);
            if (what == DownWhat) {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            progressPre = progress;
            if (what == DownWhat) {
                //获取最新进度
                handler.obtainMessage(1, progress, 0).sendToTarget();
            }
        }

        @Override
        public void onFinish(int what, String filePath) {
            if (what == DownWhat) {
                RonLog.LogE("filePath：" + filePath);
                //下载完成
                handler.obtainMessage(2, 100, 0, filePath).sendToTarget();
            }
            // stopSelf runs whichever request finished; the error and cancel callbacks do not stop
            // the service.
            stopSelf();
        }

        @Override
        public void onCancel(int what) {

        }
    };

    /**
     * 点击通知时发送给 NotificationBroadcastReceiver 的广播
     */
    private PendingIntent getPendingIntent() {

        Intent intent = new Intent(GduApplication.context, NotificationBroadcastReceiver.class);
        // The request code is the current time in seconds, so notifications built in different
        // seconds get separate PendingIntents. Those built within the same second share one, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        int requestCode = (int) (System.currentTimeMillis() / 1000L);
        return PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
