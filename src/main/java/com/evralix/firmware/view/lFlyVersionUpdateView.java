/*
 * These are the screen-side callbacks the presenter calls to show upload progress, upload results
 * and update-start results.
 */
package com.evralix.firmware.view;

public interface lFlyVersionUpdateView {
    void uploadProgress(int progress, long currentSize);
    void startUpdateFailed();
    void uploadFirmwareFailed();
    void uploadFirmwareSuccess();
    void startUpdate();
    void progress(float p);

}
