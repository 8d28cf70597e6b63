/*
 * Runs the phone-number registration screen. Three text watchers keep one flag per field (phone,
 * SMS code, password), and show2hideConfirmState enables the confirm layout only when all three
 * hold text. The send-code button is enabled only for a phone number that ToolManager.isPhone
 * accepts, and only while SmsCountdownisFinish is true. PhoneSecurityCodePresenter sends the code,
 * and securitybeginSubmit and GetPhoneVerificationCode start or undo the countdown.
 * PhoneRegisterPresenter submits the account, and beginSubmit and register(int) drive the loading
 * animation and the outcome. findViews, initViews and initLisenter must run in that order, because
 * each uses objects the one before it created.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.mvp_presenter.login2register.PhoneRegisterPresenter;
import com.evralix.mvp_presenter.login2register.PhoneSecurityCodePresenter;
import com.evralix.mvp_view.helper.login2register.CountDownButtonHelper;
import com.evralix.mvp_view.iview.login2register.IPhoneRegisterView;
import com.evralix.mvp_view.iview.login2register.IPhoneSecurityCode;
import com.evralix.pro2.R;
import com.evralix.util.AnimationUtils;
import com.evralix.util.AppCodeUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.Validator;

/**
 * <p>
 * description：注册手机
 * </p>
 */

public class PhoneRegisterFragment extends AbRegisterFragment implements IPhoneRegisterView, IPhoneSecurityCode, com.evralix.mvp_view.iview.IPhoneRegisterView, View.OnClickListener {

    /**
     * Created in initViews with this fragment passed as its view, so sendNetVerifyCode can only be
     * used after initViews.
     */
    private PhoneSecurityCodePresenter phoneSecurityCodePresenter;
    private PhoneRegisterPresenter phoneRegisterPresenter;    //注册手机用户presenter

    /**
     * These two values are handed unchanged to the CountDownButtonHelper constructor as the
     * countdown settings.
     */
    private final int VERIFY_CODE_COUNTER = 1;
    private final int MESSAGE_TIME = 120;
    /**
     * The three flags start true, so the confirm layout stays disabled until each watcher has seen
     * text in its field.
     */
    private boolean phoneNumberisEmpty = true;
    private boolean verificationCodeisEmpty = true;
    private boolean phonePswisEmpty = true;
    /**
     * Is true when no countdown is running. It is cleared in securitybeginSubmit, and set again by
     * finishListener or by a failed send, and the phone watcher re-enables the send button only
     * while it is true.
     */
    private boolean SmsCountdownisFinish = true;
    private CountDownButtonHelper countDownButtonHelper;
    private TextView mBt_send_verifyCode; //发送验证码的词句显示
    private String againSendVerifyCodeText;
    private boolean isSendMessageSucceed;
    private AnimationUtils animationUtils;
    private TextView mTv_ConfirmButton; //登录界面的按钮
    private ImageView mIv_Loading;        //加载的动画
    private EditText mEt_PhoneNumber; // 用户名输入
    private ImageView mIv_phoneNumber_clean;
    private EditText mEt_VerificationCodeEditText;
    private EditText mEt_InputPhonePsw;
    private RelativeLayout mRl_ConfirmButton_Layout; //登录的背景和点击
    private String mPassword;
    private String mVerifyCode;
    private String mPhone;
    private DialogUtils dialogUtils;
    private String mVersion;
    private String mDeviceCode;
    private String mNetVerifyCode;


    @Override
    public int getContentView() {
        return R.layout.fragment_phone_register;
    }


    /**
     * 控件初始化
     *
     * @param containerView
     */
    @Override
    public void findViews(View containerView) {
        // The superclass lookups run first, so the fields it fills are ready before this subclass
        // wires its own views.
        super.findViews(containerView);
        mTv_ConfirmButton = (TextView) containerView.findViewById(R.id.Tv_Login2Register_Button);
        mRl_ConfirmButton_Layout = (RelativeLayout) containerView.findViewById(R.id.Rl_Login2Register_Background);
        mIv_Loading = (ImageView) containerView.findViewById(R.id.Iv_loading);
        mEt_PhoneNumber = (EditText) containerView.findViewById(R.id.et_register2forget_phone_number);
        mIv_phoneNumber_clean = (ImageView) containerView.findViewById(R.id.iv_phone_number_clean);
        mEt_VerificationCodeEditText = (EditText) containerView.findViewById(R.id.et_register2forget_phone_psd_receive_verification_code);
        mBt_send_verifyCode = (TextView) containerView.findViewById(R.id.bt_register2forget_phone_psd_send_verification_code);
        mEt_InputPhonePsw = (EditText) containerView.findViewById(R.id.et_input_phone_pwd);
    }

    /**
     * 各控件初始化
     */
    @Override
    public void initViews() {
        super.initViews();
        phoneSecurityCodePresenter = new PhoneSecurityCodePresenter(this);
        phoneRegisterPresenter = new PhoneRegisterPresenter(this);
        dialogUtils = new DialogUtils(getActivity());
        // Both controls start disabled: the phone watcher enables the send button and
        // show2hideConfirmState enables the confirm layout.
        mBt_send_verifyCode.setEnabled(false);
        mRl_ConfirmButton_Layout.setEnabled(false);
        // The helper is built here so that initLisenter can attach finishListener to it later;
        // calling initLisenter first would fail on a null helper.
        countDownButtonHelper = new CountDownButtonHelper(mBt_send_verifyCode, MESSAGE_TIME, VERIFY_CODE_COUNTER);
        // Read once here so that finishListener can set the label without looking up the resource
        // again.
        againSendVerifyCodeText = getString(R.string.Label_phone_again_send_verification_code);
    }

    @Override
    public void initLisenter() {
        super.initLisenter();
        mBt_send_verifyCode.setOnClickListener(this);
        mIv_phoneNumber_clean.setOnClickListener(this);
        mEt_PhoneNumber.setOnFocusChangeListener(fouceChangeListener);
        mEt_VerificationCodeEditText.setOnFocusChangeListener(fouceChangeListener);
        mEt_PhoneNumber.addTextChangedListener(phoneAccounts);
        mEt_VerificationCodeEditText.addTextChangedListener(receive_verification_code);
        mEt_InputPhonePsw.addTextChangedListener(Input_phone_password);
        mRl_ConfirmButton_Layout.setOnClickListener(this);
        mTv_ConfirmButton.setOnClickListener(this);

        countDownButtonHelper.setOnFinishListener(finishListener);
    }


    /**
     * When the countdown ends, the button gets the "send again" label and the flag is reset, so
     * the next edit to the phone number can enable or disable the button once more.
     */
    private CountDownButtonHelper.OnFinishListener finishListener = new CountDownButtonHelper.OnFinishListener() {
        @Override
        public void finish() {
            mBt_send_verifyCode.setText(againSendVerifyCodeText);
            SmsCountdownisFinish = true;
        }
    };


    /**
     * 焦点的改变，控制返回键动画
     */
    private View.OnFocusChangeListener fouceChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus starts the activity animation; losing focus does nothing.
            if (hasFocus == true) {
                loginAndRegisterActivity.startAnimation();
            }
        }
    };

    private TextWatcher phoneAccounts = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (count > 0) {
                isEmptyPassWord = text.length() > 0 ? false : true;
            }
            // For example, deleting the last digit gives length 0, the flag becomes true and the
            // confirm layout is disabled.
            phoneNumberisEmpty = text.length() > 0 ? false : true;
            mIv_phoneNumber_clean.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            show2hideConfirmState();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While a countdown runs, edits to the phone number leave the send button as the
            // helper set it.
            if (SmsCountdownisFinish == true) {
                String phoneNumber = mEt_PhoneNumber.getText().toString().trim();
                boolean isPhone = ToolManager.isPhone(phoneNumber);
                // The number is trimmed before the check, so leading or trailing spaces do not
                // stop a valid number from enabling the button.
                mBt_send_verifyCode.setEnabled(isPhone);
            }
        }
    };

    private TextWatcher receive_verification_code = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Only emptiness is tracked; the code's length and content are not checked anywhere in
            // this class.
            verificationCodeisEmpty = text.length() > 0 ? false : true;
            show2hideConfirmState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };
    /**
     * 添加输入手机密码监听器
     */
    private TextWatcher Input_phone_password = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {

            phonePswisEmpty = text.length() > 0 ? false : true;

            show2hideConfirmState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    @Override
    public void afterPasswordChanged() {
    }

    /**
     * The trimmed number is sent without checking it again; the send button only becomes enabled
     * after ToolManager.isPhone has accepted it.
     */
    public void sendNetVerifyCode() {
        String my_name = mEt_PhoneNumber.getText().toString().trim();
        phoneSecurityCodePresenter.sendSecurityCodRequest(my_name);
    }

    @Override
    public void register() {
        // The getters return untrimmed text, so the checks below see any spaces the user typed.
        mPhone = getPhoneNum();
        mVerifyCode = getVerifyCode();
        mPassword = getPassword();
        if (!TextUtils.isEmpty(mPhone) && Validator.isMobile(mPhone)) {
            // Length bounds are inclusive: 5 characters shows the length toast, while 6 and 16
            // both go ahead.
            if (!TextUtils.isEmpty(mPassword) && mPassword.length() >= 6 && mPassword.length() <= 16) {
                mVersion = AppCodeUtils.getVersion(loginAndRegisterActivity);
                // A null device code is replaced by a localized placeholder string, so mDeviceCode
                // is never null after this branch.
                if (AppCodeUtils.getDeviceCode(loginAndRegisterActivity) == null) {
                    mDeviceCode = getString(R.string.can_not_get_id);
                } else {
                    mDeviceCode = AppCodeUtils.getDeviceCode(loginAndRegisterActivity);
                }
                startRegisterPhoneAccounts();
            }else {
                //密码必须在6-16位之间
                dialogUtils.Toast(getString(R.string.toast_pwdLength));
            }

        }else {
            //请输入有效手机号，方便我们与您联系
            dialogUtils.Toast(getString(R.string.toast_phone_error));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first for every view and registers for the confirm layout; the
        // confirm text inside it has its own listener and is handled here.
        switch (v.getId()) {
            case R.id.Tv_Login2Register_Button:
                // The text view has its own listener and fires even when the layout behind it is
                // disabled, so this check stops registration unless all three fields hold text.
                if (mRl_ConfirmButton_Layout.isEnabled()) {
                    register();
                }
                break;
            case R.id.iv_phone_number_clean: //清除
                // Clearing the text fires the phone watcher, which hides this icon and disables
                // the confirm layout.
                mEt_PhoneNumber.setText("");
                break;
            case R.id.bt_register2forget_phone_psd_send_verification_code:
                // Focus moves to the code field first, which also triggers the focus animation.
                mEt_VerificationCodeEditText.requestFocus();
                sendNetVerifyCode();//获取验证码
                break;
        }
    }

    /**
     * 调用手机账号注册方法
     */
    private void startRegisterPhoneAccounts() {
        phoneRegisterPresenter.startRegisterPhoneAccounts(mPhone,mVerifyCode,mPassword);
    }

    /**
     * 界面控件的状态，判断是否已经输入,用于设置确定按钮状态
     */
    public void show2hideConfirmState() {
        // All three fields must be non-empty; any empty one disables the confirm layout again.
        if (phoneNumberisEmpty == false && verificationCodeisEmpty == false && phonePswisEmpty == false) {
            mRl_ConfirmButton_Layout.setEnabled(true);
        } else {
            mRl_ConfirmButton_Layout.setEnabled(false);
        }
    }

    @Override
    public void securitybeginSubmit() {
        // The flag is cleared before the countdown starts, so phone edits made while it runs
        // cannot re-enable the send button.
        SmsCountdownisFinish = false;
        countDownButtonHelper.start();
    }

    @Override
    public void GetPhoneVerificationCode(int code) {
        // Code 0 means the send succeeded and the countdown keeps running. Any other code is
        // reported through visitHttpResult, and the countdown is cancelled and its state reset so
        // the user can request a code again.
        if (code == 0) {
            isSendMessageSucceed = true;
        } else {
            visitHttpResult(code);
            isSendMessageSucceed = false;
            SmsCountdownisFinish = true;
            mBt_send_verifyCode.setText(getString(R.string.get_verification_code));
            countDownButtonHelper.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishListener!=null){
            finishListener=null;
        }
    }

    @Override
    public String getPhoneNum() {
        // The text is returned as typed, without trimming, unlike the value sendNetVerifyCode
        // sends.
        return mEt_PhoneNumber.getText().toString();
    }

    @Override
    public String getVerifyCode() {
        return mEt_VerificationCodeEditText.getText().toString();
    }

    @Override
    public void beginSubmit() {
        // Shows the loading animation on the confirm button while the registration request is in
        // progress.
        startAnimationEvent();
    }

    @Override
    public void register(int result) {
        // Result 0 closes the activity and any other result goes to visitHttpResult; in both cases
        // the loading animation is then stopped.
        if (result == 0) {
            loginAndRegisterActivity.exit();
        } else {
            visitHttpResult(result);
        }
        cancelAnimation();
    }

    /**
     * 开始动画
     */
    private void startAnimationEvent() {
        dialogUtils.StartLoadAnimation(getActivity(), mIv_Loading, mTv_ConfirmButton);
    }

    /**
     * 停止动画
     */
    private void cancelAnimation() {
        // The cancel call runs only when DialogUtils holds an animation, so a result arriving
        // before beginSubmit does not try to cancel one.
        if (dialogUtils.animation != null) {
            dialogUtils.CancleLoadAnimation();
        }
    }


    @Override
    public void registerEd(int resultCode) {

    }
}
