package com.evralix.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.flightRouteplan.GuideMapFragment;
import com.evralix.pro2.R;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.routeplanning.RoutePlanManager;
import com.evralix.usb_lib.manager.GduUsbManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.List;

import controller.ControllerStandIn;
import drone.DroneState;

/**
 * Waypoint missions as a pilot makes one: flight screen → smart menu → waypoints → new task →
 * points taken on the map → save. FlightRoutePlaneHelper writes the route, with its points, into
 * the folder its task list reads. With the remote controller plugged in, the pre-flight check sends
 * it (RoutePlanManager: gzipped, UsbUpdateFile_Saga2 through the controller, each packet answered
 * by the drone's 0x63) and the start key has the drone fly it (0x48).
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanningJobTest {
    @Rule
    public FlightRig rig = new FlightRig();

    @After
    public void tearDown() {
        // The smart menu sets this static flag and it outlives the test, while newTaskOnTheMap
        // asserts it. Resetting it keeps a later test from passing on a leftover value.
        GlobalVariable.isOpenFlightRoutePlan = false;
    }

    @Test
    public void waypointsTakenOnTheMapAreSavedSentAndStarted() throws Exception {
        File dir = new File(GduConfig.BaseDirectory, GduConfig.FlightRouteDirectiry);
        // Route files from earlier runs are deleted so exactly one saved XML is found below.
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();

        ZorroRealControlActivity flight = rig.openFlightScreen();
        AppDriver phone = rig.phone;
        GuideMapFragment map = newTaskOnTheMap(rig, flight, "ll_samrt_flight_point");
        // Points go straight to the fragment's map-click handler.
        map.onMapClick(new LatLng(22.5460, 113.9520));
        map.onMapClick(new LatLng(22.5480, 113.9540));
        map.onMapClick(new LatLng(22.5470, 113.9530));
        phone.idle(300);
        // the waypoint settings tab: the third waypoint gets a photo among its actions, and the
        // second is deleted from the title row
        phone.click("tv_flight_point_set");
        // Rows count from zero, so 2 is the third waypoint.
        phone.click("iv_point_set", 2);
        phone.click("tv_flight_point_action");
        phone.click("iv_take_photo");
        phone.click("iv_flight_action_back");
        phone.click("iv_flight_last_point");
        phone.click("iv_point_set_back");
        phone.click("iv_flight_point_delete");
        phone.click("iv_save_task");
        phone.idle(500);

        File[] saved = dir.listFiles((d, n) -> n.endsWith(".xml"));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        RoutePlanBean plan = new RoutePlanManager(GduApplication.getSingleApp().gduCommunication,
                GduUsbManager.getInstance()).getPlanBeanFromXML(saved[0]);
        List<RoutePlanBean.PlacemarkBean> points = plan.getWayPoint().getWaypointsBean().getPlacemark();
        assertEquals(2, points.size());
        double lat1 = Double.parseDouble(points.get(0).getCoordinates().split(",")[1]);
        double lat2 = Double.parseDouble(points.get(1).getCoordinates().split(",")[1]);
        // The second comma-separated field of the kept points is 22.5460 and 22.5470, a difference
        // of 0.001. Had the third point been deleted instead, the difference would be 0.002,
        // outside the 0.0003 tolerance.
        assertEquals("the third point stays", 0.001, lat2 - lat1, 0.0003);
        assertEquals(3, points.get(1).getActionsbean().getSubAction().size());

        // reopened from the task list: a waypoint opens by its row's key, the gimbal angle keeps its value
        reopenFirstTask(phone);
        // The gimbal angle is read before and after one press of the add key: 90° then 91°.
        assertEquals("90°", phone.text("tv_angle_current_set"));
        phone.click("tv_flight_point_set");
        // After the deletion, the former third point sits in row 1 and is titled Waypoint 2.
        phone.click("iv_point_set", 1);
        assertEquals("Waypoint 2", phone.text("tv_point_index"));
        phone.click("iv_point_set_back");
        phone.click("tv_comment_set");
        phone.click("iv_clound_add");
        assertEquals("91°", phone.text("tv_angle_current_set"));

        // sent to the drone through the remote controller on the phone's USB port, and started
        ControllerStandIn rc = new ControllerStandIn(0, new InetSocketAddress(InetAddress.getLoopbackAddress(), rig.dronePort));
        rc.start();
        try {
            phone.usbAttach(rc.getPort());
            // The link counts only once the app reports the controller-over-USB connection type
            // and a successful connection state.
            rig.until("linked through the controller", () -> GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB
                    && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess);
            phone.click("iv_start_fly");
            String task = saved[0].getName().replace(".xml", "");
            rig.until("the route file kept by the drone", () -> rig.drone.lastFileKept() != null);
            // The drone keeps the file as the task name plus .gz, and unzipped it must match the
            // saved XML byte for byte.
            assertEquals(task + ".gz", rig.drone.lastFileKept().getName());
            try (InputStream in = new GZIPInputStream(new FileInputStream(rig.drone.lastFileKept()))) {
                assertArrayEquals(Files.readAllBytes(saved[0].toPath()), in.readAllBytes());
            }
            // The fly-start key is clickable only after the route is sent, so waiting for it keeps
            // the two steps in order.
            rig.until("start enabled once the route is sent", () -> flight.findViewById(R.id.tv_fly_start).isClickable());
            phone.click("tv_fly_start");
            rig.until("the drone flies the route", () -> task.equals(rig.drone.route()));
        } finally {
            // Unplugging and stopping in finally keeps a failed assertion from leaving the cable
            // or the controller's port open.
            phone.usbDetach();
            rc.stop();
        }
    }

    /** Takes off and opens a new route task of that smart mode, its points taken on the map. */
    static GuideMapFragment newTaskOnTheMap(FlightRig rig, ZorroRealControlActivity flight, String mode) {
        AppDriver phone = rig.phone;
        rig.until("the map shown", () -> flight.findViewById(R.id.Ttmv_guide_mapview) != null);
        // a route starts in the air
        phone.click("iv_landOrLock");
        phone.click("but_take_off");
        rig.until("drone flying", () -> rig.drone.getState().flyState == DroneState.FLY_AIR);
        phone.click("iv_smart_icon");
        phone.click(mode);
        phone.idle(300);
        assertTrue(GlobalVariable.isOpenFlightRoutePlan);
        phone.click("tv_creat_flight_task");
        phone.click("tv_map_point");
        // The map fragment is looked up by its container id; null means the task screen didn't
        // open.
        GuideMapFragment map = (GuideMapFragment) flight.getFragmentManager().findFragmentById(R.id.frame_map_content);
        assertNotNull(map);
        return map;
    }

    /** Back to the task list, then its first task chosen and opened. */
    static void reopenFirstTask(AppDriver phone) {
        phone.click("iv_back");
        // Waits out the loading dialog. The first click on row 0 chooses the task and the second
        // opens it.
        phone.idle(1500); // the list's loading dialog
        phone.click("lv_flight_task", 0);
        phone.click("lv_flight_task", 0);
    }
}
