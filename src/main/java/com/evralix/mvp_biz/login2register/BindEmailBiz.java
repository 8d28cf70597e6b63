/*
 * Sets the signed-in user's email address through the account API, using the access token held by
 * the application.
 */
package com.evralix.mvp_biz.login2register;

import android.text.TextUtils;

import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailBiz {
//    调用接口设置用户的电子邮件
    public int bindEmail(String email) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("access_token", GduApplication.getSingleApp().getToken());
        try {
            // Returns 0 on success and the server's error code when it is non-zero. It returns -1
            // for an empty reply, a network failure or a reply without a readable error field.
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/user/set_account", map);
            if (TextUtils.isEmpty(result)) {
                return -1;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int error = jsonObject.getInt("error");
                if (0 == error) {
                    return 0;
                }
                return error;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
