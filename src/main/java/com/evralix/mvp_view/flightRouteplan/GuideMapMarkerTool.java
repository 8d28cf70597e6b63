/*
 * Draws and keeps in step the route-planning overlays on an AMap map: numbered waypoint markers,
 * fence corner markers, the plane, user, home and flag markers, no-fly circles, and the lines and
 * polygons joining points. The full constructor makes this object the map's marker click and drag
 * listener and keeps the caller's own waypoint and fence lists (markers, LatLngs, segment
 * polylines, segment distances), editing them in place so the caller sees each change. A drag runs
 * onMarkerDragStart, which saves the start position, then onMarkerDrag, which redraws the touching
 * segments through drawFP or drawER depending on isPfMode, then onMarkerDragEnd, which may move
 * the point back and re-highlight it. Marker and LatLng lists must stay index-aligned, and
 * isPfMode(int) must be set before drags are handled.
 */
package com.evralix.mvp_view.flightRouteplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.evralix._enum.OpreatType;
import com.evralix.beans.NoFlyZoneBean;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.flightrecord.utils.GPSTranslateGuide;
import com.evralix.mvp_view.iview.IMarkerView;
import com.evralix.pro2.R;
import com.evralix.util.StringUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.YhLog;
import com.evralix.views.RonToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GuideMapMarkerTool implements AMap.OnMarkerDragListener,
        AMap.OnMarkerClickListener {
    /**
     * Marker drawn by addCurrentPoint; each call removes the previous one, so at most one exists
     * at a time.
     */
    private Marker currentMarker;
    /**
     * Shared, mutable options object created only in initGuideMap. It is null after the
     * one-argument constructor, so every method that reads it needs the full constructor.
     */
    private MarkerOptions options;
    private AMap aMap;
    /**
     * Entry i of each marker list is drawn at entry i of the matching LatLng list; drawFP, drawER
     * and the drag handlers look up positions by that shared index.
     */
    private ArrayList<Marker> mPfMarkerList, mErMarkerList;
    private ArrayList<LatLng> mPfLatLngList, mErLatLngList;
    /**
     * Per-segment lengths in metres from AMapUtils.calculateLineDistance; updateFlightDisEvent
     * adds them up for the distance label.
     */
    private ArrayList<Float> mPfFlightDisList;
    /**
     * Entry i of mPfPolylineList is the segment leaving waypoint i, drawn to i + 1 or, for the
     * last point, back to point 0 (see drawFP).
     */
    private ArrayList<Polyline> mPfPolylineList, mErPolylineList;
    private RonToast txhToast;
    private IMarkerView iMarkerView;
    /**
     * Keeps at most one decimal place, e.g. 1234.56 is shown as "1234.6".
     */
    private DecimalFormat df = new DecimalFormat("##.#");
    /**
     * Scratch sum used only inside updateFlightDisEvent, which sets it back to 0 after each
     * display.
     */
    private float dist;
    private TextView mTv_flightdis;
    private LatLng currentphoneLatlng;
    private LatLng curMarkerPosition; //当前选中的Marker的位置信息

    /**
     * Both circles come from setParameter; outofrangeCircle shows one of them and hides the other.
     */
    private Circle warning_circle, normal_circle;

    /**
     * Fence cover built by drawpolygonCover, which removes the previous one first.
     */
    private Polygon polygon;
    /**
     * 1 means waypoint editing and 2 means fence editing; any other value makes drags move the
     * marker without redrawing lines or saving a start position.
     */
    private int isPfMode;
    private Context context;
    /**
     * Holds the negated GlobalVariable.planeAngle; the rotation given to the plane marker is this
     * value plus a map angle.
     */
    private float planeAngle = 0.0f;
    private float mapAngle = 0.0f;

    /**
     * Shared by addEndMarker and updateFlagMarker, so a call to either one removes the marker the
     * other one placed.
     */
    public Marker mFlagMarker;
    private Marker mPlaneMarker, mPeopleMarker, mHomeMarker;

    /**
     * Holds the current no-fly circles so that addNoFlyZoneMarker can remove them all before
     * drawing a new set.
     */
    private List<Circle> mNFZCircleList = new ArrayList<>();

    /**
     * Two-frame icon list that the blinking flag marker alternates between.
     */
    private ArrayList<BitmapDescriptor> mBitmapList;
    private BitmapDescriptor mFlagesource;
    private BitmapDescriptor mBlanksource;

    GuideMapFragment fragment;

    /**
     * Only stores the map; it does not register listeners or create options, and context and every
     * list stay null, so only methods that use none of them can be called.
     */
    public GuideMapMarkerTool(AMap map) {
        aMap = map;
    }

    public GuideMapMarkerTool(GuideMapFragment fragment, RonToast txhToast, AMap map,
                              ArrayList<Marker> pfMarkers, ArrayList<LatLng> pfLatLngs, ArrayList<Polyline> polylines,
                              ArrayList<Float> pfFlightDiss, TextView tv_flightdis, ArrayList<Marker> erMarkers,
                              ArrayList<LatLng> erLatLngs, ArrayList<Polyline> polylinesEr,
                              IMarkerView iMarkerView) {
        // Called before aMap is assigned, so it works on the parameter directly; from this call
        // on, marker clicks and drags on this map come to this object.
        initGuideMap(map);
        this.fragment = fragment;
        aMap = map;
        context = fragment.getActivity();
        this.txhToast = txhToast;
        // The lists are kept as references, not copies, so every set and remove below changes the
        // caller's lists.
        mPfMarkerList = pfMarkers;
        mPfLatLngList = pfLatLngs;
        mPfPolylineList = polylines;
        mPfFlightDisList = pfFlightDiss;
        mTv_flightdis = tv_flightdis;

        mErMarkerList = erMarkers;
        mErLatLngList = erLatLngs;
        mErPolylineList = polylinesEr;
        this.iMarkerView = iMarkerView;
    }

    private void initGuideMap(AMap map) {
        map.setOnMarkerDragListener(this);// 设置拖动Marker 监听
        map.setOnMarkerClickListener(this);
        options = new MarkerOptions().draggable(true);// 默认Marker可拖动
    }

    private boolean mLoopMode;//循环模式
    private int mLoopCount;

    /**
     * Only stores the flag and count; within this class they are read back only through isLoop and
     * getLoopCount.
     */
    public void setLoop(boolean loop, int count) {
        mLoopMode = loop;
        mLoopCount = count;
    }

    public boolean isLoop() {
        return mLoopMode;
    }

    public int getLoopCount() {
        return mLoopCount;
    }

    public void refreshPointNumber() {
    }


    //跟踪用户
    public void updatePeopleMarker(LatLng latLng) {
        // Removing the old marker first keeps a single user marker on the map.
        if (mPeopleMarker != null) {
            mPeopleMarker.remove();
        }
        // Anchor (0.5, 1.0) puts the bottom-centre of the icon on the position; the drawable is
        // decoded again on each call.
        MarkerOptions peopleMarkerOption = new MarkerOptions().anchor(0.5f, 1.0f).draggable(false).position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.bluepoint)));
        mPeopleMarker = aMap.addMarker(peopleMarkerOption);
    }

    //使飞机朝向是上方还是地图以方形为上
    public void setPlaneAngle(int mode) {
        // The -mode value is kept only while no plane marker exists; otherwise both angles come
        // from GlobalVariable, e.g. heading 30 and map angle 10 give a rotation of -20.
        planeAngle = 0 - mode;
        if (mPlaneMarker != null) {
            planeAngle = -(float) GlobalVariable.planeAngle;
            mapAngle = GlobalVariable.mapAngle;
            mPlaneMarker.setRotateAngle(planeAngle + mapAngle);
        }
    }

    /**
     * The truncated translate value is kept only while no plane marker exists; when one exists it
     * is replaced by GlobalVariable.mapAngle before rotating.
     */
    public void setPlaneAngle(float translate) {
        mapAngle = (int) translate;
        if (mPlaneMarker != null) {
            planeAngle = -(float) GlobalVariable.planeAngle;
            mapAngle = GlobalVariable.mapAngle;
            mPlaneMarker.setRotateAngle(planeAngle + mapAngle);
        }
    }

    private void updateCamera() {
        // Puts every waypoint position into one LatLngBounds builder and builds the bounds.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < mPfLatLngList.size(); i++) {
            builder = builder.include(mPfLatLngList.get(i));
        }
        builder.build();
    }

    /**
     * Converts using the display density and truncates, e.g. 10 dp at density 3.0 gives 30 px.
     */
    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    //添加飞机图标
    public void addPlaneMarker(LatLng latLng, boolean isRotate) {
        // Replaces any earlier plane marker, so there is one plane marker at a time.
        if (mPlaneMarker != null) {
            mPlaneMarker.remove();
        }
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_plane));
        mPlaneMarker = aMap.addMarker(options);
        // With isRotate the rotation is -heading + GlobalVariable.mapRotate, e.g. heading 90 and
        // mapRotate 45 give -45; without it, only -90.
        planeAngle = -(float) GlobalVariable.planeAngle;
        mapAngle = GlobalVariable.mapAngle;
        if (isRotate) {
            mPlaneMarker.setRotateAngle(planeAngle + GlobalVariable.mapRotate);
        } else {
            mPlaneMarker.setRotateAngle(planeAngle);
        }
    }

    /**
     * Draws the 1-based point number onto a pin icon. isFly true picks the icon that setMarkClick
     * uses for the selected waypoint, false the one for the others. The ARGB_8888 copy is mutable,
     * which Canvas drawing needs.
     */
    public Bitmap getBitMap(int pagerView, boolean isFly) {
        Bitmap originalBitmap;
        if (isFly) {
            originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.path_planning_point);
            originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            originalBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.path_planning_point_click);
            originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap newBitMap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                originalBitmap.getHeight());
        Canvas canvas = new Canvas(newBitMap);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.rgb(226, 138, 34));
        textPaint.setTextSize(35);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Text is centred horizontally, and the baseline sits at half the height, so the digits
        // appear just above the centre. Size 35 is in pixels and does not scale with density.
        canvas.drawText(String.valueOf(pagerView), canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
        return newBitMap;

    }

    /**
     * Same drawing as getBitMap, but it always uses the plain point icon and any label;
     * addStartFlightMarker passes "s".
     */
    public Bitmap getBitMapStart(String text) {
        Bitmap originalBitmap;
        originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.path_planning_point);
        originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap newBitMap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                originalBitmap.getHeight());
        Canvas canvas = new Canvas(newBitMap);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.rgb(226, 138, 34));
        textPaint.setTextSize(35);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
        return newBitMap;
    }

    //添加飞机原始点
    public void addCurrentPoint(LatLng latLng1, float angle) {
        // Only one original-point marker is kept; the given angle is applied right after it is
        // added.
        if (currentMarker != null) {
            currentMarker.remove();
        }
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        options.position(latLng1);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_point));
        currentMarker = aMap.addMarker(options);
        currentMarker.setRotateAngle(angle);
    }

    /**
     * An empty list only clears the old circles; otherwise one circle per bean is drawn, with its
     * centre converted by GPSTranslateGuide.transform2Mars and its radius taken from the bean.
     */
    public void addNoFlyZoneMarker(List<NoFlyZoneBean> mNFZBeans) {
        if (!mNFZCircleList.isEmpty()) {
            for (Circle cir : mNFZCircleList) {
                cir.remove();
            }
            mNFZCircleList.clear();
        }
        for (NoFlyZoneBean mNFZBean : mNFZBeans) {
            // The fill alpha (50) is lower than the stroke alpha (120), so the edge of each zone
            // stands out against its tint.
            Circle circle = aMap.addCircle(new CircleOptions()
                    .center(GPSTranslateGuide.transform2Mars(mNFZBean.getLatitude(), mNFZBean.getLongitude()))
                    .radius(mNFZBean.getRadius()).fillColor(Color.argb(50, 255, 0, 0)).strokeColor(Color.argb( 120, 255, 0, 0 ))
                    .strokeWidth( 1 ) );
            mNFZCircleList.add(circle);
        }
    }

    /**
     * Returns the new waypoint marker without adding it to mPfMarkerList, so the caller must store
     * it. If it is not the current point and markers already exist, the old last marker is redrawn
     * with the unselected icon.
     */
    public Marker addPfMarker(LatLng latLng, int pagerView, boolean isFly, boolean isCurrentPoint) {
        // The shared options object is changed in place and carries over settings from the last
        // caller, such as the anchor or the icon. Every field that matters here must be
        // set again on each use.
        options.anchor(0.5f, 1.0f).position(latLng).draggable(true).setFlat(false)
                .icon(BitmapDescriptorFactory.fromBitmap(getBitMap(pagerView, isFly)));
        if (mPfMarkerList.size() >= 1 && !isCurrentPoint) {
            // The label equals the list size, which is the old last marker's 1-based number, e.g.
            // with 3 markers, index 2 is redrawn as "3".
            Marker lastMarker = mPfMarkerList.get(mPfMarkerList.size() - 1);
            lastMarker.remove();
            // A separate options object is used so that the new marker's settings, already put
            // into the shared options, stay as they are.
            MarkerOptions optionsFly = new MarkerOptions().draggable(true);
            optionsFly.anchor(0.5f, 1.0f).position(lastMarker.getPosition()).draggable(true).setFlat(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(getBitMap(mPfMarkerList.size(), false)));
            Marker newMarker = aMap.addMarker(optionsFly);
            // Replacing in place keeps the marker list aligned with mPfLatLngList.
            mPfMarkerList.set(mPfMarkerList.size() - 1, newMarker);

        }
        return aMap.addMarker(options);
    }

    /**
     * Start marker labelled "s"; it cannot be dragged and is not added to any list here.
     */
    public Marker addStartFlightMarker(LatLng latLng) {
        options.anchor(0.5f, 1.0f).position(latLng).draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(getBitMapStart("s")));
        return aMap.addMarker(options);
    }

    /**
     * 通过一个点列表画多边形
     */
    public Polygon DrawPolygon(List<LatLng> pointlist) {
        PolygonOptions options = new PolygonOptions();
        options.addAll(pointlist);
        // 设置多边形的边框颜色
        options.strokeColor( Color.GREEN);
        // 设置多边形的填充色
        options.fillColor( Color.GREEN);

        return aMap.addPolygon(options);
    }

    //添加原点
    public Marker addEndMarker(LatLng latLng) {
        // Replaces whichever marker mFlagMarker holds, including the blinking flag from
        // updateFlagMarker.
        if (mFlagMarker != null) {
            mFlagMarker.remove();
        }
        options.anchor(0.5f, 1.0f).position(latLng).draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end_point_activity));
        mFlagMarker = aMap.addMarker(options);
        return mFlagMarker;
    }

    //添加地面站图标
    public void addHomeMarker(LatLng latLng, int bitmapId) {
        // Keeps a single home marker; bitmapId must be a drawable resource id.
        if (mHomeMarker != null) {
            mHomeMarker.remove();
        }
        options.anchor(0.5f, 1.0f).position(latLng).draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(bitmapId));
        mHomeMarker = aMap.addMarker(options);
    }

    //不动的红旗,每隔一段时间出现一下不动小旗子，用于提示飞机的原点
    public Marker updateFlagMarker(LatLng latLng) {
        // Builds a blinking flag that switches between two icons every 20 frames of the marker's
        // period, after removing any marker held in mFlagMarker.
        if (mFlagMarker != null) {
            mFlagMarker.remove();
        }
        if (mBitmapList != null && !mBitmapList.isEmpty()) {
            mBitmapList.clear();
        }
        // Asks the runtime for a collection after the old icon descriptors are dropped.
        System.gc();
        mFlagesource = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end_point_activity);
        mBlanksource = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end_point_default);

        mBitmapList = new ArrayList<>();
        mBitmapList.add(mFlagesource);
        mBitmapList.add(mBlanksource);
        // On screens wider than 2000 px the anchor (0.9, 1.5) puts the icon mostly to the left of
        // the point and half its height above it; otherwise it stands bottom-centre on the point.
        if (UavStaticVar.screenWidth > 2000) {
            mFlagMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.9f, 1.5f).period(20)
                    .icons(mBitmapList));
        } else {
            mFlagMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 1.0f).period(20)
                    .icons(mBitmapList));
        }
        return mFlagMarker;
    }

    //添加电子围栏角点
    public Marker addErMarker(LatLng latLng) {
        // Draggable fence corner; the caller adds the returned marker to mErMarkerList.
        options.anchor(0.5f, 1.0f).position(latLng).draggable(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fence_point));
        return aMap.addMarker(options);
    }

    // 飞行点标记 添加
    public Marker addFlightPoint(int drawableId, LatLng latLng, float angle) {
        // Flat marker rotated by angle and pinned at its bottom-centre; it cannot be dragged.
        MarkerOptions options = new MarkerOptions();
        options.anchor(0.5f, 1.0f).position(latLng).draggable(false).rotateAngle(angle).setFlat(true)
                .icon(BitmapDescriptorFactory.fromResource(drawableId));
        return aMap.addMarker(options);
    }

    /** 添加修改航向角时增加的楔形 */
    public Marker addAnglePoint(int drawableId, LatLng latLng, float angle) {
        // Centre anchor makes the wedge turn about the point itself.
        MarkerOptions options = new MarkerOptions();
        options.position(latLng).draggable(false).rotateAngle(angle).setFlat( true ).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(drawableId));
        return aMap.addMarker(options);
    }

    // 飞点虚线的标记
    public Polyline addPolyDottedLine(LatLng startLatLng, LatLng endLatLng) {
        PolylineOptions options = new PolylineOptions();
        // zIndex 3 draws this dotted segment above overlays with a lower z-index.
        options.add(startLatLng, endLatLng).width(10).color( Color.rgb(255, 121, 24)).setDottedLine(true).zIndex(3);
        return aMap.addPolyline(options);
    }

    // 飞点实线的标记
    public Polyline addPolySolidLine(LatLng startLatLng, LatLng endLatLng) {
        PolylineOptions options = new PolylineOptions();
        // Same colour as the dotted line but solid and thinner; drawFP and drawER use it for
        // waypoint segments and closed fences.
        options.add(startLatLng, endLatLng).width( 6 ).color( Color.rgb(255, 121, 24)).setDottedLine(false);
        return aMap.addPolyline(options);
    }

    // 实时飞行航线
    public Polyline addFlightLineGreen(LatLng startLatLng, LatLng endLatLng) {
        PolylineOptions options = new PolylineOptions();
        // Green marks the live flight track, while orange is used for planned segments.
        options.add(startLatLng, endLatLng).width( 6 ).color( Color.rgb(0, 255, 0)).setDottedLine(false);
        return aMap.addPolyline(options);
    }


    public void drawpolygonCover() {
        // Removing the old cover first keeps one fence polygon on the map.
        if (this.polygon != null) {
            polygon.remove();
        }
        PolygonOptions po = new PolygonOptions();
        po.strokeWidth( 5 ).strokeColor( Color.argb( 102, 255, 121, 24)).fillColor( Color.argb( 22, 226, 138, 34));
        // Vertices follow fence list order, so moving a corner in mErLatLngList changes the shape
        // on the next call.
        for (int i = 0; i < mErLatLngList.size(); i++) {
            po.add(mErLatLngList.get(i));
        }
        this.polygon = aMap.addPolygon(po);
    }

    public void cleanPolygonCover() {
        // Only removes it from the map; the field still refers to the removed polygon.
        if (this.polygon != null) {
            polygon.remove();
        }
    }

    // 判断点是否在一个闭合的多边形内
    public boolean isPolygonContainsPoint(List<LatLng> polygonPoints, LatLng pt) {
        int i, j;
        boolean c = false;
        for (i = 0, j = polygonPoints.size() - 1; i < polygonPoints.size(); j = i++) {
            if (((polygonPoints.get(i).longitude > pt.longitude) ) != (polygonPoints.get(j).longitude > pt.longitude)
                    && (pt.latitude < (polygonPoints.get(j).latitude - polygonPoints.get(i).latitude) * (pt.longitude - polygonPoints.get(i).longitude)
                    / (polygonPoints.get(j).longitude - polygonPoints.get(i).longitude) + polygonPoints.get(i).latitude))
                c = !c;
        }
        return c;
    }

    // 判断运行轨迹是否交叉
    public boolean isPolygonIntersect(List<LatLng> polygonPoints) {
        if (polygonPoints.size() > 3) {
            for (int i = 0; i < polygonPoints.size(); i++) {
            }
        }
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        setMarkClick(marker, OpreatType.SELECTPOINT);
        return true;
    }

    /**
     * Removes and re-adds every waypoint marker: the clicked one gets the selected icon and is
     * reported to iMarkerView with its zero-based index, and the rest get the unselected icon.
     * Clicking the third marker reports index 2 and shows "3". If the marker is not a waypoint,
     * all are redrawn unselected and nothing is reported. Marker objects change on each call, so
     * old references held elsewhere no longer match.
     */
    public void setMarkClick(Marker marker, OpreatType state) {
        // Reused for each unselected marker; position and icon are set again on each pass.
        MarkerOptions optionsFlight = new MarkerOptions().draggable(true);
        for (int i = 0; i < mPfMarkerList.size(); i++) {
            if (marker.equals(mPfMarkerList.get(i))) {
                mPfMarkerList.get(i).remove();
                options.anchor(0.5f, 1.0f).position(marker.getPosition())
                        .draggable(true).icon( BitmapDescriptorFactory
                        .fromBitmap(getBitMap(i + 1, true)));
                Marker newMark = aMap.addMarker(options);

                mPfMarkerList.set(i, newMark);
                iMarkerView.MarkerSelected(marker.getPosition().latitude, marker.getPosition().longitude, i, state);
            } else {
                Marker oldMarker = mPfMarkerList.get(i);
                oldMarker.remove();
                optionsFlight.anchor(0.5f, 1.0f).position(oldMarker.getPosition())
                        .draggable(true).icon(BitmapDescriptorFactory.fromBitmap(getBitMap(i + 1, false)));
                Marker flyMark = aMap.addMarker(optionsFlight);
                mPfMarkerList.set(i, flyMark);
            }
        }
    }

    public void isPfMode(int mode) {
        this.isPfMode = mode;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        ToolManager.VibratoSet(context);
        // Waypoints (mode 1) and fence corners (mode 2) both keep a start position.
        if (isPfMode == 1) {
            for (int i = 0; i < mPfMarkerList.size(); i++) {
                if (marker.equals(mPfMarkerList.get(i))) {
                    curMarkerPosition = mPfLatLngList.get(i);
                }
            }
        } else if (isPfMode == 2) {
            for (int i = 0; i < mErMarkerList.size(); i++) {
                if (marker.equals(mErMarkerList.get(i))) {
                    curMarkerPosition = mErLatLngList.get(i);
                }
            }
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        drawTrackLine(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // In these states every drag is undone and the marker goes back to curMarkerPosition. That
        // value is captured in onMarkerDragStart.
        if (GuideMapFragment.isWayPointMode_state == 1 || GuideMapFragment.isWayPointMode_state == 2 || GuideMapFragment.isElectronicRail_state == 1) {
            BackDraggablePoint(marker);
        } else {
            if (isPfMode == 1) {
                float disBetweenPointAndPhone = AMapUtils.calculateLineDistance(mPfLatLngList.get(0), marker.getPosition());
                if (disBetweenPointAndPhone > GuideMapFragment.fp_validityRange) {
                    BackDraggablePoint(marker);
                }
            }
        }
        if (isPfMode == 1) {
            setMarkClick(marker, OpreatType.DRAGPOINT);
        }
    }

    /**
     * 判断是否有效值，若无效值则会返回上一点
     */
    private void BackDraggablePoint(Marker marker) {
        marker.setPosition(curMarkerPosition);
        GduApplication.getSingleApp().show(context.getString(R.string.Label_Map_FlightRoute_flightpoit_invalidation));
        drawTrackLine(marker);
    }

    /**
     * 画出规划路线
     */
    private void drawTrackLine(Marker marker) {
        if (isPfMode == 1) {
            drawFP(marker);
        } else if (isPfMode == 2) {
            drawER(marker);
        }
    }


    /**
     * Finds the point by comparing position strings, stores the new position, and redraws its
     * outgoing segment (to i + 1, or to point 0 for the last point) and its incoming segment from
     * i - 1. With 4 points and 4 lines, moving index 3 redraws 3 to 0 and 3 to 2; with 3 lines the
     * missing closing segment is skipped. Only the first match is updated.
     */
    public void drawFP(Marker marker) {
        for (int i = 0; i < mPfMarkerList.size(); i++) {
            if (marker.getPosition().toString().equals(mPfMarkerList.get(i).getPosition().toString())) {
                mPfLatLngList.set(i, marker.getPosition());//把最新的点位加入
                if (i < mPfPolylineList.size()) {
                    mPfPolylineList.get(i).remove();
                    if (i < mPfLatLngList.size() - 1) {
                        Polyline line = addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(i + 1));
                        mPfPolylineList.set(i, line);
                    } else {
                        Polyline line = addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(0));
                        mPfPolylineList.set(i, line);
                    }
                }

                if (i <= mPfMarkerList.size() - 1 && i > 0) {
                    mPfPolylineList.get(i - 1).remove();
                    Polyline line = addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(i - 1));
                    mPfPolylineList.set(i - 1, line);
                }


                // Stops after the first matching point, so no other marker's lines are touched.
                return;
            }
        }
    }

    /**
     * 手动点编号
     */
    public void manualSetPoint(int pageView, LatLng latLngss) {
        Marker marker = mPfMarkerList.get(pageView - 1);
        marker.setPosition(latLngss);
        drawFP(marker);
    }

    /**
     * Matches the marker object. A fence with only one corner changes nothing. With
     * isElectronicRail_state == 1 the fence is closed and drawn solid, needing one polyline per
     * corner. Otherwise it is an open dotted chain. E.g. closed with 4 corners, moving index 0
     * redraws 0 to 1 and 0 to 3.
     */
    private void drawER(Marker marker) {
        for (int i = 0; i < mErMarkerList.size(); i++) {
            if (marker.equals(mErMarkerList.get(i))) {
                if (mErMarkerList.size() > 1) {
                    mErLatLngList.set(i, marker.getPosition());//把最新的点位加入
                    if (GuideMapFragment.isElectronicRail_state == 1) {
                        if (i == (mErMarkerList.size() - 1)) {
                            mErPolylineList.get(i).remove();
                            Polyline lineBegin = addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(0));
                            mErPolylineList.set(i, lineBegin);
                        } else {
                            mErPolylineList.get(i).remove();
                            Polyline lineBegin = addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(i + 1));
                            mErPolylineList.set(i, lineBegin);
                        }
                    } else {
                        if (i < mErPolylineList.size()) {
                            mErPolylineList.get(i).remove();
                            // i is below the polyline count, which in an open chain is at most one
                            // less than the corner count, so i + 1 is a valid corner.
                            Polyline lineBegin = addPolyDottedLine(mErLatLngList.get(i), mErLatLngList.get(i + 1));
                            mErPolylineList.set(i, lineBegin);
                        }
                    }
                    if (GuideMapFragment.isElectronicRail_state == 1) {
                        if (i == 0) {
                            mErPolylineList.get(mErPolylineList.size() - 1).remove();
                            Polyline lineEnd = addPolySolidLine(mErLatLngList.get(i),
                                    mErLatLngList.get(mErLatLngList.size() - 1));
                            mErPolylineList.set(mErPolylineList.size() - 1, lineEnd);
                        } else {
                            mErPolylineList.get(i - 1).remove();
                            Polyline lineEnd = addPolySolidLine(mErLatLngList.get(i), mErLatLngList.get(i - 1));
                            mErPolylineList.set(i - 1, lineEnd);
                        }
                    } else {
                        if (i > 0) {
                            mErPolylineList.get(i - 1).remove();
                            Polyline lineEnd = addPolyDottedLine(mErLatLngList.get(i), mErLatLngList.get(i - 1));
                            mErPolylineList.set(i - 1, lineEnd);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * 更新航点航段的距离
     *
     * @param j
     * @param marker
     */
    private void updateFlightDisEvent(int j, Marker marker) {
        if (j == 0) {
            mPfFlightDisList.set(j, AMapUtils.calculateLineDistance(mPfLatLngList.get(0), marker.getPosition()));
            YhLog.LogE("第一点的距离=" + AMapUtils.calculateLineDistance(mPfLatLngList.get(0), marker.getPosition()));
        } else if (j == mPfMarkerList.size() - 1) {
            mPfFlightDisList.set(j, AMapUtils.calculateLineDistance(mPfLatLngList.get(j), marker.getPosition()));
            YhLog.LogE("最后一点的距离=" + AMapUtils.calculateLineDistance(mPfLatLngList.get(j), marker.getPosition()));
        } else {
            if (j != mPfMarkerList.size() - 1) {
                if (j + 2 < mPfLatLngList.size()) {
                    mPfFlightDisList.set(j + 1, AMapUtils.calculateLineDistance(marker.getPosition(),
                            mPfLatLngList.get(j + 2)));
                }
            }
            mPfFlightDisList.set(j, AMapUtils.calculateLineDistance(marker.getPosition(), mPfLatLngList.get(j)));
        }
        for (int i = 0; i < mPfFlightDisList.size(); i++) {
            YhLog.LogE("mPfFlightDisList.get(j)=" + i + "=====" + mPfFlightDisList.get(i));
            dist += mPfFlightDisList.get(i);
        }
        YhLog.LogE("dist=" + dist);
        mTv_flightdis.setText(df.format(dist) + StringUtils.getUnit());
        // Clears the scratch sum so the next call does not add to the old total.
        dist = 0;
    }

    /**
     * Must run before outofrangeCircle, which uses the phone position and the normal circle given
     * here.
     */
    public void setParameter(LatLng currentphoneLatlng2, Circle circle, Circle circle2) {
        this.currentphoneLatlng = currentphoneLatlng2;
        this.warning_circle = circle;
        this.normal_circle = circle2;
    }

    public void outofrangeCircle(boolean outOfRangeOfPoint) {
        //若等于null则重新添加圆
        if ( warning_circle == null ) {
            // Created only when no warning circle was supplied, centred on the phone with radius
            // fp_validityRange, the same limit onMarkerDragEnd checks.
            warning_circle = aMap.addCircle( new CircleOptions().center( currentphoneLatlng )
                    .radius( GuideMapFragment.fp_validityRange )// 范围
                    .fillColor( Color.argb( 26, 255, 199, 65 ) ).strokeColor( Color.argb( 102, 255, 199, 65) )
                    .strokeWidth( 2 ) );
        }
        // Exactly one of the two circles stays visible after each call.
        if (outOfRangeOfPoint) {
            warning_circle.setVisible(true);
            normal_circle.setVisible(false);
        } else {
            normal_circle.setVisible(true);
            warning_circle.setVisible(false);
        }
    }


}
