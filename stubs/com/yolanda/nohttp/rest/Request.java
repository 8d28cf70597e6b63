// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement: an HTTP request run by RequestQueue with HttpURLConnection; file
// parameters go out as multipart/form-data.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {

    private static final int TIMEOUT = 10 * 1000;

    private final String url;
    private final RequestMethod method;
    private final Map<String, File> files = new LinkedHashMap<>();
    private Object cancelSign;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    /** Adds a file, sent as a multipart/form-data part named key. */
    public void add(String key, File file) {
        files.put(key, file);
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Turns the body of the answer into the request's result type. */
    protected abstract T parseResponse(byte[] body, String contentType);

    /**
     * Performs the request on the calling thread. Returns the status code; the parsed body goes to
     * result[0].
     */
    int perform(Object[] result) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        try {
            if (canceled) {
                throw new IOException("canceled");
            }
            c.setRequestMethod(method.name());
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            if (method.allowRequestBody() && !files.isEmpty()) {
                String boundary = "----NoHttpBoundary" + System.nanoTime();
                c.setDoOutput(true);
                c.setChunkedStreamingMode(64 * 1024);
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = c.getOutputStream();
                try {
                    for (Map.Entry<String, File> e : files.entrySet()) {
                        String head = "--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                                + e.getValue().getName() + "\"\r\n"
                                + "Content-Type: application/octet-stream\r\n\r\n";
                        out.write(head.getBytes("UTF-8"));
                        InputStream in = new FileInputStream(e.getValue());
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    copy(in, body);
                } finally {
                    in.close();
                }
            }
            result[0] = parseResponse(body.toByteArray(), c.getContentType());
            return code;
        } finally {
            c.disconnect();
            connection = null;
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (canceled) {
                throw new IOException("canceled");
            }
            out.write(buffer, 0, n);
        }
    }
}
