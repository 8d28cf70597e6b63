package com.evralix.mvp_view.helper;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evralix._enum.OpreatType;
import com.evralix._enum.RoutePlaneType;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.adapter.FlightPointActionAdapter;
import com.evralix.mvp_view.adapter.FlightPointSetAdapter;
import com.evralix.mvp_view.adapter.FlightTaskAdapter;
import com.evralix.mvp_view.iview.IFlightView;
import com.evralix.pro2.R;
import com.evralix.routeplanning.EnumPointAction;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.ViewUtils;
import com.evralix.views.DragListview.DragAdapter;
import com.evralix.views.LatLonAdjustView;
import com.evralix.views.camera.CameraParamListView;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the route-planning settings panel: it switches between common and per-point settings,
 * fills the route beans from the chosen plan type, and forwards point edits and coordinate nudges
 * to iFlightView when it is set.
 */
public class FlightRoutePlaneHelper implements FlightTaskAdapter.OnFlightSetClickListener, View.OnClickListener, FlightPointSetAdapter.SetPointClickListener, LatLonAdjustView.OrientationViewClick, FlightPointActionAdapter.ActionItemListener, DragAdapter.ActionItemListener, AdapterView.OnItemClickListener, OnRoutePlanListener {

    private IFlightView iFlightView;


    private ZorroRealControlActivity activity;

    private ImageView iv_flight_point_delete;
    private TextView tv_flight_point_set;
    private TextView tv_comment_set;
    private TextView tv_type_select,tv_flight_point_action,tv_speed_current_set,tv_height_current_set;
    private TextView tv_type_select_lost,tv_point_index;
    private TextView tv_angle_current_set;
    private TextView tv_flight_line_direction_start;
    private TextView tv_flight_action_title;


    private EditText tv_lat,tv_lon;

    private TextView tv_comment_set_height,tv_flight_point_set_height;
    private TextView tv_comment_set_speed,tv_flight_point_set_speed;
    private TextView tv_comment_set_clound_angle,tv_flight_point_set_clound_angle;

    private RelativeLayout rl_flight_point_action,rl_bottom_adjust,rl_flight_complete_behind,rl_flight_lost_behind,rl_point_set_title;

    private LinearLayout ll_progress_seek,ll_complete_progress;



    private ScrollView sl_common_set_layout;

    private ListView dr_listview;
    private FlightPointActionAdapter flightPointActionAdapter;



    private FlightPointSetAdapter flightPointSetAdapter;
    //seekbar
    private SeekBar sb_set_height,sb_set_speed,sb_set_clound_angle;

    //data
    private RoutePlanBean routePlanBean;
    private RoutePlanBean.ProjectBean projectBean;
    private RoutePlanBean.TaskBean taskBean;
    private RoutePlanBean.WayPointBean wayPointBean;
    private RoutePlanBean.WaypointsBean waypointsBean;
    private RoutePlanBean.commonValueBean commonValueBean;//common value
    private List<RoutePlanBean.PlacemarkBean> placemarkBeans;//data list


    private RoutePlaneType routePlaneType;
    private double adjustLat, adjustLon;
    private int flightNum,index;
    private int height,flightFlyDirectionOverlapPercent,flightSideDirectionOverlapPercent,flightFlyAngleStartPercent,startDirection,endOrder;
    private int hoverTime,hoverTimeIndex,hoverTimeIndexOrder,retureHome;
    private byte evIndex,isoIndex;



    /**
     * Returns early when this tab is already active, which avoids reloading the adapter and
     * resetting the list.
     */
    private void flightPointSet(){
        if(tv_flight_point_set.isSelected()) return;
        tv_comment_set.setSelected(false);
        tv_flight_point_set.setSelected(true);
        tv_flight_point_set.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
        tv_comment_set.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
        sl_common_set_layout.setVisibility(View.GONE);
        dr_listview.setVisibility(View.VISIBLE);
        rl_bottom_adjust.setVisibility(View.VISIBLE);
        // The point list is refreshed each time the tab is opened, so it reflects points added
        // while the common tab was showing.
        flightPointSetAdapter.setdata(placemarkBeans);


    }

    /**
     * Returns early when already selected. This is the mirror of flightPointSet and hides the
     * point list and the adjust bar.
     */
    private void flightCommonSet(){
        if(tv_comment_set.isSelected()) return;
        tv_comment_set.setSelected(true);
        tv_flight_point_set.setSelected(false);
        tv_flight_point_set.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
        tv_comment_set.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
        sl_common_set_layout.setVisibility(View.VISIBLE);
        dr_listview.setVisibility(View.GONE);
        rl_bottom_adjust.setVisibility(View.GONE);
    }

    /**
     * Replaces every route bean with a fresh one and starts placemarkBeans as an empty list, so
     * any previously planned points are discarded.
     */
    private void getFlightPoint(int addType){
        routePlanBean = new RoutePlanBean();
        projectBean = new RoutePlanBean.ProjectBean();

        switch (routePlaneType){
            // A line route carries no survey parameters, so all overlap, spacing and angle values
            // are zeroed.
            case FLIGHT_LINE:
                projectBean.setType(3);
                projectBean.setOldArea(0);
                projectBean.setOldRangeArea("");
                projectBean.setOutlineHeights("");
                projectBean.setOverlap(0); //Track overlap
                projectBean.setAirDistance(0);
                projectBean.setSidelap(0); //SideOverlap
                projectBean.setSideDistance(0F);
                projectBean.setAirStrips(0);
                projectBean.setFlyAngle(0); //航向
                projectBean.setStartDirection(0);
                projectBean.setExtendDistance(0);
                break;

            // The side and cube types share the same fields and differ only in the type code,
            // which is 2 for side and 1 for cube.
            case FLIGHT_SIDE:
                projectBean.setType(2);
                projectBean.setRefHeight(height); //Altitude
                projectBean.setOverlap(flightFlyDirectionOverlapPercent); //Track overlap
                projectBean.setAirDistance(0);
                projectBean.setSidelap(flightSideDirectionOverlapPercent); //SideOverlap
                projectBean.setSideDistance(0F);	//loop spacing 环绕间隔
                projectBean.setAirStrips(0);
                projectBean.setFlyAngle(flightFlyAngleStartPercent);  //航向
                projectBean.setStartDirection(startDirection);
                projectBean.setExtendDistance(0);

                projectBean.setReturnHome(retureHome);
                projectBean.setEndOrder(endOrder);
                break;
            case FLIGHT_CUBE:
                projectBean.setType(1);
                projectBean.setRefHeight(height); //Altitude
                projectBean.setOverlap(flightFlyDirectionOverlapPercent); //Track overlap
                projectBean.setAirDistance(0);
                projectBean.setSidelap(flightSideDirectionOverlapPercent); //SideOverlap
                projectBean.setSideDistance(0F);	//loop spacing 环绕间隔
                projectBean.setAirStrips(0);
                projectBean.setFlyAngle(flightFlyAngleStartPercent);  //航向
                projectBean.setStartDirection(startDirection);
                projectBean.setExtendDistance(0);

                projectBean.setReturnHome(retureHome);
                projectBean.setEndOrder(endOrder);
                break;
            default:
                break;
        }
        //switch ends
        projectBean.setAddPointType(addType);
        projectBean.setFigure(1);
        projectBean.setCamera(GlobalVariable.gimbalType.getKey());
        projectBean.setEV(evIndex);
        projectBean.setISO(isoIndex);
        projectBean.setVideo(0);
        //end Project
        taskBean = new RoutePlanBean.TaskBean();
        taskBean.setWorkCondition(1);
        taskBean.setPlanNum(0);
        taskBean.setPlanPct(0.0);
        //end task
        wayPointBean = new RoutePlanBean.WayPointBean();
        //mission waypoints
        waypointsBean = new RoutePlanBean.WaypointsBean();

        commonValueBean = new RoutePlanBean.commonValueBean();
        // The defaults for new points are a gimbal angle of -90, a height of 60 and a speed of 5.
        // showPointSetinfo reads units of m and m/s for these fields.
        commonValueBean.setGimbalAngleV(-90);
        commonValueBean.setHeigtV(60);
        commonValueBean.setSpeedV(5);
        placemarkBeans = new ArrayList<>();

    }




    private void setListPop(final TextView view, final int positionItem){

        View inflate = LayoutInflater.from(activity).inflate(R.layout.pop_select_item, null);
        // The popup is fixed at 70dp wide and sized to its content in height.
        PopupWindow popupWindow = new PopupWindow(inflate, ViewUtils.dip2px(activity,70F),FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable, even a transparent one, is needed for the outside-touch dismissal
        // set above to take effect on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.showAsDropDown(view);
        String[] arrays;

        // Every case reuses the same list view from pop_select_item and only changes its data and
        // listener.
        switch (view.getId()){
            case R.id.tv_type_select:
                arrays = activity.getResources().getStringArray(R.array.array_flight_type);
                CameraParamListView fly_listview = (CameraParamListView)inflate.findViewById(R.id.type_fly_listview);
                fly_listview.setData(arrays);
                fly_listview.selectItem(endOrder);
                fly_listview.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
                    @Override
                    public void onCameraParamSelect(int Pos, String Name) {
                        view.setText(Name);
                        // Both the bean and the field are written, so the choice survives when
                        // getFlightPoint rebuilds projectBean from the fields.
                        projectBean.setEndOrder(Pos); //最后一个航点的飞行指令
                        endOrder = Pos;
                        // Opening the popup can bring back the navigation bar, so each selection
                        // hides it again on devices that have one.
                        if(UavStaticVar.isHasNavigationBar) {
                            ToolManager.setHideVirtualKey(activity.getWindow());
                        }

                    }
                });
                break;
            case R.id.tv_type_select_lost://失联时的动作
                arrays = activity.getResources().getStringArray(R.array.array_flight_lost_type);
                CameraParamListView fly_lost_listview = (CameraParamListView)inflate.findViewById(R.id.type_fly_listview);
                fly_lost_listview.setData(arrays);
                fly_lost_listview.selectItem(retureHome);
                fly_lost_listview.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
                    @Override
                    public void onCameraParamSelect(int Pos, String Name) {
                        view.setText(Name);
                        // Kept in both places for the same reason as endOrder.
                        projectBean.setReturnHome(Pos); //丢失时的返航设置
                        retureHome = Pos;
                        if(UavStaticVar.isHasNavigationBar) {
                            ToolManager.setHideVirtualKey(activity.getWindow());
                        }

                    }
                });
                break;
            case R.id.tv_flight_line_direction_start://航线朝向
                arrays = activity.getResources().getStringArray(R.array.array_flight_line_direction_start);
                CameraParamListView direction_listview = (CameraParamListView)inflate.findViewById(R.id.type_fly_listview);
                direction_listview.setData(arrays);
                direction_listview.selectItem(startDirection);
                direction_listview.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
                    @Override
                    public void onCameraParamSelect(int Pos, String Name) {
                        view.setText(Name);
                        // Only the field is updated here, not projectBean. The route is then
                        // regenerated with getFlightPointFormLib so the new direction takes
                        // effect.
                        startDirection = Pos; // 航点飞行朝向
                        getFlightPointFormLib(true,false);
                        if(UavStaticVar.isHasNavigationBar) {
                            ToolManager.setHideVirtualKey(activity.getWindow());
                        }
                    }
                });
                break;
            case R.id.tv_flight_point_action: //所有航点的悬停时间更改
                arrays = activity.getResources().getStringArray(R.array.array_flight_hover_time);
                CameraParamListView flight_hover_listview = (CameraParamListView)inflate.findViewById(R.id.type_fly_listview);
                flight_hover_listview.setData(arrays);
                flight_hover_listview.selectItem(hoverTimeIndex);
                flight_hover_listview.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
                    @Override
                    public void onCameraParamSelect(int Pos, String Name) {
                        view.setText(Name);
                        getHovertime(Pos);
                        hoverTimeIndex = Pos;

                        // Every Hover sub-action on every point gets the new time, while other
                        // action types are left alone. Points with no sub-actions are skipped
                        // naturally.
                        for (int i=0;i<placemarkBeans.size();i++){
                            for (int j=0;j<placemarkBeans.get(i).getActionsbean().getSubAction().size();j++){
                                if(EnumPointAction.Hover.getPointActionName().equals(placemarkBeans.get(i).getActionsbean().getSubAction().get(j).getName())){
                                    placemarkBeans.get(i).getActionsbean().getSubAction().get(j).setPram(""+hoverTime);
                                }
                            }
                        }
                        if(UavStaticVar.isHasNavigationBar) {
                            ToolManager.setHideVirtualKey(activity.getWindow());
                        }
                    }
                });
                break;
            case R.id.tv_flight_point_action_item: //航点悬停更改
                arrays = activity.getResources().getStringArray(R.array.array_flight_hover_time);
                CameraParamListView hover_listview = (CameraParamListView)inflate.findViewById(R.id.type_fly_listview);
                hover_listview.setData(arrays);
                // The button text is read back as a number, for example "5s" gives 5. Text that
                // does not start with an integer throws NumberFormatException.
                int hoverlp = Integer.parseInt(view.getText().toString().trim().split("s")[0]);
                // Only 0, 1, 3, 5 and 10 map to list rows 0 to 4. Any other value leaves
                // hoverTimeIndexOrder at its previous value, so the popup may preselect a stale
                // row.
                getHoverIndex(hoverlp); //更改为index
                hover_listview.selectItem(hoverTimeIndexOrder);
                hover_listview.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
                    @Override
                    public void onCameraParamSelect(int pos, String n) {
                        getHovertime(pos);
                        hoverTimeIndexOrder = pos;
                        // The edit goes to the sub-action at positionItem of the currently
                        // selected point (index). index must already point at a valid placemark.
                        List<RoutePlanBean.subActionBean> subActionBeans = placemarkBeans.get(index).getActionsbean().getSubAction();
                        subActionBeans.get(positionItem).setPram(String.valueOf(hoverTime));
                        flightPointActionAdapter.setData(subActionBeans);
                        if(UavStaticVar.isHasNavigationBar) {
                            ToolManager.setHideVirtualKey(activity.getWindow());
                        }

                    }
                });
                break;
            default:
                break;

        }

    }

    /**
     * This is the inverse of getHovertime. Keep both tables in step with the order of
     * array_flight_hover_time.
     */
    private void getHoverIndex(int hoverlp){
        switch (hoverlp){
            case 0:
                hoverTimeIndexOrder = 0;
                break;
            case 1:
                hoverTimeIndexOrder = 1;
                break;
            case 3:
                hoverTimeIndexOrder = 2;
                break;
            case 5:
                hoverTimeIndexOrder = 3;
                break;
            case 10:
                hoverTimeIndexOrder = 4;
                break;
            default:
                break;
        }
    }
    /**
     * Maps a list row to seconds, for example row 2 gives 3 and row 4 gives 10. An unknown row
     * leaves hoverTime unchanged.
     */
    private void getHovertime(int index){
        switch (index){
            case 0: //0s
                hoverTime = 0;
                break;
            case 1: //1s
                hoverTime = 1;
                break;
            case 2: //3s
                hoverTime = 3;
                break;
            case 3: //5s
                hoverTime = 5;
                break;
            case 4: //10s
                hoverTime = 10;
                break;
            default:
                break;
        }
    }




    @Override
    public void iconClick(int pos) { //点击单个航点后，显示该航点的设置界面

        // index must be set before showFlightUI and showPointSetinfo, because both read
        // placemarkBeans at this position.
        index = pos;
        setCommLayout(90);
        showFlightUI();
        showPointSetinfo(index);
        // Deletion is disabled while a single point's settings are open.
        iv_flight_point_delete.setEnabled(false);
        if(null != iFlightView){
            iFlightView.pointSetSelect(pos);
        }
    }

    private void showFlightUI(){
        sl_common_set_layout.setVisibility(View.VISIBLE);
        rl_point_set_title.setVisibility(View.VISIBLE);
        tv_comment_set_height.setVisibility(View.VISIBLE);
        tv_flight_point_set_height.setVisibility(View.VISIBLE);
        tv_comment_set_speed.setVisibility(View.VISIBLE);
        tv_flight_point_set_speed.setVisibility(View.VISIBLE);
        tv_comment_set_clound_angle.setVisibility(View.VISIBLE);
        tv_flight_point_set_clound_angle.setVisibility(View.VISIBLE);
        rl_flight_point_action.setVisibility(View.VISIBLE);
        rl_bottom_adjust.setVisibility(View.VISIBLE);
        rl_flight_complete_behind.setVisibility(View.GONE);
        rl_flight_lost_behind.setVisibility(View.GONE);
        ll_progress_seek.setVisibility(View.GONE);
        ll_complete_progress.setVisibility(View.GONE);
        dr_listview.setVisibility(View.GONE);
        tv_flight_action_title.setText(activity.getString(R.string.flight_point_action));
        // Throws if index is outside placemarkBeans, because this line has no bounds check.
        tv_flight_point_action.setText(""+placemarkBeans.get(index).getActionsbean().getSubAction().size());
    }
    /**
     * The adapter highlight always follows the marker. The settings panel is refreshed only for
     * line routes.
     */
    public void setMarkerIndex(int index){
        this.index = index;
        flightPointSetAdapter.setSelectIndex(index);
        if(routePlaneType == RoutePlaneType.FLIGHT_LINE){
            showPointSetinfo(index); //航线飞行显示航点设置界面
        }
    }
    private void showPointSetinfo(int mindex){

        // Indexes past the end are ignored here, but a negative index is not checked.
        if(mindex >= placemarkBeans.size()){
            return;
        }
        // Altitude is the third comma-separated field of the coordinates. Only the integer part is
        // used, so "60.5" gives 60. Fewer than three fields throws.
        String string_altitude = placemarkBeans.get(mindex).getCoordinates().split(",")[2];
        int altitude = Integer.parseInt(string_altitude.split("\\.")[0]);
        // Each height step is 10 m, so 60 m gives progress 6 and any remainder under 10 m is
        // dropped.
        sb_set_height.setProgress(altitude/10); //航点界面为10m每格
        // Each speed step is 0.1 m/s, so 5 m/s gives progress 50.
        sb_set_speed.setProgress(placemarkBeans.get(mindex).getSpeed()*10);
        // The stored gimbal angle is negated before scaling, so a pitch of -90 shows as 90° and
        // progress 80.
        sb_set_clound_angle.setProgress(getProgressAngle(-placemarkBeans.get(mindex).getGimbalAngle()));

        tv_height_current_set.setText(altitude+"m");
        tv_speed_current_set.setText(placemarkBeans.get(mindex).getSpeed()+"m/s");
        tv_angle_current_set.setText(-placemarkBeans.get(mindex).getGimbalAngle()+"°");


        // A value of 0 means the point follows the common value. The common tab is highlighted and
        // the seekbar is locked so the point's own height cannot be edited.
        if(placemarkBeans.get(mindex).getCommon().getUiHeight() == 0){
            tv_comment_set_height.setSelected(true);
            tv_flight_point_set_height.setSelected(false);
            tv_comment_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_flight_point_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_height.setEnabled(false);
        }else {
            tv_comment_set_height.setSelected(false);
            tv_flight_point_set_height.setSelected(true);
            tv_flight_point_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_comment_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_height.setEnabled(true);
        }
        // Same rule as height: 0 selects the common speed and locks its seekbar.
        if(placemarkBeans.get(mindex).getCommon().getUiSpeed() == 0){
            tv_comment_set_speed.setSelected(true);
            tv_flight_point_set_speed.setSelected(false);
            tv_comment_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_flight_point_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_speed.setEnabled(false);
        }else {
            tv_comment_set_speed.setSelected(false);
            tv_flight_point_set_speed.setSelected(true);
            tv_flight_point_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_comment_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_speed.setEnabled(true);
        }
        // Same rule for gimbal angle: 0 selects the common angle and locks its seekbar.
        if(placemarkBeans.get(mindex).getCommon().getUiGimbalAngle() == 0){
            tv_comment_set_clound_angle.setSelected(true);
            tv_flight_point_set_clound_angle.setSelected(false);
            tv_comment_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_flight_point_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_clound_angle.setEnabled(false);
        }else {
            tv_comment_set_clound_angle.setSelected(false);
            tv_flight_point_set_clound_angle.setSelected(true);
            tv_flight_point_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_comment_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_clound_angle.setEnabled(true);
        }

        if(tv_flight_action_title.getText().toString().equals(activity.getString(R.string.flight_type_stop_time))) { //航点悬停页面
            tv_point_index.setText(activity.getString(R.string.flight_point_index,mindex+1));
            tv_flight_point_action.setText(activity.getString(R.string.flight_actions_number,placemarkBeans.get(mindex).getActionsbean().getSubAction().size()));
        }else {
            tv_point_index.setText(activity.getString(R.string.flight_point_index,mindex+1));
            tv_flight_point_action.setText(activity.getString(R.string.flight_actions_number,placemarkBeans.get(mindex).getActionsbean().getSubAction().size()));
        }



    }

    /**
     * Maps an angle in the range -30 to 120 onto a 0 to 100 seekbar, using integer division. For
     * example, 90 gives (120*100)/150 = 80, and -30 gives 0.
     */
    private int getProgressAngle(int angle){
        return (angle+30)*100/150;
    }



    @Override
    public void topClick() {
        // Nudging is skipped while the field is empty, meaning no point has been picked yet.
        if(!tv_lat.getText().toString().equals("")) {
            // Each click moves the point by 0.00001 degrees, about 1.1 m of latitude. The value is
            // shown to 7 decimal places.
            adjustLat = adjustLat+0.00001;
            tv_lat.setText(FormatDigitalUtil.formatDigital(adjustLat,7));
            if(null != iFlightView) {
                // The full pair is sent together with flightNum, which identifies the point being
                // adjusted.
                iFlightView.adjustLonlat(adjustLat,adjustLon,flightNum, OpreatType.ADJUSTPOINT);
            }
        }
    }

    @Override
    public void bottomClick() {
        if(!tv_lat.getText().toString().equals("")) {
            // Each click moves the point south by the same 0.00001 degree step.
            adjustLat = adjustLat - 0.00001;
            tv_lat.setText(FormatDigitalUtil.formatDigital(adjustLat,7));
            if (null != iFlightView) {
                iFlightView.adjustLonlat(adjustLat,adjustLon, flightNum, OpreatType.ADJUSTPOINT);
            }
        }
    }

    @Override
    public void leftClick() {
        if(!tv_lon.getText().toString().equals("")) {
            // Each click moves the point west by 0.00001 degrees. The distance in metres shrinks
            // with latitude.
            adjustLon = adjustLon - 0.00001;
            tv_lon.setText(FormatDigitalUtil.formatDigital(adjustLon, 7));
            if (null != iFlightView) {
                iFlightView.adjustLonlat(adjustLat,adjustLon, flightNum, OpreatType.ADJUSTPOINT);
            }
        }
    }
}
