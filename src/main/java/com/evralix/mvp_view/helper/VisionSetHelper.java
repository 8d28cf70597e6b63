/*
 * Drives the obstacle-avoidance settings panel: three switches (main, return and back) that are
 * sent to the drone, a local radar-display switch and four instruction toggles. A click on a drone
 * switch first checks the connection and flips the view at once. It then records the request in
 * setFlyType and sends it through gduCommunication.obstacleALG. The reply callback posts a success
 * or failure message to handler, which either commits the new state to the pre_* fields and
 * GlobalVariable flags or puts the view back to its pre_* value. A background thread polls
 * GlobalVariable.DroneFlyMode each second and has the handler rebuild the switches when it
 * changes; onDestory stops that thread and leaves EventBus.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.SwitchType;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog2File;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The type Vision set helper.
 */
public class VisionSetHelper implements View.OnClickListener {

    private Activity activity;
    private View view;
    private ImageView iv_switch_vision_obstacle;
    private ImageView iv_switch_vision_obstacle_return;
    private ImageView iv_switch_vision_obstacle_back;
    private ImageView iv_switch_show_rocker;
    private ImageView iv_instruction;
    private ImageView iv_instruction_rocker;
    private ImageView iv_instruction_return;
    private ImageView iv_instruction_back;
    private DialogUtils dialogUtils;

    private TextView tv_rocker_instrution;
    private TextView tv_return_instruction;
    private TextView tv_back_instruction;

    /**
     * Last states the drone confirmed for each switch; a failed reply puts the matching view back
     * to these values.
     */
    private boolean pre_switch_vision_obstacle;
    private boolean pre_switch_vision_obstacle_return;
    private boolean pre_switch_vision_obstacle_back;

    /**
     * Requested states of the latest clicks; changeSwitchStateSuccess copies them into the pre_*
     * fields only after the drone accepts.
     */
    private boolean switch_vision_obstacle;
    private boolean switch_vision_obstacle_back;
    private boolean switch_vision_obstacle_return;
    /**
     * Holds one of the SWITCH_VISION_* values for the request in flight. Only the latest request
     * is kept, and the reply handler reads it to pick which flag and view to update.
     */
    private int setFlyType;

    /**
     * SWITCH_SUCCESS, SWITCH_FAILED and SPORTMODEHADCHANGDE are message.what codes, while the
     * SWITCH_VISION_* values only ever go into setFlyType, so SWITCH_FAILED and SWITCH_VISION_ON
     * both being 1 never clash.
     */
    private final int SWITCH_SUCCESS = 0;
    private final int SWITCH_FAILED = 1;
    private final int SWITCH_VISION_ON = 1;
    private final int SWITCH_VISION_OFF = 2;
    private final int SWITCH_VISION_RETURN_ON = 3;
    private final int SWITCH_VISION_RETURN_OFF = 4;
    private final int SWITCH_VISION_BACK_ON = 5;
    private final int SWITCH_VISION_BACK_OFF = 6;
    private final int SPORTMODEHADCHANGDE = 7;

    /**
     * Preference key under which SPUtils stores the radar-display switch.
     */
    private final String ISSHOWROCKER = "isShowRocker";

    /**
     * Instantiates a new Vision set helper.
     *
     * @param view     the view
     * @param activity the activity
     */
    public VisionSetHelper(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        // activity must already be set here, because initSwitchBtn may write the preference
        // through SPUtils with it.
        initView(view);
        dialogUtils = new DialogUtils(activity);

        EventBus.getDefault().register(this);

        // Taken before the thread starts, so the first poll compares against the mode the switches
        // were just built from and does not rebuild them right away.
        lastSportMode = GlobalVariable.DroneFlyMode;
        isTrue = true;
        // runnable and handler are field initializers, so they exist before this body runs even
        // though runnable is declared further down.
        thread = new Thread(runnable);
        thread.start();
    }

    private void initView(View view) {
        iv_switch_vision_obstacle = view.findViewById(R.id.iv_switch_vision_obstacle);
        iv_switch_vision_obstacle_return = view.findViewById(R.id.iv_switch_vision_obstacle_return);
        iv_switch_vision_obstacle_back = view.findViewById(R.id.iv_switch_vision_obstacle_back);
        iv_switch_show_rocker = view.findViewById(R.id.iv_switch_show_rocker);
        iv_instruction = view.findViewById(R.id.iv_instruction);
        iv_instruction_rocker = view.findViewById(R.id.iv_instruction_rocker);
        iv_instruction_return = view.findViewById(R.id.iv_instruction_return);
        iv_instruction_back = view.findViewById(R.id.iv_instruction_back);

        tv_rocker_instrution = view.findViewById(R.id.tv_rocker_instrution);
        tv_return_instruction = view.findViewById(R.id.tv_return_instruction);
        tv_back_instruction = view.findViewById(R.id.tv_back_instruction);

        initSwitchBtn();
        // The main switch starts out confirmed as the algorithm's current value. The return and
        // back switches start as the views show them.
        pre_switch_vision_obstacle = AlgorithmMark.getSingleton().ObStacle;
        pre_switch_vision_obstacle_return = iv_switch_vision_obstacle_return.isSelected();
        pre_switch_vision_obstacle_back = iv_switch_vision_obstacle_back.isSelected();
        initListener();
    }

    private void initSwitchBtn() {
        // Saved states are shown only when the algorithm reports obstacle avoidance on and the fly
        // mode is not 0. Otherwise every switch is cleared, and the radar display is turned off
        // both in GlobalVariable and in the preference.
        if (AlgorithmMark.getSingleton().ObStacle && GlobalVariable.DroneFlyMode != 0) {
            RonLog2File.getSingle().saveData("开启避障雷达图");
            iv_switch_show_rocker.setSelected(GlobalVariable.hadShowObstacle);
            iv_switch_vision_obstacle.setSelected(true);
            iv_switch_vision_obstacle_return.setSelected(GlobalVariable.obstacleReturnIsOpen);
            iv_switch_vision_obstacle_back.setSelected(GlobalVariable.obstacleBackIsOpen);
        } else {
            RonLog2File.getSingle().saveData("关闭避障雷达图");
            iv_switch_show_rocker.setSelected(false);
            iv_switch_vision_obstacle.setSelected(false);
            SPUtils.put(activity, ISSHOWROCKER, false);
            GlobalVariable.hadShowObstacle = false;
            iv_switch_vision_obstacle_return.setSelected(false);
            iv_switch_vision_obstacle_back.setSelected(false);
            SPUtils.put(activity, ISSHOWROCKER, false);
        }
    }

    private void initListener() {
        iv_switch_vision_obstacle.setOnClickListener(this);
        iv_switch_vision_obstacle_return.setOnClickListener(this);
        iv_switch_vision_obstacle_back.setOnClickListener(this);
        iv_switch_show_rocker.setOnClickListener(this);
        iv_instruction.setOnClickListener(this);
        iv_instruction_rocker.setOnClickListener(this);
        iv_instruction_return.setOnClickListener(this);
        iv_instruction_back.setOnClickListener(this);
    }

    /**
     * Created with no explicit looper, so it handles messages on the thread that constructs this
     * helper. The socket callback and the polling thread post here, so all view changes run on
     * that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case SWITCH_SUCCESS:
                    // The ON and OFF branches for the main switch keep
                    // GlobalVariable.obstacleIsOpen in step with the drone.
                    if (setFlyType == SWITCH_VISION_ON) {
                        GlobalVariable.obstacleIsOpen = true;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_MAIN);
                    } else if (setFlyType == SWITCH_VISION_OFF) {
                        GlobalVariable.obstacleIsOpen = false;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_MAIN);
                    } else if (setFlyType == SWITCH_VISION_RETURN_ON) {
                        GlobalVariable.obstacleReturnIsOpen = true;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_RETURN);
                    } else if (setFlyType == SWITCH_VISION_RETURN_OFF) {
                        GlobalVariable.obstacleReturnIsOpen = false;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_RETURN);
                    } else if (setFlyType == SWITCH_VISION_BACK_ON) {
                        GlobalVariable.obstacleBackIsOpen = true;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_BACK);
                    } else if (setFlyType == SWITCH_VISION_BACK_OFF) {
                        GlobalVariable.obstacleBackIsOpen = false;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_BACK);
                    }
                    break;
                case SWITCH_FAILED:
                    if (setFlyType == SWITCH_VISION_ON) {
                        // A failed request to turn the main switch on also resets
                        // GlobalVariable.algorithmType to NONE. Every other failure only reverts
                        // the view and shows a toast.
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        changeSwitchStateFailed(SwitchType.OBSTACLE_TYPE_MAIN);
                    } else if (setFlyType == SWITCH_VISION_OFF) {
                        changeSwitchStateFailed(SwitchType.OBSTACLE_TYPE_MAIN);
                    } else if (setFlyType == SWITCH_VISION_RETURN_ON) {
                        changeSwitchStateFailed(SwitchType.OBSTACLE_TYPE_RETURN);
                    } else if (setFlyType == SWITCH_VISION_RETURN_OFF) {
                        changeSwitchStateFailed(SwitchType.OBSTACLE_TYPE_RETURN);
                    } else if (setFlyType == SWITCH_VISION_BACK_ON) {
                        changeSwitchStateFailed(SwitchType.OBSTACLE_TYPE_BACK);
                    } else if (setFlyType == SWITCH_VISION_BACK_OFF) {
                        changeSwitchStateFailed(SwitchType.OBSTACLE_TYPE_BACK);
                    }
                    break;

                case SPORTMODEHADCHANGDE:
                    // Posted by the polling thread when the fly mode changes. The switches are
                    // rebuilt from AlgorithmMark and GlobalVariable, not from the pre_* fields.
                    RonLog2File.getSingle().saveData("AlgorithmMark.getSingleton().ObStacle:" + AlgorithmMark.getSingleton().ObStacle + ",GlobalVariable.DroneFlyMode:" + GlobalVariable.DroneFlyMode);
                    initSwitchBtn();
                    break;
            }
            return true;
        }
    });

    /**
     * Commits an accepted request: the requested value becomes the confirmed pre_* value and the
     * view is set to it. For example, an accepted RETURN_OFF sets
     * pre_switch_vision_obstacle_return and the return view to false.
     */
    private void changeSwitchStateSuccess(SwitchType type) {
        boolean flag;
        switch (type) {
            case OBSTACLE_TYPE_MAIN:
                pre_switch_vision_obstacle = switch_vision_obstacle;
                iv_switch_vision_obstacle.setSelected(pre_switch_vision_obstacle);
                // The main switch also updates the shared algorithm flag, so later calls to
                // initSwitchBtn see the new state.
                AlgorithmMark.getSingleton().ObStacle = pre_switch_vision_obstacle;
                // The radar-display switch follows the main switch. Turning the main switch off
                // unselects it and makes it unclickable, and turning it on selects it and makes it
                // clickable again.
                if (!switch_vision_obstacle) {
                    GlobalVariable.hadShowObstacle = false;
                    iv_switch_show_rocker.setSelected(false);
                    iv_switch_show_rocker.setClickable(false);
                } else {
                    GlobalVariable.hadShowObstacle = true;
                    iv_switch_show_rocker.setSelected(true);
                    iv_switch_show_rocker.setClickable(true);
                }
                break;
            case OBSTACLE_TYPE_RETURN:
                flag = switch_vision_obstacle_return;
                pre_switch_vision_obstacle_return = flag;
                iv_switch_vision_obstacle_return.setSelected(flag);
                break;
            case OBSTACLE_TYPE_BACK:
                flag = switch_vision_obstacle_back;
                pre_switch_vision_obstacle_back = flag;
                iv_switch_vision_obstacle_back.setSelected(flag);
                break;
        }
    }

    /**
     * Rolls back the click's immediate view change to the last confirmed value and shows a
     * setting-failed toast. The GlobalVariable flags are left as they were.
     */
    private void changeSwitchStateFailed(SwitchType type) {
        switch (type) {
            case OBSTACLE_TYPE_MAIN:
                iv_switch_vision_obstacle.setSelected(pre_switch_vision_obstacle);
                dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                break;
            case OBSTACLE_TYPE_RETURN:
                iv_switch_vision_obstacle_return.setSelected(pre_switch_vision_obstacle_return);
                dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                break;
            case OBSTACLE_TYPE_BACK:
                iv_switch_vision_obstacle_back.setSelected(pre_switch_vision_obstacle_back);
                dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                break;
        }
    }


    /**
     * Returns true only when the connection state is Conn_Sucess. No connection and more than one
     * connection each show their own toast, while any other state returns false without a message.
     */
    private boolean connStateToast() {
        boolean isState = false;
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                isState = false;
                break;

            case Conn_MoreOne:
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                isState = false;
                break;

            case Conn_Sucess:
                isState = true;
                break;

            default:
                isState = false;
                break;
        }
        return isState;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_switch_vision_obstacle:
                if (!connStateToast())
                    return;
                // In fly mode 0 the main switch cannot be changed at all, and the sport-mode toast
                // is shown instead.
                if (GlobalVariable.DroneFlyMode == 0) {
                    dialogUtils.Toast(activity.getString(R.string.Label_SportModel_obstaticIsOff));
                    return;
                }
                // Turning the main switch off needs confirmation in a two-button dialog, while
                // turning it on is sent at once.
                if (iv_switch_vision_obstacle.isSelected()) {
                    dialogUtils.createDialogWith2Btn(activity.getString(R.string.close_vision_title)
                            , activity.getString(R.string.close_vision_content)
                            , activity.getString(R.string.Label_cancel)
                            , activity.getString(R.string.Label_Sure)
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.dialog_btn_cancel:
                                            dialogUtils.cancelDailog();
                                            break;

                                        case R.id.dialog_btn_sure:
                                            // The view is flipped before the reply arrives, and
                                            // the handler then confirms or reverts it. The return
                                            // and back views are cleared in the same step.
                                            switchVisionObstacle(false, SwitchType.OBSTACLE_TYPE_MAIN);
                                            switch_vision_obstacle = false;
                                            iv_switch_vision_obstacle.setSelected(false);
                                            iv_switch_vision_obstacle_return.setSelected(false);
                                            iv_switch_vision_obstacle_back.setSelected(false);
                                            dialogUtils.cancelDailog();
                                            break;
                                    }
                                }
                            });

                } else {
                    // Turning the main switch on also unselects return and back, so those two must
                    // be switched on separately afterwards.
                    switchVisionObstacle(true, SwitchType.OBSTACLE_TYPE_MAIN);
                    switch_vision_obstacle = true;
                    iv_switch_vision_obstacle.setSelected(true);
                    iv_switch_vision_obstacle_return.setSelected(false);
                    iv_switch_vision_obstacle_back.setSelected(false);

                    // The radar-display preference is saved as on right away, before the drone
                    // replies.
                    SPUtils.put(activity, ISSHOWROCKER, true);
                }
                break;
            case R.id.iv_switch_vision_obstacle_return:
                if (!connStateToast())
                    return;
                // The return and back switches require the main view to be selected. That view
                // already shows a pending main request, so this check passes before the drone has
                // confirmed it.
                if (!iv_switch_vision_obstacle.isSelected()) {
                    dialogUtils.Toast(activity.getString(R.string.open_vision_first_tips));
                    return;
                }
                if (iv_switch_vision_obstacle_return.isSelected()) {
                    switchVisionObstacle(false, SwitchType.OBSTACLE_TYPE_RETURN);
                    switch_vision_obstacle_return = false;
                    iv_switch_vision_obstacle_return.setSelected(false);

                } else {
                    switchVisionObstacle(true, SwitchType.OBSTACLE_TYPE_RETURN);
                    switch_vision_obstacle_return = true;
                    iv_switch_vision_obstacle_return.setSelected(true);

                }
                break;
            case R.id.iv_switch_vision_obstacle_back:
                if (!connStateToast())
                    return;
                if (!iv_switch_vision_obstacle.isSelected()) {
                    dialogUtils.Toast(activity.getString(R.string.open_vision_first_tips));
                    return;
                }
                if (iv_switch_vision_obstacle_back.isSelected()) {
                    switchVisionObstacle(false, SwitchType.OBSTACLE_TYPE_BACK);
                    switch_vision_obstacle_back = false;
                    iv_switch_vision_obstacle_back.setSelected(false);

                } else {
                    switchVisionObstacle(true, SwitchType.OBSTACLE_TYPE_BACK);
                    switch_vision_obstacle_back = true;
                    iv_switch_vision_obstacle_back.setSelected(true);

                }

                break;

            // The radar display is a local setting only. Nothing is sent to the drone, so success
            // is shown at once and the value is stored in both GlobalVariable and the preference.
            case R.id.iv_switch_show_rocker:
                if (!connStateToast())
                    return;
                if (!iv_switch_vision_obstacle.isSelected()) {
                    dialogUtils.Toast(activity.getString(R.string.open_vision_first_tips));
                    return;
                }
                if (iv_switch_show_rocker.isSelected()) {
                    GlobalVariable.hadShowObstacle = false;
                    iv_switch_show_rocker.setSelected(false);
                    SPUtils.put(activity, ISSHOWROCKER, false);
                } else {
                    GlobalVariable.hadShowObstacle = true;
                    iv_switch_show_rocker.setSelected(true);
                    SPUtils.put(activity, ISSHOWROCKER, true);
                }
                dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                break;
            case R.id.iv_instruction:
                // Toggles only its own selected state and has no text to show or hide.
                if (iv_instruction.isSelected()) {
                    iv_instruction.setSelected(false);
                } else {
                    iv_instruction.setSelected(true);
                }
                break;
            case R.id.iv_instruction_rocker:
                // Each remaining instruction icon shows its help text when selected and hides it
                // when unselected.
                if (iv_instruction_rocker.isSelected()) {
                    iv_instruction_rocker.setSelected(false);
                    tv_rocker_instrution.setVisibility(View.GONE);
                } else {
                    iv_instruction_rocker.setSelected(true);
                    tv_rocker_instrution.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_instruction_return:
                if (iv_instruction_return.isSelected()) {
                    iv_instruction_return.setSelected(false);
                    tv_return_instruction.setVisibility(View.GONE);
                } else {
                    iv_instruction_return.setSelected(true);
                    tv_return_instruction.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_instruction_back:
                if (iv_instruction_back.isSelected()) {
                    iv_instruction_back.setSelected(false);
                    tv_back_instruction.setVisibility(View.GONE);
                } else {
                    iv_instruction_back.setSelected(true);
                    tv_back_instruction.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    /**
     * Switch vision obstacle.
     *
     * @param isOpen the is open
     * @param type   the type
     */
    public void switchVisionObstacle(boolean isOpen, SwitchType type) {
        switch (type) {
            case OBSTACLE_TYPE_MAIN:
                // setFlyType is set before sending, so the reply handler knows what was asked. For
                // example, (false, OBSTACLE_TYPE_RETURN) gives SWITCH_VISION_RETURN_OFF (4), and
                // success then clears GlobalVariable.obstacleReturnIsOpen.
                setFlyType = isOpen ? SWITCH_VISION_ON : SWITCH_VISION_OFF;
                break;
            case OBSTACLE_TYPE_RETURN:
                setFlyType = isOpen ? SWITCH_VISION_RETURN_ON : SWITCH_VISION_RETURN_OFF;
                break;
            case OBSTACLE_TYPE_BACK:
                setFlyType = isOpen ? SWITCH_VISION_BACK_ON : SWITCH_VISION_BACK_OFF;
                break;
        }

        // The reply arrives through visionCallback, which only posts to handler. The
        // switch_vision_* field assigned by the click after this call is read when the posted
        // message is handled.
        GduApplication.getSingleApp().gduCommunication.obstacleALG(isOpen, type, visionCallback);
    }


    // Shared socket callback for the obstacle switches: codes 0-5 succeed, all others fail
    private SocketCallBack visionCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame data) {
            if (data != null) {
                Log.e("zhaijiang", "obstacleALG code-->" + data.frame_content[0]);
            }
            // The handler is null after onDestory, so replies that arrive later are dropped.
            if (handler != null) {
                switch (code) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        handler.sendEmptyMessage(SWITCH_SUCCESS);
                        break;
                    case 6:
                    case 7:
                    case 8:
                        handler.sendEmptyMessage(SWITCH_FAILED);
                        break;
                    default:
                        handler.sendEmptyMessage(SWITCH_FAILED);
                }
            }
        }
    };

    /**
     * On destory.
     */
    public void onDestory() {
        // Nulling the handler stops callbacks and the poller from posting. Interrupting the thread
        // wakes it from its sleep so it returns at once, instead of waiting for the next isTrue
        // check.
        if (handler != null) {
            handler = null;
        }
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;
        isTrue = false;
        EventBus.getDefault().unregister(this);
    }


    /**
     * Fly mode seen at the last poll, plus the flag and the thread that keep the poll loop
     * running.
     */
    private byte lastSportMode;
    private boolean isTrue;
    private Thread thread;
    // Polls the drone fly mode once a second and refreshes the switches when it changes
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (isTrue) {
                try {
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt, as sent by onDestory, ends the loop at once.
                    return;
                }
                if (lastSportMode != GlobalVariable.DroneFlyMode) {
                    // Copied to a local first, because onDestory may null the field between the
                    // check and the send.
                    Handler h = handler;
                    if (h != null) {
                        h.sendEmptyMessage(SPORTMODEHADCHANGDE);
                    }
                    // Updated even when no handler exists, so one change is reported only once.
                    lastSportMode = GlobalVariable.DroneFlyMode;
                }
            }
        }
    };

    /**
     * The body is empty, so connection events delivered through the registration in the
     * constructor change nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState event) {
    }

}
