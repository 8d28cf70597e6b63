/*
 * Verifies the user's phone number by SMS code, the first step of drone registration, using the
 * SMSSDK library. Text watchers keep the send button and the confirm button enabled or disabled
 * according to the phone format, empty fields and a running countdown. Sending starts the
 * countdown and requests a code. Confirming submits the code. SDK results are forwarded to a
 * Handler, which shows toasts or, when the code is verified, opens RegisterRealInfoActivity with
 * the phone number. The handler registered in initLisenter() is removed again in onDestroy().
 */
package com.evralix.mvp_view.uav_realname_register;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.login2register.CountDownButtonHelper;
import com.evralix.pro2.R;
import com.evralix.util.ToolManager;
import com.evralix.util.Validator;
import com.evralix.util.logs.BBLog;

/**
 * 手机验证(注册无人机时初始状态)
 */
public class PhoneVerifyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIv_Uav_Page_quit;
    private EditText mEt_input_phone;
    private EditText mEt_input_verifyCode;
    private TextView mTv_send_verifyCode;
    private TextView mTv_ConfirmVerifyPhone;
    private String againSendVerifyCodeText;
    private CountDownButtonHelper countDownButtonHelper;//防止用户恶意点击，增加重新请求等待
    private String country = "86";//默认使用"+86"区号，国内注册，无所谓国外
    private String userPhone;//手机号
    private boolean SmsCountdownisFinish = true;//倒计时是否结束，默认结束
    private boolean phoneNumberisEmpty = true;//手机号是否为空,默认为空
    private boolean verificationCodeisEmpty = true;//验证码是否为空，默认为空

    @Override
    public void findViews() {
        //头部界面退出ImageView
        mIv_Uav_Page_quit = (ImageView) findViewById(R.id.iv_uav_register_page_exit);
        //输入手机号EditText
        mEt_input_phone = (EditText) findViewById(R.id.et_register_realname_input_phone);
        //输入验证码EditText
        mEt_input_verifyCode = (EditText) findViewById(R.id.et_register_realname_receive_verifyCode);
        //发送验证码TextView
        mTv_send_verifyCode = (TextView) findViewById(R.id.tv_register_realname_send_verifyCode);
        //确定圆形TextView
        mTv_ConfirmVerifyPhone = (TextView) findViewById(R.id.tv_confirm_verify_phone_nunmber);
    }

    @Override
    public void initViews() {
        //发送验证码倒计时计时器
        countDownButtonHelper = new CountDownButtonHelper(mTv_send_verifyCode, 120, 1);
        //重新发送验证码文字
        againSendVerifyCodeText = getString(R.string.Label_phone_again_send_verification_code);
        //发送验证码按钮设置成不可点击
        mTv_send_verifyCode.setEnabled(false);
        //"确定"按钮不可点击的颜色提示效果
        mTv_ConfirmVerifyPhone.setEnabled(false);
    }

    /**
     * The SDK callback registered here is removed in onDestroy(), and this pairing must be kept.
     * The finish listener assumes initViews() has already created countDownButtonHelper.
     */
    @Override
    public void initLisenter() {
        /*mob事件处理接口*/
        SMSSDK.registerEventHandler(eventHandler);
        /*
         * 左上角返回键
         */
        mIv_Uav_Page_quit.setOnClickListener(this);
        /*
         * 监听输入的手机号
         */
        mEt_input_phone.addTextChangedListener(inputPhone);
        /**
         *请求发送验证码
         */
        mTv_send_verifyCode.setOnClickListener(this);
        /*
         * 手机确定提交按钮(点击之后，提交手机号和验证码)
         */
        mTv_ConfirmVerifyPhone.setOnClickListener(this);
        /*
         * EditText的未填写变填写操作监听输入的验证码
         */
        mEt_input_verifyCode.addTextChangedListener(inputVerifyCode);
        /*
         * 验证码发送倒计时完毕监听操作
         */
        countDownButtonHelper.setOnFinishListener(finishListener);
    }

    /*
     * 验证码发送倒计时完毕监听操作
     */
    private CountDownButtonHelper.OnFinishListener finishListener = new CountDownButtonHelper.OnFinishListener() {
        @Override
        public void finish() {
            // Restores the button's text and marks the countdown as finished, so that the next
            // phone edit can enable sending again.
            mTv_send_verifyCode.setText(againSendVerifyCodeText);
            SmsCountdownisFinish = true;
        }
    };

    /*
     * EditText的未填写变填写操作监听输入的验证码
     */
    private TextWatcher inputVerifyCode = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only emptiness is tracked here. The code's content is checked only when it is
            // submitted.
            verificationCodeisEmpty = s.length() <= 0 ? true : false;
            show2hideConfirmState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /*
     * EditText的未填写变填写操作监听输入的手机号
     */
    private TextWatcher inputPhone = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phoneNumberisEmpty = s.length() <= 0 ? true : false;
            show2hideConfirmState();
        }

        public void afterTextChanged(Editable s) {
            // userPhone is refreshed here and is the number later used for sending, for confirming
            // and for the next screen.
            userPhone = mEt_input_phone.getText().toString().trim();
            // While a countdown is running, editing the phone does not re-enable the send button.
            // For example, typing a valid number mid-countdown leaves the button as the countdown
            // helper set it.
            if (SmsCountdownisFinish) {
                //判断手机号码格式
                boolean isphone = ToolManager.isPhone(userPhone);
                mTv_send_verifyCode.setEnabled(isphone);
            }
        }
    };

    /**
     * 根据手机号和验证码是否为空控制确定按钮状态
     */
    public void show2hideConfirmState() {
        // Confirm is enabled only when both fields are non-empty. Format checks happen later, in
        // confirmVerifyPhone().
        if (phoneNumberisEmpty || verificationCodeisEmpty) {
            mTv_ConfirmVerifyPhone.setEnabled(false);
        } else {
            mTv_ConfirmVerifyPhone.setEnabled(true);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_phoneverify;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //关闭当前界面返回到上一级界面
            case R.id.iv_uav_register_page_exit:
                finish();
                break;
            case R.id.tv_register_realname_send_verifyCode://发送验证码

                sendVerifyCodeEvent();

                break;
            case R.id.tv_confirm_verify_phone_nunmber://提交验证
                confirmVerifyPhone();
                break;

        }
    }

    /**
     * 提交手机号和验证码进行验证
     */
    private void confirmVerifyPhone() {
        // Relies on userPhone cached by the phone watcher, which applies Validator.isMobile rather
        // than ToolManager.isPhone, so the send step and the confirm step can each accept or
        // reject a number on their own.
        String verifyCode = mEt_input_verifyCode.getText().toString().trim();
       /* 1.非空判断(为空或者非手机号)
        2.验证操作
        3.下一页*/

        if (TextUtils.isEmpty(userPhone) || !Validator.isMobile(userPhone)) {
            dialogUtils.Toast(getString(R.string.toast_phone_error));
        } else if (TextUtils.isEmpty(verifyCode)) {
            dialogUtils.Toast(getString(R.string.Label_input_verifyCode));

        } else {

            // Tests a stored flag rather than querying the network state at this moment.
            if (UavStaticVar.isConnNetWork_UAV_Register) {//设备当前是连接互联网的
                //提交验证码
                SMSSDK.submitVerificationCode(country, userPhone, verifyCode);
            } else {
                dialogUtils.Toast(getString(R.string.global_no_network));
            }


        }
    }

    /**
     * 发送验证码事件
     */
    private void sendVerifyCodeEvent() {
        if (UavStaticVar.isConnNetWork_UAV_Register) {//设备当前是连接互联网的
            //1.开始倒计时
            SmsCountdownisFinish = false;
            countDownButtonHelper.start();

            //2.开始请求发送验证码
            SMSSDK.getVerificationCode(country, userPhone);
        } else {
            dialogUtils.Toast(getString(R.string.global_no_network));
        }

    }

    /**
     * MOB SDK使用
     */
    private EventHandler eventHandler = new EventHandler() {
        //            event 为SMSSDK的事件常量
//            result 如果操作成功为 SMSSDK.RESULT_COMPLETE； 如果操作失败为SMSSDK.RESULT_ERROR
//            data  事件对应的数据，操作失败时为Throwable类型
        public void afterEvent(int event, int result, Object data) {
            // SDK callbacks can arrive off the UI thread, so results are forwarded to the Handler
            // as what=0 (code verified), what=1 (code sent) and what=2 (either failed, with the
            // event in arg1). On error, data is cast to Throwable.
            if (result == SMSSDK.RESULT_COMPLETE) {
                //回调完成
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    //提交验证码成功
                    BBLog.LogI("eventHandler", data.toString());
                    // Logs the success data and then forwards only the message code.
                    handler.obtainMessage(0).sendToTarget();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码成功
                    BBLog.LogI("eventHandler", data.toString());
                    handler.obtainMessage(1).sendToTarget();
                }
            } else {
                ((Throwable) data).printStackTrace();
                handler.obtainMessage(2, event, 0).sendToTarget();
            }
        }
    };
    /**
     * Created with the no-argument constructor while the activity is being constructed, so
     * messages are handled on that thread's looper, where touching views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://提交验证码成功
                    //跳到注册实名信息页
                    Intent intent = new Intent(PhoneVerifyActivity.this, RegisterRealInfoActivity.class);
                    // The next screen reads the verified number under the key "verifyPhone".
                    intent.putExtra("verifyPhone", userPhone);//传递校验成功的手机号码
                    startActivity(intent);
                    // Finishing here removes this screen, so going back from the next screen skips
                    // phone verification.
                    finish();
                    break;

                case 1://验证码发送成功！
                    dialogUtils.Toast("验证码发送成功!");
                    break;

                case 2:// A code that was not sent ends the countdown, so it can be asked for again.
                    if (msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        SmsCountdownisFinish = true;
                        mTv_send_verifyCode.setText(againSendVerifyCodeText);
                        // Stops the running countdown as well, so its finish listener does not
                        // fire afterwards.
                        countDownButtonHelper.cancel();
                        dialogUtils.Toast(getString(R.string.Error_100014));
                    } else {
                        dialogUtils.Toast(getString(R.string.Error_100003));
                    }
                    break;

            }
        }


    };

    @Override
    protected void onDestroy() {
        // Without this, the SDK would keep calling the handler of an activity that has been
        // destroyed.
        super.onDestroy();
        //注销回调接口
        SMSSDK.unregisterEventHandler(eventHandler);
    }
}
