// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement (listener of the file download queue).
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

/**
 * Calls of one download, all on the main thread: onStart, then onProgress while bytes arrive,
 * then exactly one of onFinish, onDownloadError or onCancel.
 */
public interface DownloadListener {

    void onDownloadError(int what, Exception exception);

    /**
     * @param isResume        true when the download continues a part file left by an earlier one
     * @param rangeSize       bytes already on disk before this download
     * @param responseHeaders headers of the server's answer
     * @param allCount        size of the whole file in bytes, 0 when the server did not say
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * @param progress  percent of the whole file on disk
     * @param fileCount bytes of the file on disk so far
     */
    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
