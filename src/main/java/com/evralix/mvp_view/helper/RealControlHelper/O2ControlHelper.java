/*
 * Sends four control channel values (throttle, rotate, x, y) to the drone from a background thread
 * every 100 ms while the link is up. Other threads change the values through updateValue, and each
 * change is picked up on the next send. starRun must be called before anything is sent.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;

public class O2ControlHelper {
    private Thread thread;

    private boolean controlAble = false;

    /**
     * All four channels start at 1500, the same value O2SmartViewListener writes back when a stick
     * is released in smart mode.
     */
    private volatile short orientationY = 1500;
    private volatile short orientationX = 1500;
    private volatile short rotateValue = 1500;
    private volatile short throttleValue = 1500;
    private Byte LockObj = (byte) 0x01;

    private  Runnable controlRun = new Runnable() {
        @Override
        public void run() {
            try {
                while (controlAble) {
                    // While RC_usb_hadConn is 1, nothing is sent and the loop rechecks every 5
                    // seconds.
                    if (GlobalVariable.RC_usb_hadConn == 1) {
                        Thread.sleep(5000);
                        continue;
                    }
                    if (GduApplication.getSingleApp().gduCommunication != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                        GduApplication.getSingleApp().gduCommunication.controlDrone(throttleValue, rotateValue, orientationX, orientationY);
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    };

    public void starRun() {
        controlAble = true;
        thread = new Thread(controlRun);
        thread.start();
    }

    public void stopRun() {
        controlAble = true;
        if (null != thread) {
            // Interrupting makes the pending sleep throw InterruptedException, which leaves the
            // loop through the catch.
            thread.interrupt();
        }
    }

    /**
     * A value of -1 leaves that channel unchanged, so each caller can set just its own stick's
     * channels.
     */
    public void updateValue(short throttle, short rotate, short x, short y) {
        if (throttle != -1) {
            throttleValue = throttle;
        }
        if (rotate != -1) {
            rotateValue = rotate;
        }
        if (x != -1) {
            orientationX = x;
        }
        if (y != -1) {
            orientationY = y;
        }
    }
}
