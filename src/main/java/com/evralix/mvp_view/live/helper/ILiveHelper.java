/*
 * Contract for a live-stream helper: select a manager for a LiveType, create a live session, feed
 * encoded video, switch microphone audio and background music on and off, and report connection
 * state and send rates to an OnLiveHelperListener.
 */
package com.evralix.mvp_view.live.helper;

import com.evralix.gdulive.model.LiveInfo;

import me.lake.librestreaming.model.LiveType;

public interface ILiveHelper {
    /**
     * 设置状态监听
     */
    void setOnLiveHelperListener(OnLiveHelperListener listener);
    /**
     * In LiveHelper this must run before createLive, startConnectRtmp, stopLive and getRoomId,
     * because it builds the sender and manager they use.
     */
    void createLiveManager(LiveType liveType);
    /**
     * @param mLiveInfo 直播信息
     */
    void createLive(LiveInfo mLiveInfo);

    void setSpsPpsIndex(int spsPpsIndex);

    void setH264Data(byte[] data, int length);

    void setYUVData(byte[] buffer, int length);

    void startConnectRtmp(boolean isReconnect);

    void pauseLive();

    void stopLive();

    void stopRecord();

    void startRecord();

    void startMusic(String url);

    void stopMusic();

    void reset();

    void onDestroy();

    /**
     * @return 获取房间ID
     */
    long getRoomId();

    /**
     * LiveHelper calls these from its Handler, on the thread that constructed it.
     */
    interface OnLiveHelperListener {
        /***
         * 连接成功
         */
        void onLiveStarted();

        /**
         * 停止
         */
        void onLiveStopped();

        /**
         * 连接失败
         */
        void onConnectFailed();

        /**
         * 断开连接
         */
        void onDisconnect();

        /***
         * rtmp 重连
         */
        void onReconnect(boolean needDeleteConfig);

        /***
         * 更新码率
         */
        void onLiveRateUpdate(int frameRate, int totalSpeed);

        void onVolumeUpdate(int volume);
    }
}
