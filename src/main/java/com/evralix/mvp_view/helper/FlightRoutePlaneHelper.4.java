package com.evralix.mvp_view.helper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evralix.library.AutoMapCteater;
import com.evralix.mvp_view.adapter.FlightPointActionAdapter;
import com.evralix.mvp_view.adapter.FlightPointSetAdapter;
import com.evralix.mvp_view.adapter.FlightTaskAdapter;
import com.evralix.pro2.R;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.util.UnitChnageUtils;
import com.evralix.views.DragListview.DragAdapter;
import com.evralix.views.DragListview.DragListView;
import com.evralix.views.LatLonAdjustView;
import com.evralix.views.SlideMenuListview;
import com.evralix.views.keyBoard.VirtualKeyboardView;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen helper for route planning. It acts as the click, item and route-plan listener for its own
 * widgets and adapters, so the views it wires must exist (see initFindview) before any callback
 * can arrive.
 */
public class FlightRoutePlaneHelper implements FlightTaskAdapter.OnFlightSetClickListener, View.OnClickListener,FlightPointSetAdapter.SetPointClickListener,LatLonAdjustView.OrientationViewClick, FlightPointActionAdapter.ActionItemListener, DragAdapter.ActionItemListener, AdapterView.OnItemClickListener, OnRoutePlanListener {


    private ImageView iv_record_position;//记录点位或者录制视频


    private LinearLayout ll_point_type;
    private RelativeLayout rl_task_list;
    private SlideMenuListview lv_flight_task;
    private ImageView iv_back,iv_flight_name_edit,iv_hide_show_window,iv_show_window;//返回，编辑名称，隐藏显示窗口
    private TextView tv_creat_flight_task;
    private FlightTaskAdapter flightTaskAdapter;


    private TextView tv_flight_number;//航点数
    private TextView tv_flight_time;//航时
    private TextView tv_flight_line_distance;//航线距离
    private TextView tv_flight_area;//航线面积


    private ListView dr_listview;//选中航点的列表


    private ScrollView sl_common_set_layout;//常用设置控件
    private RelativeLayout rl_right_set_window;//侧边滑动窗口


    private LinearLayout ll_map_point_layout;
    private ImageView iv_fly_distance;//航线距离图标
    private TextView tv_fly_distance;//航线距离


    private SeekBar sb_set_height, sb_set_speed, sb_set_clound_angle, sb_set_complete_progress;//高度，速度，角度，航程完成进度SeekBar
    private TextView tv_angle_current_set;//角度
    private TextView tv_comment_set_height, tv_flight_point_set_height, tv_comment_set_speed, tv_flight_point_set_speed, tv_comment_set_clound_angle, tv_flight_point_set_clound_angle;//高度，速度，角度对应的常用设置和航点设置
    private ImageView iv_height_reduce, iv_height_add, iv_speed_reduce, iv_speed_add, iv_clound_angle_reduce, iv_clound_add;//高度、速度、角度加减
    private LatLonAdjustView la_lo_ad_view;//经纬度修改界面
    private RelativeLayout rl_bottom_adjust;//经纬度展示


    private TextView tv_flight_area_title;//飞行器作业面积标题
    private TextView tv_flt_height_title;//飞行器高度标题
    private ImageView iv_plane_height_reduce;//飞行器高度-
    private ImageView iv_plane_height_add;//飞行器高度+
    private LinearLayout ll_height_plane_point;//点击航点高度或者飞行器高度显示


    private RelativeLayout rl_point_set_title;//航点名称标题
    private TextView tv_flight_point_set;//航点设置按钮
    private TextView tv_comment_set;//常用设置按钮
    private ImageView iv_start_fly;//开始飞行
    private TextView tv_flight_number_running;


    private LinearLayout rl_control_flight;//控制飞行布局


    private ImageView iv_point_set_back, iv_flight_last_point, iv_flight_next_point;//航点设置返回，上一个，下一个航点


    private TextView tv_flight_point_action, tv_flight_action_title;//航点动作
    private RelativeLayout rl_flight_point_action,  ll_flight_action_layout;//航点动作主要布局


    private LinearLayout ll_complete_progress;//完成进度布局选择
    private ImageView iv_progress_add, iv_progress_reduce;//进度加减


    private ImageView iv_flight_point_delete;//航点删除
    private RelativeLayout rl_flight_complete_behind;//航点设置完成进度依据
    private RelativeLayout rl_flight_lost_behind;//丢失后航点动作
    private LinearLayout ll_progress_seek;//滑块页面
    private ImageView iv_take_photo;//拍照
    private ImageView iv_video;//开始视频
    private ImageView iv_stop_video;//停止视频


    private TextView tv_edit_action;//编辑航点动作
    private SlideMenuListview sl_flight_action_slide;//航点动作列表
    private DragListView dr_flight_action_drag;//拖拽动作列表


    private ImageView iv_flight_action_back;//飞行动作返回键


    private ImageView iv_save_task;//保存任务
    private ImageView iv_set_angle;
    private ScrollView sl_set_advence_layout;//自定义航线设置布局
    private SeekBar sb_set_flight_fly_direction_overlap_percent, sb_set_flight_side_direction_overlap_percent,   sb_set_flight_fly_direction_start_percent;//重叠率、主副航线重叠率、航线起始角度
    private TextView tv_flight_fly_direction_overlap_percent, tv_flight_fly_direction_start_percent,tv_flight_side_direction_overlap_percent;//航线重叠率、主副航线重叠率、航线起始角度
    private ImageView iv_flight_fly_direction_overlap_percent_reduce, iv_flight_fly_direction_overlap_percent_add, iv_flight_side_direction_overlap_reduce, iv_flight_side_direction_overlap_add, iv_flight_fly_direction_start_reduce, iv_flight_fly_direction_start_add;//重叠率、主副航线重叠率、航线起始角度加减


    private TextView tv_flight_line_direction_start;//航线起始方向
    private TextView tv_flight_complete_progress_2d_3d;//2D,3D完成进度


    private ImageView iv_flight_complete_progress_2d_3d_reduce;//2D,3D进度-
    private ImageView iv_flight_complete_progress_2d_3d_add;//2D,3D进度+


    private LinearLayout ll_fly_status_checkout_layout, ll_fly_end;//飞行状态
    private LinearLayout ll_fly_continue_pause;//暂停继续布局


    private SeekBar sb_set_flight_complete_progress_2d_3d;//2D,3D进度设置


    private ImageView iv_connect_status, iv_gps_status, iv_batter_status, iv_SD_status, iv_other_status;//飞控连接状态，GPS，电池，SD，其他
    private TextView tv_connect_status, tv_batter_status, tv_SD_status;//飞控连接状态，电池，SD


    private ImageView iv_send_wait, iv_send_status;//发送状态等待中
    private TextView tv_fly_start, tv_fly_cancle;//飞行开始，取消


    private ImageView iv_pause_continue;


    private ImageView iv_hover;//悬停


    private LinearLayout ll_left_menu;//左侧视图


    /**
     * Looks up every widget from the inflated layout and sets the opening state. All later methods
     * use these fields, so this must run before initData or any listener call, or they hit null
     * fields.
     */
    private void initFindview(View view) {
        //航线点的类型
        ll_point_type = (LinearLayout) view.findViewById(R.id.ll_point_type);
        //航线任务列表布局
        rl_task_list = (RelativeLayout) view.findViewById(R.id.rl_task_list);
        //航线任务列表
        lv_flight_task = (SlideMenuListview) view.findViewById(R.id.lv_flight_task);
        //返回
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        //开始创建航线任务
        tv_creat_flight_task = (TextView) view.findViewById(R.id.tv_creat_flight_task);
        //自由航线
        tv_map_point = (TextView) view.findViewById(R.id.tv_map_point);
        //地块航线
        tv_plane_point = (TextView) view.findViewById(R.id.tv_plane_point);



        //航线编辑标题
        iv_flight_name_edit = (ImageView) view.findViewById(R.id.iv_flight_name_edit);
        //常用设置布局
        sl_common_set_layout = (ScrollView) view.findViewById(R.id.sl_common_set_layout);
        //标题
        tv_title = (EditText) view.findViewById(R.id.tv_title);
        //不弹出系统键盘
        tv_title.setInputType(0);
        //滑动右侧的窗口隐藏
        iv_hide_show_window = (ImageView) view.findViewById(R.id.iv_hide_show_window);
        //滑动右侧的窗口显示
        iv_show_window = (ImageView) view.findViewById(R.id.iv_show_window);


        //航点删除动作
        iv_flight_point_delete = (ImageView) view.findViewById(R.id.iv_flight_point_delete);


        //左侧面板
        ll_left_menu = (LinearLayout) view.findViewById(R.id.ll_left_menu);
        //滑动窗口
        rl_right_set_window = (RelativeLayout) view.findViewById(R.id.rl_right_set_window);
        //航线作业面积
        tv_flight_area_title = (TextView) view.findViewById(R.id.tv_flight_area_title);


        //飞行器高度布局
        ll_height_plane_point = (LinearLayout) view.findViewById(R.id.ll_height_plane_point);
        //飞行器的高度
        tv_plane_point_height = (TextView) view.findViewById(R.id.tv_plane_point_height);
        //飞行器高度-
        iv_plane_height_reduce = (ImageView) view.findViewById(R.id.iv_plane_height_reduce);
        //飞行器高度+
        iv_plane_height_add = (ImageView) view.findViewById(R.id.iv_plane_height_add);
        //虚拟键盘的控件
        virtualKeyboardView = (VirtualKeyboardView) view.findViewById(R.id.virtualKeyboardView);
        //记录点位或者录制视频
        iv_record_position = (ImageView) view.findViewById(R.id.iv_record_position);


        // These summary views share one layout with the running counter, so all of them must be
        // found here before any count or status update.
        tv_flight_number_running = (TextView) view.findViewById(R.id.tv_flight_number_running);
        tv_flight_number = (TextView) view.findViewById(R.id.tv_flight_number);
        tv_flight_time = (TextView) view.findViewById(R.id.tv_flight_time);
        tv_flight_line_distance = (TextView) view.findViewById(R.id.tv_flight_line_distance);
        tv_flight_area = (TextView) view.findViewById(R.id.tv_flight_area);
        iv_start_fly = (ImageView) view.findViewById(R.id.iv_start_fly);

        // 航点设置与常用设置
        tv_comment_set = (TextView) view.findViewById(R.id.tv_comment_set);
        // Both tab buttons are needed here because their selected state and colours are set
        // together further down.
        tv_flight_point_set = (TextView) view.findViewById(R.id.tv_flight_point_set);

        //航点高度、速度、角度、进度设置
        sb_set_height = (SeekBar) view.findViewById(R.id.sb_set_height);
        sb_set_speed = (SeekBar) view.findViewById(R.id.sb_set_speed);
        sb_set_clound_angle = (SeekBar) view.findViewById(R.id.sb_set_clound_angle);
        sb_set_complete_progress = (SeekBar) view.findViewById(R.id.sb_set_complete_progress);
        iv_height_reduce = (ImageView) view.findViewById(R.id.iv_height_reduce);
        iv_height_add = (ImageView) view.findViewById(R.id.iv_height_add);
        iv_speed_reduce = (ImageView) view.findViewById(R.id.iv_speed_reduce);
        iv_speed_add = (ImageView) view.findViewById(R.id.iv_speed_add);
        iv_clound_angle_reduce = (ImageView) view.findViewById(R.id.iv_clound_angle_reduce);
        iv_clound_add = (ImageView) view.findViewById(R.id.iv_clound_add);
        tv_type_select = (TextView) view.findViewById(R.id.tv_type_select);
        tv_type_select_lost = (TextView) view.findViewById(R.id.tv_type_select_lost);
        iv_progress_add = (ImageView) view.findViewById(R.id.iv_progress_add);
        iv_progress_reduce = (ImageView) view.findViewById(R.id.iv_progress_reduce);
        tv_height_current_set = (TextView) view.findViewById(R.id.tv_height_current_set);
        tv_speed_current_set = (TextView) view.findViewById(R.id.tv_speed_current_set);
        tv_angle_current_set = (TextView) view.findViewById(R.id.tv_angle_current_set);
        tv_proges_current_set = (TextView) view.findViewById(R.id.tv_progress_current_set);


        //记录位图界面
        ll_map_point_layout = (LinearLayout) view.findViewById(R.id.ll_map_point_layout);
        dr_listview = (ListView) view.findViewById(R.id.dr_listview);

        la_lo_ad_view = (LatLonAdjustView) view.findViewById(R.id.la_lo_ad_view);
        rl_bottom_adjust = (RelativeLayout) view.findViewById(R.id.rl_bottom_adjust);
        tv_lon = (EditText) view.findViewById(R.id.tv_lon);
        tv_lat = (EditText) view.findViewById(R.id.tv_lat);
        tv_flight_action_title = (TextView) view.findViewById(R.id.tv_flight_action_title);
        //航点设置相关的id
        rl_point_set_title = (RelativeLayout) view.findViewById(R.id.rl_point_set_title);
        iv_point_set_back = (ImageView) view.findViewById(R.id.iv_point_set_back);
        iv_flight_last_point = (ImageView) view.findViewById(R.id.iv_flight_last_point);
        iv_flight_next_point = (ImageView) view.findViewById(R.id.iv_flight_next_point);
        tv_point_index = (TextView) view.findViewById(R.id.tv_point_index);
        tv_flt_height_title = (TextView) view.findViewById(R.id.tv_flt_height_title);
        tv_comment_set_height = (TextView) view.findViewById(R.id.tv_comment_set_height);
        tv_flight_point_set_height = (TextView) view.findViewById(R.id.tv_flight_point_set_height);
        tv_comment_set_speed = (TextView) view.findViewById(R.id.tv_comment_set_speed);
        tv_flight_point_set_speed = (TextView) view.findViewById(R.id.tv_flight_point_set_speed);
        tv_comment_set_clound_angle = (TextView) view.findViewById(R.id.tv_comment_set_clound_angle);
        tv_flight_point_set_clound_angle = (TextView) view.findViewById(R.id.tv_flight_point_set_clound_angle);
        rl_flight_point_action = (RelativeLayout) view.findViewById(R.id.rl_flight_point_action);
        tv_flight_point_action = (TextView) view.findViewById(R.id.tv_flight_point_action);
        rl_flight_complete_behind = (RelativeLayout) view.findViewById(R.id.rl_flight_complete_behind);
        rl_flight_lost_behind = (RelativeLayout) view.findViewById(R.id.rl_flight_lost_behind);
        ll_progress_seek = (LinearLayout) view.findViewById(R.id.ll_progress_seek);
        ll_complete_progress = (LinearLayout) view.findViewById(R.id.ll_complete_progress);
        ll_flight_action_layout = (RelativeLayout) view.findViewById(R.id.ll_flight_action_layout);
        iv_flight_action_back = (ImageView) view.findViewById(R.id.iv_flight_action_back);
        tv_edit_action = (TextView) view.findViewById(R.id.tv_edit_action);
        sl_flight_action_slide = (SlideMenuListview) view.findViewById(R.id.sl_flight_action_slide);
        dr_flight_action_drag = (DragListView) view.findViewById(R.id.dr_flight_action_drag);
        iv_hover = (ImageView) view.findViewById(R.id.iv_hover);
        iv_take_photo = (ImageView) view.findViewById(R.id.iv_take_photo);
        iv_video = (ImageView) view.findViewById(R.id.iv_video);
        iv_stop_video = (ImageView) view.findViewById(R.id.iv_stop_video);
        tv_set_default = (TextView) view.findViewById(R.id.tv_set_default);
        iv_set_angle = (ImageView) view.findViewById(R.id.iv_set_angle);
        iv_save_task = (ImageView) view.findViewById(R.id.iv_save_task);

        sl_set_advence_layout = (ScrollView) view.findViewById(R.id.sl_set_advence_layout);
        tv_flight_fly_direction_overlap_percent = (TextView) view.findViewById(R.id.tv_flight_fly_direction_overlap_percent);
        iv_flight_fly_direction_overlap_percent_reduce = (ImageView) view.findViewById(R.id.iv_flight_fly_direction_overlap_percent_reduce);
        sb_set_flight_fly_direction_overlap_percent = (SeekBar) view.findViewById(R.id.sb_set_flight_fly_direction_overlap_percent);
        iv_flight_fly_direction_overlap_percent_add = (ImageView) view.findViewById(R.id.iv_flight_fly_direction_overlap_percent_add);
        tv_flight_side_direction_overlap_percent = (TextView) view.findViewById(R.id.tv_flight_side_direction_overlap_percent);
        iv_flight_side_direction_overlap_reduce = (ImageView) view.findViewById(R.id.iv_flight_side_direction_overlap_reduce);
        sb_set_flight_side_direction_overlap_percent = (SeekBar) view.findViewById(R.id.sb_set_flight_side_direction_overlap_percent);
        iv_flight_side_direction_overlap_add = (ImageView) view.findViewById(R.id.iv_flight_side_direction_overlap_add);
        tv_flight_fly_direction_start_percent = (TextView) view.findViewById(R.id.tv_flight_fly_direction_start_percent);
        iv_flight_fly_direction_start_reduce = (ImageView) view.findViewById(R.id.iv_flight_fly_direction_start_reduce);
        sb_set_flight_fly_direction_start_percent = (SeekBar) view.findViewById(R.id.sb_set_flight_fly_direction_start_percent);
        iv_flight_fly_direction_start_add = (ImageView) view.findViewById(R.id.iv_flight_fly_direction_start_add);

        tv_flight_line_direction_start = (TextView) view.findViewById(R.id.tv_flight_line_direction_start);

        tv_flight_complete_progress_2d_3d = (TextView) view.findViewById(R.id.tv_flight_complete_progress_2d_3d);

        iv_flight_complete_progress_2d_3d_reduce = (ImageView) view.findViewById(R.id.iv_flight_complete_progress_2d_3d_reduce);

        sb_set_flight_complete_progress_2d_3d = (SeekBar) view.findViewById(R.id.sb_set_flight_complete_progress_2d_3d);
        iv_flight_complete_progress_2d_3d_add = (ImageView) view.findViewById(R.id.iv_flight_complete_progress_2d_3d_add);


        //飞行状态检查
        ll_fly_status_checkout_layout = (LinearLayout) view.findViewById(R.id.ll_fly_status_checkout_layout);
        iv_connect_status = (ImageView) view.findViewById(R.id.iv_connect_status);
        tv_connect_status = (TextView) view.findViewById(R.id.tv_connect_status);
        iv_gps_status = (ImageView) view.findViewById(R.id.iv_gps_status);
        tv_gps_status = (TextView) view.findViewById(R.id.tv_gps_status);
        iv_fly_distance = (ImageView) view.findViewById(R.id.iv_fly_distance);
        tv_fly_distance = (TextView) view.findViewById(R.id.tv_fly_distance);
        iv_batter_status = (ImageView) view.findViewById(R.id.iv_batter_status);
        tv_batter_status = (TextView) view.findViewById(R.id.tv_batter_status);
        iv_SD_status = (ImageView) view.findViewById(R.id.iv_SD_status);
        tv_SD_status = (TextView) view.findViewById(R.id.tv_SD_status);
        iv_other_status = (ImageView) view.findViewById(R.id.iv_other_status);
        tv_other_status = (TextView) view.findViewById(R.id.tv_other_status);
        iv_send_wait = (ImageView) view.findViewById(R.id.iv_send_wait);
        iv_send_status = (ImageView) view.findViewById(R.id.iv_send_status);
        tv_send_status = (TextView) view.findViewById(R.id.tv_send_status);
        tv_fly_start = (TextView) view.findViewById(R.id.tv_fly_start);
        tv_fly_cancle = (TextView) view.findViewById(R.id.tv_fly_cancle);
        tv_try_again = (TextView) view.findViewById(R.id.tv_try_again);


        //飞行启动按钮设置
        rl_control_flight = (LinearLayout) view.findViewById(R.id.rl_control_flight);
        ll_fly_end = (LinearLayout) view.findViewById(R.id.ll_fly_end);
        ll_fly_continue_pause = (LinearLayout) view.findViewById(R.id.ll_fly_continue_pause);
        iv_pause_continue = (ImageView) view.findViewById(R.id.iv_pause_continue);
        tv_pause_continue = (TextView) view.findViewById(R.id.tv_pause_continue);


        //航点设置和航点动作
        rl_point_set_title.setVisibility(View.GONE);
        // The start state shows only the common settings. Per-point height, speed and angle labels
        // and the point action row stay hidden, so the per-point widgets need not be filled yet.
        tv_comment_set_height.setVisibility(View.GONE);
        tv_flight_point_set_height.setVisibility(View.GONE);
        tv_comment_set_speed.setVisibility(View.GONE);
        tv_flight_point_set_speed.setVisibility(View.GONE);
        tv_comment_set_clound_angle.setVisibility(View.GONE);
        tv_flight_point_set_clound_angle.setVisibility(View.GONE);
        rl_flight_point_action.setVisibility(View.GONE);

        //创建航线任务Adapter
        flightTaskAdapter = new FlightTaskAdapter(activity, null, lv_flight_task);

        //装载listview
        lv_flight_task.setAdapter(flightTaskAdapter);

        // Created once per initFindview call. Any earlier instance is replaced.
        unitChnageUtils = new UnitChnageUtils();
        //常用设置
        tv_comment_set.setSelected(true);
        // Common settings is the opening tab. The selected tab gets the first colour and the other
        // tab the second. Switching tabs has to swap both the selection and the colours, or the
        // two buttons get out of step.
        tv_flight_point_set.setSelected(false);
        tv_comment_set.setTextColor(activity.getResources().getColor(com.evralix.pro2.R.color.pf_color_ffffff));
        tv_flight_point_set.setTextColor(activity.getResources().getColor(com.evralix.pro2.R.color.pf_color_cf5a07));


        //控制航线列表展示 ， 航线类型基础布局隐藏
        rl_task_list.setVisibility(View.VISIBLE);

        // Only the task list is visible at first. The route type picker and the point layout stay
        // hidden, and the list of existing tasks is the entry screen.
        ll_point_type.setVisibility(View.GONE);

        ll_map_point_layout.setVisibility(View.GONE);
    }

    /**
     * Resets the planning state for the current routePlaneType. iv_add_flight_line only gets its
     * icon set here. Needs initFindview to have run first, because dr_listview,
     * tv_creat_flight_task and others are used directly.
     */
    private void initData(ImageView iv_add_flight_line) {

        //初始化航点设置Adapter
        flightPointSetAdapter = new FlightPointSetAdapter(activity, null);
        // The adapter starts with null data. Points are supplied to it later, so the list shows
        // nothing until then.
        dr_listview.setAdapter(flightPointSetAdapter);


        // A routePlaneType not listed here leaves both the icon and autoMapCteater as they were.
        switch (routePlaneType) {

            // The single-line route never creates an AutoMapCteater. Code on this path must not
            // assume one exists.
            case FLIGHT_LINE:
                iv_add_flight_line.setImageResource(R.drawable.flight_route_1d);
                break;

            case FLIGHT_SIDE:
                iv_add_flight_line.setImageResource(R.drawable.flight_route_2d);
                // Created lazily and kept across calls, so switching between the 2D and 3D types
                // reuses the same instance.
                if (autoMapCteater == null) {
                    autoMapCteater = new AutoMapCteater();
                }
                break;

            case FLIGHT_CUBE:

                iv_add_flight_line.setImageResource(R.drawable.flight_route_3d);
                // Same lazy creation as the 2D case. Whichever of the two types runs first creates
                // the shared instance.
                if (autoMapCteater == null) {
                    autoMapCteater = new AutoMapCteater();
                }
                break;
        }


        tv_creat_flight_task.setVisibility(View.VISIBLE);

        lv_flight_task.setVisibility(View.VISIBLE);


        // Recording and flight controls stay hidden while the task list is shown.
        iv_record_position.setVisibility(View.GONE);
        rl_control_flight.setVisibility(View.GONE);

        //初始动作值
        File file = new File(PLAN_XML_PATH_DEFAULT + "default.xml");
        // isFile() already returns false for a missing path, so exists() adds nothing. A directory
        // with this name is skipped the same way as a missing file.
        if (file.isFile() && file.exists()) {
            // Without routePlanManager the default file is never parsed, and actionsbeanDefault
            // keeps whatever value it had before.
            if (routePlanManager != null) {
                RoutePlanBean routePlanBean =  routePlanManager.getPlanBeanFromXML(file);
                // Each level is checked before the next one is read, except getWaypointsBean(). A
                // file whose waypoint holds no waypoints bean would throw here. The isEmpty check
                // keeps the get(0) below from going out of range.
                if (routePlanBean != null && routePlanBean.getWayPoint() != null
                        && routePlanBean.getWayPoint().getWaypointsBean().getPlacemark() != null
                        && !routePlanBean.getWayPoint().getWaypointsBean().getPlacemark().isEmpty()) {
                    // Only the first placemark's actions become the defaults. Later placemarks in
                    // the file are ignored. The cast is needed because the list element type is
                    // not RoutePlanBean.PlacemarkBean as declared.
                    actionsbeanDefault = ((RoutePlanBean.PlacemarkBean) routePlanBean.getWayPoint().getWaypointsBean()
                            .getPlacemark().get(0)).getActionsbean();
                }
            }

        }



        //清除坐标点
        if (autoMapPoints != null) {
            // The old list is emptied in place before the field is replaced below. Any holder that
            // kept a reference to the old list sees it empty rather than stale. stringOldRangeArea
            // is only reset on this path, and it is replaced again a few lines down anyway.
            autoMapPoints.clear();
            stringOldRangeArea = null;
        }


        //初始赋值
        initParam();

        //经纬度展示
        rl_bottom_adjust.setVisibility(View.GONE);


        //旋转动画
        rotate = AnimationUtils.loadAnimation(activity, R.anim.send_data_rotate_anim);

        //自由航线点信息
        autoMapPoints = new ArrayList<>();
        // Fresh containers on every call, so points and area text from a previous task never carry
        // over. Unlike fileList and routePlanBeanList, these are replaced rather than cleared.
        stringOldRangeArea = new StringBuilder();
        latLngs = new ArrayList<>();
        //清空文件列表
        if (fileList != null) {
            // Cleared in place rather than replaced. Any adapter or view holding these same list
            // objects keeps its reference and sees them empty. Both are only touched when already
            // non-null, so a first call leaves them null.
            fileList.clear();
        }


        if (routePlanBeanList != null) {
            // Cleared last, after the default actions have been read from the file. Loading the
            // default above does not depend on this list.
            routePlanBeanList.clear();
        }
    }

}
