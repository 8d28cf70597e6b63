/*
 * Downloads one file into the shared download queue and reports the outcome to the caller's
 * Handler as message 10 on finish and 11 on error or cancel. Call initDownload first:
 * StartDownload and the listener read the url, name and handler it stores. StartDownload does
 * nothing without a connection, and starts at once on network type 1. On type 0 it first shows a
 * confirmation dialog, and only its positive button starts the download.
 */
package com.evralix.util;

import android.content.Context;
import android.os.Handler;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.CommonSetHelper;
import com.evralix.pro2.R;
import com.evralix.util.dialog.GeneralDialog;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import java.text.DecimalFormat;

/**
 * 单文件下载
 *
 */
public class DownloadFileUtils {

    /**
     * Formats sizes in megabytes to one decimal place.
     */
    private DecimalFormat totalFormat;

    private String url, name;
    private Context context;
    private DownloadRequest downloadRequest;
    private Handler handler;

    private DialogUtils dialogutils;

    public DownloadFileUtils(Context context) {
        this.context = context;
        this.dialogutils = new DialogUtils(context);
        this.totalFormat = new DecimalFormat("##0.0");
    }

    public void initDownload(String url, String name, Handler handler) {
        this.url = url;
        this.name = name;
        this.handler = handler;
    }

    /**
     * Any network type other than 0 or 1 starts nothing.
     */
    public void StartDownload() {
        if (NetWorkUtils.isNetworkConnected(context)) {
            // The type is checked twice, so each branch calls getNetworkType again.
            if (NetWorkUtils.getNetworkType(context) == 0) { //4G网络提示
                initDailog(context);
            } else if (NetWorkUtils.getNetworkType(context) == 1) { //wifi网络
                beginDownLoad();
            }
        }
    }

    private void beginDownLoad() {
        // 创建下载请求
        downloadRequest = NoHttp.createDownloadRequest(RonStringUtils.append2URl(url), CommonSetHelper.AP12FILEPATH,
                name, true, false);
        // The request is queued with what = 0, and the shared listener below receives its
        // callbacks.
        GduApplication.getSingleApp().downloadQueue.add(0, downloadRequest, downloadListener);
    }

    /**
     * Set in onStart. For example, 5,242,880 bytes gives 5242880 / 1024 / 1024 = 5.0.
     */
    private String all_size;//总大小
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {
            // Message 11 is the failure signal, also sent on cancel.
            handler.obtainMessage(11).sendToTarget();
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
            all_size = totalFormat.format((double) allCount * 1.0 / 1024 / 1024);
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
        }

        @Override
        public void onFinish(int what, String filePath) {
            handler.obtainMessage(10).sendToTarget();
        }

        @Override
        public void onCancel(int what) {
            // A cancel shows a toast as well as sending the failure message.
            dialogutils.Toast(context.getString(R.string.Label_DownErr));
            handler.obtainMessage(11).sendToTarget();
        }
    };

    /**
     * The negative button does nothing, so dismissing the dialog leaves the download unstarted.
     */
    private void initDailog(Context context) {
        GeneralDialog dialog = new GeneralDialog(context, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                //全网络下载
                beginDownLoad();
            }

            @Override
            public void negativeOnClick() {
            }
        };
        dialog.setTitleText(context.getResources().getString(R.string.net_mobile_title));
        dialog.setContentText(context.getResources().getString(R.string.net_mobile_content));
        dialog.show();
    }
}
