/*
 * Thread base class: stopThread sets isStop and interrupts, and subclasses poll the flag.
 */
package com.evralix.server;

public abstract class RonThread extends Thread {

    protected boolean isStop;

    public void stopThread(){
        this.isStop = true;
        interrupt();
    }
}
