/*
 * Holds a coordinate pair and an int flag, all fixed at construction; getStartPoint returns the
 * flag.
 */
package com.evralix.event;

/**
 * @Description:定位成功的事件
 *
 */

public class LocationEvent {
    private double latitude;
    private double longitude;
    private int startPointFlag;

    /**
     * Longitude comes first here, the reverse of the field order: new LocationEvent(10.0, 20.0, 0)
     * gives getLongitude() 10.0 and getLatitude() 20.0, so swapped arguments silently exchange the
     * coordinates.
     */
    public LocationEvent(double longitude , double latitude,int startPointFlag){
        this.longitude = longitude;
        this.latitude = latitude;
        this.startPointFlag = startPointFlag;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getStartPoint() {
        return startPointFlag;
    }
}
