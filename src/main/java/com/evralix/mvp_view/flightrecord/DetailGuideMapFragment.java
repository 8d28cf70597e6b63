/*
 * Shows a flight record's waypoint route on an AMap map and lets the user switch between the
 * normal and satellite map types. When attached, the fragment takes the waypoint JSON from its
 * host activity. onCreateView then builds the map, parses that JSON into a list of coordinates and
 * draws a line for each pair of neighbouring waypoints. It also places start and goal markers and
 * centres the camera on the first waypoint. The class is its own LocationSource, so turning on the
 * my-location layer makes the map call activate(), which starts a one-shot location request whose
 * result feeds back through onLocationChanged.
 */
package com.evralix.mvp_view.flightrecord;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.amap.api.maps.model.PolylineOptions;
import com.evralix.pro2.R;
import com.evralix.util.logs.BBLog;

import java.util.List;
import java.util.Locale;

/**
 * 航点地图
 */
public class DetailGuideMapFragment extends Fragment implements AMap.OnMapLoadedListener,
        LocationSource, AMapLocationListener
        , AMap.OnMapClickListener
        , AMap.OnMarkerClickListener {
    /**
     * Shared instance handed out by getInstance and cleared in onDestroy only when it still points
     * at the fragment being destroyed.
     */
    private static DetailGuideMapFragment recordGuideMapFragment;
    private TextureMapView mMapView;
    private AMap aMap;
    /**
     * Map-supplied sink for location fixes; set in activate and nulled in deactivate, so fixes
     * arriving after deactivation are dropped by the null check in onLocationChanged.
     */
    private LocationSource.OnLocationChangedListener mListener;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private LatLng currentPeopleLatlng;
    private UiSettings mUiSettings;

    private Button mMapChange;

    private PopupWindow pop = null;
    private LinearLayout normal_layout;
    private LinearLayout satellite_layout;

    private View mapLayoutView;
    private ImageView mIv_locationPlace;
    /**
     * Parsed waypoints, null until initWaypointList runs and possibly null or empty afterwards,
     * which is why every reader checks both.
     */
    private List<LatLng> mLatLng;
    /**
     * 航点json数据
     */
    private String json;

    /**
     * Returns one shared static instance, created lazily and not thread-safe; the same fragment
     * object is handed out until onDestroy clears it.
     */
    public static DetailGuideMapFragment getInstance() {
        if (recordGuideMapFragment == null) {
            recordGuideMapFragment = new DetailGuideMapFragment();
        }
        return recordGuideMapFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the framework adds the returned
        // view to the container itself.
        mapLayoutView = inflater.inflate(R.layout.fragment_flightrecord_guide_map, container,
                false);
        mMapView = (TextureMapView) mapLayoutView.findViewById(R.id.flightPathmap);
        // The TextureMapView must receive onCreate before getMap is called; the later lifecycle
        // overrides forward onResume, onPause, onSaveInstanceState and onDestroy to it in the same
        // way.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.setOnMarkerClickListener(this);
        // initView must run before initAmapListener, which attaches click listeners to the buttons
        // it looks up.
        initView();
        initAmap();
        initAmapListener();
        // json was set in onAttach, which runs before onCreateView; the literal text "null" and an
        // empty string both mean there are no waypoints, so the map is shown without a route or
        // markers.
        if (!json.equals("null") && !json.isEmpty()) {
            initWaypointList();
            // initMarker reads mLatLng.get(0) without a size check, so it runs only for a parsed
            // list that is non-null and non-empty; a single waypoint gets both the start and the
            // goal marker on the same spot.
            if (mLatLng != null && !mLatLng.isEmpty()) {
                initMarker();
            }
        }
        BBLog.LogE("DetailGuideMapFragment", "11");
        return mapLayoutView;
    }

    private void initView() {
        mMapChange = (Button) mapLayoutView.findViewById(R.id.fligt_mapchange);
        mIv_locationPlace = (ImageView) mapLayoutView.findViewById(R.id.iv_map_location_place);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BBLog.LogE("DetailGuideMapFragment", "11");
        // The host must be a FlightRecordDetailActivity, because the cast fails for any other
        // activity.
        json = ((FlightRecordDetailActivity) activity).getMapWakePoint();
    }

    /**
     * 初始化航点 并画图
     */
    private void initWaypointList() {
        // Parsing goes through ListSpinJson; the result may be null, and both blocks below guard
        // against that.
        mLatLng = new ListSpinJson().AmapjsonOrlist(json);

        // 判定 航点列表如果大于 1 个
        if (mLatLng != null && mLatLng.size() > 1) {
            // One two-point polyline is added per consecutive pair, so n waypoints give n-1
            // segments; for example, 4 points give the segments 0-1, 1-2 and 2-3, and a single
            // point draws nothing.
            for (int i = 1; i < mLatLng.size(); i++) {
                // 则绘制 航点之间的连线
                drawRoute(mLatLng.get(i - 1), mLatLng.get(i));
            }

        }

        // 地图 移动摄影机到 第一个 航点
        if (mLatLng != null) {
            if (mLatLng.size() > 0) {
                    // Zoom 16 is the initial framing; onMapLoaded repeats this same move once the
                    // map has finished loading.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0),
                            16));
            }
        }
    }

    /**
     * 根据本地化 进行设立 对应地图上 ，开始，结束 marker
     */
    private void initMarker() {
        // getLanguage returns only the language part of the locale, so both zh_CN and zh_TW select
        // the Chinese start and goal images, and every other language uses the English ones.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            setMarker(mLatLng.get(0), BitmapDescriptorFactory.fromResource(R.drawable.start_zh), null);
            setMarker(mLatLng.get(mLatLng.size() - 1),
                    BitmapDescriptorFactory.fromResource(R.drawable.goal_zh), null);
        } else {
            setMarker(mLatLng.get(0), BitmapDescriptorFactory.fromResource(R.drawable.start_en), null);
            setMarker(mLatLng.get(mLatLng.size() - 1),
                    BitmapDescriptorFactory.fromResource(R.drawable.goal_en), null);
        }
    }

    /**
     * @param latLng      lag 坐标经纬度
     * @param descriptor  需设置的 标志位
     * @param contentInfo 应该 是 显示的对应的航点内容信息
     */
    private void setMarker(LatLng latLng, BitmapDescriptor descriptor, String contentInfo) {
        // An anchor of (0.5, 0.5) centres the icon on the coordinate rather than hanging it from
        // its bottom edge. The snippet is the joined coordinates, for example "22.5,113.9", and
        // both callers pass a null title.
        aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(latLng)
                .title(contentInfo)
                .icon(descriptor)
                .snippet(latLng.latitude + "," + latLng.longitude).draggable(false));
    }


    /**
     * 绘制折现图
     *
     * @param start 起始的航点
     * @param end   末航点
     */
    private void drawRoute(LatLng start, LatLng end) {
        // Width and colour come from dimension and colour resources, so every segment looks the
        // same.
        aMap.addPolyline(new PolylineOptions()
                .add(start, end)
                .width(getResources().getDimension(R.dimen.pf_ui_size_12))
                .color(getResources().getColor(R.color.pf_color_9cccee)));
    }

    private void initAmap() {
        mUiSettings = aMap.getUiSettings();
        //隐藏缩放按钮
        initUiSettings();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.bluepoint));
        // The accuracy circle gets a fully transparent stroke and fill, so only the bluepoint icon
        // marks the user's position.
        final int entirelyTransparent = Color.argb(0, 0, 0, 0);
        myLocationStyle.strokeColor(entirelyTransparent);//设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(entirelyTransparent);//设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.strokeWidth(1.0f);//设置定位蓝点精度圆圈的边框宽度的方法。
        aMap.setMyLocationStyle(myLocationStyle);
    }


    /**
     * 初始化
     */
    private void initUiSettings() {
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);//设置logo
        mUiSettings.setScaleControlsEnabled(true);//控制比例尺控件是否显示
        mUiSettings.setZoomControlsEnabled(false);//控制缩放按钮是否显示 缩放按钮
        mUiSettings.setCompassEnabled(false);//控制指南针图标是否显示
        mUiSettings.setScrollGesturesEnabled(true);//控制地图是否可以由用户使用手势滚动
        mUiSettings.setZoomGesturesEnabled(true);//控制地图是否可以由用户使用手势缩放
    }



    private void initAmapListener() {
        aMap.setOnMapLoadedListener(this);
        // Registering this fragment as the location source and then enabling my-location is what
        // causes the map to call activate() and later deactivate().
        aMap.setLocationSource(this);
        aMap.setOnMapClickListener(this);
        // The built-in location button is hidden; mIv_locationPlace below replaces it and jumps to
        // the first waypoint instead of the user's position.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置定位图片是否显示
        aMap.setMyLocationEnabled(true);
        SpUtils.getInstance().getInt("maptype", -1);
        mMapChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapTypePopWindow();
            }
        });
        mIv_locationPlace.setOnClickListener(new View.OnClickListener() {//自定义定位按钮  跳转到第一个航点
            @Override
            public void onClick(View view) {
                // 点击定位按钮 能够将地图的中心移动到第一个航点
                if (mLatLng != null && mLatLng.size() > 0) {
                        // Zoom 17 is one level closer than the initial framing at 16; the click
                        // does nothing when no waypoints were parsed.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0),
                                17));
                }
            }
        });
    }


    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only fixes with error code 0 are passed on to draw the blue dot and stored in
        // currentPeopleLatlng; failed fixes are dropped without notice.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

                currentPeopleLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built only when none exists, so repeated activate calls do not start a
        // second request; deactivate nulls it, so the next activate builds a fresh client.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            mLocationOption.setNeedAddress(true);//设置是否返回地址信息
            // With once-location set, the client delivers a single fix per startLocation call.
            mLocationOption.setOnceLocation(true);//设置是否只定位一次
            mLocationOption.setWifiActiveScan(true);//设置是否强制刷新WIFI
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(20000L);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    /**
     * 显示地图类型popupWindow
     */
    private void showMapTypePopWindow() {

        View mapTypeView = LayoutInflater.from(getActivity()).
                inflate(R.layout.map_type_window, null);
        // Each call inflates and shows a new popup and overwrites pop, so the dismiss calls in the
        // button handlers act on the most recently shown window.
        pop = new PopupWindow(mapTypeView,
                (int) getResources().getDimension(R.dimen.pf_ui_size_254),
                (int) getResources().getDimension(R.dimen.pf_ui_size_154));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // A focusable, outside-touchable window with a non-null background is dismissed by a touch
        // outside it; on older platform versions the background is needed for that dismissal.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(mMapChange, Gravity.BOTTOM,
                getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_120),
                getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_1));
        ImageButton button2D = (ImageButton) mapTypeView.findViewById(R.id.button2d);
        ImageButton buttonSatellite = (ImageButton) mapTypeView.findViewById(R.id.button_satellite);
        normal_layout = (LinearLayout) mapTypeView.findViewById(R.id.normal_layout);
        satellite_layout = (LinearLayout) mapTypeView.findViewById(R.id.satellite_layout);
        int mapType = aMap.getMapType();
        // The current type is highlighted; any type other than normal highlights the satellite
        // option.
        if (AMap.MAP_TYPE_NORMAL == mapType) {
            normal_layout.setBackgroundResource(R.color.progress_end);
            satellite_layout.setBackgroundResource(R.color.transparent);
        } else {
            satellite_layout.setBackgroundResource(R.color.progress_end);
            normal_layout.setBackgroundResource(R.color.transparent);
        }
        button2D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                // The chosen type is stored under the key "maptype", the same key initAmapListener
                // reads.
                SpUtils.getInstance().putInt("maptype", AMap.MAP_TYPE_NORMAL);
                mMapView.invalidate();
                if (pop != null) {
                    pop.dismiss();
                }

            }
        });
        buttonSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                SpUtils.getInstance().putInt("maptype", AMap.MAP_TYPE_SATELLITE);
                mMapView.invalidate();
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            // stopLocation comes before onDestroy so the request is ended before the client is
            // released.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }


    @Override
    public void onMapLoaded() {
        // The camera move runs again after the map loads, with the same zoom 16 as in
        // initWaypointList.
        if (mLatLng != null && !mLatLng.isEmpty() && mLatLng.size() > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0),
                    16));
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
        // Overlays are cleared while the map is still alive, before mMapView.onDestroy releases
        // it.
        aMap.clear();//清空地图
        mMapView.onDestroy();
        // The static field is cleared only when it points at this object, so destroying an older
        // fragment does not drop a newer instance that getInstance already handed out.
        if (recordGuideMapFragment == this) {
            recordGuideMapFragment = null;
        }
        super.onDestroy();
    }


    /**
     * Map taps are registered in initAmapListener but have no effect.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click behaviour in place.
        return false;
    }

}
