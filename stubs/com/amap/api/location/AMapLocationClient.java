// Stands in for the AMap location SDK (com.amap.api.location), whose positioning and address
// lookup are done by AMap's servers, which can't be had.
// Kind: working replacement: the position is the newest fix of the phone's LocationManager (GPS
// and network), turned into the map's datum (GCJ-02) by the map's CoordinateConverter; the city
// and country come from the phone's Geocoder. Results reach the listener on the main thread, once
// or every interval, until stopLocation.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private Location latest;
    private boolean started;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            keepNewest(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            if (option.onceLocation) {
                stopLocation();
            } else if (started) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    /**
     * Declares no exception and needs no privacy consent, unlike the AMap SDK, whose constructor
     * declares Exception and fails until that consent is recorded.
     */
    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Asks the phone for fixes and gives the first result as soon as the main thread is free. */
    public void startLocation() {
        stopLocation();
        started = true;
        if (permitted()) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    keepNewest(locationManager.getLastKnownLocation(provider));
                    locationManager.requestLocationUpdates(provider, option.interval, 0f, fixes, Looper.getMainLooper());
                }
            }
        }
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
        locationManager.removeUpdates(fixes);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void keepNewest(Location fix) {
        if (fix != null && (latest == null || fix.getTime() >= latest.getTime())) {
            latest = fix;
        }
    }

    private AMapLocation locate() {
        if (!permitted()) {
            return new AMapLocation(AMapLocation.NO_PERMISSION, "the location permission is not granted");
        }
        if (latest == null) {
            return new AMapLocation(AMapLocation.NO_POSITION, "neither the GPS nor the network gives a position");
        }
        AMapLocation result = new AMapLocation(latest);
        LatLng onMap = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(latest.getLatitude(), latest.getLongitude())).convert();
        result.setLatitude(onMap.latitude);
        result.setLongitude(onMap.longitude);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(latest.getLatitude(), latest.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    result.city = address.getLocality() == null ? "" : address.getLocality();
                    result.country = address.getCountryName() == null ? "" : address.getCountryName();
                }
            } catch (IOException e) {
                // no address service: the fix comes without an address
            }
        }
        return result;
    }
}
