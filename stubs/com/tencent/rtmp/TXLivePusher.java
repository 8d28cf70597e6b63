// Stands in for Tencent LiteAV push (com.tencent.rtmp), an AAR with native libraries.
// Kind: plain stand-in for the pusher (screen capture, encoder and RTMP connection live in the
// native library that is not shipped): startPusher cannot connect, so the listener gets
// PUSH_ERR_NET_DISCONNECT on the main thread; no stream is ever sent.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TXLivePusher {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config;
    private ITXLivePushListener listener;
    private boolean pushing;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    /** @return 0 when the push was started (its failure follows through the listener), -1 for a bad url */
    public int startPusher(String url) {
        if (TextUtils.isEmpty(url) || !url.trim().toLowerCase().startsWith("rtmp://")) {
            return -1;
        }
        pushing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ITXLivePushListener l = listener;
                if (pushing && l != null) {
                    pushing = false;
                    l.onPushEvent(TXLiveConstants.PUSH_ERR_NET_DISCONNECT, new Bundle());
                }
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    /**
     * Empty here, so no screen is captured; the real pusher starts capturing the screen as the
     * stream's video.
     */
    public void startScreenCapture() {
    }

    public void stopScreenCapture() {
    }

    public boolean setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        return true;
    }

    public void setMicVolume(float volume) {
    }

    /**
     * Always false here; the real pusher plays the music file into the stream.
     */
    public boolean playBGM(String path) {
        return false;
    }

    public boolean stopBGM() {
        return true;
    }

    public boolean setBGMVolume(float volume) {
        return true;
    }
}
