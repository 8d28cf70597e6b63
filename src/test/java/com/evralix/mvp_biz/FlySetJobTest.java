/*
 * Checks that flight limits set through FlySetBiz reach a DroneStandIn in the drone's own units
 * and read back in the values the user set. Setup points WifiConnConfig at the loopback address
 * and a free UDP port where the DroneStandIn listens, and gives the app another free port. It then
 * opens the application's GduCommunication socket and waits for the connection state to turn
 * successful. FlySetBiz reports through IFlySetBiz, and the recorder turns each callback into a
 * string the test waits for. Teardown closes the socket, stops the drone and points the connection
 * config back at the drone.
 */
package com.evralix.mvp_biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IFlySetBiz;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * Flight limits: what the fly settings tab sets through FlySetBiz reaches the drone in its
 * units, and reading the limits back gives the settings tab the values it set.
 */
@RunWith(RobolectricTestRunner.class)
public class FlySetJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private GduCommunication gc;
    /**
     * Callbacks add to this list while the test thread polls it, and a copy-on-write list lets
     * both happen without a concurrent-modification failure.
     */
    private final List<String> view = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        GlobalVariable.init();
        // The state starts at none, so the wait below can only end on a success reached through
        // this test's socket, not on one left over from an earlier test.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        int dronePort = freeUdpPort();
        // The app's own UDP port is set before createSocket runs, next to the port the drone end
        // listens on.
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
        // The null checks let teardown run even when setUp failed before these were assigned.
        if (gc != null) gc.onDestory();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        // Restores the drone's address and port so later tests do not talk to this test's loopback
        // port.
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = WifiConnConfig.port_drone;
    }

    @Test
    public void limitsSetAreTheLimitsReadBack() throws Exception {
        FlySetBiz biz = new FlySetBiz(recorder());
        // A height limit of 120 and a distance limit of 500, in the units the settings tab uses.
        biz.setHeightLimit(120, 500);
        waitFor(() -> view.contains("heightSet"));
        // the drone's units: 2000 + n * 100
        assertEquals(14000, drone.getState().heightLimit);
        assertEquals(52000, drone.getState().distanceLimit);

        biz.setBackHeight(30);
        waitFor(() -> view.contains("backSet"));
        assertEquals(500, drone.getState().backHeight);

        biz.getPlaneHeightDistance();
        // The test waits only for the distance reply and then expects the height and switch
        // callbacks to have run too. The values read back are the ones set above, not the drone
        // units.
        waitFor(() -> view.contains("distance 500"));
        assertTrue(view.contains("height 120"));
        assertTrue(view.contains("switch true"));
    }

    private IFlySetBiz recorder() {
        return new IFlySetBiz() {
            public void changeSwitchStateSuccess(int state) { view.add("switchSet " + state); }
            public void changeSwitchStateFaile(int state) { view.add("switchFailed " + state); }
            public void setHeightLimitSuccess() { view.add("heightSet"); }
            public void setHeightLimitFaile() { view.add("heightFailed"); }
            public void setDistanceSuccess() { view.add("distanceSet"); }
            public void setDistanceFaile() { view.add("distanceFailed"); }
            public void setBackHeightSuccess() { view.add("backSet"); }
            public void setBackHeightFaile() { view.add("backFailed"); }
            public void destroySUccess() { view.add("destroyed"); }
            public void destroyFaile() { view.add("destroyFailed"); }
            public void getLimitHeightDistanceSwitch(boolean state) { view.add("switch " + state); }
            public void getBackHeight(int height) { view.add("back " + height); }
            public void getHeightLimit(long height) { view.add("height " + height); }
            public void getDistanceLimit(long distance) { view.add("distance " + distance); }
            public void failedGetLimit() { view.add("getFailed"); }
        };
    }

    /** Waits for the drone's answer, running the main looper the biz's handler posts to. */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Gives the drone 5 s to answer. Each round sleeps first and then idles the main looper,
        // so a reply posted by the biz's handler runs before the condition is checked again.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int freeUdpPort() throws Exception {
        // Port 0 asks the system for a free port. The socket is closed when the method returns, so
        // the caller can bind that port.
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }
}
