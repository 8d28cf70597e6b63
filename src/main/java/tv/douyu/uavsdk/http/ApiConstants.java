/*
 * Supplies the base URLs for the auth and open hosts, where both getters return the release hosts,
 * and two local error codes reported to DYUAVListener.
 */
package tv.douyu.uavsdk.http;

public class ApiConstants {

    private static String OPEN_LIVE_HOST_URL = "https://open-staging.vendor.example/";
    private static String AUTH_LIVE_HOST_URL = "https://auth-staging.vendor.example/";
    private static String OPEN_RELEASE_HOST_URL = "https://open.vendor.example/";
    private static String AUTH_RELEASE_HOST_URL = "https://auth.vendor.example/";

    public static String getOpenHostUrl() {
        return OPEN_RELEASE_HOST_URL;
    }

    public static String getAuthHostUrl() {
        return AUTH_RELEASE_HOST_URL;
    }
    /**
     * HTTP_ERROR marks transport failures and JSON_ERROR marks bodies that could not be read as a
     * ResponseBean; DYUAVSubscriber assigns both.
     */
    public static int HTTP_ERROR = 9999;
    public static int JSON_ERROR = 8888;
}
