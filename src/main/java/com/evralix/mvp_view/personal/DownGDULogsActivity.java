/*
 * Pulls a log archive from the connected device and lets the user share it. The begin button first
 * calls gduCommunication.clearUpLogs. On return code 0, a new thread queues a NoHttp download of
 * the archive from a local address into GduConfig.BaseDirectory; any other code sends message 99
 * to handler. downState switches the visible widgets between idle, downloading, finished and
 * failed, driven by the button and the download listener. The send button shares the saved file
 * through a system chooser.
 */
package com.evralix.mvp_view.personal;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.download.RestDownloadRequest;

import java.io.File;

public class DownGDULogsActivity extends BaseActivity {
    private View btn_BeginDown;
    private TextView tv_downLoadProgress;
    private ProgressBar progress_down;
    private View btn_sendOut;

    /**
     * Name of the download target and of the file the send button shares, so both refer to the
     * same path.
     */
    private String name = "gdulog.tar.gz";


    @Override
    public void findViews() {
        btn_BeginDown = findViewById(R.id.btn_beginDown);
        tv_downLoadProgress = (TextView) findViewById(R.id.tv_downLoadProgress);
        progress_down = (ProgressBar) findViewById(R.id.progress_bar_down);
        btn_sendOut = findViewById(R.id.btn_sendOut);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_DroneLogs));
        // Starts in state 0, with only the begin button visible.
        downState((byte) 0);

    }

    @Override
    public void initLisenter() {

    }

    @Override public int getContentView() {
        return R.layout.activity_down_gdu_logs;
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_beginDown:
                // Without a successful connection nothing is requested; only a toast is shown.
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                    Toast.makeText(this, R.string.Label_NoConnDrone, Toast.LENGTH_SHORT).show();
                    return;
                }
                downState((byte) 1);
                GduApplication.getSingleApp().gduCommunication.clearUpLogs(new SocketCallBack() {
                    @Override
                    public void callBack(byte returnCode, GduFrame f) {
                        if (returnCode == 0) {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    String gduIp = "";
                                    // The address depends on connType: MGP03_RC_USB uses port
                                    // 7068, and every other type uses the default HTTP port.
                                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                                        gduIp = "http://127.0.0.1:7068/internal/data/gdulog.tar.gz";
                                    } else {
                                        gduIp = "http://127.0.0.1/internal/data/gdulog.tar.gz";
                                    }
                                    downLoadURL(gduIp);
                                }
                            }.start();
                        } else {
                            // A non-zero return code takes the same path as a download error:
                            // message 99 shows the timeout toast and switches to state 3.
                            handler.sendEmptyMessage(99);
                        }
                    }
                });


                break;
            case R.id.btn_sendOut:
                // Uses the same folder and name as downLoadURL, so a file exists here only after a
                // finished download; shareFile ignores a missing file.
                File file = new File(GduConfig.BaseDirectory + "/" + name);
                shareFile(this, file);
                break;
        }
    }

    public void shareFile(Context context, File file) {
        // A null or missing file makes the method do nothing and show no message.
        if (file != null && file.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.setType(getMimeType(file.getAbsolutePath()));
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the given context is not an
            // Activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "分享文件"));
        }
    }

    /**
     * 调用系统方法根据文件路径判断文件MIME类型
     */
    private static String getMimeType(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String mime = "*/*";
        if (filePath != null) {
            try {
                mmr.setDataSource(filePath);
                mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (IllegalStateException e) {
                return "*/*";
            } catch (IllegalArgumentException e) {
                return "*/*";
            } catch (RuntimeException e) {
                return "*/*";
            }
        }
        if (TextUtils.isEmpty(mime)) {
            mime = "*/*";
        }
        return mime;
    }

    /**
     * Message 99 is the only one handled; it is the shared failure path for a rejected clearUpLogs
     * and for onDownloadError.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 99) {
                Toast.makeText(DownGDULogsActivity.this, R.string.Label_Cloud_Media_download_timeout, Toast.LENGTH_SHORT).show();
                downState((byte) 3);
            }
        }
    };


    /**
     * States: 0 idle; 1 downloading, which resets the bar and text to 0; 2 finished, showing only
     * the send button; 3 failed, with the same widgets as 0. Any other value changes nothing.
     */
    private void downState(byte state) {
        switch (state) {
            case 0://初始状态
                btn_BeginDown.setVisibility(View.VISIBLE);
                tv_downLoadProgress.setVisibility(View.GONE);
                progress_down.setVisibility(View.GONE);
                btn_sendOut.setVisibility(View.GONE);
                break;
            case 1:
                btn_BeginDown.setVisibility(View.GONE);
                tv_downLoadProgress.setVisibility(View.VISIBLE);
                progress_down.setVisibility(View.VISIBLE);
                btn_sendOut.setVisibility(View.GONE);
                progress_down.setProgress(0);
                tv_downLoadProgress.setText(getResources().getString(R.string.Label_Downing, 0));

                break;
            case 2:
                btn_BeginDown.setVisibility(View.GONE);
                tv_downLoadProgress.setVisibility(View.GONE);
                progress_down.setVisibility(View.GONE);
                btn_sendOut.setVisibility(View.VISIBLE);
                break;
            case 3:
                btn_BeginDown.setVisibility(View.VISIBLE);
                tv_downLoadProgress.setVisibility(View.GONE);
                progress_down.setVisibility(View.GONE);
                btn_sendOut.setVisibility(View.GONE);
                break;


        }
    }

    /**
     * Created lazily by downLoadURL with a pool size of 1 and then reused, so repeated taps queue
     * downloads one after another.
     */
    private DownloadQueue downloadQueue;
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int what, Exception exception) {
            handler.sendEmptyMessage(99);
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            downState((byte) 1);
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            // The same progress value goes to both the bar and the Label_Downing text; for
            // example, 45 shows 45 in both.
            progress_down.setProgress(progress);
            tv_downLoadProgress.setText(getResources().getString(R.string.Label_Downing, progress));
        }

        @Override
        public void onFinish(int what, String filePath) {
            downState((byte) 2);
        }

        @Override
        public void onCancel(int what) {

        }
    };

    /**
     * Runs on the thread started in onClick. It adds one request with what value 1001 and the URL
     * as tag, saving under BaseDirectory with the fixed name.
     */
    public void downLoadURL(String url) {
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue(1);
        }
        String saveFolder = GduConfig.BaseDirectory;

        DownloadRequest downloadRequest = new RestDownloadRequest(url, RequestMethod.GET, saveFolder, name, true, true);
        downloadRequest.setTag(url);
        downloadQueue.add(1001, downloadRequest, downloadListener);
    }


}
