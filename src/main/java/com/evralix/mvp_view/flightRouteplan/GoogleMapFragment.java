/*
 * Displays a drone's live position on a Google map and lets the user draw waypoint routes and
 * electronic-fence polygons, upload them to the aircraft and follow its status replies. Setup is
 * asynchronous. onCreateView inflates the layout, creates the shared point, marker and line lists
 * and asks for the map. onMapReady then applies UI settings, the saved map type and the location
 * client, and builds the marker tool around those same lists. Two timers, aircraft socket
 * callbacks and the no-fly-zone loader post message codes to one handler, which redraws the map,
 * shows messages and resets state. Route and fence modes block each other's button, and both are
 * tracked in GlobalVariable flags plus two static step counters. Through IFlightView and
 * IMarkerView, a FlightRoutePlaneHelper adds, moves and deletes points and draws generated routes
 * with progress colouring.
 */
package com.evralix.mvp_view.flightRouteplan;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.GlobalVariableTest;
import com.evralix._enum.FlightPointType;
import com.evralix._enum.OpreatType;
import com.evralix._enum.RoutePlaneType;
import com.evralix.beans.MapControlEvent;
import com.evralix.beans.NoFlyZoneBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.EventConnState;
import com.evralix.library.AutoMapPoint;
import com.evralix.library.DroneWallUtil;
import com.evralix.map.PathPlanBean;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.flightRouteplan.helper.LatLng2ArrayDataUtil;
import com.evralix.mvp_view.flightRouteplan.helper.UpDroneCurLocation;
import com.evralix.mvp_view.helper.FlightRoutePlaneHelper;
import com.evralix.mvp_view.helper.NoFlyZoneHelper;
import com.evralix.mvp_view.iview.IFlightView;
import com.evralix.mvp_view.iview.IMarkerView;
import com.evralix.mvp_view.mainActivity.BaseMapFragment;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.GduMapComm;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.dialog.BlackGeneralDialog;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.YhLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GoogleMapFragment extends BaseMapFragment implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, OnMapReadyCallback, IFlightView, IMarkerView {
    /**
     * Heading marker created by isShowMarker; setMarkAngle rotates it without a null check, so
     * isShowMarker(true, ...) must have run before any call to setMarkAngle.
     */
    Marker markerAgnle;
    /**
     * Holder for the lazily created single instance returned by getInstance. Fields therefore
     * outlive each view, and onCreateView and onMapReady rebuild the views, lists and tools every
     * time the view is created again.
     */
    private static GoogleMapFragment googleMapFragment;

    private View mapView;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private UiSettings mUiSettings;
    private GoogleApiClient googleApiClient;
    private FlightRoutePlaneHelper flightRoutePlaneHelper;

    /**
     * 基础变量
     */
    public static int isWayPointMode_state;//全局变量，航点飞行状态
    /**
     * Fence step counter. 0 means map clicks still add fence points. 1 means the fence was
     * accepted and uploaded, and the state button now cancels it. It is static, so it survives the
     * fragment and onDestroy resets it to 0.
     */
    public static int isElectronicRail_state;//全局变量，电子围栏状态
    /**
     * Radius in metres of the translucent circle drawn around the drone in route mode. It is read
     * only when initDrawCircle first creates the circle, so changing it later has no effect until
     * onDestroy removes that circle.
     */
    public static int fp_validityRange = 2000;//有效区域，从飞机中心画一个圆，默认2000m
    /**
     * False until the first tick of the position timer, which copies that tick's coordinates into
     * lastLatlng; refreshLatLng draws nothing while lastLatlng is null.
     */
    private boolean isFirst;
    /**
     * Stays false until the first phone fix arrives. That fix is saved to preferences and centres
     * the map at zoom 15; later fixes only reload no-fly zones.
     */
    public boolean isMovetoCurLocation;
    /**
     * Recomputed from the drone's satellite count: 8 to 49 on each position tick, 8 to 29 in
     * onMapLoaded. Positions are forwarded to the map only while it is true.
     */
    private boolean isShowPlane;//判断是否显示飞机
    private boolean isShowLine;
    /**
     * Tells the shared UPLOAD_PATH_OK and UPLOAD_PATH_FAILE handler cases whether the last upload
     * was a route (true, set in upFlightPathPoint) or a fence (false, set in
     * upElectronicFencePoint).
     */
    private boolean isRoutePlane;
    private boolean isMapReady;
    /**
     * Set once a route reports completion, so a failure status arriving afterwards shows no
     * failure message. Each time route planning opens, it is reset to false.
     */
    private boolean isComplete;
    /**
     * Gate for the point-count check in stateWall case 4. That case acts only while this is true
     * and then sets it false, so one mismatch is handled once.
     */
    private boolean timeUP;
    /**
     * When true, each ROTATE_MAP tick turns the map bearing to GlobalVariable.mapRotate, and
     * refreshLatLng passes it to addPlaneMarker. When false, the bearing is held at north by
     * isOpenCompass.
     */
    private boolean isCompassMode;//指南针模式

    /**
     * 飞行操作按钮
     */
    private ImageView mIv_fp_cleanroutePlan, mIv_electronicRail_on2off, mIv_flightPlan_on2off;//飞行地图操作按钮

    /**
     * 飞行路线规划
     */
    private GoogleMapMarkerTool mapMarkerTool;//工具类
    /**
     * Route markers in point order; marker i belongs to mPfLatLngList entry i. initTools passes
     * this list, and the other lists below, to GoogleMapMarkerTool.
     */
    private ArrayList<Marker> mPfMarkerList;//航线点标记集合
    /**
     * Route coordinates in the order tapped or received. upFlightPathPoint uploads from index 1
     * and ClearMap keeps entry 0, so the first entry is handled apart from the waypoints sent to
     * the aircraft.
     */
    private ArrayList<LatLng> mPfLatLngList;//航线点数据集合
    /**
     * Solid lines between consecutive route points. deletePoint and drawOutLine remove every entry
     * and redraw the lines from mPfLatLngList.
     */
    private ArrayList<Polyline> mPfPolylineList;//航线连线集合
    private ArrayList<Polyline> mReceivePolylineList;
    /**
     * Per-segment distances that calculateFlightDist appends. ClearMap empties it, and onDestroy
     * sets it to null if it holds any entry.
     */
    private ArrayList<Double> mPfFlightDisList;
    private TextView mTv_flightdis;
    private LinearLayout mll_flight_distance;
    /**
     * Running sum of the segment distances shown in mTv_flightdis. For example, segments of 120.5
     * and 80.25 give 200.75 before StringUtils.BigDecimal formats it. ClearMap, clearData and
     * onDestroy reset it to 0.
     */
    private double AllFlightDist;//飞行总距离
    private int flightdis;
    private UpDroneCurLocation updronelocation;//更新当前飞机位置坐标点工具类
    /**
     * droneRealTimeLatLng is the newest position drawn by refreshLatLng. lastLatlng is the
     * previous one, the start of the next track segment.
     */
    private LatLng droneRealTimeLatLng, lastLatlng;//无人机实时位置
    private LatLng2ArrayDataUtil latLng2ArrayDataUtil;
    private ImageView mIv_Fp_state;

    /**
     * 查询飞机坐标点
     */
    private Timer timer, timerRotate;
    /**
     * Drone position copied from GlobalVariable.GPS_Lat/Lon at specific moments: map load,
     * connection, upload and compass ticks. Opening route or fence mode requires it to be
     * non-null, and the range circle is centred on it.
     */
    private LatLng currentDroneLatlng;//飞机当前坐标点
    /**
     * Phone position from the first fused-location fix. It is the fallback camera target, the
     * fence's fallback point and the far end of the dotted drone-to-phone line.
     */
    private LatLng currentphoneLatlng;//手机当前坐标点
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private ImageView mIv_fp_maplocation;
    private boolean prelliteState;

    /**
     * 手机系统窗口
     */
    private DialogUtils dialogUtils;
    private GeneralDialog cancelPlanDialog;

    /**
     * 电子围栏
     */
    private ImageView mIv_Er_state;
    private DroneWallUtil droneWallUtil;//电子围栏初始化工具类
    private ArrayList<LatLng> mErLatLngList;//电子围栏点数据集合
    private ArrayList<Marker> mErMarkerList;//电子围栏标记集合
    private ArrayList<Polyline> mErPolylineList;//电子围栏连线集合
    private Polyline polyline;//自动连线
    private Circle circle;//有效区域
    private Circle warning_circle;//隐患区域

    /**
     * 底图显示模式
     */
    private ArrayList<Polygon> polygons;//自动路线， 绘制箭头
    private ImageView mIv_switch_mapstyle;
    private LinearLayout mll_switch_maplayout;
    private LinearLayout mll_click_mapstyle_normal, mll_click_mapstyle_satellite;
    private LinearLayout mll_bg_maptype_normal, mll_bg_maptype_satellite;
    private TextView mTv_mapstyle_normal, mTv_mapstyle_satellite;
    private double preLat, prelon;
    private Marker startMarker;
    private RelativeLayout mRl_MapControlPanel;//监听控制页面

    /**
     * 链接
     */
    private GduMapComm gduMapComm;//链接工具

    /**
     * One buffer used by both route and fence uploads and cleared before each fill. uploadPath's
     * delayed check compares its size with the point count the aircraft reports.
     */
    private ArrayList<PathPlanBean> uploadList = new ArrayList<PathPlanBean>();
    /**
     * Markers for an automatically generated route, drawn by drawFlightLine. setflyProgress
     * derives the progress index from their count.
     */
    private ArrayList<Marker> mPfMarkerListFlight;
    /**
     * mPfPolylineListFlight holds the green segments of the generated route. polylines holds the
     * recoloured segments that setflyProgress draws in their place.
     */
    private ArrayList<Polyline> mPfPolylineListFlight, polylines;
    private RelativeLayout in_control_map;
    private ImageView iv_lock_rotate;
    private boolean ishasReceiveLatlng;
    private LatLng GCJ_droneLatlng;//高德火星坐标

    /**
     * 全局变量
     */
    private final int UPLOAD_PATH_OK = 2;//航点上传成功
    private final int UPLOAD_PATH_FAILE = 3;//航点上传失败
    private final int ROUTE_PLANE_DOING = 4;//航线规划中
    private final int ROUTE_PLANE_PAUSE = 5;//航线暂停
    private final int ROUTE_PLANE_COMPLETE = 6;//航线完成
    private final int ROUTE_PLANE_FAILE = 7;//航线规划失败
    private final int START_ROUTE = 8;//准备开始航点
    private final int NO_ROUTE = 9;//无可规划航线
    private final int IN_WALL = 10;//飞机在围栏内
    private final int OUT_WALL = 11;//飞机在围栏外
    private final int CLEAR_WALL = 12;//不能展示电子围栏
    private final int EXIT_WALL = 13;//退出电子围栏先
    private final int INVADITE_WALL = 14;//电子围栏已经失效
    private final int SHOW_NO_FLY_ZONE = 15;//展示禁飞区数据
    private final int ROTATE_MAP = 16;//地图旋转
    private final int CLOSE_MAP = 17;//清空地图操作

    /**
     * 消息处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://刷新飞机位置
                    refreshLatLng((LatLng) msg.obj);
                    break;
                case UPLOAD_PATH_OK:
                    // A route upload is followed 2 s later by control byte 1 through goOnRoute,
                    // whose reply is ignored. A fence upload only shows its message.
                    if (isRoutePlane) {
                        showToast(R.string.route_upload_success);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gduMapComm.controlPathPlan((byte) 1, goOnRoute);
                            }
                        }, 2000);
                    } else {
                        showToast(R.string.wall_upload_success);
                    }
                    isShowPlane = true;
                    break;
                case UPLOAD_PATH_FAILE:
                    showToast(isRoutePlane ? R.string.route_upload_faile : R.string.upload_faile);
                    // Planning is still open at this point, so initFlightPlanEvent takes its
                    // closing branch. That turns planning off, resets the step counter and asks
                    // the aircraft to end the route, provided the drone position is known and the
                    // link is up.
                    if (isRoutePlane) {
                        initFlightPlanEvent();
                    }
                    break;
                case ROUTE_PLANE_PAUSE:
                    showToast(R.string.pause_route);
                    break;
                case ROUTE_PLANE_COMPLETE:
                    showToast(R.string.route_complete);
                    isComplete = true;
                    // As with an upload failure, this toggles route planning off through
                    // initFlightPlanEvent's closing branch, after isComplete has been set.
                    initFlightPlanEvent();
                    break;
                case ROUTE_PLANE_FAILE:
                    if (!isComplete) {
                        showToast(R.string.route_faile);
                    }
                    break;
                case START_ROUTE:
                    showToast(R.string.start_route);
                    break;
                case NO_ROUTE:
                    showToast(R.string.no_route);
                    break;
                case IN_WALL:
                    showToast(R.string.in_wall);
                    break;
                case OUT_WALL:
                    showToast(R.string.out_wall);
                    break;
                case CLEAR_WALL:
                    showToast(R.string.clear_wall);
                    break;
                case EXIT_WALL:
                    showToast(R.string.invalid_wall);
                    break;
                case INVADITE_WALL:
                    showToast(R.string.invalid_wall);
                    break;
                case SHOW_NO_FLY_ZONE:
                    mapMarkerTool.addNoFlyZoneMarker((List) msg.obj);
                    break;
                case ROTATE_MAP:
                    // With 8 to 29 satellites, the drone position is refreshed on every 200 ms
                    // rotation tick as well as by the 500 ms position timer.
                    if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 30) {
                        currentDroneLatlng = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
                        addDroneLocation();
                    }
                    if (isCompassMode) {
                        // Negative headings are wrapped into 0 to 360 for the camera bearing; for
                        // example, -90 becomes 270. The lock icon is turned by the unwrapped value
                        // in the opposite direction so it keeps pointing north on screen.
                        float rotation = GlobalVariable.mapRotate < 0 ? GlobalVariable.mapRotate + 360 : GlobalVariable.mapRotate;
                        setMapRotation(rotation);
                        iv_lock_rotate.setRotation(-GlobalVariable.mapRotate);
                    }
                    break;
                case CLOSE_MAP:
                    ClearMap();
                    break;
                case 1099://显示返航点
                    LatLng homeLatLng = new LatLng(GlobalVariableTest.backHomeLan, GlobalVariableTest.backHomeLon);
                    // The smaller home icon is used while isShowLine has been set by the caller;
                    // otherwise the full-size one.
                    if (isShowLine) {
                        mapMarkerTool.addHomeMarker(homeLatLng, R.drawable.icon_home_mark_small);
                    } else {
                        mapMarkerTool.addHomeMarker(homeLatLng, R.drawable.icon_home_mark);
                    }
                    break;
            }
        }
    };

    /**
     * Synchronized lazy creation: the first call builds the fragment and every later call returns
     * the same object.
     */
    public static synchronized GoogleMapFragment getInstance() {
        if (googleMapFragment == null) {
            googleMapFragment = new GoogleMapFragment();
        }
        return googleMapFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The view is inflated and the map requested before initFindView creates the lists.
        // initTools runs from onMapReady and passes those lists to the marker tool, so they must
        // exist by the time the map callback arrives.
        mapView = inflater.inflate(R.layout.fragment_google_map_layout, container, false);
        initMap(bundle);
        initFindView(mapView);
        initListener();
        return mapView;
    }

    /*初始化谷歌地图*/
    private void initMap(Bundle bundle) {
        mMapView = mapView.findViewById(R.id.mv_google_mapview);
        // MapView needs its host's lifecycle forwarded. This class forwards onCreate here and
        // onResume, onPause, onSaveInstanceState and onDestroy below.
        mMapView.onCreate(bundle);
        mMapView.getMapAsync(this);
    }

    /**
     * 地图准备完毕
     */
    private void mapReady() {
        // Order matters. initGoogleMap forces the normal map type and then initAmapListener
        // applies the saved one. initTools needs mGoogleMap from onMapReady, and the position
        // timer starts last, once the marker tool exists.
        initUiSettings();
        initGoogleMap();
        initAmapListener();
        /**
         * 初始化地图工具类
         */
        initTools();
        /**
         * 无人机位置显示
         */
        showFlyPosition();
    }

    /*旋转地图显示*/
    @Override
    public void rotateMap() {
        // Posts ROTATE_MAP every 200 ms and replaces any earlier rotate timer; onResume calls
        // this every time the fragment resumes.
        if (timerRotate != null) {
            timerRotate.cancel();
        }
        timerRotate = new Timer();
        timerRotate.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so it only posts a message and the handler
                // does the camera work on its looper.
                handler.obtainMessage(ROTATE_MAP).sendToTarget();
            }
        }, 200, 200);
    }

    /**
     * 旋转地图，使其方向角为当前飞机方向
     */
    private void setMapRotation(float rotation) {
        // Messages already queued can still reach this method after onDestroy has set mGoogleMap
        // to null.
        if (mGoogleMap == null) {
            return;
        }
        // Copies the current camera so target, zoom and tilt stay as they are and only the bearing
        // changes; animateCamera then turns the map smoothly.
        CameraPosition cameraPosition = new CameraPosition.Builder(
                mGoogleMap.getCameraPosition()).bearing(rotation).build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * 切换指南针模式
     */
    private void isOpenCompass() {
        // Turning compass mode off snaps the map and the icon back to north at once. Turning it on
        // only sets the flag, and the next ROTATE_MAP tick applies the heading.
        if (isCompassMode) {
            setMapRotation(0);//地图旋转为正北向
            iv_lock_rotate.setRotation(0);
            iv_lock_rotate.setImageResource(R.drawable.icon_map_left_compass_lock);
            isCompassMode = false;
        } else {
            iv_lock_rotate.setImageResource(R.drawable.icon_map_left_compass_unlock);
            isCompassMode = true;
        }
    }

    /**
     * 初始化飞机位置
     */
    private void initPlanePosotion() {
        // Route and fence buttons are disabled only when an algorithm mode other than NONE and
        // Gesture is active and GlobalVariable.obstacleIsOpen is false.
        if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.NONE) {
            if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Gesture) {
                if (!GlobalVariable.obstacleIsOpen) {
                    mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
                    mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
                    mIv_flightPlan_on2off.setEnabled(false);
                    mIv_electronicRail_on2off.setEnabled(false);
                }
            }
        }
        currentDroneLatlng = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        /**
         * 将地图初始显示位置设为飞机位置
         */
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentDroneLatlng, 16));
        addDroneLocation();
    }

    /**
     * 控制信息
     *
     * @param controlMap
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void controlMap(MapControlEvent controlMap) {
        // Index 1 and index 2 both leave whichever mode is open; index 3 leaves only route
        // planning. Any other index is ignored. The open flags are checked first because both
        // helpers leave state alone when their mode is already closed.
        switch (controlMap.controlIndex) {
            case 1:
                if (GlobalVariable.isOpenElectronicRail)//如果正在进行电子围栏，退出电子围栏规划
                    electronicFence(false);

                if (GlobalVariable.isOpenFlightRoutePlan)//如果正在规划规划，退出航线规划
                    openPathPlan(false);
                break;
            case 2://退出电子围栏规划
                if (GlobalVariable.isOpenElectronicRail)
                    electronicFence(false);

                if (GlobalVariable.isOpenFlightRoutePlan)
                    openPathPlan(false);
                break;
            case 3://退出航线规划
                if (GlobalVariable.isOpenFlightRoutePlan)
                    openPathPlan(false);
                break;
        }
    }

    /**
     * 隐藏地图上的按钮
     */
    public void setHideOrShowUI(boolean show, View parentView, RelativeLayout add_route) {
        // The map's own buttons and parentView are shown alternately: show=true reveals the rotate
        // lock, map-type button and control panel and hides parentView.
        if (show) {
            iv_lock_rotate.setVisibility(View.VISIBLE);
            mIv_switch_mapstyle.setVisibility(View.VISIBLE);
            in_control_map.setVisibility(View.VISIBLE);
            parentView.setVisibility(View.GONE);
        } else {
            iv_lock_rotate.setVisibility(View.GONE);
            mIv_switch_mapstyle.setVisibility(View.GONE);
            in_control_map.setVisibility(View.GONE);
            parentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开电子围栏
     *
     * @param isOpen
     */
    private void electronicFence(boolean isOpen) {
        // Same opening and closing steps as initElectronicRail, but without the gesture, position
        // and connection checks. Closing does nothing unless the fence mode is open.
        if (isOpen) {
            GlobalVariable.isOpenElectronicRail = true;
            preStateWall = -1;//每次按下开始电子围栏键，将状态重新重选
            mapMarkerTool.isPfMode(2);
            mIv_Er_state.setVisibility(View.VISIBLE);
            mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);
            mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_on);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_on));

            mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
            mIv_flightPlan_on2off.setEnabled(false);

        } else if (GlobalVariable.isOpenElectronicRail) {

            GlobalVariable.isOpenElectronicRail = false;

            mapMarkerTool.isPfMode(0);
            mapMarkerTool.cleanPolygonCover();
            mIv_Er_state.setVisibility(View.GONE);
            mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_off));

            mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
            mIv_flightPlan_on2off.setEnabled(true);

            isElectronicRail_state = 0;//初始化状态
            // Asks the aircraft to clear its fence when connected and clears the map only after it
            // succeeds; offline, the map is cleared straight away.
            closeElectronicRailOrder();
        }
    }

    /**
     * 打开航线规划
     *
     * @param isOpen
     */
    private void openPathPlan(boolean isOpen) {
        // Same steps as initFlightPlanEvent without its checks. currentDroneLatlng should be set,
        // because a circle created here is centred on it.
        if (isOpen) {
            GlobalVariable.isOpenFlightRoutePlan = true;
            preState = -1;//每次按下开始航线规划键，将状态重新重选
            isComplete = false;//状态未完成
            mapMarkerTool.isPfMode(1);
            mIv_Fp_state.setVisibility(View.VISIBLE);
            mIv_Fp_state.setImageResource(R.drawable.icon_map_fp_go_gray);
            mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_on);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_on));

            mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
            mIv_electronicRail_on2off.setEnabled(false);
            // The circle is created or shown before setParameter receives it, so the marker tool
            // gets the current circle object.
            initDrawCircle(true);
            mapMarkerTool.setParameter(currentDroneLatlng, warning_circle, circle);
            mll_flight_distance.setVisibility(View.VISIBLE);
        } else if (GlobalVariable.isOpenFlightRoutePlan) {
            GlobalVariable.isOpenFlightRoutePlan = false;
            mapMarkerTool.isPfMode(0);
            mIv_Fp_state.setVisibility(View.GONE);
            mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_off));

            mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
            mIv_electronicRail_on2off.setEnabled(true);

            initDrawCircle(false);
            mll_flight_distance.setVisibility(View.GONE);
            isWayPointMode_state = 0;//初始化状态
            // Sends the end-route commands when connected; the map is cleared when the aircraft
            // acknowledges, or at once when offline.
            closeFlightRoute();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            /**
             * 航线清空
             */
            case R.id.iv_flightplan_clean_route:
                CleanflightplanRoute();
                break;
            case R.id.iv_electronic_rail:
                // The fence button goes through isOpen's connection and mode checks, then
                // initElectronicRail, which toggles the fence mode.
                isOpen(false);
                break;
            case R.id.iv_flightplan_on2off:
                /**
                 * 规划中先确认是否退出规划
                 */
                if (GlobalVariable.isOpenFlightRoutePlan) {
                    cancelPlanDialog = new GeneralDialog(getActivity(), R.style.NormalDialog) {
                        @Override
                        public void positiveOnClick() {
                            isOpen(true);
                        }

                        @Override
                        public void negativeOnClick() {

                        }
                    };
                    cancelPlanDialog.setPositiveButtonText(getString(R.string.Label_Sure));
                    cancelPlanDialog.setNegativeButtonText(R.string.Label_cancel);
                    cancelPlanDialog.setNoTitle();
                    cancelPlanDialog.setContentText(R.string.Label_ExitPlanPath);//是否退出规划
                    cancelPlanDialog.show();
                } else {
                    isOpen(true);
                }
                break;
            case R.id.iv_mapview_location:
                initLocation();
                break;
            case R.id.iv_ElectronicRail_state:
                initErState_on2off();
                break;
            case R.id.iv_flightplan_state:
                initFpState_on2off();
                break;
            case R.id.iv_switch_map_icon:
                showMapTypeWindow();
                break;
            case R.id.ll_mapstyle_normal_layout:
            case R.id.ll_mapstyle_satellite_layout:
                switchMapStyle(v);
                break;
            case R.id.iv_lock_rotate://地图旋转按钮
                isOpenCompass();
                break;
        }
    }

    /**
     * 开始航线｜电子围栏
     *
     * @param isOpen
     */
    private void isOpen(boolean isOpen) {
        // Blocks both modes when the GPS warning flag is set, the link is not Conn_Sucess, or an
        // algorithm mode is active without obstacle avoidance. The message shown depends on which
        // case applies. A state such as Conn_MoreOne with no algorithm mode and no GPS warning
        // reaches the mode list and shows nothing.
        if (GlobalVariable.isShowGPS || GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess || (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.NONE && !GlobalVariable.obstacleIsOpen)) {
            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None)
                GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
            else if (GlobalVariable.isShowGPS) {
                GduApplication.getSingleApp().show(getString(R.string.GPS));
            } else {
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_Visition_Track_Mode));
                } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_GPSSurrond_Mode));
                } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_VelticalPullUp_Mode));
                } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Inverted_Photo) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_inverted_Mode));
                } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_Visition_Gesture_Mode));
                } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_Visition_Round_Mode));
                }
            }
        } else {
            // true opens or closes route planning, false opens or closes the fence.
            if (isOpen)
                initFlightPlanEvent();
            else
                initElectronicRail();
        }
    }

    /**
     * 初始化经纬度位置
     */
    private void initLocation() {
        // Camera target by priority: phone position when the drone is unknown, drone position when
        // it is known and connected (the live one if received), and a message when neither is
        // known. A known but disconnected drone with no other branch matching leaves the camera
        // unchanged.
        if (currentDroneLatlng == null && currentphoneLatlng != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 16));
        } else if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(droneRealTimeLatLng != null ? droneRealTimeLatLng : currentDroneLatlng, 16));
        } else if (currentDroneLatlng == null && currentphoneLatlng == null)
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
    }

    /**
     * 初始化电子围栏操作
     */
    private void initElectronicRail() {

        /**
         * 手势模式下不能进行围栏操作
         */
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            // Fence mode cannot be entered while gesture mode is active; the check comes before
            // the connection tests.
            GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_gesture_photo_hint_can_not_start_wall));
        } else {
            // Toggles the fence only when the drone position is known and the link is Conn_Sucess.
            // Otherwise the message depends on the connection state, falling back to the "no
            // aircraft position" message.
            if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                if (!GlobalVariable.isOpenElectronicRail) {
                    GlobalVariable.isOpenElectronicRail = true;
                    preStateWall = -1;//每次按下开始电子围栏键，将状态重新重选
                    mapMarkerTool.isPfMode(2);
                    mIv_Er_state.setVisibility(View.VISIBLE);
                    mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);
                    mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_on);
                    GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_on));

                    mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
                    mIv_flightPlan_on2off.setEnabled(false);
                } else if (GlobalVariable.isOpenElectronicRail) {

                    GlobalVariable.isOpenElectronicRail = false;

                    mapMarkerTool.isPfMode(0);
                    mapMarkerTool.cleanPolygonCover();
                    mIv_Er_state.setVisibility(View.GONE);
                    mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
                    GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_off));

                    mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
                    mIv_flightPlan_on2off.setEnabled(true);

                    isElectronicRail_state = 0;//初始化状态
                    closeElectronicRailOrder();
                }
            } else if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_None)
                GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
            else if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne)
                GduApplication.getSingleApp().show(getString(R.string.Label_ConnMore));
            else
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
        }
    }

    /**
     * Replaces the dotted click-time lines with a closed ring of solid lines, one per point. For 4
     * points the loop draws 0-1, 1-2, 2-3 and finally 3-0 when i reaches the list size.
     */
    private void connLastLine() {
        for (int i = mErPolylineList.size() - 1; i > -1; i--) {
            mErPolylineList.get(i).remove();
            mErPolylineList.remove(i);
        }
        for (int i = 1; i <= mErLatLngList.size(); i++) {
            if (i == mErLatLngList.size()) {
                mErPolylineList.add(mapMarkerTool.addPolySolidLine(mErLatLngList.get(mErLatLngList.size() - 1), mErLatLngList.get(0)));
            } else {
                mErPolylineList.add(mapMarkerTool.addPolySolidLine(mErLatLngList.get(i - 1), mErLatLngList.get(i)));
            }
        }
    }

    /**
     * 初始化航线操作
     */
    private void initFlightPlanEvent() {
        // Route planning cannot start in gesture mode, and the method returns before any state
        // changes.
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_gesture_photo_hint_can_not_start_routePlane));
            return;
        }
        // Both a known drone position and a live link are needed to toggle planning; each call
        // flips between the opening and closing branches.
        if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {

            if (!GlobalVariable.isOpenFlightRoutePlan) {

                GlobalVariable.isOpenFlightRoutePlan = true;
                preState = -1;//每次按下重新规划航线，将状态重新重选
                isComplete = false;//状态未完成
                mapMarkerTool.isPfMode(1);
                mIv_Fp_state.setVisibility(View.VISIBLE);
                mIv_Fp_state.setImageResource(R.drawable.icon_map_fp_go_gray);
                mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_on);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_on));

                mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
                mIv_electronicRail_on2off.setEnabled(false);
                initDrawCircle(true);
                mapMarkerTool.setParameter(currentDroneLatlng, warning_circle, circle);
                mll_flight_distance.setVisibility(View.VISIBLE);

            } else if (GlobalVariable.isOpenFlightRoutePlan) {

                GlobalVariable.isOpenFlightRoutePlan = false;

                mapMarkerTool.isPfMode(0);
                mIv_Fp_state.setVisibility(View.GONE);
                mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_Event_off));

                mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
                mIv_electronicRail_on2off.setEnabled(true);
                initDrawCircle(false);
                mll_flight_distance.setVisibility(View.GONE);
                isWayPointMode_state = 0;//初始化状态
                closeFlightRoute();
            }
        } else {
            // Without a drone position or link, the message depends on the connection state only
            // when a phone fix exists. In Conn_Sucess with a missing drone position, that path
            // shows nothing.
            if (currentphoneLatlng != null) {

                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None)
                    GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
                else if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne)
                    GduApplication.getSingleApp().show(getString(R.string.Label_ConnMore));

            } else if (currentphoneLatlng == null) {
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
            }
        }
    }

    /**
     * 电子围栏按键操作
     */
    private void initErState_on2off() {
        // Case 0 validates and uploads the drawn fence; case 1 cancels an uploaded one.
        switch (isElectronicRail_state) {
            case 0:
                LatLng latLng;
                // The live drone position is used unless it is missing or either coordinate equals
                // -1.00; the phone position is the fallback.
                if (droneRealTimeLatLng != null && droneRealTimeLatLng.latitude != -1.00 && droneRealTimeLatLng.longitude != -1.00) {
                    latLng = droneRealTimeLatLng;
                } else {
                    latLng = currentphoneLatlng;
                }
                // The fence points and the chosen position are converted into parallel int arrays
                // for droneWallUtil. Null or empty arrays mean the fence cannot be checked and are
                // reported as invalid.
                int lat[] = latLng2ArrayDataUtil.GoogleLat(mErLatLngList, latLng);
                int lng[] = latLng2ArrayDataUtil.GoogleLng(mErLatLngList, latLng);
                if (lat == null || lng == null || lat.length == 0 || lng.length == 0) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_electronicRail_invalidation));//电子围栏无效
                    return;
                }
                // A fence is accepted only with at least three markers (onMapClick caps them at
                // six) and a wallIsOk result of 0, the only value judgeErState accepts.
                boolean isAllow = judgeErState(droneWallUtil.wallIsOk(lat, lng));
                if (mErMarkerList.size() > 2 && isAllow) {
                    // Order matters: the ring is closed and the eraser disabled before the upload,
                    // and the step becomes 1 so further map clicks stop adding points.
                    connLastLine();//连接最后一条线
                    setEraserState(false);
                    upElectronicFencePoint();//上传围栏点
                    isElectronicRail_state = 1;//改变状态
                    mIv_Er_state.setImageResource(R.drawable.bg_map_er_cancel);//显示取消电子围按键
                    mapMarkerTool.drawpolygonCover();//绘制电子围栏区域
                } else {
                    GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_electronicRail_invalidation));//电子围栏无效
                }
                break;
            case 1://取消电子围栏操作
                // With the fence open, initElectronicRail takes its closing branch, which also
                // asks the aircraft to clear its fence.
                initElectronicRail();
                break;
        }
    }

    /**
     * 航线按键操作
     */
    private void initFpState_on2off() {
        switch (isWayPointMode_state) {
            case 0://开始规划路线
                // With no route points, pressing start does nothing; otherwise the height dialog
                // opens.
                if (mPfMarkerList.size() != 0) {
                    sureFly();
                }
                break;
            case 1:
                // Each press flips between steps 1 and 2 and sends the matching control byte. The
                // icon shows the action the next press will take.
                mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_go_on);
                isWayPointMode_state = 2;//改变状态
                gduMapComm.controlPathPlan((byte) 2, goOnRoute);
                break;
            case 2:
                mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_pause);
                isWayPointMode_state = 1;//改变状态
                gduMapComm.controlPathPlan((byte) 3, goOnRoute);
                break;
        }
    }

    /**
     * 设置飞行高度
     */
    private void setFlightHei() {
        // Confirmation dialog with a seek bar. Its positive action performs the same upload steps
        // as the sure button in sureFly.
        BlackGeneralDialog dialog = new BlackGeneralDialog(getActivity(), R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                isWayPointMode_state = 1;//改变状态
                setLastMarkerIcon();
                setEraserState(false);
                upFlightPathPoint();
                mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_pause);
                mll_flight_distance.setVisibility(View.GONE);
            }

            @Override
            public void negativeOnClick() {

            }
        };
        dialog.setTitleText(R.string.Label_Map_FlightRoute_setting_flightheight);
        dialog.setContentText(R.string.Label_Map_FlightRoute_plan_keepCurrentHeight_fly);
        dialog.setShowSeekBar(true);
        dialog.show();
    }

    /**
     * 弹出高度窗口
     */
    private void sureFly() {
        int height;
        // Integer division by 100 followed by clamping to 20..120. For example, a height_drone of
        // 4550 gives 45, 1500 gives 15 and is raised to 20, and 15000 gives 150 and is capped at
        // 120. The result is shown as the dialog's content text.
        int carryHeight = GlobalVariable.height_drone / 100;//获取相对飞行高度
        if (carryHeight <= 20) {
            height = 20;
        } else if (GlobalVariable.height_drone / 100 < 120) {
            height = GlobalVariable.height_drone / 100;
        } else {
            height = 120;
        }
        dialogUtils.createDialogWith2BtnNoTitle(getString(R.string.Toast_fly_height), height + "", getString(R.string.Label_cancel), getString(R.string.Label_Sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_btn_cancel:
                        dialogUtils.cancelDailog();
                        break;
                    case R.id.dialog_btn_sure:
                        // Confirming sets step 1 before the upload so the state button immediately
                        // acts as pause, hides the distance panel and closes the dialog.
                        isWayPointMode_state = 1;//改变状态
                        setLastMarkerIcon();
                        setEraserState(false);
                        upFlightPathPoint();
                        mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_pause);
                        mll_flight_distance.setVisibility(View.GONE);
                        dialogUtils.cancelDailog();
                        break;

                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState eventConnState) {
        // Reads the connection state and coordinates from GlobalVariable, not from the event. With
        // a live link, coordinates below 90 and 180 and 8 to 29 satellites, it centres on the
        // drone and restarts the position timer.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (GlobalVariable.GPS_Lat < 90 && GlobalVariable.GPS_Lon < 180) {
                if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 30) {
                    initPlanePosotion();
                    showFlyPosition();
                }
            }
        }
    }

    /**
     * 上传航点数据
     */
    private void upFlightPathPoint() {
        // The drone position is refreshed before packing waypoints, so the range circle and marker
        // tool start from a current fix.
        currentDroneLatlng = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        addDroneLocation();
        uploadList.clear();
        // Starts at index 1, so the first route entry is not sent. Degrees are scaled by 10^7 and
        // truncated to int: 22.5431234 becomes 225431234, and ±180° becomes ±1.8×10^9, which still
        // fits in an int.
        for (int i = 1; i < mPfLatLngList.size(); i++) {
            PathPlanBean pb = new PathPlanBean();
            pb.longitude = (int) (mPfLatLngList.get(i).longitude * 10000000);
            pb.latitude = (int) (mPfLatLngList.get(i).latitude * 10000000);
            uploadList.add(pb);
        }
        isRoutePlane = true;
        // The route status callback is registered under 0x73 before the upload, so status frames
        // are handled from the start. sateRoutePlane removes it once the route completes or fails.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x73, sateRoutePlane);
        // When the aircraft's reported point count is 0 or 0x63, the path is uploaded at once.
        // Otherwise control byte 4 is sent first and the upload follows 500 ms later.
        if (GlobalVariableTest.updatePlanPoints == 0 || GlobalVariableTest.updatePlanPoints == 0x63) {
            uploadPath();
        } else {
            gduMapComm.controlPathPlan((byte) 4, goOnRoute);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadPath();
                }
            }, 500);
        }
    }

    /*上传航线点*/
    private void uploadPath() {
        currentDroneLatlng = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        addDroneLocation();
        // Success code 0 does not finish the upload. After 3 s, the aircraft's reported point
        // count must equal uploadList's size: 5 sent and 5 reported gives UPLOAD_PATH_OK, anything
        // else UPLOAD_PATH_FAILE.
        gduMapComm.updatePlanPath(uploadList, new SocketCallBack() {
            @Override
            public void callBack(byte cbId, GduFrame gduFrame) {
                if (cbId == 0) {
                    YhLog.LogE("航迹上传成功");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (GlobalVariableTest.updatePlanPoints == uploadList.size()) {//航点数一致
                                handler.sendEmptyMessage(UPLOAD_PATH_OK);
                            } else {
                                handler.sendEmptyMessage(UPLOAD_PATH_FAILE);//航点上传失败
                            }
                        }
                    }, 3000);
                } else {
                    YhLog.LogE("航迹上传失败");
                    handler.sendEmptyMessage(UPLOAD_PATH_FAILE);
                }
            }
        });
    }

    /**
     * 延迟重置航线状态值
     */
    private void setDefaultValue() {
        // After 2.5 s, preState returns to -1, so the next route status frame is reported even if
        // it repeats the last one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preState = -1;
            }
        }, 2500);
    }

    /**
     * 延迟重置围栏状态值
     */
    private void setDefaultValueWall() {
        // Same delayed reset as setDefaultValue, for the fence status that stateWall tracks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preStateWall = -1;
            }
        }, 2500);
    }

    /*上传电子围栏*/
    private void upElectronicFencePoint() {
        currentDroneLatlng = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        addDroneLocation();
        uploadList.clear();
        // Unlike the route, every fence point from index 0 is packed, using the same 10^7 scaling
        // and truncation.
        for (int i = 0; i < mErLatLngList.size(); i++) {
            PathPlanBean pb = new PathPlanBean();
            pb.longitude = (int) (mErLatLngList.get(i).longitude * 10000000);
            pb.latitude = (int) (mErLatLngList.get(i).latitude * 10000000);
            uploadList.add(pb);
        }
        isRoutePlane = false;
        // The fence status callback is registered under 0x76 before the points are sent. The
        // upload reply goes straight to the shared OK or failure message.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x76, stateWall);
        gduMapComm.updateWallPoints(uploadList, new SocketCallBack() {
            @Override
            public void callBack(byte cbId, GduFrame gduFrame) {
                YhLog.LogE("code==" + cbId);
                if (cbId == 0) {
                    handler.sendEmptyMessage(UPLOAD_PATH_OK);
                } else {
                    handler.sendEmptyMessage(UPLOAD_PATH_FAILE);
                }
            }
        });
    }

    /**
     * Last route status byte received. Starting at -1 means the first frame always produces a
     * message.
     */
    private byte preState = -1;

    /*规划路线回调*/
    private SocketCallBack sateRoutePlane = new SocketCallBack() {
        @Override
        public void callBack(byte cbId, GduFrame gduFrame) {
            // Each status code is reported only when it differs from the previous frame, so
            // periodic repeats stay silent. The handler has no case for ROUTE_PLANE_DOING, so a
            // busy status shows nothing.
            switch (gduFrame.frame_content[0]) {
                case 0://空闲
                    if (preState != 0) {
                        handler.sendEmptyMessage(NO_ROUTE);
                        preState = 0;
                    }
                    break;
                case 1://忙
                    if (preState != 1) {
                        handler.sendEmptyMessage(ROUTE_PLANE_DOING);
                        preState = 1;
                    }
                    break;
                case 2://暂停
                    if (preState != 2) {
                        handler.sendEmptyMessage(ROUTE_PLANE_PAUSE);
                        preState = 2;
                    }
                    break;
                case 3://完成
                    if (preState != 3) {
                        handler.sendEmptyMessage(ROUTE_PLANE_COMPLETE);
                        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 0x73);
                    }
                    break;
                case 4://失败
                    if (preState != 4) {
                        handler.sendEmptyMessage(ROUTE_PLANE_FAILE);
                        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 0x73);
                    }
                    break;
            }
            // The byte received is stored after the switch whatever its value, including codes
            // outside 0..4, so a change to any value is detected.
            preState = gduFrame.frame_content[0];
        }
    };

    /**
     * Last fence status byte received, starting at -1. electronicFence and initElectronicRail
     * reset it when the fence opens, so the first status is reported again.
     */
    private byte preStateWall = -1;

    /*电子围栏回调*/
    private SocketCallBack stateWall = new SocketCallBack() {
        @Override
        public void callBack(byte cbId, GduFrame gduFrame) {
            switch (gduFrame.frame_content[0]) {
                case 0://围栏内
                    if (preStateWall != 0) {
                        handler.sendEmptyMessage(IN_WALL);
                    }
                    break;
                case 1://围栏外
                    if (preStateWall != 1) {
                        handler.sendEmptyMessage(OUT_WALL);
                    }
                    break;
                case 2://未初始化围栏
                    if (preStateWall != 2) {
                        handler.sendEmptyMessage(CLEAR_WALL);
                    }
                    break;
                case 3://被总开关关闭
                    if (preStateWall != 3) {
                        handler.sendEmptyMessage(EXIT_WALL);
                    }
                    break;
                case 4://围栏点数不一致时清除围栏
                    // The second byte carries the aircraft's fence point count. If it differs from
                    // the local list, for example 4 against 5, the fence is reported invalid and
                    // cleared on the aircraft while timeUP allows it.
                    if (timeUP && gduFrame.frame_content[1] != mErLatLngList.size()) {
                        handler.sendEmptyMessage(INVADITE_WALL);
                        gduMapComm.clearWallPoint(new SocketCallBack() {
                            @Override
                            public void callBack(byte code, GduFrame gduFrame) {
                            }
                        });
                        timeUP = false;
                    }
                    break;
            }
            preStateWall = gduFrame.frame_content[0];
        }
    };

    /**
     * 继续／暂停 航点操作
     */
    private SocketCallBack goOnRoute = new SocketCallBack() {
        // Reply handler for pause, resume and start commands; results are ignored, so the step
        // counter changes even if the aircraft rejects the command.
        @Override
        public void callBack(byte code, GduFrame gduFrame) {
        }
    };

    /**
     * 取消航点回调
     */
    private SocketCallBack endFlightRoute = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame gduFrame) {
            // Only success code 0 clears the map. closeFlightRoute sends two commands through this
            // callback, so ClearMap can run twice, and the second run finds empty lists.
            if (code == 0) {
                handler.obtainMessage(CLOSE_MAP).sendToTarget();
            }
        }
    };

    /**
     * 航点清空按键
     */
    private void CleanflightplanRoute() {
        // Clearing is offered only at step 0. The confirmation text names either the route or the
        // fence, depending on which mode is open.
        switch (isWayPointMode_state) {
            case 0://增加清空提示信息
                GeneralDialog cleanplan = new GeneralDialog(getActivity(), R.style.NormalDialog) {

                    @Override
                    public void positiveOnClick() {
                        ClearMap();
                    }

                    @Override
                    public void negativeOnClick() {

                    }
                };
                cleanplan.setOnlycontent();
                cleanplan.setContentText(GlobalVariable.isOpenFlightRoutePlan ? R.string.Label_Map_FlightRoute_delete_wayPlan : R.string.Label_Map_FlightRoute_delete_electronicRail);//该地图已存在规划，是否删除重新规划
                cleanplan.show();
                break;
            case 1:
            case 2://此时不可清空
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_noClean_WayPoint));//飞行航点不能删除，如要删除，请先停止
                break;
        }
    }

    /*关闭电子围栏操作*/
    private void closeElectronicRailOrder() {
        // When connected, the map is cleared only after the aircraft confirms with code 0, and any
        // other code leaves the fence drawn. Offline, the map is cleared at once.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            gduMapComm.clearWallPoint(new SocketCallBack() {
                @Override
                public void callBack(byte code, GduFrame gduFrame) {
                    if (code == 0) {
                        handler.obtainMessage(CLOSE_MAP).sendToTarget();
                    }
                }
            });
        } else {
            handler.obtainMessage(CLOSE_MAP).sendToTarget();
        }
    }

    /*关闭航点操作*/
    private void closeFlightRoute() {
        // Control bytes 0 and then 4 are sent back to back, each reporting to endFlightRoute.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            gduMapComm.controlPathPlan((byte) 0, endFlightRoute);
            gduMapComm.controlPathPlan((byte) 4, endFlightRoute);
        } else {
            handler.obtainMessage(CLOSE_MAP).sendToTarget();
        }
    }

    /*清理各类数据*/
    private void ClearMap() {
        // The route part runs only with two or more coordinates, since a single entry is treated
        // as just the start point. Markers and lines are all removed, while coordinate entry 0 is
        // kept.
        if (mPfFlightDisList != null && mPfLatLngList.size() > 0 && mPfLatLngList.size() != 1) {
            if (uploadList != null) {
                uploadList.clear();
            }
            // 清除所有Marker等覆盖物
            for (int i = mPfMarkerList.size() - 1; i > -1; i--) {
                mPfMarkerList.get(i).remove();
                mPfMarkerList.remove(i);
            }
            for (int i = mPfLatLngList.size() - 1; i > 0; i--) {
                mPfLatLngList.remove(i);
            }
            for (int i = mPfPolylineList.size() - 1; i > -1; i--) {
                mPfPolylineList.get(i).remove();
                mPfPolylineList.remove(i);
            }

            // Received track lines are removed only while track display is enabled.
            if (UavStaticVar.isDisplayFlightTrack && mReceivePolylineList != null) {
                for (int i = mReceivePolylineList.size() - 1; i > -1; i--) {
                    mReceivePolylineList.get(i).remove();
                    mReceivePolylineList.remove(i);
                }
            }

            mIv_Fp_state.setImageResource(R.drawable.icon_map_fp_go_gray);//设置为开始状态
            AllFlightDist = 0;//全局参数清理
            if (mPfFlightDisList != null) {
                // mPfFlightDisList is emptied here, so later calls still pass the check above.
                mPfFlightDisList.clear();
            }
            mTv_flightdis.setText("0" + StringUtils.getUnit());
        }

        // The fence part empties the coordinates, markers and lines completely and resets the
        // state icon; it is skipped when no fence point exists.
        if (mErLatLngList != null && mErLatLngList.size() > 0) {
            for (int i = mErLatLngList.size() - 1; i > -1; i--) {
                mErLatLngList.remove(i);
            }
            for (int i = mErMarkerList.size() - 1; i > -1; i--) {
                mErMarkerList.get(i).remove();
                mErMarkerList.remove(i);
            }
            for (int i = mErPolylineList.size() - 1; i > -1; i--) {
                mErPolylineList.get(i).remove();
                mErPolylineList.remove(i);
            }
            mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);//设置为开始状态
        }
        // The eraser is disabled in every case, even when nothing was cleared.
        setEraserState(false);
    }

    /**
     * 绘制圆形
     */
    private void initDrawCircle(boolean isHasDrwaCircle) {

        // The circle is created once, centred on currentDroneLatlng with radius fp_validityRange,
        // and afterwards only shown or hidden; it keeps its first centre. Hiding assumes an
        // earlier true call created it.
        if (isHasDrwaCircle) {
            if (circle == null) {
                circle = mGoogleMap.addCircle(new CircleOptions()
                        .center(currentDroneLatlng)
                        .radius(fp_validityRange)
                        .fillColor(Color.argb(26, 0, 120, 255))
                        .strokeColor(Color.argb(102, 0, 160, 233))
                        .strokeWidth(2));
            } else {
                circle.setVisible(true);
            }
        } else {
            circle.setVisible(false);
        }
    }

    public void onLocationChanged(Location location) {
        if (isMovetoCurLocation == false) {
            // Only the first fix is stored, as "lat;lon", which splitLatlng reads back in
            // onMapLoaded when no fix is available yet.
            SPUtils.put(getActivity(), "google_latlng", location.getLatitude() + ";" + location.getLongitude());
            //将地图移动到手机当前位置
            currentphoneLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 15f);
            mGoogleMap.moveCamera(update);
            isMovetoCurLocation = true;
        }
        // Every fix, including the first, reloads the no-fly zones around the phone.
        if (location != null) {
            showForbidArea(location);
        }
    }

    private void showForbidArea(Location location) {
        NoFlyZoneHelper.getInstance().loadNoFlyZones(new LatLng(location.getLatitude(), location.getLongitude()), new NoFlyZoneHelper.OnNFZListener() {
            @Override
            public void loadSuccess(List<NoFlyZoneBean> nfzList) {
                // The zone list goes through the handler, so the markers are added on the
                // handler's looper. A failed load only writes a log line.
                if (handler != null) {
                    handler.obtainMessage(SHOW_NO_FLY_ZONE, nfzList).sendToTarget();
                }
            }

            @Override
            public void loadFailed() {
                Log.e("GuideMapFragment", "");
            }
        });
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Route points are added only while Clickble is true, as set through the IFlightView
        // calls. The fence branch below is checked independently on the same click.
        if (Clickble) {
            getPointOnMap(latLng, OpreatType.ADDPOINT, FlightPointType.MAPPOINT);
        }
        /**
         * 开始进行电子围栏绘制
         */
        if (GlobalVariable.isOpenElectronicRail && mErMarkerList.size() < 6 && isElectronicRail_state == 0) {
            mErMarkerList.add(mapMarkerTool.addErMarker(latLng));//添加标记点
            mErLatLngList.add(latLng);
            int size = mErLatLngList.size();
            // From the third point the start button turns active. From the second point, each
            // click draws a dotted line from the previous point: the third click links point 2 to
            // point 3.
            if (size > 2) {
                mIv_Er_state.setImageResource(R.drawable.bg_map_er_start);//显示关闭电子围栏按键
            }
            if (size > 1) {
                LatLng destLatLng = mErLatLngList.get(mErLatLngList.size() - 2);
                Polyline polyline = mapMarkerTool.addPolyDottedLine(destLatLng, latLng);
                if (polyline != null) {
                    mErPolylineList.add(polyline);
                }
            }
            setEraserState(true);
        } else if (GlobalVariable.isOpenElectronicRail && mErMarkerList.size() == 6 && isElectronicRail_state == 0) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_electronicRail_overflow));//电子围栏过量，最多可设置6个点
        }
    }

    /**
     * 计算航线总距离
     */
    private double calculateFlightDist(LatLng destLatLng, LatLng sourceLatLng) {
        // Appends the segment length, adds it to the running total, shows the total with its unit,
        // and returns the formatted value.
        double distance = mapMarkerTool.getGoogleDistance(destLatLng, sourceLatLng);//求两点间距离
        mPfFlightDisList.add(distance);
        AllFlightDist += distance;
        float toFloatDist = StringUtils.BigDecimal(AllFlightDist);
        mTv_flightdis.setText(toFloatDist + StringUtils.getUnit());
        return toFloatDist;
    }

    @Override
    public void onMapLoaded() {
        // Camera target by priority. The drone is used when connected, with coordinates inside
        // range and not -1.00, and 8 to 29 satellites. Otherwise the phone fix at zoom 15, then
        // the position saved in preferences at zoom 14.
        if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 30) {
            isShowPlane = true;
        } else {
            isShowPlane = false;
        }
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.GPS_Lat < 90 && GlobalVariable.GPS_Lat != -1.00 && GlobalVariable.GPS_Lon < 180 && GlobalVariable.GPS_Lon != -1.00 && isShowPlane) {
            initPlanePosotion();
        } else if (currentphoneLatlng != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 15f));
        } else {
            LatLng location = splitLatlng(SPUtils.getString(getActivity(), "google_latlng"));
            if (location != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14f));
            }
        }
    }

    /**
     * Parses the "lat;lon" format written by onLocationChanged and onDestroy. "22.54;113.95"
     * becomes LatLng(22.54, 113.95). A null or empty string returns null.
     */
    private LatLng splitLatlng(String string) {
        LatLng location = null;
        if (string != null && string.length() > 0) {
            String latlngList[] = string.split(";");
            location = new LatLng(Double.valueOf(latlngList[0]), Double.valueOf(latlngList[1]));
        }
        return location;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map reference and ready flag are set before mapReady, which uses mGoogleMap
        // throughout.
        mGoogleMap = googleMap;
        isMapReady = true;
        mapReady();
    }

    private void initGoogleMap() {
        if (mGoogleMap != null) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // setMyLocationEnabled requires location permission to have been granted already;
            // without it the Maps SDK throws a SecurityException.
            mGoogleMap.setMyLocationEnabled(true);//显示当前位置
            mGoogleMap.setOnMapLoadedCallback(this);//地图加载完成监听
            mGoogleMap.setOnMapClickListener(this);//地图点击监听
        }
        // Once connected, the client calls onConnected, which starts fused location updates.
        // onPause disconnects the client, while the location updates are removed only in
        // onDestroy.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        initLocate();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        BBLog.LogE("GoogleMapFragment", connectionResult.getErrorMessage());
    }

    public void showToast(int type) {
        // Needs an attached activity, because the string is resolved through getActivity().
        GduApplication.getSingleApp().show(getActivity().getString(type));
    }

    /**
     * 添加飞行标记点
     */
    private void addDroneLocation() {
    }

    /**
     * 判断电子围栏是否可行
     *
     * @param state
     * @return
     */
    private boolean judgeErState(byte state) {
        // Only state 0 accepts the fence. Codes 1 to 4 and any value not listed leave the result
        // false.
        boolean isTure = false;
        switch (state) {
            case 0://电子围栏状态正常
                isTure = true;
                break;
            case 1:
                isTure = false;
                break;
            case 2:
                isTure = false;
                break;
            case 3:
                isTure = false;
                break;
            case 4:
                isTure = false;
                break;
        }
        return isTure;
    }

    /**
     * 更新数据
     *
     * @param latLng
     */
    private void refreshLatLng(LatLng latLng) {
        // Draws nothing until the position timer has seeded lastLatlng. Each update can add a
        // track segment, redraws the plane marker when connected, and moves lastLatlng forward.
        if (lastLatlng != null && latLng != null) {
            droneRealTimeLatLng = latLng;
            if (UavStaticVar.isDisplayFlightTrack) {
                mapMarkerTool.addPolySolidLine(lastLatlng, droneRealTimeLatLng);
            }
            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess)
                mapMarkerTool.addPlaneMarker(droneRealTimeLatLng, isCompassMode);
            lastLatlng = droneRealTimeLatLng;
            // After the first line exists, the new dotted line is created before the old one is
            // removed, so a null result keeps the previous line. The else branch also runs with a
            // null phone position and keeps the result only if addPolyDottedLine returns one.
            if (currentphoneLatlng != null && polyline != null) {
                Polyline newPolyline = mapMarkerTool.addPolyDottedLine(droneRealTimeLatLng, currentphoneLatlng);
                if (newPolyline != null) {
                    polyline.remove();
                    polyline = newPolyline;
                }
            } else {
                Polyline newPolyline = mapMarkerTool.addPolyDottedLine(droneRealTimeLatLng, currentphoneLatlng);
                if (newPolyline != null) {
                    polyline = newPolyline;
                }
            }

            // While gimbal_status is 1 or 2, the small home marker is redrawn on every position
            // update.
            if (GlobalVariableTest.gimbal_status == 1 || GlobalVariableTest.gimbal_status == 2) {
                mapMarkerTool.addHomeMarker(new LatLng(GlobalVariableTest.backHomeLan, GlobalVariableTest.backHomeLon), R.drawable.icon_home_mark_small);
            }
        }

    }

    public void isShowLine(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }

    /*设置航线规划按键状态、隐藏相关操作*/
    public void setRoutePlaneUI(RoutePlaneType type) {
        // Hides the clean, fence and route buttons.
        mIv_fp_cleanroutePlan.setVisibility(View.GONE);
        mIv_electronicRail_on2off.setVisibility(View.GONE);
        mIv_flightPlan_on2off.setVisibility(View.GONE);
    }

    /**
     * 根据同步状态进行擦除图标操作
     *
     * @param isTure
     */
    private void setEraserState(boolean isTure) {
        // The clean button is enabled and shown active together, so its icon always matches
        // whether it reacts to presses.
        mIv_fp_cleanroutePlan.setEnabled(isTure);
        mIv_fp_cleanroutePlan.setImageResource(isTure ? R.drawable.bg_map_fp_clean : R.drawable.icon_cleanmap_default);
    }

    /*飞机最后状态的图标设置*/
    private void setLastMarkerIcon() {
    }

    /**
     * Runs only after onMapReady, since the marker tool and UpDroneCurLocation receive mGoogleMap.
     * The marker tool also gets the lists created in initFindView.
     */
    private void initTools() {
        dialogUtils = new DialogUtils(getActivity());
        droneWallUtil = new DroneWallUtil();
        latLng2ArrayDataUtil = new LatLng2ArrayDataUtil();
        mapMarkerTool = new GoogleMapMarkerTool(getActivity(), null, mGoogleMap, mPfMarkerList, mPfLatLngList, mPfPolylineList, mPfFlightDisList, mTv_flightdis, mErMarkerList, mErLatLngList, mErPolylineList, this);

        updronelocation = new UpDroneCurLocation(handler, mMapView, mGoogleMap, mapMarkerTool, mReceivePolylineList);
        setEraserState(false);
        // The plane is drawn immediately only when both coordinates differ from -1.00 and the link
        // is up; otherwise it first appears on a position tick.
        if (GlobalVariable.GPS_Lat != -1.00 && GlobalVariable.GPS_Lon != -1.00 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            LatLng droneLatlng = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
            mapMarkerTool.addPlaneMarker(droneLatlng, isCompassMode);//绘制飞机位置
        }
        // gduMapComm is built only when the application's communication object exists.
        if (GduApplication.getSingleApp().gduCommunication != null) {
            gduMapComm = new GduMapComm(GduApplication.getSingleApp().gduCommunication.getGduSocket());
        }
    }

    /*初始化地图显示类型*/
    private void initAmapListener() {
        // switchMapStyle saves GoogleMap.MAP_TYPE_NORMAL (1) or MAP_TYPE_SATELLITE (2), so those
        // values map straight back. A stored 0 gives the normal map only while
        // UavStaticVar.SetMapStyle is false.
        int maptype = SPUtils.getInt(getActivity(), SPUtils.MAPTYPE);
        if (!UavStaticVar.SetMapStyle && maptype == 0) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            UavStaticVar.SetMapStyle = false;
        } else if (maptype == 1) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (maptype == 2) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    private void initUiSettings() {
        mUiSettings = mGoogleMap.getUiSettings();
        mUiSettings.setAllGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);//放大缩小
        mUiSettings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);// 是否显示指南针
        // Rotation gestures are off, so the bearing changes only through compass mode.
        mUiSettings.setRotateGesturesEnabled(false);//设置是否允许地图旋转功能
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);//倾斜
    }


    /**
     * 初始化控件
     */
    public void initFindView(View parentView) {
        in_control_map = (RelativeLayout) parentView.findViewById(R.id.in_control_map);
        mIv_fp_cleanroutePlan = (ImageView) parentView.findViewById(R.id.iv_flightplan_clean_route);
        mIv_electronicRail_on2off = (ImageView) parentView.findViewById(R.id.iv_electronic_rail);
        mIv_flightPlan_on2off = (ImageView) parentView.findViewById(R.id.iv_flightplan_on2off);
        mIv_fp_maplocation = (ImageView) parentView.findViewById(R.id.iv_mapview_location);
        mIv_Fp_state = (ImageView) parentView.findViewById(R.id.iv_flightplan_state);
        mIv_Er_state = (ImageView) parentView.findViewById(R.id.iv_ElectronicRail_state);
        mIv_switch_mapstyle = (ImageView) parentView.findViewById(R.id.iv_switch_map_icon);
        mll_switch_maplayout = (LinearLayout) parentView.findViewById(R.id.ll_switch_map_layout);
        mll_click_mapstyle_normal = (LinearLayout) parentView.findViewById(R.id.ll_mapstyle_normal_layout);
        mll_click_mapstyle_satellite = (LinearLayout) parentView.findViewById(R.id.ll_mapstyle_satellite_layout);
        mll_bg_maptype_normal = (LinearLayout) parentView.findViewById(R.id.ll_mapstyle_normal);
        mll_bg_maptype_satellite = (LinearLayout) parentView.findViewById(R.id.ll_mapstyle_satellite);
        mTv_mapstyle_normal = (TextView) parentView.findViewById(R.id.tv_mapstyle_normal_text);
        mTv_mapstyle_satellite = (TextView) parentView.findViewById(R.id.tv_mapstyle_satellite_text);
        mll_flight_distance = (LinearLayout) parentView.findViewById(R.id.ll_map_flight_dis);
        mTv_flightdis = (TextView) parentView.findViewById(R.id.tv_map_flight_distance);
        iv_lock_rotate = (ImageView) parentView.findViewById(R.id.iv_lock_rotate);

        // Fresh lists are created on every view creation. Because the fragment is a singleton,
        // this replaces the old ones, and onMapReady then builds a new marker tool around them.
        mPfMarkerList = new ArrayList<Marker>();
        mPfLatLngList = new ArrayList<LatLng>();
        uploadList = new ArrayList<PathPlanBean>();
        mPfPolylineList = new ArrayList<Polyline>();
        mPfFlightDisList = new ArrayList<Double>();
        mReceivePolylineList = new ArrayList<Polyline>();
        mErLatLngList = new ArrayList<LatLng>();
        mErMarkerList = new ArrayList<Marker>();
        mErPolylineList = new ArrayList<Polyline>();

        // Any active algorithm mode starts with both planning buttons disabled; initPlanePosotion
        // applies a narrower rule later.
        if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.NONE) {
            mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
            mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
            mIv_flightPlan_on2off.setEnabled(false);
            mIv_electronicRail_on2off.setEnabled(false);
        }

        // Registration is checked first, so recreating the view does not register the singleton
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 刷新无人机位置
     */
    private void showFlyPosition() {
        // Polls every 500 ms and replaces any earlier timer. Both mapReady and deviceConnChange
        // call this method.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and only reads globals, then posts message 0 so
                // refreshLatLng draws on the handler's looper.
                LatLng latLng = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
                if (isFirst == false) {
                    lastLatlng = latLng;
                    isFirst = true;
                }
                if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 50) {
                    isShowPlane = true;
                } else {
                    isShowPlane = false;
                }

                // Positions are posted only after onResume has run, with a live link, coordinates
                // below 90 and 180, and enough satellites.
                if (isHadOnResume && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.GPS_Lat < 90 && GlobalVariable.GPS_Lon < 180 && isShowPlane) {
                    handler.obtainMessage(0, latLng).sendToTarget();//切回主线程刷新位置
                }
            }
        }, 500, 500);
    }

    /**
     * 设置监听
     */
    public void initListener() {
        // Every control routes to the single onClick switch.
        mIv_switch_mapstyle.setOnClickListener(this);
        mIv_fp_maplocation.setOnClickListener(this);
        mIv_switch_mapstyle.setOnClickListener(this);
        mll_click_mapstyle_normal.setOnClickListener(this);
        mll_click_mapstyle_satellite.setOnClickListener(this);
        mIv_fp_cleanroutePlan.setOnClickListener(this);
        mIv_electronicRail_on2off.setOnClickListener(this);
        mIv_flightPlan_on2off.setOnClickListener(this);
        mIv_fp_maplocation.setOnClickListener(this);
        mIv_Fp_state.setOnClickListener(this);
        mIv_Er_state.setOnClickListener(this);
        iv_lock_rotate.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // The MapView is resumed first, then the rotation timer restarts; rotateMap cancels any
        // previous timer, so repeated resumes keep one.
        mMapView.onResume();
        isHadOnResume = true;

        rotateMap();
        super.onResume();
    }

    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A result can hold several locations; only the newest, the last in the list, is used.
            List<Location> locations = locationResult.getLocations();
            if (locations.size() > 0) {
                // 得到最新的当前位置
                Location location = locations.get(locations.size() - 1);
                onLocationChanged(location);
            }
        }
    };

    private void initLocate() {
        // 1.创建位置请求对象
        mLocationRequest = new LocationRequest();
        // 2.设置位置请求的参数
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Requests a fix about every 5 s, accepting ones as often as every 16 ms. Callbacks arrive
        // on the looper of the thread that calls initLocate.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(16);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());

    }

    @Override
    public void onPause() {
        // The API client is disconnected here, while fused updates keep running until onDestroy
        // removes them.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        mMapView.onSaveInstanceState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The phone position is saved again so the next map load can start there before a fix
        // arrives.
        if (currentphoneLatlng != null) {
            String string = currentphoneLatlng.latitude + ";" + currentphoneLatlng.longitude;
            SPUtils.put(getActivity(), "google_latlng", string);
        }
        EventBus.getDefault().unregister(this);

        // Both static step counters are reset so a later instance of the view starts at step 0.
        // The timers are cancelled and purged so no more ticks are queued.
        updronelocation.stopThread();
        isElectronicRail_state = 0;//状态初始化
        isWayPointMode_state = 0;//状态初始化
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (timerRotate != null) {
            timerRotate.cancel();
            timerRotate.purge();
        }
        AllFlightDist = 0;
        // The lists are set to null only when they hold entries; empty ones stay allocated until
        // initFindView replaces them.
        if (mPfFlightDisList != null && mPfFlightDisList.size() > 0) {
            mPfFlightDisList = null;
        }
        GlobalVariable.isOpenFlightRoutePlan = false;//关闭地图上所有的事件
        GlobalVariable.isOpenElectronicRail = false;
        mapMarkerTool.cleanPolygonCover();
        mapMarkerTool.isPfMode(0);
        // The circles are removed and set to null, so the next route session creates a new circle
        // with the current drone position and fp_validityRange.
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        if (warning_circle != null) {
            warning_circle.remove();
            warning_circle = null;
        }
        if (mPfMarkerList != null && mPfMarkerList.size() > 0) {
            mPfMarkerList = null;
        }

        if (mPfPolylineList != null && mPfPolylineList.size() > 0) {
            mPfPolylineList = null;
        }

        if (mErLatLngList != null && mErLatLngList.size() > 0) {
            mErLatLngList = null;
        }
        if (mErMarkerList != null && mErMarkerList.size() > 0) {
            mErMarkerList = null;
        }
        if (mErPolylineList != null && mErPolylineList.size() > 0) {
            mErPolylineList = null;
        }
        // After the MapView is destroyed, mGoogleMap is set to null, and setMapRotation checks for
        // that.
        mMapView.onDestroy();
        mGoogleMap = null;
        isCompassMode = false;

        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }

    }

    /**
     * Toggles the map-type panel and highlights the entry that matches the current map type.
     */
    private void showMapTypeWindow() {
        if (mll_switch_maplayout.getVisibility() == View.GONE) {
            mll_switch_maplayout.setVisibility(View.VISIBLE);
        } else {
            mll_switch_maplayout.setVisibility(View.GONE);
        }
        if (GoogleMap.MAP_TYPE_NORMAL == mGoogleMap.getMapType()) {
            mll_bg_maptype_normal.setBackgroundResource(R.color.pf_color_ffa030);
            mll_bg_maptype_satellite.setBackgroundResource(R.color.Transparent);
            mTv_mapstyle_normal.setTextColor(getResources().getColor(R.color.pf_color_ffa030));
            mTv_mapstyle_satellite.setTextColor(getResources().getColor(R.color.pf_color_ffffff));
        } else {
            mll_bg_maptype_normal.setBackgroundResource(R.color.Transparent);
            mll_bg_maptype_satellite.setBackgroundResource(R.color.pf_color_ffa030);
            mTv_mapstyle_normal.setTextColor(getResources().getColor(R.color.pf_color_ffffff));
            mTv_mapstyle_satellite.setTextColor(getResources().getColor(R.color.pf_color_ffa030));
        }
    }

    /**
     * Applies the chosen map type, saves it for initAmapListener, and closes the panel.
     */
    private void switchMapStyle(View v) {
        if (v.getId() == R.id.ll_mapstyle_normal_layout) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            SPUtils.put(getActivity(), SPUtils.MAPTYPE, GoogleMap.MAP_TYPE_NORMAL);
            mMapView.invalidate();
        } else {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            SPUtils.put(getActivity(), SPUtils.MAPTYPE, GoogleMap.MAP_TYPE_SATELLITE);
            mMapView.invalidate();
        }
        mll_switch_maplayout.setVisibility(View.GONE);
    }

    /*设置模式*/
    public void setRoutePlaneUI(RoutePlaneType type, View parentView, ImageView view, ZorroRealControlActivity zorroRealControlActivity) {
        mIv_fp_cleanroutePlan.setVisibility(View.GONE);
        mIv_electronicRail_on2off.setVisibility(View.GONE);
        mIv_flightPlan_on2off.setVisibility(View.GONE);

        // The helper is created once and kept, and this fragment is passed to it as its flight
        // view.
        if (flightRoutePlaneHelper == null) {
            flightRoutePlaneHelper = new FlightRoutePlaneHelper(zorroRealControlActivity);
        }
        flightRoutePlaneHelper.creatFlightRoutePlaneSetView(type, parentView, this, view);

        /*单独初始化变长集合*/
        if (mPfMarkerListFlight == null) {
            mPfMarkerListFlight = new ArrayList<Marker>();
            mPfPolylineListFlight = new ArrayList<Polyline>();
            polygons = new ArrayList<Polygon>();
        } else {
            mPfMarkerListFlight.clear();
            mPfPolylineListFlight.clear();
            polygons.clear();
        }
    }

    @Override
    public void isCreatPointOnMap(boolean istrue) {
        // Enables or disables map taps for route points, switches the marker tool to route mode,
        // and empties the route lists and counters so point numbering starts again from 1.
        Clickble = istrue;
        mapMarkerTool.isPfMode(1);
        /*设置时清空地图点*/
        mPfMarkerList.clear();
        AllFlightDist = 0;
        flightdis = 0;
        mPfLatLngList.clear();
        mPfPolylineList.clear();
        if (mPfMarkerListFlight == null) {
            mPfMarkerListFlight = new ArrayList<Marker>();
            mPfPolylineListFlight = new ArrayList<Polyline>();
            polygons = new ArrayList<Polygon>();
        } else {
            mPfMarkerListFlight.clear();
            mPfPolylineListFlight.clear();
            polygons.clear();
        }
    }

    @Override
    public void adjustLonlat(double latitude1, double longitude1, int pointIndex, OpreatType opreatType) {
        // pointIndex is 1-based: the marker and coordinate at pointIndex - 1 are replaced, and an
        // index above the list size is ignored.
        if (mPfMarkerList == null || mPfMarkerList.size() < pointIndex) {
            return;
        }
        if (mPfMarkerList.size() != 0) {
            mPfMarkerList.get(pointIndex - 1).remove();//移除指定位置点
        } else {
            return;
        }
        LatLng latLng = new LatLng(latitude1, longitude1);
        Marker marker = mapMarkerTool.addPfMarker(latLng, pointIndex, true, true);//重新绘制
        mPfMarkerList.set(pointIndex - 1, marker);
        mPfLatLngList.set(pointIndex - 1, latLng);

        // The moved marker is animated and its new position is reported to the helper.
        mapMarkerTool.drawFP(marker);        //属于标注的动画

        flightRoutePlaneHelper.setFlightInfo(latLng.latitude, latLng.longitude, pointIndex, flightdis, latLng.latitude, latLng.longitude, opreatType, FlightPointType.MAPPOINT);

    }

    @Override
    public void mapClick(boolean bl) {
        Clickble = bl;
    }

    private void getPointOnMap(LatLng latLng, OpreatType opreatType, FlightPointType flightPointType) {
        // The point number is the list size after adding, so the third point gets label 3 and a
        // solid line from the second. The first point sends distance 0 to the helper, except in
        // DRAWOUTLINE mode, where it is not reported.
        mPfLatLngList.add(latLng);
        int size = mPfLatLngList.size();
        Marker marker = mapMarkerTool.addPfMarker(latLng, size, true, false);//重新绘制
        mPfMarkerList.add(marker);
        if (size > 1) {
            LatLng destLatLng = mPfLatLngList.get(mPfLatLngList.size() - 2);
            mPfPolylineList.add(mapMarkerTool.addPolySolidLine(destLatLng, latLng));
            flightRoutePlaneHelper.setFlightInfo(latLng.latitude, latLng.longitude, size, flightdis, marker.getPosition().latitude, marker.getPosition().longitude, opreatType, flightPointType);
        } else {
            if (opreatType != OpreatType.DRAWOUTLINE) {
                flightRoutePlaneHelper.setFlightInfo(latLng.latitude, latLng.longitude, size, 0, marker.getPosition().latitude, marker.getPosition().longitude, opreatType, flightPointType);
            }
        }
    }

    /**
     * 获取无人机传过来的点，没点绘制点、没线画线
     *
     * @param latitude1
     * @param longitude1
     * @param flightPointType
     */
    @Override
    public void getPointFromPlane(double latitude1, double longitude1, FlightPointType flightPointType) {
        // Points received from the aircraft go through the same path as map taps, with their own
        // point type.
        getPointOnMap(new LatLng(latitude1, longitude1), OpreatType.ADDPOINT, flightPointType);
    }

    @Override
    public void readTask(double latitude, double longitude, OpreatType opreatType) {
        getPointOnMap(new LatLng(latitude, longitude), opreatType, FlightPointType.MAPPOINT);
    }

    @Override
    public void clearMap() {
        Clickble = false;
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            clearData();
        }
    }

    private void clearData() {
        // mPfLatLngList is used as the null check for all three route lists, since initFindView
        // creates them together.
        if (mPfLatLngList != null) {
            mPfLatLngList.clear();
            mPfMarkerList.clear();
            mPfPolylineList.clear();
        }
        flightdis = 0;
        AllFlightDist = 0;
        if (mPfMarkerListFlight != null) {
            mPfMarkerListFlight.clear();
            mPfPolylineListFlight.clear();
        }

        if (polylines != null) {
            polylines.clear();
        }
        if (polygons != null) {
            polygons.clear();
        }
    }

    /*绘图*/
    @Override
    public void drawFlightLine(AutoMapPoint[] autoMapPoints, AutoMapPoint[] autoMapPoint) {
        // The previous generated route is removed first: progress lines, green segments, markers
        // and arrows. The first array becomes green segments with a direction arrow on each one.
        flightRoutePlaneHelper.resetProgress();//同时请空绿色绘图
        clerarProgressLine();//清理预计航线绘制
        LatLng sourceLatLng = null;
        if (mPfMarkerListFlight != null) {
            for (int i = 0; i < mPfMarkerListFlight.size(); i++) {
                mPfMarkerListFlight.get(i).remove();
            }
            mPfMarkerListFlight.clear();
            for (int i = 0; i < mPfPolylineListFlight.size(); i++) {
                mPfPolylineListFlight.get(i).remove();
            }
            mPfPolylineListFlight.clear();
        }

        if (polygons != null) {
            for (int i = 0; i < polygons.size(); i++) {
                polygons.get(i).remove();
            }
            polygons.clear();
        }

        for (int i = 0; i < autoMapPoints.length; i++) {
            LatLng destLatLng = new LatLng(autoMapPoints[i].lat, autoMapPoints[i].lon);
            if (i > 0) {

                Polyline polyline = mapMarkerTool.addFlightLineGreen(sourceLatLng, destLatLng);
                mPfPolylineListFlight.add(polyline);
                /*首尾相连线段上的方向箭头*/
                drawTriangle(sourceLatLng, destLatLng);
            }
            // sourceLatLng is null on the first pass and is used only from the second point on, so
            // n points give n - 1 segments.
            sourceLatLng = destLatLng;
        }

        // The second array becomes red point markers, and its first element also receives the
        // start marker. When the array is empty, the old start marker is removed.
        if (autoMapPoint.length == 0 && startMarker != null) {
            startMarker.remove();
        }
        for (int i = 0; i < autoMapPoint.length; i++) {

            LatLng destLatLng = new LatLng(autoMapPoint[i].lat, autoMapPoint[i].lon);

            if (i == 0) {
                if (startMarker != null) {
                    startMarker.remove();
                }
                Marker marker = mapMarkerTool.addStartFlightMarker(destLatLng);
                startMarker = marker;
            }
            Marker marker = mapMarkerTool.addFlightPoint(R.drawable.flight_point_red, destLatLng, 0);
            mPfMarkerListFlight.add(marker);
        }
    }

    /*首尾相连线段上的方向箭头*/
    private void drawTriangle(LatLng latLng1, LatLng latlng2) {
        // Builds a small triangle at each segment's midpoint. For points (0, 0) and (0, 0.001) as
        // (lat, lng), m = 0.0005, n = 0 and angleA = 0. The other two corners fall at lng 0.00042
        // with lat ±0.00001: the tip is at the midpoint and the base sits 0.00008° of longitude
        // behind it.
        double lng = 0.00008;// 经度增量
        double lat = 0.00001;// 纬度增量
        double lngTemp = 0;// 三点的经度
        double latTemp = 0;
        // 根据给定的两点的经纬度来计算三角形的三个顶点
        double m = (latLng1.longitude + latlng2.longitude) / 2;
        double n = (latLng1.latitude + latlng2.latitude) / 2;
        // A segment with equal longitudes gives k = ±Infinity, and Math.atan returns ±π/2, so the
        // triangle is turned a quarter turn.
        double k = (latLng1.latitude - latlng2.latitude) / (latLng1.longitude - latlng2.longitude);
        double angleA = Math.atan(k);
        // 三角形顶点
        lngTemp = m + (-lng) * Math.cos(-angleA) + (lat) * Math.sin(-angleA);
        latTemp = n + (lat) * Math.cos(-angleA) - (-lng) * Math.sin(-angleA);
        LatLng latLng_1 = new LatLng(n, m);
        LatLng latLng_2 = new LatLng(latTemp, lngTemp);
        lngTemp = m + (-lng) * Math.cos(-angleA) + (-lat) * Math.sin(-angleA);
        latTemp = n + (-lat) * Math.cos(-angleA) - (-lng) * Math.sin(-angleA);
        LatLng latLng_3 = new LatLng(latTemp, lngTemp);

        List<LatLng> latlngs = new ArrayList<LatLng>();
        latlngs.add(latLng_1);
        latlngs.add(latLng_2);
        latlngs.add(latLng_3);
        //画封闭曲线
        Polygon p1 = mapMarkerTool.DrawPolygon(latlngs);
        polygons.add(p1);
    }

    @Override
    public void drawOutLine(AutoMapPoint[] autoMapPoints) {
        // Clears the drawn route and redraws each point through getPointOnMap in DRAWOUTLINE mode,
        // which links consecutive points. A closing line from the first to the last point is added
        // when there are two or more points, so 4 points give 1-2, 2-3, 3-4 and 1-4.
        LatLng FirstLatLng = null;
        LatLng EndLatLng = null;
        for (int i = 0; i < mPfMarkerList.size(); i++) {
            mPfMarkerList.get(i).remove();//移除指定位置点
        }
        for (int i = 0; i < mPfPolylineList.size(); i++) {
            mPfPolylineList.get(i).remove();//移除指定位置点
        }
        mPfLatLngList.clear();
        mPfMarkerList.clear();
        mPfPolylineList.clear();
        for (int i = 0; i < autoMapPoints.length; i++) {
            LatLng destLatLng = new LatLng(autoMapPoints[i].lat, autoMapPoints[i].lon);
            if (i == 0) {
                FirstLatLng = destLatLng;
            } else if (i == autoMapPoints.length - 1) {
                EndLatLng = destLatLng;
            }
            getPointOnMap(destLatLng, OpreatType.DRAWOUTLINE, FlightPointType.MAPPOINT);
        }
        if (EndLatLng != null) {
            mPfPolylineList.add(mapMarkerTool.addPolySolidLine(FirstLatLng, EndLatLng));
        }
    }

    @Override
    public void MarkerSelected(double latitude1, double longitude1, int pointIndex, OpreatType opreatType) {
        // pointIndex arrives 0-based and is shown to the helper as pointIndex + 1.
        flightRoutePlaneHelper.setFlightInfo(latitude1, longitude1, pointIndex + 1, flightdis, latitude1, longitude1, opreatType, FlightPointType.MAPPOINT);
        flightRoutePlaneHelper.setMarkerIndex(pointIndex);
    }

    @Override
    public void pointSetSelect(int pointIndex) {
        // Selects the marker at the 0-based index.
        mapMarkerTool.setMarkClick(mPfMarkerList.get(pointIndex), OpreatType.SELECTPOINT);
    }

    /**
     * @param pointIndex 操作的对象是从0开始的
     */
    @Override
    public void deletePoint(int pointIndex, RoutePlaneType routePlaneType) {
        // Deleting an inner point selects the marker that moves into that slot. Deleting the last
        // point selects the new last marker, or tells the helper the list is empty. An index past
        // the end deletes nothing but still redraws the lines.
        if (pointIndex < mPfMarkerList.size() - 1) {
            mPfMarkerList.get(pointIndex).remove();
            mPfMarkerList.remove(pointIndex);
            mPfLatLngList.remove(pointIndex);
            mapMarkerTool.setMarkClick(mPfMarkerList.get(pointIndex), OpreatType.SELECTPOINT);
        } else if (pointIndex == mPfMarkerList.size() - 1) {
            mPfMarkerList.get(pointIndex).remove();
            mPfMarkerList.remove(pointIndex);
            mPfLatLngList.remove(pointIndex);
            if (mPfMarkerList.size() != 0) {
                mapMarkerTool.setMarkClick(mPfMarkerList.get(mPfMarkerList.size() - 1), OpreatType.SELECTPOINT);
            } else {
                flightRoutePlaneHelper.deleteItemZero();
            }
        }
        // All route lines are removed and redrawn from the remaining coordinates. A FLIGHT_LINE
        // route is an open chain. Other types are closed once more than two markers remain: with 3
        // points, 0-1, 1-2 and 2-0.
        for (Iterator<Polyline> iter = mPfPolylineList.iterator(); iter.hasNext(); ) {
            Polyline next = iter.next();
            next.remove();
            iter.remove();
        }
        if (routePlaneType == RoutePlaneType.FLIGHT_LINE) {
            for (int i = 0; i < mPfLatLngList.size() - 1; i++) {
                mPfPolylineList.add(mapMarkerTool.addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(i + 1)));
            }
        } else {
            for (int i = 0; i < mPfLatLngList.size(); i++) {
                if (i < mPfLatLngList.size() - 1) {
                    mPfPolylineList.add(mapMarkerTool.addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(i + 1)));
                } else if (i == mPfLatLngList.size() - 1 && mPfMarkerList.size() > 2) {
                    mPfPolylineList.add(mapMarkerTool.addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(0)));
                }
            }
        }

        // When the last point is gone, the counters and the generated-route lists are reset as
        // well.
        if (mPfMarkerList.size() == 0) {
            mPfMarkerList.clear();
            mPfPolylineList.clear();
            mPfLatLngList.clear();
            flightdis = 0;
            AllFlightDist = 0;
            if (mPfMarkerListFlight != null) {
                mPfMarkerListFlight.clear();
                mPfPolylineListFlight.clear();
            }
        }

    }

    @Override
    public void exit() {
        // Shows the clean and fence buttons again; the route button stays hidden.
        mIv_fp_cleanroutePlan.setVisibility(View.VISIBLE);
        mIv_electronicRail_on2off.setVisibility(View.VISIBLE);
    }

    @Override
    public void isShowMarker(boolean showMarker, int index, int angle) {
        // index is 0-based into mPfLatLngList. Any earlier heading marker is removed first, so at
        // most one is shown.
        if (showMarker) {
            if (markerAgnle != null) {
                markerAgnle.remove();
            }
            markerAgnle = mapMarkerTool.addAnglePoint(R.drawable.flight_mark_angle, mPfLatLngList.get(index));
            markerAgnle.setRotation(-angle);
        } else {
            // The angle marker is removed whenever it exists.
            if (markerAgnle != null) {
                markerAgnle.remove();
            }
        }
    }

    @Override
    public void setMarkAngle(int angle) {
        // Negated like in isShowMarker, so both place the heading with the same sign.
        markerAgnle.setRotation(-angle);
    }

    @Override
    public void setflyProgress(int currentProgress, RoutePlaneType mFlightType) {
        /*航点规划航线进度显示*/
        if (mFlightType == RoutePlaneType.FLIGHT_LINE) {
            // The index comes from the point count, and segments below it take the progress
            // colour. For example, 5 points at 60% give index 3, so segments 0 to 2 change colour
            // and the rest stay orange.
            int index = (int) (mPfLatLngList.size() * currentProgress / 100.0f);
            for (int i = 0; i < mPfPolylineList.size(); i++) {
                if (i < index) {
                    mPfPolylineList.get(i).setColor(getActivity().getResources().getColor(R.color.colorProgressBg));
                } else {
                    mPfPolylineList.get(i).setColor(getActivity().getResources().getColor(R.color.pf_color_ff7918));
                }
            }
        } else {
            // The generated route scales progress by its marker count: 10 markers at 35% give 3.5,
            // truncated to 3.
            int index = (int) (mPfMarkerListFlight.size() * currentProgress / 100.0f);
            YhLog.LogE("index=" + index);
            if (mPfMarkerListFlight.size() == 0) {
                return;
            }
            // At index 0 everything turns green, and from the last marker on everything turns to
            // the progress colour. Whichever set is visible is recoloured: the original green
            // segments or the rebuilt progress lines.
            if (index == 0) {
                if (mPfPolylineListFlight.get(0).isVisible()) {
                    for (int i = 0; i < mPfPolylineListFlight.size(); i++) {
                        mPfPolylineListFlight.get(i).setColor(Color.GREEN);
                    }
                } else {
                    for (int i = 0; i < polylines.size(); i++) {
                        polylines.get(i).setColor(Color.GREEN);
                    }
                }
                return;
            }
            if (index >= mPfMarkerListFlight.size()) {
                if (mPfPolylineListFlight.get(0).isVisible()) {
                    for (int i = 0; i < mPfPolylineListFlight.size(); i++) {
                        mPfPolylineListFlight.get(i).setColor(getActivity().getResources().getColor(R.color.colorProgressBg));
                    }
                } else {
                    for (int i = 0; i < polylines.size(); i++) {
                        polylines.get(i).setColor(getActivity().getResources().getColor(R.color.colorProgressBg));
                    }
                }
                return;
            }
            // The target is the marker reached so far. Each segment's start point is collected in
            // order, and the target is inserted inside the segment it lies on, so the route can be
            // split at that point.
            LatLng latLng = mPfMarkerListFlight.get(index).getPosition();
            YhLog.LogE("mPfMarkerListFlight=" + mPfMarkerListFlight.size());


            ArrayList<LatLng> polylinePoints = new ArrayList<>();
            /* 将所点加入一个集合，让后根据投影将中点加入进去*/
            for (int i = 0; i < mPfPolylineListFlight.size(); i++) {
                List<LatLng> points = mPfPolylineListFlight.get(i).getPoints();
                LatLng pointOld = points.get(0);
                LatLng pointStart = points.get(1);
                /*判断当前点是否在该线段上*/
                String k1 = FormatDigitalUtil.formatDigital((pointStart.latitude - pointOld.latitude) / (pointStart.longitude - pointOld.longitude), 2);
                String k2 = FormatDigitalUtil.formatDigital((latLng.latitude - pointOld.latitude) / (latLng.longitude - pointOld.longitude), 2);
                YhLog.LogE("k1=" + k1 + "------" + k2);
                double abs1 = Math.abs(pointStart.longitude - pointOld.longitude);
                double abs2 = Math.abs(latLng.longitude - pointOld.longitude);
                double abs3 = Math.abs(latLng.longitude - pointStart.longitude);
                if (k1.equals(k2) && abs1 >= abs2 && abs1 >= abs3) {
                    if ((latLng.longitude == points.get(0).longitude && latLng.latitude == points.get(0).latitude) || (latLng.longitude == points.get(1).longitude && latLng.latitude == points.get(1).latitude)) {
                        polylinePoints.add(mPfPolylineListFlight.get(i).getPoints().get(0));
                    } else {
                        YhLog.LogE("position=" + latLng.toString());
                        YhLog.LogE("points.get(0)=" + points.get(0).toString());
                        YhLog.LogE("points.get(1)=" + points.get(1).toString());
                        polylinePoints.add(points.get(0));
                        polylinePoints.add(latLng);
                        polylinePoints.add(points.get(1));
                    }
                } else {
                    polylinePoints.add(mPfPolylineListFlight.get(i).getPoints().get(0));
                }
                // The final endpoint is added to close the chain, except when index equals the
                // number of segments.
                if (i == mPfPolylineListFlight.size() - 1 && index != mPfPolylineListFlight.size()) {
                    polylinePoints.add(mPfPolylineListFlight.get(i).getPoints().get(1));
                }
            }
            // The original green segments are removed once and replaced by the rebuilt lines;
            // earlier progress lines are also removed before the new ones are drawn.
            if (mPfPolylineListFlight.get(0).isVisible()) {
                for (int i = 0; i < mPfPolylineListFlight.size(); i++) {
                    mPfPolylineListFlight.get(i).remove();
                }
            }
            clerarProgressLine();
            if (polylines == null) {
                polylines = new ArrayList<>();
            }
            // Lines ending at or before the target's position in the rebuilt list take the
            // progress colour, and later ones are green. If the target is missing from the list,
            // indexOf returns -1 and every line stays green.
            int splitPoint = polylinePoints.indexOf(latLng);
            YhLog.LogE("splitPoint=" + splitPoint);
            LatLng start = null;
            for (int i = 0; i < polylinePoints.size(); i++) {
                if (i > 0) {
                    if (i <= splitPoint) {
                        Polyline polyline = mapMarkerTool.addFlightLineGreen(start, polylinePoints.get(i));
                        polyline.setColor(getActivity().getResources().getColor(R.color.colorProgressBg));
                        polylines.add(polyline);
                    } else {
                        Polyline polyline = mapMarkerTool.addFlightLineGreen(start, polylinePoints.get(i));
                        polyline.setColor(Color.GREEN);
                        polylines.add(polyline);
                    }
                }
                start = polylinePoints.get(i);
            }
        }
    }

    private void clerarProgressLine() {
        // Removes and forgets the progress lines only when the first one is still visible;
        // otherwise the list is left as it is.
        if (polylines != null && polylines.size() > 0) {
            if (polylines.get(0).isVisible()) {
                for (int i = 0; i < polylines.size(); i++) {
                    polylines.get(i).remove();
                }
                polylines.clear();
            }
        }
    }
}
