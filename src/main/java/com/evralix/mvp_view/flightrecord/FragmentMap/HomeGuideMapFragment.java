/*
 * Shows a recorded flight path on an AMap map inside a fragment, with one shared instance handed
 * out by getInstance. Waypoint JSON arrives as a TransferFlightdataEvent on EventBus. It is parsed
 * into a list of coordinates, drawn as line segments between neighbouring points, marked with
 * locale-specific start and goal icons, and the camera is centred on the first point. The map type
 * comes from a saved preference and can be switched from a popup that saves the new choice. The
 * fragment also acts as the map's location source, feeding a single location fix to the map's
 * my-location layer.
 */
package com.evralix.mvp_view.flightrecord.FragmentMap;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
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
import com.amap.api.maps.model.PolylineOptions;
import com.evralix.config.UavStaticVar;
import com.evralix.event.TransferFlightdataEvent;
import com.evralix.mvp_view.flightrecord.ListSpinJson;
import com.evralix.mvp_view.flightrecord.SpUtils;
import com.evralix.pro2.R;
import com.evralix.util.logs.BBLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.Locale;

/**
 * 航迹图
 */
public class HomeGuideMapFragment extends Fragment implements AMap.OnMapLoadedListener,LocationSource, AMapLocationListener,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener {


    private View mapLayoutView;
    private TextureMapView mMapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener mListener;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private UiSettings mUiSettings;
    private Button mMapChange;
    private ImageView mIv_locationPlace;
    private PopupWindow pop = null;
    /**
     * Waypoints of the current track, replaced on each accepted event and read by the camera and
     * location-button handlers; stays null until the first event arrives.
     */
    private List<LatLng> mLatLng;
    /**
     * Written by each successful location fix with that fix's latitude and longitude.
     */
    private LatLng currentPeopleLatlng;
    private LinearLayout normal_layout,satellite_layout;
    /**
     * Shared instance returned by getInstance; onDestroy clears it only when it still points at
     * the destroyed fragment.
     */
    private static HomeGuideMapFragment recordGuideMapFragment;

    /**
     * Lazily creates the shared fragment on first call and returns the same object afterwards,
     * until onDestroy resets it.
     */
    public static HomeGuideMapFragment getInstance() {
        if (recordGuideMapFragment == null) {
            recordGuideMapFragment = new HomeGuideMapFragment();
        }
        return recordGuideMapFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapLayoutView = inflater.inflate(R.layout.fragment_flightrecord_guide_map, container, false);
        mMapView = (TextureMapView) mapLayoutView.findViewById(R.id.flightPathmap);
        // The map view must receive the fragment's lifecycle calls (create, resume, pause, save,
        // destroy) for the map to work; the later overrides forward them.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.setOnMarkerClickListener(this);
        // Registration happens here in onCreateView while unregister is in onDestroy; the check
        // keeps a second onCreateView before onDestroy from registering this fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initAmap();
        initAmapListener();
        return mapLayoutView;
    }

    //json经纬数据添加到航点表里面
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getJsonData(TransferFlightdataEvent routePlanningEvent) {
        // Delivered on the thread that posted the event, so the map calls below run on the
        // poster's thread.
        String jsondata = routePlanningEvent.getJsonData();
        BBLog.LogE("getJsonData",jsondata);
        // Both an empty string and the literal text "null" are ignored, leaving any existing
        // drawing untouched.
        if (!TextUtils.isEmpty(jsondata) && !jsondata.equals("null")) {
            // Lines are drawn first and markers second, so the start and goal icons are added
            // after the route lines. Each event adds to what is already on the map; CleanMap
            // removes everything.
            initWaypointList(jsondata);
            initMarker();
        }
    }


    private void initView() {
        mMapChange =  mapLayoutView.findViewById(R.id.fligt_mapchange);
        mIv_locationPlace = mapLayoutView.findViewById(R.id.iv_map_location_place);
    }

    /**
     * 初始化航迹点
     */
    private void initWaypointList(String jsondata) {
        //解析json
        mLatLng = new ListSpinJson().AmapjsonOrlist(jsondata);
        // A track of n points produces n-1 segments. For example, 4 points give the pairs (0,1),
        // (1,2) and (2,3); a single point draws no line.
        int size = mLatLng.size();
        if (size > 1) {
            //依次连接相邻的航点
            for (int j = 1; j < mLatLng.size(); j++) {
                drawRoute(mLatLng.get(j - 1), mLatLng.get(j));
            }
        }
        //镜头移到第一个航点
        if (mLatLng != null && mLatLng.size() > 0) {
            // Zoom level 16 here and in onMapLoaded; the location button uses 17.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 16));
        }
    }

    /**
     * Does nothing when mLatLng is empty; with a single point the start and goal markers
     * are placed on the same position.
     */
    private void initMarker() {
        BBLog.LogE("initMarker","经过了~~~~");
        if (mLatLng == null || mLatLng.isEmpty()) {
            return;
        }
        // Only the language code is compared, so any Chinese locale gets the Chinese start and
        // goal icons and every other language gets the English ones.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            //起始
            setMarker(mLatLng.get(0), BitmapDescriptorFactory.fromResource(R.drawable.start_zh), null);
            //目标
            setMarker(mLatLng.get(mLatLng.size()-1), BitmapDescriptorFactory.fromResource(R.drawable.goal_zh), null);
        }else {
            setMarker(mLatLng.get(0), BitmapDescriptorFactory.fromResource(R.drawable.start_en), null);
            //目标
            setMarker(mLatLng.get(mLatLng.size()-1), BitmapDescriptorFactory.fromResource(R.drawable.goal_en), null);
        }
    }

    private void setMarker(LatLng position, BitmapDescriptor bitmapDescriptor, String TitleInfo) {
        // Anchor (0.5, 0.5) centres the icon on the coordinate. The snippet holds
        // "latitude,longitude" built from the position's doubles.
        aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(position)
                .title(TitleInfo)
                .icon(bitmapDescriptor)
                .snippet(position.latitude + "," + position.longitude).draggable(false));
    }

    // 根据点绘制航线
    private void drawRoute(LatLng latLng, LatLng latLng2) {
        // Each call adds a separate two-point polyline; its width is the dimension resource in
        // pixels.
        aMap.addPolyline(new PolylineOptions().
                add(latLng, latLng2).
                width(getResources().getDimension(R.dimen.pf_ui_size_12)).
                color(getResources().getColor(R.color.pf_color_9cccee)));
    }

    private void initAmap() {
        mUiSettings = aMap.getUiSettings();
        initUiSettings();
        // Start with the normal map; initAmapListener later replaces this with the saved or forced
        // map type.
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // 定位
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.bluepoint));
        // Fully transparent stroke and fill hide the accuracy circle, leaving only the bluepoint
        // icon visible at the user's position.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
    }

    private void initUiSettings() {
        // Zero is passed straight through as the logo position value.
        mUiSettings.setLogoPosition(0);//地图logo位置
        mUiSettings.setScaleControlsEnabled(true);//地图比例尺
        mUiSettings.setZoomControlsEnabled(false);//地图上显示缩放按钮
        mUiSettings.setCompassEnabled(false);//是否显示指南针
        mUiSettings.setScrollGesturesEnabled(true);//地图是否可以拖动
        mUiSettings.setZoomGesturesEnabled(true);//地图是否可以手势缩放
    }

    private void initAmapListener() {
        aMap.setOnMapLoadedListener(this);
        // Registering this fragment as location source makes the map call activate when the
        // my-location layer is enabled two lines below.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnMapClickListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        // Saved preference: 1 means normal and 2 means satellite; -1 is returned when nothing was
        // saved.
        int anInt = SpUtils.getInstance().getInt(SpUtils.getInstance().MAPTYPE, -1);
        // A raised UavStaticVar.isMapType flag forces the normal map once and is cleared so the
        // next creation uses the preference. Otherwise 2 gives satellite, and 1, -1 or any other
        // value gives normal.
        if (UavStaticVar.isMapType) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            UavStaticVar.isMapType = false;
        }else {
            if (anInt == 1) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }else {
                aMap.setMapType(anInt == 2 ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL);
            }
        }
        mMapChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapTypePopWindow();
            }
        });
        mIv_locationPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centres on the first waypoint of the flight track, not on the user's location;
                // does nothing until a track has been loaded.
                if (mLatLng != null && mLatLng.size() > 0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 17));
                }
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            // Only fixes with error code 0 are passed to the map's listener, which moves the blue
            // dot, and stored.
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                currentPeopleLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built only while none exists; deactivate sets it back to null so a later
        // activate builds a fresh one.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setNeedAddress(true);// 是否返回地址信息（默认返回地址信息）
            // Requests a single fix, so onLocationChanged is expected once per started client.
            mLocationOption.setOnceLocation(true);// 设置是否只定位一次,默认为false
            mLocationOption.setWifiActiveScan(true);// 设置是否强制刷新WIFI，默认为强制刷新
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(30 * 1000);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    private void showMapTypePopWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.map_type_window, null);
        // A new popup and view are inflated each time the map-type button is pressed; its size
        // comes from dimension resources.
        pop = new PopupWindow(view, (int) getResources().getDimension(R.dimen.pf_ui_size_254), (int) getResources().getDimension(R.dimen.pf_ui_size_154));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // The background drawable, together with focusable and outside-touchable, lets a tap
        // outside the popup close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(mMapChange, Gravity.BOTTOM, getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_120), getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_1));
        ImageButton btn2d = view.findViewById(R.id.button2d);
        ImageButton btnSatellite = view.findViewById(R.id.button_satellite);
        normal_layout = view.findViewById(R.id.normal_layout);
        satellite_layout = view.findViewById(R.id.satellite_layout);

        // Highlights the normal row when the map reports type 1, otherwise the satellite row.
        if (1 == aMap.getMapType()) {
            normal_layout.setBackgroundResource(R.color.progress_end);
            satellite_layout.setBackgroundResource(R.color.transparent);
        } else {
            satellite_layout.setBackgroundResource(R.color.progress_end);
            normal_layout.setBackgroundResource(R.color.transparent);
        }

        btn2d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                // Saves 1 so the next creation of this fragment reopens the normal map; the
                // satellite button below saves 2.
                SpUtils.getInstance().putInt(SpUtils.getInstance().MAPTYPE, 1);
                mMapView.invalidate();
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
        btnSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                SpUtils.getInstance().putInt(SpUtils.getInstance().MAPTYPE, 2);
                mMapView.invalidate();
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
    }

    @Override
    public void deactivate() {
        // Clearing the listener first stops onLocationChanged from forwarding further fixes. The
        // client is then stopped and destroyed.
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
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapLoaded() {
        // Covers waypoints that were parsed before the map finished loading by centring on the
        // first point again.
        if (mLatLng != null && mLatLng.size() > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 16));
        }
    }

    @Override
    public void onResume() {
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
    @Override
    public void onDestroy() {
        // Paired with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // After this, any call that uses aMap, such as CleanMap or a late event, would find it
        // null.
        aMap = null;
        // The identity check keeps a newer shared instance from being dropped when an older
        // fragment is destroyed.
        if (recordGuideMapFragment == this) {
            recordGuideMapFragment = null;
        }
        super.onDestroy();
    }

    public void CleanMap() {
        // Removes all markers and polylines added by earlier events, so the next event draws a
        // track on an empty map.
        aMap.clear();;
    }

}
