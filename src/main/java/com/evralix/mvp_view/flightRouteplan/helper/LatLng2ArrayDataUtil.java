/*
 * Turns a fence and a position into two parallel int arrays for one map type: AMap points go
 * through AmapLat and AmapLng, Google points through GoogleLat and GoogleLng. Each call scales
 * degrees by 1e7 and rounds the result. The two arrays built from the same inputs line up index by
 * index, so a caller has to build both from the same fence and position.
 */
package com.evralix.mvp_view.flightRouteplan.helper;

import java.util.ArrayList;

/**
 * Builds the arrays the electronic-fence check (DroneWallUtil.wallIsOk) takes: degrees * 1e7 as
 * int; element 0 is the position the fence must hold (drone, or phone without a drone fix),
 * elements 1..n the fence's vertices in the order they were drawn. Both arrays are in the map's
 * own coordinates, so the position and the fence agree. Null when the position is unknown or the
 * fence is empty.
 */
public class LatLng2ArrayDataUtil {

    /**
     * 1e7 gives steps of 0.0000001 degree; ±180 degrees becomes ±1,800,000,000, which is inside
     * the int range (maximum 2,147,483,647).
     */
    private static final double SCALE = 1e7;

    public int[] AmapLat(ArrayList<com.amap.api.maps.model.LatLng> fence, com.amap.api.maps.model.LatLng position) {
        if (position == null || fence == null || fence.isEmpty()) return null;
        // One slot more than the fence, for the position at index 0: a fence of 4 vertices gives
        // an array of length 5.
        int[] arr = new int[fence.size() + 1];
        arr[0] = toInt(position.latitude);
        for (int i = 0; i < fence.size(); i++) arr[i + 1] = toInt(fence.get(i).latitude);
        return arr;
    }

    public int[] AmapLng(ArrayList<com.amap.api.maps.model.LatLng> fence, com.amap.api.maps.model.LatLng position) {
        if (position == null || fence == null || fence.isEmpty()) return null;
        int[] arr = new int[fence.size() + 1];
        arr[0] = toInt(position.longitude);
        for (int i = 0; i < fence.size(); i++) arr[i + 1] = toInt(fence.get(i).longitude);
        return arr;
    }

    public int[] GoogleLat(ArrayList<com.google.android.gms.maps.model.LatLng> fence,
                           com.google.android.gms.maps.model.LatLng position) {
        if (position == null || fence == null || fence.isEmpty()) return null;
        int[] arr = new int[fence.size() + 1];
        arr[0] = toInt(position.latitude);
        for (int i = 0; i < fence.size(); i++) arr[i + 1] = toInt(fence.get(i).latitude);
        return arr;
    }

    public int[] GoogleLng(ArrayList<com.google.android.gms.maps.model.LatLng> fence,
                           com.google.android.gms.maps.model.LatLng position) {
        if (position == null || fence == null || fence.isEmpty()) return null;
        int[] arr = new int[fence.size() + 1];
        arr[0] = toInt(position.longitude);
        for (int i = 0; i < fence.size(); i++) arr[i + 1] = toInt(fence.get(i).longitude);
        return arr;
    }

    private static int toInt(double degree) {
        // Math.round on a double returns a long, which is cast to int; for example 113.95 degrees
        // becomes 1139500000.
        return (int) Math.round(degree * SCALE);
    }
}
