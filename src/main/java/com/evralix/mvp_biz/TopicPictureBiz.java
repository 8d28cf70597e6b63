/*
 * Looks up a stored Qiniu file's metadata through the server and returns the error code and file
 * size together in one two-element array.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evralix.config.WebUrlConfig;
import com.evralix.util.HttpUtil;
import com.squareup.okhttp.MediaType;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicPictureBiz {

    private final MediaType MEDIA_TYPE_JSON
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private Handler handler;
    private boolean getData;

    public TopicPictureBiz() {
        getData = true;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
    }

    /**
     * 获取7牛图片的相关信息
     *
     * @param parameter 图片的相关链接
     * @return 0 error 1 picSize
     * @throws IOException 异常信息
     */
    public int[] get7NiuFileInfo(Map<String, String> parameter) throws IOException, JSONException {

        int returnValue;
        int picSize = 0;

        // Only the part before the first '?' is kept and written back into the caller's map:
        // a/b.jpg?x=1 becomes a/b.jpg.
        String[] key = parameter.get("key").split("[?]");
        parameter.put("key", key[0]);

        String url = WebUrlConfig.BASEURL + "/api/other/file_stat";

        String result = HttpUtil.sendPost(url, parameter);

        if (!TextUtils.isEmpty(result)) {

            JSONObject jsonObject = new JSONObject(result);
            returnValue = jsonObject.getInt("error");

            // Size is read only on success. For {"error":0,"data":{"stat":{"fsize":2048}}} the
            // result is {0, 2048}; an empty response gives {-1, 0}.
            if (returnValue == 0) {

                JSONObject picInfo = jsonObject.getJSONObject("data");

                picSize = picInfo.getJSONObject("stat").getInt("fsize");

            }

        } else {
            returnValue = -1;
        }

        return new int[]{returnValue, picSize};
    }


}
