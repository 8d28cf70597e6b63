package com.evralix.socket;

import com.evralix.util.logs.RonLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 控制重复发送帧或者发送帧超时: keeps each sent frame that waits for an answer under its serial.
 * The answer (FrameParseUtil) takes the entry out and calls its callback. A frame not answered
 * within TIME_OUT ms is sent again through GduBaseUdp.addRetryMsg, at most MAX_RETRY times; after
 * that its callback gets state -1 (time-out) with a null frame and the entry is dropped.
 */
public class CacheCommUtils {

    /** Time an answer may take, per send, in ms. */
    private static final long TIME_OUT = 1000;
    /** Sends after the first one. */
    private static final int MAX_RETRY = 2;
    /** How often the waiting frames are looked at, in ms. */
    private static final long CHECK_INTERVAL = 100;
    /** State given to the callback of a frame that got no answer. */
    public static final byte STATE_TIME_OUT = -1;

    private final GduBaseUdp gduUdp;
    private final Map<Byte, CacheBean> cacheMap = new HashMap<>();
    private volatile boolean isWork;
    private Thread checkThread;

    public CacheCommUtils(GduBaseUdp gduUdp) {
        this.gduUdp = gduUdp;
    }

    /**
     * Keeps frame until its answer comes; a frame waiting under the same serial is replaced.
     *
     * @param sendNum sends made so far after the first (0 for a new frame)
     */
    public void putCache(byte serial, byte cmd, byte sendNum, SocketCallBack cb, GduFrame frame) {
        CacheBean bean = new CacheBean(serial, cmd, sendNum, cb, frame);
        synchronized (cacheMap) {
            cacheMap.put(serial, bean);
        }
    }

    /**
     * Whether a frame with this serial still waits for its answer.
     */
    public boolean cacheIsExit(byte serial) {
        synchronized (cacheMap) {
            return cacheMap.containsKey(serial);
        }
    }

    /**
     * Takes the waiting frame with this serial out (its answer has come), or null if none waits.
     */
    public CacheBean getCache(byte serial) {
        synchronized (cacheMap) {
            return cacheMap.remove(serial);
        }
    }

    /**
     * Starts looking for frames whose answer is late.
     */
    public synchronized void startWork() {
        if (checkThread != null && checkThread.isAlive()) {
            return;
        }
        isWork = true;
        checkThread = new Thread(checkRun, "CacheCommUtils");
        checkThread.setDaemon(true);
        checkThread.start();
    }

    /**
     * Stops looking and forgets every waiting frame; their callbacks are not called.
     */
    public synchronized void finishCache() {
        isWork = false;
        if (checkThread != null) {
            checkThread.interrupt();
            checkThread = null;
        }
        synchronized (cacheMap) {
            cacheMap.clear();
        }
    }

    /**
     * One pass over the waiting frames at time now: late ones are sent again or, when they have
     * been sent MAX_RETRY more times already, dropped and their callbacks told STATE_TIME_OUT.
     */
    void checkTimeOut(long now) {
        List<CacheBean> timeOut = new ArrayList<>();
        List<GduFrame> resend = new ArrayList<>();
        synchronized (cacheMap) {
            Iterator<CacheBean> iterator = cacheMap.values().iterator();
            while (iterator.hasNext()) {
                CacheBean bean = iterator.next();
                if (now - bean.sendTime < TIME_OUT) {
                    continue;
                }
                if (bean.sendNum < MAX_RETRY && bean.frame != null) {
                    bean.sendNum++;
                    bean.sendTime = now;
                    resend.add(bean.frame);
                } else {
                    iterator.remove();
                    timeOut.add(bean);
                }
            }
        }
        for (GduFrame frame : resend) {
            gduUdp.addRetryMsg(frame);
        }
        for (CacheBean bean : timeOut) {
            RonLog.LogE("frame time out, cmd:" + bean.cmd + " serial:" + bean.serial);
            if (bean.cb != null) {
                bean.cb.callBack(STATE_TIME_OUT, null);
            }
        }
    }

    private final Runnable checkRun = new Runnable() {
        @Override
        public void run() {
            while (isWork) {
                try {
                    Thread.sleep(CHECK_INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
                checkTimeOut(System.currentTimeMillis());
            }
        }
    };

    /**
     * A sent frame waiting for its answer.
     */
    public static class CacheBean {
        private final byte serial;
        private final byte cmd;
        private int sendNum;
        private long sendTime;
        private final SocketCallBack cb;
        private final GduFrame frame;

        CacheBean(byte serial, byte cmd, byte sendNum, SocketCallBack cb, GduFrame frame) {
            this.serial = serial;
            this.cmd = cmd;
            this.sendNum = sendNum;
            this.cb = cb;
            this.frame = frame;
            this.sendTime = System.currentTimeMillis();
        }

        public SocketCallBack getCb() {
            return cb;
        }
    }
}
