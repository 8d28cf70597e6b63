/*
 * Runs the log download end to end against a DroneStandIn that answers the app's UDP link and
 * serves files from a temporary folder over HTTP. setUp launches on a drone SSID, waits for the
 * link and walks the tabs to DownGDULogsActivity, so every test starts on that screen with the
 * link up. The first test compares the fetched archive byte for byte with the drone's copy and
 * inspects the share intents. The second restarts the drone without HTTP and expects the timeout
 * toast. tearDown stops the app's link objects and the drone and resets the shared connection
 * state.
 */
package com.evralix.mvp_view.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.host.AppDriver;
import com.evralix.mvp_view.AppSetActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.FreshStart;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * Export of the drone logs, as a user reaches it: launcher (phone on the drone's Wi-Fi) → My tab →
 * settings → drone logs → Download: the drone packs its logs (clearUpLogs), the app fetches
 * /internal/data/gdulog.tar.gz from the drone's HTTP interface (port 80) into BaseDirectory and
 * shares it with ACTION_SEND.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneLogsJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private File droneDir;
    private final AppDriver phone = new AppDriver();

    @Before
    public void setUp() throws Exception {
        FreshStart.reset();
        droneDir = tmp.newFolder("drone");
        // The UDP port is the app's configured drone port, so the launch connects without further
        // setup. The archive the app must fetch sits under droneDir at
        // internal/data/gdulog.tar.gz.
        drone = new DroneStandIn(WifiConnConfig.port_drone, 80, droneDir, 22.5431, 113.9470, true);
        drone.start();
        phone.surroundings("GDU_O2_A_0001", 22.5431, 113.9480);
        phone.launch();
        phone.idle(2500);
        assertTrue(phone.current() instanceof MainActivity);
        // The clicks below need a live link, so setUp fails here with a clear message instead of
        // on a missing screen.
        until("link up", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess);
        phone.click("ll_mainBottom_My");
        phone.click("iv_my_head_set");
        assertTrue(phone.current() instanceof AppSetActivity);
        phone.click("rl_gduLog_layout");
        assertTrue(phone.current() instanceof DownGDULogsActivity);
    }

    @After
    public void tearDown() {
        GduApplication app = GduApplication.getSingleApp();
        // The null checks cover a setUp that failed early. connStateEnum is a static, so it is
        // reset to give the next test a disconnected start.
        if (app != null && app.getWifiConnServer() != null) app.getWifiConnServer().onDestroy();
        if (app != null && app.gduCommunication != null) app.gduCommunication.onDestory();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
    }

    private void until(String what, BooleanSupplier ok) {
        // Idles 100 ms at a time, at most 100 times (about 10 s of app time). It then asserts
        // once, so a timeout fails with the given message.
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) phone.idle(100);
        assertTrue(what, ok.getAsBoolean());
    }

    private boolean shown(String id) {
        return phone.find(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void downloadsTheDroneLogArchiveAndSharesIt() throws Exception {
        phone.click("btn_beginDown");
        until("log archive downloaded", () -> shown("btn_sendOut"));
        File got = new File(GduConfig.BaseDirectory, "gdulog.tar.gz");
        assertArrayEquals(Files.readAllBytes(new File(droneDir, "internal/data/gdulog.tar.gz").toPath()),
                Files.readAllBytes(got.toPath()));

        assertTrue(phone.find("btn_sendOut").performClick());
        // Tapping send starts a chooser. Its EXTRA_INTENT carries the ACTION_SEND, whose
        // EXTRA_STREAM must be the downloaded file.
        Intent chooser = shadowOf(phone.current()).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(got), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aDroneThatDoesNotServeTheArchiveLeavesTheRetryButton() {
        // the drone's HTTP interface is gone; its UDP link still answers the pack command
        drone.stop();
        // The state stays at success across the restart, so the screen still sees a connected
        // drone. The new drone gets 0 where setUp's had 80 for the HTTP port, leaving the download
        // nothing to fetch.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_Sucess;
        try {
            drone = new DroneStandIn(WifiConnConfig.port_drone, 0, droneDir, 22.5431, 113.9470, true);
            drone.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        phone.click("btn_beginDown");
        until("download failed", () -> ShadowToast.showedToast(phone.current().getString(R.string.Label_Cloud_Media_download_timeout)));
        assertTrue(shown("btn_beginDown"));
        assertTrue(!shown("btn_sendOut"));
    }
}
