// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement (part of a small HTTP client built on HttpURLConnection).
package com.yolanda.nohttp;

/**
 * HTTP methods a request can use.
 */
public enum RequestMethod {
    GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH;

    /** True when the method sends a body. */
    public boolean allowRequestBody() {
        return this == POST || this == PUT || this == DELETE || this == PATCH;
    }
}
