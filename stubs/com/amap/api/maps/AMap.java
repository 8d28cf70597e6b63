// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose map view needs native libraries.
// Kind: renderer stand-in: draws no map, but keeps what the code adds (markers, lines, polygons,
// circles, tile layers, camera, map type, location settings), feeds the app's LocationSource, and
// calls the app's listeners: map loaded (after TextureMapView.onCreate), touches on the view (tap:
// map click or marker click; drag on a draggable marker: marker drag; other drags pan the camera;
// all through a north-up Web-Mercator projection of the kept camera), info window, screenshot
// (the view drawn into a bitmap).
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public static final int LOCATION_TYPE_LOCATE = 1;

    /** A tap this close (pixels) to a marker's point is a click on the marker. */
    private static final float MARKER_HIT_RADIUS = 40f;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** @return true when the app handled the click (the map then does nothing more) */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /** @param status 1 when the map was completely drawn, 0 otherwise */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private MyLocationStyle myLocationStyle;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private boolean locationActive;
    private Location myLocation;
    private boolean loaded;
    private boolean destroyed;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View lastInfoWindow;

    private final Consumer<Marker> infoWindowShower = new Consumer<Marker>() {
        @Override
        public void accept(Marker marker) {
            if (infoWindowAdapter != null) {
                View window = infoWindowAdapter.getInfoWindow(marker);
                lastInfoWindow = window != null ? window : infoWindowAdapter.getInfoContents(marker);
            }
        }
    };

    private final LocationSource.OnLocationChangedListener locationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location == null || destroyed || !myLocationEnabled) {
                        return;
                    }
                    boolean first = myLocation == null;
                    myLocation = location;
                    int type = myLocationStyle != null ? myLocationStyle.getMyLocationType() : myLocationType;
                    boolean follow = type == MyLocationStyle.LOCATION_TYPE_FOLLOW
                            || type == MyLocationStyle.LOCATION_TYPE_MAP_ROTATE
                            || type == MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE;
                    if (follow || (first && type == MyLocationStyle.LOCATION_TYPE_LOCATE)) {
                        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
                        camera = new CameraPosition(here, camera.zoom, camera.tilt, camera.bearing);
                    }
                }
            };

    AMap(View view) {
        this.view = view;
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, infoWindowShower);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, line, polygon, circle and tile layer. */
    public void clear() {
        for (Marker m : new ArrayList<>(markers)) {
            m.remove();
        }
        polylines.clear();
        polygons.clear();
        circles.clear();
        tileOverlays.clear();
    }

    /** Markers now on the map. */
    public List<Marker> getMapScreenMarkers() {
        // Gives every added marker, hidden or off-screen ones too, where AMap gives only the
        // markers inside the visible area.
        return new ArrayList<>(markers);
    }

    // ---- camera ----

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera);
    }

    /** Moves at once (the stand-in does not animate). */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setMyLocationType(int type) {
        this.myLocationType = type;
    }

    /** Showing the phone's position asks the LocationSource for positions (activate). */
    public void setMyLocationEnabled(boolean enabled) {
        // With no LocationSource set, no position ever arrives here, whereas AMap then locates the
        // phone on its own.
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setLocationSource(LocationSource source) {
        if (locationActive && locationSource != null) {
            locationSource.deactivate();
            locationActive = false;
        }
        locationSource = source;
        updateLocationSource();
    }

    /** The last position the LocationSource gave, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    private void updateLocationSource() {
        if (myLocationEnabled && !destroyed && locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(locationListener);
        } else if ((!myLocationEnabled || destroyed) && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    // ---- listeners ----

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.onMarkerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /** Delivers the view as drawn now; status 0, since no map is drawn in it. */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                        Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 0);
            }
        });
    }

    // ---- used by TextureMapView ----

    void onCreate() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded && !destroyed) {
                    loaded = true;
                    if (onMapLoadedListener != null) {
                        onMapLoadedListener.onMapLoaded();
                    }
                }
            }
        });
    }

    void onDestroy() {
        destroyed = true;
        updateLocationSource();
    }

    // ---- touches on TextureMapView ----

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private Marker touchedMarker;
    private boolean moved;
    private boolean dragging;

    void onTouchDown(float x, float y, int width, int height) {
        downX = lastX = x;
        downY = lastY = y;
        moved = false;
        dragging = false;
        touchedMarker = markerAt(x, y, width, height);
    }

    /**
     * A move past the touch slop drags the touched marker if it is draggable (drag start, then a
     * drag call per move), else pans the map if scroll gestures are on.
     */
    void onTouchMove(float x, float y, int width, int height, float slop) {
        if (destroyed) {
            return;
        }
        if (!moved && Math.hypot(x - downX, y - downY) <= slop) {
            return;
        }
        if (!moved) {
            moved = true;
            if (touchedMarker != null && touchedMarker.isDraggable()) {
                dragging = true;
                if (onMarkerDragListener != null) {
                    onMarkerDragListener.onMarkerDragStart(touchedMarker);
                }
            }
        }
        if (dragging) {
            touchedMarker.setPosition(fromScreen(x, y, width, height));
            if (onMarkerDragListener != null) {
                onMarkerDragListener.onMarkerDrag(touchedMarker);
            }
        } else if (uiSettings.isScrollGesturesEnabled()) {
            double[] center = project(camera.target);
            LatLng target = unproject(center[0] - (x - lastX), center[1] - (y - lastY));
            camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        }
        lastX = x;
        lastY = y;
    }

    /** Ends a drag, or makes a tap: a marker under it gets the click, else the map does. */
    void onTouchUp(float x, float y, int width, int height) {
        if (destroyed) {
            return;
        }
        if (dragging) {
            dragging = false;
            if (onMarkerDragListener != null) {
                onMarkerDragListener.onMarkerDragEnd(touchedMarker);
            }
            return;
        }
        if (moved) {
            return;
        }
        Marker marker = markerAt(x, y, width, height);
        if (marker != null) {
            boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
            if (!handled && marker.getTitle() != null) {
                marker.showInfoWindow();
            }
        } else if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y, width, height));
        }
    }

    /** The top marker whose point is within MARKER_HIT_RADIUS of (x, y), or null. */
    private Marker markerAt(float x, float y, int width, int height) {
        double[] center = project(camera.target);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() == null || !marker.isVisible()) {
                continue;
            }
            double[] p = project(marker.getPosition());
            double sx = p[0] - center[0] + width / 2.0;
            double sy = p[1] - center[1] + height / 2.0;
            if (Math.hypot(sx - x, sy - y) <= MARKER_HIT_RADIUS) {
                return marker;
            }
        }
        return null;
    }

    /** The point under (x, y) of a view of that size (north up, camera target in the middle). */
    private LatLng fromScreen(float x, float y, int width, int height) {
        double[] center = project(camera.target);
        return unproject(center[0] + (x - width / 2.0), center[1] + (y - height / 2.0));
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, camera.zoom);
    }

    private double[] project(LatLng p) {
        double size = worldSize();
        double siny = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        double x = (p.longitude + 180.0) / 360.0 * size;
        double y = (0.5 - Math.log((1 + siny) / (1 - siny)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    private LatLng unproject(double x, double y) {
        double size = worldSize();
        double lng = x / size * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    /** What the map shows, in words (the phone shell prints it in place of the drawn map). */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("map at ").append(at(camera.target));
        if (myLocationEnabled && myLocation != null) {
            sb.append("; you at ").append(at(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
        int shown = 0;
        for (Marker m : markers) {
            if (!m.isVisible()) continue;
            if (shown++ < 8) {
                sb.append(shown == 1 ? "; markers: " : ", ")
                        .append(m.getTitle() != null && !m.getTitle().isEmpty() ? m.getTitle() + " " : "")
                        .append(at(m.getPosition()));
            }
        }
        if (shown > 8) sb.append(" and ").append(shown - 8).append(" more");
        int areas = 0;
        for (Polygon p : polygons) if (p.isVisible()) areas++;
        for (Circle c : circles) if (c.isVisible()) areas++;
        if (areas > 0) sb.append("; ").append(areas).append(" areas");
        int lines = 0;
        for (Polyline l : polylines) if (l.isVisible()) lines++;
        if (lines > 0) sb.append("; ").append(lines).append(" lines");
        return sb.toString();
    }

    private static String at(LatLng p) {
        return String.format(java.util.Locale.ROOT, "%.4f,%.4f", p.latitude, p.longitude);
    }
}
