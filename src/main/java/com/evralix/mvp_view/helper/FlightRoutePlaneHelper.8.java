package com.evralix.mvp_view.helper;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.amap.api.maps.model.LatLng;
import com.evralix._enum.RoutePlaneType;
import com.evralix.config.GduConfig;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.adapter.FlightPointActionAdapter;
import com.evralix.mvp_view.adapter.FlightPointSetAdapter;
import com.evralix.mvp_view.adapter.FlightTaskAdapter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.routeplanning.EnumPointAction;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.routeplanning.RoutePlanManager;
import com.evralix.util.RonStringUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToastFactory;
import com.evralix.util.ViewUtils;
import com.evralix.util.logs.YhLog;
import com.evralix.views.DragListview.DragAdapter;
import com.evralix.views.LatLonAdjustView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FlightRoutePlaneHelper implements FlightTaskAdapter.OnFlightSetClickListener,
    View.OnClickListener,FlightPointSetAdapter.SetPointClickListener, LatLonAdjustView.OrientationViewClick,
    FlightPointActionAdapter.ActionItemListener,
    DragAdapter.ActionItemListener, AdapterView.OnItemClickListener, OnRoutePlanListener{
  private int index;
  /**当前云台角度**/
  private int cloundAngle;
  /**当前速度*/
  private int speed;
  /**当前高度*/
  private int height;
  /**飞行航线中的航向重叠率*/
  private int flightFlyDirectionOverlapPercent;
  /**飞行航线中的侧向重叠率*/
  private int flightSideDirectionOverlapPercent;
  /**飞行区域的角度*/
  private int flightFlyAngleStartPercent;
  /**当前航线的模式**/
  private RoutePlaneType routePlaneType;
  private List<RoutePlanBean.PlacemarkBean> placemarkBeans;
  private ImageView iv_show_window;
  private SeekBar sb_set_clound_angle,sb_set_speed,sb_set_height;
  private TextView  tv_angle_current_set,tv_speed_current_set,tv_height_current_set;
  private TextView tv_flight_action_title,tv_flight_point_action;
  private TextView tv_flight_area,tv_flight_area_title,tv_flight_line_distance;
  private ScrollView sl_common_set_layout;
  private TextView tv_flight_point_set,tv_comment_set;
  private EditText tv_title;
  private LinearLayout ll_left_menu,ll_point_type,ll_progress_seek,ll_complete_progress;
  private RelativeLayout rl_task_list,rl_right_set_window,rl_flight_point_action,rl_bottom_adjust;




  private ListView dr_listview;

  /**手机的当前位置**/
  private LatLng currentPhonePosition;
  private RoutePlanBean.ProjectBean projectBean;
  private RoutePlanBean.TaskBean taskBean;
  private RoutePlanBean.WaypointsBean waypointsBean;
  private RoutePlanBean.WayPointBean wayPointBean;
  private RoutePlanBean routePlanBean;


  /**航线保存的路径**/
  private String path;
  private RoutePlanManager routePlanManager;
  private ZorroRealControlActivity activity;
  private Handler handler;
  /**获取通用飞行参数**/
  private RoutePlanBean.commonValueBean commonValueBean;
  private ImageView iv_record_position,iv_send_wait;
  private Timer timer;
  private LinearLayout ll_map_point_layout,ll_fly_status_checkout_layout;
  private Animation rotate;
  private int startDirection;//起始航向


  /**2d3d减少或者增加云台角度**/
  void click2d3dAngle(boolean isAdd){
    if(!isAdd&&cloundAngle<30){
      cloundAngle++;
    }else if (isAdd&&cloundAngle>-120){
      cloundAngle--;
    }else {
      return;
    }
    for (int i = 0; i < placemarkBeans.size(); i++) {
      placemarkBeans.get(i).setGimbalAngle(cloundAngle);
    }
    // Maps 30..-120 to slider 0..100. For example, an angle of -45 gives (30+45)*100/150 = 50.
    sb_set_clound_angle.setProgress((int)StringUtils.BigDecimal((30-cloundAngle)*100/150f,0));
    tv_angle_current_set.setText(-cloundAngle+"°");
  }

  /**
   * Speed stays in [3, 10] m/s. At either limit the call returns without touching waypoints or the
   * UI.
   */
  private void click2d3dSpeed(boolean isAdd) {
    if(isAdd&&speed<10){
      speed++;
    }else if (!isAdd&&speed>3){
      speed--;
    }else {
      return;
    }
    for (int i = 0; i < placemarkBeans.size(); i++) {
      placemarkBeans.get(i).setSpeed(speed);
    }
    // Maps 3..10 m/s to slider 0..100. For example, 6 m/s gives 3*100/7 ≈ 43.
    sb_set_speed.setProgress((int)StringUtils.BigDecimal((speed-3)*100/7f,0));
    tv_speed_current_set.setText(speed+"m/s");

  }

  /**
   * Height stays in [0, 1000] m. The slider shows height/10, so 1000 m is 100.
   */
  private void clickHeight2d3d(boolean isAdd) {
    if(isAdd&&height<1000){
      height +=1;
    }else if(!isAdd&&height>0){
      height -=1;

    }else {
      return;
    }
    projectBean.setRefHeight(this.height);
    for (int i = 0; i < placemarkBeans.size(); i++) {
      // Each coordinate string is "lon,lat,alt"; only the altitude is replaced. A string with
      // fewer than two commas throws.
      placemarkBeans.get(i).setCoordinates(placemarkBeans.get(i).getCoordinates().split(",")[0]+","+placemarkBeans.get(i).getCoordinates().split(",")[1]+","+height);
    }
    sb_set_height.setProgress((int)StringUtils.BigDecimal(height*1.0/10,0));
    tv_height_current_set.setText(this.height+"m");
    // Refreshes the waypoint data after the reference height changes.
    getFlightPointFormLib(true,false);

  }

  /**2d3d减少或者增加云台角度（通用设置）**/
  private void commonCLickAngle(boolean isAdd) {
    if(!isAdd&&cloundAngle<30){
      cloundAngle++;
    }else if (isAdd&&cloundAngle>-120){
      cloundAngle--;
    }else {
      return;
    }
    commonValueBean.setGimbalAngleV(cloundAngle);
    for (int i = 0; i < placemarkBeans.size(); i++) {
      if (placemarkBeans.get(i).getCommon().getUiGimbalAngle() == 0) {
        placemarkBeans.get(i).setGimbalAngle(cloundAngle);
      }
    }
    YhLog.LogE("cloundAngle=" + cloundAngle);
    YhLog.LogE("i=" + (int)StringUtils.BigDecimal((30-cloundAngle)*100/150f,0));
    sb_set_clound_angle.setProgress((int)StringUtils.BigDecimal((30-cloundAngle)*100/150f,0));
    tv_angle_current_set.setText(-cloundAngle+"°");
  }



  /**修改速度（通用设置）**/
  private void commonClickSpeed(boolean isAdd) {
    if(isAdd&&speed<10) {
      speed += 1;
    }else if(!isAdd&&speed>3){
      speed--;
    }else {
      return;
    }
    commonValueBean.setSpeedV(speed);
    for (int i = 0; i < placemarkBeans.size(); i++) {
      if(placemarkBeans.get(i).getCommon().getUiSpeed()==0) {
        placemarkBeans.get(i).setSpeed(speed);
      }
    }
    sb_set_speed.setProgress((int) StringUtils.BigDecimal((speed - 3) * 100 / 7f, 0));
    tv_speed_current_set.setText(speed + "m/s");
  }
  /**修改通用高度*/
  private void commonClickHeight(boolean isAdd) {
      if(isAdd&&height<1000) {
        height+=1;
      }else if(!isAdd&&height>0){
        height-=1;
      }else {
        return;
      }
    commonValueBean.setHeigtV(height);
    for (int i = 0; i < placemarkBeans.size(); i++) {
      if(placemarkBeans.get(i).getCommon().getUiHeight()==0) {
        placemarkBeans.get(i).setCoordinates(placemarkBeans.get(i).getCoordinates().split(",")[0]+","+placemarkBeans.get(i).getCoordinates().split(",")[1]+","+height);
      }
    }
    sb_set_height.setProgress((int)StringUtils.BigDecimal(height*1.0/10,0));
    tv_height_current_set.setText(this.height+"m");
  }
  /**修改角度**/
  private void clickAddReduceAngle(boolean isAdd) {
    if(!isAdd&&cloundAngle<30){
      cloundAngle++;
    }else if (isAdd&&cloundAngle>-120){
      cloundAngle--;
    }else {
      return;
    }
    placemarkBeans.get(index).setGimbalAngle(cloundAngle);
    placemarkBeans.get(index).getCommon().setUiGimbalAngle(1);

    sb_set_clound_angle.setProgress((int)StringUtils.BigDecimal((30-cloundAngle)*100/150f,0));
    tv_angle_current_set.setText(-this.cloundAngle+"°");

  }


  /**修改速度**/
  private void clickAddReduceSpeed(boolean isAdd) {
    if(isAdd&&speed<10){
      speed+=1;
    }else if(!isAdd&&speed>3){
      speed-=1;
    }else {
      return;
    }
    placemarkBeans.get(index).setSpeed(speed);
    placemarkBeans.get(index).getCommon().setUiSpeed(1);
    sb_set_speed.setProgress((int)StringUtils.BigDecimal((speed-3)*100/7f,0));
    tv_speed_current_set.setText(speed+"m/s");
  }
  /**修改高度**/
  private void clickAddReduceHeight(boolean isAdd) {
    if(isAdd&&height<1000){
      height +=1;

    }else if (!isAdd&&height>0){
      height -=1;

    }else {
      return;
    }
    String a[]= placemarkBeans.get(index).getCoordinates().split(",");
    placemarkBeans.get(index).setCoordinates(a[0]+","+a[1]+","+height);
    placemarkBeans.get(index).getCommon().setUiHeight(1);
    sb_set_height.setProgress((int)StringUtils.BigDecimal(height*1.0/10,0));
    tv_height_current_set.setText(this.height+"m");

  }

  /**
   * Validates before saving. Area modes need at least 6 comma-separated values in the old range
   * area, which is three points if each point is a lon,lat pair. Line mode needs at least two
   * waypoints and no action conflicts.
   */
  private void saveCheckConflight() {
    switch (routePlaneType){
      case FLIGHT_SIDE:
      case FLIGHT_CUBE:
        if(projectBean==null){
          return;
        }
        if(projectBean.getOldRangeArea()==null||projectBean.getOldRangeArea().split(",").length<6){
          GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_can_not_save));
          return;
        }
        // Takes the number before "m²" in the area label. Non-numeric text is stored as 0.
        String s = tv_flight_area.getText().toString().split("m²")[0];
        int s1 = 0;
        if(RonStringUtils.isNumeric(s))
        s1 = Integer.parseInt(s);
        projectBean.setOldArea(s1);
        break;
      case FLIGHT_LINE:
        if(placemarkBeans==null){
          return;
        }
        if(placemarkBeans.size()<2){
          GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_can_not_save));
          return;
        }
          if(judgeIsConnflight()){
            return;
          }

        break;
      default:
        break;
    }

  }

  private void hideWindow(int showVisible, int goneVisible) {
    iv_show_window.setVisibility(showVisible);
    ll_left_menu.setVisibility(goneVisible);
    rl_right_set_window.setVisibility(goneVisible);
    iv_record_position.setVisibility(goneVisible);
  }

  /**进入航点页面*/
  private void selectPointUISet() {
    ll_map_point_layout.setVisibility(View.VISIBLE);
    ll_point_type.setVisibility(View.GONE);
    dr_listview.setVisibility(View.GONE);
    sl_common_set_layout.setVisibility(View.VISIBLE);
    tv_flight_area_title.setVisibility(View.GONE);
    tv_flight_area.setVisibility(View.GONE);
    tv_comment_set.setText(activity.getString(R.string.flight_common_set));
    tv_flight_point_set.setText(activity.getString(R.string.flight_point_set));
    ll_complete_progress.setVisibility(View.VISIBLE);
    ll_progress_seek.setVisibility(View.VISIBLE);
    rl_bottom_adjust.setVisibility(View.GONE);
    rl_flight_point_action.setVisibility(View.GONE);
    setCommLayout(0);
    flightCommonSet();

  }

  /**飞行航线中检测参数以及启航飞行*/
  private void checkoutStatus() {
    startAnimation();
    timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Runs on the timer thread, so UI work is posted as message 16 and the derived values go
        // as message 17 with distance in arg1 and height in arg2.
        handler.sendEmptyMessage(16);
        int distance = 0;
        int height = 0;
        // Reads the distance label such as "1234m": text before the first "m" is parsed, and an
        // empty label gives 0. Non-numeric text throws on the timer thread.
        distance = tv_flight_line_distance.getText().toString().trim() == null || tv_flight_line_distance.getText().toString().trim().equals("") ? 0 : Integer.parseInt(tv_flight_line_distance.getText().toString().trim().split("m")[0]);
        // Line routes report the highest waypoint altitude, the third coordinate field. Other
        // modes report the shared height field.
        if(routePlaneType== RoutePlaneType.FLIGHT_LINE){
          for (int i = 0; i < placemarkBeans.size(); i++) {
            int a=Integer.parseInt(placemarkBeans.get(i).getCoordinates().split(",")[2]);
            height=height<a?a:height;
          }
        }else {
          height = FlightRoutePlaneHelper.this.height;
        }
        handler.obtainMessage(17, distance, height).sendToTarget();
      }
    }, 100, 3000);
    creatXmlStartFly(true);
  }


  /**
   *  开启动画
   */
  private void startAnimation() {
    ll_fly_status_checkout_layout.setVisibility(View.VISIBLE);
    iv_send_wait.setVisibility(View.VISIBLE);
    if(rotate!=null){
      iv_send_wait.startAnimation(rotate);
    }else {
      iv_send_wait.setAnimation(rotate);
      iv_send_wait.startAnimation(rotate);
    }
  }

  /**
   * Coordinates are stored longitude first, but LatLng takes latitude first, so the order is
   * swapped here.
   */
  private LatLng getLat(int a) {
    double b = Double.parseDouble(placemarkBeans.get(a).getCoordinates().split(",")[0]);
    double c = Double.parseDouble(placemarkBeans.get(a).getCoordinates().split(",")[1]);
    LatLng latLng = new LatLng(c, b);
    return latLng;
  }


  public void setCurrentPhonePosition(LatLng currentPhonePosition) {
    this.currentPhonePosition = currentPhonePosition;

  }

  /**参数保存并且开启飞行*/
  private void creatXmlStartFly(boolean isCreatXml) {
    if (null == projectBean) {
      return;
    }
     if(tv_title.getText().toString().trim() !=null){
       tv_title.setText(tv_title.getText().toString());
       if(tv_title.getText().toString().trim() ==null){
         projectBean.setProjectName(activity.getString(R.string.flight_task_name1));
       }else {
         projectBean.setProjectName(tv_title.getText().toString().trim());
       }
     }

    // A missing path is set to the current time string so the saved file gets a name.
    if (null==projectBean.getPath()||projectBean.getPath().equals("")) {
      projectBean.setPath(TimeUtil.getCurrentTimeStr());
    }
    for (int i = 0; i < placemarkBeans.size(); i++) {
      // actionCount must match the sub-action list before the beans are written.
      placemarkBeans.get(i).setActionCount(placemarkBeans.get(i).getActionsbean().getSubAction().size());
    }
    projectBean.setRefHeight(height);
    projectBean.setOverlap(flightFlyDirectionOverlapPercent);
    projectBean.setSidelap(flightSideDirectionOverlapPercent);
    projectBean.setAirNums(placemarkBeans.size());
    projectBean.setFlyAngle(flightFlyAngleStartPercent);
    projectBean.setStartDirection(startDirection);
    waypointsBean.setPlacemark(placemarkBeans);
    wayPointBean.setWaypointsBean(waypointsBean);
    wayPointBean.setCommonValue(commonValueBean);
    routePlanBean.setProject(projectBean);
    routePlanBean.setTask(taskBean);
    routePlanBean.setWayPoint(wayPointBean);

    editSaveDeleteOld();
    if (isCreatXml) {

      routePlanManager.startTask(routePlanBean);
      GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_has_save));
    } else {
      new Thread(new Runnable() {
        @Override
        public void run() {
          routePlanManager.creatFlightXml(routePlanBean, false);
          handler.sendEmptyMessage(1);
        }
      }).start();
    }

  }

  /** 保存航线后，如果有的话删除之前的航线 */
  private void editSaveDeleteOld() {
    // 如果之前有保存的内容，删掉
    if (path != null) {
      File old = new File(GduConfig.BaseDirectory + "/" + GduConfig.FlightRouteDirectiry + "/" + path + ".xml");
      if (old.exists()) {
        old.delete();
      }
    }
  }

  /**判断航点是否冲突*/
  private boolean judgeIsConnflight() {
    String message1=null;
    Set<String> pointSet = new HashSet<>();
    int lastAction=0,currentAction = 0;
    int recordCount=0;
    List<Integer> list = new ArrayList<>();
    for (int j = 0; j < placemarkBeans.size(); j++) {
      for (int i = 0; i < placemarkBeans.get(j).getActionsbean().getSubAction().size(); i++) {
        // Start recording is queued as 1, end as -1 and photo as 2. Only start and end count
        // toward recordCount, which is used for the parity check below.
        if(EnumPointAction.startRecord.getPointActionName().equals(placemarkBeans.get(j).getActionsbean().getSubAction().get(i).getName())){
          recordCount++;
          list.add(1);
          currentAction=1;
        }else if(EnumPointAction.EndRecord.getPointActionName().equals(placemarkBeans.get(j).getActionsbean().getSubAction().get(i).getName())){
          list.add(-1);
          recordCount++;
          currentAction=-1;
        }else if(EnumPointAction.TakePhoto.getPointActionName().equals(placemarkBeans.get(j).getActionsbean().getSubAction().get(i).getName())){
          list.add(2);
          currentAction = 2;
        }
        // A photo at the head of the queue before any recording has started is dropped instead of
        // being reported.
        if(list.size()>0&&list.get(0)==2){//拍照在开始之前就进行忽略
          list.remove(0);
        }
        if (list.size()>0){
          // If the head is still not a start, for example an end before any start, this waypoint
          // is reported and the head entry is removed.
          if(list.get(0)!=1){//如果开头状态不在开始处
            pointSet.add(String.valueOf(j+1));
            list.remove(0);
          }else {
            if(EnumPointAction.TakePhoto.getPointActionName().equals(placemarkBeans.get(j).getActionsbean().getSubAction().get(i).getName())
                ||EnumPointAction.startRecord.getPointActionName().equals(placemarkBeans.get(j).getActionsbean().getSubAction().get(i).getName())
                ||EnumPointAction.EndRecord.getPointActionName().equals(placemarkBeans.get(j).getActionsbean().getSubAction().get(i).getName())){
              // Two starts or two ends in a row, or a photo while recording, mark this waypoint.
              // lastAction only advances on these three action kinds.
              if(lastAction==currentAction&&(currentAction==1||currentAction==-1)){
                pointSet.add(String.valueOf(j+1));
              }
              if(lastAction==1&&currentAction==2){
                pointSet.add(String.valueOf(j+1));
              }
              lastAction=currentAction;
            }
          }
        }
      }
    }
    // An odd number of start and end actions means recording never stops, so the last waypoint is
    // reported.
    if(recordCount%2!=0){//末端没有结束录制进行特殊处理
      pointSet.add(String.valueOf(placemarkBeans.size()));
    }
    if(pointSet.size()>0){
      Iterator iterator = pointSet.iterator();
      while (iterator.hasNext()){
        if(message1==null){
          message1= (String) iterator.next();
        }else {
          message1+=","+ (String) iterator.next();
        }
      }
      ToastFactory.toastShort(activity,activity.getString(R.string.flight_point_conflight,message1));
      return true;
    }
    return false;
  }

  private void FlightSideUI() {
    ll_map_point_layout.setVisibility(View.VISIBLE);
    ll_point_type.setVisibility(View.GONE);
    dr_listview.setVisibility(View.GONE);
    rl_task_list.setVisibility(View.GONE);
    sl_common_set_layout.setVisibility(View.VISIBLE);
    tv_comment_set.setSelected(true);
    tv_flight_point_set.setSelected(false);
    tv_comment_set.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
    tv_flight_point_set.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
    tv_comment_set.setText(activity.getString(R.string.flight_set_general));
    tv_flight_point_set.setText(activity.getString(R.string.flight_set_advence));
    rl_flight_point_action.setVisibility(View.VISIBLE);
    ll_complete_progress.setVisibility(View.GONE);
    ll_progress_seek.setVisibility(View.GONE);
    rl_bottom_adjust.setVisibility(View.VISIBLE);
    tv_flight_action_title.setText(activity.getString(R.string.flight_type_stop_time));
    tv_flight_point_action.setText("3s");
    tv_flight_area_title.setVisibility(View.VISIBLE);
    tv_flight_area.setVisibility(View.VISIBLE);
  }

  /**适配*/
  private void setCommLayout(int height) {
    // A height of 0 clears the bottom margin. Otherwise the margin is height+5 dp when the bottom
    // panel is under 90 px tall, or the panel height plus 10 px.
    android.widget.LinearLayout.LayoutParams linearParams1 = (android.widget.LinearLayout.LayoutParams) sl_common_set_layout.getLayoutParams();
    if(height==0){
      linearParams1.bottomMargin =ViewUtils.dip2px(activity, height) ;
    }else {
      if(rl_bottom_adjust.getHeight()<90){
        linearParams1.bottomMargin = ViewUtils.dip2px(activity,height+5);
      }else {
        linearParams1.bottomMargin =rl_bottom_adjust.getHeight()+10;
      }
    }
    sl_common_set_layout.setLayoutParams(linearParams1);
  }
}
