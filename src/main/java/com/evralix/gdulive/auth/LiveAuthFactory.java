/*
 * Maps a LiveType to a new ILiveAuth adapter built around the context given at construction; each
 * call creates a fresh instance, so state such as the listener is not shared between calls.
 */
package com.evralix.gdulive.auth;

import android.content.Context;

import me.lake.librestreaming.model.LiveType;

/**
 * 直播授权工厂
 */

public class LiveAuthFactory {

    private Context mContext;

    public LiveAuthFactory(Context context) {
        mContext = context;
    }

    /**
     * 根据LiveType得到LiveAuth
     *
     * @param liveType 直播流类型
     * @return ILiveAuth
     */
    public ILiveAuth getLiveAuth(LiveType liveType) {
        switch (liveType) {
            case WEIBO_LIVE:// 微博
                return new WeiboLiveAuth(mContext);
            case FACEBOOK_LIVE:// facebook
                return new FacebookLiveAuth(mContext);
            case DOUYU_LIVE:// 斗鱼
                return new DouyuLiveAuth(mContext);
            case CUSTOM_LIVE:// 自定义
                return new CustomLiveAuth();
            // Any other LiveType yields null, so callers must check before use.
            default:
                return null;
        }
    }

}
