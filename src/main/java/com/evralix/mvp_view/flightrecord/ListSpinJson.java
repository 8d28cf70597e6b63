/*
 * Converts between "lat;lon" strings, a Gson JSON array of such strings, and lists of AMap or
 * Google Maps LatLng points. gsonString saves the first point and the whole list as JSON in
 * SpUtils, and the other methods parse strings back into coordinates.
 */
package com.evralix.mvp_view.flightrecord;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 经纬度字符串与json、坐标列表之间的转换
 */
public class ListSpinJson {
    /**
     *  保存起点和坐标列表json
     */
    public void gsonString(List<String> list){
        // The first entry is stored as the start place, so the list must hold at least one
        // element.
        SpUtils.getInstance().putString((SpUtils.getInstance().Startplace),list.get(0));
        Gson gson = new Gson();
        String s = gson.toJson(list);
        SpUtils.getInstance().putString( SpUtils.getInstance().Json,s);
    }

    /**
     *  json转换为高德坐标列表
     */
    public List<LatLng> AmapjsonOrlist(String json){
        Gson gson = new Gson();
        List<LatLng> list = new ArrayList<>();
        // Expects a JSON array of strings such as ["30.5;114.3","30.6;114.4"]; each entry becomes
        // one point in the same order.
        List<String> listJson = gson.fromJson(json, new TypeToken<List<String>>(){}.getType());
        String[] latlot;
        double lat;
        double lon;
        for (int i =0;i<listJson.size();i++){
            // Anything after the second field is ignored; an entry without ';' throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            latlot = listJson.get(i).split(";");
            lat = Double.parseDouble(latlot[0]);
            lon = Double.parseDouble(latlot[1]);
            list.add(new LatLng(lat,lon));
        }
        return list;
    }
    public List<com.google.android.gms.maps.model.LatLng> GooglejsonOrlist(String json){
        Gson gson = new Gson();
        List<com.google.android.gms.maps.model.LatLng> list = new ArrayList<>();
        List<String> listJson = gson.fromJson(json, new TypeToken<List<String>>(){}.getType());
        String[] latlot;
        double lat;
        double lon;
        for (int i =0;i<listJson.size();i++){
            latlot = listJson.get(i).split(";");
            lat = Double.parseDouble(latlot[0]);
            lon = Double.parseDouble(latlot[1]);
            list.add(new com.google.android.gms.maps.model.LatLng(lat,lon));
        }
        return list;
    }

    /**
     * 高德string转换list x;x;
     */
    public Double[] AmapString2list(String s) {
        Double x ;
        Double y ;
        Double [] doubles = new Double[2];
        String[] latlot;
        // String.split drops trailing empty strings, so "30.5;114.3;" still gives exactly the two
        // parts 30.5 and 114.3.
        latlot = s.split(";");
        x = Double.parseDouble(latlot[0]);
        y = Double.parseDouble(latlot[1]);
        doubles[0] =x;
        doubles[1] =y;
        return doubles;
    }

    /**
     * A ';' marks a start place still held as coordinates rather than a resolved name; a null tag
     * throws.
     */
    public static boolean isContain(String tag) {
       return  tag.contains(";");
    }
}
