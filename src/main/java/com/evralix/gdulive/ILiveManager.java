/*
 * Contract each third-party live service implements: create, read, update and stop a live session,
 * report its room id, and deliver the push URL or a failure through OnLiveListener.
 */
package com.evralix.gdulive;

import com.evralix.gdulive.model.LiveInfo;

/**
 * 说明：第三方直播需要实现的接口
 */

public interface ILiveManager {

    void createLive(LiveInfo liveInfo);

    void  getLiveInfo();

    void setLiveInfo(LiveInfo liveInfo);

    void stopLive();

    long getRoomId();

    interface OnLiveListener {
        void onUrlGot(String pushUrl, String roomName, String... other);
        void onUrlFailed();
    }

    void setOnLiveListener(OnLiveListener listener);
}
