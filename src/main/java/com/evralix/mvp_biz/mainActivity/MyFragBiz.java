/*
 * Fetches the signed-in user's profile from the server by access token and stores it through
 * UserInfoDao. The first overload blocks, parses the JSON itself into a caller-supplied
 * UserInfoBean and returns the server's error code. The second overload hands the work to
 * GetUserInfoBeanAction and reports the code to a listener. The action's result is a different
 * bean type, so it is mapped into the local UserInfoBean by userInfoAdapter before saving. Both
 * paths save only when the code is 0.
 */
package com.evralix.mvp_biz.mainActivity;

import android.text.TextUtils;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.UserInfoDao;
import com.evralix.gduclient.action.GetUserInfoBeanAction;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.util.CountryUtils;
import com.evralix.util.HttpUtil;
import com.evralix.util.logs.RonLog;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragBiz {

    /**
     * Receives the result code of the asynchronous fetch; 0 means the profile was fetched and
     * saved before this call.
     */
    public interface OnGetUserInfoBeanListener {
        public void onGetUserInfoBeanFinished(int error);
    }

    /**
     * Returns the server's error value unchanged. Any nonzero value other than -1 means the server
     * answered but refused. The caller's bean is written only when the code is 0; -1 covers an
     * empty reply and any network or JSON failure.
     */
    public int getUserInfoBean(String access_token, UserInfoBean userInfoBean) {

        String url = WebUrlConfig.BASEURL + "/api/user/profile";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);


        try {
            String json = HttpUtil.sendPost(url, params);
            RonLog.LogE("getUserInfoBean:" + json);
            if (TextUtils.isEmpty(json)) {

                RonLog.LogE("getUserInfoBean: empty response");
                return -1;
            }
            JSONObject jsonObject = new JSONObject(json);
            // A reply without an error key throws JSONException, which the catch below turns into
            // -1.
            int errorCode = jsonObject.getInt("error");


            if (errorCode == 0) {

                JSONObject dataObj = jsonObject.getJSONObject("data");

                JSONObject userObj = dataObj.getJSONObject("user");

                userInfoBean.email = userObj.getString("email");
                userInfoBean.mobile = userObj.getString("mobile");
                userInfoBean.avatar = userObj.getString("avatar");
                userInfoBean.sex = userObj.getString("sex");
                userInfoBean.nickname = userObj.getString("nickname");
                // country first holds the raw server value. codeCountry keeps that raw value, and
                // country is then replaced by the name CountryUtils gives for it. An IOException
                // from that lookup ends in -1.
                userInfoBean.country = userObj.getString("country");
                userInfoBean.codeCountry = userObj.getString("country");
                userInfoBean.country = CountryUtils.GetCurrentLanguageNameWithName(userInfoBean.country);
                // productNum and myProductNum both come from published_num.
                userInfoBean.productNum = userObj.getString("published_num");
                userInfoBean.myProductNum = userObj.getString("published_num");
                userInfoBean.collectNum = userObj.getString("collect_num");
                // is_validate_email arrives as a string and must be numeric. Otherwise parseInt
                // throws NumberFormatException, which neither catch here handles.
                userInfoBean.is_validate_email = Integer.parseInt(userObj.getString("is_validate_email"));

                //保存userInfo
                UserInfoDao userDao = new UserInfoDao();
                // Saving comes after every field is set, so a parse failure part way leaves the
                // bean partly filled but nothing saved.
                userDao.saveUserInfo(userInfoBean);
            }

            return errorCode;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only from the IOException and JSONException handlers.
        return -1;
    }

    /**
     * Returns at once; the outcome arrives later through listener.onGetUserInfoBeanFinished.
     */
    public void getUserInfoBean(final String access_token, final OnGetUserInfoBeanListener listener) {
        String url = "/api/user/profile";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // The path has no WebUrlConfig.BASEURL prefix, unlike the blocking overload above.
        GetUserInfoBeanAction getUserInfoBeanAction = new GetUserInfoBeanAction(url, access_token);
        getUserInfoBeanAction.execute(true, new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionRawData(Serializable serializable) {

            }

            @Override
            public void doActionResponse(int i, Serializable serializable) {

                // When the code is 0 the payload must be a com.evralix.mini.UserInfoBean, otherwise
                // the cast throws before the listener is called.
                if (i == 0) {
                    com.evralix.mini.UserInfoBean userInfoBean1 = (com.evralix.mini.UserInfoBean) serializable;
                    //保存userInfo
                    UserInfoDao userDao = new UserInfoDao();
                    userDao.saveUserInfo(userInfoAdapter(userInfoBean1));
                }
                // The listener gets every code, zero or not, and only after any save has run.
                listener.onGetUserInfoBeanFinished(i);
            }

            @Override
            public void doActionEnd() {

            }
        });
    }

    /**
     * Copies a com.evralix.mini.UserInfoBean into the local UserInfoBean. If the country lookup throws
     * IOException, country stays unset while codeCountry is still copied.
     */
    public UserInfoBean userInfoAdapter(com.evralix.mini.UserInfoBean userInfoBean1) {
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.email = userInfoBean1.getEmail();
        userInfoBean.avatar = userInfoBean1.getAvatar();
        userInfoBean.sex =userInfoBean1. getSex();
        userInfoBean.nickname = userInfoBean1.getNickname();
        // codeCountry must be copied before the lookup below, because the lookup reads it.
        userInfoBean.codeCountry =userInfoBean1.getCodeCountry();
        try {
            userInfoBean.country = CountryUtils.GetCurrentLanguageNameWithName(userInfoBean.codeCountry);
        } catch (IOException e) {
            e.printStackTrace();
        }
        userInfoBean.productNum = userInfoBean1.getProductNum();
        userInfoBean.myProductNum = userInfoBean1.getMyProductNum();
        userInfoBean.collectNum = userInfoBean1.getCollectNum();
        userInfoBean.is_validate_email = userInfoBean1.getIs_validate_email();

        return userInfoBean;
    }

}
