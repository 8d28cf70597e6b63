/*
 * Opens FindDroneActivity directly with Robolectric after storing a last drone position in SPUtils
 * and giving the phone a fix through AppDriver.surroundings. Both are set before setup, so the
 * activity finds them when it starts. droneMarker then scans the map's markers for the one titled
 * "drone", and its position is compared with GPSTranslateGuide.transform2Mars of the stored point.
 * The controller stays in the screen field, so tearDown can take the activity down and clear the
 * boot flag.
 */
package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.evralix.config.GlobalVariable;
import com.evralix.host.AppDriver;
import com.evralix.flightrecord.utils.GPSTranslateGuide;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Find my drone: the position GduUDPSocket saves when the link to the drone breaks
 * (SP LAST_DRONE_POSITION, "lat;lon" WGS-84) is marked on FindDroneActivity's map (GCJ-02), the
 * screen the Device tab's find_drone_menu opens, beside the phone's own position.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDroneJobTest {

    /**
     * Null when droneMarker never ran, which is why tearDown checks it.
     */
    private ActivityController<FindDroneActivity> screen;

    @After
    public void tearDown() {
        // Runs the activity through pause, stop and destroy in lifecycle order.
        if (screen != null) screen.pause().stop().destroy();
        // isNormalBoot is a global, so it is reset here to keep it from leaking into later tests.
        GlobalVariable.isNormalBoot = false;
    }

    private Marker droneMarker() {
        GlobalVariable.isNormalBoot = true; // started from the launcher
        screen = Robolectric.buildActivity(FindDroneActivity.class).setup();
        TextureMapView map = screen.get().findViewById(R.id.guide_map_view);
        // Returns the first marker titled "drone", or null when there is none; the assertNotNull
        // in the test then fails.
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            if ("drone".equals(m.getTitle())) return m;
        }
        return null;
    }

    @Test
    public void lastDronePositionIsMarkedOnTheMapBesideThePhone() {
        // The value is the string "lat;lon" built by concatenation: 22.5431 + ";" + 113.947 gives
        // "22.5431;113.947".
        SPUtils.put(GduApplication.context, "LAST_DRONE_POSITION", 22.5431 + ";" + 113.947);
        new AppDriver().surroundings("HOME", 22.5431, 113.9480);
        Marker drone = droneMarker();
        assertNotNull(drone);
        LatLng expected = GPSTranslateGuide.transform2Mars(22.5431, 113.947);
        // The expected point comes from the same transform the app applies, so the two can agree
        // to 1e-9 degrees.
        assertEquals(expected.latitude, drone.getPosition().latitude, 1e-9);
        assertEquals(expected.longitude, drone.getPosition().longitude, 1e-9);

        // the phone's fix reaches the map, which turns to it
        shadowOf(Looper.getMainLooper()).idle();
        AMap map = ((TextureMapView) screen.get().findViewById(R.id.guide_map_view)).getMap();
        LatLng phone = GPSTranslateGuide.transform2Mars(22.5431, 113.9480);
        assertEquals(phone.latitude, map.getMyLocation().getLatitude(), 1e-6);
        // The camera target's longitude matching the phone's converted fix shows that the map
        // turned to the phone, not to the drone.
        assertEquals(phone.longitude, map.getCameraPosition().target.longitude, 1e-6);
    }
}
