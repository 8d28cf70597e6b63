/*
 * Drives a two-page drone registration screen: the user enters a phone number, gets an SMS code,
 * picks a usage purpose and submits, and on success the screen shows a QR code they can save to a
 * file. Text watchers and radio-button events update shared boolean flags, and
 * show2hideConfirmState turns those flags into the confirm button's enabled state. Confirm asks
 * SMSSDK to check the code; its result comes back through eventHandler, is posted to handler, and
 * then beginBindUavInfo hands the collected fields to UavRegisterPresenter. The IUavRegisterView
 * callbacks BeginSubmit and RegisterResult show and close a loading dialog, and RegisterResult
 * switches to the success page or shows an error. curIncludePage records which page is visible so
 * the single confirm button can either submit or close the screen.
 */
package com.evralix.mvp_view.uav_realname_register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.evralix.beans.UavRegisterInfoBean;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_presenter.uavRegister.UavRegisterPresenter;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.login2register.CountDownButtonHelper;
import com.evralix.mvp_view.iview.uavRegister.IUavRegisterView;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.Validator;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.views.scrollview.ReboundScrollView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * <p>描述: 注册飞行器信息Activity </p>
 */
public class RegisterUavInfoActivity extends BaseActivity implements IUavRegisterView, View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * The file name is combined with GduConfig.BaseDirectory and TempFileName once, when the
     * activity is built, so saveRQCodePic always writes to the same path and replaces any earlier
     * image.
     */
    private final String UAV_REGISTER_RECODE = "02_RQCode.jpg";
    private final File RQCode_Path = new File(GduConfig.BaseDirectory + "/" + GduConfig.TempFileName, UAV_REGISTER_RECODE);
    /**
     * Intent extra keys; initViews reads USER_PHONE to prefill the phone field.
     */
    public static final String UAV_ID = "uavid";
    public static final String USER_PHONE = "phone";

    // Android控件
    private View mIc_drone_register_info, mIc_drone_register_success;
    private ImageView mIv_Uav_Page_quit, mIv_droneType_pic, mIv_register_success_RQCode;
    private TextView mTv_confirm_info, mTv_droneType_name, mTv_droneType_SN, mTv_send_verifyCode, mTv_Register_caac_info, mTv_Save_RQCode;
    private EditText mEt_input_phone, mEt_input_verifyCode, mEt_Input_elseUesd;
    private ReboundScrollView mRs_register_uavinfo;
    private RadioGroup mRg_register_uavInfo;
    private RadioButton mRb_01, mRb_02, mRb_03;
    private LinearLayout mll_elseInfo;

    // 其他变量参数
    private String droneType, qrcode, purpose_other, againSendVerifyCodeText, used_type, userPhone;
    /**
     * Passed as the country argument to both getVerificationCode and submitVerificationCode, so
     * the request and the check use the same value.
     */
    private final String country = "86";
    private UavRegisterPresenter uavRegisterPresenter;
    /**
     * Stays 0 until a purpose is picked; setRadioButton stores 1, 2 or 3, and
     * show2hideConfirmState keeps confirm disabled while it is 0.
     */
    private int selectRadioButton;
    /**
     * All three start true, so each field must receive text before its flag stops blocking the
     * confirm button.
     */
    private boolean phoneNumberisEmpty = true, verificationCodeisEmpty = true, droneUsedisEmpty = true;
    private CountDownButtonHelper countDownButtonHelper;

    /**
     * While false, a countdown is running and the phone watcher leaves the send button's enabled
     * state alone, so editing the number can't re-enable it early.
     */
    private boolean SmsCountdownisFinish = true;
    private int curIncludePage = 0;//区分界面:默认0-填写信息界面  1-注册完成界面
    /**
     * Stays null until BindSuccessCreateRQCode builds the image after a successful registration.
     */
    private android.graphics.Bitmap mRQCode_bitmap = null;
    // 获取验证码倒计时监听接口
    private CountDownButtonHelper.OnFinishListener finishListener = new CountDownButtonHelper.OnFinishListener() {
        @Override
        public void finish() {
            // Puts back the resend label read in initViews and clears the countdown lock, so the
            // next valid phone edit can enable the send button again.
            mTv_send_verifyCode.setText(againSendVerifyCodeText);
            SmsCountdownisFinish = true;
        }
    };


    @Override
    public void findViews() {
        // Binds the widgets of both included pages up front; the success page's views exist from
        // the start and are only shown later.
        mIv_Uav_Page_quit = findViewById(R.id.iv_uav_register_page_exit);
        mTv_confirm_info = findViewById(R.id.tv_drone_register_confirm);
        mRs_register_uavinfo = findViewById(R.id.rs_register_uavinfo);

        //fragment_include_02    注册飞行器信息
        mIc_drone_register_info = findViewById(R.id.uav_register_include02);
        mIv_droneType_pic = findViewById(R.id.iv_drone_type_pic);
        mTv_droneType_name = findViewById(R.id.tv_drone_type_name);
        mTv_droneType_SN = findViewById(R.id.tv_drone_type_SN);
        mEt_input_phone = findViewById(R.id.et_register_realname_input_phone);
        mEt_input_verifyCode = findViewById(R.id.et_register_realname_receive_verifyCode);
        mTv_send_verifyCode = findViewById(R.id.tv_register_realname_send_verifyCode);
        mTv_Register_caac_info = findViewById(R.id.tv_is_caac_register_realname);
        mRg_register_uavInfo = findViewById(R.id.Rg_register_drone_info);
        mRb_01 = findViewById(R.id.Rb_register_drone_01);
        mRb_02 = findViewById(R.id.Rb_register_drone_02);
        mRb_03 = findViewById(R.id.Rb_register_drone_03);
        mll_elseInfo = findViewById(R.id.ll_input_more_used_info);
        mEt_Input_elseUesd = findViewById(R.id.et_input_elseUsed);

        //fragment_include_03    注册成功页面
        mIc_drone_register_success = findViewById(R.id.uav_register_include03);
        mIv_register_success_RQCode = findViewById(R.id.iv_uav_realname_info_RQCode);
        mTv_Save_RQCode = findViewById(R.id.tv_save_RQCode_info);


    }

    @Override
    public void initViews() {
        // Uses mIv_droneType_pic and the two labels, so it needs the widgets found in findViews.
        setDroneInfo();
        // Paired with unregisterEventHandler in onDestroy so SMSSDK stops calling back into this
        // activity after it is gone.
        SMSSDK.registerEventHandler(eventHandler);//注册短信回调


        //初始化注册飞行器类
        uavRegisterPresenter = new UavRegisterPresenter(this);
        //初始化获取验证码计时器->设置倒计时120秒
        countDownButtonHelper = new CountDownButtonHelper(mTv_send_verifyCode, 120, 1);
        // Read once here so the countdown finish listener can restore the button text without
        // looking it up again.
        againSendVerifyCodeText = getString(R.string.Label_phone_again_send_verification_code);
        //判断网络情况
        UavStaticVar.isConnNetWork_UAV_Register = NetWorkUtils.checkNetwork(this);

        // Default purpose text; beginBindUavInfo replaces it only when the other-purpose field
        // holds non-blank text.
        purpose_other = getString(R.string.DefualtShared);//其他 -默认public

        // Kept off until a purpose is chosen and the flags allow it, so a first tap can't submit
        // an empty form.
        mTv_confirm_info.setEnabled(false);// 默认不能点击

        //二维码标识
        qrcode = UavStaticVar.UASID + ToolManager.getRandom(false, 40);

        //接收电话号码
        String phone = getIntent().getStringExtra(USER_PHONE);
        // A phone passed by the caller enables sending without running the ToolManager.isPhone
        // check, and clearing phoneNumberisEmpty counts the field as filled.
        if (phone != null) {
            mEt_input_phone.setText(phone);
            mTv_send_verifyCode.setEnabled(true);
            userPhone = phone;
            phoneNumberisEmpty = false;
        } else {
            // Stays disabled until the inputPhone watcher sees a number that ToolManager.isPhone
            // accepts.
            mTv_send_verifyCode.setEnabled(false);
        }

    }

    @Override
    public void initLisenter() {
        //接口监听
        countDownButtonHelper.setOnFinishListener(finishListener);
        //点击事件监听
        mIv_Uav_Page_quit.setOnClickListener(this);
        mTv_confirm_info.setOnClickListener(this);
        mTv_Register_caac_info.setOnClickListener(this);
        mTv_send_verifyCode.setOnClickListener(this);
        mTv_Save_RQCode.setOnClickListener(this);
        //多选按钮监听
        mRg_register_uavInfo.setOnCheckedChangeListener(this);
        //ScrollerView输入框监听
        mEt_input_phone.setOnTouchListener(this);
        mEt_input_verifyCode.setOnTouchListener(this);
        mEt_Input_elseUesd.setOnTouchListener(this);
        //文本输入区监听
        mEt_input_phone.addTextChangedListener(inputPhone);
        mEt_input_verifyCode.addTextChangedListener(inputVerifyCode);
        mEt_Input_elseUesd.addTextChangedListener(inputelseInfo);

    }

    @Override
    public int getContentView() {
        return R.layout.activity_register_drone_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_uav_register_page_exit:    //点击事件 -退出该界面
                finish();
                ToolManager.closeKeyboard(this);
                break;
            case R.id.tv_drone_register_confirm:    //点击事件 -完成填写
                // The same button submits on the form page (0) and closes the screen on the
                // success page (1).
                if (curIncludePage == 0) {
                    //判断界面 -信息界面
                    ShareSDKMobileVerify();
                } else if (curIncludePage == 1) {
                    //判断界面 -完成界面
                    finish();
                }
                break;
            case R.id.tv_is_caac_register_realname: //点击事件 -已在CAAC注册飞行器实名登记->开启飞行器实名登记页面
                // Leaves this flow for PhoneVerifyActivity, and finish removes this screen from
                // the back stack.
                startActivity(new Intent(RegisterUavInfoActivity.this, PhoneVerifyActivity.class));
                finish();
                break;
            case R.id.tv_register_realname_send_verifyCode://点击事件 -发送验证码
                sendVerifyCodeEvent();
                break;
            case R.id.tv_save_RQCode_info:  //点击事件 -保存二维码图片
                saveRQCodePic(mRQCode_bitmap);
                break;
        }
    }

    /**
     * 发送验证码事件
     */
    private void sendVerifyCodeEvent() {
        // Checks the network again right before sending instead of trusting the value saved in
        // initViews.
        UavStaticVar.isConnNetWork_UAV_Register = NetWorkUtils.checkNetwork(this);
        if (!UavStaticVar.isConnNetWork_UAV_Register) {
            dialogUtils.Toast(getString(R.string.global_no_network));
            return;
        }
        // The countdown starts and the lock is set before the request, so the button is already
        // locked even if the SMS call fails.
        countDownButtonHelper.start();
        SmsCountdownisFinish = false;
        SMSSDK.getVerificationCode(country, userPhone);
    }

    /**
     * 检验手机号码和验证码
     */
    private void ShareSDKMobileVerify() {
        String verificationCode = mEt_input_verifyCode.getText().toString().trim();
        String Str_purpose_other = mEt_Input_elseUesd.getText().toString().trim();

        // Checks run in order, phone, then code, then the other-purpose text, and only the first
        // failure is shown. For example, a bad phone and an empty code only produce the phone
        // error.
        if (TextUtils.isEmpty(userPhone) || !Validator.isMobile(userPhone)) {
            dialogUtils.Toast(getString(R.string.toast_phone_error));
        } else if (TextUtils.isEmpty(verificationCode)) {
            dialogUtils.Toast(getString(R.string.Label_input_verifyCode));
        } else if (selectRadioButton == 3 && TextUtils.isEmpty(Str_purpose_other)) {
            dialogUtils.Toast(getString(R.string.Toast_Uav_register_userinfo));
        } else {
            // Uses the network flag from the last check; when the flag is set, only the code is
            // submitted here, and binding waits for the SMSSDK result.
            if (!UavStaticVar.isConnNetWork_UAV_Register) {
                dialogUtils.Toast(getString(R.string.global_no_network));
                return;
            }
            //验证码校验通过后才能开始飞行器注册
            SMSSDK.submitVerificationCode(country, userPhone, mEt_input_verifyCode.getText().toString().trim());
        }
    }

    /**
     * 开始绑定UAV信息到CAAC平台
     */
    private void beginBindUavInfo() {
        // Reads the field again at bind time, so the last text typed before the check succeeded is
        // what gets sent.
        String Str_purpose_other = mEt_Input_elseUesd.getText().toString().trim();
        if (Str_purpose_other != null && Str_purpose_other.length() > 0) {
            purpose_other = Str_purpose_other;
        }
        // The serial number and UASID come from global state, qrcode from initViews, and droneType
        // from setDroneInfo; used_type is null if no purpose was ever picked.
        uavRegisterPresenter.startBind_UAV(userPhone, GlobalVariable.SN, UavStaticVar.UASID, qrcode, droneType, used_type, purpose_other);
    }

    /************************************** 测试回调 -开始 ************************************************/
    /**
     * 短信回调处理    0-验证码已发送    1、2-开始绑定飞行器
     */
    private Handler handler = new Handler() {
        // Created on the main thread with no looper given, so it binds to the main looper;
        // messages from eventHandler therefore run their toast and bind on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 0 means (code sent), 1 (code checked) and 2 (event 0 completed); 1 and 2 both
            // lead to the same bind.
            switch (msg.what) {
                case 0: //1. 获取验证码回调提示信息
                    dialogUtils.Toast("验证码发送成功!");
                    break;
                case 1: //2.1 验证码校验成功后执行注册绑定飞行器操作
                    beginBindUavInfo();
                    break;
                case 2: //2.2 事件0完成后执行注册绑定飞行器操作
                    beginBindUavInfo();
                    break;
            }
        }
    };

    //测试回调方法
    private EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // Every completed result is mapped to a handler message instead of touching views
            // here; a non-complete result casts data to Throwable and only prints the stack trace.
            if (result == SMSSDK.RESULT_COMPLETE) {
                //1. 回调完成
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    //2.1 提交验证码成功 -执行注册绑定飞行器
                    handler.obtainMessage(1).sendToTarget();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //2.2 获取验证码成功 -提交返回提示信息
                    handler.obtainMessage(0).sendToTarget();
                } else if (event == 0) {
                    //2.3 事件0完成 -执行注册绑定飞行器
                    handler.obtainMessage(2).sendToTarget();
                }
            } else {
                //3. 回调失败
                ((Throwable) data).printStackTrace();
            }
        }
    };
    /************************************** 测试回调 -结束 ************************************************/


    /**
     * 其中RadioButton按钮事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Maps the three button ids to purpose numbers 1 to 3; any other id leaves the selection
        // unchanged.
        switch (checkedId) {
            case R.id.Rb_register_drone_01:     //公用
                setRadioButton(1);
                break;
            case R.id.Rb_register_drone_02:     //商用
                setRadioButton(2);
                break;
            case R.id.Rb_register_drone_03:     //其他
                setRadioButton(3);
                break;
        }
    }

    /**
     * 刷新RadioButton选中效果
     *
     * @param check
     */
    private void setRadioButton(int check) {
        // Sets each button's selected state by hand so only the chosen one shows as selected.
        selectRadioButton = check;
        //设置RadioButton按钮选中效果
        mRb_01.setSelected(selectRadioButton == 1);
        mRb_02.setSelected(selectRadioButton == 2);
        mRb_03.setSelected(selectRadioButton == 3);
        //确定按钮
        mTv_confirm_info.setEnabled(selectRadioButton != 3);
        //刷新其他用途信息输入框
        mll_elseInfo.setVisibility(selectRadioButton != 3 ? View.INVISIBLE : View.VISIBLE);
        // The purpose is sent as its number in text, for example option 2 becomes "2".
        used_type = String.valueOf(selectRadioButton);
    }

    /**
     * 文本输入框监听事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each field gets its own delay and target position, for example the code field scrolls to
        // y=500 after 400 ms.
        int id = v.getId();
        switch (id) {
            case R.id.et_register_realname_input_phone:
                rollScrollView(mEt_input_phone, 100, 500);
                break;
            case R.id.et_register_realname_receive_verifyCode:
                rollScrollView(mEt_input_verifyCode, 400, 500);
                break;
            case R.id.et_input_elseUsed:
                rollScrollView(mEt_Input_elseUesd, 100, 800);
                break;
        }
        // Returning false lets the EditText still handle the touch, so focus and the keyboard work
        // as usual.
        return false;
    }

    /**
     * 控制滑动条滑动
     *
     * @param view  输入框view
     * @param time  延迟时间
     * @param y     滚动到指定y坐标
     */
    private void rollScrollView(View view, final int time, final int y) {
        // Makes the view focusable before the delayed scroll, so the touch that started the scroll
        // can still focus it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The scroll is delayed, likely to wait for the keyboard layout change; if it ran at once,
        // a later layout pass could move the field out of view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRs_register_uavinfo.scrollTo(0, y);
            }
        }, time);
    }

    /***************************************** TextWatcher **************************************************/

    /**
     * 判断手机号码是否合法
     */
    private TextWatcher inputPhone = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only checks for empty text; whether the number is valid is checked separately in
            // afterTextChanged and again on confirm.
            phoneNumberisEmpty = s.length() <= 0;
            show2hideConfirmState();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // userPhone is always updated from the trimmed field, but the send button is only
            // changed when no countdown is running.
            userPhone = mEt_input_phone.getText().toString().trim();
            if (SmsCountdownisFinish) {
                boolean mobile = ToolManager.isPhone(userPhone);
                mTv_send_verifyCode.setEnabled(mobile);
            }
        }
    };
    /**
     * 判断手机验证码是否合法
     */
    private TextWatcher inputVerifyCode = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty code counts as filled; the code itself is checked by SMSSDK on submit.
            verificationCodeisEmpty = s.length() <= 0;
            show2hideConfirmState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * 判断其他用途是否合法
     */
    private TextWatcher inputelseInfo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Matters only while option 3 is selected, as show2hideConfirmState uses it just in
            // that case.
            droneUsedisEmpty = s.length() <= 0;
            show2hideConfirmState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /***************************************** 输入信息处理 **************************************************/

    /**
     * 判断输入框完成状态 -控制完成按钮的使能
     */
    public void show2hideConfirmState() {
        // The confirm button is enabled only when the phone and code flags are false, a purpose is
        // selected and, with option 3 selected, droneUsedisEmpty is false too. droneUsedisEmpty
        // starts true, so it becomes false only once the other-purpose field has received text.
        if (phoneNumberisEmpty || verificationCodeisEmpty || selectRadioButton == 0 || (selectRadioButton == 3 && droneUsedisEmpty)) {
            mTv_confirm_info.setEnabled(false);
        } else {
            mTv_confirm_info.setEnabled(true);
        }
    }

    /**
     * 刷新机型信息
     */
    private void setDroneInfo() {
        // The normal and 5.8G plans share the "O2" name and picture, and an unknown plan falls
        // back to the same values.
        switch (GlobalVariable.planType) {
            case O2Plan_Normal:     //普通版
            case O2Plan_5_8G:
                droneType = "O2";
                mIv_droneType_pic.setImageResource(R.drawable.icon_o2_device_plan_normal);
                break;
            case O2Plan_Plus:   //增强版
                droneType = "O2Plus";
                mIv_droneType_pic.setImageResource(R.drawable.icon_o2_device_plan_plus);
                break;
            case O2Plan_Gek:    //测绘版
                droneType = "O2X";
                mIv_droneType_pic.setImageResource(R.drawable.icon_o2_device_plan_gek);
                break;
            default:  //未知
                droneType = "O2";
                mIv_droneType_pic.setImageResource(R.drawable.icon_o2_device_plan_normal);
                break;
        }
        // Both labels are format strings filled with the chosen type name and the global serial
        // number.
        mTv_droneType_name.setText(getString(R.string.Lable_Uav_aircraft_company_product, droneType));
        mTv_droneType_SN.setText(getString(R.string.Lable_Uav_aircraft_SN, GlobalVariable.SN));
    }

    /**
     * 开始提交注册飞行器信息到CAAC
     */
    @Override
    public void BeginSubmit() {
        // The loading dialog shown here is closed in RegisterResult on both the success and the
        // failure path.
        DialogUtils.createLoadDialog(this);
    }

    /**
     * 注册响应回调
     */
    @Override
    public void RegisterResult(boolean isRegisterSuccess, UavRegisterInfoBean uavRegisterInfo) {
        // On success the serial number is saved under "register_uav_sn" after the page switch; on
        // failure the bean's error fields decide what the user sees.
        if (isRegisterSuccess) {
            BindSuccessCreateRQCode();
            //存储connect机身SN到注册飞行器界面
            SPUtils.put(this, "register_uav_sn", GlobalVariable.SN);
        } else {
            errorToast(uavRegisterInfo);
        }
        DialogUtils.cancelLoadDialog();
    }

    /**
     * 注册错误回调
     */
    private void errorToast(UavRegisterInfoBean uavRegisterInfo) {
        // Error code 1011 opens a dialog whose only button sends the user to
        // RegisterRealInfoActivity with the phone number and closes this screen.
        if (uavRegisterInfo.errorcode == 1011) {
            //启动Dialog弹窗 -系统未找到关联的您飞行器的CAAC注册信息 请选择去［飞行器实名登记］ 返回
            GeneralDialog dialog = new GeneralDialog(RegisterUavInfoActivity.this, R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    Intent intent = new Intent(RegisterUavInfoActivity.this, RegisterRealInfoActivity.class);
                    intent.putExtra("verifyPhone", userPhone);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void negativeOnClick() {

                }
            };
            // With setOnlyButton, the empty negativeOnClick leaves the dialog with no second
            // action here.
            dialog.setOnlyButton();
            dialog.setTitleText(R.string.Lable_Uav_aircraft_register_Fail);
            dialog.setContentText(R.string.Lable_Uav_no_caa_register_info);
            dialog.setContentGravity(Gravity.LEFT);
            dialog.setPositiveButtonText(R.string.Dialog_Uav_register_realname_go_register);
            dialog.show();

        } else {
            // Any other error is shown as the server message only when isOpenTextEnvironment is
            // set; otherwise nothing is shown.
            if (UavStaticVar.isOpenTextEnvironment) {
                dialogUtils.Toast(uavRegisterInfo.message);
            }
        }
    }

    /**
     * 生产二维码图片并显示
     */
    private void BindSuccessCreateRQCode() {
        //界面转换至完成界面
        curIncludePage = 1;
        // Switching curIncludePage and the label makes the next confirm tap close the screen
        // instead of submitting again.
        mTv_confirm_info.setText(getString(R.string.LabelComplete));
        mIc_drone_register_info.setVisibility(View.GONE);
        mIc_drone_register_success.setVisibility(View.VISIBLE);

        //生成二维码图片
        String val = purpose_other;
        // qrcode is set in initViews, so the encoded text is normally a fixed address prefix
        // followed by that id, and purpose_other is used only when qrcode is null.
        if (qrcode != null) {
            val = "https://uas.caac.gov.cn/public/qrcode/" + qrcode;
        }
        // If encoding fails, the trace is printed and mRQCode_bitmap keeps its previous value,
        // null after a first attempt.
        try {
            mRQCode_bitmap = create2DCode(val);
            mIv_register_success_RQCode.setImageBitmap(mRQCode_bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据字符串来生成二维码图片代码
     *
     * @param str 二维码内容
     * @return
     */
    public android.graphics.Bitmap create2DCode(String str) throws WriterException {
        //生成二维码
        Hashtable<EncodeHintType, String> hsts = new Hashtable<EncodeHintType, String>();
        // UTF-8 is set so non-ASCII text in the content is encoded the same way on every device.
        hsts.put(EncodeHintType.CHARACTER_SET, "UTF-8");//设置字符编码
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 480, 480, hsts);

        //二维矩阵转为一维像素数组，一直横着排
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The matrix is flattened row by row, index = y * width + x; with width 480, x=5, y=2
        // gives 965.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                // Dark modules become opaque black, and the others keep the array default of 0,
                // which is fully transparent in ARGB_8888.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xFF000000;
                }
            }
        }
        // Uses the matrix size instead of 480, because the writer decides the final size from the
        // requested one.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height,
                android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 在二维码中间添加Logo图案 -这里暂时没有提供Logo资源文件
     */
    private android.graphics.Bitmap addRQCode_logoBitmap(android.graphics.Bitmap mQr_RQCodeBitmap, android.graphics.Bitmap mLogoBitmap) {
        //检验
        if (mQr_RQCodeBitmap == null) return null;
        // A missing or zero-sized QR image gives null, while a missing or zero-sized logo returns
        // the QR image unchanged.
        if (mLogoBitmap == null) return mQr_RQCodeBitmap;

        //得到大小
        int mQr_RQCodeBitmapWH = mQr_RQCodeBitmap.getWidth();
        int mQr_RQCodeBitmapWH2 = mQr_RQCodeBitmap.getHeight();
        int mLogoBitmapWH = mLogoBitmap.getWidth();
        int mLogoBitmapWH2 = mLogoBitmap.getHeight();

        if (mQr_RQCodeBitmapWH == 0 || mQr_RQCodeBitmapWH2 == 0) return null;
        if (mLogoBitmapWH == 0 || mLogoBitmapWH2 == 0) return mQr_RQCodeBitmap;

        //Logo缩放为二维码宽度的1/5
        float scaleSize = mQr_RQCodeBitmapWH * 1.0f / 5.0f / mLogoBitmapWH;

        //开始合成图像
        android.graphics.Bitmap QrLogoBitmap = android.graphics.Bitmap.createBitmap(mQr_RQCodeBitmapWH, mQr_RQCodeBitmapWH2, android.graphics.Bitmap.Config.ARGB_8888);
        try {
            // The QR is drawn first and the logo on top of it, so the logo hides the modules under
            // it.
            Canvas canvas = new Canvas(QrLogoBitmap);
            canvas.drawBitmap(mQr_RQCodeBitmap, 0, 0, null);
            // Scaling about the image center keeps the logo centered. For example, with a 480 QR
            // and a 120 logo the scale is 480/5/120 = 0.8, and the logo is drawn at 180, so it
            // shows 96 px wide, centered at 240.
            canvas.scale(scaleSize, scaleSize, mQr_RQCodeBitmapWH / 2, mQr_RQCodeBitmapWH2 / 2);
            canvas.drawBitmap(mLogoBitmap, (mQr_RQCodeBitmapWH - mLogoBitmapWH) / 2, (mQr_RQCodeBitmapWH2 - mLogoBitmapWH2) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
        return QrLogoBitmap;
    }

    /***************************************** 生成二维码 **************************************************/

    /**
     * 保存二维码图片到 GduConfig.BaseDirectory + "/" + GduConfig.TempFileName
     *
     * @param bitmap
     */
    public void saveRQCodePic(Bitmap bitmap) {
        // Removing the old file first means the new image replaces any earlier one at the same
        // path.
        if (RQCode_Path.exists()) {
            RQCode_Path.delete();//删除图片
        }
        FileOutputStream fos;
        try {
            // The stream is flushed and closed only when writing succeeds; PNG is lossless, so the
            // quality value 90 has no effect.
            fos = new FileOutputStream(RQCode_Path);
            //设置bitmap文件格式和清晰度
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();        //强制清空缓存
            fos.close();        //关闭流
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The toast shows the target path.
        dialogUtils.Toast("Save loacal:" + RQCode_Path.getAbsolutePath());
    }

    /***************************************** onDestroy **************************************************/

    /**
     * 销毁该界面
     */
    @Override
    protected void onDestroy() {
        // Resets the page marker and unregisters the SMS callback; after this, eventHandler no
        // longer gets SMSSDK events.
        super.onDestroy();
        curIncludePage = 0;
        SMSSDK.unregisterEventHandler(eventHandler);//解注册短信回调
    }
}
