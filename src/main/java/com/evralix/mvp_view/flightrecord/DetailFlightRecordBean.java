/*
 * Serializable holder for one flight record's summary: timestamp, id, start place, maximum height,
 * distance and flight duration, aircraft type, weather and a raw JSON string. Every field is
 * public and also has a getter/setter pair, so both access paths read and write the same value.
 */
package com.evralix.mvp_view.flightrecord;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java serialization derives one from the class shape, so
 * adding or renaming fields changes it.
 */
public class DetailFlightRecordBean implements Serializable {

    /**
     * Held as a 32-bit int, so it shares that range limit.
     */
    public int Timestamp;
    public String id;
    public String StartPlace;
    public float MaxHeight;
    public float MaxDistense;
    public int MaxflightDuration;
    public String PlaneType;
    public String Weather;
    /**
     * Kept as unparsed text; nothing here reads or checks its contents.
     */
    public String Json;

    public int getMaxflightDuration() {
        return MaxflightDuration;
    }

    public void setMaxflightDuration(int maxflightDuration) {
        MaxflightDuration = maxflightDuration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(int timestamp) {
        Timestamp = timestamp;
    }

    public String getStartPlace() {
        return StartPlace;
    }

    public void setStartPlace(String startPlace) {
        StartPlace = startPlace;
    }

    public float getMaxHeight() {
        return MaxHeight;
    }

    public void setMaxHeight(float maxHeight) {
        MaxHeight = maxHeight;
    }

    public float getMaxDistense() {
        return MaxDistense;
    }

    public void setMaxDistense(float maxDistense) {
        MaxDistense = maxDistense;
    }

    public String getWeather() {
        return Weather;
    }

    public void setWeather(String weather) {
        Weather = weather;
    }

    public String getJson() {
        return Json;
    }

    public void setJson(String json) {
        Json = json;
    }

    public String getPlaneType() {
        return PlaneType;
    }

    public void setPlaneType(String planeType) {
        PlaneType = planeType;
    }
}
