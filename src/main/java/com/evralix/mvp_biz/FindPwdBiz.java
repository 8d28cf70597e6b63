/*
 * Asks the web API to reset the password for an email, sending email and lang as POST parameters,
 * and returns the int that HttpUtil.httpResultIsOk derives from the reply.
 */
package com.evralix.mvp_biz;

import com.evralix.config.WebUrlConfig;
import com.evralix.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FindPwdBiz {
    public FindPwdBiz(){

    }
    public int sendFindPwd(String email, String lang) throws IOException, JSONException {
        Map<String,String> goup=new HashMap();
        goup.put("email",email);
        goup.put("lang",lang);
        return HttpUtil.httpResultIsOk(HttpUtil.sendPost(WebUrlConfig.BASEURL+"/api/user/reset_password",goup));
    }
}
