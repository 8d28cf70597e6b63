/*
 * Implements every live-auth operation as a no-op: status is always 0, which matches neither
 * LiveAuthConfig constant, token and uid are null, and no listener is ever called.
 */
package com.evralix.gdulive.auth;

import android.content.Intent;

/**
 * 自定义直播授权（本类不做处理）
 */

public class CustomLiveAuth implements ILiveAuth {
    @Override
    public int getAuthStatus() {
        return 0;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getUid() {
        return null;
    }

    @Override
    public void startAuth() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void setOnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void setOnLiveAuthListener(OnLiveAuthListener onLiveAuthListener) {

    }
}
