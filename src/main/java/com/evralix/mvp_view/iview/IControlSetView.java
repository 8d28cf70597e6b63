/*
 * Declares control settings results, either as failure and success pairs or as a single boolean
 * success flag. The WiFi flow has a start callback and a separate one that delivers a list of
 * WifiInfo.
 */
package com.evralix.mvp_view.iview;

import com.evralix.drone.WifiInfo;

import java.util.List;

public interface IControlSetView {
    // 更改控制手
    void changeControlHandFaile();
    void changeControlHandSuccess();
    //更改飞行模式
    void changeFlyModeFaile();
    void changeFlyModeSuccess();
    //云台收缩方式
    void changeCloudSuccess();
    /**
     * Unlike the other failure callbacks, this one passes a boolean through.
     */
    void chnageCloudFaile(boolean b);
    // 对频
    void matchRC(boolean success);
    //取消对频
    void disMatchRC(boolean success);

    //wifi频率
    void startGetWifiList();
    void getWifiList(List<WifiInfo> listdata);

    void setChannel(boolean success);
}
