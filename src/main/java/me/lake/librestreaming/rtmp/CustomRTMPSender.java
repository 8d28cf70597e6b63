/*
 * Pushes queued media over a native RTMP handle held as a long pointer. connectRTMP opens the
 * handle on a new thread and, on a first connect, starts the push loop; on a timer-driven
 * reconnect it resends the video and audio headers instead. The push loop packs each queued
 * FlvData through RtmpPack, writes it with a millisecond timestamp, feeds the meters and, after
 * too many consecutive failed writes, marks the sender disconnected so the base timer reconnects.
 * mWriteLock keeps closing or replacing the handle from overlapping a write in the push loop.
 */
package me.lake.librestreaming.rtmp;

import android.text.TextUtils;

import me.lake.librestreaming.model.FlvData;
import me.lake.librestreaming.model.LiveType;
import me.lake.librestreaming.model.MediaType;

public class CustomRTMPSender extends ARTMPSender implements IRTMPSender {

    /**
     * Zero means no open handle; writes are skipped while it is zero.
     */
    private long mJniRtmpPointer = 0;
    /**
     * First audio payload seen by the push loop, resent as the audio header after a reconnect.
     */
    private byte[] mAudioHeader;
    private final Object mWriteLock = new Object();

    public CustomRTMPSender() {
        mRtmpPack.setLiveType(LiveType.WEIBO_LIVE);
    }


    @Override
    public void connectRTMP(String rtmpUrl, final boolean reconnect) {
        // An empty URL is ignored with no listener callback.
        if (TextUtils.isEmpty(rtmpUrl)) {
            return;
        }
        mRtmpUrl = rtmpUrl;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Closing the old handle under the lock means the push loop cannot be mid-write on
                // it.
                synchronized (mWriteLock) {
                    if (mJniRtmpPointer != 0) {
                        RtmpClient.close(mJniRtmpPointer);
                        mJniRtmpPointer = 0;
                    }
                }
                mJniRtmpPointer = RtmpClient.open(mRtmpUrl, true);
                sendFrameRateMeter.reSet();
                // ret is true when open returned a zero handle; a failure leaves isConnected as it
                // was.
                boolean ret = mJniRtmpPointer == 0;

                if (!ret) {
                    isConnected = true;
                }
                isReconnect = reconnect;

                // Without a listener the method stops here, so a first connect then never calls
                // startPush.
                if (mOnRTMPSenderListener == null) return;

                // A first connect starts the push loop; a reconnect relies on the loop still
                // running from before.
                if (!reconnect) {
                    if (isConnected) {
                        startPush();
                        mOnRTMPSenderListener.onConnectSucceed();
                    } else {
                        mOnRTMPSenderListener.onConnectFailed();
                    }

                } else {
                    // A failed reconnect reports nothing here; the base timer counts it and
                    // retries.
                    if (isConnected) {
                        mReConnectTime = 0;
                        // Headers are resent so the server can decode frames arriving on the new
                        // connection.
                        sendVideoHeader();
                        sendAudioHeader();
                        mOnRTMPSenderListener.onReConnect(true);
                    }
                }
            }
        }).start();
    }

    @Override
    public void startPush() {
        isStartPush = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // poll does not block, so the loop keeps spinning on an empty queue until stopPush
                // clears isStartPush.
                while (isStartPush) {
                    FlvData flvData = mWaitQueue.poll();
                    if (flvData == null) {
                        continue;
                    }
                    // Items polled while disconnected are dropped.
                    if (isConnected) {
                        int timestamp = 0;
                        // Timestamps are milliseconds since the first packet sent; for example, a
                        // packet 1500 ms later gets 1500. mLastTime is never reset, so timestamps
                        // keep rising across reconnects.
                        if (mLastTime == 0) {
                            mLastTime = System.currentTimeMillis();
                        } else {
                            timestamp = (int) (System.currentTimeMillis() - mLastTime);
                        }

                        int ret = -1;
                        byte[] sendRtmpMsg = null;
                        if (flvData.type == MediaType.VIDEO_TYPE.getKey()) {
                            sendRtmpMsg = mRtmpPack.getVideoBody(flvData.data);
                        } else {
                            // Keeps the first audio payload for sendAudioHeader.
                            if (mAudioHeader == null) {
                                mAudioHeader = flvData.data;
                            }
                            sendRtmpMsg = mRtmpPack.getAudioBody(flvData.data);
                        }

                        if (sendRtmpMsg != null && sendRtmpMsg.length > 0) {
                            synchronized (mWriteLock) {
                                // If the handle is closed, ret stays -1 and the item counts as a
                                // failed write.
                                if (mJniRtmpPointer != 0) {
                                    ret = RtmpClient.write(mJniRtmpPointer, sendRtmpMsg, sendRtmpMsg.length, flvData.type, timestamp);
                                }
                            }
                            if (ret == 0) {
                                mPushErrorTime = 0;

                                if (flvData.type == MediaType.VIDEO_TYPE.getKey()) {
                                    videoByteSpeedometer.gain(sendRtmpMsg.length);
                                    sendFrameRateMeter.count();
                                } else {
                                    audioByteSpeedometer.gain(sendRtmpMsg.length);
                                }

                            } else {
                                // Failures must be consecutive, since one success resets the
                                // count. On the 11th failure in a row the count passes 10,
                                // isConnected drops and onDisconnect fires, then onSendError
                                // reports 0 because the count was just reset.
                                mPushErrorTime++;
                                if (mPushErrorTime > MAX_PUSH_ERROR_TIME) {
                                    mPushErrorTime = 0;
                                    isConnected = false;
                                    if (mOnRTMPSenderListener != null) {
                                        mOnRTMPSenderListener.onDisconnect();
                                    }
                                }
                                if (mOnRTMPSenderListener != null) {
                                    mOnRTMPSenderListener.onSendError(mPushErrorTime);
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void reConnect() {
        connectRTMP(mRtmpUrl, true);
    }

    @Override
    public void stopPush() {
        isStartPush = false;
    }

    /**
     * Stops the push loop and closes the native handle if it is open.
     */
    @Override
    public void close() {
        super.close();
        // Clearing isStartPush ends the push loop and also keeps the base timer from reconnecting.
        stopPush();
        isConnected = false;
        synchronized (mWriteLock) {
            if (mJniRtmpPointer != 0) {
                RtmpClient.close(mJniRtmpPointer);
                mJniRtmpPointer = 0;
            }
        }
    }


    @Override
    protected void sendVideoHeader() {
        // isFirst is cleared only after a header actually goes out, so sendVideoData keeps
        // retrying while no SPS/PPS list or handle exists.
        byte[] sendRtmpMsg = mRtmpPack.getVideoHeader(mSpsPpsList);
        if (mJniRtmpPointer != 0 && sendRtmpMsg != null && sendRtmpMsg.length > 0) {
            RtmpClient.write(mJniRtmpPointer, sendRtmpMsg, sendRtmpMsg.length, MediaType.VIDEO_TYPE.getKey(), 0);
            isFirst = false;
        }
    }

    /**
     * Sends the stored first audio payload with timestamp 0; nothing is sent if no audio has been
     * pushed yet.
     */
    private void sendAudioHeader() {
        if (mJniRtmpPointer != 0 && mAudioHeader != null && mAudioHeader.length > 0) {
            RtmpClient.write(mJniRtmpPointer, mAudioHeader, mAudioHeader.length, MediaType.AUDIO_TYPE.getKey(), 0);
        }
    }

}
