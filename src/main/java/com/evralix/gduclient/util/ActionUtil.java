/*
 * Sets the shared static addresses the actions read: the vendor server url used by POST actions,
 * and the controller host and port used by GET actions.
 */
package com.evralix.gduclient.util;

import com.evralix.config.WebUrlConfig;
import com.evralix.gduclient.base.BaseGetAction;
import com.evralix.gduclient.base.BasePostAction;

/**
 * Where the actions send their requests.
 */
public class ActionUtil {

    /**
     * Called right after the app switched WebUrlConfig.BASEURL between the test and the release
     * server: the vendor actions follow it.
     */
    public static void changeEnvironment(boolean isDebug) {
        // Copies the current BASEURL, so this must run after BASEURL has been changed.
        BasePostAction.sServerUrl = WebUrlConfig.BASEURL;
    }

    /**
     * Address of the remote controller's web interface (127.0.0.1:8002 through the USB forward,
     * the controller's address on port 8001 over Wi-Fi); set before an action is built.
     */
    public static void setUrlAndPort(String ip, int port) {
        BaseGetAction.AP_STA_URL = "http://" + ip;
        BaseGetAction.AP_STA_PORT = port;
    }
}
