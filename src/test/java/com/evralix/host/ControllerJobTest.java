package com.evralix.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import controller.ControllerStandIn;
import drone.DroneStandIn;

/**
 * J59 the remote controller on the phone's USB port: with no drone Wi-Fi, the controller plugged in
 * (the Saga accessory: GduUsbManager, SagaAccessory, LocalProxyServer on UDP 3004) carries the
 * app's link to the drone, the Device tab says so, and pulling it out ends the link.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerJobTest {
    private DroneStandIn drone;
    private ControllerStandIn rc;
    private final AppDriver phone = new AppDriver();

    @After
    public void tearDown() {
        GduApplication app = GduApplication.getSingleApp();
        if (app != null && app.getWifiConnServer() != null) app.getWifiConnServer().onDestroy();
        if (app != null && app.gduCommunication != null) app.gduCommunication.onDestory();
        if (rc != null) rc.stop();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
    }

    private void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 8000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "\n" + phone.screen());
            phone.idle(100);
        }
    }

    @Test
    public void pluggedInControllerCarriesTheLinkToTheDrone() throws Exception {
        int dronePort;
        try (DatagramSocket s = new DatagramSocket(0)) {
            dronePort = s.getLocalPort();
        }
        File dir = Files.createTempDirectory("drone").toFile();
        drone = new DroneStandIn(dronePort, 0, dir, 22.5431, 113.9470, true);
        drone.start();
        rc = new ControllerStandIn(0, new InetSocketAddress(InetAddress.getLoopbackAddress(), dronePort));
        rc.start();

        phone.surroundings("HomeNetwork", 22.5431, 113.9480);
        phone.launch();
        phone.idle(2500);
        assertTrue(phone.current() instanceof MainActivity);
        Activity main = phone.current();
        assertEquals(main.getString(R.string.DeviceNoConn), phone.text("tv_deviceFrag_connState"));

        phone.usbAttach(rc.getPort());
        until("connected through the controller", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && Arrays.asList(main.getString(R.string.BirdTConn), main.getString(R.string.DeviceConn_USB)).contains(phone.text("tv_deviceFrag_connState")));
        assertEquals(GlobalVariable.ConnType.MGP03_RC_USB, GlobalVariable.connType);
        assertEquals(1, GlobalVariable.RC_usb_hadConn);
        // the controller reports its link to the drone (command 130)
        until("the controller's link status", () -> GlobalVariable.arlink_linkStatus == 1);
        // the drone's telemetry arrives through it
        until("the drone's battery", () -> GlobalVariable.power_drone > 0);

        phone.usbDetach();
        until("the link ends", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_None);
        assertEquals(0, GlobalVariable.RC_usb_hadConn);
        until("the Device tab says so", () -> Arrays.asList(main.getString(R.string.BirdTNoConn),
                main.getString(R.string.DeviceNoConn)).contains(phone.text("tv_deviceFrag_connState")));
    }
}
