/*
 * Runs the app against a DroneStandIn on the drone's usual port and walks through the test-mode
 * switch on the Device tab, then the flight screen's two test dialogs. The switch, the connection
 * and the server settings live in static fields and saved settings. tearDown therefore stops the
 * WiFi server, the communication and the drone, and resets the connection state, the test-mode
 * flag and WifiConnConfig. until polls through holds and dumps the screen on timeout.
 */
package com.evralix.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.host.AppDriver;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnConfig;
import com.evralix.util.SPUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * Test tools: five taps on the Device tab's state text switch test mode on (kept in the
 * settings); the flight screen then offers the gimbal TestDialog (long press on the smart icon),
 * whose buttons reach the drone, and the drone info dialog (every second tap on the camera icon).
 * Five more taps switch it off again, and the test server with it.
 */
@RunWith(RobolectricTestRunner.class)
public class TestModeJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private AppDriver phone;

    @After
    public void tearDown() {
        GduApplication app = GduApplication.getSingleApp();
        // Each part is checked for null first, since a failed launch may leave it unset.
        if (app != null && app.getWifiConnServer() != null) app.getWifiConnServer().onDestroy();
        if (app != null && app.gduCommunication != null) app.gduCommunication.onDestory();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        UavStaticVar.isOpenTextEnvironment = false;
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = WifiConnConfig.port_drone;
    }

    /**
     * Plain performClick calls with no idle in between, so the taps arrive back to back.
     */
    private void tapState(int times) {
        for (int i = 0; i < times; i++) phone.find("tv_deviceFrag_connState").performClick();
    }

    @Test
    public void fiveTapsOpenTheTestToolsOnTheFlightScreen() throws Exception {
        // The drone listens on port_drone because the app connects by its normal WiFi settings
        // here.
        drone = new DroneStandIn(WifiConnConfig.port_drone, 0, tmp.newFolder("drone"), 22.5431, 113.9470, true);
        drone.start();
        phone = new AppDriver();
        // A different network name from the HOME used in other tests; under this one the test
        // waits for a drone connection below.
        phone.surroundings("GDU_O2_A_0001", 22.5431, 113.9480);
        FreshStart.reset();
        phone.launch();
        phone.idle(2300);
        Activity main = phone.current();
        assertTrue(main instanceof MainActivity);

        // Four taps leave test mode off; the fifth turns it on.
        tapState(4);
        assertFalse(UavStaticVar.isOpenTextEnvironment);
        tapState(1);
        assertTrue(UavStaticVar.isOpenTextEnvironment);
        assertTrue("kept for the next start", SPUtils.getCustomBoolean(main, SPUtils.TEXT_MODE, false));
        // five more switch it off, the test server with it
        SPUtils.put(main, SPUtils.TestServerMode, true);
        tapState(5);
        assertFalse(UavStaticVar.isOpenTextEnvironment);
        assertFalse(SPUtils.getCustomBoolean(main, SPUtils.TEXT_MODE, true));
        assertFalse(SPUtils.getCustomBoolean(main, SPUtils.TestServerMode, true));
        // Test mode is switched back on, as the flight screen's test tools below need it.
        tapState(5);
        assertTrue(UavStaticVar.isOpenTextEnvironment);

        // Either of the two texts counts as connected.
        until("drone connected", () -> Arrays.asList(main.getString(R.string.BirdTConn),
                main.getString(R.string.DeviceConn_WIFI)).contains(phone.text("tv_deviceFrag_connState")));
        phone.click("btn_device_begin");
        assertTrue(phone.current() instanceof ZorroRealControlActivity);

        // gimbal test dialog: a long press on the smart icon, its first button tilts the gimbal to -20
        assertTrue(phone.find("iv_smart_icon").performLongClick());
        Dialog test = ShadowDialog.getLatestDialog();
        assertNotNull(test.findViewById(R.id.btn_01));
        assertTrue(test.isShowing());
        test.findViewById(R.id.btn_01).performClick();
        // The test expects the drone to hold -20 as -2000, one hundred times the angle.
        until("gimbal at -20", () -> drone.getState().holderPitch == -2000);
        test.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(test.isShowing());

        // drone info dialog: second tap on the camera icon; it shows the drone's position
        phone.click("icon_camera");
        phone.click("icon_camera");
        Dialog info = ShadowDialog.getLatestDialog();
        // A different object from the test dialog shows that a new dialog was shown.
        assertNotSame(test, info);
        assertTrue(info.isShowing());
        TextView lat = info.findViewById(R.id.tv_lat);
        // The drone started at latitude 22.5431, so the text must begin with 22.54.
        until("drone latitude shown", () -> lat.getText().toString().startsWith("22.54"));
        info.findViewById(R.id.btn_cancel).performClick();
        assertFalse(info.isShowing());
    }

    /**
     * A condition that throws IllegalArgumentException counts as not met yet, so the wait goes on
     * instead of failing.
     */
    private static boolean holds(BooleanSupplier cond) {
        try {
            return cond.getAsBoolean();
        } catch (IllegalArgumentException notShownYet) {
            return false;
        }
    }

    private void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 6000;
        while (!holds(cond)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + phone.screen());
            }
            phone.idle(100);
        }
    }
}
