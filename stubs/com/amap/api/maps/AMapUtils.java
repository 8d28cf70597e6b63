// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose map view needs native libraries.
// Kind: working replacement: distances and areas on the earth's sphere.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class AMapUtils {

    /** Mean earth radius used for distances, in metres. */
    private static final double DISTANCE_RADIUS = 6371000.79;
    /** Equatorial earth radius used for areas, in metres. */
    private static final double AREA_RADIUS = 6378137.0;

    /**
     * Great-circle distance between two points in metres (haversine formula), or -1 when a point
     * is missing.
     */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        if (start == null || end == null) {
            return -1f;
        }
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * DISTANCE_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h))));
    }

    /**
     * Area in square metres of the polygon through the points (closed from the last point back to
     * the first), on a sphere; 0 for fewer than three points.
     */
    public static float calculateArea(List<LatLng> points) {
        if (points == null || points.size() < 3) {
            return 0f;
        }
        double sum = 0;
        int n = points.size();
        for (int i = 0; i < n; i++) {
            LatLng p1 = points.get(i);
            LatLng p2 = points.get((i + 1) % n);
            double dLng = Math.toRadians(p2.longitude - p1.longitude);
            if (dLng > Math.PI) {
                dLng -= 2 * Math.PI;
            } else if (dLng < -Math.PI) {
                dLng += 2 * Math.PI;
            }
            sum += dLng * (2 + Math.sin(Math.toRadians(p1.latitude)) + Math.sin(Math.toRadians(p2.latitude)));
        }
        return (float) Math.abs(sum * AREA_RADIUS * AREA_RADIUS / 2.0);
    }
}
