/*
 * An immutable value object for one zone. Both constructors end in the five-argument one; the
 * three-argument form passes 0 and Long.MAX_VALUE, so the time window covers every instant a
 * caller can test.
 */
package com.evralix.beans;

/**
 * A no-fly zone from the zone file: a circle around latitude/longitude (degrees, WGS-84) with a
 * radius in metres, in force from startTime to endTime (seconds since 1970). A zone without times
 * is always in force.
 */
public class NoFlyZoneBean {

    private final double latitude;
    private final double longitude;
    /**
     * A short holds radii up to 32767 m; getRadius widens it to double so callers can use it
     * directly in distance calculations.
     */
    private final short radius;
    private final long startTime;
    private final long endTime;

    public NoFlyZoneBean(double latitude, double longitude, short radius) {
        // A start of 0 and an end of Long.MAX_VALUE make any test of the form start <= now <= end
        // pass.
        this(latitude, longitude, radius, 0, Long.MAX_VALUE);
    }

    public NoFlyZoneBean(double latitude, double longitude, short radius, long startTime, long endTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The value is widened from short, so it is always a whole number of metres.
     */
    public double getRadius() {
        return radius;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
