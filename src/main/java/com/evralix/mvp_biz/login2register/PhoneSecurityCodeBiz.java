/*
 * Requests an SMS verification code for a mobile number, passing the sign value through
 * MD5Util.encrypt.
 */
package com.evralix.mvp_biz.login2register;

import com.evralix.config.WebUrlConfig;
import com.evralix.util.HttpUtil;
import com.evralix.util.MD5Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 发送手机验证码
 */

public class PhoneSecurityCodeBiz {
    public int sendPhoneSecurityCode(String mobile, String sign) throws IOException, JSONException {
        Map<String, String> map = new HashMap<>();
        // The number is sent exactly as passed, with no "0086" prefix added here.
        map.put("mobile", mobile);
        map.put("sign", MD5Util.encrypt(sign));
        // IO and JSON failures are thrown to the caller, and the return value is whatever
        // httpResultIsOk makes of the reply.
        String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/sms/ver_code", map);

        return HttpUtil.httpResultIsOk(result);
    }
}
