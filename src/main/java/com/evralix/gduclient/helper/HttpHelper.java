/*
 * Finds a remote file's size with a HEAD request, either blocking or on a new thread that passes
 * the result to a listener.
 */
package com.evralix.gduclient.helper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the size of a file on a server from the headers of a HEAD request.
 */
public class HttpHelper implements IHttpHelper {

    private static final int TIME_OUT = 10000;

    /**
     * Blocking; call it on a worker thread. Returns the Content-Length, -1 when the server gives none.
     */
    public long getFileSize(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod("HEAD");
            int status = conn.getResponseCode();
            // A non-2xx status throws instead of returning a size, so only the header of a
            // successful answer is used.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            // Returns -1 when the answer has no Content-Length header.
            return conn.getContentLengthLong();
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public void getFileSize(final String url, final OnFileGetListener listener) {
        // The listener is called on this new thread, not on the caller's thread. An IOException is
        // reported as size -1, so -1 stands for both a failure and an unknown size.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size;
                try {
                    size = getFileSize(url);
                } catch (IOException e) {
                    size = -1;
                }
                listener.onFileSizeGet((int) size);
            }
        }).start();
    }
}
