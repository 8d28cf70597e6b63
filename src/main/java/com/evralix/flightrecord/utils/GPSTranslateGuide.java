/*
 * Shifts latitude and longitude pairs by an offset built from polynomial and sine terms of the
 * point's distance from longitude 105 and latitude 35, and approximately undoes that shift.
 * AmapTransform, GoogleTransform, transform2Mars and transformtoWGS all run the same forward
 * computation and differ only in the type they return; gcj2wgs and gcj_To_wgs84 subtract the
 * forward offset to go back. The argument order differs: the forward methods take latitude first,
 * while transformtoWGS, gcj2wgs and gcj_To_wgs84 take longitude first.
 */
package com.evralix.flightrecord.utils;

import com.amap.api.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import static java.lang.Math.abs;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class GPSTranslateGuide {

    /**
     * Ellipsoid values and pi shared by every transform below.
     */
    static double semiMajorAxis = 6378245.0;
    static double eccentricitySquared = 0.00669342162296594323;
    static double pi = 3.14159265358979324;

    public static LatLng AmapTransform(double lat, double lng) {

        double tempLat = transformLat(lng - 105.0, lat - 35.0);
        double tempLng = transformLon(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the latitude offset into degrees by dividing by the meridian radius of curvature
        // a(1-e²)/magic^1.5 times pi/180, where magic is 1 - e²·sin²(lat); the longitude line
        // below uses the radius a/sqrt(magic) scaled by cos(lat) instead.
        tempLat = (tempLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        // Near latitude ±90 cos(radLat) approaches zero, so the longitude shift becomes very large
        // there.
        tempLng = (tempLng * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + tempLat;
        double mgLng = lng + tempLng;
        return new LatLng(mgLat, mgLng);
    }

    public static com.google.android.gms.maps.model.LatLng GoogleTransform(double lat, double lng) {

        double tempLat = transformLat(lng - 105.0, lat - 35.0);
        double tempLng = transformLon(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        tempLat = (tempLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        tempLng = (tempLng * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + tempLat;
        double mgLng = lng + tempLng;
        return new com.google.android.gms.maps.model.LatLng(mgLat, mgLng);
    }

    static double transformLat(double x, double y) {
        // x and y are longitude and latitude minus 105 and 35 in degrees; abs keeps the square
        // root defined for points west of longitude 105.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x));
        ret += (20.0 * sin(6.0 * x * pi) + 20.0 * sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * sin(y * pi) + 40.0 * sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * sin(y / 12.0 * pi) + 320 * sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x));
        ret += (20.0 * sin(6.0 * x * pi) + 20.0 * sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * sin(x * pi) + 40.0 * sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * sin(x / 12.0 * pi) + 300.0 * sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    public static LatLng gcj2wgs(double lng, double lat) {
        // Subtracts the forward offset taken at the given point, a one-step approximation of the
        // inverse: for input q it returns q - (f(q) - q) rather than solving f(p) = q exactly.
        double mgLat = lat - (transformtoWGS(lng, lat).get("lat") - lat);
        double mgLng = lng - (transformtoWGS(lng, lat).get("lon") - lng);
        return new LatLng(mgLat, mgLng);
    }

    public static Map<String, Double> transformtoWGS(double lng, double lat) {
        Map<String, Double> map = new HashMap<>();
        double tempLat = transformLat(lng - 105.0, lat - 35.0);
        double tempLng = transformLon(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        tempLat = (tempLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        tempLng = (tempLng * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + tempLat;
        double mgLng = lng + tempLng;
        // The keys "lat" and "lon" are the ones gcj2wgs and gcj_To_wgs84 read back; renaming
        // either makes those lookups return null and fail when unboxed.
        map.put("lat", mgLat);
        map.put("lon", mgLng);
        return map;
    }

    public static com.google.android.gms.maps.model.LatLng gcj_To_wgs84(double lng, double lat) {
        double mgLat = lat - (transformtoWGS(lng, lat).get("lat") - lat);
        double mgLng = lng - (transformtoWGS(lng, lat).get("lon") - lng);
        return new com.google.android.gms.maps.model.LatLng(mgLat, mgLng);
    }

    public static LatLng transform2Mars(double lat, double lng) {

        double tempLat = transformLat(lng - 105.0, lat - 35.0);
        double tempLng = transformLon(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        tempLat = (tempLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        tempLng = (tempLng * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + tempLat;
        double mgLng = lng + tempLng;
        return new LatLng(mgLat, mgLng);
    }
}
