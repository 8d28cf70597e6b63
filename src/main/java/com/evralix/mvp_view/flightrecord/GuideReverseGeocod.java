/*
 * Turns a flight record's start position, stored as a "lat;lon" string, into a city-plus-district
 * name by reverse geocoding through the AMap search service. Start hands the two parsed numbers to
 * MyAysn. That task sends a query with a 90 m radius in the AMap coordinate system. On success the
 * listener stores city plus district in SpUtils under START_PLACE_INFO, and the callback reads
 * that value back and writes it into the flight record database row for this bean. The background
 * thread blocks on monitorLock until either listener path calls notify. AdapterStart sends a
 * GPS-system query with a 100 m radius and only stores the name in SpUtils. Both paths share one
 * geocoderSearch, so each query replaces the previous listener.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evralix.mvp_view.application.GduApplication;

/**
 * 逆地理位置编码
 */

public class GuideReverseGeocod {
    private Context context;
    private GeocodeSearch geocoderSearch;
    /**
     * Record whose StartPlace is parsed and whose database row is rewritten; it stays null with
     * the no-argument constructor, so Start and AdapterStart() need the two-argument one.
     */
    private PlanRecordBean bean;

    public GuideReverseGeocod(Context context, PlanRecordBean bean) {
        this.context = context;
        this.bean = bean;
        geocoderSearch = new GeocodeSearch(context);

    }
    /**
     * Uses the application context and leaves bean null, so of the start methods only
     * AdapterStart(String) can run on an instance built this way.
     */
    public GuideReverseGeocod() {
        context = GduApplication.context;
        geocoderSearch = new GeocodeSearch(context);

    }


    /**
     * The first number becomes the latitude and the second the longitude of the LatLonPoint, e.g.
     * "30.5;114.3" is split into [30.5, 114.3] and passed in that order.
     */
    public void Start() {
        Double[] doubles = new ListSpinJson().AmapString2list(bean.getStartPlace());
        new MyAysn().execute(doubles[0],doubles[1]);
    }

    /**
     * Called only after the listener has already stored the place name in SpUtils, so the
     * implementer reads the name from there rather than from an argument.
     */
    public interface getAddressCallBack {
        void address();
    }

    private void getAddress(final LatLonPoint latLonPoint, final getAddressCallBack callBack) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 90f,
                GeocodeSearch.AMAP);  // 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个 GeocodeSearch.AMAP表示是国测局坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);

        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                String addressName = "";
                // 解析result获取地址描述信息
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    addressName = result.getRegeocodeAddress().getFormatAddress();
                    String province = result.getRegeocodeAddress().getProvince();
                    String city = result.getRegeocodeAddress().getCity();
                    String district = result.getRegeocodeAddress().getDistrict();//天城区
                    // Province is read but only city and district are stored, concatenated with no
                    // separator; Java string concatenation writes a null part as the text "null".
                    SpUtils.getInstance().putString(SpUtils.getInstance().START_PLACE_INFO, city + district);
                    callBack.address();
                } else {
                    // The failure path writes nothing, but it still must notify, or the MyAysn
                    // thread waiting on the same lock would never wake.
                    synchronized (monitorLock) {
                        monitorLock.notify();
                    }
                }
            }
            @Override
            public void onGeocodeSearched(GeocodeResult result, int i) {

            }
        });
    }

    /**
     * Waits on monitorLock until the geocode callback calls notify. If no address comes back, the
     * listener notifies without updating the database.
     */
    private class MyAysn extends AsyncTask<Double, Integer, Integer> {
        @Override
        protected Integer doInBackground(Double... doubles) {
                LatLonPoint point = new LatLonPoint(doubles[0], doubles[1]);
                getAddress(point, new getAddressCallBack() {
                    @Override
                    public void address() {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Reads back the name the listener just stored, falling back to "0" if the
                        // key is absent.
                        String startplace = SpUtils.getInstance().getString(SpUtils.getInstance().START_PLACE_INFO, "0");
                        // The row is found by the record's timestamp and current coordinate
                        // string, and its start place is replaced by the resolved name, so later
                        // list binds show text instead of coordinates.
                        FlightRecordDBManage.getInstance(context).UpDateStartPlace(bean.getTimestamp(), bean.getStartPlace(), startplace);
                        // Static, so it counts successful row updates across every instance and
                        // task.
                        uploadCount++;

                        synchronized (monitorLock) {
                            monitorLock.notify();
                        }
                    }
                });
                try {
                    synchronized (monitorLock) {
                        // Holds this AsyncTask thread until one of the two notify calls runs, so
                        // the task finishes only after the lookup has answered.
                        monitorLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The result is always 0 and onPostExecute adds nothing, so completion carries no
                // outcome to the caller.
                return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }
    }

    /**
     * Per-instance lock shared by the waiting MyAysn thread and the notifying geocode callbacks.
     */
    Integer monitorLock =0;//线程锁
    public static int uploadCount;

    public void AdapterStart() {
        Double[] doubles = new ListSpinJson().AmapString2list(bean.getStartPlace());
        new AdapterAysn().execute(doubles[0],doubles[1]);
    }

    /**
     * Parses the given string instead of bean, so it works on instances built without a record.
     */
    public void AdapterStart(String startPlace) {
        Double[] doubles = new ListSpinJson().AmapString2list(startPlace);
        new AdapterAysn().execute(doubles[0],doubles[1]);
    }

    /**
     * Unlike MyAysn it does not wait, so doInBackground returns as soon as the query has been
     * sent.
     */
    private class AdapterAysn extends AsyncTask<Double, Integer, Integer> {
        @Override
        protected Integer doInBackground(Double... doubles) {
            LatLonPoint point = new LatLonPoint(doubles[0], doubles[1]);
            getAdapterAddress(point);
            return 0;
        }
    }

    private void getAdapterAddress(final LatLonPoint latLonPoint ) {
        // Uses the GPS coordinate system and a 100 m radius, unlike the AMap system and 90 m used
        // by getAddress.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100f,
                GeocodeSearch.GPS);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个 GeocodeSearch.GPS表示是国测局坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                String addressName = "";
                // 解析result获取地址描述信息
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    addressName = result.getRegeocodeAddress().getFormatAddress();
                    String city = result.getRegeocodeAddress().getCity();
                    String district = result.getRegeocodeAddress().getDistrict();//天城区
                    // Only SpUtils is updated here; there is no callback, no database write, and
                    // nothing happens when no address comes back.
                    SpUtils.getInstance().putString(SpUtils.getInstance().START_PLACE_INFO, city + district);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }
}
