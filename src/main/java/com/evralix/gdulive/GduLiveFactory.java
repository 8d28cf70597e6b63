/*
 * Maps a LiveType to a new ILiveManager for that live service, using the Context given at
 * construction. The WEIBO_LIVE, CUSTOM_LIVE and DOUYU_LIVE managers take it cast to Activity, so a
 * plain Context only works for FACEBOOK_LIVE.
 */
package com.evralix.gdulive;

import android.app.Activity;
import android.content.Context;

import com.evralix.gdulive.live.CustomLiveManager;
import com.evralix.gdulive.live.DouYuLiveManager;
import com.evralix.gdulive.live.FacebookLiveManager;
import com.evralix.gdulive.live.WBLiveManager;

import me.lake.librestreaming.model.LiveType;

/**
 * 说明：按直播类型创建对应的直播管理器
 */

public class GduLiveFactory {

    private Context mContext;

    public GduLiveFactory(Context context) {
        mContext = context;
    }

    /**
     * Returns null for TENCENT_LIVE and for any type without a case; a null liveType throws
     * NullPointerException at the switch.
     */
    public ILiveManager getLiveManager(LiveType liveType) {
        ILiveManager iLiveManager = null;
        switch (liveType) {
            case WEIBO_LIVE://新浪直播

                iLiveManager = new WBLiveManager((Activity) mContext);

                break;
            case TENCENT_LIVE://腾讯直播
                break;
            case FACEBOOK_LIVE://Facebook直播

                iLiveManager = new FacebookLiveManager();

                break;

            case CUSTOM_LIVE:
                iLiveManager = new CustomLiveManager((Activity) mContext);
                break;
            case DOUYU_LIVE:
                iLiveManager = new DouYuLiveManager((Activity) mContext);
                break;
        }
        return iLiveManager;
    }
}
