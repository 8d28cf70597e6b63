/*
 * A JUnit ExternalResource for the controller tests. Before each test it starts a drone on a free
 * UDP port and a controller object that forwards to it. After each test it stops the app's Wi-Fi
 * server and communication threads, then the controller and the drone, and resets the connection
 * state. Tests read phone, drone and rc from it and wait with until, which runs the app through
 * phone.idle between checks.
 */
package com.evralix.host;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import controller.ControllerStandIn;
import drone.DroneStandIn;

/**
 * The remote controller's tests' setting: the drone stand-in on a free UDP port, the controller
 * stand-in (not plugged in yet) that carries the app's datagrams to it, the phone, and the clean-up
 * of the app's link threads.
 */
public class ControllerRig extends ExternalResource {
    public DroneStandIn drone;
    public ControllerStandIn rc;
    public final AppDriver phone = new AppDriver();

    @Override
    protected void before() throws Throwable {
        int dronePort;
        // Binding port 0 lets the system choose a free port. The socket closes at the end of the
        // try block, so the drone can bind that number.
        try (DatagramSocket s = new DatagramSocket(0)) {
            dronePort = s.getLocalPort();
        }
        File dir = Files.createTempDirectory("drone").toFile();
        drone = new DroneStandIn(dronePort, 0, dir, 22.5431, 113.9470, true);
        drone.start();
        // Port 0 again lets the controller choose its own port; tests read it through rc.getPort()
        // when they attach USB.
        rc = new ControllerStandIn(0, new InetSocketAddress(InetAddress.getLoopbackAddress(), dronePort));
        rc.start();
    }

    @Override
    protected void after() {
        // The app singleton or its threads may not exist if a test failed before launch, hence the
        // null checks. The app's threads stop before the controller and the drone they talk to.
        GduApplication app = GduApplication.getSingleApp();
        if (app != null && app.getWifiConnServer() != null) app.getWifiConnServer().onDestroy();
        if (app != null && app.gduCommunication != null) app.gduCommunication.onDestory();
        if (rc != null) rc.stop();
        if (drone != null) drone.stop();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
    }

    /** Lets the app run until cond holds, 8 s at most. */
    public void until(String what, BooleanSupplier cond) {
        // The deadline is wall-clock time, so the 8 s includes the time spent inside idle. The
        // condition is checked before the first idle, so a condition that already holds returns at
        // once.
        long end = System.currentTimeMillis() + 8000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "\n" + phone.screen());
            phone.idle(100);
        }
    }
}
