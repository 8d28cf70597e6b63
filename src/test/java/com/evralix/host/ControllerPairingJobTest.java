package com.evralix.host;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import controller.ControllerStandIn;
import drone.DroneStandIn;

/**
 * J23 with a Wi-Fi model (O2 5.8G) and the remote controller on the phone's USB port: the control
 * tab's pairing row sets the controller's channel, unpairs, restarts it and lists the drones it sees
 * (its /goform pages, reached through the USB link on 127.0.0.1:8002); the drone chosen is paired
 * and the controller restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerPairingJobTest {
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
    public void wifiModelPairsTheControllerThroughItsWebPages() throws Exception {
        int dronePort;
        try (DatagramSocket s = new DatagramSocket(0)) {
            dronePort = s.getLocalPort();
        }
        File dir = Files.createTempDirectory("drone").toFile();
        drone = new DroneStandIn(dronePort, 0, dir, 22.5431, 113.9470, true);
        drone.getState().model = 0;
        drone.start();
        rc = new ControllerStandIn(0, new InetSocketAddress(InetAddress.getLoopbackAddress(), dronePort));
        rc.serveWeb(8002);
        rc.start();

        phone.surroundings("HomeNetwork", 22.5431, 113.9480);
        phone.launch();
        phone.idle(2500);
        phone.usbAttach(rc.getPort());
        until("connected through the controller", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariable.planType == PlanType.O2Plan_5_8G);
        Activity main = phone.current();
        phone.click("btn_device_begin");
        phone.click("iv_zorroRealcontrol_set");
        phone.click("tv_rc_match");
        ShadowDialog.getLatestDialog().findViewById(R.id.general_positive).performClick();
        ListView drones = (ListView) phone.find("wifi_info_listview");
        until("the drone listed", () -> drones.getChildCount() == 1);
        ViewGroup row = (ViewGroup) drones.getChildAt(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
        until("paired", () -> ShadowToast.showedToast(main.getString(R.string.match_success)));
    }
}
