/*
 * Drives the app under Robolectric as a user with the remote controller on USB. The launch, with
 * no drone network, leaves the Device tab unconnected; attaching the controller's port raises the
 * connection state, connection type and telemetry fields in GlobalVariable; detaching it lowers
 * them again. ControllerRig supplies the phone driver, the DroneStandIn and ControllerStandIn
 * objects, and the polling wait. The steps must run in this order, because each wait reads
 * GlobalVariable fields that the step before it changes.
 */
package com.evralix.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The remote controller on the phone's USB port: with no drone Wi-Fi, the controller plugged in
 * (the Saga accessory: GduUsbManager, SagaAccessory, LocalProxyServer on UDP 3004) carries the
 * app's link to the drone, the Device tab says so, and pulling it out ends the link.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerJobTest {
    /**
     * As a JUnit rule it starts the drone and the controller before each test. After the test it
     * stops the app's link threads and both objects, and sets connStateEnum back to Conn_None.
     */
    @Rule
    public ControllerRig rig = new ControllerRig();
    /**
     * Field initializers run in declaration order, so rig is built before this line reads its
     * phone; swapping the two fields would throw a NullPointerException.
     */
    private final AppDriver phone = rig.phone;

    @Test
    public void pluggedInControllerCarriesTheLinkToTheDrone() throws Exception {
        phone.surroundings("HomeNetwork", 22.5431, 113.9480);
        phone.launch();
        phone.idle(2500);
        assertTrue(phone.current() instanceof MainActivity);
        Activity main = phone.current();
        // Before the controller is attached the app has no link, so the tab must show the
        // not-connected text.
        assertEquals(main.getString(R.string.DeviceNoConn), phone.text("tv_deviceFrag_connState"));

        phone.usbAttach(rig.rc.getPort());
        // Either connected text passes the wait. The state enum is also required, so the label
        // alone cannot end the wait early.
        rig.until("connected through the controller", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && Arrays.asList(main.getString(R.string.BirdTConn), main.getString(R.string.DeviceConn_USB)).contains(phone.text("tv_deviceFrag_connState")));
        assertEquals(GlobalVariable.ConnType.MGP03_RC_USB, GlobalVariable.connType);
        // This flag goes back to 0 on detach, which is checked below.
        assertEquals(1, GlobalVariable.RC_usb_hadConn);
        // the controller reports its link to the drone (command 130)
        rig.until("the controller's link status", () -> GlobalVariable.arlink_linkStatus == 1);
        // the drone's telemetry arrives through it
        rig.until("the drone's battery", () -> GlobalVariable.power_drone > 0);

        // Detaching happens without the rig's clean-up, so the waits that follow show the app
        // itself notices the controller is gone.
        phone.usbDetach();
        rig.until("the link ends", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_None);
        assertEquals(0, GlobalVariable.RC_usb_hadConn);
        rig.until("the Device tab says so", () -> Arrays.asList(main.getString(R.string.BirdTNoConn),
                main.getString(R.string.DeviceNoConn)).contains(phone.text("tv_deviceFrag_connState")));
    }
}
