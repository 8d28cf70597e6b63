/*
 * Reports the size of the file at a URL through a listener callback instead of a return value.
 */
package com.evralix.gduclient.helper;

public interface IHttpHelper {

    void getFileSize(String url, OnFileGetListener listener);

    public interface OnFileGetListener {
        void onFileSizeGet(int fileSize);
    }
}
