/*
 * Runs WifiConnServer against a DroneStandIn on a free UDP port and records every EventConnState
 * the EventBus delivers. setUp points the app's drone address and port at that port, and tearDown
 * unregisters, stops both sides and restores the statics. The first test builds silence by moving
 * Robolectric's clock while the drone is stopped. It checks the delay flag before the break and
 * the lock flag after it, then restarts the drone on the same port to see a reconnect. The second
 * test shows that a home SSID starts no link.
 */
package com.evralix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.event.EventConnState;
import com.evralix.host.AppDriver;
import com.evralix.mvp_view.application.GduApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import drone.DroneStandIn;

/**
 * The drone link as the app joins it: WifiConnServer (made as SplashActivity.init makes it)
 * connects when the phone is on the drone's Wi-Fi, posts EventConnState, reports the link broken
 * when the drone stops answering and connected again when it comes back.
 * GduUDPSocket is instrumented, so its clock is Robolectric's: the long silence before the link
 * counts as lost is driven through the main looper's clock instead of waited for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evralix.socket.GduUDPSocket")
public class DroneLinkJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private int dronePort;
    private WifiConnServer server;
    /**
     * Events are added from EventBus delivery while the test thread reads the list, so a
     * copy-on-write list lets both run without locking.
     */
    private final List<ConnStateEnum> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onConn(EventConnState e) {
        events.add(e.connStateEnum);
    }

    @Before
    public void setUp() throws Exception {
        GlobalVariable.init();
        // Set after init, so the link always starts from Conn_None and the first Conn_Sucess event
        // comes from this test's link.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        // what SplashActivity.init's port search sets
        GlobalVariable.UDPSOCKETPORT = freeUdpPort();
        // the SSID rule for DAY networks keeps the address and port set before: a free one here
        dronePort = freeUdpPort();
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = dronePort;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (server != null) server.onDestroy();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = WifiConnConfig.port_drone;
    }

    private void startLink(String ssid) {
        // The surroundings are set before the server is built and started, so its connection
        // thread sees this SSID from the start.
        new AppDriver().surroundings(ssid, 22.5431, 113.9480);
        server = new WifiConnServer(GduApplication.getSingleApp());
        server.startConnThread();
        GduApplication.getSingleApp().setWifiConnServer(server);
    }

    @Test
    public void connectsOnTheDroneWifiDropsWhenTheDroneStopsAndComesBack() throws Exception {
        drone = new DroneStandIn(dronePort, 0, tmp.newFolder("drone"), 22.5431, 113.9470, true);
        drone.start();
        // a clock well past its start, as a phone's is (the checker ignores times under 1000 s)
        advance(1001);
        startLink("DAY_0001");
        waitFor("connected", () -> events.contains(ConnStateEnum.Conn_Sucess));
        assertEquals(ConnStateEnum.Conn_Sucess, GlobalVariable.connStateEnum);
        assertEquals(0, WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02);

        // the link is kept through short gaps: a minute without frames is only a slow link
        drone.stop();
        // The real-time sleeps give the link's threads time to run their checks. Only advance
        // moves the clock they measure.
        Thread.sleep(300);
        advance(60);
        Thread.sleep(1300);
        assertEquals(ConnStateEnum.Conn_Sucess, GlobalVariable.connStateEnum);
        assertTrue(GlobalVariable.wifiDelay);
        // past the limit the link is broken, the drone locked
        advance(60);
        waitFor("broken", () -> events.contains(ConnStateEnum.Conn_None));
        assertEquals(ConnStateEnum.Conn_None, GlobalVariable.connStateEnum);
        assertTrue(GlobalVariable.planeHadLock);

        events.clear();
        // Same port with a new folder: the server keeps sending to dronePort, so a new
        // DroneStandIn there is enough for the link to return.
        drone = new DroneStandIn(dronePort, 0, tmp.newFolder("drone2"), 22.5431, 113.9470, true);
        drone.start();
        waitFor("connected again", () -> events.contains(ConnStateEnum.Conn_Sucess));
        assertFalse(GlobalVariable.wifiDelay);
    }

    @Test
    public void staysOffOnAnotherWifi() throws Exception {
        drone = new DroneStandIn(dronePort, 0, tmp.newFolder("drone"), 22.5431, 113.9470, true);
        drone.start();
        startLink("HomeNetwork");
        // The drone is up and answering for 1.5 s of real time. No event at all means no
        // connection was made on this SSID.
        Thread.sleep(1500);
        assertTrue(events.isEmpty());
        assertEquals(ConnStateEnum.Conn_None, GlobalVariable.connStateEnum);
    }

    /**
     * Binds port 0 to learn a free port and releases it at once, so the app or the drone can take
     * it.
     */
    private static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Moves the clock the link's checker reads (and the main looper) on by that many seconds. */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Polls real time every 20 ms for up to 8 s without touching the Robolectric clock, so waiting
     * adds nothing to the silence the checker counts.
     */
    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
