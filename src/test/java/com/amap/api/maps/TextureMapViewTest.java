package com.amap.api.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Touches on the map view reach the listeners the app set, at the points under the finger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextureMapViewTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tapsAndDragsReachTheMapListeners() {
        TextureMapView view = new TextureMapView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        view.onCreate(null);
        AMap map = view.getMap();
        final List<String> calls = new ArrayList<>();
        final List<LatLng> clicked = new ArrayList<>();
        map.setOnMapLoadedListener(() -> calls.add("loaded"));
        map.setOnMapClickListener(latLng -> {
            calls.add("mapClick");
            clicked.add(latLng);
        });
        map.setOnMarkerClickListener(marker -> {
            calls.add("markerClick");
            return true;
        });
        map.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                calls.add("dragStart");
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                if (!calls.get(calls.size() - 1).equals("drag")) {
                    calls.add("drag");
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                calls.add("dragEnd");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        LatLng center = new LatLng(30.0, 120.0);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 10));
        Marker marker = map.addMarker(new MarkerOptions().position(center).draggable(true));

        // A tap on the marker's point clicks the marker.
        touch(view, MotionEvent.ACTION_DOWN, 500, 500);
        touch(view, MotionEvent.ACTION_UP, 500, 500);
        // A tap 256 px east of the middle, at zoom 10, is 360 / 2^10 degrees east.
        touch(view, MotionEvent.ACTION_DOWN, 756, 500);
        touch(view, MotionEvent.ACTION_UP, 756, 500);
        // Dragging the marker 256 px north moves it to where the finger is lifted.
        touch(view, MotionEvent.ACTION_DOWN, 500, 500);
        touch(view, MotionEvent.ACTION_MOVE, 500, 400);
        touch(view, MotionEvent.ACTION_MOVE, 500, 244);
        touch(view, MotionEvent.ACTION_UP, 500, 244);

        assertEquals(List.of("loaded", "markerClick", "mapClick", "dragStart", "drag", "dragEnd"), calls);
        assertEquals(30.0, clicked.get(0).latitude, 1e-9);
        assertEquals(120.0 + 360.0 / 1024, clicked.get(0).longitude, 1e-9);
        assertEquals(120.0, marker.getPosition().longitude, 1e-9);
        assertTrue(marker.getPosition().latitude > 30.25 && marker.getPosition().latitude < 30.35);
        assertSame(marker, map.getMapScreenMarkers().get(0));
        assertEquals(center, map.getCameraPosition().target);
    }
}
