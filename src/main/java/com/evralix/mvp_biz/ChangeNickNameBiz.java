/*
 * Changes the signed-in user's nickname by sending the nickname and the current access token to
 * PersonDetailBiz.changePersonDetail. That method's result is returned, and its I/O and JSON
 * errors pass through.
 */
package com.evralix.mvp_biz;

import com.evralix.mvp_view.application.GduApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ChangeNickNameBiz {
    public int changeNickName(String nickName) throws IOException, JSONException {
        PersonDetailBiz biz = new PersonDetailBiz();
        Map<String,String> map = new HashMap<>();
        map.put("nickname",nickName);
        map.put("access_token", GduApplication.getSingleApp().getToken());
        return biz.changePersonDetail(map);
    }
}
