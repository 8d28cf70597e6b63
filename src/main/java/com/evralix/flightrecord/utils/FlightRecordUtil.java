/*
 * Static helpers for flight records: turning recorded points into map coordinate lists, measuring
 * great-circle distance, reverse-geocoding a point into an address string, and decoding a status
 * code into warning modes. The AMap list goes through GPSTranslateGuide.transform2Mars, while the
 * Google list keeps the raw coordinates. The geocoder is created once and kept in a static field,
 * and checkSelfState also writes a global environment flag as a side effect.
 */
package com.evralix.flightrecord.utils;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.evralix.drone.WarnMode;
import com.evralix.flightrecord.list.model.FlightRecordPoint;
import com.evralix.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class FlightRecordUtil {

    public final static String EXTRA_FLIGHT_RECORD = "extra_flight_record";

    private static double EARTH_RADIUS = 6378.137;//地球半径
    /**
     * Created on first use with the context first passed to getRegeocodeAddress and reused after
     * that; contexts passed later are ignored.
     */
    private static GeocodeSearch mGeocoderSearch;

    public static List<LatLng> flightRecordsToAmapLatLngs(List<FlightRecordPoint> points){
        List<LatLng> mLatLngs = new ArrayList<>();
        for (FlightRecordPoint point : points) {
            // Each point is shifted by transform2Mars before it is added; an empty input gives an
            // empty list.
            mLatLngs.add(GPSTranslateGuide.transform2Mars(point.getLat(), point.getLng()));
        }
        return mLatLngs;
    }

    public static List<com.google.android.gms.maps.model.LatLng> flightRecordsToGoogleLatLngs(List<FlightRecordPoint> points){
        List<com.google.android.gms.maps.model.LatLng> mLatLngs = new ArrayList<>();
        for (FlightRecordPoint point : points) {
            // Unlike the AMap list, coordinates are copied unchanged.
            mLatLngs.add(new com.google.android.gms.maps.model.LatLng(point.getLat(), point.getLng()));
        }
        return mLatLngs;
    }


    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 通过经纬度获取距离(单位：米)
     */
    public static double getDistance(double lat1, double lng1, double lat2,
                                     double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine formula: s is the central angle in radians between the two points.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2)
                        * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds kilometres to four decimals, so the result in metres is rounded to 0.1: two
        // points one degree of latitude apart give 111.31949 km, rounded to 111.3195, returned as
        // about 111319.5.
        s = Math.round(s * 10000) / 10000.0;
        return s * 1000;
    }

    /**
     * 根据经纬度获取地址信息
     */
    public static  String getRegeocodeAddress(Context context,double lat,double lng) {
        String address;
        if(mGeocoderSearch == null){
            mGeocoderSearch  = new GeocodeSearch(context);
        }
        LatLonPoint latLonPoint = new LatLonPoint(lat,lng);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.GPS);//第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        //逆编码查询
        RegeocodeAddress regeocodeAddress = null;
        try {
            // The result comes straight back from this call rather than through a callback; an
            // AMapException is only printed and leaves the address null.
            regeocodeAddress = mGeocoderSearch.getFromLocation(query);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        if (regeocodeAddress != null && regeocodeAddress.getFormatAddress() != null)
        {
            address = regeocodeAddress.getFormatAddress();
        }else {
            // Used when the query fails or has no formatted address: the coordinates joined by a
            // comma, for example "22.5,113.9".
            address = lat + "," + lng;
        }
        return address;
    }

    public static List<WarnMode> checkSelfState(int code) {
        List<WarnMode> list = new ArrayList<>();
        // Each index tested below is a position in the array returned by ByteUtils.int2Bit;
        // several indices lead to one warning, which is added at most once per call.
        byte[] bits = ByteUtils.int2Bit(code);
        if (bits[1] == 1 || bits[12] == 1) {
            // 电子罗盘遭到干扰 / 气压计遭到干扰
            list.add(WarnMode.MAGNETIC_ABNORMAL);
        }

        if (bits[23] == 1 || bits[24] == 1) {
            // 湿度传感器异常
            com.evralix.config.GlobalVariable.isEnvironmentAbnormal = true;
            list.add(WarnMode.ENVIRONMENT_ABNORMAL);
        }

        if (bits[8] == 1 || bits[25] == 1) {
            // 视觉镜头上有异物 / 环境复杂
            list.add(WarnMode.GLASS_ABNORMAL);
        }

        if (bits[6] == 1) {
            // 双目模组异常
            list.add(WarnMode.LIGHT_STREAM_ABNORMAL);
        }

        if (bits[7] == 1 || bits[14] == 1 || bits[15] == 1 || bits[16] == 1) {
            // 超声波异常
            list.add(WarnMode.ULTRASONIC_ABNORMAL);
        }

        if (bits[10] == 1 || bits[17] == 1 || bits[18] == 1) {
            // imu 故障
            list.add(WarnMode.IMU_ABNORMAL);
        }

        return list;
    }

}
