/*
 * Bridges Java to the native media library. Loading this class loads the library and starts the
 * frame consumer thread, the native methods drive RTP reception and decoding, and processYUV and
 * resetStream manage the shared frame queue. Frames enter through processYUV, which copies each
 * one into a free queue buffer and wakes the consumer through the shared lock.
 */
package com.pridefen.sdk.media;

import android.util.Log;

public class VideoNative {
    public static final String TAG = "VideoNative";
    static final int MAX_BUFFER_COUNT = 10;

    static {
        try {
            System.loadLibrary("zerotechmedia");
            FrameConsumerThread t = new FrameConsumerThread();
            t.start();
        } catch (java.lang.UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Object lock = new Object();
    static FrameQueue dataQueue = null;
    /**
     * Holds the buffer size the current queue was built with; resetStream compares against it to
     * decide whether to rebuild the queue.
     */
    static int curCellsize = 0;

    // JNI native Interface

    native static int DecodeInit(byte[] pps, int ppsLen, byte[] sps, int spsLen);

    native static int Decoding(byte[] keydata, int datasize, byte[] yuvbuffer);

    native static int getffmpegWidth();

    native static int getffmpegHeight();

    native static int rtpVideoStart();

    native static void rtpVideoPause();

    native static void rtpVideoResume();

    native static void rtpVideoStop();

    static void processYUV(byte[] data, int width, int height) {
        // Ignores null data, and ignores all data while DecodeWorker has no positive width yet.
        if (DecodeWorker.width <= 0 || data == null)
            return;

        if (dataQueue == null) {
            curCellsize = DecodeWorker.frameSize;
            dataQueue = new FrameQueue(curCellsize);
        } else {
            dataQueue.reset();
        }

        // A size change reported with the data updates DecodeWorker and, through restartDecoding,
        // rebuilds the queue and resizes the renderer.
        if (DecodeWorker.width != width || DecodeWorker.height != height) {
            DecodeWorker.width = width;
            DecodeWorker.height = height;
            DecodeWorker.restartDecoding();
        }
        FrameBuffer fb = dataQueue.takeFree();
        if (fb == null)
            return;
        // Copies frameSize bytes, so data must hold at least that many.
        System.arraycopy(data, 0, fb.getData(), 0, DecodeWorker.frameSize);
        fb.setReady(true);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    static void resetStream(int cellsize) {
        Log.e(TAG, "resetStream: " + curCellsize + " to " + cellsize + ": " + dataQueue);
        if (cellsize != curCellsize || dataQueue == null) {
            curCellsize = cellsize;
            dataQueue = new FrameQueue(curCellsize);
        } else {
            dataQueue.reset();
        }
    }
}
