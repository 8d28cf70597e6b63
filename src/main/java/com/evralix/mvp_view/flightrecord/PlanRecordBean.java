/*
 * Holds one flight record as public fields with matching getters and setters; PHEListAdapter reads
 * StartPlace both ways. Timestamp identifies the record's database row when GuideReverseGeocod
 * replaces the coordinate start place with a place name.
 */
package com.evralix.mvp_view.flightrecord;

//一条飞行记录数据
public class PlanRecordBean {
    public String PlaneStyle;
    public  String Weather;
    public String Json;
    /**
     * Holds "lat;lon" until a lookup replaces it with city plus district; the ';' is how the list
     * tells the two apart.
     */
    public String StartPlace; //经纬度(;)
    public int Uid;
    /**
     * Serves as the row key for the start-place update and is also formatted as hours and minutes
     * in the list.
     */
    public int Timestamp;
    /**
     * Stored in tenths; the list divides it by 10 for display.
     */
    public float MaxHeight;
    public float MaxDistense;
    public int Isupload;
    public int Flightime;
    public String getPlaneStyle() {
        return PlaneStyle;
    }

    public void setPlaneStyle(String planeStyle) {
        PlaneStyle = planeStyle;
    }

    public int getUid() {
        return Uid;
    }

    public void setUid(int uid) {
        Uid = uid;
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

    public int getFlightime() {
        return Flightime;
    }

    public void setFlightime(int flightime) {
        Flightime = flightime;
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

    public int getIsupload() {
        return Isupload;
    }

    public void setIsupload(int isupload) {
        Isupload = isupload;
    }
}
