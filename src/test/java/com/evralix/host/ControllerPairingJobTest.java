/*
 * Walks the pairing flow of a Wi-Fi model's remote controller as a user. The drone is set to model
 * 0 and the controller serves its web pages. Once the USB link is up, the test goes from the
 * Device tab through the flight screen's settings key to the pairing row and confirms its dialog.
 * It then waits for the one drone listed, taps that row, and waits for the success toast.
 */
package com.evralix.host;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.pro2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Controller pairing with a Wi-Fi model (O2 5.8G) and the remote controller on the phone's USB port: the control
 * tab's pairing row sets the controller's channel, unpairs, restarts it and lists the drones it sees
 * (its /goform pages, reached through the USB link on 127.0.0.1:8002); the drone chosen is paired
 * and the controller restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerPairingJobTest {
    @Rule
    public ControllerRig rig = new ControllerRig();
    private final AppDriver phone = rig.phone;

    @Test
    public void wifiModelPairsTheControllerThroughItsWebPages() throws Exception {
        // Set before launch, since the connection wait below also requires planType O2Plan_5_8G.
        rig.drone.getState().model = 0;
        // Started before the USB attach, so the pages are already there when the app first asks
        // for them.
        rig.rc.serveWeb(8002);
        phone.surroundings("HomeNetwork", 22.5431, 113.9480);
        phone.launch();
        phone.idle(2500);
        phone.usbAttach(rig.rc.getPort());
        rig.until("connected through the controller", () -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariable.planType == PlanType.O2Plan_5_8G);
        Activity main = phone.current();
        phone.click("btn_device_begin");
        phone.click("iv_zorroRealcontrol_set");
        phone.click("tv_rc_match");
        // getLatestDialog returns null if the pairing tap opened no dialog, and this line then
        // fails with a NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(R.id.general_positive).performClick();
        ListView drones = (ListView) phone.find("wifi_info_listview");
        // The list fills only after the controller answers, so its child count is polled rather
        // than read once.
        rig.until("the drone listed", () -> drones.getChildCount() == 1);
        ViewGroup row = (ViewGroup) drones.getChildAt(0);
        // The row's last child is the one tapped; getChildCount() - 1 picks it whatever the row
        // holds before it.
        row.getChildAt(row.getChildCount() - 1).performClick();
        rig.until("paired", () -> ShadowToast.showedToast(main.getString(R.string.match_success)));
    }
}
