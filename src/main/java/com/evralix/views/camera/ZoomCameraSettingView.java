/*
 * Drives a camera settings panel for zoom gimbals, built on a shared video/photo settings base.
 * After inflation it looks up its child views, shows or hides controls by
 * GlobalVariable.gimbalType, and wires click handlers. init() either calls the inherited
 * getUAVsetting() when connected or pushes per-gimbal defaults, then opens the parameter tab.
 * Clicks switch among three tabs (parameters, gimbal control, pattern) through switchCameraTab and
 * the cursor, toggle auto/manual exposure, pick a panorama direction and send gimbal commands.
 * State is shared through GlobalVariable fields and the inherited selectType, which the confirm
 * button reads.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.GimbalType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CursorView;

public class ZoomCameraSettingView extends AbVideoPhotoCameraSetting implements View.OnClickListener {

    /**
     * Passed to cameraSetListener.buttonShow on confirm when selectType holds ALL_VIEW_HORIZONTAL;
     * VERTICAL is passed for ALL_VIEW_VERTICAL.
     */
    public static final String HORIZONTAL = "horizontal";
    public static final String VERTICAL = "vertical";

    /**
     * Values stored in the inherited selectType by the two panorama buttons and compared again on
     * confirm.
     */
    private final int ALL_VIEW_VERTICAL = 30;
    private final int ALL_VIEW_HORIZONTAL = 31;

    private CursorView mCameraSetingCursor;
    private TextView tv_vertical_take_photo, tv_horizontal_180;
    private TextView btn_vertical;
    private DialogUtils mDialogUtils;
    private TextView tv_auto, tv_m;
    private LinearLayout ll_switch_mode;
    private TextView tv_allview_mode;
    private View ll_settingContent1;
    private View mGimbalControlLayout;
    private View ll_settingContent3;
    private View ll_settingContent2;
    private LinearLayout ll_parameter;
    private LinearLayout ll_pattern;
    private LinearLayout ll_gimbal;
    private ImageView iv_parameter;
    private ImageView iv_pattern;
    private ImageView iv_gimbal;
    private Context mContext;
    /**
     * Gimbal roll value sent by changRoll, kept within -30..30 there; findView seeds it from
     * GlobalVariable.HolderSmallRoll.
     */
    private byte currentRollValue = 0;


    /**
     * All constructors chain to the three-argument one, which keeps the context for inflating the
     * cursor tab, building DialogUtils and reading strings.
     */
    public ZoomCameraSettingView(Context context) {
        this(context, null);
    }

    public ZoomCameraSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomCameraSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }


    @Override
    protected void onFinishInflate() {
        // findView must run first because initView, initListener and initClickListener all use
        // fields it assigns; reordering would dereference null views.
        super.onFinishInflate();
        findView();
        initView();
        initListener();
        initClickListener();
    }

    @Override
    protected void findView() {
        super.findView();
        mDialogUtils = new DialogUtils(mContext);
        mCameraSetingCursor = findViewById(R.id.Camera_Setting_Tablayout_cursor);
        mCameraSetingCursor.setCursorView(View.inflate(mContext, R.layout.camera_cursor_tab, null), 2);
        ll_settingContent1 = findViewById(R.id.ll_settingContent1);
        mGimbalControlLayout = findViewById(R.id.gimbal_setting_container);
        ll_settingContent3 = findViewById(R.id.ll_settingContent3);
        ll_settingContent2 = findViewById(R.id.ll_settingContent2);

        ll_parameter = findViewById(R.id.ll_parameter);
        ll_pattern = findViewById(R.id.ll_pattern);
        ll_gimbal = findViewById(R.id.ll_gimbal_control);
        iv_parameter = findViewById(R.id.iv_parameter);
        iv_pattern = findViewById(R.id.iv_pattern);
        iv_gimbal = findViewById(R.id.iv_gimbal_control);

        // Shifts the stored roll down by 30, so a HolderSmallRoll of 30 gives 0 and 0 gives -30;
        // the byte cast wraps any result outside -128..127.
        currentRollValue = (byte) (GlobalVariable.HolderSmallRoll - 30);

        tv_vertical_take_photo = findViewById(R.id.tv_vertical_take_photo);//竖直180拍照
        tv_horizontal_180 = findViewById(R.id.tv_horizontal_180);//水平180拍照
        tv_allview_mode = findViewById(R.id.tv_allview_mode);
        btn_vertical = findViewById(R.id.tv_oneKeyVertical);
        ll_switch_mode = findViewById(R.id.ll_switch_mode);
        tv_auto = findViewById(R.id.tv_auto);
        tv_m = findViewById(R.id.tv_m);
        // The one-key vertical button's visibility is decided only outside the test environment;
        // inside it, the button keeps its layout default. It is shown only when compareDoubleNum
        // returns 1 for the gimbal version against 0.01.
        if (!UavStaticVar.isOpenTextEnvironment) {
            if (FormatDigitalUtil.compareDoubleNum(GlobalVariable.gimbelVersion, 0.01) == 1) {
                btn_vertical.setVisibility(View.VISIBLE);
            } else {
                btn_vertical.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void initListener() {
        super.initListener();
        tv_vertical_take_photo.setOnClickListener(this);//竖直180拍照
        tv_horizontal_180.setOnClickListener(this);//水平180拍照
        btn_vertical.setOnClickListener(this);
    }

    protected void initView() {
        // The ISO selector is always made visible here, whatever the gimbal type.
        mISOSettingView.setVisibility(VISIBLE);
        setAutoMShow();

    }

    private void setAutoMShow() {
        // Only the 30X gimbal gets the auto/manual switch, with manual preselected; 10X and 4K
        // hide it, and other types leave it as the layout set it.
        switch (GlobalVariable.gimbalType) {
            case ByrdT_10X_Zoom:
                ll_switch_mode.setVisibility(GONE);
                break;
            case ByrdT_30X_Zoom:
                ll_switch_mode.setVisibility(VISIBLE);
                tv_auto.setSelected(false);
                tv_m.setSelected(true);
                break;
            case ByrdT_4k:
                ll_switch_mode.setVisibility(GONE);
                break;
            default:

                break;
        }
    }

    private void initClickListener() {
        ll_pattern.setOnClickListener(this);
        ll_parameter.setOnClickListener(this);
        ll_gimbal.setOnClickListener(this);
        tv_m.setOnClickListener(this);
        tv_auto.setOnClickListener(this);
    }

    @Override
    public void init() {
        super.init();
        // When connected, values come from the inherited getUAVsetting(); otherwise local defaults
        // are selected and sent through initSelect. Either way the parameter tab opens with the
        // cursor on position 0.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            getUAVsetting();
        } else {
            initSelect();
        }
        switchCameraTab(1);
        mCameraSetingCursor.scrollToPosition(0);
        // The exposure-speed and color selectors exist only for the 30X gimbal, and the color
        // selection is restored from GlobalVariable.zoom30x_ColorIndex each time init runs.
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom) {
            mESSettingView.setVisibility(VISIBLE);
            mColorSettingView.setVisibility(VISIBLE);
            mColorSettingView.setSetSelection(GlobalVariable.zoom30x_ColorIndex);
        } else {
            mESSettingView.setVisibility(GONE);
            mColorSettingView.setVisibility(GONE);
        }
    }

    private void initSelect() {
        switch (GlobalVariable.gimbalType) {
            case ByrdT_10X_Zoom:
                init10XGimbal();
                break;
            case ByrdT_30X_Zoom:
                init30XGimbal();
                break;
            case ByrdT_4k:
                init4KGimbal();
            default:
                break;
        }
    }

    private void init4KGimbal() {
        ll_switch_mode.setVisibility(GONE);
        // EV is selected twice, and the value then sent is 6, matching the second call.
        mEVSettingView.setSetSelection(2);
        mEVSettingView.setSetSelection(6);
        mISOSettingView.setSetSelection(0);
        mWBSettingView.setSetSelection(0);
        EVsetting(6);
        ISOsetting(0);
        WBsetting(0);
    }

    /**
     * Defaults for the 10X gimbal are EV index 2 with ISO and white balance at 0.
     */
    private void init10XGimbal() {
        ll_switch_mode.setVisibility(GONE);
        mEVSettingView.setSetSelection(2);
        mISOSettingView.setSetSelection(0);
        mWBSettingView.setSetSelection(0);
        WBsetting(0);
        EVsetting(2);
        ISOsetting(0);
        // 延时一秒后再次下发白平衡
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WBsetting(0);
            }
        }, 1000);
    }

    /**
     * Defaults for the 30X gimbal put it in manual mode and send EV index 4 with ISO, white
     * balance, exposure speed and color all at 0. This matches what setAutoMShow selects for the
     * switch.
     */
    private void init30XGimbal() {
        ll_switch_mode.setVisibility(VISIBLE);
        tv_auto.setSelected(false);
        tv_m.setSelected(true);
        mEVSettingView.setSetSelection(2);
        mEVSettingView.setSetSelection(4);
        mISOSettingView.setSetSelection(0);
        mWBSettingView.setSetSelection(0);
        mESSettingView.setSetSelection(0);
        mColorSettingView.setSetSelection(0);
        EVsetting(4);
        ISOsetting(0);
        WBsetting(0);
        ESSetting(0);
        colorSetting(0);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its shared controls first, then the ids below are matched.
        super.onClick(view);
        switch (view.getId()) {
            //界面切换
            case R.id.ll_gimbal_control:
                //云台控制
                switchCameraTab(2);
                mCameraSetingCursor.scrollToPosition(1);
                break;
            case R.id.ll_parameter:
                //参数设置
                switchCameraTab(1);
                mCameraSetingCursor.scrollToPosition(0);
                break;
            case R.id.ll_pattern:
                // The pattern tab cannot be opened while the gesture algorithm is active or while
                // video is recording; the click is then ignored with no tab change.
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                    return;
                }
                if (!GlobalVariable.isPhoto && GlobalVariable.isRecording) {
                    return;
                }
                switchCameraTab(3);
                mCameraSetingCursor.scrollToPosition(2);
                break;
            case R.id.tv_auto:
                // Auto mode resets ISO, EV and exposure speed to index 0 and locks them against
                // touch; manual mode resets them the same way but unlocks them. Neither branch
                // sends a setting to the aircraft.
                tv_auto.setSelected(true);
                tv_m.setSelected(false);
                mISOSettingView.setSetSelection(0);
                mEVSettingView.setSetSelection(0);
                mESSettingView.setSetSelection(0);
                mISOSettingView.setIsTouch(false);
                mEVSettingView.setIsTouch(false);
                mESSettingView.setIsTouch(false);
                break;
            case R.id.tv_horizontal_180:
                tv_allview_mode.setText(mContext.getString(R.string.horizontal_take_photo));
                // Horizontal panorama records ALL_VIEW_HORIZONTAL for the confirm button and sets
                // GlobalVariable.AllViewPhoto to 1; the vertical case below uses 2.
                selectType = ALL_VIEW_HORIZONTAL;
                tv_vertical_take_photo.setSelected(false);
                tv_horizontal_180.setSelected(true);
                GlobalVariable.AllViewPhoto = 1;
                break;
            case R.id.tv_m:
                tv_m.setSelected(true);
                tv_auto.setSelected(false);
                mISOSettingView.setSetSelection(0);
                mEVSettingView.setSetSelection(0);
                mESSettingView.setSetSelection(0);
                mISOSettingView.setIsTouch(true);
                mEVSettingView.setIsTouch(true);
                mESSettingView.setIsTouch(true);

                break;
            case R.id.tv_oneKeyBackHolder:
                // Asks the gimbal to return to center; the callback only logs the result code.
                GduApplication.getSingleApp().gduCommunication.holderBack2Center(new SocketCallBack() {
                    @Override
                    public void callBack(byte result, GduFrame recvData) {
                        RonLog.LogE("云台回中CD:" + result);

                    }
                });
                break;
            case R.id.tv_oneKeyVertical:
                // Sends a pitch of -90 as one byte with no callback, so the outcome is not
                // observed.
                GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) -90, null);
                break;
            case R.id.tv_reset:
                // Reset reapplies the per-gimbal defaults and sends them, even while connected.
                initSelect();
                break;
            case R.id.tv_vertical_take_photo:
                tv_allview_mode.setText(mContext.getString(R.string.vertical_take_photo));
                selectType = ALL_VIEW_VERTICAL;
                tv_vertical_take_photo.setSelected(true);
                tv_horizontal_180.setSelected(false);
                GlobalVariable.AllViewPhoto = 2;
                break;
            case R.id.tv_zorro_camear_set_confirm:
                // Confirm reports a direction only if a listener is set and selectType holds one
                // of the two panorama values; otherwise it does nothing.
                if (cameraSetListener != null) {
                    if (selectType == ALL_VIEW_VERTICAL) {
                        cameraSetListener.buttonShow(VERTICAL);

                    } else if (selectType == ALL_VIEW_HORIZONTAL) {
                        cameraSetListener.buttonShow(HORIZONTAL);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steps the roll by one and clamps it before sending, so 30 plus one becomes 31 and is clamped
     * back to 30. The clamp also keeps the byte far from overflow.
     */
    private void changRoll(boolean isPlus) {
        if (isPlus) {
            currentRollValue++;
        } else {
            currentRollValue--;
        }
        if (currentRollValue < -30) {
            currentRollValue = -30;
        } else if (currentRollValue > 30) {
            currentRollValue = 30;
        }
        GduApplication.getSingleApp().gduCommunication.holderRollChange(currentRollValue);
    }

    /**
     * 切换页面
     */
    private void switchCameraTab(int index) {
        // Index 1 shows parameters, 2 shows gimbal control and 3 shows the pattern page. The
        // confirm button is visible only on 3, where photo mode reveals ll_settingContent2 and
        // video mode ll_settingContent3. Tabs 1 and 2 darken the pattern icon while recording, and
        // tab 1 also darkens it during the gesture algorithm. Tab 3 leaves the pattern icon
        // unchanged.
        switch (index) {
            case 1:
                mTv_zorro_camear_set_confirm.setVisibility(GONE);
                ll_settingContent1.setVisibility(View.VISIBLE);
                mGimbalControlLayout.setVisibility(View.GONE);
                ll_settingContent3.setVisibility(GONE);
                ll_settingContent2.setVisibility(View.GONE);
                // 图片 背景切换
                if (GlobalVariable.isPhoto) {
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                        iv_pattern.setBackgroundResource(R.drawable.camera_set_dark);
                    } else {
                        iv_pattern.setBackgroundResource(R.drawable.camera_set);
                    }
                } else {
                    if (GlobalVariable.isRecording) {
                        iv_pattern.setBackgroundResource(R.drawable.video_set_dark);
                    } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                        iv_pattern.setBackgroundResource(R.drawable.video_set_dark);
                    } else {
                        iv_pattern.setBackgroundResource(R.drawable.video_set);
                    }
                }
                iv_parameter.setBackgroundResource(R.drawable.camera_setting_pattern);
                break;
            case 2:
                mTv_zorro_camear_set_confirm.setVisibility(GONE);
                mGimbalControlLayout.setVisibility(View.VISIBLE);
                ll_settingContent1.setVisibility(View.GONE);
                ll_settingContent3.setVisibility(GONE);
                ll_settingContent2.setVisibility(View.GONE);
                // 图片 背景切换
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
            case 3:
                mTv_zorro_camear_set_confirm.setVisibility(VISIBLE);
                if (GlobalVariable.isPhoto) {
                    ll_settingContent2.setVisibility(VISIBLE);
                } else {
                    ll_settingContent3.setVisibility(VISIBLE);
                }
                ll_settingContent1.setVisibility(GONE);
                mGimbalControlLayout.setVisibility(GONE);
                iv_parameter.setBackgroundResource(R.drawable.camera_setting_pattern);
                break;
            default:
                break;
        }
    }


    /**
     * Left empty, so a call here changes no touch state for this view.
     */
    @Override
    public void setIsTouch() {

    }

}
