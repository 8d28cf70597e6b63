// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement (listener of the request queue; calls come on the main thread).
package com.yolanda.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

    void onFinish(int what);
}
