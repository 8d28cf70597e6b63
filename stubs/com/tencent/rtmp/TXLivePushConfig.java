// Stands in for Tencent LiteAV push (com.tencent.rtmp), an AAR with native libraries.
// Kind: plain stand-in (push settings, kept as given).
package com.tencent.rtmp;

public class TXLivePushConfig {

    private boolean nearestIP;
    private boolean screenCaptureAutoRotate;
    private int connectRetryCount = 3;
    private int connectRetryInterval = 3;
    private boolean frontCamera = true;
    private int homeOrientation = 1;

    public void enableNearestIP(boolean enable) {
        nearestIP = enable;
    }

    public void enableScreenCaptureAutoRotate(boolean enable) {
        screenCaptureAutoRotate = enable;
    }

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
    }

    public void setConnectRetryInterval(int seconds) {
        connectRetryInterval = seconds;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setHomeOrientation(int orientation) {
        homeOrientation = orientation;
    }
}
