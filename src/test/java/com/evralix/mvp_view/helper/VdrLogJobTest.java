/*
 * Drives OutPutDroneInfoFileHelper's VDR log against a DroneStandIn on loopback UDP. setUp
 * connects the app's GduCommunication, waits until both 0xBC and 0xBD state frames have reached
 * GlobalVariable, sets the serial number the file name uses and empties the log folder. Each test
 * then starts the singleton's log thread, ends it and reads the files back. tearDown ends the
 * thread again, so a failed test leaves no writer running, and resets the shared link statics.
 */
package com.evralix.mvp_view.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.server.WifiConnConfig;
import com.evralix.socket.GduCommunication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/**
 * The VDR log file: while the drone is unlocked (ZorroRealControlActivity starts and stops it),
 * OutPutDroneInfoFileHelper writes the drone's 0xBC/0xBD state frames, as the link received them,
 * into BaseDirectory/FlightLog/Android_SN_time.hj: 98-byte records with a sum byte, then a text
 * trailer naming the phone. The drone is the stand-in on the direct link.
 */
@RunWith(RobolectricTestRunner.class)
public class VdrLogJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private GduCommunication gc;
    private File logDir;

    @Before
    public void setUp() throws Exception {
        GlobalVariable.init();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        // Clearing both frames first means the wait below succeeds only on frames this drone sent,
        // not on ones left by an earlier test.
        GlobalVariable.frame_contentBC = null;
        GlobalVariable.frame_contentBD = null;
        int dronePort = freeUdpPort();
        GlobalVariable.UDPSOCKETPORT = freeUdpPort();
        WifiConnConfig.ipAddr = "127.0.0.1";
        WifiConnConfig.port = dronePort;
        drone = new DroneStandIn(dronePort, 0, tmp.newFolder("drone"), 22.5431, 113.9470, true);
        drone.start();
        gc = GduApplication.getSingleApp().gduCommunication;
        assertTrue(gc.createSocket());
        until("state frames", () -> GlobalVariable.frame_contentBC != null && GlobalVariable.frame_contentBD != null);
        // the serial number DeviceFragment reads from the drone on connect
        GlobalVariable.SN = "SN0042";
        logDir = new File(GduConfig.BaseDirectory, GduConfig.DroneFlogFile);
        File[] left = logDir.listFiles();
        // Leftover logs from earlier tests would break the one-file checks that logs() drives.
        if (left != null) for (File f : left) f.delete();
    }

    @After
    public void tearDown() {
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        if (gc != null) gc.onDestory();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.UDPSOCKETPORT = 0;
        WifiConnConfig.ipAddr = WifiConnConfig.ipAddr_drone;
        WifiConnConfig.port = WifiConnConfig.port_drone;
    }

    private static int freeUdpPort() throws IOException {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Tries up to 100 rounds, each sleeping 50 ms and running the main looper's tasks for 50 ms of
     * its clock, about 5 s in all. It then asserts the condition once more with the given message.
     */
    private static void until(String what, BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(what, ok.getAsBoolean());
    }

    private File[] logs() {
        // Only files named for serial SN0042 count, so the old logs written by the cleanup test
        // are ignored.
        File[] fs = logDir.listFiles((d, n) -> n.startsWith("Android_SN0042_") && n.endsWith(".hj"));
        return fs == null ? new File[0] : fs;
    }

    private static String trailer() {
        return "Android;sn:SN0042;model:";
    }

    @Test
    public void recordsTheDroneStateFramesWhileUnlocked() throws Exception {
        OutPutDroneInfoFileHelper vdr = OutPutDroneInfoFileHelper.getInstance();
        vdr.Start_VDRLOG_Thread();
        Thread.sleep(1200);
        vdr.End_VDRLOG_Run();
        // The trailer comes last, so waiting for it means the record checks read a finished file.
        until("log closed", () -> logs().length == 1 && new String(read(logs()[0]), StandardCharsets.ISO_8859_1).contains(trailer()));

        byte[] b = read(logs()[0]);
        // ISO-8859-1 maps each byte to one char, so the trailer's index in the text is also its
        // byte offset, which is the number of record bytes before it.
        String text = new String(b, StandardCharsets.ISO_8859_1);
        int records = text.indexOf(trailer());
        // The 1.2 s run must yield at least four 98-byte records, and only whole records may come
        // before the trailer.
        assertTrue(records >= 4 * 98);
        assertEquals(0, records % 98);
        boolean sawA = false, sawB = false;
        for (int off = 0; off < records; off += 98) {
            byte[] r = Arrays.copyOfRange(b, off, off + 98);
            assertEquals(10, r[0]);
            assertEquals(98, r[1]);
            byte sum = 0;
            // Byte addition wraps modulo 256, matching a single sum byte taken over the first 97
            // bytes.
            for (int k = 0; k < 97; k++) sum += r[k];
            assertEquals("sum byte of the record at " + off, sum, r[97]);
            if (r[2] == 1) {
                sawA = true;
            } else {
                assertEquals(72, r[2]);
                sawB = true;
            }
        }
        assertTrue("0xBC records", sawA);
        assertTrue("0xBD records", sawB);
    }

    @Test
    public void keepsAtMostFortyOldLogs() throws Exception {
        logDir.mkdirs();
        File oldest = null;
        for (int k = 0; k < 41; k++) {
            File f = new File(logDir, "Android_OLD_" + k + ".hj");
            Files.write(f.toPath(), new byte[]{1});
            // Modification times one minute apart make file 0 the oldest.
            f.setLastModified(1_600_000_000_000L + k * 60_000L);
            if (k == 0) oldest = f;
        }
        OutPutDroneInfoFileHelper vdr = OutPutDroneInfoFileHelper.getInstance();
        vdr.Start_VDRLOG_Thread();
        until("new log", () -> logs().length == 1);
        vdr.End_VDRLOG_Run();
        assertFalse(oldest.exists());
        // The 40 newer old logs stay beside the new one, and the oldest has gone to make room.
        assertEquals(41, logDir.list().length);
    }

    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            // An unreadable file reads as empty, so a poll in until simply tries again.
            return new byte[0];
        }
    }
}
