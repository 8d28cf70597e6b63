/*
 * Carries one connection flag set by the constructor and read through isConnected; it has no
 * setter.
 */
package com.evralix.event;

/**
 * usb连接回来的事件类型
 */

public class USBConnEvent {
    //是否连接
    private boolean isConnected;


    public USBConnEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected(){
        return isConnected;
    }

}
