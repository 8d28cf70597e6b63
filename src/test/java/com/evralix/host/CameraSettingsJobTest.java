package com.evralix.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.evralix.AlgorithmMark;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.PlaneSetActivity;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.pro2.R;
import com.evralix.socket.GduCommunication;
import com.evralix.drone.GimbalType;
import com.evralix.views.GduSettingOptionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * The camera jobs reached from the flight screen: the settings hub's camera tab (photo size,
 * SD card format), the flight screen's camera panel (EV; the infrared gimbal's own panel) and
 * the smart modes (follow, GPS orbit). With the drone stand-in running and the phone on the drone's Wi-Fi, a setting or mode chosen in
 * the app reaches the drone.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobTest {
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
        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
        GlobalVariable.timerContinuePhoto = false;
        GlobalVariable.timerPhotoNum = 5;
        GlobalVariable.AllViewPhoto = 0;
    }

    private ZorroRealControlActivity openFlightScreen() {
        return rig.openFlightScreen();
    }

    /** The settings key, then the camera tab of the settings hub. */
    private void openCameraTab() throws Exception {
        openFlightScreen();
        phone.click("iv_zorroRealcontrol_set");
        assertTrue(phone.current() instanceof PlaneSetActivity);
        phone.click("rl_set_camera");
    }

    @Test
    public void cameraTabSetsThePhotoSize() throws Exception {
        openCameraTab();
        // The stand-in's 4K gimbal offers one photo size, 4000x3000, which the camera calls
        // index 4; choosing it sends that index to the drone (which starts at 0)
        assertEquals(GimbalType.ByrdT_4k, GlobalVariable.gimbalType);
        GduSettingOptionView photoSize = (GduSettingOptionView) phone.find("ov_photo_size_click");
        photoSize.onClick(optionAt(photoSize, 0));
        until("photo size on the drone", () -> drone.getState().photoSize == 4);
    }

    @Test
    public void cameraTabFormatsTheDroneCard() throws Exception {
        openFlightScreen();
        // a photo on the drone's card first
        until("shutter ready", () -> phone.find("iv_video").isEnabled());
        phone.click("iv_video");
        File pics = new File(drone.getDir(), "pic");
        until("photo on the drone", () -> pics.list() != null && pics.list().length == 1);
        until("card use shown to the app", () -> GlobalVariable.SdCardSum > 0 || GlobalVariable.insertSD);

        // Format, confirmed in the dialog, clears the drone's card
        phone.click("iv_zorroRealcontrol_set");
        assertTrue(phone.current() instanceof PlaneSetActivity);
        phone.click("rl_set_camera");
        phone.click("tv_clear_data");
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog asks first", d);
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialog_btn_sure).performClick();
        until("card cleared", () -> pics.list().length == 0
                && drone.getState().sdRemain == drone.getState().sdTotal);
    }

    @Test
    public void flightScreenCameraPanelSetsTheEV() throws Exception {
        openFlightScreen();
        // The camera key opens the panel for the drone's gimbal; the EV row's next key sets EV
        phone.click("icon_camera");
        View panel = visible(phone.find("zorro_camera_setting_view"), phone.find("zoom_camera_setting_view"));
        ViewGroup ev = (ViewGroup) panel.findViewById(R.id.ev_setting_view);
        ViewGroup gallery = (ViewGroup) ev.getChildAt(0);
        android.widget.TextView shown = (android.widget.TextView) gallery.getChildAt(2);
        phone.idle(1000);
        gallery.getChildAt(gallery.getChildCount() - 1).performClick();
        String chosen = shown.getText().toString();
        until("EV set on the drone", () -> {
            byte[] p = drone.getState().lastSet.get(GduCommunication.CMD_SET_IMG_SET);
            return p != null && p.length >= 2 && p[0] == 1;
        });
        // opened again, the panel reads the EV back from the drone and shows the one chosen
        phone.click("icon_camera");
        phone.idle(1000);
        assertEquals(chosen, shown.getText().toString());
    }

    @Test
    public void infraredGimbalGetsItsOwnPanel() {
        // On an infrared gimbal (type 0x0A): the camera key opens the IR panel, whose
        // pseudo-colour choice goes to the drone
        drone.getState().gimbalType = 0x0A;
        openFlightScreen();
        until("IR gimbal known", () -> GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800);
        phone.click("icon_camera");
        View panel = phone.find("ir_camera_setting_view");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // its galleries listen once the camera's state has come back, half a second later
        phone.idle(1500);
        phone.click("pseudo_color_gallery", 3);
        until("pseudo colour set on the drone", () -> {
            byte[] p = drone.getState().lastSet.get(GduCommunication.CMD_SET_COLOR);
            return p != null && p.length == 1 && p[0] == 3;
        });
        // the brightness bar lies below the galleries; the panel scrolls to it
        phone.touch("SeekBar_irda_setting_brightness", 100, 50, 100, 50, 0);
        until("brightness set on the drone", () -> {
            byte[] p = drone.getState().lastSet.get(GduCommunication.CMD_SET_LUMINOSITY);
            return p != null && p.length == 1 && p[0] == 100;
        });
        // Reset sets the drone's brightness and the bar alike to 50
        phone.click("tv_reset");
        until("brightness reset on the drone", () -> drone.getState().lastSet.get(GduCommunication.CMD_SET_LUMINOSITY)[0] == 50);
        assertEquals(50, ((SeekBar) phone.find("SeekBar_irda_setting_brightness")).getProgress());
    }

    @Test
    public void o2PanelSetsIntervalPhotosWithConfirmInReach() {
        // On the O2 gimbal (type 0x09): the shooting-mode tab's Interval row opens its interval
        // and count keys; Confirm stays on the screen below the open row and sets the shutter to them
        drone.getState().gimbalType = 0x09;
        openFlightScreen();
        until("O2 gimbal known", () -> GlobalVariable.gimbalType == GimbalType.O2Plan);
        // a panorama chosen before gives way to the interval photos
        phone.click("icon_camera");
        phone.click("ll_pattern");
        phone.click("rl_all_view_slide");
        phone.click("tv_vertical_take_photo");
        phone.click("tv_zorro_camear_set_confirm");
        assertEquals(2, GlobalVariable.AllViewPhoto);
        phone.click("icon_camera");
        phone.click("ll_pattern");
        phone.click("rl_timer_photo_slide");
        phone.click("btn_add_num");
        phone.click("tv_zorro_camear_set_confirm");
        assertTrue(GlobalVariable.timerContinuePhoto);
        assertEquals(6, GlobalVariable.timerPhotoNum);
        assertEquals(0, GlobalVariable.AllViewPhoto);
    }

    @Test
    public void zoom30xGimbalZoomsAndGetsItsOwnSettingsPanel() {
        // On a 30x zoom gimbal (type 0x0B): holding the zoom key zooms in, and the screen shows
        // the zoom the drone reports
        drone.getState().gimbalType = 0x0B;
        openFlightScreen();
        until("30x gimbal known", () -> GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom);
        phone.touch("rl_camera_zoom_up", 50, 50, 50, 50, 1000);
        until("zoom shown", () -> phone.find("camera_zoom_toast").isShown()
                && phone.text("camera_zoom_toast").matches("([2-9]|[1-3][0-9])\\.[0-9]X"));
        // The settings hub opens with the zoom camera's panel on its camera tab, whose
        // anti-flicker choice goes to the drone, and the tab opened again shows the drone's
        phone.click("iv_zorroRealcontrol_set");
        assertTrue(phone.current() instanceof PlaneSetActivity);
        phone.click("rl_set_camera");
        assertTrue(phone.find("layout_ll_set_30x_camera").isShown());
        GduSettingOptionView flicker = (GduSettingOptionView) phone.find("ov_anti_flicker");
        flicker.onClick(optionAt(flicker, 2));
        until("anti-flicker set on the drone", () -> {
            byte[] p = drone.getState().lastSet.get(GduCommunication.CMD_SET_ANTI_FLICKER);
            return p != null && p.length == 1 && p[0] == 2;
        });
        String chosen = ((android.widget.TextView) optionAt(flicker, 2)).getText().toString();
        phone.idle(1000);
        phone.back();
        phone.click("iv_zorroRealcontrol_set");
        phone.click("rl_set_camera");
        flicker = (GduSettingOptionView) phone.find("ov_anti_flicker");
        assertEquals(chosen, ((android.widget.TextView) ((ViewGroup) flicker.getChildAt(0)).getChildAt(1)).getText().toString());

        // a choice the drone never answers, the settings closed meanwhile: its time-out finds the
        // panel gone and the app's time-out watch goes on
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        drone.stop();
        flicker.onClick(optionAt(flicker, 1));
        phone.back();
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) phone.idle(100);
        assertNull(crash.get());
    }

    @Test
    public void smartMenuStartsAndStopsVisualFollow() throws Exception {
        ZorroRealControlActivity flight = openFlightScreen();
        // on a second flight, after the map was shown full and the video brought back: the target
        // box is hidden with the full map and on landing, and over the full video again
        until("the map shown", () -> flight.findViewById(R.id.Ttmv_guide_mapview) != null);
        phone.click("rl_click_view");
        phone.idle(1000);
        phone.click("rl_click_view");
        phone.idle(1000);
        phone.click("iv_landOrLock");
        phone.click("but_take_off");
        until("in the air", () -> GlobalVariable.droneFlyState == 0 && !GlobalVariable.planeHadLock);
        phone.idle(1500); // the flight screen looks at the motors once a second
        phone.click("iv_landOrLock");
        phone.click("general_positive");
        until("landed", () -> GlobalVariable.droneFlyState == 1 && !phone.find("view_selectTargetView").isShown());
        phone.click("iv_landOrLock");
        phone.click("but_take_off");
        until("in the air again", () -> GlobalVariable.droneFlyState == 0 && !GlobalVariable.planeHadLock);
        phone.idle(1500);
        // The smart key opens the mode menu; follow asks the drone's vision algorithm (type 1)
        // and, once the drone accepts, the screen waits for a target to be boxed
        phone.click("iv_smart_icon");
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("the smart mode menu", menu);
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.ll_smart_follow).performClick();
        assertTrue("the menu closes", !menu.isShowing());
        until("follow asked of the drone", () -> {
            byte[] p = drone.getState().lastSet.get(GduCommunication.CMD_VIDEO_TRACK);
            return p != null && p.length > 0 && p[0] == 1;
        });
        until("follow mode in the app", () -> GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO);

        // a box drawn on the video, which fills the landscape screen, is followed (the drone reports
        // it tracked); stop, then quit the mode
        phone.touch("view_selectTargetView", 50, 20, 90, 70, 0);
        until("stop key shown", () -> phone.find("but_stop").getVisibility() == View.VISIBLE);
        // the box reached the drone as that part of the video's 1280x720 pixels: type 3, x, y, width, height
        java.nio.ByteBuffer box = java.nio.ByteBuffer.wrap(drone.getState().lastSet.get(GduCommunication.CMD_VIDEO_TRACK))
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        assertEquals(3, box.get());
        short[] expected = {640, 144, 512, 360};
        for (short e : expected) assertEquals(e, box.getShort(), 2);
        // the stop key asks the drone only once its heartbeat has told the app that follow runs
        until("follow reported by the drone", () -> (GlobalVariable.AlgOpenType & 8) != 0);
        phone.click("but_stop");
        until("target let go", () -> drone.getState().lastSet.get(GduCommunication.CMD_VIDEO_TRACK)[0] == 4);
        until("quit key shown", () -> phone.find("but_quitOut").getVisibility() == View.VISIBLE);
        phone.click("but_quitOut");
        until("follow closed", () -> drone.getState().lastSet.get(GduCommunication.CMD_VIDEO_TRACK)[0] == 2);
        until("follow mode left", () -> GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE);
    }

    @Test
    public void gpsOrbitGoesAroundUntilQuit() {
        openFlightScreen();
        // GPS orbit: the guide's radius (its bar plus 10 m) goes to the drone in 0.1 m; the
        // quit key stops the orbit
        phone.click("iv_smart_icon");
        phone.click("ll_smart_gps_sourround");
        SeekBar radius = (SeekBar) phone.find("seekBar_SurrondGPS_Radio");
        shadowOf(radius).getOnSeekBarChangeListener().onProgressChanged(radius, 15, true);
        phone.click("btn_SurrondGPS");
        until("orbit asked of the drone", () -> {
            byte[] p = drone.getState().lastSet.get(GduCommunication.CMD_GPS_SURROND_ALG);
            return p != null && p.length >= 3 && p[0] == 1 && (p[1] & 0xFF | p[2] << 8) == 250;
        });
        until("orbit mode in the app", () -> GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS);
        phone.click("but_quitOut");
        until("orbit stopped", () -> drone.getState().lastSet.get(GduCommunication.CMD_GPS_SURROND_ALG)[0] == 0);
        until("told", () -> ShadowToast.showedToast(phone.app().getString(R.string.Label_HadStopGPSSurrond)));
        until("orbit mode left", () -> GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE);
    }

    private static View visible(View... views) {
        for (View v : views) {
            if (v != null && v.getVisibility() == View.VISIBLE) return v;
        }
        throw new AssertionError("no camera panel shown");
    }

    private static View optionAt(GduSettingOptionView view, int position) {
        return findTagged(view, position);
    }

    private static View findTagged(View v, int position) {
        if (Integer.valueOf(position).equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findTagged(g.getChildAt(i), position);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void until(String what, BooleanSupplier cond) {
        rig.until(what, cond);
    }
}
