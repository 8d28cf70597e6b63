/*
 * Opens the flight screen through FlightRig and inspects the AMap held by its TextureMapView. The
 * first test waits until a circle is drawn, then checks the phone's location on the map and that
 * exactly one zone, the airport, is drawn; its centre is converted through GPSTranslateGuide like
 * the phone's position. The second test drives the small-window swap with AppDriver taps. It
 * compares view widths with rl_real_control to tell whether the map or the video fills the screen.
 */
package com.evralix.mvp_view.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.evralix.flightrecord.utils.GPSTranslateGuide;
import com.evralix.host.AppDriver;
import com.evralix.host.FlightRig;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.pro2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The map and the no-fly zones from the launcher: the flight screen's map (GuideMapFragment) shows the phone where
 * its location fix puts it, and NoFlyZoneHelper, reading the zone file shipped as raw/nfz (no newer
 * one on the card, the vendor's update check unreachable), gives it the zones in force within
 * 100 km of the phone, drawn as circles.
 */
@RunWith(RobolectricTestRunner.class)
public class NoFlyZoneJobTest {
    /**
     * The rule supplies the flight screen, the AppDriver in rig.phone and the until waits used
     * below.
     */
    @Rule
    public FlightRig rig = new FlightRig();

    @SuppressWarnings("unchecked")
    private static List<Circle> circles(AMap map) throws Exception {
        Field f = AMap.class.getDeclaredField("circles");
        f.setAccessible(true);
        return (List<Circle>) f.get(map);
    }

    @Test
    public void flightMapShowsThePhoneAndTheZonesInForceNearIt() throws Exception {
        ZorroRealControlActivity flight = rig.openFlightScreen();
        // The map view exists only once the map is shown, so the test waits for it before calling
        // getMap.
        rig.until("the map shown", () -> flight.findViewById(R.id.Ttmv_guide_mapview) != null);
        AMap map = ((TextureMapView) flight.findViewById(R.id.Ttmv_guide_mapview)).getMap();
        // the phone is near Shenzhen: the zone file's airport zone 22.6393, 113.8107 is about 20 km
        // away; Beijing, Shanghai, London and Chengdu are not near
        rig.until("a no-fly zone drawn", () -> {
            // The reflection calls throw checked exceptions, which the condition cannot pass on,
            // so they are rethrown as AssertionError.
            try {
                return !circles(map).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The phone's location is 22.5431, 113.9480 before conversion; the map's location must
        // match its converted form to 1e-6 degrees.
        Location phone = map.getMyLocation();
        LatLng onMap = GPSTranslateGuide.transform2Mars(22.5431, 113.9480);
        assertEquals(onMap.latitude, phone.getLatitude(), 1e-6);
        assertEquals(onMap.longitude, phone.getLongitude(), 1e-6);

        List<Circle> zones = circles(map);
        // Worked: the airport is about 0.096 degrees north and 0.137 degrees west of the phone,
        // roughly 18 km, well within 100 km. It must be the only zone drawn.
        assertEquals(1, zones.size());
        LatLng airport = GPSTranslateGuide.transform2Mars(22.6393, 113.8107);
        assertEquals(airport.latitude, zones.get(0).getCenter().latitude, 1e-7);
        assertEquals(airport.longitude, zones.get(0).getCenter().longitude, 1e-7);
        // The radius is compared exactly: 5000, in metres, the unit of an AMap circle's radius.
        assertEquals(5000, zones.get(0).getRadius(), 0);
    }

    @Test
    public void aTapOnTheSmallWindowSwapsMapAndVideoAndTheFullMapsKeysAreReached() {
        ZorroRealControlActivity flight = rig.openFlightScreen();
        rig.until("the map shown", () -> flight.findViewById(R.id.Ttmv_guide_mapview) != null);
        AppDriver phone = rig.phone;
        // Both views are held across the swaps, so their widths can be compared after each one.
        View map = flight.findViewById(R.id.frame_map_content);
        View video = flight.findViewById(R.id.surface_realControl_video);
        // the map starts in the small window; a finger on it brings the map to the full screen
        phone.click("rl_click_view");
        phone.idle(1000);
        // Full screen means the same width as rl_real_control; the video's smaller width shows it
        // moved to the small window.
        assertEquals(flight.findViewById(R.id.rl_real_control).getWidth(), map.getWidth());
        assertTrue(video.getWidth() < map.getWidth());
        // the map's own keys lie clear of the flight screen's: the map type chooser opens
        phone.click("iv_switch_map_icon");
        assertEquals(View.VISIBLE, flight.findViewById(R.id.ll_switch_map_layout).getVisibility());
        // The lock key is only tapped here; nothing about it is asserted.
        phone.click("iv_lock_rotate");
        // a finger on the small video window brings the video back
        phone.click("rl_click_view");
        phone.idle(1000);
        assertEquals(flight.findViewById(R.id.rl_real_control).getWidth(), video.getWidth());
        // With the video back on the full screen, the map's switch key is hidden.
        assertEquals(View.GONE, flight.findViewById(R.id.iv_switch_map_icon).getVisibility());
    }
}
