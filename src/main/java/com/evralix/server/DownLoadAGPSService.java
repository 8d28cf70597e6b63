/*
 * Runs as an IntentService that fetches a satellite ephemeris file named mgaonline.ubx into a
 * local temp directory, keeps it no older than three hours, and posts it or a no-fly-zone file
 * named nfz to the aircraft over HTTP. Each intent action (download, upload, uploadArea) is
 * handled on the worker thread by handleIntent. Downloads go through the NoHttp queue or, on a
 * connected non-USB link, over a requested cellular network. A finished cellular download then
 * requests a Wi-Fi network for the upload. After a successful POST the aircraft is told through
 * gduCommunication to apply the file, and its replies drive a handler that retries the upload at
 * most five times, while GlobalVariable.testAgps records outcome codes.
 */
package com.evralix.server;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.event.EventNoFlyZoneUpload;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.usb_lib.UsbUpdateFile_Plus;
import com.evralix.util.MD5Util;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.UpdateUploadUtils;
import com.evralix.util.file.FileUtil;
import com.evralix.util.logs.YhLog;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadAGPSService extends IntentService {

    /**
     * Ephemeris source for the GPS, GLONASS and QZSS data, used by both the NoHttp download (after
     * RonStringUtils.append2URl) and the cellular download.
     */
    private final String AGPSURL = "http://online-live1.services.u-blox.com/GetOnlineData.ashx?token=YOUR_UBLOX_TOKEN;gnss=gps,glo,qzss;datatype=eph";
    /**
     * Aircraft endpoints for nfz and mgaonline.ubx; the USB variants are chosen when connType is
     * MGP03_RC_USB. uploadAGPS compares its url argument with the two nfz constants by equals to
     * decide whether to post the no-fly-zone success event, so callers must pass these exact
     * strings.
     */
    private final String DIDEAREAURL = "http://127.0.0.1/uav.cgi?fileName=nfz&path=/usr/share/data/adsp";
    private final String USB_DIDEAREAURL = "http://127.0.0.1:7068/uav.cgi?fileName=nfz&path=/usr/share/data/adsp";
    private final String UPLOADURL = "http://127.0.0.1/uav.cgi?fileName=mgaonline.ubx";
    private final String USBUPLOADURL = "http://127.0.0.1:7068/uav.cgi?fileName=mgaonline.ubx";

    /**
     * Directory holding both mgaonline.ubx and nfz; every file path in this class is built as PATH
     * plus a slash plus the name.
     */
    private final String PATH = GduConfig.BaseDirectory + "/" + GduConfig.TempFileName;

    private DownloadRequest downloadRequest;

    private final String DOWNLOAD = "download";
    private final String UPLOAD = "upload";
    private final String UPLOAD_AREA = "uploadArea";
    private final int SEND_COMMEND = 0;
    /**
     * UPLOAD_AGAIN is the only message code the handler acts on; codes 0 and 2 are also sent to it
     * but match no case.
     */
    private final int UPLOAD_AGAIN = 1;
    /**
     * Incremented on every UPLOAD_AGAIN message; a retry is started only while the count is at
     * most 5, so the first five requests retry and later ones are dropped.
     */
    private int againNum = 0;
    /**
     * Result of the last plus_upload_uodate call; onEndUpdate treats the finished transfer as the
     * nfz file only when this is true and currentName is nfz.
     */
    private boolean canUpload;
    private String currentName;

    /**
     * Obtained lazily in downLoadAGPSWithMobileData; uploadByWifi and unRegisterCallback use it,
     * and uploadByWifi is reached only after that method has set it.
     */
    private ConnectivityManager connectivityManager;

    public DownLoadAGPSService() {
        super("DownLoadAGPSService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(@Nullable final Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created on first use in plusUpload and reused for later plus transfers.
     */
    private UpdateUploadUtils updateUploadUtils;

    private void handleIntent(@Nullable Intent intent) {
        // Actions other than the three constants match no case and do nothing.
        String action = intent.getAction();
        switch (action) {
            case DOWNLOAD:
                File ufile = new File(PATH + "/" + "mgaonline.ubx");
                if (!ufile.exists()) {
                    downLoadAGPS();
                } else {
                    long lastModifTime = ufile.lastModified();
                    long cutTime = System.currentTimeMillis();
                    // 3 * 60 * 60 * 1000 is 10,800,000 ms; a file modified two hours ago is kept
                    // and nothing is downloaded, while one four hours old is deleted and fetched
                    // again.
                    if ((cutTime - lastModifTime) > 3 * 60 * 60 * 1000) {//3个小时
                        ufile.delete();
                        downLoadAGPS();
                    }
                }
                break;
            case UPLOAD:
                File file = new File(PATH + "/" + "mgaonline.ubx");
                if (!file.exists()) {
                    return;
                } else {
                    long lastModifTime = file.lastModified();
                    long cutTime = System.currentTimeMillis();
                    // A file older than three hours is deleted and not uploaded; a younger one is
                    // posted to the USB or plain endpoint by connType. A file aged exactly
                    // 10,800,000 ms matches neither branch and is left as is.
                    if (file.exists() && (cutTime - lastModifTime) > 3 * 60 * 60 * 1000) {
                        file.delete();
                    } else if (file.exists() && (cutTime - lastModifTime) < 3 * 60 * 60 * 1000) {
                        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                            upLoadByCommonPost(USBUPLOADURL, PATH + "/" + "mgaonline.ubx");
                        } else {
                            upLoadByCommonPost(UPLOADURL, PATH + "/" + "mgaonline.ubx");
                        }
                    }
                }
                break;
            case UPLOAD_AREA:
                File file1 = new File(PATH + "/" + "nfz");
                if (file1.exists()) {
                    // Posts EventNoFlyZoneUpload(2) before the POST starts; uploadAGPS posts 1
                    // once the aircraft answers HTTP 200.
                    EventBus.getDefault().post(new EventNoFlyZoneUpload(2));
                    YhLog.LogE("5.8-nfz");
                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                        upLoadByCommonPost(USB_DIDEAREAURL, PATH + "/" + "nfz");
                    } else {
                        upLoadByCommonPost(DIDEAREAURL, PATH + "/" + "nfz");
                    }
                }



                break;
        }
    }

    /**
     * 下载AGPS
     */
    private void downLoadAGPS() {
        YhLog.LogE("test downLoadAGPS");
        // With an aircraft connected on a non-USB link, the fetch happens only if mobile data is
        // connected, over an explicitly requested cellular network; otherwise nothing is fetched.
        // USB links and the unconnected case use the default NoHttp download.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess ||
                GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne) {//已连接飞机
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                downloadAGPSNormal();
            }else {
                try {
                    if (NetWorkUtils.isMobileConnected(this)) {
                        downLoadAGPSWithMobileData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {//未连接飞机
            downloadAGPSNormal();
        }
    }

    private ConnectivityManager.NetworkCallback mUploadCallback;

    /**
     * 向飞机上传数据
     *
     * @param uploadUrl 上传地址
     * @param path 本地文件路径
     */
    public void uploadByWifi(final String uploadUrl, final String path) {
        // Requests a Wi-Fi network with internet capability; when the system reports it available,
        // the upload runs on the callback thread over a connection bound to that network. The
        // callback is kept in mUploadCallback so unRegisterCallback can release the request after
        // uploadAGPS finishes.
        YhLog.LogE("test uploadByWifi");
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest request = builder.build();
        mUploadCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                YhLog.LogE("test upload onAvailable");
                uploadAGPSWithURLConnection(network, uploadUrl,path);
            }
        };
        connectivityManager.requestNetwork(request, mUploadCallback);
    }

    /**
     * 向飞机上传数据
     *
     * @param s URL
     */
    public void upLoadByCommonPost(String s, String path) {
        // Opens the connection on the default network, without binding to a specific Network, and
        // hands it to uploadAGPS; a malformed URL or open failure is only printed.
        try {
            //创建一个URL对象
            URL mURL = new URL(s);
            //调用URL的openConnection()方法,获取HttpURLConnection对象
            HttpURLConnection mHttpURLConnection = (HttpURLConnection) mURL.openConnection();

            uploadAGPS(mHttpURLConnection,s,path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion handler for the plus-model transfer. Any result other than UploadOver sets
     * testAgps to 3, the same code as a failed POST. On UploadOver an nfz transfer posts
     * EventNoFlyZoneUpload(1); otherwise the aircraft is asked to apply the AGPS file, which
     * starts the sendUpdateCallback chain.
     */
    private UsbUpdateFile_Plus.UpDateFileCB upDateFileCB = new UsbUpdateFile_Plus.UpDateFileCB() {
        @Override
        public void onStartUpdate() {}

        @Override
        public void onProgressUpdate(int progress) {}

        @Override
        public void onEndUpdate(UsbUpdateFile_Plus.UpdateResultType updateResultType) {
            YhLog.LogE("plus上传成功");
            if (updateResultType != UsbUpdateFile_Plus.UpdateResultType.UploadOver){
                GlobalVariable.testAgps = 3;
            }else {
                if (canUpload && currentName.equals("nfz")){
                    EventBus.getDefault().post(new EventNoFlyZoneUpload(1));
                }else {
                    GduApplication.getSingleApp().gduCommunication.sendUpdateAGPS(sendUpdateCallback);
                }
            }
        }
    };

    /**
     * Does nothing unless pich is an existing regular file. Passes the file's MD5 and its length
     * cast to int, plus the constant 10, to plus_upload_uodate, and records name so onEndUpdate
     * can tell nfz from mgaonline.ubx.
     */
    public void plusUpload(String pich, String name) {
        currentName = name;
        File file = new File(pich);
        if (file.exists() && file.isFile()) {
            if (updateUploadUtils == null){
                updateUploadUtils = new UpdateUploadUtils();
            }
            canUpload = updateUploadUtils.plus_upload_uodate(10
                    , pich, name, MD5Util.getFileMD5(file)
                    , (int) file.length(), upDateFileCB);
        }
    }

    /**
     * Posts the file as the request body over an already opened connection, then on HTTP 200
     * announces nfz success if the url is an nfz endpoint and asks the aircraft to apply the data.
     * The finally block always releases both network requests, even on the early return for a
     * missing file.
     */
    private void uploadAGPS(HttpURLConnection mHttpURLConnection, String url, String path){
        try {
            boolean bool;
            File file = new File(path);
            if (file.exists() && file.isFile()) {//文件存在并文件
                bool = true;
            } else {//文件不存在或不是文件
                bool = false;
            }
            if (!bool) {
                return;
            }

            //将请求方式设为"POST",因为默认是"GET"
            mHttpURLConnection.setRequestMethod("POST");
            mHttpURLConnection.setDoOutput(true);

            //设置连接超时时间
            mHttpURLConnection.setConnectTimeout(5 * 1000);

            //设置读取超时时间
            mHttpURLConnection.setReadTimeout(5 * 1000);

            //POST请求不能使用缓存
            mHttpURLConnection.setUseCaches(false);

//        固定长度的流传输模式允许在不使用内部缓存的情况下发送 HTTP 请求正文。
            mHttpURLConnection.setFixedLengthStreamingMode(file.length());

            int byteRead = 0;
            // Copies in 1024-byte chunks, flushing and sleeping 5 ms after each: a 100 KB file is
            // 100 chunks and adds about half a second of sleep. The fixed-length mode set above
            // requires exactly file.length() bytes to be written.
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(file);
            OutputStream os = mHttpURLConnection.getOutputStream();

            while ((byteRead = fis.read(buffer)) != -1) {
                os.write(buffer, 0, byteRead);
                os.flush();
                Thread.sleep(5);
            }

            fis.close();
            os.close();

            // Reading the response code completes the request; a non-200 code is only logged and
            // schedules no retry.
            int responseCode = mHttpURLConnection.getResponseCode();
            YhLog.LogE("test upload responseCode " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //上传成功
                if (url.equals(DIDEAREAURL) || url.equals(USB_DIDEAREAURL)) {
                    EventBus.getDefault().post(new EventNoFlyZoneUpload(1));
                }
                // Sent after both nfz and AGPS uploads; the aircraft's reply arrives in
                // sendUpdateCallback.
                GduApplication.getSingleApp().gduCommunication.sendUpdateAGPS(sendUpdateCallback);
            }
            //断开此 HttpURLConnection 实例。
            mHttpURLConnection.disconnect();
        } catch (Exception e) {
            // 3 marks a failed transfer; no retry is scheduled from this path.
            GlobalVariable.testAgps = 3;
            e.printStackTrace();
        } finally {
            unRegisterCallback();
        }
    }

    /**
     * Flag 0 with first content byte 0 counts as accepted and sends message 0, which the handler
     * ignores. Any other reply requests a retry and resets testAgps to 0. In every case
     * updateCallback is registered as the cyclic ACK handler for byte 105, which later delivers
     * the apply result.
     */
    private SocketCallBack sendUpdateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte flag, GduFrame gduFrame) {
            if (flag == 0) {
                if (gduFrame.frame_content[0] == 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(UPLOAD_AGAIN);
                    GlobalVariable.testAgps = 0;
                }
            } else {
                handler.sendEmptyMessage(UPLOAD_AGAIN);
                GlobalVariable.testAgps = 0;
            }
            GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 105, updateCallback);
        }
    };

    /**
     * Success (main_type 0 and first content byte 0) sends message 2, which the handler ignores,
     * and sets testAgps to 1. Anything else sets 5 and requests a retry.
     */
    public SocketCallBack updateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte main_type, GduFrame frame) {
            if (main_type == 0 && frame.frame_content[0] == 0) {//更新成功
                handler.sendEmptyMessage(2);
                YhLog.LogE("test callBack成功");
                GlobalVariable.testAgps = 1;
            } else {//更新失败
                handler.sendEmptyMessage(UPLOAD_AGAIN);
                GlobalVariable.testAgps = 5;
            }
        }
    };

    /**
     * On the plus model the bound connection is opened but not used, and the file goes through
     * plusUpload instead; other models POST over the Wi-Fi-bound connection.
     */
    private void uploadAGPSWithURLConnection(Network network, String url, String path) {
        try {
            URL mUrl = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) network.openConnection(mUrl);
            //plus飞机上传方式不同
            if (GlobalVariable.planType == PlanType.O2Plan_Plus){
                plusUpload(path, "mgaonline.ubx");
            }else {
                uploadAGPS(httpURLConnection,url,path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the ephemeris over the cellular network and writes it with FileUtil.write2SDFromInput.
     * On success it chains to uploadByWifi with the non-USB endpoint, since this path is only
     * taken on non-USB links. A null file or any exception sets testAgps to 2, and the stream is
     * closed in finally.
     */
    private void downloadAGPSWithURLConnection(Network network) {
        InputStream in = null;
        try {
            URL mUrl = new URL(AGPSURL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) network.openConnection(mUrl);
            in = httpURLConnection.getInputStream();
            File file = FileUtil.write2SDFromInput(PATH + "/", "mgaonline.ubx", in);
            if (file == null){//下载失败
                YhLog.LogE("test 下载失败");
                GlobalVariable.testAgps = 2;
            }else {//下载成功
                YhLog.LogE("test 下载成功 network");
                uploadByWifi(UPLOADURL, PATH + "/" + "mgaonline.ubx");
            }
        } catch (Exception e) {
            GlobalVariable.testAgps = 2;
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 普通下载
     */
    private void downloadAGPSNormal() {
        // Queues the download into PATH as mgaonline.ubx on a queue created for this call.
        // onFinish only logs, so this path uploads nothing by itself; a later upload intent picks
        // up the file. Errors set testAgps to 2.
        downloadRequest = NoHttp.createDownloadRequest(RonStringUtils.append2URl(AGPSURL), PATH, "mgaonline.ubx", false, true);
        // what 请求的标识, request 请求, listener 回调函数
        NoHttp.newDownloadQueue().add(0, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                GlobalVariable.testAgps = 2;
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                YhLog.LogE("onStart=" + rangeSize);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
                YhLog.LogE("progress=" + progress);//下载进度
            }

            @Override
            public void onFinish(int what, String filePath) {
                YhLog.LogE("下载成功");
            }

            @Override
            public void onCancel(int i) {

            }
        });
    }

    /**
     * 切换到数据网络进行下载
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void downLoadAGPSWithMobileData() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        }
        // Requests a cellular network with internet capability so the fetch goes over mobile data
        // whatever the default network is. onAvailable runs the blocking download on the
        // callback's thread.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        NetworkRequest request = builder.build();
        mDownloadCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                YhLog.LogE("onAvailable");
                downloadAGPSWithURLConnection(network);
            }
        };
        connectivityManager.requestNetwork(request, mDownloadCallback);
    }

    private ConnectivityManager.NetworkCallback mDownloadCallback;

    /**
     * Releases whichever of the upload and download network requests were made, so the system can
     * drop the extra network once the upload attempt ends.
     */
    private void unRegisterCallback() {
        if (connectivityManager != null) {
            if (mUploadCallback != null) {
                connectivityManager.unregisterNetworkCallback(mUploadCallback);
            }
            if (mDownloadCallback != null) {
                connectivityManager.unregisterNetworkCallback(mDownloadCallback);
            }
        }
    }

    /**
     * Each UPLOAD_AGAIN increments againNum and, for the first five, posts mgaonline.ubx again on
     * a new thread so the blocking POST does not run on the handler's thread. Returning false lets
     * Handler.handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_AGAIN:
                    againNum++;
                    if (againNum <= 5) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                                    upLoadByCommonPost(USBUPLOADURL, PATH + "/" + "mgaonline.ubx");
                                } else {
                                    upLoadByCommonPost(UPLOADURL, PATH + "/" + "mgaonline.ubx");
                                }
                            }
                        }).start();
                    }


            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        YhLog.LogE("test DownLoadAGPService  onDestroy");
    }
}
