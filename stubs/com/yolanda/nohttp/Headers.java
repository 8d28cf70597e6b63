// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement (part of a small HTTP client built on HttpURLConnection).
package com.yolanda.nohttp;

/**
 * Headers of an HTTP response; the app only passes them through its listeners.
 */
public interface Headers {

    /** Status code of the response the headers came with. */
    int getResponseCode();
}
