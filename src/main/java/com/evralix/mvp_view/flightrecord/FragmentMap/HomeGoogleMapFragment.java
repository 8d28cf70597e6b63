/*
 * Shows a recorded flight path on a Google map inside a fragment, reached through a lazily created
 * shared instance. Flight data arrives as a JSON string through an event-bus subscriber. Once the
 * map from getMapAsync is ready, the string is parsed into waypoints, each consecutive pair is
 * joined by a polyline, start and goal markers are added and the camera moves to the first point.
 * A Google API client is built in each onResume and disconnected in onPause, and it feeds fused
 * location updates that record the device's position. One button opens a popup for switching
 * between normal and satellite map types, and another recenters the map on the first waypoint.
 */
package com.evralix.mvp_view.flightrecord.FragmentMap;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evralix.event.TransferFlightdataEvent;
import com.evralix.mvp_view.flightrecord.ListSpinJson;
import com.evralix.mvp_view.flightrecord.SpUtils;
import com.evralix.pro2.R;
import com.evralix.util.logs.BBLog;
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

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for map, marker, click, API-client and location callbacks, so every
 * callback below runs on this one object.
 */
public class HomeGoogleMapFragment extends Fragment implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener {
    /**
     * Waypoints parsed from the last accepted flight JSON; null until then, and only ever set
     * after the map is ready.
     */
    private List<LatLng> mLatLng;
    private GoogleApiClient googleApiClient;
    private boolean isMapReady;
    /**
     * Shared fused-location request: updates about every 5000 ms, accepted as often as every 16
     * ms, at high-accuracy priority.
     */
    private static final LocationRequest REQUEST = LocationRequest.create().setInterval(5000L).setFastestInterval(16L).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Latest device position, written by onLocationChanged.
     */
    private LatLng currentPeopleLatlng;
    private MapView mMapView;
    /**
     * Becomes true on the first location fix and stays true.
     */
    public boolean isMovetoCurLocation = false;
    private View mapLayoutView;
    private GoogleMap mGoogleMap;
    private UiSettings mUiSettings;
    /**
     * Instance handed out by getInstance and cleared in onDestroy.
     */
    private static HomeGoogleMapFragment recordGoogleMapFragment;
    private Button mMapChange;
    private PopupWindow pop = null;
    private ImageView mIv_locationPlace;
    private LinearLayout normal_layout;
    private LinearLayout satellite_layout;

    public HomeGoogleMapFragment() {
    }

    /**
     * Creates the fragment on the first call and returns that same one afterwards; once it is
     * destroyed the field is null again, so the next call builds a new fragment.
     */
    public static HomeGoogleMapFragment getInstance() {
        if (recordGoogleMapFragment == null) {
            recordGoogleMapFragment = new HomeGoogleMapFragment();
        }
        return recordGoogleMapFragment;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mapLayoutView = inflater.inflate(R.layout.fragment_flightrecord_google_map, container, false);
        this.mMapView = (MapView) this.mapLayoutView.findViewById(R.id.Google_flightPathmap);
        // MapView needs the fragment's lifecycle calls forwarded to it; this onCreate pairs with
        // the onResume, onPause and onDestroy forwards below.
        this.mMapView.onCreate(savedInstanceState);
        // onMapReady is called back later, so mGoogleMap stays null until then.
        this.mMapView.getMapAsync(this);
        this.initView();
        return this.mapLayoutView;
    }

    /**
     * Runs on the thread that posted the event. Data that is empty or the literal text "null", or
     * that arrives before onMapReady, is dropped without being stored, so it is not replayed when
     * the map becomes ready.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void getJsonData(TransferFlightdataEvent eventBusData) {
        String str = eventBusData.getJsonData();
        BBLog.LogE("getJsonData", str);
        if (!TextUtils.isEmpty(str) && !str.equals("null") && this.mGoogleMap != null) {
            this.initWaypointList(str);
            this.initMarker();
        }
    }

    private void initView() {
        this.mMapChange = (Button) this.mapLayoutView.findViewById(R.id.Google_fligt_mapchange);
        this.mMapChange.setOnClickListener(this);
        this.mIv_locationPlace = (ImageView) this.mapLayoutView.findViewById(R.id.iv_map_location_place);
        this.mIv_locationPlace.setOnClickListener(this);
    }

    /**
     * Replaces mLatLng with the parsed waypoints and draws one segment per consecutive pair: for 4
     * points it draws segments 0-1, 1-2 and 2-3, three polylines. A single point draws no line.
     */
    private void initWaypointList(String str) {
        this.mLatLng = (new ListSpinJson()).GooglejsonOrlist(str);
        if (this.mLatLng.size() > 1) {
            for (int i = 1; i < this.mLatLng.size(); ++i) {
                if (this.mLatLng.size() == 1) {
                    this.drawRoute(this.mLatLng.get(i - 1), this.mLatLng.get(i - 1));
                } else {
                    this.drawRoute(this.mLatLng.get(i - 1), this.mLatLng.get(i));
                }
            }
        }

        // Centers on the first waypoint at zoom 16; an empty list leaves the camera where it is.
        if (this.mLatLng != null && this.mLatLng.size() > 0) {
            this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.mLatLng.get(0), 16.0F));
        }

    }

    private void initMarker() {
        // No waypoints, nothing to mark
        if (this.mLatLng == null || this.mLatLng.isEmpty()) {
            return;
        }
        // Chinese-language devices get the _zh start and goal images, and every other language
        // gets the _en ones.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            Bitmap bmStart = BitmapFactory.decodeResource(this.getResources(), R.drawable.start_zh);
            // Start marker on the first waypoint, goal marker on the last; with one waypoint both
            // sit on the same point.
            this.setMarker(this.mLatLng.get(0), BitmapDescriptorFactory.fromBitmap(bmStart), null);
            Bitmap bmGoal = BitmapFactory.decodeResource(this.getResources(), R.drawable.goal_zh);
            this.setMarker(this.mLatLng.get(this.mLatLng.size() - 1), BitmapDescriptorFactory.fromBitmap(bmGoal), null);
        } else {
            Bitmap bmStart = BitmapFactory.decodeResource(this.getResources(), R.drawable.start_en);
            this.setMarker(this.mLatLng.get(0), BitmapDescriptorFactory.fromBitmap(bmStart), null);
            Bitmap bmGoal = BitmapFactory.decodeResource(this.getResources(), R.drawable.goal_en);
            this.setMarker(this.mLatLng.get(this.mLatLng.size() - 1), BitmapDescriptorFactory.fromBitmap(bmGoal), null);
        }

    }

    /**
     * The 0.5,0.5 anchor centers the icon on the point, and the snippet holds the coordinates,
     * e.g. "22.5;113.9" for latitude 22.5 and longitude 113.9. Needs mGoogleMap to be set.
     */
    private void setMarker(LatLng latLng, BitmapDescriptor descriptor, String markerTitle) {
        this.mGoogleMap.addMarker((new MarkerOptions()).anchor(0.5F,0.5F).position(latLng).title(markerTitle).icon(descriptor).snippet(latLng.latitude + ";" + latLng.longitude).draggable(false));
    }

    /**
     * Starts the map in normal type with the my-location layer on and wires load and click
     * callbacks to this fragment; a null map is skipped.
     */
    private void initGoogleMap() {
        if (this.mGoogleMap != null) {
            this.mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.mGoogleMap.setMyLocationEnabled(true);
            this.mGoogleMap.setOnMapLoadedCallback(this);
            this.mGoogleMap.setOnMapClickListener(this);
        }

    }

    /**
     * Adds one two-point polyline whose width and colour come from resources; earlier segments
     * stay on the map until CleanMap clears it.
     */
    private void drawRoute(LatLng start, LatLng end) {
        PolylineOptions flightLine = (new PolylineOptions()).add(new LatLng[]{start, end}).width(this.getResources().getDimension(R.dimen.pf_ui_size_12)).color(this.getResources().getColor(R.color.pf_color_9cccee));
        this.mGoogleMap.addPolyline(flightLine);
    }

    public void onResume() {
        // A new client is built on every resume, replacing the previous reference; onConnected
        // then starts location updates.
        this.googleApiClient = (new GoogleApiClient.Builder(this.getActivity())).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        if (this.googleApiClient != null) {
            this.googleApiClient.connect();
        }

        this.mMapView.onResume();
        super.onResume();
    }

    public void onPause() {
        // Pairs with the connect in onResume.
        if (this.googleApiClient != null) {
            this.googleApiClient.disconnect();
        }

        this.mMapView.onPause();
        super.onPause();
    }

    public void onDestroy() {
        this.mMapView.onDestroy();
        // Clears the shared reference only if it still points to this fragment, so a newer
        // instance is not dropped.
        if (recordGoogleMapFragment == this) {
            recordGoogleMapFragment = null;
        }
        super.onDestroy();
    }

    /**
     * Runs after the map first renders. It enables all gestures and hides the my-location button,
     * zoom controls and compass. If waypoints already exist, the camera fits bounds built from the
     * first waypoint alone, with 16 pixels of padding.
     */
    public void onMapLoaded() {
        this.mUiSettings = this.mGoogleMap.getUiSettings();
        this.mUiSettings.setAllGesturesEnabled(true);
        this.mUiSettings.setZoomGesturesEnabled(true);
        this.mUiSettings.setMyLocationButtonEnabled(false);
        this.mUiSettings.setZoomControlsEnabled(false);
        this.mUiSettings.setCompassEnabled(false);
        if (this.mLatLng != null && this.mLatLng.size() > 0) {
            LatLngBounds bounds = (new LatLngBounds.Builder()).include(this.mLatLng.get(0)).build();
            this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 16));
        }

    }

    public void onConnectionSuspended(int i) {
    }

    public void onConnected(Bundle bundle) {
        // Location updates are requested only once the client connects, with this fragment as the
        // listener.
        LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, REQUEST, this);
    }

    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        this.initGoogleMap();
        this.isMapReady = true;
    }

    public void onLocationChanged(Location location) {
        // Each fix is stored here; the flag below flips only on the first one.
        this.currentPeopleLatlng = new LatLng(location.getLatitude(), location.getLongitude());
        if (!this.isMovetoCurLocation) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            this.isMovetoCurLocation = true;
        }

    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private void showMapTypePopWindow() {
        View mylayout = LayoutInflater.from(this.getActivity()).inflate(R.layout.map_type_window, (ViewGroup) null);
        // A fresh popup is built each time it opens, sized from dimension resources.
        this.pop = new PopupWindow(mylayout, (int) this.getResources().getDimension(R.dimen.pf_ui_size_254), (int) this.getResources().getDimension(R.dimen.pf_ui_size_154));
        this.pop.setFocusable(true);
        this.pop.setOutsideTouchable(true);
        // The empty background drawable is set together with outside-touchable so that taps
        // outside the popup can close it.
        this.pop.setBackgroundDrawable(new BitmapDrawable());
        // Shown in the map-change button's window with gravity 5, the value of Gravity.RIGHT,
        // using offsets from pf_ui_size_100 and the negated pf_ui_size_188.
        this.pop.showAtLocation(this.mMapChange, 5, (int) this.getResources().getDimension(R.dimen.pf_ui_size_100), -((int) this.getResources().getDimension(R.dimen.pf_ui_size_188)));
        ImageButton button2d = (ImageButton) mylayout.findViewById(R.id.button2d);
        ImageButton button3d = (ImageButton) mylayout.findViewById(R.id.button_satellite);
        this.normal_layout = (LinearLayout) mylayout.findViewById(R.id.normal_layout);
        this.satellite_layout = (LinearLayout) mylayout.findViewById(R.id.satellite_layout);
        // Highlights the row for the current map type and clears the other one.
        if (GoogleMap.MAP_TYPE_NORMAL == this.mGoogleMap.getMapType()) {
            this.normal_layout.setBackgroundResource(R.color.progress_end);
            this.satellite_layout.setBackgroundResource(R.color.Transparent);
        } else {
            this.satellite_layout.setBackgroundResource(R.color.progress_end);
            this.normal_layout.setBackgroundResource(R.color.Transparent);
        }

        // Each choice switches the map type, saves it under "maptype" through SpUtils and closes
        // the popup.
        button2d.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeGoogleMapFragment.this.mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                SpUtils.getInstance().putInt("maptype", GoogleMap.MAP_TYPE_NORMAL);
                HomeGoogleMapFragment.this.mMapView.invalidate();
                if (HomeGoogleMapFragment.this.pop != null) {
                    HomeGoogleMapFragment.this.pop.dismiss();
                }

            }
        });
        button3d.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeGoogleMapFragment.this.mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                SpUtils.getInstance().putInt("maptype", GoogleMap.MAP_TYPE_SATELLITE);
                HomeGoogleMapFragment.this.mMapView.invalidate();
                if (HomeGoogleMapFragment.this.pop != null) {
                    HomeGoogleMapFragment.this.pop.dismiss();
                }

            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Google_fligt_mapchange:
                // The popup reads mGoogleMap's type, so it only opens once the map is ready.
                if (this.mGoogleMap != null) {
                    this.showMapTypePopWindow();
                }
                break;
            case R.id.iv_map_location_place:
                // mLatLng is only set after the map is ready, so a non-empty list means mGoogleMap
                // is set; zoom 17 is one step closer than the 16 used when data loads.
                if (this.mLatLng != null && this.mLatLng.size() > 0) {
                    this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.mLatLng.get(0), 17.0F));
                }
        }

    }

    public void onMapClick(LatLng latLng) {
    }

    /**
     * Returning false leaves marker taps to the map's default behaviour.
     */
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Removes every marker and polyline from the map but keeps mLatLng, so the location button
     * still recenters on the old first waypoint. The map must be ready.
     */
    public void CleanMap() {
        this.mGoogleMap.clear();
    }
}
