/*
 * Provides the shared state and producer side of an RTMP sender: sendVideoData and sendAudioData
 * wrap payloads in FlvData and queue them, only while connected, in a queue bounded at 180, and a
 * subclass's push loop drains that queue. A timer started in the constructor watches isConnected
 * and isStartPush and calls the subclass's reConnect until a retry limit is passed. The speed and
 * frame-rate meters are fed by the subclass and read back through the getters. isCanReconnect
 * gates the timer: giving up clears it, and connectByUser or close sets it again.
 */
package me.lake.librestreaming.rtmp;

import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import me.lake.librestreaming.core.RESByteSpeedometer;
import me.lake.librestreaming.core.RESFrameRateMeter;
import me.lake.librestreaming.model.FlvData;
import me.lake.librestreaming.model.MediaType;

public abstract class ARTMPSender implements IRTMPSender {
    protected Timer mReconnectTimer;          //重试计时器
    /**
     * Window in milliseconds passed to both byte speedometers.
     */
    protected static final int TIMEGRANULARITY = 3000;
    protected final static int MAX_QUEUE_NUM = 180;  //最大队列长度
    protected static final int MAX_PUSH_ERROR_TIME = 10; //连续发送失败最大次数
    protected static final int MAX_RECONNECT_TIME = 10;//重连次数


    protected String mRtmpUrl;    //rtmp url
    protected int mPushErrorTime;
    protected int mReConnectTime; //重试次数
    /**
     * isFirst stays true until a subclass writes the video header, so sendVideoData keeps retrying
     * the header on each frame.
     */
    protected boolean isStartPush, isConnected, isFirst = true;
    protected boolean isReconnect;


    protected  RtmpPack mRtmpPack;    //rtmp数据头部
    protected BlockingQueue<FlvData> mWaitQueue;
    protected List<byte[]> mSpsPpsList;           //sps pps
    protected RESByteSpeedometer videoByteSpeedometer, audioByteSpeedometer;
    protected RESFrameRateMeter sendFrameRateMeter;
    protected IRTMPSender.OnRTMPSenderListener mOnRTMPSenderListener;
    protected long mLastTime = 0;


    protected abstract void sendVideoHeader();

    protected abstract void reConnect();

    /**
     * Cleared once the retry limit is passed, which stops the timer from calling reConnect.
     */
    boolean isCanReconnect = true;

    public void connectByUser() {
        isCanReconnect = true;


    }

    public ARTMPSender() {
        this.mRtmpPack = new RtmpPack();
        this.mWaitQueue = new LinkedBlockingDeque<FlvData>(MAX_QUEUE_NUM);
        this.videoByteSpeedometer = new RESByteSpeedometer(TIMEGRANULARITY);
        this.audioByteSpeedometer = new RESByteSpeedometer(TIMEGRANULARITY);
        this.sendFrameRateMeter = new RESFrameRateMeter();
        // The timer runs for the object's lifetime until onDestroy cancels it.
        startReconnectTimer();
    }


    /**
     * @return 是否已满
     */
    protected boolean isFull() {
        return mWaitQueue.size() >= MAX_QUEUE_NUM;
    }


    /**
     * Copies the first offset bytes of data, so offset acts as the payload length; the frame is
     * dropped when the queue is full or no connection is up.
     */
    public void sendVideoData(byte[] data, int offset) {

        if (isFull()) {
            return;
        }
        // Sends the codec header before queueing a frame; this repeats on each frame until a
        // header write succeeds.
        if (isFirst && isConnected) {
            sendVideoHeader();
        }

        if (isConnected) {
            byte[] video = new byte[offset];

            FlvData flvData = new FlvData();
            System.arraycopy(data, 0, video, 0, offset);
            flvData.data = video;
            flvData.type = MediaType.VIDEO_TYPE.getKey();
            mWaitQueue.offer(flvData);
        }


    }


    protected void startReconnectTimer() {
        mReconnectTimer = new Timer();
        // Starts after 1000 ms and ticks every 2000 ms. Each tick while disconnected and pushing
        // counts one attempt; the 11th such tick exceeds MAX_RECONNECT_TIME, reports
        // onReConnect(false) and resets the count, so without a successful reconnect the failure
        // is reported again every 11 ticks.
        mReconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isConnected && isStartPush) {
                    mReConnectTime++;
                    if (mReConnectTime > MAX_RECONNECT_TIME) {
                        mReConnectTime = 0;
                        isCanReconnect = false;
                        mOnRTMPSenderListener.onReConnect(false);
                    } else if (isCanReconnect) {
                        reConnect();
                    }
                }
            }
        }, 1000, 2000);
    }


    @Override
    public void sendAudioData(byte[] data, int offset) {
        // Unlike video, the caller's array is queued as-is rather than copied.
        if (isFull()) {
            return;
        }
        if (isConnected) {
            FlvData flvData = new FlvData();
            flvData.data = data;
            flvData.type = MediaType.AUDIO_TYPE.getKey();
            mWaitQueue.add(flvData);
        }
    }

    /**
     * Logs each byte as a signed decimal value, comma-separated.
     */
    public void logData(byte[] data, String type) {
        StringBuilder builder = new StringBuilder();
        for (byte temp : data) {
            builder.append(temp);
            builder.append(",");
        }
        String logStr = builder.toString();
        Log.d("test", "test" + " " + type + " " + logStr);
    }

    @Override
    public void setOnRTMPSenderListener(IRTMPSender.OnRTMPSenderListener listener) {
        this.mOnRTMPSenderListener = listener;
    }

    @Override
    public float getSendFrameRate() {
        return sendFrameRateMeter.getFps();
    }

    @Override
    public int getTotalSpeed() {
        // Sum of the video and audio speedometer readings.
        return getVideoSpeed() + getAudioSpeed();
    }

    @Override
    public int getVideoSpeed() {
        return videoByteSpeedometer.getSpeed();
    }

    @Override
    public int getAudioSpeed() {
        return audioByteSpeedometer.getSpeed();
    }

    @Override
    public void setSpsAndPps(List<byte[]> spsPpsList) {
        mSpsPpsList = spsPpsList;
    }

    @Override
    public void close() {
        // Re-enables timer reconnects after a give-up; subclasses extend this to shut the
        // connection.
        isCanReconnect = true;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops reconnect ticks for good; nothing in this class restarts the timer.
        if (mReconnectTimer != null) {
            mReconnectTimer.cancel();
            mReconnectTimer = null;
        }
    }

    @Override
    public void removeOnRTMPSenderListener() {
        mOnRTMPSenderListener = null;
    }
}
