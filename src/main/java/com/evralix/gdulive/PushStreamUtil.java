/*
 * Buffers video frames in a queue and writes them to one append-mode file on external storage.
 * Producers call cacheH264Data or cacheYUVData, which enqueue only while caching is on. startCache
 * opens the file if needed, sets the flag and starts a thread that drains the queue into the file;
 * stopCache clears the flag and closes the file. The single lazily created instance shares isCache
 * and mOutputStream with that thread, hence both are volatile.
 */
package com.evralix.gdulive;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PushStreamUtil {

    /**
     * Holds at most 10000 frames; add throws IllegalStateException when it is full. Frames still
     * queued at stopCache stay queued and are written after the next startCache.
     */
    private BlockingQueue<byte[]> mWaitDecoderQueue = new LinkedBlockingQueue<>(10000);

    private volatile boolean isCache;
    private volatile FileOutputStream mOutputStream;

    private String yuvPath = Environment.getExternalStorageDirectory() + "/gdu/phoneDrone/yuv" +
            ".yuv";

    private String h264Path = Environment.getExternalStorageDirectory() + "/gdu/phoneDrone/h264" +
            ".h264";

    private String rtmpPath = Environment.getExternalStorageDirectory() + "/gdu/phoneDrone/rtmp" +
            ".rtmp";

    private int num;
    private OnCacheListener mOnCacheListener;

    /**
     * Opens in append mode, so data accumulates across runs; if opening fails mOutputStream stays
     * null until startCache opens it again.
     */
    private PushStreamUtil() {
        try {
            new File(rtmpPath).getParentFile().mkdirs();
            mOutputStream = new FileOutputStream(rtmpPath,true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static PushStreamUtil mPushStreamUtil;

    /**
     * The first call builds the instance, which also opens the output file.
     */
    public static PushStreamUtil getInstance() {
        if (mPushStreamUtil == null) {
            mPushStreamUtil = new PushStreamUtil();
        }
        return mPushStreamUtil;
    }

    public void cacheH264Data(byte[] h264Data) {
        if (isCache) {
            mWaitDecoderQueue.add(h264Data);
        }
    }

    public void cacheYUVData(byte[] yuvData) {
        if (isCache) {
            // Each frame is treated as 640x480, so the queued array is always 640*480*3/2 = 460800
            // bytes.
            byte[] nv12 = yuv420spToYuv420P(yuvData, 640, 480);
            mWaitDecoderQueue.add(nv12);
        }
    }

    /**
     * Copies the Y plane unchanged, then splits the interleaved chroma: even bytes fill the first
     * quarter-size plane and odd bytes the second. For 640x480, y_length is 307200 and the loop
     * runs 76800 times (i steps by 2 up to 153600), covering all 153600 chroma bytes. data must
     * hold at least width*height*3/2 bytes or the copy throws.
     */
    public static byte[] yuv420spToYuv420P(byte[] data, int width, int height) {
        byte[] ans = new byte[width*height*3/2];
        int y_length = width*height;
        int u_length = width*height/4;
        System.arraycopy(data, 0, ans, 0, y_length);
        int cb_counter = 0;
        int cr_counter = 0;
        for(int i=0; i<y_length/2; i+=2) {
            ans[y_length  + cr_counter] = data[y_length+i];
            ans[y_length + u_length + cb_counter] = data[y_length + i+1];
            cr_counter ++;
            cb_counter++;
        }
        return ans;
    }

    /**
     * Assumes 1280x720: after copying the 921600 Y bytes, it sends odd interleaved chroma bytes to
     * the first plane and even bytes to the second, the reverse of yuv420spToYuv420P. The input
     * needs at least 1382400 bytes.
     */
    private byte[] swapNV12toI420(byte[] yuv420sp) {
        byte[] nv21 = new byte[yuv420sp.length];
        int length = 1280*720;
        System.arraycopy(yuv420sp, 0, nv21, 0, length);
        // 交错的色度数据拆分成两个平面
        for (int i = 0; i <length/4; i++) {
            nv21[length + i] = yuv420sp[length + i*2+1];
            nv21[length + length/4 + i] = yuv420sp[length + i*2];
        }
        return nv21;
    }

    /**
     * Assumes 1280x720 and swaps the two 230400-byte chroma planes while keeping Y. For example,
     * output index 921600 reads input 1152000, and output 1152000 reads input 921600.
     */
    private byte[] swapYV12toI420(byte[] yv12bytes) {
        byte[] i420bytes = new byte[yv12bytes.length];
        int length = 1280*720;
        for (int i = 0; i < length; i++) {
            i420bytes[i] = yv12bytes[i];
        }
        for (int i = length; i < length + length/4; i++) {
            i420bytes[i] = yv12bytes[i + length/4]; // Cb (U)
        }
        for (int i = length + length/4; i < length + length/2; i++) {
            i420bytes[i] = yv12bytes[i - length/4]; // Cr (V)
        }
        return i420bytes;
    }

    /**
     * Each call starts a writer thread, which exits once caching stops.
     */
    public void startCache() {
        // Reopens the file that stopCache closed, appending to what is already there.
        if (mOutputStream == null) {
            try {
                new File(rtmpPath).getParentFile().mkdirs();
                mOutputStream = new FileOutputStream(rtmpPath, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The flag must be true before the thread starts, or its loop would exit at once.
        isCache = true;
        num = 0;
        whileCache();
    }

    /**
     * The stream is closed here and reopened by the next startCache.
     */
    public void stopCache() {
        // The flag is cleared first so the writer loop stops before the stream is closed.
        isCache = false;
        if (mOutputStream == null) {
            return;
        }
        try {
            mOutputStream.flush();
            mOutputStream.close();
            mOutputStream = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void whileCache() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                cacheYUVW();
            }
        }).start();
    }

    /**
     * Busy-polls without blocking while caching is on, and returns once caching stops.
     */
    public void cacheYUVW() {
        while (isCache) {
            if (isCache) {
                // poll returns null at once when the queue is empty, so the loop spins instead of
                // waiting.
                byte[] yuvData = mWaitDecoderQueue.poll();
                // A local copy is taken because stopCache can set the field to null between the
                // check and the write. A write that meets a closed stream throws IOException,
                // which is caught and printed.
                FileOutputStream outputStream = mOutputStream;
                if (yuvData != null && yuvData.length > 0 && outputStream != null) {
                    try {
                        outputStream.write(yuvData);
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public interface OnCacheListener {

        void onCache(int num);
    }

    public static int getVideoResolution(int seletion) {
        return 0;
    }

    public static int getVideoQuality(int seletion) {
        return 0;
    }
}
