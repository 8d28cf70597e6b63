/*
 * Runs the application's GduCommunication against a DroneStandIn on a free loopback UDP port, both
 * in this process. setUp points WifiConnConfig at the drone's port, gives the app its own free
 * port, opens the socket and waits until the connection state is Conn_Sucess. tearDown closes both
 * and restores the static configuration, so later tests find the drone defaults again. Each test
 * sends a command with an Answer callback, blocks up to 5 s for its result code, and waits on the
 * GlobalVariable fields that the state frames update.
 */
package com.evralix.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.server.WifiConnConfig;
import com.evralix.util.ByteUtilsLowBefore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;
import drone.DroneState;

/**
 * The app's drone link (GduCommunication over GduUDPSocket, FrameParseUtil, GetDroneInfoHelper)
 * against the drone stand-in, both in this process on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GduCommunicationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private GduCommunication gc;

    @Before
    public void setUp() throws Exception {
        // GlobalVariable is static and shared between tests, so it is reset before the link comes
        // up; otherwise a wait could pass on an earlier test's values.
        GlobalVariable.init();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        // Two separate free ports: one the drone listens on, one the app binds.
        int dronePort = freeUdpPort();
        // what SplashActivity's port search and WifiConnServer's SSID rules would set
        GlobalVariable.UDPSOCKETPORT = freeUdpPort();
        WifiConnConfig.ipAddr = "127.0.0.1";
        WifiConnConfig.port = dronePort;
        drone = new DroneStandIn(dronePort, 0, tmp.newFolder("drone"), 22.5431, 113.9470, true);
        drone.start();
        gc = GduApplication.getSingleApp().gduCommunication;
        assertNotNull(gc);
        // createSocket must succeed before waiting; the link then gets up to 8 s to connect.
        assertTrue(gc.createSocket());
        waitFor("link up", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess);
    }

    @After
    public void tearDown() {
        // The null checks cover a setUp that failed before these fields were set.
        if (gc != null) gc.onDestory();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.UDPSOCKETPORT = 0;
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = WifiConnConfig.port_drone;
    }

    /** Take-off and landing are answered, and the drone's state frames carry the result back. */
    @Test
    public void takeOffAndLandingComeBackThroughStateFrames() throws Exception {
        // Telemetry must arrive before any command is sent. Satellite count, power, latitude
        // within 1e-6 of the drone's start value and the lock flag all come from state frames.
        waitFor("telemetry", () -> GlobalVariable.satellite_drone == 14 && GlobalVariable.power_drone == 87
                && Math.abs(GlobalVariable.GPS_Lat - 22.5431) < 1e-6 && GlobalVariable.planeHadLock);

        Answer takeOff = new Answer();
        gc.oneKeyFly(takeOff);
        // A result of 0 is success; the drone's own state is checked at once, while the app's copy
        // is waited for.
        assertEquals(0, takeOff.code());
        assertEquals(DroneState.FLY_AIR, drone.getState().flyState);
        // The test expects height_drone to be TAKE_OFF_HEIGHT_DM times 10 once airborne.
        waitFor("flying", () -> GlobalVariable.droneFlyState == DroneState.FLY_AIR && !GlobalVariable.planeHadLock
                && GlobalVariable.height_drone == DroneState.TAKE_OFF_HEIGHT_DM * 10);

        Answer landing = new Answer();
        gc.verticalLanding(landing);
        assertEquals(0, landing.code());
        waitFor("landed", () -> GlobalVariable.droneFlyState == DroneState.FLY_GROUND && GlobalVariable.planeHadLock);
    }

    /** A value set is what a later get returns, read the way the settings screens read it. */
    @Test
    public void settingSetThenGet() throws Exception {
        Answer set = new Answer();
        gc.setDroneLimitValue(15000, 60000, set);
        assertEquals(0, set.code());

        Answer get = new Answer();
        gc.getDroneLimitArgs(get);
        assertEquals(0, get.code());
        // The reply content begins with one byte before the values, so the two limits are read
        // with ByteUtilsLowBefore.byte2Int at offsets 1 and 5.
        byte[] c = get.frame.frame_content;
        assertEquals(15000, (int) ByteUtilsLowBefore.byte2Int(c, 1));
        assertEquals(60000, (int) ByteUtilsLowBefore.byte2Int(c, 5));

        Answer sn = new Answer();
        gc.getUnique(sn);
        assertEquals(0, sn.code());
        // trim drops trailing spaces and zero bytes, so padding after the serial number does not
        // break the comparison.
        assertEquals(drone.getState().serialNumber, new String(sn.frame.frame_content, "US-ASCII").trim());
    }

    /** A photo is answered, its report reaches the repeating callback and the file is on the card. */
    @Test
    public void photoAnsweredAndReported() throws Exception {
        Answer report = new Answer();
        // The report callback for command 36 is registered before the photo is taken so the report
        // cannot be missed, and it is removed at the end because it outlives the call.
        gc.addCycleACKCB((byte) 36, report);
        Answer photo = new Answer();
        gc.takePhoto((byte) 0, 1, photo);
        assertEquals(0, photo.code());
        assertEquals(0, report.code());
        assertEquals(0, report.frame.frame_content[0]);
        String[] pics = new File(drone.getDir(), "pic").list();
        assertNotNull(pics);
        // Exactly one file must be in the drone's pic folder after one photo.
        assertEquals(1, pics.length);
        gc.removeCycleACKCB((byte) 36);
    }

    /** Collects one callback. */
    private static class Answer implements SocketCallBack {
        /**
         * callBack runs on the socket's thread and code reads on the test thread; offer never
         * blocks that thread, and once 16 codes are waiting it drops further ones.
         */
        final BlockingQueue<Byte> codes = new ArrayBlockingQueue<>(16);
        volatile GduFrame frame;

        @Override
        public void callBack(byte state, GduFrame f) {
            frame = f;
            codes.offer(state);
        }

        byte code() throws InterruptedException {
            // Waits up to 5 s; no reply fails with "no answer" instead of a NullPointerException
            // when unboxing.
            Byte b = codes.poll(5, TimeUnit.SECONDS);
            assertNotNull("no answer", b);
            return b;
        }
    }

    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // The link runs on its own threads, so the condition is polled every 20 ms for up to 8 s.
        long end = System.currentTimeMillis() + 8000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    private static int freeUdpPort() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed on return so the port can
        // be bound again.
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }
}
