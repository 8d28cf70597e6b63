/*
 * Draws and maintains the overlays on a Google map: the aircraft, home, phone and end markers,
 * no-fly circles, numbered flight-plan waypoints, fence points and the lines and polygon joining
 * them. The marker, position and polyline lists come from the caller by reference and are kept
 * index-aligned, so entry i of each list describes the same point; this class rewrites those
 * entries in place. The full constructor registers the instance as the map's click and drag
 * listener, and isPfMode picks whether drags edit the waypoint lists (1) or the fence lists (2). A
 * drag records the start position, redraws neighbouring lines while moving, and may snap back on
 * release; after a waypoint drag, every waypoint marker is rebuilt to show the selection. Mode
 * flags and ranges are read from static fields on GuideMapFragment and GlobalVariable.
 */
package com.evralix.mvp_view.flightRouteplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

import com.evralix._enum.OpreatType;
import com.evralix.beans.NoFlyZoneBean;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IMarkerView;
import com.evralix.pro2.R;
import com.evralix.util.StringUtils;
import com.evralix.util.ToolManager;
import com.evralix.views.RonToast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Map listener and overlay helper; the click and drag callbacks only fire for instances built with
 * the full constructor, which registers them.
 */
public class GoogleMapMarkerTool implements GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener {
    private Context context;
    private MarkerOptions options;
    private GoogleMap googleMap;
    private Marker mHomeMarker;
    private Marker mPlaneMarker;
    private Marker mPeopleMarker;
    public Marker mFlagMarker;
    private Marker currentMarker;
    /**
     * Last aircraft heading applied, stored negated from GlobalVariable.planeAngle.
     */
    private float planeAngle = 0.0f;
    private float mapAngle = 0.0f;
    /**
     * Edit mode for drags and clicks: 1 edits the flight-plan lists, 2 edits the fence lists, and
     * other values make drag start and drag redraws do nothing.
     */
    private int isPfMode;
    private Polygon polygon;
    private IMarkerView iMarkerView;

    //path plan and polyline path plan
    private ArrayList<Marker> mPfMarkerList;
    private ArrayList<LatLng> mPfLatLngList;
    private ArrayList<Polyline> mPfPolylineList;
    private ArrayList<Double> mPfFlightDisList;
    private TextView mTv_flightdis;
    //electronic rail (fence)
    private ArrayList<Marker> mErMarkerList;
    private ArrayList<LatLng> mErLatLngList;
    private ArrayList<Polyline> mErPolylineList;
    private int mLoopCount;
    private boolean mLoopMode;
    private ArrayList<BitmapDescriptor> mBitmapList;
    /**
     * Position a marker had when its drag began, taken from the matching LatLng list; the
     * snap-back in BackDraggablePoint restores it.
     */
    private LatLng curMarkerPosition;
    /**
     * Formats the total flight distance with at most one decimal, so 1234.56 shows as "1234.6".
     */
    private DecimalFormat df = new DecimalFormat("##.#");
    /**
     * Running sum used only inside updateFlightDisEvent and reset to zero after each display.
     */
    private float dist;
    private List<Circle> mNFZCircleList = new ArrayList<>();

    private BitmapDescriptor mFlagesource;
    private BitmapDescriptor mBlanksource;
    private Circle warning_circle;
    private Circle normal_circle;
    private LatLng currentphoneLatlng;

    public GoogleMapMarkerTool(Context context, RonToast toast, GoogleMap googleMap,
                               ArrayList<Marker> mPfMarker, ArrayList<LatLng> mPfFlightPoint,
                               ArrayList<Polyline> mPfPolyline, ArrayList<Double> mPfFlightDisList,
                               TextView tv_flightdis,
                               ArrayList<Marker> mErMarker, ArrayList<LatLng> mErFlightPoint,
                               ArrayList<Polyline> mErPolyline, IMarkerView iMarkerView) {
        // initGuideMap works on the parameter, so calling it before the field is assigned is fine;
        // it also creates the shared options every add method below depends on.
        initGuideMap(googleMap);
        this.googleMap = googleMap;
        this.context = context;
        // The lists are the caller's own objects, so each set() done here is visible to the
        // caller.
        this.mPfMarkerList = mPfMarker;
        this.mPfLatLngList = mPfFlightPoint;
        this.mPfPolylineList = mPfPolyline;
        this.mPfFlightDisList = mPfFlightDisList;
        this.mTv_flightdis = tv_flightdis;
        this.mErMarkerList = mErMarker;
        this.mErLatLngList = mErFlightPoint;
        this.mErPolylineList = mErPolyline;
        this.iMarkerView = iMarkerView;
    }

    /**
     * Leaves context, the shared options and every list null, so only methods that touch none of
     * them, such as the line, circle, polygon, distance and aircraft helpers, work on such an
     * instance.
     */
    public GoogleMapMarkerTool(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    private void initGuideMap(GoogleMap googleMap2) {
        googleMap2.setOnMarkerDragListener(this);
        googleMap2.setOnMarkerClickListener(this);
        options = new MarkerOptions().draggable(true);
    }

    public void addPlaneMarker(LatLng mLatlng, boolean map_totatebyphone) {
        if (mPlaneMarker != null) {
            mPlaneMarker.remove();
        }
        MarkerOptions mMarkerOptions = new MarkerOptions();
        mMarkerOptions.anchor(0.5f, 0.5f);//default 0.5,0.5
        mMarkerOptions.position(mLatlng);
        mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_plane));
        // The aircraft marker is only drawn when more than 8 satellites are reported; otherwise
        // the old marker is removed above and nothing replaces it.
        if (GlobalVariable.satellite_drone > 8) {
            mPlaneMarker = googleMap.addMarker(mMarkerOptions);
            planeAngle = -(float) GlobalVariable.planeAngle;
            mapAngle = GlobalVariable.mapAngle;
            // When the map is rotated by the phone, the map rotation is added so the icon keeps
            // pointing the aircraft's real heading on screen.
            if (map_totatebyphone) {
                mPlaneMarker.setRotation(planeAngle + GlobalVariable.mapRotate);
            } else {
                mPlaneMarker.setRotation(planeAngle);
            }
        }
    }

    public void addCurrentPoint(LatLng currentLatLng, float bearing) {
        if (currentMarker != null) {
            currentMarker.remove();
        }
        // A null position still removes the previous phone marker, so callers can pass null to
        // hide it.
        if (currentLatLng == null) {
            return;
        }
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        options.position(currentLatLng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_point));
        currentMarker = googleMap.addMarker(options);
        currentMarker.setRotation(bearing);
    }

    public void addHomeMarker(LatLng mLatlng, int resource) {
        if (mHomeMarker != null) {
            mHomeMarker.remove();
        }
        // Anchor (0.5, 1) puts the bottom centre of the icon on the location, so a pin-shaped
        // image points at the exact spot.
        options.anchor(0.5f, 1f).position(mLatlng).draggable(false).icon(BitmapDescriptorFactory.fromResource(resource));
        mHomeMarker = googleMap.addMarker(options);
    }

    public void addNoFlyZoneMarker(List<NoFlyZoneBean> mNFZList) {
        // Every earlier no-fly circle is removed first, so each call replaces the whole set; a
        // null list leaves the map with none.
        if (!mNFZCircleList.isEmpty()) {
            for (Circle c : mNFZCircleList) {
                c.remove();
            }
            mNFZCircleList.clear();
        }
        if (mNFZList == null) return;
        NoFlyZoneBean bean;
        for (int i = 0; i < mNFZList.size(); i++) {
            bean = mNFZList.get(i);
            // Radius is in metres; red fill at alpha 50 and stroke at alpha 120 keep the map
            // visible under the zone.
            CircleOptions options = new CircleOptions()
                    .center(new LatLng(bean.getLatitude(), bean.getLongitude()))
                    .radius(bean.getRadius())
                    .fillColor(Color.argb(50, 255, 0, 0))
                    .strokeColor(Color.argb(120, 255, 0, 0))
                    .strokeWidth(1);
            Circle circle = googleMap.addCircle(options);
            mNFZCircleList.add(circle);
        }
    }

    public void MarkerIsMove(boolean isDraggable) {
        options.draggable(isDraggable);
    }

    public Bitmap getBitMap(int num_name, boolean isZoom) {
        Bitmap roadBitmap = null;
        if (isZoom) {
            // The decoded resource is copied as mutable ARGB_8888 because a Canvas can only draw
            // into a mutable bitmap.
            roadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.path_planning_point).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            roadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.path_planning_point_click).copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap withTextBitmap = Bitmap.createBitmap(roadBitmap, 0, 0, roadBitmap.getWidth(), roadBitmap.getHeight());
        Canvas canvas = new Canvas(withTextBitmap);

        //设置画笔
        TextPaint tp = new TextPaint();
        //设置颜色
        tp.setAntiAlias(true);
        tp.setColor(Color.rgb(226, 138, 34));
        //设置字号
        tp.setTextSize(35);
        tp.setFakeBoldText(true);
        tp.setTextAlign(Paint.Align.CENTER);
        //将数字画在图片上
        canvas.drawText(String.valueOf(num_name), canvas.getWidth() / 2, canvas.getHeight() / 2, tp);
        return withTextBitmap;
    }

    public Bitmap getBitMapStart(String num_name) {
        Bitmap roadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.path_planning_point).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap withTextBitmap = Bitmap.createBitmap(roadBitmap, 0, 0, roadBitmap.getWidth(), roadBitmap.getHeight());
        Canvas canvas = new Canvas(withTextBitmap);
        //设置画笔
        TextPaint tp = new TextPaint();
        //设置颜色
        tp.setAntiAlias(true);
        tp.setColor(Color.rgb(226, 138, 34));
        //设置字号
        tp.setTextSize(35);
        tp.setFakeBoldText(true);
        tp.setTextAlign(Paint.Align.CENTER);
        //将数字画在图片上
        canvas.drawText(num_name, canvas.getWidth() / 2, canvas.getHeight() / 2, tp);
        return withTextBitmap;
    }

    public Marker addPfMarker(LatLng mLatlng, int num, boolean isZoom, boolean movemap) {
        // The options object is a shared field, so any setting not reset here carries over to
        // later markers; addAnglePoint uses its own options for its flat(true).
        options.anchor(0.5f, 1f).position(mLatlng).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(getBitMap(num, isZoom)));
        // With movemap false and waypoints already present, the last one is redrawn with the
        // unselected image and its 1-based number; with 3 markers, the one at index 2 is redrawn
        // as "3". The new marker is returned but not added to mPfMarkerList, so the caller must
        // append it.
        if (mPfMarkerList.size() >= 1) {
            if (!movemap) {
                Marker lastMarker = mPfMarkerList.get(mPfMarkerList.size() - 1);
                lastMarker.remove();
                MarkerOptions options = new MarkerOptions().draggable(true);
                options.anchor(0.5f, 1f).position(lastMarker.getPosition()).draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(getBitMap(mPfMarkerList.size(), false)));
                lastMarker = googleMap.addMarker(options);
                mPfMarkerList.set(mPfMarkerList.size() - 1, lastMarker);
            }
        }
        return googleMap.addMarker(options);
    }

    public Marker addEndMarker(LatLng mLatlng) {
        // Only one end flag exists at a time; the old one is removed before the new one is placed.
        if (null != mFlagMarker) {
            mFlagMarker.remove();
        }
        options.anchor(0.5f, 1f)
                .position(mLatlng)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end_point_activity));
        mFlagMarker = googleMap.addMarker(options);
        return mFlagMarker;
    }

    public Marker addErMarker(LatLng mLatlng) {
        // Fence points use a fixed icon and stay draggable, which lets the drag callbacks in mode
        // 2 move them.
        options.anchor(0.5f, 1f).position(mLatlng).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fence_point));
        return googleMap.addMarker(options);
    }

    public Marker addFlightPoint(int geoResId, LatLng mLatlng, float angle) {
        options.anchor(0.5f, 1f).position(mLatlng).draggable(false).icon(BitmapDescriptorFactory.fromResource(geoResId));
        return googleMap.addMarker(options);
    }

    public Marker addAnglePoint(int resource, LatLng mLatlng) {
        MarkerOptions options = new MarkerOptions();
        options.position(mLatlng)
                .draggable(false)
                .anchor(0.5f, 0.5f)
                .flat(true)
                .icon(BitmapDescriptorFactory.fromResource(resource));
        return googleMap.addMarker(options);
    }

    public Polyline addPolyDottedLine(LatLng mLatlng, LatLng lastLatLng) {
        // Returns null instead of drawing when either point is missing or no map is set;
        // drawTrackLine checks for that null before replacing a line.
        if (mLatlng == null || lastLatLng == null || googleMap == null) {
            return null;
        }
        PolylineOptions pOptions = new PolylineOptions();
        // Geodesic segments follow the earth's curvature, while addPolySolidLine draws straight
        // screen lines in the same colour and width.
        pOptions.add(mLatlng, lastLatLng).width(6).color(Color.rgb(255, 121, 24)).geodesic(true);
        return googleMap.addPolyline(pOptions);
    }

    public Polyline addPolySolidLine(LatLng mLatlng, LatLng lastLatLng) {
        PolylineOptions pOptions = new PolylineOptions();
        pOptions.add(mLatlng, lastLatLng).width(6).color(Color.rgb(255, 121, 24)).geodesic(false);
        return googleMap.addPolyline(pOptions);
    }

    public Polyline addFlightLineGreen(LatLng mLatlng, LatLng lastLatLng) {
        PolylineOptions pOptions = new PolylineOptions();
        pOptions.add(mLatlng, lastLatLng).width(6).color(Color.rgb(0, 255, 0)).geodesic(false);  //绿色实线
        return googleMap.addPolyline(pOptions);
    }

    public Marker addStartFlightMarker(LatLng mLatlng) {
        options.anchor(0.5f, 1f)
                .position(mLatlng)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(getBitMapStart("s")));
        return googleMap.addMarker(options);
    }

    /**
     * Stroke and fill are both fully opaque green, so the area is drawn solid.
     */
    public Polygon DrawPolygon(List<LatLng> pointsList) {
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(pointsList);
        polygonOptions.strokeColor(Color.GREEN);
        polygonOptions.fillColor(Color.GREEN);
        return googleMap.addPolygon(polygonOptions);
    }

    /**
     * 画多边形
     */
    public void drawpolygonCover() {
        // Only one fence cover polygon is kept; the earlier one is removed before a new one is
        // built from mErLatLngList in list order.
        if (polygon != null) {
            polygon.remove();
        }
        PolygonOptions cfOptions = new PolygonOptions();
        cfOptions.strokeWidth(5).strokeColor(Color.argb(102, 255, 121, 24)).fillColor(Color.argb(22, 226, 138, 34));
        for (int i = 0; i < mErLatLngList.size(); i++) {
            cfOptions.add(mErLatLngList.get(i));
        }
        polygon = googleMap.addPolygon(cfOptions);
    }

    public void cleanPolygonCover() {
        if (polygon != null) {
            polygon.remove();
        }
    }

    /**
     * Ray-casting test with longitude as the crossing axis: each edge whose ends lie on opposite
     * sides of the point's longitude toggles the result when the point lies below the edge's
     * latitude there. For the square (0,0),(0,2),(2,2),(2,0) as (lat,lng) and point (1,1), only
     * the edge from (2,0) to (2,2) gives 1 < 2 and toggles, so it returns true.
     */
    public boolean isPolygonContainsPoint(List<LatLng> polygonPointsList, LatLng testLng) {
        //直线（射线）与某条边所在直线有交点的条件是该边两端点不同时在射线同侧。
        boolean result = false;
        // j starts at the last vertex so the first edge checked is the closing edge from the last
        // point back to the first.
        int j = polygonPointsList.size() - 1;
        for (int i = 0; i < polygonPointsList.size(); i++) {
            if ((polygonPointsList.get(i).longitude > testLng.longitude) != (polygonPointsList.get(j).longitude > testLng.longitude)) {
                // The longitude difference cannot be zero here, because the check above only
                // passes when the two longitudes fall on opposite sides of the test point.
                if (testLng.latitude < (polygonPointsList.get(j).latitude - polygonPointsList.get(i).latitude) * (testLng.longitude - polygonPointsList.get(i).longitude) / (polygonPointsList.get(j).longitude - polygonPointsList.get(i).longitude) + polygonPointsList.get(i).latitude) {
                    result = !result;
                }
            }
            j = i;
        }
        return result;
    }

    /**
     * Edge intersection check for a polygon; always reports no intersection.
     */
    public boolean isPolygonIntersect(List<LatLng> points) {
        if (points.size() > 3) {
            for (int i = 0; i < points.size(); i++) {
            }
        }
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker clickMarker) {
        setMarkClick(clickMarker, OpreatType.SELECTPOINT);
        // Returning true consumes the click, so the map skips its default camera move and info
        // window.
        return true;
    }

    public void setMarkClick(Marker clickMarker, OpreatType opreatType) {
        // The clicked marker is rebuilt from the shared options field and the others from this
        // local one; both set anchor, position, draggable and icon, so the results match except
        // for the image.
        MarkerOptions options = new MarkerOptions().draggable(true);
        for (int i = 0; i < mPfMarkerList.size(); i++) {
            // Markers are matched by equals() against the list; the matching one is redrawn with
            // the isZoom=true image and its 1-based number, and its index and position are
            // reported to the view.
            if (clickMarker.equals(mPfMarkerList.get(i))) {
                mPfMarkerList.get(i).remove();
                this.options.anchor(0.5f, 1f).position(clickMarker.getPosition()).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(getBitMap(i + 1, true)));
                Marker changeMarker = googleMap.addMarker(this.options);
                mPfMarkerList.set(i, changeMarker);

                double latitude = clickMarker.getPosition().latitude;
                double longitude = clickMarker.getPosition().longitude;
                iMarkerView.MarkerSelected(latitude, longitude, i, opreatType);
            } else {
                Marker markOld = mPfMarkerList.get(i);
                markOld.remove();
                // Each other waypoint is redrawn with the isZoom=false image, so after one pass
                // only one marker shows as selected.
                options.anchor(0.5f, 1f).position(markOld.getPosition()).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(getBitMap(i + 1, false)));
                Marker changeMarker = googleMap.addMarker(options);
                mPfMarkerList.set(i, changeMarker);
            }

        }
    }

    public void isPfMode(int state) {
        this.isPfMode = state;
    }

    @Override
    public void onMarkerDragStart(Marker mDragMarker) {
        //震动
        ToolManager.VibratoSet(context);
        switch (isPfMode) {
            case 1:
                // The flight point's position is stored before the drag so that BackDraggablePoint
                // can restore it.
                for (int i = 0; i < mPfMarkerList.size(); i++) {
                    if (mDragMarker.equals(mPfMarkerList.get(i))) {
                        curMarkerPosition = mPfLatLngList.get(i);
                    }
                }
                break;
            case 2:
                // Fence mode looks the dragged marker up in the fence lists; if no marker matches,
                // curMarkerPosition keeps its value from an earlier drag.
                for (int i = 0; i < mErMarkerList.size(); i++) {
                    if (mDragMarker.equals(mErMarkerList.get(i))) {
                        curMarkerPosition = mErLatLngList.get(i);
                    }
                }
                break;
        }
    }

    @Override
    public void onMarkerDrag(Marker mDragMarker) {
        // Called repeatedly while the finger moves, so the neighbouring lines follow the marker
        // live.
        drawTrackLine(mDragMarker);
    }

    public void drawFP(Marker mDragMarker) {
        toFor:
        for (int i = 0; i < mPfMarkerList.size(); i++) {
            // Matches by comparing position strings; the dragged marker is itself in the list, so
            // its current position matches its own entry.
            if (mDragMarker.getPosition().toString().equals(mPfMarkerList.get(i).getPosition().toString())) {
                mPfLatLngList.set(i, mDragMarker.getPosition());
                // Polyline i joins point i to the next point. When the last point has a polyline
                // of its own, the route is closed and that line goes back to point 0; with 4
                // points and 3 polylines, dragging point 3 skips this block.
                if (i < mPfPolylineList.size()) {
                    mPfPolylineList.get(i).remove();
                    if (i < mPfLatLngList.size() - 1) {
                        mPfPolylineList.set(i, addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(i + 1)));
                    } else {
                        mPfPolylineList.set(i, addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(0)));
                    }

                }
                // The incoming segment i-1, from the previous point, is redrawn too, so both lines
                // touching the moved point follow it.
                if (i <= mPfMarkerList.size() - 1 && i > 0) {
                    mPfPolylineList.get(i - 1).remove();
                    mPfPolylineList.set(i - 1, addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(i - 1)));
                }
                break toFor;
            }
        }
    }

    @Override
    public void onMarkerDragEnd(Marker mDragMarker) {
        // In waypoint modes 1 and 2, and in fence state 1, every drag end snaps the marker back to
        // curMarkerPosition. That position is recorded in onMarkerDragStart for flight-plan mode 1
        // and fence mode 2.
        if (GuideMapFragment.isWayPointMode_state == 1 || GuideMapFragment.isWayPointMode_state == 2 || GuideMapFragment.isElectronicRail_state == 1) {
            BackDraggablePoint(mDragMarker);
        } else if (isPfMode == 1) {
            // The drop point is measured from the first waypoint; beyond fp_validityRange metres a
            // message is shown and the marker returns to where the drag began.
            double gapDistance = getGoogleDistance(mPfLatLngList.get(0), mDragMarker.getPosition());
            if (gapDistance > GuideMapFragment.fp_validityRange) {
                GduApplication.getSingleApp().show(context.getString(R.string.Label_Map_FlightRoute_flightpoit_invalidation));
                BackDraggablePoint(mDragMarker);
            }
        }

        // In flight-plan mode every marker is rebuilt and the dropped one is shown as selected
        // after the checks above, so they act on the marker still shown on the map.
        if (isPfMode == 1) {
            setMarkClick(mDragMarker, OpreatType.DRAGPOINT);
        }
    }

    private void BackDraggablePoint(Marker mDragMarker) {
        // Resets both the marker and, through drawTrackLine, the stored LatLng and the lines
        // touching it back to the recorded start position.
        mDragMarker.setPosition(curMarkerPosition);
        drawTrackLine(mDragMarker);
    }

    private void drawTrackLine(Marker mDragMarker) {
        if (isPfMode == 1) {
            drawFP(mDragMarker);
        } else if (isPfMode == 2) {
            for (int i = 0; i < mErMarkerList.size(); i++) {
                // Fence lines are only edited when there are at least two fence points, since a
                // single point has no segment.
                if (mDragMarker.equals(mErMarkerList.get(i)) && mErMarkerList.size() > 1) {
                    mErLatLngList.set(i, mDragMarker.getPosition());

                    // In fence state 1 the fence is closed: the last point's outgoing line goes
                    // back to point 0. Otherwise the fence is an open chain drawn with geodesic
                    // lines, and the last point has no outgoing line.
                    if (GuideMapFragment.isElectronicRail_state == 1) {
                        if (i == mErMarkerList.size() - 1) {
                            Polyline polyLine = addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(0));
                            if (polyLine != null) {
                                mErPolylineList.get(i).remove();
                                mErPolylineList.set(i, polyLine);
                            }
                        } else {
                            Polyline polyLine = addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(i + 1));
                            if (polyLine != null) {
                                mErPolylineList.get(i).remove();
                                mErPolylineList.set(i, polyLine);
                            }
                        }
                    } else {
                        if (i < mErPolylineList.size()) {
                            Polyline polyLine = addPolyDottedLine(mErLatLngList.get(i), mErLatLngList.get(i + 1));
                            if (polyLine != null) {
                                mErPolylineList.get(i).remove();
                                mErPolylineList.set(i, polyLine);
                            }
                        }
                    }

                    if (GuideMapFragment.isElectronicRail_state == 1) {
                        // For a closed fence, dragging point 0 redraws the final closing polyline;
                        // with 3 points and 3 polylines, moving point 0 redraws polylines 0 (0 to
                        // 1) and 2 (2 to 0).
                        if (i == 0) {
                            mErPolylineList.get(mErPolylineList.size() - 1).remove();
                            mErPolylineList.set(mErPolylineList.size() - 1, addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(mErLatLngList.size() - 1)));
                        } else {
                            mErPolylineList.get(i - 1).remove();
                            mErPolylineList.set(i - 1, addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(i - 1)));
                        }

                    } else {
                        // In an open chain point 0 has no incoming line, so only later points
                        // redraw segment i-1.
                        if (i > 0) {
                            mErPolylineList.get(i - 1).remove();
                            mErPolylineList.set(i - 1, addPolyDottedLine(mErLatLngList.get(i), mErLatLngList.get(i - 1)));
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Recomputes the flight distances after a waypoint moved and shows the total.
     *
     * @param index      index of the moved waypoint
     * @param mDragmaker the moved marker
     */
    private void updateFlightDisEvent(int index, Marker mDragmaker) {
        // Index 0 and the last index each update a single distance; a middle index also updates
        // the next leg when a point two ahead exists.
        if (index == 0) {
            mPfFlightDisList.set(index, getGoogleDistance(mPfLatLngList.get(0), mDragmaker.getPosition()));
        } else if (index == mPfMarkerList.size() - 1) {
            mPfFlightDisList.set(index, getGoogleDistance(mPfLatLngList.get(index), mDragmaker.getPosition()));
        } else {
            if (index != mPfMarkerList.size() - 1 && index + 2 < mPfLatLngList.size())
                mPfFlightDisList.set(index + 1, getGoogleDistance(mDragmaker.getPosition(), mPfLatLngList.get(index + 2)));
            mPfFlightDisList.set(index, getGoogleDistance(mDragmaker.getPosition(), mPfLatLngList.get(index)));
        }
        // The total is the sum of every leg, accumulated in dist and then reset so the next call
        // starts from zero.
        for (int i = 0; i < mPfFlightDisList.size(); i++) {
            dist += mPfFlightDisList.get(i);
        }
        mTv_flightdis.setText(df.format(dist) + StringUtils.getUnit());
        dist = 0.0f;
    }

    /**
     * Great-circle distance in metres by the spherical law of cosines, using an earth radius of
     * 6371 km. Two points on the equator 1 degree of longitude apart give acos(cos(0.017453)) =
     * 0.017453 rad, or about 111,195 m.
     */
    public double getGoogleDistance(LatLng mAMapLatLng, LatLng mGoogleAMapLatLng) {
        double radLat1 = mAMapLatLng.latitude * (Math.PI / 180);
        double radLat2 = mGoogleAMapLatLng.latitude * (Math.PI / 180);

        double radLng1 = mAMapLatLng.longitude * (Math.PI / 180);
        double radLng2 = mGoogleAMapLatLng.longitude * (Math.PI / 180);

        double distance = Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)) * 6371.0 * 1000;

        return distance;
    }

    /**
     * Supplies the phone position and the two range circles; outofrangeCircle expects
     * normal_circle to come from here because it never creates one.
     */
    public void setParameter(LatLng currentphoneLatlng2, Circle warning_circle2, Circle normal_circle2) {
        this.currentphoneLatlng = currentphoneLatlng2;
        this.warning_circle = warning_circle2;
        this.normal_circle = normal_circle2;
    }

    public void outofrangeCircle(boolean outrangstatus) {

        if (warning_circle == null) {
            // When no warning circle was supplied, one is created lazily around the phone position
            // with a radius equal to the waypoint validity range in metres.
            CircleOptions warning_op = new CircleOptions().center(currentphoneLatlng).radius(GuideMapFragment.fp_validityRange).fillColor(Color.argb(26, 255, 199, 65)).strokeColor(Color.argb(102, 255, 199, 65)).strokeWidth(2);
            warning_circle = googleMap.addCircle(warning_op);
        }

        // Exactly one of the two circles is visible: the warning circle when out of range, the
        // normal one otherwise.
        if (outrangstatus) {
            warning_circle.setVisible(true);
            normal_circle.setVisible(false);
        } else {
            normal_circle.setVisible(true);
            warning_circle.setVisible(false);
        }
    }
}
