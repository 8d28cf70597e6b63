/*
 * Posts user feedback (email, suggestion and app version) as form parameters to the feedback API,
 * with project fixed to "2" and os set to the device's Android release string.
 */
package com.evralix.mvp_biz;

import android.os.Build;

import com.evralix.config.WebUrlConfig;
import com.evralix.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FeedBackBiz {
    public FeedBackBiz(){

    }
    /**
     * Returns whatever HttpUtil.httpResultIsOk derives from the reply; I/O and JSON errors reach
     * the caller as exceptions.
     */
    public int submitFeedBack(String email,String suggestion,String version) throws IOException, JSONException {
        Map<String,String> params=new HashMap();
        params.put("email",email);
        params.put("suggestion",suggestion);
        params.put("project","2");
        params.put("os", Build.VERSION.RELEASE);
        params.put("version",version);
        return HttpUtil.httpResultIsOk(HttpUtil.sendPost(WebUrlConfig.BASEURL+"/api/other/feedback",params));
    }
}
