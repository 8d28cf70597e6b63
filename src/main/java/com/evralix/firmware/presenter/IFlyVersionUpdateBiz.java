/*
 * These are the callbacks through which upload results, update-command results and progress reach
 * the presenter.
 */
package com.evralix.firmware.presenter;

public interface IFlyVersionUpdateBiz {
    void uploadFaile();
    void sendProgress(int progress, long currentSize);
    void uploadSuccess();
    void sendCommondFaile();
    void sendCommonfSuccess();
    void progress(float p);
}
