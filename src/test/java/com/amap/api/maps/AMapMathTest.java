package com.amap.api.maps;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

/** Distance, area and GPS-to-map-datum conversion of the AMap stand-in. */
public class AMapMathTest {

    @Test
    public void lineDistanceIsGreatCircleMetres() {
        // One degree along the equator, and one along a meridian, on the mean earth sphere.
        assertEquals(111194.9, AMapUtils.calculateLineDistance(new LatLng(0, 0), new LatLng(0, 1)), 1.0);
        assertEquals(111194.9, AMapUtils.calculateLineDistance(new LatLng(30, 120), new LatLng(31, 120)), 1.0);
        // At 60 degrees north a degree of longitude is about half as long.
        assertEquals(55596.0, AMapUtils.calculateLineDistance(new LatLng(60, 10), new LatLng(60, 11)), 30.0);
        assertEquals(0f, AMapUtils.calculateLineDistance(new LatLng(39.9, 116.4), new LatLng(39.9, 116.4)), 0f);
    }

    @Test
    public void areaOfPolygonInSquareMetres() {
        // A 0.01 x 0.01 degree square on the equator: (1113.2 m)^2.
        float area = AMapUtils.calculateArea(Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.01),
                new LatLng(0.01, 0.01), new LatLng(0.01, 0)));
        assertEquals(1239202, area, 1239202 * 0.002);
        // The same square listed the other way round, and a triangle of half of it.
        assertEquals(area, AMapUtils.calculateArea(Arrays.asList(new LatLng(0.01, 0), new LatLng(0.01, 0.01),
                new LatLng(0, 0.01), new LatLng(0, 0))), 1f);
        assertEquals(area / 2, AMapUtils.calculateArea(Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.01),
                new LatLng(0.01, 0.01))), area * 0.002);
        assertEquals(0f, AMapUtils.calculateArea(Arrays.asList(new LatLng(0, 0), new LatLng(0, 1))), 0f);
    }

    @Test
    public void convertsGpsToMapDatumInsideChinaOnly() {
        CoordinateConverter converter = new CoordinateConverter(null);
        converter.from(CoordinateConverter.CoordType.GPS);

        LatLng beijing = converter.coord(new LatLng(39.915, 116.404)).convert();
        assertEquals(39.916404, beijing.latitude, 1e-5);
        assertEquals(116.410244, beijing.longitude, 1e-5);

        LatLng paris = converter.coord(new LatLng(48.8566, 2.3522)).convert();
        assertEquals(48.8566, paris.latitude, 0);
        assertEquals(2.3522, paris.longitude, 0);
    }
}
