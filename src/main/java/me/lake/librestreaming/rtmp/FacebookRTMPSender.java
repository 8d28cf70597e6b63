/*
 * Streams queued encoded audio and video over one native RTMP handle, packing frames in the same
 * non-DouYu layout as the WeiBo sender. connectRTMP opens the handle on a worker thread. On a
 * first connect it starts the pump thread; on a reconnect it resends the cached codec headers
 * instead. The pump drains mWaitQueue, stamps each packet with milliseconds since the first sent
 * packet and writes it. mWriteLock stops a write from racing with a close or a handle swap, and
 * the pump runs until stopPush or close clears isStartPush.
 */
package me.lake.librestreaming.rtmp;

import android.util.Log;

import me.lake.librestreaming.model.FlvData;
import me.lake.librestreaming.model.LiveType;
import me.lake.librestreaming.model.MediaType;

public class FacebookRTMPSender extends ARTMPSender {

    /**
     * Native connection handle returned by RtmpClient.open; 0 means no open connection, and writes
     * and closes check it first.
     */
    private long mJniRtmpPointer = 0;
    /**
     * First audio frame seen by the pump, kept so it can be resent as the audio header after a
     * reconnect.
     */
    private byte[] mAudioHeader;
    /**
     * Serialises closing or clearing the handle against a write from the pump thread.
     */
    private final Object mWriteLock = new Object();

    public FacebookRTMPSender() {
        super();
        // WEIBO_LIVE makes RtmpPack take its non-DouYu branches: audio passes through, and video
        // gets a 5-byte tag header and length-prefixed units.
        mRtmpPack.setLiveType(LiveType.WEIBO_LIVE);
    }

    @Override
    public void connectRTMP(String url, final boolean isReconnectQuest) {
        mRtmpUrl = url;
        Log.d("test","test connectRTMP reconnect: "+isReconnectQuest);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any previous handle is closed under the lock, so the pump thread never writes to
                // a handle while it is being released.
                synchronized (mWriteLock) {
                    if (mJniRtmpPointer != 0) {
                        RtmpClient.close(mJniRtmpPointer);
                        mJniRtmpPointer = 0;
                    }
                }
                mJniRtmpPointer = RtmpClient.open(mRtmpUrl, true);
                sendFrameRateMeter.reSet();
                // isConnected is set only here and only on success; a failed open leaves its
                // earlier value.
                if ((mJniRtmpPointer == 0)) {
                } else {
                    isConnected = true;
                }
                isReconnect = isReconnectQuest;
                // A first connect starts the pump and reports success or failure. A reconnect
                // reuses the running pump, resends both headers and reports only success; a failed
                // reconnect raises no callback.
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
                    // Frames polled while disconnected are discarded, not requeued, so sending
                    // resumes with fresh data.
                    if ((flvData = mWaitQueue.poll()) != null) {
                        if (!isConnected) {
                            continue;
                        }
                        int currentts;
                        // Timestamps count milliseconds from the first packet sent, e.g. a frame
                        // polled 1500 ms later gets 1500.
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
                            // Only the first audio frame is kept; it is stored as queued, before
                            // getAudioBody.
                            if (mAudioHeader == null) {
                                mAudioHeader = flvData.data;
                            }
                            packet = mRtmpPack.getAudioBody(flvData.data);
                        }
                        // ret stays -1 when the handle is 0, so a write during a reconnect counts
                        // as a failure.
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
                                // Eleven failures in a row mark the link down. Errors 1 to 10
                                // report those counts; the 11th fires onDisconnect and then
                                // reports 0, because the counter was reset first. Any success
                                // resets the count.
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
    protected void sendVideoHeader() {
        byte[] body = mRtmpPack.getVideoHeader(mSpsPpsList);
        if (mJniRtmpPointer != 0 && body != null && body.length > 0) {
            RtmpClient.write(mJniRtmpPointer, body, body.length, MediaType.VIDEO_TYPE.getKey(), 0);
            // isFirst is cleared only when the header was actually written.
            isFirst = false;
        }
    }

    @Override
    protected void reConnect() {
        // Reuses the stored URL on the reconnect path, so no second pump thread is started.
        connectRTMP(mRtmpUrl,true);
    }

    @Override
    public void close() {
        // stopPush ends the pump loop. The native handle is closed whenever it is open, also on a
        // link already marked down by send errors.
        super.close();
        stopPush();
        isConnected = false;
        synchronized (mWriteLock) {
            if (mJniRtmpPointer != 0) {
                RtmpClient.close(mJniRtmpPointer);
                mJniRtmpPointer = 0;
            }
        }
    }

    /**
     * Resends the cached first audio frame at timestamp 0; nothing is sent if no audio has been
     * queued yet.
     */
    private void sendAudioHeader() {
        if (mJniRtmpPointer != 0) {
            if(mAudioHeader!=null&&mAudioHeader.length>0){
                RtmpClient.write(mJniRtmpPointer, mAudioHeader, mAudioHeader.length, MediaType.AUDIO_TYPE.getKey(), 0);
            }
        }
    }
}
