/*
 * Serializable value holder for one flight's share card: date, start place, duration text, maximum
 * height and distance, minutes and seconds, a share type, three progress floats and whether the
 * flight set a new record. It has no logic of its own; every field is read and written through a
 * plain getter and setter pair, and being Serializable lets the whole object travel through Java
 * serialization.
 */
package com.evralix.mvp_view.flightrecord;

import java.io.Serializable;

/**
 * @ClassName:   ShareDataBean
 * @Description: 分享实体类
 */
public class ShareDataBean implements Serializable {
    /**
     * Key name exposed for callers; nothing in this class reads it.
     */
    public static final String SHAREEVENT = "shareEvent";

    private boolean isNewRecord;
    private String flightdata;//日期
    private String startplace;//开始地点
    private String flightduration_string;//飞行时长
    private float maxHeight;//最大高度
    private float maxDistance;//最远飞行距离
    /**
     * Duration is held twice, as the preformatted text in flightduration_string and split into min
     * and seconds; the setters do not keep the two in step.
     */
    private int min;//分钟
    private int seconds;//秒
    private int ShareType;//分享类型
    /**
     * No range is enforced on the three progress values; whatever the caller sets is returned
     * unchanged.
     */
    private float time_progress;
    private float height_progress;
    private float distance_progress;

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
    }

    public String getFlightdata() {
        return flightdata;
    }

    public void setFlightdata(String flightdata) {
        this.flightdata = flightdata;
    }

    public String getStartplace() {
        return startplace;
    }

    public void setStartplace(String startplace) {
        this.startplace = startplace;
    }

    public String getFlightduration_string() {
        return flightduration_string;
    }

    public void setFlightduration_string(String flightduration_string) {
        this.flightduration_string = flightduration_string;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public float getTime_progress() {
        return time_progress;
    }

    public void setTime_progress(float time_progress) {
        this.time_progress = time_progress;
    }

    public float getHeight_progress() {
        return height_progress;
    }

    public void setHeight_progress(float height_progress) {
        this.height_progress = height_progress;
    }

    public float getDistance_progress() {
        return distance_progress;
    }

    public void setDistance_progress(float distance_progress) {
        this.distance_progress = distance_progress;
    }

    public int getShareType() {
        return ShareType;
    }

    /**
     * Writes the capitalised field ShareType; the parameter differs from it only in case.
     */
    public void setShareType(int shareType) {
        ShareType = shareType;
    }
}
