package com.evralix.flightrecord.list.model;

import com.evralix.drone.FlightMode;
import com.evralix.drone.FlyingState;

import java.io.Serializable;

/**
 * One telemetry sample of a flight log (FlightRecordBiz parses one per 196-byte record).
 */
public class FlightRecordPoint implements Serializable {

    private double lat;
    private double lng;
    private long time;
    private short distance;
    private FlightMode flightModel;
    private FlyingState flightStatus;
    private int flyTime;
    private byte gpsConfidence;
    private byte gpsNum;
    private float height;
    private double pitchAngle;
    private float planeAngle;
    private byte power;
    private double rollAngle;
    private byte shakingCoefficient;
    private byte vibrationCoefficient;
    private byte temperature;
    private float speed;
    private int warn;

    /** Degrees (WGS84). */
    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /** Degrees (WGS84). */
    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /** Time of the record, ms since the epoch. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** Distance from the home point, m. */
    public short getDistance() {
        return distance;
    }

    public void setDistance(short distance) {
        this.distance = distance;
    }

    public void setFlightModel(FlightMode flightModel) {
        this.flightModel = flightModel;
    }

    public void setFlightStatus(FlyingState flightStatus) {
        this.flightStatus = flightStatus;
    }

    /** Time in the air, ms. */
    public int getFlyTime() {
        return flyTime;
    }

    public void setFlyTime(int flyTime) {
        this.flyTime = flyTime;
    }

    public void setGpsConfidence(byte gpsConfidence) {
        this.gpsConfidence = gpsConfidence;
    }

    public void setGpsNum(byte gpsNum) {
        this.gpsNum = gpsNum;
    }

    /** Height over the take-off point, m. */
    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setPitchAngle(double pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    /** Heading, degrees. */
    public float getPlaneAngle() {
        return planeAngle;
    }

    public void setPlaneAngle(float planeAngle) {
        this.planeAngle = planeAngle;
    }

    public void setPower(byte power) {
        this.power = power;
    }

    public void setRollAngle(double rollAngle) {
        this.rollAngle = rollAngle;
    }

    public void setShakingCoefficient(byte shakingCoefficient) {
        this.shakingCoefficient = shakingCoefficient;
    }

    public void setVibrationCoefficient(byte vibrationCoefficient) {
        this.vibrationCoefficient = vibrationCoefficient;
    }

    public void setTemperature(byte temperature) {
        this.temperature = temperature;
    }

    /** Horizontal speed, m/s. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setWarn(int warn) {
        this.warn = warn;
    }
}
