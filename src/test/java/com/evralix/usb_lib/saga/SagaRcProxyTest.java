/*
 * Drives LocalProxyServer over real loopback UDP in three steps. A frame sent from an app socket
 * to the proxy's port must reach the USB-side listener byte for byte. A reply fed in as if from
 * USB must arrive at the app's data socket. A 9000-byte video buffer must arrive at the image
 * socket as three datagrams. GlobalVariable's port fields are pointed at two ephemeral sockets, so
 * the proxy's outgoing sends land where the test reads, and tearDown stops the proxy after each
 * test even when an assertion fails.
 */
package com.evralix.usb_lib.saga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evralix.config.GlobalVariable;

import org.junit.After;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * LocalProxyServer is the app's side of the USB controller link. What the app's link sends to
 * UDP 3004 goes to the USB side; what comes from USB goes to the app's data port, and video to its
 * image port in datagrams of at most 4000 bytes.
 */
public class SagaRcProxyTest {

    private LocalProxyServer proxy;

    @After
    public void tearDown() {
        if (proxy != null) proxy.stopWork();
    }

    private static byte[] receive(DatagramSocket s) throws Exception {
        // 8192 exceeds the 4000-byte video chunks, so no datagram is cut; copyOf then keeps only
        // the bytes actually received.
        DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
        s.receive(p);
        return Arrays.copyOf(p.getData(), p.getLength());
    }

    @Test
    public void bridgesTheAppsPortsAndTheUsbSide() throws Exception {
        BlockingQueue<byte[]> toUsb = new ArrayBlockingQueue<>(4);
        proxy = new LocalProxyServer();
        // Only the first length bytes are kept, so the comparison below sees exactly the frame the
        // proxy passed on.
        proxy.setOnGetNeed2UsbDataListener((data, length) -> toUsb.add(Arrays.copyOf(data, length)));
        proxy.beginWork();

        try (DatagramSocket app = new DatagramSocket(0); DatagramSocket img = new DatagramSocket(0)) {
            app.setSoTimeout(3000);
            img.setSoTimeout(3000);
            // These must be set before the reply and video steps, since the proxy sends to
            // whatever ports these fields hold.
            GlobalVariable.UDPSOCKETPORT = app.getLocalPort();
            GlobalVariable.UDPSocketIMGPort = img.getLocalPort();
            InetAddress host = InetAddress.getLocalHost();

            byte[] command = {0x55, 4, 9, 9, 9, 9, 9, (byte) 0xF0};
            byte[] got = null;
            for (int i = 0; i < 30 && got == null; i++) {  // the proxy thread binds 3004 first
                // Sends made before the bind are lost, so each try waits 100 ms for the listener;
                // 30 tries allow about 3 s.
                app.send(new DatagramPacket(command, command.length, host, proxy.REMOTE_UDP_PORT_KUXINWEI));
                got = toUsb.poll(100, TimeUnit.MILLISECONDS);
            }
            assertNotNull("the app's frame reached the USB side", got);
            assertArrayEquals(command, got);

            byte[] reply = {0x55, 2, 1, 2, 3, (byte) 0xF0};
            // Calls the listener field directly, standing in for a frame arriving from the USB
            // side.
            proxy.onGetGDUCMDDataListener.onGetGDUCMDData(reply, reply.length);
            assertArrayEquals(reply, receive(app));

            byte[] video = new byte[9000];
            for (int i = 0; i < video.length; i++) video[i] = (byte) i;
            // 9000 bytes split as 4000 + 4000 + 1000; the last datagram must hold bytes
            // 8000..8999, whose pattern (i mod 256) starts at 64, not 0.
            proxy.sendUsbData2Socket(video, video.length, true);
            byte[] a = receive(img);
            byte[] b = receive(img);
            byte[] c = receive(img);
            assertEquals(4000, a.length);
            assertEquals(4000, b.length);
            assertEquals(1000, c.length);
            assertArrayEquals(Arrays.copyOfRange(video, 8000, 9000), c);
        }
    }
}
