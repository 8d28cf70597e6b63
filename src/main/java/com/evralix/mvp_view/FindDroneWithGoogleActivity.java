package com.evralix.mvp_view;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;
import com.evralix.util.SPUtils;
import com.evralix.views.FindDronePopWindow;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Find my drone on a Google map (used instead of FindDroneActivity where Google Play services
 * exist and the language is not Chinese): the drone's last known position (SP
 * LAST_DRONE_POSITION, "lat;lng", WGS84 as Google maps use it), the phone's position and a dotted
 * line between them; tapping the drone shows its coordinates. The views are built in code.
 */
public class FindDroneWithGoogleActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, View.OnClickListener {

    private MapView mMapView;
    private ImageView iv_locate;
    private GoogleMap mGoogleMap;
    private FusedLocationProviderClient mLocationClient;
    private FindDronePopWindow mPop;
    private LatLng dronePosition;
    private LatLng currentphonePosition;
    private Marker mPlaneMarker;
    private Polyline polyline;
    private boolean isMovetoCurLocation = false;

    @Override
    public int getContentView() {
        return 0;
    }

    /**
     * This screen has no layout file: BaseActivity's setContentView(getContentView()) gets the
     * views built here.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID != 0) {
            super.setContentView(layoutResID);
            return;
        }
        FrameLayout root = new FrameLayout(this);
        mMapView = new MapView(this);
        mMapView.setId(View.generateViewId());
        root.addView(mMapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv_locate = new ImageView(this);
        iv_locate.setImageResource(android.R.drawable.ic_menu_mylocation);
        iv_locate.setBackgroundColor(Color.WHITE);
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(size / 3, size / 3, size / 3, size / 3);
        root.addView(iv_locate, lp);
        setContentView(root);
    }

    @Override
    public void findViews() {
        // Built in setContentView.
    }

    @Override
    public void initViews() {
        dronePosition = getLastDronePosition();
        mPop = new FindDronePopWindow(this);
        if (dronePosition != null) {
            mPop.setLostPosition(dronePosition);
        }
    }

    @Override
    public void initLisenter() {
        iv_locate.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mMapView == null) return;
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        mGoogleMap.setOnMarkerClickListener(this);
        if (dronePosition != null) {
            mPlaneMarker = mGoogleMap.addMarker(new MarkerOptions().position(dronePosition).anchor(0.5f, 0.5f)
                    .title("drone").icon(BitmapDescriptorFactory.fromResource(R.drawable.find_drone_indicator_1)));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dronePosition, 14));
        }
        startLocation();
    }

    private void startLocation() {
        try {
            mGoogleMap.setMyLocationEnabled(true);
            mLocationClient = LocationServices.getFusedLocationProviderClient(this);
            LocationRequest request = new LocationRequest();
            request.setInterval(1000);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationClient.requestLocationUpdates(request, mLocationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without the location permission only the drone's position is shown.
            mLocationClient = null;
        }
    }

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            java.util.List<Location> locations = locationResult.getLocations();
            if (locations != null && locations.size() > 0) {
                Location location = locations.get(locations.size() - 1);
                onPhoneLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    };

    private void onPhoneLocation(LatLng phone) {
        currentphonePosition = phone;
        if (!isMovetoCurLocation && dronePosition == null) {
            isMovetoCurLocation = true;
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(phone, 15));
        }
        if (dronePosition == null) return;
        float[] distance = new float[1];
        Location.distanceBetween(phone.latitude, phone.longitude, dronePosition.latitude, dronePosition.longitude, distance);
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        // As on the AMap screen, a position more than 100 km away is not joined to the phone.
        if (distance[0] <= 100000) {
            polyline = mGoogleMap.addPolyline(new PolylineOptions().add(dronePosition, phone)
                    .width(10).color(Color.rgb(255, 121, 24)));
        }
    }

    /** "lat;lng" saved when the drone was last seen; latitude -1 means none. */
    private LatLng getLastDronePosition() {
        String str = SPUtils.getString(this, "LAST_DRONE_POSITION");
        if (str != null && str.length() > 0) {
            String[] names = str.split(";");
            if (names.length >= 2 && Double.valueOf(names[0]) != -1) {
                return new LatLng(Double.valueOf(names[0]), Double.valueOf(names[1]));
            }
        }
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.equals(mPlaneMarker)) {
            mPop.showAtLocation(mMapView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == iv_locate && mGoogleMap != null) {
            if (dronePosition != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dronePosition, 14));
            } else if (currentphonePosition != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphonePosition, 16));
            } else {
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) mLocationClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
        if (mMapView != null) mMapView.onDestroy();
    }
}
