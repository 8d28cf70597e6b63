/*
 * Contract for a video pusher: it takes a listener for push, network and send-status events, an
 * output resolution, a publish URL, and raw frame bytes.
 */
package com.evralix.gdulive;

import android.os.Bundle;

public interface IGduLiveManager {

    interface OnGduLiveListener {
        void onPushEvent(int eventCode, Bundle data);

        void onNetStatus(Bundle status);

        void onSendStatus(int status);
    }

    void setOnGduLiveListener(OnGduLiveListener onGduLiveListener);

    void setResolution(int width, int height);

    void startPusher(String pubUrl);

    void sendCustomVideoData(byte[] data);
}
