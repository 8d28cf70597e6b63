/*
 * Checks the survey-grid planner in AutoMapCteater. A polygon goes in as AutoMapPoint lat/lon
 * values together with height, overlaps and angle, and the result arrives through an
 * OnCreateAutoMapCB callback as three flat arrays of lat/lon pairs. The tests check the grid's
 * line count and photo spacing against the camera geometry, that every point lies within the drawn
 * area, and that the 3D call yields more line data. They also check that insertNewPoints_ extends
 * the area the same creater planned before, and which state codes bad input gets.
 */
package com.evralix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The survey grid: the native AutoMap planner behind AutoMapCteater, answered the way
 * FlightRoutePlaneHelper.drawOnMap reads it (area, line path, waypoints as lat/lon pairs).
 */
public class AutoMapCteaterTest {

    /** A quadrilateral of about 300 m x 200 m near 22.5 N, 113.9 E, drawn by the user. */
    private static final double[][] AREA = {{22.5000, 113.9000}, {22.5000, 113.9030}, {22.5020, 113.9028}, {22.5018, 113.9002}};

    static class Answer implements OnCreateAutoMapCB {
        /**
         * MIN_VALUE marks that no answer has come yet, so a missing callback cannot be mistaken
         * for any real state code.
         */
        int state = Integer.MIN_VALUE;
        double[] area, lines, waypoints;

        @Override
        public void onResultCB_(int state, double[] mapData_, double[] udeData_, double[] zoneData_) {
            // The fields are overwritten on every call, so each request in the tests gets its own
            // Answer to keep results apart.
            this.state = state;
            area = mapData_;
            lines = udeData_;
            waypoints = zoneData_;
        }
    }

    /**
     * Converts [lat, lon] rows into AutoMapPoint objects in the same order, which is the vertex
     * order the planner receives.
     */
    private static AutoMapPoint[] points(double[][] latLon) {
        AutoMapPoint[] p = new AutoMapPoint[latLon.length];
        for (int i = 0; i < latLon.length; i++) {
            p[i] = new AutoMapPoint();
            p[i].setLat(latLon[i][0]);
            p[i].setLon(latLon[i][1]);
        }
        return p;
    }

    /**
     * Ray-casting point-in-polygon test with rows as [lat, lon], using lat as y and lon as x. Each
     * edge crossed by the ray running east from the point flips the result.
     */
    private static boolean inside(double lat, double lon, double[][] poly) {
        boolean in = false;
        double eps = 1e-9;
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
            double yi = poly[i][0], xi = poly[i][1], yj = poly[j][0], xj = poly[j][1];
            // on an edge counts as inside (the lines end on the outline)
            double cross = (xj - xi) * (lat - yi) - (yj - yi) * (lon - xi);
            // The cross product is near zero only for a point on the edge's line, and the box
            // check keeps it within the segment. Such a point returns true at once, because line
            // ends computed on the outline can sit exactly on an edge, where the parity count
            // could go either way.
            if (Math.abs(cross) < eps * 1e-3 && lon >= Math.min(xi, xj) - eps && lon <= Math.max(xi, xj) + eps
                    && lat >= Math.min(yi, yj) - eps && lat <= Math.max(yi, yj) + eps) return true;
            // The half-open test (yi > lat) != (yj > lat) counts a vertex shared by two edges only
            // once and never takes a horizontal edge, so the division by (yj - yi) never sees
            // zero.
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    @Test
    public void drawnAreaGivesRouteInsideIt() {
        AutoMapCteater creater = new AutoMapCteater();
        Answer a = new Answer();
        // (points, height 50 m, camera, side overlap 70 %, forward overlap 80 %, start, angle 0, style)
        creater.createMapPoints2D_(points(AREA), 50, (byte) 0, 70, 80, (byte) 0, 0, 0, a);

        assertEquals(0, a.state);
        // The area comes back as one lat/lon pair per vertex: four vertices give eight doubles.
        assertEquals(AREA.length * 2, a.area.length);
        AutoMapPoint[] lines = creater.doubleArr2AutoMapPointArr(a.lines);
        AutoMapPoint[] way = creater.doubleArr2AutoMapPointArr(a.waypoints);
        // 200 m across at 2*50*tan(35 deg)*0.3 = 21 m spacing: about ten lines
        assertTrue("lines " + lines.length / 2, lines.length / 2 >= 8 && lines.length / 2 <= 12);
        assertTrue(way.length > lines.length);
        for (AutoMapPoint p : way) assertTrue(p.lat + "," + p.lon, inside(p.lat, p.lon, AREA));
        for (AutoMapPoint p : lines) assertTrue(p.lat + "," + p.lon, inside(p.lat, p.lon, AREA));
        // the route starts at the first line's entry, and every line end is a waypoint (a turn)
        assertEquals(lines[0].lat, way[0].lat, 0);
        assertEquals(lines[0].lon, way[0].lon, 0);
        int turns = 0;
        for (AutoMapPoint w : way) {
            // Exact double equality is used, so the line ends must appear among the waypoints
            // unchanged. The count must then equal the number of line points.
            for (AutoMapPoint l : lines) if (w.lat == l.lat && w.lon == l.lon) { turns++; break; }
        }
        assertEquals(lines.length, turns);
        // photos along a line (angle 0: along a parallel) at most one forward spacing apart:
        // 2 * 50 * tan(35 deg) * 0.75 * (1 - 0.8) = 10.5 m
        double mx = 111320 * Math.cos(Math.toRadians(22.5));
        for (int i = 1; i < way.length; i++) {
            // At angle 0 the legs along a line share a latitude. Steps from one line to the next
            // change latitude and are skipped.
            if (way[i].lat != way[i - 1].lat) continue;
            double d = Math.abs(way[i].lon - way[i - 1].lon) * mx;
            // The upper bound allows 0.1 m of rounding over the forward spacing. The lower bound
            // of 5 m fails duplicated points or photos spaced at about half the expected distance.
            assertTrue("leg " + d, d > 5 && d <= 10.6);
        }
    }

    @Test
    public void obliqueRouteFliesTheSweepTwiceAndAddedVertexRecomputes() {
        AutoMapCteater creater = new AutoMapCteater();
        Answer flat = new Answer();
        creater.createMapPoints2D_(points(AREA), 60, (byte) 0, 60, 70, (byte) 0, 30, 0, flat);
        Answer cube = new Answer();
        creater.createMapPoints3D_(points(AREA), 60, (byte) 0, 60, 70, (byte) 0, 30, 0, cube);
        assertEquals(0, cube.state);
        // Same polygon and settings as the 2D call, so a longer line array can only come from the
        // oblique plan adding sweeps.
        assertTrue(cube.lines.length > flat.lines.length);

        Answer tri = new Answer();
        double[][] three = {AREA[0], AREA[1], AREA[2]};
        creater.createMapPoints2D_(points(three), 60, (byte) 0, 60, 70, (byte) 0, 0, 0, tri);
        Answer four = new Answer();
        // insertNewPoints_ gets no height, overlap or angle, so it works from the triangle this
        // creater just planned. Adding the fourth vertex must give four pairs of area and more
        // waypoints.
        creater.insertNewPoints_(points(new double[][]{AREA[3]})[0], four);
        assertEquals(0, four.state);
        assertEquals(8, four.area.length);
        assertTrue(four.waypoints.length > tri.waypoints.length);
    }

    @Test
    public void refusalsUseTheCodesTheHelperShows() {
        AutoMapCteater creater = new AutoMapCteater();
        Answer two = new Answer();
        creater.createMapPoints2D_(points(new double[][]{AREA[0], AREA[1]}), 50, (byte) 0, 70, 80, (byte) 0, 0, 0, two);
        // Two vertices enclose no area: the planner answers 2 and sends no waypoint array.
        assertEquals(2, two.state);
        assertNull(two.waypoints);
        Answer ground = new Answer();
        creater.createMapPoints2D_(points(AREA), 0, (byte) 0, 70, 80, (byte) 0, 0, 0, ground);
        // A height of 0 is refused with state 3.
        assertEquals(3, ground.state);
        Answer zero = new Answer();
        // A vertex with latitude 0 placed between two real ones makes the planner answer -1
        // instead of planning.
        creater.createMapPoints2D_(points(new double[][]{AREA[0], {0, 113.9}, AREA[2]}), 50, (byte) 0, 70, 80, (byte) 0, 0, 0, zero);
        assertEquals(-1, zero.state);
    }
}
