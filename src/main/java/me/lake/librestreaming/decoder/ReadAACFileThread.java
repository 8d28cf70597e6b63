/*
 * Streams a file's raw bytes to a listener in chunks of up to 2048 bytes, pausing 20 ms after
 * each, and then signals the end of the file. run() hands off to readAAC(), which repeats one full
 * pass per reread request. reReadAAC() uses the thread recorded around the end callback to tell a
 * reread asked for from inside that callback, and defers it, from any other call, which it runs at
 * once.
 */
package me.lake.librestreaming.decoder;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ReadAACFileThread extends Thread {
    private static int FRAME_MAX_LEN = 2048;
    private boolean isFinish = false;
    private OnAACReadListener mOnAACReadListener;
    private int FRAME_MIN_LEN = 50;
    private int PRE_FRAME_TIME = 1000 / 50;
    private int count = 0;
    private String filePath;
    private BufferedInputStream mAACBufferedStream;
    private FileInputStream mAACFileStream;
    private Thread mEndCallbackThread;
    private boolean mRereadPending = false;

    public void setAACPath(String path) {
        filePath = path;
    }

    public void setOnAACReadListener(OnAACReadListener onAACReadListener) {
        mOnAACReadListener = onAACReadListener;
    }

    @Override
    public void run() {
        super.run();
        readAAC();
    }

    /**
     * A reread requested inside onAACReadEnd only sets mRereadPending, so this loop starts the
     * next pass after the callback returns, instead of nesting a new pass inside the finished one.
     */
    private void readAAC() {
        do {
            mRereadPending = false;
            readAACOnce();
        } while (mRereadPending);
    }

    private void readAACOnce() {
        if (filePath == null) {
            return;
        }

        File file = new File(filePath);

        if (file.exists()) {
            try {
                mAACFileStream = new FileInputStream(file);

                // One buffer is refilled for every chunk, so a listener sees valid data only in
                // the first length bytes and only until it returns; a 5000-byte file typically
                // arrives as 2048, 2048 and 904.
                byte[] frame = new byte[FRAME_MAX_LEN];
                mAACBufferedStream = new BufferedInputStream(mAACFileStream);
                while (!isFinish) {
                    int length = mAACBufferedStream.read(frame);

                    // -1 marks end of file; leaving the loop here leads to the close and
                    // end-callback steps below.
                    if (length == -1) {
                        break;
                    }
                    if (mOnAACReadListener != null) {
                        mOnAACReadListener.onAACRead(frame, length);
                    }
                    // Pace delivery at a fixed interval per chunk
                    Thread.sleep(20L);
                }
                if (mAACFileStream != null) {
                    mAACFileStream.close();
                }
                if (mAACBufferedStream != null) {
                    mAACBufferedStream.close();
                }
                if (mOnAACReadListener != null) {
                    // Recording the calling thread lets reReadAAC recognise a call made from
                    // inside this callback.
                    mEndCallbackThread = Thread.currentThread();
                    try {
                        mOnAACReadListener.onAACReadEnd();
                    } finally {
                        // Cleared in finally, even if the callback throws, so later reReadAAC
                        // calls read immediately.
                        mEndCallbackThread = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("ReadAACFileThread", "AllCount:" + count);
        } else {
            Log.e("ReadH264FileThread", "File not found");
        }
    }

    /**
     * Outside the end callback, the reread runs synchronously on the caller's thread and blocks
     * until that pass and any deferred rereads finish.
     */
    public void reReadAAC() {
        if (mEndCallbackThread == Thread.currentThread()) {
            mRereadPending = true;
            return;
        }
        readAAC();
    }

    public void reReadAAC(String path) {
        filePath = path;
        reReadAAC();
    }

    /**
     * Setting the flag ends the read loop at its next check; closing the streams may make a
     * blocked read throw, which the reading pass catches and prints.
     */
    public void stopRead() {
        isFinish = true;

        try {
            if (mAACFileStream != null) {
                mAACFileStream.close();
                mAACBufferedStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mOnAACReadListener = null;
    }

    public void setSleepTime(int time) {
        PRE_FRAME_TIME = time;
    }

    public interface OnAACReadListener {
        void onAACRead(byte[] data, int length);

        void onAACReadEnd();
    }

}
