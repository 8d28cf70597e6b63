/*
 * Binds the flight-settings panel to a FlySetPresent. The panel holds four seek bars (return
 * height, height limit, distance limit and speed), the limit on/off switch, and a row of test and
 * camera controls. Each drag is checked against the connection and the other bars when the finger
 * lifts, then sent through the presenter. The presenter answers through the IFlySetView callbacks.
 * On success these copy the value into the pre* baselines and the GlobalVariable limits; on
 * failure they roll the bar back to its baseline. Socket replies from gduCommunication are posted
 * to the handler so their toasts run on its looper. The owner must call onDestory to unregister
 * from EventBus and drop the handler.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.GlobalVariableTest;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.ChangeUnitEvent;
import com.evralix.mvp_presenter.FlySetPresent;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IFlySetView;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.UnitChnageUtils;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class FlySetHelper implements IFlySetView,View.OnClickListener{
    /**
     * Message code for the protection-cover reply on the handler. It must differ from 997, 998 and
     * 999, the other codes handleMessage switches on.
     */
    private final int PROTECTION_MODE_FB = 99;

    private TextView tv_show_distance,tv_height_limit, tv_backheight;
    private SeekBar sb_back_height,//返航高度值
            sb_limit_height,//限高值
            sb_limit_distance;//限距值
    private ImageView iv_switch_limit_height_distance,//限高跟限距开关
            iv_onkey_destroy,//一键爆炸
            iv_fullView_photo_on,//360度全景拍摄开
            iv_fullView_photo_off,//360度全景拍摄关
            mIv_protectionCoverSwitch,//物理防护罩开关
            mIv_protectionCoverHint;//物理防护罩提示
    private SeekBar sb_speed; //速度
    private TextView tv_speedValue; //速度的值
    private boolean aBoolean;
    private TextView tv_byte1, tv_byte2, tv_byte4, tv_byte8, tv_byte08, tv_byte06,tv_auto;
    private TextView mTv_protectionCover_hintText;//物理防护罩提示文字
    /**
     * Writes bar values into labels through showUnit, and setLimitData reruns it when a
     * ChangeUnitEvent arrives.
     */
    private UnitChnageUtils unitChnageUtils;
    private AnimationUtils animationUtils;
    /**
     * Return height sent most recently; changeBackHeightSuccess copies it into preBackHeight.
     */
    private int curBackHeight;//当前设置的返航高度,单位米
    /**
     * The *BeforeValue fields are captured in onStartTrackingTouch so a drag can be rolled back
     * when the link is down or the value is rejected. curHeightLimit and curDistanceLimit hold the
     * value sent and become baselines only when the presenter reports success.
     */
    private int backHeightBeforeValue,//之前设置的返航高度
			dragHeightBeforeValue,//未拖动之前的限高值,单位米
			dragDistanceBeforeValue,//未拖动之前的限距值,单位米
			speedBeforeValue,//未拖动之前的速度值
            curHeightLimit,//当前设置的值
            curDistanceLimit;//当前设置的值
    /**
     * Last values confirmed by the aircraft, in seek-bar units; the failure callbacks restore the
     * bars to these. Bar units sit 20 below the stored limit, so 100 and 980 stand for 120 and
     * 1000.
     */
    private int preBackHeight=0,
    preHeightLimit=100,
			preDistanceLimit=980;
    /**
     * pre_switch_limit_height_distance is set as soon as a switch request goes out, and
     * switchSuccess and switchFaile treat it as the requested state.
     */
    private boolean switch_limit_height_distance=true,//当前开关的状态
            pre_switch_limit_height_distance;//之前设置的开关状态
    private FlySetPresent flySetPresent;
    private DialogUtils dialogUtils;
    private CheckBox checkBox_openSaveLocalCache;
    private View ll_openSaveLocalCache;

    private TextView mIv_OpenADB;
    private TextView mIv_OpenUDisk;
    private TextView iv_app_closeHolder;
    private Activity activity;
    private View view;
    private View mRl_APP_ADB;
    private View mRl_baudrate;

    /**
     * The view must contain every id initView looks up. Construction also registers this object
     * with EventBus and asks the presenter for the stored values.
     */
    public FlySetHelper(View view, Activity context) {
        this.activity = context;
        this.view = view;
        initView(view);
    }
    private void initView(View view){
        // Must be paired with the unregister in onDestory; ChangeUnitEvent reaches
        // onEventMainThread only while registered.
        EventBus.getDefault().register(this);
        sb_back_height = (SeekBar)view.findViewById(R.id.sb_back_height);
        tv_backheight= (TextView)view.findViewById(R.id.tv_height);
        sb_limit_height = (SeekBar) view.findViewById(R.id.sb_limit_height);
        tv_height_limit=(TextView)view.findViewById(R.id.tv_height_limit);
        sb_limit_distance = (SeekBar) view.findViewById(R.id.sb_limit_distance);
        tv_show_distance=(TextView)view.findViewById(R.id.tv_show_distance);
        iv_switch_limit_height_distance=(ImageView)view.findViewById(R.id.iv_switch_limit_height_distance);
        iv_onkey_destroy=(ImageView)view.findViewById(R.id.iv_onkey_destroy);
        iv_fullView_photo_on=(ImageView)view.findViewById(R.id.iv_fullView_photo_on);
        iv_fullView_photo_off=(ImageView)view.findViewById(R.id.iv_fullView_photo_off);
        sb_speed = (SeekBar)view.findViewById(R.id.sb_speed);
        tv_speedValue=(TextView)view.findViewById(R.id.tv_speedValue);
        mIv_protectionCoverHint = (ImageView) view.findViewById(R.id.iv_protection_cover_hint);
        mIv_protectionCoverSwitch = (ImageView) view.findViewById(R.id.iv_protection_cover_switch);
        mTv_protectionCover_hintText = (TextView) view.findViewById(R.id.tv_protection_cover_hint);
        mRl_baudrate = view.findViewById(R.id.rl_baudrate_layout);
        tv_byte1=(TextView)view.findViewById(R.id.tv_byte1);
        tv_byte2=(TextView)view.findViewById(R.id.tv_byte2);
        tv_byte4=(TextView)view.findViewById(R.id.tv_byte4);
        tv_byte8=(TextView)view.findViewById(R.id.tv_byte8);
        tv_byte08=(TextView)view.findViewById(R.id.tv_byte08);
        tv_byte06=(TextView)view.findViewById(R.id.tv_byte06);
        tv_auto =  (TextView)view.findViewById(R.id.tv_autoByte);
        mRl_APP_ADB = view.findViewById(R.id.rl_app_adb);
        mIv_OpenUDisk = (TextView)view.findViewById(R.id.iv_app_adb_01);
        mIv_OpenADB = (TextView)view.findViewById(R.id.iv_app_adb_02);
        iv_app_closeHolder = (TextView)view.findViewById(R.id.iv_app_closeHolder);
        ll_openSaveLocalCache = view.findViewById(R.id.rl_app_saveLocalCache);
        checkBox_openSaveLocalCache = (CheckBox) view.findViewById(R.id.cb_openSaveLocalCache);

        unitChnageUtils=new UnitChnageUtils();
        animationUtils=new AnimationUtils();
        // The switch starts selected only when the shared pitch value equals 2560;
        // openProtectionCover flips it based on the same value.
        mIv_protectionCoverSwitch.setSelected(GlobalVariableTest.visual_gimabl_pitch == 2560);
        dialogUtils=new DialogUtils(activity);
        // The presenter gets this object as its IFlySetView, so its replies come back through the
        // has*, change* and switch* methods below.
        flySetPresent=new FlySetPresent(this);
        // The answers to these two requests arrive in hasGetBackHeight, hasGetHeightLimit,
        // hasGetDistanceLimit and hasGetSwitch.
        flySetPresent.showInitState();
        flySetPresent.getSwitchLimit();
        // Listeners are attached before showbackheight and setLimitData, so any later setProgress
        // that changes a bar also refreshes its label through onProgressChanged.
        initListener();
        tv_speedValue.setText(String.valueOf(sb_speed.getProgress()));
        showbackheight();
        setLimitData();
        GDU_TextTools();
        showTxt();
    }

    private void GDU_TextTools() {
        // INVISIBLE rather than GONE, so the hidden test rows keep their space in the layout.
        mRl_baudrate.setVisibility(UavStaticVar.isOpenTextEnvironment ? View.VISIBLE : View.INVISIBLE);
        mRl_APP_ADB.setVisibility(UavStaticVar.isOpenTextEnvironment ? View.VISIBLE : View.INVISIBLE);
        ll_openSaveLocalCache.setVisibility(UavStaticVar.isOpenTextEnvironment ? View.VISIBLE : View.INVISIBLE);

    }
    /**
     * 设置界面数据为本地保存
     */
    private void setLimitData() {
        // When connected, the labels follow the bars, except that -1 is passed for both limits
        // while the switch is off. Without a connection, fixed values 0, 980 and 0 are shown and
        // the switch is selected, whatever the bars hold.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            BBLog.LogI("setFlyBackHeight","设置"+ sb_limit_height.getProgress());

            unitChnageUtils.showUnit(pre_switch_limit_height_distance?sb_limit_height.getProgress():-1,tv_height_limit);
            unitChnageUtils.showUnit(pre_switch_limit_height_distance?sb_limit_distance.getProgress():-1,tv_show_distance);
            unitChnageUtils.showUnit(sb_back_height.getProgress(),tv_backheight);
        } else {
            iv_switch_limit_height_distance.setSelected(true);
            unitChnageUtils.showUnit(0,tv_height_limit);
            unitChnageUtils.showUnit(980,tv_show_distance);
            unitChnageUtils.showUnit(0,tv_backheight);
        }
    }
    private void showbackheight(){
        // Skipped while GlobalVariable.backHeight is not positive.
        if (GlobalVariable.backHeight > 0) {
            // Example: backHeight 500 gives (500-200)/10 = 30. Integer division drops the
            // remainder, so 505 also gives 30.
            sb_back_height.setProgress((GlobalVariable.backHeight - 200 )/ 10);
            unitChnageUtils.showUnit((GlobalVariable.backHeight-200)/10,tv_backheight);
        }
    }
    private void initListener(){
        sb_back_height.setOnSeekBarChangeListener(backHeightListener);
        sb_limit_height.setOnSeekBarChangeListener(limitHeightListener);
        sb_limit_distance.setOnSeekBarChangeListener(limitDiatanceListener);
        sb_speed.setOnSeekBarChangeListener(speedListener);
        iv_switch_limit_height_distance.setOnClickListener(this);
        iv_onkey_destroy.setOnClickListener(this);
        iv_fullView_photo_on.setOnClickListener(this);
        iv_fullView_photo_off.setOnClickListener(this);
        mIv_protectionCoverHint.setOnClickListener(this);
        mIv_protectionCoverSwitch.setOnClickListener(this);
        mTv_protectionCover_hintText.setOnClickListener(this);
        tv_byte1.setOnClickListener(this);
        // Only tv_byte1, tv_byte08 and tv_byte06 take long presses. A long press picks the auto
        // value shown in tv_auto, while a short press sends a bit value to the aircraft.
        tv_byte1.setOnLongClickListener(onLongClickListener);
        tv_byte2.setOnClickListener(this);
        tv_byte4.setOnClickListener(this);
        tv_byte8.setOnClickListener(this);
        tv_byte08.setOnClickListener(this);
        tv_byte08.setOnLongClickListener(onLongClickListener);
        tv_byte06.setOnClickListener(this);
        tv_byte06.setOnLongClickListener(onLongClickListener);
        mIv_OpenUDisk.setOnClickListener(this);
        mIv_OpenADB.setOnClickListener(this);
        iv_app_closeHolder.setOnClickListener(this);
        checkBox_openSaveLocalCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written straight into GlobalVariableTest, with no connection check and nothing
                // sent to the aircraft.
                GlobalVariableTest.isOpenLocalCacheMedia = isChecked;
            }
        });
    }
    private void showTxt(){
        // If the state changes, setChecked fires the listener above, which writes the same value
        // back.
        checkBox_openSaveLocalCache.setChecked(GlobalVariableTest.isOpenLocalCacheMedia);
        // Only -10, -8 and 1 have labels; any other value leaves tv_auto's current text unchanged.
        switch (GlobalVariableTest.autoChangeBite){
            case -10:
                tv_auto.setText("Auto:0.6");
                break;
            case -8:
                tv_auto.setText("Auto:0.8");
                break;
            case 1:
                tv_auto.setText("Auto:1");
                break;
        }
    }
    /**
     * Returning true consumes the long press, so no click follows it into onClick.
     */
    private View.OnLongClickListener onLongClickListener=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            switch (v.getId()){
                case R.id.tv_byte1:
                    GlobalVariableTest.autoChangeBite = 1;
                    break;
                case R.id.tv_byte08:
                    GlobalVariableTest.autoChangeBite = -8;
                    break;
                case R.id.tv_byte06:
                    GlobalVariableTest.autoChangeBite = -10;
                    break;
            }
            showTxt();
            return true;
        }
    };
    /**
     * Handler() with no arguments binds to the looper of the thread that builds this helper.
     * Socket callbacks post here so their toasts run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // ADB_TOAST and USB_TOAST are declared further down. As final int fields with
                // constant initializers, they are constants the case labels can use.
                case USB_TOAST:
                    adbToast(USB_TOAST,(boolean)msg.obj);
                    break;
                case ADB_TOAST:
                    adbToast(ADB_TOAST,(boolean)msg.obj);
                    break;
                case PROTECTION_MODE_FB:
                    // For codes 997, 998 and 99, obj is a Boolean success flag; for 999 it carries
                    // text.
                    if ((boolean)msg.obj){
                        dialogUtils.Toast(R.string.Label_ChangeSuccess);
                    }else {
                        dialogUtils.Toast(R.string.ChangeNameFail);
                    }
                    break;
                case 999:
                    dialogUtils.Toast(msg.obj.toString());
                    break;
            }
        }
    };
    //设置返航高度
    private SeekBar.OnSeekBarChangeListener backHeightListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the label updates during a drag; nothing is sent until the finger lifts.
            unitChnageUtils.showUnit(progress,tv_backheight);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            backHeightBeforeValue = seekBar.getProgress();
        }
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Without exactly one connection, the bar snaps back to its value at drag start.
            if(!connStateToast()){
                sb_back_height.setProgress(backHeightBeforeValue);//连接失败的情况下恢复为之前的值
                return;
            }
            // Return height may not exceed the height-limit bar. Example: with the limit bar at
            // 80, a drag to 90 is restored and warned about, while a drag to 70 is sent as type 1.
            if(sb_limit_height.getProgress()>=seekBar.getProgress()){
                curBackHeight = seekBar.getProgress();
                // The third argument is unused for type 1 and passed as 0. curBackHeight becomes
                // the baseline only in changeBackHeightSuccess.
                flySetPresent.setFly(seekBar.getProgress(),1,0);
            }else{
                setFlyBackHeight(seekBar,backHeightBeforeValue);
            }
        }
    };
    //设置限高
    private SeekBar.OnSeekBarChangeListener limitHeightListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            unitChnageUtils.showUnit(progress,tv_height_limit);
            // Lowering the limit below the return height drags the return bar down with it, which
            // updates tv_backheight through backHeightListener. The lowered return height is sent
            // only in setFlyLimitHeight.
            if(seekBar.getProgress()<sb_back_height.getProgress()) sb_back_height.setProgress(progress);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            dragHeightBeforeValue = seekBar.getProgress();
        }
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            if(!connStateToast()){
				sb_limit_height.setProgress(dragHeightBeforeValue);//连接失败的情况下恢复为之前的值
                return;
            }
            curHeightLimit = seekBar.getProgress();
            // Rejects a limit below height_drone once height_drone exceeds 2000. Example: bar 30
            // gives (30+20)*100 = 5000, which fails with height_drone 6000; with height_drone 1800
            // the check is skipped. The bar returns to limitHeight-20, the last stored limit in
            // bar units.
            if((curHeightLimit+20)*100 < GlobalVariable.height_drone && GlobalVariable.height_drone>2000){
                dialogUtils.Toast(activity.getString(R.string.Label_set_invalid_height));//判断无效的设置
                sb_limit_height.setProgress(GlobalVariable.limitHeight - 20);
				curHeightLimit = GlobalVariable.limitHeight - 20;
                return;
            }
            // The statement dialog appears only when a drag crosses from 100 or below to above
            // 100; drags that start above 100 skip it. Cancel restores the pre-drag value and Sure
            // sends the new one.
            if(seekBar.getProgress()>100&&dragHeightBeforeValue<=100){//通过加大了高度限制，需要弹出声明对话框
                dialogUtils.createDialogWith2Btn(activity.getString(R.string.Toast_planset_fly_pager_limit_height_statement),activity.getString(R.string.limit_height_statement_content),
                        activity.getString(R.string.think_moment),activity.getString(R.string.think_agree),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.dialog_btn_cancel:
                                        sb_limit_height.setProgress(dragHeightBeforeValue);
                                        dialogUtils.cancelDailog();
                                        break;
                                    case R.id.dialog_btn_sure:
                                        setFlyLimitHeight(seekBar);
                                        dialogUtils.cancelDailog();
                                        break;
                                }
                            }
                        });
            }else {
                setFlyLimitHeight(seekBar);
            }
        }
    };
    /**
     * The parameter shadows the field of the same name, and the bar is reset to the value passed
     * in. The dialog text formats curHeightLimit, the last height limit sent or restored.
     */
    private void setFlyBackHeight(SeekBar seekBar, int backHeightBeforeValue) {
        seekBar.setProgress(backHeightBeforeValue);//返航高度大于限高的情况下之前的返航高度不能比设置的限高大
        dialogUtils.Toast(activity.getString(R.string.tip_content));
        dialogUtils.createDialogWithSingleBtn(activity.getString(R.string.WarmPrompt), activity.getString(R.string.dialogContent_tip,
                unitChnageUtils.getUnitString(curHeightLimit)), activity.getString(R.string.OK));
    }
    /**
     * Sends the height limit as type 2 with the distance bar as the third argument. If the new
     * limit is at or below the return height, a second type 1 request pulls the return height down
     * to the same value. Example: limit 50 with return 60 sends both requests with 50, without
     * waiting for the first reply.
     */
    private void setFlyLimitHeight(SeekBar seekBar) {
        curHeightLimit= seekBar.getProgress();
        flySetPresent.setFly(seekBar.getProgress(),2,sb_limit_distance.getProgress());
        if(seekBar.getProgress()<=sb_back_height.getProgress()){
            curBackHeight = seekBar.getProgress();
            flySetPresent.setFly(seekBar.getProgress(),1,0);
        }
    }
    //设置最远距离值
	private SeekBar.OnSeekBarChangeListener limitDiatanceListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            unitChnageUtils.showUnit(progress,tv_show_distance);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
			dragDistanceBeforeValue = seekBar.getProgress();
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(!connStateToast()){
				sb_limit_distance.setProgress(dragDistanceBeforeValue);//连接失败的情况下恢复为之前的值
                return;
            }
            curDistanceLimit=seekBar.getProgress();
            // Example: bar 300 gives 320, which fails with flyDistance 400, and the bar returns to
            // limitDiatsnce-20. With flyDistance 20 or less the check is skipped.
            if((curDistanceLimit+20)<GlobalVariable.flyDistance && GlobalVariable.flyDistance>20){
                dialogUtils.Toast(activity.getString(R.string.Label_set_invalid_distance));
                sb_limit_distance.setProgress(GlobalVariable.limitDiatsnce-20);
				curDistanceLimit = GlobalVariable.limitDiatsnce-20;
                return;
            }
            BBLog.LogE("progress", "" + seekBar.getProgress());
            // Type 3 carries the height-limit bar as its third argument, mirroring type 2.
            flySetPresent.setFly(seekBar.getProgress(),3, sb_limit_height.getProgress());
        }
    };
    //设置速度限制
    private SeekBar.OnSeekBarChangeListener speedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Shows raw progress with no unit conversion, unlike the other three bars.
            tv_speedValue.setText(String.valueOf(progress));
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            speedBeforeValue = seekBar.getProgress();
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(!connStateToast()){
                sb_speed.setProgress(speedBeforeValue);//连接失败的情况下恢复为之前的值
                return;
            }
            // FlySetBiz answers a speed limit as a distance limit: the distance bar keeps its value
            curDistanceLimit = sb_limit_distance.getProgress();
            // Type 4; the third argument is passed as 0.
            flySetPresent.setFly(seekBar.getProgress(),4,0);
        }
    };
    @Subscribe
    public void onEventMainThread(ChangeUnitEvent event){
        // Re-renders the three labels in the new unit. By greenrobot EventBus naming,
        // onEventMainThread runs on the main thread.
        setLimitData();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_switch_limit_height_distance://限高跟限距开关
                if(!connStateToast()) return;
                // Selected means the limits are on. Turning them off needs confirmation and sends
                // 2000 and 20000. Turning them on resets the baselines to 100 and 980, sends 120
                // and 1000 and shows no dialog.
                if(iv_switch_limit_height_distance.isSelected()){
                    dialogUtils.createDialogWith2Btn(activity.getString(R.string.Toast_planset_fly_pager_limit_height_statement),activity.getString(R.string.limit_height_statement_content),
                            activity.getString(R.string.think_moment), activity.getString(R.string.think_agree),
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.dialog_btn_cancel:
                                    dialogUtils.cancelDailog();
                                    break;
                                case R.id.dialog_btn_sure:
                                    flySetPresent.switchLimitHeightDistance(false,2000,20000);
                                    // The icon is not updated here; switchSuccess applies the
                                    // requested state after the aircraft replies.
                                    pre_switch_limit_height_distance=false;
                                    dialogUtils.cancelDailog();
                                    break;
                            }
                        }
                    });
                }else{
                    preHeightLimit = 100;
                    preDistanceLimit = 980;
                    flySetPresent.switchLimitHeightDistance(true,preHeightLimit +20,preDistanceLimit +20);
                    pre_switch_limit_height_distance=true;
                    // When turning on, the icon is selected at once, before any reply.
                    iv_switch_limit_height_distance.setSelected(pre_switch_limit_height_distance);
                }
                break;
            case R.id.iv_onkey_destroy:
                flySetPresent.onkeyDestroy();
                break;
            case R.id.iv_fullView_photo_on://360度全景拍摄
                // Toggles a local flag only. There is no connection check, and the success toast
                // is shown without any request being sent.
                if(GlobalVariable.fullViewPhoto){
                    GlobalVariable.fullViewPhoto = false;
                    iv_fullView_photo_on.setSelected(false);
                }else {
                    GlobalVariable.fullViewPhoto = true;
                    iv_fullView_photo_on.setSelected(true);
                }
                dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                break;
            case R.id.iv_fullView_photo_off:
                GlobalVariable.fullViewPhoto = false;
                dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                break;
            case R.id.tv_byte1:
                // The six bitrate buttons send fixed byte values with no connection check. Replies
                // arrive in socketCallBack and show as a 999 toast.
                GduApplication.getSingleApp().gduCommunication.setCurrentBitValue((byte)-11,socketCallBack);
                break;
            case R.id.tv_byte2:
                GduApplication.getSingleApp().gduCommunication.setCurrentBitValue((byte)-8,socketCallBack);
                break;
            case R.id.tv_byte4:
                GduApplication.getSingleApp().gduCommunication.setCurrentBitValue((byte)1,socketCallBack);
                break;
            case R.id.tv_byte8:
                GduApplication.getSingleApp().gduCommunication.setCurrentBitValue((byte)2,socketCallBack);
                break;
            case R.id.tv_byte08:
                GduApplication.getSingleApp().gduCommunication.setCurrentBitValue((byte)-12,socketCallBack);
                break;
            case R.id.tv_byte06:
                GduApplication.getSingleApp().gduCommunication.setCurrentBitValue((byte)-13,socketCallBack);
                break;
            case R.id.iv_app_adb_01:
                //打开USB开关
                debugOpenADBModel(0);
                break;
            case R.id.iv_app_adb_02:
                //打开ADB开关
                debugOpenADBModel(1);
                break;
            case R.id.iv_app_closeHolder:
                // Sent with no callback, so no result is shown.
                GduApplication.getSingleApp().gduCommunication.closeZoomCamera();
                break;
            case R.id.iv_protection_cover_hint:
                // The hint text and its icon toggle together; GONE removes the text from the
                // layout.
                if (mTv_protectionCover_hintText.getVisibility() == View.GONE){
                    mTv_protectionCover_hintText.setVisibility(View.VISIBLE);
                    mIv_protectionCoverHint.setSelected(true);
                }else {
                    mTv_protectionCover_hintText.setVisibility(View.GONE);
                    mIv_protectionCoverHint.setSelected(false);
                }
                break;
            case R.id.iv_protection_cover_switch:
                openProtectionCover();
                break;
        }
    }
    private SocketCallBack socketCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte bit, GduFrame socketMessageBean) {
            // The null check skips posting once onDestory has dropped the handler.
            if (handler!=null)
                handler.obtainMessage(999,"切换当前分辨率的比特率:"+bit).sendToTarget();
        }
    };
    /**
     * comm 0 requests USB and 1 requests ADB. A result byte of 0 counts as success, and comm also
     * chooses which toast code is posted.
     */
    private void debugOpenADBModel(final int comm){
        GduApplication.getSingleApp().gduCommunication.setAPP_ADBFunction((byte)comm, new SocketCallBack() {
            @Override
            public void callBack(byte result, GduFrame socketMessageBean) {
                Message msg = new Message();
                msg.what = comm==0?USB_TOAST:ADB_TOAST;
                if (result==0){
                    msg.obj = true;
                }else {
                    msg.obj = false;
                }
                if(handler != null){
                    handler.sendMessage(msg);
                }
            }
        });
    }
    private void openProtectionCover(){
        if(!connStateToast()) return;
        // The icon flips before the request is sent. The reply only drives a toast through
        // PROTECTION_MODE_FB.
        mIv_protectionCoverSwitch.setSelected(GlobalVariableTest.visual_gimabl_pitch != 2560);
        // The mode is 1 when visual_gimabl_pitch is 0, and 0 for any other value, including 2560.
        GduApplication.getSingleApp().gduCommunication.changeGauzeMode(GlobalVariableTest.visual_gimabl_pitch==0?1:0, new SocketCallBack() {
            @Override
            public void callBack(byte result, GduFrame socketMessageBean) {
                if (handler!=null)
                    handler.obtainMessage(PROTECTION_MODE_FB,result==0).sendToTarget();
            }
        });
    }
    private final int ADB_TOAST = 998;
    private final int USB_TOAST = 997;
    //ADB开关的提示语
    private void adbToast(int type,boolean result){
        // text stays null for any type other than the two codes; both callers pass one of them.
        String text = null;
        if (type==ADB_TOAST){
            text = result?"ADB已经开启！！！":"ADB开启失败！！！";
        }
        if (type==USB_TOAST){
            text = result?"USB已经开启，请手动重新启动飞机！！！":"USB开启失败！！！";
        }
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns true only for Conn_Sucess. Conn_None and Conn_MoreOne toast a reason, and any other
     * state returns false with no toast. All four drags, the limit switch and the protection
     * switch use this as a gate.
     */
    private boolean connStateToast(){
        switch (GlobalVariable.connStateEnum){
            case Conn_None:
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                return false;
            case Conn_MoreOne:
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                return false;
            case Conn_Sucess:
                return true;
        }
        return false;
    }

    /**
     * 设置返航高度跟界面改变，设置限高
     */
    @Override
    public void changeBackHeightSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
        // Moves the baseline, so a later failure restores to this value.
        preBackHeight = curBackHeight;
    }

    @Override
    public void changeBackHeightFaile() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        // Puts the bar back to the last confirmed return height.
        sb_back_height.setProgress(preBackHeight);
    }

    @Override
    public void changeHeightLimitSuccess() {
        // Accepts the sent value; setProgress re-syncs the bar in case it moved since the request.
        preHeightLimit = curHeightLimit;
        sb_limit_height.setProgress(preHeightLimit);

        // The stored limit is the bar value plus 20, so bar 100 gives 120.
        GlobalVariable.limitHeight = (short) (preHeightLimit + 20);
        // The return-height bar max becomes the smaller of the limit bar and 100: limit 80 gives
        // max 80, limit 150 gives max 100. A smaller max clamps the return bar's progress.
        if(preHeightLimit>100){
            sb_back_height.setMax(100);
            YhLog.LogE("高度限制大于120="+ preHeightLimit);
        }else{
            sb_back_height.setMax(preHeightLimit);
            YhLog.LogE("高度限制小于等于120="+ preHeightLimit);
        }
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void changeHeightLimitFalie() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        sb_limit_height.setProgress(preHeightLimit);
    }
    @Override
    public void changeDistanceLimitSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
        // curDistanceLimit may have been set by the speed listener rather than the distance
        // listener; either way it holds the distance bar value.
        preDistanceLimit = curDistanceLimit;
        sb_limit_distance.setProgress(preDistanceLimit);
		// Bar 980 gives a stored limit of 1000.
		GlobalVariable.limitDiatsnce = (short) (preDistanceLimit+20);
    }

    @Override
    public void changeDistanceLimitFaile() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        sb_limit_distance.setProgress(preDistanceLimit);
    }

    /**
     * 初始设置，拿取硬件存的限高，返航高度，限距等
     */
    @Override
    public void hasGetBackHeight(int height) {
        // There is no range check; the value is taken as bar units.
        sb_back_height.setProgress(height);
        preBackHeight=height;
    }

    @Override
    public void hasGetHeightLimit(long height) {
        // The long is cast to int, and the same plus-20 rule and return-bar cap as
        // changeHeightLimitSuccess apply.
        sb_limit_height.setProgress((int) height);
        preHeightLimit= (int) height;
        GlobalVariable.limitHeight = (short) (height+20);
        if(preHeightLimit>100){
            sb_back_height.setMax(100);
        }else{
            sb_back_height.setMax(preHeightLimit);
        }
    }

    @Override
    public void hasGetDistanceLimit(long distance) {
        //大于1000都默认为无限大
        if(distance>1000) distance=980;
        sb_limit_distance.setProgress((int) distance);
        preDistanceLimit= (int)distance;
        GlobalVariable.limitDiatsnce = (short) (preDistanceLimit+20);
    }

    @Override
    public void hasNotGetLimit() {
    }

    @Override
    public void hasGetSwitch(boolean on_off) {
        // Both branches set the icon, the flag and bar enablement. setLimitData runs last, so its
        // labels replace the ones touchSeekBar wrote.
        if(on_off){//打开限高限距开关
            iv_switch_limit_height_distance.setSelected(true);
            pre_switch_limit_height_distance=true;
            touchSeekBar(true);
        }else if(!on_off){
            iv_switch_limit_height_distance.setSelected(false);
            pre_switch_limit_height_distance=false;
            touchSeekBar(false);
        }
        setLimitData();
    }

    @Override
    public void switchFaile(int type) {
        // Only type 1 is handled. The requested state is inverted back and shown only if the
        // stored flag is already true; the flag is then stored true either way. So a failure while
        // the flag is false leaves the requested state in place with no toast.
        if(type==1){
            if(SPUtils.getBoolean(activity,"limitHeightDistance")){
                pre_switch_limit_height_distance = !pre_switch_limit_height_distance;
                iv_switch_limit_height_distance.setSelected(pre_switch_limit_height_distance);
                dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
            }
            SPUtils.put(activity,"limitHeightDistance",true);
        }
    }

    @Override
    public void switchSuccess(int type) {
        if(type==1){
            // Applies the requested state to the icon and bars, then sets the global limits: off
            // gives 20000 and 1000, on gives 1000 and 120. The success toast shows for any type.
            iv_switch_limit_height_distance.setSelected(pre_switch_limit_height_distance);
            SPUtils.put(activity,"limitHeightDistance",true);
            touchSeekBar(pre_switch_limit_height_distance);
            if(!pre_switch_limit_height_distance){
                GlobalVariable.limitDiatsnce = 20000;
                GlobalVariable.limitHeight = 1000;
            }else{
                GlobalVariable.limitDiatsnce = 1000;
                GlobalVariable.limitHeight = 120;
            }
        }
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }
    /**
     * Enabled bars return to the confirmed baselines. Disabled bars are pushed to 480 and 980 and
     * labelled ∞; the text is written after setProgress so the listeners' showUnit calls cannot
     * overwrite it.
     */
    private void touchSeekBar(boolean boo){
        sb_limit_height.setEnabled(boo);
        sb_limit_distance.setEnabled(boo);
        if(boo){
            sb_limit_height.setProgress(preHeightLimit);
            sb_limit_distance.setProgress(preDistanceLimit);
            unitChnageUtils.showUnit(preHeightLimit,tv_height_limit);
            unitChnageUtils.showUnit(preDistanceLimit,tv_show_distance);
        }else {
            sb_limit_height.setProgress(480);
            sb_limit_distance.setProgress(980);//限高限距无限大
            tv_height_limit.setText("∞");
            tv_show_distance.setText("∞");
        }
    }

    @Override
    public void destroyPlaneSuccess() {
        // Only toasts; no settings are touched.
        dialogUtils.Toast("飞机已炸毁");
    }

    @Override
    public void destroyPlaneFaile() {
        dialogUtils.Toast("炸机失败");
    }
    /**
     * With the handler nulled, socket replies that arrive later skip posting. The unregister pairs
     * with the register in initView.
     */
    public void onDestory(){
        if(handler != null){
            handler = null;
        }
        if(animationUtils !=null){
            animationUtils = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
