/*
 * A JUnit rule for the flight-screen tests. Before each test it resets FreshStart, points
 * WifiConnConfig at a drone on a newly chosen UDP port, starts that drone and builds the phone
 * driver. After each test it closes screens down to MainActivity, stops the app's threads and the
 * drone, ends the flight log, and restores WifiConnConfig's defaults. openFlightScreen performs
 * the user's path to the flight screen, and until is the polling wait the tests share; it treats a
 * view not yet on screen as not yet true.
 */
package com.evralix.host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnConfig;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * The flight screen's tests' setting: the drone stand-in on a free UDP port and the phone on a drone
 * network whose SSID rule (DAY) keeps the address set before, so nothing else on UDP 7088 meets the
 * test; the way from the launcher to the flight screen; and the clean-up of the app's link threads.
 */
public class FlightRig extends ExternalResource {
    /**
     * Created fresh in before(), so each test has its own drone and temporary directory.
     */
    public DroneStandIn drone;
    public AppDriver phone;
    /** The drone stand-in's UDP port (the controller stand-in's way to it). */
    public int dronePort;

    @Override
    protected void before() throws Throwable {
        FreshStart.reset();
        // Port 0 lets the system choose a free port, and the socket closes before the drone binds
        // that number.
        try (DatagramSocket s = new DatagramSocket(0)) {
            dronePort = s.getLocalPort();
        }
        // Only the port differs from the default drone address, so the app sends to this test's
        // drone; after() puts the default port back.
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = dronePort;
        File dir = Files.createTempDirectory("drone").toFile();
        drone = new DroneStandIn(dronePort, 0, dir, 22.5431, 113.9470, true);
        drone.start();
        phone = new AppDriver();
        // The network name and position are set before launch. The phone's longitude, 113.9480,
        // sits next to the drone's, 113.9470.
        phone.surroundings("DAY_0001", 22.5431, 113.9480);
    }

    @Override
    protected void after() {
        // the flight and settings screens' own threads end when they are destroyed; MainActivity
        // stays (its onDestroy ends the process)
        for (int k = 0; k < 5 && phone.current() != null && !(phone.current() instanceof MainActivity); k++) {
            phone.current().finish();
            phone.settle();
        }
        GduApplication app = GduApplication.getSingleApp();
        // The control helper, the Wi-Fi server and the communication threads stop before the drone
        // they send to.
        if (app != null && app.o2ControlHelper != null) app.o2ControlHelper.stopRun();
        if (app != null && app.getWifiConnServer() != null) app.getWifiConnServer().onDestroy();
        if (app != null && app.gduCommunication != null) app.gduCommunication.onDestory();
        if (drone != null) drone.stop();
        // a flight left in the air keeps the app's VDR log open; it is ended here, and its thread
        // closes the file within its 500 ms sleep, so the next test's flight gets a file of its own
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // These static fields live for the whole JVM, so they are reset for the next test or test
        // class.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = WifiConnConfig.port_drone;
    }

    /** Launcher → Device tab (connected) → Start flight → the flight screen with the drone's readings and its map. */
    public ZorroRealControlActivity openFlightScreen() {
        phone.launch();
        phone.idle(2500);
        assertTrue(phone.current() instanceof MainActivity);
        Activity main = phone.current();
        // Either connected text counts. Because the wait goes through holds, a tab not yet shown
        // only counts as not yet.
        until("Device tab shows the drone connected", () -> Arrays.asList(main.getString(R.string.BirdTConn),
                main.getString(R.string.DeviceConn_WIFI)).contains(phone.text("tv_deviceFrag_connState")));
        phone.click("btn_device_begin");
        // The click leaves the new activity current at once, as this immediate check relies on.
        assertTrue(phone.current() instanceof ZorroRealControlActivity);
        // The battery text is the first drone reading waited for; it proves state frames reach the
        // new screen.
        until("battery shown", () -> "87%".equals(phone.text("tv_aircraft")));
        ZorroRealControlActivity flight = (ZorroRealControlActivity) phone.current();
        // the screen adds its map 500 ms after it first shows
        until("map shown", () -> flight.getFragmentManager().findFragmentById(R.id.frame_map_content) != null);
        return flight;
    }

    /**
     * Runs one check and turns IllegalArgumentException into false. Any other exception still
     * escapes and fails the test.
     */
    private static boolean holds(BooleanSupplier cond) {
        try {
            return cond.getAsBoolean();
        } catch (IllegalArgumentException notShownYet) {
            return false;
        }
    }

    /** Lets the app run until cond holds (a view not on screen yet counts as not yet), 6 s at most. */
    public void until(String what, BooleanSupplier cond) {
        // The limit is 6 s, against ControllerRig's 8 s. As there, a condition that already holds
        // returns without any idle.
        long end = System.currentTimeMillis() + 6000;
        while (!holds(cond)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + phone.screen());
            }
            phone.idle(100);
        }
    }
}
