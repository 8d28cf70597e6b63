/*
 * Draws a recorded flight on an AMap map inside a Fragment. showAllPoints converts the record
 * through FlightRecordUtil into mLatLng and adds a grey full route with start and goal markers.
 * showFlightedPoints redraws a green flown-so-far line and a rotated plane marker, reusing the
 * overlays held in mFlightedPolyline and mPlaneMarker. The map view is created in onCreateView,
 * which must run before any drawing, and the fragment forwards its own lifecycle calls to that
 * view. The fragment is also the map's location source for a single fix of the user's position,
 * and it drives an in-layout panel that switches between normal and satellite map types.
 */
package com.evralix.flightrecord.playback.FragmentMap;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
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
import com.amap.api.maps.model.PolylineOptions;
import com.evralix.config.UavStaticVar;
import com.evralix.flightrecord.R;
import com.evralix.flightrecord.list.model.FlightRecordPoint;
import com.evralix.flightrecord.utils.FlightRecordUtil;
import com.evralix.util.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implementing IMapFragment lets playback code drive the map through showAllPoints and
 * showFlightedPoints; the other interfaces send map, location, marker and view callbacks back to
 * this one object.
 */
public class HomeGuideMapFragment extends Fragment implements AMap.OnMapLoadedListener,LocationSource, AMapLocationListener, AMap.OnMapClickListener, View.OnClickListener, AMap.OnMarkerClickListener , IMapFragment{
    /**
     * Shared instance handed out by getInstance; onDestroy clears it only while it still points at
     * this fragment, so a newer instance is not lost.
     */
    private static HomeGuideMapFragment recordGuideMapFragment;
    private View mapLayoutView;

    /**
     * Creates the instance on the first call and returns that same object until onDestroy clears
     * the field.
     */
    public static HomeGuideMapFragment getInstance() {
        if (recordGuideMapFragment == null) {
            recordGuideMapFragment = new HomeGuideMapFragment();
        }
        return recordGuideMapFragment;
    }

    private TextureMapView mMapView;
    private  AMap aMap;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        mapLayoutView=inflater.inflate(R.layout.fragment_flightrecord_guide, container,false);
        mMapView = (TextureMapView) mapLayoutView.findViewById(R.id.flight_path_map);
        // TextureMapView must get onCreate with the saved state before getMap is used; the later
        // lifecycle forwards depend on this call.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.setOnMarkerClickListener(this);
        // Order matters: initView must find the views before initAmapListener attaches click
        // listeners to them, and both init calls need aMap from above.
        initView();
        initAmap();
        initAmapListener();
        return mapLayoutView;
    }

    public View getMapView(){
        return mMapView;
    }

    public AMap getMap(){
        return aMap;
    }

    /**
     * 播放页面将所有点显示到地图上
     * @param allPoints
     */
    public void showAllPoints(List<FlightRecordPoint> allPoints) {
        // When the fragment is not attached, getResources inside drawRoute would throw and aMap
        // may not exist yet, so the call does nothing.
        if (!isAdded()) return;
        // The point list is replaced, not merged. initMarker reads index 0 and the last index, so
        // it returns early on an empty list.
        mLatLng = FlightRecordUtil.flightRecordsToAmapLatLngs(allPoints);
        // Each call adds a new grey line and new start and goal markers; earlier ones stay on the
        // map until CleanMap clears it.
        initWaypointList();
        initMarker();
    }

    /**
     * Green flown line and plane icon, created lazily by showFlightedPoints and then reused;
     * CleanMap and onDestroy set them to null so the next call rebuilds them.
     */
    private Polyline mFlightedPolyline;
    private Marker mPlaneMarker;

    /**
     * 显示飞行轨迹
     * @param points
     */
    public void showFlightedPoints(List<FlightRecordPoint> points){
        if (!isAdded()) return;
        // An empty conversion empties the green line instead of removing it and removes the plane
        // marker, so the next non-empty call reuses the same polyline.
        List<LatLng> latLngs = FlightRecordUtil.flightRecordsToAmapLatLngs(points);
        int size = points.size();
        if(latLngs == null || latLngs.size() == 0){
            if(mFlightedPolyline != null){
                mFlightedPolyline.setPoints(new ArrayList<LatLng>());
            }
            if(mPlaneMarker != null){
                mPlaneMarker.remove();
                mPlaneMarker = null;
            }
        }else{
            if(mFlightedPolyline == null){
                // The first non-empty call creates the green line; later calls only replace its
                // points, so one line remains however often progress updates.
                mFlightedPolyline = drawRoute(latLngs, getResources().getColor(R.color.record_pf_color_b4ff00));
            }else{
                mFlightedPolyline.setPoints(latLngs);
            }
            // The plane goes to the last converted point with the heading of the last record; for
            // three records both lists are read at index 2, so the conversion must give one LatLng
            // per record.
            showFlightPosition(latLngs.get(size - 1), points.get(size - 1).getPlaneAngle());
        }
    }

    /**
     * Creates the plane marker on first use and afterwards only moves it, so repeated calls never
     * stack icons.
     */
    public void showFlightPosition(LatLng latlng, float yaw){
        if(mPlaneMarker == null){
            mPlaneMarker =setMarker(latlng, BitmapDescriptorFactory.fromResource(R.drawable.icon_record_plane),null);
        }else{
            mPlaneMarker.setPosition(latlng);
        }
        // The sign is flipped before rotating: a yaw of 90 gives a marker rotate angle of -90.
        mPlaneMarker.setRotateAngle(-yaw);
    }

    private ImageView mMapChange;
    private ImageView  mIv_locationPlace;   //地图回到起飞点视图
    private LinearLayout mll_switch_maplayout;   //地图类型布局
    private LinearLayout mll_bg_maptype_normal;  //当前地图样子
    private LinearLayout mll_bg_maptype_satellite;  //当前地图样子
    private TextView mTv_mapstyle_normal,mTv_mapstyle_satellite;

    /**
     * Looks up the panel and button views in the inflated layout, so it must run after
     * mapLayoutView is set in onCreateView.
     */
    private void initView() {

        mMapChange = (ImageView)mapLayoutView.findViewById(R.id.iv_switch_map_icon);
        mIv_locationPlace = (ImageView) mapLayoutView.findViewById(R.id.iv_map_location_place);
        mll_switch_maplayout = (LinearLayout) mapLayoutView.findViewById(R.id.ll_switch_map_layout);
        mll_bg_maptype_normal = (LinearLayout)mapLayoutView.findViewById(R.id.ll_mapstyle_normal);
        mll_bg_maptype_satellite = (LinearLayout)mapLayoutView.findViewById(R.id.ll_mapstyle_satellite);

        mTv_mapstyle_normal =(TextView)mapLayoutView.findViewById(R.id.tv_mapstyle_normal_text);
        mTv_mapstyle_satellite = (TextView)mapLayoutView.findViewById(R.id.tv_mapstyle_satellite_text);
    }

    private UiSettings mUiSettings;//定义一个UiSettings对象

    private void initAmap() {
        mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        initUiSettings();
        // Every newly created view starts on the normal map type.
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        //定位的小图标 默认是蓝点 这里自定义
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.bluepoint));
        // Transparent stroke and fill hide the accuracy circle, leaving only the custom bluepoint
        // icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    private void initUiSettings() {
        //设置高德地图logo位置 左下方
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        //比例尺控件
        mUiSettings.setScaleControlsEnabled(true);
        //缩放控件
        mUiSettings.setZoomControlsEnabled(false);
        //指南针
        mUiSettings.setCompassEnabled(false);
        //滑动手势
        mUiSettings.setScrollGesturesEnabled(true);
        //缩放手势
        mUiSettings.setZoomGesturesEnabled(true);
    }

    /**
     * Set only from fixes with error code 0, and null until the first one arrives.
     */
    private LatLng currentPeopleLatlng;//当前APP用户的经纬度
    /**
     * Callback the map hands over in activate; passing a fix to it moves the my-location icon.
     * deactivate sets it back to null.
     */
    private OnLocationChangedListener mListener;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    private void initAmapListener() {
        aMap.setOnMapLoadedListener(this);// 设置地图加载的监听
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnMapClickListener(this); // 对amap添加单击地图事件监听器
        aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        // 是否允许显示位置小蓝点
        aMap.setMyLocationEnabled(true);
        // When the shared UavStaticVar flag is set, the map type is forced to normal and the flag
        // is reset to false.
        if (UavStaticVar.isMapType) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 地图模式修改为普通模式
            UavStaticVar.isMapType = false;
        }
        mMapChange.setOnClickListener(this);
        mIv_locationPlace.setOnClickListener(this);
        mll_bg_maptype_normal.setOnClickListener(this);
        mll_bg_maptype_satellite.setOnClickListener(this);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix is forwarded only while the map listener is set and the error code is 0; failed
        // fixes are dropped without any message.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);
                currentPeopleLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            }
        }
    }


    /**
     * 定位激活
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is replaced on every call, but a client is built only when none exists, so
        // after deactivate a fresh client is created.
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            // 设置返回地址信息
            mLocationOption.setNeedAddress(true);
            // 设置只定位一次
            mLocationOption.setOnceLocation(true);
            //设置强制刷新WIFI
            mLocationOption.setWifiActiveScan(true);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 1000 * 30 = 30000 ms, a 30-second interval.
            mLocationOption.setInterval(1000 * 30);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }


    /**
     * 切换地图类型弹窗
     */
    private void showMapTypeWindow() {
        // Toggles the panel between visible and gone, then highlights the active type with an
        // orange background and text and shows the other type in white text.
        if (mll_switch_maplayout.getVisibility() == View.GONE) {
            mll_switch_maplayout.setVisibility(View.VISIBLE);
        } else {
            mll_switch_maplayout.setVisibility(View.GONE);
        }

        // MAP_TYPE_NORMAL is a static constant, read here through the instance.
        if (aMap.MAP_TYPE_NORMAL == aMap.getMapType()) {
            mll_bg_maptype_normal.setBackgroundResource(R.color.record_pf_color_ffa030);
            mll_bg_maptype_satellite.setBackgroundResource(R.color.record_transparent);
            mTv_mapstyle_normal.setTextColor(getResources().getColor(R.color.record_pf_color_ffa030));
            mTv_mapstyle_satellite.setTextColor(getResources().getColor(R.color.record_pf_color_ffffff));
        } else {
            mll_bg_maptype_normal.setBackgroundResource(R.color.record_transparent);
            mll_bg_maptype_satellite.setBackgroundResource(R.color.record_pf_color_ffa030);
            mTv_mapstyle_normal.setTextColor(getResources().getColor(R.color.record_pf_color_ffffff));
            mTv_mapstyle_satellite.setTextColor(getResources().getColor(R.color.record_pf_color_ffa030));
        }
    }

    /**
     * Any view other than the normal option counts as satellite. The choice is saved under
     * SPUtils.MAPTYPE as 1 for normal or 2 for satellite, and the panel is then closed.
     */
    private void switchMapStyle(View view) {
        if (view.getId() == R.id.ll_mapstyle_normal) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            SPUtils.put(getActivity(), SPUtils.MAPTYPE, 1);
            mMapView.invalidate();
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            SPUtils.put(getActivity(), SPUtils.MAPTYPE, 2);
            mMapView.invalidate();
        }
        mll_switch_maplayout.setVisibility(View.GONE);
    }

    /**
     * 点击切换地图按钮  弹出窗口选择
     */
    private PopupWindow pop = null;

    /**
     * Inflates a new popup on every call and keeps it in pop so the button handlers can dismiss
     * it; unlike switchMapStyle, the choice is not written to preferences.
     */
    private void showMapTypePopWindow() {
        View popupWindow_view = LayoutInflater.from(getActivity()).inflate(R.layout.record_map_type_window, null);
        pop = new PopupWindow(popupWindow_view, (int) getResources().getDimension(R.dimen.record_pf_ui_size_254), (int) getResources().getDimension(R.dimen.record_pf_ui_size_154));
        // 点击外部可关闭
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // Setting a background drawable, together with outside touchable, lets taps outside the
        // popup and the back key close it.
        pop.setBackgroundDrawable(new BitmapDrawable());

        pop.showAtLocation(mMapChange, Gravity.TOP, getResources().getDimensionPixelOffset(R.dimen.record_pf_ui_size_120), getResources().getDimensionPixelOffset(R.dimen.record_pf_ui_size_1));
        ImageButton mbutton2d = (ImageButton) popupWindow_view.findViewById(R.id.button2d);
        ImageButton mbutton_satellite = (ImageButton) popupWindow_view.findViewById(R.id.button_satellite);
        normal_layout = (LinearLayout) popupWindow_view.findViewById(R.id.normal_layout);
        satellite_layout = (LinearLayout) popupWindow_view.findViewById(R.id.satellite_layout);
        
        // The current map type is marked with the progress-end colour and the other option left
        // transparent.
        if (aMap.MAP_TYPE_NORMAL == aMap.getMapType()) {
            normal_layout.setBackgroundResource(R.color.record_progress_end);
            satellite_layout.setBackgroundResource(R.color.record_transparent);
        } else {
            satellite_layout.setBackgroundResource(R.color.record_progress_end);
            normal_layout.setBackgroundResource(R.color.record_transparent);
        }
        //设置2D地图
        mbutton2d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                mMapView.invalidate();

                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
        //设置卫星图
        mbutton_satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                mMapView.invalidate();

                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
    }

    private LinearLayout normal_layout, satellite_layout;


    @Override
    public void deactivate() {
        // The client is stopped, destroyed and set to null so a later activate starts a new one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapLoaded() {
        // When the map finishes loading, the camera is centred on the route start at zoom 16; this
        // also covers routes set by showAllPoints before the load finished. With no points, the
        // camera stays where it is.
        if (mLatLng != null && !mLatLng.isEmpty() && mLatLng.size() > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 16));
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker click handling.
        return false;
    }

 
    /**
     * Route from the latest showAllPoints call, null until then; onMapLoaded and onClick read its
     * first point for camera moves.
     */
    private List<LatLng> mLatLng;

    /**
     * A line needs at least two points, so a single point only moves the camera.
     */
    private void initWaypointList() {
        if (mLatLng.size() > 1) {
            drawRoute(mLatLng, getResources().getColor(R.color.record_pf_color_c8c8c8));
        }
        if (mLatLng != null && mLatLng.size() > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 16));
        }
    }

    private void initMarker() {
        if (mLatLng == null || mLatLng.isEmpty()) {
            return;
        }
        // The Chinese start and goal drawables are used only when the default locale language is
        // exactly "zh"; every other language gets the English ones.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            setMarker(mLatLng.get(0), BitmapDescriptorFactory.fromResource(R.drawable.start_zh), null);
            setMarker(mLatLng.get(mLatLng.size() - 1), BitmapDescriptorFactory.fromResource(R.drawable.goal_zh), null);
        } else {
            setMarker(mLatLng.get(0), BitmapDescriptorFactory.fromResource(R.drawable.start_en), null);
            setMarker(mLatLng.get(mLatLng.size() - 1), BitmapDescriptorFactory.fromResource(R.drawable.goal_en), null);
        }
    }

    //marker 设置
    private Marker setMarker(LatLng latLng, BitmapDescriptor bitmapDescriptor, String title) {
        // Anchor 0.5, 0.5 centres the icon on the point, which is also the point the plane marker
        // rotates around; the snippet holds the text "lat,lng".
        return aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng).title(title).icon(bitmapDescriptor).snippet(latLng.latitude + "," + latLng.longitude).draggable(false));
    }

    //绘制轨迹
    private Polyline drawRoute(List<LatLng> latLngs, int color) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(latLngs);
        // Both the grey full route and the green flown route use zIndex 2 and the same width.
        polylineOptions.zIndex(2);
        polylineOptions.width(getResources().getDimension(R.dimen.record_pf_ui_size_8));
        polylineOptions.color(color);
        return aMap.addPolyline(polylineOptions);
    }

     

    @Override
    public void onResume() {
        // Each lifecycle forward calls the map view first and then the Fragment's own method.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
         mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    //销毁地图
    @Override
    public void onDestroy() {
        // The null check matters because mMapView is assigned only in onCreateView.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Dropping the map and overlay references after the view is destroyed keeps later calls
        // from reusing overlays of a dead map.
        aMap = null;
        mPlaneMarker = null;
        mFlightedPolyline = null;
        if (recordGuideMapFragment == this) {
            recordGuideMapFragment = null;
        }
        super.onDestroy();
   }

    /**
     * Removes all overlays and drops the mPlaneMarker and mFlightedPolyline references, so a
     * later showFlightedPoints rebuilds them.
     */
    public void CleanMap() {
        // This also removes the grey route and the start and goal markers; mLatLng is kept, so the
        // location button still targets the old start.
        aMap.clear();
        mPlaneMarker = null;
        mFlightedPolyline = null;
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the four views registered in initAmapListener and ignores any other
        // id.
        int i = v.getId();
        if (i == R.id.iv_switch_map_icon) {
            showMapTypeWindow();

        } else if (i == R.id.ll_mapstyle_normal) {
            switchMapStyle(v);

        } else if (i == R.id.ll_mapstyle_satellite) {
            switchMapStyle(v);

        } else if (i == R.id.iv_map_location_place) {
            if (mLatLng != null && mLatLng.size() > 0) {
                // Zooms to 17 on the first route point, one step closer than the zoom of 16 used
                // when loading.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 17));
            }

        }
    }
}
