/*
 * Holds the settings of one live broadcast as strings for the create-live calls. Title, picture
 * size, image url and the replay and panorama flags have fixed defaults and no setters here.
 * Summary, publish choice, rtmp url, other and device id are set by the caller and stay null until
 * then.
 */
package com.evralix.gdulive.model;

/**
 * What a live room is created with (title, picture size, summary, publish and replay choices)
 * and where it is pushed (rtmp url). Values are strings as the platforms' create-live calls take
 * them. The picture size is the drone's 1280x720 live stream; a room is a plain (not panoramic)
 * live with replay kept ("1").
 */
public class LiveInfo {

    private String title = "";
    private String width = "1280";
    private String height = "720";
    private String summary;
    private String isPublished;
    private String imageUrl = "";
    /**
     * The flags are the strings "1" and "0", not booleans, and the getters return them unchanged.
     */
    private String isReplay = "1";
    private String isPanoLive = "0";
    private String rtmpUrl;
    private String other;
    private String deviceId;

    public String getTitle() {
        return title;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(String isPublished) {
        this.isPublished = isPublished;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsReplay() {
        return isReplay;
    }

    public String getIsPanoLive() {
        return isPanoLive;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
