/*
 * Adapts the Weibo SDK's SSO flow: startAuth hands SelfWbAuthListener to the SsoHandler,
 * setOnActivityResult relays the activity result back to it, and a valid token is saved through
 * AccessTokenKeeper before the listener hears of success. getAuthStatus reloads the stored token
 * on each call, and getToken and getUid read whichever token was last loaded or received.
 */
package com.evralix.gdulive.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * 新浪微博直播授权
 */

public class WeiboLiveAuth implements ILiveAuth {

    private Context mContext;

    private Activity mActivity;

    private SsoHandler mSsoHandler;

    private Oauth2AccessToken mAccessToken;

    private OnLiveAuthListener mOnLiveAuthListener;

    public WeiboLiveAuth(Context context) {
        mContext = context;
        // The constructor casts the context to Activity, so only an Activity context can be
        // passed.
        mActivity = (Activity) mContext;
        mSsoHandler = new SsoHandler((Activity) mContext);
    }

    @Override
    public int getAuthStatus() {
        // Reading from storage replaces mAccessToken, so token and uid reflect the saved state
        // after a status check.
        mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
        if (mAccessToken.isSessionValid()) {
            return LiveAuthConfig.AUTH_SUCCEED;
        }
        return LiveAuthConfig.AUTH_FAILED;
    }

    @Override
    public String getToken() {
        return mAccessToken.getToken();
    }

    @Override
    public String getUid() {
        return mAccessToken.getUid();
    }

    @Override
    public void startAuth() {
        mSsoHandler.authorize(new SelfWbAuthListener());
    }

    @Override
    public void logout() {
        // Clears only the saved token; the in-memory mAccessToken keeps its value until the next
        // getAuthStatus.
        AccessTokenKeeper.clear(mContext.getApplicationContext());
    }

    @Override
    public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void setOnLiveAuthListener(OnLiveAuthListener onLiveAuthListener) {
        mOnLiveAuthListener = onLiveAuthListener;
    }

    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            mAccessToken = token;
            // An invalid session counts as failure and is not saved.
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
                mOnLiveAuthListener.onAuthSucceed();
            } else {
                mOnLiveAuthListener.onAuthFailed();
            }
        }

        @Override
        public void cancel() {
            mOnLiveAuthListener.onAuthFailed();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            mOnLiveAuthListener.onAuthFailed();
        }
    }

}
