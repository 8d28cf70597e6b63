/*
 * Shows how far the drone is from an obstacle. It uses a label, a 3x3 grid of images and warning
 * sounds. Frames arriving through detectionListener are posted to handler as message 0. The
 * handler reads the distance and passes it to changeDistenceBarrier, which picks a green, yellow
 * or red band from the fixed thresholds. controlBarrier sends the on/off command, and only its
 * reply changes GlobalVariable.obstacleIsOpen and hadShowObstacle through handler message 1. The
 * constructor registers with EventBus and onDestroy unregisters and saves the grid preference, so
 * the two calls must be paired around the helper's life.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnServer;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;

public class ObstacleHelper {

    private View imgContent;
    private ImageView iv_vision;
    private View ll_showDistence;
    private Activity context;
    private int receiveDataNum = 0;
    private ImageView iv_top_left;
    private ImageView iv_top_middle;
    private ImageView iv_top_right;
    private ImageView iv_middle_left;
    private ImageView iv_middle_middle;
    private ImageView iv_middle_right;
    private ImageView iv_bottom_left;
    private ImageView iv_bottom_middle;
    private ImageView iv_bottom_right;
    /**
     * Distances at or below this value count as high danger and use the red sound.
     */
    private final float REDWARNNUM = 2f;
    /**
     * Distances in the range above REDWARNNUM and up to and including this value use the yellow
     * sound and yellow text.
     */
    private final float YELLOWWARNNUM = 3.5f;
    /**
     * This is overwritten in the constructor with 13 when UavStaticVar.isOpenTextEnvironment is
     * set and with 8 otherwise, so the initial value here is never what a reading is compared
     * against.
     */
    private float GREENWARNNUM = 8f;
    /**
     * The value -1 means no reading yet. changeDistenceBarrier hides the panel for -1 and 0, and
     * onDestroy resets to -1, so onResume never redraws a stale distance from an earlier session.
     */
    private float lastDistenceBarrier = -1;
    private TextView tv_showBarrier;

    /**
     * imgContent must contain the nine grid image ids and ll_showDistence must contain
     * tv_showBarrier, otherwise the casts give null views. The panel starts hidden and the vision
     * button unselected until a reply or a distance arrives.
     */
    public ObstacleHelper(View imgContent, View ll_showDistence, ImageView iv_vision, Activity context) {
        this.imgContent = imgContent;
        this.context = context;
        this.iv_vision = iv_vision;
        EventBus.getDefault().register(this);
        iv_top_left = (ImageView) imgContent.findViewById(R.id.iv_top_left);
        iv_top_middle = (ImageView) imgContent.findViewById(R.id.iv_top_middle);
        iv_top_right = (ImageView) imgContent.findViewById(R.id.iv_top_right);
        iv_middle_left = (ImageView) imgContent.findViewById(R.id.iv_middle_left);
        iv_middle_middle = (ImageView) imgContent.findViewById(R.id.iv_middle_middle);
        iv_middle_right = (ImageView) imgContent.findViewById(R.id.iv_middle_right);
        iv_bottom_left = (ImageView) imgContent.findViewById(R.id.iv_bottom_left);
        iv_bottom_middle = (ImageView) imgContent.findViewById(R.id.iv_bottom_middle);
        iv_bottom_right = (ImageView) imgContent.findViewById(R.id.iv_bottom_right);

        this.ll_showDistence = ll_showDistence;
        this.ll_showDistence.setVisibility(View.GONE);
        this.iv_vision.setSelected(false);
        tv_showBarrier = (TextView) ll_showDistence.findViewById(R.id.tv_showBarrier);
        // When gduCommunication is null no cycle callback is added, so no distance frames ever
        // reach the handler for this instance.
        if (GduApplication.getSingleApp().gduCommunication != null) {
            GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 55, detectionListener);
        }
        // Restores the grid preference that onDestroy writes under the same key.
        GlobalVariable.hadShowObstacle = SPUtils.getBoolean(context, "SHOWOBSTACLEVIEW");
        if (UavStaticVar.isOpenTextEnvironment) {
            GREENWARNNUM = 13f;
        } else {
            GREENWARNNUM = 8f;
        }
    }


    //接收障碍物距离数据
    private SocketCallBack detectionListener = new SocketCallBack() {

        @Override
        public void callBack(byte backNO, GduFrame frame) {
            //监听到障碍物距离
            if (handler != null) {
                handler.obtainMessage(0, frame).sendToTarget();
            }
            // A frame whose first content byte is 5 is still sent as a distance message first, and
            // then also queues message 4, so the weak-light toast follows the distance update in
            // order.
            if (frame.frame_content[0] == 5) {
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                }
            }
        }
    };

    public void onResume() {
        RonLog.LogE("onResume__obstacle:" + GlobalVariable.hadShowObstacle);
        // The grid is always hidden here. It only reappears when changeDistenceBarrier lands in a
        // warning band with hadShowObstacle set.
        imgContent.setVisibility(View.GONE);
        // When the grid is enabled and the link is reported as connected, the last known
        // distance is shown again. In every other case the display is cleared.
        if (GlobalVariable.hadShowObstacle && (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess)) {
            changeDistenceBarrier(lastDistenceBarrier);
        } else {
            clearShowAbstacle();
        }
    }

    public void onPause() {
    }

    /**
     * This pattern keeps at least one integer digit and exactly one decimal place. For example,
     * 0.25 prints as "0.2", since DecimalFormat rounds half-even by default.
     */
    private DecimalFormat df = new DecimalFormat("######0.0");

    /**
     * 控制避障
     */
    public void controlBarrier(final boolean state) {
        // The global flags are not changed here. Each reply callback ignores the frame content and
        // posts message 1, with arg1 set to 1 for open or 2 for close and arg2 always 1, so the
        // state only flips once the drone answers.
        if (state) {
            RonLog.LogE("开始视觉避障");
            GduApplication.getSingleApp().gduCommunication.obstacleALG(state,
                    new SocketCallBack() {
                        @Override
                        public void callBack(byte backNO,
                                             final GduFrame frame) {
                            if (handler != null) {
                                handler.obtainMessage(1, 1, 1).sendToTarget();
                            }
                        }
                    });
        } else {
            GduApplication.getSingleApp().gduCommunication.obstacleALG(state,
                    new SocketCallBack() {
                        @Override
                        public void callBack(byte backNO,
                                             final GduFrame frame) {
                            if (handler != null) {
                                handler.obtainMessage(1, 2, 1).sendToTarget();
                            }
                        }
                    });
        }
    }


    /**
     * The saved value is whatever hadShowObstacle holds now, so a close reply received earlier
     * (which sets it false) is what the next constructor reads back.
     */
    public void onDestroy() {
        lastDistenceBarrier = -1;
        SPUtils.put(context, "SHOWOBSTACLEVIEW", GlobalVariable.hadShowObstacle);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 清除界面显示的障碍物
     */
    public void clearShowAbstacle() {
        RonLog.LogE("clearShowAbstacle");
        // Routing through message 3 lets callers on any thread clear the display. The actual view
        // changes happen later on the handler's thread, not before this method returns.
        handler.sendEmptyMessage(3);
    }

    /**
     * 关闭障碍物警告
     */
    private void stopObstacleMusic() {
        //关闭红色避障警告
        if (GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay != -1) {
            GduApplication.getSingleApp().getWifiConnServer().stopCurrentSoundPool(GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay);
            GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay = -1;
        }
        //关闭黄色避障警告
        if (GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay != -1) {
            GduApplication.getSingleApp().getWifiConnServer().stopCurrentSoundPool(GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay);
            GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay = -1;
        }
    }

    /**
     * 检测避障显示数据变化
     */
    private void changeDistenceBarrier(float value) {
        // While obstacle detection is off, readings change nothing on screen, not even hiding the
        // panel.
        if (!GlobalVariable.obstacleIsOpen) return;
        // Sounds only start in fly states 0 and 4 further down. In any other state every playing
        // warning is stopped first, so a band change cannot leave one running.
        if (GlobalVariable.droneFlyState != 0 && GlobalVariable.droneFlyState != 4) {
            stopObstacleMusic();
        }
        //没有值传递或者 未收到数据
        if (value == -1 || value == 0) {
            ll_showDistence.setVisibility(View.GONE);
            return;
        }
        //判断是否显示障碍物显示框界面
        if (ll_showDistence.getVisibility() != View.VISIBLE) {
            iv_vision.setSelected(true);
            //显示障碍物检测的界面
            ll_showDistence.setVisibility(View.VISIBLE);
        }
        //没有障碍物
        if (value > GREENWARNNUM) {
            tv_showBarrier.setText(R.string.Label_ObstacleSafe);
            tv_showBarrier.setTextColor(context.getResources().getColor(R.color.obstacle_green));
            imgContent.setVisibility(View.GONE);
            stopObstacleMusic();
        } else if (value > YELLOWWARNNUM) {
            if (GlobalVariable.hadShowObstacle) {
                // While UavStaticVar.isSwitchMap is set, the grid stays hidden even in warning
                // bands. The tint changes still apply, so the colours are correct when it is shown
                // again.
                imgContent.setVisibility(UavStaticVar.isSwitchMap ? View.GONE : View.VISIBLE);
                YhLog.LogE("vsi=" + imgContent.getVisibility());
                // Near-safe pattern: the top row is tinted green and the other six cells are given
                // the transparent colour.
                iv_top_left.setColorFilter(context.getResources().getColor(R.color.pf_color_7bff53));
                iv_top_middle.setColorFilter(context.getResources().getColor(R.color.pf_color_7bff53));
                iv_top_right.setColorFilter(context.getResources().getColor(R.color.pf_color_7bff53));
                iv_middle_left.setColorFilter(context.getResources().getColor(R.color.pf_color_00000000));
                iv_middle_middle.setColorFilter(context.getResources().getColor(R.color.pf_color_00000000));
                iv_middle_right.setColorFilter(context.getResources().getColor(R.color.pf_color_00000000));
                iv_bottom_left.setColorFilter(context.getResources().getColor(R.color.pf_color_00000000));
                iv_bottom_middle.setColorFilter(context.getResources().getColor(R.color.pf_color_00000000));
                iv_bottom_right.setColorFilter(context.getResources().getColor(R.color.pf_color_00000000));
            }
            tv_showBarrier.setTextColor(context.getResources().getColor(R.color.obstacle_green));
            stopObstacleMusic();

        } else if (value > REDWARNNUM) {
            if (GlobalVariable.hadShowObstacle) {
                imgContent.setVisibility(UavStaticVar.isSwitchMap ? View.GONE : View.VISIBLE);
                // In this band the rows go translucent green, translucent yellow and solid red
                // from top to bottom.
                iv_top_left.setColorFilter(context.getResources().getColor(R.color.pf_color_807bff53));
                iv_top_middle.setColorFilter(context.getResources().getColor(R.color.pf_color_807bff53));
                iv_top_right.setColorFilter(context.getResources().getColor(R.color.pf_color_807bff53));
                iv_middle_left.setColorFilter(context.getResources().getColor(R.color.pf_color_80ffcc53));
                iv_middle_middle.setColorFilter(context.getResources().getColor(R.color.pf_color_80ffcc53));
                iv_middle_right.setColorFilter(context.getResources().getColor(R.color.pf_color_80ffcc53));
                iv_bottom_left.setColorFilter(context.getResources().getColor(R.color.pf_color_ff5353));
                iv_bottom_middle.setColorFilter(context.getResources().getColor(R.color.pf_color_ff5353));
                iv_bottom_right.setColorFilter(context.getResources().getColor(R.color.pf_color_ff5353));
            }
            //关闭显示红色警告
            if (GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay == -1) {
                if (GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay != -1) {
                    GduApplication.getSingleApp().getWifiConnServer().stopCurrentSoundPool(GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay);
                    GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay = -1;
                }
                if (GlobalVariable.droneFlyState == 0 || GlobalVariable.droneFlyState == 4) {
                    GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.YELLOW_AVOIDING_OBSTACLES_WARN);
                }
            }
            tv_showBarrier.setTextColor(context.getResources().getColor(R.color.obstacle_yellow));
        } else {
            //显示高危
            if (GlobalVariable.hadShowObstacle) {
                imgContent.setVisibility(UavStaticVar.isSwitchMap ? View.GONE : View.VISIBLE);
                // In the closest band the top row is cleared, the middle row is solid yellow and
                // the bottom row translucent red.
                iv_top_left.setColorFilter(context.getResources().getColor(R.color.pf_color_00000000));
                iv_top_middle.setColorFilter(context.getResources().getColor(R.color.pf_color_00000000));
                iv_top_right.setColorFilter(context.getResources().getColor(R.color.pf_color_00000000));
                iv_middle_left.setColorFilter(context.getResources().getColor(R.color.pf_color_ffcc53));
                iv_middle_middle.setColorFilter(context.getResources().getColor(R.color.pf_color_ffcc53));
                iv_middle_right.setColorFilter(context.getResources().getColor(R.color.pf_color_ffcc53));
                iv_bottom_left.setColorFilter(context.getResources().getColor(R.color.pf_color_80ff5353));
                iv_bottom_middle.setColorFilter(context.getResources().getColor(R.color.pf_color_80ff5353));
                iv_bottom_right.setColorFilter(context.getResources().getColor(R.color.pf_color_80ff5353));
            }
            tv_showBarrier.setTextColor(context.getResources().getColor(R.color.obstacle_red));
            // This mirrors the yellow case: red starts only if not already recorded, after
            // stopping any yellow stream, and only in fly states 0 and 4.
            if (GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay == -1) {
                if (GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay != -1) {
                    GduApplication.getSingleApp().getWifiConnServer().stopCurrentSoundPool(GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay);
                    GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay = -1;
                }
                if (GlobalVariable.droneFlyState == 0 || GlobalVariable.droneFlyState == 4) {
                    GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.RED_AVOIDING_OBSTACLES_WARN);
                }
            }
        }
        // Every band that reaches this line replaces the label text with the value formatted
        // through df.
        tv_showBarrier.setText(RonStringUtils.disValue2String(df, value, false));
    }

    /* 根据连接状态更新视觉避障按钮的选中状态 */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EventConnState eventConnState) {  //监听连接状态改变
        //判断无人机连接断开
        switch (GlobalVariable.connStateEnum) {
            case Conn_None://没连接
                iv_vision.setSelected(false);
                break;
            case Conn_Sucess:
                // When connected, the button follows obstacleIsOpen, which only a successful open
                // reply in handler case 1 sets true.
                if (!GlobalVariable.obstacleIsOpen) {
                    iv_vision.setSelected(false);
                } else {
                    iv_vision.setSelected(true);
                }
                break;
            case Conn_MoreOne:
                iv_vision.setSelected(false);
                break;
        }
    }

    /**
     * Message codes: 0 carries a distance frame in obj, 1 carries a command reply in arg1 and
     * arg2, 3 clears the display, and 4 shows the weak-light toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //更新障碍物
                    GduFrame frameDistanceBarri = (GduFrame) msg.obj;
                    // Two bytes starting at index 9 of the frame content form a signed short,
                    // which is divided by 100. For example, a raw value of 350 gives 3.5, which is
                    // in the yellow-sound band. A raw value of -100 gives -1 and hides the panel,
                    // while other negative results fall through to the red band.
                    short distancdBarrierNum = ByteUtilsLowBefore.byte2short(frameDistanceBarri.frame_content, 9);
                    // The value is kept so that onResume can redraw the last distance without
                    // waiting for a new frame.
                    lastDistenceBarrier = distancdBarrierNum * 1.0f / 100;
                    //改变避障距离
                    changeDistenceBarrier(lastDistenceBarrier);
                    break;
                case 1:
                    switch (msg.arg1) {
                        case 1:   //打开避障
                            if (msg.arg2 == 1) {
                                // Once this flag is set, changeDistenceBarrier starts acting on
                                // readings.
                                GlobalVariable.obstacleIsOpen = true;
                                iv_vision.setSelected(true);
                                ll_showDistence.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:    //关闭避障
                            if (msg.arg2 == 1) {
                                // Clearing hadShowObstacle also means the grid stays hidden after
                                // a restart, because onDestroy saves this value.
                                GlobalVariable.hadShowObstacle = false;
                                GlobalVariable.obstacleIsOpen = false;
                                clearShowAbstacle();
                            }
                            break;
                    }
                    break;
                case 3:
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                        iv_vision.setSelected(false);
                    } else {
                        iv_vision.setSelected(true);
                    }
                    // Both the grid and the distance panel are hidden and all warnings are stopped
                    // together, so no sound keeps playing after the display is cleared.
                    imgContent.setVisibility(View.GONE);
                    ll_showDistence.setVisibility(View.GONE);

                    //关闭显示障碍物告警
                    stopObstacleMusic();
                    break;
                case 4:
                    //提示视觉灯光太弱
                    GduApplication.getSingleApp().show(context.getString(R.string.vision_light_weak));
                    break;
            }
        }
    };
}
