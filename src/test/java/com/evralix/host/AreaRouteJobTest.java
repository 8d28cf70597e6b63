/*
 * Builds an area route the way a pilot would, then checks that the task keeps its route angle and
 * gimbal angle when it is opened again from the task list. The test reuses the route-planning
 * helpers to open a new task on the map and to reopen the first saved task. Four map taps set the
 * corners, and the angle keys are read back through their on-screen text.
 */
package com.evralix.host;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.model.LatLng;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.flightRouteplan.GuideMapFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Area routes as a pilot makes one: flight screen → smart menu → area route → new task → its
 * corners taken on the map; the route angle (Advanced) and the gimbal angle (General) changed, the
 * task saved, and opened again from the task list as it was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaRouteJobTest {
    @Rule
    public FlightRig rig = new FlightRig();

    @After
    public void tearDown() {
        // The route-planning flag is a static field, so it lasts between tests in the same JVM;
        // clearing it keeps the next test from starting in route-planning mode.
        GlobalVariable.isOpenFlightRoutePlan = false;
    }

    @Test
    public void areaTaskReopensWithItsAngles() {
        ZorroRealControlActivity flight = rig.openFlightScreen();
        AppDriver phone = rig.phone;
        GuideMapFragment map = RoutePlanningJobTest.newTaskOnTheMap(rig, flight, "ll_samrt_line_join");
        // The four taps make a rectangle 0.002° on each side, taken corner by corner in order
        // around it.
        map.onMapClick(new LatLng(22.5460, 113.9520));
        map.onMapClick(new LatLng(22.5460, 113.9540));
        map.onMapClick(new LatLng(22.5480, 113.9540));
        map.onMapClick(new LatLng(22.5480, 113.9520));
        phone.idle(300);
        phone.click("tv_flight_point_set");
        phone.click("iv_flight_fly_direction_start_add");
        // After one press of the add key the Advanced tab shows 50°, and this is the route angle
        // the saved task has to keep.
        assertEquals("50°", phone.text("tv_flight_fly_direction_start_percent"));
        phone.click("tv_comment_set");
        // One press on the reduce key changes the gimbal angle; the reopened task must show the
        // result, 89°.
        phone.click("iv_clound_angle_reduce");
        phone.click("iv_save_task");

        RoutePlanningJobTest.reopenFirstTask(phone);
        assertEquals("89°", phone.text("tv_angle_current_set"));
        phone.click("tv_flight_point_set");
        // The reopened task shows the saved 50° again instead of a default. One more press then
        // moves it to 54°, so the step starts from the stored value.
        assertEquals("50°", phone.text("tv_flight_fly_direction_start_percent"));
        phone.click("iv_flight_fly_direction_start_add");
        assertEquals("54°", phone.text("tv_flight_fly_direction_start_percent"));
    }
}
