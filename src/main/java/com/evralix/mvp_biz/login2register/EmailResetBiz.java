/*
 * Asks the server to start a password reset for an email address, sending the current LanguageType
 * and no access token.
 */
package com.evralix.mvp_biz.login2register;

import android.text.TextUtils;

import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailResetBiz {
    /**
     * 调用接口通过电子邮件重置密码
     */
    public int resetEmailPsw(String email) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("lang", UavStaticVar.LanguageType);

        try {
            // Returns 0 on success and a non-zero server error as is. It returns -1 when the reply
            // is empty or unreadable or the request fails.
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/user/reset_password", map);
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
