/*
 * Blocking HTTP client built on HttpURLConnection. sendGet and the POST variants set the shared
 * timeouts; post() writes an encoded body; readResponse turns the reply into a UTF-8 string, or
 * into an IOException for status 400 and above. sendGet catches that IOException and returns null,
 * while the POST methods pass it on to the caller. httpResultIsOk then reads the "error" code from
 * the returned JSON text.
 */
package com.evralix.util;

import android.text.TextUtils;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.logs.RonLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 请求工具（HttpURLConnection），阻塞调用，不能在主线程中使用。
 * 服务器返回的 JSON 中 "error" 为结果码：0 表示成功，其它为错误码（见 RonStringUtils.getErrorCodeStrRes）。
 */
public class HttpUtil {

    /**
     * Timeouts are in milliseconds: 10 s to connect and 15 s per read, used by both GET and POST.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    private static final String CHARSET = "UTF-8";

    /**
     * GET 请求
     *
     * @return 返回的内容，请求失败时返回 null
     */
    public static String sendGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");
            // A status of 400 or above becomes an IOException in readResponse, so it is logged and
            // returned as null just like a network failure.
            return readResponse(conn);
        } catch (IOException e) {
            RonLog.LogE("sendGet " + url + " : " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POST 表单（application/x-www-form-urlencoded）
     */
    public static String sendPost(String url, Map<String, String> params) throws IOException {
        return post(url, encodeParams(params), "application/x-www-form-urlencoded; charset=" + CHARSET);
    }

    /**
     * POST 表单
     *
     * @param isCache 列表类的请求传 true（结果可被缓存）；请求本身与 sendPost(url, params) 相同
     */
    public static String sendPost(String url, Map<String, String> params, boolean isCache) throws IOException {
        return sendPost(url, params);
    }

    /**
     * POST JSON（application/json），数值类型的参数保持为数值
     */
    public static String sendObjectPost(String url, Map<String, Object> params) throws IOException {
        // JSONObject keeps Integer and Double values as JSON numbers, e.g. {"id":5} rather than
        // {"id":"5"}; a null map sends an empty object.
        String body = params == null ? "{}" : new JSONObject(params).toString();
        return post(url, body, "application/json; charset=" + CHARSET);
    }

    /**
     * 解析服务器返回的结果码（JSON 中的 "error"）
     *
     * @return 0 表示成功，其它为服务器错误码；没有返回内容时为 -1
     */
    public static int httpResultIsOk(String result) throws JSONException {
        if (TextUtils.isEmpty(result)) {
            return -1;
        }
        // A body that is not JSON, or that lacks an integer "error" key, throws JSONException to
        // the caller instead of returning a code.
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.getInt("error");
    }

    /**
     * 当前网络类型：1 为 wifi，0 为移动网络，-1 为没有网络
     */
    public static int getNetworkType() {
        // Uses GduApplication.context, so callers need no Context of their own.
        return NetWorkUtils.getNetworkType(GduApplication.context);
    }

    private static String post(String url, String body, String contentType) throws IOException {
        // Opened outside the try: if openConnection throws, there is no connection to disconnect.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // The body is encoded once so its exact byte count can be declared up front, e.g.
            // "a=1&b=2" is 7 bytes; fixed-length mode then streams it with that Content-Length.
            byte[] data = body.getBytes(CHARSET);
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                // Closing the body stream completes the request before readResponse asks for the
                // status.
                out.close();
            }
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // For 4xx/5xx replies getInputStream throws, so the error stream is read instead; it can
        // be null when the server sent no body, which gives "HTTP <code>".
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + code);
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The error body is read in full first so the exception message carries the server
            // text, e.g. "HTTP 500: {...}".
            if (code >= 400) {
                throw new IOException("HTTP " + code + ": " + bos.toString(CHARSET));
            }
            return bos.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes only between pairs, so one entry gives "k=v" and an empty or
                // null map gives "".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
                // A null value is still sent as "key=" with an empty value; URLEncoder writes
                // spaces as '+'.
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
                }
            }
        }
        return sb.toString();
    }
}
