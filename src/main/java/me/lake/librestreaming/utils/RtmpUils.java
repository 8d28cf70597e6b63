package me.lake.librestreaming.utils;

import android.os.Environment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Appends every queued byte array to one file on external storage, written by a background thread
 * started in the constructor.
 */
public class RtmpUils {

    private String rtmpPath = Environment.getExternalStorageDirectory() + "/gdu/phoneDrone/rtmp.txt";
    private FileOutputStream mOutputStream;
    private boolean isCache;
    private volatile boolean mClosed;

    /**
     * Bounded to 10000 entries; add() throws IllegalStateException once full, so a stalled writer
     * makes cacheRtmp fail rather than block.
     */
    private BlockingQueue<byte[]> mWaitDecoderQueue = new LinkedBlockingQueue<byte[]>(10000);

    public RtmpUils() {
        try {
            mOutputStream = new FileOutputStream(rtmpPath, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Started only when the stream opened.
        if (mOutputStream != null) {
            whileCache();
        }
    }

    /**
     * Callers keep ownership of nothing: the array is queued by reference, so changing it before
     * the writer reaches it changes what is written.
     */
    public void cacheRtmp(byte[] data) {
        mWaitDecoderQueue.add(data);
    }

    /**
     * 在后台线程中循环把队列里的数据写入文件
     */
    private void whileCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheYUVW();
            }
        }).start();
    }

    public void cacheYUVW() {
        // poll() returns at once when empty, so this loop spins without pause until close().
        while (!mClosed) {
            byte[] data = mWaitDecoderQueue.poll();
            // Null and zero-length arrays are skipped instead of written.
            if (data != null && data.length > 0) {
                try {
                    mOutputStream.write(data);
                    // Flushed after each chunk so the file holds every chunk written so far.
                    mOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Closing stops the writer thread; a write already in progress may fail with IOException,
     * which is only printed.
     */
    public void close() {
        mClosed = true;
        if (mOutputStream == null) {
            return;
        }
        try {
            mOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
