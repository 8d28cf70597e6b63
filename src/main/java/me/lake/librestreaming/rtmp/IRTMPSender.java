/*
 * Declares what a streaming sender offers: take encoded audio, video and SPS/PPS, connect and
 * push, stop or close, report byte and frame rates, and raise connection events to one registered
 * listener.
 */
package me.lake.librestreaming.rtmp;

import java.util.List;

public interface IRTMPSender {
    void onDestroy();

    void sendVideoData(byte[]data, int type);

    void sendAudioData(byte[]data, int type);

    void setSpsAndPps(List<byte[]> list);

    void connectRTMP(String url,boolean isReconnectQuest);

    void connectByUser();

    void startPush();

    void stopPush();

    void close();

    int getTotalSpeed();

    int getVideoSpeed();

    int getAudioSpeed();

    float getSendFrameRate();

    void removeOnRTMPSenderListener();

    void setOnRTMPSenderListener(OnRTMPSenderListener sender);

    /**
     * In FacebookRTMPSender and WeiBoRTMPSender these callbacks run on background threads;
     * onSendError receives the current count of consecutive failed writes.
     */
    interface OnRTMPSenderListener {
        void onConnectSucceed();

        void onConnectFailed();

        void onSendError(int count);

        void onDisconnect();

        void onReConnect(boolean value);
    }
}
