/*
 * Sends the current surround-shooting direction and speed to the drone link every 200 ms on a
 * background thread while open. updateArgs changes what the next send uses, and stop clears the
 * flag and interrupts the sleep so the loop ends.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import com.evralix.mvp_view.application.GduApplication;

/**
 * 环绕拍照工具类
 */

public class SurrondImgHelper {

    private Thread thread;
    private boolean isOpen;
    private short speed;
    private boolean isClockWise;


    public void start() {
        // Only spawns a new sender when none is running, so repeated start calls never run two
        // loops at once.
        if (thread == null || !thread.isAlive()) {
            isOpen = true;
            thread = new Thread(runnable);
            thread.start();
        }
    }

    public void stop() {
        if (thread != null) {
            isOpen = false;
            // Wakes the thread from its sleep; the InterruptedException leaves the while loop, so
            // the thread exits promptly.
            thread.interrupt();
            thread = null;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (isOpen) {
                    GduApplication.getSingleApp().gduCommunication.setSurrondImgFlyArgs(isClockWise, speed);
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public void updateArgs(boolean isClockWise, short speed) {
        this.isClockWise = isClockWise;
        this.speed = speed;
    }

}
