/*
 * Keeps the phone's last position in GlobalVariable.LatPhone and LonPhone. initData gets the
 * LocationManager, then either starts listening or asks for fine and coarse location; after the
 * grant, the activity must call hadGetPerssion. startListen registers one listener on every
 * enabled provider, and each fix it receives overwrites the globals. It also hooks the application
 * lifecycle so updates stop when the owning activity is destroyed. initData must run first,
 * because every other path does nothing while locationManager is null.
 */
package com.evralix.util.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evralix.config.GlobalVariable;
import com.evralix.util.logs.RonLog;

/**
 * 手机定位：把手机的经纬度（度 x 10^7 的整数）保存到 GlobalVariable.LatPhone / LonPhone，
 * 供 GPS 跟踪时发给飞机。没有定位权限时申请（请求码 REQUEST_CODE_LOCATION），
 * 授权后 Activity 调用 hadGetPerssion() 开始定位。
 */
public class LocationHelper {

    /** 申请定位权限的请求码 */
    public static final int REQUEST_CODE_LOCATION = 909;
    /** 定位更新的最小间隔（毫秒） */
    private static final long MIN_TIME = 1000;

    private final Activity activity;
    private LocationManager locationManager;
    /**
     * Stops startListen from registering the listener twice. It becomes true only when at least
     * one provider was registered.
     */
    private boolean isListening;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            saveLocation(location);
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

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            // The callbacks see every activity of the application; only the activity that owns
            // this helper stops the updates.
            if (a == activity) {
                locationManager.removeUpdates(locationListener);
                isListening = false;
                // Unregistering makes the callback run once and removes the application's
                // reference to this helper.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };

    public LocationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 初始化：有权限时开始定位，没有时申请权限
     */
    public void initData() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (hasPermission()) {
            startListen();
        } else {
            // The result goes to the activity's onRequestPermissionsResult with
            // REQUEST_CODE_LOCATION; this class never receives it.
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
        }
    }

    /**
     * 已经获得定位权限：开始定位
     */
    public void hadGetPerssion() {
        // Checks again, so calling this after a denial does nothing. Either fine or coarse
        // permission is enough.
        if (hasPermission()) {
            startListen();
        }
    }

    /**
     * 读取最新的位置到 GlobalVariable.LatPhone / LonPhone（可在子线程调用）
     */
    @SuppressLint("MissingPermission")
    public void getLocation() {
        if (locationManager == null || !hasPermission()) {
            return;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers, so a disabled provider's cached fix is
        // never read.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Picks the fix with the latest timestamp, not the most accurate one: a fix taken at
            // time 2000 beats one taken at 1000, whatever the provider.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            saveLocation(best);
        }
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private void startListen() {
        if (isListening || locationManager == null) {
            return;
        }
        for (String provider : locationManager.getProviders(true)) {
            // Asks for updates about every MIN_TIME ms with no distance threshold. Callbacks run
            // on the main looper whatever thread calls this.
            locationManager.requestLocationUpdates(provider, MIN_TIME, 0, locationListener, Looper.getMainLooper());
            isListening = true;
        }
        // The lifecycle hook is registered only when listening began, and isListening blocks a
        // second registration.
        if (isListening) {
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        RonLog.LogE("LocationHelper 开始定位:" + isListening);
        // Fills the globals at once from cached fixes instead of waiting for the first update.
        getLocation();
    }

    private static void saveLocation(Location location) {
        // Degrees are multiplied by 10^7 and cut toward zero: 22.5 becomes 225000000 and -113.25
        // becomes -1132500000. Even 180 degrees, 1,800,000,000, fits in an int.
        GlobalVariable.LatPhone = (int) (location.getLatitude() * 10000000);
        GlobalVariable.LonPhone = (int) (location.getLongitude() * 10000000);
    }
}
