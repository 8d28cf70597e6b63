// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement (the answer handed to OnResponseListener.onSucceed).
package com.yolanda.nohttp.rest;

public interface Response<T> {

    /** The parsed body. */
    T get();

    int responseCode();

    long getNetworkMillis();
}
