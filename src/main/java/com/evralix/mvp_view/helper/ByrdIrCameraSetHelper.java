/*
 * Drives the infrared camera settings panel: it binds option lists for record frequency, photo
 * storage, video storage and measuring area, plus on/off switches, and sends each choice to the
 * drone through ByrdIrCameraSetPresenter. The constructor runs initConfig, initView, initData and
 * initListener in that order, because each step uses fields the step before it fills. Socket
 * callbacks decode the camera's setting bytes and post them as numbered messages to a Handler,
 * which updates the widgets. Each list keeps a "cur" option that was sent and is awaiting a reply,
 * and a "pre" option that was last confirmed. The presenter's success or failure callback then
 * either commits "cur" or puts the "pre" text back.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.IrMeasureAreaChangeEvent;
import com.evralix.mvp_presenter.ByrdIrCameraSetPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IByrdIrCameraSetView;
import com.evralix.mvp_view.live.view.LiveChooseView;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;

import de.greenrobot.event.EventBus;

public class ByrdIrCameraSetHelper extends CameraSetHelper implements IByrdIrCameraSetView, View.OnClickListener {
    /**
     * Built in initConfig with this helper as its view, so every set call made from onClick is
     * answered through the IByrdIrCameraSetView callbacks further down.
     */
    private ByrdIrCameraSetPresenter cameraSetPresenter;

    //Section01:参数常量
    private final int SHOW_OVERLY = 9;
    /**
     * SHOW_OVERLY (9) and GET_SD_INFO (16) lie outside the 0–8 message codes the handler uses for
     * single settings, so the two kinds of message never clash in the switch.
     */
    private final int GET_SD_INFO = 16;
    /**
     * Stays at -1 until a header is opened, then holds 1 to 4 for record frequency, photo store,
     * video store or measure area; shrinkLayoutAnima reads it to know which layout to collapse,
     * and ignores -1.
     */
    private int Cur_Select_Label = -1;//当前显示的设置选项

    //Section02:参数变量
    private String curRecordFrequencyOption;
    /**
     * Last value the camera confirmed for record frequency; setRecordFrequencyFailed puts this
     * text back, and setRecordFrequencySuccess overwrites it with curRecordFrequencyOption.
     */
    private String preRecordFrequencyOption;

    /**
     * Each option-string array is paired with a TextView array of the same length, created in
     * initConfig and filled by fixed index in initView.
     */
    private String[] mRecordFrequencyStrings;
    private TextView[] mRecordFrequencyViews;
    //图片存储数组、对应视图数组、当前选择的存储格式、存储的前一种格式
    private String[] mPhotoStoreStrings;
    /**
     * Index i in this view array matches index i in mPhotoStoreStrings and the int passed to
     * setPhotoStore, so the array order must match the tv_photo_store_01..04 order.
     */
    private TextView[] mPhotoStoreViews;
    /**
     * Set in onClick before the request goes out, and also by handler message 1 when the camera
     * reports its setting, so it can change without any user click.
     */
    private String curPhotoStoreOption;
    private String prePhotoStoreOption;

    private String[] mVideoStoreStrings;
    private TextView[] mVideoStoreViews;
    private String curVideoStoreOption;
    private String preVideoStoreOption;
    //测温区域字符串数组、对应视图数组、当前选择的测温格式、测温区域的前一种格式
    private String[] mMeasureAreaStrings;
    /**
     * Index 0 of mMeasureAreaStrings is the option that makes setMeasureAreaSuccess post
     * IrMeasureAreaChangeEvent(true).
     */
    private TextView[] mMeasureAreaViews;
    private String curMeasureAreaOption;
    private String preMeasureAreaOption;
    //Section03:工具类
    private DialogUtils dialogUtils;
    /**
     * Set to null in onDestory, so onClick must not run after the helper is destroyed.
     */
    private AnimationUtils animationUtils;
    /**
     * Used to read resources and build DialogUtils; the constructor stores it before initConfig
     * because that step reads string arrays from it.
     */
    private Activity activity;
    private View view;
    private Handler handler;
    private LinearLayout mRecordFrequencyLayout;
    private LinearLayout mPhotoStoreLayout;
    private LinearLayout mVideoStoreLayout;
    private LinearLayout mMeasureAreaLayout;
    private TextView mRecordFrequencyText;
    private TextView mPhotoStoreText;
    private TextView mVideoStoreText;
    private TextView mMeasureAreaText;
    private TextView mRecordFrequencyOption01;
    private TextView mRecordFrequencyOption02;
    private TextView mPhotoStoreOption01, mPhotoStoreOption02, mPhotoStoreOption03, mPhotoStoreOption04;

    private TextView mVideoStoreOption01, mVideoStoreOption02, mVideoStoreOption03, mVideoStoreOption04, mVideoStoreOption05;
    private TextView mMeasureAreaOption01, mMeasureAreaOption02;
    /**
     * The selected state of each switch image stands for the switch being on; onClick flips it at
     * once, before the camera replies.
     */
    private ImageView mIrMainSwitch;

    /**
     * Row holding the two debug-mode buttons; initData shows it only when
     * UavStaticVar.isOpenTextEnvironment is true.
     */
    private View ll_ir_debug;
    private Button mIrDebugSwitch_On;
    private Button mIrDebugSwitch_OFF;
    private ImageView mIrPointInfoSwitch;
    private ImageView mIrOverlayInfoSwitch;
    private ImageView iv_ir_auto_shutter_switch;
    /**
     * Overlay shown 200 ms after a header opens its option list; tapping it hides it and collapses
     * the open list.
     */
    private View mOverly;
    private TextView tv_clear_data;//清除数据
    private ProgressBar pr_sd;
    private TextView SD_size;

    /**
     * Needs a view that already contains every id looked up in initView, because each later step
     * dereferences the bound widgets without null checks.
     */
    public ByrdIrCameraSetHelper(View view, Activity activity) {
        this.activity = activity;
        this.view = view;

        // Must come first: it sizes the view arrays and creates the handler, both of which
        // initView and initData use.
        initConfig();

        initView();

        initData();

        initListener();
    }

    //Section06:配置参数
    private void initConfig() {
        // initView and initSizeEvent index these arrays directly up to 1, 3, 4 and 1, so the
        // resource arrays need at least 2, 4, 5 and 2 entries or an ArrayIndexOutOfBoundsException
        // follows.
        mRecordFrequencyStrings
                = activity.getResources().getStringArray(R.array.IrDA_Camera_setting_record_Frequency);
        mRecordFrequencyViews = new TextView[mRecordFrequencyStrings.length];

        mPhotoStoreStrings
                = activity.getResources().getStringArray(R.array.IrDA_Camera_setting_photo_store);
        mPhotoStoreViews = new TextView[mPhotoStoreStrings.length];

        mVideoStoreStrings
                = activity.getResources().getStringArray(R.array.IrDA_Camera_setting_video_store);
        mVideoStoreViews = new TextView[mVideoStoreStrings.length];

        mMeasureAreaStrings
                = activity.getResources().getStringArray(R.array.IrDA_Camera_setting_measure_area);
        mMeasureAreaViews = new TextView[mMeasureAreaStrings.length];
        //1、presenter
        cameraSetPresenter = new ByrdIrCameraSetPresenter(this);
        //2、工具类创建
        dialogUtils = new DialogUtils(activity);

        // Handler(Callback) takes the Looper of the thread that builds the helper, so messages
        // posted from the socket callbacks are handled on that thread.
        animationUtils = new AnimationUtils();
        //主线程Handler
        handler = new Handler(new Handler.Callback() {
            // Codes 0–3 pick an option string by index, 4 redraws the SD info, 5–8 set switch
            // states, 9 shows the overlay and 16 starts an SD query.
            @Override
            public boolean handleMessage(Message msg) {
                // Messages with no payload, such as sendEmptyMessage(4), leave value at 0; any
                // non-null obj must be an Integer or the unboxing cast throws.
                int value = 0;
                // Only messages from recSize and sendQuerySD carry payloads, and those values are
                // masked bit fields, so they stay small and non-negative.
                if (msg.obj != null) {
                    value = (int) msg.obj;
                }
                // Codes 0–3 index mRecordFrequencyStrings, mPhotoStoreStrings, mVideoStoreStrings
                // and mMeasureAreaStrings with the decoded field; codes 0, 1 and 3 take 1-bit,
                // 2-bit and 1-bit fields.
                switch (msg.what) {
                    case 0:
                        curRecordFrequencyOption = mRecordFrequencyStrings[value];
                        mRecordFrequencyText.setText(curRecordFrequencyOption);
                        break;
                    case 1:
                        curPhotoStoreOption = mPhotoStoreStrings[value];
                        mPhotoStoreText.setText(curPhotoStoreOption);
                        break;
                    case 2:
                        // video_store is a 3-bit field (0–7) but only five options exist; for
                        // example, a value of 6 shows an empty label and stores "" as the current
                        // option instead of indexing past the array.
                        if (value >= 5) {
                            curVideoStoreOption = "";
                        } else {
                            curVideoStoreOption = mVideoStoreStrings[value];
                        }

                        mVideoStoreText.setText(curVideoStoreOption);
                        break;
                    case 3:
                        curMeasureAreaOption = mMeasureAreaStrings[value];
                        mMeasureAreaText.setText(curMeasureAreaOption);
                        break;
                    case 4:
                        showSDInfo();
                        break;
                    case 5:
                        // Here the reversed rule applies: 0 means on, so value 0 selects the main
                        // switch, while codes 6–8 select on value 1.
                        mIrMainSwitch.setSelected(value == 0);
                        break;
                    case 6:
                        // The point-info bit uses 1 for on, as noted where recSize decodes it.
                        mIrPointInfoSwitch.setSelected(value == 1);
                        break;
                    case 7:
                        mIrOverlayInfoSwitch.setSelected(value == 1);
                        break;
                    case 8:
                        iv_ir_auto_shutter_switch.setSelected(value == 1);
                        break;

                    // Posted with a 200 ms delay by each header click, so the overlay appears
                    // after the expand animation has begun.
                    case SHOW_OVERLY:
                        mOverly.setVisibility(View.VISIBLE);
                        break;
                    // Queued by recSize ahead of the settings messages, so the SD query starts
                    // once the camera settings have arrived.
                    case GET_SD_INFO:
                        sendQuerySD();
                        break;
                }
                // Returning false lets Handler.handleMessage also run; with a plain Handler that
                // does nothing more.
                return false;
            }
        });
    }

    //Section07:初始化view
    private void initView() {
        // mCameraMainLayout, mLiveChooseView and mVideoLiveLayout are inherited from
        // CameraSetHelper and filled here for the base class's live-video handling.
        mCameraMainLayout = (LinearLayout) view.findViewById(R.id.camera_main_layout);
        tv_clear_data = (TextView) view.findViewById(R.id.tv_clear_data);
        pr_sd = view.findViewById(R.id.pr_sd);
        SD_size = view.findViewById(R.id.SD_size);
        //缩放布局
        mRecordFrequencyLayout = (LinearLayout) view.findViewById(R.id.ll_record_frequency);
        mPhotoStoreLayout = (LinearLayout) view.findViewById(R.id.ll_photo_store);
        mVideoStoreLayout = (LinearLayout) view.findViewById(R.id.ll_video_store);
        mMeasureAreaLayout = (LinearLayout) view.findViewById(R.id.ll_measure_area);
        //缩放布局下显示的TextView

        mRecordFrequencyText = (TextView) view.findViewById(R.id.tv_record_frequency);
        mPhotoStoreText = (TextView) view.findViewById(R.id.tv_photo_store);
        mVideoStoreText = (TextView) view.findViewById(R.id.tv_video_store);
        mMeasureAreaText = (TextView) view.findViewById(R.id.tv_measure_area);
        //缩放大小选项
        mRecordFrequencyOption01 = (TextView) view.findViewById(R.id.tv_record_frequency_01);
        mRecordFrequencyOption02 = (TextView) view.findViewById(R.id.tv_record_frequency_02);

        // Filling the arrays by fixed index ties each option view to the index the matching
        // onClick case sends to the presenter.
        mRecordFrequencyViews[0] = this.mRecordFrequencyOption01;
        mRecordFrequencyViews[1] = this.mRecordFrequencyOption02;

        mPhotoStoreOption01 = (TextView) view.findViewById(R.id.tv_photo_store_01);
        mPhotoStoreOption02 = (TextView) view.findViewById(R.id.tv_photo_store_02);
        mPhotoStoreOption03 = (TextView) view.findViewById(R.id.tv_photo_store_03);
        mPhotoStoreOption04 = (TextView) view.findViewById(R.id.tv_photo_store_04);

        mPhotoStoreViews[0] = this.mPhotoStoreOption01;
        mPhotoStoreViews[1] = this.mPhotoStoreOption02;
        mPhotoStoreViews[2] = this.mPhotoStoreOption03;
        mPhotoStoreViews[3] = this.mPhotoStoreOption04;

        mVideoStoreOption01 = (TextView) view.findViewById(R.id.tv_video_store_01);
        mVideoStoreOption02 = (TextView) view.findViewById(R.id.tv_video_store_02);
        mVideoStoreOption03 = (TextView) view.findViewById(R.id.tv_video_store_03);
        mVideoStoreOption04 = (TextView) view.findViewById(R.id.tv_video_store_04);
        mVideoStoreOption05 = (TextView) view.findViewById(R.id.tv_video_store_05);

        mVideoStoreViews[0] = this.mVideoStoreOption01;
        mVideoStoreViews[1] = this.mVideoStoreOption02;
        mVideoStoreViews[2] = this.mVideoStoreOption03;
        mVideoStoreViews[3] = this.mVideoStoreOption04;
        mVideoStoreViews[4] = this.mVideoStoreOption05;

        mMeasureAreaOption01 = (TextView) view.findViewById(R.id.tv_measure_area_01);
        mMeasureAreaOption02 = (TextView) view.findViewById(R.id.tv_measure_area_02);

        // The measure-area list has only two views, which matches the 1-bit tempArea field that
        // recSize decodes.
        mMeasureAreaViews[0] = this.mMeasureAreaOption01;
        mMeasureAreaViews[1] = this.mMeasureAreaOption02;
        //红外开关
        mIrMainSwitch = (ImageView) view.findViewById(R.id.iv_ir_main_switch);
        mIrPointInfoSwitch = (ImageView) view.findViewById(R.id.iv_ir_point_switch);
        mIrOverlayInfoSwitch = (ImageView) view.findViewById(R.id.iv_ir_time_coordinate_switch);
        iv_ir_auto_shutter_switch = (ImageView) view.findViewById(R.id.iv_ir_auto_shutter_switch);
        //遮层
        mOverly = view.findViewById(R.id.planset_camera_overlying);


        // The debug row and its buttons are looked up even when initData will hide the row, so
        // initListener can register them in either case.
        ll_ir_debug = view.findViewById(R.id.ll_ir_debug);
        mIrDebugSwitch_On = (Button) view.findViewById(R.id.iv_ir_openDebug_open);
        mIrDebugSwitch_OFF = (Button) view.findViewById(R.id.iv_ir_openDebug_close);


        //视频直播
        mLiveChooseView = (LiveChooseView) view.findViewById(R.id.live_choose_view);
        mVideoLiveLayout = (RelativeLayout) view.findViewById(R.id.video_live_layout);


    }

    //Section08：数据初始化
    private void initData() {
        //SD卡
        showSDInfo();
        // Called after showSDInfo; initSizeEvent also asks the camera for its settings, and the
        // reply runs recSize, which queues a fresh SD query.
        initSizeEvent();
        // Reads a static flag once at construction; changing it later does not show or hide the
        // row.
        if (UavStaticVar.isOpenTextEnvironment) {//此开关用于, 红外测试模式开关显示控制, true则显示开关按钮, false隐藏开关按钮
            ll_ir_debug.setVisibility(View.VISIBLE);
        } else {
            ll_ir_debug.setVisibility(View.GONE);
        }
    }

    //初始化事件
    private void initSizeEvent() {

        // Writes each option string into its view; the arrays from initConfig decide the labels,
        // so changing a resource array changes the labels with no code change.
        mRecordFrequencyViews[0].setText(mRecordFrequencyStrings[0]);
        mRecordFrequencyViews[1].setText(mRecordFrequencyStrings[1]);

        mPhotoStoreViews[0].setText(mPhotoStoreStrings[0]);
        mPhotoStoreViews[1].setText(mPhotoStoreStrings[1]);
        mPhotoStoreViews[2].setText(mPhotoStoreStrings[2]);
        mPhotoStoreViews[3].setText(mPhotoStoreStrings[3]);

        mVideoStoreViews[0].setText(mVideoStoreStrings[0]);
        mVideoStoreViews[1].setText(mVideoStoreStrings[1]);
        mVideoStoreViews[2].setText(mVideoStoreStrings[2]);
        mVideoStoreViews[3].setText(mVideoStoreStrings[3]);
        mVideoStoreViews[4].setText(mVideoStoreStrings[4]);

        mMeasureAreaViews[0].setText(mMeasureAreaStrings[0]);
        mMeasureAreaViews[1].setText(mMeasureAreaStrings[1]);

        //赋初始值
        mRecordFrequencyText.setText(mRecordFrequencyStrings[0]);
        // Index 0 is shown until the camera reply from getCameraInfo replaces it through handler
        // messages 0–3.
        mPhotoStoreText.setText(mPhotoStoreStrings[0]);
        mVideoStoreText.setText(mVideoStoreStrings[0]);
        mMeasureAreaText.setText(mMeasureAreaStrings[0]);
        //设置可以滚动一条显示
        mRecordFrequencyText.setSelected(true);
        // Selecting a TextView is what lets a marquee-style label scroll when its text is longer
        // than the view.
        mPhotoStoreText.setSelected(true);
        mVideoStoreText.setSelected(true);
        mMeasureAreaText.setSelected(true);
        //初始化当前，前一种设置的值
        preRecordFrequencyOption = mRecordFrequencyStrings[0];

        // The "pre" values start at index 0 to match the initial labels, so a failure before any
        // success falls back to the first option.
        prePhotoStoreOption = mPhotoStoreStrings[0];

        preVideoStoreOption = mVideoStoreStrings[0];

        preMeasureAreaOption = mMeasureAreaStrings[0];


        // Sends the camera-info request with recSize as its callback; the reply's fields are then
        // routed through the handler.
        GduApplication.getSingleApp().gduCommunication.getCameraInfo(recSize);
    }

    /**
     * Redraws the SD progress bar and label from GlobalVariable.reMainCardSum and SdCardSum, which
     * sendQuerySD and clearSuccess update.
     */
    private void showSDInfo() {
        // When not connected only the label changes to N/A; the progress bar keeps whatever it
        // showed before.
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            // 飞机断开连接
            SD_size.setText(activity.getString(R.string.Label_TextView_NA));
            return;
        }

        // The progress value is the ratio of remaining to total, times 100, cast to int; for
        // example, remaining 512 of 1024 gives 50.
        int progressMax = (int) ((GlobalVariable.reMainCardSum / GlobalVariable.SdCardSum) * 100.0F);

        pr_sd.setProgress(progressMax);

        // Both sums are scaled by 10/1024 and shown with one decimal; for example, a total of 3072
        // gives 3072 * 10 / 1024 = 30.0, shown as "30.0G".
        double canuserd = (GlobalVariable.reMainCardSum * 10.0) / 1024.0;
        double sdcardszie = (GlobalVariable.SdCardSum * 10.0) / 1024.0;

        // The label reads remaining over total, for example "15.0G/30.0G".
        String ussd = FormatDigitalUtil.formatDigital(canuserd, 1) + "G" + "/" + FormatDigitalUtil.formatDigital(sdcardszie, 1) + "G";

        SD_size.setText(ussd);
    }


    //Section09：设置监听事件
    private void initListener() {
        //初始化子选项监听：String
        mRecordFrequencyOption01.setOnClickListener(this);
        // One shared listener, this class, handles every option, header, switch, overlay and
        // live-layout click; onClick tells them apart by view id.
        mRecordFrequencyOption02.setOnClickListener(this);

        mPhotoStoreOption01.setOnClickListener(this);
        mPhotoStoreOption02.setOnClickListener(this);
        mPhotoStoreOption03.setOnClickListener(this);
        mPhotoStoreOption04.setOnClickListener(this);

        mVideoStoreOption01.setOnClickListener(this);
        mVideoStoreOption02.setOnClickListener(this);
        mVideoStoreOption03.setOnClickListener(this);
        mVideoStoreOption04.setOnClickListener(this);
        mVideoStoreOption05.setOnClickListener(this);

        mMeasureAreaOption01.setOnClickListener(this);
        mMeasureAreaOption02.setOnClickListener(this);

        //初始化父选项监听
        mRecordFrequencyText.setOnClickListener(this);
        mPhotoStoreText.setOnClickListener(this);
        mVideoStoreText.setOnClickListener(this);
        mMeasureAreaText.setOnClickListener(this);
        tv_clear_data.setOnClickListener(this);
        //红外开关监听
        mIrMainSwitch.setOnClickListener(this);
        //debug开关
        mIrDebugSwitch_OFF.setOnClickListener(this);
        mIrDebugSwitch_On.setOnClickListener(this);

        mIrPointInfoSwitch.setOnClickListener(this);
        mIrOverlayInfoSwitch.setOnClickListener(this);
        iv_ir_auto_shutter_switch.setOnClickListener(this);
        //mOverly点击事件
        mOverly.setOnClickListener(this);
        //直播
        mVideoLiveLayout.setOnClickListener(this);
        mLiveChooseView.setOnLiveChooseViewListener(onLiveChooseViewListener);
    }

    //本类点击事件
    @Override
    public void onClick(View v) {

        // Header cases need a connected drone; option cases and switch cases send to the presenter
        // without checking the connection.
        switch (v.getId()) {
            case R.id.tv_clear_data:
                // Clearing needs both a connection and a card reported as inserted by ToolManager
                // before the confirm dialog appears.
                if (checkDroneConnState()) {
                    if (checkSDCard()) {
                        clearMediaData();
                    }
                }
                break;
            case R.id.tv_record_frequency:
                if (checkDroneConnState()) {
                    // The label is saved so a tap on the overlay, or the debug close button, later
                    // collapses this same layout.
                    Cur_Select_Label = 1;
                    // The overlay message is delayed by 200 ms; an option tap before then hides an
                    // overlay that is not shown yet, and the overlay appears afterwards anyway.
                    handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
                    // Stretches the chosen layout to show its option views and shrinks the other
                    // three to their single label, so at most one list is open.
                    animationUtils.scale_StretchSize(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyViews);
                    animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreText);
                    animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreText);
                    animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaText);
                }
                break;
            case R.id.tv_photo_store:
                if (checkDroneConnState()) {
                    Cur_Select_Label = 2;
                    handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);

                    animationUtils.scale_StretchSize(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreViews);

                    animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyText);
                    animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreText);
                    animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaText);
                }
                break;
            case R.id.tv_video_store:

                if (checkDroneConnState()) {
                    Cur_Select_Label = 3;
                    handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);

                    animationUtils.scale_StretchSize(mVideoStoreLayout, mVideoStoreText, mVideoStoreViews);

                    animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyText);
                    animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreText);
                    animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaText);
                }
                break;
            case R.id.tv_measure_area:

                if (checkDroneConnState()) {
                    Cur_Select_Label = 4;
                    handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);

                    animationUtils.scale_StretchSize(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaViews);

                    animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyText);
                    animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreText);
                    animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreText);
                }
                break;
            case R.id.iv_ir_main_switch:

                // Optimistic toggle: the image flips before the reply, and setMainSwitchFailed
                // flips it back if the camera rejects the change.
                if (mIrMainSwitch.isSelected()) {
                    cameraSetPresenter.setMainSwitch(false);
                    mIrMainSwitch.setSelected(false);
                } else {
                    cameraSetPresenter.setMainSwitch(true);
                    mIrMainSwitch.setSelected(true);
                }

                break;
            case R.id.iv_ir_openDebug_close:
                // The close button sends 1 and the open button sends 0 to setIrDebugModel; only
                // closing also hides the overlay and collapses the open list.
                GduApplication.getSingleApp().gduCommunication.setIrDebugModel((byte) 1, null);//all:0x01
                // 关闭调试后同样收起遮层
                if (mOverly.getVisibility() == View.VISIBLE) {
                    mOverly.setVisibility(View.GONE);
                    shrinkLayoutAnima(Cur_Select_Label);
                }
                break;
            case R.id.iv_ir_openDebug_open:
                // Opening debug mode leaves the overlay and any open option list as they are.
                GduApplication.getSingleApp().gduCommunication.setIrDebugModel((byte) 0, null);//all:0x00
                break;

            case R.id.iv_ir_point_switch:
                if (mIrPointInfoSwitch.isSelected()) {
                    cameraSetPresenter.setPointInfoSwitch(false);
                    mIrPointInfoSwitch.setSelected(false);
                } else {
                    cameraSetPresenter.setPointInfoSwitch(true);
                    mIrPointInfoSwitch.setSelected(true);
                }
                break;

            case R.id.iv_ir_time_coordinate_switch:
                if (mIrOverlayInfoSwitch.isSelected()) {
                    cameraSetPresenter.setOverlayInfoSwitch(false);
                    mIrOverlayInfoSwitch.setSelected(false);
                } else {
                    cameraSetPresenter.setOverlayInfoSwitch(true);
                    mIrOverlayInfoSwitch.setSelected(true);
                }
                break;
            case R.id.iv_ir_auto_shutter_switch:
                if (iv_ir_auto_shutter_switch.isSelected()) {
                    cameraSetPresenter.setAutoOpenShuuter(false);
                    iv_ir_auto_shutter_switch.setSelected(false);
                } else {
                    cameraSetPresenter.setAutoOpenShuuter(true);
                    iv_ir_auto_shutter_switch.setSelected(true);
                }
                break;
            // Hiding the overlay first and then collapsing by Cur_Select_Label keeps the overlay
            // and the option list in step.
            case R.id.planset_camera_overlying:
                if (mOverly.getVisibility() == View.VISIBLE) {
                    mOverly.setVisibility(View.GONE);
                    shrinkLayoutAnima(Cur_Select_Label);
                }
                break;
            case R.id.tv_record_frequency_01:
                // Each option case hides the overlay, records the option as current, collapses its
                // layout showing that option, and sends the option's index to the presenter.
                mOverly.setVisibility(View.GONE);
                // curRecordFrequencyOption is set before the request, so the success callback
                // commits exactly the option the user picked.
                curRecordFrequencyOption = mRecordFrequencyStrings[0];

                animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyOption01);
                cameraSetPresenter.setRecordFrequency(0);
                break;
            case R.id.tv_record_frequency_02:
                mOverly.setVisibility(View.GONE);

                curRecordFrequencyOption = mRecordFrequencyStrings[1];
                animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyOption02);
                cameraSetPresenter.setRecordFrequency(1);

                break;
            case R.id.tv_photo_store_01:
                mOverly.setVisibility(View.GONE);

                curPhotoStoreOption = mPhotoStoreStrings[0];
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreOption01);

                cameraSetPresenter.setPhotoStore(0);
                break;
            case R.id.tv_photo_store_02:
                mOverly.setVisibility(View.GONE);

                curPhotoStoreOption = mPhotoStoreStrings[1];
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreOption02);

                cameraSetPresenter.setPhotoStore(1);
                break;
            case R.id.tv_photo_store_03:
                mOverly.setVisibility(View.GONE);

                curPhotoStoreOption = mPhotoStoreStrings[2];
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreOption03);
                cameraSetPresenter.setPhotoStore(2);

                break;
            case R.id.tv_photo_store_04:
                mOverly.setVisibility(View.GONE);

                curPhotoStoreOption = mPhotoStoreStrings[3];
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreOption04);
                cameraSetPresenter.setPhotoStore(3);
                break;
            case R.id.tv_video_store_01:
                mOverly.setVisibility(View.GONE);

                curVideoStoreOption = mVideoStoreStrings[0];
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreOption01);
                cameraSetPresenter.setVideoStore(0);

                break;
            case R.id.tv_video_store_02:
                mOverly.setVisibility(View.GONE);

                curVideoStoreOption = mVideoStoreStrings[1];
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreOption02);
                cameraSetPresenter.setVideoStore(1);
                break;
            case R.id.tv_video_store_03:
                mOverly.setVisibility(View.GONE);

                curVideoStoreOption = mVideoStoreStrings[2];

                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreOption03);
                cameraSetPresenter.setVideoStore(2);
                break;
            case R.id.tv_video_store_04:
                mOverly.setVisibility(View.GONE);

                curVideoStoreOption = mVideoStoreStrings[3];
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreOption04);
                cameraSetPresenter.setVideoStore(3);

                break;
            case R.id.tv_video_store_05:
                mOverly.setVisibility(View.GONE);

                curVideoStoreOption = mVideoStoreStrings[4];
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreOption05);
                cameraSetPresenter.setVideoStore(4);
                break;
            case R.id.tv_measure_area_01:
                mOverly.setVisibility(View.GONE);

                curMeasureAreaOption = mMeasureAreaStrings[0];
                animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaOption01);
                cameraSetPresenter.setMeasureArea(0);
                break;
            case R.id.tv_measure_area_02:
                mOverly.setVisibility(View.GONE);

                curMeasureAreaOption = mMeasureAreaStrings[1];
                animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaOption02);
                cameraSetPresenter.setMeasureArea(1);
                break;
            // The live-video layout opens through the base class's openVideoLive; no connection
            // check is made here.
            case R.id.video_live_layout:

                openVideoLive();
                break;
        }
    }

    //检测SD
    private boolean checkSDCard() {
        // Returns false with a toast when no card is reported; onClick then skips the clear
        // dialog.
        if (!ToolManager.isInsertSDCard()) {
            dialogUtils.Toast(activity.getString(R.string.Label_NoSD));
            return false;
        }
        return true;
    }

    /**
     * 开关变为正常大小
     *
     * @param Cur_Select_Label
     */
    private void shrinkLayoutAnima(int Cur_Select_Label) {
        // Passing null as the third argument collapses the layout without naming a chosen option
        // view; label -1 or any value outside 1–4 does nothing.
        switch (Cur_Select_Label) {
            case 1:
                animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, null);
                break;
            case 2:
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, null);
                break;
            case 3:
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, null);
                break;
            case 4:
                animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, null);
                break;
        }
    }

    //Section10:接口方法
    @Override
    public void setRecordFrequencySuccess() {
        // Commits the pending choice: "cur" becomes the new "pre", so a later failure falls back
        // to this value.
        preRecordFrequencyOption = curRecordFrequencyOption;
        mRecordFrequencyText.setText(preRecordFrequencyOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setRecordFrequencyFailed() {
        // Failure closes any open dialog, restores the last confirmed text and leaves
        // curRecordFrequencyOption as it was until the next pick.
        dialogUtils.cancelDailog();
        mRecordFrequencyText.setText(preRecordFrequencyOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    @Override
    public void setPhotoStoreSuccess() {
        prePhotoStoreOption = curPhotoStoreOption;
        mPhotoStoreText.setText(prePhotoStoreOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setPhotoStoreFailed() {
        dialogUtils.cancelDailog();
        mPhotoStoreText.setText(prePhotoStoreOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    @Override
    public void setVideoStoreSuccess() {
        preVideoStoreOption = curVideoStoreOption;
        mVideoStoreText.setText(preVideoStoreOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setVideoStoreFailed() {
        dialogUtils.cancelDailog();
        mVideoStoreText.setText(preVideoStoreOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    @Override
    public void setMeasureAreaSuccess() {
        preMeasureAreaOption = curMeasureAreaOption;
        mMeasureAreaText.setText(preMeasureAreaOption);
        // Compares by string content against index 0, so the event's flag follows the order of the
        // measure-area resource array.
        if (curMeasureAreaOption.equals(mMeasureAreaStrings[0])) {
            EventBus.getDefault().post(new IrMeasureAreaChangeEvent(true));
        } else {
            EventBus.getDefault().post(new IrMeasureAreaChangeEvent(false));
        }
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setMeasureAreaFailed() {
        dialogUtils.cancelDailog();
        mMeasureAreaText.setText(preMeasureAreaOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    @Override
    public void setMainSwitchSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setMainSwitchFailed() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        // Undoes the optimistic toggle from onClick by inverting the current selection, which
        // works only if no second click came in before this reply.
        if (mIrMainSwitch.isSelected()) {
            mIrMainSwitch.setSelected(false);
        } else {
            mIrMainSwitch.setSelected(true);
        }
    }

    @Override
    public void setPointInfoSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setPointInfoFailed() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        if (mIrPointInfoSwitch.isSelected()) {
            mIrPointInfoSwitch.setSelected(false);
        } else {
            mIrPointInfoSwitch.setSelected(true);
        }
    }

    @Override
    public void setOverlayInfoSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setOverlayInfoFailed() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        if (mIrOverlayInfoSwitch.isSelected()) {
            mIrOverlayInfoSwitch.setSelected(false);
        } else {
            mIrOverlayInfoSwitch.setSelected(true);
        }
    }

    @Override
    public void setAutoShutterSwitch_openSucess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setAutoShutterSwitch_openFail() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        if (iv_ir_auto_shutter_switch.isSelected()) {
            iv_ir_auto_shutter_switch.setSelected(false);
        } else {
            iv_ir_auto_shutter_switch.setSelected(true);
        }
    }

    //飞机未连接
    private boolean checkDroneConnState() {
        // Conn_None and Conn_MoreOne show their own toasts; only Conn_Sucess returns true.
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                return false;
            case Conn_MoreOne:
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                return false;
            case Conn_Sucess:
                return true;
        }
        // Any other enum value returns false with no toast.
        return false;
    }

    //清除媒体数据
    private void clearMediaData() {
        // Two-button confirm dialog; the listener is given to DialogUtils and fires for both
        // buttons.
        dialogUtils.createDialogWith2Btn(activity.getString(R.string.sure_clear_data_title), activity.getString(R.string.sure_clear_data_content),
                activity.getString(R.string.Label_cancel), activity.getString(R.string.Label_Sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the sure button calls clearData; either button then closes the
                        // dialog. The result comes back through clearSuccess or clearFaile.
                        switch (v.getId()) {
                            case R.id.dialog_btn_sure:
                                cameraSetPresenter.clearData();
                                break;
                        }
                        dialogUtils.cancelDailog();
                    }
                });
    }

    /**
     * Callback for getCameraInfo: it decodes the settings bytes of a successful reply and hands
     * each field to the handler.
     */
    private SocketCallBack recSize = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame frame) {
            // A non-zero code, or a handler already nulled by onDestory, drops the reply.
            if (code == 0x00 && handler != null) {

                byte[] reb = frame.frame_content;
                // Frames of 10 bytes or fewer are ignored, since the fields read below come from
                // bytes 1, 3 and 4.
                if (reb.length > 10) {
                    RonLog.LogE("获取到了相机设置============");
                    String ss = ByteUtils.BytesToHexString(reb, reb.length);
                    Log.e("zhaijiang", "  String is:" + ss);
                    // Each field is mask then unsigned shift; for example, byte 1 = 0x48 gives
                    // (0x48 & 0x08) >>> 3 = 1 for iranto and (0x48 & 0x40) >>> 6 = 1 for up_Info.
                    int iranto = (frame.frame_content[1] & 0x08) >>> 3;
                    int up_Info = (frame.frame_content[1] & 0x40) >>> 6;
                    // Bits 3–4 of byte 4; for example, 0xB8 & 0x18 = 0x18, and 0x18 >>> 3 = 3, the
                    // last of the four photo options.
                    int photo_store = (frame.frame_content[4] & 0x18) >>> 3;//只有2位
                    // The & 0xff is needed because a byte widens to a negative int when its top
                    // bit is set; with it, 0xB8 >>> 5 = 5, and without it the shift would give a
                    // large positive number.
                    int video_store = (frame.frame_content[4] & 0xff) >>> 5;//只有3位
                    // Byte 3 packs four flags; for example, 0x13 gives tempArea 1, iR_Main 1,
                    // pointInfo 1 and overlayInfo 0.
                    int tempArea = (frame.frame_content[3] & 0x10) >>> 4;
                    int iR_Main = frame.frame_content[3] & 0x01;//0 开启 1关闭
                    int pointInfo = (frame.frame_content[3] & 0x02) >>> 1;//0 关闭 1开启
                    int overlayInfo = (frame.frame_content[3] & 0x04) >>> 2;//0 关闭 1开启

                    // Posted first so the SD query starts before the settings messages are
                    // handled; messages to one handler run in the order sent.
                    handler.obtainMessage(GET_SD_INFO).sendToTarget();

                    // Each message carries its field as a boxed Integer in obj, which
                    // handleMessage unboxes as value.
                    handler.obtainMessage(0, iranto).sendToTarget();
                    handler.obtainMessage(1, photo_store).sendToTarget();
                    handler.obtainMessage(2, video_store).sendToTarget();
                    handler.obtainMessage(3, tempArea).sendToTarget();

                    // Codes 5–7 set the main, point-info and overlay switches from byte 3's low
                    // bits.
                    handler.obtainMessage(5, iR_Main).sendToTarget();
                    handler.obtainMessage(6, pointInfo).sendToTarget();
                    handler.obtainMessage(7, overlayInfo).sendToTarget();
                    // Code 8 drives the auto-shutter switch from bit 6 of byte 1.
                    handler.obtainMessage(8, up_Info).sendToTarget();
                }
            }
        }
    };

    /**
     * Runs on handler message GET_SD_INFO: it asks for camera arguments, stores the card sums in
     * GlobalVariable and triggers a redraw through message 4.
     */
    private void sendQuerySD() {
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame frame) {
                // Same guards as recSize: success code, live handler and a frame longer than 10
                // bytes.
                if (code == 0x00 && handler != null) {
                    byte[] reb = frame.frame_content;
                    if (reb.length > 10) {
                        String ss = ByteUtils.BytesToHexString(reb, reb.length);
                        Log.d("zhaijiang", "sd-->" + ss);
                        // Remaining space is read from offset 8 and total from offset 6, each a
                        // two-byte value decoded by ByteUtilsLowBefore.byte2short.
                        GlobalVariable.reMainCardSum = ByteUtilsLowBefore.byte2short(frame.frame_content, 8);
                        GlobalVariable.SdCardSum = ByteUtilsLowBefore.byte2short(frame.frame_content, 6);
                        // The redraw goes through the handler instead of calling showSDInfo here,
                        // so the widgets are touched on the handler's thread.
                        handler.sendEmptyMessage(4);

                    }
                }
            }
        });
    }

    //清楚数据
    @Override
    public void clearSuccess() {
        // Sets remaining space to 0 and redraws at once, rather than querying the card again.
        GlobalVariable.reMainCardSum = 0;
        showSDInfo();
        dialogUtils.Toast(activity.getString(R.string.Label_FormatSDSuccess));
    }

    @Override
    public void clearFaile() {
        dialogUtils.Toast(activity.getString(R.string.Label_FormatFail));
    }


    //Section11:周期函数
    @Override
    public void onDestory() {
        // Nulling the handler makes recSize and sendQuerySD ignore any later reply, because both
        // check handler != null before posting.
        if (handler != null) {
            handler = null;
        }

        if (animationUtils != null) {
            animationUtils = null;
        }

    }

    @Override
    public void setAdjustClickListener(AdjustClickListener adjustClickListener) {
        super.setAdjustClickListener(null);
    }

    @Override
    public void setTxVideoLiveListener(TxVideoLiveListener videoLiveListener) {
        super.setTxVideoLiveListener(videoLiveListener);
    }

    @Override
    public void closeLiveChoose() {
        super.closeLiveChoose();
    }


}
