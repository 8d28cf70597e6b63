// Stands in for a missing class of the Douyu open-API SDK (tv.douyu.uavsdk), whose other files are in the tree.
// Kind: working replacement (the sign-in tokens in the "data" of an access-token answer; read by
// fastjson).
package tv.douyu.uavsdk.bean;

public class AccessTokenBean {

    private String access_token;
    private String openid;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
