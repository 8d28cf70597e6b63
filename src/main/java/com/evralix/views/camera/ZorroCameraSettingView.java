/*
 * Drives a drone camera settings panel with two tabs: exposure, ISO and white-balance galleries on
 * the parameter tab, and photo or video mode rows on the pattern tab. After inflation it binds its
 * child views and sends every click to onClick. Most clicks only change the on-screen selection
 * and the pending selectType. The confirm button then copies that choice into shared
 * GlobalVariable flags and passes a short label to cameraSetListener. When connected, init asks
 * the drone for its current EV, WB and ISO through gduCommunication, and the reply reaches the
 * galleries through handler. A GestureEvent from EventBus resets both the panel and the flags to
 * single photo or normal video.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.event.GestureEvent;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CursorView;
import com.evralix.views.GalleryAdapter.ZorroCameraSettingAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 相机微调
 *
 */
public class ZorroCameraSettingView extends AbCommonCameraSetting implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    //01 控件及变量
    private LinearLayout ll_parameter, ll_pattern;
    /**
     * Tab icons. switchCameraTab swaps their backgrounds to show which tab is active and whether
     * the pattern tab can be opened.
     */
    private ImageView iv_parameter, iv_pattern;
    /**
     * Content panels: 1 holds the three parameter galleries, 2 the photo modes and 3 the video
     * modes. init and switchCameraTab choose between 2 and 3 from GlobalVariable.isPhoto.
     */
    private View ll_settingContent1, ll_settingContent2, ll_settingContent3;
    /**
     * Labels the confirm button passes to cameraSetListener.buttonShow. HORIZONTAL and VERTICAL
     * belong to the two waypoint options, NORMAL, DELAY and SLOW to the video modes, and NULL to
     * the default case. Photo modes pass their own short texts instead.
     */
    public static final String HORIZONTAL = "horizontal";  //水平旋转180度
    public static final String VERTICAL = "vertical";  //垂直拍照
    public static final String NULL = "null";
    public static final String NORMAL = "Normal";
    public static final String DELAY = "Delay";
    public static final String SLOW = "Slow";


    //开关选择项
    private RelativeLayout rl_continue_photo_slide, rl_single_photo_slide, rl_timer_photo_slide, rl_all_view_slide;
    /**
     * Mode rows. The chosen row gets setSelected(true) and the "#a1000000" background, and its
     * siblings get false and the "#00000000" background. Every row handler in onClick repeats this
     * for the whole group.
     */
    private RelativeLayout rl_change_photo_slide, rl_delay_photo_slide, rl_delay_video_slide, rl_slow_video_slide, rl_normal_video_slid;

    //每一项对应内容的根布局
    private LinearLayout ll_change_photo_item, ll_single_item, ll_delay_item, ll_continue_item, ll_timer_photo_item, ll_all_view_item;

    //延时拍照内容
    private TextView tv_3s, tv_5s, tv_10s;

    //连拍内容
    private TextView tv_3, tv_5, tv_10;

    //定时拍照内容
    private TextView tv_value;
    /**
     * Interval and count controls for timed shooting. tv_value shows GlobalVariable.time and
     * tv_value_num shows GlobalVariable.timerPhotoNum, and the four buttons step those globals
     * directly.
     */
    private TextView btn_lose;
    private TextView btn_add;
    private TextView tv_value_num;
    private TextView btn_lose_num;
    private TextView btn_add_num;

    //视频内容
    private TextView tv_video_type, tv_vieo_explain;


    /**
     * Reset is shown only while the parameter tab is active. switchCameraTab(1) shows it and
     * switchCameraTab(2) hides it.
     */
    private TextView tv_reset;  //重置按钮
    private TextView mTv_zorro_camear_set_confirm;//确定按钮
    private TextView tv_holderBack;//一键回中

    /**
     * Tab cursor. Every call to switchCameraTab is paired with scrollToPosition on this cursor:
     * position 0 for tab 1 and position 1 for tab 2.
     */
    private CursorView mCameraSetingCursor;

    private TextView tv_vertical_take_photo, tv_horizontal_180;
    /**
     * Filled from resources in initArray. When a delay position is applied, the handler reads the
     * label at that same index.
     */
    private String[] PZStrArray;//延时拍照 数据

    /**
     * Holds the two fixed texts "OFF" and "ON", set in initArray.
     */
    private String[] XZStrArray;
    private ZorroCameraSettingAdapter xzAdapter;

    private ZorroCameraSettingAdapter pzAdapter;
    private ZorroCameraSettingAdapter pseudoColorAdapter;


    //记录当前拍照项
    private int selectType;
    /**
     * Pending choice codes held in selectType, each handled by one case of the confirm switch.
     * Clicks, gestureEvent and findView assign them, and nothing reaches GlobalVariable until
     * confirm runs.
     */
    private final int SINGLE_PHOTO = 18;
    private final int TIMER_PHOTO = 19;
    private final int DELAY_3S = 20;
    private final int DELAY_5S = 21;
    private final int DELAY_10S = 22;
    private final int CONTINUE_3 = 23;
    private final int CONTINUE_5 = 24;
    private final int CONTINUE_10 = 25;
    private final int CHANGE_SIZE = 26;
    //录像项(内容显示)
    private final int NORMAL_VIDEO = 27;
    private final int DELAY_VIDEO = 28;
    private final int SLOW_VIDEO = 29;
    //航点拍照
    private final int ALL_VIEW_VERTICAL = 30;
    private final int ALL_VIEW_HORIZONTAL = 31;

    //02 handler
    private final int DELAY_SETTING_SUCCEED = 7;//延时拍照设置成功
    private final int DELAY_SETTING_FAIL = 8;//延时拍照设置失败
    private final int REVISE_SETTING_SUCCEED = 9;
    private final int REVISE_SETTING_FAIL = 10;
    private final int GET_EV = 11;//获取ev
    private final int GET_ISO = 12;//获取iso
    private final int GET_WB = 13;//获取wb
    private final int GET_DELAY = 14;//获取延时拍照
    private final int GET_REVISE = 15;//获取微调值
    private final int SET_ROLL_VALUE = 16;//设置云台roll
    //0x12
    private final int DEFAULT = 18;//默认设置
    private final int GET_PSEUDO_COLOR = 19;//伪彩色
    private final int PSEUDO_COLOR_SETTING_SUCCEED = 20;
    private final int PSEUDO_COLOR_SETTING_FAIL = 21;


    /**
     * Kept for inflating the cursor tab view in findView and for the SPUtils write in the handler.
     */
    private final Context context;

    /**
     * All three constructors store context. XML inflation uses the two-argument form, and the view
     * hierarchy is only usable after onFinishInflate.
     */
    public ZorroCameraSettingView(Context context) {
        super(context);
        this.context = context;
    }

    public ZorroCameraSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ZorroCameraSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Order matters here. initArray fills PZStrArray before the handler can read it, and
        // findView must bind every view before initListener attaches listeners to them.
        super.onFinishInflate();
        initArray();
        findView();
        initListener();
    }

    @Override
    protected void onAttachedToWindow() {
        // initListener has already registered this view during inflation, so the isRegistered
        // check stops a second registration on the first attach. After a detach it registers the
        // view again.
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on every detach, so gestureEvent stops receiving events while the panel is
        // off screen.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void findView() {
        //标签游标
        mCameraSetingCursor = (CursorView) findViewById(R.id.Camera_Setting_Tablayout_cursor);
        // Builds the cursor from the camera_cursor_tab layout, inflated with the stored context.
        mCameraSetingCursor.setCursorView(View.inflate(context, R.layout.camera_cursor_tab, null), 2);
        //3个Gallery
        mEVSettingView = (EVSettingView) findViewById(R.id.ev_setting_view);  //曝光
        mEVSettingView.setCameraParams(GlobalVariable.gimbalType);
        mISOSettingView = (ISOSettingView) findViewById(R.id.iso_setting_view); //感光度
        mISOSettingView.setCameraParams(GlobalVariable.gimbalType);
        mWBSettingView = (WBSettingView) findViewById(R.id.wb_setting_view); //白平衡
        mWBSettingView.setCameraParams(GlobalVariable.gimbalType);


        ll_settingContent1 = findViewById(R.id.ll_settingContent1);//参数
        ll_settingContent2 = findViewById(R.id.ll_settingContent2);//照片
        ll_settingContent3 = findViewById(R.id.ll_settingContent3);//录像


        ll_parameter = findViewById(R.id.ll_parameter);
        ll_pattern = findViewById(R.id.ll_pattern);
        iv_parameter = findViewById(R.id.iv_parameter);
        iv_pattern = findViewById(R.id.iv_pattern);


        //--------------------------航点拍照项
        ll_all_view_item = (LinearLayout) findViewById(R.id.ll_all_view_item);
        tv_vertical_take_photo = (TextView) findViewById(R.id.tv_vertical_take_photo);//垂直拍照
        tv_horizontal_180 = (TextView) findViewById(R.id.tv_horizontal_180);//水平旋转180度
        rl_all_view_slide = (RelativeLayout) findViewById(R.id.rl_all_view_slide);
        //----------------------------------------------------------------


        tv_reset = findViewById(R.id.tv_reset);
        mTv_zorro_camear_set_confirm = findViewById(R.id.tv_zorro_camear_set_confirm);


        //--------------------------单拍项
        rl_single_photo_slide = (RelativeLayout) findViewById(R.id.rl_single_photo_slide);  //单拍开关
        ll_single_item = (LinearLayout) findViewById(R.id.ll_single_item);//单拍内容
        //----------------------------------------------------------------

        //--------------------------延时拍照
        rl_delay_photo_slide = (RelativeLayout) findViewById(R.id.rl_delay_photo_slide);  //延时拍照开关
        ll_delay_item = (LinearLayout) findViewById(R.id.ll_delay_item);//延时拍照内容
        //延时拍照3S 5S 10S
        tv_3s = findViewById(R.id.tv_3s);
        tv_5s = findViewById(R.id.tv_5s);
        tv_10s = findViewById(R.id.tv_10s);
        //----------------------------------------------------------------

        //--------------------------连拍
        rl_continue_photo_slide = (RelativeLayout) findViewById(R.id.rl_continue_photo_slide);
        ll_continue_item = (LinearLayout) findViewById(R.id.ll_continue_item);//连拍内容
        //连拍3 5 10
        tv_3 = findViewById(R.id.tv_3);
        tv_5 = findViewById(R.id.tv_5);
        tv_10 = findViewById(R.id.tv_10);
        //----------------------------------------------------------------
        //--------------------------定时连拍
        rl_timer_photo_slide = (RelativeLayout) findViewById(R.id.rl_timer_photo_slide);  //定时拍照开关
        ll_timer_photo_item = (LinearLayout) findViewById(R.id.ll_timer_photo_item);//定时连拍内容

        //设置间隔
        btn_lose = findViewById(R.id.btn_lose);
        tv_value = findViewById(R.id.tv_value);
        btn_add = findViewById(R.id.btn_add);
        //设置张数
        btn_lose_num = findViewById(R.id.btn_lose_num);
        tv_value_num = findViewById(R.id.tv_value_num);
        btn_add_num = (TextView) findViewById(R.id.btn_add_num);

        //----------------------------------------------------------------

        //--------------------------拍摄镜头大小
        rl_change_photo_slide = (RelativeLayout) findViewById(R.id.rl_change_photo_slide);  //拍摄镜头大小开关
        ll_change_photo_item = (LinearLayout) findViewById(R.id.ll_change_photo_item);
        //若果是byrd T，隐藏拍摄镜头大小开关
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT)
            rl_change_photo_slide.setVisibility(View.GONE);
        rl_delay_video_slide = (RelativeLayout) findViewById(R.id.rl_delay_video_slid);//延时录像
        rl_slow_video_slide = (RelativeLayout) findViewById(R.id.rl_slow_video_slid);//慢速录像
        rl_normal_video_slid = (RelativeLayout) findViewById(R.id.rl_normal_video_slid);//普通录像
        tv_video_type = (TextView) findViewById(R.id.tv_video_type);//视频拍摄模式
        tv_vieo_explain = (TextView) findViewById(R.id.tv_vieo_explain);//视频模式说明

        //默认显示参数
        iv_parameter.setBackgroundResource(R.drawable.camera_setting_parameter_clixk);


        tv_holderBack = findViewById(R.id.tv_oneKeyBackHolder);
        //获取当前roll值
        currentRollValue = (byte) (GlobalVariable.HolderSmallRoll - 30);

        // Default pending choice, so pressing confirm before any other selection applies
        // single-photo mode.
        selectType = SINGLE_PHOTO;

        // For ByrdT this sets the change-size row to INVISIBLE, which overrides the earlier GONE,
        // so the row keeps its layout space. It also hides the slow and delay video rows, leaving
        // normal video as the only visible video row.
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
            rl_change_photo_slide.setVisibility(View.INVISIBLE);
            rl_slow_video_slide.setVisibility(View.INVISIBLE);
            rl_delay_video_slide.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void initListener() {
        super.initListener();
        // The view subscribes here so that gestureEvent receives GestureEvent on the main thread.
        // This runs once per inflation; detaching unregisters and reattaching registers again.
        EventBus.getDefault().register(this);

        // All click listeners point at this view. onClick tells them apart by view id, so any new
        // control needs both a listener here and a case there.
        ll_pattern.setOnClickListener(this);
        ll_parameter.setOnClickListener(this);

        tv_reset.setOnClickListener(this); //重置
        tv_holderBack.setOnClickListener(this); //云台回中

        btn_lose.setOnClickListener(this); //减
        btn_add.setOnClickListener(this); //加
        btn_lose_num.setOnClickListener(this);
        btn_add_num.setOnClickListener(this);

        rl_single_photo_slide.setOnClickListener(this);//单拍
        rl_delay_photo_slide.setOnClickListener(this);  //延时拍照开关


        tv_3s.setOnClickListener(this);
        tv_5s.setOnClickListener(this);
        tv_10s.setOnClickListener(this);

        rl_continue_photo_slide.setOnClickListener(this);  //连拍开关

        tv_3.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_10.setOnClickListener(this);


        rl_timer_photo_slide.setOnClickListener(this);
        rl_change_photo_slide.setOnClickListener(this);
        mTv_zorro_camear_set_confirm.setOnClickListener(this);

        //视频
        rl_delay_video_slide.setOnClickListener(this);
        rl_slow_video_slide.setOnClickListener(this);
        rl_normal_video_slid.setOnClickListener(this);

        //航点拍照
        rl_all_view_slide.setOnClickListener(this);
        tv_vertical_take_photo.setOnClickListener(this);
        tv_horizontal_180.setOnClickListener(this);
        //3个Gallery
        mEVSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                EVsetting(position);
            }
        });
        mISOSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                ISOsetting(position);
            }
        });
        mWBSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                WBsetting(position);
            }
        });


    }


    @Override
    public void init() {
        // Shows the photo or video mode panel according to isPhoto, hiding the other two panels.
        // switchCameraTab(1) at the end then hides that mode panel again and shows the parameter
        // panel.
        if (GlobalVariable.isPhoto) {
            ll_settingContent1.setVisibility(View.GONE);
            ll_settingContent2.setVisibility(View.VISIBLE);
            ll_settingContent3.setVisibility(View.GONE);
        } else {
            ll_settingContent1.setVisibility(View.GONE);
            ll_settingContent3.setVisibility(View.VISIBLE);
            ll_settingContent2.setVisibility(View.GONE);
        }
        //每次打开微调界面都默认显示参数列表
        tv_reset.setVisibility(View.GONE);

        // When connected, the gallery positions are set later from the drone reply via handler.
        // Otherwise initSelect applies the default positions at once.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            getUAVsetting();
        } else {
            initSelect();
        }
        // Each call to init ends on the parameter tab with the cursor at position 0, whichever tab
        // was open before.
        switchCameraTab(1);
        mCameraSetingCursor.scrollToPosition(0);
    }

    /**
     * 初始化下拉项数据
     */
    private void initArray() {
        // PZStrArray must be filled before any DELAY_SETTING_SUCCEED message is handled, because
        // the handler indexes it by delay position.
        PZStrArray = GduApplication.getSingleApp().getResources().getStringArray(R.array.Array_delayTime);
        XZStrArray = new String[]{"OFF", "ON"};
    }

    /**
     * 初始化设置项选中项
     */
    private void initSelect() {
        // Default positions: EV 3, ISO 0, WB 0. The same positions are then passed to EVsetting,
        // ISOsetting and WBsetting, so the setting path runs just as if the user had picked them.
        // Reset, a disconnected init and the handler's DEFAULT case all use this method.
        mEVSettingView.setSetSelection(3);
        mISOSettingView.setSetSelection(0);
        mWBSettingView.setSetSelection(0);

        EVsetting(3);
        ISOsetting(0);
        WBsetting(0);
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id. Stepper buttons change timer globals at once, tab and row clicks
        // change only the display and selectType, holder-back sends a command immediately, and
        // confirm commits selectType.
        switch (view.getId()) {
            case R.id.btn_add:
                // Interval steps by 1 up to 30. At 29, a tap gives 30. The next tap leaves 30
                // unchanged and shows the camera_add_most drawable instead.
                if (GlobalVariable.time < 30) {
                    GlobalVariable.time++;
                    tv_value.setText("" + GlobalVariable.time);
                    btn_add.setBackgroundResource(R.drawable.camera_add);
                } else {
                    btn_add.setBackgroundResource(R.drawable.camera_add_most);
                }
                // After any add tap a decrease is possible again, so the minus button gets its
                // normal drawable back. Each stepper tap also sets the pending choice to
                // TIMER_PHOTO.
                btn_lose.setBackgroundResource(R.drawable.camera_deduce);

                selectType = TIMER_PHOTO;
                break;
            case R.id.btn_add_num:
                // Photo count steps by 1 up to 30, using the same pattern as the interval.
                if (GlobalVariable.timerPhotoNum < 30) {
                    GlobalVariable.timerPhotoNum++;
                    tv_value_num.setText("" + GlobalVariable.timerPhotoNum);
                    btn_add_num.setBackgroundResource(R.drawable.camera_add);
                } else {
                    btn_add_num.setBackgroundResource(R.drawable.camera_add_most);
                }
                btn_lose_num.setBackgroundResource(R.drawable.camera_deduce);

                selectType = TIMER_PHOTO;
                break;
            case R.id.btn_lose:
                // Interval steps down to 2. At 3, a tap gives 2. The next tap leaves 2 unchanged
                // and shows camera_deduce_lowest.
                if (GlobalVariable.time > 2) {
                    GlobalVariable.time--;
                    tv_value.setText("" + GlobalVariable.time);
                    btn_lose.setBackgroundResource(R.drawable.camera_deduce);
                } else {
                    btn_lose.setBackgroundResource(R.drawable.camera_deduce_lowest);
                }
                btn_add.setBackgroundResource(R.drawable.camera_add);

                selectType = TIMER_PHOTO;
                break;
            case R.id.btn_lose_num:
                // Photo count floor is 5. At 5, a tap leaves the value unchanged and only swaps in
                // the lowest drawable.
                if (GlobalVariable.timerPhotoNum > 5) {
                    GlobalVariable.timerPhotoNum--;
                    tv_value_num.setText("" + GlobalVariable.timerPhotoNum);
                    btn_lose_num.setBackgroundResource(R.drawable.camera_deduce);
                } else {
                    btn_lose_num.setBackgroundResource(R.drawable.camera_deduce_lowest);
                }
                btn_add_num.setBackgroundResource(R.drawable.camera_add);

                selectType = TIMER_PHOTO;
                break;
            case R.id.ll_parameter:
                // Returns to the parameter tab and moves the cursor to match.
                switchCameraTab(1);
                mCameraSetingCursor.scrollToPosition(0);
                break;
            case R.id.ll_pattern:

                // The pattern tab cannot be opened while gesture recognition is active, or in
                // video mode while recording. switchCameraTab(1) shows darkened icons for the same
                // conditions.
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                    return;
                }
                if (!GlobalVariable.isPhoto && GlobalVariable.isRecording) {
                    return;
                }

                switchCameraTab(2);
                mCameraSetingCursor.scrollToPosition(1);

                break;
            case R.id.rl_all_view_slide:
                // Opens the waypoint content and hides the other photo contents. The vertical
                // option is preselected, so confirm at this point applies ALL_VIEW_VERTICAL.
                if (!ll_all_view_item.isShown()) {
                    ll_all_view_item.setVisibility(View.VISIBLE);
                }
                ll_single_item.setVisibility(View.GONE);
                ll_delay_item.setVisibility(View.GONE);
                ll_continue_item.setVisibility(View.GONE);
                ll_timer_photo_item.setVisibility(View.GONE);
                ll_change_photo_item.setVisibility(View.GONE);
                selectType = ALL_VIEW_VERTICAL;
                tv_vertical_take_photo.setSelected(true);
                tv_horizontal_180.setSelected(false);
                rl_single_photo_slide.setSelected(false);
                rl_delay_photo_slide.setSelected(false);
                rl_continue_photo_slide.setSelected(false);
                rl_timer_photo_slide.setSelected(false);
                rl_change_photo_slide.setSelected(false);
                rl_all_view_slide.setSelected(true);
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_all_view_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                break;
            case R.id.rl_change_photo_slide:
                // The change-size row has no sub-options. Opening it makes CHANGE_SIZE the pending
                // choice.
                if (!ll_change_photo_item.isShown()) {
                    ll_change_photo_item.setVisibility(View.VISIBLE);
                }
                ll_single_item.setVisibility(View.GONE);
                ll_delay_item.setVisibility(View.GONE);
                ll_continue_item.setVisibility(View.GONE);
                ll_timer_photo_item.setVisibility(View.GONE);
                ll_all_view_item.setVisibility(View.GONE);
                selectType = CHANGE_SIZE;
                rl_single_photo_slide.setSelected(false);
                rl_delay_photo_slide.setSelected(false);
                rl_continue_photo_slide.setSelected(false);
                rl_timer_photo_slide.setSelected(false);
                rl_change_photo_slide.setSelected(true);
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                break;
            case R.id.rl_continue_photo_slide:
                // Opening the burst row preselects 3 shots, so a sub-option tap is only needed for
                // 5 or 10.
                if (!ll_continue_item.isShown()) {
                    ll_continue_item.setVisibility(View.VISIBLE);
                }
                ll_single_item.setVisibility(View.GONE);
                ll_delay_item.setVisibility(View.GONE);
                ll_timer_photo_item.setVisibility(View.GONE);
                ll_change_photo_item.setVisibility(View.GONE);
                ll_all_view_item.setVisibility(View.GONE);
                tv_3.setSelected(true);
                tv_5.setSelected(false);
                tv_10.setSelected(false);
                selectType = CONTINUE_3;
                rl_single_photo_slide.setSelected(false);
                rl_delay_photo_slide.setSelected(false);
                rl_continue_photo_slide.setSelected(true);
                rl_timer_photo_slide.setSelected(false);
                rl_change_photo_slide.setSelected(false);
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.rl_delay_photo_slide:
                // Opening the delay row preselects 3 seconds, so a sub-option tap is only needed
                // for 5 or 10.
                if (!ll_delay_item.isShown()) {
                    ll_delay_item.setVisibility(View.VISIBLE);
                }
                ll_single_item.setVisibility(View.GONE);
                ll_continue_item.setVisibility(View.GONE);
                ll_timer_photo_item.setVisibility(View.GONE);
                ll_change_photo_item.setVisibility(View.GONE);
                ll_all_view_item.setVisibility(View.GONE);
                selectType = DELAY_3S;
                tv_3s.setSelected(true);
                tv_5s.setSelected(false);
                tv_10s.setSelected(false);
                rl_single_photo_slide.setSelected(false);
                rl_delay_photo_slide.setSelected(true);
                rl_continue_photo_slide.setSelected(false);
                rl_timer_photo_slide.setSelected(false);
                rl_change_photo_slide.setSelected(false);
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.rl_delay_video_slid:
                // Video rows swap only the mode title, the explanation text and the highlight. No
                // content panel is shown or hidden for them.
                selectType = DELAY_VIDEO;
                tv_video_type.setText(R.string.delay_video);
                tv_vieo_explain.setText(R.string.delay_video_explain);
                rl_delay_video_slide.setSelected(true);
                rl_slow_video_slide.setSelected(false);
                rl_normal_video_slid.setSelected(false);
                rl_delay_video_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_slow_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_normal_video_slid.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.rl_normal_video_slid:
                selectType = NORMAL_VIDEO;
                tv_video_type.setText(R.string.normal_video);
                tv_vieo_explain.setText(R.string.normal_video_explain);
                rl_delay_video_slide.setSelected(false);
                rl_slow_video_slide.setSelected(false);
                rl_normal_video_slid.setSelected(true);
                rl_delay_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_slow_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_normal_video_slid.setBackgroundColor(Color.parseColor("#a1000000"));
                break;
            case R.id.rl_single_photo_slide:
                // Single photo has no sub-options. Its content panel is shown and the other photo
                // contents are hidden.
                selectType = SINGLE_PHOTO;
                if (!ll_single_item.isShown()) {
                    ll_single_item.setVisibility(View.VISIBLE);
                }
                ll_delay_item.setVisibility(View.GONE);
                ll_continue_item.setVisibility(View.GONE);
                ll_timer_photo_item.setVisibility(View.GONE);
                ll_change_photo_item.setVisibility(View.GONE);
                ll_all_view_item.setVisibility(View.GONE);
                rl_single_photo_slide.setSelected(true);
                rl_delay_photo_slide.setSelected(false);
                rl_continue_photo_slide.setSelected(false);
                rl_timer_photo_slide.setSelected(false);
                rl_change_photo_slide.setSelected(false);
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.rl_slow_video_slid:
                selectType = SLOW_VIDEO;
                tv_video_type.setText(R.string.slow_video);
                tv_vieo_explain.setText(R.string.slow_video_explain);
                rl_delay_video_slide.setSelected(false);
                rl_slow_video_slide.setSelected(true);
                rl_normal_video_slid.setSelected(false);
                rl_delay_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_slow_video_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_normal_video_slid.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.rl_timer_photo_slide:
                // The timer row uses the interval and count already written to GlobalVariable by
                // the stepper buttons, so confirm only switches the flags.
                if (!ll_timer_photo_item.isShown()) {
                    ll_timer_photo_item.setVisibility(View.VISIBLE);
                }
                ll_single_item.setVisibility(View.GONE);
                ll_delay_item.setVisibility(View.GONE);
                ll_continue_item.setVisibility(View.GONE);
                ll_change_photo_item.setVisibility(View.GONE);
                ll_all_view_item.setVisibility(View.GONE);
                selectType = TIMER_PHOTO;
                rl_single_photo_slide.setSelected(false);
                rl_delay_photo_slide.setSelected(false);
                rl_continue_photo_slide.setSelected(false);
                rl_timer_photo_slide.setSelected(true);
                rl_change_photo_slide.setSelected(false);
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.tv_10:
                // Sub-option taps inside an open row change only selectType and the selection
                // state of their sibling texts.
                selectType = CONTINUE_10;
                tv_3.setSelected(false);
                tv_5.setSelected(false);
                tv_10.setSelected(true);
                break;
            case R.id.tv_10s:
                selectType = DELAY_10S;
                tv_3s.setSelected(false);
                tv_5s.setSelected(false);
                tv_10s.setSelected(true);
                break;
            case R.id.tv_3:
                selectType = CONTINUE_3;
                tv_3.setSelected(true);
                tv_5.setSelected(false);
                tv_10.setSelected(false);
                break;
            case R.id.tv_3s:
                selectType = DELAY_3S;
                tv_3s.setSelected(true);
                tv_5s.setSelected(false);
                tv_10s.setSelected(false);
                break;
            case R.id.tv_5:
                selectType = CONTINUE_5;
                tv_3.setSelected(false);
                tv_5.setSelected(true);
                tv_10.setSelected(false);
                break;
            case R.id.tv_5s:
                selectType = DELAY_5S;
                tv_3s.setSelected(false);
                tv_5s.setSelected(true);
                tv_10s.setSelected(false);
                break;
            case R.id.tv_horizontal_180:
                // Waypoint sub-options work the same way. Confirm maps horizontal to AllViewPhoto
                // 1 and vertical to 2.
                selectType = ALL_VIEW_HORIZONTAL;
                tv_vertical_take_photo.setSelected(false);
                tv_horizontal_180.setSelected(true);
                break;
            case R.id.tv_oneKeyBackHolder:
                // Sends the gimbal recenter command at once, without waiting for confirm. The
                // callback only logs the result code.
                GduApplication.getSingleApp().gduCommunication.holderBack2Center(new SocketCallBack() {
                    @Override
                    public void callBack(byte CD, GduFrame socketMsg) {
                        RonLog.LogE("云台回中CD:" + CD);
                    }
                });
                break;
            case R.id.tv_reset:
                // Reset restores the default gallery positions and sends them through the setting
                // path.
                initSelect();
                break;
            case R.id.tv_vertical_take_photo:
                selectType = ALL_VIEW_VERTICAL;
                tv_vertical_take_photo.setSelected(true);
                tv_horizontal_180.setSelected(false);
                break;

            case R.id.tv_zorro_camear_set_confirm:
                // 确定按钮
                switch (selectType) {
                    case SINGLE_PHOTO://单拍
                        GlobalVariable.changePhotoSize = false;
                        //关闭连拍和间隔连拍和延时拍照
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow("");
                        break;
                    // The label is the photo count. The interval was already stored in
                    // GlobalVariable.time by the stepper buttons.
                    case TIMER_PHOTO:
                        //关闭连拍
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.timerContinuePhoto = true;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;

                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow("" + GlobalVariable.timerPhotoNum);
                        break;
                    // DelayPhotoPosition takes the value 1, 2 or 3 for 3, 5 or 10 seconds. Every
                    // non-delay photo case writes 0.
                    case DELAY_3S://延时拍照3秒
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.DelayPhotoPosition = 1;
                        GlobalVariable.AllViewPhoto = 0;
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.timerContinuePhoto = false;

                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow("3S");
                        break;
                    case DELAY_5S://延时拍照5秒
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.DelayPhotoPosition = 2;
                        GlobalVariable.AllViewPhoto = 0;
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.timerContinuePhoto = false;
                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow("5S");
                        break;
                    case DELAY_10S://延时拍照10秒
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.DelayPhotoPosition = 3;
                        GlobalVariable.AllViewPhoto = 0;
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.timerContinuePhoto = false;
                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow("10S");
                        break;
                    // The burst size goes into numPhoto together with continuePhoto set to true.
                    // The 5- and 10-shot cases differ only in that number and the label.
                    case CONTINUE_3://连拍3张
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.numPhoto = 3;
                        GlobalVariable.continuePhoto = true;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;

                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow("3");
                        break;
                    case CONTINUE_5://连拍5张
                        GlobalVariable.changePhotoSize = false;

                        GlobalVariable.numPhoto = 5;
                        GlobalVariable.continuePhoto = true;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;

                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow("5");
                        break;
                    case CONTINUE_10://连拍10张
                        GlobalVariable.changePhotoSize = false;

                        GlobalVariable.numPhoto = 10;
                        GlobalVariable.continuePhoto = true;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;

                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow("10");
                        break;
                    case CHANGE_SIZE://拍摄镜头大小

                        // Change size turns off burst, timed burst, delay and waypoint shooting,
                        // and reports the label "5X".
                        GlobalVariable.changePhotoSize = true;

                        //选择了拍照大小功能后，两个连拍都关闭
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow("5X");
                        break;
                    case NORMAL_VIDEO://普通录像模式

                        // Video cases touch only SlowVideoMode and DelayVideoMode, leaving every
                        // photo flag as it was. At most one of the two is set to true.
                        GlobalVariable.SlowVideoMode = false;
                        GlobalVariable.DelayVideoMode = false;
                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow(NORMAL);
                        break;
                    case DELAY_VIDEO://延时录像模式

                        GlobalVariable.SlowVideoMode = false;
                        GlobalVariable.DelayVideoMode = true;
                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow(DELAY);
                        break;
                    case SLOW_VIDEO://慢动作录像模式
                        GlobalVariable.SlowVideoMode = true;
                        GlobalVariable.DelayVideoMode = false;
                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow(SLOW);
                        break;
                    case ALL_VIEW_VERTICAL://垂直拍照

                        //航点任务，关闭连拍、定时连拍、拍摄镜头
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;

                        GlobalVariable.AllViewPhoto = 2;
                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow(VERTICAL);
                        break;
                    case ALL_VIEW_HORIZONTAL://水平旋转180度

                        //航点任务，关闭连拍、定时连拍、拍摄镜头
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;

                        GlobalVariable.AllViewPhoto = 1;
                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow(HORIZONTAL);
                        break;

                    default:
                        // Reached only when selectType holds no listed code. The listener then
                        // receives the NULL label.
                        if (cameraSetListener != null)
                            cameraSetListener.buttonShow(NULL);
                        break;
                }
                break;
        }
    }

    /**
     * Signed byte roll value. The initializer runs at construction, and findView then overwrites
     * it from GlobalVariable.HolderSmallRoll.
     */
    private byte currentRollValue = 0;

    /**
     * 改变云台Roll值
     *
     * @param isIncrease 是否 增加值
     */
    private void changRoll(boolean isIncrease) {
        // Steps the value by 1, clamps it to the range -30 to 30 and sends it to the gimbal. For
        // example, at 30 an increase gives 31, which is clamped back to 30, so the same value is
        // sent again.
        if (isIncrease) {
            currentRollValue++;
        } else {
            currentRollValue--;
        }
        currentRollValue = (byte) (currentRollValue < -30 ? -30 : currentRollValue > 30 ? 30 : currentRollValue);
        GduApplication.getSingleApp().gduCommunication.holderRollChange(currentRollValue);
        // Posts SET_ROLL_VALUE with Boolean true as the message object.
        handler.obtainMessage(SET_ROLL_VALUE, true).sendToTarget();
    }


    /**
     * 切换标签卡
     *
     * @param tab 被点击标签卡
     */
    private void switchCameraTab(int tab) {

        // Tab 1 shows the parameter galleries and reset, and hides the mode panel, the confirm
        // button and holder-back. Tab 2 shows the mode panel for the current photo or video state
        // along with confirm. Any other value changes nothing.
        switch (tab) {
            case 1:
                tv_reset.setVisibility(View.VISIBLE);
                ll_settingContent1.setVisibility(View.VISIBLE);
                //----------
                tv_holderBack.setVisibility(View.GONE);
                //配置和应用按钮隐藏
                mTv_zorro_camear_set_confirm.setVisibility(View.GONE);

                if (GlobalVariable.isPhoto) {
                    ll_settingContent2.setVisibility(View.GONE);
                } else {
                    ll_settingContent3.setVisibility(View.GONE);
                }

                // The pattern icon is darkened exactly when onClick would refuse to open tab 2:
                // gesture mode while taking photos, or recording or gesture mode in video.
                if (GlobalVariable.isPhoto) {
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                        iv_pattern.setBackgroundResource(R.drawable.camera_set_dark);
                    } else {
                        iv_pattern.setBackgroundResource(R.drawable.camera_set);
                    }
                } else {
                    if (GlobalVariable.isRecording) {
                        iv_pattern.setBackgroundResource(R.drawable.video_set_dark);
                    } else {
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                            iv_pattern.setBackgroundResource(R.drawable.video_set_dark);
                        } else {
                            iv_pattern.setBackgroundResource(R.drawable.video_set);
                        }
                    }
                }


                iv_parameter.setBackgroundResource(R.drawable.camera_setting_pattern);


                break;
            case 2:
                // Tab 2 leaves tv_holderBack as it was. Here the icon ignores gesture mode,
                // because the click guard already keeps tab 2 closed in that case.
                tv_reset.setVisibility(View.GONE);
                ll_settingContent1.setVisibility(View.GONE);
                ll_pattern.setVisibility(View.VISIBLE);

                //配置和应用按钮显示
                mTv_zorro_camear_set_confirm.setVisibility(View.VISIBLE);

                if (GlobalVariable.isPhoto) {
                    ll_settingContent2.setVisibility(View.VISIBLE);
                } else {
                    ll_settingContent3.setVisibility(View.VISIBLE);
                }

                //默认显示参数背景图
                if (GlobalVariable.isPhoto) {
                    iv_pattern.setBackgroundResource(R.drawable.camera_set);
                } else {
                    if (GlobalVariable.isRecording) {
                        iv_pattern.setBackgroundResource(R.drawable.video_set_dark);
                    } else {
                        iv_pattern.setBackgroundResource(R.drawable.video_set);
                    }
                }

                iv_parameter.setBackgroundResource(R.drawable.camera_setting_pattern);
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Routes by gallery id. The pseudo-color gallery goes to pseudoColorSetting, and the other
        // three share the paths the CameraSettingGallery listeners use.
        switch (parent.getId()) {
            case R.id.ev_gallery:
                //曝光
                EVsetting(position);
                break;
            case R.id.iso_gallery:
                ISOsetting(position);
                break;
            case R.id.wb_gallery:
                WBsetting(position);
                break;
            case R.id.pseudoColor_gallery:
                pseudoColorSetting(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 获取无人机设置项 ev/wb/iso
     */
    private void getUAVsetting() {
        // Requests the current camera settings. Result code 0 is treated as success. Bytes 1, 2
        // and 3 of the reply carry EV, WB and ISO, and each value reaches the UI through handler.
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(new SocketCallBack() {
            @Override
            public void callBack(byte CD, GduFrame socketMsg) {
                if (CD == 0) {
                    int option = -1;
                    RonLog.LogE("getEVIOSWB:" + socketMsg.frame_content[1] + "," + socketMsg.frame_content[2] + "," + socketMsg.frame_content[3]);
                    // EV codes are reordered into gallery positions: 0x00 goes to 3, codes 0x01 to
                    // 0x03 go to 0 to 2, and 0x04 to 0x06 stay as they are. Any other code leaves
                    // -1.
                    switch (socketMsg.frame_content[1]) {
                        case 0x00:
                            option = 3;
                            break;
                        case 0x01:
                            option = 0;
                            break;
                        case 0x02:
                            option = 1;
                            break;
                        case 0x03:
                            option = 2;
                            break;
                        case 0x04:
                            option = 4;
                            break;
                        case 0x05:
                            option = 5;
                            break;
                        case 0x06:
                            option = 6;
                            break;
                        default:
                            break;
                    }

                    // WB and ISO bytes are used directly as gallery positions. The cast to int
                    // keeps the byte's sign.
                    handler.obtainMessage(GET_EV, option, 0).sendToTarget();
                    handler.obtainMessage(GET_WB, (int) socketMsg.frame_content[2], 0).sendToTarget();
                    handler.obtainMessage(GET_ISO, (int) socketMsg.frame_content[3], 0).sendToTarget();
                } else {
                    // On failure the handler runs initSelect, so the galleries fall back to the
                    // defaults EV 3, ISO 0, WB 0.
                    handler.sendEmptyMessage(DEFAULT);
                }

                // Runs on both branches, 500 ms after the reply has been handled.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initItemSelectListener();
                    }
                }, 500);
            }
        });
    }

    private void initItemSelectListener() {

    }

    @Override
    public void setIsTouch() {

    }

    /**
     * 延时拍照
     */
    private void DelayTakingPictures(final int position) {
        // Applies a delay position by posting it to the handler. The handler stores the position,
        // persists it and updates the activity label.
        RonLog.LogE("开始延时拍照");

        // When not connected nothing is posted, so DelayPhotoPosition keeps its previous value.
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            return;
        }

        handler.obtainMessage(DELAY_SETTING_SUCCEED, position, 0).sendToTarget();

    }

    /**
     * 设置伪彩色
     */
    private void pseudoColorSetting(final int position) {
        // Positions 1 to 9 map to the same color index. Position 0 and any value outside that
        // range send 0.
        byte colorIndex = 0;
        switch (position) {
            case 1:
                colorIndex = 1;
                break;
            case 2:
                colorIndex = 2;
                break;
            case 3:
                colorIndex = 3;
                break;
            case 4:
                colorIndex = 4;
                break;
            case 5:
                colorIndex = 5;
                break;
            case 6:
                colorIndex = 6;
                break;
            case 7:
                colorIndex = 7;
                break;
            case 8:
                colorIndex = 8;
                break;
            case 9:
                colorIndex = 9;
                break;
        }
        // The callback posts PSEUDO_COLOR_SETTING_SUCCEED with the position when the result code
        // is 0, and PSEUDO_COLOR_SETTING_FAIL otherwise.
        GduApplication.getSingleApp().gduCommunication.setColor(new SocketCallBack() {
            @Override
            public void callBack(byte CD, GduFrame socketMsg) {
                if (CD == 0) {
                    handler.obtainMessage(PSEUDO_COLOR_SETTING_SUCCEED, position, 0).sendToTarget();
                } else {
                    handler.sendEmptyMessage(PSEUDO_COLOR_SETTING_FAIL);
                }
            }
        }, colorIndex);

    }


    /**
     * 手势识别改连拍为单拍
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void gestureEvent(GestureEvent event) {
        Log.e("zhaijiang", "------------------");
        // Clears every video-mode and photo-mode flag except AllViewPhoto, and empties the
        // activity's mode label, without waiting for confirm.
        GlobalVariable.SlowVideoMode = false;
        GlobalVariable.DelayVideoMode = false;
        GlobalVariable.changePhotoSize = false;
        GlobalVariable.continuePhoto = false;
        GlobalVariable.timerContinuePhoto = false;
        GlobalVariable.DelayPhotoPosition = 0;
        ZorroRealControlActivity.video.setText("");
        // Only the panel for the current photo or video state is reset: single photo in photo
        // mode, normal video otherwise.
        if (GlobalVariable.isPhoto) {
            selectType = SINGLE_PHOTO;
            if (!ll_single_item.isShown()) {
                ll_single_item.setVisibility(View.VISIBLE);
            }
            ll_delay_item.setVisibility(View.GONE);
            ll_continue_item.setVisibility(View.GONE);
            ll_timer_photo_item.setVisibility(View.GONE);
            ll_change_photo_item.setVisibility(View.GONE);
            rl_single_photo_slide.setSelected(true);
            rl_delay_photo_slide.setSelected(false);
            rl_continue_photo_slide.setSelected(false);
            rl_timer_photo_slide.setSelected(false);
            rl_change_photo_slide.setSelected(false);
            rl_single_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
            rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            selectType = NORMAL_VIDEO;
            tv_video_type.setText(R.string.normal_video);
            tv_vieo_explain.setText(R.string.normal_video_explain);
            rl_delay_video_slide.setSelected(false);
            rl_slow_video_slide.setSelected(false);
            rl_normal_video_slid.setSelected(true);
            rl_delay_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_slow_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_normal_video_slid.setBackgroundColor(Color.parseColor("#a1000000"));
        }
    }

    /**
     * Handler修改成员
     */

    public Handler handler = new Handler() {
        // The Handler is built while the view is constructed, so it uses that thread's looper.
        // Socket callbacks post here, and the gallery and label updates run on that thread. Codes
        // that have no case are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAY_SETTING_SUCCEED://延时拍照设置成功
                    // Stores the delay position and persists it under ZORRO_DELAY. The activity
                    // label changes only when ZorroRealControlActivity.tag is 1. Position 0 or an
                    // empty entry clears the label, and for example position 2 shows
                    // PZStrArray[2]. Positions must stay within PZStrArray's length.
                    GlobalVariable.DelayPhotoPosition = msg.arg1;
                    SPUtils.put(context, SPUtils.ZORRO_DELAY, msg.arg1);
                    if (ZorroRealControlActivity.tag == 1) {
                        if (!PZStrArray[msg.arg1].isEmpty() && msg.arg1 != 0) {
                            ZorroRealControlActivity.video.setText(PZStrArray[msg.arg1]);
                        } else {
                            ZorroRealControlActivity.video.setText("");
                        }
                    }
                    break;
                case GET_EV:
                    //曝光
                    mEVSettingView.setSetSelection(msg.arg1);
                    break;
                case GET_ISO://获取iso
                    mISOSettingView.setSetSelection(msg.arg1);
                    break;
                case GET_WB:
                    mWBSettingView.setSetSelection(msg.arg1);
                    break;
                case DEFAULT:
                    // Fallback for a failed read: default positions are applied and sent.
                    initSelect();
                    break;
            }
        }

    };

}
