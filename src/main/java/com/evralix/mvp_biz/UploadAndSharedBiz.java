/*
 * Publishes a photo or video as a topic. It asks the server for a Qiniu upload token, uploads the
 * local file under a key built from the user's UID and type, and blocks until that upload ends. It
 * then posts the stored key, title, type, picture size and cover to the topic publish API. upLoad
 * waits on the private lock syn until upCompletionHandler sets synDone or setCancelled wakes it,
 * and it reads the key that handler leaves in headPathURL.
 */
package com.evralix.mvp_biz;

import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.BitmapUtil;
import com.evralix.util.HttpUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.RonLog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAndSharedBiz {
    /**
     * Read by upCancellationSignal during the transfer and checked again after the wait, so
     * setting it both aborts the upload and makes upLoad return Canceled.
     */
    private boolean isCancelled=false;
    private UploadManager uploadManager;

    public static final int Canceled = 16;

    /**
     * Notifying syn wakes an upLoad that is blocked on the upload, so it sees the flag and returns
     * Canceled without waiting for the completion callback.
     */
    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
        synchronized (syn) {
            syn.notify();
        }
    }

    public int uploadTopicId = 0;

    public UploadAndSharedBiz() {
    }

    /**
     * Returns -1 when the token reply is empty, its error is non-zero or the upload fails, and
     * Canceled (16) when cancelled. Otherwise it returns httpResultIsOk of the publish reply, and
     * a 0 there also sets uploadTopicId.
     */
    public int upLoad(String locateFilePath, String title, int type, UpProgressHandler progressHandler) throws IOException, JSONException, InterruptedException {
        // A cancel requested before this call is cleared here, so only setCancelled calls made
        // during the upload take effect.
        isCancelled=false;
        TokenDao tokenDao = new TokenDao();
        String token = GduApplication.getSingleApp().getToken();
        Map<String, String> args = new HashMap<String, String>() ;
        args.put("access_token", token);
        args.put("bucket", WebUrlConfig.bucket);
        String result = HttpUtil.sendPost(WebUrlConfig.BASEURL+"/api/other/generate_upload_token",args);
        RonLog.LogE("获取到7牛token:" + !TextUtils.isEmpty(result));
        if (TextUtils.isEmpty(result)){
            return -1;
        }
        JSONObject  resultJson =new JSONObject(result);
        String upLoadToken="";
        int upLoadError= resultJson.getInt("error");
        if (upLoadError == 0){
            upLoadToken = resultJson.getJSONObject("data").getString("token");
            if (uploadManager==null)
                uploadManager = new UploadManager();
            File file = new File(locateFilePath);
            UploadOptions optionsUp = new UploadOptions(null, null, false,progressHandler,upCancellationSignal);
            String upNiuKey = RonStringUtils.createUp7NiuKey(tokenDao.getUID(), type);
            // For a video, a thumbnail file found at createVideoThumbnailName is uploaded as the
            // cover under the key with ".mp4" swapped for ".jpg" (x/abc.mp4 becomes x/abc.jpg);
            // that upload is only logged, never waited for.
            if (locateFilePath.toLowerCase().endsWith(".mp4")){
                String videoCoverKey = upNiuKey.replace(".mp4",".jpg");
                File tmp = new File(RonStringUtils.createVideoThumbnailName(file.getName()));
                if (tmp.isFile())
                    uploadManager.put(tmp, videoCoverKey, upLoadToken, upMp4CoverHandler,null);
            }
            // Resetting synDone before put stops a true left from an earlier upload from letting
            // the wait below fall straight through.
            synchronized (syn) {
                synDone = false;
            }
            uploadManager.put(file, upNiuKey, upLoadToken,upCompletionHandler,optionsUp);
            // The loop re-checks both flags, so a completion that fires before wait() is reached
            // is not missed and a spurious wakeup cannot end the wait early.
            synchronized (syn) {
                while (!synDone && !isCancelled)
                    syn.wait();
            }
            if (isCancelled){
                return Canceled;
            }
            String mSize = "";
            if (locateFilePath.toLowerCase().endsWith(".mp4")) {
                // The size is "width*height" from the first two entries BitmapUtil returns, e.g.
                // {1920, 1080} gives 1920*1080; for a video it comes from the thumbnail image.
                int[] ints = BitmapUtil.getPicSize(RonStringUtils.createVideoThumbnailName(new File(locateFilePath).getName()));
                mSize = ints[0] + "*" + ints[1];
            } else {
                int[] ints = BitmapUtil.getPicSize(locateFilePath);
                mSize = ints[0] + "*" + ints[1];
            }
            // An empty headPathURL means the completion handler saw a failed upload.
            if (TextUtils.isEmpty(headPathURL))
                return -1;
            args.clear();
            args.put("access_token",token);
            args.put("title",title);
            args.put("media_url",headPathURL);
            args.put("type",String.valueOf(type));
            args.put("size",mSize);
            // Media posts point the cover at the ".jpg" key uploaded above; other types use the
            // uploaded file itself as cover.
            if (type == GduConfig.Type_MEDIA)
                args.put("cover",headPathURL.replace(".mp4",".jpg"));
            else
                args.put("cover",headPathURL);
            String resultTwo = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/topic/publish",args);
            RonLog.LogE("上传图像到服务器："+ resultTwo);
            int isOk = HttpUtil.httpResultIsOk(resultTwo);
            if (isOk == 0){
                JSONObject jsonObject = new JSONObject(resultTwo);
                uploadTopicId = jsonObject.getJSONObject("data").getInt("topic_id");
            }
            return isOk;
        }
        else
        {
            return -1;
        }
    }
    /* 异步转同步*/
    private final Integer syn = new Integer(10);
    /**
     * Set by upCompletionHandler and reset by upLoad, always while holding syn, the private object
     * upLoad waits on.
     */
    private boolean synDone = false;
    private UpCancellationSignal upCancellationSignal = new UpCancellationSignal() {
        @Override
        public boolean isCancelled() {
            return isCancelled;
        }
    };

    public String headPathURL;
    /**
     * On success it stores the Qiniu key in headPathURL and on failure an empty string, then marks
     * synDone and notifies so upLoad resumes.
     */
    private UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo arg1, JSONObject arg2) {
            if (arg1.isOK())
                headPathURL = key;
            else
                headPathURL = "";
            synchronized (syn) {
                synDone = true;
                syn.notify();
            }
        }
    };
    private UpCompletionHandler upMp4CoverHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (info.isOK())
                RonLog.LogE("上传Mp4Cover Success: " + key);
            else
                RonLog.LogE("上传Mp4Cover 失败");
        }
    };

}
