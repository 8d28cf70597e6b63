/*
 * Callbacks for a merged-video save: start, percent done, and saved file path.
 */
package com.evralix.mvp_view.locaolmedia.helper;

public interface MergeVideoProgressListener {
    void onPrepare();

    void onProgress(int progress);

    void onMergeOver(String fileSavePaht);


}
