// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose map view needs native libraries.
// Kind: renderer stand-in: a plain FrameLayout holding an AMap that keeps what the code adds;
// touches on the view reach the map's click and drag listeners.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {

    private AMap map;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /** The map "loads": its OnMapLoadedListener is called soon after on the main thread. */
    public void onCreate(Bundle savedInstanceState) {
        getMap().onCreate();
    }

    /**
     * This does nothing here, while the SDK's view resumes drawing the map.
     */
    public void onResume() {
    }

    /**
     * This does nothing here, while the SDK's view pauses drawing the map.
     */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    /** Stops the location feed of the map. */
    public void onDestroy() {
        getMap().onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AMap map = getMap();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                map.onTouchDown(event.getX(), event.getY(), getWidth(), getHeight());
                break;
            case MotionEvent.ACTION_MOVE:
                map.onTouchMove(event.getX(), event.getY(), getWidth(), getHeight(),
                        ViewConfiguration.get(getContext()).getScaledTouchSlop());
                break;
            case MotionEvent.ACTION_UP:
                map.onTouchUp(event.getX(), event.getY(), getWidth(), getHeight());
                break;
            default:
                break;
        }
        return true;
    }
}
