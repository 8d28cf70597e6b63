/*
 * Follows a USB-disk backup from a launched app linked to a DroneStandIn over Wi-Fi. setUp writes
 * six photos into the drone's folder, starts the drone, launches the phone and waits until the
 * link is up; the tests then insert a disk and watch USBDiskBackupActivity through the progress
 * text, the dialogs and the files in the disk's folder. until polls the phone's idle clock for up
 * to about 15 s, and tearDown shuts the app's servers down before the drone, then resets the
 * global link state.
 */
package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.host.AppDriver;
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

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * USB-disk backup, from the launcher (phone on the drone's Wi-Fi): a USB disk put into the
 * drone starts its copy; the drone's 0x94 reports bring USBDiskBackupActivity up over the main
 * screen, which follows the copy; cancel asks the drone to stop (0x93).
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDiskBackupJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private File droneDir;
    private final AppDriver phone = new AppDriver();

    @Before
    public void setUp() throws Exception {
        FreshStart.reset();
        droneDir = tmp.newFolder("drone");
        File pics = new File(droneDir, "pic");
        pics.mkdirs();
        // Six photos of 700,000 bytes each, 4,200,000 bytes in all, are what the backup has to
        // copy.
        for (int k = 0; k < 6; k++) {
            Files.write(new File(pics, "IMG_000" + k + ".jpg").toPath(), new byte[700_000]);
        }
        // The drone listens on the app's own drone port, so the launched app reaches it without
        // further setup.
        drone = new DroneStandIn(WifiConnConfig.port_drone, 0, droneDir, 22.5431, 113.9470, true);
        drone.start();
        // The network name differs from the HOME used by other tests, which puts the phone on the
        // drone's Wi-Fi.
        phone.surroundings("GDU_O2_A_0001", 22.5431, 113.9480);
        phone.launch();
        phone.idle(2500);
        assertTrue(phone.current() instanceof MainActivity);
        // Tests only start once the app reports the connection, so the disk events below reach a
        // live link.
        until("link up", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess);
    }

    @After
    public void tearDown() {
        // The app's Wi-Fi server and communication are stopped before the drone, and each is
        // null-checked in case setUp failed early.
        GduApplication app = GduApplication.getSingleApp();
        if (app != null && app.getWifiConnServer() != null) app.getWifiConnServer().onDestroy();
        if (app != null && app.gduCommunication != null) app.gduCommunication.onDestory();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
    }

    private void until(String what, BooleanSupplier ok) {
        // 150 tries of 100 ms; the final check passes the description as the failure message.
        for (int i = 0; i < 150 && !ok.getAsBoolean(); i++) phone.idle(100);
        assertTrue(what, ok.getAsBoolean());
    }

    private int copied() {
        // Counts files copied to the disk's pic folder; File.list returns null while the folder
        // does not exist yet, which counts as 0.
        String[] names = new File(droneDir, "usb/pic").list();
        return names == null ? 0 : names.length;
    }

    /** A dialog on the screen shows the text. */
    private boolean dialogSays(int stringId) {
        String screen = phone.screen();
        // The screen dump marks dialogs with "== dialog" and quotes texts, so the string must
        // appear as a whole quoted value.
        return screen.contains("== dialog") && screen.contains("\"" + phone.app().getString(stringId) + "\"");
    }

    @Test
    public void followsTheCopyUntilDoneOrCancelled() {
        // A disk of 64 has room for the six photos; the second test uses 4, which does not.
        drone.insertUsbDisk(64);
        until("backup screen", () -> phone.current() instanceof USBDiskBackupActivity);
        // The progress reads "percent ( copied / 6 )"; any ending of "/ 6 )" means the screen has
        // the total.
        until("a file copied", () -> phone.text("tv_backup_progress").endsWith("/ 6 )"));
        assertEquals("5M", phone.text("tv_backup_size"));

        phone.click("tv_backup_cancel");
        phone.click("dialog_btn_sure");
        // Confirming the cancel dialog sends the stop; the drone's answer brings up the cancel
        // tip.
        until("stopped", () -> dialogSays(R.string.USBBackup_cancel_tip));
        int copied = copied();
        // Waiting 2500 ms after taking the count shows copying has really stopped, not just
        // slowed.
        phone.idle(2500);
        assertEquals("no copy after the cancel", copied, copied());
        assertTrue(copied < 6);
        phone.click("dialog_btn_sure");
        phone.idle(200);
        assertTrue(phone.current() instanceof MainActivity);

        // A second disk starts a new backup, which runs until the done dialog shows all six
        // copied.
        drone.insertUsbDisk(64);
        until("done", () -> dialogSays(R.string.USBBackup_done));
        assertEquals("100% ( 6 / 6 )", phone.text("tv_backup_progress"));
        assertEquals(6, copied());
    }

    @Test
    public void aDiskWithTooLittleRoomIsReported() {
        drone.insertUsbDisk(4);
        until("backup screen", () -> phone.current() instanceof USBDiskBackupActivity);
        until("error", () -> dialogSays(R.string.USBBackup_USBDisk_no_enough_capacity));
        // On a disk too small, the error is reported before any file is written.
        assertEquals(0, copied());
    }
}
