/*
 * Two phone account calls. verifyMobile checks a number and verification code against the server
 * without a token and stores nothing. bindMobile sends the same fields plus the application's
 * access token to set the account's mobile.
 */
package com.evralix.mvp_biz.login2register;

import android.text.TextUtils;

import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;
import com.evralix.util.MD5Util;
import com.evralix.util.logs.BBLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Replace2BindMobileBiz {
    /**
     * 调用接口重新绑定手机号
     */
    public int bindMobile(String mobile, String verCode) {
        Map<String, String> map = new HashMap<>();
        // The mobile is sent as passed, with no "0086" prefix, and the code goes through
        // MD5Util.encrypt.
        map.put("mobile", mobile);
        map.put("ver_code", MD5Util.encrypt(verCode));
        map.put("access_token", GduApplication.getSingleApp().getToken());
        BBLog.LogI("bindMobile","mobile:"+mobile+"vercode:"+verCode);
        try {
            // Returns 0 on success and a non-zero server error as is. It returns -1 for an empty
            // reply, unparsable JSON or a failed request.
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/user/set_account/mob", map);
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

    /**
     * 检查用户输入手机号和验证码是否正确
     */
    public int verifyMobile(String mobile, String verCode) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("ver_code", MD5Util.encrypt(verCode));
        BBLog.LogI("verifyMobile","mobile:"+mobile+"vercode:"+verCode);
        try {
            // Follows the same return rules as bindMobile. Nothing is saved on success, so the
            // number is only checked, not bound.
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/user/validate_mobile", map);
            BBLog.LogI("replace2BindMobile",result);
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
