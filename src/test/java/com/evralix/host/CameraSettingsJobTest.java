package com.evralix.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.evralix.AlgorithmMark;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.PlaneSetActivity;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnConfig;
import com.evralix.socket.GduCommunication;
import com.evralix.drone.GimbalType;
import com.evralix.views.GduSettingOptionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * The camera jobs reached from the flight screen: J19 the settings hub's camera tab (photo size,
 * SD card format), J18 the flight screen's camera panel (EV) and J11 the smart modes (follow).
 * With the drone stand-in running and the phone on the drone's Wi-Fi, a setting or mode chosen in
 * the app reaches the drone.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private AppDriver phone;

    @Before
    public void setUp() throws Exception {
        FreshStart.reset();
        // a drone network whose SSID rule (DAY) keeps the address set before, on a free port
        int dronePort;
        try (DatagramSocket s = new DatagramSocket(0)) {
            dronePort = s.getLocalPort();
        }
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = dronePort;
        drone = new DroneStandIn(dronePort, 0, tmp.newFolder("drone"), 22.5431, 113.9470, true);
        drone.start();
        phone = new AppDriver();
        phone.surroundings("DAY_0001", 22.5431, 113.9480);
    }

    @After
    public void tearDown() {
        for (int k = 0; k < 5 && phone.current() != null && !(phone.current() instanceof MainActivity); k++) {
            phone.current().finish();
            phone.settle();
        }
        GduApplication app = GduApplication.getSingleApp();
        if (app != null && app.o2ControlHelper != null) app.o2ControlHelper.stopRun();
        if (app != null && app.getWifiConnServer() != null) app.getWifiConnServer().onDestroy();
        if (app != null && app.gduCommunication != null) app.gduCommunication.onDestory();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = WifiConnConfig.port_drone;
    }

    /** Launcher → Device tab (connected) → Start flight → the flight screen with the drone's readings. */
    private ZorroRealControlActivity openFlightScreen() throws Exception {
        phone.launch();
        phone.idle(2500);
        assertTrue(phone.current() instanceof MainActivity);
        Activity main = phone.current();
        until("Device tab shows the drone connected", () -> Arrays.asList(main.getString(R.string.BirdTConn),
                main.getString(R.string.DeviceConn_WIFI)).contains(phone.text("tv_deviceFrag_connState")));
        phone.click("btn_device_begin");
        assertTrue(phone.current() instanceof ZorroRealControlActivity);
        until("battery shown", () -> "87%".equals(phone.text("tv_aircraft")));
        return (ZorroRealControlActivity) phone.current();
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
        // J19: the stand-in's 4K gimbal offers one photo size, 4000x3000, which the camera calls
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
        phone.click("rbb_all_view");
        File pics = new File(drone.getDir(), "pic");
        until("photo on the drone", () -> pics.list() != null && pics.list().length == 1);
        until("card use shown to the app", () -> GlobalVariable.SdCardSum > 0 || GlobalVariable.insertSD);

        // J19: format, confirmed in the dialog, clears the drone's card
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
        // J18: the camera key opens the panel for the drone's gimbal; the EV row's next key sets EV
        phone.click("icon_camera");
        View panel = visible(phone.find("zorro_camera_setting_view"), phone.find("zoom_camera_setting_view"));
        ViewGroup ev = (ViewGroup) panel.findViewById(R.id.ev_setting_view);
        ViewGroup gallery = (ViewGroup) ev.getChildAt(0);
        gallery.getChildAt(gallery.getChildCount() - 1).performClick();
        until("EV set on the drone", () -> {
            byte[] p = drone.getState().lastSet.get(GduCommunication.CMD_SET_IMG_SET);
            return p != null && p.length >= 2 && p[0] == 1;
        });
    }

    @Test
    public void smartMenuStartsVisualFollow() throws Exception {
        openFlightScreen();
        // J11: the smart key opens the mode menu; follow asks the drone's vision algorithm (type 1)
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
