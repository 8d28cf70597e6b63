// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement: real HTTP requests and downloads to files (HttpURLConnection) on
// worker threads, listener calls delivered on the main Looper.
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.download.RestDownloadRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.io.UnsupportedEncodingException;

public final class NoHttp {

    /** Worker threads of a queue made without a size. */
    private static final int DEFAULT_THREAD_POOL_SIZE = 3;

    private static Context sContext;

    private NoHttp() {
    }

    /** Called once by the application before the first request. */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to {@link #initialize(Context)}, or null before that. */
    public static Context getContext() {
        return sContext;
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new RestDownloadRequest(url, RequestMethod.GET, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static DownloadQueue newDownloadQueue() {
        return newDownloadQueue(DEFAULT_THREAD_POOL_SIZE);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        DownloadQueue queue = new DownloadQueue(threadPoolSize);
        queue.start();
        return queue;
    }

    public static RequestQueue newRequestQueue() {
        RequestQueue queue = new RequestQueue(DEFAULT_THREAD_POOL_SIZE);
        queue.start();
        return queue;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parseResponse(byte[] body, String contentType) {
                String charset = "UTF-8";
                if (contentType != null) {
                    for (String part : contentType.split(";")) {
                        part = part.trim();
                        if (part.toLowerCase().startsWith("charset=")) {
                            charset = part.substring(8).trim();
                        }
                    }
                }
                try {
                    return new String(body, charset);
                } catch (UnsupportedEncodingException e) {
                    return new String(body);
                }
            }
        };
    }
}
