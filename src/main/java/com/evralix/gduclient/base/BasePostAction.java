/*
 * Sends the action's parameters as a url-encoded form body and returns the answer through
 * Action.readBody.
 */
package com.evralix.gduclient.base;

import com.evralix.config.WebUrlConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST of the parameters as a form to the vendor server: the path given to the constructor
 * (/api/...) is put after the server url of the current environment (see ActionUtil).
 */
public abstract class BasePostAction extends Action {

    /**
     * Declared volatile because ActionUtil may change it on one thread while requests run on
     * others. It is read at request time, so actions that were already built follow a change.
     */
    public static volatile String sServerUrl = WebUrlConfig.BASEURL;

    public BasePostAction(String url) {
        super(url);
    }

    @Override
    protected String request() throws IOException {
        // A path such as "/api/x" is appended to sServerUrl; a url beginning with "http" is used
        // unchanged.
        String url = mUrl.startsWith("http") ? mUrl : sServerUrl + mUrl;
        // The body is encoded before the connection is opened.
        byte[] body = encodeParams().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        setTimeouts(conn);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        return readBody(conn);
    }
}
