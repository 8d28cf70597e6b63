/*
 * Wraps the Facebook SDK LoginManager: startAuth opens a read-permission login from the Activity,
 * setOnActivityResult forwards the result to the CallbackManager, and SelfFacebookCallback stores
 * the access token and notifies the listener. getToken and getUid read the cached mAccessToken,
 * which is set either by a successful login or by getAuthStatus finding a current token.
 */
package com.evralix.gdulive.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * facebook直播授权
 */

public class FacebookLiveAuth implements ILiveAuth {
    private LoginManager mLoginManager;

    private Context mContext;

    private OnLiveAuthListener mOnLiveAuthListener;

    private CallbackManager mCallbackManager;

    private AccessToken mAccessToken;

    public FacebookLiveAuth(Context context) {
        mContext = context;
        mLoginManager = LoginManager.getInstance();
        initListener();
    }

    private void initListener() {
        mCallbackManager = CallbackManager.Factory.create();
        // Login results reach SelfFacebookCallback through mCallbackManager, which
        // setOnActivityResult feeds.
        LoginManager.getInstance().registerCallback(mCallbackManager, new SelfFacebookCallback());
    }

    @Override
    public int getAuthStatus() {
        // isLogin is true when no current token exists; otherwise the token is cached in
        // mAccessToken and success is returned.
        boolean isLogin = AccessToken.getCurrentAccessToken() == null;
        if (!isLogin) {
            mAccessToken = AccessToken.getCurrentAccessToken();
            return LiveAuthConfig.AUTH_SUCCEED;
        }
        return LiveAuthConfig.AUTH_FAILED;
    }

    @Override
    public String getToken() {
        // Precondition: getAuthStatus has returned success or a login has succeeded, the only
        // places mAccessToken is assigned.
        return mAccessToken.getToken();
    }

    @Override
    public String getUid() {
        return mAccessToken.getUserId();
    }

    @Override
    public void startAuth() {
        // mContext must be an Activity here, since the login screen is launched from it.
        mLoginManager.logInWithReadPermissions((Activity) mContext, Arrays.asList("public_profile"));
    }

    @Override
    public void logout() {
        mLoginManager.logOut();
    }

    @Override
    public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setOnLiveAuthListener(OnLiveAuthListener onLiveAuthListener) {
        mOnLiveAuthListener = onLiveAuthListener;
    }

    private class SelfFacebookCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            if (loginResult != null) {
                mAccessToken = loginResult.getAccessToken();
                mOnLiveAuthListener.onAuthSucceed();
            } else {
                mOnLiveAuthListener.onAuthFailed();
            }

        }

        @Override
        public void onCancel() {
            mOnLiveAuthListener.onAuthFailed();
        }

        @Override
        public void onError(FacebookException e) {
            mOnLiveAuthListener.onAuthFailed();
        }
    }


}
