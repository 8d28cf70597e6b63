// Stands in for the Weibo live open-API helpers (com.weibo.live), which no registry serves.
// Kind: plain stand-in (reads a live's details): a request needs a valid Weibo token, and on this phone nobody
// can sign in to Weibo, so every request answers onWeiboException on the main thread.
package com.weibo.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboLiveGetInfo {

    private final Context context;
    private final String appKey;
    private final Oauth2AccessToken accessToken;
    private String id;

    public WeiboLiveGetInfo(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.context = context;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void getInfoLive(final RequestListener listener) {
        final String message = accessToken == null || !accessToken.isSessionValid()
                ? "Weibo access token is missing or expired"
                : "Weibo live service is not reachable from this device";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException(message));
            }
        });
    }
}
