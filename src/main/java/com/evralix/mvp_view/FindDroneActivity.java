/*
 * Helps find a lost drone on an AMap map. The drone's last position is read from SPUtils as
 * "lat;lng", converted with GPSTranslateGuide.transform2Mars and shown as a marker with six icons.
 * The activity is its own LocationSource: when the map turns location on, it runs a repeating
 * high-accuracy AMapLocationClient. On each good fix it stores the phone position, moves the
 * camera there once, and redraws a dotted line to the drone when the drone is within 100 km.
 * Accelerometer and magnetometer readings give a compass heading, used at most every 500 ms to
 * turn the phone's marker. onCreate needs mMapView, mPop, indicator_list and dronePosition to be
 * set by findViews and initViews before super.onCreate returns.
 */
package com.evralix.mvp_view;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.flightRouteplan.GuideMapMarkerTool;
import com.evralix.flightrecord.utils.GPSTranslateGuide;
import com.evralix.pro2.R;
import com.evralix.util.SPUtils;
import com.evralix.views.FindDronePopWindow;

import java.util.ArrayList;

/**
 *<p>寻找飞机</p>
 */
public class FindDroneActivity extends BaseActivity implements AMap.OnMapLoadedListener, LocationSource,
        AMap.OnMapClickListener, AMapLocationListener,AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,View.OnClickListener,FindDronePopWindow.OnItemClickListener {

    private TextureMapView mMapView;
    private AMap aMap;
    /**
     * Set in activate and cleared in deactivate; fixes reach the map's blue-dot layer only while
     * it is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * The six indicator frames are passed together to MarkerOptions.icons for the drone marker.
     */
    private ArrayList<BitmapDescriptor> indicator_list;
    private Marker mPlaneMarker;
    private GuideMapMarkerTool mapMarkerTool;
    private Polyline polyline;
    /**
     * Null when no position was saved or the stored latitude is -1; every drone-related step
     * checks for this.
     */
    private LatLng dronePosition = null;
    /**
     * Stays null until the first fix with error code 0.
     */
    private LatLng currentphonePosition =null;
    private MyLocationStyle myLocationStyle;
    private ImageView iv_locate;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private FindDronePopWindow mPop;
    private SensorManager sensorManager;
    private Sensor acc_sensor,mag_sensor;

    @Override
    public void findViews() {
        mMapView = (TextureMapView) findViewById(R.id.guide_map_view);
        iv_locate = (ImageView) findViewById(R.id.iv_locate);

    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.find_drone));
        // Read before onCreate's own body runs, because initAmapListener and addPlaneMarker use it
        // there.
        dronePosition =getLastDronePosition();
        mPop = new FindDronePopWindow(this);
        mPop.setOnItemClickListener(this);

        indicator_list = new ArrayList<>();
        indicator_list.add(BitmapDescriptorFactory.fromResource(R.drawable.find_drone_indicator_1));
        indicator_list.add(BitmapDescriptorFactory.fromResource(R.drawable.find_drone_indicator_2));
        indicator_list.add(BitmapDescriptorFactory.fromResource(R.drawable.find_drone_indicator_3));
        indicator_list.add(BitmapDescriptorFactory.fromResource(R.drawable.find_drone_indicator_4));
        indicator_list.add(BitmapDescriptorFactory.fromResource(R.drawable.find_drone_indicator_5));
        indicator_list.add(BitmapDescriptorFactory.fromResource(R.drawable.find_drone_indicator_6));

    }

    @Override
    public void initLisenter() {
        iv_locate.setOnClickListener(this);

        // Both sensors feed one listener at SENSOR_DELAY_GAME, and onDestroy unregisters it.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        acc_sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mag_sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(MySensor_listener,
                acc_sensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(MySensor_listener,
                mag_sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAmap must come first, since initAmapListener and addPlaneMarker both use aMap, which
        // it obtains.
        initAmap(savedInstanceState);
        initAmapListener();
        addPlaneMarker(dronePosition);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    private void initAmap(Bundle savedInstanceState){
        // AMap needs the view's onCreate before getMap; onResume, onPause and onDestroy forward
        // the other lifecycle calls to the map view.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        myLocationStyle = new MyLocationStyle();
        initMyLocationStyle();
        initUiSettings();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
        mMapView.onPause();
    }
    @Override
    public void onDestroy(){
        // The sensor listener is removed before the map view is destroyed, so no heading update
        // reaches a dead map.
        if (sensorManager != null) {
            sensorManager.unregisterListener(MySensor_listener);
        }
        super.onDestroy();
        mMapView.onDestroy();
    }
    private void initMyLocationStyle(){
        // Fixes come every 1000 ms. The transparent stroke and fill and zero stroke width hide the
        // accuracy circle, and showMyLocation(false) hides the built-in dot; the phone's marker is
        // drawn through mapMarkerTool.addCurrentPoint in the sensor listener.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.interval(1000);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.current_point));
        myLocationStyle.strokeColor(Color.argb(0,0,0,0));
        myLocationStyle.radiusFillColor(Color.argb(0,0,0,0));
        myLocationStyle.strokeWidth(0f);
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
    }
    /**
     * 初始化控件设置信息
     */
    private void initUiSettings() {
        mUiSettings= aMap.getUiSettings();
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);// 设置logo位置
        mUiSettings.setScaleControlsEnabled(true); // 设置缩放比例是否显示，true为显示
        mUiSettings.setZoomControlsEnabled(false);// 设置＋－缩放按钮是否显示，默认为显示
        mUiSettings.setCompassEnabled(false); // 设置是否显示指南针
        mUiSettings.setScrollGesturesEnabled(true); // 设置地图是否可以手势移动，默认true
        mUiSettings.setZoomGesturesEnabled(true); // 设置地图缩放手势是否可用，默认true
        mUiSettings.setMyLocationButtonEnabled(false); // 设置是否显示定位按钮
        mUiSettings.setRotateGesturesEnabled(false);//控制是否能用手势旋转地图
        mUiSettings.setTiltGesturesEnabled(false);//控制是否能用手势倾斜地图

    }
    /**
     * 初始化监听器设置信息
     */
    private void initAmapListener() {
        aMap.setOnMapLoadedListener(this);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnMapClickListener(this);
        // The camera starts on the drone at zoom 14. The first good fix still moves it to the
        // phone at zoom 15, because isMovetoCurLocation starts false.
        if(dronePosition!=null ){
            mPop.setLostPosition(dronePosition);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    dronePosition,14));
        }
        //控制显示定位
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // The null check means a second activate call while the client is running does not create
        // another client.
        if (mLocationClient == null) {
            //初始化定位
            mLocationClient = new AMapLocationClient(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息（默认返回地址信息）
            mLocationOption.setNeedAddress(true);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(false);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // The client is stopped, destroyed and nulled, so a later activate builds a fresh one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * 定位监听
     *
     * @param amapLocation location
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            // AMap uses error code 0 for a good fix; other fixes are ignored.
            if (amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统箭头（定位成功回调）
                currentphonePosition= new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());

                // The flag makes the camera follow only the first fix, so later fixes do not undo
                // the user's panning.
                if(!isMovetoCurLocation){
                    isMovetoCurLocation =true;
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(currentphonePosition,15);
                    aMap.moveCamera(update);
                }

                // calculateLineDistance returns metres, so 100000 is 100 km; beyond that the drone
                // marker is removed and no line is drawn.
                if(AMapUtils.calculateLineDistance(currentphonePosition,dronePosition)>100000 ){
                    // 距离大于100 km不显示
                    if(mPlaneMarker!=null){
                        mPlaneMarker.remove();
                    }

                }else{
                        // On each fix the old dotted line is removed and a new one drawn.
                        // mapMarkerTool is created the first time here or in the sensor listener,
                        // whichever runs first, and both share it.
                        if(dronePosition!=null && currentphonePosition!=null){
                            // 绘制 虚线 连接线
                            if(polyline!=null){
                                polyline.remove();
                                polyline = mapMarkerTool.addPolyDottedLine(dronePosition,currentphonePosition);
                            }else{
                                mapMarkerTool=  new GuideMapMarkerTool(aMap);
                                polyline = mapMarkerTool.addPolyDottedLine(dronePosition,currentphonePosition);
                            }
                        }

                }

            }
        }
    }
    /**
     * Null positions are ignored. Any earlier marker is removed, so at most one drone marker
     * exists. The "drone" title is what onMarkerClick checks for, and the info window opens at
     * once, shifted 37 pixels left.
     */
    public void  addPlaneMarker(LatLng position){
        if(position==null){
            return;
        }

        if(mPlaneMarker!=null){
            mPlaneMarker.remove();
        }

        MarkerOptions planeMarkerOption = new MarkerOptions();
        planeMarkerOption.anchor(0.5f, 0.5f);//设置此 anchor 点为图标的中心点
        planeMarkerOption.title("drone");
        planeMarkerOption.setInfoWindowOffset(-37,0);//InfoWindow 横向偏移
        planeMarkerOption.position(position);
        planeMarkerOption.icons(indicator_list);

        mPlaneMarker = aMap.addMarker(planeMarkerOption);
        mPlaneMarker.showInfoWindow();
    }
    /**
     * The stored text is "lat;lng", for example "22.5;113.9" gives LatLng(22.5,113.9) before the
     * transform2Mars conversion. A latitude of -1 means no position, and non-numeric parts make
     * Double.valueOf throw NumberFormatException.
     */
    private LatLng getLastDronePosition(){
        String str = SPUtils.getString(this, "LAST_DRONE_POSITION");
        LatLng latLng = null;
        if(str!=null && str.length()>0){
            String [] names = str.split(";");
            if(Double.valueOf(names[0])!=-1){
                latLng = new LatLng(Double.valueOf(names[0]),Double.valueOf(names[1]));
            }
        }
        if(latLng!=null)
            return GPSTranslateGuide.transform2Mars(latLng.latitude,latLng.longitude);
        return null;
    }
    /**
     * Set on the first good fix and never cleared, so the camera moves to the phone only once.
     */
    public boolean isMovetoCurLocation =false;

    /**
     * The minimum gap, in milliseconds, between heading updates sent to the map.
     */
    private final long TIME_SENSOR=500;
    private long lastTime;

    /**
     * Filled by getOrientation with azimuth, pitch and roll in radians; only the azimuth in
     * values[0] is used.
     */
    float[] values = new float[3];
    /**
     * accValues starts null while magValues starts as a zero array, so the null check below only
     * waits for the first accelerometer event.
     */
    private float[] accValues;
    float[] magValues = new float[3];
    float[] rotationMatrix = new float[9];

    private SensorEventListener MySensor_listener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
                // The readings are cloned because SensorEvent.values can be reused by the system
                // for later events.
                accValues = event.values.clone();
            }else if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
                magValues = event.values.clone();
            }
            if(accValues==null || magValues==null){
                return;
            }
            // A rotation matrix is built from gravity and the magnetic field, and the orientation
            // angles are taken from it.
            SensorManager.getRotationMatrix(rotationMatrix, null, accValues, magValues);
            SensorManager.getOrientation(rotationMatrix, values);


            // The orientation math runs on every event, but the map is updated at most every 500
            // ms; lastTime starts at 0, so the first pass goes through.
            if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
                return;
            }

            if (mapMarkerTool == null)
                mapMarkerTool = new GuideMapMarkerTool(aMap);
            if (null != mapMarkerTool){
                // 按手机朝向更新当前位置标记
                mapMarkerTool.addCurrentPoint(currentphonePosition,-(float)Math.toDegrees(values[0]));
                lastTime = System.currentTimeMillis();
            }

        }

    };
    /**
     * 自定义的Marker点击事件
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only the drone marker opens the pop window. Returning false keeps AMap's default
        // marker-click handling as well.
        if(marker.getTitle().equals("drone")){
            marker.showInfoWindow();
            mPop.showAtLocation((View) findViewById(R.id.guide_map_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        }
        return false;
    }
    /**
     * 为infoWindow增加背景色和框
     *
     * @param marker
     *            点击时候的标记。
     * @return view 设置好边框颜色和背景色之后的infoWindow 视图
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // The window shows the time since LAST_DRONE_TIME. If that value is 0 or lies in the
        // future, the layout's default text is kept.
        View infoWindow = getLayoutInflater().inflate(
                    R.layout.infowindow_find_drone, null);
        TextView tv_lost_time = (TextView) infoWindow.findViewById(R.id.tv_lost_time);
        long time = SPUtils.getLong(this,"LAST_DRONE_TIME");
        long currentTime = System.currentTimeMillis();
        if(time!=0 && time<currentTime){
            long resultTime = currentTime - time;
            tv_lost_time.setText(formatTime(resultTime));
        }
        return infoWindow;
    }

    /**
     * 当infoWindow不需要改变的时候调用此方法
     * @param marker
     * @return view
     */
    @Override
    public View getInfoContents(Marker marker) {
        // AMap uses this only when getInfoWindow returns null, and getInfoWindow here always
        // returns a view.
        return null;
    }

    /**
     * The button prefers the drone (zoom 14), then the phone (zoom 16), and shows a message when
     * neither position is known.
     */
    private void locate(){
        if(dronePosition!=null){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    dronePosition,14));
        }else if(currentphonePosition!=null){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    currentphonePosition,16));
        }else{
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
        }

    }
    /**
     * Only the largest nonzero unit is shown. 90,061,000 ms (1 day, 1 h, 1 min, 1 s) gives "1 "
     * plus the day label, and 3,725,000 ms gives "1 " plus the hour label. Anything under 1000 ms
     * is shown as 1 second, never 0. The day length, 86,400,000 ms, still fits in an Integer.
     */
    public  String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        StringBuffer sb = new StringBuffer();
        if(day > 0) {
            return sb.append(day+" "+getResources().getString(R.string.find_drone_time_day)).toString();
        } else if(hour > 0) {
            return sb.append(hour+" "+getResources().getString(R.string.find_drone_time_hour)).toString();
        } else if(minute > 0) {
            return sb.append(minute+" "+getResources().getString(R.string.find_drone_time_minute)).toString();
        } else if(second > 0) {
            return sb.append(second+" "+getResources().getString(R.string.find_drone_time_second)).toString();
        }else{

            return sb.append("1"+" "+getResources().getString(R.string.find_drone_time_second)).toString();
        }

    }
    @Override
    public void onClick(View view) {
        // Only the locate button is handled; other ids do nothing.
        switch (view.getId ()){
            case R.id.iv_locate:
                locate();
                break;


        }
    }

    /**
     * Required by OnMapLoadedListener; nothing happens when the map finishes loading.
     */
    @Override
    public void onMapLoaded() {

    }

    /**
     * Required by OnMapClickListener; taps on the map are ignored.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_find_drone;
    }

    /**
     * Required by FindDronePopWindow.OnItemClickListener; item clicks in the pop window do nothing
     * here.
     */
    @Override
    public void setOnItemClick(View view) {

    }
}
