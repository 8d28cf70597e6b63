package com.evralix.host;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * The phone's USB port with a controller plugged in: the accessory's file the app opens is one end
 * of a two-way connection (a socket) whose other end is the controller stand-in, as the phone's
 * accessory file reads what the device sends and writes to it. Named in robolectric.properties.
 */
@Implements(UsbManager.class)
public class PhoneUsb extends ShadowUsbManager {
    /**
     * Null while unplugged, and openAccessory then returns null.
     */
    private static SocketChannel cable;

    /** Plugs the cable into the controller stand-in listening on that port. */
    static void plug(int port) throws IOException {
        unplug();
        cable = SocketChannel.open(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** The cable pulled: both directions end, so the app's blocked read returns. */
    static void unplug() {
        // The field is cleared before the shutdown, so a later openAccessory finds no cable even
        // if the shutdown fails.
        SocketChannel c = cable;
        cable = null;
        if (c == null) return;
        try {
            // Shutting down ends both streams without closing the channel whose descriptor the app
            // holds.
            c.shutdownInput();
            c.shutdownOutput();
        } catch (IOException | RuntimeException closedByTheApp) {
            // the app closed its file already
        }
    }

    @Implementation
    @Override
    protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
        SocketChannel c = cable;
        if (c == null) return null;
        try {
            // the socket's own descriptor (sun.nio.ch, opened to this code by --add-opens)
            java.lang.reflect.Method fd = c.getClass().getMethod("getFD");
            fd.setAccessible(true);
            return new ParcelFileDescriptor((FileDescriptor) fd.invoke(c));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("needs --add-opens java.base/sun.nio.ch=ALL-UNNAMED", e);
        }
    }
}
