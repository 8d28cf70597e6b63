/*
 * Uploads a log file as a multipart POST through one AsyncHttpClient, with a token derived from
 * the file's name. The response is handled asynchronously: the local file is deleted only after
 * the server confirms success and two UavStaticVar flags allow it. Failures are only logged.
 */
package com.evralix.mvp_biz;

import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.util.MD5Util;
import com.evralix.util.logs.BBLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadFileBiz {

    private AsyncHttpClient client = new AsyncHttpClient();


    /**
     * 上传
     * @param file 上传的文件
     * @param requestUrl 请求的URL
     */
    public void uploadLogFile(final File file, String requestUrl) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        // The token is the MD5 of a fixed prefix followed by the file's name, so the same name
        // always yields the same token.
        String tokenString = MD5Util.stringToMD5("UPLOAD_TOKEN_SALT_PLACEHOLDER"+file.getName());

        params.put("token", tokenString);
        // RequestParams.put with a File throws FileNotFoundException for a missing file, which is
        // why this method declares it.
        params.put("uploadfile", file);
        params.put("name","uploadfile");
        client.post(WebUrlConfig.BASEURL + requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                //上传成功
                String result = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Deletion requires error 0, isUploadVDR set and isOpenTextEnvironment clear.
                    // In every other case the local file is kept.
                    if(jsonObject.getInt("error") == 0){
                        if(UavStaticVar.isUploadVDR){
                            if(!UavStaticVar.isOpenTextEnvironment){
                                if(file != null && file.exists()){
                                    BBLog.LogE("UpLoadVDRLog", "------上传文件成功，删除本地日志文件------");
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure body is logged only when the server sent one.
                if(bytes != null){
                    String result = new String(bytes);
                    BBLog.LogE("UpLoadVDRLog", "------上传失败------");
                    BBLog.LogE("UpLoadVDRLog_result",result);
                }
            }
        });
    }

}
