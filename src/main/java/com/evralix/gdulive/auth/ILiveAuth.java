/*
 * Declares the contract each platform login adapter fulfils: query status, start or end a login,
 * forward activity results, and report the outcome through OnLiveAuthListener.
 */
package com.evralix.gdulive.auth;

import android.content.Intent;

/**
 * 直播授权
 */

public interface ILiveAuth {

    /**
     * 获取授权状态
     */
    int getAuthStatus();

    String getToken();

    String getUid();

    /**
     * 开始授权操作
     */
    void startAuth();

    void logout();

    void setOnActivityResult(int requestCode, int resultCode, Intent data);

    void setOnLiveAuthListener(OnLiveAuthListener onLiveAuthListener);


    interface OnLiveAuthListener {

        void onAuthSucceed();

        void onAuthFailed();
    }


}
