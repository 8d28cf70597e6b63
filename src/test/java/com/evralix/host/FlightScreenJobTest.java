package com.evralix.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.PlaneSetActivity;
import com.evralix.mvp_view.PlaneStateActivity;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.flightrecord.FlightRecordDBManage;
import com.evralix.mvp_view.flightrecord.PlanRecordBean;
import com.evralix.pro2.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;
import drone.DroneState;

/**
 * The flight screen's jobs (FPV screen, take-off/land/return, photo,
 * drone state, quick preview, settings hub, flight limits, the flight's records): with the drone stand-in running and the phone on the drone's
 * Wi-Fi, the app starts from its launcher, the Device tab's Start flight opens
 * ZorroRealControlActivity, and the user's taps there reach the drone.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightScreenJobTest {
    @Rule
    public FlightRig rig = new FlightRig();

    private DroneStandIn drone;
    private AppDriver phone;

    @Before
    public void setUp() {
        drone = rig.drone;
        phone = rig.phone;
    }

    private ZorroRealControlActivity openFlightScreen() {
        return rig.openFlightScreen();
    }

    @Test
    public void flightScreenShowsTheDroneConnectedAndTakesAPhoto() throws Exception {
        openFlightScreen();
        assertEquals(ConnStateEnum.Conn_Sucess, GlobalVariable.connStateEnum);
        assertEquals("0.0m", phone.text("tv_height"));
        // The video view is up although no stream is decoded
        assertEquals(View.VISIBLE, phone.find("surface_realControl_video").getVisibility());

        // The shutter key takes a photo on the drone's card
        until("shutter ready", () -> phone.find("iv_video").isEnabled());
        phone.click("iv_video");
        File pics = new File(drone.getDir(), "pic");
        until("photo on the drone", () -> pics.list() != null && pics.list().length == 1);
    }

    @Test
    public void takeOffLandAndReturnFromTheFlightScreen() throws Exception {
        openFlightScreen();
        takeOff();
        // vertical landing, confirmed in the dialog
        phone.click("iv_landOrLock");
        confirmDialog();
        until("drone landing", () -> drone.getState().flyState == DroneState.FLY_LANDING);
        until("landed", () -> GlobalVariable.droneFlyState == DroneState.FLY_GROUND && GlobalVariable.planeHadLock);

        takeOff();
        // the height shown follows a change of units made in the air, and back
        unit("tv_unit_inch");
        assertEquals("3.9ft", phone.text("tv_height"));
        unit("tv_unit_metric");
        assertEquals("1.2m", phone.text("tv_height"));
        // return home, confirmed in the dialog
        phone.click("iv_returnOrFlyByOneKey");
        confirmDialog();
        until("drone returning", () -> drone.getState().backState == DroneState.BACK_RETURNING);
    }

    @Test
    public void lowBatteryWarnsAndOffersTheReturnHome() throws Exception {
        ZorroRealControlActivity flight = openFlightScreen();
        takeOff();
        // The drone's low-battery bit puts the warning in the title
        drone.getState().power = 25;
        until("battery warning", () -> flight.getString(R.string.UAVbatteryLow).equals(phone.text("tv_layout_head_title")));
        // its low-battery countdown brings up the return dialog; confirmed, the drone returns
        drone.getState().power = 10;
        until("return offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.general_title)).getText()
                .toString().equals(flight.getString(R.string.low_battery_return)));
        confirmDialog();
        until("drone returning", () -> drone.getState().backState == DroneState.BACK_RETURNING);
    }

    @Test
    public void flownFlightIsKeptInTheRecordsAndListedInTheLogBrowser() throws Exception {
        openFlightScreen();
        long since = System.currentTimeMillis() / 1000;
        takeOff();
        phone.click("iv_landOrLock");
        confirmDialog();
        until("landed", () -> GlobalVariable.droneFlyState == DroneState.FLY_GROUND && GlobalVariable.planeHadLock);
        // MainActivity keeps the flight with its track and its greatest height in metres (the
        // records are kept across this JVM's tests, and an earlier test's screens may close their own)
        until("flight stored", () -> {
            List<PlanRecordBean> stored = FlightRecordDBManage.getInstance(phone.app()).queryLimitData();
            return !stored.isEmpty() && stored.get(0).getTimestamp() >= since;
        });
        List<PlanRecordBean> rows = FlightRecordDBManage.getInstance(phone.app()).queryLimitData();
        PlanRecordBean row = rows.get(0);
        assertEquals(1.2, row.getMaxHeight(), 0.001);
        assertTrue(row.getJson().contains(";"));

        // My → flight records lists the flight (the VDR log of its state frames) at its time
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        phone.back();
        phone.click("ll_mainBottom_My");
        phone.click("ll_fly_record");
        until("flight listed", () -> "1.2m".equals(phone.text("record_list_item_fly_height")));
        String shown = phone.text("record_list_item_fly_time");
        assertTrue(shown, shown.compareTo(now) <= 0 && shown.compareTo(new SimpleDateFormat("HH:mm").format(
                new Date(System.currentTimeMillis() - 120000))) >= 0);
    }

    @Test
    public void settingsHubReadsAndSetsTheFlightLimits() throws Exception {
        openFlightScreen();
        // The settings key opens the settings hub; its fly tab shows the drone's limits
        phone.click("iv_zorroRealcontrol_set");
        assertTrue(phone.current() instanceof PlaneSetActivity);
        phone.click("rl_set_fly");
        SeekBar height = (SeekBar) phone.find("sb_limit_height");
        until("height limit read from the drone", () -> height.getProgress() == 100);

        // dragging the height bar down to 80 m sets the drone's limit (2000 + n * 100)
        SeekBar.OnSeekBarChangeListener l = shadowOf(height).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(height);
        height.setProgress(80);
        l.onStopTrackingTouch(height);
        until("limit on the drone", () -> drone.getState().heightLimit == 10000);
    }

    @Test
    public void planeStateSetsTheStickMode() throws Exception {
        drone.getState().sdRemain = drone.getState().sdTotal;  // an empty card
        openFlightScreen();
        until("card read", () -> GlobalVariable.SdCardSum > 0);
        // The title opens the drone's state screen, with no warning of a full card; choosing
        // a stick mode sets it on the drone
        phone.click("tv_layout_head_title");
        assertTrue(phone.current() instanceof PlaneStateActivity);
        assertFalse(phone.shows(phone.current().getString(R.string.Label_SdISFULL)));
        phone.click("iv_show_detile3");
        phone.click("rl_control_japan");
        until("stick mode on the drone", () -> drone.getState().rcHand == 2);

        // the IMU check reports the drone's answer: none, with the drone off, is a failure
        phone.click("iv_show_detile");
        drone.stop();
        phone.click("tv_check_IMU");
        String failed = phone.current().getString(R.string.Label_SettingFail);
        until("IMU check failed", () -> ShadowToast.showedToast(failed));
    }

    @Test
    public void quickPreviewPlaysTheAppsTemporaryVideos() throws Exception {
        // The app's temporary videos (never emptied), from two months
        File cache = new File(GduConfig.BaseDirectory, GduConfig.VideoLocalCache);
        cache.mkdirs();
        for (String day : new String[]{"20200210", "20200110"}) {
            File video = new File(cache, "V_" + day + "_101010000.mp4");
            Files.copy(getClass().getResourceAsStream("/video/V_3s.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
            video.setLastModified(new SimpleDateFormat("yyyyMMdd").parse(day).getTime());
        }
        openFlightScreen();
        phone.click("iv_cover");
        RecyclerView list = (RecyclerView) phone.find("hl_cover");
        until("listed", () -> list.getAdapter().getItemCount() > 0);
        // the February video is the one before the last, with no month's row between them
        phone.click("hl_cover", list.getAdapter().getItemCount() - 2);
        until("its length", () -> "00:03".equals(phone.text("tv_videoDetail_allTime")));
        phone.click("iv_paly");
        until("time moving", () -> "00:01".equals(phone.text("tv_videoDetail_playTime")));
        until("the end", () -> "00:03".equals(phone.text("tv_videoDetail_playTime"))
                && phone.find("iv_paly").getVisibility() == View.VISIBLE);
    }

    /** Settings key → common tab → the unit row → this unit, then back to the flight screen. */
    private void unit(String choice) {
        phone.idle(1000); // the settings key takes one tap a second
        phone.click("iv_zorroRealcontrol_set");
        phone.click("rl_set_common");
        phone.click("tv_unit");
        phone.click(choice);
        phone.back();
        assertTrue(phone.current() instanceof ZorroRealControlActivity);
    }

    /** The land/take-off key asks first; the prompt's button sends the take-off. */
    private void takeOff() {
        phone.click("iv_landOrLock");
        assertEquals(View.VISIBLE, phone.find("re_zorro_bounced").getVisibility());
        phone.click("but_take_off");
        until("drone flying", () -> drone.getState().flyState == DroneState.FLY_AIR);
        until("height shown", () -> "1.2m".equals(phone.text("tv_height")));
        // the screen's state loop (once a second) takes the drone as unlocked
        until("unlocked", () -> !GlobalVariable.planeHadLock);
        phone.idle(1100);
    }

    private void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog asks first", d);
        assertTrue(d.isShowing());
        d.findViewById(R.id.general_positive).performClick();
        phone.idle(100);
    }

    private void until(String what, BooleanSupplier cond) {
        rig.until(what, cond);
    }
}
