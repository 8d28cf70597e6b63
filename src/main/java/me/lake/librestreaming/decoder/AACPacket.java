/*
 * Splits a raw byte stream into frames at a header pattern and delivers them at a steady pace. On
 * its first call, putData starts two threads. A packing thread polls the queued bytes and cuts a
 * frame at each header, and a delivery thread polls the finished frames and hands each one to the
 * listener, sleeping 23 ms after each. A two-byte window holds the bytes before the current one,
 * and stopPack interrupts both threads and clears the queues.
 */
package me.lake.librestreaming.decoder;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import me.lake.librestreaming.rtmp.RESFlvData;

public class AACPacket {
    private Thread mAACPacketThread;
    private Thread mAACReadThread;
    private BlockingQueue<Byte> mCacheDataQueue;
    private BlockingQueue<RESFlvData> mAACDataQueue;
    /**
     * Collects the bytes of the frame being built, up to 3072; bytes beyond that are dropped until
     * the next header.
     */
    private byte[] mCacheData;
    private byte mFirstHeader;
    private byte mSecondHeader;
    /**
     * Counts the bytes in the cache, so it is also the write position for the next byte.
     */
    private int mCurrentIndex;
    private boolean isStart;
    /**
     * These flags make the first two bytes ever received fill the header window instead of the
     * cache.
     */
    private boolean isFirst = true;
    private boolean isSecond = true;

    public interface OnAACPacketListener {
        void onAACGot(RESFlvData flvData);
    }

    public void setOnAACPacketListener(OnAACPacketListener onAACPacketListener) {
        mOnAACPacketListener = onAACPacketListener;
    }

    private OnAACPacketListener mOnAACPacketListener;

    public AACPacket() {
        mCacheDataQueue = new LinkedBlockingDeque<>();
        mAACDataQueue = new LinkedBlockingDeque<>();
        mCacheData = new byte[1024 * 3];
    }

    public void putData(byte[] readData, int size) {
        if (!isStart) {
            isStart = true;
            startPacket();
            readAACFrame();
        }
        // Each byte is boxed and queued on its own, and the packing thread consumes them in order.
        for (int i = 0; i < size; i++) {
            mCacheDataQueue.add(readData[i]);
        }
    }

    private void startPacket() {
        mAACPacketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // poll never blocks, so this loop keeps spinning until the thread is interrupted.
                while (!Thread.currentThread().isInterrupted()) {
                    Byte data = mCacheDataQueue.poll();

                    if (data != null) {
                        pack(data);
                    }
                }
            }
        });
        mAACPacketThread.start();
    }

    private void pack(byte data) {
        if (mCacheData == null) {
            return;
        }
        if (isFirst) {
            mFirstHeader = data;
            isFirst = false;
            return;
        }
        if (isSecond) {
            mSecondHeader = data;
            isSecond = false;
            return;
        }

        // When the previous two bytes were 0xFF and 0xF1 and this one is 0x50 or 0x5C, the cache
        // becomes a frame and restarts; this matching third byte is not cached.
        if (mFirstHeader == (byte) 0xFF && mSecondHeader == (byte) 0xF1 && (data == (byte) 0x50 || data == (byte) 0x5C)) {
            if (data == (byte) 0x5C) {
                packBody(true);
            }
            else {
                packBody(false);
            }
        }
        else if (mCurrentIndex < mCacheData.length) {
            mCacheData[mCurrentIndex++] = data;
        }
        // Slides the window so that the next byte is compared with the two bytes before it.
        mFirstHeader = mSecondHeader;
        mSecondHeader = data;
    }

    private void packBody(boolean isFF) {
        // A cache of 10 bytes or fewer is discarded without producing a frame, and the index
        // resets either way.
        if (mCurrentIndex > 10) {
            RESFlvData resFlvData = new RESFlvData();
            resFlvData.size = mCurrentIndex - 6;
            // Of a 100-byte cache the loop copies bytes 4 to 97, 94 in all, into a
            // 94-byte array.
            resFlvData.byteBuffer = new byte[mCurrentIndex - 6];
            int index = 0;
            // Skips the first 4 cached bytes and stops before the last two, which hold the 0xFF
            // and 0xF1 of the next header unless the cache filled up.
            for (int i = 4; i < mCurrentIndex - 2; i++) {
                // Both header variants copy the cached bytes.
                if (isFF) {
                    resFlvData.byteBuffer[index] = mCacheData[i];
                    index++;
                }
                else {
                    resFlvData.byteBuffer[index] = mCacheData[i];
                    index++;
                }
            }
            mAACDataQueue.add(resFlvData);
            mCacheData = new byte[1024 * 3];
        }
        mCurrentIndex = 0;
    }

    private void readAACFrame() {
        if (mAACReadThread == null) {
            mAACReadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        // On an empty queue poll returns null at once, so this thread also spins
                        // until it is interrupted.
                        RESFlvData data = mAACDataQueue.poll();
                        if (data != null) {
                            if (mOnAACPacketListener != null) {
                                mOnAACPacketListener.onAACGot(data);
                                try {
                                    // Spaces deliveries at least 23 ms apart; an interrupt during
                                    // the sleep ends the thread.
                                    Thread.sleep(23);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }
                    }
                }
            });
            mAACReadThread.start();
        }
    }

    public void stopPack() {
        // Does nothing if putData never ran, because no threads were started.
        if (!isStart) {
            return;
        }
        if (mAACPacketThread != null) {
            mAACPacketThread.interrupt();
        }
        if (mAACReadThread != null) {
            mAACReadThread.interrupt();
        }
        mCacheDataQueue.clear();
        mAACDataQueue.clear();
        mCacheData = null;
        mOnAACPacketListener = null;
        this.mAACPacketThread = null;
        this.mAACReadThread = null;
    }

    private boolean isHead(byte[] data, int index) {
        if (data[index] == (byte) 0xFF && data[index + 1] == (byte) 0xF1 && data[index + 3] == (byte) 0x80) {
            return true;
        }
        return false;
    }

    private int count = 0;

    private void logData(String msg, byte[] data, int index) {
        count++;
        if (count > 30) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (byte da : data) {
            builder.append(da);
            builder.append(",");
        }
        Log.d("test", "test pack " + msg + " " + builder.toString());
    }
}
