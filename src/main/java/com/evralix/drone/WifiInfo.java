package com.evralix.drone;

/**
 * One Wi-Fi network the drone's remote has scanned: its name and signal strength (RSSI in dBm,
 * -100 when the remote gave none).
 */
public class WifiInfo {

    private String wifiSSID;
    private int wifiRSSI;

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public int getWifiRSSI() {
        return wifiRSSI;
    }

    public void setWifiRSSI(int wifiRSSI) {
        this.wifiRSSI = wifiRSSI;
    }
}
