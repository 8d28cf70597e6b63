/*
 * Takes drone positions from any thread and posts each drawing step to the given handler, tagged
 * with a private token. The constructor used (AMap or Google) decides which marker tool and track
 * list are set. Calls for the other map type still run but draw nothing, because their tool is
 * null. Each track call joins the new point to the point kept from the previous call, so segments
 * form one continuous line until stopThread clears the kept points and cancels every pending step.
 */
package com.evralix.mvp_view.flightRouteplan.helper;

import android.os.Handler;
import android.os.SystemClock;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.flightRouteplan.GoogleMapMarkerTool;
import com.evralix.mvp_view.flightRouteplan.GuideMapMarkerTool;

import java.util.ArrayList;

/**
 * Keeps the drone's marker and its flown track up to date on the route-plan map (AMap or Google
 * map). The drawing runs on the map fragment's handler (UI thread); stopThread drops what is
 * still pending and ends the current track, so the next position starts a new one.
 */
public class UpDroneCurLocation {

    /**
     * Every drawing step runs on this handler's thread.
     */
    private final Handler handler;
    /** Marks this helper's work among the fragment's other messages. */
    private final Object token = new Object();
    private GuideMapMarkerTool guideMarkerTool;
    private GoogleMapMarkerTool googleMarkerTool;
    /**
     * Owned by the caller; segments are added to it here and never removed.
     */
    private ArrayList<com.amap.api.maps.model.Polyline> amapTrack;
    private ArrayList<com.google.android.gms.maps.model.Polyline> googleTrack;

    /**
     * The last point received, kept whether or not a segment was drawn for it.
     */
    private com.amap.api.maps.model.LatLng lastAmapPoint;
    private com.google.android.gms.maps.model.LatLng lastGooglePoint;

    public UpDroneCurLocation(Handler handler, com.amap.api.maps.AMap aMap, com.amap.api.maps.TextureMapView mapView,
                              GuideMapMarkerTool markerTool, ArrayList<com.amap.api.maps.model.Polyline> trackList) {
        this.handler = handler;
        this.guideMarkerTool = markerTool;
        this.amapTrack = trackList;
    }

    public UpDroneCurLocation(Handler handler, com.google.android.gms.maps.MapView mapView,
                              com.google.android.gms.maps.GoogleMap googleMap, GoogleMapMarkerTool markerTool,
                              ArrayList<com.google.android.gms.maps.model.Polyline> trackList) {
        this.handler = handler;
        this.googleMarkerTool = markerTool;
        this.googleTrack = trackList;
    }

    /**
     * Adds the segment from the previous position to this one to the flown track, when the
     * track is shown (UavStaticVar.isDisplayFlightTrack).
     */
    public void drawRecievePolyLine(final com.amap.api.maps.model.LatLng latLng) {
        if (latLng == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                // No segment is drawn for the first point after construction or after stopThread,
                // since there is no earlier point to join.
                if (lastAmapPoint != null && UavStaticVar.isDisplayFlightTrack && guideMarkerTool != null) {
                    com.amap.api.maps.model.Polyline line = guideMarkerTool.addFlightLineGreen(lastAmapPoint, latLng);
                    if (line != null && amapTrack != null) amapTrack.add(line);
                }
                // Updated even while the track is hidden, so turning the track on starts from the
                // latest position instead of drawing a long jump from an old one.
                lastAmapPoint = latLng;
            }
        });
    }

    public void drawRecievePolyLine(final com.google.android.gms.maps.model.LatLng latLng) {
        if (latLng == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (lastGooglePoint != null && UavStaticVar.isDisplayFlightTrack && googleMarkerTool != null) {
                    com.google.android.gms.maps.model.Polyline line = googleMarkerTool.addFlightLineGreen(latLng, lastGooglePoint);
                    if (line != null && googleTrack != null) googleTrack.add(line);
                }
                lastGooglePoint = latLng;
            }
        });
    }

    /**
     * Moves the drone marker while the drone is connected; isRotate turns it with the compass.
     */
    public void refreshDroneLocation(final com.amap.api.maps.model.LatLng latLng, final boolean isRotate) {
        if (latLng == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                // The connection state is read when the step runs, not when it was posted, so
                // steps still queued after a disconnect move nothing.
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && guideMarkerTool != null) {
                    guideMarkerTool.addPlaneMarker(latLng, isRotate);
                }
            }
        });
    }

    public void refreshDroneLocation(final com.google.android.gms.maps.model.LatLng latLng, final boolean isRotate) {
        if (latLng == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && googleMarkerTool != null) {
                    googleMarkerTool.addPlaneMarker(latLng, isRotate);
                }
            }
        });
    }

    private void post(Runnable r) {
        // postAtTime with the current uptime runs as soon as a plain post would, but it attaches
        // the token that removeCallbacksAndMessages matches.
        handler.postAtTime(r, token, SystemClock.uptimeMillis());
    }

    public void stopThread() {
        // Drops only this helper's pending steps; other messages on the shared handler stay.
        handler.removeCallbacksAndMessages(token);
        // With both points cleared, the first position after this draws no segment.
        lastAmapPoint = null;
        lastGooglePoint = null;
    }
}
