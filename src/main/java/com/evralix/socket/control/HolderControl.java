/*
 * Runs a background thread that resends the latest yaw and pitch bytes to the gimbal every 200
 * milliseconds until stopped. update() overwrites the shared fields from the caller's thread, and
 * run() reads them on each pass. stopThread() sends an empty command of the same type, clears the
 * loop flag and interrupts the sleep.
 */
package com.evralix.socket.control;

import android.util.Log;

import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.GduUDPSocket;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;

public class HolderControl extends Thread {

    GduUDPSocket gduSocket;

    private byte rollValue;
    private byte pitchValue;
    private byte orientation;//控制偏航

    private boolean isRun;

    public HolderControl(GduUDPSocket gduSocket) {
        this.gduSocket = gduSocket;
    }

    public void startThread() {
        isRun = true;
        // Thread.start may be called only once per object, so this controller cannot be restarted
        // after stopThread; a new instance is needed.
        this.start();
    }

    public void stopThread() {
        Log.d("holdertag","云台stop Thread");
        gduSocket.sendMsg(new SocketCallBack() {
            @Override
            public void callBack(byte b, GduFrame gduFrame) {
                Log.d("holdertag","云台code---->"+b);
            }
        }, (byte) 0x2d, GduCommunication.TO_GIMBAL, new byte[]{});

        // Any pass that still runs before the loop sees isRun false will send these -128 values.
        pitchValue = -128;
        orientation = -128;
        isRun = false;
        interrupt();
    }

    public void update(byte rollValue, byte pitchValue, byte orientation) {
        this.rollValue = rollValue;
        this.pitchValue = pitchValue;
        this.orientation = orientation;




    }


    @Override
    public void run() {
        super.run();
        while (isRun) {
            // Payload order is a leading zero byte, then orientation, then pitch.
            gduSocket.sendMsg(null, (byte) 0x2d, GduCommunication.TO_GIMBAL, new byte[]{(byte) 0x00, orientation, pitchValue});
            RonLog.LogE("" + orientation + "," + pitchValue);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                gduSocket.sendMsg(null, (byte) 0x2d, GduCommunication.TO_GIMBAL, new byte[]{});
            }
        }
    }

}
