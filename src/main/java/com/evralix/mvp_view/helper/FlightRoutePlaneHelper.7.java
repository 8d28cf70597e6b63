package com.evralix.mvp_view.helper;

import android.text.InputType;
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
import com.evralix._enum.FlightPointType;
import com.evralix._enum.RoutePlaneType;
import com.evralix.config.GlobalVariable;
import com.evralix.library.AutoMapPoint;
import com.evralix.mvp_view.adapter.FlightPointActionAdapter;
import com.evralix.mvp_view.adapter.FlightPointSetAdapter;
import com.evralix.mvp_view.adapter.FlightTaskAdapter;
import com.evralix.mvp_view.iview.IFlightView;
import com.evralix.pro2.R;
import com.evralix.routeplanning.EnumPointAction;
import com.evralix.routeplanning.EnumRoutePlanningOrder;
import com.evralix.routeplanning.OnRouteCmdListener;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.routeplanning.RoutePlanManager;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.KeyboardUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.YhLog;
import com.evralix.views.DragListview.DragAdapter;
import com.evralix.views.DragListview.DragListView;
import com.evralix.views.LatLonAdjustView;
import com.evralix.views.SlideMenuListview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

// Click handling for the flight route planning screen: points, actions, speed, height and angle.
public class FlightRoutePlaneHelper implements FlightTaskAdapter.OnFlightSetClickListener, View.OnClickListener, FlightPointSetAdapter.SetPointClickListener, LatLonAdjustView.OrientationViewClick,
        FlightPointActionAdapter.ActionItemListener, DragAdapter.ActionItemListener, AdapterView.OnItemClickListener, OnRoutePlanListener {

    private TextView tv_fly_start, tv_fly_cancle;
    private ImageView iv_pause_continue, iv_stop_video, iv_send_wait, iv_hide_show_window, iv_flight_next_point, iv_flight_last_point;
    private ImageView iv_flight_point_delete, iv_point_set_back;
    private ImageView iv_hover, iv_set_angle, iv_take_photo, iv_video;
    private ImageView iv_speed_add, iv_speed_reduce;
    private ImageView iv_flight_side_direction_overlap_add, iv_flight_side_direction_overlap_reduce;
    private ImageView iv_flight_fly_direction_overlap_percent_add, iv_flight_fly_direction_overlap_percent_reduce;
    private ImageView iv_flight_fly_direction_start_add, iv_flight_fly_direction_start_reduce;
    private ImageView iv_flight_complete_progress_2d_3d_add, iv_flight_complete_progress_2d_3d_reduce;
    private ImageView iv_record_position, iv_start_fly;

    private LinearLayout ll_fly_end, ll_fly_continue_pause;
    private RelativeLayout rl_flight_point_action, rl_point_set_title;

    private TextView tv_pause_continue, tv_height_current_set, tv_speed_current_set, tv_angle_current_set, tv_edit_action;
    private TextView tv_flight_point_set_height, tv_flight_point_set_speed, tv_flight_point_set_clound_angle;
    private TextView tv_comment_set_height, tv_comment_set_speed, tv_comment_set_clound_angle;
    private ImageView iv_height_add, iv_height_reduce;
    private ImageView iv_clound_add, iv_clound_angle_reduce;
    private ImageView iv_flight_action_back;
    private TextView tv_flight_action_title;
    private TextView tv_set_default;
    private TextView tv_try_again;

    private SeekBar sb_set_flight_side_direction_overlap_percent;
    private SeekBar sb_set_flight_fly_direction_overlap_percent;
    private SeekBar sb_set_flight_fly_direction_start_percent;
    private SeekBar sb_set_flight_complete_progress_2d_3d;
    private TextView tv_flight_line_direction_start, tv_flight_area_title, tv_flt_height_title;

    private FlightPointActionAdapter flightPointActionAdapter;
    private View content;
    private IFlightView iFlightView;
    private ImageView iv_back, iv_save_task, iv_show_window;
    private RelativeLayout rl_task_list;
    private SlideMenuListview lv_flight_task;
    private ScrollView sl_common_set_layout, sl_set_advence_layout;
    private RelativeLayout ll_flight_action_layout;

    private TextView tv_creat_flight_task;
    private TextView tv_type_select;

    private ListView dr_listview;

    private TextView tv_flight_point_action, tv_flight_point_set;
    private SlideMenuListview sl_flight_action_slide;

    private DragListView dr_flight_action_drag;

    private DragAdapter dragAdapter;
    private ImageView img_smartIcon;
    private EditText tv_title;

    private RoutePlaneType routePlaneType;
    private LinearLayout ll_point_type, ll_progress_seek, ll_complete_progress, ll_height_plane_point, ll_map_point_layout;
    private SeekBar sb_set_speed, sb_set_height, sb_set_clound_angle;
    private TextView tv_comment_set, tv_type_select_lost;

    private ImageView iv_flight_name_edit;

    private RelativeLayout rl_flight_complete_behind, rl_flight_lost_behind, rl_bottom_adjust;
    private LinearLayout ll_fly_status_checkout_layout;

    private TextView tv_map_point, tv_plane_point;

    private RoutePlanBean.actionsBean actionsbeanDefault;
    private List<AutoMapPoint> autoMapPoints;
    private RoutePlanBean.commonValueBean commonValueBean;
    private ArrayList<File> fileList;
    private int index;
    private ArrayList<LatLng> latLngs;
    private String path;
    private List<RoutePlanBean.PlacemarkBean> placemarkBeans;
    private int progressTask;
    private RoutePlanBean.ProjectBean projectBean;
    private Animation rotate;
    private RoutePlanBean routePlanBean;
    private List<RoutePlanBean> routePlanBeanList;
    private RoutePlanManager routePlanManager;
    private StringBuilder stringOldRangeArea;
    private RoutePlanBean.TaskBean taskBean;
    private Timer timer;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Back has two levels. If the task list is already showing, it leaves the route planning
        // screen; otherwise it returns to the task list. Both branches then run the shared reset
        // below.
        if (i == R.id.iv_back) {
            if (rl_task_list.getVisibility() == View.VISIBLE) {
                content.setVisibility(View.GONE);
                img_smartIcon.setImageResource(R.drawable.smart_shot_icon);
                if (iFlightView != null) {
                    iFlightView.exit();
                }
                GlobalVariable.isOpenFlightRoutePlan = false;
            } else {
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
            // Drop every bean of the plan being edited so the next task starts empty. Anything
            // that reads these fields afterwards must handle null.
            routePlanBean = null;
            projectBean = null;
            wayPointBean = null;
            waypointsBean = null;
            commonValueBean = null;
            placemarkBeans = null;

            path = null;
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

            // Reset the list selection, the loaded files and the point index together so none of
            // them points into the plan that was just cleared.
            prePosition = -1;
            fileList.clear();
            routePlanBeanList.clear();

            index = 0;
            //清空点
            if (latLngs != null) {
                latLngs.clear();
            }

        } else if (i == R.id.iv_record_position) {
            //记录飞机位置
            if (iFlightView != null) {
                iFlightView.getPointFromPlane(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon, FlightPointType.PLANEPOINT);
            }
            // The point settings panel is opened only if the point list is not already on screen.
            if (dr_listview.getVisibility() == View.GONE) {
                flightPointSet();

            }

        } else if (i == R.id.ll_fly_continue_pause) {
            // A selected button means the task is paused, so pressing it sends the resume command.
            // The label changes at once, before the result is known.
            if (iv_pause_continue.isSelected()) {
                iv_pause_continue.setSelected(false);
                tv_pause_continue.setText(activity.getString(R.string.flight_fly_pause));
                routePlanManager.sendTaskStartCmd(EnumRoutePlanningOrder.TASK_GOON, new OnRouteCmdListener() {
                    @Override
                    public void setSuccess(boolean b, Object o) {
                        if (b) {
                            // Further UI changes are posted through the handler, and only when the
                            // drone reports that the command succeeded.
                            handler.sendEmptyMessage(5);
                        }
                    }
                });
            } else {//暂停悬停状态
                // Not selected means the task is flying, so pressing it sends pause.
                iv_pause_continue.setSelected(true);
                tv_pause_continue.setText(activity.getString(R.string.flight_fly_continue));
                routePlanManager.sendTaskStartCmd(EnumRoutePlanningOrder.TASK_PAUSE, new OnRouteCmdListener() {
                    @Override
                    public void setSuccess(boolean b, Object o) {
                        if (b) {
                            handler.sendEmptyMessage(4);

                        }

                    }
                });

            }

        } else if (i == R.id.ll_fly_end) {
            // End task. The follow-up UI change happens only when the command succeeds.
            routePlanManager.sendTaskStartCmd(EnumRoutePlanningOrder.TASK_END, new OnRouteCmdListener() {
                @Override
                public void setSuccess(boolean b, Object o) {
                    if (b) {
                        handler.sendEmptyMessage(3);

                    }
                }
            });
        } else if (i == R.id.tv_map_point) {
            //地图取点
            switch (routePlaneType) {
                // A route line keeps its point list. Area types reset it below.
                case FLIGHT_LINE:
                    getFlightPoint(0);
                    selectPointUISet();
                    break;
                case FLIGHT_SIDE:
                case FLIGHT_CUBE:
                    // Area and cube modes start a new outline, so the point and coordinate lists
                    // are created fresh or emptied. Both lists are created together so neither is
                    // null while the other exists.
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
            // The map is cleared and switched to taking taps, so points are placed by touching the
            // map.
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
                    tv_flt_height_title.setText(activity.getString(R.string.flight_reference_height));
                    break;
                default:
                    break;

            }
            // Plane point mode shows the record position button and turns off map tapping. Points
            // then come from the drone's GPS.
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
            setListPop(tv_type_select, -1);
        } else if (i == R.id.tv_type_select_lost) {
            setListPop(tv_type_select_lost, -1);
        } else if (i == R.id.iv_set_angle) {
            // Every action button appends to the sub action list of the point at index. Only the
            // list view currently visible is refreshed, so the slide list and the drag list stay
            // in step with the same data.
            RoutePlanBean.subActionBean setBeans = new RoutePlanBean.subActionBean(EnumPointAction.Rotation, "0");
            List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
            subaction.add(setBeans);
            if (sl_flight_action_slide.getVisibility() == View.VISIBLE) {
                flightPointActionAdapter.setData(subaction);
            } else if (dr_flight_action_drag.getVisibility() == View.VISIBLE) {
                dragAdapter.setData(subaction);
            }

        } else if (i == R.id.iv_hover) {
            // Hover is added with "3" as its preset value.
            RoutePlanBean.subActionBean setBeans = new RoutePlanBean.subActionBean(EnumPointAction.Hover, "3");
            List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
            subaction.add(setBeans);
            if (sl_flight_action_slide.getVisibility() == View.VISIBLE) {
                flightPointActionAdapter.setData(subaction);
            } else if (dr_flight_action_drag.getVisibility() == View.VISIBLE) {
                dragAdapter.setData(subaction);
            }

        } else if (i == R.id.iv_take_photo) {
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
            // Start and end recording are added with "-1" as their value.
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

            RoutePlanBean.subActionBean stopVideoBean = new RoutePlanBean.subActionBean(EnumPointAction.EndRecord, "-1");
            List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
            subaction.add(stopVideoBean);

            if (sl_flight_action_slide.getVisibility() == View.VISIBLE) {
                flightPointActionAdapter.setData(subaction);
            } else if (dr_flight_action_drag.getVisibility() == View.VISIBLE) {
                dragAdapter.setData(subaction);
            }


        } else if (i == R.id.iv_point_set_back) {
            sl_common_set_layout.setVisibility(View.GONE);
            dr_listview.setVisibility(View.VISIBLE);
            iv_flight_point_delete.setEnabled(true);

        } else if (i == R.id.iv_hide_show_window) {
            // The window is hidden only while the save button is visible.
            if (iv_save_task.getVisibility() == View.VISIBLE) {
                hideWindow(View.VISIBLE, View.GONE);
            }
        } else if (i == R.id.iv_show_window) {//显示航点列表
            hideWindow(View.GONE, View.VISIBLE);
        } else if (i == R.id.iv_save_task) {

            // Saving does nothing when there are no points. The conflict check runs before the
            // task file is written.
            if (placemarkBeans == null || placemarkBeans.size() == 0) {
                return;
            }

            saveCheckConflight();
            //生成飞行任务文件
            creatXmlStartFly(false);
        } else if (i == R.id.iv_start_fly) {

            if(placemarkBeans!=null && placemarkBeans!=null&&placemarkBeans.size()==0){
                return;
            }

            // A task already set to 100 percent progress does not start again.
            if(progressTask==100) return;
            saveCheckConflight();
            checkoutStatus();
        } else if (i == R.id.iv_flight_action_back) {
            sl_flight_action_slide.setVisibility(View.GONE);
            sl_common_set_layout.setVisibility(View.VISIBLE);
            ll_flight_action_layout.setVisibility(View.GONE);
            // Leaving the action list refreshes the action count of the current point.
            tv_flight_point_action.setText(activity.getString(R.string.flight_actions_number,placemarkBeans.get(index).getActionsbean().getSubAction().size()));
        } else if (i == R.id.tv_creat_flight_task) {
            ll_point_type.setVisibility(View.VISIBLE);
            rl_task_list.setVisibility(View.GONE);
            tv_title.setInputType(InputType.TYPE_CLASS_TEXT);
            path = null;
        } else if (i == R.id.tv_flight_point_action) {  //动作列表
            // When the action title reads the stop time label, the button opens a choice popup
            // instead of the action list.
            if (tv_flight_action_title.getText().toString().equals(activity.getString(R.string.flight_type_stop_time))) {
                setListPop(tv_flight_point_action, -1);
                return;
            }

            ll_flight_action_layout.setVisibility(View.VISIBLE);
            sl_flight_action_slide.setVisibility(View.VISIBLE);
            dr_flight_action_drag.setVisibility(View.GONE);
            sl_common_set_layout.setVisibility(View.GONE);
            // The action adapter is created on first use and then reused.
            if (flightPointActionAdapter == null) {
                flightPointActionAdapter = new FlightPointActionAdapter(activity, null, sl_flight_action_slide);
                sl_flight_action_slide.setAdapter(flightPointActionAdapter);
                flightPointActionAdapter.setActionItemListener(this);

            }
            List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
            flightPointActionAdapter.setData(subaction);

        } else if (i == R.id.tv_edit_action) {
            // The button label holds the mode. The edit label switches to the drag list for
            // reordering, and the cancel label goes back to the slide list.
            if (tv_edit_action.getText().toString().trim().equals(activity.getString(R.string.flight_edit))) {
                tv_edit_action.setText(activity.getString(R.string.Label_cancel));
                ll_flight_action_layout.setVisibility(View.VISIBLE);
                sl_flight_action_slide.setVisibility(View.GONE);
                dr_flight_action_drag.setVisibility(View.VISIBLE);
                sl_common_set_layout.setVisibility(View.GONE);
                // The drag adapter is created once. Its drag handle is the view with id
                // iv_action_order.
                if (dragAdapter == null) {
                    dr_flight_action_drag.setDragViewId(R.id.iv_action_order);
                    dragAdapter = new DragAdapter(activity, null);
                    dr_flight_action_drag.setAdapter(dragAdapter);
                    dragAdapter.setActionItemListener(this);
                }
                List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
                dragAdapter.setData(subaction);
            } else {
                tv_edit_action.setText(activity.getString(R.string.flight_edit));
                dr_flight_action_drag.setVisibility(View.GONE);
                sl_flight_action_slide.setVisibility(View.VISIBLE);
                List<RoutePlanBean.subActionBean> subaction = placemarkBeans.get(index).getActionsbean().getSubAction();
                flightPointActionAdapter.setData(subaction);
            }

        } else if (i == R.id.tv_flight_point_set) {

            // The label text decides which panel opens. The advanced label shows the advanced
            // layout; otherwise the point settings are shown.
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
                setCommLayout(90);
                flightPointSet();
            }
        } else if (i == R.id.tv_comment_set) {
            // Pressing the common tab again while it is selected does nothing.
            if(tv_comment_set.isSelected()){
                return;
            }
            sb_set_height.setEnabled(true);
            sb_set_clound_angle.setEnabled(true);
            sb_set_speed.setEnabled(true);

            // Height maps to the seek bar as metres / 10, so 120 m gives progress 12.
            sb_set_height.setProgress(commonValueBean.getHeigtV() / 10);
            tv_height_current_set.setText(commonValueBean.getHeigtV() + "m");

            // Speed maps from the 3 to 10 m/s range onto 0 to 100: (speed - 3) / 7 * 100. For
            // example 3 gives 0, 6.5 gives 50 and 10 gives 100.
            sb_set_speed.setProgress((int) ((commonValueBean.getSpeedV() - 3) / 7.0F * 100.0F));
            tv_speed_current_set.setText(commonValueBean.getSpeedV() + "m/s");

            // The gimbal angle is stored with the opposite sign to the one shown, so it is negated
            // for both the bar and the text.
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
            // The label text picks the layout. The general label shows the point action row and
            // the adjust bar; otherwise the progress and completion bars are shown.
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
            tv_comment_set_height.setSelected(false);
            tv_flight_point_set_height.setSelected(true);

            tv_flight_point_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_comment_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_height.setEnabled(true);
            // Value 1 marks that this point uses its own height, and 0 means it follows the common
            // value. The speed and angle buttons below set their flags the same way.
            placemarkBeans.get(index).getCommon().setUiHeight(1);

        } else if (i == R.id.tv_comment_set_height) {
            tv_comment_set_height.setSelected(true);
            tv_flight_point_set_height.setSelected(false);

            tv_comment_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));

            tv_flight_point_set_height.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));

            tv_height_current_set.setText(commonValueBean.getHeigtV() + "m");

            sb_set_height.setProgress(commonValueBean.getHeigtV() / 10);
            sb_set_height.setEnabled(false);

            // The point coordinates are a comma list. The first two fields are kept and the third
            // is replaced by the common height, so the point follows the common value again.
            String[] headHeight = placemarkBeans.get(index).getCoordinates().split(",");

            placemarkBeans.get(index).setCoordinates(headHeight[0] + "," + headHeight[1] + "," + wayPointBean.getCommonValue().getHeigtV());

            placemarkBeans.get(index).getCommon().setUiHeight(0);
        } else if (i == R.id.tv_flight_point_set_speed) {
            tv_comment_set_speed.setSelected(false);
            tv_flight_point_set_speed.setSelected(true);

            tv_flight_point_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_comment_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_speed.setEnabled(true);
            placemarkBeans.get(index).getCommon().setUiSpeed(1);

        } else if (i == R.id.tv_comment_set_speed) {
            tv_flight_point_set_speed.setSelected(false);
            tv_comment_set_speed.setSelected(true);

            tv_comment_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_flight_point_set_speed.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));

            tv_speed_current_set.setText(commonValueBean.getSpeedV() + "m/s");

            // The common speed shown on this bar is speed * 10, for example 5 m/s gives progress
            // 50.
            sb_set_speed.setProgress(commonValueBean.getSpeedV() * 10);
            sb_set_speed.setEnabled(false);
            placemarkBeans.get(index).getCommon().setUiSpeed(0);
        } else if (i == R.id.tv_flight_point_set_clound_angle) {
            tv_comment_set_clound_angle.setSelected(false);
            tv_flight_point_set_clound_angle.setSelected(true);

            tv_flight_point_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_comment_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));
            sb_set_clound_angle.setEnabled(true);

            placemarkBeans.get(index).getCommon().setUiGimbalAngle(1);

        } else if (i == R.id.tv_comment_set_clound_angle) {
            tv_flight_point_set_clound_angle.setSelected(false);
            tv_comment_set_clound_angle.setSelected(true);

            tv_comment_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
            tv_flight_point_set_clound_angle.setTextColor(activity.getResources().getColor(R.color.pf_color_cf5a07));

            tv_angle_current_set.setText(-commonValueBean.getGimbalAngleV() + "°");
            sb_set_clound_angle.setProgress(getProgressAngle(-commonValueBean.getGimbalAngleV()));
            sb_set_clound_angle.setEnabled(false);

            placemarkBeans.get(index).getCommon().setUiGimbalAngle(0);

        } else if (i == R.id.iv_height_reduce) {
            // Each add or reduce button checks three modes: own point value, common set and
            // general set. Only the branch whose tab is selected acts. The bar limits of 0 and 100
            // stop values from leaving the range.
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
            KeyboardUtils.showKeyboard(tv_title);
        } else if (i == R.id.tv_set_default) {
            //设置为默认的参数
            RoutePlanBean defaultPlan = new RoutePlanBean();
            RoutePlanBean.TaskBean defaultTask = new RoutePlanBean.TaskBean();
            RoutePlanBean.WayPointBean defaultWayPoint = new RoutePlanBean.WayPointBean();
            RoutePlanBean.ProjectBean defaultProject = new RoutePlanBean.ProjectBean();
            RoutePlanBean.WaypointsBean defaultWaypoints = new RoutePlanBean.WaypointsBean();
            RoutePlanBean.PlacemarkBean defaultPlacemark = new RoutePlanBean.PlacemarkBean(0, "", "", String.valueOf(60));
            RoutePlanBean.actionsBean defaultActions = new RoutePlanBean.actionsBean();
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
            actionsbeanDefault = placemarkBeans.get(index).getActionsbean();
        } else if (i == R.id.tv_fly_start) {
            if(placemarkBeans!=null && placemarkBeans!=null&&placemarkBeans.size()==0){
                return;
            }
            // Cancel the pending timer before starting, and make back clickable again.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            iv_back.setClickable(true);
            // Begin the task. The UI change follows only on success.
            routePlanManager.sendTaskStartCmd(EnumRoutePlanningOrder.TASK_BEGIN, new OnRouteCmdListener() {
                @Override
                public void setSuccess(boolean b, Object o) {
                    if (b) {
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        } else if (i == R.id.tv_fly_cancle) {
            // Cancelling hides the status check panel and stops the timer, in the same way as
            // starting does.
            ll_fly_status_checkout_layout.setVisibility(View.GONE);

            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            iv_back.setClickable(true);
        } else if (i == R.id.tv_try_again) {
            // Retry sends the same plan again and spins the wait icon while it runs.
            tv_try_again.setVisibility(View.GONE);
            routePlanManager.startTask(routePlanBean);
            if (rotate != null) {
                iv_send_wait.startAnimation(rotate);
            } else {
                iv_send_wait.setAnimation(rotate);
                iv_send_wait.startAnimation(rotate);
            }

        } else if (i == R.id.iv_flight_next_point) {
            //显示下一个点位信息
            if(iFlightView!=null&& index <placemarkBeans.size()-1 ){
                // Pre-increment so the map selection and the info panel both use the new index.
                // The bound keeps index below the point count.
                iFlightView.pointSetSelect(++index);
                showPointSetinfo(index);
            }

        } else if (i == R.id.iv_flight_last_point) {
            //显示上一个点位信息

            if(iFlightView!=null&& index >0){
                // Pre-decrement, and index never drops below 0.
                iFlightView.pointSetSelect(--index);
                showPointSetinfo(index);
            }

        } else if (i == R.id.iv_flight_point_delete) {
            //删除航点 航线可直接移除点
            if (routePlaneType == RoutePlaneType.FLIGHT_LINE) {
                // A route line deletes the point itself. It is removed from the data first and
                // then from the map using the same index.
                if (placemarkBeans == null || placemarkBeans != null && placemarkBeans.size() == 0) {
                    return;
                }

                if (iFlightView != null) {
                    placemarkBeans.remove(index);
                    iFlightView.deletePoint(index, routePlaneType);
                    // renumber the remaining points starting at 1
                    for (int pointIndex = 0; pointIndex < placemarkBeans.size(); pointIndex++) {
                        // Names are 1-based and must stay contiguous after a removal. For example,
                        // deleting the second of three points renames the third to 2.
                        placemarkBeans.get(pointIndex).setName(pointIndex + 1);
                    }

                    // The point count changed, so the flight time is recalculated.
                    setFlyTime();

                }

            } else {//区域
                // An area is rebuilt from its outline string instead of removing a single
                // placemark.
                if(projectBean==null || projectBean.getOldRangeArea() ==null ||  projectBean.getOldRangeArea().split(",")==null) return;
                String[] points = projectBean.getOldRangeArea().split(",");

                if(points==null || points.length==0)return;

                // drop the two coordinates of the selected point
                String newOutLine=null;
                // The outline is a flat comma list with two entries per point. The point at index
                // owns entries index*2 and index*2+1, so index 1 drops entries 2 and 3.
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
                String[] pointH = projectBean.getOutlineHeights().split(",");

                // Outline heights have one entry per point, so only entry index is dropped.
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

               // Points still holds the length from before the deletion. Six entries means three
               // points, leaving two, so index moves to 1. Four entries leaves one point, so index
               // moves to 0.
               if(points.length==6){
                   index=1;
               }else if(points.length==4){
                   index=0;
               }
                YhLog.LogE("newOutLine="+newOutLine);
                YhLog.LogE("newOutlineHeight="+newOutlineHeight);

                projectBean.setOldRangeArea(newOutLine);
                projectBean.setOutlineHeights(newOutlineHeight);
                // A null outline means no point remains. In that case the map and the points are
                // cleared and map tapping is turned on again. Otherwise the area is redrawn and
                // the points are regenerated.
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
              // Each press moves progress by 1 percent. It is mirrored to the map and the task.
              sb_set_flight_complete_progress_2d_3d.setProgress( sb_set_flight_complete_progress_2d_3d.getProgress()+1);
              progressTask=sb_set_flight_complete_progress_2d_3d.getProgress();
              if(iFlightView!=null && placemarkBeans!=null && placemarkBeans.size()!=0){
                iFlightView.setflyProgress(progressTask,routePlaneType);
              }
              // Planned points = point count * percent / 100, formatted to zero decimals and
              // parsed. For example, 40 points at 25 percent gives 10.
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
                sb_set_flight_side_direction_overlap_percent.setProgress( sb_set_flight_side_direction_overlap_percent.getProgress()+1);
                // Every overlap change regenerates the area points from the new value.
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
                // Bar progress maps to a heading as progress / 100 * 360, rounded to a whole
                // degree. For example, 25 gives 90.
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
            setListPop(tv_flight_line_direction_start, -1);
        }

    }
}
