/*
 * Pushes queued media over a native RTMP handle, following the same connect, push-loop and
 * reconnect flow as CustomRTMPSender but locking on the sender instance itself. connectRTMP opens
 * the handle on a worker thread, starts the push loop on a first successful connect, and resends
 * both headers after a timer-driven reconnect. The push loop drains the base queue, packs each
 * item through RtmpPack, writes it with a millisecond timestamp, and marks the sender disconnected
 * after more than MAX_PUSH_ERROR_TIME failures in a row.
 */
package me.lake.librestreaming.rtmp;

import android.util.Log;

import me.lake.librestreaming.model.FlvData;
import me.lake.librestreaming.model.LiveType;
import me.lake.librestreaming.model.MediaType;

public class DouYuRTMPSender extends ARTMPSender implements IRTMPSender {

    /**
     * Zero means no handle is open; writes are skipped while it is zero.
     */
    private long mJniRtmpPointer = 0;
    /**
     * First audio payload seen by the push loop, resent as the audio header after a reconnect.
     */
    private byte[] mAudioHeader;

    public DouYuRTMPSender() {
        mRtmpPack.setLiveType(LiveType.WEIBO_LIVE);
    }


    @Override
    public void connectRTMP(String rtmpUrl, final boolean reconnect) {
        // There is no empty-URL check here; the URL is stored for reConnect to reuse.
        mRtmpUrl = rtmpUrl;
        // the push url carries the stream key, so it is not logged
        Log.e("test", "test connectRTMP reconnect: " + reconnect);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on this instance serializes closing the old handle with writes in the
                // push loop.
                synchronized (DouYuRTMPSender.this) {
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
                    // A failed reconnect calls nothing; the base timer counts the attempt and
                    // retries.
                    if (isConnected) {
                        mReConnectTime = 0;
                        // Both headers are resent so frames on the new connection can be decoded.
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
                // poll returns at once when the queue is empty, so the loop spins until stopPush
                // clears isStartPush.
                while (isStartPush) {

                    FlvData flvData = mWaitQueue.poll();
                    if (flvData == null) {
                        continue;
                    }


                    // Items polled while disconnected are discarded.
                    if (isConnected) {
                        int timestamp = 0;

                        // The first packet gets 0 and later ones get milliseconds since it, e.g.
                        // 40 for a packet 40 ms later; this never resets across reconnects.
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
                            synchronized (DouYuRTMPSender.this) {
                                // With no open handle, ret stays -1 and the write counts as a
                                // failure.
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
                                // Any success resets the count; the 11th consecutive failure
                                // exceeds 10, drops isConnected for the timer to see, fires
                                // onDisconnect, and then onSendError reports 0.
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
     * Stops the loop and closes the native handle if one is open.
     */
    @Override
    public void close() {
        super.close();
        // Stopping the push also stops the base timer from retrying, since it requires
        // isStartPush.
        stopPush();
        // The check only guards the assignment; isConnected ends false either way.
        if (isConnected) {
            isConnected = false;
        }
        // Taking the same lock as the push loop keeps the handle from closing mid-write.
        synchronized (this) {
            if (mJniRtmpPointer != 0) {
                RtmpClient.close(mJniRtmpPointer);
                mJniRtmpPointer = 0;
            }
        }
    }


    @Override
    protected void sendVideoHeader() {
        // isFirst is cleared only once a header is written, so sendVideoData retries until the
        // SPS/PPS list and handle exist.
        byte[] sendRtmpMsg = mRtmpPack.getVideoHeader(mSpsPpsList);
        if (mJniRtmpPointer != 0 && sendRtmpMsg != null && sendRtmpMsg.length > 0) {
            RtmpClient.write(mJniRtmpPointer, sendRtmpMsg, sendRtmpMsg.length, MediaType.VIDEO_TYPE.getKey(), 0);
            isFirst = false;
        }
    }

    private void sendAudioHeader() {
        // Sends the stored first audio payload with timestamp 0; nothing is sent before any audio
        // has been pushed.
        if (mJniRtmpPointer != 0 && mAudioHeader != null && mAudioHeader.length > 0) {
            RtmpClient.write(mJniRtmpPointer, mAudioHeader, mAudioHeader.length, MediaType.AUDIO_TYPE.getKey(), 0);
        }
    }

}
