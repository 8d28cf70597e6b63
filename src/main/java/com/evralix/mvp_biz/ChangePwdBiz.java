/*
 * Changes the user's password with a blocking HTTP POST, sending both passwords as MD5 digests
 * along with the current access token. On success the server returns a new access token, which
 * replaces the one stored in the application.
 */
package com.evralix.mvp_biz;

import android.text.TextUtils;

import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;
import com.evralix.util.MD5Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdBiz {
    public int changePWD(String oldPwd, String newPwd) {
        // Both passwords are hashed before sending, so the server compares digests. Neither plain
        // password leaves this method.
        String oldPwdMd5 = MD5Util.encrypt(oldPwd);//老密码加密
        String newPwdMd5 = MD5Util.encrypt(newPwd);//新密码加密
        Map<String, String> postParams = new HashMap<>();
        postParams.put("old_password", oldPwdMd5);
        postParams.put("new_password", newPwdMd5);
        postParams.put("access_token", GduApplication.getSingleApp().getToken());

        try {
            String resp = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/user/update_password", postParams);
            if (!TextUtils.isEmpty(resp)) {
                try {
                    JSONObject jo = new JSONObject(resp);
                    int error = jo.getInt("error");
                    // The token is replaced only when error is 0. If the data object or its
                    // access_token is missing, a JSONException is thrown, the catch below handles
                    // it, and the method returns -1.
                    if (error == 0) {
                        JSONObject joData = jo.getJSONObject("data");
                        String token = joData.getString("access_token");
                        GduApplication.getSingleApp().setToken(token);
                    }
                    // Returns the server's error code, 0 for success or its nonzero value for
                    // failure, so the caller can tell server failures apart from the local -1.
                    return error;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on an empty response, an IOException or unparseable JSON. All three are reported
        // to the caller as -1.
        return -1;
    }
}
