/*
 * Shows a recorded flight on a Google map inside a fragment: the full route in grey with start and
 * goal markers, and the part flown so far as a coloured line ending in a rotated plane marker. A
 * caller hands in all recorded points through showAllPoints, which only stores them. They are
 * turned into map coordinates and drawn once the map arrives in onMapReady, so they must be set
 * before that callback fires. Playback then calls showFlightedPoints repeatedly, which reuses one
 * polyline and one plane marker, and CleanMap wipes the map and those references. While resumed, a
 * location client feeds the user's position into currentPeopleLatlng, and buttons toggle a map
 * type panel and recentre on the route start.
 */
package com.evralix.flightrecord.playback.FragmentMap;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.flightrecord.R;
import com.evralix.flightrecord.list.model.FlightRecordPoint;
import com.evralix.flightrecord.utils.FlightRecordUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeGoogleMapFragment extends Fragment implements
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnMapClickListener, IMapFragment {

    /**
     * Single shared instance handed out by getInstance; onDestroy resets it only when the
     * destroyed fragment is this same instance.
     */
    private static HomeGoogleMapFragment recordGoogleMapFragment;
    private GoogleMap mGoogleMap;
    private MapView mMapView;
    private UiSettings mUiSettings;
    /**
     * Shared by every instance and passed to requestLocationUpdates in onConnected each time the
     * client connects.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); //高精度模式
    /**
     * Latest user position from onLocationChanged; null until the first fix arrives after
     * connecting.
     */
    private LatLng currentPeopleLatlng;
    private ImageView mIv_locationPlace;
    private ImageView mMapChange;// 切换地图
    private LinearLayout mll_switch_maplayout;
    private LinearLayout mll_bg_maptype_normal;
    private LinearLayout mll_bg_maptype_satellite;
    private TextView mTv_mapstyle_normal;
    private TextView mTv_mapstyle_satellite;
    /**
     * Full route as map coordinates, built in onMapReady from flightRecordPointList and read by
     * the start and goal markers, the camera moves and the recentre button.
     */
    private List<LatLng> mLatLng;
    private boolean isMapReady;
    private View mapLayoutView;
    private GoogleApiClient googleApiClient; //Google定位服务客户端
    /**
     * Set to true on the first location fix and never reset in this class, so the branch in
     * onLocationChanged runs once unless a caller clears it.
     */
    public boolean isMovetoCurLocation = false;
    /**
     * Set by showAllPoints and only read in onMapReady, so points passed after the map is ready
     * are not drawn by this class.
     */
    List<FlightRecordPoint> flightRecordPointList;
    /**
     * Flown part of the route; created on the first non-empty playback update, then updated in
     * place, and set to null by CleanMap so it is created again.
     */
    private Polyline mFlightedPolyline;

    /**
     * Plane icon at the latest flown point; removed and nulled when a playback update has no
     * points.
     */
    private Marker mPlaneMarker;

    public HomeGoogleMapFragment() {
    }

    /**
     * Returns the same instance until onDestroy of that instance clears the static field, after
     * which a new one is created.
     */
    public static HomeGoogleMapFragment getInstance() {
        if (recordGoogleMapFragment == null) {
            recordGoogleMapFragment = new HomeGoogleMapFragment();
        }
        return recordGoogleMapFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapLayoutView = inflater.inflate(R.layout.fragment_flightrecord_google, container, false);
        mMapView = mapLayoutView.findViewById(R.id.Google_flightPathmap);
        // MapView needs its lifecycle calls forwarded; onCreate must come before getMapAsync,
        // which initListener issues.
        mMapView.onCreate(savedInstanceState);
        initView();
        initListener();
        return mapLayoutView;
    }

    @Override
    public void showAllPoints(List<FlightRecordPoint> flightRecordPointList) {
        this.flightRecordPointList = flightRecordPointList;
    }

    @Override
    public void showFlightedPoints(List<FlightRecordPoint> mFlightedPoints) {
        // The position comes from the converted list and the heading from the source points, by
        // the same index; e.g. with 5 points the plane goes to index 4 with that point's plane
        // angle.
        List<LatLng> mFlightedLatLngList = FlightRecordUtil.flightRecordsToGoogleLatLngs(mFlightedPoints);
        int size = mFlightedPoints.size();
        // On an empty update the polyline object is kept with no points so later updates reuse it,
        // but the marker is removed and nulled so showFlightPosition creates a new one.
        if(mFlightedLatLngList == null || mFlightedLatLngList.size() == 0){
            if(mFlightedPolyline != null){
                mFlightedPolyline.setPoints(new ArrayList<LatLng>());
            }
            if(mPlaneMarker != null){
                mPlaneMarker.remove();
                mPlaneMarker = null;
            }
            return;
        }

        // drawRoute adds through mGoogleMap, so this needs onMapReady to have run.
        if(mFlightedPolyline == null){
            mFlightedPolyline = drawRoute(mFlightedLatLngList, getResources().getColor(R.color.record_pf_color_b4ff00));
        }else {
            mFlightedPolyline.setPoints(mFlightedLatLngList);
        }
        showFlightPosition(mFlightedLatLngList.get(size-1), mFlightedPoints.get(size-1).getPlaneAngle());
    }

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    private void initView() {
        mMapChange = mapLayoutView.findViewById(R.id.iv_switch_map_icon);
        mIv_locationPlace = mapLayoutView.findViewById(R.id.iv_map_location_place);
        mll_switch_maplayout = mapLayoutView.findViewById(R.id.ll_switch_map_layout);
        mll_bg_maptype_normal = mapLayoutView.findViewById(R.id.ll_mapstyle_normal);
        mll_bg_maptype_satellite = mapLayoutView.findViewById(R.id.ll_mapstyle_satellite);
        mTv_mapstyle_normal = mapLayoutView.findViewById(R.id.tv_mapstyle_normal_text);
        mTv_mapstyle_satellite = mapLayoutView.findViewById(R.id.tv_mapstyle_satellite_text);
    }

    private void initListener() {
        mMapView.getMapAsync(this);
        mMapChange.setOnClickListener(this);
        mIv_locationPlace.setOnClickListener(this);
        mll_bg_maptype_normal.setOnClickListener(this);
        mll_bg_maptype_satellite.setOnClickListener(this);
    }

    /**
     * 初始化航点
     **/
    private void initWaypointList() {
        // A line needs at least two points, so a single-point route draws no grey line but still
        // gets the camera move below.
        if (mLatLng != null && mLatLng.size() > 1) {
            drawRoute(mLatLng, getResources().getColor(R.color.record_pf_color_c8c8c8));
        }

        //Google镜头移动到指定位置
        if (mLatLng != null && mLatLng.size() > 0) {
            // Zoom level 16 centred on the first point; the location button later uses 17 for a
            // closer view.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 16));
        }
    }

    private void initMarker() {
        if (mLatLng == null || mLatLng.size() == 0) {
            return;
        }
        // 起点和终点
        if (Locale.getDefault().getLanguage().equals("zh")) {
            setMarker(mLatLng.get(0), BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start_zh)), null);
            setMarker(mLatLng.get(mLatLng.size() - 1), BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.goal_zh)), null);
        } else {
            setMarker(mLatLng.get(0), BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start_en)), null);
            setMarker(mLatLng.get(mLatLng.size() - 1), BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.goal_en)), null);

        }
    }

    private Marker setMarker(LatLng mLatLng, BitmapDescriptor descriptor, String title) {
        // Anchor 0.5, 0.5 centres the icon on the point, so the plane icon rotates about its
        // middle; the snippet holds the coordinates as text, e.g. 22.5 and 113.9 give 22.5;113.9.
        return mGoogleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .position(mLatLng)//设置标签坐标
                .title(title)//设置标签标题
                .icon(descriptor).snippet(mLatLng.latitude + ";" + mLatLng.longitude).draggable(false));//设置标签图标
    }

    private void initGoogleMap() {
        if (mGoogleMap != null) {
            // Runs from onMapReady; the load and click callbacks registered here lead to
            // onMapLoaded and the empty onMapClick.
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mGoogleMap.setMyLocationEnabled(true);//显示当前位置图层
            mGoogleMap.setOnMapLoadedCallback(this);
            mGoogleMap.setOnMapClickListener(this);
        }
    }

    private Polyline drawRoute(List<LatLng> mLatLng, int color) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(mLatLng);
        polylineOptions.zIndex(2);//层级
        polylineOptions.width(getResources().getDimension(R.dimen.record_pf_ui_size_8));//宽度
        polylineOptions.color(color);
        // Returns the Polyline so showFlightedPoints can keep and update it; initWaypointList
        // drops the grey route's return value.
        return mGoogleMap.addPolyline(polylineOptions);
    }

    public void showFlightPosition(LatLng latLng, float angle) {
        if(mPlaneMarker == null){
            mPlaneMarker = setMarker(latLng, BitmapDescriptorFactory.fromResource(R.drawable.icon_record_plane), null);
        }else {
            mPlaneMarker.setPosition(latLng);
        }
        // Rotation is negated: an angle of 90 gives -90, turning the icon counter-clockwise, since
        // the map measures marker rotation clockwise.
        mPlaneMarker.setRotation(-angle);
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onResume() {
        // A new client is built on each resume and connected; onConnected then requests updates,
        // and onPause disconnects it.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (googleApiClient != null) {
            googleApiClient.connect();//连接
        }
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();//断开连接
        }
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        // Compares identity so destroying an older instance does not drop a newer one that
        // getInstance already returned.
        if (recordGoogleMapFragment == this) {
            recordGoogleMapFragment = null;
        }
        super.onDestroy();
    }

    /**
     * 当地图中覆盖物被点击时调用
     *
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default marker click behaviour.
        return false;
    }

    @Override
    public void onMapLoaded() {
        mUiSettings = mGoogleMap.getUiSettings();//通过控件得到地图中的交互设置及属性设置
        mUiSettings.setAllGesturesEnabled(true); //设置地图是否可以手势滑动
        mUiSettings.setZoomGesturesEnabled(true);//设置地图是否可以手势缩放大小
        mUiSettings.setMyLocationButtonEnabled(false);// 禁用定位按钮
        mUiSettings.setZoomControlsEnabled(false);//禁用缩放按钮
        mUiSettings.setCompassEnabled(false);

        // Bounds built from only the first point, so the camera centres there; the 16 here is edge
        // padding in pixels, not a zoom level as in initWaypointList.
        if (mLatLng != null && mLatLng.size() > 0) {
            // 要创建的边界
            LatLngBounds bounds = new LatLngBounds.Builder().include(mLatLng.get(0)).build();
            // 摄像头变化
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 16));
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // By REQUEST, updates reach onLocationChanged about every 5 s and at most every 16 ms;
        // they stop when onPause disconnects the client.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, REQUEST, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Order matters: mGoogleMap must be set before initGoogleMap, and mLatLng must be built
        // before initWaypointList and initMarker read it.
        initGoogleMap();
        isMapReady = true;

        // Uses whatever showAllPoints stored before this callback; later calls to showAllPoints do
        // not redraw.
        mLatLng = FlightRecordUtil.flightRecordsToGoogleLatLngs(flightRecordPointList);
        initWaypointList();
        initMarker();

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored on every fix; only the first fix while the flag is false enters the branch below.
        currentPeopleLatlng = new LatLng(location.getLatitude(), location.getLongitude());// 当前位置
        if (!isMovetoCurLocation) {
            LatLng marker_latLng = new LatLng(location.getLatitude(), location.getLongitude());
            isMovetoCurLocation = true;
        }
    }

    private void switchMapStyle(View v) {
        // Any view other than the normal option selects satellite; both paths then hide the panel.
        if (v.getId() == R.id.ll_mapstyle_normal) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMapView.invalidate();
        } else {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            mMapView.invalidate();

        }
        mll_switch_maplayout.setVisibility(View.GONE);
    }

    private void showMapTypeWindow() {
        // Each press of the switch icon toggles the panel, and the highlight is refreshed to match
        // the current map type either way.
        if (mll_switch_maplayout.getVisibility() == View.GONE) {
            mll_switch_maplayout.setVisibility(View.VISIBLE);
        } else {
            mll_switch_maplayout.setVisibility(View.GONE);
        }

        if (GoogleMap.MAP_TYPE_NORMAL == mGoogleMap.getMapType()) { // 当前显示的是普通地图
            mll_bg_maptype_normal.setBackgroundResource(R.color.record_pf_color_ffa030);
            mll_bg_maptype_satellite.setBackgroundResource(R.color.record_transparent);
            mTv_mapstyle_normal.setTextColor(getResources().getColor(R.color.record_pf_color_ffa030));
            mTv_mapstyle_satellite.setTextColor(getResources().getColor(R.color.record_pf_color_ffffff));
        } else { // 当前显示的是卫星地图
            mll_bg_maptype_normal.setBackgroundResource(R.color.record_transparent);
            mll_bg_maptype_satellite.setBackgroundResource(R.color.record_pf_color_ffa030);
            mTv_mapstyle_normal.setTextColor(getResources().getColor(R.color.record_pf_color_ffffff));
            mTv_mapstyle_satellite.setTextColor(getResources().getColor(R.color.record_pf_color_ffa030));
        }
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        if (vID == R.id.iv_switch_map_icon) {
            showMapTypeWindow();
        } else if (vID == R.id.iv_map_location_place) {
            //Google镜头移动到指定位置
            if (mLatLng != null && mLatLng.size() > 0) {
                // Recentres on the route start at zoom 17; does nothing before onMapReady has
                // produced mLatLng.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 17));
            }
        } else if (vID == R.id.ll_mapstyle_normal) {
            switchMapStyle(v);
        } else if (vID == R.id.ll_mapstyle_satellite) {
            switchMapStyle(v);
        }
    }

    /**
     * This removes every polyline and marker from the map and drops the mFlightedPolyline and
     * mPlaneMarker references, so the next playback step creates them again.
     */
    public void CleanMap() {
        // Also removes the grey route and the start and goal markers, which only onMapReady draws,
        // so they do not come back on later playback updates.
        mGoogleMap.clear();
        mFlightedPolyline = null;
        mPlaneMarker = null;
    }
}
