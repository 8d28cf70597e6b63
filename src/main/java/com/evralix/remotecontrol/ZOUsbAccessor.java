package com.evralix.remotecontrol;

import android.hardware.usb.UsbAccessory;
import android.os.ParcelFileDescriptor;

import com.evralix.util.logs.RonLog;

import java.io.IOException;

/**
 * The remote controller attached as a USB accessory (one per process): the accessory the app
 * holds open and its file descriptor. ZOBroadcastReceiver closes it when that accessory is
 * detached, MainActivity when it is destroyed.
 */
public class ZOUsbAccessor {

    private static ZOUsbAccessor instance;

    /** The accessory held open, null when none. */
    public UsbAccessory mUsbAccessory;
    private ParcelFileDescriptor mFileDescriptor;

    private ZOUsbAccessor() {
    }

    public static synchronized ZOUsbAccessor getInstance() {
        if (instance == null) {
            instance = new ZOUsbAccessor();
        }
        return instance;
    }

    /**
     * Closes the accessory's file descriptor (which ends its streams) and forgets the accessory.
     */
    public synchronized void closeAccessory() {
        if (mFileDescriptor != null) {
            try {
                mFileDescriptor.close();
            } catch (IOException e) {
                RonLog.LogE("ZOUsbAccessor close: " + e);
            }
            mFileDescriptor = null;
        }
        mUsbAccessory = null;
    }
}
