/*
 * Loops forever: it takes filled frames from the native frame queue, uploads each one to the
 * renderer and marks it free. When no frame is filled, it waits on the shared lock until
 * processYUV notifies.
 */
package com.pridefen.sdk.media;

final class FrameConsumerThread extends Thread {
    @Override
    public final void run() {
        while (true) {
            if (VideoNative.dataQueue != null) {
                FrameBuffer fb = VideoNative.dataQueue.takeFilled();
                if (fb != null) {
                    DecodeWorker.renderer.uploadFrame(fb.getData());
                    fb.setReady(false);
                    continue;
                }
            }
            synchronized (VideoNative.lock) {
                try {
                    VideoNative.lock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
