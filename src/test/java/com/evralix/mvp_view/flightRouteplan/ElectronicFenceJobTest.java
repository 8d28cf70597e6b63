/*
 * Drives fence drawing from start to finish against a DroneStandIn listening on a local UDP port.
 * setUp clears the shared static state and points WifiConnConfig at the drone. It then opens the
 * app's socket and waits, without advancing the main looper, until the drone's position arrives.
 * Only then does it host GuideMapFragment in a bare Activity. The main looper moves only inside
 * run, so every UI step is followed by run for posted work and timers to happen. tearDown puts
 * every static back, because other tests share them.
 */
package com.evralix.mvp_view.flightRouteplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.flightrecord.utils.GPSTranslateGuide;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * The map view and the e-fence: the map the flight screen shows (GuideMapFragment, added to its map
 * container), connected to the drone stand-in. The user turns the fence on, taps its corners on
 * the map and presses the fence button: initErState_on2off builds the arrays with
 * LatLng2ArrayDataUtil and asks the native wallIsOk; a fence that leaves the drone outside is
 * refused, one around it is uploaded to the drone over UDP (GduMapComm.updateWallPoints).
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicFenceJobTest {

    /**
     * Drone position in degrees as DroneStandIn reports it; the fence corners are placed relative
     * to its converted form, and setUp's wait compares GPS_Lat with it to 1e-6.
     */
    private static final double DRONE_LAT = 22.5431, DRONE_LON = 113.9470;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private ActivityController<Activity> host;
    private GuideMapFragment map;

    /**
     * The order matters: the statics are cleared first, both ports are chosen before the drone
     * binds, and the fragment is added only after the wait has seen the drone, so its first
     * position poll already finds it.
     */
    @Before
    public void setUp() throws Exception {
        GlobalVariable.init();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.isOpenElectronicRail = false;
        GuideMapFragment.isElectronicRail_state = 0;
        // Two calls give two different free ports: one for the drone to listen on, one for the
        // app's own UDP socket.
        int dronePort = freeUdpPort();
        GlobalVariable.UDPSOCKETPORT = freeUdpPort();
        WifiConnConfig.ipAddr = "127.0.0.1";
        WifiConnConfig.port = dronePort;
        drone = new DroneStandIn(dronePort, 0, tmp.newFolder("drone"), DRONE_LAT, DRONE_LON, true);
        drone.start();
        // createSocket must report true. The wait below then allows up to 8 s of real time for the
        // connection state, the drone's latitude and at least 8 satellites to show up in
        // GlobalVariable.
        assertTrue(GduApplication.getSingleApp().gduCommunication.createSocket());
        waitFor("drone fix", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && Math.abs(GlobalVariable.GPS_Lat - DRONE_LAT) < 1e-6 && GlobalVariable.satellite_drone >= 8);

        // as ZorroRealControlActivity.showMap adds it to frame_map_content
        host = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout content = new FrameLayout(host.get());
        content.setId(R.id.frame_map_content);
        host.get().setContentView(content);
        map = new GuideMapFragment();
        // The transaction commits asynchronously, so the fragment has no view until the main
        // looper runs in run(1200).
        host.get().getFragmentManager().beginTransaction().add(R.id.frame_map_content, map).commit();
        // run(1200) is 24 steps of 50 ms, long enough for at least two of those polls.
        run(1200); // the map's 500 ms position poll reports the drone
    }

    @After
    public void tearDown() {
        // host and drone are null if setUp failed before building them, hence the checks.
        if (host != null) host.pause().stop().destroy();
        GduApplication.getSingleApp().gduCommunication.onDestory();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.isOpenElectronicRail = false;
        GuideMapFragment.isElectronicRail_state = 0;
        GlobalVariable.UDPSOCKETPORT = 0;
        // The address and port go back to WifiConnConfig's ipAddr_drone and port_drone, undoing
        // what setUp set.
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = WifiConnConfig.port_drone;
    }

    /** Fence on, corners tapped around (dLat, dLon) off the drone, fence button pressed. */
    private void drawFence(double dLat, double dLon) {
        click(R.id.iv_electronic_rail);
        // Fence mode starts off after setUp, so the assertion shows the first tap switched it on.
        assertTrue("fence mode", GlobalVariable.isOpenElectronicRail);
        LatLng c = GPSTranslateGuide.transform2Mars(DRONE_LAT, DRONE_LON); // the map shows GCJ-02
        // r = 0.002 degrees gives a square 0.004 degrees on a side, centred (dLat, dLon) from the
        // drone. With dLon = 0.01 the square spans 0.008 to 0.012 degrees east of it, so the drone
        // lies outside.
        double r = 0.002;
        // The taps go round the square in order (south-west, south-east, north-east, north-west),
        // so the vertices form a simple polygon, not a crossed one.
        map.onMapClick(new LatLng(c.latitude + dLat - r, c.longitude + dLon - r));
        map.onMapClick(new LatLng(c.latitude + dLat - r, c.longitude + dLon + r));
        map.onMapClick(new LatLng(c.latitude + dLat + r, c.longitude + dLon + r));
        map.onMapClick(new LatLng(c.latitude + dLat + r, c.longitude + dLon - r));
        // After this press the tests read isElectronicRail_state: 0 when the fence is refused, 1
        // when accepted.
        click(R.id.iv_ElectronicRail_state);
    }

    @Test
    public void fenceLeavingTheDroneOutsideIsRefused() {
        drawFence(0, 0.01);
        assertEquals(0, GuideMapFragment.isElectronicRail_state);
        assertEquals(host.get().getString(R.string.Label_Map_FlightRoute_electronicRail_invalidation),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fenceAroundTheDroneIsUploaded() throws Exception {
        drawFence(0, 0);
        assertEquals(1, GuideMapFragment.isElectronicRail_state);
        String done = host.get().getString(R.string.wall_upload_success);
        // The upload's answer comes back over UDP, so the loop idles the looper in 100 ms steps
        // for up to 8 s until the success toast is the latest one. The assertion after it reports
        // the toast seen if time runs out.
        long end = System.currentTimeMillis() + 8000;
        while (!done.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) run(100);
        assertEquals(done, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Looks the view up in the fragment's own view, so only the map's keys are found. run(50) lets
     * work that the click posts to the main looper happen before the caller asserts.
     */
    private void click(int id) {
        android.view.View v = map.getView().findViewById(id);
        assertNotNull(v);
        v.performClick();
        run(50);
    }

    /**
     * Advances real time and the paused main looper together in 50 ms steps, so background threads
     * and main-thread timers keep pace. ms is rounded up to a multiple of 50: run(120) makes three
     * steps, 150 ms.
     */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Polls every 20 ms for 8 s of real time without idling the main looper, so only work done off
     * the main thread can make cond true.
     */
    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * Binding port 0 lets the system pick a free port; the socket closes on return, so the caller
     * can bind that port.
     */
    private static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }
}
