// Stands in for the AMap location SDK (com.amap.api.location), whose positioning and address
// lookup are done by AMap's servers, which can't be had.
// Kind: working replacement (one result of AMapLocationClient: the phone's position in the map's
// datum, GCJ-02, with its city and country, or an error code).
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {

    /** The phone's location permission is not granted. */
    static final int NO_PERMISSION = 12;
    /** Neither the GPS nor the network gives a position. */
    static final int NO_POSITION = 13;

    private final int errorCode;
    private final String errorInfo;
    String city = "";
    String country = "";

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 for a fix, otherwise why there is none. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1 for a GPS fix, 5 for a network (Wi-Fi) position. */
    public int getLocationType() {
        // Only 1 or 5 come out: any non-GPS provider counts as 5, whereas AMap also reports other
        // types, such as cell positions.
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 5;
    }

    /** The city, or "" when the address is not known. */
    public String getCity() {
        return city;
    }

    /** The country, or "" when the address is not known. */
    public String getCountry() {
        return country;
    }
}
