/*
 * Drives FirmwareUpdateActivity through download and upload. A loopback HttpServer serves a 300
 * 000-byte package, and the activity opens with a FirmwareUpdateBean built through Gson. Taps on
 * its keys are followed by polling the main looper until the screen changes. The first test
 * downloads with the right MD5 and waits on the reconnect page. It then links the app to
 * DroneStandIn through ControllerStandIn and the phone's USB attach, retries, and checks that the
 * drone kept the same bytes and raised its battery version. The second gives a wrong MD5 and
 * checks that the package is dropped and the key still works.
 */
package com.evralix.firmware.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.host.AppDriver;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.usb_lib.manager.GduUsbManager;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramSocket;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import controller.ControllerStandIn;
import drone.DroneStandIn;

/**
 * Firmware upgrade, its download half: FirmwareUpdateActivity, opened with the firmware the
 * vendor's check offered ("update_firmware"), downloads the package over the phone's Wi-Fi
 * (FirmwareVersionUpdateHelper → FlyVersionUpdatePresenter → FlyVersionUpdateBiz, NoHttp) into the
 * upgrade folder, checks its MD5 and, with no drone connected, waits on the reconnect page for
 * the upload; once the remote controller is plugged in, the retry uploads the package through it
 * (FlyVersionUpdateBiz.uploadSaga, UsbUpdateFile_Saga) and the drone installs it. The vendor's file server is a local HTTP server on a free port (the URL comes from
 * the vendor's answer).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeJobTest {

    /**
     * Filled in setUp with a position-dependent pattern, so a truncated, shifted or reordered
     * download fails assertArrayEquals.
     */
    private final byte[] firmware = new byte[300_000];
    private HttpServer vendor;
    private ActivityController<FirmwareUpdateActivity> screen;
    private final AppDriver phone = new AppDriver();
    private DroneStandIn drone;
    private ControllerStandIn rc;

    @Before
    public void setUp() throws Exception {
        // Each value wraps into a byte: for i = 9, 9 * 31 + 7 = 286, stored as 286 - 256 = 30.
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 31 + 7);
        // Port 0 lets the system pick a free loopback port; open() reads it back for the download
        // URL.
        vendor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        vendor.createContext("/fw/battery.hex", ex -> {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // The exact length goes into sendResponseHeaders, so the body is sent with a
            // Content-Length instead of chunked.
            ex.sendResponseHeaders(200, firmware.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(firmware);
            }
        });
        vendor.start();
        // AppDriver grants the permissions, joins the Wi-Fi and sets a location; the next lines
        // then replace the mobile entry it made.
        phone.surroundings("HOME", 22.5431, 113.9480);
        // only the home Wi-Fi is up (no mobile data, which would ask first)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The fourth argument, false, marks mobile data as not available, unlike the entry
        // surroundings() wrote, so only the Wi-Fi can carry the download.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        // These globals are static and outlive a test in the same JVM, so each setUp sets the boot
        // flag, the link state and the link type again.
        GlobalVariable.isNormalBoot = true;
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;
        // A package left by an earlier test would let the download check pass without a new
        // download.
        packageFile().delete();
    }

    @After
    public void tearDown() {
        if (GduApplication.getSingleApp().gduCommunication != null) GduApplication.getSingleApp().gduCommunication.onDestory();
        if (rc != null) rc.stop();
        if (drone != null) drone.stop();
        vendor.stop(0);
        // The screen is taken through pause, stop and destroy so its lifecycle callbacks run
        // before the next test.
        if (screen != null) screen.pause().stop().destroy();
    }

    private File packageFile() {
        // The folder the app downloads into, so the test can read the package and delete it in
        // setUp.
        return new File(UpgradeUtils.getPlanTypeFilePath(), "battery.hex");
    }

    /**
     * Builds the offer as a map and round-trips it through Gson JSON, so the bean is filled
     * through the same field names a server's JSON would use rather than through setters.
     */
    private FirmwareUpdateActivity open(String md5) {
        Map<String, Object> offer = new HashMap<>();
        offer.put("version", "1.3");
        offer.put("curVersion", "1.2");
        // The URL is built from the port the server was given, which is known only after start().
        offer.put("download_file", "http://127.0.0.1:" + vendor.getAddress().getPort() + "/fw/battery.hex");
        offer.put("md5", md5);
        offer.put("version_log", "1.修复<br>1.fixes");
        offer.put("size", firmware.length);
        offer.put("type", (int) FirmwareType.BATTER_FIRMWARE.getKey());
        // The plan type is read from GlobalVariable when the offer is built.
        offer.put("planType", GlobalVariable.planType.getKey());
        FirmwareUpdateBean bean = new Gson().fromJson(new Gson().toJson(offer), FirmwareUpdateBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class);
        intent.putExtra("update_firmware", bean);
        // setup() takes the activity through create, start, resume and visible, so its keys can be
        // clicked at once.
        screen = Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).setup();
        return screen.get();
    }

    /**
     * Each digest byte becomes two lowercase hex digits with %02x; a byte 0x0a becomes "0a". The
     * test hands this string to the app as the expected MD5.
     */
    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /**
     * Up to 100 rounds, each sleeping 50 ms of real time and moving the looper 50 ms, about 5 s in
     * all. The final assert checks the condition once more, so a late success still passes.
     */
    private static void until(String what, BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(what, ok.getAsBoolean());
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text; used on a dialog's
     * decor view.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * findViewById returns null for an id missing from the layout, and the call on it then throws.
     */
    private static boolean shown(FirmwareUpdateActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void downloadsTheOfferedFirmwareThenWaitsForTheDrone() throws Exception {
        // With the correct MD5 the download passes the app's check.
        FirmwareUpdateActivity a = open(md5(firmware));
        assertFalse(shown(a, R.id.re_connect_layout));
        // performClick returns true only when a click listener ran, so this also asserts that the
        // key is wired.
        assertTrue(a.findViewById(R.id.download_textview).performClick());
        // The reconnect page shows only after the download and its check succeed while no drone is
        // connected.
        until("downloaded, waiting for the drone", () -> shown(a, R.id.re_connect_layout));
        assertArrayEquals(firmware, Files.readAllBytes(packageFile().toPath()));
        assertFalse(shown(a, R.id.down_up_load_layout));

        // the upload needs the drone: without it the retry button only says so
        assertTrue(a.findViewById(R.id.re_connect_textview).performClick());
        // The toast the retry posts is shown only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.drone_disconnet), ShadowToast.getTextOfLatestToast());

        // with the remote controller plugged in (MainActivity's GduUsbManager), the retry uploads
        // the package through it (UsbUpdateFile_Saga) and the drone installs it
        int dronePort;
        try (DatagramSocket s = new DatagramSocket(0); DatagramSocket app = new DatagramSocket(0)) {
            dronePort = s.getLocalPort();
            // Set before GduUsbManager starts, so the app's UDP side uses the free port just
            // found.
            GlobalVariable.UDPSOCKETPORT = app.getLocalPort();  // as SplashActivity picks it
        }
        drone = new DroneStandIn(dronePort, 0, Files.createTempDirectory("drone").toFile(), 22.5431, 113.9470, true);
        drone.start();
        rc = new ControllerStandIn(0, new InetSocketAddress(InetAddress.getLoopbackAddress(), dronePort));
        rc.start();
        // GduUsbManager is created as MainActivity would create it, so it is listening when
        // usbAttach sends the attach broadcast.
        GduUsbManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        phone.usbAttach(rc.getPort());
        // A drone battery level above 0 shows that the drone's state frames reached the app, not
        // just that the link is up.
        until("linked through the controller, the drone's battery read", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariable.power_drone > 0);
        // The battery version before the upload; the loop below ends once it changes.
        int version = drone.getState().batteryVersion;
        assertTrue(a.findViewById(R.id.re_connect_textview).performClick());
        // The status changes to uploading during the click itself, before any looper run.
        assertEquals(a.getString(R.string.uploading), ((TextView) a.findViewById(R.id.up_down_status_textview)).getText().toString());
        // the app waits for the controller to pair (about 20 s) before it sends: the clock runs 5 times as fast
        for (int i = 0; i < 1200 && drone.getState().batteryVersion == version; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // The drone keeps the file under the package's name, and its bytes must equal the served
        // package.
        assertEquals("battery.hex", drone.lastFileKept().getName());
        assertArrayEquals(firmware, Files.readAllBytes(drone.lastFileKept().toPath()));
        // Exactly one install: the battery version goes up by one.
        assertEquals(version + 1, drone.getState().batteryVersion);
        // The result dialog is found through ShadowDialog, and its decor view is searched for the
        // success text.
        until("the install reported", () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.install_success)));
    }

    @Test
    public void aPackageWithTheWrongMd5IsThrownAwayAndCanBeFetchedAgain() throws Exception {
        // A copy with its first byte changed has a different MD5, while the server still serves
        // the original, so the app's computed hash cannot match.
        byte[] other = Arrays.copyOf(firmware, firmware.length);
        other[0]++;
        FirmwareUpdateActivity a = open(md5(other));
        assertTrue(a.findViewById(R.id.download_textview).performClick());
        // The Label_DownErr toast marks the refused download.
        until("download refused", () -> a.getString(R.string.Label_DownErr).equals(ShadowToast.getTextOfLatestToast()));
        // The package whose hash failed is deleted, not kept for upload.
        assertFalse(packageFile().exists());
        // The reconnect page stays hidden, so nothing moves on toward the upload.
        assertFalse(shown(a, R.id.re_connect_layout));

        // a second tap downloads again (the screen is not stuck in "downloading")
        ShadowToast.reset();
        // true again shows the key still has its listener after a failed download.
        assertTrue(a.findViewById(R.id.download_textview).performClick());
        until("second download", () -> a.getString(R.string.Label_DownErr).equals(ShadowToast.getTextOfLatestToast()));
    }
}
