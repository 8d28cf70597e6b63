/*
 * Logs a user in by mobile number and password. On success it stores the returned access token in
 * the application and saves the UID and mobile through TokenDao. It then asks MyFragBiz to load
 * the user's profile with the new token.
 */
package com.evralix.mvp_biz.login2register;

import android.text.TextUtils;
import android.util.Log;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;
import com.evralix.util.MD5Util;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginBiz {

    public int mobilelogin(String mobile, String password) {
        Map map = new HashMap();
        // The number is sent with "0086" in front, e.g. 123 becomes 0086123, so callers pass it
        // without that prefix.
        map.put("mobile", "0086"+mobile);
        // The password goes through MD5Util.encrypt before it is sent.
        map.put("password", MD5Util.encrypt(password));
        map.put("project", "3");
        map.put("lang", UavStaticVar.LanguageType);
        map.put("os", "1");
        map.put("version", UavStaticVar.AppVersions);
        map.put("installation_id", UavStaticVar.Device_id);

        Gson gson=new Gson();
        // the password hash is left out of the log
        Map logArgs = new HashMap(map);
        logArgs.remove("password");
        String js=gson.toJson(logArgs);
        Log.d("PhoneLoginBiz","args------>"+js);
        try {
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/user/login/mob", map);
            // Only the reply's length is logged, or 0 when the reply is null.
            Log.d("PhoneLoginBiz","result------>"+(result == null ? 0 : result.length()));
            if (TextUtils.isEmpty(result)) {
                return -1;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int error = jsonObject.getInt("error");
                if (0 == error) {
                    String access_token = jsonObject.getJSONObject("data").getString("access_token");
                    // A non-numeric uid throws NumberFormatException, which neither catch block
                    // handles, so it reaches the caller before anything is stored.
                    int uid = Integer.parseInt(jsonObject.getJSONObject("data").getString("uid"));
                    String mobile_new = jsonObject.getJSONObject("data").getString("mobile");
                    TokenDao tokenDao2 = new TokenDao();
                    GduApplication.getSingleApp().setToken(access_token);
                    tokenDao2.saveUID(uid);
                    tokenDao2.saveMobile(mobile_new.toString().trim());

                    // The profile is read into a fresh UserInfoBean that this method does not
                    // keep.
                    MyFragBiz myFragBiz = new MyFragBiz();
                    UserInfoBean userInfoBean = new UserInfoBean();
                    myFragBiz.getUserInfoBean(access_token, userInfoBean);
                }
                // Returns the server error code, with 0 meaning logged in. An empty reply, a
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
