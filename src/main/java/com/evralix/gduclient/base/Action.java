/*
 * Runs one HTTP request and reports its outcome through an ActionHandler. execute either runs
 * everything on the caller's thread or starts a thread and posts the callbacks to the main looper.
 * run collects the parameters into mParams through setParam, calls request, passes any body to
 * doResponse, and reports the raw body, the code and the data. Subclasses supply request (GET in
 * BaseGetAction, POST in BasePostAction), setParam and doResponse, and they build on encodeParams,
 * setTimeouts and readBody. mParams, mError and mData are reset at the start of each run.
 */
package com.evralix.gduclient.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.util.logs.RonLog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request: execute() collects the parameters (setParam), sends the request, hands the
 * body to doResponse and reports the code and data that doResponse set to the ActionHandler.
 * The fields are transient so that Gson can also read an answer into a plain Action.
 */
public class Action {

    /** No answer could be read (network or HTTP failure). */
    public static final int CODE_CONN_ERROR = -1;
    /** The answer could not be parsed. */
    public static final int CODE_PARSE_ERROR = -2;

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIME_OUT = 10000;

    protected transient Gson mGson = new Gson();
    protected transient List<Pair> mParams = new ArrayList<>();
    protected transient String mUrl;

    private transient int mError;
    private transient Serializable mData;

    public Action() {
    }

    public Action(String url) {
        mUrl = url;
    }

    /**
     * @param async true: the request runs on its own thread and the handler is called on the main
     *              thread; false: everything runs on the calling thread.
     */
    public void execute(boolean async, final ActionHandler handler) {
        if (!async) {
            run(handler, null);
            return;
        }
        // Bound to the main looper, so the handler callbacks run on the main thread whichever
        // thread calls execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Action.this.run(handler, mainHandler);
            }
        }).start();
    }

    private void run(final ActionHandler handler, Handler poster) {
        // With a null poster this runs inline. In async mode doActionStart is only queued, so it
        // may run after the request has already started.
        post(poster, new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.doActionStart();
            }
        });
        // Cleared before setParam so that running the same Action again does not send its
        // parameters twice.
        mParams.clear();
        setParam(mParams);
        // Reset so that a code or data from an earlier run never leaks into this run's report.
        mError = 0;
        mData = null;
        String content = null;
        try {
            content = request();
        } catch (IOException e) {
            RonLog.LogE("Action " + mUrl + " failed: " + e);
            mError = CODE_CONN_ERROR;
        }
        // A null body skips doResponse; it comes from an IOException or from a request that
        // returns null. When no exception occurred, the code stays 0 and the data stays null.
        if (content != null) {
            try {
                doResponse(content);
            } catch (Exception e) {
                RonLog.LogE("Action " + mUrl + " bad answer: " + e);
                mError = CODE_PARSE_ERROR;
            }
        }
        // Copied into finals so the posted callback reports this run's values.
        final String raw = content;
        final int code = mError;
        final Serializable data = mData;
        post(poster, new Runnable() {
            @Override
            public void run() {
                if (handler == null) return;
                // The order is fixed: the raw body, then the code and data, then doActionEnd. A
                // null handler receives nothing.
                handler.doActionRawData(raw);
                handler.doActionResponse(code, data);
                handler.doActionEnd();
            }
        });
    }

    /**
     * Runs r at once when there is no poster (synchronous mode); otherwise it queues r on the
     * poster's thread.
     */
    private static void post(Handler poster, Runnable r) {
        if (poster == null) {
            r.run();
        } else {
            poster.post(r);
        }
    }

    /**
     * Sends the request and returns the answer body; subclasses pick GET or POST.
     */
    protected String request() throws IOException {
        return null;
    }

    /**
     * Adds this action's request parameters to mParams.
     */
    public void setParam(List<Pair> params) {
    }

    /**
     * Reads the answer body and sets error and data.
     */
    protected void doResponse(String content) throws Exception {
    }

    protected void setError(int error) {
        mError = error;
    }

    protected void setData(Serializable data) {
        mData = data;
    }

    /** Parameters as an url-encoded form: a=1&b=2. */
    protected String encodeParams() throws UnsupportedEncodingException {
        // Example: the params ("a", 1) and ("b", null) give "a=1&b=". Keys and values are
        // url-encoded as UTF-8, so a space becomes "+".
        StringBuilder sb = new StringBuilder();
        for (Pair pair : mParams) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(pair.second == null ? "" : String.valueOf(pair.second), "UTF-8"));
        }
        return sb.toString();
    }

    protected static void setTimeouts(HttpURLConnection conn) {
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
    }

    /** Body of a finished connection; an HTTP error status counts as a failed request. */
    protected static String readBody(HttpURLConnection conn) throws IOException {
        try {
            // Any status outside 200..299 becomes an IOException, which run reports as
            // CODE_CONN_ERROR.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // The connection is closed on success and on failure alike.
            conn.disconnect();
        }
    }
}
