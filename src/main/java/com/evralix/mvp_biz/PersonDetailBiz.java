/*
 * Handles profile changes: profile updates, validation emails, and avatar replacement. The avatar
 * path chains three steps on the calling thread. It fetches a Qiniu upload token from the server,
 * uploads the image through Qiniu's UploadManager, then posts the resulting object key as the
 * avatar through changePersonDetail. A CountDownLatch holds the calling thread until the upload
 * callback has stored the key in headPathURL, the one field the steps share. Every server call
 * reports 0 for success, the server's error code, or -1 when no usable answer came back.
 */
package com.evralix.mvp_biz;

import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.gduclient.action.CheckEmailAction;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.RonLog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailBiz {

    /**
     * 修改用户信息
     *
     * @param parameter 参数
     * @return 是否成功
     */
    public int changePersonDetail(Map<String, String> parameter) throws IOException, JSONException {

        int returnValue = 0;

        String url = WebUrlConfig.BASEURL + "/api/user/update_profile";
        String result = HttpUtil.sendPost(url, parameter);

        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            // The server's error value is returned as is, so 0 means the update succeeded; an
            // empty response gives -1.
            returnValue = jsonObject.getInt("error");

        } else {
            returnValue = -1;
        }

        return returnValue;
    }

    /**
     * 发送验证邮箱功能
     *
     * @param email 电子邮箱
     */
    public int sendCheckEmail(String email) {
        // Starts at -1 so an IOException, which is caught below without assigning, also ends in
        // -1.
        int returnId = -1;
        String lang;

        // The email language follows the app config: cn when GduConfig.isCN, otherwise en.
        if (GduConfig.isCN()) {
            lang = "cn";
        } else {
            lang = "en";
        }

        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("lang", lang);

        try {
            String prefix = WebUrlConfig.BASEURL + "/api/user/validate_email";
            String s = HttpUtil.sendPost(prefix, map);

            BBLog.LogI("PersonDetailBiz", s);

            if (TextUtils.isEmpty(s)) {
                returnId = -1;
            } else {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    returnId = jsonObject.getInt("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                    returnId = -1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnId;
    }

    /**
     * 异步发送验证邮箱功能
     *
     * @param email      参数
     * @param mInterface 邮件发送结果的回调接口
     */
    public void sendCheckEmail(String email, final OnCheckEmailListener mInterface) {
        String lang;

        if (GduConfig.isCN()) {
            lang = "cn";
        } else {
            lang = "en";
        }

        // Uses the same endpoint and language rule as the blocking overload, but runs through
        // CheckEmailAction. Only the response code reaches the listener; start, end and raw-data
        // events are ignored.
        CheckEmailAction checkEmailAction = new CheckEmailAction("/api/user/validate_email", email, lang);
        checkEmailAction.execute(true, new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int code, Serializable data) {
                mInterface.onCheckEmail(code);
            }

            @Override
            public void doActionEnd() {

            }

            @Override
            public void doActionRawData(Serializable data) {

            }
        });

    }

    /**
     * Callback for the asynchronous sendCheckEmail; it receives the code reported by the action.
     */
    public interface OnCheckEmailListener {
        void onCheckEmail(int code);
    }

    /**
     * Written by the Qiniu completion callback: the uploaded key on success, empty on failure. It
     * is read only after the latch is released.
     */
    public String headPathURL;

    public PersonDetailBiz() {
        headPathURL = "";
    }

    /**
     * 用于修改头像
     *
     * @param headPathThumb headPathThumb
     * @return 是否修改成功
     * @throws InterruptedException interrupted
     */
    public int changePersonHead(String headPathThumb) throws IOException, JSONException, InterruptedException {
        TokenDao tokenDao = new TokenDao();
        // The access token comes from the application object. TokenDao is used only for the UID
        // that goes into the upload key.
        String accessToken = GduApplication.getSingleApp().getToken();
        Map<String, String> parameter = new HashMap<>();
        parameter.put("access_token", accessToken);
        parameter.put("bucket", WebUrlConfig.bucket);

        String url = WebUrlConfig.BASEURL + "/api/other/generate_upload_token";
        // First request: get an upload token for the configured bucket. An empty response or a
        // non-zero error ends with -1, and no upload is attempted.
        String result = HttpUtil.sendPost(url, parameter);

        RonLog.LogE("获取到7牛token:" + result);

        int returnValue;

        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            int error = jsonObject.getInt("error");

            if (error == 0) {
                //获取成功
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                String qiNiuToken = jsonObjectData.getString("token");

                Configuration config = new Configuration.Builder()
                        .chunkSize(256 * 1024)  // 分片上传时，每片的大小
                        .putThreshhold(512 * 1024)  // 启用分片上传阀值
                        .connectTimeout(10) // 链接超时
                        .responseTimeout(60) // 服务器响应超时
                        .build();

                // The latch turns the asynchronous upload into a blocking step. complete() counts
                // it down exactly once, and await() below holds the calling thread until then.
                final CountDownLatch uploadLatch = new CountDownLatch(1);
                UploadManager uploadManager = new UploadManager(config);
                // The key is built from the user's UID and the image type. On success this key,
                // not a full URL, becomes the avatar value.
                uploadManager.put(headPathThumb, RonStringUtils.createUp7NiuKey(tokenDao.getUID(), GduConfig.Type_IMAGE), qiNiuToken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                if (info.isOK()) {
                                    headPathURL = key;
                                } else {
                                    headPathURL = "";
                                }

                                uploadLatch.countDown();
                            }
                        }, null);

                // Because headPathURL is read only after await returns, the value seen here is the
                // one this upload's callback wrote.
                uploadLatch.await();

                RonLog.LogE("上传的图像地址:" + headPathURL);

                if (TextUtils.isEmpty(headPathURL)) {
                    returnValue = -1;
                } else {
                    // The map is reused for the second request. It is cleared so bucket is not
                    // sent, then refilled with token and avatar, and update_profile's code becomes
                    // the result.
                    parameter.clear();
                    parameter.put("access_token", accessToken);
                    parameter.put("avatar", headPathURL);

                    returnValue = changePersonDetail(parameter);
                }
            } else {
                returnValue = -1;
            }
        } else {
            returnValue = -1;
        }

        return returnValue;
    }
}
