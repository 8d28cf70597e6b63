/*
 * Pushes a live stream over RTMP. createLiveManager picks an IRTMPSender and an ILiveManager for a
 * LiveType. createLive asks the manager for an RTMP URL, and the URL callback leads to
 * connectRTMP. Sender and manager callbacks, the rate timer and the volume listener all post
 * Messages to one Handler, which calls the listener on the thread that built the helper. After
 * connecting, video from setH264Data is forwarded while isOpenCamera is set, and microphone audio
 * while isOpenRecord is set. AAC music is framed and sent separately, and stopLive clears the URL
 * and sets isStopLive so late callbacks do not restart the stream.
 */
package com.evralix.mvp_view.live.helper;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.evralix.gdulive.GduLiveFactory;
import com.evralix.gdulive.ILiveManager;
import com.evralix.gdulive.model.LiveInfo;
import com.evralix.util.DataUtil;
import com.evralix.util.SpsPpsUtils;
import com.evralix.util.logs.RonLog;

import java.util.Timer;
import java.util.TimerTask;

import me.lake.librestreaming.client.RESAudioClient;
import me.lake.librestreaming.decoder.AACCollector;
import me.lake.librestreaming.model.LiveType;
import me.lake.librestreaming.model.RESConfig;
import me.lake.librestreaming.model.RESCoreParameters;
import me.lake.librestreaming.rtmp.IRTMPSender;
import me.lake.librestreaming.rtmp.RESFlvData;
import me.lake.librestreaming.rtmp.RESFlvDataCollecter;
import me.lake.librestreaming.rtmp.RTMPSenderManager;

public class LiveHelper implements ILiveHelper {

    /**
     * Message codes for mHandler; every callback thread posts one of these so that listener calls
     * happen on the Handler's thread.
     */
    private static final int RTMP_GOT = 0x01;
    private static final int RATE_UPDATE = 0x02;
    private static final int VOLUME_UPDATE = 0x03;
    private static final int RTMP_GOT_FAILED = 0x10;
    private static final int RTMP_CONNECT_SUCCEED = 0x11;
    private static final int RTMP_CONNECT_FAILED = 0x12;
    private static final int RTMP_DISCONNECT = 0x13;
    private static final int RTMP_RECONNECT = 0x14;

    private LiveInfo mCurrentLiveInfo;
    private boolean isOpenRecord;
    private boolean isOpenCamera;
    private boolean isOpenMusic;
    /**
     * True until the music path has sent its one-time audio header; only stopLive resets it, so
     * the header is sent once per live session.
     */
    private boolean isFirst = true;
    private GduLiveFactory mGduLiveFactory;
    private RTMPSenderManager mRTMPSenderManager;
    private IRTMPSender mRTMPSender;
    private RESAudioClient mRESAudioClient;
    private AACCollector mAACCollector;
    private OnLiveHelperListener mOnLiveHelperListener;
    private SpsPpsUtils mSpsPpsUtils;
    private Context mContext;
    private ILiveManager mLiveManager;
    private String mRtmpUrl;
    /**
     * Stored so createLiveManager can apply it to a sender built later; it is cast to byte on
     * lookup, so for example 256 selects the same entry as 0.
     */
    private int mSpsPpsIndex;
    private Timer mRateTimer;
    private TimerTask mRateTimerTask;
    private Handler mHandler;
    /**
     * Set by stopLive and cleared by createLive; while set, a connect success and connect requests
     * that have a URL are ignored.
     */
    private boolean isStopLive;

    /**
     * Restarts the statistics poll: stopCount cancels any earlier Timer first, so repeated
     * connects do not stack timers. The task first runs after 1000 ms and then every 1000 ms on
     * the Timer's own thread, so it only reads the sender and posts RATE_UPDATE.
     */
    private void startCount() {
        stopCount();
        mRateTimer = new Timer();
        mRateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mRTMPSender != null) {
                    Message message = new Message();
                    message.what = RATE_UPDATE;
                    // The frame rate is truncated to fit arg1; for example 24.9 becomes 24.
                    message.arg1 = (int) mRTMPSender.getSendFrameRate();
                    message.arg2 = mRTMPSender.getTotalSpeed();
                    mHandler.sendMessage(message);
                }
            }
        }, 1000, 1000);
    }

    /**
     * A cancelled Timer cannot be reused, so startCount always builds a new one; cancelling an
     * already cancelled Timer has no effect.
     */
    private void stopCount() {
        if (mRateTimer != null)
            mRateTimer.cancel();
        if (mRateTimerTask != null) {
            mRateTimerTask.cancel();
            mRateTimerTask = null;
        }
    }

    @Override
    public void setOnLiveHelperListener(OnLiveHelperListener onLiveHelperListener) {
        mOnLiveHelperListener = onLiveHelperListener;
    }

    /**
     * initAudio must run before initListener, which attaches listeners to the objects it creates.
     * The no-argument Handler binds to the calling thread's Looper, so construct this on a thread
     * that has one. Video starts enabled and the microphone starts off.
     */
    public LiveHelper(Context context) {
        mContext = context;
        isOpenRecord = false;
        isOpenCamera = true;
        mGduLiveFactory = new GduLiveFactory(context);
        mRTMPSenderManager = new RTMPSenderManager();
        mSpsPpsUtils = new SpsPpsUtils();
        initAudio();
        initHandler();
        initListener();
    }

    /**
     * Prepares the microphone client with a default RESConfig and points the AAC collector at
     * new.aac in the root of external storage.
     */
    private void initAudio() {
        RESCoreParameters coreParameters = new RESCoreParameters();
        RESConfig resConfig = RESConfig.obtain();
        mRESAudioClient = new RESAudioClient(coreParameters);
        mRESAudioClient.prepare(resConfig);
        mAACCollector = new AACCollector();
        String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = storageDir + "/" + "new" + ".aac";
        mAACCollector.setAACPath(path);
    }

    private void initListener() {
        // Volume is forwarded only while recording is on; db is truncated toward zero, so -12.7
        // becomes -12.
        mRESAudioClient.setOnAudioListener(new RESAudioClient.OnAudioListener() {
            @Override
            public void onVolume(double db) {
                if (isOpenRecord) {
                    Message msg = new Message();
                    msg.what = VOLUME_UPDATE;
                    msg.arg1 = (int) db;
                    mHandler.sendMessage(msg);
                }
            }
        });
        // Frames music audio for the sender. Before the first frame a four-byte header is sent
        // once, then each frame is copied behind a two-byte prefix, so a 100-byte buffer becomes a
        // 102-byte packet. It uses the whole byteBuffer length, unlike startAudio, which sends
        // size bytes. mRTMPSender must exist before music plays.
        mAACCollector.setOnAACCollectorListener(new AACCollector.OnAACCollectorListener() {
            @Override
            public void onAACRead(RESFlvData resFlvData) {
                byte[] buffer = resFlvData.byteBuffer;
                int length = buffer.length;
                // 开始先发送头信息
                if (isFirst) {
                    isFirst = false;
                    byte[] audioHead = {(byte) 0xaf, 0x00, 0x12, 0x10};
                    mRTMPSender.sendAudioData(audioHead, audioHead.length);
                }
                byte[] data = new byte[length + 2];
                data[0] = (byte) 0xaf;
                data[1] = 0x01;
                System.arraycopy(buffer, 0, data, 2, length);
                mRTMPSender.sendAudioData(data, data.length);
            }

            @Override
            public void onAACEnd() {
            }
        });
    }

    /**
     * Runs on the Handler thread after a successful connect and is skipped once stopLive has run,
     * so a late success cannot restart the timer or audio. Video is enabled, and the microphone
     * stays off until startRecord.
     */
    private void rtmpConnected() {
        if (!isStopLive) {
            isOpenCamera = true;
            isOpenRecord = false;
            startCount();
            startAudio();
            mOnLiveHelperListener.onLiveStarted();
        }
    }

    /**
     * The client keeps running while muted; its frames are dropped unless isOpenRecord is true.
     */
    private void startAudio() {
        mRESAudioClient.start(new RESFlvDataCollecter() {
            @Override
            public void collect(RESFlvData resFlvData, int type) {
                if (isOpenRecord) {
                    mRTMPSender.sendAudioData(resFlvData.byteBuffer, resFlvData.size);
                }
            }
        });
    }

    /**
     * Dispatches the posted codes to mOnLiveHelperListener. Each case calls it without a null
     * check, so a listener must be set before any message arrives. RTMP_GOT starts a non-reconnect
     * connection, and both failure codes map to onConnectFailed.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RTMP_GOT:
                        startConnectRtmp(false);
                        break;
                    case RTMP_GOT_FAILED:
                        mOnLiveHelperListener.onConnectFailed();
                        break;
                    case RTMP_CONNECT_FAILED:
                        mOnLiveHelperListener.onConnectFailed();
                        break;
                    case RTMP_CONNECT_SUCCEED:
                        rtmpConnected();
                        break;
                    case RTMP_DISCONNECT:
                        mOnLiveHelperListener.onDisconnect();
                        break;
                    case RATE_UPDATE:
                        int frame = msg.arg1;
                        int speed = msg.arg2;
                        mOnLiveHelperListener.onLiveRateUpdate(frame, speed);
                        break;
                    case VOLUME_UPDATE:
                        int volume = msg.arg1;
                        mOnLiveHelperListener.onVolumeUpdate(volume);
                        break;
                    case RTMP_RECONNECT:
                        // obj carries the Boolean boxed in onReConnect.
                        boolean needDeleteConfig = (boolean) msg.obj;
                        mOnLiveHelperListener.onReconnect(needDeleteConfig);
                        break;
                }
            }
        };
    }

    /**
     * Must precede createLive and startConnectRtmp. It creates the sender, applies the stored
     * SPS/PPS index and builds the manager those methods use. Sender callbacks only post messages,
     * so they may arrive on any thread.
     */
    @Override
    public void createLiveManager(LiveType liveType) {
        mRTMPSender = mRTMPSenderManager.getRTMPSender(liveType);
        mRTMPSender.setSpsAndPps(mSpsPpsUtils.getSpsAndPPS((byte) mSpsPpsIndex));
        mRTMPSender.setOnRTMPSenderListener(new IRTMPSender.OnRTMPSenderListener() {
            @Override
            public void onConnectSucceed() {
                Message msg = new Message();
                msg.what = RTMP_CONNECT_SUCCEED;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onConnectFailed() {
                Message msg = new Message();
                msg.what = RTMP_CONNECT_FAILED;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSendError(int i) {
                // Send errors are only logged; the listener is not told.
                RonLog.LogD("test send error: " + i);
            }

            @Override
            public void onDisconnect() {
                Message msg = new Message();
                msg.what = RTMP_DISCONNECT;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onReConnect(boolean needDeleteConfig) {
                Message msg = new Message();
                msg.what = RTMP_RECONNECT;
                msg.obj = needDeleteConfig;
                mHandler.sendMessage(msg);
            }
        });
        mLiveManager = mGduLiveFactory.getLiveManager(liveType);
    }

    /**
     * Clears the stop flag, keeps liveInfo so startConnectRtmp can retry later, and asks the
     * manager for a URL; without an earlier createLiveManager nothing is requested.
     */
    @Override
    public void createLive(LiveInfo liveInfo) {
        isStopLive = false;
        mCurrentLiveInfo = liveInfo;
        if (mLiveManager != null) {
            mLiveManager.setOnLiveListener(new ILiveManager.OnLiveListener() {

                @Override
                public void onUrlGot(String rtmp, String roomId, String... args) {
                    Message msg = new Message();
                    msg.what = RTMP_GOT;
                    mRtmpUrl = rtmp;
                    mHandler.sendMessage(msg);
                    RonLog.LogE("roomID:" + roomId + "," + mRtmpUrl);
                }

                @Override
                public void onUrlFailed() {
                    Message msg = new Message();
                    msg.what = RTMP_GOT_FAILED;
                    mHandler.sendMessage(msg);
                }
            });
            mLiveManager.createLive(liveInfo);
        }

    }

    /**
     * Updates an existing sender right away; otherwise createLiveManager applies the stored index
     * later.
     */
    @Override
    public void setSpsPpsIndex(int index) {
        mSpsPpsIndex = index;
        if (mRTMPSender != null) {
            mRTMPSender.setSpsAndPps(mSpsPpsUtils.getSpsAndPPS((byte) index));
        }
    }

    /**
     * The second argument goes to sendVideoData unchanged. Null or empty frames are dropped, as
     * are frames sent while paused or before createLiveManager.
     */
    @Override
    public void setH264Data(byte[] data, int type) {
        if (data != null && data.length != 0) {
            if (isOpenCamera && mRTMPSender != null) {
                mRTMPSender.sendVideoData(data, type);
            }
        }
    }

    private void logData(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte temp : data) {
            String s = DataUtil.byte2Hex(temp);
            sb.append(s);
            sb.append(",");
        }
    }

    /**
     * With no URL, either before one arrives or after stopLive, this asks the manager to create
     * the live again from the saved info, which comes back here through RTMP_GOT. Otherwise it
     * connects unless stopped. Needs mLiveManager and mRTMPSender to have been created.
     */
    @Override
    public void startConnectRtmp(boolean isReconnect) {
        if (mRtmpUrl == null) {
            mLiveManager.createLive(mCurrentLiveInfo);
        } else if (!isStopLive) {
            mRTMPSender.connectRTMP(mRtmpUrl, isReconnect);
        }
    }

    /**
     * Stops forwarding video and microphone audio but keeps the connection and rate timer running;
     * reset turns both back on.
     */
    @Override
    public void pauseLive() {
        isOpenCamera = false;
        isOpenRecord = false;
    }

    /**
     * Clears the URL so the next connect requests a new one, and sets isStopLive so late connect
     * callbacks are ignored. It resets isFirst so the next session resends the audio header. The
     * sender and manager are used unchecked, so createLiveManager must have run.
     */
    @Override
    public void stopLive() {
        mRtmpUrl = null;
        isStopLive = true;
        mRESAudioClient.stop();
        mRTMPSender.close();
        mLiveManager.stopLive();
        stopCount();
        mAACCollector.onStop();
        isFirst = true;
    }


    @Override
    public void stopRecord() {
        isOpenRecord = false;
    }

    @Override
    public void startRecord() {
        isOpenRecord = true;
    }

    /**
     * Goes through onStop before starting url; isFirst is not reset here, so switching tracks does
     * not resend the audio header.
     */
    @Override
    public void startMusic(String url) {
        stopMusic();
        mAACCollector.start(url);
    }

    @Override
    public void stopMusic() {
        mAACCollector.onStop();
    }

    @Override
    public void setYUVData(byte[] buffer, int length) {
    }

    /**
     * Turns both video and microphone audio on, unlike rtmpConnected, which leaves the microphone
     * off.
     */
    @Override
    public void reset() {
        isOpenRecord = true;
        isOpenCamera = true;
    }

    /**
     * Releases the sender and the audio client; the manager, rate timer and music collector are
     * left to stopLive.
     */
    @Override
    public void onDestroy() {
        if (mRTMPSender != null) {
            mRTMPSender.close();
            mRTMPSender.onDestroy();
            mRTMPSender.removeOnRTMPSenderListener();
        }
        if (mRESAudioClient != null) {
            mRESAudioClient.destroy();
        }
    }

    /**
     * Delegates to the manager, so createLiveManager must have run first.
     */
    @Override
    public long getRoomId() {
        return mLiveManager.getRoomId();
    }

}
