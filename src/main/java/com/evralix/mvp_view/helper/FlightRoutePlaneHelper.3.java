package com.evralix.mvp_view.helper;

import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evralix._enum.OpreatType;
import com.evralix._enum.RoutePlaneType;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.adapter.FlightPointActionAdapter;
import com.evralix.mvp_view.adapter.FlightPointSetAdapter;
import com.evralix.mvp_view.adapter.FlightTaskAdapter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IFlightView;
import com.evralix.pro2.R;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.routeplanning.RoutePlanManager;
import com.evralix.usb_lib.manager.GduUsbManager;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.views.DragListview.DragAdapter;
import com.evralix.views.DragListview.DragListView;
import com.evralix.views.LatLonAdjustView;
import com.evralix.views.SlideMenuListview;
import com.evralix.views.keyBoard.VirtualKeyboardView;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlightRoutePlaneHelper implements FlightTaskAdapter.OnFlightSetClickListener, View.OnClickListener,
                                               FlightPointSetAdapter.SetPointClickListener,
                                               LatLonAdjustView.OrientationViewClick,
                                               FlightPointActionAdapter.ActionItemListener,
                                               DragAdapter.ActionItemListener,
                                               AdapterView.OnItemClickListener, OnRoutePlanListener {


    private double adjustLat, adjustLon;
    private View                       content;
    private DragListView dr_flight_action_drag;
    private ListView                dr_listview;
    private DragAdapter dragAdapter;
    private Animation enterAnim;
    private Animation exitAnim;
    private int flightNum;
    private FlightPointActionAdapter flightPointActionAdapter;
    private FlightPointSetAdapter flightPointSetAdapter;
    private FlightTaskAdapter          flightTaskAdapter;
    private IFlightView iFlightView;
    private ImageView                  img_smartIcon;
    private int                        index;
    private boolean                    isMenuOpen;//侧滑菜单是否打开
    private ImageView iv_back;
    private ImageView iv_clound_add;
    private ImageView iv_clound_angle_reduce;
    private ImageView iv_flight_action_back;
    private ImageView iv_flight_complete_progress_2d_3d_add;
    private ImageView iv_flight_complete_progress_2d_3d_reduce;
    private ImageView iv_flight_fly_direction_overlap_percent_add;
    private ImageView iv_flight_fly_direction_overlap_percent_reduce;
    private ImageView iv_flight_fly_direction_start_add;
    private ImageView iv_flight_fly_direction_start_reduce;
    private ImageView iv_flight_last_point;
    private ImageView iv_flight_name_edit;
    private ImageView iv_flight_next_point;
    private ImageView iv_flight_point_delete;
    private ImageView iv_flight_side_direction_overlap_add;
    private ImageView iv_flight_side_direction_overlap_reduce;
    private ImageView iv_height_add;
    private ImageView iv_height_reduce;
    private ImageView iv_hide_show_window;
    private ImageView iv_hover;
    private ImageView iv_point_set_back;
    private ImageView iv_progress_add;
    private ImageView iv_progress_reduce;
    private ImageView iv_record_position;
    private ImageView iv_save_task;
    private ImageView iv_set_angle;
    private ImageView iv_show_window;
    private ImageView iv_speed_add;
    private ImageView iv_speed_reduce;
    private ImageView iv_start_fly;
    private ImageView iv_stop_video;
    private ImageView iv_take_photo;
    private ImageView iv_video;
    private LatLonAdjustView la_lo_ad_view;
    private LinearLayout ll_fly_continue_pause;
    private LinearLayout ll_fly_end;
    private LinearLayout ll_left_menu;
    private SlideMenuListview          lv_flight_task;
    private List<RoutePlanBean.PlacemarkBean> placemarkBeans;
    private RelativeLayout rl_bottom_adjust;
    private RelativeLayout rl_right_set_window;
    private RoutePlanManager           routePlanManager;
    private RoutePlaneType             routePlaneType;
    private SeekBar sb_set_clound_angle;
    private SeekBar sb_set_complete_progress;
    private SeekBar sb_set_flight_complete_progress_2d_3d;//2d正射完成度地图
    private SeekBar sb_set_flight_fly_direction_overlap_percent;
    private SeekBar sb_set_flight_fly_direction_start_percent;
    private SeekBar sb_set_flight_side_direction_overlap_percent;
    private SeekBar sb_set_height;
    private SeekBar sb_set_speed;
    private TextView tv_comment_set;
    private TextView tv_comment_set_clound_angle;
    private TextView tv_comment_set_height;
    private TextView tv_comment_set_speed;
    private TextView tv_creat_flight_task;
    private TextView tv_edit_action;
    private TextView tv_flight_line_direction_start;
    private TextView tv_flight_point_action;
    private TextView tv_flight_point_set;
    private TextView tv_flight_point_set_clound_angle;
    private TextView tv_flight_point_set_height;
    private TextView tv_flight_point_set_speed;
    private TextView tv_fly_cancle;
    private TextView tv_fly_start;
    private EditText tv_lat;
    private EditText tv_lon;
    private TextView tv_map_point;
    private TextView tv_plane_point;
    private TextView tv_set_default;
    private EditText tv_title;
    private TextView tv_try_again;
    private TextView tv_type_select;
    private TextView tv_type_select_lost;
    private ArrayList<Map<String, String>> valueList;
    private VirtualKeyboardView virtualKeyboardView;

    private final String GDUTag = FlightRoutePlaneHelper.class.getSimpleName();
    //航点动作Item设置被点击监听
    private AdapterView.OnItemClickListener flightPointSetClickListener;
    //拖动ListView子项选择监听
    private AdapterView.OnItemClickListener dragItemClickListener;
    private SeekBar.OnSeekBarChangeListener flyDirectionStartListener;
    private SeekBar.OnSeekBarChangeListener sideDirectionOverlapListener;
    private SeekBar.OnSeekBarChangeListener flyDirectionOverlapListener;
    private SeekBar.OnSeekBarChangeListener heightSeekbarListener;
    private SeekBar.OnSeekBarChangeListener speedSeekbarListener;
    private SeekBar.OnSeekBarChangeListener angleSeekbarListener;
    private SeekBar.OnSeekBarChangeListener progressSeekBarListener;
    private SeekBar.OnSeekBarChangeListener completeProgress2d3dListener;
    private Handler                  handler;
    private ZorroRealControlActivity   activity;

    /**
     * Entry point that builds the route planning panel. The order matters: findViews creates the
     * widgets, initData and initShowData fill them, and initListener then binds the adapters and
     * widgets those steps created. The panel is made visible only after everything is wired.
     */
    public void creatFlightRoutePlaneSetView(RoutePlaneType routePlaneType, View content, IFlightView iFlightView,
                                             ImageView img_smartIcon) {
        this.content = content;
        this.iFlightView = iFlightView;
        this.routePlaneType = routePlaneType;
        this.img_smartIcon = img_smartIcon;
        // This global flag marks route planning as open for other parts of the app that read it.
        GlobalVariable.isOpenFlightRoutePlan = true;
        routePlanManager = new RoutePlanManager(GduApplication.getSingleApp().gduCommunication,
                GduUsbManager.getInstance());
        // This helper receives the manager's route planning callbacks, so it must be registered
        // before any route command is sent.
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
     * The seek bar and item listener fields are bound as they are at this point. A listener field
     * assigned after this call would not take effect.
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
        // Each field's cursor is placed at the end and hidden, because text is only appended or
        // removed at the end by the keypad.
        tv_title.setSelection(tv_title.length());
        tv_title.setCursorVisible(false);
        tv_lat.setSelection(tv_lat.length());
        tv_lat.setCursorVisible(false);
        tv_lon.setSelection(tv_lon.length());
        tv_lon.setCursorVisible(false);
        rl_right_set_window.setOnClickListener(this);
        // The keypad labels are read once here and reused for every key press in tvLatLonInputSet.
        valueList = virtualKeyboardView.getValueList();
        tv_fly_cancle.setOnClickListener(this);
        tv_try_again.setOnClickListener(this);
        tv_fly_start.setOnClickListener(this);
        ll_fly_end.setOnClickListener(this);
        ll_fly_continue_pause.setOnClickListener(this);
        dr_flight_action_drag.setOnItemClickListener(dragItemClickListener);
        dr_listview.setOnItemClickListener(flightPointSetClickListener);
        lv_flight_task.setOnSwipListener(new SlideMenuListview.OnSwipListener() {

            @Override
            public void onMenuOpen(int position) {
                // Records an open swipe menu so that other handlers can tell whether a tap is
                // meant to close it.
                isMenuOpen = true;
            }

            @Override
            public void onMenuClose() {
                /*
                 * 延迟200ms发送消息
                 * */
                handler.sendEmptyMessageDelayed(6, 200);
            }

        });
        setLatlonInput();
    }
    /**
     * The animations must be loaded before any field can be tapped, because tvLatLonInputSet plays
     * enterAnim and exitAnim.
     */
    private void setLatlonInput() {
        initAnim();
        forbidSysKeyBoard(tv_lat);
        forbidSysKeyBoard(tv_lon);
        tv_lat.setOnClickListener(new View.OnClickListener() {//设置输入纬度

            @Override
            public void onClick(View arg0) {
                // Tapping an empty field does not open the keypad, so the keypad only edits a
                // value that is already shown.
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
     * Hides the system keyboard so that only the built-in keypad edits the field. API 10 and below
     * fall back to TYPE_NULL. Newer versions hide the window's soft input and call
     * setShowSoftInputOnFocus(false) through reflection.
     */
    private void forbidSysKeyBoard(EditText edit){
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt <= 10) {
            edit.setInputType(InputType.TYPE_NULL);
        } else {
            // This changes the soft input mode for the whole activity window, not just this field,
            // so other inputs on the screen are affected too.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(edit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initAnim() {
        enterAnim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
        exitAnim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_out);
    }

    @Override
    public void itemClick(int position) {
        // Marks which action row is selected in the point action list.
        flightPointActionAdapter.setSelectIndex(position);
    }

    @Override
    public void itemClickDrag(int position) {
        // Marks which row is selected in the draggable action list.
        dragAdapter.setSelectIndex(position);
    }

    /***
     * 显示子项对应的角度标
     */
    @Override
    public void isShowAngleMarker(boolean isShow, int currentIndex) {
        if (iFlightView != null) {
            // Both indices are checked against the list sizes first, so a stale point or
            // sub-action index shows nothing instead of throwing.
            if (placemarkBeans.size() > index
                    && placemarkBeans.get(index).getActionsbean().getSubAction().size() > currentIndex) {
                String pram = placemarkBeans.get(index).getActionsbean().getSubAction().get(currentIndex).getPram();//子项保存的角度值
                // The angle is stored as a string. isDigitsOnly rejects a sign, so a negative
                // angle is logged rather than shown, while an empty string passes this check.
                if (TextUtils.isDigitsOnly(pram)) {
                    iFlightView.isShowMarker(isShow, index, Integer.parseInt(pram));
                } else {
                    RonLog.LogE(GDUTag + ",isShowAngleMarker:param is not integer");
                }
            }
        }
    }

    @Override
    public void setAngle(int angle,int action) {
        // Only the marker on the map is moved here. The value is stored when stopSetAngle is
        // called.
        if(iFlightView!=null) iFlightView.setMarkAngle(angle);
    }

    @Override
    public void stopSetAngle(int flags, int time) {
        // Unlike isShowAngleMarker, this does no bounds check, so index and time must point to an
        // existing point and sub-action. The angle is saved as a string to match how parameters
        // are stored.
        placemarkBeans.get(index).getActionsbean().getSubAction().get(time).setPram(String.valueOf(flags));//保存角度,参数使用字符串保存
    }

    private void tvLatLonInputSet(final EditText input) {

        // The back button is re-bound each time a field is opened; the handler closes the keypad,
        // then reads both fields, not just the one being edited.
        virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View ev) {
                virtualKeyboardView.startAnimation(exitAnim);
                virtualKeyboardView.setVisibility(View.GONE);

                String lat = tv_lat.getText().toString();
                String lon = tv_lon.getText().toString();
                // Both texts must parse as numbers before checkoutLonlat runs, because that method
                // calls Double.parseDouble and would throw on text such as "" or ".".
                if(RonStringUtils.isDoubleOrFloat(lat)&&RonStringUtils.isDoubleOrFloat(lon)){
                    // A value out of range is dropped without any message, and adjustLat and
                    // adjustLon keep their previous values.
                    if (checkoutLonlat(lat, lon) && iFlightView != null) {
                        adjustLat = Double.parseDouble(lat);
                        adjustLon = Double.parseDouble(lon);
                        // flightNum tells the view which point to move, and OpreatType.INPUT marks
                        // the change as typed in rather than made with the direction buttons.
                        iFlightView.adjustLonlat(adjustLat, adjustLon, flightNum, OpreatType.INPUT);
                    }
                }else {
                    return;
                }

            }
        });
        final GridView gridView = virtualKeyboardView.getGridView();
        final TextView previewInut = virtualKeyboardView.getPreviewInut();
        // The preview starts from the trimmed current text of the field being edited, so it
        // matches what the keypad will append to.
        previewInut.setText(input.getText().toString().trim()); // 初始化文本
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keypad grid maps positions 0 to 8 and 10 to characters taken from valueList,
                // position 9 to the decimal point and position 11 to backspace, so this branch
                // covers every position below 11 except the point.
                if (position < 11 && position != 9) { // 点击0~9按钮
                    String amount = input.getText().toString().trim();
                    amount = amount +  valueList.get(position).get("name");
                    input.setText(amount);
                    previewInut.setText(amount);
                    // The cursor is moved to the end after every change because setText would
                    // otherwise leave it at the start, and the next digit is still appended at the
                    // end regardless.
                    Editable ea = input.getText();
                    input.setSelection(ea.length());
                } else {
                    if (position == 9) { // 点击‘.’按钮
                        String amount = input.getText().toString().trim();
                        // A second decimal point is ignored, which keeps the text parseable as one
                        // number.
                        if (!amount.contains(".")) {
                            amount = amount + valueList.get(position).get("name");
                            input.setText(amount);
                            previewInut.setText(amount);
                            Editable ea = input.getText();
                            input.setSelection(ea.length());
                        }
                    }
                    if (position == 11) { // 点击退格键
                        String amount = input.getText().toString().trim();
                        // Backspace on empty text does nothing, so substring never gets a negative
                        // end index.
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
        // The keypad view must be focusable in touch mode so it can take focus from the field
        // while it is shown.
        virtualKeyboardView.setFocusable(true);  //设置可获取焦点
        virtualKeyboardView.setFocusableInTouchMode(true); //设置在触屏模式下获得焦点
        virtualKeyboardView.startAnimation(enterAnim);
        virtualKeyboardView.setVisibility(View.VISIBLE);
    }

    /**
     * 判断输入经纬度是否合法
     */
    public boolean checkoutLonlat(String aLat, String aLon) {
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
    }
}
