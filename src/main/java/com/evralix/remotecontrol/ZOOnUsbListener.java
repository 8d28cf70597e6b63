/*
 * Listener with two no-argument callbacks for opening and closing the USB model.
 */
package com.evralix.remotecontrol;

public interface ZOOnUsbListener {
    void openUsbModel();
    void closeUsbModel();
}
