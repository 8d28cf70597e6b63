// Stands in for a missing class of the Douyu open-API SDK (tv.douyu.uavsdk), whose other files are in the tree.
// Kind: working replacement (the open-API token in the "data" of an answer; read by fastjson).
package tv.douyu.uavsdk.bean;

public class OpenTokenBean {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
