/*
 * Checks how LatLng2ArrayDataUtil turns a fence and a position into two parallel int arrays,
 * latitudes and longitudes, for both AMap and Google LatLng types, and that missing input yields
 * null.
 */
package com.evralix.mvp_view.flightRouteplan.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The electronic-fence arrays the native wallIsOk reads: element 0 the position to hold, then the
 * fence's vertices in drawing order, all in degrees * 1e7.
 */
public class LatLng2ArrayDataUtilTest {

    @Test
    public void positionFirstThenVerticesScaledBy1e7() {
        ArrayList<LatLng> fence = new ArrayList<>();
        fence.add(new LatLng(22.5, 113.9));
        fence.add(new LatLng(22.6, 113.9));
        fence.add(new LatLng(22.6, 114.0000001));
        // The position comes first in each expected array, although it is passed last.
        LatLng drone = new LatLng(22.55, 113.95);
        LatLng2ArrayDataUtil util = new LatLng2ArrayDataUtil();

        // Worked: 22.55 * 1e7 = 225500000. The last longitude, 114.0000001, becomes 1140000001, so
        // the seventh decimal survives the scaling without being lost to rounding.
        assertArrayEquals(new int[]{225500000, 225000000, 226000000, 226000000}, util.AmapLat(fence, drone));
        assertArrayEquals(new int[]{1139500000, 1139000000, 1139000000, 1140000001}, util.AmapLng(fence, drone));
    }

    @Test
    public void googleCoordinatesGiveTheSameArrays() {
        ArrayList<com.google.android.gms.maps.model.LatLng> fence = new ArrayList<>();
        fence.add(new com.google.android.gms.maps.model.LatLng(-33.8688, 151.2093));
        fence.add(new com.google.android.gms.maps.model.LatLng(-33.87, 151.21));
        com.google.android.gms.maps.model.LatLng phone = new com.google.android.gms.maps.model.LatLng(-33.869, 151.2095);
        LatLng2ArrayDataUtil util = new LatLng2ArrayDataUtil();

        // Negative coordinates scale the same way and keep their sign: -33.869 gives -338690000.
        assertArrayEquals(new int[]{-338690000, -338688000, -338700000}, util.GoogleLat(fence, phone));
        assertArrayEquals(new int[]{1512095000, 1512093000, 1512100000}, util.GoogleLng(fence, phone));
    }

    @Test
    public void noPositionOrNoFenceGivesNull() {
        LatLng2ArrayDataUtil util = new LatLng2ArrayDataUtil();
        // An empty fence gives null even when a position is given, and a fence with a null
        // position gives null too.
        assertNull(util.AmapLat(new ArrayList<LatLng>(), new LatLng(1, 1)));
        ArrayList<LatLng> fence = new ArrayList<>();
        fence.add(new LatLng(1, 1));
        assertNull(util.AmapLng(fence, null));
    }
}
