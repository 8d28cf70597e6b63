/*
 * Streams the device screen to an RTMP URL through a Tencent TXLivePusher and relays push events
 * and network statistics to an ITXLive callback. Config must run first, because it creates the
 * pusher that every other method uses. setTxLiveListener must be called before streaming starts,
 * since the event handlers and startScreenCapture call the callback directly.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.os.Bundle;

import com.evralix.mvp_view.live.helper.ITXLive;
import com.evralix.util.logs.YhLog;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

public class TxLiveHelper {

    private TXLivePusher txLivePusher;
    private Context context;
    /**
     * A network-disconnect error is reported as a connection failure followed by a stop, and push
     * begin is reported as started. Any other code is only logged.
     */
    ITXLivePushListener pushListener  = new ITXLivePushListener() {
        @Override
        public void onPushEvent(int code, Bundle bundle) {
            YhLog.LogE("code_push="+code);
            switch (code) {
                case TXLiveConstants.PUSH_ERR_NET_DISCONNECT:
                    iTxLiveHelper.onTXConnectFailed();
                    iTxLiveHelper.onTXLiveStopped();
                    break;
                case TXLiveConstants.PUSH_EVT_PUSH_BEGIN:
                    iTxLiveHelper.onTXLiveStarted();
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {
            // Each status bundle is reduced to the video frame rate and the network speed.
            iTxLiveHelper.onTXLiveRateUpdate(bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_FPS),
                    bundle.getInt(TXLiveConstants.NET_STATUS_NET_SPEED));
        }
    };

    private ITXLive iTxLiveHelper;

    public TxLiveHelper(Context context) {
        this.context = context;
    }

    public void Config(){
        TXLivePushConfig mLivePushConfig = new TXLivePushConfig();
        mLivePushConfig.enableNearestIP(true);
        mLivePushConfig.enableScreenCaptureAutoRotate(true);
        mLivePushConfig.setConnectRetryCount(5);
        mLivePushConfig.setConnectRetryInterval(5);
        mLivePushConfig.setFrontCamera(false);
        mLivePushConfig.setHomeOrientation(0);
        // Each call creates a new pusher and replaces the reference to the previous one.
        txLivePusher = new TXLivePusher(context);
        txLivePusher.setConfig(mLivePushConfig);
        txLivePusher.setPushListener(pushListener);
        txLivePusher.setVideoQuality(3, true, true);
    }
    public void setTxLiveListener(ITXLive iTxLiveHelper){
        this.iTxLiveHelper = iTxLiveHelper;
    }

    public void startScreenCapture(String rtmpStr) {
            txLivePusher.startPusher(rtmpStr);
            txLivePusher.startScreenCapture();
        // The callback is notified right after both start calls return.
        iTxLiveHelper.onTXDisconnect();
    }

    public void setOpenMicro(boolean isOpen){
        YhLog.LogE("isOpen="+isOpen);
        if (isOpen){
            // The microphone is set to volume 1 when on and 0 when off.
            txLivePusher.setMicVolume(1);
        }else {
            txLivePusher.setMicVolume(0);
        }
    }
    public void setBackagroundMusic(boolean isOpen,String path){
            if (isOpen){
                txLivePusher.playBGM(path);
                txLivePusher.setBGMVolume(2f);
                // Starting music mutes the microphone, and stopping it leaves the volume at 0
                // until setOpenMicro(true) is called.
                txLivePusher.setMicVolume(0);
            }else {
                txLivePusher.stopBGM();
            }

    }
    public void stopScreenCapture() {
            txLivePusher.stopScreenCapture();
            // The listener is cleared before the pusher stops, so later push events do not reach
            // the callback.
            txLivePusher.setPushListener(null);
            txLivePusher.stopPusher();
            txLivePusher.stopBGM();
    }

    public void destroy() {
        stopScreenCapture();
    }
}
