/*
 * Registers an account by mobile number, verification code and password, then signs the new user
 * in the same way as PhoneLoginBiz. The token goes into the application, the UID and mobile go
 * into TokenDao, and the profile is loaded through MyFragBiz.
 */
package com.evralix.mvp_biz.login2register;

import android.text.TextUtils;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;
import com.evralix.util.MD5Util;
import com.evralix.util.logs.BBLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterBiz {
    public int register(String mobile, String verCode, String password) {
        Map map = new HashMap();
        // "0086" is prefixed here, so callers pass the number without it.
        map.put("mobile", "0086"+mobile);
        // Both the verification code and the password pass through MD5Util.encrypt before sending.
        map.put("ver_code", MD5Util.encrypt(verCode));
        map.put("password", MD5Util.encrypt(password));
        map.put("project", "3");
        map.put("lang", UavStaticVar.LanguageType);
        map.put("os", "1");
        map.put("version", UavStaticVar.AppVersions);
        map.put("installation_id", UavStaticVar.Device_id);

        try {
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/user/register/mob", map);
            if (TextUtils.isEmpty(result)) {
                return -1;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int error = jsonObject.getInt("error");
                if (0 == error) {
                    String access_token = jsonObject.getJSONObject("data").getString("access_token");
                    // A non-numeric uid throws NumberFormatException, which escapes both catch
                    // blocks before any value is stored.
                    int uid = Integer.parseInt(jsonObject.getJSONObject("data").getString("uid"));
                    String mobileUp = jsonObject.getJSONObject("data").getString("mobile");
                    // Only the token's length is logged, not the token.
                    BBLog.LogI("register_return-1","token length "+access_token.length());
                    BBLog.LogI("register_return-2",uid+"");
                    BBLog.LogI("register_return-3",mobileUp);
                    TokenDao tokenDao2 = new TokenDao();
                    GduApplication.getSingleApp().setToken(access_token);
                    tokenDao2.saveUID(uid);
                    tokenDao2.saveMobile(mobileUp);

                    MyFragBiz myFragBiz = new MyFragBiz();
                    UserInfoBean userInfoBean = new UserInfoBean();
                    myFragBiz.getUserInfoBean(access_token, userInfoBean);
                }
                // Returns the server error code, with 0 meaning registered. An empty reply, a
                // network failure or unreadable JSON give -1.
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
