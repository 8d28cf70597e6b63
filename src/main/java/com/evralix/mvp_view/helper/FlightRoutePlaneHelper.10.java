package com.evralix.mvp_view.helper;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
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
import com.evralix.routeplanning.EnumRoutePlanningErrStatus;
import com.evralix.routeplanning.EnumRoutePlanningRunningStatus;
import com.evralix.routeplanning.EnumRoutePlanningTaskStatus;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog2File;
import com.evralix.views.DragListview.DragAdapter;
import com.evralix.views.LatLonAdjustView;
import java.util.ArrayList;
import java.util.List;

public class FlightRoutePlaneHelper implements FlightTaskAdapter.OnFlightSetClickListener,View.OnClickListener,
        FlightPointSetAdapter.SetPointClickListener , LatLonAdjustView.OrientationViewClick,
        FlightPointActionAdapter.ActionItemListener,DragAdapter.ActionItemListener, AdapterView.OnItemClickListener,
        OnRoutePlanListener
{
    private ZorroRealControlActivity activity;
    private IFlightView iFlightView;
    private Handler handler;
    private ListView dr_listview;
    private int speed,cloundAngle;
    private ScrollView sl_common_set_layout;
    private LinearLayout ll_progress_seek,ll_point_type,ll_map_point_layout,ll_complete_progress;
    private RelativeLayout rl_task_list,rl_flight_lost_behind,rl_point_set_title,
            rl_bottom_adjust,rl_flight_complete_behind,rl_flight_point_action;
    private TextView tv_type_select,tv_comment_set_clound_angle,tv_flight_point_set_clound_angle,tv_height_current_set,
                     tv_proges_current_set,tv_angle_current_set,tv_type_select_lost,tv_send_status,
                     tv_comment_set_height,tv_comment_set_speed,tv_flight_point_set_height,tv_flight_point_set_speed,
                     tv_flight_area_title,tv_flight_area,tv_speed_current_set,tv_try_again,
                     tv_flight_complete_progress_2d_3d,tv_flight_line_direction_start,
                     tv_flight_point_set,tv_comment_set;
    private EditText tv_title,tv_lon,tv_lat;
    private ImageView iv_record_position,iv_send_wait,iv_send_status, iv_flight_name_edit,iv_flight_point_delete;
    private SeekBar sb_set_clound_angle, sb_set_speed,sb_set_height,sb_set_complete_progress,
                    sb_set_flight_complete_progress_2d_3d,sb_set_flight_fly_direction_overlap_percent,
                    sb_set_flight_side_direction_overlap_percent,sb_set_flight_fly_direction_start_percent;
    private int index,prePosition,endOrder,retureHome,
               flightFlyAngleStartPercent,flightSideDirectionOverlapPercent,
               flightFlyDirectionOverlapPercent,startDirection;
    //飞行任务列表
    private FlightTaskAdapter flightTaskAdapter;
    private List<RoutePlanBean> routePlanBeanList;
    private RoutePlanBean routePlanBean;
    private RoutePlanBean.TaskBean taskBean;
    private RoutePlanBean.WayPointBean wayPointBean;
    private RoutePlanBean.ProjectBean projectBean;
    private RoutePlanBean.WaypointsBean waypointsBean;
    private RoutePlanBean.commonValueBean commonValueBean;

    private List<RoutePlanBean.PlacemarkBean> placemarkBeans;
    private int height,flightNum;
    private double adjustLat,adjustLon;
    private RoutePlaneType routePlaneType;

    private FlightPointSetAdapter flightPointSetAdapter;
    private String path;

    private FlightPointActionAdapter flightPointActionAdapter;
    private List<AutoMapPoint> autoMapPoints;
    private AutoMapCteater autoMapCteater;
    //用来标记是否是左右菜单在工作
    private boolean isMenuOpen;
    private boolean sendSuccess;

    /**
     * Rebuilds autoMapPoints from the stored range string, read as alternating lon,lat values:
     * "113.1,22.5,113.2,22.6" gives two points. Returns early when no range is stored, leaving the
     * previous list untouched.
     */
    private void DrawMapFromPoint() {
        if (projectBean.getOldRangeArea()==null){
            return;
        }
        // Each even index starts a new point with its longitude; the following odd index fills the
        // latitude and appends that point. A value that fails the numeric check is skipped without
        // shifting the parity, so later pairs can come out with lon and lat swapped.
        String[] split = projectBean.getOldRangeArea().split(",");
        AutoMapPoint autoMapPoint = null;
        if (autoMapPoints == null){
            autoMapPoints = new ArrayList<>();
        }else {
            autoMapPoints.clear();
        }
        for (int i = 0; i<split.length;i++){
            if (!RonStringUtils.isDoubleOrFloat(split[i+0])){
                RonLog.LogE("读取文件的数据==>对象的时候发生错误");
                continue;
            }else {
                // An empty field stops the parse, keeping only the points already appended.
                if (split[i].equals("")){
                    return;
                }
                if (i % 2 ==0){
                    autoMapPoint = new AutoMapPoint();
                    autoMapPoint.lon = Double.parseDouble(split[i]);

                }else {
                    // Relies on an even-index value having run first, so that autoMapPoint is not
                    // null here.
                    autoMapPoint.lat = Double.parseDouble(split[i]);
                    autoMapPoints.add(autoMapPoint);
                }
            }
        }
    }

    /**
     * 获取 二维 三维 点
     */
    private void getFlightPointFormLib(boolean useCurrentValue, final boolean isReadTask){
        //防止出现空指针
        if (projectBean == null){
            // Each guard exits silently, so no route is generated until both the project and its
            // range points are loaded.
            return;
        }
        if (projectBean.getOldRangeArea()==null || projectBean.getOldRangeArea().split(",")==null){
            return;
        }
        if (autoMapPoints == null){
            return;
        }
        // The generator takes an array, so the list is copied into an array of the same size.
        AutoMapPoint[] mapPoints = new AutoMapPoint[autoMapPoints.size()];
        autoMapPoints.toArray(mapPoints);
        // With useCurrentValue the values come from the current editing state (fields and the
        // global gimbal type); otherwise they come from the saved project. Camera and start
        // direction are narrowed to byte.
        if (routePlaneType == RoutePlaneType.FLIGHT_SIDE){
            //创建二维点
            autoMapCteater.createMapPoints2D_(mapPoints,useCurrentValue?height:projectBean.getRefHeight(), (byte) (useCurrentValue? GlobalVariable.gimbalType.getKey(): projectBean.getCamera()),
                    useCurrentValue?flightSideDirectionOverlapPercent:projectBean.getSidelap(), useCurrentValue?flightFlyDirectionOverlapPercent:projectBean.getOverlap(), (byte) (useCurrentValue?startDirection: projectBean.getStartDirection()),
                    useCurrentValue?flightFlyAngleStartPercent:projectBean.getFlyAngle(), 0,new OnCreateAutoMapCB() {
                        @Override
                        public void onResultCB_(int resultCode, double[] arrlon, double[] arrlat, double[] arrheight) {
                            // Nonzero result codes and null arrays are dropped without notifying
                            // the UI.
                            if (resultCode==0){
                                if (arrlon == null || arrlat ==null || arrheight==null){
                                    return;
                                }
                                // Routes with more than 1600 generated points are not drawn;
                                // message 18 is posted to the handler instead.
                                if (arrheight.length > 1600) {
                                    handler.sendEmptyMessage(18);
                                    return;
                                }
                                AutoMapPoint[] lon = autoMapCteater.doubleArr2AutoMapPointArr(arrlon);
                                AutoMapPoint[] lat = autoMapCteater.doubleArr2AutoMapPointArr(arrlat);
                                AutoMapPoint[] height = autoMapCteater.doubleArr2AutoMapPointArr(arrheight);
                                drawOnMap(resultCode,lon,lat,height,isReadTask);
                            }
                        }
                    });
        }else if (routePlaneType==RoutePlaneType.FLIGHT_CUBE){
            //创建三维点
            autoMapCteater.createMapPoints3D_(mapPoints,useCurrentValue?height:projectBean.getRefHeight(),(byte) (useCurrentValue?GlobalVariable.gimbalType.getKey():projectBean.getCamera()),
                    useCurrentValue?flightSideDirectionOverlapPercent:projectBean.getSidelap(), useCurrentValue?flightFlyDirectionOverlapPercent:projectBean.getOverlap(), (byte)( useCurrentValue?startDirection:projectBean.getStartDirection()),
                    useCurrentValue?flightFlyAngleStartPercent:projectBean.getFlyAngle(), 0,new OnCreateAutoMapCB() {
                        @Override
                        public void onResultCB_(int resultCode, double[] arrlon, double[] arrlat, double[] arrheight) {
                            // Same handling as the 2D callback: success only, all three arrays
                            // present, at most 1600 points.
                            if (resultCode==0){
                                if (arrlon == null || arrlat ==null || arrheight==null){
                                    return;
                                }
                                if (arrheight.length>1600){
                                    handler.sendEmptyMessage(18);
                                    return;
                                }
                                AutoMapPoint[] lon = autoMapCteater.doubleArr2AutoMapPointArr(arrlon);
                                AutoMapPoint[] lat = autoMapCteater.doubleArr2AutoMapPointArr(arrlat);
                                AutoMapPoint[] height = autoMapCteater.doubleArr2AutoMapPointArr(arrheight);
                                drawOnMap(resultCode,lon,lat,height,isReadTask);
                            }
                        }
                    });
        }
    }




    //    根据标识 选择菜单层显示
    @Override
    public void selectTime(TextView tv, int type) {
        setListPop(tv,type);
    }

    /**
     * 显示数据到界面
     * @param heighProgress
     * @param heighValue
     * @param speedProgress
     * @param speedValue
     * @param angleProgress
     * @param angleValue
     */
    private void recoverUIset(int heighProgress, int heighValue, int speedProgress, int speedValue, int angleProgress, int angleValue) {
        //先恢复进度值 在显示变量值
        path = projectBean.getPath();
        // Progress is set before the value text. Height progress is the height divided by 10 and
        // speed progress is the speed times 10, so 120 m gives 12 and 5 m/s gives 50.
        sb_set_height.setProgress(heighProgress);
        tv_height_current_set.setText(heighValue+"m");
        sb_set_speed.setProgress(speedProgress);
        tv_speed_current_set.setText(speedValue+"m/s");
        this.cloundAngle = angleValue;
        sb_set_clound_angle.setProgress(angleProgress);
        tv_angle_current_set.setText(angleValue+"°");
        //结束行为
        endOrder = projectBean.getEndOrder();
        // End order 0, 1 and 2 map to stop, land and return; other values leave the previous label
        // in place.
        switch (projectBean.getEndOrder()){
            case 0:
                tv_type_select.setText(activity.getString(R.string.flight_type_stop));
                break;
            case 1:
                tv_type_select.setText(activity.getString(R.string.flight_type_land));
                break;
            case 2:
                tv_type_select.setText(activity.getString(R.string.flight_type_return));
                break;
            default:
                break;
        }
        //失联行为
        retureHome = projectBean.getReturnHome();
        // Lost-link behaviour: 0 continues the task; any other value shows return.
        tv_type_select_lost.setText(activity.getString(projectBean.getReturnHome()==0?R.string.flight_task_continue:R.string.flight_type_return));

        //显示 完成进度变量
        if (routePlaneType==RoutePlaneType.FLIGHT_LINE){
            // Plan percent is truncated to int, so 37.9 shows as 37%.
            sb_set_complete_progress.setProgress((int)taskBean.getPlanPct());
            tv_proges_current_set.setText((int)taskBean.getPlanPct()+"%");
        }else {
            sb_set_flight_complete_progress_2d_3d.setProgress((int)taskBean.getPlanPct());
            tv_flight_complete_progress_2d_3d.setText((int)taskBean.getPlanPct()+"%");
            flightFlyDirectionOverlapPercent = projectBean.getOverlap();
            sb_set_flight_fly_direction_overlap_percent.setProgress(projectBean.getOverlap());
            flightSideDirectionOverlapPercent = projectBean.getSidelap();
            sb_set_flight_side_direction_overlap_percent.setProgress(projectBean.getSidelap());
            flightFlyAngleStartPercent = projectBean.getFlyAngle();
            sb_set_flight_fly_direction_start_percent.setProgress(projectBean.getFlyAngle());
            startDirection = projectBean.getStartDirection();
            String[] strings = activity.getResources().getStringArray(R.array.array_flight_line_direction_start);
            // The start direction indexes the string array directly and must lie inside the
            // array's bounds.
            tv_flight_line_direction_start.setText(strings[projectBean.getStartDirection()]);
        }

    }


    /**
     * 点击列表获取飞行航线 任务内容
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List clicks are ignored while a side menu is open.
        if (isMenuOpen){
            return;
        }
        // Selecting a different row loads its beans and caches height, speed and gimbal angle.
        // Gimbal angle is stored negated, so a stored -30 becomes 30.
        if (position!=prePosition){
            flightTaskAdapter.setSelect(position);
            routePlanBean = routePlanBeanList.get(position);
            taskBean = routePlanBean.getTask();
            wayPointBean = routePlanBean.getWayPoint();
            projectBean = routePlanBean.getProject();
            waypointsBean = wayPointBean.getWaypointsBean();
            commonValueBean = wayPointBean.getCommonValue();
            placemarkBeans = waypointsBean.getPlacemark();
            //保存高度速度 并显示
            if (routePlaneType==RoutePlaneType.FLIGHT_LINE){
                height = routePlanBean.getWayPoint().getCommonValue().getHeigtV();
                speed = routePlanBean.getWayPoint().getCommonValue().getSpeedV();
                cloundAngle = - routePlanBean.getWayPoint().getCommonValue().getGimbalAngleV();
            }else {
                height = projectBean.getRefHeight();
                // Speed and angle come from the first placemark; with no placemarks the values
                // from the previous selection stay.
                if (placemarkBeans.size()>0 && placemarkBeans.get(0)!=null){
                    speed = placemarkBeans.get(0).getSpeed();
                    cloundAngle = -placemarkBeans.get(0).getGimbalAngle();
                }
            }

            //如果是添加点位 就显示记录位置
            if (projectBean.getAddPointType()==0){
                iv_record_position.setVisibility(View.VISIBLE);
            }else {
                iv_record_position.setVisibility(View.GONE);
            }
        }
        //设置背景和图像显示
        if (position == prePosition){
            iv_flight_point_delete.setEnabled(true);
            iFlightView.mapClick(true);
            //显示列表之后 在显示其他的ui
            if (routePlaneType==RoutePlaneType.FLIGHT_LINE){
                rl_task_list.setVisibility(View.GONE);
                //显示地图点位 和飞行地图点位设置
                ll_map_point_layout.setVisibility(View.VISIBLE);
                //隐藏菜单列表 点位添加
                ll_point_type.setVisibility(View.GONE);
                dr_listview.setVisibility(View.GONE);
                sl_common_set_layout.setVisibility(View.VISIBLE);
                //隐藏固定的点设置
                rl_point_set_title.setVisibility(View.GONE);
                //隐藏点位飞行高度 和 速度
                tv_comment_set_height.setVisibility(View.GONE);
                tv_flight_point_set_height.setVisibility(View.GONE);
                tv_comment_set_speed.setVisibility(View.GONE);
                tv_flight_point_set_speed.setVisibility(View.GONE);
                //隐藏云台俯仰角
                tv_comment_set_clound_angle.setVisibility(View.GONE);
                tv_flight_point_set_clound_angle.setVisibility(View.GONE);
                //隐藏底部调整
                rl_bottom_adjust.setVisibility(View.GONE);
                //完成动作显示出来
                rl_flight_complete_behind.setVisibility(View.VISIBLE);
                rl_flight_lost_behind.setVisibility(View.VISIBLE);
                tv_title.setInputType(InputType.TYPE_CLASS_TEXT);
                //设置点位设置和 固定点设置点击效果
                tv_comment_set.setSelected(true);
                tv_flight_point_set.setSelected(false);
                tv_comment_set.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
                tv_flight_point_set.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
                tv_comment_set.setText(activity.getString(R.string.flight_common_set));
                tv_flight_point_set.setText(activity.getString(R.string.flight_point_set));
                //显示左上角标题
                tv_title.setText(projectBean.getProjectName());
                //隐藏区域面积
                tv_flight_area_title.setVisibility(View.GONE);
                tv_flight_area.setVisibility(View.GONE);
                ll_complete_progress.setVisibility(View.VISIBLE);
                //显示完成进度
                ll_progress_seek.setVisibility(View.VISIBLE);
                //隐藏底部位置调整
                rl_bottom_adjust.setVisibility(View.GONE);
                //隐藏航点动作
                rl_flight_point_action.setVisibility(View.GONE);
                // For line routes the UI is restored from the common values. For area routes it is
                // restored from the project height and the first placemark.
                recoverUIset(routePlanBean.getWayPoint().getCommonValue().getHeigtV()/10,
                        routePlanBean.getWayPoint().getCommonValue().getHeigtV(),
                        routePlanBean.getWayPoint().getCommonValue().getSpeedV()*10,
                        routePlanBean.getWayPoint().getCommonValue().getSpeedV(),
                        getProgressAngle(-routePlanBean.getWayPoint().getCommonValue().getGimbalAngleV()),-routePlanBean.getWayPoint().getCommonValue().getGimbalAngleV());
                setCommLayout(0);
            }else {
                setCommLayout(90);
                FlightSideUI();
                // With no first placemark the area editor stays open but shows a read error and
                // does not restore the values.
                if (placemarkBeans.size()==0 || placemarkBeans.get(0)==null){
                    ToastFactory.toastShort(activity,activity.getString(R.string.flight_read_task_erro));
                    return;
                }
                recoverUIset(projectBean.getRefHeight()/10,
                             projectBean.getRefHeight(),
                             placemarkBeans.get(0).getSpeed()*10,
                             placemarkBeans.get(0).getSpeed(),
                             getProgressAngle(-placemarkBeans.get(0).getGimbalAngle()),-placemarkBeans.get(0).getGimbalAngle());
            }
//            显示修改名称按钮
            iv_flight_name_edit.setVisibility(View.VISIBLE);
            // Returns before the map is redrawn, so opening the editor keeps the map drawn by the
            // first click.
            prePosition = position;
            return;
        }
        // Marks this row as selected so the next click on it opens the editor.
        prePosition = position;
        if (iFlightView!=null){
            iFlightView.clearMap();
        }
        //显示地图 航点 根据名称 航点个数 读取出相对应的文件 显示在地图上
        if (routePlaneType==RoutePlaneType.FLIGHT_LINE){
            for (int i = 0; i < placemarkBeans.size(); i++) {
                // Coordinates are stored as "lon,lat". The first field is placed in latTemp and
                // the second in lonTemp, and readTask receives (lonTemp, latTemp) in that order.
                String tLon = placemarkBeans.get(i).getCoordinates().split(",")[0];
                String tLat = placemarkBeans.get(i).getCoordinates().split(",")[1];
                double lonTemp = Double.parseDouble(tLat);
                double latTemp = Double.parseDouble(tLon);
                if (iFlightView!=null){
                    iFlightView.readTask(lonTemp,latTemp,OpreatType.READPOINT);
                    iFlightView.setflyProgress((int)taskBean.getPlanPct(),routePlaneType);
                }
            }
        }else if (routePlaneType==RoutePlaneType.FLIGHT_SIDE||routePlaneType==RoutePlaneType.FLIGHT_CUBE){
            //创建二维点 点位
            DrawMapFromPoint();
            getFlightPointFormLib(false,true);
        }
    }


//      右键点击 经度调整
    @Override
    public void rightClcik() {
        // Does nothing until a point has been chosen and its longitude field filled.
        if (tv_lon.getText().toString().equals("")){
            return;
        }
        // Each click moves the longitude by 0.00001 degrees; the display uses 7 decimals.
        adjustLon = adjustLon + 0.00001;
        tv_lon.setText(FormatDigitalUtil.formatDigital(adjustLon,7));
        if (iFlightView!=null){
            iFlightView.adjustLonlat(adjustLat,adjustLon,flightNum,OpreatType.ADJUSTPOINT);
        }
    }

    /**
     * 删除操作
     * @param position
     */
    @Override
    public void delete(int position) {
        // Removes an action from the placemark currently selected by index and refreshes the list.
        // position must be within the sub-action list.
        List<RoutePlanBean.subActionBean> subAction = placemarkBeans.get(index).getActionsbean().getSubAction();
        subAction.remove(position);
        flightPointActionAdapter.setData(subAction);
    }


    /**
     * 清空点位数据
     */
    public void deleteItemZero() {
        // Clears the point list and the coordinate fields; the underlying placemark data is left
        // unchanged.
        flightPointSetAdapter.setdata(null);
        tv_lat.setText("");
        tv_lon.setText("");
    }

    public void resetProgress() {
        if (routePlaneType==RoutePlaneType.FLIGHT_LINE){
            sb_set_complete_progress.setProgress(0);
            tv_proges_current_set.setText(0+"%");
        }else {
            sb_set_flight_complete_progress_2d_3d.setProgress(0);
            tv_flight_complete_progress_2d_3d.setText(0+"%");
        }
    }

    @Override
    public void sendRoutePlane2DroneSuccess(boolean isSuccess) {
        if (isSuccess){
            GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.route_upload_success));
            iv_send_wait.clearAnimation();
            iv_send_wait.setVisibility(View.GONE);
            iv_send_status.setImageResource(R.drawable.flight_correct_status);
            tv_send_status.setText(activity.getString(R.string.flight_data_send_complete));
            tv_send_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
        }else {

            sendFalie();
        }
        // The flag is recorded after the UI update, for both success and failure.
        sendSuccess=isSuccess;
    }

    private void sendFalie(){
        GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.route_upload_faile));
        iv_send_wait.clearAnimation();
        iv_send_wait.setVisibility(View.GONE);
        iv_send_status.setImageResource(R.drawable.flight_error_status);
        tv_send_status.setText(activity.getString(R.string.flight_data_send_error));
        tv_send_status.setTextColor(Color.RED);
        tv_try_again.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnRoutePlanningExit(EnumRoutePlanningErrStatus status) {
        // All error statuses are posted to the handler as message 7 with localized text;
        // RoutePlanningPerform posts message 3. Other statuses are ignored.
        switch (status){
            case createRoutePlanningFail://错误信息：创建航线失败
                handler.obtainMessage(7,activity.getString(R.string.flight_error_creat_faile)).sendToTarget();
                break;
            case sendRoutePlanning2DroneFail://错误信息：发送航线到飞机失败
                handler.obtainMessage(7,activity.getString(R.string.flight_error_send_faile)).sendToTarget();
                break;
            case RoutePlanningPerform:
                handler.sendEmptyMessage(3);
                break;
            case ConnDroneErr://无人机没有连接
                handler.obtainMessage(7,activity.getString(R.string.flight_error_connect_faile)).sendToTarget();
                break;
            case RoutePlanningNotExit://航线文件不存在
                handler.obtainMessage(7,activity.getString(R.string.flight_error_file_not_exit)).sendToTarget();
                break;
            case DroneExecuteFail:
                handler.obtainMessage(7,activity.getString(R.string.flight_error_execute_faile)).sendToTarget();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRoutePlanningRunningStatus(EnumRoutePlanningRunningStatus status, short num, EnumRoutePlanningTaskStatus taskStatus) {
        YhLog2File.getSingle().saveData("num="+num);
        // The handler receives the waypoint number as arg1 and the running status as obj, so the
        // UI thread applies them.
        handler.obtainMessage(8,num,0,status).sendToTarget();
    }

    @Override
    public void progressOfSendRoutePlanning2Drone(float v) {

    }

    @Override
    public void createRoutePlanSuccess(boolean b, String s) {

    }

    @Override
    public void beginCreateRoutePlan() {

    }

    @Override
    public void beginSendRoutePlan2Drone() {

    }

    @Override
    public void onMsgLog(String s) {

    }

}
