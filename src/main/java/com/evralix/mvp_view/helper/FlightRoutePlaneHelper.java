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
import com.evralix.library.AutoMapCteater;
import com.evralix.library.AutoMapPoint;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.adapter.FlightPointActionAdapter;
import com.evralix.mvp_view.adapter.FlightPointSetAdapter;
import com.evralix.mvp_view.adapter.FlightTaskAdapter;
import com.evralix.mvp_view.iview.IFlightView;
import com.evralix.routeplanning.EnumRoutePlanningRunningStatus;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.routeplanning.RoutePlanManager;
import com.evralix.util.DialogUtils;
import com.evralix.util.UnitChnageUtils;
import com.evralix.views.DragListview.DragAdapter;
import com.evralix.views.DragListview.DragListView;
import com.evralix.views.LatLonAdjustView;
import com.evralix.views.SlideMenuListview;
import com.evralix.views.keyBoard.VirtualKeyboardView;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import android.os.Message;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.StringUtils;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import com.evralix._enum.OpreatType;
import com.evralix.usb_lib.manager.GduUsbManager;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.RonLog;
import java.lang.reflect.Method;
import com.amap.api.maps.AMapUtils;
import com.evralix._enum.FlightPointType;
import com.evralix.library.OnCreateAutoMapCB;
import com.evralix.routeplanning.EnumPointAction;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import android.graphics.Color;
import com.evralix.GlobalVariableTest;
import com.evralix.config.ConnStateEnum;
import com.evralix.util.logs.YhLog2File;
import java.util.Collections;
import com.evralix.routeplanning.EnumRoutePlanningOrder;
import com.evralix.routeplanning.OnRouteCmdListener;
import com.evralix.util.KeyboardUtils;
import com.evralix.util.logs.YhLog;
import com.evralix.util.ViewUtils;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimerTask;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import com.evralix.views.camera.CameraParamListView;
import com.evralix.routeplanning.EnumRoutePlanningErrStatus;
import com.evralix.routeplanning.EnumRoutePlanningTaskStatus;



/**
 * One instance answers the task-row menu (copy and delete), the point-list and action-list
 * adapters, the nudge pad, task-row taps and every RoutePlanManager callback. All of the panel's
 * events therefore meet here, and they are told apart by view id or by which interface method
 * fired.
 */
public class FlightRoutePlaneHelper implements FlightTaskAdapter.OnFlightSetClickListener, View.OnClickListener, FlightPointSetAdapter.SetPointClickListener, LatLonAdjustView.OrientationViewClick
        , FlightPointActionAdapter.ActionItemListener, DragAdapter.ActionItemListener, AdapterView.OnItemClickListener, OnRoutePlanListener
{
    /**
     * Candidate copy name built by getCopyFileName. Each recursive call overwrites it, so once the
     * recursion unwinds it holds the first free name, and the outer calls return that value.
     */
    String copyName;
    /**
     * True while a task row's swipe menu is open. onItemClick ignores taps while it is set. It
     * only returns to false 200 ms after the menu closes, so the tap that closes the menu does not
     * also open the task under it.
     */
    private boolean isMenuOpen ;

    /**
     * Prefix for the log line written when a stored rotation param cannot be read as an integer.
     */
    private final String GDUTag = FlightRoutePlaneHelper.class.getSimpleName();


    /**
     * Frame around the per-point action lists. It is shown when either the slide list or the drag
     * list is in use, and hidden by the action back button or the advanced tab.
     */
    private RelativeLayout ll_flight_action_layout;
    //速度
    private int speed = 5;


    //航高
    private int height = 60;
    //云台角度
    private int cloundAngle = -90;

    /**
     * Latitude of the point being edited. It is set when the map reports an added, selected,
     * dragged or read point, when valid keypad input is accepted, and on each nudge step of
     * 0.00001 degrees; adjustLonlat sends it back to the map.
     */
    private double adjustLat;

    /**
     * Longitude counterpart of adjustLat, changed by the left and right nudge buttons and by the
     * keypad.
     */
    private double adjustLon;
    //上一次选中的item
    private int prePosition = -1;

    /**
     * Spinner played on iv_send_wait while a route upload is pending. sendRoutePlane2DroneSuccess
     * or sendFalie stop it when the result arrives.
     */
    private Animation rotate;

    /**
     * Lost-link choice index from the popup. It starts at 1, which shows the return label;
     * recoverUIset shows the continue label only for 0. getFlightPoint writes it into new side and
     * cube projects.
     */
    private int retureHome = 1;
    //等待时间

    private int hoverTime = 3;
    //消息常量
    private final byte BEGINTASK = 2;
    /**
     * Handler message codes. Each value must stay distinct from the others, including SHOWDATA and
     * SAVECOMPLETE below, because the handler's switch picks its branch by value alone.
     */
    private final byte ENDTASK = 3;
    private final byte PAUSETASK = 4;
    private final byte CONTINUETASK = 5;
    private final byte MENUECLOSE = 6;
    private final byte TASKFAILE = 7;
    /**
     * Carries the current point number in arg1 and the running status in obj, posted from
     * onRoutePlanningRunningStatus.
     */
    private final byte RUNNINGSTATE = 8;
    /**
     * Posted by drawOnMap when a saved area task is read, so the stored progress is painted after
     * the regenerated grid exists.
     */
    private final byte SETPROGRESS = 9;
    /**
     * The check timer posts this on every tick before it posts OTHERSTATUS, so checkStatusUI
     * always runs before checkoutOtherStatus for the same tick.
     */
    private final byte CHECKSTATUSUI =16;
    /**
     * Carries the route distance in arg1 and the highest flight height in arg2, as computed on the
     * timer thread.
     */
    private final byte OTHERSTATUS = 17;
    /**
     * Posted when the grid generator returns more than 1600 height entries; the grid is then
     * neither drawn nor stored.
     */
    private final byte POINTTOOMUCH = 18;


    //消息常量：显示任务列表
    private final byte SHOWDATA = 0;


    /**
     * Posted by the save thread once the XML has been written, so the saved toast is shown on the
     * handler's thread.
     */
    private final byte SAVECOMPLETE = 1;


    //悬停时间列表的索引
    private int hoverTimeIndex = 2;
    //action动作对应下的悬停索引
    private int hoverTimeIndexOrder = 2;



    private LinearLayout ll_left_menu;
    private ImageView iv_show_window;
    private ImageView iv_hide_show_window;
    private LinearLayout ll_map_point_layout;
    private RelativeLayout rl_right_set_window;
    /**
     * Pause/continue and end bar, visible only while a task runs. BEGINTASK shows it; it is hidden
     * when the task ends, finishes or is stopped by the user.
     */
    private LinearLayout rl_control_flight;
    private LinearLayout ll_fly_end;
    private LinearLayout ll_progress_seek;
    private ImageView iv_progress_add;
    private SeekBar sb_set_complete_progress;
    private ImageView iv_progress_reduce;
    private TextView tv_proges_current_set;
    private LinearLayout ll_complete_progress;
    /**
     * Latitude text of the edited point. The system keyboard is suppressed for this field and its
     * text comes from the on-screen keypad. setFlightInfo leaves it alone when the change came
     * from typed input.
     */
    private EditText tv_lat;
    private EditText tv_lon;
    private RelativeLayout rl_bottom_adjust;
    private RelativeLayout rl_point_set_title;

    private ImageView iv_pause_continue;
    private RelativeLayout rl_flight_complete_behind;
    private RelativeLayout rl_flight_lost_behind;
    private TextView tv_fly_start;
    private TextView tv_flight_line_direction_start;
    private TextView tv_flight_line_distance;
    private TextView tv_flight_area;
    private TextView tv_flight_time;
    private TextView tv_try_again;
    private TextView tv_fly_cancle;
    private TextView tv_pause_continue;
    private TextView tv_type_select_lost;
    private TextView tv_type_select;

    private TextView tv_flight_number_running;

    private TextView tv_flight_number;
    private TextView tv_fly_distance;
    private ImageView iv_fly_distance;

    /**
     * Task name. Its input type is TYPE_NULL on the task list and TYPE_CLASS_TEXT while a task is
     * being created or opened. creatXmlStartFly reads it as the project name.
     */
    private EditText tv_title;

    private LinearLayout ll_fly_status_checkout_layout;
    private TextView tv_flight_action_title;
    private TextView tv_flight_area_title;
    private TextView tv_flight_point_action;
    private ImageView iv_flight_point_delete;
    private RelativeLayout rl_task_list;
    private RelativeLayout rl_flight_point_action;

    private TextView tv_map_point;
    private TextView tv_creat_flight_task;
    private TextView tv_plane_point;
    private TextView tv_set_default;
    private LinearLayout ll_point_type;
    private LinearLayout ll_height_plane_point;
    private TextView tv_height_current_set;
    private TextView tv_speed_current_set;
    private TextView tv_plane_point_height;
    private ImageView iv_height_add;
    private SeekBar sb_set_height;
    private ImageView iv_height_reduce;
    private ImageView iv_speed_add;
    private SeekBar sb_set_speed;
    private ImageView iv_speed_reduce;
    private TextView tv_flight_point_set;
    private TextView tv_point_index;
    private ImageView iv_flight_next_point;
    private ImageView iv_flight_last_point;
    private ImageView iv_flight_name_edit;
    private ImageView iv_flight_action_back;
    private ImageView iv_point_set_back;
    private ImageView iv_back;
    private ImageView iv_start_fly;


    // Task list
    private SlideMenuListview lv_flight_task;
    /**
     * View-mode list of the current point's actions, filled by flightPointActionAdapter. When an
     * action button is pressed, only whichever of this list or the drag list is visible receives
     * the new data.
     */
    private SlideMenuListview sl_flight_action_slide;
    /**
     * Edit-mode list whose rows are reordered by the iv_action_order handle. It shows the same
     * sub-action list object that the slide list shows.
     */
    private DragListView dr_flight_action_drag;

    /**
     * Four-way pad whose callbacks topClick, bottomClick, leftClick and rightClcik move the edited
     * point by 0.00001 degrees.
     */
    private LatLonAdjustView la_lo_ad_view;
    private ImageView iv_record_position;
    private ImageView iv_video;
    private ImageView iv_stop_video;
    private ImageView iv_take_photo;

    /**
     * Adapter for the per-point list in dr_listview. It is handed placemarkBeans itself, so edits
     * to that list appear after the next setdata call.
     */
    private FlightPointSetAdapter flightPointSetAdapter;

    private ListView dr_listview;

    /**
     * Created on the first switch into edit mode and reused after that.
     */
    private DragAdapter dragAdapter;

    /**
     * Running sums used only inside setFlyTime. That method zeroes both at its end, so each call
     * starts from zero rather than adding to the previous result.
     */
    private float AllFlightDist;//Total flight distance
    private float AllFlightTime;//Flight time


    private ScrollView sl_common_set_layout;
    private ScrollView sl_set_advence_layout;
    private ImageView iv_set_angle;
    private ImageView iv_clound_angle_reduce;
    private ImageView iv_clound_add;

    private SeekBar sb_set_clound_angle;

    private TextView tv_comment_set_clound_angle;
    private TextView tv_angle_current_set;
    private SeekBar sb_set_flight_side_direction_overlap_percent;
    private TextView tv_flight_side_direction_overlap_percent;

    private SeekBar sb_set_flight_fly_direction_overlap_percent;
    private TextView tv_flight_fly_direction_overlap_percent;

    private TextView tv_flight_fly_direction_start_percent;
    private SeekBar sb_set_flight_fly_direction_start_percent;
    private ImageView iv_flight_fly_direction_start_add;
    private ImageView iv_flight_fly_direction_start_reduce;

    private ImageView iv_flight_side_direction_overlap_add;
    private ImageView iv_flight_side_direction_overlap_reduce;

    private ImageView iv_flight_fly_direction_overlap_percent_add;
    private ImageView iv_flight_fly_direction_overlap_percent_reduce;

    //---------------------3D and 2D Modeling Settings----------START---------------------

    private SeekBar sb_set_flight_complete_progress_2d_3d;
    private TextView tv_flight_complete_progress_2d_3d;
    private ImageView iv_flight_complete_progress_2d_3d_add;
    private ImageView iv_flight_complete_progress_2d_3d_reduce;

    //---------------------3D and 2D Modeling Settings----------END---------------------

    private TextView tv_comment_set_height;
    private ImageView iv_plane_height_add;
    private ImageView iv_plane_height_reduce;


    private TextView tv_comment_set;
    private LinearLayout ll_fly_continue_pause;
    private TextView tv_other_status;
    private ImageView iv_gps_status;
    private TextView tv_gps_status;
    private ImageView iv_connect_status;
    private TextView tv_connect_status;
    private ImageView iv_batter_status;
    private TextView tv_batter_status;
    private ImageView iv_SD_status;
    private TextView tv_SD_status;
    private ImageView iv_other_status;
    private ImageView iv_hover;

    //Return Status
    private ImageView iv_send_status;
    private ImageView iv_send_wait;
    private TextView tv_send_status;
    //定义的文件名
    private final String PLAN_XML = "default.xml";
    // 默认的地址
    private final String PLAN_XML_PATH_DEFAULT = GduConfig.BaseDirectory + "/RoutePlan/default/";
    //航线xml存放的文件夹
    private final String PLAN_XML_DIR = GduConfig.BaseDirectory + "/" + GduConfig.FlightRouteDirectiry + "/";

    /**
     * Route time in seconds from the last setFlyTime call: leg distance over leg speed, plus hover
     * seconds. RUNNINGSTATE and the battery check both scale it.
     */
    private float totalTime;


    /**
     * Created on the first delete request and reused for later ones.
     */
    private DialogUtils dialogUtils;
    /**
     * File name, without folder or extension, of the task opened for editing; recoverUIset sets
     * it. editSaveDeleteOld removes that file before a save. It is null for a new task, so a new
     * task's save deletes nothing.
     */
    private String path;


    private TextView tv_flt_height_title;
    private ImageView iv_save_task;



    /**
     * Created fresh each time the panel opens, with this helper as its listener. It reads and
     * writes route XML, uploads routes and sends the start, pause, continue and end orders.
     */
    private RoutePlanManager routePlanManager;//Task Planner
    /**
     * Saved tasks of the current route type, filled and sorted by the loading thread in
     * initShowData. Row positions in the task list index into it.
     */
    private List<RoutePlanBean> routePlanBeanList;

    /**
     * Task being edited or flown. The fields below hold its parts. They are taken from a loaded
     * task in onItemClick or made fresh by getFlightPoint, and creatXmlStartFly puts them back
     * into this bean before saving or uploading.
     */
    private RoutePlanBean routePlanBean;
    /**
     * Outline builder reset when area mode is entered or left. The outline string that actually
     * gets saved lives in projectBean's OldRangeArea.
     */
    private StringBuilder stringOldRangeArea;
    private UnitChnageUtils unitChnageUtils;
    /**
     * Actions copied into each new line-route point when this is not null. initData loads it from
     * the first placemark of the default XML, and it is replaced when the user sets a point's
     * actions as the default.
     */
    private RoutePlanBean.actionsBean actionsbeanDefault;
    /**
     * Route-wide height, speed and gimbal angle. A point follows these values while its matching
     * UI flag in commonBean is 0, and keeps its own value once that flag is 1.
     */
    private RoutePlanBean.commonValueBean commonValueBean;
    private RoutePlanBean.WaypointsBean waypointsBean;

    private RoutePlanBean.TaskBean taskBean;


    /**
     * Waypoints in flight order. Each coordinate string has the form lon,lat,height, so the code
     * splits it on commas and reads index 0 as longitude, 1 as latitude and 2 as height.
     */
    private List<RoutePlanBean.PlacemarkBean> placemarkBeans;
    /**
     * Outline vertices of an area route, in the order they were placed; the grid generator works
     * from these.
     */
    private List<AutoMapPoint> autoMapPoints;

    /**
     * Project part of the task: route type (3 line, 2 side, 1 cube), outline strings, overlaps,
     * heights, and the end and lost-link behaviour.
     */
    private RoutePlanBean.ProjectBean projectBean;

    /**
     * Outline vertices as LatLng values, refilled by drawOnMap so that AMapUtils.calculateArea can
     * compute the area.
     */
    private ArrayList<LatLng> latLngs;//飞行任务进度百分比

    /**
     * Keeps only files whose names end in .xml, in any letter case, when the task folder is
     * listed.
     */
    public FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.getName().toLowerCase().endsWith(".xml");
        }
    };
    /**
     * Files that match routePlanBeanList entries by position; filled by initShowData and by the
     * copy action.
     */
    private ArrayList<File> fileList;


    /**
     * Last running status acted on. The pause and running branches act only when the status
     * changes, and each records the new status here, so repeated reports of the same status do
     * nothing.
     */
    private EnumRoutePlanningRunningStatus preState;

    /**
     * Grid generator for area routes, created in initData only for the side and cube types.
     */
    private AutoMapCteater autoMapCteater;

    /**
     * Keypad labels by grid position, read once in initListener. Each entry's name value is the
     * text that key adds.
     */
    private ArrayList<Map<String, String>> valueList;
    /**
     * Repeating pre-flight check timer started by checkoutStatus. The start and cancel buttons
     * cancel it.
     */
    private Timer timer;
    private RoutePlaneType routePlaneType;

    /**
     * Zero-based index of the point or outline vertex being edited. Map reports, list taps, the
     * previous and next buttons and icon taps set it, and most per-point handlers act on
     * placemarkBeans.get(index).
     */
    private int index;
    /**
     * Counter for copy-name suffixes. It goes back to 0 once a free name is found.
     */
    private int nameNum;
    /**
     * One-based point number last reported by the map through setFlightInfo. index becomes
     * flightNum - 1, and this number is sent back with each adjustLonlat call.
     */
    private int flightNum;
    /**
     * Chosen completion percentage, 0 to 100. The start button does nothing while it is 100.
     */
    private int progressTask  ;

    //Whether it is safe to fly or not
    private boolean canFly;

    /**
     * Result of saveCheckConflight. That method clears it first and sets it only when the checks
     * pass, so callers read it right after the call.
     */
    private boolean canSave;


    /**
     * On-screen keypad used instead of the system keyboard for the two coordinate fields.
     */
    private VirtualKeyboardView virtualKeyboardView;

    //结束动作对应
    private int endOrder = 2;


    /**
     * Created the first time the action list is opened, with this helper as its item listener.
     */
    private FlightPointActionAdapter flightPointActionAdapter;
    private FlightTaskAdapter flightTaskAdapter;
    /**
     * Waypoint part of the task; it holds waypointsBean and the common values, and is assembled in
     * creatXmlStartFly.
     */
    private RoutePlanBean.WayPointBean wayPointBean;

    /**
     * Phone location from setCurrentPhonePosition. While it is null, checkStatusUI shows a warning
     * in place of the distance to the farthest point.
     */
    private LatLng currentPhonePosition;


    /**
     * Launcher icon. It shows the route-type image while the panel is open and goes back to the
     * smart-shot image when the panel closes.
     */
    private ImageView img_smartIcon;


    private TextView tv_comment_set_speed;


    private TextView tv_flight_point_set_speed;
    private TextView tv_flight_point_set_height;
    private TextView tv_flight_point_set_clound_angle;
    private TextView tv_edit_action;


    /**
     * Index chosen in the route direction popup. It is passed to the grid generator as a byte and
     * also picks the label from the direction string array.
     */
    private int startDirection;

    /**
     * Outcome of the last upload, from sendRoutePlane2DroneSuccess. The start button is enabled
     * only when both this and canFly are true.
     */
    private boolean sendSuccess;


    //飞向重叠率
    private int flightFlyDirectionOverlapPercent = 70;
    //侧向重叠率
    private int flightSideDirectionOverlapPercent = 30;
    //飞向角 起始点
    private int flightFlyAngleStartPercent = 45;

    /**
     * Root view of the panel; setting its visibility is how the panel opens and closes.
     */
    private View content;
    private Animation enterAnim;
    private Animation exitAnim;
    /**
     * Map-side view that draws points, lines and progress and receives selection changes. Several
     * paths check it for null before using it.
     */
    private IFlightView iFlightView;
    //ev模式
    private byte evIndex = -1;
    //iso值
    private byte isoIndex = -1;


    //航点设置列表点击
    private AdapterView.OnItemClickListener flightPointSetClickListener = new AdapterView.OnItemClickListener() {
        // A tap in the point list highlights that row, selects the point on the map and sets
        // index, which makes the point the target of later per-point edits.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            flightPointSetAdapter.setSelectIndex(position);
            iFlightView.pointSetSelect(position);
            index = position;



        }
    };

    /**
     * Highlights the tapped row of the view-mode action list.
     */
    private AdapterView.OnItemClickListener slideItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            flightPointActionAdapter.setSelectIndex(position);
        }
    };

    /**
     * Highlights the tapped row of the edit-mode drag list.
     */
    private AdapterView.OnItemClickListener dragItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dragAdapter.setSelectIndex(position);

        }
    };
    //飞向角起始点改变监听
    private SeekBar.OnSeekBarChangeListener flyDirectionStartListener = new SeekBar.OnSeekBarChangeListener() {
        // While the thumb is dragged, the label shows progress mapped onto 0 to 360 degrees;
        // progress 25, for example, shows 90°. The angle is stored and the grid regenerated only
        // when the thumb is released, so one drag causes one regeneration.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tv_flight_fly_direction_start_percent.setText(progress * 360 / 100 + "°");

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Same mapping, taken to 0 decimals through StringUtils.BigDecimal: progress 14 gives
            // 50.4 and stores 50.
            flightFlyAngleStartPercent = (int) StringUtils.BigDecimal(seekBar.getProgress() / 100f * 360, 0);
            getFlightPointFormLib(true, false);
        }
    };
    //侧向重叠率改变监听

    private SeekBar.OnSeekBarChangeListener sideDirectionOverlapListener = new SeekBar.OnSeekBarChangeListener() {
        // The label shows the side overlap percentage while dragging. The value is stored and the
        // grid regenerated only on release.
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
        // Same pattern as the side overlap, for the overlap along the flight direction.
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
        // Each bar step is 10 m: progress 6 shows 60m and progress 12 shows 120m.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            tv_height_current_set.setText(progress * 10 + "m");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            height = seekBar.getProgress() * 10;
            // Common tab: update the route-wide height and every point whose height flag is still
            // 0, keeping each point's longitude and latitude. Points whose height was set by hand
            // keep it.
            if (tv_comment_set.isSelected()) {
                commonValueBean.setHeigtV(height);
                //更新航点参数
                for (int i = 0; i < placemarkBeans.size(); i++) {
                    if (placemarkBeans.get(i).getCommon().getUiHeight() == 0) {

                        placemarkBeans.get(i).setCoordinates(placemarkBeans.get(i).getCoordinates().split(",")[0] + "," + placemarkBeans.get(i).getCoordinates().split(",")[1] + "," + height);

                    }
                }

            } else if (tv_flight_point_set.isSelected() && tv_flight_point_set_height.isSelected()) {
                // Point tab with the per-point height toggle on: change only the selected point,
                // and set its flag to 1 so later common changes skip it.
                String[] coordinates = placemarkBeans.get(index).getCoordinates().split(",");
                placemarkBeans.get(index).setCoordinates(coordinates[0] + "," + coordinates[1] + "," + height);

                placemarkBeans.get(index).getCommon().setUiHeight(1);

            }

            // Area routes use one height for all points, so the reference height and every point
            // are overwritten and the grid is regenerated, which also rebuilds the points.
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
        // The bar maps onto 3 to 10 m/s: progress × 7 / 100, taken to 0 decimals, plus 3. Progress
        // 29 gives 2.03 and so 5 m/s; progress 100 gives 10 m/s.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            int speedTip = (int) StringUtils.BigDecimal(seekBar.getProgress() * 7f / 100, 0) +3;
            tv_speed_current_set.setText(speedTip + "m/s");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            speed = (int) StringUtils.BigDecimal(seekBar.getProgress() * 7f / 100, 0)+3;
            // Same common-or-point split as for height, using the speed flag.
            if (tv_comment_set.isSelected()) {
                commonValueBean.setSpeedV(speed);
                //更新航点参数
                for (int i = 0; i < placemarkBeans.size(); i++) {
                    if (placemarkBeans.get(i).getCommon().getUiSpeed() == 0) {

                        placemarkBeans.get(i).setSpeed(speed);
                    }
                }


            } else if (tv_flight_point_set.isSelected() && tv_flight_point_set_speed.isSelected()) {

                placemarkBeans.get(index).setSpeed(speed);
                placemarkBeans.get(index).getCommon().setUiSpeed(1);

            }
            // Route time depends on each leg's speed, so it is recomputed after a speed change.
            setFlyTime();

            // Area routes keep one speed for all points.
            if (routePlaneType == RoutePlaneType.FLIGHT_SIDE || routePlaneType == RoutePlaneType.FLIGHT_CUBE) {

                for (int i = 0; i < placemarkBeans.size(); i++) {
                    placemarkBeans.get(i).setSpeed(speed);

                }


            }

        }
    };


    //航点设置页面 云台角度seekbar改变监听
    private SeekBar.OnSeekBarChangeListener angleSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        // The label is -30 + 1.5 × progress: 0 shows -30°, 80 shows 90° and 100 shows 120°. The
        // stored cloundAngle is the label's negative, so progress 80 stores -90. getProgressAngle
        // is the inverse mapping.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            tv_angle_current_set.setText((int) (-30 + (progress * 1.0 / 100) * 150) + "°");

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            //30~-120
            cloundAngle = -(int) (-30 + (seekBar.getProgress() * 1.0 / 100) * 150);
            // Same common-or-point split as for height and speed, using the gimbal flag.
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

            // Area routes keep one gimbal angle for all points.
            if (routePlaneType == RoutePlaneType.FLIGHT_SIDE || routePlaneType == RoutePlaneType.FLIGHT_CUBE) {

                for (int i = 0; i < placemarkBeans.size(); i++) {

                    placemarkBeans.get(i).setGimbalAngle(cloundAngle);
                }

            }
        }
    };


    //任务进度设置seekbar
    private SeekBar.OnSeekBarChangeListener progressSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // The label shows the chosen completion percentage while dragging.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tv_proges_current_set.setText(progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {


            // On release, the map shows the route as done up to this share, and the task records
            // that share of the point count at 0 decimals together with the percentage. For
            // example, 20 points at 25% gives 5.
            progressTask = seekBar.getProgress();
            if (iFlightView != null) {
                if (placemarkBeans != null && placemarkBeans.size() != 0) {
                    iFlightView.setflyProgress(progressTask, routePlaneType);
                }
            }
            taskBean.setPlanNum(Integer.parseInt(FormatDigitalUtil.formatDigital(placemarkBeans.size() * seekBar.getProgress() / 100f,0)));
            taskBean.setPlanPct(seekBar.getProgress());
        }
    };

    /**
     * Completion bar of area routes, handled the same way as the line-route bar.
     */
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

            taskBean.setPlanNum(Integer.parseInt(FormatDigitalUtil.formatDigital(placemarkBeans.size() * seekBar.getProgress() / 100f,0)));

            taskBean.setPlanPct(seekBar.getProgress());
        }
    };


    //消息处理
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs the reaction to every posted code on the looper of the thread that created the
            // helper, so worker threads, the timer and manager callbacks only post here. Returning
            // false lets Handler.handleMessage run as well.
            switch (msg.what) {
                // Shows the loaded list with no row selected and closes the loading dialog one
                // second later.
                case SHOWDATA:
                    if (UavStaticVar.isHasNavigationBar) {
                        ToolManager.setHideVirtualKey(activity.getWindow());
                    }
                    flightTaskAdapter.setData(routePlanBeanList, -1);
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
                // Task accepted: only the run-control bar stays visible; the editing panels, the
                // check panel and the record button are hidden.
                case BEGINTASK:
                    content.setVisibility(View.VISIBLE);
                    rl_control_flight.setVisibility(View.VISIBLE);
                    iv_record_position.setVisibility(View.GONE);
                    ll_fly_status_checkout_layout.setVisibility(View.GONE);
                    iv_show_window.setVisibility(View.GONE);
                    ll_left_menu.setVisibility(View.GONE);
                    rl_right_set_window.setVisibility(View.GONE);
                    break;
                // End confirmed: the task is saved so its progress is kept, getting a time-string
                // file name if it has none. Then the map is cleared and the panel closes.
                case ENDTASK:
                    GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_has_end));
                    GlobalVariable.isOpenFlightRoutePlan = false;
                    rl_control_flight.setVisibility(View.GONE);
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
                // obj carries the text to show. sendFalie also marks the upload row as failed and
                // shows the retry button.
                case TASKFAILE:
                    String failMessage = (String) msg.obj;
                    ToastFactory.toastShort(activity, failMessage);
                    sendFalie();
                    break;
                // Example: arg1 5 with 20 points shows 5/20 and stores 5 as planNum.
                case RUNNINGSTATE:
                    int currentPoint = msg.arg1;
                    EnumRoutePlanningRunningStatus status = (EnumRoutePlanningRunningStatus) msg.obj;
                    if (placemarkBeans != null) {
                        tv_flight_number_running.setText(currentPoint + "/" + placemarkBeans.size());
                        taskBean.setPlanNum(currentPoint);
                        float percent = StringUtils.BigDecimal(currentPoint * 1.0f / placemarkBeans.size() * 100, 0);
                        taskBean.setPlanPct(percent);
                        // The planned time is the share of the route's total flight time given by
                        // the whole-number percent.
                        taskBean.setPlanTime((int) (totalTime * percent / 100));
                    }
                    // Pause flips the button to continue. This branch runs once per change because
                    // preState must differ from the new status.
                    if (preState != status && status == EnumRoutePlanningRunningStatus.PAUSE) {
                        iv_pause_continue.setSelected(true);
                        tv_pause_continue.setText(activity.getString(R.string.flight_fly_continue));
                        preState = EnumRoutePlanningRunningStatus.PAUSE;
                    } else if (preState != status && status == EnumRoutePlanningRunningStatus.RUNNING) {
                        iv_pause_continue.setSelected(false);
                        tv_pause_continue.setText(activity.getString(R.string.flight_fly_pause));
                        preState = status;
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
                // Paints the saved percentage onto the freshly drawn grid of a task that is being
                // read.
                case SETPROGRESS:
                    iFlightView.setflyProgress((int) taskBean.getPlanPct(), routePlaneType);
                    break;
                // Back stays disabled while the checks repeat; the start and cancel buttons enable
                // it again.
                case CHECKSTATUSUI:
                    checkStatusUI();
                    iv_back.setClickable(false);
                    break;
                case OTHERSTATUS:
                    // Updates the remaining status row from the distance and height the timer
                    // computed.
                    checkoutOtherStatus(msg.arg1, msg.arg2);
                    break;
                case POINTTOOMUCH:
                    ToastFactory.toastShort(activity, activity.getString(R.string.flight_point_num_too_much));
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Host screen, used for strings, colours, the window and toasts.
     */
    private ZorroRealControlActivity activity; //多航点动作列表adapter
    /**
     * Only stores the activity; views, beans and the manager are set up in
     * creatFlightRoutePlaneSetView.
     */
    public FlightRoutePlaneHelper(ZorroRealControlActivity activity) {
        this.activity = activity;


    }

    /**
     * Entry point each time the panel opens for a route type. It marks route planning as open,
     * creates a fresh RoutePlanManager registered with this listener, and then binds the views,
     * resets the data, starts loading saved tasks and wires the listeners. That order matters:
     * initData and initParam write into views found by initFindview, and initListener hooks
     * adapters made by those two steps.
     */
    public void creatFlightRoutePlaneSetView(RoutePlaneType routePlaneType, View content, IFlightView iFlightView,
                                             ImageView img_smartIcon) {
        this.content = content;
        this.iFlightView = iFlightView;
        this.routePlaneType = routePlaneType;
        this.img_smartIcon = img_smartIcon;
        // Every close path in this class sets this back to false.
        GlobalVariable.isOpenFlightRoutePlan = true;
        routePlanManager = new RoutePlanManager(GduApplication.getSingleApp().gduCommunication,
                GduUsbManager.getInstance());
        routePlanManager.setOnRoutePlanListener(this);
        initFindview(content);
        initData(img_smartIcon);
        initShowData();
        initListener();
        content.setVisibility(View.VISIBLE);
        ll_left_menu.setVisibility(View.VISIBLE);
        rl_right_set_window.setVisibility(View.VISIBLE);
    }

    /**
     * Sends every clickable view to onClick and each seek bar to its own listener, then sets up
     * the coordinate keypad. It needs the task adapter from initFindview and the point adapter
     * from initData.
     */
    private void initListener() {
        flightTaskAdapter.setOnFlightSetClickListener(this);
        iv_back.setOnClickListener(this);
        tv_creat_flight_task.setOnClickListener(this);
        tv_map_point.setOnClickListener(this);
        tv_plane_point.setOnClickListener(this);
        iv_height_reduce.setOnClickListener(this);
        iv_height_add.setOnClickListener(this);
        iv_speed_reduce.setOnClickListener(this);
        iv_speed_add.setOnClickListener(this);
        iv_clound_angle_reduce.setOnClickListener(this);
        iv_clound_add.setOnClickListener(this);
        tv_type_select.setOnClickListener(this);
        tv_type_select_lost.setOnClickListener(this);
        iv_progress_add.setOnClickListener(this);
        iv_progress_reduce.setOnClickListener(this);
        iv_start_fly.setOnClickListener(this);
        tv_comment_set.setOnClickListener(this);
        tv_flight_point_set.setOnClickListener(this);
        sb_set_height.setOnSeekBarChangeListener(heightSeekbarListener);
        sb_set_speed.setOnSeekBarChangeListener(speedSeekbarListener);
        sb_set_clound_angle.setOnSeekBarChangeListener(angleSeekbarListener);
        sb_set_complete_progress.setOnSeekBarChangeListener(progressSeekBarListener);
        sb_set_flight_complete_progress_2d_3d.setOnSeekBarChangeListener(completeProgress2d3dListener);
        flightPointSetAdapter.SetSetPointClickListener(this);
        la_lo_ad_view.setOrientationViewClick(this);
        rl_bottom_adjust.setOnClickListener(this);
        iv_flight_point_delete.setOnClickListener(this);
        iv_point_set_back.setOnClickListener(this);
        iv_flight_last_point.setOnClickListener(this);
        iv_flight_next_point.setOnClickListener(this);
        tv_comment_set_height.setOnClickListener(this);
        tv_flight_point_set_height.setOnClickListener(this);
        tv_comment_set_speed.setOnClickListener(this);
        tv_flight_point_set_speed.setOnClickListener(this);
        tv_comment_set_clound_angle.setOnClickListener(this);
        tv_flight_point_set_clound_angle.setOnClickListener(this);
        tv_flight_point_action.setOnClickListener(this);
        iv_flight_action_back.setOnClickListener(this);
        tv_edit_action.setOnClickListener(this);
        iv_hover.setOnClickListener(this);
        iv_take_photo.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        iv_stop_video.setOnClickListener(this);
        tv_set_default.setOnClickListener(this);
        iv_set_angle.setOnClickListener(this);
        iv_record_position.setOnClickListener(this);
        lv_flight_task.setOnItemClickListener(this);
        iv_save_task.setOnClickListener(this);
        iv_flight_fly_direction_overlap_percent_reduce.setOnClickListener(this);
        iv_flight_fly_direction_overlap_percent_add.setOnClickListener(this);
        iv_flight_side_direction_overlap_reduce.setOnClickListener(this);
        iv_flight_side_direction_overlap_add.setOnClickListener(this);
        iv_flight_fly_direction_start_reduce.setOnClickListener(this);
        iv_flight_fly_direction_start_add.setOnClickListener(this);
        iv_flight_complete_progress_2d_3d_reduce.setOnClickListener(this);
        iv_flight_complete_progress_2d_3d_add.setOnClickListener(this);
        sb_set_flight_fly_direction_overlap_percent.setOnSeekBarChangeListener(flyDirectionOverlapListener);
        sb_set_flight_side_direction_overlap_percent.setOnSeekBarChangeListener(sideDirectionOverlapListener);
        sb_set_flight_fly_direction_start_percent.setOnSeekBarChangeListener(flyDirectionStartListener);
        tv_flight_line_direction_start.setOnClickListener(this);
        iv_hide_show_window.setOnClickListener(this);
        iv_show_window.setOnClickListener(this);
        iv_flight_name_edit.setOnClickListener(this);
        // The cursor is moved to the end and hidden for the title and coordinate fields, because
        // code and the keypad change their text rather than the system keyboard.
        tv_title.setSelection(tv_title.length());
        tv_title.setCursorVisible(false);
        tv_lat.setSelection(tv_lat.length());
        tv_lat.setCursorVisible(false);
        tv_lon.setSelection(tv_lon.length());
        tv_lon.setCursorVisible(false);
        rl_right_set_window.setOnClickListener(this);
        // Labels are read once here; the keypad grid listener in tvLatLonInputSet looks keys up by
        // position.
        valueList = virtualKeyboardView.getValueList();
        tv_fly_cancle.setOnClickListener(this);
        tv_try_again.setOnClickListener(this);
        tv_fly_start.setOnClickListener(this);
        ll_fly_end.setOnClickListener(this);
        ll_fly_continue_pause.setOnClickListener(this);
        dr_flight_action_drag.setOnItemClickListener(dragItemClickListener);
        dr_listview.setOnItemClickListener(flightPointSetClickListener);
        // Swipe menu open and close drive isMenuOpen. The close side is delayed through the
        // handler so that the closing touch is still ignored by onItemClick.
        lv_flight_task.setOnSwipListener(new SlideMenuListview.OnSwipListener() {

            @Override
            public void onMenuOpen(int position) {
                isMenuOpen = true;
            }

            @Override
            public void onMenuClose() {
                /*
                 * 延迟200ms发送消息
                 * */
                handler.sendEmptyMessageDelayed(MENUECLOSE, 200);
            }

        });
        setLatlonInput();
    }
    /**
     * Loads the keypad animations, suppresses the system keyboard for both coordinate fields, and
     * opens the keypad when a field is tapped. Both listeners test tv_lat, so the keypad opens
     * only after a point has filled in the latitude.
     */
    private void setLatlonInput() {
        initAnim();
        forbidSysKeyBoard(tv_lat);
        forbidSysKeyBoard(tv_lon);
        tv_lat.setOnClickListener(new View.OnClickListener() {//设置输入纬度

            @Override
            public void onClick(View arg0) {
                if (!tv_lat.getText().toString().equals("")) {
                    tvLatLonInputSet(tv_lat);
                }
            }
        });
        tv_lon.setOnClickListener(new View.OnClickListener() {//设置输入经度

            @Override
            public void onClick(View arg0) {
                if (!tv_lat.getText().toString().equals("")) {
                    tvLatLonInputSet(tv_lon);
                }
            }
        });
    }
    /**
     * Stops the system keyboard from appearing for one field. On platform level 10 or lower the
     * field's input type is cleared; on later levels the window hides soft input and
     * setShowSoftInputOnFocus(false) is called on the field.
     */
    private void forbidSysKeyBoard(EditText edit){
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt <= 10) {
            edit.setInputType(InputType.TYPE_NULL);
        } else {
            // Keeps the soft keyboard hidden for the whole window, not only for this field.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                // The method is looked up by name through reflection. Any failure is printed and
                // ignored, which leaves the window-level setting as the only suppression.
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(edit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slide-in and slide-out animations for the keypad; both must exist before tvLatLonInputSet
     * runs.
     */
    private void initAnim() {
        enterAnim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
        exitAnim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_out);
    }

    /**
     * Action tap from the view-mode adapter: highlight that row.
     */
    @Override
    public void itemClick(int position) {
        flightPointActionAdapter.setSelectIndex(position);
    }

    /**
     * Action tap from the drag adapter: highlight that row.
     */
    @Override
    public void itemClickDrag(int position) {
        dragAdapter.setSelectIndex(position);
    }

    /***
     * 显示子项对应的角度标
     */
    @Override
    public void isShowAngleMarker(boolean isShow, int currentIndex) {
        // Acts only when the map view exists and both the point index and the sub-action index are
        // in range. A stored value with a minus sign is not digits-only, so such a marker is only
        // logged.
        if (iFlightView != null) {
            if (placemarkBeans.size() > index
                    && placemarkBeans.get(index).getActionsbean().getSubAction().size() > currentIndex) {
                String pram = placemarkBeans.get(index).getActionsbean().getSubAction().get(currentIndex).getPram();//子项保存的角度值
                if (TextUtils.isDigitsOnly(pram)) {
                    iFlightView.isShowMarker(isShow, index, Integer.parseInt(pram));
                } else {
                    RonLog.LogE(GDUTag + ",isShowAngleMarker:param is not integer");
                }
            }
        }
    }

    /**
     * Moves the map marker with the angle while it is being set; nothing is stored until
     * stopSetAngle.
     */
    @Override
    public void setAngle(int angle,int action) {
        if(iFlightView!=null) iFlightView.setMarkAngle(angle);
    }

    /**
     * Stores the final angle as the string param of sub-action number time of the current point,
     * which is where isShowAngleMarker reads it back.
     */
    @Override
    public void stopSetAngle(int flags, int time) {
        placemarkBeans.get(index).getActionsbean().getSubAction().get(time).setPram(String.valueOf(flags));//保存角度,参数使用字符串保存
    }

    /**
     * Shows the on-screen keypad bound to one coordinate field. Each call replaces the keypad's
     * back and grid listeners, so keys always go to the field tapped last.
     */
    private void tvLatLonInputSet(final EditText input) {

        virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View ev) {
                // Back closes the keypad. When both fields hold numbers within range, the point
                // moves to them; otherwise the point stays where it was.
                virtualKeyboardView.startAnimation(exitAnim);
                virtualKeyboardView.setVisibility(View.GONE);

                String lat = tv_lat.getText().toString();
                String lon = tv_lon.getText().toString();
                if(RonStringUtils.isDoubleOrFloat(lat)&&RonStringUtils.isDoubleOrFloat(lon)){
                    if (checkoutLonlat(lat, lon) && iFlightView != null) {
                        adjustLat = Double.parseDouble(lat);
                        adjustLon = Double.parseDouble(lon);
                        // INPUT tells setFlightInfo not to overwrite the fields the user has just
                        // typed.
                        iFlightView.adjustLonlat(adjustLat, adjustLon, flightNum, OpreatType.INPUT);
                    }
                }else {
                    return;
                }

            }
        });
        final GridView gridView = virtualKeyboardView.getGridView();
        final TextView previewInut = virtualKeyboardView.getPreviewInut();
        // The preview starts from the field's current text.
        previewInut.setText(input.getText().toString().trim()); // 初始化文本
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 8 and 10 append their label; position 9 is the decimal point and
                // position 11 is backspace.
                if (position < 11 && position != 9) { // 点击0~9按钮
                    String amount = input.getText().toString().trim();
                    amount = amount +  valueList.get(position).get("name");
                    input.setText(amount);
                    previewInut.setText(amount);
                    Editable ea = input.getText();
                    input.setSelection(ea.length());
                } else {
                    // A second decimal point is refused.
                    if (position == 9) { // 点击‘.’按钮
                        String amount = input.getText().toString().trim();
                        if (!amount.contains(".")) {
                            amount = amount + valueList.get(position).get("name");
                            input.setText(amount);
                            previewInut.setText(amount);
                            Editable ea = input.getText();
                            input.setSelection(ea.length());
                        }
                    }
                    // Backspace on empty text does nothing.
                    if (position == 11) { // 点击退格键
                        String amount = input.getText().toString().trim();
                        if (amount.length() > 0) {
                            amount = amount.substring(0, amount.length() - 1);
                            input.setText(amount);
                            previewInut.setText(amount);
                            Editable ea = input.getText();
                            input.setSelection(ea.length());

                        }
                    }
                }

            }
        });
        virtualKeyboardView.setFocusable(true);  //设置可获取焦点
        virtualKeyboardView.setFocusableInTouchMode(true); //设置在触屏模式下获得焦点
        virtualKeyboardView.startAnimation(enterAnim);
        virtualKeyboardView.setVisibility(View.VISIBLE);
    }

    /**
     * 判断输入经纬度是否合法
     */
    public boolean checkoutLonlat(String aLat, String aLon) {
        // Both ranges are inclusive, so (90, -180) is accepted and a latitude of 90.0001 is
        // rejected. Double.parseDouble throws on text that is not a number, which is why the
        // keypad callback tests both strings first.
        boolean latlawfull = false;
        boolean lonlawfull = false;
        double lat = Double.parseDouble(aLat);
        if (lat >= -90 && lat <= 90)
            latlawfull = true;
        double lon = Double.parseDouble(aLon);
        if (lon >= -180 && lon <= 180)
            lonlawfull = true;
        if (latlawfull && lonlawfull)
            return true;
        else return false;
    }//左侧视图


    /**
     * Binds the panel's views under the given root and sets the starting state: task list visible,
     * point-type chooser and map-point editor hidden, per-point toggles hidden, and the common tab
     * selected. It also creates the task-list adapter that initListener later hooks.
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
        tv_title.setInputType(InputType.TYPE_NULL);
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


        // Route summary labels; setFlyTime writes the count, time and distance, and drawOnMap
        // writes the area.
        tv_flight_number_running = (TextView) view.findViewById(R.id.tv_flight_number_running);
        tv_flight_number = (TextView) view.findViewById(R.id.tv_flight_number);
        tv_flight_time = (TextView) view.findViewById(R.id.tv_flight_time);
        tv_flight_line_distance = (TextView) view.findViewById(R.id.tv_flight_line_distance);
        tv_flight_area = (TextView) view.findViewById(R.id.tv_flight_area);
        iv_start_fly = (ImageView) view.findViewById(R.id.iv_start_fly);

        // 航点设置与常用设置
        tv_comment_set = (TextView) view.findViewById(R.id.tv_comment_set);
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

        unitChnageUtils = new UnitChnageUtils();
        //常用设置
        tv_comment_set.setSelected(true);
        // The common tab starts selected, and that is the mode the seek-bar listeners and the +/-
        // buttons test first.
        tv_flight_point_set.setSelected(false);
        tv_comment_set.setTextColor(activity.getResources().getColor(com.evralix.pro2.R.color.pf_color_ffffff));
        tv_flight_point_set.setTextColor(activity.getResources().getColor(com.evralix.pro2.R.color.pf_color_cf5a07));


        //控制航线列表展示 ， 航线类型基础布局隐藏
        rl_task_list.setVisibility(View.VISIBLE);

        ll_point_type.setVisibility(View.GONE);

        ll_map_point_layout.setVisibility(View.GONE);
    }

    /**
     * Prepares one session's state: the point-list adapter, the route icon on the given image, a
     * grid generator for area routes, default actions from the default XML, default parameters
     * through initParam, and fresh point and outline lists. The lists of loaded tasks and files
     * are emptied so a fresh load can fill them.
     */
    private void initData(ImageView iv_add_flight_line) {

        //初始化航点设置Adapter
        flightPointSetAdapter = new FlightPointSetAdapter(activity, null);
        dr_listview.setAdapter(flightPointSetAdapter);


        // Route icon per type. Side and cube also get a grid generator, which is kept across
        // sessions once created.
        switch (routePlaneType) {

            case FLIGHT_LINE:
                iv_add_flight_line.setImageResource(R.drawable.flight_route_1d);
                break;

            case FLIGHT_SIDE:
                iv_add_flight_line.setImageResource(R.drawable.flight_route_2d);
                if (autoMapCteater == null) {
                    autoMapCteater = new AutoMapCteater();
                }
                break;

            case FLIGHT_CUBE:

                iv_add_flight_line.setImageResource(R.drawable.flight_route_3d);
                if (autoMapCteater == null) {
                    autoMapCteater = new AutoMapCteater();
                }
                break;
        }


        tv_creat_flight_task.setVisibility(View.VISIBLE);

        lv_flight_task.setVisibility(View.VISIBLE);


        iv_record_position.setVisibility(View.GONE);
        rl_control_flight.setVisibility(View.GONE);

        //初始动作值
        File file = new File(PLAN_XML_PATH_DEFAULT + "default.xml");
        // The default actions file sits in the default folder and is read only if it exists as a
        // regular file.
        if (file.isFile() && file.exists()) {
            if (routePlanManager != null) {
                RoutePlanBean routePlanBean =  routePlanManager.getPlanBeanFromXML(file);
                // Defaults are taken only from a file with at least one placemark; otherwise
                // actionsbeanDefault keeps its earlier value.
                if (routePlanBean != null && routePlanBean.getWayPoint() != null
                        && routePlanBean.getWayPoint().getWaypointsBean().getPlacemark() != null
                        && !routePlanBean.getWayPoint().getWaypointsBean().getPlacemark().isEmpty()) {
                    actionsbeanDefault = ((RoutePlanBean.PlacemarkBean) routePlanBean.getWayPoint().getWaypointsBean()
                            .getPlacemark().get(0)).getActionsbean();
                }
            }

        }



        //清除坐标点
        if (autoMapPoints != null) {
            // Empties the previous session's outline before the new list below replaces it.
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
        stringOldRangeArea = new StringBuilder();
        latLngs = new ArrayList<>();
        //清空文件列表
        if (fileList != null) {
            fileList.clear();
        }


        if (routePlanBeanList != null) {
            routePlanBeanList.clear();
        }
    }

    /**
     * Resets the parameters and their controls to the defaults: 60 m, 5 m/s, gimbal -90, overlaps
     * 70 and 30, start angle 45, end order 2 and lost-link 1. It also zeroes completion and clears
     * the summary and coordinate texts.
     */
    private void initParam() {
        height = 60;
        speed = 5;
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
        // Line routes have no route-wide action row; area routes show a 3 s hover row, matching
        // hoverTimeIndex 2.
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
        // The bar positions are the inverse mappings of the defaults: 6 × 10 = 60 m, speed
        // progress 29 gives 5 m/s, and angle progress 80 shows 90°.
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
    /**
     * Asks the aircraft for camera arguments. On reply code 0 it takes bytes 1 and 3 of the frame
     * as the EV and ISO indexes, which getFlightPoint stores in new projects; until a reply
     * arrives both stay -1.
     */
    private void getUAVsetting() {
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(new SocketCallBack() {
            @Override
            public void callBack(byte i, GduFrame gduFrame) {
                if (i == 0) {
                    evIndex = gduFrame.frame_content[1];
                    isoIndex = gduFrame.frame_content[3];
                }
            }
        });
    }



    /**
     * Map callback for a point event. num is the one-based point number, lat/lon are the reported
     * position and Lat/Lon the position kept for nudging. Line routes add or move placemarks
     * directly; area routes edit the outline vertices and then regenerate the grid. The coordinate
     * fields show the position unless the change came from typed input.
     */
    public void setFlightInfo(double lat, double lon, int num, float aloat, double Lat, double Lon, OpreatType opreatType, FlightPointType flightPointType) {
        flightNum =num;
        // Only these four operations replace the remembered nudge position; ADJUSTPOINT and INPUT
        // already started from it.
        if(opreatType == OpreatType.ADDPOINT || opreatType == OpreatType.SELECTPOINT || opreatType == OpreatType.DRAGPOINT || opreatType == OpreatType.READPOINT){
            adjustLat =Lat;
            adjustLon =Lon;}
        // The map counts from 1 and the lists from 0.
        index = flightNum-1;
        if(routePlaneType == RoutePlaneType.FLIGHT_LINE){
            if(opreatType == OpreatType.ADDPOINT){
                // Line routes record the point count in the project as points are added.
                projectBean.setAirNums(flightNum);
                // Without saved defaults, each new point gets a 3 s hover and a photo action.
                if(actionsbeanDefault==null){
                    setFlightPointToBean(flightNum, lon, lat, flightPointType, true);
                }else{
                    // With saved defaults, each sub-action's name and param are copied into new
                    // beans, so points never share action objects with the defaults or with each
                    // other. All three UI flags start at 0, so the point follows the common
                    // values.
                    RoutePlanBean.PlacemarkBean placemarkBean = new RoutePlanBean.PlacemarkBean(flightNum, String.valueOf(lon), String.valueOf(lat), String.valueOf((flightPointType == FlightPointType.PLANEPOINT ? FormatDigitalUtil.formatDigital((float) GlobalVariable.height_drone / 100, 0) : height)), cloundAngle, speed);
                    RoutePlanBean.commonBean Common = new RoutePlanBean.commonBean();
                    Common.setUiGimbalAngle(0);
                    Common.setUiHeight(0);
                    Common.setUiSpeed(0);
                    placemarkBean.setCommon(Common);
                    RoutePlanBean.actionsBean action = new RoutePlanBean.actionsBean();
                    List<RoutePlanBean.subActionBean> subActionBeans = new ArrayList<>();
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
                // A moved point keeps its place in the list but takes the current height field,
                // not its previous height.
                RoutePlanBean.PlacemarkBean placemarkBean = placemarkBeans.get(index);
                placemarkBean.setCoordinates(adjustLon + "," + adjustLat + "," + String.valueOf(height));
            }
            // The point list is refreshed only when its tab is showing.
            if(tv_flight_point_set.isSelected()){
                flightPointSetAdapter.setdata(placemarkBeans);
            }
            // The route changed, so completion goes back to 0 and the time is recomputed.
            resetProgress();
            setFlyTime();
        }else if(routePlaneType == RoutePlaneType.FLIGHT_SIDE  || routePlaneType == RoutePlaneType.FLIGHT_CUBE){
            // Area routes keep outline vertices in autoMapPoints; a moved vertex replaces the
            // entry at index, and a new one is appended.
            if(( opreatType == OpreatType.ADDPOINT || opreatType == OpreatType.DRAGPOINT || opreatType == OpreatType.ADJUSTPOINT)){
                AutoMapPoint autoMapPoint = new AutoMapPoint();
                if(opreatType == OpreatType.ADJUSTPOINT || opreatType == OpreatType.DRAGPOINT){
                    autoMapPoint.lon = adjustLon;
                    autoMapPoint.lat = adjustLat;
                    autoMapPoints.set(index,autoMapPoint);
                }else if(opreatType == OpreatType.ADDPOINT){
                    autoMapPoint.lon = lon;
                    autoMapPoint.lat = lat;
                    if (autoMapPoints == null) {
                        autoMapPoints = new ArrayList<>();
                    }
                    autoMapPoints.add(autoMapPoint);
                }
                // The outline strings are rebuilt from all vertices. For example, two vertices at
                // height 60 give lon1,lat1,lon2,lat2 and 60,60.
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
                // Regeneration depends on how many vertices now exist.
                getFlightPointNotOrder(opreatType);
            }
        }
        // Shows the position with 7 decimals, except when the user typed it.
        if(opreatType != OpreatType.INPUT) {
            tv_lon.setText(FormatDigitalUtil.formatDigital(lon, 7));
            tv_lat.setText(FormatDigitalUtil.formatDigital(lat, 7));
        }
    }

    /**
     * Below three vertices nothing happens. At exactly three the grid is generated in full; above
     * three a moved vertex regenerates everything, while a new vertex is handed to the insert
     * call.
     */
    private void getFlightPointNotOrder(OpreatType opreatType){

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
    /**
     * Passes the newest vertex to AutoMapCteater.insertNewPoints_. Its three callback arrays are
     * converted and drawn by drawOnMap in the same way as a full generation, with isOnlySelect
     * false.
     */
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
     * Appends one placemark built from the current speed, gimbal angle and height, with UI flags 0
     * so it follows the common values. It gets its own 3 s hover and the no-argument sub-action,
     * the same kind the take-photo button adds. The index parameter becomes the placemark's name.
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
        // Points taken from the aircraft use height_drone divided by 100 with 0 decimals; all
        // other points use the height field.
        RoutePlanBean.PlacemarkBean placemarkBean = new RoutePlanBean.PlacemarkBean(index, String.valueOf(lon), String.valueOf(lat), String.valueOf((flightPointType == FlightPointType.PLANEPOINT ? FormatDigitalUtil.formatDigital((float) GlobalVariable.height_drone / 100, 0) : height)), cloundAngle, speed);
        placemarkBean.setSpeed(speed);
        placemarkBean.setGimbalAngle(cloundAngle);
        placemarkBean.setActionsbean(actionsBean);
        placemarkBean.setCommon(Common);
        // The turning-point flag is stored as 1 or 0.
        placemarkBean.setTurningPoint(isTurn ? 1 : 0);
        placemarkBeans.add(placemarkBean);

    }

    /**
     * Applies a generator result. The three arrays arrive in callback order as aerialPoints,
     * lineLayoutPoints and turnPoints. On success it draws them, updates the area, rewrites the
     * outline strings and rebuilds placemarkBeans from turnPoints.
     */
    private void drawOnMap(int result, AutoMapPoint[] aerialPoints, AutoMapPoint[]  lineLayoutPoints, AutoMapPoint[] turnPoints, boolean isOnlySelect) {
        // A nonzero result only shows a message; the map and the beans stay as they were.
        if(getResult(result)){
            if(iFlightView != null){
                iFlightView.drawFlightLine(lineLayoutPoints,turnPoints);
                iFlightView.drawOutLine(aerialPoints);
            }
            // Area is computed for non-line routes from aerialPoints and shown as whole square
            // metres.
            if(routePlaneType != RoutePlaneType.FLIGHT_LINE){
                latLngs.clear();
                for (int i = 0; i < aerialPoints.length; i++) {
                    latLngs.add(new LatLng(aerialPoints[i].lat, aerialPoints[i].lon));
                }
                float area = AMapUtils.calculateArea(latLngs);
                tv_flight_area.setText(FormatDigitalUtil.formatDigital(area,0) + "m²");
            }

            // The outline strings are rewritten from aerialPoints, with the current height
            // repeated once per vertex.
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
            // Placemarks are rebuilt from scratch, so actions edited on area-route points are
            // replaced by the defaults on every regeneration.
            placemarkBeans.clear();
            for(int i = 0; i < turnPoints.length;i++){
                boolean isTruepoint = false;
                // A point counts as a turning point when its coordinates exactly equal those of
                // any lineLayoutPoints entry.
                for (int j=0; j< lineLayoutPoints.length; j++) {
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
            // The new points change the time and the count shown.
            setFlyTime();
            // Set only when a saved task is being read, so its stored progress is painted after
            // this grid.
            if(isOnlySelect){
                handler.sendEmptyMessage(SETPROGRESS);
            }
        }
    }
    /**
     * Returns true only for 0. Any other code shows a toast and returns false: codes 1 to 8 each
     * have their own message, 7 and 1111 share one, and any other code gets a generic message.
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
    /**
     * Totals the route: with n points there are n - 1 legs, and each leg adds its straight-line
     * distance and that distance divided by the start point's speed. Hover params of every point
     * except the last are also added. Example: two legs of 100 m at 5 m/s with 3 s hovers on the
     * first two points give 200 m and 40 + 6 = 46 s.
     */
    public void setFlyTime() {
        // Coordinates are lon,lat,height, so LatLng takes index 1 and then index 0.
        for (int i = 0; i < placemarkBeans.size() - 1; i++) {
            LatLng sourceLatLng = new LatLng(Float.parseFloat(placemarkBeans.get(i).getCoordinates().split(",")[1]), Float.parseFloat(placemarkBeans.get(i).getCoordinates().split(",")[0]));
            LatLng endLatLng = new LatLng(Float.parseFloat(placemarkBeans.get(i + 1).getCoordinates().split(",")[1]), Float.parseFloat(placemarkBeans.get(i + 1).getCoordinates().split(",")[0]));
            float disw = AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
            // Each leg uses the speed of its starting point.
            float flyT = disw / placemarkBeans.get(i).getSpeed();
            for (int j = 0; j < placemarkBeans.get(i).getActionsbean().getSubAction().size(); j++) {
                if (EnumPointAction.Hover.getPointActionName().equals(placemarkBeans.get(i).getActionsbean().getSubAction().get(j).getName())) {
                    String hoverT = placemarkBeans.get(i).getActionsbean().getSubAction().get(j).getPram();
                    // A hover param that is not digits-only counts as 0 s.
                    int hoverTime = TextUtils.isDigitsOnly(hoverT) ? Integer.parseInt(hoverT) : 0;
                    AllFlightTime += hoverTime;
                }
            }
            AllFlightDist += disw;
            AllFlightTime += flyT;
        }
        // The count, the time as a duration string and the distance in whole metres are shown; the
        // task and totalTime keep the time in seconds.
        tv_flight_number.setText(String.valueOf(placemarkBeans.size()));
        tv_flight_time.setText(RonStringUtils.duration2Str((int)StringUtils.BigDecimal(AllFlightTime, 0)));
        taskBean.setPlanTime((int)AllFlightTime);
        totalTime = AllFlightTime;
        tv_flight_line_distance.setText((FormatDigitalUtil.formatDigital(AllFlightDist,0) + "m"));
        // Both sums go back to zero so the next call does not add to this one.
        AllFlightDist = 0;
        AllFlightTime = 0;
    } // previous Position for show clear on map
    
    /**
     * Shows a loading dialog and scans the task folder on a worker thread. Only files of the
     * current route type are kept, and the sorted list is handed to the UI through SHOWDATA; if
     * nothing matches, the dialog is just closed.
     */
    private void initShowData()
    {
        DialogUtils.createLoadDialog(activity);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The folder is created on first use, so an empty list is normal the first time.
                File directory = new File(GduConfig.BaseDirectory + "/" + GduConfig.FlightRouteDirectiry);
                if (!directory.exists())
                    directory.mkdirs();
                if (directory.exists())
                {
                    if (routePlanBeanList == null)
                    {
                        routePlanBeanList = new ArrayList<>();
                    }
                    else
                    {
                        routePlanBeanList.clear();
                    }
                    if (fileList == null)
                    {
                        fileList = new ArrayList<>();
                    }
                    else
                    {
                        fileList.clear();
                    }
                    // listFiles applies fileFilter, so only XML names are parsed.
                    File[] files = directory.listFiles(fileFilter);
                    RonLog.LogE("获取的文件size:" + files.length);
                    for (int i = 0; i < files.length; i++)
                    {
                        RoutePlanBean planBeanFromXML = routePlanManager.getPlanBeanFromXML(files[i]);
                        // Files that fail to parse are logged and skipped.
                        if (planBeanFromXML == null)
                        {
                            RonLog.LogE("planBeanFromXML=== " + "NULL");
                        }
                        else
                        {
                            // The project type number must match the panel's type: 3 for line, 2
                            // for side, 1 for cube.
                            if (planBeanFromXML.getProject().getType() == 3 && routePlaneType == RoutePlaneType.FLIGHT_LINE || planBeanFromXML.getProject().getType() == 2 && routePlaneType == RoutePlaneType.FLIGHT_SIDE || planBeanFromXML.getProject().getType() == 1 && routePlaneType == RoutePlaneType.FLIGHT_CUBE)
                            {
                                routePlanBeanList.add(planBeanFromXML);
                                fileList.add(files[i]);
                            }
                        }
                    }
                    if (routePlanBeanList.size() != 0)
                    {
                        // Sorted by RoutePlanBean's own ordering, and fileList is not reordered
                        // along with it.
                        Collections.sort(routePlanBeanList);
                        handler.sendEmptyMessage(SHOWDATA);
                    }
                    else
                    {
                        // With no tasks, SHOWDATA is not sent; the dialog is closed directly on
                        // the UI thread.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DialogUtils.cancelLoadDialog();
                            }
                        });
                    }

                }
            }
        }).start();
    }

    //其他状态检查
    private void checkoutOtherStatus(int totalDistance, int maxDistance)
    {
        // Fills the remaining status row and enables or disables the start button. The failure
        // checks run in turn and each one overwrites the row, so the last failing check is the one
        // shown: firmware version below 2, route distance above limitDiatsnce, maximum height
        // above limitHeight, and fly state 1.
        if (GlobalVariableTest.DroneFirmwareVersion < 2)//飞控版本过低
        {
            iv_other_status.setImageResource(R.drawable.flight_error_status);
            tv_other_status.setText(R.string.flight_fly_version_too_low);
            tv_other_status.setTextColor(Color.RED);
            canFly = false;
        }
        if (totalDistance > GlobalVariable.limitDiatsnce)//超出限制距离
        {
            iv_other_status.setImageResource(R.drawable.flight_error_status);
            tv_other_status.setText(R.string.flight_over_limit_distance);
            tv_other_status.setTextColor(Color.RED);
            canFly = false;
        }
        if (maxDistance > GlobalVariable.limitHeight)
        {
            iv_other_status.setImageResource(R.drawable.flight_error_status);
            tv_other_status.setText(R.string.flight_over_limit_height);
            tv_other_status.setTextColor(Color.RED);
            canFly = false;
        }
        // The fly state is written to the log file on every check.
        YhLog2File.getSingle().saveData(GlobalVariable.droneFlyState + "");
        if (GlobalVariable.droneFlyState == 1)//不能飞行
        {
            iv_other_status.setImageResource(R.drawable.flight_error_status);
            tv_other_status.setText(R.string.flight_flane_not_fly);
            tv_other_status.setTextColor(Color.RED);
            canFly = false;
        }
        // The green state needs every check to pass and also a fly state other than -1.
        if (GlobalVariableTest.DroneFirmwareVersion >= 2 && totalDistance <= GlobalVariable.limitDiatsnce && maxDistance <= GlobalVariable.limitHeight && GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != -1)
        {
            iv_other_status.setImageResource(R.drawable.flight_correct_status);
            tv_other_status.setText(R.string.Label_Good2Go);
            tv_other_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
            canFly = true;
        }

        // Start is enabled only when the checks pass and the route upload has succeeded; otherwise
        // it is shown selected and cannot be clicked.
        if (canFly && sendSuccess)
        {
            tv_fly_start.setSelected(false);
            tv_fly_start.setClickable(true);
            tv_fly_start.setTextColor(activity.getResources().getColor(R.color.pf_color_d65832));
        }
        else
        {
            tv_fly_start.setSelected(true);
            tv_fly_start.setClickable(false);
            tv_fly_start.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
        }
    }

    //状态检查
    private void checkStatusUI()
    {
        // Redraws the connection, GPS, distance, battery and storage rows of the pre-flight panel,
        // and clears canFly on any red result. Start is disabled on entry; checkoutOtherStatus,
        // posted just after this on each tick, decides whether to enable it.
        tv_fly_start.setSelected(true);
        tv_fly_start.setClickable(false);
        canFly = true;
        // 首先判断网络是否连接,网络没有连接,直接显示无法飞行
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess)//连接状态正常
        {
            iv_connect_status.setImageResource(R.drawable.flight_correct_status);
            tv_connect_status.setText(activity.getString(R.string.flight_connect));
            tv_connect_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
        }
        else //连接状态异常
        {
            iv_connect_status.setImageResource(R.drawable.flight_error_status);
            tv_connect_status.setText(activity.getString(R.string.flight_loast_connect));
            tv_connect_status.setTextColor(Color.RED); //标红
            canFly = false;
        }

        // GPS: 12 to 97 satellites is good, 8 to 11 is a warning, and fewer than 8 is an error. 98
        // is shown as 0 satellites and is an error; other values reach the disconnection branch,
        // which only changes the row when the link is down.
        if (GlobalVariable.satellite_drone >= 12 && GlobalVariable.satellite_drone < 98)//星数正常
        {
            iv_gps_status.setImageResource(R.drawable.flight_correct_status);
            tv_gps_status.setText(activity.getString(R.string.flight_gps_num, GlobalVariable.satellite_drone));
            tv_gps_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
        }
        else if (GlobalVariable.satellite_drone <= 11 && GlobalVariable.satellite_drone >= 8)//星数警告
        {
            iv_gps_status.setImageResource(R.drawable.flight_warn_status);
            tv_gps_status.setText(activity.getString(R.string.flight_gps_num, GlobalVariable.satellite_drone));
            tv_gps_status.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
        }
        else if (GlobalVariable.satellite_drone < 8)//星数异常
        {
            iv_gps_status.setImageResource(R.drawable.flight_error_status);
            tv_gps_status.setText(activity.getString(R.string.flight_gps_num, GlobalVariable.satellite_drone));
            tv_gps_status.setTextColor(Color.RED);
            canFly = false;
        }
        else if (GlobalVariable.satellite_drone == 98)//星数为无GPS
        {
            iv_gps_status.setImageResource(R.drawable.flight_error_status);
            tv_gps_status.setText(activity.getString(R.string.flight_gps_num, 0));
            tv_gps_status.setTextColor(Color.RED);
            canFly = false;
        }
        else if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) //与飞机断开连接
        {
            iv_gps_status.setImageResource(R.drawable.flight_error_status);
            tv_gps_status.setText(activity.getString(R.string.flight_loast_connect));
            tv_gps_status.setTextColor(Color.RED);
            canFly = false;
        }

        // Distance is measured from the phone to the farthest waypoint, not to the first one.
        if (currentPhonePosition != null)//获取手机定位成功
        {
            float maxDistance = 0;
            float tempdistance = 0;
            for (int i = 0; i < placemarkBeans.size(); i++)
            {
                LatLng lat = getLat(i);
                tempdistance = AMapUtils.calculateLineDistance(currentPhonePosition, lat);
                if (maxDistance < tempdistance)
                {
                    maxDistance = tempdistance;
                }
            }
            // Under 3000 m is good, 3000 up to 5000 m is a warning, and 5000 m or more blocks
            // flight.
            if (maxDistance < 3000)//距离在3000以内
            {
                iv_fly_distance.setImageResource(R.drawable.flight_correct_status);
                tv_fly_distance.setText(FormatDigitalUtil.formatDigital(maxDistance,0) + "m");
                tv_fly_distance.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
            }
            else if (maxDistance >= 3000 && maxDistance < 5000)//距离在3000,5000(包括3000)
            {
                iv_fly_distance.setImageResource(R.drawable.flight_warn_status);
                tv_fly_distance.setText(FormatDigitalUtil.formatDigital(maxDistance, 0) + "m");
                tv_fly_distance.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
            }
            else if (maxDistance >= 5000)//距离异常
            {
                iv_fly_distance.setImageResource(R.drawable.flight_error_status);
                tv_fly_distance.setText(FormatDigitalUtil.formatDigital(maxDistance,0) + "m");
                tv_fly_distance.setTextColor(Color.RED);
                canFly = false;
            }
        }
        else//手机定位失败
        {
            iv_fly_distance.setImageResource(R.drawable.flight_warn_status);
            tv_fly_distance.setText(activity.getString(R.string.flight_distance_can_not_get));
            tv_fly_distance.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
        }
        //与飞机断开连接
        if (!(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess))
        {
            // A lost link overrides whatever the distance row showed.
            iv_fly_distance.setImageResource(R.drawable.flight_error_status);
            tv_fly_distance.setText(activity.getString(R.string.flight_loast_connect));
            tv_fly_distance.setTextColor(Color.RED);
            canFly = false;
        }

        if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone != 99)//获取星数成功
        {
            // Battery check: power × 0.3 × 60 is compared with the route time plus the time to
            // reach and leave the route. Example: power 80 gives maxBatter 1440, so a total under
            // 432 is green, up to 1152 is yellow and above that is red.
            float currentBatter = GlobalVariable.power_drone;
            float maxBatter = currentBatter * 0.3f * 60;  //最大飞行后的电力
            float speed = 0f;
            // Climb speed depends on the fly mode: 3.5 in mode 0 and 1.5 in mode 1.
            if (GlobalVariable.DroneFlyMode == 0)
            {
                speed = 3.5f;
            }
            else if (GlobalVariable.DroneFlyMode == 1)
            {
                speed = 1.5f;
            }
            //获得进入时间
            double enterTime = Integer.parseInt(placemarkBeans.get(0).getCoordinates().split(",")[2]) / speed;
            // Reaching the route costs the first point's height divided by the climb speed, plus
            // the distance from the aircraft to the first point divided by the route speed.
            float enterDistance = AMapUtils.calculateLineDistance(new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon), getLat(0));
            float enterV = enterDistance / this.speed;

            //出航线时间
            double exitTime = Integer.parseInt(placemarkBeans.get(placemarkBeans.size() - 1).getCoordinates().split(",")[2]) / speed;
            // Leaving the route is computed the same way, from the last point.
            float exitDistance = AMapUtils.calculateLineDistance(new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon), getLat(placemarkBeans.size() - 1));
            float exitV = exitDistance / this.speed;

            // The result is added to totalTime in a local value, so repeated calls do not
            // accumulate.
            float checkTime = totalTime + (int) (enterTime + enterV + exitTime + exitV);

            // A checkTime exactly equal to maxBatter * 0.3 fails both of the first two tests and
            // is treated as an error.
            if (checkTime < maxBatter * 0.3f)
            {
                // Green only while the total stays below 30% of maxBatter.
                iv_batter_status.setImageResource(R.drawable.flight_correct_status);
                tv_batter_status.setText(activity.getString(R.string.flight_batter, (int) GlobalVariable.power_drone + "%"));
                tv_batter_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
            }
            else if (checkTime > maxBatter * 0.3f && checkTime <= maxBatter * 0.8f)
            {
                iv_batter_status.setImageResource(R.drawable.flight_warn_status);
                tv_batter_status.setText(activity.getString(R.string.flight_batter, (int) GlobalVariable.power_drone + "%"));
                tv_batter_status.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
            }
            else
            {
                iv_batter_status.setImageResource(R.drawable.flight_error_status);
                tv_batter_status.setText(activity.getString(R.string.flight_batter, (int) GlobalVariable.power_drone + "%"));
                tv_batter_status.setTextColor(Color.RED);
                canFly = false;
            }
        }
        else
        {
            iv_batter_status.setImageResource(R.drawable.flight_warn_status);
            tv_batter_status.setText(activity.getString(R.string.flight_distance_can_not_get));
            tv_batter_status.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
        }
        //与飞机断开连接
        if (!(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess))
        {
            // A lost link overrides the battery row.
            iv_batter_status.setImageResource(R.drawable.flight_error_status);
            tv_batter_status.setText(activity.getString(R.string.flight_loast_connect));
            tv_batter_status.setTextColor(Color.RED);
            canFly = false;
        }

        // Enough storage means the remaining space, reMainCardSum, is at least 2.
        if (GlobalVariable.reMainCardSum >= 2)//飞机sd卡剩余量足够
        {
            iv_SD_status.setImageResource(R.drawable.flight_correct_status);
            tv_SD_status.setText(activity.getString(R.string.flight_sd_enough));
            tv_SD_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
        }
        else if (GlobalVariable.reMainCardSum < 2)
        {
            // When fewer than 2 units remain, a missing card blocks flight while a present card
            // only warns.
            if (!ToolManager.getInstance().isInsertSDCard())//SD卡不存在
            {
                iv_SD_status.setImageResource(R.drawable.flight_error_status);
                tv_SD_status.setText(activity.getString(R.string.flight_loast_connect));
                tv_SD_status.setTextColor(Color.RED);
                canFly = false;
            }
            else//SD卡存在
            {
                iv_SD_status.setImageResource(R.drawable.flight_warn_status);
                tv_SD_status.setText(activity.getString(R.string.flight_sd_not_enough));
                tv_SD_status.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
            }
        }
        else
        {
            iv_SD_status.setImageResource(R.drawable.flight_warn_status);
            tv_SD_status.setText(activity.getString(R.string.flight_sd_not_enough));
            tv_SD_status.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
        }
        //与飞机断开连接
        if (!(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess))
        {
            // A lost link overrides the storage row.
            iv_SD_status.setImageResource(R.drawable.flight_error_status);
            tv_SD_status.setText(activity.getString(R.string.flight_loast_connect));
            tv_SD_status.setTextColor(Color.RED);
            canFly = false;
        }
    }

    /**
     * Handles the swipe-menu buttons of a task row. Delete asks for confirmation first; copy runs
     * on a worker thread.
     */
    @Override
    public void click(View view, final int position)
    {
        RonLog.LogE("click===:" + position);
        switch (view.getId())
        {
            case R.id.tv_delete: //删除按钮
                deleteFlightXml(position);
                break;
            case R.id.tv_copy: //复制按钮
                // Copying runs off the UI thread because it writes and then reads back a file.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (fileList != null)
                        {
                            // Picks the first free name of the form base(n).
                            String projectName = getCopyFileName(position);
                            RoutePlanBean routePlanBean = routePlanBeanList.get(position);
                            String sourceName = routePlanBean.getProject().getProjectName();
                            String sourcePath = routePlanBean.getProject().getPath();
                            double sourcePct = routePlanBean.getTask().getPlanPct();
                            int sourceNum = routePlanBean.getTask().getPlanNum();
                            // The name, path, progress and line count are changed only for
                            // writing the copy and are put back afterwards.
                            routePlanBean.getProject().setProjectName(projectName);
                            // The current time string becomes the copy's file name, so it cannot
                            // clash with the source file's name.
                            String filePath = TimeUtil.getCurrentTimeStr();
                            routePlanBean.getProject().setPath(filePath);   //将文件名字设置为当前时间
                            routePlanBean.getTask().setPlanPct(0);  //重置进度
                            routePlanBean.getTask().setPlanNum(0); // 行数置零
                            routePlanManager.creatFlightXml(routePlanBean, false);
                            routePlanBean.getProject().setProjectName(sourceName);
                            routePlanBean.getProject().setPath(sourcePath);
                            routePlanBean.getTask().setPlanPct(sourcePct);
                            routePlanBean.getTask().setPlanNum(sourceNum);
                            // The copy is read back from the same folder under that time string;
                            // only if the file exists is it added to both lists.
                            File file = new File(GduConfig.BaseDirectory + "/" + GduConfig.FlightRouteDirectiry + "/" + filePath + ".xml");
                            if (file.isFile() && file.exists())
                            {
                                RoutePlanBean planBeanFromXML = routePlanManager.getPlanBeanFromXML(file);
                                // The copy goes to the top of both lists, where it stays until the
                                // next load sorts them.
                                routePlanBeanList.add(0, planBeanFromXML);
                                fileList.add(0, file);
                                handler.sendEmptyMessage(SHOWDATA);
                            }
                        }
                    }
                }).start();
                break;
        }
    }

    //删除本地的航线文件
    private void deleteFlightXml(final int position)
    {
        // Asks for confirmation. On confirm, it deletes the task's file from the task folder,
        // removes the entry from the list and refreshes the list after 500 ms; the SHOWDATA
        // refresh also closes the loading dialog.
        if (dialogUtils == null)
            dialogUtils = new DialogUtils(activity);
        dialogUtils.createDialogWith2Btn(activity.getString(R.string.WarmPrompt),
                activity.getString(R.string.flight_delete_dialog_content), activity.getString(R.string.Label_cancel)
                , activity.getString(R.string.Lable_Confirm), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switch (v.getId())
                        {
                            case R.id.dialog_btn_cancel:
                                dialogUtils.cancelDailog();
                                break;
                            case R.id.dialog_btn_sure:
                                dialogUtils.cancelDailog();
                                DialogUtils.createLoadDialog(activity);
                                // The file name comes from the project path plus .xml, in the same
                                // folder initShowData scans.
                                if (routePlanBeanList != null && routePlanBeanList.get(position) != null)
                                {
                                    File file = new File(PLAN_XML_DIR + routePlanBeanList.get(position).getProject().getPath() + ".xml");
                                    if (file.exists())
                                    {
                                        file.delete();
                                    }
                                    routePlanBeanList.remove(position);
                                    handler.sendEmptyMessageDelayed(SHOWDATA, 500);
                                    // If the deleted row was the one shown on the map, the map is
                                    // cleared as well.
                                    if (position == prePosition)
                                        iFlightView.clearMap(); // 删除航线时,同时清除地图图标
                                }
                                break;
                        }
                        // The navigation bar is hidden again after either button.
                        if (UavStaticVar.isHasNavigationBar)
                        {
                            ToolManager.setHideVirtualKey(activity.getWindow());
                        }
                    }
                });
    }

    //获得复制的文件的名字
    private String getCopyFileName(int copyPosition)
    {
        // Tries base(1), base(2) and so on, where base is the project name before its first dot.
        // Example: with Task(1) already taken, the first call finds a clash and recurses, the
        // second finds Task(2) free, resets nameNum to 0 and leaves Task(2) in copyName, which the
        // outer call then returns.
        nameNum++;
        for (int j = 0; j < routePlanBeanList.size(); j++)
        {
            // The name does not depend on j; the loop only compares it against every task name in
            // the list.
            copyName = routePlanBeanList.get(copyPosition).getProject().getProjectName().split("\\.")[0] + "(" + nameNum + ")";
            if (copyName.equals(routePlanBeanList.get(j).getProject().getProjectName()))
            {
                getCopyFileName(copyPosition);
                return copyName;
            }
        }
        nameNum = 0;
        return copyName;
    }

    /**
     * Single click dispatcher for the panel, keyed by view id. Branches that call
     * placemarkBeans.get(index) expect a task with points to be open.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Back works on two levels. From the task list it closes the panel; from an open task it
        // returns to the list and reloads it. Either way the edited task and its parameters are
        // dropped.
        if (i == R.id.iv_back) {
            // Reset the list selection and the loaded files before initShowData's thread fills them again.
            prePosition = -1;
            if (fileList != null) fileList.clear();
            if (routePlanBeanList != null) routePlanBeanList.clear();
            // The list is visible only at the top level, so back here leaves route planning
            // completely.
            if (rl_task_list.getVisibility() == View.VISIBLE) {
                content.setVisibility(View.GONE);
                img_smartIcon.setImageResource(R.drawable.smart_shot_icon);
                if (iFlightView != null) {
                    iFlightView.exit();
                }
                GlobalVariable.isOpenFlightRoutePlan = false;
            } else {
                // Return from editing to the task list and reload the files in the background.
                rl_task_list.setVisibility(View.VISIBLE);
                lv_flight_task.setVisibility(View.VISIBLE);
                tv_creat_flight_task.setVisibility(View.VISIBLE);

                ll_map_point_layout.setVisibility(View.GONE);
                rl_bottom_adjust.setVisibility(View.GONE);
                ll_point_type.setVisibility(View.GONE);
                initShowData();
            }
            tv_title.setText(activity.getString(R.string.flight_task_list));
            iv_flight_name_edit.setVisibility(View.GONE);
            tv_title.setInputType(InputType.TYPE_NULL);
            // The beans are dropped so that the next open task or new task starts clean.
            routePlanBean = null;
            projectBean = null;
            wayPointBean = null;
            waypointsBean = null;
            commonValueBean = null;
            placemarkBeans = null;

            path = null;
            // Parameters and controls go back to their defaults.
            initParam();
            if (iFlightView != null) {
                iFlightView.clearMap();
            }
            if (autoMapPoints != null) {
                autoMapPoints.clear();
                autoMapPoints = null;
            }
            if (stringOldRangeArea != null) {
                stringOldRangeArea.reverse();
                stringOldRangeArea = null;
            }

            // The edited point resets to the first.
            index = 0;
            //清空点
            if (latLngs != null) {
                latLngs.clear();
            }

        } else if (i == R.id.iv_record_position) {
            //记录飞机位置
            if (iFlightView != null) {
                // Adds the aircraft's current GPS position as a point. Points typed PLANEPOINT
                // take their height from height_drone when they become placemarks.
                iFlightView.getPointFromPlane(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon, FlightPointType.PLANEPOINT);
            }
            // The first recorded point switches the panel to the point list.
            if (dr_listview.getVisibility() == View.GONE) {
                flightPointSet();

            }

        } else if (i == R.id.ll_fly_continue_pause) {
            // The label and button change immediately; the toast appears only once the aircraft
            // confirms the order.
            if (iv_pause_continue.isSelected()) {
                iv_pause_continue.setSelected(false);
                tv_pause_continue.setText(activity.getString(R.string.flight_fly_pause));
                routePlanManager.sendTaskStartCmd(EnumRoutePlanningOrder.TASK_GOON, new OnRouteCmdListener() {
                    @Override
                    public void setSuccess(boolean b, Object o) {
                        if (b) {
                            handler.sendEmptyMessage(CONTINUETASK);
                        }
                    }
                });
            } else {//暂停悬停状态
                iv_pause_continue.setSelected(true);
                tv_pause_continue.setText(activity.getString(R.string.flight_fly_continue));
                routePlanManager.sendTaskStartCmd(EnumRoutePlanningOrder.TASK_PAUSE, new OnRouteCmdListener() {
                    @Override
                    public void setSuccess(boolean b, Object o) {
                        if (b) {
                            handler.sendEmptyMessage(PAUSETASK);

                        }

                    }
                });

            }

        } else if (i == R.id.ll_fly_end) {
            // Ending is applied in the handler only after the aircraft confirms it.
            routePlanManager.sendTaskStartCmd(EnumRoutePlanningOrder.TASK_END, new OnRouteCmdListener() {
                @Override
                public void setSuccess(boolean b, Object o) {
                    if (b) {
                        handler.sendEmptyMessage(ENDTASK);

                    }
                }
            });
        } else if (i == R.id.tv_map_point) {
            //地图取点
            switch (routePlaneType) {
                // Line route picked on the map: a new empty task with addType 0, then the point
                // editor.
                case FLIGHT_LINE:
                    getFlightPoint(0);
                    selectPointUISet();
                    break;
                case FLIGHT_SIDE:
                case FLIGHT_CUBE:
                    // Area route picked on the map: a new empty task, the area UI, and empty
                    // outline lists for the new outline.
                    iv_flight_point_delete.setEnabled(true);
                    getFlightPoint(0);
                    FlightSideUI();
                    setCommLayout(90);


                    if (autoMapPoints == null) {
                        autoMapPoints = new ArrayList<>();
                        latLngs = new ArrayList<>();
                    } else {
                        autoMapPoints.clear();
                        latLngs.clear();
                    }

                    if (stringOldRangeArea == null) {
                        stringOldRangeArea = new StringBuilder();
                    } else {
                        stringOldRangeArea.reverse();
                    }


                    break;
                default:
                    break;

            }
            // Old drawings are removed and map taps now create points.
            if (iFlightView != null) {
                iFlightView.clearMap();
            }
            if (iFlightView != null) {
                iFlightView.isCreatPointOnMap(true);
            }
            ll_height_plane_point.setVisibility(View.GONE);
            iv_flight_name_edit.setVisibility(View.VISIBLE);

        } else if (i == R.id.tv_plane_point) {
            //飞机取点
            switch (routePlaneType) {
                // Line route taken from the aircraft: addType 1, and the area title is hidden.
                case FLIGHT_LINE:
                    getFlightPoint(1);
                    selectPointUISet();
                    tv_flight_area_title.setVisibility(View.GONE);
                    break;
                case FLIGHT_SIDE:
                case FLIGHT_CUBE:
                    getFlightPoint(1);
                    setCommLayout(90);
                    FlightSideUI();
                    // For area routes the height title reads as reference height.
                    tv_flt_height_title.setText(activity.getString(R.string.flight_reference_height));
                    break;
                default:
                    break;

            }
            // The record-position button and the aircraft height row are shown, and map taps no
            // longer create points.
            iv_record_position.setVisibility(View.VISIBLE);
            ll_height_plane_point.setVisibility(View.VISIBLE);
            iv_flight_name_edit.setVisibility(View.VISIBLE);
            if (iFlightView != null) {
                iFlightView.isCreatPointOnMap(false);
            }
            if (iFlightView != null) {
                iFlightView.clearMap();
            }

        } else if (i == R.id.tv_type_select) {
            // Both behaviour labels open a popup list of choices.
            setListPop(tv_type_select, -1);
        } else if (i == R.id.tv_type_select_lost) {
            setListPop(tv_type_select_lost, -1);
        } else if (i == R.id.iv_set_angle) {
            // Adds a rotation action with param 0 to the current point and refreshes whichever
            // action list is visible.
            RoutePlanBean.subActionBean setBeans = new RoutePlanBean.subActionBean(EnumPointAction.Rotation, "0");
            List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
            subaction.add(setBeans);
            if (sl_flight_action_slide.getVisibility() == View.VISIBLE) {
                flightPointActionAdapter.setData(subaction);
            } else if (dr_flight_action_drag.getVisibility() == View.VISIBLE) {
                dragAdapter.setData(subaction);
            }

        } else if (i == R.id.iv_hover) {
            // Adds a 3 s hover action to the current point.
            RoutePlanBean.subActionBean setBeans = new RoutePlanBean.subActionBean(EnumPointAction.Hover, "3");
            List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
            subaction.add(setBeans);
            if (sl_flight_action_slide.getVisibility() == View.VISIBLE) {
                flightPointActionAdapter.setData(subaction);
            } else if (dr_flight_action_drag.getVisibility() == View.VISIBLE) {
                dragAdapter.setData(subaction);
            }

        } else if (i == R.id.iv_take_photo) {
            // Adds a photo action; the no-argument sub-action is what the photo button uses.
            RoutePlanBean.subActionBean takePhotoBean = new RoutePlanBean.subActionBean();

            List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
            subaction.add(takePhotoBean);

            placemarkBeans.get(index).getActionsbean().setSubAction(subaction);
            if (sl_flight_action_slide.getVisibility() == View.VISIBLE) {
                flightPointActionAdapter.setData(subaction);
            } else if (dr_flight_action_drag.getVisibility() == View.VISIBLE) {
                dragAdapter.setData(subaction);
            }

        } else if (i == R.id.iv_video) {
            // Adds a start-recording action with param -1.
            RoutePlanBean.subActionBean startVidoeBean = new RoutePlanBean.subActionBean(EnumPointAction.startRecord, "-1");
            //获取点位原始的动作指令
            List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
            subaction.add(startVidoeBean);
            placemarkBeans.get(index).getActionsbean().setSubAction(subaction);
            if (sl_flight_action_slide.getVisibility() == View.VISIBLE) {
                flightPointActionAdapter.setData(subaction);
            } else if (dr_flight_action_drag.getVisibility() == View.VISIBLE) {
                dragAdapter.setData(subaction);
            }

        } else if (i == R.id.iv_stop_video) {

            // Adds an end-recording action with param -1.
            RoutePlanBean.subActionBean stopVideoBean = new RoutePlanBean.subActionBean(EnumPointAction.EndRecord, "-1");
            List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
            subaction.add(stopVideoBean);

            if (sl_flight_action_slide.getVisibility() == View.VISIBLE) {
                flightPointActionAdapter.setData(subaction);
            } else if (dr_flight_action_drag.getVisibility() == View.VISIBLE) {
                dragAdapter.setData(subaction);
            }


        } else if (i == R.id.iv_point_set_back) {
            // Leaves the single-point view for the point list and allows deletes again.
            sl_common_set_layout.setVisibility(View.GONE);
            dr_listview.setVisibility(View.VISIBLE);
            iv_flight_point_delete.setEnabled(true);

        } else if (i == R.id.iv_hide_show_window) {
            // The side panels are hidden only while the save button is visible, which is the
            // editing state.
            if (iv_save_task.getVisibility() == View.VISIBLE) {
                hideWindow(View.VISIBLE, View.GONE);
            }
        } else if (i == R.id.iv_show_window) {//显示航点列表
            // Brings the panels back.
            hideWindow(View.GONE, View.VISIBLE);
        } else if (i == R.id.iv_save_task) {

            // Nothing is saved for a task without points.
            if (placemarkBeans == null || placemarkBeans.size() == 0) {
                return;
            }

            // Saving needs the outline or point count to be valid and, for line routes, no
            // recording conflicts.
            saveCheckConflight();
            if (!canSave) return;
            //生成飞行任务文件
            creatXmlStartFly(false);
        } else if (i == R.id.iv_start_fly) {

            if(placemarkBeans!=null && placemarkBeans!=null&&placemarkBeans.size()==0){
                return;
            }

            // A task already at 100% is not started again.
            if(progressTask==100) return;
            saveCheckConflight();
            if (!canSave) return;
            // Runs the pre-flight checks and uploads the route.
            checkoutStatus();
        } else if (i == R.id.iv_flight_action_back) {
            // Leaving the action list shows the point's updated action count.
            sl_flight_action_slide.setVisibility(View.GONE);
            sl_common_set_layout.setVisibility(View.VISIBLE);
            ll_flight_action_layout.setVisibility(View.GONE);
            tv_flight_point_action.setText(activity.getString(R.string.flight_actions_number,placemarkBeans.get(index).getActionsbean().getSubAction().size()));
        } else if (i == R.id.tv_creat_flight_task) {
            // Create shows the type chooser. path is cleared so that saving the new task deletes
            // no earlier file.
            ll_point_type.setVisibility(View.VISIBLE);
            rl_task_list.setVisibility(View.GONE);
            tv_title.setInputType(InputType.TYPE_CLASS_TEXT);
            path = null;
        } else if (i == R.id.tv_flight_point_action) {  //动作列表
            // On the general area tab the title reads as stop time, so the row opens the
            // hover-time popup for every point instead of the action list.
            if (tv_flight_action_title.getText().toString().equals(activity.getString(R.string.flight_type_stop_time))) {
                setListPop(tv_flight_point_action, -1);
                return;
            }

            // Otherwise the current point's actions are shown in the view-mode list.
            ll_flight_action_layout.setVisibility(View.VISIBLE);
            sl_flight_action_slide.setVisibility(View.VISIBLE);
            dr_flight_action_drag.setVisibility(View.GONE);
            sl_common_set_layout.setVisibility(View.GONE);
            // The adapter is made once and kept.
            if (flightPointActionAdapter == null) {
                flightPointActionAdapter = new FlightPointActionAdapter(activity, null, sl_flight_action_slide);
                sl_flight_action_slide.setAdapter(flightPointActionAdapter);
                flightPointActionAdapter.setActionItemListener(this);

            }
            List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
            flightPointActionAdapter.setData(subaction);

        } else if (i == R.id.tv_edit_action) {
            // Edit toggles between the drag list, where the button then reads cancel, and the
            // view-mode list.
            if (tv_edit_action.getText().toString().trim().equals(activity.getString(R.string.flight_edit))) {
                tv_edit_action.setText(activity.getString(R.string.Label_cancel));
                ll_flight_action_layout.setVisibility(View.VISIBLE);
                sl_flight_action_slide.setVisibility(View.GONE);
                dr_flight_action_drag.setVisibility(View.VISIBLE);
                sl_common_set_layout.setVisibility(View.GONE);
                if (dragAdapter == null) {
                    dr_flight_action_drag.setDragViewId(R.id.iv_action_order);
                    dragAdapter = new DragAdapter(activity, null);
                    dr_flight_action_drag.setAdapter(dragAdapter);
                    dragAdapter.setActionItemListener(this);
                }
                List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
                dragAdapter.setData(subaction);
            } else {
                // Cancel returns to the view-mode list with the same actions.
                tv_edit_action.setText(activity.getString(R.string.flight_edit));
                dr_flight_action_drag.setVisibility(View.GONE);
                sl_flight_action_slide.setVisibility(View.VISIBLE);
                List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
                flightPointActionAdapter.setData(subaction);
            }

        } else if (i == R.id.tv_flight_point_set) {

            // For area routes the second tab opens the advanced settings (overlaps and start
            // angle) and hides the point views.
            if (tv_flight_point_set.getText().toString().equals(activity.getString(R.string.flight_set_advence))) {
                sl_set_advence_layout.setVisibility(View.VISIBLE);
                rl_bottom_adjust.setVisibility(View.GONE);
                tv_comment_set.setSelected(false);
                tv_flight_point_set.setSelected(true);
                tv_flight_point_set.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
                tv_comment_set.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
                sl_common_set_layout.setVisibility(View.GONE);
                dr_listview.setVisibility(View.GONE);
                ll_flight_action_layout.setVisibility(View.GONE);
                setCommLayout(0);
            } else {
                // For line routes the second tab opens the point list.
                setCommLayout(90);
                flightPointSet();
            }
        } else if (i == R.id.tv_comment_set) {
            // Tapping the tab that is already selected does nothing.
            if(tv_comment_set.isSelected()){
                return;
            }
            sb_set_height.setEnabled(true);
            sb_set_clound_angle.setEnabled(true);
            sb_set_speed.setEnabled(true);

            // The bars are restored from the common values.
            sb_set_height.setProgress(commonValueBean.getHeigtV() / 10);
            tv_height_current_set.setText(commonValueBean.getHeigtV() + "m");

            // This cast truncates: 5 m/s gives 28.57, which becomes 28.
            sb_set_speed.setProgress((int) ((commonValueBean.getSpeedV() - 3) / 7.0F * 100.0F));
            tv_speed_current_set.setText(commonValueBean.getSpeedV() + "m/s");

            // The gimbal bar uses the inverse mapping: a stored -90 gives progress 80.
            sb_set_clound_angle.setProgress(getProgressAngle(-commonValueBean.getGimbalAngleV()));
            tv_angle_current_set.setText(-commonValueBean.getGimbalAngleV() + "°");

            tv_comment_set.setSelected(true);
            tv_flight_point_set.setSelected(false);
            tv_comment_set.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_flight_point_set.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sl_common_set_layout.setVisibility(View.VISIBLE);
            dr_listview.setVisibility(View.GONE);
            rl_point_set_title.setVisibility(View.GONE);
            tv_comment_set_height.setVisibility(View.GONE);
            tv_flight_point_set_height.setVisibility(View.GONE);
            tv_comment_set_speed.setVisibility(View.GONE);
            tv_flight_point_set_speed.setVisibility(View.GONE);
            tv_comment_set_clound_angle.setVisibility(View.GONE);
            tv_flight_point_set_clound_angle.setVisibility(View.GONE);
            rl_bottom_adjust.setVisibility(View.GONE);
            rl_flight_complete_behind.setVisibility(View.VISIBLE);
            rl_flight_lost_behind.setVisibility(View.VISIBLE);
            // On the area general tab the action row and outline nudge pad show and the completion
            // rows hide; the line common tab shows the completion rows instead.
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_set_general))) {
                setCommLayout(90);
                rl_flight_point_action.setVisibility(View.VISIBLE);
                ll_complete_progress.setVisibility(View.GONE);
                ll_progress_seek.setVisibility(View.GONE);
                rl_bottom_adjust.setVisibility(View.VISIBLE);
            } else {
                setCommLayout(0);
                rl_flight_point_action.setVisibility(View.GONE);
                ll_progress_seek.setVisibility(View.VISIBLE);
                ll_complete_progress.setVisibility(View.VISIBLE);
            }
        } else if (i == R.id.tv_flight_point_set_height) {
            // Per-point height on: the bar becomes editable and the point stops following the
            // common height.
            tv_comment_set_height.setSelected(false);
            tv_flight_point_set_height.setSelected(true);

            tv_flight_point_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_comment_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_height.setEnabled(true);
            // Flag 1 makes common height changes skip this point.
            placemarkBeans.get(index).getCommon().setUiHeight(1);

        } else if (i == R.id.tv_comment_set_height) {
            // Per-point height off: the bar shows and locks to the common height, and the point's
            // height is reset to the common value and follows it again.
            tv_comment_set_height.setSelected(true);
            tv_flight_point_set_height.setSelected(false);

            tv_comment_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));

            tv_flight_point_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));

            tv_height_current_set.setText(commonValueBean.getHeigtV() + "m");

            sb_set_height.setProgress(commonValueBean.getHeigtV() / 10);
            sb_set_height.setEnabled(false);

            // Longitude and latitude are kept; only the height part is replaced.
            String[] headHeight = placemarkBeans.get(index).getCoordinates().split(",");

            placemarkBeans.get(index).setCoordinates(headHeight[0] + "," + headHeight[1] + "," + wayPointBean.getCommonValue().getHeigtV());

            placemarkBeans.get(index).getCommon().setUiHeight(0);
        } else if (i == R.id.tv_flight_point_set_speed) {
            // Per-point speed on, same pattern as height.
            tv_comment_set_speed.setSelected(false);
            tv_flight_point_set_speed.setSelected(true);

            tv_flight_point_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_comment_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_speed.setEnabled(true);
            placemarkBeans.get(index).getCommon().setUiSpeed(1);

        } else if (i == R.id.tv_comment_set_speed) {
            // Per-point speed off: the bar shows the common speed mapped to 0 to 100 and is
            // locked.
            tv_flight_point_set_speed.setSelected(false);
            tv_comment_set_speed.setSelected(true);

            tv_comment_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_flight_point_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));

            tv_speed_current_set.setText(commonValueBean.getSpeedV() + "m/s");

            // The common speed maps from 3 to 10 m/s onto 0 to 100, for example 5 m/s gives
            // progress 29.
            sb_set_speed.setProgress((int) StringUtils.BigDecimal((commonValueBean.getSpeedV() - 3) * 100 / 7f, 0));
            sb_set_speed.setEnabled(false);
            placemarkBeans.get(index).getCommon().setUiSpeed(0);
        } else if (i == R.id.tv_flight_point_set_clound_angle) {
            // Per-point gimbal angle on.
            tv_comment_set_clound_angle.setSelected(false);
            tv_flight_point_set_clound_angle.setSelected(true);

            tv_flight_point_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_comment_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_clound_angle.setEnabled(true);

            placemarkBeans.get(index).getCommon().setUiGimbalAngle(1);

        } else if (i == R.id.tv_comment_set_clound_angle) {
            // Per-point gimbal angle off: the bar locks to the common angle and the point follows
            // it again.
            tv_flight_point_set_clound_angle.setSelected(false);
            tv_comment_set_clound_angle.setSelected(true);

            tv_comment_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_flight_point_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));

            tv_angle_current_set.setText(-commonValueBean.getGimbalAngleV() + "°");
            sb_set_clound_angle.setProgress(getProgressAngle(-commonValueBean.getGimbalAngleV()));
            sb_set_clound_angle.setEnabled(false);

            placemarkBeans.get(index).getCommon().setUiGimbalAngle(0);

        } else if (i == R.id.iv_height_reduce) {
            // Each +/- button checks three modes in turn: the per-point toggle, the line common
            // tab and the area general tab. Each check keeps the bar within 0 to 100, and each
            // helper steps the value by 1.
            if (tv_flight_point_set_height.isSelected() && sb_set_height.getProgress() > 0) {
                clickAddReduceHeight(false);
            }
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_common_set)) && tv_comment_set.isSelected() && sb_set_height.getProgress() > 0) {
                commonClickHeight(false);
            }
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_set_general)) && tv_comment_set.isSelected() && sb_set_height.getProgress() > 0) {
                clickHeight2d3d(false);
            }


        } else if (i == R.id.iv_height_add) {
            if (tv_flight_point_set_height.isSelected() && sb_set_height.getProgress() < 100) {
                clickAddReduceHeight(true);
            }
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_common_set)) && tv_comment_set.isSelected() && sb_set_height.getProgress() < 100) {
                commonClickHeight(true);
            }
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_set_general)) && tv_comment_set.isSelected() && sb_set_height.getProgress() < 100) {
                clickHeight2d3d(true);
            }


        } else if (i == R.id.iv_speed_reduce) {
            if (tv_flight_point_set_speed.isSelected() && sb_set_speed.getProgress() > 0) {
                clickAddReduceSpeed(false);
            }

            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_common_set)) && tv_comment_set.isSelected() && sb_set_speed.getProgress() > 0) {
                commonClickSpeed(false);
            }

            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_set_general)) && tv_comment_set.isSelected() && sb_set_speed.getProgress() > 0) {
                click2d3dSpeed(false);
            }


        } else if (i == R.id.iv_speed_add) {
            if (tv_flight_point_set_speed.isSelected() && sb_set_speed.getProgress() < 100) {
                clickAddReduceSpeed(true);
            }
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_common_set)) && tv_comment_set.isSelected() && sb_set_speed.getProgress() < 100) {
                commonClickSpeed(true);
            }
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_set_general)) && tv_comment_set.isSelected() && sb_set_speed.getProgress() < 100) {
                click2d3dSpeed(true);
            }
        } else if (i == R.id.iv_clound_angle_reduce) {
            if (tv_flight_point_set_clound_angle.isSelected() && sb_set_clound_angle.getProgress() > 0) {
                clickAddReduceAngle(false);
            }
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_common_set)) && tv_comment_set.isSelected() && sb_set_clound_angle.getProgress() > 0) {
                commonCLickAngle(false);
            }
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_set_general)) && tv_comment_set.isSelected() && sb_set_clound_angle.getProgress() > 0) {
                click2d3dAngle(false);
            }


        } else if (i == R.id.iv_clound_add) {
            if (tv_flight_point_set_clound_angle.isSelected() && sb_set_clound_angle.getProgress() < 100) {
                clickAddReduceAngle(true);
            }
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_common_set)) && tv_comment_set.isSelected() && sb_set_clound_angle.getProgress() < 100) {
                commonCLickAngle(true);
            }
            if (tv_comment_set.getText().toString().equals(activity.getString(R.string.flight_set_general)) && tv_comment_set.isSelected() && sb_set_clound_angle.getProgress() < 100) {
                click2d3dAngle(true);
            }


        } else if (i == R.id.iv_flight_name_edit) {
            // Opens the keyboard for renaming the task.
            KeyboardUtils.showKeyboard(tv_title);
        } else if (i == R.id.tv_set_default) {
            //设置为默认的参数
            RoutePlanBean defaultPlan = new RoutePlanBean();
            // Builds a minimal plan whose single placemark carries the current point's actions,
            // and writes it with the second argument true.
            RoutePlanBean.TaskBean defaultTask = new RoutePlanBean.TaskBean();
            RoutePlanBean.WayPointBean defaultWayPoint = new RoutePlanBean.WayPointBean();
            RoutePlanBean.ProjectBean defaultProject = new RoutePlanBean.ProjectBean();
            RoutePlanBean.WaypointsBean defaultWaypoints = new RoutePlanBean.WaypointsBean();
            RoutePlanBean.PlacemarkBean defaultPlacemark = new RoutePlanBean.PlacemarkBean(0, "", "", String.valueOf(60));
            RoutePlanBean.actionsBean defaultActions = new RoutePlanBean.actionsBean();
            // The default plan shares the point's action list rather than copying it.
            defaultActions.setSubAction(placemarkBeans.get(index).getActionsbean().getSubAction());
            defaultPlacemark.setActionsbean(defaultActions);
            ArrayList<RoutePlanBean.PlacemarkBean> placemarkList = new ArrayList<>();
            placemarkList.add(defaultPlacemark);
            defaultWaypoints.setPlacemark(placemarkList);
            defaultWayPoint.setWaypointsBean(defaultWaypoints);
            defaultPlan.setWayPoint(defaultWayPoint);
            defaultPlan.setTask(defaultTask);
            defaultPlan.setProject(defaultProject);
            routePlanManager.creatFlightXml(defaultPlan, true);
            ToastFactory.toastShort(activity, activity.getString(R.string.Label_SettingSuccess));
            // New line-route points copy these actions from now on.
            actionsbeanDefault = placemarkBeans.get(index).getActionsbean();
        } else if (i == R.id.tv_fly_start) {
            if(placemarkBeans!=null && placemarkBeans!=null&&placemarkBeans.size()==0){
                return;
            }
            // Start stops the repeating checks, enables back, and sends the begin order; BEGINTASK
            // switches the UI once the aircraft accepts.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            iv_back.setClickable(true);
            routePlanManager.sendTaskStartCmd(EnumRoutePlanningOrder.TASK_BEGIN, new OnRouteCmdListener() {
                @Override
                public void setSuccess(boolean b, Object o) {
                    if (b) {
                        handler.sendEmptyMessage(BEGINTASK);
                    }
                }
            });
        } else if (i == R.id.tv_fly_cancle) {
            // Cancel closes the check panel and stops the timer without starting.
            ll_fly_status_checkout_layout.setVisibility(View.GONE);

            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            iv_back.setClickable(true);
        } else if (i == R.id.tv_try_again) {
            // Retry uploads the same task again and restarts the spinner.
            tv_try_again.setVisibility(View.GONE);
            routePlanManager.updateSeniorPlanning2Drone(routePlanBean);
            if (rotate != null) {
                iv_send_wait.startAnimation(rotate);
            } else {
                iv_send_wait.setAnimation(rotate);
                iv_send_wait.startAnimation(rotate);
            }

        } else if (i == R.id.iv_flight_next_point) {
            //显示下一个点位信息
            if(iFlightView!=null&& index <placemarkBeans.size()-1 ){
                // Next moves the selection forward only while a later point exists.
                iFlightView.pointSetSelect(++index);
                showPointSetinfo(index);
            }

        } else if (i == R.id.iv_flight_last_point) {
            //显示上一个点位信息

            if(iFlightView!=null&& index >0){
                // Previous moves back only while index is above 0.
                iFlightView.pointSetSelect(--index);
                showPointSetinfo(index);
            }

        } else if (i == R.id.iv_flight_point_delete) {
            //删除航点 航线可直接移除点
            if (routePlaneType == RoutePlaneType.FLIGHT_LINE) {
                // Line route: the point is removed from the list and the map, and the time is
                // recomputed.
                if (placemarkBeans == null || placemarkBeans != null && placemarkBeans.size() == 0) {
                    return;
                }

                if (iFlightView != null) {
                    // The map is told the old index, which now names the removed point.
                    placemarkBeans.remove(index);
                    iFlightView.deletePoint(index, routePlaneType);
                    // renumber the remaining points starting at 1
                    for (int pointIndex = 0; pointIndex < placemarkBeans.size(); pointIndex++) {
                        placemarkBeans.get(pointIndex).setName(pointIndex + 1);
                    }

                    setFlyTime();

                }

            } else {//区域
                // Area route: removes vertex index from both outline strings. Example: a,b,c,d,e,f
                // with index 1 becomes a,b,e,f, and heights 60,60,60 become 60,60.
                if(projectBean==null || projectBean.getOldRangeArea() ==null ||  projectBean.getOldRangeArea().split(",")==null) return;
                String[] points = projectBean.getOldRangeArea().split(",");

                if(points==null || points.length==0)return;

                // drop the two coordinates of the selected point
                String newOutLine=null;
                for (int j = 0; j < points.length; j++) {
                    if(j==index*2||j==index*2+1){
                    }else {
                        if(newOutLine==null) {
                            newOutLine =points[j];
                        }else {
                            newOutLine=newOutLine+","+points[j];
                        }
                    }
                }

                String newOutlineHeight=null;
                // The height list holds one entry per vertex, so only position index is dropped.
                String[] pointH = projectBean.getOutlineHeights().split(",");

                for (int j = 0; j < pointH.length; j++) {
                     if (j==index){
                    }else {
                         if(newOutlineHeight==null){
                             newOutlineHeight=pointH[j];
                         }else {
                             newOutlineHeight=newOutlineHeight+","+pointH[j];
                         }
                    }
                }

               // Lengths 6 and 4 meant three and two vertices before the delete; index is moved
               // onto a vertex that still exists.
               if(points.length==6){
                   index=1;
               }else if(points.length==4){
                   index=0;
               }
                YhLog.LogE("newOutLine="+newOutLine);
                YhLog.LogE("newOutlineHeight="+newOutlineHeight);

                projectBean.setOldRangeArea(newOutLine);
                projectBean.setOutlineHeights(newOutlineHeight);
                // With vertices left, the points are rebuilt from the string and regenerated; with
                // none left, everything is cleared and map taps create points again.
                if(newOutLine!=null){
                    DrawMapFromPoint();
                    getFlightPointFormLib(true,false);
                }else {
                    autoMapPoints.clear();
                    iFlightView.clearMap();
                    placemarkBeans.clear();
                    iFlightView.isCreatPointOnMap(true);
                }

            }

        }else if(i==R.id.iv_flight_complete_progress_2d_3d_add){
            //添加进度
          if(sb_set_flight_complete_progress_2d_3d.getProgress()<100){
              // One step of completion. The map, planNum and the percentage follow it; for
              // example, 40 points at 26% gives 10.4, stored with 0 decimals.
              sb_set_flight_complete_progress_2d_3d.setProgress( sb_set_flight_complete_progress_2d_3d.getProgress()+1);
              progressTask=sb_set_flight_complete_progress_2d_3d.getProgress();
              if(iFlightView!=null && placemarkBeans!=null && placemarkBeans.size()!=0){
                iFlightView.setflyProgress(progressTask,routePlaneType);
              }
              taskBean.setPlanNum( Integer.parseInt( FormatDigitalUtil.formatDigital((placemarkBeans.size()*sb_set_flight_complete_progress_2d_3d.getProgress()/(float)100),0)));
                taskBean.setPlanPct(sb_set_flight_complete_progress_2d_3d.getProgress());

          }


        }else if(i==R.id.iv_flight_complete_progress_2d_3d_reduce){
            //减少进度
            if(sb_set_flight_complete_progress_2d_3d.getProgress()>0){
                sb_set_flight_complete_progress_2d_3d.setProgress( sb_set_flight_complete_progress_2d_3d.getProgress()-1);
                progressTask=sb_set_flight_complete_progress_2d_3d.getProgress();
                if(iFlightView!=null && placemarkBeans!=null && placemarkBeans.size()!=0){
                    iFlightView.setflyProgress(progressTask,routePlaneType);
                }
                taskBean.setPlanNum( Integer.parseInt( FormatDigitalUtil.formatDigital((placemarkBeans.size()*sb_set_flight_complete_progress_2d_3d.getProgress()/(float)100),0)));
                taskBean.setPlanPct(sb_set_flight_complete_progress_2d_3d.getProgress());
            }


        }else if(i==R.id.iv_flight_side_direction_overlap_add){
            //添加旁向重叠
            if(sb_set_flight_side_direction_overlap_percent.getProgress()<100){
                // One step of side overlap, then regeneration.
                sb_set_flight_side_direction_overlap_percent.setProgress( sb_set_flight_side_direction_overlap_percent.getProgress()+1);
                flightSideDirectionOverlapPercent=sb_set_flight_side_direction_overlap_percent.getProgress();
                getFlightPointFormLib(true,false);

            }


        }else if(i==R.id.iv_flight_side_direction_overlap_reduce){
            //减少旁向重叠
            if(sb_set_flight_side_direction_overlap_percent.getProgress()>0){
                sb_set_flight_side_direction_overlap_percent.setProgress( sb_set_flight_side_direction_overlap_percent.getProgress()-1);
                flightSideDirectionOverlapPercent=sb_set_flight_side_direction_overlap_percent.getProgress();

                getFlightPointFormLib(true,false);

            }

        }else if(i==R.id.iv_flight_fly_direction_overlap_percent_add){
            //添加航向重叠
            if(sb_set_flight_fly_direction_overlap_percent.getProgress()<100){
                // One step of flight-direction overlap, then regeneration.
                sb_set_flight_fly_direction_overlap_percent.setProgress( sb_set_flight_fly_direction_overlap_percent.getProgress()+1);
                flightFlyDirectionOverlapPercent=sb_set_flight_fly_direction_overlap_percent.getProgress();
                getFlightPointFormLib(true,false);

            }


        }else if(i==R.id.iv_flight_fly_direction_overlap_percent_reduce){
            //减少航向重叠
            if(sb_set_flight_fly_direction_overlap_percent.getProgress()>0){
                sb_set_flight_fly_direction_overlap_percent.setProgress( sb_set_flight_fly_direction_overlap_percent.getProgress()-1);
                flightFlyDirectionOverlapPercent=sb_set_flight_fly_direction_overlap_percent.getProgress();
                getFlightPointFormLib(true,false);

            }
        }else if(i==R.id.iv_flight_fly_direction_start_add){
            //添加主向
            if(sb_set_flight_fly_direction_start_percent.getProgress()<100){
                sb_set_flight_fly_direction_start_percent.setProgress( sb_set_flight_fly_direction_start_percent.getProgress()+1);
                // One bar step of start angle: progress 14 gives 14 / 100 × 360 = 50.4, stored as
                // 50.
                flightFlyAngleStartPercent=(int) StringUtils.BigDecimal( (sb_set_flight_fly_direction_start_percent.getProgress()/(float)100)*360,0);
                getFlightPointFormLib(true,false);

            }

        }else if(i==R.id.iv_flight_fly_direction_start_reduce){
            //减少主向
            if(sb_set_flight_fly_direction_start_percent.getProgress()>0){
                sb_set_flight_fly_direction_start_percent.setProgress( sb_set_flight_fly_direction_start_percent.getProgress()-1);
                flightFlyAngleStartPercent=(int) StringUtils.BigDecimal( (sb_set_flight_fly_direction_start_percent.getProgress()/(float)100)*360,0);
                getFlightPointFormLib(true,false);
            }
        }else if (i==R.id.tv_flight_line_direction_start){
            // Opens the route direction choices.
            setListPop(tv_flight_line_direction_start, -1);
        }

    }//起始航向


  /**2d3d减少或者增加云台角度**/
  void click2d3dAngle(boolean isAdd){
    // Steps the gimbal angle by one degree for every point of an area route. Reduce raises
    // cloundAngle toward 30 and add lowers it toward -120, so the shown angle, -cloundAngle, spans
    // -30 to 120. The bar is set to (30 - cloundAngle) × 100 / 150, so -90 gives 80.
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
    sb_set_clound_angle.setProgress((int)StringUtils.BigDecimal((30-cloundAngle)*100/150f,0));
    tv_angle_current_set.setText(-cloundAngle+"°");
  }

  /**
   * Steps speed by 1 within 3 to 10 m/s for every point of an area route. The bar is set to (speed
   * - 3) × 100 / 7 at 0 decimals; 6 m/s gives 42.86.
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
    sb_set_speed.setProgress((int)StringUtils.BigDecimal((speed-3)*100/7f,0));
    tv_speed_current_set.setText(speed+"m/s");

  }

  /**
   * Steps the area height by 1 m within 0 to 1000, sets the reference height and every point, and
   * regenerates the grid. The bar is set to height / 10 at 0 decimals; 65 m gives 6.5.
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
      placemarkBeans.get(i).setCoordinates(placemarkBeans.get(i).getCoordinates().split(",")[0]+","+placemarkBeans.get(i).getCoordinates().split(",")[1]+","+height);
    }
    sb_set_height.setProgress((int)StringUtils.BigDecimal(height*1.0/10,0));
    tv_height_current_set.setText(this.height+"m");
    getFlightPointFormLib(true,false);

  }

  /**2d3d减少或者增加云台角度（通用设置）**/
  private void commonCLickAngle(boolean isAdd) {
    // Same one-degree step on the line common tab; it updates the common value and only the points
    // whose gimbal flag is 0.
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
    // One m/s step on the line common tab; only points whose speed flag is 0 change.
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
      // One metre step on the line common tab; only points whose height flag is 0 get the new
      // height.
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
    // One-degree step for the selected point only, marking it as set by hand.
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
    // One m/s step for the selected point only, marking it as set by hand.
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
    // One metre step for the selected point only, keeping its longitude and latitude and marking
    // it as set by hand.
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
   * Decides canSave. Area routes need at least 6 comma-separated outline values, which is three
   * vertices, and they store the shown area; line routes need at least two points and no recording
   * conflicts. Any early return leaves canSave false.
   */
  private void saveCheckConflight() {
    canSave = false;
    switch (routePlaneType){
      case FLIGHT_SIDE:
      case FLIGHT_CUBE:
        if(projectBean==null){
          return;
        }
        // Fewer than 6 values means fewer than three vertices, which is too few to save.
        if(projectBean.getOldRangeArea()==null||projectBean.getOldRangeArea().split(",").length<6){
          GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_can_not_save));
          return;
        }
        // The area is read back from its label text before m²; text that is not numeric stores 0.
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
          // judgeIsConnflight shows its own message when it finds conflicts.
          if(judgeIsConnflight()){
            return;
          }

        break;
      default:
        break;
    }
    // Reached only when every check for the type passed.
    canSave = true;

  }

  /**
   * Shows or hides the side panels and the record button together; iv_show_window always takes the
   * opposite state.
   */
  private void hideWindow(int showVisible, int goneVisible) {
    iv_show_window.setVisibility(showVisible);
    ll_left_menu.setVisibility(goneVisible);
    rl_right_set_window.setVisibility(goneVisible);
    iv_record_position.setVisibility(goneVisible);
  }

  /**进入航点页面*/
  private void selectPointUISet() {
    // Opens the line-route editor on the common tab, without area rows or the action row, and with
    // the completion rows shown.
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
    // Shows the check panel, starts a timer that posts the checks 100 ms from now and then every 3
    // s, and uploads the route. The timer thread works out the route distance and maximum height
    // for the remaining status row.
    startAnimation();
    timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        handler.sendEmptyMessage(CHECKSTATUSUI);
        int distance = 0;
        int height = 0;
        // The distance is the number before m in the distance label; an empty label counts as 0.
        distance = tv_flight_line_distance.getText().toString().trim() == null || tv_flight_line_distance.getText().toString().trim().equals("") ? 0 : Integer.parseInt(tv_flight_line_distance.getText().toString().trim().split("m")[0]);
        // Line routes use the highest waypoint height; area routes share one height.
        if(routePlaneType== RoutePlaneType.FLIGHT_LINE){
          for (int i = 0; i < placemarkBeans.size(); i++) {
            int a=Integer.parseInt(placemarkBeans.get(i).getCoordinates().split(",")[2]);
            height=height<a?a:height;
          }
        }else {
          height = FlightRoutePlaneHelper.this.height;
        }
        handler.obtainMessage(OTHERSTATUS, distance, height).sendToTarget();
      }
    }, 100, 3000);
    // Upload runs right after scheduling. Its result arrives through sendRoutePlane2DroneSuccess
    // or OnRoutePlanningExit and sets sendSuccess, which the start button waits for.
    creatXmlStartFly(true);
  }


  /**
   *  开启动画
   */
  private void startAnimation() {
    // Shows the check panel and starts the upload spinner.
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
   * Coordinates are stored as lon,lat, so the LatLng is built with index 1 first.
   */
  private LatLng getLat(int a) {
    double b = Double.parseDouble(placemarkBeans.get(a).getCoordinates().split(",")[0]);
    double c = Double.parseDouble(placemarkBeans.get(a).getCoordinates().split(",")[1]);
    return new LatLng(c, b);
  }


  /**
   * Called from outside to give checkStatusUI a phone position; until then the distance row warns.
   */
  public void setCurrentPhonePosition(LatLng currentPhonePosition) {
    this.currentPhonePosition = currentPhonePosition;

  }

  /**参数保存并且开启飞行*/
  private void creatXmlStartFly(boolean isCreatXml) {
    // Writes the UI state into the task and then either uploads it or saves it. Without a project,
    // nothing happens.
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

    // A new task gets the current time string as its file name.
    if (null==projectBean.getPath()||projectBean.getPath().equals("")) {
      projectBean.setPath(TimeUtil.getCurrentTimeStr());
    }
    // Each point records how many actions it carries.
    for (int i = 0; i < placemarkBeans.size(); i++) {
      placemarkBeans.get(i).setActionCount(placemarkBeans.get(i).getActionsbean().getSubAction().size());
    }
    // The current parameters are copied into the project, including the area values.
    projectBean.setRefHeight(height);
    projectBean.setOverlap(flightFlyDirectionOverlapPercent);
    projectBean.setSidelap(flightSideDirectionOverlapPercent);
    projectBean.setAirNums(placemarkBeans.size());
    projectBean.setFlyAngle(flightFlyAngleStartPercent);
    projectBean.setStartDirection(startDirection);
    // The parts are put back together: placemarks into waypoints, waypoints and common values into
    // the waypoint bean, and all parts into the task.
    waypointsBean.setPlacemark(placemarkBeans);
    wayPointBean.setWaypointsBean(waypointsBean);
    wayPointBean.setCommonValue(commonValueBean);
    routePlanBean.setProject(projectBean);
    routePlanBean.setTask(taskBean);
    routePlanBean.setWayPoint(wayPointBean);

    // The file the task was loaded from is removed before the new one is written.
    editSaveDeleteOld();
    // true uploads to the aircraft; false writes the XML on a worker thread and shows the saved
    // toast through SAVECOMPLETE.
    if (isCreatXml) {

      routePlanManager.updateSeniorPlanning2Drone(routePlanBean);
      GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.flight_task_has_save));
    } else {
      new Thread(new Runnable() {
        @Override
        public void run() {
          routePlanManager.creatFlightXml(routePlanBean, false);
          handler.sendEmptyMessage(SAVECOMPLETE);
        }
      }).start();
    }

  }

  /** 保存航线后，如果有的话删除之前的航线 */
  private void editSaveDeleteOld() {
    // 如果之前有保存的内容，删掉
    if (path != null) {
      // The old file sits in the task folder under the remembered path.
      File old = new File(GduConfig.BaseDirectory + "/" + GduConfig.FlightRouteDirectiry + "/" + path + ".xml");
      if (old.exists()) {
        old.delete();
      }
    }
  }

  /**判断航点是否冲突*/
  private boolean judgeIsConnflight() {
    // Finds points whose recording and photo actions conflict, and shows their one-based numbers.
    // Events are queued as 1 for start, -1 for end and 2 for photo: a photo before any start is
    // dropped, an end before any start is flagged, and once a start leads the queue, a repeated
    // start or end, or a photo right after a start, is flagged. Example: start at point 1 and
    // photo at point 2 flags point 2.
    String message1=null;
    Set<String> pointSet = new HashSet<>();
    int lastAction=0,currentAction = 0;
    int recordCount=0;
    List<Integer> list = new ArrayList<>();
    for (int j = 0; j < placemarkBeans.size(); j++) {
      for (int i = 0; i < placemarkBeans.get(j).getActionsbean().getSubAction().size(); i++) {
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
        // A photo at the head of the queue happened before any recording, so it is ignored.
        if(list.size()>0&&list.get(0)==2){//拍照在开始之前就进行忽略
          list.remove(0);
        }
        // A head other than start means an end came with no start.
        if (list.size()>0){
          if(list.get(0)!=1){//如果开头状态不在开始处
            pointSet.add(String.valueOf(j+1));
            list.remove(0);
          }else {
            if(EnumPointAction.TakePhoto.getPointActionName().equals(placemarkBeans.get(j).getActionsbean().getSubAction().get(i).getName())
                ||EnumPointAction.startRecord.getPointActionName().equals(placemarkBeans.get(j).getActionsbean().getSubAction().get(i).getName())
                ||EnumPointAction.EndRecord.getPointActionName().equals(placemarkBeans.get(j).getActionsbean().getSubAction().get(i).getName())){
              // Two starts or two ends in a row.
              if(lastAction==currentAction&&(currentAction==1||currentAction==-1)){
                pointSet.add(String.valueOf(j+1));
              }
              // A photo taken while recording.
              if(lastAction==1&&currentAction==2){
                pointSet.add(String.valueOf(j+1));
              }
              lastAction=currentAction;
            }
          }
        }
      }
    }
    // An odd number of start and end actions means recording is still on at the end, so the last
    // point is flagged.
    if(recordCount%2!=0){//末端没有结束录制进行特殊处理
      pointSet.add(String.valueOf(placemarkBeans.size()));
    }
    // The numbers are joined in HashSet order, which is not necessarily ascending.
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

  /**
   * Area editor layout: general and advanced tabs, the action row titled stop time with 3s, no
   * completion rows, the nudge pad and the area labels shown.
   */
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
    // Sets the bottom margin of the settings panel. 0 gives no margin; any other value gives value
    // + 5 dp while the nudge pad is under 90 px tall, including before it has been measured, and
    // otherwise the pad's height plus 10 px.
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



    /**
     * Switches to the point-list tab and fills it; it does nothing if that tab is already
     * selected.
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
        flightPointSetAdapter.setdata(placemarkBeans);


    }

    /**
     * Switches back to the common tab; it does nothing if that tab is already selected.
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
     * Starts a new, empty task for the route type. addType records whether points come from the
     * map (0) or from the aircraft (1). Type 3 is a line with zeroed area values; types 2 and 1
     * take the current overlaps, angle, direction, height, end order and lost-link choice.
     */
    private void getFlightPoint(int addType){
        routePlanBean = new RoutePlanBean();
        projectBean = new RoutePlanBean.ProjectBean();

        switch (routePlaneType){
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
        // Every type stores the camera type, EV and ISO indexes, figure 1 and video 0.
        projectBean.setFigure(1);
        projectBean.setCamera(GlobalVariable.gimbalType.getKey());
        projectBean.setEV(evIndex);
        projectBean.setISO(isoIndex);
        projectBean.setVideo(0);
        //end Project
        taskBean = new RoutePlanBean.TaskBean();
        // Progress starts at zero.
        taskBean.setWorkCondition(1);
        taskBean.setPlanNum(0);
        taskBean.setPlanPct(0.0);
        //end task
        wayPointBean = new RoutePlanBean.WayPointBean();
        //mission waypoints
        waypointsBean = new RoutePlanBean.WaypointsBean();

        // Common values always start at -90, 60 and 5, whatever the fields hold.
        commonValueBean = new RoutePlanBean.commonValueBean();
        commonValueBean.setGimbalAngleV(-90);
        commonValueBean.setHeigtV(60);
        commonValueBean.setSpeedV(5);
        // The new empty list is what later points are added to.
        placemarkBeans = new ArrayList<>();

    }




    /**
     * Opens a 70 dp popup list under the given label and handles the choice according to which
     * label it is. positionItem is only used for a single action's hover row.
     */
    private void setListPop(final TextView view, final int positionItem){

        View inflate = LayoutInflater.from(activity).inflate(R.layout.pop_select_item, null);
        PopupWindow popupWindow = new PopupWindow(inflate, ViewUtils.dip2px(activity,70F),FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The popup is shown before its list is filled.
        popupWindow.showAsDropDown(view);
        String[] arrays;

        switch (view.getId()){
            case R.id.tv_type_select:
                arrays = activity.getResources().getStringArray(R.array.array_flight_type);
                CameraParamListView fly_listview = (CameraParamListView)inflate.findViewById(R.id.type_fly_listview);
                fly_listview.setData(arrays);
                // The current end order is preselected.
                fly_listview.selectItem(endOrder);
                fly_listview.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
                    @Override
                    public void onCameraParamSelect(int Pos, String Name) {
                        view.setText(Name);
                        // The choice goes to the project and to the field used when a new project
                        // is built.
                        projectBean.setEndOrder(Pos); //最后一个航点的飞行指令
                        endOrder = Pos;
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
                // The current lost-link choice is preselected.
                fly_lost_listview.selectItem(retureHome);
                fly_lost_listview.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
                    @Override
                    public void onCameraParamSelect(int Pos, String Name) {
                        view.setText(Name);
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
                        startDirection = Pos; // 航点飞行朝向
                        // A new route direction regenerates the area grid right away.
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
                // Hover-time choices map by index to 0, 1, 3, 5 and 10 s in getHovertime.
                flight_hover_listview.selectItem(hoverTimeIndex);
                flight_hover_listview.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
                    @Override
                    public void onCameraParamSelect(int Pos, String Name) {
                        view.setText(Name);
                        // The chosen time is written to every hover action on every point.
                        getHovertime(Pos);
                        hoverTimeIndex = Pos;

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
                // The row text is a number followed by s, e.g. 5s gives 5 and index 3; a value not
                // in the list leaves the last index preselected.
                int hoverlp = Integer.parseInt(view.getText().toString().trim().split("s")[0]);
                getHoverIndex(hoverlp); //更改为index
                hover_listview.selectItem(hoverTimeIndexOrder);
                hover_listview.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
                    @Override
                    public void onCameraParamSelect(int pos, String n) {
                        getHovertime(pos);
                        hoverTimeIndexOrder = pos;
                        List<RoutePlanBean.subActionBean> subActionBeans = placemarkBeans.get(index).getActionsbean().getSubAction();
                        // Only the tapped hover action of the current point changes.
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
     * Inverse of getHovertime: 0, 1, 3, 5 and 10 s map to indexes 0 to 4, and any other value
     * leaves hoverTimeIndexOrder unchanged.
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
     * Index to hover seconds: 0, 1, 3, 5 and 10. Any other index leaves hoverTime unchanged.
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




    /**
     * A waypoint icon tapped on the map opens that point's settings view and highlights it.
     */
    @Override
    public void iconClick(int pos) { //点击单个航点后，显示该航点的设置界面

        index = pos;
        setCommLayout(90);
        showFlightUI();
        showPointSetinfo(index);
        // Delete is disabled while a single point is open; the point-set back button enables it
        // again.
        iv_flight_point_delete.setEnabled(false);
        if(null != iFlightView){
            iFlightView.pointSetSelect(pos);
        }
    }

    /**
     * Shows the single-point settings: per-point toggles, action count and nudge pad, with the
     * end, lost-link and completion rows hidden.
     */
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
        tv_flight_point_action.setText(""+placemarkBeans.get(index).getActionsbean().getSubAction().size());
    }
    /**
     * Map selection changed; only line routes open the point settings for it.
     */
    public void setMarkerIndex(int index){
        this.index = index;
        flightPointSetAdapter.setSelectIndex(index);
        if(routePlaneType == RoutePlaneType.FLIGHT_LINE){
            showPointSetinfo(index); //航线飞行显示航点设置界面
        }
    }
    /**
     * Loads one point into the bars, labels and toggles. An index past the end does nothing.
     */
    private void showPointSetinfo(int mindex){

        if(mindex >= placemarkBeans.size()){
            return;
        }
        String string_altitude = placemarkBeans.get(mindex).getCoordinates().split(",")[2];
        // Only the whole-number part of the height is used; 60.5 gives 60 and progress 6.
        int altitude = Integer.parseInt(string_altitude.split("\\.")[0]);
        sb_set_height.setProgress(altitude/10); //航点界面为10m每格
        // Speed maps from 3 to 10 m/s onto 0 to 100, so 5 m/s gives progress 29.
        sb_set_speed.setProgress((int) StringUtils.BigDecimal((placemarkBeans.get(mindex).getSpeed() - 3) * 100 / 7f, 0));
        // Gimbal progress comes from the inverse angle mapping.
        sb_set_clound_angle.setProgress(getProgressAngle(-placemarkBeans.get(mindex).getGimbalAngle()));

        tv_height_current_set.setText(altitude+"m");
        tv_speed_current_set.setText(placemarkBeans.get(mindex).getSpeed()+"m/s");
        tv_angle_current_set.setText(-placemarkBeans.get(mindex).getGimbalAngle()+"°");


        // Each toggle reflects the point's flag: 0 shows common selected and locks the bar, and 1
        // shows the per-point option selected and unlocks it.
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
     * Inverse of the angle bar label: angle 90 gives (90 + 30) × 100 / 150 = 80, and -30 gives 0.
     */
    private int getProgressAngle(int angle){
        return (angle+30)*100/150;
    }



    /**
     * Nudges the point 0.00001 degrees north; it needs a latitude already shown.
     */
    @Override
    public void topClick() {
        if(!tv_lat.getText().toString().equals("")) {
            adjustLat = adjustLat+0.00001;
            tv_lat.setText(FormatDigitalUtil.formatDigital(adjustLat,7));
            if(null != iFlightView) {
                iFlightView.adjustLonlat(adjustLat,adjustLon,flightNum, OpreatType.ADJUSTPOINT);
            }
        }
    }

    /**
     * Nudges the point 0.00001 degrees south.
     */
    @Override
    public void bottomClick() {
        if(!tv_lat.getText().toString().equals("")) {
            adjustLat = adjustLat - 0.00001;
            tv_lat.setText(FormatDigitalUtil.formatDigital(adjustLat,7));
            if (null != iFlightView) {
                iFlightView.adjustLonlat(adjustLat,adjustLon, flightNum, OpreatType.ADJUSTPOINT);
            }
        }
    }

    /**
     * Nudges the point 0.00001 degrees west; it needs a longitude already shown.
     */
    @Override
    public void leftClick() {
        if(!tv_lon.getText().toString().equals("")) {
            adjustLon = adjustLon - 0.00001;
            tv_lon.setText(FormatDigitalUtil.formatDigital(adjustLon, 7));
            if (null != iFlightView) {
                iFlightView.adjustLonlat(adjustLat,adjustLon, flightNum, OpreatType.ADJUSTPOINT);
            }
        }
    }

    /**
     * Rebuilds autoMapPoints from the saved outline string lon,lat,lon,lat: even positions start a
     * new point with a longitude, and odd positions add the latitude and store the point.
     */
    private void DrawMapFromPoint() {
        if (projectBean.getOldRangeArea()==null){
            return;
        }
        String[] split = projectBean.getOldRangeArea().split(",");
        AutoMapPoint autoMapPoint = null;
        if (autoMapPoints == null){
            autoMapPoints = new ArrayList<>();
        }else {
            autoMapPoints.clear();
        }
        // Entries that are not numeric are logged and skipped.
        for (int i = 0; i<split.length;i++){
            if (!RonStringUtils.isDoubleOrFloat(split[i+0])){
                RonLog.LogE("读取文件的数据==>对象的时候发生错误");
                continue;
            }else {
                if (split[i].equals("")){
                    return;
                }
                if (i % 2 ==0){
                    autoMapPoint = new AutoMapPoint();
                    autoMapPoint.lon = Double.parseDouble(split[i]);

                }else {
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
            // Generation needs a project, an outline string and a vertex list.
            return;
        }
        if (projectBean.getOldRangeArea()==null || projectBean.getOldRangeArea().split(",")==null){
            return;
        }
        if (autoMapPoints == null){
            return;
        }
        // Runs the grid generator on the outline vertices. useCurrentValue picks the panel's
        // fields; false picks the values saved in the project, which is how a read task is rebuilt
        // as it was saved. isReadTask is passed to drawOnMap so the saved progress is shown.
        AutoMapPoint[] mapPoints = new AutoMapPoint[autoMapPoints.size()];
        autoMapPoints.toArray(mapPoints);
        // The 2D and 3D calls take the same arguments in the same order.
        if (routePlaneType == RoutePlaneType.FLIGHT_SIDE){
            //创建二维点
            autoMapCteater.createMapPoints2D_(mapPoints,useCurrentValue?height:projectBean.getRefHeight(), (byte) (useCurrentValue? GlobalVariable.gimbalType.getKey(): projectBean.getCamera()),
                    useCurrentValue?flightSideDirectionOverlapPercent:projectBean.getSidelap(), useCurrentValue?flightFlyDirectionOverlapPercent:projectBean.getOverlap(), (byte) (useCurrentValue?startDirection: projectBean.getStartDirection()),
                    useCurrentValue?flightFlyAngleStartPercent:projectBean.getFlyAngle(), 0,new OnCreateAutoMapCB() {
                        @Override
                        public void onResultCB_(int resultCode, double[] arrlon, double[] arrlat, double[] arrheight) {
                            if (resultCode==0){
                                if (arrlon == null || arrlat ==null || arrheight==null){
                                    return;
                                }
                                // More than 1600 entries are rejected with a message and the route
                                // stays unchanged.
                                if (arrheight.length > 1600) {
                                    handler.sendEmptyMessage(POINTTOOMUCH);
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
                        // Same result handling as the 2D call.
                        @Override
                        public void onResultCB_(int resultCode, double[] arrlon, double[] arrlat, double[] arrheight) {
                            if (resultCode==0){
                                if (arrlon == null || arrlat ==null || arrheight==null){
                                    return;
                                }
                                if (arrheight.length>1600){
                                    handler.sendEmptyMessage(POINTTOOMUCH);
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
        // Action-row callback; type is the sub-action's position, used for a single hover change.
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
        // speed progress maps 3 to 10 m/s onto 0 to 100, so 120 m gives 12 and 5 m/s gives 29.
        sb_set_height.setProgress(heighProgress);
        tv_height_current_set.setText(heighValue+"m");
        sb_set_speed.setProgress(speedProgress);
        tv_speed_current_set.setText(speedValue+"m/s");
        // The angle arrives as the shown value, so the stored field is its negative.
        this.cloundAngle = -angleValue;
        sb_set_clound_angle.setProgress(angleProgress);
        tv_angle_current_set.setText(angleValue+"°");
        //结束行为
        endOrder = projectBean.getEndOrder();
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
        // Lost-link 0 shows continue, and anything else shows return.
        tv_type_select_lost.setText(activity.getString(projectBean.getReturnHome()==0?R.string.flight_task_continue:R.string.flight_type_return));

        //显示 完成进度变量
        if (routePlaneType==RoutePlaneType.FLIGHT_LINE){
            // Line routes show the saved completion on their own bar.
            sb_set_complete_progress.setProgress((int)taskBean.getPlanPct());
            tv_proges_current_set.setText((int)taskBean.getPlanPct()+"%");
        }else {
            sb_set_flight_complete_progress_2d_3d.setProgress((int)taskBean.getPlanPct());
            tv_flight_complete_progress_2d_3d.setText((int)taskBean.getPlanPct()+"%");
            // Area routes restore completion, overlaps, start angle and direction; the fields get
            // them too, so later regeneration starts from them.
            flightFlyDirectionOverlapPercent = projectBean.getOverlap();
            sb_set_flight_fly_direction_overlap_percent.setProgress(projectBean.getOverlap());
            flightSideDirectionOverlapPercent = projectBean.getSidelap();
            sb_set_flight_side_direction_overlap_percent.setProgress(projectBean.getSidelap());
            flightFlyAngleStartPercent = projectBean.getFlyAngle();
            // The angle is turned back into bar progress: 90° gives 25.
            sb_set_flight_fly_direction_start_percent.setProgress(Math.round(projectBean.getFlyAngle() * 100 / 360f));
            tv_flight_fly_direction_start_percent.setText(projectBean.getFlyAngle() + "°");
            startDirection = projectBean.getStartDirection();
            String[] strings = activity.getResources().getStringArray(R.array.array_flight_line_direction_start);
            // The saved direction indexes the label array.
            tv_flight_line_direction_start.setText(strings[projectBean.getStartDirection()]);
        }

    }


    /**
     * 点击列表获取飞行航线 任务内容
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first tap on a row loads it and draws it on the map; a second tap on the same row
        // opens it for editing.
        if (isMenuOpen){
            return;
        }
        // Selecting a different row loads its beans and caches height, speed and gimbal angle.
        if (position!=prePosition){
            // The beans are the loaded task's own objects, so edits change the list entry
            // directly.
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
                // Line routes keep height, speed and gimbal angle in the common values.
                height = routePlanBean.getWayPoint().getCommonValue().getHeigtV();
                speed = routePlanBean.getWayPoint().getCommonValue().getSpeedV();
                cloundAngle = routePlanBean.getWayPoint().getCommonValue().getGimbalAngleV();
            }else {
                // Area routes keep height in the project and take speed and angle from the first
                // point.
                height = projectBean.getRefHeight();
                if (placemarkBeans.size()>0 && placemarkBeans.get(0)!=null){
                    speed = placemarkBeans.get(0).getSpeed();
                    cloundAngle = placemarkBeans.get(0).getGimbalAngle();
                }
            }

            //如果是添加点位 就显示记录位置
            if (projectBean.getAddPointType()==1){
                // Tasks built from aircraft positions keep the record button.
                iv_record_position.setVisibility(View.VISIBLE);
            }else {
                iv_record_position.setVisibility(View.GONE);
            }
        }
        //设置背景和图像显示
        if (position == prePosition){
            // Second tap on the same row: deletes are allowed and the map is told a task was
            // opened.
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
                // Line: the bars are restored from the common values; for example, 120 m, 5 m/s
                // and -90 give progress 12, 29 and 80.
                recoverUIset(routePlanBean.getWayPoint().getCommonValue().getHeigtV()/10,
                        routePlanBean.getWayPoint().getCommonValue().getHeigtV(),
                        (int) StringUtils.BigDecimal((routePlanBean.getWayPoint().getCommonValue().getSpeedV() - 3) * 100 / 7f, 0),
                        routePlanBean.getWayPoint().getCommonValue().getSpeedV(),
                        getProgressAngle(-routePlanBean.getWayPoint().getCommonValue().getGimbalAngleV()),-routePlanBean.getWayPoint().getCommonValue().getGimbalAngleV());
                setCommLayout(0);
            }else {
                // Area: the general tab opens, and the task must have at least one point for its
                // values to be read.
                setCommLayout(90);
                FlightSideUI();
                if (placemarkBeans.size()==0 || placemarkBeans.get(0)==null){
                    ToastFactory.toastShort(activity,activity.getString(R.string.flight_read_task_erro));
                    return;
                }
                // Area tasks take the bar values from the reference height and the first point.
                recoverUIset(projectBean.getRefHeight()/10,
                             projectBean.getRefHeight(),
                             (int) StringUtils.BigDecimal((placemarkBeans.get(0).getSpeed() - 3) * 100 / 7f, 0),
                             placemarkBeans.get(0).getSpeed(),
                             getProgressAngle(-placemarkBeans.get(0).getGimbalAngle()),-placemarkBeans.get(0).getGimbalAngle());
            }
//            显示修改名称按钮
            iv_flight_name_edit.setVisibility(View.VISIBLE);
            // Marks this row as opened, so a later tap counts as another second tap.
            prePosition = position;
            return;
        }
        // First tap on a row: remember it and redraw its route.
        prePosition = position;
        if (iFlightView!=null){
            iFlightView.clearMap();
        }
        //显示地图 航点 根据名称 航点个数 读取出相对应的文件 显示在地图上
        if (routePlaneType==RoutePlaneType.FLIGHT_LINE){
            // Line points are drawn one by one from their coordinates, passing the latitude part
            // and then the longitude part, and the saved progress is painted.
            for (int i = 0; i < placemarkBeans.size(); i++) {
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
            // Area tasks rebuild the vertices from the saved outline and regenerate the grid from
            // the saved project values, showing the saved progress.
            getFlightPointFormLib(false,true);
        }
    }


//      右键点击 经度调整
    @Override
    public void rightClcik() {
        // Nudges the point 0.00001 degrees east; it needs a longitude already shown.
        if (tv_lon.getText().toString().equals("")){
            return;
        }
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
        // Removes one action from the current point and refreshes the view-mode list.
        List<RoutePlanBean.subActionBean> subAction = placemarkBeans.get(index).getActionsbean().getSubAction();
        subAction.remove(position);
        flightPointActionAdapter.setData(subAction);
    }


    /**
     * 清空点位数据
     */
    public void deleteItemZero() {
        // Empties the point list and the coordinate fields.
        flightPointSetAdapter.setdata(null);
        tv_lat.setText("");
        tv_lon.setText("");
    }

    /**
     * Sets the completion bar of the current route type to 0%.
     */
    public void resetProgress() {
        if (routePlaneType==RoutePlaneType.FLIGHT_LINE){
            sb_set_complete_progress.setProgress(0);
            tv_proges_current_set.setText(0+"%");
        }else {
            sb_set_flight_complete_progress_2d_3d.setProgress(0);
            tv_flight_complete_progress_2d_3d.setText(0+"%");
        }
    }

    /**
     * Upload result. Success marks the send row as done; failure marks it as failed and offers a
     * retry. The result is kept for the start button.
     */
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
        sendSuccess=isSuccess;
    }

    /**
     * Shows the upload failure, stops the spinner and shows the retry button.
     */
    private void sendFalie(){
        GduApplication.getSingleApp().toast.showMsg(activity.getString(R.string.route_upload_faile));
        iv_send_wait.clearAnimation();
        iv_send_wait.setVisibility(View.GONE);
        iv_send_status.setImageResource(R.drawable.flight_error_status);
        tv_send_status.setText(activity.getString(R.string.flight_data_send_error));
        tv_send_status.setTextColor(Color.RED);
        tv_try_again.setVisibility(View.VISIBLE);
    }

    /**
     * Turns an exit status from the manager into a handler message: failures become TASKFAILE with
     * their own text, a performed route ends the task like ENDTASK, and other statuses are
     * ignored.
     */
    @Override
    public void OnRoutePlanningExit(EnumRoutePlanningErrStatus status) {
        switch (status){
            case createRoutePlanningFail://错误信息：创建航线失败
                handler.obtainMessage(TASKFAILE,activity.getString(R.string.flight_error_creat_faile)).sendToTarget();
                break;
            case sendRoutePlanning2DroneFail://错误信息：发送航线到飞机失败
                handler.obtainMessage(TASKFAILE,activity.getString(R.string.flight_error_send_faile)).sendToTarget();
                break;
            case RoutePlanningPerform:
                handler.sendEmptyMessage(ENDTASK);
                break;
            case ConnDroneErr://无人机没有连接
                handler.obtainMessage(TASKFAILE,activity.getString(R.string.flight_error_connect_faile)).sendToTarget();
                break;
            case RoutePlanningNotExit://航线文件不存在
                handler.obtainMessage(TASKFAILE,activity.getString(R.string.flight_error_file_not_exit)).sendToTarget();
                break;
            case DroneExecuteFail:
                handler.obtainMessage(TASKFAILE,activity.getString(R.string.flight_error_execute_faile)).sendToTarget();
                break;
            default:
                break;
        }
    }

    /**
     * Logs the point number and forwards the status and number to the handler.
     */
    @Override
    public void onRoutePlanningRunningStatus(EnumRoutePlanningRunningStatus status, short num, EnumRoutePlanningTaskStatus taskStatus) {
        YhLog2File.getSingle().saveData("num="+num);
        handler.obtainMessage(RUNNINGSTATE,num,0,status).sendToTarget();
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
