/*
 * Shows a recorded flight path on a Google map. onAttach takes a JSON waypoint string from the
 * host activity. Once the map is ready, it parses that string into LatLng points, draws one
 * polyline per consecutive pair and adds start and goal markers whose images depend on the device
 * language. onResume and onPause connect and disconnect a GoogleApiClient that requests fused
 * location updates, and they also pass lifecycle calls to the MapView. One button opens a popup to
 * switch between normal and satellite maps and saves the choice through SpUtils; another moves the
 * camera back to the first waypoint.
 */
package com.evralix.mvp_view.flightrecord;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evralix.pro2.R;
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
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.Locale;

/**
 * GoogleMap展示航迹点
 */
public class DetailGoogleMapFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Shared by all instances and used in onConnected: updates every 5000 ms, accepted as often as
     * every 16 ms, at high accuracy.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * A single cached instance is handed out until it is destroyed; onDestroy clears it so the
     * next caller gets a fresh fragment.
     */
    private static DetailGoogleMapFragment recordGoogleMapFragment;
    /**
     * Waypoint JSON read in onAttach; onMapReady skips drawing when it is empty or is the literal
     * text "null".
     */
    private String json;
    private Button mMapChange;
    private MapView mMapView;
    private PopupWindow pop;
    /**
     * Becomes true on the first location fix received; public, so outside code can read or reset
     * it.
     */
    public boolean isMovetoCurLocation = false;
    /**
     * Latest device position, overwritten on every onLocationChanged.
     */
    private LatLng currentPeopleLatlng;
    private GoogleMap mGoogleMap;
    private UiSettings mUiSettings;
    /**
     * Parsed waypoints in flight order; index 0 gets the start marker and the last index the goal
     * marker.
     */
    private List<LatLng> mLatLng;
    private View mapLayoutView;
    private ImageView mIv_locationPlace;
    private LinearLayout normal_layout;
    private LinearLayout satellite_layout;
    private GoogleApiClient googleApiClient;
    /**
     * Set to true only at the end of onMapReady, after the route and markers are added.
     */
    private boolean isMapReady;

    public static DetailGoogleMapFragment getInstance() {
        if (recordGoogleMapFragment == null) {
            recordGoogleMapFragment = new DetailGoogleMapFragment();
        }
        return recordGoogleMapFragment;
    }

    /**
     * Fragments need a public no-argument constructor because the framework recreates them by
     * reflection.
     */
    public DetailGoogleMapFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mapLayoutView = inflater.inflate(R.layout.fragment_flightrecord_google_map, container, false);
        mMapView = (MapView) mapLayoutView.findViewById(R.id.Google_flightPathmap);
        // MapView needs onCreate forwarded before use; getMapAsync then calls onMapReady later on
        // the main thread.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        initView();
        return mapLayoutView;
    }

    private void initView() {
        mMapChange = (Button) mapLayoutView.findViewById(R.id.Google_fligt_mapchange);
        mMapChange.setOnClickListener(this);
        mIv_locationPlace = (ImageView) mapLayoutView.findViewById(R.id.iv_map_location_place);
        mIv_locationPlace.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        FlightRecordDetailActivity detailActivity = (FlightRecordDetailActivity) activity;
        // Read in onAttach, which comes before onCreateView, so json is set before onMapReady can
        // run.
        json = detailActivity.getMapWakePoint();
    }

    private void initWaypointList() {

        // With n points the loop draws n−1 separate segments, e.g. 4 points give segments 0–1, 1–2
        // and 2–3. A single point draws no line, but the camera still moves to it.
        mLatLng = new ListSpinJson().GooglejsonOrlist(json);
        if (mLatLng.size() > 1) {
            for (int i = 1; i < mLatLng.size(); i++) {
                if (mLatLng.size() == 1) {
                    drawRoute(mLatLng.get(i - 1), mLatLng.get(i - 1));
                } else {
                    drawRoute(mLatLng.get(i - 1), mLatLng.get(i));
                }
            }
        }
        if (mLatLng != null && mLatLng.size() > 0) {

            // Centres on the first waypoint at zoom 16.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 16f));
        }
    }

    private void initMarker() {

        if (mLatLng == null || mLatLng.isEmpty()) {
            return;
        }
        // Chinese locales get the zh marker images and every other language gets the en ones. With
        // one waypoint, both markers sit on the same point.
        if (Locale.getDefault().getLanguage().equals("zh")) {

            setMarker(mLatLng.get(0), BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start_zh)), null);
            setMarker(mLatLng.get(mLatLng.size() - 1), BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.goal_zh)), null);
        } else {

            setMarker(mLatLng.get(0), BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start_en)), null);
            setMarker(mLatLng.get(mLatLng.size() - 1), BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.goal_en)), null);
        }
    }

    private void setMarker(LatLng latLng, BitmapDescriptor descriptor, String title) {

        // The anchor centres the icon on the point; the snippet holds the coordinates as "lat;lng"
        // text.
        mGoogleMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(latLng)
                .title(title)
                .icon(descriptor)
                .snippet(latLng.latitude + ";" + latLng.longitude)
                .draggable(false));
    }

    private void initGoogleMap() {

        if (null != mGoogleMap) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Google Maps throws SecurityException here unless location permission has been
            // granted.
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.setOnMapLoadedCallback(this);
            mGoogleMap.setOnMapClickListener(this);
        }
    }

    /**
     * 地图上画线绘制航线
     */
    private void drawRoute(LatLng latLng1, LatLng latLng2) {
        // Width comes from a dimension resource in pixels; each call adds its own polyline object
        // to the map.
        mGoogleMap.addPolyline(new PolylineOptions()
                .add(latLng1, latLng2)
                .width(getResources().getDimension(R.dimen.pf_ui_size_12))
                .color(getResources().getColor(R.color.pf_color_9cccee)));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker behaviour: the camera moves to the marker
        // and its info window opens.
        return false;
    }

    @Override
    public void onResume() {

        // A new client is built on every resume; connect is asynchronous, and onConnected starts
        // the location requests.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        if (null != googleApiClient) {
            googleApiClient.connect();
        }
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // 在activity执行onPause时调用mMapView.onPause()
        if (null != googleApiClient) {
            // Disconnecting on pause stops updates to this listener until the next resume connects
            // a new client.
            googleApiClient.disconnect();
        }
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // mGoogleMap is still null here if onMapReady has not run yet.
        if (null != mGoogleMap) {
            // Removes every polyline and marker added by drawRoute and setMarker.
            mGoogleMap.clear();
        }
        mMapView.onDestroy();
        // The cache is cleared only if it still points at this instance, so a newer cached
        // fragment is kept.
        if (recordGoogleMapFragment == this) {
            recordGoogleMapFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        mGoogleMap.setMyLocationEnabled(true);
        mUiSettings = mGoogleMap.getUiSettings();
        mUiSettings.setAllGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);

        if (mLatLng != null && mLatLng.size() > 0) {

            // The bounds hold only the first waypoint, so this centres on the start point with 16
            // px padding rather than fitting the whole route.
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(mLatLng.get(0))
                    .build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 16));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Requests updates only once the client is connected, using the shared REQUEST settings.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, REQUEST, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        initGoogleMap();
        // Route and markers are added only after mGoogleMap is assigned, because drawRoute and
        // setMarker use it directly.
        if (!json.equals("null") && !json.isEmpty()) {
            initWaypointList();
            initMarker();
        }
        isMapReady = true;
    }

    @Override
    public void onLocationChanged(Location location) {

        // Every fix updates currentPeopleLatlng; only the first fix flips isMovetoCurLocation.
        currentPeopleLatlng = new LatLng(location.getLatitude(), location.getLongitude());
        if (!isMovetoCurLocation) {
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            isMovetoCurLocation = true;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    private void showMapTypePopWindow() {

        View contentView2 = LayoutInflater.from(getActivity()).inflate(
                R.layout.map_type_window, null);

        // Popup width and height come from dimension resources.
        pop = new PopupWindow(contentView2, (int) getResources().getDimension(R.dimen.pf_ui_size_254),
                (int) getResources().getDimension(R.dimen.pf_ui_size_154));
        // Focusable plus a background drawable lets an outside touch or the back key dismiss the
        // popup on older Android versions.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(mMapChange, 5, (int) getResources().getDimension(R.dimen.pf_ui_size_100),
                -(int) getResources().getDimension(R.dimen.pf_ui_size_188));
        ImageButton button = (ImageButton) contentView2.findViewById(R.id.button2d);
        ImageButton buttonSatellite = (ImageButton) contentView2.findViewById(R.id.button_satellite);

        normal_layout = (LinearLayout) contentView2.findViewById(R.id.normal_layout);
        satellite_layout = (LinearLayout) contentView2.findViewById(R.id.satellite_layout);

        // Highlights whichever map type is active when the popup opens.
        if (GoogleMap.MAP_TYPE_NORMAL == mGoogleMap.getMapType()) {
            normal_layout.setBackgroundResource(R.color.progress_end);
            satellite_layout.setBackgroundResource(R.color.transparent);
        } else {
            satellite_layout.setBackgroundResource(R.color.progress_end);
            normal_layout.setBackgroundResource(R.color.transparent);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Saves the choice under the key "maptype" before closing the popup.
                SpUtils.getInstance().putInt("maptype", GoogleMap.MAP_TYPE_NORMAL);
                mMapView.invalidate();

                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
        buttonSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                SpUtils.getInstance().putInt("maptype", GoogleMap.MAP_TYPE_SATELLITE);
                mMapView.invalidate();
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Google_fligt_mapchange:
                // The popup reads mGoogleMap's current type, so it only opens once the map is
                // ready.
                if (null != mGoogleMap) {
                    showMapTypePopWindow();
                }
                break;
            case R.id.iv_map_location_place:
                if (mLatLng != null && mLatLng.size() > 0) {
                    // Zoom 17 is one level closer than the initial view at zoom 16.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng.get(0), 17f));
                }

                break;
        }
    }
}
