/*
 * Handles messages on the decode worker's looper thread; each message carries one encoded frame
 * that the native decoder turns into YUV data in the worker's buffer.
 */
package com.pridefen.sdk.media;

import android.os.Handler;
import android.os.Message;

final class DecodeHandler extends Handler {
    private DecodeWorker worker;

    DecodeHandler(DecodeWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void handleMessage(Message message) {
        byte[] frame = (byte[]) message.obj;
        if (this.worker.yuvBuffer != null) {
            this.worker.decodedSize = VideoNative.Decoding(frame, frame.length, this.worker.yuvBuffer);
            // Checks the native size after every decode; on a change the worker reallocates its
            // buffer and resizes the renderer.
            this.worker.updateDecodeSize();
            if (this.worker.decodedSize > 0 && this.worker.frameReady) {
                DecodeWorker.renderer.uploadFrame(this.worker.yuvBuffer);
            }
        }
    }
}
