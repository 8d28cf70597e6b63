/*
 * Puts an almanac file where DownLoadAGPSService looks for it and starts the service's upload
 * action twice against a DroneStandIn whose received files land in a temporary folder. The first
 * run back-dates the file past the age limit and expects it deleted with nothing received. The
 * second run uses a just-written file and expects the drone's copy to match byte for byte.
 */
package com.evralix.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.file.Files;

import drone.DroneStandIn;

/**
 * AGPS (dormant: DeviceFragment.startUppload, its only caller, is never called). What is
 * reachable is DownLoadAGPSService's "upload" action: a satellite almanac fetched less than three
 * hours ago is posted to the drone's file interface; an older one is thrown away, not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AgpsJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private File droneDir;
    private File almanac;

    @Before
    public void setUp() throws IOException {
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;
        droneDir = tmp.newFolder("drone");
        int udp;
        // Binding port 0 and closing the socket yields a free UDP port for the drone's link, so
        // parallel or earlier sockets do not clash.
        try (DatagramSocket s = new DatagramSocket(0)) {
            udp = s.getLocalPort();
        }
        drone = new DroneStandIn(udp, 80, droneDir, 22.5431, 113.9470, true);
        drone.start();
        File dir = new File(GduConfig.BaseDirectory + "/" + GduConfig.TempFileName);
        dir.mkdirs();
        almanac = new File(dir, "mgaonline.ubx");
    }

    @After
    public void tearDown() {
        if (drone != null) drone.stop();
        almanac.delete();
    }

    private void upload() {
        DownLoadAGPSService service = Robolectric.buildService(DownLoadAGPSService.class).create().get();
        service.onStartCommand(new Intent("upload"), 0, 1);
    }

    @Test
    public void aFreshAlmanacGoesToTheDroneAndAStaleOneIsDropped() throws Exception {
        byte[] data = {(byte) 0xB5, 0x62, 0x13, 0x40, 1, 2, 3, 4};
        File received = new File(droneDir, "upload/mgaonline.ubx");
        Files.write(almanac.toPath(), data);
        // Four hours back is 14,400,000 ms before now, past the three-hour limit, so the service
        // must drop the file.
        assertTrue(almanac.setLastModified(System.currentTimeMillis() - 4 * 60 * 60 * 1000L));
        upload();
        // Waits up to 2 s (40 × 50 ms) for the deletion, then another 300 ms so that a late upload
        // would have time to show up.
        for (int i = 0; i < 40 && almanac.exists(); i++) Thread.sleep(50);
        assertFalse("a stale almanac is deleted", almanac.exists());
        Thread.sleep(300);
        assertFalse("and not sent", received.exists());

        Files.write(almanac.toPath(), data);
        upload();
        // Allows up to 5 s for the file to arrive, then 200 ms more so it is fully written before
        // its bytes are read.
        for (int i = 0; i < 100 && !received.exists(); i++) Thread.sleep(50);
        Thread.sleep(200);
        assertArrayEquals(data, Files.readAllBytes(received.toPath()));
    }
}
