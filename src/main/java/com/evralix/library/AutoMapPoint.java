/*
 * A latitude and longitude pair in degrees, set either through the setters or by writing the
 * public fields directly.
 */
package com.evralix.library;

/**
 * One point of the survey-grid planner (native AutoMap, see AutoMapCteater): the native code
 * reads and writes the fields lat and lon (degrees) directly.
 */
public class AutoMapPoint {

    public double lat;
    public double lon;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
