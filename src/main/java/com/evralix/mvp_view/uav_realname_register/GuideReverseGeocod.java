/*
 * Performs reverse geocoding for the drone's position in two ways. getAddress(LatLonPoint) sends
 * an asynchronous AMap query and shows the formatted address in a toast. startThread() stores a
 * latitude and longitude and runs the platform Geocoder on a background thread, setting
 * UavStaticVar.isCN when the first address's country name is "中国" or "China". The coordinate
 * fields are shared between the caller and that thread, which reads them when it runs.
 */
package com.evralix.mvp_view.uav_realname_register;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.application.GduApplication;

import java.io.IOException;
import java.util.List;

public class GuideReverseGeocod {
    private GeocodeSearch geocoderSearch;
    private Context context;
    public GuideReverseGeocod(Context context){
        geocoderSearch = new GeocodeSearch(context);
        this.context=context;
    }
    /**
     * 响应地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {

        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 90,
                GeocodeSearch.AMAP);
        // The query runs asynchronously, and its result is delivered to the listener set below.
        // Only a reverse-geocode result that has a formatted address produces a toast. A
        // forward-geocode result does nothing.
        geocoderSearch.getFromLocationAsyn(query);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String addressName = result.getRegeocodeAddress().getFormatAddress();
                    Toast.makeText(GduApplication.context,"address:"+addressName,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {

            }
        });


    }
    /***
     * 启动获取逆地理编码
     */
    private Thread thread;
    private double latitude,longitude;
    public void startThread(double latitude,double longitude)
    {
        this.latitude=latitude;
        this.longitude=longitude;
        // Only the first call starts a thread. A later call made while the reference is still held
        // only overwrites the coordinates, and the running thread reads whichever values are
        // current when it reaches getFromLocation.
        if(thread==null)
        {
            thread=new Thread(runnable);
            thread.start();
        }
    }
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getAddress();
        }
    };
    /** 根据经纬度判断无人机是否在国内
     */
    private String getAddress(){
        Geocoder geocoder = new Geocoder(context);
        StringBuilder builder = new StringBuilder();
        try {
            // Requests at most one address. A null or empty list leaves isCN unchanged, and so
            // does an IOException, which is only printed.
            List<Address> address = geocoder.getFromLocation(latitude, longitude, 1);
            if (address != null && address.size() > 0){
               Address adres = address.get(0);
                if("中国".equals(adres.getCountryName())||"China".equals(adres.getCountryName()))
                {
                    // This method only ever sets the flag to true. A position outside the country
                    // never clears a value set earlier.
                    UavStaticVar.isCN=true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
    public void  onDestory(){
        if(thread!=null)
        {
            // Dropping the reference does not stop a thread that is already running. It only lets
            // the next startThread() call create a new one.
            thread=null;
        }
    }

}
