/*
 * Supplies the constants object for a DefaultAuthProvider. App key, secret and block size are read
 * live from the provider's fields, so values set after construction show through. The device id is
 * fetched once from a Context and cached.
 */
package com.sina.sinalivesdk.refactor.services;

import android.content.Context;

import com.sina.sinalivesdk.refactor.push.ByteFormatter;

final class AuthConstants extends AbstractConstant {
    AuthConstants(DefaultAuthProvider auth) {
        super(auth, (byte) 0);
        this.auth = auth;
    }

    @Override
    public final String getAppKey() {
        return auth.appKey;
    }

    @Override
    public final String getAppSecret() {
        return auth.appSecret;
    }

    @Override
    public final int getBlockSize() {
        return auth.blockSize;
    }

    /**
     * Fetches only while nothing is cached and a context is given; until then getDeviceId returns
     * null.
     */
    @Override
    protected final void loadDeviceId(Context context) {
        if (deviceId == null && context != null) {
            deviceId = ByteFormatter.MessageFormatter.getDeviceId(context);
        }
    }

    @Override
    public final String getDeviceId() {
        return deviceId;
    }

    @Override
    public final String getVersion() {
        return "2.0";
    }

    private String deviceId;
    private DefaultAuthProvider auth;
}
