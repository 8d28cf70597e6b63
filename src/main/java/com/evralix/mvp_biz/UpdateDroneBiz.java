/*
 * Drives firmware transfer through NoHttp. beginDown queues a download on the application's shared
 * download queue and keeps the request so pauseDownload can cancel it. uploadFireware posts a file
 * on a lazily created queue of its own. Each upload is tagged with a cancel sign, so a new upload
 * or cancelUpload stops the previous one. Results come only through the listeners the caller
 * passes in.
 */
package com.evralix.mvp_biz;

import com.evralix.mvp_view.application.GduApplication;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.io.File;

public class UpdateDroneBiz {

    /**
     * The latest download request. It is replaced on each beginDown, so pauseDownload cancels only
     * the most recent one.
     */
    private DownloadRequest downloadRequest;
    private RequestQueue requestQueue;

    private final int downFirewareWhate = 0;
    private final int uploadFirewareWhat = 1;

    /**
     * 开始下载
     *
     * @param urll                  要下载的url地址
     * @param fileFolder            文件保存的地址
     * @param fileName              文件保存的名字
     * @param onDownloadListenerSub 下载的回调
     */
    public void beginDown(String urll, String fileFolder, String fileName,
                          DownloadListener onDownloadListenerSub) {
        downloadRequest = NoHttp.createDownloadRequest(urll, fileFolder, fileName, true, false);
        // Queued on the application-wide download queue with what 0, and progress goes to the
        // caller's listener.
        GduApplication.getSingleApp().downloadQueue.add(downFirewareWhate, downloadRequest, onDownloadListenerSub);
    }

    /**
     * 上传固件的方式
     *
     * @param fireURL            请求url
     * @param fireloadPath       要上传固件的地址
     * @param onResponseListener 上传的回调
     */
    public boolean uploadFireware(String fireURL, String fireloadPath, OnResponseListener onResponseListener) {

        File file = new File(fireloadPath);
        // A missing path or a directory returns false without sending anything.
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        if (requestQueue == null) {
            requestQueue = NoHttp.newRequestQueue();
        }

        // Cancels any upload still tagged with this sign, so at most one firmware upload from this
        // queue is active.
        requestQueue.cancelBySign(uploadFirewareWhat);//取消正在上传的

        Request request = NoHttp.createStringRequest(fireURL, RequestMethod.POST);
        request.add("file", file);
        // The same value serves as both what and cancel sign, which lets cancelUpload find this
        // request.
        request.setCancelSign(uploadFirewareWhat);

        requestQueue.add(uploadFirewareWhat, request, onResponseListener);
        return true;
    }

    /**
     * 取消上传固件
     */
    public void cancelUpload() {

        if (requestQueue != null) {
            requestQueue.cancelBySign(uploadFirewareWhat);
        }

    }

    /**
     * 暂停下载
     */
    public void pauseDownload(){

        // Does nothing if beginDown was never called.
        if(downloadRequest!=null){
            downloadRequest.cancel();
        }

    }

}
