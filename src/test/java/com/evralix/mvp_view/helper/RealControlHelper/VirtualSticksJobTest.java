/*
 * Runs O2ControlHelper and two O2SmartViewListener sticks against a DroneStandIn on loopback UDP,
 * and watches the channel values the drone's DroneState records. setUp resets the globals, points
 * WifiConnConfig at the drone's free port, opens the app's GduCommunication socket and waits until
 * the link reports connected. The test then presses and releases the sticks, polling the state
 * with waitFor. tearDown stops everything and points the link back at the drone's own address and
 * port, since these statics are shared by later tests.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import static org.junit.Assert.assertTrue;

import com.evralix._enum.PressLocation;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.server.WifiConnConfig;
import com.evralix.socket.GduCommunication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;
import drone.DroneState;

/**
 * Virtual sticks: a press on an on-screen stick (O2SmartViewListener, as the flight screen
 * wires its two ControlViewSmart panels) becomes the channel value O2ControlHelper sends to the
 * drone every 100 ms; letting go in smart mode centres the sticks again.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualSticksJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private GduCommunication gc;
    private O2ControlHelper sticks;
    private O2SmartViewListener left, right;

    @Before
    public void setUp() throws Exception {
        GlobalVariable.init();
        // Starting from Conn_None means the later wait for Conn_Sucess passes only once this
        // test's socket has reached the drone.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.RC_usb_hadConn = 0;
        int dronePort = freeUdpPort();
        GlobalVariable.UDPSOCKETPORT = freeUdpPort();
        WifiConnConfig.ipAddr = "127.0.0.1";
        WifiConnConfig.port = dronePort;
        drone = new DroneStandIn(dronePort, 0, tmp.newFolder("drone"), 22.5431, 113.9470, true);
        drone.start();
        gc = GduApplication.getSingleApp().gduCommunication;
        assertTrue(gc.createSocket());
        waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess);
    }

    @After
    public void tearDown() {
        if (left != null) left.onDestory();
        if (right != null) right.onDestory();
        if (sticks != null) sticks.stopRun();
        if (gc != null) gc.onDestory();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = WifiConnConfig.port_drone;
    }

    @Test
    public void stickPressesReachTheDroneAndReleaseCentres() throws Exception {
        sticks = new O2ControlHelper();
        sticks.starRun();
        // true makes the left panel, whose TOP press moves throttle; false makes the right, whose
        // RIGHT press moves stickX.
        left = new O2SmartViewListener(sticks, true);
        right = new O2SmartViewListener(sticks, false);
        left.setIsSmartMode(true);
        right.setIsSmartMode(true);
        DroneState st = drone.getState();

        left.onPress(PressLocation.TOP);
        right.onPress(PressLocation.RIGHT);
        // 1500 is the centre value each channel returns to. The check on rotate and stickY
        // straight after shows that a press moves only its own axis.
        waitFor(() -> st.throttle == 1650 && st.stickX == 1750);
        assertTrue(st.rotate == 1500 && st.stickY == 1500);

        left.onPressUp();
        right.onPressUp();
        waitFor(() -> st.throttle == 1500 && st.stickX == 1500);
    }

    /**
     * Polls every 20 ms and throws AssertionError once 5 s pass without the condition holding, so
     * a drone that never answers fails the test rather than hanging it.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Binding port 0 lets the system pick an unused UDP port. The socket is closed before the
     * number is returned, so the app or the drone can bind it.
     */
    private static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }
}
