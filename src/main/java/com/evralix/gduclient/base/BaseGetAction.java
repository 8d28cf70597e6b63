/*
 * Sends the action's parameters as a GET query string and returns the body through
 * Action.readBody.
 */
package com.evralix.gduclient.base;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET request; the parameters go in the query string. Subclasses for the remote controller's web
 * interface (/goform/*) build their url from AP_STA_URL and AP_STA_PORT, which ActionUtil sets for
 * the link in use (USB forward or Wi-Fi).
 */
public abstract class BaseGetAction extends Action {

    /**
     * Shared by all instances and changed by ActionUtil.setUrlAndPort. AP_STA_URL holds the scheme
     * and host only; the port is kept in its own field.
     */
    public static String AP_STA_URL = "http://192.168.100.1";
    public static int AP_STA_PORT = 8001;

    public BaseGetAction(String url) {
        super(url);
    }

    @Override
    protected String request() throws IOException {
        String query = encodeParams();
        String url = query.length() == 0 ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        setTimeouts(conn);
        conn.setRequestMethod("GET");
        return readBody(conn);
    }
}
