/*
 * Drives a Wi‑Fi settings panel with two parts: an image-transmission channel selector showing
 * signal bars for channels 1 to 11 plus an auto entry, and an optional editor for renaming the
 * drone's Wi‑Fi. Bar data is read from GlobalVariable.channelBeenData after each scan request. The
 * user's choices go out through gduCommunication. Socket callbacks do not touch views; they post
 * results to the Handler, which updates the bars, the label and the toasts. The constructor
 * registers with EventBus, so onDestory is needed to unregister and to drop the handler, which
 * also ends the polling loop.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.EventConnState;
import com.evralix.event.TitleUpdateEvent;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ConnectUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.views.HistogramView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ImgChannelSetHelper implements View.OnClickListener{

    private View view;
    private Activity activity;
    private LinearLayout mImgChannelSelectLl;
    private TextView mSwitchImgChannelIv;
    private ListView mImgChannelLv;
    private ArrayAdapter<String> adapter;
    private DialogUtils dialogUtils;
    private HistogramView channel_1;
    private HistogramView channel_2;
    private HistogramView channel_3;
    private HistogramView channel_4;
    private HistogramView channel_5;
    private HistogramView channel_6;
    private HistogramView channel_7;
    private HistogramView channel_8;
    private HistogramView channel_9;
    private HistogramView channel_10;
    private HistogramView channel_11;
    /**
     * Index i holds the bar for channel i+1. It is filled in order in initView, and both the
     * handler and setChannelData index it 0..10, so it must contain exactly eleven views.
     */
    private List<HistogramView> channelViewList = new ArrayList<>();
    private RelativeLayout  mRl_ChangeWifiName_layout,mRl_CustomWifi;
    private EditText        mEt_inputName;
    private TextView        mTv_ConfirmAmend;
    /**
     * Placeholder that initData overwrites with the currently connected SSID before the editor is
     * shown.
     */
    private String          currentWifiName = "Error_Text_O2_WIFI_631B";
    /**
     * Main-thread handler. Message what 0 carries a channel-switch result, with arg1 as the
     * callback's result byte and arg2 as the requested list position. Message what 99 carries a
     * rename result as a Boolean in obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int resultCode = msg.arg1;
            int channel = msg.arg2;
            switch (msg.what){
                case 0:
                    //switch img channel successful
                    if (resultCode==0){
                        // List position 0 is the auto entry, so channel 0 only changes the label
                        // and leaves the bar colours as they were.
                        if (channel == 0){
                            mSwitchImgChannelIv.setText(activity.getString(R.string.Label_channel_auto));
                        }else{
                            // Positions 1..11 map to bars 0..10. For example, channel 6 highlights
                            // index 5, greys the other ten and sets the label to "6".
                            for (int i = 0; i < 11; i++) {
                                if (i == channel -1)
                                    channelViewList.get(i).setmColor(activity.getResources().getColor(R.color.img_channel_inuse));
                                else
                                    channelViewList.get(i).setmColor(activity.getResources().getColor(R.color.img_channel_notinuse));
                            }
                            mSwitchImgChannelIv.setText(channel + "");
                        }
                        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                    }else {
                        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                    }
                    // The selector list is hidden after both success and failure.
                    mImgChannelSelectLl.setVisibility(View.GONE);
                    break;
                case 99:
                    // obj is unboxed here, so it must be a Boolean, which socketCallBack always
                    // supplies.
                    if((boolean)msg.obj) {
                        Toast.makeText(activity, R.string.Toast_planset_custom_wifi_name_revise_success,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(activity, R.string.Label_SettingFail,Toast.LENGTH_SHORT).show();
                    }
                    break;
            }


        }
    };
    private View include_wifi_channel, include_wifi_custom;
    /**
     * 监听自定义WIFI输入框变化，
     * 如超过20个字节时，吐司提示条件约束信息并删除多余输入;
     */
    private TextWatcher costomWifi = new TextWatcher() {
        private int editStart; // 起始光标
        private int editEnd; // 结束光标

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // 输入完毕后的变换
        @Override
        public void afterTextChanged(Editable s) {

            // Caret positions are read before the length check so the deletion below can target
            // the character just typed.
            editStart = mEt_inputName.getSelectionStart();
            editEnd = mEt_inputName.getSelectionEnd();

            try {
                // The limit counts UTF-8 bytes of the trimmed text, not characters. For example,
                // seven three-byte characters make 21 bytes and trigger the cut.
                if (mEt_inputName.getText().toString().trim().getBytes("utf-8").length > 20) {
                    dialogUtils.Toast(R.string.Toast_planset_custom_wifi_name_confine_condition);
                    // Removes the character before the caret. Changing the Editable inside
                    // afterTextChanged re-enters this watcher, so trimming repeats one character
                    // at a time while the text stays over 20 bytes.
                    s.delete(editStart - 1, editEnd);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * activity is assigned before initView because initData builds strings from it. dialogUtils
     * can be created afterwards because initData's setText runs before initListener attaches the
     * text watcher.
     */
    public ImgChannelSetHelper(View view,Activity activity){
        this.view = view;
        this.activity = activity;
        initView(view);
        dialogUtils = new DialogUtils(activity);
        EventBus.getDefault().register(this);
    }
    /**
     * Looks up every view first, since initData and initListener both dereference these fields.
     */
    private void initView(View view) {
        mImgChannelLv = (ListView) view.findViewById(R.id.lv_img_channel);
        mSwitchImgChannelIv = (TextView) view.findViewById(R.id.iv_switch_img_channel);
        mImgChannelSelectLl = (LinearLayout) view.findViewById(R.id.ll_img_channel_select);
        channel_1 = (HistogramView) view.findViewById(R.id.channel_1);
        channelViewList.add(channel_1);
        channel_2 = (HistogramView) view.findViewById(R.id.channel_2);
        channelViewList.add(channel_2);
        channel_3 = (HistogramView) view.findViewById(R.id.channel_3);
        channelViewList.add(channel_3);
        channel_4 = (HistogramView) view.findViewById(R.id.channel_4);
        channelViewList.add(channel_4);
        channel_5 = (HistogramView) view.findViewById(R.id.channel_5);
        channelViewList.add(channel_5);
        channel_6 = (HistogramView) view.findViewById(R.id.channel_6);
        channelViewList.add(channel_6);
        channel_7 = (HistogramView) view.findViewById(R.id.channel_7);
        channelViewList.add(channel_7);
        channel_8 = (HistogramView) view.findViewById(R.id.channel_8);
        channelViewList.add(channel_8);
        channel_9 = (HistogramView) view.findViewById(R.id.channel_9);
        channelViewList.add(channel_9);
        channel_10 = (HistogramView) view.findViewById(R.id.channel_10);
        channelViewList.add(channel_10);
        channel_11 = (HistogramView) view.findViewById(R.id.channel_11);
        channelViewList.add(channel_11);


        include_wifi_channel = view.findViewById(R.id.ll_wifi_channel_layout);
        include_wifi_custom = view.findViewById(R.id.ll_wifi_custom_layout);
        mRl_CustomWifi=(RelativeLayout)view.findViewById(R.id.rl_custom_wifi);
        mRl_ChangeWifiName_layout=(RelativeLayout)view.findViewById(R.id.rl_custom_wifi_name);
        mEt_inputName=(EditText)view.findViewById(R.id.et_change_nickname);
        mTv_ConfirmAmend=(TextView)view.findViewById(R.id.tv_confirm_change_wifi_name);


        initData();
        initListener();
    }


    /**
     * Adapter position 0 is the auto label, and positions 1..11 are the channel label with the
     * number appended. These positions are exactly what switchImgChannel sends.
     */
    private void initData() {
        adapter = new ArrayAdapter<String>(activity, R.layout.item_img_channel);
        adapter.add(activity.getString(R.string.Label_planset_channel_auto));
        for (int i = 1; i <= 11; i++) {
            adapter.add(activity.getString(R.string.Label_planset_channel) + i);
        }
        mImgChannelLv.setAdapter(adapter);
        currentWifiName = ToolManager.getConnectWifiSsid();
        mEt_inputName.setText(currentWifiName);

        showWifiModifyView();
    }

    /**
     * 飞机wifi自定义修改功能显隐藏判断
     */
    private void showWifiModifyView() {
        // Both version strings come from SharedPreferences.
        String ver_AP12 = SPUtils.getString(activity, GduConfig.AP12_VERSION);
        String ver_OTA = SPUtils.getString(activity, GduConfig.OTA_VERSION);
        // The rename editor is shown in two cases. Over the USB remote link, both versions must be
        // present, AP12 must parse as a float above 1.3 and OTA as a long above the threshold.
        // Over Wi‑Fi, only the OTA check applies. Every other connection type hides it.
        boolean isShowWifiModify = ConnectUtil.getConnectType() == GlobalVariable.ConnType.MGP03_RC_USB
                ? !TextUtils.isEmpty(ver_AP12)
                && !TextUtils.isEmpty(ver_OTA)
                && Float.valueOf(ver_AP12) > 1.3F
                && Long.parseLong(ver_OTA) > 1510724141L
                : ConnectUtil.getConnectType() == GlobalVariable.ConnType.MGP03_WIFI
                && !TextUtils.isEmpty(ver_OTA)
                && Long.parseLong(ver_OTA) > 1510724141L;
        include_wifi_custom.setVisibility(isShowWifiModify ? View.VISIBLE : View.GONE);
    }

    private void initListener() {
        mRl_CustomWifi.setOnClickListener(this);
        mTv_ConfirmAmend.setOnClickListener(this);
        mEt_inputName.addTextChangedListener(costomWifi);
        mSwitchImgChannelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isOpenTextEnvironment is set, the list opens with no connection check.
                // Otherwise connStateToast must report a single successful connection.
                if (UavStaticVar.isOpenTextEnvironment) {
                    mImgChannelSelectLl.setVisibility(View.VISIBLE);
                } else {

                    if (connStateToast()) {
                        mImgChannelSelectLl.setVisibility(View.VISIBLE);

                    }
                }
            }
        });
        mImgChannelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch is sent only when droneFlyState equals 1. Any other value shows the
                // fixed toast instead.
                if (GlobalVariable.droneFlyState!=1){
                    Toast.makeText(activity,"\u98de\u884c\u4e2d\u65e0\u6cd5\u5207\u6362\u4fe1\u9053",Toast.LENGTH_SHORT).show();
                }else {
                    switchImgChannel(position);
                }
            }
        });
        // Returning false lets touches continue to the list's own scrolling and item clicks.
        mImgChannelLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Tapping anywhere on the panel root closes the selector.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgChannelSelectLl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 连接状态不对给出提示.
     *
     * @return 是否连接ok 返回的是否.
     */
    private boolean connStateToast() {
        // Returns true only for Conn_Sucess. Conn_None and Conn_MoreOne show a toast, and any
        // other enum value returns false without a message.
        boolean isconn = false;
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                // 未连接吐司警告提示
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                isconn = false;
                break;
            case Conn_MoreOne:
                // 链接过多吐司警告提示
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                isconn = false;
                break;
            case Conn_Sucess:
                isconn = true;
                break;
        }
        return isconn;
    }
    /**
     * Each call requests a scan, draws whatever channelBeenData already holds (the reply is not
     * awaited), then schedules itself 2000 ms later. The chain stops once the handler is nulled or
     * the activity is finishing. Every extra external call starts another parallel chain.
     */
    public void getChannelDataFromDrone(){
        GduApplication.getSingleApp().gduCommunication.getWifiScanInfo();
        setChannelData();
        if (handler!=null&&activity!=null&&!activity.isFinishing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getChannelDataFromDrone();
                }
            }, 2000);
        }
    }
    private void setChannelData(){
        // Reads entries 0..10, so the list needs at least eleven entries. The entry flagged
        // isDroneWifi sets the label; for example, entry 2 flagged shows "3". Each
        // wifiChannelPower is drawn against 100.
        if (GlobalVariable.channelBeenData!=null) {
            for (int i=0;i<11;i++) {
                //设置当前使用信道
                if (GlobalVariable.channelBeenData.get(i).isDroneWifi) {
                    mSwitchImgChannelIv.setText("" + (i + 1));
                    channelViewList.get(i).setmColor(activity.getResources().getColor(R.color.img_channel_inuse));
                }else{
                    channelViewList.get(i).setmColor(activity.getResources().getColor(R.color.img_channel_notinuse));
                }
                channelViewList.get(i).setData(GlobalVariable.channelBeenData.get(i).wifiChannelPower,100);
            }
        }
    }
    /**
     * channel is the list position sent as a byte, with 0 meaning auto and 1..11 the channels. The
     * callback forwards crcValue and that position to the handler as what 0.
     */
    private void switchImgChannel(final int channel){
        GduApplication.getSingleApp().gduCommunication.changeWifiChannel((byte)channel, new SocketCallBack() {
            @Override
            public void callBack(byte crcValue, GduFrame gduFrame) {
                // The null check drops results that arrive after onDestory.
                if (handler!=null)
                    handler.obtainMessage(0,crcValue,channel).sendToTarget();
            }
        });
    }
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // connStateToast runs before the test-environment flag is checked, so a disconnected state
        // still toasts even when the flag lets the action proceed.
        switch (v.getId()){
            case R.id.rl_custom_wifi:
                if (connStateToast()||UavStaticVar.isOpenTextEnvironment) {
                    customWifi(true);
                }
                break;
            case R.id.tv_confirm_change_wifi_name:
                if (connStateToast()||UavStaticVar.isOpenTextEnvironment) {
                    ConfirmModificationWifiName();
                }
                break;
        }
    }

    /**
     * @param isShow 是否显示wifi修改界面
     */
    public void customWifi(boolean isShow) {
        // true hides the channel panel and entry row and shows the rename row; false restores
        // them. Title event 5 or 6 tells EventBus subscribers which mode is active.
        include_wifi_channel.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mRl_CustomWifi.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mRl_ChangeWifiName_layout.setVisibility(isShow ? View.VISIBLE : View.GONE);


        if (isShow) {
            EventBus.getDefault().post(new TitleUpdateEvent((byte) 5));
        } else {
            EventBus.getDefault().post(new TitleUpdateEvent((byte) 6));
        }

    }

    /**
     * 确认修改wifi名称
     */
    private String wifi_name = null;
    /**
     * Checks run in order: empty input, checkWifiIllegal, then planeHadLock. The first failure
     * toasts and returns. Only when all pass does the confirm dialog appear, and its positive
     * button sends the trimmed name stored in wifi_name, with the reply handled by socketCallBack.
     */
    private void ConfirmModificationWifiName() {
        wifi_name = mEt_inputName.getText().toString().trim();
        if (TextUtils.isEmpty(wifi_name)) {
            dialogUtils.Toast(R.string.NickNameNoEmpet);
            return;
        } else if (RonStringUtils.checkWifiIllegal(wifi_name)) {
            dialogUtils.Toast(R.string.Toast_planset_custom_wifi_name_support);
            return;
        } else if (!GlobalVariable.planeHadLock) {
            dialogUtils.Toast(R.string.Label_planset_custom_wifi_unModification);
            return;
        }


        GeneralDialog gDialog = new GeneralDialog(
                activity,
                R.style.NormalDialog) {

            @Override
            public void positiveOnClick() {

                GduApplication.getSingleApp().gduCommunication
                        .changeWIFIName(wifi_name, socketCallBack);

            }

            @Override
            public void negativeOnClick() {

            }
        };
        gDialog.setTitleText(R.string.Dialog_planset_custom_wifi_confirm_modification);
        gDialog.setContentText(R.string.Dialog_planset_custom_wifi_reset_wifi);
        gDialog.show();
    }

    /**
     * crcValue 0x00 maps to success and any other value to failure, posted as what 99 so toasts
     * are shown on the main thread.
     */
    private SocketCallBack socketCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte crcValue, GduFrame gduFrame) {
            if (handler != null) {
                if (crcValue == 0x00) {
                    handler.obtainMessage(99, true).sendToTarget();
                } else {
                    handler.obtainMessage(99, false).sendToTarget();
                }
            }
        }
    };


    /**
     * Nulling the handler stops further polling reposts and result posts. Unregistering balances
     * the EventBus registration made in the constructor.
     */
    public void onDestory(){
        if (handler!=null)
            handler = null;
        EventBus.getDefault().unregister(this);
    }
    /**
     * 连接状态改变事件.
     *
     * @param event 刷新ui的事件.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState event) {
    }
}
