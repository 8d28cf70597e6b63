// Stands in for a missing class of the Douyu open-API SDK (tv.douyu.uavsdk), whose other files are in the tree.
// Kind: working replacement (the JSON body of open-API requests: the identity, plus the fields of
// the request at hand; written by fastjson through the getters, fields left unset are left out).
package tv.douyu.uavsdk.bean;

public class RequestBodyBean {

    private String oauth2id;
    private String openid;
    private String accessToken;
    private Integer cid2;
    private Integer cid3;
    private String roomTitle;
    private String sdkVer;
    private String deviceId;
    private Integer rtmpId;
    private String fmsVal;

    public String getOauth2id() {
        return oauth2id;
    }

    public void setOauth2id(String oauth2id) {
        this.oauth2id = oauth2id;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getCid2() {
        return cid2;
    }

    public void setCid2(int cid2) {
        this.cid2 = cid2;
    }

    public Integer getCid3() {
        return cid3;
    }

    public void setCid3(int cid3) {
        this.cid3 = cid3;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getRtmpId() {
        return rtmpId;
    }

    public void setRtmpId(int rtmpId) {
        this.rtmpId = rtmpId;
    }

    public String getFmsVal() {
        return fmsVal;
    }

    public void setFmsVal(String fmsVal) {
        this.fmsVal = fmsVal;
    }
}
