/*
 * Repeats the ignore-gimbal-key command every 500 milliseconds on a worker thread between
 * beginRun() and stopRun(). The runnabel flag drives the loop, and stopRun() also interrupts the
 * sleep so the thread ends at once.
 */
package com.evralix.socket.control;

import com.evralix.socket.GduCommunication;
import com.evralix.util.logs.RonLog;

/**
 * 运行期间每隔500毫秒发送一次忽略云台按键的指令
 */
public class IgnoreHolderKeyImg {

    private boolean runnabel;
    private Thread thread;
    private GduCommunication mGduCommunication;

    private Runnable runIgnoreHolder = new Runnable() {
        @Override
        public void run() {
            try {
                // An interrupt ends the loop entirely because the catch sits outside the while.
                while (runnabel) {
                    mGduCommunication.igonoreHolderKeyImg();
                    RonLog.LogE("发送云台失力");
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public IgnoreHolderKeyImg(GduCommunication mGduCommunication) {
        this.mGduCommunication = mGduCommunication;
    }

    public void beginRun() {
        RonLog.LogE("beginRun =======云台蚊香");
        // Starts a new thread only when none exists or the previous one has ended, so repeated
        // calls do not stack senders.
        if (thread == null || !thread.isAlive()) {
            runnabel = true;
            thread = new Thread(runIgnoreHolder);
            thread.start();
        }
    }

    public void stopRun() {
        RonLog.LogE("");
        runnabel = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
