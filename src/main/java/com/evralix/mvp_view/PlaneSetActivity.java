/*
 * Runs the aircraft settings screen: a column of tab rows (control, fly, image channel, camera,
 * common, vision) whose clicks decide which content panel is visible, with each panel driven by a
 * helper object built here. findViews looks up the views and picks the camera panel and helper
 * from GlobalVariable.planType and gimbalType. initViews registers with EventBus and builds the
 * other helpers, and initLisenter wires the clicks and the camera callbacks. Events posted
 * elsewhere change the header titles and the back arrow, and NotExit events set two flags that
 * gate leaving the screen through dialogs. onDestroy releases every helper and unregisters from
 * EventBus.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evralix.GlobalVariableTest;
import com.evralix.beans.ChangeDPIEvent;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.PlanType;
import com.evralix.event.CommonSetEvent;
import com.evralix.event.CommonSetUpdateEvent;
import com.evralix.event.FinishEvent;
import com.evralix.event.NotExit;
import com.evralix.event.TitleUpdateEvent;
import com.evralix.firmware.view.FirmwareVersionUpdateHelper;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.Byrd30xCameraSetHelper;
import com.evralix.mvp_view.helper.ByrdIrCameraSetHelper;
import com.evralix.mvp_view.helper.CameraSetHelper;
import com.evralix.mvp_view.helper.CommonSetHelper;
import com.evralix.mvp_view.helper.ControlSetHelper;
import com.evralix.mvp_view.helper.FlySetHelper;
import com.evralix.mvp_view.helper.ImgChannelSetHelper;
import com.evralix.mvp_view.helper.RectifyDroneHelper;
import com.evralix.mvp_view.helper.VisionSetHelper;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import me.lake.librestreaming.model.LiveType;

/**
 * Serves as the single click listener for all tab rows and header buttons, and as the
 * RectifyDroneHelper north-check listener.
 */
public class PlaneSetActivity extends BaseActivity implements View.OnClickListener, RectifyDroneHelper.OnCheckNorthListener {
    private LinearLayout ll_head;
    private RelativeLayout rl_set_control;
    private RelativeLayout rl_set_fly;
    private RelativeLayout rl_set_camera;
    private RelativeLayout rl_set_common;
    private TextView tv_layout_head_title;
    private LinearLayout layout_ll_set_wifi;
    private RelativeLayout rl_set_imgChannel;
    private RelativeLayout layout_ll_set_imgChannel;
    private View mImgChannel_divisionline;//图传设置 分割线
    private View layout_ll_set_camera;
    private RelativeLayout layout_ll_set_common;
    private RelativeLayout rl_set_vision;
    private RelativeLayout ll_rectify;
    private View div_1;
    private View div_2;
    private View div_3;
    private View div_4;
    private View div_5;
    private ChangeDPIEvent changeDPIEvent;

    public static String TAG = "tag";

    private RectifyDroneHelper rectifyDroneHelper;
    private ControlSetHelper controlSetHelper;
    private View layout_ll_set_control;
    private LinearLayout layout_ll_set_fly;
    private FlySetHelper flySetHelper;
    private CameraSetHelper cameraSetHelper;
    private CommonSetHelper commonSetHelper;
    private ImgChannelSetHelper imgChannelSetHelper;
    private ImageView iv_back;
    private VisionSetHelper visionSetHelper;
    private LinearLayout layout_ll_set_vision;
    private RelativeLayout mSetParent;
    private ImageView iv_head_right;
    private RelativeLayout first_head;
    private ImageView first_head_cancel;
    private TextView first_head_title;
    private DialogUtils dialogUtils;//对话框
    private boolean isInfoPlane;//是否在飞机的信息页面
    /**
     * Set only by NotExit events. While true, quitPlanSetActivity and the common-tab back path go
     * through exitTip, and the system back press is ignored.
     */
    private boolean isNotExit;//软件在飞机详情的时候是否可以退出
    /**
     * Also set only by NotExit events. While true, exitTip shows a single-button wait notice
     * instead of the cancel/confirm dialog, so nothing exits.
     */
    private boolean isUpLoad;
    private ScrollView rc_set_item;

    @Override
    public void findViews() {
        // Reverse landscape is requested only when the global test flag is set; otherwise no
        // orientation is requested here.
        if (GlobalVariableTest.isRotate180) {//旋转屏幕
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);// 横屏反转
        }
        ll_head = (LinearLayout) findViewById(R.id.in_head);
        mSetParent = (RelativeLayout) findViewById(R.id.rl_set_parent);//setting 界面 控制等tab父布局
        iv_back = (ImageView) findViewById(R.id.first_head_back);
        tv_layout_head_title = (TextView) findViewById(R.id.tv_layout_head_title);
        first_head_title = (TextView) findViewById(R.id.first_head_title);
        first_head = (RelativeLayout) findViewById(R.id.first_head);
        first_head_cancel = (ImageView) findViewById(R.id.first_head_cancel);
        iv_head_right = (ImageView) findViewById(R.id.iv_head_right);

        rl_set_control = (RelativeLayout) findViewById(R.id.rl_set_control);
        rl_set_fly = (RelativeLayout) findViewById(R.id.rl_set_fly);
        rl_set_common = (RelativeLayout) findViewById(R.id.rl_set_common);
        rl_set_camera = (RelativeLayout) findViewById(R.id.rl_set_camera);
        rl_set_imgChannel = (RelativeLayout) findViewById(R.id.rl_set_imgChannel);
        rl_set_vision = (RelativeLayout) findViewById(R.id.rl_set_vision);
        layout_ll_set_control = findViewById(R.id.layout_ll_set_control);
        layout_ll_set_wifi = (LinearLayout) findViewById(R.id.in_rc_match_layout);
        layout_ll_set_fly = (LinearLayout) findViewById(R.id.layout_ll_set_fly);
        layout_ll_set_camera = findViewById(R.id.layout_ll_set_camera);
        layout_ll_set_common = (RelativeLayout) findViewById(R.id.layout_ll_set_common);
        layout_ll_set_imgChannel = (RelativeLayout) findViewById(R.id.layout_ll_set_imgChannel);
        layout_ll_set_vision = (LinearLayout) findViewById(R.id.layout_ll_set_vision);
        ll_rectify = (RelativeLayout) findViewById(R.id.ll_rectify);
        rc_set_item = (ScrollView) findViewById(R.id.rc_set_item);
        // This is the same view as div_3, since both come from R.id.div_3. show2HideLayout never
        // changes div_3, so it keeps the INVISIBLE state that initData gives it.
        mImgChannel_divisionline = findViewById(R.id.div_3);
        // The image channel panel is hidden at once. initData hides it again, and show2HideLayout
        // shows it only for index 3.
        layout_ll_set_imgChannel.setVisibility(View.GONE);

        div_1 = findViewById(R.id.div_1);
        div_2 = findViewById(R.id.div_2);
        div_3 = findViewById(R.id.div_3);
        div_4 = findViewById(R.id.div_4);
        div_5 = findViewById(R.id.div_5);
        // div_1 starts invisible to match the default control tab, because show2HideLayout hides
        // div_1 for index 1 or 2.
        div_1.setVisibility(View.INVISIBLE);
        // cameraSetHelper is assigned only in matchUI2Camera, and initLisenter, show2HideLayout
        // and closeLiveChoose call it directly. This must therefore run before any of them.
        matchUI2Camera();//根据不同机型 匹配不同ui
    }

    /**
     * 根据不同机型 匹配不同ui
     */
    private void matchUI2Camera() {
        // Only the ByrdT plane type can swap the camera panel. For the IR and 30X gimbals, the
        // stock camera layout is removed from mSetParent and an inflated one is added.
        // layout_ll_set_camera is then re-pointed at the new view, so later visibility toggles act
        // on the replacement. Every other case keeps the stock layout with the base
        // CameraSetHelper.
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
            switch (GlobalVariable.gimbalType) {
                case ByrdT_GTIR800:
                    mSetParent.removeView(layout_ll_set_camera);//移除原来的布局
                    // The layout is inflated with no parent and then added to mSetParent. Its
                    // inner id is looked up through the activity only after addView puts it into
                    // the window's hierarchy.
                    FrameLayout layoutIR = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_set_ir_camera, null);
                    mSetParent.addView(layoutIR);
                    layout_ll_set_camera = findViewById(R.id.layout_ll_set_ir_camera);
                    cameraSetHelper = new ByrdIrCameraSetHelper(layout_ll_set_camera, this);
                    break;
                case ByrdT_4k:
                case ByrdT_10X_Zoom:
                    cameraSetHelper = new CameraSetHelper(layout_ll_set_camera, this);
                    break;
                case ByrdT_30X_Zoom:
                    YhLog.LogE("ByrdT_30X_Zoom");
                    mSetParent.removeView(layout_ll_set_camera);//移除原来的布局
                    // The 30X branch follows the same remove, inflate, add, re-find order as the
                    // IR branch, with a different layout and root id.
                    FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_set_30x_camera, null);
                    mSetParent.addView(layout);
                    layout_ll_set_camera = findViewById(R.id.layout_ll_set_30x_camera);
                    cameraSetHelper = new Byrd30xCameraSetHelper(layout_ll_set_camera, this);
                    break;
                default:
                    cameraSetHelper = new CameraSetHelper(layout_ll_set_camera, this);
                    break;

            }
        } else {
            cameraSetHelper = new CameraSetHelper(layout_ll_set_camera, this);
        }
    }


    @Override
    public void initViews() {
        // Registered here and unregistered in onDestroy. The @Subscribe handlers below receive
        // events only between those two calls.
        EventBus.getDefault().register(this);
        dialogUtils = new DialogUtils(this);
        // initData runs before initHelper. The starting state is the control tab selected and
        // painted black, every other panel GONE, and the image channel tab row itself hidden.
        initData();
        initHelper();
    }

    private void initData() {
        ll_head.setBackgroundColor(getResources().getColor(R.color.pf_color_00000000));
        iv_head_right.setImageResource(R.drawable.cancel);
        tv_layout_head_title.setTextColor(getResources().getColor(R.color.pf_color_ffffff));
        tv_layout_head_title.setText(getString(R.string.title_control));
        first_head_title.setText(getString(R.string.title_control));
        rl_set_control.setSelected(true);
        rl_set_control.setBackgroundColor(Color.BLACK);
        iv_back.setVisibility(View.INVISIBLE);
        iv_head_right.setVisibility(View.VISIBLE);
        layout_ll_set_control.setVisibility(View.VISIBLE);
        layout_ll_set_fly.setVisibility(View.GONE);
        layout_ll_set_camera.setVisibility(View.GONE);
        layout_ll_set_common.setVisibility(View.GONE);
        layout_ll_set_imgChannel.setVisibility(View.GONE);//隐藏之前的图像设置
        layout_ll_set_vision.setVisibility(View.GONE);
        rl_set_imgChannel.setVisibility(View.GONE);
        mImgChannel_divisionline.setVisibility(View.INVISIBLE);//隐藏中间设置分割线
    }

    private void initHelper() {
        // Each helper is handed the root of the panel it manages, and each one's onDestory is
        // called from onDestroy. ControlSetHelper also gets the wifi match layout.
        rectifyDroneHelper = new RectifyDroneHelper(this, ll_rectify);
        controlSetHelper = new ControlSetHelper(layout_ll_set_control, layout_ll_set_wifi, this);
        flySetHelper = new FlySetHelper(layout_ll_set_fly, this);
        commonSetHelper = new CommonSetHelper(layout_ll_set_common, this);
        imgChannelSetHelper = new ImgChannelSetHelper(layout_ll_set_imgChannel, this);
        visionSetHelper = new VisionSetHelper(layout_ll_set_vision, this);
    }

    @Override
    public void initLisenter() {
        iv_head_right.setOnClickListener(this);
        rl_set_control.setOnClickListener(this);
        rl_set_fly.setOnClickListener(this);
        rl_set_common.setOnClickListener(this);
        rl_set_camera.setOnClickListener(this);
        rl_set_imgChannel.setOnClickListener(this);
        rl_set_vision.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        first_head_cancel.setOnClickListener(this);

        // The adjust callback sets RESULT_OK with no data and then exits through
        // quitPlanSetActivity. When isNotExit is true, the activity finishes only if the user
        // confirms the dialog.
        cameraSetHelper.setAdjustClickListener(new CameraSetHelper.AdjustClickListener() {
            @Override
            public void adjust() {
                setResult(RESULT_OK);
                quitPlanSetActivity();
            }
        });
        cameraSetHelper.setTxVideoLiveListener(new CameraSetHelper.TxVideoLiveListener() {
            @Override
            public void openTxVideoLive(LiveType type, String rtmpUrl) {
                // The live stream choice goes back to the launching activity as RESULT_OK with
                // extras main_jump_type 5, live_type and RTMPURL. The static isOpenVideoLive flag
                // is set first.
                Intent intent = new Intent();
                UavStaticVar.isOpenVideoLive = true;//改变视频直播选择开始
                intent.putExtra("main_jump_type", 5);
                intent.putExtra("live_type", type);
                intent.putExtra("RTMPURL", rtmpUrl);
                setResult(RESULT_OK, intent);
                quitPlanSetActivity();
            }

            @Override
            public void isliveUIShow(boolean show) {
                // Showing the live chooser reveals the back arrow and changes the title. Hiding it
                // only resets the title; the arrow is hidden later by closeLiveChoose or
                // show2HideLayout.
                if (show) {
                    iv_back.setVisibility(View.VISIBLE);
                    first_head_title.setText(R.string.Label_Live_Tx_VideoLive);
                } else {
                    first_head_title.setText(R.string.title_camera);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Tabs map to indexes 1 to 6: control, fly, image channel, camera, common, vision.
        // show2HideLayout uses the same numbering for rows, panels and dividers.
        switch (v.getId()) {
            case R.id.iv_head_right:
                quitPlanSetActivity();
                break;
            case R.id.rl_set_control:
                show2HideLayout(1, getString(R.string.title_control));
                break;
            case R.id.rl_set_fly:
                show2HideLayout(2, getString(R.string.title_fly));
                break;
            case R.id.rl_set_imgChannel:
                show2HideLayout(3, getString(R.string.title_imgChannel));
                break;
            case R.id.rl_set_camera:
                show2HideLayout(4, getString(R.string.title_camera));
                break;
            case R.id.rl_set_common:
                show2HideLayout(5, getString(R.string.title_common));
                break;
            case R.id.rl_set_vision:
                show2HideLayout(6, getString(R.string.title_vision));
                break;
            case R.id.first_head_back:
                planSetBackEvent();
                break;
            case R.id.first_head_cancel:
                quitPlanSetActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 返回按钮 后退事件
     */
    private void planSetBackEvent() {
        // The action depends on which tab row is selected. The common tab posts FinishEvent,
        // carrying FirmwareVersionUpdateHelper.isUpdateOk, either directly or through
        // exitTip(true) when isNotExit is set. The image channel tab reselects itself, which
        // resets its sub-page. The camera tab closes the live chooser. On any other tab, the back
        // arrow does nothing.
        if (rl_set_common.isSelected()) {
            if (!isNotExit) {
                EventBus.getDefault().post(new FinishEvent(FirmwareVersionUpdateHelper.isUpdateOk));
            } else {
                exitTip(true);
            }
        } else if (rl_set_imgChannel.isSelected()) {
            show2HideLayout(3, getString(R.string.title_imgChannel));//界面回到主设置界面
        } else if (rl_set_camera.isSelected()) {
            closeLiveChoose();
        }
    }

    /**
     * 回到主设置界面
     */
    private void closeLiveChoose() {
        // This mirrors the header reset in show2HideLayout but keeps the camera tab selected, and
        // asks the camera helper to close its live chooser.
        iv_back.setVisibility(View.INVISIBLE);
        ll_head.setVisibility(View.GONE);
        first_head.setVisibility(View.VISIBLE);
        tv_layout_head_title.setText(getString(R.string.title_camera));
        first_head_title.setText(getString(R.string.title_camera));
        cameraSetHelper.closeLiveChoose();
    }


    /**
     * isBack decides what confirming does. True posts FinishEvent, as the common-tab back arrow
     * does; false finishes with the set-screen animation. While isUpLoad is true, only an
     * acknowledgement dialog appears, and its button just dismisses it.
     */
    private void exitTip(boolean isBack) {
        if (!isUpLoad) {
            dialogUtils.createDialogWith2Btn(getString(R.string.tip), getString(R.string.Label_Toast_Cancel_down), getString(R.string.Label_cancel), getString(R.string.Label_Sure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialog_btn_cancel:
                            dialogUtils.cancelDailog();
                            break;
                        case R.id.dialog_btn_sure:
                            // The anonymous listener captures isBack, which is allowed because the
                            // parameter is never reassigned.
                            if (isBack) {
                                EventBus.getDefault().post(new FinishEvent(FirmwareVersionUpdateHelper.isUpdateOk));
                            } else {
                                finish();
                                overridePendingTransition(R.anim.set_activity_in, R.anim.set_activity_out);
                            }
                            // The dialog is dismissed after the action in both branches, including
                            // after finish().
                            dialogUtils.cancelDailog();
                            break;
                    }
                }
            });
        } else {
            dialogUtils.createDialogWithSingleBtn(getString(R.string.tip), getString(R.string.wait_update_complete), getString(R.string.Label_Sure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialog_btn_sure:
                            dialogUtils.cancelDailog();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 是否退出退出
     */
    public void quitPlanSetActivity() {
        // When isNotExit is false, the screen closes at once with the custom transition. Otherwise
        // the decision moves to the exitTip(false) dialog.
        if (!isNotExit) {
            finish();
            overridePendingTransition(R.anim.set_activity_in, R.anim.set_activity_out);
        } else {
            exitTip(false);
        }
    }

    /**
     * 显示与隐藏对应的layout
     *
     * @param index
     */
    private void show2HideLayout(int index, String title) {
        // Both header titles are set and the first_head header is shown. Any back arrow left by a
        // sub-page is cleared before the panels switch.
        tv_layout_head_title.setText(title);
        first_head_title.setText(title);
        iv_back.setVisibility(View.INVISIBLE);
        ll_head.setVisibility(View.GONE);
        first_head.setVisibility(View.VISIBLE);
        // Each row is selected and painted black only when its number matches index; every other
        // row gets the #232428 background. Exactly one panel becomes VISIBLE for indexes 1 to 6,
        // while any other value leaves every row unselected and every panel GONE.
        rl_set_control.setSelected(index == 1 ? true : false);
        rl_set_control.setBackgroundColor(index == 1 ? Color.BLACK : Color.parseColor("#232428"));
        rl_set_fly.setSelected(index == 2 ? true : false);
        rl_set_fly.setBackgroundColor(index == 2 ? Color.BLACK : Color.parseColor("#232428"));
        rl_set_imgChannel.setSelected(index == 3 ? true : false);
        rl_set_imgChannel.setBackgroundColor(index == 3 ? Color.BLACK : Color.parseColor("#232428"));
        rl_set_camera.setSelected(index == 4 ? true : false);
        rl_set_camera.setBackgroundColor(index == 4 ? Color.BLACK : Color.parseColor("#232428"));
        rl_set_common.setSelected(index == 5 ? true : false);
        rl_set_common.setBackgroundColor(index == 5 ? Color.BLACK : Color.parseColor("#232428"));
        rl_set_vision.setSelected(index == 6 ? true : false);
        rl_set_vision.setBackgroundColor(index == 6 ? Color.BLACK : Color.parseColor("#232428"));
        layout_ll_set_control.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        layout_ll_set_fly.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        layout_ll_set_imgChannel.setVisibility(index == 3 ? View.VISIBLE : View.GONE);//隐藏之前的图像设置
        layout_ll_set_camera.setVisibility(index == 4 ? View.VISIBLE : View.GONE);
        layout_ll_set_common.setVisibility(index == 5 ? View.VISIBLE : View.GONE);
        layout_ll_set_vision.setVisibility(index == 6 ? View.VISIBLE : View.GONE);
        // Divider rule example: index 4 (camera) hides div_4 and div_5 and shows div_1 and div_2.
        // Index 2 (fly) hides div_1 and div_2 and shows div_4 and div_5.
        div_1.setVisibility(index == 1 || index == 2 ? View.INVISIBLE : View.VISIBLE);
        div_2.setVisibility(index == 2 || index == 6 ? View.INVISIBLE : View.VISIBLE);
        div_4.setVisibility(index == 4 || index == 6 ? View.INVISIBLE : View.VISIBLE);
        div_5.setVisibility(index == 4 || index == 5 ? View.INVISIBLE : View.VISIBLE);

        //重置各子页面状态
        commonSetHelper.quitPlanVersionInfoPage();
        // Every tab switch resets the common version info page and turns off the image channel
        // custom wifi view. The camera live chooser is closed unless the camera tab itself is
        // chosen, so reselecting camera keeps its chooser open.
        imgChannelSetHelper.customWifi(false);
        if (index != 4) {
            cameraSetHelper.closeLiveChoose();
        }

        if (iv_back.getVisibility() == View.VISIBLE) {
            iv_back.setVisibility(View.INVISIBLE);
            if (index == 3) {
                first_head_title.setText(R.string.title_imgChannel);
            } else if (index == 5) {
                first_head_title.setText(R.string.title_common);
            }
        }
    }

    /**
     * 显示标头消息
     *
     * @param titleUpdateEvent
     */
    @Subscribe
    public void onEventMainThread(TitleUpdateEvent titleUpdateEvent) {
        boolean isVisible;
        // getIsFly picks the header. For 6, the back arrow is hidden and the header is left as it
        // is. Any other value switches to the ll_head header and shows the arrow. Values 0, 1, 2,
        // 3, 5 and 8 set the ll_head title. Value 4 instead returns to first_head with the fly
        // info title. Any value not listed, such as 7, switches headers without changing any text.
        if (titleUpdateEvent.getIsFly() == 6) {
            isVisible = true;
        } else {
            isVisible = false;
            ll_head.setVisibility(View.VISIBLE);
            first_head.setVisibility(View.GONE);
        }
        switch (titleUpdateEvent.getIsFly()) {
            case 0:
                tv_layout_head_title.setText(getString(R.string.fly_update));
                isVisible = false;
                break;
            case 1:
                tv_layout_head_title.setText(getString(R.string.clound_update));
                isVisible = false;
                break;
            case 2:
                tv_layout_head_title.setText(getString(R.string.batter_update));
                isVisible = false;
                break;
            case 3:
                tv_layout_head_title.setText(getString(R.string.ota_update));
                isVisible = false;
                break;
            case 4:
                // Case 4 undoes the header swap made just above, so the fly info title shows in
                // first_head while the back arrow still becomes visible.
                ll_head.setVisibility(View.GONE);
                first_head.setVisibility(View.VISIBLE);
                tv_layout_head_title.setText(getString(R.string.fly_info));
                first_head_title.setText(getString(R.string.fly_info));
                isVisible = false;
                break;
            case 5:
                tv_layout_head_title.setText(getString(R.string.Label_planset_custom_wifi));
                isVisible = false;
                break;
            case 6:
                if (layout_ll_set_imgChannel.isSelected()) {
                    first_head_title.setText(getString(R.string.Label_image_settings));
                }
                isVisible = true;
                break;
            case 8:
                tv_layout_head_title.setText(getString(R.string.Label_Live_Tx_Choose));
                isVisible = false;
                break;

        }
        // The white back icon is applied on every event. isVisible true hides the arrow, and false
        // shows it.
        iv_back.setImageResource(R.drawable.app_white_back);
        iv_back.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * EventBus：显示通用设置标题
     */
    @Subscribe
    public void onEventMainThread(CommonSetEvent commonSetEvent) {
        //隐藏后退按钮
        iv_back.setVisibility(View.INVISIBLE);
        // Returns to the first_head header with the common title. Unlike TitleUpdateEvent, it
        // leaves the back arrow hidden.
        ll_head.setVisibility(View.GONE);
        first_head.setVisibility(View.VISIBLE);
        tv_layout_head_title.setText(getString(R.string.title_common));
        first_head_title.setText(getString(R.string.title_common));
    }


    /**
     * 是否退出退出
     */
    @Subscribe
    public void onEventMainThread(NotExit notExit) {
        // Only stores the two flags, which both start false. They take effect the next time an
        // exit path or exitTip reads them.
        isNotExit = notExit.getIsNotExit();
        isUpLoad = notExit.getIsUpLoad();
    }

    @Subscribe
    public void onEventMainThread(CommonSetUpdateEvent updateEvent) {
        // Switches to the ll_head header with the fly info title and leaves the back arrow and
        // first_head_title untouched.
        ll_head.setVisibility(View.VISIBLE);
        first_head.setVisibility(View.GONE);
        tv_layout_head_title.setText(getString(R.string.fly_info));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is cleared; any dialog it may still show is not dismissed here.
        if (dialogUtils != null) {
            dialogUtils = null;
        }
        // Each helper is null-checked before release, since onDestroy can run without initViews
        // having finished.
        if (rectifyDroneHelper != null) {
            rectifyDroneHelper.onDestory();
        }
        if (controlSetHelper != null) {
            controlSetHelper.onDestory();
        }
        if (flySetHelper != null) {
            flySetHelper.onDestory();
        }
        if (cameraSetHelper != null) {
            cameraSetHelper.onDestory();
        }
        if (commonSetHelper != null) {
            commonSetHelper.onDestory();
        }
        if (imgChannelSetHelper != null) {
            imgChannelSetHelper.onDestory();
        }
        if (visionSetHelper != null) {
            visionSetHelper.onDestory();
        }
        // Removes the cycle ACK callback keyed by (byte) 101 from the shared communication object
        // held by the application singleton.
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 101);
        // Matches the register call in initViews. Without it, the bus would keep delivering events
        // to this destroyed activity.
        EventBus.getDefault().unregister(this);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // While isNotExit is true, the system back press is dropped without any dialog, unlike the
        // header close buttons, which go through exitTip.
        if (!isNotExit) {
            super.onBackPressed();
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_plane_set;
    }


    @Override
    public void onCheckNorthOver() {

    }

}
