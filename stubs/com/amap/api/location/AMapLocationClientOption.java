// Stands in for the AMap location SDK (com.amap.api.location), whose positioning and address
// lookup are done by AMap's servers, which can't be had.
// Kind: working replacement (how AMapLocationClient locates: once or every interval, with the
// address or without).
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** The GPS and the network position, whichever the phone has. */
        Hight_Accuracy
    }

    boolean needAddress = true;
    boolean onceLocation;
    long interval = 2000;

    /** The one mode there is: the client always takes the GPS and the network position. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        // The mode is ignored; AMap's SDK also has Battery_Saving and Device_Sensors, which limit
        // it to the network or the GPS.
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** Milliseconds between two results when not locating once. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** Wi-Fi scans only help the network position, which the phone's LocationManager gives as it is. */
    public void setWifiActiveScan(boolean wifiActiveScan) {
    }
}
