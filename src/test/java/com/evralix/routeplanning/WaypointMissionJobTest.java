/*
 * Builds a two-point route in memory, saves it through RoutePlanManager and parses the saved file
 * with the same manager. The project path becomes the file name under
 * BaseDirectory/FlightRouteDirectiry, which is checked before parsing. The read-back covers the
 * name, type, point count and the second point's coordinates, so the XML round trip must keep
 * those fields.
 */
package com.evralix.routeplanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evralix.config.GduConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.usb_lib.manager.GduUsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Waypoint missions: a route FlightRoutePlaneHelper ends or copies is written by
 * RoutePlanManager.creatFlightXml (XStream XML) and read back from the folder the helper lists
 * (GduConfig.FlightRouteDirectiry) with getPlanBeanFromXML.
 */
@RunWith(RobolectricTestRunner.class)
public class WaypointMissionJobTest {

    @Test
    public void savedRouteIsListedAndReadBack() {
        // Only the manager's file methods are used here.
        RoutePlanManager manager = new RoutePlanManager(GduApplication.getSingleApp().gduCommunication,
                GduUsbManager.getInstance());
        RoutePlanBean plan = new RoutePlanBean();
        plan.getProject().setPath("20261214131500");
        plan.getProject().setProjectName("field");
        plan.getProject().setType(3);
        plan.getProject().setRefHeight(60);
        List<RoutePlanBean.PlacemarkBean> marks = new ArrayList<>();
        // Longitude comes before latitude, and both are strings. Only the second mark's
        // coordinates are compared after the round trip.
        marks.add(new RoutePlanBean.PlacemarkBean(1, "113.9470000", "22.5431000", "60", -90, 5));
        marks.add(new RoutePlanBean.PlacemarkBean(2, "113.9480000", "22.5441000", "60", -90, 5));
        plan.getWayPoint().getWaypointsBean().setPlacemark(marks);

        manager.creatFlightXml(plan, false);

        // where FlightRoutePlaneHelper lists the saved routes and finds a copy it just wrote
        File file = new File(GduConfig.BaseDirectory + "/" + GduConfig.FlightRouteDirectiry + "/20261214131500.xml");
        assertTrue("written where the route list reads", file.isFile());
        RoutePlanBean read = manager.getPlanBeanFromXML(file);
        assertNotNull("saved route reads back", read);
        assertEquals("field", read.getProject().getProjectName());
        assertEquals(3, read.getProject().getType());
        List<RoutePlanBean.PlacemarkBean> back = read.getWayPoint().getWaypointsBean().getPlacemark();
        assertEquals(2, back.size());
        assertEquals(marks.get(1).getCoordinates(), back.get(1).getCoordinates());
    }
}
