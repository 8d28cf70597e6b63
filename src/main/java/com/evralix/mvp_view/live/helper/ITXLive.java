/*
 * Live-stream callbacks for connection, start and stop events, plus fps and total-speed updates.
 */
package com.evralix.mvp_view.live.helper;

public interface ITXLive {
    void onTXConnectFailed();

    void onTXDisconnect();

    void onTXLiveStopped();

    void onTXLiveStarted();

    void onTXLiveRateUpdate(int fps, int totalSpeed);
}
