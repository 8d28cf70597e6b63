package com.evralix.mvp_view.helper;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.evralix._enum.FlightPointType;
import com.evralix._enum.OpreatType;
import com.evralix._enum.RoutePlaneType;
import com.evralix.config.GlobalVariable;
import com.evralix.library.AutoMapCteater;
import com.evralix.library.AutoMapPoint;
import com.evralix.library.OnCreateAutoMapCB;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.adapter.FlightPointActionAdapter;
import com.evralix.mvp_view.adapter.FlightPointSetAdapter;
import com.evralix.mvp_view.adapter.FlightTaskAdapter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IFlightView;
import com.evralix.pro2.R;
import com.evralix.routeplanning.EnumPointAction;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.ToastFactory;
import com.evralix.views.DragListview.DragAdapter;
import com.evralix.views.LatLonAdjustView;
import java.util.ArrayList;
import java.util.List;

public class FlightRoutePlaneHelper implements FlightTaskAdapter.OnFlightSetClickListener,
        View.OnClickListener, FlightPointSetAdapter.SetPointClickListener,
        LatLonAdjustView.OrientationViewClick,
        FlightPointActionAdapter.ActionItemListener,
        DragAdapter.ActionItemListener,
        AdapterView.OnItemClickListener, OnRoutePlanListener {

    private List<RoutePlanBean.PlacemarkBean> placemarkBeans;
    private List<AutoMapPoint> autoMapPoints;
    private RoutePlaneType routePlaneType;
    private Handler handler;
    private ZorroRealControlActivity activity;
    private IFlightView iFlightView;
    private RoutePlanBean.ProjectBean projectBean;
    private RoutePlanBean.TaskBean taskBean;
    private AutoMapCteater autoMapCteater;

    private float AllFlightDist, AllFlightTime;
    private FlightPointSetAdapter flightPointSetAdapter;
    private RelativeLayout rl_flight_point_action;
    private ArrayList<LatLng> latLngs;
    private double adjustLon;
    private double adjustLat;
    private int flightNum;
    private int index;
    private int height, speed, cloundAngle;
    private byte evIndex, isoIndex;
    private int flightFlyDirectionOverlapPercent,flightSideDirectionOverlapPercent,flightFlyAngleStartPercent;
    private int endOrder, retureHome;
    private int progressTask, hoverTimeIndex;
    private RoutePlanBean.actionsBean actionsbeanDefault;
    private float totalTime;



    private SeekBar sb_set_complete_progress,sb_set_height,sb_set_speed,sb_set_clound_angle,
            sb_set_flight_fly_direction_overlap_percent,sb_set_flight_side_direction_overlap_percent,sb_set_flight_fly_direction_start_percent,sb_set_flight_complete_progress_2d_3d;

    private TextView tv_flight_action_title,tv_flight_point_action;

    private TextView tv_proges_current_set,tv_height_current_set,tv_speed_current_set,tv_angle_current_set,
            tv_flight_fly_direction_overlap_percent,tv_flight_side_direction_overlap_percent,tv_flight_fly_direction_start_percent,tv_flight_complete_progress_2d_3d;

    private TextView tv_type_select,tv_type_select_lost,tv_flight_line_distance,tv_flight_area,tv_flight_number,tv_flight_time,tv_flight_point_set;

    private EditText tv_lon,tv_lat;

    /**
     * Restores default plan parameters and clears all summary labels; the point action row is
     * shown for every plan type except a plain flight line.
     */
    private void initParam() {
        height = 60;
        speed = 5;
        // The gimbal angle is stored as -90, while the label shows it as 90°.
        cloundAngle = -90;
        flightFlyDirectionOverlapPercent = 70;
        flightSideDirectionOverlapPercent = 30;
        flightFlyAngleStartPercent = 45;
        hoverTimeIndex = 2;
        endOrder = 2;
        retureHome = 1;
        progressTask = 0;
        sb_set_complete_progress.setProgress(0);
        tv_proges_current_set.setText("0%");
        tv_flight_complete_progress_2d_3d.setText("0%");
        sb_set_flight_complete_progress_2d_3d.setProgress(0);
        if(routePlaneType == RoutePlaneType.FLIGHT_LINE){
            rl_flight_point_action.setVisibility(View.GONE);
            tv_type_select.setText(activity.getString(R.string.flight_type_return));
            tv_type_select_lost.setText(activity.getString(R.string.flight_type_return));
        }else{
            rl_flight_point_action.setVisibility(View.VISIBLE);
            tv_flight_action_title.setText(activity.getString(R.string.flight_type_stop_time));
            tv_flight_point_action.setText("3" + "s");
            tv_type_select.setText(activity.getString(R.string.flight_type_return));
            tv_type_select_lost.setText(activity.getString(R.string.flight_type_return));
        }
        tv_height_current_set.setText(height + "m");
        tv_speed_current_set.setText(speed + "m/s");
        tv_angle_current_set.setText(90 + "°");
        // Slider positions are not the values themselves; each slider has its own mapping, so the
        // 6, 29, 80 and 13 here correspond to the defaults of 60 m, 5 m/s, 90° and 45°.
        sb_set_height.setProgress(6);
        sb_set_speed.setProgress(29);
        sb_set_clound_angle.setProgress(80);
        tv_flight_fly_direction_overlap_percent.setText(flightFlyDirectionOverlapPercent + "%");
        sb_set_flight_fly_direction_overlap_percent.setProgress(flightFlyDirectionOverlapPercent);
        tv_flight_side_direction_overlap_percent.setText(flightSideDirectionOverlapPercent + "%");
        sb_set_flight_side_direction_overlap_percent.setProgress(flightSideDirectionOverlapPercent);
        tv_flight_fly_direction_start_percent.setText(flightFlyAngleStartPercent + "°");
        sb_set_flight_fly_direction_start_percent.setProgress(13);
        tv_flight_number.setText(String.valueOf(0));
        tv_flight_time.setText("");
        tv_flight_line_distance.setText("0" + "m");
        tv_flight_area.setText("0" + "m²");
        tv_lon.setText("");
        tv_lat.setText("");
    }
    private void getUAVsetting() {
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(new SocketCallBack() {
            @Override
            public void callBack(byte i, GduFrame gduFrame) {
                // Exposure and ISO indexes are read from bytes 1 and 3 of the frame, and only when
                // the callback reports status 0; otherwise the previous values stay.
                if (i == 0) {
                    evIndex = gduFrame.frame_content[1];
                    isoIndex = gduFrame.frame_content[3];
                }
            }
        });
    }



    public void setFlightInfo(double lat, double lon, int num, float aloat, double Lat, double Lon, OpreatType opreatType, FlightPointType flightPointType) {
        flightNum =num;
        // Only these operations update the stored adjust coordinates; an ADJUSTPOINT call reuses
        // the values left by the previous one of these.
        if(opreatType == OpreatType.ADDPOINT || opreatType == OpreatType.SELECTPOINT || opreatType == OpreatType.DRAGPOINT || opreatType == OpreatType.READPOINT){
            adjustLat =Lat;
            adjustLon =Lon;}
        index = flightNum-1;
        if(routePlaneType == RoutePlaneType.FLIGHT_LINE){
            if(opreatType == OpreatType.ADDPOINT){
                projectBean.setAirNums(flightNum);
                if(actionsbeanDefault==null){
                    setFlightPointToBean(flightNum, lon, lat, flightPointType, true);
                }else{
                    // Heights for a PLANEPOINT come from the drone's current height divided by 100
                    // and rounded to 0 decimals; for example 6050 gives "61" or "60" depending on
                    // the formatter's rounding. Otherwise the configured height is used.
                    RoutePlanBean.PlacemarkBean placemarkBean = new RoutePlanBean.PlacemarkBean(flightNum, String.valueOf(lon), String.valueOf(lat), String.valueOf((flightPointType == FlightPointType.PLANEPOINT ? FormatDigitalUtil.formatDigital((float) GlobalVariable.height_drone / 100, 0) : height)), cloundAngle, speed);
                    RoutePlanBean.commonBean Common = new RoutePlanBean.commonBean();
                    Common.setUiGimbalAngle(0);
                    Common.setUiHeight(0);
                    Common.setUiSpeed(0);
                    placemarkBean.setCommon(Common);
                    RoutePlanBean.actionsBean action = new RoutePlanBean.actionsBean();
                    List<RoutePlanBean.subActionBean> subActionBeans = new ArrayList<>();
                    // Each new point gets its own copies of the default sub-actions, so later
                    // edits to one point do not change the default or other points.
                    for (int i = 0; i < actionsbeanDefault.getSubAction().size(); i++) {
                        RoutePlanBean.subActionBean subActionBean = new RoutePlanBean.subActionBean();
                        subActionBean.setName(actionsbeanDefault.getSubAction().get(i).getName());
                        subActionBean.setPram(actionsbeanDefault.getSubAction().get(i).getPram());
                        subActionBeans.add(subActionBean);

                    }
                    action.setSubAction(subActionBeans);
                    placemarkBean.setActionsbean(action);
                    placemarkBeans.add(placemarkBean);
                }

            }else if(opreatType == OpreatType.ADJUSTPOINT || opreatType == OpreatType.DRAGPOINT){
                RoutePlanBean.PlacemarkBean placemarkBean = placemarkBeans.get(index);
                // A moved point keeps only the current height in its coordinate string, not its
                // previous height.
                placemarkBean.setCoordinates(adjustLon + "," + adjustLat + "," + String.valueOf(height));
            }
            if(tv_flight_point_set.isSelected()){
                flightPointSetAdapter.setdata(placemarkBeans);
            }
            resetProgress();
            setFlyTime();
        }else if(routePlaneType == RoutePlaneType.FLIGHT_SIDE  || routePlaneType == RoutePlaneType.FLIGHT_CUBE){
            if(( opreatType == OpreatType.ADDPOINT || opreatType == OpreatType.DRAGPOINT || opreatType == OpreatType.ADJUSTPOINT)){
                AutoMapPoint autoMapPoint = new AutoMapPoint();
                if(opreatType == OpreatType.ADJUSTPOINT || opreatType == OpreatType.DRAGPOINT){
                    autoMapPoint.lon = adjustLon;
                    autoMapPoint.lat = adjustLat;
                    // Adjusting or dragging replaces the vertex at index, which is num minus one,
                    // so num must be a 1-based position of an existing point.
                    autoMapPoints.set(index,autoMapPoint);
                }else if(opreatType == OpreatType.ADDPOINT){
                    autoMapPoint.lon = lon;
                    autoMapPoint.lat = lat;
                    if (autoMapPoints == null) {
                        autoMapPoints = new ArrayList<>();
                    }
                    autoMapPoints.add(autoMapPoint);
                }
                // Both outline strings are cleared first because the loop below appends whenever
                // they are non-null; skipping the reset would duplicate every vertex.
                projectBean.setOldRangeArea(null);
                projectBean.setOutlineHeights(null);
                for (int k = 0; k < autoMapPoints.size(); k++) {
                    if (projectBean.getOldRangeArea() == null){
                        projectBean.setOldRangeArea(autoMapPoints.get(k).lon + "," + autoMapPoints.get(k).lat);
                    }else{
                        projectBean.setOldRangeArea(projectBean.getOldRangeArea() + "," + autoMapPoints.get(k).lon + "," + autoMapPoints.get(k).lat);
                    }
                    if (projectBean.getOutlineHeights() == null){
                        projectBean.setOutlineHeights(String.valueOf(height));
                    } else {
                        projectBean.setOutlineHeights(projectBean.getOutlineHeights() + "," + height);
                    }

                }
                getFlightPointNotOrder(opreatType);
            }
        }
        // INPUT is excluded so the edit boxes the user is typing into are not overwritten with the
        // values just entered.
        if(opreatType != OpreatType.INPUT) {
            tv_lon.setText(FormatDigitalUtil.formatDigital(lon, 7));
            tv_lat.setText(FormatDigitalUtil.formatDigital(lat, 7));
        }
    }

    private void getFlightPointNotOrder(OpreatType opreatType){

        // The area library needs at least three vertices. At exactly three the whole plan is
        // computed; beyond three, an added point is inserted incrementally, while a moved point
        // triggers a full recompute.
        if(autoMapPoints != null && autoMapPoints.size() > 3){
            if(opreatType == OpreatType.ADJUSTPOINT || opreatType == OpreatType.DRAGPOINT){
                getFlightPointFormLib(true, false);
            }else if(opreatType == OpreatType.ADDPOINT){
                inSertPoint(autoMapPoints.get(autoMapPoints.size() - 1));
            }
        }else if(autoMapPoints != null && autoMapPoints.size() == 3){
            getFlightPointFormLib(true, false);
        }

    }
    private void inSertPoint(AutoMapPoint autoMapPoint){
        autoMapCteater.insertNewPoints_(autoMapPoint, new OnCreateAutoMapCB() {
            @Override
            public void onResultCB_(int i, double[] doubles, double[] doubles1, double[] doubles2) {
                AutoMapPoint[] autoMapPoints = autoMapCteater.doubleArr2AutoMapPointArr(doubles);
                AutoMapPoint[] autoMapPoints1 = autoMapCteater.doubleArr2AutoMapPointArr(doubles1);
                AutoMapPoint[] autoMapPoints2 = autoMapCteater.doubleArr2AutoMapPointArr(doubles2);
                drawOnMap(i, autoMapPoints, autoMapPoints1, autoMapPoints2, false);
            }
        });
    }

    /**
     * Builds a waypoint with a 3-second hover followed by a default photo action, and appends it
     * to the end of the list, so the index passed should equal its 1-based position.
     */
    private void setFlightPointToBean(int index, double lon, double lat, FlightPointType flightPointType,boolean isTurn){
        RoutePlanBean.actionsBean actionsBean = new RoutePlanBean.actionsBean();
        ArrayList<RoutePlanBean.subActionBean> subActions = new ArrayList<>();
        RoutePlanBean.subActionBean hoverSubActionBean = new RoutePlanBean.subActionBean(EnumPointAction.Hover, "3");
        RoutePlanBean.commonBean Common = new RoutePlanBean.commonBean();
        Common.setUiGimbalAngle(0);
        Common.setUiHeight(0);
        Common.setUiSpeed(0);
        subActions.add(hoverSubActionBean);
        RoutePlanBean.subActionBean photoSubActionBean = new RoutePlanBean.subActionBean();
        subActions.add(photoSubActionBean);
        actionsBean.setSubAction(subActions);
        RoutePlanBean.PlacemarkBean placemarkBean = new RoutePlanBean.PlacemarkBean(index, String.valueOf(lon), String.valueOf(lat), String.valueOf((flightPointType == FlightPointType.PLANEPOINT ? FormatDigitalUtil.formatDigital((float) GlobalVariable.height_drone / 100, 0) : height)), cloundAngle, speed);
        placemarkBean.setSpeed(speed);
        placemarkBean.setGimbalAngle(cloundAngle);
        placemarkBean.setActionsbean(actionsBean);
        placemarkBean.setCommon(Common);
        placemarkBean.setTurningPoint(isTurn ? 1 : 0);
        placemarkBeans.add(placemarkBean);

    }

    private void drawOnMap(int result, AutoMapPoint[] aerialPoints, AutoMapPoint[]  lineLayoutPoints, AutoMapPoint[] turnPoints, boolean isOnlySelect) {
        if(getResult(result)){
            if(iFlightView != null){
                iFlightView.drawFlightLine(lineLayoutPoints,turnPoints);
                iFlightView.drawOutLine(aerialPoints);
            }
            if(routePlaneType != RoutePlaneType.FLIGHT_LINE){
                latLngs.clear();
                // Area is computed from the outline the library returns, not from the points the
                // user placed.
                for (int i = 0; i < aerialPoints.length; i++) {
                    latLngs.add(new LatLng(aerialPoints[i].lat, aerialPoints[i].lon));
                }
                float area = AMapUtils.calculateArea(latLngs);
                tv_flight_area.setText(FormatDigitalUtil.formatDigital(area,0) + "m²");
            }

            // Outline heights are rewritten here only on the first point and then appended, so
            // they stay one entry per outline vertex, all at the current height.
            projectBean.setOldRangeArea(null);
            for (int i = 0; i < aerialPoints.length; i++) {
                if (projectBean.getOldRangeArea() == null) {
                    projectBean.setOldRangeArea(aerialPoints[i].lon + "," + aerialPoints[i].lat);
                    projectBean.setOutlineHeights(String.valueOf(height));
                } else {
                    projectBean.setOldRangeArea(projectBean.getOldRangeArea() + "," + aerialPoints[i].lon + "," + aerialPoints[i].lat);
                    projectBean.setOutlineHeights(projectBean.getOutlineHeights() + "," + height);
                }
            }
            // The waypoint list is rebuilt entirely from the library's turn points, discarding any
            // per-point actions set earlier; every rebuilt point gets the default hover of 3 s
            // plus a photo action.
            placemarkBeans.clear();
            for(int i = 0; i < turnPoints.length;i++){
                boolean isTruepoint = false;
                for (int j=0; j< lineLayoutPoints.length; j++) {
                    // A turn point is marked as a turning point only when it matches a line layout
                    // point exactly, compared as doubles with ==, so the library must return
                    // identical values.
                    if(turnPoints[i].lon == lineLayoutPoints[j].lon && turnPoints[i].lat ==  lineLayoutPoints[j].lat){
                        isTruepoint = true;
                    }
                }
                if(isTruepoint){
                    setFlightPointToBean(i+1, turnPoints[i].lon,  turnPoints[i].lat,FlightPointType.SORETURN,true);
                }else {
                    setFlightPointToBean(i+1, turnPoints[i].lon,  turnPoints[i].lat,FlightPointType.SORETURN,false);
                }
            }
            setFlyTime();
            if(isOnlySelect){
                // Message 9 is sent only when the redraw came from a selection-only request.
                handler.sendEmptyMessage(9);
            }
        }
    }
    /**
     * Code 0 is success; any other code shows a matching message and is treated as failure. 1111
     * is reported the same way as 7.
     */
    private boolean getResult(int result) {
        if(result == 0){
            return true;
        }
        switch (result) {
            case 1:
                ToastFactory.toastShort(activity, activity.getString(R.string.flight_arear_point_null));
                break;
            case 2:
                ToastFactory.toastShort(activity, activity.getString(R.string.flight_arear_point_less));
                break;
            case 3:
                ToastFactory.toastShort(activity, activity.getString(R.string.flight_fly_direction_space_small));
                break;
            case 4:
                ToastFactory.toastShort(activity, activity.getString(R.string.flight_side_space_small));
                break;
            case 5:
                ToastFactory.toastShort(activity, activity.getString(R.string.flight_point_num_grid_null));
                break;
            case 6:
                ToastFactory.toastShort(activity, activity.getString(R.string.flight_point_num_grid_too_much));
                break;
            case 1111:
            case 7:
                ToastFactory.toastShort(activity, activity.getString(R.string.flight_point_num_too_much));
                break;
            case 8:
                ToastFactory.toastShort(activity, activity.getString(R.string.flight_point_num_null));
                break;
            default:
                ToastFactory.toastShort(activity, activity.getString(R.string.flight_point_not_know));
                break;
        }
        return false;
    }
    public void setFlyTime() {
        // Time is summed over consecutive legs, so the last point's own hover time is never
        // counted; with fewer than two points the loop does nothing and both totals display as
        // zero.
        for (int i = 0; i < placemarkBeans.size() - 1; i++) {
            // Coordinates are stored as "lon,lat[,height]", so index 1 is latitude and index 0
            // longitude; parsing through float keeps about seven significant digits, which limits
            // leg precision.
            LatLng sourceLatLng = new LatLng(Float.parseFloat(placemarkBeans.get(i).getCoordinates().split(",")[1]), Float.parseFloat(placemarkBeans.get(i).getCoordinates().split(",")[0]));
            LatLng endLatLng = new LatLng(Float.parseFloat(placemarkBeans.get(i + 1).getCoordinates().split(",")[1]), Float.parseFloat(placemarkBeans.get(i + 1).getCoordinates().split(",")[0]));
            float disw = AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
            // Leg time is distance divided by the start point's speed; a speed of zero yields
            // infinity, which then flows into the displayed time and the plan time. Example: 150 m
            // at 5 m/s adds 30 s.
            float flyT = disw / placemarkBeans.get(i).getSpeed();
            for (int j = 0; j < placemarkBeans.get(i).getActionsbean().getSubAction().size(); j++) {
                if (EnumPointAction.Hover.getPointActionName().equals(placemarkBeans.get(i).getActionsbean().getSubAction().get(j).getName())) {
                    String hoverT = placemarkBeans.get(i).getActionsbean().getSubAction().get(j).getPram();
                    // A non-numeric hover parameter counts as zero seconds instead of throwing; an
                    // empty string passes isDigitsOnly and would reach parseInt.
                    int hoverTime = TextUtils.isDigitsOnly(hoverT) ? Integer.parseInt(hoverT) : 0;
                    AllFlightTime += hoverTime;
                }
            }
            AllFlightDist += disw;
            AllFlightTime += flyT;
        }
        tv_flight_number.setText(String.valueOf(placemarkBeans.size()));
        tv_flight_time.setText(RonStringUtils.duration2Str((int)StringUtils.BigDecimal(AllFlightTime, 0)));
        // Plan time is truncated to whole seconds, while the label above rounds, so the two can
        // differ by one second.
        taskBean.setPlanTime((int)AllFlightTime);
        totalTime = AllFlightTime;
        tv_flight_line_distance.setText((FormatDigitalUtil.formatDigital(AllFlightDist,0) + "m"));
        // The totals are fields accumulated by +=, so they must be reset here or the next call
        // would add onto the previous route's sum.
        AllFlightDist = 0;
        AllFlightTime = 0;
    }


}
