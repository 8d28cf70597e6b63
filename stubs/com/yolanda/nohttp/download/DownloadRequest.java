// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement (a file download request).
package com.yolanda.nohttp.download;

public interface DownloadRequest {

    String url();

    /** Stops the download: a queued one never starts, a running one stops at its next read. */
    void cancel();

    boolean isCanceled();

    void setTag(Object tag);

    Object getTag();
}
