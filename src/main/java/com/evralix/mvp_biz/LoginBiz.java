/*
 * Logs a user in through the server's /api/user/login. The deprecated blocking method posts the
 * password as passed, parses the JSON reply and returns a code. The listener-based method hashes
 * the password with MD5 and runs a LoginAction. Both, on success, store the token in
 * GduApplication and the uid through TokenDao, then fetch user info via MyFragBiz. The async path
 * reports one code to OnLoginListener: either the login error or the user-info result.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.gduclient.action.LoginAction;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.mini.GduUser;
import com.evralix.mini.InnerLoginResult;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;
import com.evralix.util.MD5Util;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBiz
{
    /**
     * The what code mHandler dispatches; arg1 carries the code passed to onLogin.
     */
    public static final int LOGIN_TYPE = 1;


    public interface OnLoginListener
    {
        /**
         * 0 means success; any other value is a server error or a user-info failure.
         */
        void onLogin(int errorCode);
    }

    /**
     * Kept in a field, so a second login call replaces the listener the first will report to.
     */
    private OnLoginListener mOnLoginListener;

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case LOGIN_TYPE:
                    if (mOnLoginListener != null)
                    {
                        mOnLoginListener.onLogin(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Waits for the HTTP reply, so it blocks the calling thread. Returns -101 on IOException, -1
     * on an empty reply, -106 on bad or missing JSON fields, otherwise the server's error value.
     */
    @Deprecated//建议使用非同步请求
    public int login(final String email, final String password, final String version, final String deviceId)
    {



        Map<String, String> param = new HashMap<String, String>();
        param.put("email", email);
        param.put("password", password);
        // The same fixed project and os values as the async login.
        param.put("project", "3");
        param.put("os", "1");
        param.put("version", version);
        param.put("installation_id", deviceId);


        String result = null;
        try
        {
            result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/user/login", param);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return -101;
        }

        if (TextUtils.isEmpty(result))
        {
            return -1;
        }

        try
        {
            JSONObject jsonObject = new JSONObject(result);
            int errorCode = jsonObject.getInt("error");

            if (errorCode == 0)
            {
                String token = jsonObject.getJSONObject("data").getString("access_token");
                // The uid comes as a string; a non-numeric value throws NumberFormatException,
                // which the JSONException catch does not cover.
                int uid = Integer.parseInt(jsonObject.getJSONObject("data").getString("uid"));

                TokenDao tokenDao = new TokenDao();
                GduApplication.getSingleApp().setToken(token);
                tokenDao.saveUID(uid);

                // The result of this user-info fetch does not affect the returned code.
                MyFragBiz myFragBiz = new MyFragBiz();
                UserInfoBean userInfoBean = new UserInfoBean();
                myFragBiz.getUserInfoBean(token, userInfoBean);

            }

            return errorCode;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return -106;
        }
    }


    /**
     * 登录请求  统一使用这个
     */
    public void login(GduUser user, final OnLoginListener onLoginListener)
    {
        // Stored before the request so the nested callbacks read it when the reply arrives.
        this.mOnLoginListener = onLoginListener;
        user.setProject("3");
        user.setOs("1");
        // Overwrites the caller's GduUser password with its MD5, so reusing the same object for a
        // second call hashes the hash.
        user.setPassword(MD5Util.encrypt(user.getPassword()));

        new LoginAction("/api/user/login", user)
                .execute(true, new ActionHandler()
                {
                    @Override
                    public void doActionStart()
                    {

                    }

                    @Override
                    public void doActionResponse(int errcode, Serializable response)
                    {
                        // On success the listener is told only after the user-info fetch, and it
                        // receives that fetch's error code.
                        if (errcode == 0)
                        {
                            InnerLoginResult innerLoginResult = (InnerLoginResult) response;
                            // A null response with errcode 0 means the listener is never called.
                            if (innerLoginResult != null)
                            {
                                String token = innerLoginResult.getAccess_token();//这里获得token
                                int uid = innerLoginResult.getUid();//这里获得uid
                                TokenDao tokenDao = new TokenDao();
                                GduApplication.getSingleApp().setToken(token);
                                tokenDao.saveUID(uid);


                                MyFragBiz myFragBiz = new MyFragBiz();
                                myFragBiz.getUserInfoBean(token, new MyFragBiz.OnGetUserInfoBeanListener()
                                {
                                    @Override
                                    public void onGetUserInfoBeanFinished(int error)
                                    {
                                        if (mOnLoginListener != null)
                                        {
                                            mOnLoginListener.onLogin(error);
                                        }
                                    }
                                });
                            }
                        }
                        else
                        {
                            // Failures pass the login error code straight through.
                            if (mOnLoginListener != null)
                            {
                                mOnLoginListener.onLogin(errcode);
                            }
                        }
                    }

                    @Override
                    public void doActionRawData(Serializable response)
                    {

                    }

                    @Override
                    public void doActionEnd()
                    {

                    }
                });


    }

}
