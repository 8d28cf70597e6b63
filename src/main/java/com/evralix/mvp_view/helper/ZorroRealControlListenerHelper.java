/*
 * Links the live flight-control screen to the drone link and splits into three cooperating parts.
 * The outer helper starts a worker thread that every two seconds refreshes an 18-entry warning
 * table from GlobalVariable flags and from its own self-check fields. It picks the next active
 * warning in rotation, plays a one-shot alert sound, and posts to a main-looper handler that
 * recolours the title bar. updateCheckSelfState decodes the self-check bitfield into those fields.
 * The nested OnUnLockListener drives slide-to-unlock, and OnCheckedChangeListener drives photo and
 * video switching, capture commands and the socket callbacks that report camera state, funnelling
 * all UI work through its own handler and the shared ZorroRealControlActivity.tag.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.AlgorithmMark.AlgorithmType;
import com.evralix.beans.WarnBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.server.WifiConnServer;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.util.UpDateHandler;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.util.logs.YhLog2File;
import com.evralix.views.RonToast;
import com.evralix.views.RoundProgressBarButton;
import com.evralix.views.SwitchButtonView;
import com.evralix.views.ZorroVertialSeekBar;
import com.evralix.views.ZorrorSlideUnLockView;
import com.evralix.views.camera.CameraSettingView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Hashtable;

/**
 * One instance serves one title bar. The constructor builds the warning table and starts the
 * polling thread, and onDestory must be called to let that thread end. The two static nested
 * classes do not touch the outer instance; they share with it only GlobalVariable and the static
 * fields declared here.
 */
public class ZorroRealControlListenerHelper {
    //云台俯仰控制，进度映射为云台控制值
    public static ZorroVertialSeekBar.OnZorroSeekBarChangeListener onZorroSeekBarChangeListener = new ZorroVertialSeekBar.OnZorroSeekBarChangeListener() {
        @Override
        public void onProgressChange(int progress) {
            // Maps slider progress linearly onto the pitch control value, with 128 at progress 0.
            // Progress 50 gives 128 - 64 = 64, progress 100 gives 0, and progress -100 gives 256,
            // which the next line caps at 255 so that the byte cast below does not wrap.
            int value = (int) (progress * -1 * 1.28F + 128.0F);
            int holderValue = value > 255 ? 255 : value;
            // The first and third arguments are sent as -128 on every call, so dragging the slider
            // changes only the middle value. Casting 255 to byte yields -1, because Java bytes are
            // signed; the receiving side must read the value as unsigned.
            GduApplication.getSingleApp().gduCommunication.beginControlHolder((byte) -128, (byte) holderValue, (byte) -128);
        }

        @Override
        public void cancel() {
            // When the slider reports cancel, holder control stops, so a drag that ends leaves no
            // control value being sent.
            GduApplication.getSingleApp().gduCommunication.stopControlHolder();
        }
    };

    /**
     * Self-check results written by updateCheckSelfState and copied by the polling thread into
     * table entries 8 to 16 on each cycle. magneticAbnormal is public, so code outside this class
     * can also set entry 8.
     */
    private boolean lightStreamAbnormal;
    private boolean ultrasonicAbnormal;
    private boolean eyesAbnormal;
    private boolean cloundAbnormal;
    private boolean batteryAbnormal;

    public  boolean magneticAbnormal;
    private boolean glassAbnormal;
    private boolean gpsAbnormal;
    private boolean IMUAbnormal;

    /**
     * Id of the warning shown last, or -1 when none is shown. The rotation search starts at
     * currentIndex + 1, so a value of -1 makes the next search begin at entry 0.
     */
    private byte currentIndex=-1;
    /**
     * Maps warnId to its WarnBean. The polling thread dereferences entries 0 to 17 without null
     * checks, so every id in that range must be put by init before the thread starts.
     */
    private Hashtable<Byte,WarnBean> warnTable;

    /**
     * Message codes for the title-bar handler. WHAT_HADWARN is a byte but still matches the int
     * switch labels; all three values must stay distinct.
     */
    public final int WHAT_HADERR = 0;
    public final byte WHAT_HADWARN = 2;
    public final int WHAT_NOERR = 1;

    private Runnable runnable;

    /**
     * Loop condition for the polling thread. It is set true before the thread starts and cleared
     * by onDestory.
     */
    private boolean isRun;
    private Context context;
    private TextView tv_title;
    private View mainHead;
    private Thread thread;

    /**
     * Sound code most recently passed to playSound.
     */
    private byte mSoundType;
    /**
     * Last value of each warning's flag as seen by judgeIsPlay. An alert sound plays only on a
     * change from false to true, and these fields store the "before" half of that edge. clearWarn
     * and updateCheckSelfState reset them to false.
     */
    private boolean preIsShowInspection;
    private boolean preIsShowAircraft;
    private boolean preIsShowRemoteControl;
    private boolean preIsShowGPS;
    private int preHolderIsErr;
    private boolean preHadNearWarnZone;
    private boolean preHadInNoFly;
    /**
     * Ten-second cooldown flags, one per audible warning. Each is set when its sound plays and
     * cleared by a runnable posted ten seconds later on the main looper, so a flag that flickers
     * cannot replay its sound faster than that.
     */
    private boolean checkSelf;
    private boolean dronePowerLow;
    private boolean RcPowerLow;
    private boolean gps;
    private boolean clound;
    private boolean nearNoFly;
    private boolean inNoFly;
    private boolean preEnvironment;
    private boolean isEnvironmrnt;
    /**
     * Builds the table, then starts the thread. init must run first because the runnable reads
     * warnTable.size() as soon as the thread runs. The constructor also clears
     * GlobalVariable.isRecording, so any earlier recording state is dropped whenever the screen is
     * rebuilt.
     */
    public ZorroRealControlListenerHelper(Context context, final TextView tv_title, View mainHead){
        GlobalVariable.isRecording = false;
        this.context = context;
        this.tv_title = tv_title;
        this.mainHead = mainHead;
        isRun = true;
        //初始化
        init(context);

        // Polling body, run once every two seconds. It copies flags into the table, finds one
        // active warning, optionally plays its sound, and posts the outcome to the main-looper
        // handler. All view updates happen in that handler, not on this thread.
        runnable = new Runnable() {
            @Override
            public void run() {

                // Taken once, so warnings added to the table after start are not scanned. With
                // init's 18 entries this is 18, and ids 0 to 17 are visited by index.
                byte length = (byte) warnTable.size();
                //接近禁飞区或GPS状态时显示黄色警告
                boolean isSpecialNoFly=false;
                while (isRun) {
                    boolean state = false;
                    // Table flags are refreshed only while connected. When the connection is lost,
                    // state stays false, so the title falls back to the no-error branch, which
                    // shows the connection text instead of stale warnings.
                    if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess){
                        warnTable.get((byte)0).isErr = GlobalVariable.isShowInspection;
                        warnTable.get((byte)1).isErr = GlobalVariable.isShowAircraft;
                        warnTable.get((byte)2).isErr = GlobalVariable.isShowRemoteControl;
                        warnTable.get((byte)3).isErr = GlobalVariable.isShowGPS;
                        // A holder error (HolderIsErr == 1) counts only while droneFlyState is 1.
                        // In any other flight state entry 4 is forced false, even if the global
                        // still reports the error.
                        if(GlobalVariable.droneFlyState==1){
                            warnTable.get((byte) 4).isErr=GlobalVariable.HolderIsErr == 1;
                        }else{
                            warnTable.get((byte) 4).isErr=false;
                        }
                        warnTable.get((byte)5).isErr = GlobalVariable.HadNearWarnZone;
                        warnTable.get((byte)6).isErr = GlobalVariable.HadInNoFly;
                        warnTable.get((byte)7).isErr = GlobalVariable.isEnvironmentAbnormal;

                        // These entries come from the private self-check fields, not from
                        // GlobalVariable. They change only when updateCheckSelfState is called,
                        // or, for entry 8, when the public field is set directly.
                        warnTable.get((byte)8).isErr = magneticAbnormal;
                        warnTable.get((byte)9).isErr = glassAbnormal;
                        warnTable.get((byte)10).isErr = gpsAbnormal;
                        warnTable.get((byte)11).isErr = IMUAbnormal;
                        warnTable.get((byte)12).isErr = lightStreamAbnormal;
                        warnTable.get((byte)13).isErr = ultrasonicAbnormal;
                        warnTable.get((byte)14).isErr = eyesAbnormal;
                        warnTable.get((byte)15).isErr = cloundAbnormal;
                        warnTable.get((byte)16).isErr = batteryAbnormal;

                        // Entry 17 fires when arlink_grdAEnergy drops below 20. For example, a
                        // reading of 19 shows that warning and a reading of 20 does not.
                        warnTable.get((byte)17).isErr = GlobalVariable.arlink_grdAEnergy < 20;
                        //从上次显示的下一项开始查找异常项
                        for (byte i = 0; i <length; i++) {
                            // Round-robin search that starts just after the warning shown last, so
                            // several active warnings take turns on the title bar, one per
                            // two-second cycle. With length 18 and currentIndex 17, i = 0 gives (1
                            // + 0 + 17) % 18 = 0, wrapping back to the first entry.
                            byte temp=(byte)((1 + i + currentIndex) % length);
                            if(warnTable.get(temp).isErr) {
                                currentIndex = temp;
                                state = true;
                                break;
                            }
                        }
                        RonLog.LogE("有异常项目:==============="+state);
                        // && binds tighter than ||, so this reads currentIndex == 5 ||
                        // (currentIndex == 3 && satellite_drone > 8). The first case is the
                        // near-zone warning. The second is the GPS warning while the drone reports
                        // more than 8 satellites.
                        isSpecialNoFly=currentIndex==5||currentIndex==3&&GlobalVariable.satellite_drone>8;
                        if(isSpecialNoFly){
                            // Requests the yellow header. It is posted before the WHAT_HADERR or
                            // WHAT_NOERR message below, so on the looper the yellow background is
                            // applied first and then left as is by the arg1 check in the handler.
                            handler.obtainMessage(WHAT_HADWARN).sendToTarget();
                        }

                    }else{
                        state = false;
                    }

                    // When an active warning was found, its sound check runs first. The title
                    // message then carries the warning text in obj, and arg1 = 1 marks the yellow
                    // special case so that the handler skips painting the header red.
                    if(state){
                        //播放声音
                        judgeIsPlay(warnTable.get(currentIndex).warnId);
                        handler.obtainMessage(WHAT_HADERR,isSpecialNoFly?1:0,0, warnTable.get(currentIndex).warnStr).sendToTarget();

                    }else{
                        // With no active warning the rotation restarts, so the next search begins
                        // at entry 0.
                        currentIndex = -1;
                        handler.obtainMessage(WHAT_NOERR,isSpecialNoFly?1:0,0).sendToTarget();
                    }
                    // Two-second cadence between cycles. onDestory interrupts this sleep, and the
                    // exception is caught here, so the loop then re-reads isRun and exits without
                    // waiting for the sleep to finish.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread = new Thread(runnable);
        thread.start();

    }

    /**
     * Resets every warning global and matching "previous" field to its idle value, so warnings
     * that appear again count as new rising edges and can replay their sounds. It also turns the
     * obstacle-avoidance flags off.
     */
    public void clearWarn(){
        //还原值初始状态
        GlobalVariable.isShowAircraft=false;
        GlobalVariable.isShowGPS=false;
        GlobalVariable.isShowRemoteControl=false;
        GlobalVariable.isShowMemeryIsFull=false;
        GlobalVariable.isEnvironmentAbnormal = false;
        GlobalVariable.HolderIsErr = 0;
        GlobalVariable.HadInNoFly = false;
        GlobalVariable.HadNearWarnZone = false;

        GlobalVariable.isShowInspection=false;
        GlobalVariable.isEnvironmentAbnormal=false;
        preIsShowAircraft =false;
        preIsShowGPS =false;
        preIsShowRemoteControl =false;
        preEnvironment =false;

        preHolderIsErr = 0;
        preHadInNoFly =false;
        preHadNearWarnZone =false;

        preIsShowInspection=false;
        preEnvironment =false;
        // The obstacle state is cleared in both AlgorithmMark and GlobalVariable so that readers
        // of either source see it as off.
        AlgorithmMark.getSingleton().ObStacle = false;
        GlobalVariable.obstacleIsOpen = false;
    }

    /**
     * Stops the polling thread. Clearing isRun ends the loop, and interrupting the thread cuts the
     * current two-second sleep short. Messages the thread already posted may still reach the
     * handler afterwards.
     */
    public void onDestory(){

        isRun = false;
        thread.interrupt();
    }

    /**
     * Plays an alert for the warning shown on this cycle, only on a false-to-true edge of its flag
     * and only when that warning's cooldown is not active. Each case then stores the current flag
     * as the new "previous" value. Ids 8 to 17 have no case, so those warnings never make a sound
     * from here. For example, if isShowGPS goes from false to true, sound 9 plays, gps stays true
     * for ten seconds, and later cycles stay silent while the flag remains true.
     */
    private  void judgeIsPlay(byte warnId) {
        if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            switch (warnId){
                // For each boolean case, !pre && pre != current comes down to !pre && current,
                // which is a rising edge of the flag.
                case 7:
                    //复杂环境干扰
                    if (!preEnvironment && preEnvironment != GlobalVariable.isEnvironmentAbnormal && !isEnvironmrnt){
                        // Posted on the main looper, so the cooldown flag is cleared there ten
                        // seconds later while this thread keeps polling. The flag is set right
                        // after posting and is not cleared anywhere else, so no second sound for
                        // this warning can start until the posted runnable runs.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isEnvironmrnt = false;
                            }
                        }, 10000);
                        isEnvironmrnt = true;
                        mSoundType = 19;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }

                    // The previous value is updated only when this warning is the one shown. If
                    // the flag drops while another warning is displayed, updateCheckSelfState
                    // resets the previous value instead, so the next rise is still treated as an
                    // edge.
                    preEnvironment = GlobalVariable.isEnvironmentAbnormal;
                    break;
                // 0 自检异常
                case 0:
                    // Self-check warning, sound 6. It depends on isShowInspection, which
                    // updateCheckSelfState derives from the combined sensor flags.
                    if (!preIsShowInspection && preIsShowInspection != GlobalVariable.isShowInspection && !checkSelf) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkSelf = false;
                            }
                        },10000);
                        checkSelf = true;
                        mSoundType = 6;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preIsShowInspection = GlobalVariable.isShowInspection;
                    break;
                // 1 飞机电池状态
                case 1:
                    // Drone battery warning, sound 11, following the same edge-and-cooldown
                    // pattern as the cases above.
                    if (!preIsShowAircraft && preIsShowAircraft != GlobalVariable.isShowAircraft && !dronePowerLow) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dronePowerLow = false;
                            }
                        },10000);
                        dronePowerLow = true;
                        mSoundType = 11;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preIsShowAircraft = GlobalVariable.isShowAircraft;
                    break;

                // 2 遥控器电池状态
                case 2:
                    if (!preIsShowRemoteControl && preIsShowRemoteControl != GlobalVariable.isShowRemoteControl && !RcPowerLow) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RcPowerLow = false;
                            }
                        },10000);
                        RcPowerLow = true;
                        mSoundType = 12;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preIsShowRemoteControl = GlobalVariable.isShowRemoteControl;
                    break;

                // 3 GPS状态
                case 3:
                    if (!preIsShowGPS && preIsShowGPS != GlobalVariable.isShowGPS && !gps) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gps = false;
                            }
                        },10000);
                        gps = true;
                        mSoundType = 9;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preIsShowGPS = GlobalVariable.isShowGPS;
                    break;
                // 4 挂载器状态
                case 4:
                    // HolderIsErr is an int, so the edge is 0 to 1. A value of 2 is reported
                    // through entry 15 by updateCheckSelfState and does not trigger this sound.
                    if (preHolderIsErr == 00 && GlobalVariable.HolderIsErr == 1 && !clound) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clound = false;
                            }
                        },10000);
                       clound = true;
                        mSoundType = 5;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preHolderIsErr = GlobalVariable.HolderIsErr;
                    break;

                // 5.0 接近禁飞区
                case 5:
                    // Near-zone warning, sound 10. It is also the warning that turns the header
                    // yellow instead of red.
                    if (!preHadNearWarnZone && preHadNearWarnZone != GlobalVariable.HadNearWarnZone && !nearNoFly) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nearNoFly = false;
                            }
                        },10000);
                        nearNoFly = true;
                        mSoundType = 10;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preHadNearWarnZone = GlobalVariable.HadNearWarnZone;
                    break;
                // 6.在禁飞区
                case 6:
                    if (!preHadInNoFly && preHadInNoFly != GlobalVariable.HadInNoFly && !inNoFly) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inNoFly = false;
                            }
                        },10000);
                        inNoFly = true;
                        mSoundType = 8;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preHadInNoFly = GlobalVariable.HadInNoFly;
                    break;
            }
        }
    }

    /**
     * Bound to the main looper, so the polling thread can post here and every view change runs on
     * the UI thread. It holds the context and views for as long as queued messages or delayed
     * runnables remain.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the warning text from obj in red. The header turns red only for ordinary
                // warnings; for the special case (arg1 = 1) the yellow header posted earlier
                // stays.
                case WHAT_HADERR:

                    tv_title.setTextColor(context.getResources().getColor(R.color.color_text_red));
                    tv_title.setText(msg.obj.toString());

                    if(msg.arg1==0) {
                        mainHead.setBackgroundResource(R.drawable.main_head_bg_red);
                    }
                    break;
                // Shows the normal status for the current connection state. Disconnected and
                // multi-connection states get their own label on a black header. Any other state
                // leaves the title unchanged.
                case WHAT_NOERR:
                    switch (GlobalVariable.connStateEnum) {
                        case Conn_None:
                            tv_title.setText(context.getString(R.string.DeviceNoConn));
                            //没有连上
                            mainHead.setBackgroundResource(R.drawable.main_head_bg_black);

                            break;
                        case Conn_Sucess:
                            // Good2Go when droneFlyState is 1. Otherwise InFlight, but only if
                            // planeHadLock is false. If neither holds, the previous title text
                            // stays and only its colour is reset to white.
                            if(GlobalVariable.droneFlyState==1){
                                tv_title.setText(context.getString(R.string.Label_Good2Go));
                            }else if(!GlobalVariable.planeHadLock){
                                tv_title.setText(context.getString(R.string.Label_InFlight));
                            }
                            tv_title.setTextColor(context.getResources().getColor(R.color.colorWhite));

                            // arg1 = 1 keeps the header yellow even without a red warning. It
                            // carries isSpecialNoFly from the poller, which is computed from the
                            // last shown index.
                            if(msg.arg1==1) {
                                mainHead.setBackgroundResource(R.drawable.main_head_bg_yellow);
                            }else{
                                mainHead.setBackgroundResource(R.drawable.main_head_bg_blue);
                            }
                            break;

                        case Conn_MoreOne:
                            tv_title.setText(context.getString(R.string.Label_ConnMore));
                            mainHead.setBackgroundResource(R.drawable.main_head_bg_black);
                            break;
                        default:
                            break;
                    }
                    break;
                case WHAT_HADWARN:
                    mainHead.setBackgroundResource(R.drawable.main_head_bg_yellow);
                    break;
                // what 99 shows obj as a short toast. The cast to String requires that senders put
                // a String in obj.
                case 99:
                    ToastFactory.toastShort(context, (String)msg.obj);
                    break;
            }

        }
    };
    /**
     * Fills the table with one WarnBean per id, each holding a localized label. Insertion order
     * does not matter, because the poller looks entries up by id and scans 0 to 17 in numeric
     * order. Adding a warning therefore needs a new id here, a matching isErr assignment in the
     * poller, and, for a sound, a new case in judgeIsPlay.
     */
    private void init(Context context){

        warnTable = new Hashtable<>();

        // Id 17 is inserted first but is still scanned last, because the scan is by id.
        WarnBean warnBean_batterySingle = new WarnBean();
        warnBean_batterySingle.warnId = (byte) 17;
        warnBean_batterySingle.warnStr = context.getString(R.string.Label_SignalPowerWake);
        warnTable.put(warnBean_batterySingle.warnId, warnBean_batterySingle);

        WarnBean warnBean_checkself = new WarnBean();
        warnBean_checkself.warnId = 0;
        warnBean_checkself.warnStr = context.getString(R.string.Label_CheckSelfErr);
        warnTable.put(warnBean_checkself.warnId, warnBean_checkself);

        WarnBean warnBean_droneBattery = new WarnBean();
        warnBean_droneBattery.warnId = 1;
        warnBean_droneBattery.warnStr = context.getString(R.string.UAVbatteryLow);
        warnTable.put(warnBean_droneBattery.warnId, warnBean_droneBattery);

        WarnBean warnBean_rcBattery = new WarnBean();
        warnBean_rcBattery.warnId = 2;
        warnBean_rcBattery.warnStr = context.getString(R.string.RCbatteryLow);
        warnTable.put(warnBean_rcBattery.warnId, warnBean_rcBattery);

        WarnBean warnBean_gps = new WarnBean();
        warnBean_gps.warnId = 3;
        warnBean_gps.warnStr = context.getString(R.string.GPS);
        warnTable.put(warnBean_gps.warnId, warnBean_gps);

        WarnBean warnBean_clound = new WarnBean();
        warnBean_clound.warnId = 4;
        warnBean_clound.warnStr = context.getString(R.string.Clound);
        warnTable.put(warnBean_clound.warnId, warnBean_clound);

        WarnBean warnBean_neatNoFly = new WarnBean();
        warnBean_neatNoFly.warnId = 5;
        warnBean_neatNoFly.warnStr = context.getString(R.string.Near_no_fly_zone);
        warnTable.put(warnBean_neatNoFly.warnId, warnBean_neatNoFly);

        WarnBean warnBean_NoFly = new WarnBean();
        warnBean_NoFly.warnId = 6;
        warnBean_NoFly.warnStr = context.getString(R.string.in_no_fly_zone);
        warnTable.put(warnBean_NoFly.warnId, warnBean_NoFly);

        WarnBean warnBean_magneticEnvironment = new WarnBean();
        warnBean_magneticEnvironment.warnId = 7;
        warnBean_magneticEnvironment.warnStr = context.getString(R.string.disturbed_magnetic_environment);
        warnTable.put(warnBean_magneticEnvironment.warnId, warnBean_magneticEnvironment);

        WarnBean warnBean_gyroscope = new WarnBean();
        warnBean_gyroscope.warnId = 8;
        warnBean_gyroscope.warnStr = context.getString(R.string.state_gyroscope_abnormal);
        warnTable.put(warnBean_gyroscope.warnId, warnBean_gyroscope);

        WarnBean warnBean_glass = new WarnBean();
        warnBean_glass.warnId = 9;
        warnBean_glass.warnStr = context.getString(R.string.state_glass_abnormal);
        warnTable.put(warnBean_glass.warnId, warnBean_glass);

        WarnBean warnBean_satellite = new WarnBean();
        warnBean_satellite.warnId = 10;
        warnBean_satellite.warnStr = context.getString(R.string.state_gps_abnormal);
        warnTable.put(warnBean_satellite.warnId, warnBean_satellite);

        WarnBean warnBean_IMU = new WarnBean();
        warnBean_IMU.warnId = 11;
        warnBean_IMU.warnStr = context.getString(R.string.state_IMU_abnormal);
        warnTable.put(warnBean_IMU.warnId, warnBean_IMU);

        WarnBean warnBean_lightStream = new WarnBean();
        warnBean_lightStream.warnId = 12;
        warnBean_lightStream.warnStr = context.getString(R.string.state_light_stream_abnormal);
        warnTable.put(warnBean_lightStream.warnId, warnBean_lightStream);

        WarnBean warnBean_ultrasonic = new WarnBean();
        warnBean_ultrasonic.warnId = 13;
        warnBean_ultrasonic.warnStr = context.getString(R.string.state_ultrasonic_abnormal);
        warnTable.put(warnBean_ultrasonic.warnId, warnBean_ultrasonic);

        WarnBean warnBean_eyes = new WarnBean();
        warnBean_eyes.warnId = 14;
        warnBean_eyes.warnStr = context.getString(R.string.state_eyes_abnormal);
        warnTable.put(warnBean_eyes.warnId, warnBean_eyes);

        WarnBean warnBean_holder = new WarnBean();
        warnBean_holder.warnId = 15;
        warnBean_holder.warnStr = context.getString(R.string.state_clound_abnormal);
        warnTable.put(warnBean_holder.warnId, warnBean_holder);

        WarnBean warnBean_battery = new WarnBean();
        warnBean_battery.warnId = 16;
        warnBean_battery.warnStr = context.getString(R.string.state_battery_abnormal);
        warnTable.put(warnBean_battery.warnId, warnBean_battery);

    }

    /**
     * @param checkSelfResult 自检结果
     */
    public void updateCheckSelfState(int checkSelfResult) {

        // Converts the packed self-check result into an array with one flag per position. Every
        // test below compares an element to 1, and several positions are ORed together into one
        // warning.
        byte[] checkSelfBytes_before = ByteUtils.int2Bit(checkSelfResult);

        // Each flag is rewritten on every call, so a position that reads 0 again clears its
        // warning on the next poll without any separate reset.
        if(checkSelfBytes_before[1]==1||checkSelfBytes_before[12]==1){
            magneticAbnormal= true;
            //含有异常
        }else{
            magneticAbnormal = false;
        }

        // Writes the global used for table entry 7, unlike the private fields, so this warning is
        // also visible to other code through GlobalVariable.
        if (checkSelfBytes_before[23] == 1 || checkSelfBytes_before[24] == 1)
            GlobalVariable.isEnvironmentAbnormal=true;
        else
            GlobalVariable.isEnvironmentAbnormal=false;

        if (checkSelfBytes_before[8] == 1 || checkSelfBytes_before[25] == 1)
            glassAbnormal= true;
        else
            glassAbnormal = false;

        if (checkSelfBytes_before[6] == 1)
            lightStreamAbnormal= true;
        else
            lightStreamAbnormal = false;

        if (checkSelfBytes_before[7] == 1 || checkSelfBytes_before[14] == 1 || checkSelfBytes_before[15] == 1 || checkSelfBytes_before[16] == 1)
            ultrasonicAbnormal= true;
        else
            ultrasonicAbnormal = false;

        if (checkSelfBytes_before[10] == 1 || checkSelfBytes_before[17] == 1 || checkSelfBytes_before[18] == 1)
            IMUAbnormal= true;
        else
            IMUAbnormal = false;

        if (checkSelfBytes_before[4] == 1)
            gpsAbnormal= true;
        else
            gpsAbnormal = false;

        // A second source: positions 0 and 2 of GlobalVariable.CheckSelfResult_C, decoded with
        // getBit. This method reads whatever value that global holds at call time.
        byte[] checkSelfBytes_C_after = ByteUtils.getBit(GlobalVariable.CheckSelfResult_C);

        if (checkSelfBytes_C_after[0] == 1)
            eyesAbnormal= true;
        else
            eyesAbnormal = false;

        // HolderIsErr value 2 maps to entry 15 here, while value 1 maps to entry 4 in the poller,
        // so the two values produce different warnings.
        if (GlobalVariable.HolderIsErr == 2)
            cloundAbnormal= true;
        else
            cloundAbnormal = false;

        if (checkSelfBytes_C_after[2] == 1)
            batteryAbnormal= true;
        else
            batteryAbnormal = false;

        // Position 5 of the result sets the global no-fly flag (entry 6). A cleared bit clears it
        // again on the next call.
        if (checkSelfBytes_before[5] == 1)
            GlobalVariable.HadInNoFly = true;
        else
            GlobalVariable.HadInNoFly = false;

        // The combined self-check warning (entry 0) is on when any private sensor flag is set. The
        // environment and no-fly results are left out of it. A sensor fault therefore shows both
        // the general entry 0 and its own entry, and the rotation alternates between them.
        boolean ret = magneticAbnormal ||(gpsAbnormal || glassAbnormal || IMUAbnormal || lightStreamAbnormal
                || ultrasonicAbnormal || eyesAbnormal || cloundAbnormal || batteryAbnormal);

        if(ret){
            GlobalVariable.isShowInspection = true;
        }else{
            GlobalVariable.isShowInspection = false;
        }

        // Falling-edge resets. When a global flag has gone false, its "previous" value is dropped
        // here, even if judgeIsPlay never saw the drop because another warning was shown at the
        // time. Example: GPS flag true (sound played), then false while warning 1 is displayed.
        // preIsShowGPS is cleared here, so the next rise of the GPS flag plays sound 9 again.
        if (preIsShowInspection && !GlobalVariable.isShowInspection) {
            preIsShowInspection = false;
        }

        if (preIsShowAircraft && !GlobalVariable.isShowAircraft) {
            preIsShowAircraft = false;
        }

        if (preIsShowRemoteControl && !GlobalVariable.isShowRemoteControl) {
            preIsShowRemoteControl = false;
        }

        if (preIsShowGPS && !GlobalVariable.isShowGPS) {
            preIsShowGPS = false;
        }

        // Same reset for the int holder state. It applies only to the 1 to 0 transition; a change
        // from 1 to 2 keeps preHolderIsErr at 1.
        if (preHolderIsErr == 1 && GlobalVariable.HolderIsErr == 00) {
            preHolderIsErr = 00;
        }

        if (preHadNearWarnZone && !GlobalVariable.HadNearWarnZone) {
            preHadNearWarnZone = false;
        }

        if (preHadInNoFly && !GlobalVariable.HadInNoFly) {
            preHadInNoFly = false;
        }

        if (preEnvironment && !GlobalVariable.isEnvironmentAbnormal) {
            preEnvironment = false;
        }
    }



    /**
     * Position of the photo/video switch shared across instances. It is true when checked, and the
     * checked state requests record mode in the switch listener below. The video and photo
     * callbacks read it to decide whether the switch needs correcting.
     */
    public  static boolean SwitchButtonMode=true;
    /**
     * Type byte from the most recent successful photo callback. PHOTORESULTS compares it to decide
     * which success message and sound to use.
     */
    private static byte takePhotoType = -1;
    /**
     * Slide-to-unlock handling. The slider listener sends the unlock command, and this class's
     * handler applies the result, either hiding the lock layout or restoring it on failure.
     */
    public static class OnUnLockListener{
        private final Context context;
        private final AnimationDrawable animationDrawable;
        private final RelativeLayout lock_layout;
        private final ZorrorSlideUnLockView slideLockView2;
        private final ImageView frameAnimation;
        /**
         * Created with the no-argument constructor, so it binds to the looper of the thread that
         * builds this object. That thread must have a looper, and it must be the UI thread for the
         * view changes below to be valid.
         */
        public Handler handler;
        private final int UNLOCK_OK = 101;
        private final int UNLOCK_NO = 102;
        private final RonToast toast;
        private final UpDateHandler myHandler;
        public OnUnLockListener(Context context, AnimationDrawable animationDrawable, ImageView imageView, RelativeLayout lock_layout, final ZorrorSlideUnLockView slideLockView2, ImageView frameAnimation, RonToast toast){
            // The handler is created before the final fields are assigned. This works because
            // handleMessage reads those fields only when a message arrives, after the constructor
            // has returned.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case UNLOCK_OK:
                            OnUnLockListener.this.lock_layout.setVisibility(View.GONE);
                            break;
                        // A failed unlock resets the activity's static unlocked flag, shows the
                        // lock layout again and moves the slider back to its start, so the user
                        // can retry.
                        case UNLOCK_NO:
                            //解锁失败
                            ZorroRealControlActivity.isUnLocked = false;
                            GduApplication.getSingleApp().show(OnUnLockListener.this.context.getString(R.string.Label_UnLockFail));
                            OnUnLockListener.this.lock_layout.setVisibility(View.VISIBLE);
                            OnUnLockListener.this.slideLockView2.initLocation();
                            break;
                        case 99:
                            GduApplication.getSingleApp().show(msg.obj.toString());
                            break;
                    }
                }
            };
            this.context = context;
            this.lock_layout = lock_layout;
            this.frameAnimation = frameAnimation;
            this.animationDrawable = animationDrawable;
            this.slideLockView2 = slideLockView2;
            this.toast = toast;
            myHandler = UpDateHandler.getInstance();
        }
        /**
         * A completed slide vibrates for 100 ms and then checks the connection. With no connection
         * or several connections, it shows a toast and stops. In any other state it proceeds,
         * because the switch has no default branch.
         */
        public ZorrorSlideUnLockView.OnUnLockListener onUnLockListener = new ZorrorSlideUnLockView.OnUnLockListener() {
            @Override
            public void onUnLocked() {

                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                //解锁
                switch (GlobalVariable.connStateEnum){
                    case Conn_None:
                        handler.obtainMessage(99, context.getString(R.string.DeviceNoConn)).sendToTarget();
                        return;
                    case Conn_MoreOne:
                        handler.obtainMessage(99, context.getString(R.string.Label_ConnMore)).sendToTarget();
                        return;
                }
                // The lock layout is hidden before the drone replies. A failure reply shows it
                // again through UNLOCK_NO, so the UI reflects success until told otherwise.
                lock_layout.setVisibility(View.GONE);
                // The reply arrives on whatever thread the communication layer uses, so the result
                // is turned into a message and all view work runs on this class's handler.
                GduApplication.getSingleApp().gduCommunication.lockOrUnLockDrone(true, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame gduFrame) {
                        Message msg = handler.obtainMessage();
                        if(code == 0){
                            msg.what = UNLOCK_OK;
                        }else{
                            msg.what = UNLOCK_NO;
                        }

                        //发送到自己的消息队列中
                        handler.sendMessage(msg);

                    }
                });
            }

            // The frame animation runs only while the finger is down on the slider. onUp stops it
            // and hides the image again.
            @Override
            public void onDown() {
                frameAnimation.setVisibility(View.VISIBLE);
                animationDrawable.start();
            }

            @Override
            public void onUp() {
                animationDrawable.stop();
                frameAnimation.setVisibility(View.INVISIBLE);
            }
        };

    }

    /**
     * Time of the last request to stop IR continuous shooting. checkCanUse blocks new ByrdT
     * captures for two seconds after it, while IR continuous mode is still chosen but no longer
     * taking.
     */
    private static long mLastStopContinuePhotoTime ;

    /**
     * Camera-button and mode-switch controller for the live screen. Capture requests go out
     * through gduCommunication, and the drone's answers arrive in the public SocketCallBack
     * fields. Those answers post message codes to the handler at the end of the class, which
     * updates views, sounds and ZorroRealControlActivity.tag (1 photo, 2 video idle, 3 recording).
     */
    public static class OnCheckedChangeListener {


        private final TextView video;
        private final RoundProgressBarButton rbb_all_view;
        private final TextView chronometer;
        private final View ivChronometer;
        private final ImageView ivIconSwitch;
        private final SwitchButtonView scBut;
        private final AnimationDrawable timerDrawable;
        private TextView tv_photo_callback;
        private final ImageView but_quitOut;
        private CameraSettingView cameraSetting;
        /**
         * Not message codes. They travel as arg2 of PHOTORESULTS to tell a video result (RECORD)
         * from a photo result (PIC).
         */
        private int RECORD=9,PIC=10;
        private int num;
        private final Activity context;
        private final UpDateHandler myhandler;
        private final RonToast toast;
        /**
         * Message codes for this class's handler. They must not collide with the other what codes
         * below (11, 12 to 23), because every code goes to the same switch.
         */
        private final int VIDEO=1,PHOTO=2,FAIL=3,STARTVIDEO=4,ENDVIDEO=5,TIMER=6,TAKEPICTURE_OK=7,PHOTORESULTS=8;
        private int arg1;
        private int arg2;
        private final int VIDEOING = 11;
        /**
         * Time of the latest "recording" report from the drone, or 0 after recording ends.
         * judgeVideoState treats more than 7 s without a report as a stop.
         */
        private long lastReceiveRecordCBTime;
        private final int SWITCH = 14;
        private final int SINGLEPTOTO = 16;
        private final int CameraCanUseWhat = 15;
        private final int CAN_NOT_STOP_RECORD = 17;
        private final int IR_CAMERA_KEEPING_PHOTO_TIPS = 18;
        /**
         * Busy flag for photo capture. Single shots clear it in their callback, while multi-shot
         * modes keep it set until their counters finish.
         */
        private boolean isTakePhoto;
        private TextView tv_showCameraModel;
        private int photoNum;
        /**
         * Edge state used by the callbacks. modeCameraPhoto tracks the camera mode last reported.
         * preVideo marks that recording UI has already started. preState makes sure that an end of
         * recording is handled only once.
         */
        private boolean modeCameraPhoto;
        private boolean preVideo;
        private boolean preState;
        /**
         * Elapsed recording counters. -1 means not recording. judgeVideoState advances the phone
         * counter by one per call, and the video callback refreshes the drone counter from offset
         * 1 of its frame.
         */
        private short recordTime_Phone;
        private short record_Drone;

        private final int ALLVIEWEXIT = 19;
        private final int PROGRESS = 20;
        private final int TOASTINDEX = 21;
        /**
         * Countdown length in seconds for a delayed photo, and the delay in milliseconds between
         * countdown ticks, both set by PhotoEvent.
         */
        private Integer time;
        private int sleepTime=1000;
        /**
         * True while a mode switch is pending. It blocks captures and further switching until
         * CameraCanUseWhat clears it, 1500 ms after a successful switch or at once after a failed
         * one.
         */
        private boolean cameraNotUse;

        public EndVideoListener endVideoListener;
        /**
         * Set while a delayed-photo countdown thread is running, so a second TAKEPICTURE_OK cannot
         * start a second thread.
         */
        private boolean lastDelayState;

        /**
         * Wires views and listeners and registers both for screen broadcasts and for EventBus
         * connection events. onDestory must be called to undo both registrations, because the
         * receiver and the subscriber would otherwise stay attached to this object.
         */
        public OnCheckedChangeListener(Activity context, TextView video, RoundProgressBarButton rbb_all_view,
                                       ImageView but_quitOut, TextView chronometer, View ivChronometer,
                                       AnimationDrawable timerDrawable, ImageView ivIconSwitch, SwitchButtonView scBut,
                                       RonToast toast, CameraSettingView cameraSetting, final TextView tv_photo_callback, TextView tv_showCameraModel){
            this.video = video;
            this.rbb_all_view = rbb_all_view;
            this.but_quitOut = but_quitOut;
            this.chronometer = chronometer;
            this.timerDrawable = timerDrawable;
            this.ivChronometer = ivChronometer;
            this.tv_showCameraModel = tv_showCameraModel;
            this.context = context;
            this.scBut = scBut;
            // onCheckedChangeListener and handler are declared further down, but Java runs all
            // field initializers before the constructor body, so both are already assigned here.
            this.scBut.setOnCheckedChangeListener(onCheckedChangeListener);
            this.ivIconSwitch = ivIconSwitch;
            this.toast = toast ;
            this.cameraSetting = cameraSetting;
            this.tv_photo_callback = tv_photo_callback;
            myhandler = UpDateHandler.getInstance();
            changeButton();
            initButton();
            //监听屏幕关闭
            initBroadCast();
            EventBus.getDefault().register(this);
        }

        /**
         * Restores the capture button label for the photo sub-mode in effect. The checks run in
         * sequence, and each one overwrites the text, so delay wins over zoom, zoom over timed
         * continuous, and timed continuous over plain continuous.
         */
        private void initButton() {
            if((GlobalVariable.continuePhoto || GlobalVariable.timerContinuePhoto || GlobalVariable.changePhotoSize
                    || GlobalVariable.DelayPhotoPosition  > 0)&& GlobalVariable.isPhoto){

                if(GlobalVariable.continuePhoto){
                    //连拍
                    video.setText(GlobalVariable.numPhoto + "");
                }

                //定时连拍
                if(GlobalVariable.timerContinuePhoto){
                    video.setText(GlobalVariable.timerPhotoNum + "");
                }

                //变焦拍照
                if(GlobalVariable.changePhotoSize){
                    video.setText("5X");
                }

                //延迟拍摄
                if(GlobalVariable.DelayPhotoPosition >0){
                    video.setText(GlobalVariable.DelayPhotoPosition + "S");
                }
            }

            // The body runs when not in photo mode and SlowVideoMode is set. If DelayVideoMode is
            // also set, the quick-video background replaces the slow one.
            if((!GlobalVariable.isPhoto) && (GlobalVariable.DelayVideoMode || GlobalVariable.SlowVideoMode)
                    && GlobalVariable.SlowVideoMode){
                //慢动作视频或快动作视频
                video.setBackgroundResource(R.drawable.slowly_video);

                if(GlobalVariable.DelayVideoMode){
                    video.setBackgroundResource(R.drawable.quickly_video);
                }
            }
        }


        /**
         * Reacts to a mode picked in the camera settings view. In photo mode, "vertical" and
         * "horizontal" swap the text button for the round progress button, and any other name is
         * shown as the button text. In video mode the name picks the background.
         */
        private void changeButton(){
            cameraSetting.setChangeListener(new CameraSettingView.ChangeListener() {
                @Override
                public void change(String cameraName) {
                    if(GlobalVariable.isPhoto){//拍照
                        if(cameraName.equals("vertical") || cameraName.equals("horizontal")){
                            video.setVisibility(View.GONE);
                            rbb_all_view.setVisibility(View.VISIBLE);
                        }else{
                            video.setVisibility(View.VISIBLE);
                            video.setText(cameraName);
                            rbb_all_view.setVisibility(View.GONE);
                        }
                    }else{
                        // The video background changes only while connected, and names outside the
                        // three cases leave it as it is.
                        if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess){
                            switch (cameraName){
                                case "Normal":
                                    // 普通模式
                                    video.setBackgroundResource(R.drawable.normal_video);
                                    break;

                                case "Delay":
                                    // 延时模式
                                    video.setBackgroundResource(R.drawable.quickly_video);
                                    break;

                                case "Slow":
                                    // 慢动作模式
                                    video.setBackgroundResource(R.drawable.slowly_video);
                                    break;
                            }
                        }

                    }
                }
            });
        }

        /**
         * Voices the last three seconds of a countdown only. For a 10-second delay, ticks 10 to 4
         * and 0 are silent.
         */
        private void countDownSound(int arg1) {
            if (arg1 == 3) {
                GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.GESTURE_PHOTO_DELAY_03);
            } else if (arg1 == 2) {
                GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.GESTURE_PHOTO_DELAY_02);
            } else if (arg1 == 1) {
                GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.GESTURE_PHOTO_DELAY_01);
            }
        }

        /**
         * 连接状态变化消息
         */
        @Subscribe(threadMode = ThreadMode.MainThread)
        public void deviceConnChange(final EventConnState event) {
            // Recording is assumed to have stopped on any connection change. After one second on a
            // background thread, if the link is up and a video report has set isRecording again,
            // STARTVIDEO restores the recording UI. If no report arrives in that second, the UI
            // stays in its idle state.
            GlobalVariable.isRecording = false;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        if (event.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.isRecording) {
                            handler.obtainMessage(STARTVIDEO).sendToTarget();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        private boolean canUseCamera() {
            return !cameraNotUse;
        }

        public void onResume() {
            updateCameraBtnBg();
        }

        /**
         * Undoes the constructor's registrations. Calling it twice throws, because Android's
         * unregisterReceiver rejects a receiver that is no longer registered.
         */
        public void onDestory() {
            context.unregisterReceiver(mScreenReceiver);
            EventBus.getDefault().unregister(this);
        }

        /**
         * Picks the capture button background from the tag. Video idle (2) uses the gesture icons
         * or the normal video icon, and keeps the slow or quick icons untouched. Recording (3)
         * defers to setCurDroneRecordModeICon. Any other tag is treated as photo.
         */
        private void updateCameraBtnBg() {
            if (ZorroRealControlActivity.tag == 2) {
                if (GlobalVariable.algorithmType == AlgorithmType.Gesture) {
                    if (GlobalVariable.isRecording) {
                        this.video.setBackgroundResource(R.drawable.smart_gesture_video_activity_mode);
                    } else {
                        this.video.setBackgroundResource(R.drawable.smart_gesture_video_default_mode);
                    }
                } else {
                    if (GlobalVariable.DelayVideoMode || GlobalVariable.SlowVideoMode) {
                        return;
                    }
                    this.video.setBackgroundResource(R.drawable.normal_video);
                }
            } else if (ZorroRealControlActivity.tag == 3) {
                setCurDroneRecordModeICon();
            } else {
                if (GlobalVariable.algorithmType == AlgorithmType.Gesture) {
                    this.video.setBackgroundResource(R.drawable.smart_gesture_photo_mode);
                } else {
                    if (!GlobalVariable.isRecording) {
                        this.video.setBackgroundResource(R.drawable.selector_zorro_camera_but);
                    }
                }
            }
        }

        /**
         * Recording icon: slow mode first, then quick mode, then the gesture icon or the default
         * video icon.
         */
        private void setCurDroneRecordModeICon() {
            if (GlobalVariable.SlowVideoMode) {
                video.setBackgroundResource(R.drawable.slowing_videoing);
            } else if (GlobalVariable.DelayVideoMode) {
                video.setBackgroundResource(R.drawable.quickly_videoing);
            } else {
                if (GlobalVariable.algorithmType == AlgorithmType.Gesture) {
                    this.video.setBackgroundResource(R.drawable.smart_gesture_video_activity_mode);
                } else {
                    video.setBackgroundResource(R.drawable.selector_zorro_video_but);
                }
            }
        }

        /**
         * Meant to be called periodically. If 7 s have passed since the last recording report, it
         * feeds sVideoStateCallback an all-zero frame, which takes the state-0 "recording ended"
         * path. That path sets lastReceiveRecordCBTime to 0, so the synthetic stop is sent once.
         */
        public void judgeVideoState() {
            //录制状态刷新
            if (lastReceiveRecordCBTime > 0 && (System.currentTimeMillis() - lastReceiveRecordCBTime) > 7000) {
                GduFrame gduFrame = new GduFrame();
                byte[] conent = new byte[5];
                gduFrame.frame_content = conent;
                sVideoStateCallback.callBack((byte) 0, gduFrame);
            }
            // While recording (tag 3), each call adds one to the phone counter and posts it for
            // display. The VIDEOING handler pulls the counter back to the drone's value when they
            // drift apart.
            if (recordTime_Phone != -1) {
                if (ZorroRealControlActivity.tag == 3) {
                    recordTime_Phone++;
                    handler.obtainMessage(VIDEOING, recordTime_Phone).sendToTarget();
                }
            }
        }

        public void setEndVideoListener(EndVideoListener endVideoListener) {
            this.endVideoListener = endVideoListener;
        }

        /**
         * Returns true, after showing a message, when a flight route plan is open. Callers use it
         * to refuse capture and mode changes during a route.
         */
        private boolean FlightRouteTip() {
            if (GlobalVariable.isOpenFlightRoutePlan) {
                GduApplication.getSingleApp().toast.showMsg(context.getString(R.string.flight_exit));
                return true;
            }
            return false;
        }

        /**
         * Action of the main capture button. It refuses while a mode switch is pending or a route
         * is open. Then it starts a panorama if one is armed, and acts by tag: 1 takes a (possibly
         * delayed) photo, 2 starts recording, and anything else stops recording.
         */
        public void switchPhoto() {
            if (!canUseCamera()) {
                GduApplication.getSingleApp().show(context.getString(R.string.Laeel_CameraModeChanging));
                return;
            } else if (FlightRouteTip()) {
                return;
            }

            //全景拍摄中
            if (GlobalVariable.AllViewPhoto == 1) {
                // The panorama command goes out and the method then continues into the tag branch
                // below, so with tag 1 a photo request follows the panorama start.
                startOrStopAllView((byte) 1);
            } else if (GlobalVariable.AllViewPhoto == 2) {
                startOrStopAllView((byte) 2);
            }


            // In photo mode the method returns here, so the video branches below are not reached
            // for tag 1.
            if (1 == ZorroRealControlActivity.tag) {
                //进行延时拍摄
                time=0;
                // Delay position 1, 2 or 3 selects 3, 5 or 10 seconds. Any other position leaves
                // time at 0, which means an immediate shot.
                switch (GlobalVariable.DelayPhotoPosition){
                    case 1:time=3;break;
                    case 2:time=5;break;
                    case 3:time=10;break;

                }
                PhotoEvent(time, 1000);
                return;
            } else if (2 == ZorroRealControlActivity.tag) {
                startVideo();
            } else {
                stopVideo();
            }
        }

            /**
             * Entry point for a photo with an optional countdown of pauseTime seconds, each tick
             * lasting sleepTime ms. Zero takes the shot now, or cancels a running timed burst. A
             * non-zero value starts the countdown through TAKEPICTURE_OK, and TIMER then takes the
             * photo at the end.
             */
            public void PhotoEvent(int pauseTime, int sleepTime) {

                if(checkCanUse()){
                    return;
                };

                this.sleepTime = sleepTime;
                this.time=pauseTime;
                //判断是否在拍
                if (time == 0) {
                    if (!isTakePhoto) {
                        //普通拍摄
                        if (GlobalVariable.timerContinuePhoto) {
                            timerPhoto(GlobalVariable.time);
                        } else {
                            takePhoto();
                        }

                    } else {
                        // Cancels a timed burst by pushing photoNum to the target count. The
                        // pending tick in timerPhoto then skips its shot, and because photoNum + 1
                        // is no longer below the target, it resets the counter to 0 and stops
                        // rescheduling.
                        if (isTakePhoto && GlobalVariable.timerContinuePhoto) {
                            //定时连拍中
                            photoNum = GlobalVariable.timerPhotoNum;
                            tv_photo_callback.setVisibility(View.GONE);
                            this.isTakePhoto = false;
                            num = 0;
                        }

                    }
                } else {
                    // The countdown reads time and sleepTime, which were set above before this
                    // message is posted.
                    handler.obtainMessage(TAKEPICTURE_OK).sendToTarget();
                }
            }

            /**
             * Returns true, after a toast, when a capture must not start. This applies only on the
             * ByrdT plan: no SD card, no holder attached, or less than 2 s since IR continuous
             * shooting was stopped while that mode is still chosen.
             */
            private boolean checkCanUse() {
                if(GlobalVariable.planType==PlanType.O2Plan_ByrdT&&!ToolManager.isInsertSDCard()) {
                    ToastFactory.toastShort(context, context.getString(R.string.Label_NoSD));
                    return true;
                }

                if(GlobalVariable.planType==PlanType.O2Plan_ByrdT&&!GlobalVariable.ExitHolder) {
                    ToastFactory.toastShort(context, context.getString(R.string.Label_NoHolder));
                    return true;
                }

                if(GlobalVariable.planType==PlanType.O2Plan_ByrdT){
                    if(GlobalVariable.isIrKeepingPhotoChosen && !GlobalVariable.isIrKeepingPhotoTaking && ((System.currentTimeMillis() - mLastStopContinuePhotoTime) < 2000)){
                        ToastFactory.toastShort(context, context.getString(R.string.Label_NoHolder));
                        return true;
                    }
                }
                return false;
            }

            /**
             * Sends a panorama command. 1 or 2 start it, and success shows the quit button. 5
             * stops it, and success hides the panorama controls, zeroes the progress and clears
             * AllViewPhoto. Failure codes and other commands cause no UI change.
             */
            public void startOrStopAllView(final byte isVertiacl) {

                GduApplication.getSingleApp().gduCommunication.panoramaALG(isVertiacl, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame gduFrame) {
                        if(isVertiacl == 5 && code ==0){//停止全景拍摄
                            handler.obtainMessage(ALLVIEWEXIT, true).sendToTarget();
                            handler.obtainMessage(PROGRESS, (byte) 0).sendToTarget();
                            GlobalVariable.AllViewPhoto = 0;
                        }else if((isVertiacl == 1 || isVertiacl == 2) && code ==0){
                            handler.obtainMessage(ALLVIEWEXIT, false).sendToTarget();//开始拍摄,显示读秒进度条
                        }
                    }
                });
            }
        /**
         * Timed burst: one shot every `time` seconds until timerPhotoNum shots have been
         * requested. With 3 shots and time 2, shots go out at 2, 4 and 6 s. After the third,
         * photoNum reaches 3, is reset to 0, and the runnable stops rescheduling itself.
         */
        private void timerPhoto(final int time) {
            if(checkCanUse()){
                return;
            };
            this.isTakePhoto = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (photoNum < GlobalVariable.timerPhotoNum) {
                        GduApplication.getSingleApp().gduCommunication.takePhoto((byte) 0, (byte) 1, new SocketCallBack() {
                            @Override
                            public void callBack(byte i, GduFrame gduFrame) {
                                if (i == 0) {
                                    setShieldCameraCommand(1);
                                } else {
                                    //容量不足
                                    if (GlobalVariable.isShowMemeryIsFull) {
                                        handler.obtainMessage(PHOTORESULTS, 1, PIC).sendToTarget();
                                    } else {
                                        handler.obtainMessage(FAIL).sendToTarget();
                                    }
                                    //重置状态
                                    OnCheckedChangeListener.this.isTakePhoto = false;
                                }
                            }
                        });
                    }
                    // Counted even when no shot was sent, which is how the cancel path in
                    // PhotoEvent ends the loop on its next tick.
                    ++photoNum;
                    //重启定时器
                    if (photoNum < GlobalVariable.timerPhotoNum) {
                        handler.postDelayed(this, time * 1000);
                    }else{
                        photoNum = 0;
                    }
                }
            }, time * 1000);
        }

        /**
         * 是否正在拍照
         */
        public boolean checkCurCameraStateAvailable() {
            return isTakePhoto;
        }

        /**
         * Sends one photo command whose type depends on the mode: 1 for continuous shooting, -1 to
         * stop IR continuous shooting on the GTIR800 gimbal when it is chosen and running,
         * otherwise 0 for a single shot. The busy flag stays set for types 0 and 1 until the
         * callback or the multi-shot counters clear it.
         */
        private void takePhoto(){
            if(checkCanUse()){
                return;
            }
            int phototype = 0;
            if(GlobalVariable.continuePhoto){
                phototype = 1;
            }else{
                // The stop time is recorded before the command is sent, so checkCanUse starts its
                // 2-second block even if the reply never arrives.
                if(GlobalVariable.gimbalType==GimbalType.ByrdT_GTIR800 && GlobalVariable.isIrKeepingPhotoChosen && GlobalVariable.isIrKeepingPhotoTaking){
                    phototype = -1;
                    mLastStopContinuePhotoTime = System.currentTimeMillis();
                }
            }

            // Type -1 does not count as busy, so the capture button stays usable while that
            // command is in flight.
            isTakePhoto = true;
            if(phototype == -1){
                isTakePhoto = false;
            }
            YhLog2File.getSingle().saveData("phototype="+phototype);

            // The callback needs a final copy because phototype is reassigned above, which stops
            // Java from treating it as effectively final.
            final byte mPhototype = (byte)phototype;
            GduApplication.getSingleApp().gduCommunication.takePhoto((byte)phototype, GlobalVariable.numPhoto, new SocketCallBack() {
                @Override
                public void callBack(byte code, GduFrame frame) {
                    // On success, continuous shots enable the shield command and leave the burst
                    // display to PHOTORESULTS. Single shots clear busy and may show an IR tip. On
                    // failure, a full card reports through PHOTORESULTS, other errors (except for
                    // type -1) raise FAIL, and busy is cleared either way.
                    if(code == 0){
                        if(mPhototype == 1){
                            setShieldCameraCommand(1);
                        }else if(mPhototype == 0){
                            isTakePhoto = false;
                            if(GlobalVariable.gimbalType==GimbalType.ByrdT_GTIR800 && GlobalVariable.isIrKeepingPhotoChosen && !GlobalVariable.isIrKeepingPhotoTaking){
                                handler.obtainMessage(IR_CAMERA_KEEPING_PHOTO_TIPS).sendToTarget();
                            }
                        }else if(mPhototype == -1){
                            isTakePhoto = false;
                            GlobalVariable.isIrKeepingPhotoTaking = true;
                        }
                    }else{
                        if(GlobalVariable.isShowMemeryIsFull){
                            handler.obtainMessage(PHOTORESULTS, 1, PIC).sendToTarget();
                        }else if(mPhototype!= -1){
                            handler.obtainMessage(FAIL).sendToTarget();
                        }
                        isTakePhoto = false;
                    }
                }
            });
        }

            /**
             * Sends the shieldCamera command with the given value and ignores the reply. Callers
             * send 1 when a countdown or multi-shot sequence begins and 0 when it ends or fails.
             */
            private void setShieldCameraCommand(int i) {
                GduApplication.getSingleApp().gduCommunication.shieldCamera(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {

                    }
                }, (byte) i);
            }

            /**
             * Requests recording in normal mode (0), slow mode (2, with slowFold) or quick mode
             * (3, with qulickFold); slow wins when both flags are set. Success only logs here. The
             * recording UI is started from sVideoStateCallback once the drone reports that it is
             * recording.
             */
            public void startVideo() {
                Log.d("camdebug", "cameraNotUse-->"+cameraNotUse);

                if(checkCanUse()){
                    return;
                };
                if (!canUseCamera()) {
                    return;
                }
                byte mMode = 0, mTimer = 0;
                // mTimer stays 0 in normal mode.
                if (GlobalVariable.SlowVideoMode) {
                    //慢动作视频
                    mMode = 2;
                    mTimer = GlobalVariable.slowFold;
                } else {
                    if (GlobalVariable.DelayVideoMode) {
                        //快动作视频
                        mMode = 3;
                        mTimer = GlobalVariable.qulickFold;
                    }
                }
                Log.d("camdebug", "recordVideo");
                // A failed start reports a full card through PHOTORESULTS with RECORD, and any
                // other failure through FAIL.
                GduApplication.getSingleApp().gduCommunication.recordVideo(mMode, mTimer, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        if (code == 0) {
                            Log.d("camdebug", "recordVideo code"+code);
                            YhLog2File.getSingle().saveData("recordVideo code"+code);
                        } else {
                            if (GlobalVariable.isShowMemeryIsFull) {
                                handler.obtainMessage(PHOTORESULTS, 1, RECORD).sendToTarget();
                            } else {
                                handler.obtainMessage(FAIL).sendToTarget();
                            }
                        }
                    }
                });
            }

        /**
         * While disconnected, only the local end-of-recording UI runs. In Surrond_IMG mode nothing
         * happens. Otherwise the stop command is sent, and only its failure is handled here; the
         * normal end UI arrives through the state-0 or state-5 report.
         */
        public void stopVideo(){
            if(GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess){
                handler.obtainMessage(ENDVIDEO).sendToTarget();
                return;
            }
            if(GlobalVariable.algorithmType == AlgorithmType.Surrond_IMG){
                return;
            }
            GduApplication.getSingleApp().gduCommunication.recordVideo((byte) 1, (byte) 0, new SocketCallBack() {
                @Override
                public void callBack(byte code, GduFrame frame) {
                    if (code != 0) {
                        handler.obtainMessage(FAIL).sendToTarget();
                    }
                }
            });
        }

            /**
             * Sends photo type -1 with a count of 0 and ignores the reply, so no UI changes come
             * from this call.
             */
            public void stopPhoto() {
                GduApplication.getSingleApp().gduCommunication.takePhoto((byte) -1, (byte) 0, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {

                    }
                });
            }

            /**
             * Paired with onDestory, which unregisters the same receiver.
             */
            private void initBroadCast() {

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                /** 屏幕解锁广播 **/
                filter.addAction(Intent.ACTION_USER_PRESENT);
                context.registerReceiver(mScreenReceiver, filter);
            }

            /**
             * Only the user-present broadcast does anything. If recording is under way in video
             * mode, it reapplies the recording icon when the user returns to the screen.
             */
            protected BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case Intent.ACTION_SCREEN_ON:
                            break;
                        case Intent.ACTION_SCREEN_OFF://锁屏广播

                            break;
                        case Intent.ACTION_USER_PRESENT://解锁的时候
                            if (!GlobalVariable.isPhoto && GlobalVariable.isRecording) {
                                setCurDroneRecordModeICon();
                            }
                            break;
                        default:
                            break;
                    }
                }

            };

            /**
             * Handles the photo/video switch. In Gesture or Surrond_IMG mode the switch is flipped
             * back and nothing is sent. Otherwise it requests the new mode and blocks the camera
             * until the reply and a short settle time have passed. The button background is
             * updated at once, before the drone answers.
             */
            private SwitchButtonView.OnCheckedChangeListener onCheckedChangeListener = new SwitchButtonView.OnCheckedChangeListener() {
                @Override
                public void OnCheckedChange(final boolean checked) {
                    // The revert calls setCheckded with the opposite value, so the switch shows
                    // the mode the camera is actually in.
                    if(GlobalVariable.algorithmType == AlgorithmType.Gesture || GlobalVariable.algorithmType == AlgorithmType.Surrond_IMG){
                        scBut.setCheckded(!checked);
                        return;
                    } else {

                        //切换模式的时候，判断航线是否开启
                        if (FlightRouteTip()) {
                            return;
                        }

                        // Written before the tag check, so a programmatic revert also updates the
                        // shared switch state.
                        ZorroRealControlListenerHelper.SwitchButtonMode = checked;

                        // The tag "ron" marks a programmatic revert. Any call to this listener
                        // while the tag is set returns here before sending a command.
                        if (null != scBut.getTag() && scBut.getTag().toString().equals("ron")) {

                            return;
                        }

                        // While a switch is pending, a new request is undone with the tag set
                        // around the revert, then the tag is cleared again.
                        if (!canUseCamera() && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                            //显示UI
                            GduApplication.getSingleApp().show(context.getString(R.string.Laeel_CameraModeChanging));
                            scBut.setTag("ron");
                            scBut.setCheckded(!checked);
                            scBut.setTag(null);
                            return;
                        }
                        // Cleared by CameraCanUseWhat: 1500 ms after a successful switch, or right
                        // away after a failure. Captures and further switches are refused until
                        // then.
                        cameraNotUse = true;
                        //发送转换模式信令
                        if (checked) {
                            GduApplication.getSingleApp().gduCommunication.switchCameraRecordModel(false, new SocketCallBack() {
                                @Override
                                public void callBack(byte code, GduFrame frame) {
                                    if (code == 0) {
                                        handler.obtainMessage(VIDEO).sendToTarget();
                                        handler.sendEmptyMessageDelayed(CameraCanUseWhat, 1500);
                                        GlobalVariable.isPhoto = false;
                                    } else {
                                        handler.obtainMessage(FAIL).sendToTarget();
                                        handler.sendEmptyMessage(CameraCanUseWhat);
                                    }
                                }
                            });
                        } else {
                            GduApplication.getSingleApp().gduCommunication.switchCameraRecordModel(true, new SocketCallBack() {
                                @Override
                                public void callBack(byte code, GduFrame frame) {
                                    if (code == 0) {
                                        handler.obtainMessage(PHOTO).sendToTarget();
                                        handler.sendEmptyMessageDelayed(CameraCanUseWhat, 1500);
                                        GlobalVariable.isPhoto = true;
                                    } else {
                                        handler.obtainMessage(FAIL).sendToTarget();
                                        handler.sendEmptyMessage(CameraCanUseWhat);
                                    }
                                }
                            });
                        }
                        // The background is chosen from the requested position. A failed switch
                        // shows FAIL but does not reset this background.
                        if (GlobalVariable.algorithmType == AlgorithmType.Gesture) {
                            video.setBackgroundResource(checked ? R.drawable.smart_gesture_video_default_mode : R.drawable.smart_gesture_photo_mode);
                        } else {
                            video.setBackgroundResource(checked ? R.drawable.normal_video : R.drawable.selector_zorro_camera_but);
                        }
                    }
                }
            };


            //录像状态
            public SocketCallBack sVideoStateCallback = new SocketCallBack() {

                @Override
                public void callBack(byte code, GduFrame gduFrame) {
                    // The state byte at offset 0 drives everything. 2 means card full: stop
                    // recording and reset the counters. 3 and 6 are recording reports. 9 means no
                    // SD card. 10 means the recording cannot be stopped. 0 and 5 mean recording
                    // ended. Any other value counts as a record failure. Only state 3 leaves
                    // isRecording true at the end.
                    byte state = gduFrame.frame_content[0];
                    switch (state) {
                        case 2:
                            YhLog.LogE("内存不足");
                            GduApplication.getSingleApp().show(context.getResources().getString(R.string.Label_SdISFULL));
                            recordTime_Phone = -1;
                            record_Drone = -1;
                            GduApplication.getSingleApp().gduCommunication.recordVideo((byte) 1, (byte) 0, new SocketCallBack() {
                                @Override
                                public void callBack(byte code, GduFrame gduFrame) {
                                    YhLog.LogE("内存不足code=" + code);
                                }
                            });
                            isTakePhoto = false;
                            break;

                        // Case 3 falls through into case 6, so both refresh the timestamp that
                        // judgeVideoState watches.
                        case 3:
                            // 录像中
                        case 6:
                            lastReceiveRecordCBTime = System.currentTimeMillis();
                            // In Gesture mode the first report starts the recording UI directly.
                            // Otherwise the UI is started when the last known mode was photo,
                            // recording UI has not started yet, or the switch is in the photo
                            // position, which also flips the switch back to video.
                            if (GlobalVariable.algorithmType == AlgorithmType.Gesture && ZorroRealControlActivity.tag != 3) {

                                ZorroRealControlActivity.tag = 3;
                                handler.obtainMessage(STARTVIDEO).sendToTarget();
                                if (endVideoListener != null) {
                                    endVideoListener.operateTranscript("GDU_" + TimeUtil.getTime(ByteUtilsLowBefore.byteToLong(gduFrame.frame_content, 3)), true, true);
                                }
                            }else if(modeCameraPhoto||!preVideo||!ZorroRealControlListenerHelper.SwitchButtonMode){
                                //切换方式改变
                                handler.sendEmptyMessage(SWITCH);

                                //切换成视频模式
                                modeCameraPhoto = false;
                                GlobalVariable.isPhoto = false;
                                preVideo = true;
                                preState = false;

                                if (!GlobalVariable.isRecording) {
                                    handler.sendEmptyMessageDelayed(STARTVIDEO, 300);
                                    if (endVideoListener != null) {
                                        endVideoListener.operateTranscript("GDU_" + TimeUtil.getTime(ByteUtilsLowBefore.byteToLong(gduFrame.frame_content, 3)), true, true);
                                    }
                                }
                            }

                            // Reads the drone's elapsed counter at offset 1. It seeds the phone
                            // counter only when that counter is -1, so judgeVideoState keeps its
                            // own count between reports.
                            if (gduFrame.frame_content.length > 1) {
                                record_Drone = ByteUtilsLowBefore.byte2short(gduFrame.frame_content, 1);
                                if (recordTime_Phone == -1) {
                                    recordTime_Phone = record_Drone;
                                }
                            }

                            // When the short at offset 12 is 1900 or more, recording is stopped
                            // and, 2 s after the stop reply, started again in normal mode. The
                            // start's reply is ignored.
                            if (gduFrame.frame_content.length > 12) {
                                short left_len = ByteUtilsLowBefore.byte2short(gduFrame.frame_content, 11);
                                if (left_len >= 1900) {
                                    GduApplication.getSingleApp().gduCommunication.recordVideo((byte) 1, (byte) 0, new SocketCallBack() {
                                        @Override
                                        public void callBack(byte code, GduFrame gduFrame) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GduApplication.getSingleApp().gduCommunication.recordVideo((byte) 0, (byte) 0, new SocketCallBack() {
                                                        @Override
                                                        public void callBack(byte code, GduFrame gduFrame) {

                                                        }

                                                    });
                                                }
                                            }, 2000);

                                        }
                                    });
                                }
                            }
                            break;
                        case 9:
                            // 没有SD卡
                            GduApplication.getSingleApp().show(context.getResources().getString(R.string.Label_NoSD));
                            tv_photo_callback.setVisibility(View.GONE);
                            isTakePhoto = false;
                            setShieldCameraCommand(0);
                            break;
                        case 10:
                            //无法停止录像
                            handler.sendEmptyMessage(CAN_NOT_STOP_RECORD);
                            break;
                        // States 5 and 0 end recording once. preState blocks repeats until a
                        // report with another state clears it through the default branch.
                        case 5:
                            //结束了录制
                            if (!preState) {
                                preState = true;
                                preVideo = false;
                                handler.obtainMessage(PHOTORESULTS, 0, RECORD).sendToTarget();

                                if (endVideoListener != null) {
                                    endVideoListener.operateTranscript(null, false, true);
                                }
                            }
                            break;
                        case 0:

                            // Clearing the timestamp stops judgeVideoState from synthesizing
                            // another stop after this one.
                            lastReceiveRecordCBTime = 0;
                            //结束了录制
                            if (!preState) {
                                preState = true;
                                preVideo = false;
                                handler.obtainMessage(PHOTORESULTS, 0, RECORD).sendToTarget();
                                if (endVideoListener != null) {
                                    endVideoListener.operateTranscript(null, false, true);
                                }
                            }
                            break;
                        // Any unrecognised state is reported as a recording failure, and preState
                        // is cleared so that a later end report is handled again.
                        default:
                            preState = false;
                            handler.obtainMessage(PHOTORESULTS, 1, RECORD).sendToTarget();
                            isTakePhoto = false;
                            break;
                    }

                    // isRecording is true only for state 3. Every other state, including 6, leaves
                    // it false, which the SWITCH_PHOTO and SWITCH_VIDEO handlers rely on to decide
                    // whether they may change mode.
                    if (state == 3) {
                        GlobalVariable.isRecording = true;
                    } else {
                        GlobalVariable.isRecording = false;
                    }
                }
            };

            public SocketCallBack stroageCallback = new SocketCallBack() {

                @Override
                public void callBack(byte code, GduFrame gduFrame) {
                    // Accepts only successful 12-byte frames. The totals come from shorts at
                    // offsets 6 and 8, and byte 11 gives the camera mode: 0 means photo, anything
                    // else video.
                    if (code == 0 && gduFrame.frame_content.length == 12) {
                        //获取存储信息
                        float SdCardSum = ByteUtilsLowBefore.byte2short(gduFrame.frame_content, 6) * 1.0f;
                        if (GlobalVariable.SdCardSum != SdCardSum) {
                            //如果存储总容量发生了变化
                            GlobalVariable.SdCardSum = SdCardSum;
                        }
                        float remainCardSum = ByteUtilsLowBefore.byte2short(gduFrame.frame_content, 8) * 1.0f;
                        if (GlobalVariable.reMainCardSum != remainCardSum) {
                            GlobalVariable.reMainCardSum = remainCardSum;
                            // Total minus remaining can exceed the total only when the remaining
                            // value is negative, as a signed short read can be. Example: remaining
                            // -1 gives total + 1 > total, so the value is clamped to 0. Below 0.29
                            // the card counts as full, and capture failures then report "full"
                            // instead of a generic error.
                            if (GlobalVariable.SdCardSum - GlobalVariable.reMainCardSum > GlobalVariable.SdCardSum) {
                                GlobalVariable.reMainCardSum = 0;
                            }
                            //判断SD卡是否充足
                            if (GlobalVariable.reMainCardSum < (0.29)) {
                                GlobalVariable.isShowMemeryIsFull = true;
                            } else {
                                GlobalVariable.isShowMemeryIsFull = false;
                            }
                        }

                        // The mode message is posted on every accepted frame. The handler ignores
                        // it while recording, so a report received mid-recording does not flip the
                        // switch.
                        if (gduFrame.frame_content[11] == 0) {
                            //拍照状态
                            handler.sendEmptyMessage(SWITCH_PHOTO);
                            //切换成拍照方式
                            modeCameraPhoto = true;
                            GlobalVariable.isPhoto = true;
                        } else {
                            //相机状态
                            handler.sendEmptyMessage(SWITCH_VIDEO);
                            //切换成视频方式
                            modeCameraPhoto = false;
                            GlobalVariable.isPhoto = false;
                        }
                    }
                }
            };

            public SocketCallBack sPhotoCallback = new SocketCallBack() {

                @Override
                public void callBack(byte b, GduFrame frame) {
                    // Photo reports. Byte 0 is the state: 2 full, 9 no SD card, 0 success,
                    // anything else failure. Errors hide the counter, clear busy and send shield
                    // 0. A success stores the type byte and passes a time-stamped name to
                    // endVideoListener with the video flag false.
                    byte state = frame.frame_content[0];
                    switch (state) {
                        case 2:
                            GduApplication.getSingleApp().show(context.getResources().getString(R.string.Label_SdISFULL));
                            tv_photo_callback.setVisibility(View.GONE);
                            isTakePhoto = false;
                            setShieldCameraCommand(0);
                            //容量不足
                            break;

                        case 9:
                            GduApplication.getSingleApp().show(context.getResources().getString(R.string.Label_NoSD));
                            tv_photo_callback.setVisibility(View.GONE);
                            isTakePhoto = false;
                            setShieldCameraCommand(0);
                            //没有SD卡
                            break;

                        case 0:
                            // Stored before PHOTORESULTS is posted, so the handler reads this
                            // shot's type when the message runs.
                            takePhotoType = frame.frame_content[1];
                            handler.obtainMessage(PHOTORESULTS, 0, PIC).sendToTarget();

                            if (endVideoListener != null) {
                                endVideoListener.operateTranscript("GDU_" + TimeUtil.getTime(ByteUtilsLowBefore.byteToLong(frame.frame_content, 3)), true, false);
                            }
                            break;

                        default:
                            handler.obtainMessage(PHOTORESULTS, 1, PIC).sendToTarget();
                            isTakePhoto = false;

                            setShieldCameraCommand(0);
                            break;
                    }

                    // Afterwards the switch is moved to photo whenever the mode flag says video or
                    // the shared switch state is true. SWITCH_PHOTO does nothing while recording.
                    if (!modeCameraPhoto || ZorroRealControlListenerHelper.SwitchButtonMode) {
                        //视频转成了拍照
                        handler.sendEmptyMessage(SWITCH_PHOTO);
                        modeCameraPhoto = true;
                        GlobalVariable.isPhoto = true;
                    }

                    // Busy is cleared here only for single shots. Continuous, timed and zoom
                    // sequences keep it set until their counters in PHOTORESULTS finish.
                    if (!GlobalVariable.changePhotoSize
                            && !GlobalVariable.continuePhoto && !GlobalVariable.timerContinuePhoto) {
                        isTakePhoto = false;
                    }
                }
            };
            public SocketCallBack allViewSocketCall = new SocketCallBack() {

                @Override
                public void callBack(byte code, GduFrame frame) {
                    // Panorama reports, handled only when code is 0. 0x00 moves the progress ring
                    // to byte 11. 0x01 ends the panorama with a success toast. 0x02 to 0x04 show
                    // an error and zero the progress but keep AllViewPhoto and the panorama
                    // controls as they are.
                    if (code == 0) {
                        switch (frame.frame_content[0]) {
                            //                        0x00:读秒
                            case 0x00:
                                handler.obtainMessage(PROGRESS, frame.frame_content[11]).sendToTarget();
                                break;
                            //                        0x01: 拍摄成功
                            case 0x01:
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_TakePhotoSuccess)).sendToTarget();
                                handler.obtainMessage(ALLVIEWEXIT, true).sendToTarget();
                                GlobalVariable.AllViewPhoto = 0;
                                handler.obtainMessage(PROGRESS, (byte) 0).sendToTarget();
                                break;
                            //                        全量不足/无SD卡/拍摄失败
                            case 0x02:
                            case 0x03:
                            case 0x04:
                                // The three error states share one message, and the quit button
                                // stays visible so the user can stop the panorama.
                                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_TakePhotoErr)).sendToTarget();
                                handler.obtainMessage(PROGRESS, (byte) 0).sendToTarget();
                                break;
                        }
                    }

                }
            };
            public SocketCallBack photoState = new SocketCallBack() {
                @Override
                public void callBack(byte code, GduFrame frame) {
                    // Byte 26 carries the IR continuous state. 1 or 3 mean chosen but not taking.
                    // 2 or 4 mean chosen and taking. 0 means not chosen. The indicator icon is
                    // shown on the change into taking and hidden on the change out. Other values
                    // leave both globals unchanged, and checkCanUse and takePhoto read those
                    // globals.
                    if (frame.frame_content[26] == 0x01 || frame.frame_content[26] == 0x03) {
                        //拍照状态中
                        if (GlobalVariable.isIrKeepingPhotoTaking) {
                            handler.obtainMessage(IR_CAMERA_KEEPING_PHOTO_CHOOSED_STOP).sendToTarget();
                        }
                        GlobalVariable.isIrKeepingPhotoChosen = true;
                        GlobalVariable.isIrKeepingPhotoTaking = false;
                    } else if (frame.frame_content[26] == 0x02 || frame.frame_content[26] == 0x04) {
                        //红外连拍中
                        if (!GlobalVariable.isIrKeepingPhotoTaking) {
                            handler.obtainMessage(IR_CAMERA_KEEPING_PHOTO_CHOOSED).sendToTarget();
                        }
                        GlobalVariable.isIrKeepingPhotoChosen = true;
                        GlobalVariable.isIrKeepingPhotoTaking = true;
                    } else if (frame.frame_content[26] == 0x00) {
                        if (GlobalVariable.isIrKeepingPhotoTaking) {
                            handler.obtainMessage(IR_CAMERA_KEEPING_PHOTO_CHOOSED_STOP).sendToTarget();
                        }
                        GlobalVariable.isIrKeepingPhotoChosen = false;
                        GlobalVariable.isIrKeepingPhotoTaking = false;
                    }
                }
            };

            /**
             * fileName is "GDU_" plus the formatted time from the frame, or null when recording
             * ended. isVideoOrPhoto is true from the video path and false from the photo path.
             */
            public interface EndVideoListener {
                void operateTranscript(String fileName, boolean isSetVideoName, boolean isVideoOrPhoto);
            }
            /**
             * Defined after the handler in the source, but the switch still sees them as
             * constants. Their values must stay distinct from the other what codes.
             */
            private final int IR_CAMERA_KEEPING_PHOTO_CHOOSED = 22;
            private final int IR_CAMERA_KEEPING_PHOTO_CHOOSED_STOP = 23;
            private static final int SWITCH_PHOTO = 12;
            private static final int SWITCH_VIDEO = 13;

            /**
             * Created with the no-argument constructor, so it binds to the looper of the thread
             * that constructs this listener; that thread must be the UI thread for these view
             * updates. All socket callbacks post here instead of touching views directly.
             */
            public Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        // Video mode idle: tag 2, a background that matches the video sub-mode,
                        // and the photo label cleared.
                        case VIDEO:
                            tv_showCameraModel.setText("Video");
                            ZorroRealControlActivity.tag = 2;

                            if (GlobalVariable.algorithmType == AlgorithmType.Gesture) {
                                video.setBackgroundResource(R.drawable.smart_gesture_video_default_mode);
                            } else {
                                if (GlobalVariable.SlowVideoMode) {
                                    video.setBackgroundResource(R.drawable.slowly_video);
                                } else if (GlobalVariable.DelayVideoMode) {
                                    video.setBackgroundResource(R.drawable.quickly_video);
                                } else {
                                    video.setBackgroundResource(R.drawable.normal_video);
                                }
                            }
                            video.setText("");

                            break;

                        // Photo mode: tag 1. The label priority here is delay, continuous, timed,
                        // then zoom, which differs from initButton's order when more than one
                        // sub-mode flag is set. The delay label is read from a resource array
                        // indexed by DelayPhotoPosition.
                        case PHOTO:

                            ZorroRealControlActivity.tag = 1;
                            tv_showCameraModel.setText("Photo");
                            if (GlobalVariable.algorithmType == AlgorithmType.Gesture) {
                                video.setBackgroundResource(R.drawable.smart_gesture_photo_mode);
                            } else {
                                // Index 0 of the array is never read here, because a position of 0
                                // goes to the other branches.
                                if (GlobalVariable.DelayPhotoPosition != 0) {
                                    video.setText(context.getResources().getStringArray(R.array.Array_delayTime)[GlobalVariable.DelayPhotoPosition]);
                                } else if (GlobalVariable.continuePhoto) {
                                    //连续拍照
                                    video.setText(GlobalVariable.numPhoto + "");
                                } else if (GlobalVariable.timerContinuePhoto) {
                                    //定时连拍
                                    video.setText(GlobalVariable.timerPhotoNum + "");
                                } else if (GlobalVariable.changePhotoSize) {
                                    //变焦拍照
                                    video.setText("5X");
                                } else {
                                    video.setText("");
                                }
                                video.setBackgroundResource(R.drawable.selector_zorro_camera_but);
                            }
                            break;

                        // Generic failure: a toast, the counter hidden 2 s later, and busy cleared
                        // so the button can be used again.
                        case FAIL:

                            GduApplication.getSingleApp().show(context.getString(R.string.Label_OperationFail));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv_photo_callback.setVisibility(View.GONE);
                                }
                            }, 2000);
                            isTakePhoto = false;
                            break;

                        //延时拍摄开始进行读秒
                        case TIMER:
                            // arg1 is the number of seconds left. Busy stays true while more than
                            // one second remains and drops at 1, so the check at 0 lets takePhoto
                            // run. A 3-second countdown gives busy true at 3 and 2, false at 1,
                            // then a shot at 0.
                            tv_photo_callback.setText("" + msg.arg1);
                            countDownSound(msg.arg1);
                            if (msg.arg1 == 0) {
                                tv_photo_callback.setText("");
                                tv_photo_callback.setVisibility(View.GONE);
                                if (canUseCamera() && !isTakePhoto && GlobalVariable.algorithmType != AlgorithmType.Gesture) {
                                    takePhoto();
                                    setShieldCameraCommand(0);
                                }
                            } else {
                                // Setting busy during the countdown blocks other captures until
                                // the last second.
                                isTakePhoto = (msg.arg1 == 1) ? false : true;
                            }
                            break;

                        //延时拍摄，启动倒计时线程
                        case TAKEPICTURE_OK:
                            // Starts at most one countdown thread. If lastDelayState is already
                            // true, the counter is shown but no new thread starts. Shield 1 is
                            // sent first unless in Gesture mode.
                            if (time > 0) {
                                tv_photo_callback.setVisibility(View.VISIBLE);
                                // The return skips the assignment below, which is fine because the
                                // flag is already true on this path.
                                if (lastDelayState) {
                                    return;
                                }
                                if (GlobalVariable.algorithmType != AlgorithmType.Gesture) {
                                    setShieldCameraCommand(1);
                                }
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sends time + 1 ticks, from time down to 0, sleepTime ms
                                        // apart. time 5 with sleepTime 1000 posts 5, 4, 3, 2, 1, 0
                                        // over about 6 s, then clears the guard flag from this
                                        // worker thread.
                                        for (int second = time; second >= 0; second--) {
                                            try {
                                                handler.obtainMessage(TIMER, second, 0).sendToTarget();
                                                Thread.sleep(sleepTime);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        lastDelayState = false;
                                    }
                                }).start();
                            }
                            // Set on the UI thread right after the thread starts, and cleared by
                            // the thread when it finishes.
                            lastDelayState = true;
                            break;

                        // Switches the UI into recording: counters reset to -1, the indicator and
                        // chronometer shown, the timer animation started, tag 3, the recording
                        // icon for the mode, and the record sound played.
                        case STARTVIDEO:
                            recordTime_Phone = -1;
                            record_Drone = -1;

                            video.setText("");
                            chronometer.setText("");

                            ivIconSwitch.setVisibility(View.VISIBLE);

                            // On the ByrdT plan with the GTIR800 gimbal the chronometer stays
                            // hidden, and that gimbal also gets a start toast below.
                            if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
                                if (GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) {//热成像隐藏计时
                                    ivChronometer.setVisibility(View.GONE);
                                    chronometer.setVisibility(View.GONE);
                                } else {
                                    ivChronometer.setVisibility(View.VISIBLE);
                                    chronometer.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ivChronometer.setVisibility(View.VISIBLE);
                                chronometer.setVisibility(View.VISIBLE);
                            }
                            timerDrawable.start();
                            ZorroRealControlActivity.tag = 3;
                            if (GlobalVariable.SlowVideoMode) {
                                video.setBackgroundResource(R.drawable.slowing_videoing);
                            } else if (GlobalVariable.DelayVideoMode) {
                                video.setBackgroundResource(R.drawable.quickly_videoing);
                            } else {
                                if (GlobalVariable.algorithmType == AlgorithmType.Gesture) {
                                    video.setBackgroundResource(R.drawable.smart_gesture_video_activity_mode);
                                } else {
                                    video.setBackgroundResource(R.drawable.selector_zorro_video_but);
                                }
                            }
                            if (GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) {
                                GduApplication.getSingleApp().show(context.getString(R.string.Label_BeginRecord));
                            }
                            GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.RECORDSOUND);

                            break;

                        // Returns the UI to video idle: indicators hidden, tag 2, preVideo cleared
                        // so the next recording report restarts the UI, and the idle icon for the
                        // mode.
                        case ENDVIDEO:
                            ivIconSwitch.setVisibility(View.GONE);
                            ivChronometer.setVisibility(View.INVISIBLE);
                            chronometer.setVisibility(View.INVISIBLE);
                            ivChronometer.setVisibility(View.INVISIBLE);

                            ZorroRealControlActivity.tag = 2;
                            preVideo = false;
                            if (GlobalVariable.SlowVideoMode) {
                                video.setBackgroundResource(R.drawable.slowly_video);
                            } else if (GlobalVariable.DelayVideoMode) {
                                video.setBackgroundResource(R.drawable.quickly_video);
                            } else {
                                if (GlobalVariable.algorithmType == AlgorithmType.Gesture) {

                                    video.setBackgroundResource(R.drawable.smart_gesture_video_default_mode);
                                } else {
                                    video.setBackgroundResource(R.drawable.normal_video);
                                }
                            }
                            video.setText("");

                            // The end toast and sound play only while connected, so a local stop
                            // after losing the link is silent.
                            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                                GduApplication.getSingleApp().show(context.getString(R.string.Label_EndRecord));
                                GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.RECORDSOUND);
                            }

                            recordTime_Phone = -1;
                            record_Drone = -1;
                            break;

                        // If the phone counter has drifted more than 19 from the drone's, it is
                        // reset to the drone value. The text still shows the value carried in this
                        // message, and the correction takes effect from the next tick. Example:
                        // drone 100 and phone 125 differ by 25, so phone becomes 100.
                        case VIDEOING:
                            RonLog.LogE("VIDEOING:" + msg.obj);
                            if (Math.abs(record_Drone - recordTime_Phone) > 19) {//设置误差检测
                                recordTime_Phone = record_Drone;
                            }
                            chronometer.clearComposingText();
                            chronometer.setText(TimeUtil.getTimeStrCount(((Short) msg.obj).shortValue()));
                            break;

                        // Moves the switch to the video position after the drone reports
                        // recording.
                        case SWITCH:
                            //校正切换方式
                            scBut.setCheckded(true);
                            break;

                        case CameraCanUseWhat:
                            cameraNotUse = false;
                            break;

                        // Ignored while recording. Otherwise the switch goes to photo and the
                        // PHOTO layout is applied through a follow-up message.
                        case SWITCH_PHOTO:
                            //拍摄模式
                            if (GlobalVariable.isRecording)
                                return;
                            scBut.setCheckded(false);
                            handler.obtainMessage(PHOTO).sendToTarget();
                            break;

                        case SWITCH_VIDEO:
                            //校正切换方式
                            if (GlobalVariable.isRecording)
                                return;
                            scBut.setCheckded(true);
                            handler.obtainMessage(VIDEO).sendToTarget();
                            break;

                        // arg1 is 0 for success and 1 for failure. arg2 says whether the result is
                        // for a video (RECORD) or a photo (PIC). Video results return early. Photo
                        // results may continue into the timed and zoom counting below.
                        case PHOTORESULTS:
                            arg1 = msg.arg1;
                            arg2 = msg.arg2;
                            if (RECORD == msg.arg2) {
                                //录像
                                if (msg.arg1 == 0) {
                                    handler.obtainMessage(ENDVIDEO).sendToTarget();
                                } else {
                                    if (GlobalVariable.isShowMemeryIsFull) {
                                        GduApplication.getSingleApp().show(context.getString(R.string.Label_SdISFULL));
                                    } else {
                                        GduApplication.getSingleApp().show(context.getString(R.string.Label_RecordFail));
                                    }
                                }
                                return;
                            }
                            if (PIC == msg.arg2) {
                                //拍照
                                if (msg.arg1 == 0) {
                                    YhLog.LogE("反馈=" + takePhotoType);
                                    // Successes with type 0x07, 0x05 or 0x04 return at once. No
                                    // toast is shown on the GTIR800 gimbal, but the sound still
                                    // plays.
                                    if (takePhotoType == 0x07 || takePhotoType == 0x05 || takePhotoType == 0x04) {
                                        if (GlobalVariable.gimbalType != GimbalType.ByrdT_GTIR800) {
                                            GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoSuccess));
                                        }
                                        GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.PHOTOSINGLE);
                                        return;
                                    } else if (GlobalVariable.continuePhoto && num == 0 && isTakePhoto) {
                                        //连拍模式时
                                        GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoSuccess));
                                        tv_photo_callback.setVisibility(View.VISIBLE);
                                        GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.TAKEPHOTOSOUND);
                                        tv_photo_callback.setText(++num + "");
                                        // Animates the continuous-shot counter locally at 500 ms
                                        // per step, up to numPhoto. With numPhoto 3 it shows 1 at
                                        // once, 2 at 500 ms and 3 at 1000 ms, then hides at 1500
                                        // ms, sends shield 0 and clears busy.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.TAKEPHOTOSOUND);
                                                tv_photo_callback.setText(++num + "");
                                                if (GlobalVariable.continuePhoto && num < GlobalVariable.numPhoto) {
                                                    handler.postDelayed(this, 500);
                                                } else {
                                                    //隐藏
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            tv_photo_callback.setVisibility(View.GONE);
                                                            setShieldCameraCommand(0);
                                                            //重置拍照张数
                                                            num = 0;
                                                            isTakePhoto = false;
                                                        }
                                                    }, 500);
                                                }
                                            }
                                        }, 500);
                                    } else {
                                        // A plain single shot gets its toast and sound here.
                                        // Multi-shot modes get their feedback from the counting
                                        // code instead.
                                        if (!GlobalVariable.changePhotoSize && !GlobalVariable.continuePhoto && !GlobalVariable.timerContinuePhoto) {
                                            GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoSuccess));
                                            GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.PHOTOSINGLE);
                                        }

                                    }
                                } else {
                                    tv_photo_callback.setVisibility(View.GONE);
                                    if (GlobalVariable.isShowMemeryIsFull) {
                                        GduApplication.getSingleApp().show(context.getString(R.string.Label_SdISFULL));
                                    } else {
                                        GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoErr));
                                    }
                                }

                            }
                            // In Gesture mode the timed and zoom counting below is skipped
                            // entirely.
                            if (GlobalVariable.algorithmType == AlgorithmType.Gesture) {
                                return;
                            }
                            /**
                             * 定时连拍
                             */
                            if (GlobalVariable.timerContinuePhoto || GlobalVariable.changePhotoSize) {
                                // Counts each result in a timed or zoom sequence, failures
                                // included, and shows a toast on the first one. Zoom keeps the
                                // text empty, while timed shooting shows the running count.
                                if (num == 0) {
                                    tv_photo_callback.setVisibility(View.VISIBLE);
                                    GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoSuccess));
                                }
                                if (GlobalVariable.changePhotoSize) {
                                    ++num;
                                    //变焦拍照
                                    tv_photo_callback.setText("");
                                } else {
                                    tv_photo_callback.setText(++num + "");
                                }
                                if (msg.arg1 == 0) {
                                    if (GlobalVariable.timerContinuePhoto) {
                                        GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoSuccess));
                                        GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.PHOTOSINGLE);
                                    } else if (GlobalVariable.changePhotoSize) {
                                        GduApplication.getSingleApp().getWifiConnServer().playSound(WifiConnServer.TAKEPHOTOSOUND);
                                    }
                                }

                            }
                            // A sequence is complete after timerPhotoNum results for timed
                            // shooting, or 5 for zoom. The counter then hides 2 s later, the count
                            // resets, busy clears and shield 0 is sent.
                            if ((GlobalVariable.timerContinuePhoto && num == GlobalVariable.timerPhotoNum) || (GlobalVariable.changePhotoSize && num == 5)) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_photo_callback.setVisibility(View.GONE);
                                    }
                                }, 2000);
                                //重置拍照张数
                                num = 0;
                                isTakePhoto = false;

                                setShieldCameraCommand(0);
                            }
                            break;

                        case PROGRESS: //全景拍摄进度

                            // The unboxing cast requires a Byte in obj, which every sender of
                            // PROGRESS supplies.
                            rbb_all_view.setProgress((byte) msg.obj);
                            break;

                        case ALLVIEWEXIT:
                            // true means the panorama finished or was stopped: the quit and
                            // progress controls are hidden and the capture button comes back.
                            // false means it started: only the quit button is shown.
                            if ((boolean) msg.obj) {
                                but_quitOut.setVisibility(View.GONE);
                                rbb_all_view.setVisibility(View.GONE);
                                video.setVisibility(View.VISIBLE);
                            } else {
                                but_quitOut.setVisibility(View.VISIBLE);
                            }
                            break;

                        case TOASTINDEX: //全景拍摄提示

                            GduApplication.getSingleApp().show((String) msg.obj);
                            break;
                        // Shows or hides the IR continuous indicator when photoState reports a
                        // change in the taking state.
                        case IR_CAMERA_KEEPING_PHOTO_CHOOSED:
                            ivIconSwitch.setVisibility(View.VISIBLE);
                            break;
                        case IR_CAMERA_KEEPING_PHOTO_CHOOSED_STOP:
                            ivIconSwitch.setVisibility(View.GONE);
                            break;
                        case CAN_NOT_STOP_RECORD:
                            GduApplication.getSingleApp().show(context.getResources().getString(R.string.Label_Can_Not_Stop_Recording));
                            break;
                        case IR_CAMERA_KEEPING_PHOTO_TIPS:
                            GduApplication.getSingleApp().show(context.getResources().getString(R.string.Label_Ir_Keeping_Photo_tips));
                            break;
                        default:
                            break;
                    }
                }
            };
        }
}
