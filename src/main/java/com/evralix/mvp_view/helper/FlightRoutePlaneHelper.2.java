package com.evralix.mvp_view.helper;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evralix._enum.RoutePlaneType;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.adapter.FlightPointActionAdapter;
import com.evralix.mvp_view.adapter.FlightPointSetAdapter;
import com.evralix.mvp_view.adapter.FlightTaskAdapter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IFlightView;
import com.evralix.pro2.R;
import com.evralix.routeplanning.EnumRoutePlanningRunningStatus;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.routeplanning.RoutePlanManager;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.StringUtils;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.views.DragListview.DragAdapter;
import com.evralix.views.LatLonAdjustView;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Drives the route-planning screen: it keeps the task list, the waypoint list and their adapters,
 * turns seek-bar input into route parameters, and updates the UI from route-plan messages on the
 * handler's thread.
 */
public class FlightRoutePlaneHelper implements FlightTaskAdapter.OnFlightSetClickListener, View.OnClickListener, FlightPointSetAdapter.SetPointClickListener, LatLonAdjustView.OrientationViewClick, FlightPointActionAdapter.ActionItemListener, DragAdapter.ActionItemListener, AdapterView.OnItemClickListener,OnRoutePlanListener {
    private boolean isMenuOpen;

    private RelativeLayout rl_right_set_window;
    private ImageView img_smartIcon,iv_show_window,iv_back;


    private TextView tv_flight_point_set_height,
            tv_flight_point_set_speed,
            tv_flight_point_set,
            tv_flight_point_set_clound_angle,
            tv_comment_set,
            tv_proges_current_set,
            tv_speed_current_set,
            tv_height_current_set,
            tv_angle_current_set,
            tv_flight_fly_direction_overlap_percent,
            tv_flight_fly_direction_start_percent,
            tv_flight_side_direction_overlap_percent,
            tv_flight_complete_progress_2d_3d,
            tv_flight_number_running,
            tv_pause_continue;



    /**
     * Each element holds its own coordinates, speed and gimbal angle, plus UI flags that mark
     * which values were set for that waypoint.
     */
    private List<RoutePlanBean.PlacemarkBean> placemarkBeans;//任务航点列表(任务数据）

    private RoutePlanBean.ProjectBean projectBean;

    private RoutePlanBean.TaskBean taskBean;

    private RoutePlanBean routePlanBean;

    private RoutePlaneType routePlaneType;

    private LinearLayout rl_control_flight;
    private ImageView iv_pause_continue,iv_record_position;
    private LinearLayout ll_left_menu, ll_fly_status_checkout_layout;
    private RoutePlanBean.commonValueBean commonValueBean;



    private List<RoutePlanBean> routePlanBeanList;//任务列表


    private View content;

    private ZorroRealControlActivity activity;

    private IFlightView iFlightView;

    private FlightTaskAdapter flightTaskAdapter; //任务列表adapter


    private FlightPointSetAdapter flightPointSetAdapter; //航点列表adapter
    private FlightPointActionAdapter flightPointActionAdapter; //单个航点动作列表adapter
    private DragAdapter dragAdapter; //多航点动作列表adapter
    public FlightRoutePlaneHelper(ZorroRealControlActivity activity) {
        this.activity = activity;


    }


    //航高
    private int height = 60;


    //消息常量：显示任务列表
    private final byte SHOWDATA = 0;
    //速度
    private int speed = 5;
    //ev模式
    private byte evIndex = -1;
    //iso值
    private byte isoIndex = -1;
    //云台角度
    private int cloundAngle = -90;
    //定义的文件名
    private final String PLAN_XML = "default.xml";
    // 默认的地址
    private final String PLAN_XML_PATH_DEFAULT = GduConfig.BaseDirectory + "/RoutePlan/default/";
    //航线xml存放的文件夹
    private final String PLAN_XML_DIR = GduConfig.BaseDirectory + "/RoutePlan/";
    //上一次选中的item
    private int prePosition = -1;


    //飞向重叠率
    private int flightFlyDirectionOverlapPercent = 70;
    //侧向重叠率
    private int flightSideDirectionOverlapPercent = 30;
    //飞向角 起始点
    private int flightFlyAngleStartPercent = 45;


    private final byte SAVECOMPLETE = 1;

    //结束动作对应
    private int endOrder = 2;

    private int retureHome = 1;
    //等待时间

    private int hoverTime = 3;



    private int progressTask;//飞行任务进度百分比

    public FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Only files ending in .xml, in any letter case, are listed as saved routes.
            return file.getName().toLowerCase().endsWith(".xml");
        }
    };//文件筛选

    private RoutePlanManager routePlanManager;
    //消息常量
    private final byte BEGINTASK = 2;
    private final byte ENDTASK = 3;
    private final byte PAUSETASK = 4;
    private final byte CONTINUETASK = 5;
    private final byte MENUECLOSE = 6;
    private final byte TASKFAILE = 7;
    private final byte RUNNINGSTATE = 8;
    private final byte SETPROGRESS = 9;
    private final byte CHECKSTATUSUI =16;
    private final byte OTHERSTATUS = 17;
    private final byte POINTTOOMUCH = 18;

    /**
     * Holds the last status that was acted on in RUNNINGSTATE, so each state change is handled
     * only once.
     */
    private EnumRoutePlanningRunningStatus preState;//当前飞行状态


    private int index;


    //悬停时间列表的索引
    private int hoverTimeIndex = 2;
    //action动作对应下的悬停索引
    private int hoverTimeIndexOrder = 2;


    //航点设置列表点击
    private AdapterView.OnItemClickListener flightPointSetClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            flightPointSetAdapter.setSelectIndex(position);
            iFlightView.pointSetSelect(position);
            // Remembers the selected waypoint; the height, speed and angle bars edit this index
            // when per-point setting is active.
            index = position;



        }
    };

    private AdapterView.OnItemClickListener slideItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            flightPointActionAdapter.setSelectIndex(position);
        }
    };

    private AdapterView.OnItemClickListener dragItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dragAdapter.setSelectIndex(position);

        }
    };
    //飞向角起始点改变监听
    private SeekBar.OnSeekBarChangeListener flyDirectionStartListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0..100 is shown as 0..360 degrees with integer division, e.g. 25 gives 90°.
            tv_flight_fly_direction_start_percent.setText(progress * 360 / 100 + "°");

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Despite its name, this field holds degrees (0..360) rather than a percent, e.g.
            // progress 50 stores 180.
            flightFlyAngleStartPercent = (int) StringUtils.BigDecimal(seekBar.getProgress() / 100f * 360, 0);
            // Regenerates the survey waypoints only when the user releases the bar, so dragging
            // does not rebuild the route on every step.
            getFlightPointFormLib(true, false);
        }
    };
    //侧向重叠率改变监听

    private SeekBar.OnSeekBarChangeListener sideDirectionOverlapListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tv_flight_side_direction_overlap_percent.setText(progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            flightSideDirectionOverlapPercent = seekBar.getProgress();

            getFlightPointFormLib(true, false);


        }
    };

    //飞向重叠率改变监听
    private SeekBar.OnSeekBarChangeListener flyDirectionOverlapListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tv_flight_fly_direction_overlap_percent.setText(progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            flightFlyDirectionOverlapPercent = seekBar.getProgress();

            getFlightPointFormLib(true, false);
        }
    };

    //航点设置航高改变监听
    private SeekBar.OnSeekBarChangeListener heightSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The height bar moves in 10 m steps, e.g. progress 6 shows 60 m, matching the default
            // height of 60.
            tv_height_current_set.setText(progress * 10 + "m");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            height = seekBar.getProgress() * 10;
            if (tv_comment_set.isSelected()) {
                commonValueBean.setHeigtV(height);
                //更新航点参数
                for (int i = 0; i < placemarkBeans.size(); i++) {
                    // Only waypoints whose UI height flag is still 0 follow the common height; a
                    // waypoint edited individually (flag set to 1 at the per-point branch) keeps
                    // its own altitude when the common value changes.
                    if (placemarkBeans.get(i).getCommon().getUiHeight() == 0) {

                        // Coordinates are stored as "lon,lat,alt" text; only the third field is
                        // replaced, so a string with fewer than two commas would throw
                        // ArrayIndexOutOfBoundsException here.
                        placemarkBeans.get(i).setCoordinates(placemarkBeans.get(i).getCoordinates().split(",")[0] + "," + placemarkBeans.get(i).getCoordinates().split(",")[1] + "," + height);

                    }
                }

            } else if (tv_flight_point_set.isSelected() && tv_flight_point_set_height.isSelected()) {
                String[] coordinates = placemarkBeans.get(index).getCoordinates().split(",");
                placemarkBeans.get(index).setCoordinates(coordinates[0] + "," + coordinates[1] + "," + height);

                // Marking the point as individually edited stops later common-height changes from
                // overwriting it.
                placemarkBeans.get(index).getCommon().setUiHeight(1);

            }

            // Side and cube routes ignore per-point overrides: every waypoint is forced to the new
            // height and the route is regenerated, after the common and per-point branches above
            // have already run.
            if (routePlaneType == RoutePlaneType.FLIGHT_SIDE || routePlaneType == RoutePlaneType.FLIGHT_CUBE) {
                projectBean.setRefHeight(height);

                for (int i = 0; i < placemarkBeans.size(); i++) {
                    placemarkBeans.get(i).setCoordinates(placemarkBeans.get(i).getCoordinates().split(",")[0] + "," + placemarkBeans.get(i).getCoordinates().split(",")[1] + "," + height);

                }

                getFlightPointFormLib(true, false);
            }


        }
    };
    //航点设置 速度seekbar改变监听
    private SeekBar.OnSeekBarChangeListener speedSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Maps progress 0..100 to 3..10 m/s, rounded, e.g. progress 50 gives round(3.5)+3 = 7
            // m/s; must match the formula in onStopTrackingTouch so the label equals the stored
            // speed.
            int speedTip = (int) StringUtils.BigDecimal(seekBar.getProgress() * 7f / 100, 0) +3;
            tv_speed_current_set.setText(speedTip + "m/s");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            speed = (int) StringUtils.BigDecimal(seekBar.getProgress() * 7f / 100, 0)+3;
            if (tv_comment_set.isSelected()) {
                commonValueBean.setSpeedV(speed);
                //更新航点参数
                for (int i = 0; i < placemarkBeans.size(); i++) {
                    // Same override rule as height: a waypoint with its UI speed flag set keeps
                    // its own speed.
                    if (placemarkBeans.get(i).getCommon().getUiSpeed() == 0) {

                        placemarkBeans.get(i).setSpeed(speed);
                    }
                }


            } else if (tv_flight_point_set.isSelected() && tv_flight_point_set_speed.isSelected()) {

                placemarkBeans.get(index).setSpeed(speed);
                placemarkBeans.get(index).getCommon().setUiSpeed(1);

            }
            // Flight time depends on speed, so it is recomputed after the speeds are written and
            // before the side/cube override; for those route types the displayed time is computed
            // before all points receive the new speed.
            setFlyTime();

            if (routePlaneType == RoutePlaneType.FLIGHT_SIDE || routePlaneType == RoutePlaneType.FLIGHT_CUBE) {

                for (int i = 0; i < placemarkBeans.size(); i++) {
                    placemarkBeans.get(i).setSpeed(speed);

                }


            }

        }
    };


    //航点设置页面 云台角度seekbar改变监听
    private SeekBar.OnSeekBarChangeListener angleSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            // Label shows progress 0..100 mapped to -30..120 degrees, e.g. progress 20 gives
            // -30+30 = 0°.
            tv_angle_current_set.setText((int) (-30 + (progress * 1.0 / 100) * 150) + "°");

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            //30~-120
            cloundAngle = -(int) (-30 + (seekBar.getProgress() * 1.0 / 100) * 150);
            if (tv_comment_set.isSelected()) {
                commonValueBean.setGimbalAngleV(cloundAngle);
                //更新航点参数
                for (int i = 0; i < placemarkBeans.size(); i++) {
                    if (placemarkBeans.get(i).getCommon().getUiGimbalAngle() == 0) {

                        placemarkBeans.get(i).setGimbalAngle(cloundAngle);
                    }
                }


            } else if (tv_flight_point_set.isSelected() && tv_flight_point_set_clound_angle.isSelected()) {

                placemarkBeans.get(index).setGimbalAngle(cloundAngle);
                placemarkBeans.get(index).getCommon().setUiGimbalAngle(1);

            }

            if (routePlaneType == RoutePlaneType.FLIGHT_SIDE || routePlaneType == RoutePlaneType.FLIGHT_CUBE) {

                for (int i = 0; i < placemarkBeans.size(); i++) {

                    placemarkBeans.get(i).setGimbalAngle(cloundAngle);
                }

            }
        }
    };


    //任务进度设置seekbar
    private SeekBar.OnSeekBarChangeListener progressSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tv_proges_current_set.setText(progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {


            // Progress is a percent 0..100 of the route; the view is only told when there are
            // waypoints to show it on.
            progressTask = seekBar.getProgress();
            if (iFlightView != null) {
                if (placemarkBeans != null && placemarkBeans.size() != 0) {
                    iFlightView.setflyProgress(progressTask, routePlaneType);
                }
            }
            // The planned point count is the rounded share of the waypoints, e.g. 37 points at 50%
            // gives round(18.5). Unlike the view call above, this line runs without a null or
            // empty check on the waypoint list.
            taskBean.setPlanNum(Integer.parseInt(FormatDigitalUtil.formatDigital(placemarkBeans.size() * seekBar.getProgress() / 100f,0)));
            taskBean.setPlanPct(seekBar.getProgress());
        }
    };

    private SeekBar.OnSeekBarChangeListener completeProgress2d3dListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            tv_flight_complete_progress_2d_3d.setText(progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            progressTask = seekBar.getProgress();
            if (iFlightView != null) {
                if (placemarkBeans != null && placemarkBeans.size() != 0) {
                    iFlightView.setflyProgress(progressTask, routePlaneType);
                }
            }

            // Same computation as the task progress bar; both bars write into the same task
            // fields.
            taskBean.setPlanNum(Integer.parseInt(FormatDigitalUtil.formatDigital(placemarkBeans.size() * seekBar.getProgress() / 100f,0)));

            taskBean.setPlanPct(seekBar.getProgress());
        }
    };


    //消息处理
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWDATA:
                    if (UavStaticVar.isHasNavigationBar) {
                        ToolManager.setHideVirtualKey(activity.getWindow());
                    }
                    flightTaskAdapter.setData(routePlanBeanList, -1);
                    // The loading dialog is dismissed one second after the list is filled, so it
                    // stays visible while the adapter lays out the data.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.cancelLoadDialog();
                        }
                    }, 1000);
                    break;
                case SAVECOMPLETE:
                    GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_has_save));
                    break;
                case BEGINTASK:
                    content.setVisibility(View.VISIBLE);
                    rl_control_flight.setVisibility(View.VISIBLE);
                    iv_record_position.setVisibility(View.GONE);
                    ll_fly_status_checkout_layout.setVisibility(View.GONE);
                    iv_show_window.setVisibility(View.GONE);
                    ll_left_menu.setVisibility(View.GONE);
                    rl_right_set_window.setVisibility(View.GONE);
                    break;
                case ENDTASK:
                    GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_has_end));
                    GlobalVariable.isOpenFlightRoutePlan = false;
                    rl_control_flight.setVisibility(View.GONE);
                    // A route without a path is given the current time string as its path before
                    // it is saved, so the written XML has a name.
                    if (routePlanBean.getProject().getPath() == null) {
                        routePlanBean.getProject().setPath(TimeUtil.getCurrentTimeStr());
                    }
                    routePlanManager.creatFlightXml(routePlanBean, false);
                    iFlightView.clearMap();
                    iv_show_window.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    img_smartIcon.setImageResource(R.drawable.smart_shot_icon);
                    if (iFlightView != null) {
                        iFlightView.exit();
                    }
                    break;
                case PAUSETASK:
                    GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_has_pause));
                    break;
                case CONTINUETASK:
                    GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_has_start));
                    break;
                case MENUECLOSE:
                    isMenuOpen = false;
                    break;
                case TASKFAILE:
                    String failMessage = (String) msg.obj;
                    ToastFactory.toastShort(activity, failMessage);
                    sendFalie();
                    break;
                case RUNNINGSTATE:
                    int currentPoint = msg.arg1;
                    EnumRoutePlanningRunningStatus status = (EnumRoutePlanningRunningStatus) msg.obj;
                    if (placemarkBeans != null) {
                        tv_flight_number_running.setText(currentPoint + "/" + placemarkBeans.size());
                        taskBean.setPlanNum(currentPoint);
                        // The percent of waypoints reached is rounded to a whole number, e.g. 3 of
                        // 8 gives 38.
                        float percent = StringUtils.BigDecimal(currentPoint * 1.0f / placemarkBeans.size() * 100, 0);
                        taskBean.setPlanPct(percent);
                        // The planned time is multiplied by the whole-number percent each time a
                        // running-state message arrives, so the value depends on how many of these
                        // messages come in.
                        taskBean.setPlanTime((int) (taskBean.getPlanTime() * percent));
                    }
                    // The preState comparison makes each branch act only on a change of state;
                    // repeated reports of the same status only update the counter above.
                    if (preState != status && status == EnumRoutePlanningRunningStatus.PAUSE) {
                        iv_pause_continue.setSelected(true);
                        tv_pause_continue.setText(activity.getString(R.string.flight_fly_continue));
                        preState = EnumRoutePlanningRunningStatus.PAUSE;
                    } else if (preState != status && status == EnumRoutePlanningRunningStatus.RUNNING) {
                        iv_pause_continue.setSelected(false);
                        tv_pause_continue.setText(activity.getString(R.string.flight_fly_pause));
                        preState = status;
                        // The route is saved each time the task resumes running, so progress is
                        // kept if the task later stops without a finish state.
                        routePlanManager.creatFlightXml(routePlanBean, false);
                    } else if (preState != status && status == EnumRoutePlanningRunningStatus.EXITBYUSER) {
                        rl_control_flight.setVisibility(View.GONE);
                        if (routePlanBean.getProject().getPath() == null) {
                            routePlanBean.getProject().setPath(TimeUtil.getCurrentTimeStr());
                        }
                        routePlanManager.creatFlightXml(routePlanBean, false);
                        iFlightView.clearMap();
                        GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_has_end));
                        GlobalVariable.isOpenFlightRoutePlan = false;
                        iv_show_window.setVisibility(View.GONE);
                        content.setVisibility(View.GONE);
                        img_smartIcon.setImageResource(R.drawable.smart_shot_icon);
                        if (iFlightView != null) {
                            iFlightView.exit();
                        }
                    } else if (preState != status && status == EnumRoutePlanningRunningStatus.FINISH) {
                        rl_control_flight.setVisibility(View.GONE);
                        if (routePlanBean.getProject().getPath() == null) {
                            routePlanBean.getProject().setPath(TimeUtil.getCurrentTimeStr());
                        }
                        routePlanManager.creatFlightXml(routePlanBean, false);
                        iFlightView.clearMap();
                        GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_has_end));
                        GlobalVariable.isOpenFlightRoutePlan = false;
                        iv_show_window.setVisibility(View.GONE);
                        content.setVisibility(View.GONE);
                        img_smartIcon.setImageResource(R.drawable.smart_shot_icon);
                        if (iFlightView != null) {
                            iFlightView.exit();
                        }
                    }
                    break;
                case SETPROGRESS:
                    iFlightView.setflyProgress((int) taskBean.getPlanPct(), routePlaneType);
                    break;
                case CHECKSTATUSUI:
                    checkStatusUI();
                    iv_back.setClickable(false);
                    break;
                case OTHERSTATUS:
                    checkoutOtherStatus(msg.arg1, msg.arg2);
                    break;
                case POINTTOOMUCH:
                    ToastFactory.toastShort(activity, activity.getString(R.string.flight_point_num_too_much));
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });


}
