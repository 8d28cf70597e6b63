/*
 * Reads AAC data from a file on a reader thread, passes the bytes to an AACPacket for framing, and
 * forwards each framed packet to the caller's listener. start creates both objects and wires their
 * listeners before starting the thread. onStop stops and drops them, so start must run again
 * before reading can resume.
 */
package me.lake.librestreaming.decoder;

import me.lake.librestreaming.rtmp.RESFlvData;

public class AACCollector {
    private boolean isReading;
    private ReadAACFileThread mAACFileReadThread;
    private AACPacket mAACPacket;
    private OnAACCollectorListener mOnAACCollectorListener;

    public interface OnAACCollectorListener {
        void onAACRead(RESFlvData flvData);
        void onAACEnd();
    }

    public void setOnAACCollectorListener(OnAACCollectorListener onAACCollectorListener) {
        mOnAACCollectorListener = onAACCollectorListener;
    }

    private void initListener(){
        mAACFileReadThread.setOnAACReadListener(new ReadAACFileThread.OnAACReadListener() {
            @Override
            public void onAACRead(byte[] data, int size) {
                mAACPacket.putData(data, size);
            }

            @Override
            public void onAACReadEnd() {
                // At end of input, calls reReadAAC on the reader instead of notifying the
                // collector's listener.
                mAACFileReadThread.reReadAAC();
            }
        });

        mAACPacket.setOnAACPacketListener(new AACPacket.OnAACPacketListener() {
            @Override
            public void onAACGot(RESFlvData flvData) {
                // Needs a collector listener to be set, and is called on AACPacket's delivery
                // thread.
                mOnAACCollectorListener.onAACRead(flvData);
            }
        });
    }
    private void initAACRead() {
        mAACFileReadThread = new ReadAACFileThread();
        mAACPacket = new AACPacket();
        initListener();
    }

    public void setAACPath(String aacPath) {
        // Has no effect before start, because the reader thread exists only between start and
        // onStop.
        if (mAACFileReadThread != null) {
            mAACFileReadThread.setAACPath(aacPath);
        }
    }

    public void start(String aacPath) {
        isReading = true;
        initAACRead();
        mAACFileReadThread.setAACPath(aacPath);
        mAACFileReadThread.start();
    }

    public void onPause() {
    }

    public void onStop() {
        if (isReading) {
            mAACFileReadThread.stopRead();
            mAACFileReadThread = null;

            mAACPacket.stopPack();
            mAACPacket = null;
            isReading = false;
        }
    }

    public void onResume() {
    }

}
