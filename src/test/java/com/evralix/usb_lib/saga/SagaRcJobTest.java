/*
 * Has two parts. One launches the app, sends sticky battery broadcasts, and watches RC_usb_hadConn
 * and the socket's isUsbBreak field, read through reflection. The other, read, replays on byte
 * arrays built by SagaUsbSendDataDispose what the accessory read thread does. read puts the bytes
 * into a GduDataQueue, finds either head, and hands each frame to disposeData until it returns
 * null. Command frames then go to disposeCmdData, which fires the listeners the test set.
 */
package com.evralix.usb_lib.saga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.evralix.config.GlobalVariable;
import com.evralix.host.AppDriver;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.mainActivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The remote controller over USB. No controller is attached here: the app must keep running when
 * the phone charges over USB (GduUsbReceiver takes that as the controller's cable and asks the
 * manager to connect) and when the cable goes. The controller's frames are parsed by
 * SagaUsbReceiverDataDispose the way SagaAccessory's read thread drives it; the frames are built
 * with SagaUsbSendDataDispose, the app's own encoder for the same format.
 */
@RunWith(RobolectricTestRunner.class)
public class SagaRcJobTest {

    private static boolean usbBroken() throws Exception {
        // gduSocket and isUsbBreak are private, so they are read by reflection; renaming either
        // field makes this throw NoSuchFieldException.
        Object gc = GduApplication.getSingleApp().gduCommunication;
        Field socket = gc.getClass().getDeclaredField("gduSocket");
        socket.setAccessible(true);
        Object s = socket.get(gc);
        Field f = s.getClass().getDeclaredField("isUsbBreak");
        f.setAccessible(true);
        return f.getBoolean(s);
    }

    private static void battery(AppDriver d, int plugged) {
        // Sticky, so the battery state stays posted as the system's does and a receiver registered
        // later still gets it.
        d.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void usbChargingWithoutAControllerKeepsTheAppRunning() throws Exception {
        FreshStart.reset();
        // RC_usb_hadConn is static; setting it to 0 first keeps a value left by an earlier test
        // from passing the checks below.
        GlobalVariable.RC_usb_hadConn = 0;
        AppDriver d = new AppDriver();
        d.surroundings("HOME", 22.54, 113.95);
        d.launch();
        d.idle(2300);
        assertTrue(d.current() instanceof MainActivity);

        battery(d, BatteryManager.BATTERY_PLUGGED_AC);  // a wall charger is not the controller
        d.idle(2300);
        assertEquals(0, GlobalVariable.RC_usb_hadConn);

        battery(d, BatteryManager.BATTERY_PLUGGED_USB);
        d.idle(2500);
        assertEquals("USB charging taken as the controller's cable", 1, GlobalVariable.RC_usb_hadConn);
        assertEquals(false, usbBroken());

        battery(d, 0);  // unplugged
        d.idle(200);
        assertEquals(true, usbBroken());
        assertTrue(d.current() instanceof MainActivity);
        // The app is still on MainActivity and the Device tab shows no connection.
        assertEquals("Not connected", d.text("tv_deviceFrag_connState"));
    }

    /** What SagaAccessory's read thread does with the bytes of one read. */
    private static void read(GduDataQueue q, SagaUsbReceiverDataDispose rx, byte[] bytes) {
        byte[] headA = {(byte) 0xFF, (byte) 0x5A};
        byte[] headB = {(byte) 0xFF, (byte) 0xA5, (byte) 0x5A, (byte) 0xFF};
        q.putData(bytes, bytes.length);
        // The value found is passed to disposeData as the head type, e.g. 2 for headB as checked
        // below; 0 or less ends the loop.
        int next = q.findHead2(headA, headB);
        SagaImgData data;
        // The loop stops when no head is left or a frame is not complete, leaving the rest in the
        // queue for the next read; image frames are not passed on.
        while (next > 0 && (data = rx.disposeData(q, (byte) next)) != null) {
            if (!data.isImgData) rx.disposeCmdData(data);
            next = q.findHead2(headA, headB);
        }
    }

    /**
     * Joins the arrays in order, e.g. lengths 3 and 12 give 15 bytes.
     */
    private static byte[] join(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] all = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, at, p.length);
            at += p.length;
        }
        return all;
    }

    @Test
    public void controllerFramesAreSplitCheckedAndDispatched() {
        SagaUsbSendDataDispose tx = new SagaUsbSendDataDispose();
        SagaUsbReceiverDataDispose rx = new SagaUsbReceiverDataDispose();
        GduDataQueue q = new GduDataQueue(40 * 1024);
        final List<Boolean> skyStatus = new ArrayList<>();
        rx.setOnGetSkyMoldeStatusCb(skyStatus::add);
        final List<byte[]> droneFrames = new ArrayList<>();
        rx.setOnGetGDUCMDDataListener((data, length) -> droneFrames.add(data));

        // sky module status after noise: 0 = ready, anything else = busy
        read(q, rx, join(new byte[]{1, 2, 3}, tx.createSagaUsbData((short) 25, new byte[]{0}, 1)));
        read(q, rx, tx.createSagaUsbData((short) 25, new byte[]{3}, 1));
        assertEquals(List.of(true, false), skyStatus);

        // link status (130): signal qualities and energies, unsigned
        byte[] link = {1, 1, 0, 5, 4, (byte) 200, 100, 90, 80};
        read(q, rx, tx.createSagaUsbData((short) 130, link, link.length));
        assertEquals(1, GlobalVariable.arlink_linkStatus);
        assertEquals(5, GlobalVariable.arlink_grdSignalQuality);
        // As a byte, 200 is -56, so this shows the energy is read unsigned.
        assertEquals(200, GlobalVariable.arlink_grdAEnergy);

        // a frame whose checksum does not match is dropped; the good one behind it arrives with
        // the next read
        byte[] bad = tx.createSagaUsbData((short) 25, new byte[]{0}, 1);
        // Overwriting byte 10 makes the frame's checksum fail.
        bad[10] = 7;
        read(q, rx, join(bad, tx.createSagaUsbData((short) 25, new byte[]{2}, 1)));
        assertEquals(List.of(true, false), skyStatus);
        read(q, rx, tx.createSagaUsbData((short) 25, new byte[]{0}, 1));
        // The next read first gives the good frame left over (2, busy), then its own (0, ready).
        assertEquals(List.of(true, false, false, true), skyStatus);

        // drone data (133) comes in pieces: a frame 0x55 len ... 0xF0 is handed on once complete
        byte[] droneFrame = {0x55, 4, 1, 2, 3, 4, 5, (byte) 0xF0};
        // Five bytes of an eight-byte drone frame: nothing is handed on yet.
        read(q, rx, tx.createSagaUsbData((short) 133, new byte[]{0x55, 4, 1, 2, 3}, 5));
        assertTrue(droneFrames.isEmpty());
        // The last three bytes complete the frame, which is handed on; the 0x55 after them stays
        // behind as the start of a next frame.
        read(q, rx, tx.createSagaUsbData((short) 133, new byte[]{4, 5, (byte) 0xF0, 0x55}, 4));
        assertEquals(1, droneFrames.size());
        assertArrayEquals(droneFrame, droneFrames.get(0));

        // a read that ends right at a frame's end hands that frame on at once, read after read
        SagaUsbReceiverDataDispose rx2 = new SagaUsbReceiverDataDispose();
        GduDataQueue q2 = new GduDataQueue(40 * 1024);
        final List<byte[]> whole = new ArrayList<>();
        rx2.setOnGetGDUCMDDataListener((data, length) -> whole.add(data));
        for (int n = 1; n <= 3; n++) {
            byte[] frame = {0x55, 4, (byte) n, 2, 3, 4, 5, (byte) 0xF0};
            read(q2, rx2, tx.createSagaUsbData((short) 133, frame, frame.length));
            assertEquals(n, whole.size());
            assertArrayEquals(frame, whole.get(n - 1));
        }

        // video (FF A5 5A FF, 16-byte header, its checksum over header bytes 0-13) is told apart
        byte[] headA = {(byte) 0xFF, 0x5A};
        byte[] headB = {(byte) 0xFF, (byte) 0xA5, 0x5A, (byte) 0xFF};
        // A 16-byte header followed by 4 payload bytes, which come back as payLoad.
        byte[] video = {(byte) 0xFF, (byte) 0xA5, 0x5A, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0x01, 0x03, 9, 8, 7, 6};
        GduDataQueue img = new GduDataQueue(1024);
        img.putData(video, video.length);
        assertEquals(2, img.findHead2(headA, headB));
        SagaImgData v = rx.disposeData(img, (byte) 2);
        assertTrue(v.isImgData);
        assertArrayEquals(new byte[]{9, 8, 7, 6}, v.payLoad);
        // Changing byte 15 leaves a header whose checksum no longer matches, so disposeData
        // returns null.
        video[15] = 0x04;
        img.putData(video, video.length);
        assertEquals(2, img.findHead2(headA, headB));
        assertNull("wrong header checksum", rx.disposeData(img, (byte) 2));
    }
}
