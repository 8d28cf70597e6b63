/*
 * Java front end to the native AutoMap library, which builds auto-map data from latitude/longitude
 * points. Each public create or insert method checks its input in Java first; bad input is
 * answered at once by calling the callback with state -1 and null arrays, and valid input is
 * passed with the same callback to the matching private native method. doubleArr2AutoMapPointArr
 * turns a flat double array into the point array these methods take.
 */
package com.evralix.library;

/**
 * 用于生成自动建图数据
 */

public class AutoMapCteater {

    /**
     * Rejects a null array, any null element, and any point whose lat or lon is exactly 0; an
     * empty array passes and is handed to native code.
     */
    private boolean checkInData(AutoMapPoint[] inData_) {
        if (inData_ == null) {
            return false;
        }
        for (AutoMapPoint autoMapPoint : inData_) {
            if (autoMapPoint == null) {
                return false;
            }
            if (autoMapPoint.lat == 0 || autoMapPoint.lon == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 二维接口，批量添加新自动建图点
     */
    public void createMapPoints2D_(AutoMapPoint[] autoMapPoints, int happenTime, byte mapType, int height,
                                   int obstacleId, byte isDelete, int vel, int automapStyle, OnCreateAutoMapCB cb) {
        if (!checkInData(autoMapPoints)) {
            // Bad input is reported through the callback rather than an exception, so cb must be
            // non-null even when the points are invalid.
            cb.onResultCB_(-1, null, null, null);
            return;
        }
        createMapPoints2D(autoMapPoints, happenTime, mapType, height, obstacleId, isDelete, vel, automapStyle, cb);
    }

    private native void createMapPoints2D(AutoMapPoint[] autoMapPoints, int happenTime, byte mapType, int height,
                                          int obstacleId, byte isDelete, int vel, int automapStyle, OnCreateAutoMapCB cb);


    /**
     * 三维接口，批量添加新自动建图点
     */
    public void createMapPoints3D_(AutoMapPoint[] autoMapPoints, int happenTime, byte mapType, int height,
                                   int obstacleId, byte isDelete, int vel, int automapStyle, OnCreateAutoMapCB cb) {
        if (!checkInData(autoMapPoints)) {
            cb.onResultCB_(-1, null, null, null);
            return;
        }
        createMapPoints3D(autoMapPoints, happenTime, mapType, height, obstacleId, isDelete, vel, automapStyle, cb);
    }

    private native void createMapPoints3D(AutoMapPoint[] autoMapPoints, int happenTime, byte mapType, int height,
                                          int obstacleId, byte isDelete, int vel, int automapStyle, OnCreateAutoMapCB cb);

    public native void clearData();

    public void insertNewPoints_(AutoMapPoint newPoint, OnCreateAutoMapCB cb) {
        // Applies the same per-point rule as checkInData to a single point.
        if (newPoint == null || newPoint.lat == 0 || newPoint.lon == 0) {
            cb.onResultCB_(-1, null, null, null);
            return;
        }
        insertNewPoints(newPoint, cb);
    }


    private native void insertNewPoints(AutoMapPoint newPoint, OnCreateAutoMapCB cb);

    static {
        // Runs once when the class is initialized; every native method here needs this library.
        System.loadLibrary("AutoMap");
    }

    /**
     * Reads the input as pairs, element 2q as lat and 2q+1 as lon: {30.5, 114.3, 30.6, 114.4}
     * yields two points, (30.5, 114.3) and (30.6, 114.4). Null or odd length gives null; an empty
     * array gives an empty result.
     */
    public AutoMapPoint[] doubleArr2AutoMapPointArr(double[] lonlatArr_) {
        if (lonlatArr_ == null || lonlatArr_.length % 2 != 0) {
            return null;
        }

        final int len = lonlatArr_.length / 2;
        AutoMapPoint autoMapLngLat = null;
        AutoMapPoint[] pointList = new AutoMapPoint[len];
        for (int q = 0; q < pointList.length; q++) {
            autoMapLngLat = new AutoMapPoint();
            autoMapLngLat.setLat(lonlatArr_[q * 2]);
            autoMapLngLat.setLon(lonlatArr_[q * 2 + 1]);
            pointList[q] = autoMapLngLat;
        }
        return pointList;
    }
}
