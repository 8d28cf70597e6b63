/*
 * Sends queued encoded audio and video to an RTMP server over one native handle, with payloads
 * packed by RtmpPack in the non-DouYu layout. A worker thread opens the connection. A first
 * connect then launches the pump thread; a reconnect resends the video and audio headers on the
 * existing pump. The pump takes FlvData from mWaitQueue, timestamps it relative to the first sent
 * packet and writes it under mWriteLock, which it shares with connect and close. Repeated write
 * failures mark the sender disconnected and notify the listener.
 */
package me.lake.librestreaming.rtmp;

import android.util.Log;

import me.lake.librestreaming.model.FlvData;
import me.lake.librestreaming.model.LiveType;
import me.lake.librestreaming.model.MediaType;

public class WeiBoRTMPSender extends ARTMPSender implements IRTMPSender {

    /**
     * Handle from RtmpClient.open; 0 means nothing is open, and writes are skipped then.
     */
    private long mJniRtmpPointer = 0;
    /**
     * Copy of the first queued audio frame, replayed as the header after each reconnect.
     */
    private byte[] mAudioHeader;
    /**
     * Held whenever the handle is written, closed or cleared.
     */
    private final Object mWriteLock = new Object();

    public WeiBoRTMPSender() {
        super();
        mRtmpPack.setLiveType(LiveType.WEIBO_LIVE);
    }

    @Override
    public void connectRTMP(final String url, final boolean isReconnectQuest) {
        mRtmpUrl = url;
        Log.d("test","test connectRTMP reconnect: "+isReconnectQuest);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Closing the old handle under the lock keeps the pump from writing to it
                // mid-release.
                synchronized (mWriteLock) {
                    if (mJniRtmpPointer != 0) {
                        RtmpClient.close(mJniRtmpPointer);
                        mJniRtmpPointer = 0;
                    }
                }
                mJniRtmpPointer = RtmpClient.open(mRtmpUrl, true);
                sendFrameRateMeter.reSet();
                // A failed open does not clear isConnected; only success changes it.
                if ((mJniRtmpPointer == 0)) {
                } else {
                    isConnected = true;
                }
                isReconnect = isReconnectQuest;
                // First connect: start the pump and report the outcome. Reconnect: reset
                // mReConnectTime, resend headers and report success; failure is silent.
                if(!isReconnect){
                    if(isConnected){
                        startPush();
                        mOnRTMPSenderListener.onConnectSucceed();
                    } else {
                        mOnRTMPSenderListener.onConnectFailed();
                    }
                } else {
                    if(isConnected){
                        mReConnectTime = 0;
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
                while (isStartPush) {
                    FlvData flvData;
                    // Anything polled while disconnected is dropped, not put back.
                    if ((flvData = mWaitQueue.poll()) != null) {
                        if (!isConnected) {
                            continue;
                        }

                        int currentts;
                        // mLastTime is fixed at the first sent packet, e.g. a packet 2000 ms later
                        // is stamped 2000.
                        if (mLastTime == 0) {
                            mLastTime = System.currentTimeMillis();
                            currentts = 0;
                        } else {
                            currentts = (int) (System.currentTimeMillis() - mLastTime);
                        }
                        byte[] packet = null;
                        if (flvData.type == MediaType.VIDEO_TYPE.getKey()) {
                            packet = mRtmpPack.getVideoBody(flvData.data);
                        } else {
                            // Only the first audio frame is cached, in its queued form.
                            if (mAudioHeader == null) {
                                mAudioHeader = flvData.data;
                            }
                            packet = mRtmpPack.getAudioBody(flvData.data);
                        }
                        // With no open handle ret stays -1, and the frame counts as a failed
                        // write.
                        int ret = -1;
                        if (packet != null && packet.length > 0) {
                            synchronized (mWriteLock) {
                                if (mJniRtmpPointer != 0) {
                                    ret = RtmpClient.write(mJniRtmpPointer, packet, packet.length, flvData.type, currentts);
                                }
                            }

                            if (ret == 0) {
                                mPushErrorTime = 0;
                                if (flvData.type == MediaType.VIDEO_TYPE.getKey()) {
                                    videoByteSpeedometer.gain(packet.length);
                                    sendFrameRateMeter.count();
                                } else {
                                    audioByteSpeedometer.gain(packet.length);
                                }

                            } else {
                                // The 11th consecutive failure resets the counter, clears
                                // isConnected and fires onDisconnect, then onSendError(0) follows;
                                // failures 1 to 10 report their counts.
                                mPushErrorTime++;
                                if (mPushErrorTime > 10) {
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
    public void stopPush() {
        isStartPush = false;
    }

    @Override
    protected void reConnect() {
        // Takes the reconnect path with the saved URL, so the pump is not started again.
        connectRTMP(mRtmpUrl,true);
    }

    @Override
    public void close() {
        super.close();
        // Clearing the flag ends the pump loop at its next check.
        stopPush();
        // The native handle is closed whenever it is open.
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
        byte[] body = mRtmpPack.getVideoHeader(mSpsPpsList);
        if (mJniRtmpPointer != 0 && body != null && body.length > 0) {
            RtmpClient.write(mJniRtmpPointer, body, body.length, MediaType.VIDEO_TYPE.getKey(), 0);
            // isFirst is cleared only after a header is actually sent.
            isFirst = false;
        }
    }

    /**
     * Replays the cached audio frame at timestamp 0, and only if one has been queued.
     */
    private void sendAudioHeader() {
        if (mJniRtmpPointer != 0) {
            if(mAudioHeader!=null&&mAudioHeader.length>0){
                RtmpClient.write(mJniRtmpPointer, mAudioHeader, mAudioHeader.length, MediaType.AUDIO_TYPE.getKey(), 0);
            }
        }
    }
}
