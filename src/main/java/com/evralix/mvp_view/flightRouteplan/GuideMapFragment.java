/*
 * Drives the guide map screen for a drone: an AMap map that shows the drone and the phone, lets
 * the user build numbered waypoint routes and electronic fences by tapping, and draws computed
 * flight paths with a progress overlay. Timer threads and SDK callbacks only post messages to the
 * shared handler, and all map drawing happens in its handleMessage on the thread that built the
 * fragment. The waypoint lists and fence lists are created once in initFindView and shared by
 * reference with GuideMapMarkerTool, so both sides see the same markers and lines. Fence vertices
 * are scaled to integers and sent to the drone through GduMapComm, and the drone's replies come
 * back through the stateWall callback. onCreateView must run its init steps in the order shown,
 * and onDestroy undoes them: it stops the timers, unregisters from EventBus and resets the static
 * and global flags.
 */
package com.evralix.mvp_view.flightRouteplan;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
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
import com.evralix.flightrecord.utils.GPSTranslateGuide;
import com.evralix.mvp_view.flightRouteplan.helper.LatLng2ArrayDataUtil;
import com.evralix.mvp_view.flightRouteplan.helper.UpDroneCurLocation;
import com.evralix.mvp_view.helper.FlightRoutePlaneHelper;
import com.evralix.mvp_view.helper.NoFlyZoneHelper;
import com.evralix.mvp_view.iview.IFlightView;
import com.evralix.mvp_view.iview.IMarkerView;
import com.evralix.mvp_view.mainActivity.BaseMapFragment;
import com.evralix.pro2.R;
import com.evralix.routeplanning.EnumRoutePlanningErrStatus;
import com.evralix.routeplanning.EnumRoutePlanningOrder;
import com.evralix.routeplanning.EnumRoutePlanningRunningStatus;
import com.evralix.routeplanning.EnumRoutePlanningTaskStatus;
import com.evralix.routeplanning.OnRouteCmdListener;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanManager;
import com.evralix.routeplanning.TrackPoint;
import com.evralix.socket.GduFrame;
import com.evralix.socket.GduMapComm;
import com.evralix.socket.SocketCallBack;
import com.evralix.usb_lib.manager.GduUsbManager;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.dialog.BlackGeneralDialog;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog2File_w;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GuideMapFragment extends BaseMapFragment implements AMap.OnMapLoadedListener, View.OnClickListener, LocationSource, AMapLocationListener, AMap.OnMapClickListener, IFlightView, IMarkerView {

    /**
     * Single shared instance handed out by getInstance. The public static state fields below
     * outlive any one view, which is why onDestroy resets them by hand.
     */
    private static GuideMapFragment guideMapFragment;

    /**
     * Set to 1 or 2 by the route status handling and the height dialogs. CleanflightplanRoute
     * refuses to erase anything while this is 1 or 2.
     */
    public static int isWayPointMode_state = 0;//0,任务初始状态 1,开始任务执行 2,暂停任务执行

    /**
     * Becomes 1 only after initErState_on2off accepts and uploads a fence. It goes back to 0 when
     * the fence is switched off or the fragment is destroyed, and onMapClick takes new fence
     * vertices only while it is 0.
     */
    public static int isElectronicRail_state = 0;//0,电子围栏初始状态 1,电子围栏完成

    /**
     * Used as the radius of the drone-centred circle in initDrawCircle. AMap circle radii are in
     * metres, so 2000 draws a 2 km ring.
     */
    public static int fp_validityRange = 2000;//航点的有效范围

    /**
     * Lazy singleton. The method is synchronized, so two threads calling it at the same moment
     * still get one instance.
     */
    public static synchronized GuideMapFragment getInstance() {
        if (null == guideMapFragment) {
            guideMapFragment = new GuideMapFragment();
        }
        return guideMapFragment;
    }

    /**
     * Message codes for the handler's `what` field. The codes 0 (drone position) and 1 (plane
     * angle) are used as bare literals, so any new constant must stay clear of 0 and 1 and of the
     * other codes here.
     */
    private final int UPLOAD_PATH_OK = 2;
    private final int UPLOAD_PATH_FAILE = 3;
    private final int ROUTE_PLANE_DOING = 4;
    private final int ROUTE_PLANE_PAUSE = 5;
    private final int ROUTE_PLANE_COMPLETE = 6;
    private final int ROUTE_PLANE_FAILE = 7;
    private final int START_ROUTE = 8;
    private final int NO_ROUTE = 9;
    private final int IN_WALL = 10;
    private final int OUT_WALL = 11;
    private final int CLEAR_WALL = 12;
    private final int EXIT_WALL = 13;
    private final int INVADITE_WALL = 14;
    private final int SHOW_NO_FLY_ZONE = 15;
    private final int ROTATE_MAP = 16;
    private final int CLOSE_MAP = 17;

    private View view;
    private TextureMapView mMapView;
    private ImageView mIv_flightPlan_on2off;
    private ImageView mIv_fp_maplocation;
    private ImageView mIv_Fp_state;
    private ImageView mIv_Er_state;
    private ImageView mIv_electronicRail_on2off;
    private GeneralDialog cancelPlanDialog;
    private GuideMapMarkerTool mapMarkerTool;
    /**
     * Waypoint lists kept in parallel: index i holds the marker and the map coordinate of point
     * number i + 1. Segment i of the polyline list normally joins points i and i + 1, and
     * deletePoint and drawOutLine rebuild it to keep that match.
     */
    private ArrayList<Marker> mPfMarkerList;
    private ArrayList<LatLng> mPfLatLngList;
    private ArrayList<Polyline> mPfPolylineList;
    /**
     * Overlays of the computed flight path drawn by drawFlightLine. setflyProgress uses the marker
     * count as the base for its progress fraction.
     */
    private ArrayList<Marker> mPfMarkerListFlight;
    private ArrayList<Polyline> mPfPolylineListFlight;
    /**
     * Length in metres of each route segment, appended by calculateFlightDist. ClearMap empties
     * this list and onDestroy may null it.
     */
    private ArrayList<Float> mPfFlightDisList;
    /**
     * Received track lines. The same list instance is given to UpDroneCurLocation, which fills it.
     * ClearMap removes them only when UavStaticVar.isDisplayFlightTrack is set.
     */
    private ArrayList<Polyline> mReceivePolylineList;
    private LinearLayout mll_click_mapstyle_normal;
    private LinearLayout mll_click_mapstyle_satellite;
    private TextView mTv_flightdis;
    private LinearLayout mll_flight_distance;
    /**
     * Fence vertex lists kept in parallel, capped at six vertices by onMapClick. The polyline list
     * holds dotted edges while drawing and the closed solid outline after connLastLine.
     */
    private ArrayList<LatLng> mErLatLngList;
    private ArrayList<Marker> mErMarkerList;
    private ArrayList<Polyline> mErPolylineList;
    /**
     * Dotted line from the drone to the phone, replaced on each position refresh in refreshLatLng.
     */
    private Polyline polyline;
    /**
     * Fence vertices as integer degrees times 1E7, ready for GduMapComm. It is filled by
     * upElectronicFencePoint and emptied by ClearMap.
     */
    private ArrayList<PathPlanBean> uploadList;
    private DroneWallUtil droneWallUtil;
    private DialogUtils dialogUtils;
    private GduMapComm gduMapComm;
    private ImageView iv_lock_rotate;//定位罗盘模式
    private RelativeLayout in_control_map;
    private ImageView mIv_fp_cleanroutePlan;
    private ImageView mIv_switch_mapstyle;
    private LinearLayout mll_switch_maplayout;
    private LatLng2ArrayDataUtil latLng2ArrayDataUtil;
    private TextView mTv_mapstyle_normal;
    private TextView mTv_mapstyle_satellite;
    private LinearLayout mll_bg_maptype_normal;
    private LinearLayout mll_bg_maptype_satellite;
    private RelativeLayout mRl_MapControlPanel;
    /**
     * Arrowhead triangles added by drawTriangle, one per flight-path segment. drawFlightLine
     * removes them before drawing again.
     */
    private ArrayList<Polygon> polygons;
    /**
     * Progress-coloured segments that setflyProgress builds in place of the flight-path lines.
     * Created lazily and removed by clerarProgressLine.
     */
    private ArrayList<Polyline> polylines;
    /**
     * Distance value handed to FlightRoutePlaneHelper.setFlightInfo with each point. It is reset
     * to 0 whenever the route is cleared.
     */
    private float flightdis;
    private LatLng currentDroneLatlng;
    private AMap aMap;
    private Marker startMarker;
    private LatLng currentphoneLatlng;//当前手机的gps位置
    public LatLng droneRealTimeLatLng;//飞机正在飞行的gps位置
    /**
     * Running total of segment lengths in metres, built by calculateFlightDist and shown in
     * mTv_flightdis.
     */
    private double AllFlightDist;
    private Circle circle;
    private Circle warning_circle;
    private Timer timer;
    private Timer timerRotate;
    private FlightRoutePlaneHelper flightRoutePlaneHelper;
    private Button waypint_btn;
    private LinearLayout waypoint_info_ll;
    private EditText longitude_et, latitude_et, height_et;
    /**
     * Set on ROUTE_PLANE_COMPLETE so that a later ROUTE_PLANE_FAILE message no longer shows the
     * failure toast.
     */
    private boolean isComplete;
    /**
     * Chooses the meaning of UPLOAD_PATH_OK: true starts the route task after a delay, false only
     * confirms a fence upload. upElectronicFencePoint sets it to false before sending.
     */
    private boolean isRoutePlane;
    private boolean ishasReceiveLatlng;
    private boolean isShowPlane;
    private boolean isShowLine;
    private boolean prelliteState;
    private LatLng GCJ_droneLatlng;//转高德的gps位置
    /**
     * Set up in initData with GPS as its source. Each coord()/convert() pair elsewhere turns a raw
     * drone GPS point into a coordinate that can be drawn on the map.
     */
    private CoordinateConverter converter;
    private int chosenIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views and shared lists first, then the map, then map listeners, then
        // the tools that capture aMap and the lists. initData comes next because it starts the
        // position timer, which needs updronelocation from initTools.
        view = inflater.inflate(R.layout.fragment_guide_map_layout, null);
        initFindView();
        initAmap(savedInstanceState);//初始化地图内容
        initAmapListener();
        initTools();
        initData();
        initListener();
        return view;
    }

    //false隐藏控件
    public void setHideOrShowUI(boolean isShowmapView, View in_control_location, RelativeLayout in_waypoint_map) {
        if (isShowmapView) {
            iv_lock_rotate.setVisibility(View.VISIBLE);
            mIv_switch_mapstyle.setVisibility(View.VISIBLE);
            in_control_map.setVisibility(View.VISIBLE);
            in_control_location.setVisibility(View.GONE);
        } else {
            iv_lock_rotate.setVisibility(View.GONE);
            mIv_switch_mapstyle.setVisibility(View.GONE);
            in_control_map.setVisibility(View.GONE);
            in_control_location.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the 500 ms drone-position poll, builds GduMapComm only when a communication link
     * already exists, and sets up the GPS-to-map converter. It also recreates the flight-path
     * lists.
     */
    private void initData() {
        showFlyPosition();
        if (GduApplication.getSingleApp().gduCommunication != null) {
            gduMapComm = new GduMapComm(GduApplication.getSingleApp().gduCommunication.getGduSocket());
        }
        // The path-plan and fence buttons stay usable only for algorithm type NONE, Gesture, or
        // when obstacle avoidance is open. Any other smart mode greys both buttons and disables
        // them.
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture || GlobalVariable.obstacleIsOpen) {
        } else {
            mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
            mIv_electronicRail_on2off.setImageResource(R.drawable.icon_fence_no);
            mIv_flightPlan_on2off.setEnabled(false);
            mIv_electronicRail_on2off.setEnabled(false);
        }
        converter = new CoordinateConverter(getActivity());
        converter.from(CoordinateConverter.CoordType.GPS);
        mPfMarkerListFlight = new ArrayList<>();
        mPfPolylineListFlight = new ArrayList<>();
        polygons = new ArrayList<>();
    }

    Marker markerAgnle;

    //航点设置
    @Override
    public void isCreatPointOnMap(boolean isOrNot) {
        Clickble = isOrNot;
        mapMarkerTool.isPfMode(1);
        mPfMarkerList.clear();
        flightdis = 0;
        AllFlightDist = 0;
        mPfLatLngList.clear();
        mPfPolylineList.clear();
        if (mPfMarkerListFlight == null) {
            mPfMarkerListFlight = new ArrayList<>();
            mPfPolylineListFlight = new ArrayList<>();
            polygons = new ArrayList<>();
        } else {
            mPfMarkerListFlight.clear();
            mPfPolylineListFlight.clear();
            polygons.clear();
        }
    }

    //调整航点经纬度
    @Override
    public void adjustLonlat(double mAdjustlat, double mAdjustlon, int position, OpreatType opreatType) {
        if (mPfMarkerList == null || mPfMarkerList.size() < position) {
            return;
        }
        if (mPfMarkerList.size() == 0) {
            return;
        }
        // The old marker is removed from the map before the replacement is made, so only one
        // marker shows for that point.
        mPfMarkerList.get(position - 1).remove();
        LatLng data = new LatLng(mAdjustlat, mAdjustlon);
        // The list stores the converted map coordinate, while setFlightInfo below gets the raw GPS
        // values that were passed in.
        converter.coord(data);
        LatLng data_mars = converter.convert();//经过转换后高德地图标点
        Marker addPfMarker = mapMarkerTool.addPfMarker(data_mars, position, true, true);

        mPfMarkerList.set(position - 1, addPfMarker);
        mPfLatLngList.set(position - 1, data_mars);

        mapMarkerTool.drawFP(mPfMarkerList.get(position - 1));
        flightRoutePlaneHelper.setFlightInfo(data.latitude, data.longitude, position, flightdis, data.latitude, data.longitude, opreatType, FlightPointType.MAPPOINT);
    }

    @Override
    public void mapClick(boolean isClick) {
        Clickble = isClick;
    }


    /**
     * Polls the global drone state every 500 ms (first run after 500 ms). A running timer is
     * cancelled first, so calling this again never stacks two pollers.
     */
    private void showFlyPosition() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Drone satellite counts from 8 to 49 count as a usable fix. Below 8, or 50 and
                // above, the drone marker is not refreshed.
                if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 50) {
                    isShowPlane = true;
                } else {
                    isShowPlane = false;
                }
                // Latitude under 90 and longitude under 180 screen out placeholder values. Only a
                // connected drone with a usable fix is posted.
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.GPS_Lat < 90 && GlobalVariable.GPS_Lon < 180 && isShowPlane) {
                    LatLng droneLocate = new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
                    // The timer runs on its own thread, so the position goes to the handler as
                    // message 0, and refreshLatLng then draws it on the handler's thread.
                    handler.obtainMessage(0, droneLocate).sendToTarget();
                }
            }
        }, 500, 500);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void controlMap(MapControlEvent event) {
        switch (event.controlIndex) {
            case 1:
                if (GlobalVariable.isOpenElectronicRail)
                    electronicFence(false);
                if (GlobalVariable.isOpenFlightRoutePlan)
                    openPathPlan(false);
                break;
            case 2:
                if (GlobalVariable.isOpenElectronicRail)
                    electronicFence(false);
                if (GlobalVariable.isOpenFlightRoutePlan)
                    openPathPlan(false);
                break;
            case 3:
                if (GlobalVariable.isOpenFlightRoutePlan)
                    openPathPlan(false);
                break;
            default:
                break;
        }
    }


    private LocationSource.OnLocationChangedListener mListener;

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built only while none exists. deactivate sets it back to null, so the next
        // activate starts a fresh one.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setNeedAddress(true);//设置是否返回地址信息
            mLocationOption.setOnceLocation(false);//设置是否只定位一次
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                currentphoneLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // gcj2wgs takes longitude first, unlike the LatLng constructor.
                LatLng wgs84Latlng = GPSTranslateGuide.gcj2wgs(currentphoneLatlng.longitude, currentphoneLatlng.latitude);
                if (flightRoutePlaneHelper != null)
                    flightRoutePlaneHelper.setCurrentPhonePosition(wgs84Latlng);
                // Stored as "lat;lon" under amap_latlng. onMapLoaded reads it back through
                // splitLatlng to centre the map on the next start.
                SPUtils.put(getActivity(), "amap_latlng", amapLocation.getLatitude() + ";" + amapLocation.getLongitude());
                forbidZero();
                // The camera jumps to the phone only on the first fix, and only when no connected
                // drone has a valid position. Later fixes leave the user's panning alone.
                if (isMovetoCurLocation == false) {
                    isMovetoCurLocation = true;
                    //无飞机位置时定位到手机位置
                    if (!(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.GPS_Lat <= 90 && GlobalVariable.GPS_Lon <= 180)) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 16));
                    }
                }
            }
        }
    }

    /**
     * Asks NoFlyZoneHelper for zones around the latest phone position. A successful result goes to
     * the handler as SHOW_NO_FLY_ZONE so the markers are added on the handler's thread, and a
     * failure is ignored.
     */
    private void forbidZero() {
        NoFlyZoneHelper.getInstance().loadNoFlyZones(currentphoneLatlng, new NoFlyZoneHelper.OnNFZListener() {
            @Override
            public void loadSuccess(List<NoFlyZoneBean> noFlyZoneBeans) {
                if (null != handler) {
                    handler.obtainMessage(SHOW_NO_FLY_ZONE, noFlyZoneBeans).sendToTarget();
                }
            }

            @Override
            public void loadFailed() {
            }
        });
    }


    public boolean isMovetoCurLocation = false;

    @Override
    public void onMapLoaded() {
        if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 30) {
            isShowPlane = true;
        } else {
            isShowPlane = false;
        }

        // -1 is checked on both coordinates here as well as the 90/180 bounds, so an unset fix is
        // never used to centre the map.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.GPS_Lat < 90 && GlobalVariable.GPS_Lat != -1
                && GlobalVariable.GPS_Lon < 180 && GlobalVariable.GPS_Lon != -1 && isShowPlane) {
            initPlanePosotion();
        } else {
            // When neither the drone nor the phone has a position, the coordinate saved by
            // onLocationChanged or onDestroy is used. If nothing was ever saved, the camera does
            // not move.
            if (currentphoneLatlng != null)
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 15));
            else {
                //上次退出应用时保存的地图位置
                LatLng latLng = splitLatlng(SPUtils.getString(getActivity(), "amap_latlng"));
                if (latLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
                }
            }
        }
    }

    /**
     * Converts the drone's GPS fix to map coordinates, centres the camera on it at zoom 16 and
     * moves the drone icon, passing the compass mode so the icon matches how the map is turned.
     */
    private void initPlanePosotion() {
        currentDroneLatlng = GPSTranslateGuide.transform2Mars(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentDroneLatlng, 16));
        updronelocation.refreshDroneLocation(currentDroneLatlng, isCompassMode);
    }

    private UpDroneCurLocation updronelocation;

    private void addDroneLocation() {
    }

    @Override
    public void rotateMap() {
        if (timerRotate != null) {
            timerRotate.cancel();
        }
        timerRotate = new Timer();
        timerRotate.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.obtainMessage(ROTATE_MAP).sendToTarget();
            }
        }, 200, 200);
    }

    private boolean isCompassMode = false;//地图固定模式

    /**
     * Toggles compass mode. Leaving it turns the map and the lock icon back to north (bearing 0).
     * Entering it only swaps the icon, and the ROTATE_MAP handler then starts following
     * GlobalVariable.mapRotate.
     */
    private void isOpenCompass() {
        if (isCompassMode) {
            aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
            iv_lock_rotate.setRotation(0);
            iv_lock_rotate.setImageResource(R.drawable.icon_map_left_compass_lock);
            isCompassMode = false;
        } else {
            iv_lock_rotate.setImageResource(R.drawable.icon_map_left_compass_unlock);
            isCompassMode = true;
        }
    }

    /**
     * Parses the "lat;lon" string written by onLocationChanged and onDestroy. For example
     * "22.5;113.9" gives LatLng(22.5, 113.9), and null or empty input gives null.
     */
    private LatLng splitLatlng(String data) {
        LatLng result = null;
        if (data != null && data.length() > 0) {
            String[] temp = data.split(";");//分割字符串
            result = new LatLng(Double.valueOf(temp[0]), Double.valueOf(temp[1]));
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState eventConnState) {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.GPS_Lat < 90 && GlobalVariable.GPS_Lon < 180 &&
                GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 20) {
            initPlanePosotion();
            showFlyPosition();
        }
    }

    @Override
    public void onMapClick(LatLng data) {
        if (Clickble) {//手动设置航点
            getPointOnMap(data, OpreatType.ADDPOINT, FlightPointType.MAPPOINT);
        }
        if (GlobalVariable.isOpenElectronicRail) {
            // Vertices are accepted only before the fence is confirmed (state 0) and up to six of
            // them. A seventh tap shows the overflow toast.
            if (mErMarkerList.size() < 6 && GuideMapFragment.isElectronicRail_state == 0) {
                mErMarkerList.add(mapMarkerTool.addErMarker(data));
                mErLatLngList.add(data);
                int electronicRail_size = mErLatLngList.size();
                // The third vertex lights the confirm button, because a fence needs at least three
                // corners. From the second vertex on, a dotted edge joins each new vertex to the
                // one before it.
                if (electronicRail_size > 2) {
                    mIv_Er_state.setImageResource(R.drawable.bg_map_er_start);
                }
                //电子围栏
                if (electronicRail_size > 1) {
                    LatLng data_previous = mErLatLngList.get(mErLatLngList.size() - 2);
                    mErPolylineList.add(mapMarkerTool.addPolyDottedLine(data_previous, data));
                }

                setEraserState(true);
            } else if (mErMarkerList.size() == 6 && GuideMapFragment.isElectronicRail_state == 0) {
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_electronicRail_overflow));
            }
        }
    }

    /**
     * Appends a waypoint and numbers its marker with the new count, so the first point gets 1.
     * Example: with two points already stored, pointNum is 3, a solid line is drawn from point 2
     * and the helper gets point 3 in WGS84.
     */
    private void getPointOnMap(LatLng data, OpreatType opreatType, FlightPointType pointType) {
        mPfLatLngList.add(data);//手动添加进地图控制点参数前，先添加进画线+箭头参数中
        int pointNum = mPfLatLngList.size();
        Marker addPfMarker = mapMarkerTool.addPfMarker(data, pointNum, true, false);
        mPfMarkerList.add(addPfMarker);

        LatLng data_wgs84 = GPSTranslateGuide.gcj2wgs(data.longitude, data.latitude);
        //航点规划
        if (pointNum > 1) {
            LatLng data_previous = mPfLatLngList.get(mPfLatLngList.size() - 2);
            mPfPolylineList.add(mapMarkerTool.addPolySolidLine(data_previous, data));
            flightRoutePlaneHelper.setFlightInfo(data_wgs84.latitude, data_wgs84.longitude, pointNum, flightdis, data_wgs84.latitude, data_wgs84.longitude, opreatType, pointType);
        } else {
            //第一个点不能画线
            switch (opreatType) {
                // For an outline drawn by the program, the first point is not reported to the
                // helper. Manual first points are reported with distance 0.
                case DRAWOUTLINE://程序自动画轮廓

                    break;
                default://手动在地图上给航点
                    flightRoutePlaneHelper.setFlightInfo(data_wgs84.latitude, data_wgs84.longitude, pointNum, 0, data_wgs84.latitude, data_wgs84.longitude, opreatType, pointType);
                    break;
            }
        }
    }

    @Override
    public void getPointFromPlane(double planeLan, double planeLon, FlightPointType pointType) {
        LatLng data = new LatLng(planeLan, planeLon);
        converter.coord(data);
        LatLng data_mars = converter.convert();//经过转换后高德地图标点
        getPointOnMap(data_mars, OpreatType.ADDPOINT, pointType);
    }

    @Override
    public void readTask(double lat, double lon, OpreatType opreatType) {
        LatLng data = new LatLng(lat, lon);
        converter.coord(data);
        LatLng data_mars = converter.convert();//经过转换后高德地图标点
        getPointOnMap(data_mars, opreatType, FlightPointType.MAPPOINT);
    }

    @Override
    public void onClick(View v) {
        LatLng data;
        switch (v.getId()) {
            case R.id.iv_mapview_location://定位
                initLocation();
                break;
            case R.id.iv_switch_map_icon://显示地图切换window

                showMapTypeWindow();
                break;
            case R.id.ll_mapstyle_normal_layout://切换回普通地图
                switchMapStyle(v);
                break;
            case R.id.ll_mapstyle_satellite_layout://切换至卫星地图
                switchMapStyle(v);
                break;

            case R.id.iv_flightplan_on2off:
                // While a path plan is open, the user must confirm in a dialog before the switch
                // goes on. Without an open plan it goes straight to isOpenFp2Er(true).
                if (GlobalVariable.isOpenFlightRoutePlan) {
                    cancelPlanDialog = new GeneralDialog(getActivity(), R.style.NormalDialog) {
                        @Override
                        public void positiveOnClick() {
                            isOpenFp2Er(true);
                        }

                        @Override
                        public void negativeOnClick() {

                        }
                    };
                    cancelPlanDialog.setPositiveButtonText(getString(R.string.Label_Sure));
                    cancelPlanDialog.setNegativeButtonText(R.string.Label_cancel);
                    cancelPlanDialog.setNoTitle();
                    cancelPlanDialog.setContentText(R.string.Label_ExitPlanPath);
                    cancelPlanDialog.show();
                } else {
                    isOpenFp2Er(true);
                }

                break;
            case R.id.iv_electronic_rail://关闭电子围栏功能
                isOpenFp2Er(false);
                break;

            case R.id.iv_flightplan_clean_route://擦除航点规划
                CleanflightplanRoute();
                break;
            case R.id.iv_flightplan_state://航点状态切换
                initFpState_on2off();
                break;

            case R.id.iv_ElectronicRail_state://电子围栏状态切换
                initErState_on2off();
                break;
            case R.id.iv_lock_rotate:
                isOpenCompass();
                break;

            case R.id.waypoint_btn:

                // Empty or non-numeric input is refused and the fields stay open.
                try {
                    data = new LatLng(Double.parseDouble(latitude_et.getText().toString()), Double.parseDouble(longitude_et.getText().toString()));
                } catch (NumberFormatException e) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_flightpoit_invalidation));
                    break;
                }
                mapMarkerTool.manualSetPoint(chosenIndex, data);
                waypoint_info_ll.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Only false has an effect. It hands over to initElectronicRail, which opens or closes the
     * fence, and true leaves the state as it is.
     */
    private void isOpenFp2Er(boolean isOrNot) {
        if (!isOrNot) {
            initElectronicRail();
        }
    }

    /**
     * Centres the map in this order: the phone when no drone position was ever computed; the live
     * drone position (or the last computed one) when connected; otherwise a "no drone" toast when
     * neither is known.
     */
    private void initLocation() {
        if (currentDroneLatlng == null && currentphoneLatlng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentphoneLatlng, 16));
            return;
        }
        // A drone position known while the link is down matches no branch, so the camera stays
        // where it is.
        if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess)

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(droneRealTimeLatLng != null ? droneRealTimeLatLng : currentDroneLatlng, 16));
        else if (currentDroneLatlng == null && currentphoneLatlng == null) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
        }
    }

    private void openPathPlan(boolean isOrNot) {

    }

    /**
     * Opens or closes fence mode with no checks. Opening disables the path-plan button and puts
     * the marker tool in mode 2. Closing resets the fence state, re-enables path planning and asks
     * the drone to drop its wall.
     */
    private void electronicFence(boolean isOrno) {
        if (isOrno) {
            GlobalVariable.isOpenElectronicRail = true;
            // -1 matches no status code, so the first wall status frame after opening always
            // produces its toast.
            preStateWall = -1;
            mapMarkerTool.isPfMode(2);
            mIv_Er_state.setVisibility(View.VISIBLE);
            mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);
            mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_on);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_on));
            mIv_flightPlan_on2off.setImageResource(R.drawable.icon_path_planning_no);
            mIv_flightPlan_on2off.setEnabled(false);
        } else {
            GlobalVariable.isOpenElectronicRail = false;
            mapMarkerTool.isPfMode(0);
            mapMarkerTool.cleanPolygonCover();
            mIv_Er_state.setVisibility(View.GONE);
            mIv_electronicRail_on2off.setImageResource(R.drawable.bg_map_electronic_off);
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_ElectronicRail_Event_off));
            mIv_flightPlan_on2off.setImageResource(R.drawable.bg_map_fp_off);
            mIv_flightPlan_on2off.setEnabled(true);

            isElectronicRail_state = 0;
            closeElectronicRailOrder();
        }
    }

    /**
     * With a connected drone, the local fence is cleared only after the drone confirms it dropped
     * its wall points (result 0). Offline, CLOSE_MAP is posted at once and ClearMap runs on the
     * handler.
     */
    private void closeElectronicRailOrder() {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            gduMapComm.clearWallPoint(new SocketCallBack() {
                @Override
                public void callBack(byte result, GduFrame gduFrame) {
                    if (result == 0) {
                        handler.obtainMessage(CLOSE_MAP).sendToTarget();
                    }
                }
            });
        } else
            handler.obtainMessage(CLOSE_MAP).sendToTarget();

    }

    /**
     * Fence on/off switch with checks. Gesture mode blocks it. A known drone position plus a
     * connection toggles the fence, and the other cases only explain why nothing happened.
     */
    private void initElectronicRail() {
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_gesture_photo_hint_can_not_start_wall));
            return;
        }
        // The same steps as electronicFence. Both copies must be changed together to keep the two
        // entry points the same.
        if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (!GlobalVariable.isOpenElectronicRail) {

                GlobalVariable.isOpenElectronicRail = true;
                preStateWall = -1;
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

                isElectronicRail_state = 0;
                closeElectronicRailOrder();
            }
        } else if (currentDroneLatlng != null && GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
            GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
        } else if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne) {
            GduApplication.getSingleApp().show(getString(R.string.Label_ConnMore));
        } else if (currentDroneLatlng == null) {
            GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_unrecive_plan));
        }

    }

    /**
     * In state 0 this checks and confirms the drawn fence. In state 1 it hands over to
     * initElectronicRail, which with a connected, located drone and an open fence switches the
     * fence off.
     */
    private void initErState_on2off() {
        switch (GuideMapFragment.isElectronicRail_state) {
            case 0://电子围栏初始状态
                LatLng data = null;
                // The reference point for the fence check is the drone's live position when it
                // holds real coordinates, otherwise the phone's position.
                if (droneRealTimeLatLng != null && droneRealTimeLatLng.latitude != -1 && droneRealTimeLatLng.longitude != -1) {
                    data = droneRealTimeLatLng;
                } else {
                    data = currentphoneLatlng;
                }
                // The vertices plus the reference point are turned into integer arrays. A null or
                // empty result means there is nothing to check and shows the invalid-fence toast.
                int[] lat_arr = latLng2ArrayDataUtil.AmapLat(mErLatLngList, data);
                int[] lng_arr = latLng2ArrayDataUtil.AmapLng(mErLatLngList, data);

                if (lat_arr == null || lng_arr == null || lat_arr.length == 0 || lng_arr.length == 0) {
                    GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_electronicRail_invalidation));
                    return;
                }
                // wallIsOk returns a status byte, and judgeErState accepts only 0.
                byte walltype = droneWallUtil.wallIsOk(lat_arr, lng_arr);
                boolean isbeyong = judgeErState(walltype);
                // A fence needs more than two vertices and a passing check. Then the outline is
                // closed, the eraser is locked, the points are uploaded, the state becomes 1 and
                // the fill polygon is drawn.
                if (mErMarkerList.size() > 2 && isbeyong) {
                    connLastLine();
                    setEraserState(false);
                    upElectronicFencePoint();
                    GuideMapFragment.isElectronicRail_state = 1;
                    mIv_Er_state.setImageResource(R.drawable.bg_map_er_cancel);
                    mapMarkerTool.drawpolygonCover();
                } else {
                    GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_electronicRail_invalidation));
                }
                break;
            case 1://电子围栏设置完成
                initElectronicRail();
                break;
        }
    }

    /**
     * Replaces every dotted edge with solid ones, including the closing edge. Example with 4
     * vertices: i = 1..3 draws 0-1, 1-2, 2-3, and i = 4 draws 3-0.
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
     * Refreshes the drone's map position and builds the RoutePlanManager on first use, wiring it
     * to onRoutePlanListener. It then turns each stored PathPlanBean back into a TrackPoint in
     * degrees.
     */
    private void uploadPath() {
        currentDroneLatlng = GPSTranslateGuide.transform2Mars(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        if (null == routePlanManager) {
            routePlanManager = new RoutePlanManager(GduApplication.getSingleApp().gduCommunication, GduUsbManager.getInstance());
            routePlanManager.setOnRoutePlanListener(onRoutePlanListener);
        }
        List<TrackPoint> points = new ArrayList<>();
        for (PathPlanBean p : uploadList) {
            TrackPoint pp = new TrackPoint();
            // Dividing by 1E7 undoes the integer scaling from upElectronicFencePoint, for example
            // 225431234 becomes 22.5431234.
            pp.longitude = p.longitude / 1E7d;
            pp.latitude = p.latitude / 1E7d;
            points.add(pp);
        }
    }

    /**
     * Route-plan callbacks, which log each step to file. The upload steps reach the UI only as
     * ROUTE_PLANE_DOING messages with a coded arg1, plus the upload result messages.
     */
    private OnRoutePlanListener onRoutePlanListener = new OnRoutePlanListener() {
        @Override
        public void beginCreateRoutePlan() {
            RonLog2File_w.getSingle().saveData("beginCreateRoutePlan=====");
        }

        @Override
        public void createRoutePlanSuccess(boolean status, String msg) {
            RonLog2File_w.getSingle().saveData("isSuccess:" + status + "," + msg);
        }

        @Override
        public void beginSendRoutePlan2Drone() {
            RonLog2File_w.getSingle().saveData("beginSendRoutePlan2Drone");
            handler.obtainMessage(ROUTE_PLANE_DOING, 0, 0).sendToTarget();
        }

        @Override
        public void progressOfSendRoutePlanning2Drone(float progress) {
            RonLog2File_w.getSingle().saveData("progressOfSendRoutePlanning2Drone:" + progress);
        }

        @Override
        public void sendRoutePlane2DroneSuccess(boolean isSuccess) {
            RonLog2File_w.getSingle().saveData("sendRoutePlane2DroneSuccess:" + isSuccess);
            // arg1 encoding for ROUTE_PLANE_DOING: 0 opens the loading dialog, 1 or 2 closes it,
            // and 99 asks the handler to act on lastRunningStatus.
            handler.obtainMessage(ROUTE_PLANE_DOING, isSuccess ? 1 : 2, 0).sendToTarget();
            if (isSuccess) {
                handler.sendEmptyMessage(UPLOAD_PATH_OK);
            } else {
                handler.sendEmptyMessage(UPLOAD_PATH_FAILE);
            }
        }

        @Override
        public void OnRoutePlanningExit(EnumRoutePlanningErrStatus code) {
            RonLog2File_w.getSingle().saveData("OnRoutePlanningExit:" + code.name());
        }

        @Override
        public void onRoutePlanningRunningStatus(EnumRoutePlanningRunningStatus status, final short code, EnumRoutePlanningTaskStatus failCode) {
            RonLog2File_w.getSingle().saveData("onRoutePlanningRunningStatus:" + status.name() + ",num:" + code);
            // Only a change of running status goes to the handler, so repeated RUNNING or PAUSE
            // reports do not redraw the state icon.
            if (status != lastRunningStatus) {
                lastRunningStatus = status;
                handler.obtainMessage(ROUTE_PLANE_DOING, 99, 0).sendToTarget();
            }
        }

        @Override
        public void onMsgLog(String s) {
            RonLog2File_w.getSingle().saveData("msg:" + s);
        }
    };
    /**
     * Starting at FAIL means the first RUNNING or PAUSE report counts as a change and is posted.
     */
    private EnumRoutePlanningRunningStatus lastRunningStatus = EnumRoutePlanningRunningStatus.FAIL;

    /**
     * Turns each fence vertex into WGS84 and stores it as integer degrees times 1E7, then sends
     * the list with updateWallPoints. The reply goes to the handler as UPLOAD_PATH_OK (result 0)
     * or UPLOAD_PATH_FAILE.
     */
    private void upElectronicFencePoint() {
        currentDroneLatlng = GPSTranslateGuide.transform2Mars(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
        addDroneLocation();
        uploadList.clear();
        for (int i = 0; i < mErLatLngList.size(); i++) {
            PathPlanBean bean = new PathPlanBean();
            LatLng data = GPSTranslateGuide.gcj2wgs(mErLatLngList.get(i).longitude, mErLatLngList.get(i).latitude);
            // Scaled by 1E7 and cut to int, for example 113.9512345 becomes 1139512345. Longitudes
            // up to 180 give 1.8E9, which still fits below the int limit of about 2.147E9.
            bean.longitude = (int) (data.longitude * 1E7);
            bean.latitude = (int) (data.latitude * 1E7);
            uploadList.add(bean);
        }
        // With isRoutePlane false, UPLOAD_PATH_OK shows the fence-upload toast instead of starting
        // a route task.
        isRoutePlane = false;
        // stateWall is registered as the cyclic callback for the 0x76 frame before the points are
        // sent, so status frames from the drone are handled from then on.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0X76, stateWall);
        gduMapComm.updateWallPoints(uploadList, new SocketCallBack() {
            @Override
            public void callBack(byte result, GduFrame gduFrame) {
                if (result == 0) {
                    handler.sendEmptyMessage(UPLOAD_PATH_OK);
                } else {
                    handler.sendEmptyMessage(UPLOAD_PATH_FAILE);
                }
            }
        });
    }

    private RoutePlanManager routePlanManager;

    private void setLastMarkerIcon() {
    }

    /**
     * Asks for the route height with a seek-bar dialog. Confirming marks the waypoint task as
     * running, locks the eraser, sends the path and hides the distance panel.
     */
    private void setFlightHei() {
        BlackGeneralDialog generalDialog = new BlackGeneralDialog(getActivity(), R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                isWayPointMode_state = 1;
                setLastMarkerIcon();
                setEraserState(false);
                upFlightPathPoint();
                mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_pause);
                mll_flight_distance.setVisibility(View.GONE);
            }

            @Override
            public void negativeOnClick() {
                // Cancelling resets the stored route height to 20.
                UavStaticVar.Pf_FlightHei = 20;
            }
        };
        generalDialog.setTitleText(R.string.Label_Map_FlightRoute_setting_flightheight);
        generalDialog.setContentText(R.string.Label_Map_FlightRoute_plan_keepCurrentHeight_fly);
        generalDialog.setShowSeekBar(true);
        generalDialog.show();
    }

    /**
     * Proposes the drone's current height, kept within 20 to 120. height_drone / 100 is integer
     * division: 1500 gives 15, raised to 20; 3500 gives 35; 15000 gives 150, capped at 120.
     */
    private void sureFly() {
        int flightHeight = 20;
        if ((GlobalVariable.height_drone / 100) <= 20) {
            flightHeight = 20;
        } else if ((GlobalVariable.height_drone / 100) < 120) {
            flightHeight = GlobalVariable.height_drone / 100;
        } else {
            flightHeight = 120;
        }

        dialogUtils.createDialogWith2BtnNoTitle(getString(R.string.Label_Map_FlightRoute_plan_keepCurrentHeight_fly), flightHeight + "", getString(R.string.Label_cancel), getString(R.string.Label_Sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_btn_cancel:
                        dialogUtils.cancelDailog();
                        break;
                    case R.id.dialog_btn_sure:
                        isWayPointMode_state = 1;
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

    /**
     * Shows the ring of radius fp_validityRange around the drone. The circle is built on the first
     * show and only hidden or shown again afterwards.
     */
    private void initDrawCircle(boolean visible) {
        if (visible) {
            if (circle != null) {
                circle.setVisible(true);
            } else {
                // It is centred on currentDroneLatlng at the time it is built and is not moved
                // later. The alphas 26 and 102 out of 255 give about 10% fill and 40% stroke.
                circle = aMap.addCircle(new CircleOptions().center(currentDroneLatlng).
                        radius(fp_validityRange).fillColor(Color.argb(26, 0, 120, 255)).
                        strokeColor(Color.argb(102, 0, 160, 233)).strokeWidth(2));
            }
        } else {
            circle.setVisible(false);
        }
    }

    private void upFlightPathPoint() {
    }

    /**
     * Called on the handler thread with the drone's raw GPS position. It converts the position,
     * extends the received track, moves the drone icon and redraws the dotted line to the phone.
     */
    public void refreshLatLng(LatLng latLng) {
        if (latLng != null) {
            LatLng GPS_wgs84 = GPSTranslateGuide.transform2Mars(latLng.latitude, latLng.longitude);
            droneRealTimeLatLng = GPS_wgs84;
            updronelocation.drawRecievePolyLine(droneRealTimeLatLng);
            updronelocation.refreshDroneLocation(GPS_wgs84, isCompassMode);
            // The home marker is drawn from the stored back-home coordinate only while
            // gimbal_status is 1 or 2.
            if (GlobalVariableTest.gimbal_status == 1 || GlobalVariableTest.gimbal_status == 2) {
                mapMarkerTool.addHomeMarker(GPSTranslateGuide.transform2Mars(GlobalVariableTest.backHomeLan, GlobalVariableTest.backHomeLon), R.drawable.icon_home_mark_small);
            }
            // When a line exists and the phone position is known, the old line is removed before
            // drawing the new one. No line is drawn until the phone position is known.
            if (currentphoneLatlng != null && polyline != null) {
                polyline.remove();
                polyline = mapMarkerTool.addPolyDottedLine(GPS_wgs84, currentphoneLatlng);
                return;
            }
            if (currentphoneLatlng != null) polyline = mapMarkerTool.addPolyDottedLine(GPS_wgs84, currentphoneLatlng);
        }
    }

    public void isShowLine(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }

    /**
     * Erasing is offered only while no waypoint task runs (state 0). The dialog text names the
     * route or the fence depending on isOpenFlightRoutePlan, and confirming calls ClearMap.
     */
    private void CleanflightplanRoute() {
        switch (GuideMapFragment.isWayPointMode_state) {
            case 0:
                GeneralDialog generalDialog = new GeneralDialog(getActivity(), R.style.NormalDialog) {
                    @Override
                    public void positiveOnClick() {
                        ClearMap();
                    }

                    @Override
                    public void negativeOnClick() {
                    }
                };
                generalDialog.setOnlycontent();
                generalDialog.setContentText(GlobalVariable.isOpenFlightRoutePlan ? R.string.Label_Map_FlightRoute_delete_wayPlan : R.string.Label_Map_FlightRoute_delete_electronicRail);
                generalDialog.show();
                break;
            case 1:
            case 2:
                GduApplication.getSingleApp().show(getString(R.string.Label_Map_FlightRoute_noClean_WayPoint));
                break;
        }
    }

    /**
     * With a connection and a route manager, this sends TASK_END and clears the map only once the
     * drone accepts it. Offline, it clears the map right away through CLOSE_MAP.
     */
    private void closeFlightRoute() {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (routePlanManager != null) {
                routePlanManager.sendTaskStartCmd(EnumRoutePlanningOrder.TASK_END, new OnRouteCmdListener() {
                    @Override
                    public void setSuccess(boolean b, Object o) {
                        if (b)
                            handler.obtainMessage(CLOSE_MAP).sendToTarget();
                    }
                });
            }
        } else
            handler.obtainMessage(CLOSE_MAP).sendToTarget();
    }

    public void showToast(int resId) {
        GduApplication.getSingleApp().show(getActivity().getString(resId));
    }

    /**
     * Built when the fragment is created, so it is tied to that thread's Looper. Every map change
     * from timers, sockets and SDK callbacks goes through here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LatLng data = (LatLng) msg.obj;
                    refreshLatLng(data);
                    break;
                case 1:
                    mapMarkerTool.setPlaneAngle(msg.arg1);
                    break;
                case ROUTE_PLANE_DOING:
                    // 99 carries no data of its own; the state comes from lastRunningStatus.
                    // RUNNING shows the pause icon (state 1), PAUSE shows the resume icon (state
                    // 2), and anything else resets to 0 and clears the map.
                    if (msg.arg1 == 99) {
                        switch (lastRunningStatus) {
                            case RUNNING:
                                mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_pause);
                                isWayPointMode_state = 1;
                                break;
                            case PAUSE:
                                mIv_Fp_state.setImageResource(R.drawable.bg_map_fp_go_on);
                                isWayPointMode_state = 2;
                                break;
                            default:
                                isWayPointMode_state = 0;
                                handler.obtainMessage(CLOSE_MAP).sendToTarget();
                                break;
                        }
                    } else {
                        // Any arg1 other than 0 or 99 (1 or 2 from sendRoutePlane2DroneSuccess)
                        // dismisses the loading dialog.
                        if (dialogUtils == null)
                            dialogUtils = new DialogUtils(getActivity());
                        if (msg.arg1 == 0)
                            dialogUtils.creatloadDialog(getActivity(), getString(R.string.Label_uploadPath_ing));
                        else
                            dialogUtils.cancelDailog();
                    }
                    break;
                case ROUTE_PLANE_PAUSE:
                    showToast(R.string.pause_route);
                    break;

                case ROUTE_PLANE_COMPLETE:
                    showToast(R.string.route_complete);
                    isComplete = true;
                    initFlightPlanEvent();
                    break;
                case ROUTE_PLANE_FAILE:
                    // After a completed route, a late failure report is not shown.
                    if (!isComplete)
                        showToast(R.string.route_faile);
                    break;
                case NO_ROUTE:
                    showToast(R.string.no_route);
                    break;
                case IN_WALL:
                    showToast(R.string.in_wall);
                    break;
                case OUT_WALL:
                    showToast(R.string.no_route);
                    break;
                case CLEAR_WALL:
                    showToast(R.string.clear_wall);
                    break;
                case EXIT_WALL:
                    showToast(R.string.exit_wall);
                    break;
                case START_ROUTE:
                    showToast(R.string.start_route);
                    break;

                case UPLOAD_PATH_OK:
                    if (isRoutePlane) {
                        showToast(R.string.route_upload_success);
                        // The task-start command goes out 2 seconds after the upload succeeded,
                        // and only for a route upload (isRoutePlane). routePlanManager must
                        // already exist by then.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                routePlanManager.sendTaskStartCmd(EnumRoutePlanningOrder.TASK_BEGIN, new OnRouteCmdListener() {
                                    @Override
                                    public void setSuccess(boolean ret, Object o) {
                                        RonLog2File_w.getSingle().saveData("sendTaskStartCmd \u5f00\u59cb\u822a\u8ff9\u89c4\u5212:" + ret);
                                    }
                                });
                            }
                        }, 2000);
                    } else
                        showToast(R.string.wall_upload_success);
                    break;
                case UPLOAD_PATH_FAILE:
                    showToast(R.string.route_upload_faile);
                    if (isRoutePlane) {
                        initFlightPlanEvent();
                    }
                    break;

                case SHOW_NO_FLY_ZONE:
                    mapMarkerTool.addNoFlyZoneMarker((List<NoFlyZoneBean>) msg.obj);
                    break;

                case INVADITE_WALL:
                    showToast(R.string.invalid_wall);
                    initFlightPlanEvent();
                    break;

                // Every 200 ms: with 8 to 29 satellites it refreshes the drone's map position, and
                // in compass mode it turns the map to GlobalVariable.mapRotate and turns the lock
                // icon the opposite way so it keeps pointing north.
                case ROTATE_MAP:
                    if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone < 30) {
                        currentDroneLatlng = GPSTranslateGuide.transform2Mars(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon);
                        addDroneLocation();
                    }
                    if (isCompassMode) {
                        aMap.animateCamera(CameraUpdateFactory.changeBearing(GlobalVariable.mapRotate));
                        iv_lock_rotate.setRotation(-GlobalVariable.mapRotate);
                    }
                    break;
                case CLOSE_MAP:
                    ClearMap();
                    break;
            }
        }
    };

    private void initFlightPlanEvent() {
    }

    /**
     * Clears the drawn route and fence from the map and from their lists, and then always locks
     * the eraser button.
     */
    private void ClearMap() {
        // The waypoint part runs only for 2 or more points. The first coordinate is kept, since
        // the loop stops at index 1. mPfFlightDisList is emptied here, so later runs of this
        // branch still find it non-null.
        if (mPfFlightDisList != null && mPfLatLngList.size() > 0 &&
                mPfLatLngList.size() != 1) {
            if (uploadList != null) {
                uploadList.clear();
            }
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
            if (UavStaticVar.isDisplayFlightTrack) {
                if (mReceivePolylineList != null) {
                    for (int i = mReceivePolylineList.size() - 1; i > -1; i--) {
                        mReceivePolylineList.get(i).remove();
                        mReceivePolylineList.remove(i);
                    }
                }
            }
            mIv_Fp_state.setImageResource(R.drawable.icon_map_fp_go_gray);
            AllFlightDist = 0;
            if (mPfFlightDisList != null) {
                mPfFlightDisList.clear();
            }
            mTv_flightdis.setText("0" + StringUtils.getUnit());
        }
        // The fence part runs whenever any vertex exists. It removes every vertex, marker and
        // edge, greys the start icon and empties uploadList.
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
            mIv_Er_state.setImageResource(R.drawable.icon_map_er_start_gray);
            uploadList.clear();
        }
        setEraserState(false);
    }

    /**
     * Enables or disables the erase button and gives it the matching icon, so the icon always
     * shows whether erasing is possible.
     */
    private void setEraserState(boolean isEnable) {
        mIv_fp_cleanroutePlan.setEnabled(isEnable);
        mIv_fp_cleanroutePlan.setImageResource(isEnable ? R.drawable.bg_map_fp_clean : R.drawable.icon_cleanmap_default);
    }

    /**
     * Removes any custom tile layer first so the chosen base map is not covered. It then stores
     * the type under SPUtils.MAPTYPE, where initAmapListener reads it on the next start.
     */
    private void switchMapStyle(View v) {
        if (mTileOverlay != null) {
            mTileOverlay.remove();
        }
        if (v.getId() == R.id.ll_mapstyle_normal_layout) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            SPUtils.put(getActivity(), SPUtils.MAPTYPE, AMap.MAP_TYPE_NORMAL);
            mMapView.invalidate();
        } else {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            SPUtils.put(getActivity(), SPUtils.MAPTYPE, AMap.MAP_TYPE_SATELLITE);
            mMapView.invalidate();
        }
        mll_switch_maplayout.setVisibility(View.GONE);
    }

    /**
     * Toggles the map-type panel and highlights the type now in use: orange background and text
     * for the active one, and a transparent background with white text for the other.
     */
    private void showMapTypeWindow() {
        if (mll_switch_maplayout.getVisibility() == View.GONE) {
            mll_switch_maplayout.setVisibility(View.VISIBLE);
        } else {
            mll_switch_maplayout.setVisibility(View.GONE);
        }
        if (AMap.MAP_TYPE_NORMAL == aMap.getMapType()) {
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

    //计算航线总距离并显示
    private float calculateFlightDist(LatLng startLatLng, LatLng endLatLng) {
        // AMapUtils returns metres. Each segment is logged in mPfFlightDisList, added to the
        // running total, rounded by StringUtils.BigDecimal and shown with the unit, and the
        // rounded total is returned.
        float distance = AMapUtils.calculateLineDistance(startLatLng, endLatLng);
        mPfFlightDisList.add(distance);
        AllFlightDist += distance;
        float allDistance = StringUtils.BigDecimal(AllFlightDist);
        mTv_flightdis.setText(allDistance + StringUtils.getUnit());
        return allDistance;
    }

    private void initFpState_on2off() {

    }

    /**
     * Maps the fence check result to accept or reject: 0 is accepted, and 1 to 4 or any other byte
     * is rejected.
     */
    private boolean judgeErState(byte type) {
        boolean isgood = false;
        switch (type) {
            case 0:
                isgood = true;
                break;
            case 1:
                isgood = false;
                break;
            case 2:
                isgood = false;
                break;
            case 3:
                isgood = false;
                break;
            case 4:
                isgood = false;
                break;
        }
        return isgood;
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        isHadOnResume = true;
        rotateMap();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * LocationSource counterpart of activate. It stops and destroys the client and clears the
     * listener, so location callbacks stop updating the map.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * Saves the last phone position for the next start, unregisters from EventBus (paired with
     * initTools), stops both timers and the drone-location thread, and resets the static and
     * global flags that would otherwise carry over to the next instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentphoneLatlng != null)
            SPUtils.put(getActivity(), "amap_latlng", currentphoneLatlng.latitude + ";" + currentphoneLatlng.longitude);
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (timerRotate != null) {
            timerRotate.cancel();
            timerRotate.purge();
        }
        updronelocation.stopThread();
        // These are static, so without this reset a new fragment from getInstance would start in
        // the old task and fence state.
        isElectronicRail_state = 0;
        isWayPointMode_state = 0;
        AllFlightDist = 0;
        if (mPfFlightDisList != null && mPfFlightDisList.size() > 0) {
            mPfFlightDisList = null;
        }
        GlobalVariable.isOpenFlightRoutePlan = false;
        GlobalVariable.isOpenElectronicRail = false;
        mapMarkerTool.cleanPolygonCover();
        mapMarkerTool.isPfMode(0);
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
        // The map view is destroyed last, after the code above has removed circles and polygons
        // through it.
        mMapView.onDestroy();
        aMap = null;
        isCompassMode = false;
    }

    //初始化高德地图
    private void initAmap(Bundle savedInstanceState) {
        // onCreate must reach the map view before getMap, or the map is not ready. aMap is fetched
        // only once per fragment.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        myLocationStyle = new MyLocationStyle();
        initMyLocationStyle();
        initUiSettings();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
    }

    private void initMyLocationStyle() {
        //初始化定位蓝点样式类
        myLocationStyle.myLocationType(6);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.bluepoint));//设置小蓝点的图标
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));//设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));//设置圆形的填充颜色
        myLocationStyle.strokeWidth(0f);//设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
    }

    //配置高德地图的控件
    private void initUiSettings() {
        // Rotate and tilt gestures are off, so the map's bearing changes only from code: compass
        // mode in ROTATE_MAP or isOpenCompass.
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
    }

    /**
     * Enabling my-location after setLocationSource(this) makes AMap call activate. The saved map
     * type is then applied over the NORMAL set in initAmap.
     */
    private void initAmapListener() {
        aMap.setOnMapLoadedListener(this);
        aMap.setLocationSource(this);
        aMap.setOnMapClickListener(this);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        //读取保存的地图类型
        int mapType = SPUtils.getInt(getActivity(), SPUtils.MAPTYPE);
        // A stored 0 with SetMapStyle unset falls back to the normal map. Stored NORMAL or
        // SATELLITE values are applied as saved.
        if (!UavStaticVar.SetMapStyle && mapType == 0) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            UavStaticVar.SetMapStyle = false;
        } else if (mapType == AMap.MAP_TYPE_NORMAL) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (mapType == AMap.MAP_TYPE_SATELLITE) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * Hides the clear, fence and path-plan buttons while the route-planning panel is shown. The
     * helper is built once with the parent activity and receives this fragment as its map view.
     */
    public void setRoutePlaneUI(RoutePlaneType routePlaneType, View vv, ImageView iv, ZorroRealControlActivity parentActivity) {
        mIv_fp_cleanroutePlan.setVisibility(View.GONE);
        mIv_electronicRail_on2off.setVisibility(View.GONE);
        mIv_flightPlan_on2off.setVisibility(View.GONE);
        if (flightRoutePlaneHelper == null)
            flightRoutePlaneHelper = new FlightRoutePlaneHelper(parentActivity);
        flightRoutePlaneHelper.creatFlightRoutePlaneSetView(routePlaneType, vv, this, iv);
    }

    @Override
    public void clearMap() {
        Clickble = false;
        if (aMap != null) {
            aMap.clear();
            clearData();
        }
    }

    /**
     * Empties the waypoint, flight-path, progress and arrow lists and resets both distance totals.
     * The map objects are not touched here.
     */
    private void clearData() {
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
        if (polylines != null)
            polylines.clear();
        if (polygons != null)
            polygons.clear();
    }

    //画飞行轨迹
    @Override
    public void drawFlightLine(AutoMapPoint[] points_mark, AutoMapPoint[] busPoint) {
        // Redraws the computed flight path from scratch: it resets progress, removes the old
        // lines, markers and arrows, then joins consecutive path points with green segments and an
        // arrow each. It marks every bus point with a red marker and the first one with the start
        // marker.
        flightRoutePlaneHelper.resetProgress();
        clerarProgressLine();
        //清除原先的航迹线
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

        // Each point is converted from GPS to map coordinates. A segment is drawn from the
        // previous converted point, so n points give n - 1 segments and n - 1 arrows.
        LatLng data_previous_mars = null;
        for (int i = 0; i < points_mark.length; i++) {
            LatLng data = new LatLng(points_mark[i].lat, points_mark[i].lon);
            converter.coord(data);
            LatLng data_mars = converter.convert();//经过转换后高德地图标点
            if (i > 0) {//第一个点不能画线
                mPfPolylineListFlight.add(mapMarkerTool.addFlightLineGreen(data_previous_mars, data_mars));
                drawTriangle(data_previous_mars, data_mars);
            }
            data_previous_mars = data_mars;
        }

        // An empty bus-point array removes the start marker. Otherwise the first bus point
        // replaces it.
        if (busPoint.length == 0 && startMarker != null) {
            startMarker.remove();
        }
        for (int i = 0; i < busPoint.length; i++) {
            LatLng point_dataMars = new LatLng(busPoint[i].lat, busPoint[i].lon);
            converter.coord(point_dataMars);
            LatLng pointDataMars = converter.convert();//经过转换后高德地图标点
            if (i == 0) {
                if (startMarker != null) {
                    startMarker.remove();
                }
                startMarker = mapMarkerTool.addStartFlightMarker(pointDataMars);
            }
            Marker addFlightPoint = mapMarkerTool.addFlightPoint(R.drawable.flight_point_red, pointDataMars, 0);
            mPfMarkerListFlight.add(addFlightPoint);
        }
    }

    //画三角
    private void drawTriangle(LatLng StartPoint, LatLng endPoint){
        // Draws a small arrowhead at the middle of the segment: its tip is the midpoint, and its
        // two base corners sit 0.00008 degrees back along the segment and 0.00001 degrees to each
        // side. Example for a segment heading due east (theta 0): corners at (x - 0.00008, y ±
        // 0.00001).
        double x = (StartPoint.longitude + endPoint.longitude) / 2;
        double y = (StartPoint.latitude + endPoint.latitude) / 2;
        // Heading of the segment in degree space, measured from the longitude axis.
        double theta = Math.atan2(endPoint.latitude - StartPoint.latitude, endPoint.longitude - StartPoint.longitude);
        double translationDegree = 0.00008;//平移调整
        double temp = 0.00001;//偏移量
        // offsetX and the two Y offsets are relative to the midpoint. The cos/sin lines below turn
        // them by theta, so the arrow points toward endPoint.
        double offsetX = x - translationDegree - x;
        double topOffsetY = y + temp - y;
        double dx = Math.cos(-theta) * offsetX + Math.sin(-theta) * topOffsetY + x;
        double dy = topOffsetY * Math.cos(-theta) - Math.sin(-theta) * offsetX + y;
        //左边点
        double leftOffsetY = y - temp - y;
        double lx = Math.cos(-theta) * offsetX + Math.sin(-theta) * leftOffsetY + x;
        double ly = leftOffsetY * Math.cos(-theta) - offsetX * Math.sin(-theta) + y;
        LatLng mLatLng1 = new LatLng(y, x);
        LatLng mLatLng2 = new LatLng(dy, dx);
        LatLng mLatLng3 = new LatLng(ly, lx);
        List<LatLng> latLngList = new ArrayList<>();
        latLngList.add(mLatLng1);
        latLngList.add(mLatLng2);
        latLngList.add(mLatLng3);
        polygons.add(mapMarkerTool.DrawPolygon(latLngList));
    }

    @Override
    public void drawOutLine(AutoMapPoint[] array) {
        //清除原先生成的轨迹线
        for (int i = 0; i < mPfMarkerList.size(); i++) {
            mPfMarkerList.get(i).remove();
        }
        for (int i = 0; i < mPfPolylineList.size(); i++) {
            mPfPolylineList.get(i).remove();
        }
        mPfLatLngList.clear();
        mPfMarkerList.clear();
        mPfPolylineList.clear();

        LatLng data_mars_start = null;
        LatLng data_mars_end = null;
        for (int i = 0; i < array.length; i++) {
            LatLng data = new LatLng(array[i].lat, array[i].lon);
            converter.coord(data);
            LatLng data_mars = converter.convert();//经过转换后高德地图标点
            if (i == 0) {
                data_mars_start = data_mars;
            } else if (i == array.length - 1) {
                data_mars_end = data_mars;
            }
            getPointOnMap(data_mars, OpreatType.DRAWOUTLINE, FlightPointType.MAPPOINT);
        }
        // The closing line from the last point back to the first is drawn only when there are at
        // least two points, because data_mars_end is set only for an index above 0.
        if (data_mars_end != null) {
            mPfPolylineList.add(mapMarkerTool.addPolySolidLine(data_mars_start, data_mars_end));
        }
    }

    @Override
    public void MarkerSelected(double lat, double lng, int mPosition, OpreatType opreatType) {
        LatLng data = GPSTranslateGuide.gcj2wgs(lng, lat);
        flightRoutePlaneHelper.setFlightInfo(data.latitude, data.longitude, mPosition + 1, flightdis, data.latitude, data.longitude, opreatType, FlightPointType.MAPPOINT);
        flightRoutePlaneHelper.setMarkerIndex(mPosition);
    }

    @Override
    public void pointSetSelect(int pointNo) {
        if (mPfMarkerList == null || mPfMarkerList.size() <= pointNo) {
            return;
        }
        mapMarkerTool.setMarkClick(mPfMarkerList.get(pointNo), OpreatType.SELECTPOINT);
    }

    @Override
    public void deletePoint(int position, RoutePlaneType mRoutePlaneType) {
        if (position < mPfMarkerList.size() - 1) {
            mPfMarkerList.get(position).remove();
            mPfMarkerList.remove(position);
            mPfLatLngList.remove(position);
            //重新设置当前被选中的航点
            mapMarkerTool.setMarkClick(mPfMarkerList.get(position), OpreatType.SELECTPOINT);
        } else if (position == (mPfMarkerList.size() - 1)) {
            mPfMarkerList.get(position).remove();
            mPfMarkerList.remove(position);
            mPfLatLngList.remove(position);
            if (mPfMarkerList.size() != 0) {
                //重新设置当前被选中的航点
                mapMarkerTool.setMarkClick(mPfMarkerList.get(mPfMarkerList.size() - 1), OpreatType.SELECTPOINT);
            } else {
                //当列表内已为空时，简单处理，清零参数内容
                flightRoutePlaneHelper.deleteItemZero();
            }
        }

        // All lines are removed and rebuilt, so the segment list matches the remaining points
        // again.
        for (Iterator<Polyline> iterator = mPfPolylineList.iterator(); iterator.hasNext(); ) {
            Polyline poly = iterator.next();
            poly.remove();
            iterator.remove();
        }
        // A FLIGHT_LINE route stays open. Other route types also get a closing edge from the last
        // point to the first, but only when more than two points remain.
        if (mRoutePlaneType == RoutePlaneType.FLIGHT_LINE) {//航线不用画最后一个点到第一个点的线
            for (int i = 0; i < mPfLatLngList.size() - 1; i++) {
                mPfPolylineList.add(mapMarkerTool.addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(i + 1)));
            }
        } else {
            for (int i = 0; i < mPfLatLngList.size(); i++) {
                if (i < mPfLatLngList.size() - 1) {
                    mPfPolylineList.add(mapMarkerTool.addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(i + 1)));
                } else if (i == mPfLatLngList.size() - 1) {
                    if (mPfMarkerList.size() > 2)//剩余的点不多于2个时，不再补线
                        mPfPolylineList.add(mapMarkerTool.addPolySolidLine(mPfLatLngList.get(i), mPfLatLngList.get(0)));
                }
            }
        }

        // With no point left, the lists and totals go back to their start state, like a fresh
        // plan.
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
        mIv_fp_cleanroutePlan.setVisibility(View.VISIBLE);
        mIv_electronicRail_on2off.setVisibility(View.VISIBLE);
    }

    @Override
    public void isShowMarker(boolean isShow, int position, int angle) {
        if (isShow) {
            if (markerAgnle != null && markerAgnle.isRemoved() == false)
                markerAgnle.remove();
            markerAgnle = mapMarkerTool.addAnglePoint(R.drawable.flight_mark_angle, mPfLatLngList.get(position), -angle);
        } else {
            if (markerAgnle != null && markerAgnle.isRemoved() == false)
                markerAgnle.remove();
        }
    }

    @Override
    public void setMarkAngle(int angle) {
        markerAgnle.setRotateAngle(-angle);
    }

    @Override
    public void setflyProgress(int flyProgress, RoutePlaneType mRoutePlaneType) {
        if (mRoutePlaneType == RoutePlaneType.FLIGHT_LINE) {//航线控制
            // size * flyProgress is an int product, and dividing by 100f then cutting to int
            // rounds down.
            int highlight = (int) (mPfLatLngList.size() * flyProgress / 100f);
            for (int i = 0; i < mPfPolylineList.size(); i++) {
                if (i < highlight) {
                    mPfPolylineList.get(i).setColor(getActivity().getResources().getColor(R.color.colorProgressBg));
                } else {
                    mPfPolylineList.get(i).setColor(getActivity().getResources().getColor(R.color.pf_color_ff7918));//航点规划线原色
                }
            }
        } else {
            // For computed paths, the fraction is taken over the bus-point markers. Example: 4
            // markers at 60% gives 2, so marker 2 marks the split.
            int highlight = (int) (mPfMarkerListFlight.size() * flyProgress / 100f);
            if (mPfMarkerListFlight.size() == 0)
                return;
            // At 0 everything is green, and at or past the marker count everything gets the
            // progress colour. The visible set is either the original segments or the rebuilt
            // progress lines.
            if (highlight == 0) {
                if (mPfPolylineListFlight.get(0).isVisible()) {
                    for (int j = 0; j < mPfPolylineListFlight.size(); j++) {
                        mPfPolylineListFlight.get(j).setColor(Color.GREEN);
                    }
                } else {
                    for (int j = 0; j < polylines.size(); j++) {
                        polylines.get(j).setColor(Color.GREEN);
                    }
                }
                return;
            } else if (highlight >= mPfMarkerListFlight.size()) {
                if (mPfPolylineListFlight.get(0).isVisible()) {
                    for (int j = 0; j < mPfPolylineListFlight.size(); j++) {
                        mPfPolylineListFlight.get(j).setColor(getActivity().getResources().getColor(R.color.colorProgressBg));
                    }
                } else {
                    for (int j = 0; j < polylines.size(); j++) {
                        polylines.get(j).setColor(getActivity().getResources().getColor(R.color.colorProgressBg));
                    }
                }
                return;
            }
            // The split point is the highlighted marker's position. It is placed into the segment
            // that contains it, so that segment can be drawn in two colours.
            LatLng highLatLng = mPfMarkerListFlight.get(highlight).getPosition();
            ArrayList<LatLng> list = new ArrayList<>();

            for (int i = 0; i < mPfPolylineListFlight.size(); i++) {
                List<LatLng> latLngList = mPfPolylineListFlight.get(i).getPoints();

                LatLng currentMark = latLngList.get(0);
                LatLng currentPoint = latLngList.get(1);
                // A segment counts as containing the split point when its slope and the slope to
                // the split point match to 2 decimals and the point lies between its ends in
                // longitude.
                String k1 = FormatDigitalUtil.formatDigital((currentPoint.latitude - currentMark.latitude) / (currentPoint.longitude - currentMark.longitude), 2);
                String k2 = FormatDigitalUtil.formatDigital((highLatLng.latitude - currentMark.latitude) / (highLatLng.longitude - currentMark.longitude), 2);
                YhLog.LogE("k1=" + k1 + "------" + k2);
                double dis = Math.abs(currentPoint.longitude - currentMark.longitude);
                double d2 = Math.abs(highLatLng.longitude - currentMark.longitude);
                double d3 = Math.abs(highLatLng.longitude - currentPoint.longitude);

                // When the split point is an end of the segment, only the start is added, which
                // keeps the point from being listed twice. Otherwise start, split point and end
                // are added.
                if (k1.equals(k2) && dis >= d2 && dis >= d3) {
                    if ((highLatLng.longitude == mPfPolylineListFlight.get(i).getPoints().get(0).longitude && highLatLng.latitude == mPfPolylineListFlight.get(i).getPoints().get(0).latitude) || (highLatLng.longitude == mPfPolylineListFlight.get(i).getPoints().get(1).longitude && highLatLng.latitude == mPfPolylineListFlight.get(i).getPoints().get(1).latitude)) {
                        list.add(mPfPolylineListFlight.get(i).getPoints().get(0));
                    } else {
                        LatLng p1_mark = mPfPolylineListFlight.get(i).getPoints().get(0);
                        list.add(p1_mark);
                        list.add(highLatLng);
                        LatLng p2_mark = mPfPolylineListFlight.get(i).getPoints().get(1);
                        list.add(p2_mark);
                    }
                } else {
                    list.add(mPfPolylineListFlight.get(i).getPoints().get(0));
                }
                // The end of the last segment closes the point list, unless highlight equals the
                // number of segments.
                if (i == mPfPolylineListFlight.size() - 1 && highlight != mPfPolylineListFlight.size()) {
                    list.add(mPfPolylineListFlight.get(i).getPoints().get(1));
                }
            }

            // The original segments are removed and replaced by one line per pair of neighbouring
            // points in the list. Lines up to the split point get the progress colour and the rest
            // stay green.
            if (mPfPolylineListFlight.get(0).isVisible()) {
                for (int i = 0; i < mPfPolylineListFlight.size(); i++) {
                    mPfPolylineListFlight.get(i).remove();
                }
            }
            clerarProgressLine();
            if (polylines == null) {
                polylines = new ArrayList<>();
            }
            // indexOf finds the first match, so lines up to and including that index are coloured
            // as flown.
            int index = list.indexOf(highLatLng);
            LatLng lastlatLng = null;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    if (i <= index) {
                        Polyline polyline = mapMarkerTool.addFlightLineGreen(lastlatLng, list.get(i));
                        polyline.setColor(getActivity().getResources().getColor(R.color.colorProgressBg));
                        polylines.add(polyline);
                    } else {
                        Polyline polyline = mapMarkerTool.addFlightLineGreen(lastlatLng, list.get(i));
                        polyline.setColor(Color.GREEN);
                        polylines.add(polyline);
                    }

                }
                lastlatLng = list.get(i);
            }
        }
    }

    /**
     * Removes the progress lines only when the first one is still visible, then empties the list.
     */
    private void clerarProgressLine() {
        if (polylines != null && polylines.size() > 0) {
            if (polylines.get(0).isVisible()) {
                for (int i = 0; i < polylines.size(); i++) {
                    polylines.get(i).remove();
                }
                polylines.clear();
            }
        }
    }

    /**
     * Tiles of 256 by 256 pixels from a remote tile server. The host number is chosen at random
     * from 0 to 2 on each request to spread the load.
     */
    UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {

        @Override
        public URL getTileUrl(int x, int y, int z) {

            try {
                // x, y and z are the tile column, row and zoom from AMap. A URL that will not
                // parse makes the method return null.
                String url = String.format("http://mt" + new Random().nextInt(3)
                                + ".google.cn/vt/lyrs=y@142&hl=zh-CN&gl=cn&x=%d&y=%d&z=%d&s=Galil",
                        x, y, z);
                return new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }
    };

    /**
     * The location button is registered twice with the same listener, which has no further effect.
     * Only the map-style button has a long-press action.
     */
    public void initListener() {
        mIv_switch_mapstyle.setOnClickListener(this);
        mIv_fp_maplocation.setOnClickListener(this);
        mll_click_mapstyle_normal.setOnClickListener(this);
        mll_click_mapstyle_satellite.setOnClickListener(this);
        mIv_fp_cleanroutePlan.setOnClickListener(this);
        mIv_electronicRail_on2off.setOnClickListener(this);
        mIv_flightPlan_on2off.setOnClickListener(this);
        mIv_fp_maplocation.setOnClickListener(this);
        mIv_Fp_state.setOnClickListener(this);
        mIv_Er_state.setOnClickListener(this);
        iv_lock_rotate.setOnClickListener(this);
        waypint_btn.setOnClickListener(this);

        mIv_switch_mapstyle.setOnLongClickListener(onLongClickListener);
    }

    /**
     * A long press on the map-style button replaces any earlier tile layer with the remote one.
     * Returning true consumes the press, so no normal click follows.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.iv_switch_map_icon:
                    if (mTileOverlay != null)
                        mTileOverlay.remove();
                    addGoogleTile();
                    break;
            }

            return true;
        }
    };

    /**
     * Adds the remote tile layer with disk and memory caching. The handle is kept in mTileOverlay,
     * so switchMapStyle and the next long press can remove it.
     */
    private void addGoogleTile() {
        Toast.makeText(getActivity(), "Google Map Enabled", Toast.LENGTH_SHORT).show();
        TileOverlayOptions options = new TileOverlayOptions();
        // zIndex -1 keeps the tiles under markers, lines and polygons.
        options.tileProvider(tileProvider)
                .diskCacheEnabled(true)
                .diskCacheDir("/storage/emulated/0/demo/cache")
                .diskCacheSize(100000)
                .memoryCacheEnabled(true)
                .memCacheSize(100000)
                .zIndex(-1);
        mTileOverlay = aMap.addTileOverlay(options);
    }

    private TileOverlay mTileOverlay;

    /**
     * Registers for EventBus (undone in onDestroy) and builds the helpers. It must run after
     * initFindView and initAmap because it captures their lists and map.
     */
    private void initTools() {
        EventBus.getDefault().register(this);
        droneWallUtil = new DroneWallUtil();
        latLng2ArrayDataUtil = new LatLng2ArrayDataUtil();
        dialogUtils = new DialogUtils(getActivity());
        // The marker tool gets the very list objects of this fragment, so points it adds or
        // changes show up here without copying.
        mapMarkerTool = new GuideMapMarkerTool(this, null, aMap, mPfMarkerList, mPfLatLngList, mPfPolylineList,
                mPfFlightDisList, mTv_flightdis, mErMarkerList, mErLatLngList, mErPolylineList, this);
        updronelocation = new UpDroneCurLocation(handler, aMap, mMapView, mapMarkerTool, mReceivePolylineList);
        setEraserState(false);
    }

    /**
     * Binds the views and creates every waypoint, fence and upload list once. Later code clears
     * these lists but does not reassign them, until onDestroy may set some to null.
     */
    public void initFindView() {
        mMapView = view.findViewById(R.id.Ttmv_guide_mapview);//map view
        in_control_map = view.findViewById(R.id.in_control_map);//地图上的控制UI
        mIv_fp_cleanroutePlan = view.findViewById(R.id.iv_flightplan_clean_route);//清除飞行航线规划
        mIv_electronicRail_on2off = view.findViewById(R.id.iv_electronic_rail);//电子围栏开关
        mIv_flightPlan_on2off = view.findViewById(R.id.iv_flightplan_on2off);//航点规划开关
        //自定义航点飞行隐藏航点规划控件
        mIv_flightPlan_on2off.setVisibility(View.GONE);
        mIv_fp_maplocation = view.findViewById(R.id.iv_mapview_location);//定位至当前位置
        mIv_Fp_state = view.findViewById(R.id.iv_flightplan_state);//航点规划状态切换
        mIv_Er_state = view.findViewById(R.id.iv_ElectronicRail_state);//电子围栏状态切换
        mIv_switch_mapstyle = view.findViewById(R.id.iv_switch_map_icon);//显示地图切换SW
        mll_switch_maplayout = view.findViewById(R.id.ll_switch_map_layout);//地图切换界面LL
        mll_click_mapstyle_normal = view.findViewById(R.id.ll_mapstyle_normal_layout);//切换回普通LL
        mll_click_mapstyle_satellite = view.findViewById(R.id.ll_mapstyle_satellite_layout);//切换至卫星LL
        mll_bg_maptype_normal = view.findViewById(R.id.ll_mapstyle_normal);//切换回普通BG
        mll_bg_maptype_satellite = view.findViewById(R.id.ll_mapstyle_satellite);//切换至卫星BG
        mTv_mapstyle_normal = view.findViewById(R.id.tv_mapstyle_normal_text);//地图切换界面图标下的文字（普通地图）
        mTv_mapstyle_satellite = view.findViewById(R.id.tv_mapstyle_satellite_text);//地图切换界面图标下的文字（卫星地图）
        mll_flight_distance = view.findViewById(R.id.ll_map_flight_dis);//地图上的航点飞行距离LL
        mTv_flightdis = view.findViewById(R.id.tv_map_flight_distance);//地图上的航点飞行距离数值
        iv_lock_rotate = view.findViewById(R.id.iv_lock_rotate);//模式切换
        // These list instances are the ones handed to GuideMapMarkerTool and UpDroneCurLocation in
        // initTools.
        mPfMarkerList = new ArrayList<>();
        mPfLatLngList = new ArrayList<>();
        uploadList = new ArrayList<>();
        mPfPolylineList = new ArrayList<>();
        mPfFlightDisList = new ArrayList<>();
        mReceivePolylineList = new ArrayList<>();
        mErLatLngList = new ArrayList<>();
        mErMarkerList = new ArrayList<>();
        mErPolylineList = new ArrayList<>();

        longitude_et = (EditText) view.findViewById(R.id.longitude_et);
        latitude_et = (EditText) view.findViewById(R.id.latitude_et);
        height_et = (EditText) view.findViewById(R.id.height_et);
        waypint_btn = (Button) view.findViewById(R.id.waypoint_btn);

        waypoint_info_ll = (LinearLayout) view.findViewById(R.id.waypoint_info_ll);
    }

    private MyLocationStyle myLocationStyle;
    private UiSettings mUiSettings;

    /**
     * Guards the upload check in stateWall. After a mismatch it is set back to false, so the check
     * runs at most once per time it is set.
     */
    private boolean timeUP;
    /**
     * Handles wall status frames from the drone. The first content byte is the status, and its
     * toast shows only when it differs from the previous frame's status, so a repeated frame shows
     * nothing.
     */
    private SocketCallBack stateWall = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
            switch (gduFrame.frame_content[0]) {
                case (byte) 0X00://enter wall
                    if (preStateWall != 0) {
                        handler.sendEmptyMessage(IN_WALL);
                    }
                    break;

                case (byte) 0X01://outside wall
                    if (preStateWall != 1) {
                        handler.sendEmptyMessage(OUT_WALL);
                    }
                    break;
                case (byte) 0X02://delete all wall
                    if (preStateWall != 2) {
                        handler.sendEmptyMessage(CLEAR_WALL);
                    }
                    break;
                case (byte) 0X03://exit wall
                    if (preStateWall != 3) {
                        handler.sendEmptyMessage(EXIT_WALL);
                    }
                    break;
                case (byte) 0X04://upload wall
                    // The upload check compares the vertex count the drone reports (second byte)
                    // with the local fence. On a mismatch the fence is marked invalid and the
                    // drone is told to drop its wall points.
                    if (timeUP) {
                        if (gduFrame.frame_content[1] != mErLatLngList.size()) {
                            handler.sendEmptyMessage(INVADITE_WALL);
                            gduMapComm.clearWallPoint(new SocketCallBack() {
                                @Override
                                public void callBack(byte b, GduFrame gduFrame) {
                                }
                            });
                            timeUP = false;
                        }
                    }
                    break;
            }
            // Every frame updates the previous status, including upload frames with code 4.
            preStateWall = gduFrame.frame_content[0];
        }
    };
    /**
     * -1 matches no status, and electronicFence and initElectronicRail reset to it when the fence
     * opens.
     */
    private byte preStateWall = -1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
