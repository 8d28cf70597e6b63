// Stands in for the Weibo live open-API helpers (com.weibo.live), which no registry serves.
// Kind: plain stand-in (creates a live): a request needs a valid Weibo token, and on this phone nobody
// can sign in to Weibo, so every request answers onWeiboException on the main thread.
package com.weibo.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboLiveCreate {

    private final Context context;
    private final String appKey;
    private final Oauth2AccessToken accessToken;
    private Activity activity;
    private String title;
    private String width;
    private String height;
    private String summary;
    private String published;
    private String image;
    private String replay;
    private String panoLive;

    public WeiboLiveCreate(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.context = context;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    public void setAc(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }

    public void setPanoLive(String panoLive) {
        this.panoLive = panoLive;
    }

    public void createLive(final RequestListener listener) {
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
