package com.evralix.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.evralix.config.GlobalVariable;
import com.evralix.dao.SettingDao;
import com.evralix.mvp_view.PlaneSetActivity;
import com.evralix.mvp_view.RectifyMagnetometerActivity;
import com.evralix.pro2.R;
import com.evralix.socket.GduCommunication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * The settings hub's tabs (RC and sticks, image channel, common, vision/obstacle): with the
 * drone stand-in running and the phone on the drone's Wi-Fi, the app starts from its launcher, the
 * flight screen's settings key opens PlaneSetActivity, and a setting changed on a tab reaches the drone.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabsJobTest {
    @Rule
    public FlightRig rig = new FlightRig();

    private DroneStandIn drone;
    private AppDriver phone;

    @Before
    public void setUp() {
        drone = rig.drone;
        phone = rig.phone;
    }

    @After
    public void tearDown() {
        // The common tab's test switches to inch units, and this static would otherwise stay on
        // for later tests.
        GlobalVariable.showAsInch = false;
    }

    /** Launcher → Device tab (connected) → Start flight → settings key → the given tab. */
    private void openSettingsTab(String tabId) {
        rig.openFlightScreen();
        phone.click("iv_zorroRealcontrol_set");
        // The settings key must have brought up PlaneSetActivity before a tab is clicked.
        assertTrue(phone.current() instanceof PlaneSetActivity);
        phone.click(tabId);
    }

    @Test
    public void controlTabSetsTheStickModeAfterConfirming() {
        openSettingsTab("rl_set_control");
        // The "China" stick mode asks first; confirming sends its code (3) to the remote
        phone.click("iv_china_control");
        confirmDialog();
        // Polled rather than checked once, since the setting reaches the drone asynchronously.
        until("stick mode on the drone", () -> drone.getState().rcHand == 3);
    }

    @Test
    public void flyTabSetsAHeightLimitAbove120mAndTheSpeedLimit() {
        openSettingsTab("rl_set_fly");
        // The drone's 500 m distance limit stands on its bar as it is (progress + 20 m)
        SeekBar distance = (SeekBar) phone.find("sb_limit_distance");
        // The bar reads 480 once the drone's limit arrives: 500 minus the 20 m its zero stands
        // for.
        until("distance limit read", () -> distance.getProgress() == 480);
        // raising the height limit past 120 m asks first; the drone gets the new height and
        // keeps its distance limit
        SeekBar height = (SeekBar) phone.find("sb_limit_height");
        // A drag from x 10 to x 60 along y 50 moves the bar past 100, which calls up the dialog.
        phone.touch("sb_limit_height", 10, 50, 60, 50, 0);
        assertTrue(height.getProgress() > 100);
        confirmDialog();
        // The drone's value follows 2000 + progress × 100, so a progress of 150 gives 17000.
        until("height limit on the drone", () -> drone.getState().heightLimit == 2000 + height.getProgress() * 100);
        assertEquals(50000, drone.getState().distanceLimit);
        // the speed bar shows its value from the start and sends the value it is moved to as the
        // horizontal speed limit
        SeekBar speed = (SeekBar) phone.find("sb_speed");
        assertEquals(String.valueOf(speed.getProgress()), phone.text("tv_speedValue"));
        // Dragged from x 90 back to x 50, so the value lands strictly between the ends and the
        // label follows it.
        phone.touch("sb_speed", 90, 50, 50, 50, 0);
        assertTrue(speed.getProgress() > 0 && speed.getProgress() < speed.getMax());
        assertEquals(String.valueOf(speed.getProgress()), phone.text("tv_speedValue"));
        until("speed limit on the drone", () -> drone.getState().speedH == speed.getProgress());
        // The vertical speed stays as it was, and the distance bar still shows 480.
        assertEquals(200, drone.getState().speedV);
        assertEquals(480, distance.getProgress());
    }

    @Test
    public void controlTabSetsTheSpeedModeAndTheFlyingMode() {
        openSettingsTab("rl_set_control");
        // Sport goes to the drone, whose state frames then report the sport gear
        phone.click("tv_mode_select");
        phone.click("tv_anima_sport_mode");
        // Sport counts as reached when the app's global fly mode, fed from the drone's state
        // frames, reads 0.
        until("sport mode reported by the drone", () -> GlobalVariable.DroneFlyMode == 0);
        // the tab opened again shows the mode the drone reports
        phone.back();
        // Leaves the settings and waits a little over a second before opening the tab again, which
        // then shows the reported mode.
        phone.idle(1100);
        phone.click("iv_zorroRealcontrol_set");
        phone.click("rl_set_control");
        assertEquals(phone.app().getString(R.string.mode_sport), phone.text("tv_mode_select"));
        // the flying mode's rows: Smart, then Beginner
        phone.click("iv_switch_control_mode");
        phone.click("tv_control_noopsyche_mode");
        // Smart sets the app-wide flag. Beginner clears it and renames the switch.
        assertTrue(GlobalVariable.isSmartModel);
        phone.click("iv_switch_control_mode");
        phone.click("tv_control_standard_mode");
        assertEquals(phone.app().getString(R.string.fool_mode), phone.text("iv_switch_control_mode"));
        assertTrue(!GlobalVariable.isSmartModel);
    }

    @Test
    public void imageChannelTabSwitchesTheWifiChannel() {
        rig.openFlightScreen();
        phone.click("iv_zorroRealcontrol_set");
        // the hub always hides this tab's entry (PlaneSetActivity.initViews), so no finger reaches
        // it: the tab is opened as its click would open it
        View tab = phone.find("rl_set_imgChannel");
        assertEquals(View.GONE, tab.getVisibility());
        ((PlaneSetActivity) phone.current()).onClick(tab);
        phone.idle(100);
        // The picker opens; choosing a channel on the ground (as the drone reports) switches
        // the drone's Wi-Fi channel
        phone.click("iv_switch_img_channel");
        ListView list = (ListView) phone.find("lv_img_channel");
        assertTrue(list.getCount() > 3);
        // Clicks position 3 with no item view, and the drone's channel must then read 3.
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        until("channel on the drone", () -> drone.getState().wifiChannel == 3);
    }

    @Test
    public void commonTabSetsTheUnitsAndOpensTheCompassCalibration() {
        openSettingsTab("rl_set_common");
        // Inch units are kept and shown app-wide; the compass row opens the calibration screen
        phone.click("tv_unit");
        phone.click("tv_unit_inch");
        // Inch is stored as 1 under Label_Unit. The -1 fallback makes a missing value fail the
        // check.
        assertEquals(1, SettingDao.getSingle().getIntValue("Label_Unit", -1));
        assertTrue(GlobalVariable.showAsInch);
        phone.click("tv_check_magnetic");
        assertTrue(phone.current() instanceof RectifyMagnetometerActivity);
    }

    @Test
    public void visionTabTurnsTheObstacleAvoidanceOn() {
        openSettingsTab("rl_set_vision");
        // The main obstacle switch (off at first) is sent at once: on, main switch
        phone.click("iv_switch_vision_obstacle");
        until("obstacle request on the drone", () -> {
            // The last bytes the drone got for the obstacle command: first byte 1 for on, second 0
            // for the main switch.
            byte[] c = drone.getState().lastSet.get(GduCommunication.CMD_OBSTACLE_ALG);
            return c != null && c.length >= 2 && c[0] == 1 && c[1] == 0;
        });
    }

    private void confirmDialog() {
        // Takes the most recent dialog Robolectric saw. The test fails if there is none or if it
        // is no longer showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog asks first", d);
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialog_btn_sure).performClick();
        // A short idle lets the confirmed setting go out before the caller's next step.
        phone.idle(100);
    }

    private void until(String what, BooleanSupplier cond) {
        rig.until(what, cond);
    }
}
