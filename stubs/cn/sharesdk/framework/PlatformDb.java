// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in: the signed-in account of a platform; on this phone none is signed in, so
// every user field is empty.
package cn.sharesdk.framework;

public class PlatformDb {

    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return "";
    }

    public String getUserName() {
        return "";
    }

    public String getUserIcon() {
        return "";
    }

    /** "m", "f" or empty when unknown. */
    public String getUserGender() {
        return "";
    }

    /**
     * Always false here, while ShareSDK reports whether a saved sign-in for the platform is still
     * valid.
     */
    public boolean isValid() {
        return false;
    }
}
