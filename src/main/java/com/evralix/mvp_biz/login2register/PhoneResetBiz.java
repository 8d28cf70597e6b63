/*
 * Resets a password from a mobile number and verification code, sending the new password with no
 * access token.
 */
package com.evralix.mvp_biz.login2register;

import android.text.TextUtils;

import com.evralix.config.WebUrlConfig;
import com.evralix.util.HttpUtil;
import com.evralix.util.MD5Util;
import com.evralix.util.logs.BBLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneResetBiz {
    public int resetMobilePsw(String mobile, String verCode, String password) {
        Map<String, String> map = new HashMap<>();
        // The number gets the same "0086" prefix as in login and registration, and the code and
        // password both go through MD5Util.encrypt.
        map.put("mobile", "0086"+mobile);
        map.put("ver_code", MD5Util.encrypt(verCode));
        map.put("password", MD5Util.encrypt(password));
        try {
            // Returns 0 on success and a non-zero server error as is. It returns -1 for an empty
            // reply, unreadable JSON or a failed request.
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/user/reset_password/mob", map);
            BBLog.LogI("PhoneResetBiz","返回参数："+result);
            if (TextUtils.isEmpty(result)){
                return -1;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int error = jsonObject.getInt("error");
                if (0 == error){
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
