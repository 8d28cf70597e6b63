/*
 * Holds Wi-Fi channel state in public fields.
 */
package com.evralix.drone;

public class WifiChannelBean {

    //是否是无人机wifi
    public boolean isDroneWifi = false;
    //选择wifi信道
    public byte wifiChannel = 0;
    //无人机距离手机，ap覆盖范围
    public int wifiChannelPower = 100;
    //信号质量
    public int wifiChannelQuality = 0;


    public void addWifiChannelPower(int value) {
        // Subtracts value and floors the result at 1, so power 100 with a value of 120 gives 1.
        this.wifiChannelPower -= value;
        if (this.wifiChannelPower < 1) {
            this.wifiChannelPower = 1;
        }
    }

    /**
     * Resets every field except wifiChannel, which keeps its last value.
     */
    public void clear() {
        this.isDroneWifi = false;
        this.wifiChannelPower = 100;
        this.wifiChannelQuality = 0;
    }

}
