/*
 * Registers a user by email and then starts a validation email and a user-info fetch.
 * register(String...) does this blocking and returns the server code. It stores the token in the
 * application object and the UID in TokenDao before continuing. register(GduUser, listener) runs
 * through RegisterByEmailAction and reports each stage to OnRegisterListener. The listener is kept
 * in a field because the later email and user-info callbacks also report to it. getVerifyCode is a
 * separate asynchronous request whose result goes to its own listener.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.text.TextUtils;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.GduConfig;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.gduclient.action.CheckEmailAction;
import com.evralix.gduclient.action.GetVerifyCodeAction;
import com.evralix.gduclient.action.RegisterByEmailAction;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.mini.GduUser;
import com.evralix.mini.InnerLoginResult;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册的业务
 */
public class RegisterBiz {

    private Handler mHandler = new Handler(){};

    /**
     * Set only by the asynchronous register. The email callback checks it for null, so when only
     * the blocking register has run, that callback does nothing.
     */
    private OnRegisterListener mOnRegisterListener;


    /**
     * 服务器进行注册，并且自动进行登录返回TOKEN
     *
     * @param email          注册的邮箱
     * @param pwd            注册的密码
     * @param version        版本号
     * @param installationId 设备唯一的CURRENTID
     * @return 返回状态码
     */
    public int register(String email, String pwd, String version, String installationId) {
        int errorCode = 0;
        /**获取参数**/
        Map<String, String> parameter = new HashMap<>();

        parameter.put("email", email);
        parameter.put("password", pwd);
        parameter.put("project", "2");//项目
        if (GduConfig.isCN()) {
            parameter.put("lang", "cn");
        } else {
            parameter.put("lang", "en");
        }
        parameter.put("os", "1");//操作系统
        parameter.put("version", version);//版本号
        parameter.put("installation_id", installationId);

        String url = WebUrlConfig.BASEURL + "/api/user/register";

        try {
            String registerResult = HttpUtil.sendPost(url, parameter);

            // An empty response, malformed JSON and an IOException all map to -1. Otherwise the
            // server's error code is returned, with 0 meaning registration succeeded.
            if (TextUtils.isEmpty(registerResult)) {
                errorCode = -1;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(registerResult);
                    errorCode = jsonObject.getInt("error");

                    if (errorCode == 0) {//注册成功，发送验证邮箱的功能
                        // The token and uid are both read from the data object; uid arrives as a
                        // string and is parsed to int.
                        String token = jsonObject.getJSONObject("data").getString("access_token");
                        int uid = Integer.parseInt(jsonObject.getJSONObject("data").getString("uid"));

                        TokenDao tokenDao = new TokenDao();
                        // The token goes to the application object and the UID to TokenDao, the
                        // same stores PersonDetailBiz reads them from.
                        GduApplication.getSingleApp().setToken(token);
                        tokenDao.saveUID(uid);

                        // Starts the asynchronous validation email. Its callback returns early
                        // unless a listener was set by an earlier asynchronous register.
                        sendCheckEmail(email, token);

                        MyFragBiz myFragBiz = new MyFragBiz();
                        UserInfoBean userInfoBean = new UserInfoBean();
                        // User info is fetched with the new token; its return code does not change
                        // errorCode.
                        myFragBiz.getUserInfoBean(token, userInfoBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorCode = -1;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = -1;
        }

        return errorCode;
    }

    /**
     * Asynchronous user-info fetch whose code is forwarded to onGetUserInfoFinished. It is only
     * reached from the email callback after that callback's null check on the listener.
     */
    public void getUserInfoBean(String token) {
        new MyFragBiz().getUserInfoBean(token, new MyFragBiz.OnGetUserInfoBeanListener() {
            @Override
            public void onGetUserInfoBeanFinished(int errorId) {
                mOnRegisterListener.onGetUserInfoFinished(errorId);
            }
        });
    }

    /**
     * 注册的处理的方法
     *
     */
    public int register(final GduUser gduUser, OnRegisterListener mOnRegisterListener) {
        // Stored in the field so the registration, email and user-info callbacks all report to
        // this listener.
        this.mOnRegisterListener = mOnRegisterListener;


        RegisterByEmailAction registerByEmailAction = new RegisterByEmailAction("/api/user/register", gduUser);

        registerByEmailAction.execute(true, new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int code, Serializable data) {
                // Success needs both code 0 and non-null data. A zero code with null data falls
                // through, and the final call reports 0 without saving a token.
                if (code == 0) {
                    InnerLoginResult innerLoginResult = (InnerLoginResult) data;
                    if (innerLoginResult != null) {
                        final String token = innerLoginResult.getAccess_token();
                        int uid = innerLoginResult.getUid();

                        TokenDao tokenDao = new TokenDao();
                        GduApplication.getSingleApp().setToken(token);
                        tokenDao.saveUID(uid);

                        //发送邮箱验证
                        sendCheckEmail(gduUser.getEmail(), token);
                        // Registration is reported right after the email request is started. This
                        // call does not wait for the email result.
                        RegisterBiz.this.mOnRegisterListener.onRegisterFinished(0);

                        return;
                    }
                }

                RegisterBiz.this.mOnRegisterListener.onRegisterFinished(code);

            }

            @Override
            public void doActionEnd() {

            }

            @Override
            public void doActionRawData(Serializable data) {

            }
        });

        // The result arrives only through the listener; this return value is always -1.
        return -1;
    }

    private void sendCheckEmail(final String email, final String token) {
        String lang;
        if (GduConfig.isCN()) {
            lang = "cn";
        } else {
            lang = "en";
        }

        CheckEmailAction checkEmailAction = new CheckEmailAction("/api/user/validate_email", email, lang);
        checkEmailAction.execute(true, new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int code, Serializable data) {

                if (mOnRegisterListener == null) {
                    return;
                }
                // A successful email send triggers the user-info fetch; any non-zero code is
                // reported as -1.
                if (code == 0) {

                    getUserInfoBean(token);
                    mOnRegisterListener.onCheckEmailFinished(0);
                }else {
                    mOnRegisterListener.onCheckEmailFinished(-1);
                }

            }

            @Override
            public void doActionEnd() {


            }

            @Override
            public void doActionRawData(Serializable data) {

            }
        });


    }

    public void getVerifyCode(final OnVerificationGetListener mOnVerificationGetListener){
        // The action is built with an empty string, and its response code and data text go to the
        // listener.
        GetVerifyCodeAction getVerifyCodeAction = new GetVerifyCodeAction("");
        getVerifyCodeAction.execute(true, new ActionHandler() {
            @Override
            public void doActionStart() {

            }

            @Override
            public void doActionResponse(int i, Serializable serializable) {
                mOnVerificationGetListener.onVerificationGet(i, serializable.toString());
            }

            @Override
            public void doActionEnd() {

            }

            @Override
            public void doActionRawData(Serializable serializable) {

            }
        });
    }

    public interface OnVerificationGetListener{
        void onVerificationGet(int errorCode, String verificationId);
    }

    /**
     * Reports the three stages of asynchronous registration: the account itself, the validation
     * email and the user-info fetch.
     */
    public interface OnRegisterListener{
        void onRegisterFinished(int errorCode);
        void onCheckEmailFinished(int errorCode);
        void onGetUserInfoFinished(int errorCode);
    }
}
