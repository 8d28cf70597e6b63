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

/**
 * Route-planning helper that acts as the listener for its adapters, views, clicks, list items and
 * the route planner, all through this one object. Any callback added to one of these interfaces
 * has to be implemented here.
 */
public class FlightRoutePlaneHelper implements  FlightTaskAdapter.OnFlightSetClickListener,
        View.OnClickListener, FlightPointSetAdapter.SetPointClickListener,
        LatLonAdjustView.OrientationViewClick, FlightPointActionAdapter.ActionItemListener,
        DragAdapter.ActionItemListener, AdapterView.OnItemClickListener, OnRoutePlanListener {
    /**
     * copyName has package access, so other classes in this package can read or write it directly.
     */
    String copyName;
    private boolean isMenuOpen ;

    private final String GDUTag = FlightRoutePlaneHelper.class.getSimpleName();


    private RelativeLayout ll_flight_action_layout;

    private int speed;

    private int height;

    private int cloundAngle;

    private double adjustLat;

    private double adjustLon;

    private int prePosition;

    private Animation rotate;

    private int retureHome;
    private int hoverTime;


    // Handler message codes
    private final byte BEGINTASK;
    /**
     * These message codes are blank finals, so the language requires every constructor to assign
     * each one exactly once. The handler can only tell messages apart if the codes differ from one
     * another.
     */
    private final byte ENDTASK;
    private final byte PAUSETASK;
    private final byte CONTINUETASK;
    private final byte MENUECLOSE;
    private final byte TASKFAILE;
    private final byte RUNNINGSTATE;
    private final byte SETPROGRESS;
    private final byte CHECKSTATUSUI;
    private final byte OTHERSTATUS;
    private final byte POINTTOOMUCH;


    /**
     * SHOWDATA and SAVECOMPLETE are blank finals too and follow the same assign-once rule as the
     * codes above.
     */
    private final byte SHOWDATA;
    private final byte SAVECOMPLETE;
    private int hoverTimeIndex;
    private int hoverTimeIndexOrder;



    private LinearLayout ll_left_menu;
    private ImageView iv_show_window;
    private ImageView iv_hide_show_window;
    private LinearLayout ll_map_point_layout;
    private RelativeLayout rl_right_set_window;
    private LinearLayout rl_control_flight;
    private LinearLayout ll_fly_end;
    private LinearLayout ll_progress_seek;
    private ImageView iv_progress_add;
    private SeekBar sb_set_complete_progress;
    private ImageView iv_progress_reduce;
    private TextView tv_proges_current_set;
    private LinearLayout ll_complete_progress;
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
    private SlideMenuListview sl_flight_action_slide;
    private DragListView dr_flight_action_drag;

    private LatLonAdjustView la_lo_ad_view;
    private ImageView iv_record_position;
    private ImageView iv_video;
    private ImageView iv_stop_video;
    private ImageView iv_take_photo;

    private FlightPointSetAdapter flightPointSetAdapter;

    private ListView dr_listview;

    private DragAdapter dragAdapter;

    /**
     * The leading capital on these two names is kept as it stands. They are floats, so summing
     * many short legs loses precision gradually.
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

    /**
     * PLAN_XML and the two path fields that follow are blank finals, so each constructor must set
     * them. They cannot change after construction.
     */
    private final String PLAN_XML;

    private final String PLAN_XML_PATH_DEFAULT;
    private final String PLAN_XML_DIR;

    private float totalTime;


    private DialogUtils dialogUtils;
    private String path;


    private TextView tv_flt_height_title;
    private ImageView iv_save_task;



    private RoutePlanManager routePlanManager;//Task Planner
    private List<RoutePlanBean> routePlanBeanList;

    private RoutePlanBean routePlanBean;
    private StringBuilder stringOldRangeArea;
    private UnitChnageUtils unitChnageUtils;
    private RoutePlanBean.actionsBean actionsbeanDefault;
    private RoutePlanBean.commonValueBean commonValueBean;
    private RoutePlanBean.WaypointsBean waypointsBean;

    private RoutePlanBean.TaskBean taskBean;


    private List<RoutePlanBean.PlacemarkBean> placemarkBeans;
    private List<AutoMapPoint> autoMapPoints;

    private RoutePlanBean.ProjectBean projectBean;

    /**
     * This is declared as ArrayList rather than List, so anything assigned to it must be an
     * ArrayList or a subclass.
     */
    private ArrayList<LatLng> latLngs;

    /**
     * This field is public, unlike almost every other field here, so code outside this class can
     * replace the filter used to select files.
     */
    public FileFilter fileFilter;
    private ArrayList<File> fileList;


    /**
     * This holds the planner status seen last time. Comparing it with the incoming status lets a
     * change be detected rather than reacting to every report.
     */
    private EnumRoutePlanningRunningStatus preState;

    private AutoMapCteater autoMapCteater;

    private ArrayList<Map<String, String>> valueList;
    /**
     * A java.util.Timer runs its tasks on its own background thread. Any view change started from
     * a timer task has to go through the handler rather than touching the widgets directly.
     */
    private Timer timer;
    private RoutePlaneType routePlaneType;

    private int index;
    private int nameNum;
    private int flightNum;
    private int progressTask  ;

    //Whether it is safe to fly or not
    private boolean canFly;


    private VirtualKeyboardView virtualKeyboardView;

    private int endOrder;


    private FlightPointActionAdapter flightPointActionAdapter;
    private FlightTaskAdapter flightTaskAdapter;
    private RoutePlanBean.WayPointBean wayPointBean;

    private LatLng currentPhonePosition;


    private ImageView img_smartIcon;


    private TextView tv_comment_set_speed;


    private TextView tv_flight_point_set_speed;
    private TextView tv_flight_point_set_height;
    private TextView tv_flight_point_set_clound_angle;
    private TextView tv_edit_action;


    private int startDirection;

    private boolean sendSuccess;

    private  int flightFlyDirectionOverlapPercent;
    private  int flightSideDirectionOverlapPercent;
    private int flightFlyAngleStartPercent;

    private View content;
    private Animation enterAnim;
    private Animation exitAnim;
    private IFlightView iFlightView;

    // Camera exposure value and ISO indices
    private byte evIndex;
    /**
     * evIndex and isoIndex are bytes, so any value outside -128 to 127 wraps around when it is
     * narrowed into them.
     */
    private byte isoIndex;

    private AdapterView.OnItemClickListener flightPointSetClickListener;
    private AdapterView.OnItemClickListener slideItemClickListener;
    private AdapterView.OnItemClickListener dragItemClickListener;
    private SeekBar.OnSeekBarChangeListener flyDirectionStartListener;
    private SeekBar.OnSeekBarChangeListener sideDirectionOverlapListener;
    private SeekBar.OnSeekBarChangeListener flyDirectionOverlapListener;
    private SeekBar.OnSeekBarChangeListener heightSeekbarListener;
    private SeekBar.OnSeekBarChangeListener speedSeekbarListener;
    private SeekBar.OnSeekBarChangeListener angleSeekbarListener;
    private SeekBar.OnSeekBarChangeListener progressSeekBarListener;
    private SeekBar.OnSeekBarChangeListener completeProgress2d3dListener;
    /**
     * The handler hands its messages to the thread whose Looper it is bound to. The message codes
     * above are byte values and widen to the int that Message.what holds.
     */
    private Handler handler;
    private ZorroRealControlActivity activity;

}
