/*
 * Runs the second step of password recovery. It receives the account entered on the previous page
 * through a JudgeAccountsTypeEvent and shows one of two panels: an email panel that asks for a
 * reset link, or a phone panel with a verification code and a new password. Confirm clicks go to
 * the email or phone reset presenter, and the presenters report back through the view-interface
 * callbacks, where a code of 0 means success. Four boolean flags, written by the text watchers and
 * the countdown callbacks, decide when the confirm layout and the send-code button are enabled.
 * The fragment registers on the EventBus in onCreate and unregisters in onDestroy.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.event.JudgeAccountsTypeEvent;
import com.evralix.mvp_presenter.login2register.EmailResetPswPresenter;
import com.evralix.mvp_presenter.login2register.PhoneResetPswPresenter;
import com.evralix.mvp_presenter.login2register.PhoneSecurityCodePresenter;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.helper.login2register.CountDownButtonHelper;
import com.evralix.mvp_view.iview.IFindPwdView;
import com.evralix.mvp_view.iview.login2register.IEmailResetPswView;
import com.evralix.mvp_view.iview.login2register.IPhoneResetPswView;
import com.evralix.mvp_view.iview.login2register.IPhoneSecurityCode;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.Validator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ForgetEmail2PhonePsdFragment extends BaseFragment
        implements IEmailResetPswView ,IPhoneResetPswView , IPhoneSecurityCode, IFindPwdView, View.OnClickListener{

    private  PhoneResetPswPresenter phoneResetPswPresenter;
    private  EmailResetPswPresenter emailResetPswPresenter;
    private  PhoneSecurityCodePresenter phoneSecurityCodePresenter;

    /**
     * Set only by the JudgeAccountsTypeEvent handler and null until that event arrives;
     * modificationPhonePsw and resetMobilePasswords both read it.
     */
    private String accounts;
    private CountDownButtonHelper countDownButtonHelper;
    private DialogUtils dialogUtils;
    private boolean isShowPsw;
    private LoginAndRegisterActivity loginAndRegisterActivity;
    private boolean isSendMessageSucceed;
    private String againSendVerifyCodeText;

    private View mlayout_find_phonePsw;
    private TextView mTv_ConfirmButton;
    private EditText mEt_PhoneNumber, mEt_Input_phone_password;
    private ImageView mIv_cleanPhoneNumber, mIv_show_password,mIv_loading;
    private RelativeLayout mRl_ConfirmButton_Layout;
    private TextView mBt_send_verification_code;
    private EditText mEt_receive_verification_code;
    private TextView mTv_backLogin;
    private View mlayout_find_emailPsw;
    private TextView mTv_showUserAccounts;
    private TextView mTv_showLinkText;

    private final int MESSAGE_TIME=120; //获取验证码时间
    /**
     * False from securitybeginSubmit until the countdown finishes or the send fails, so the phone
     * watcher does not re-enable the send button while the countdown runs.
     */
    private boolean SmsCountdownisFinish = true;
    /**
     * These flags start true, so the phone panel's confirm layout stays disabled until all three
     * fields hold text.
     */
    private boolean phoneNumberisEmpty = true;
    private boolean verificationCodeisEmpty = true;
    private boolean phonePswisEmpty = true;

    @Override
    public int getContentView() {
        return R.layout.fragment_forget_phone_password;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onResume lets the fragment receive the non-sticky event
        // while its page is still off screen. The event is posted right after the pager switches
        // to this page.
        EventBus.getDefault().register(this);
    }

    @Override
    public void findViews(View view) {
        mTv_ConfirmButton = (TextView) view.findViewById(R.id.Tv_Login2Register_Button);
        mRl_ConfirmButton_Layout = (RelativeLayout) view.findViewById(R.id.Rl_Login2Register_Background);
        mIv_loading = (ImageView) view.findViewById(R.id.Iv_loading);

        mEt_PhoneNumber = (EditText) view.findViewById(R.id.et_register2forget_phone_number);
        mIv_cleanPhoneNumber = (ImageView) view.findViewById(R.id.iv_phone_number_clean);
        mEt_receive_verification_code = (EditText) view.findViewById(R.id.et_register2forget_phone_psd_receive_verification_code);
        mBt_send_verification_code = (TextView) view.findViewById(R.id.bt_register2forget_phone_psd_send_verification_code);
        mEt_Input_phone_password = (EditText) view.findViewById(R.id.et_input_phone_pwd);
        mIv_show_password = (ImageView) view.findViewById(R.id.iv_password_change_view);
        mTv_backLogin = (TextView)view.findViewById(R.id.tv_back_login);
        mTv_showUserAccounts = (TextView)view.findViewById(R.id.tv_send_verify_link_email);
        mTv_showLinkText = (TextView)view.findViewById(R.id.tv_show_send_link_text);
        mlayout_find_phonePsw = (View)view.findViewById(R.id.il_forget_phone_psw_find_layout);
        mlayout_find_emailPsw = (View)view.findViewById(R.id.ll_forget_email_psw_find_layout);
    }

    @Override
    public void initViews() {
        // The cast throws unless the host is LoginAndRegisterActivity, which the back-to-login
        // navigation and the focus animation both need.
        loginAndRegisterActivity = (LoginAndRegisterActivity) getActivity();
        phoneSecurityCodePresenter = new PhoneSecurityCodePresenter(this);
        emailResetPswPresenter = new EmailResetPswPresenter(this);
        phoneResetPswPresenter = new PhoneResetPswPresenter(this);
        dialogUtils = new DialogUtils(getActivity());
        againSendVerifyCodeText = getString(R.string.Label_phone_again_send_verification_code);
        // The helper owns the send button's text during the countdown. Its finish callback is
        // wired in initLisenter.
        countDownButtonHelper = new CountDownButtonHelper(mBt_send_verification_code, MESSAGE_TIME, 1);
    }

    /**
     * Delivered on the main thread because judgeAccountsType changes views.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void AccountsType(JudgeAccountsTypeEvent event) {
        accounts = event.getUserAccountsType();
        // A null account leaves both panels as they are.
        if (accounts != null) {
            judgeAccountsType();
        }
    }

    private void judgeAccountsType() {
        String buttonText;
        //2 为邮箱
        if (Validator.isEmailOrPhone(accounts) == 2) {
            buttonText=getString(R.string.Send_UserEmail);
            mlayout_find_phonePsw.setVisibility(View.GONE);
            mlayout_find_emailPsw.setVisibility(View.VISIBLE);
            mTv_showUserAccounts.setText(accounts);
            // The email path needs no typing, so confirm is enabled at once.
            mRl_ConfirmButton_Layout.setEnabled(true);
        } else {
            buttonText=getString(R.string.Label_Sure);
            mlayout_find_phonePsw.setVisibility(View.VISIBLE);
            mlayout_find_emailPsw.setVisibility(View.GONE);
            // setText fires the phone watcher, which clears phoneNumberisEmpty for a non-empty
            // account. The field is then locked so the code always goes to the account chosen
            // earlier.
            mEt_PhoneNumber.setText(accounts);
            mEt_PhoneNumber.setEnabled(false);
            mBt_send_verification_code.setEnabled(ToolManager.isPhone(accounts));
            // Disabled after setText so that confirm waits for the code and password watchers to
            // re-enable it through show2hideConfirmState.
            mRl_ConfirmButton_Layout.setEnabled(false);
        }
        mTv_ConfirmButton.setText(buttonText);
    }

    @Override
    public void initLisenter() {
        mTv_ConfirmButton.setOnClickListener(this);
        mRl_ConfirmButton_Layout.setOnClickListener(this);
        mIv_cleanPhoneNumber.setOnClickListener(this);
        mBt_send_verification_code.setOnClickListener(this);
        mIv_show_password.setOnClickListener(this);
        mTv_backLogin.setOnClickListener(this);

        mEt_PhoneNumber.addTextChangedListener(phoneNumber);
        mEt_receive_verification_code.addTextChangedListener(receive_verification_code);
        mEt_Input_phone_password.addTextChangedListener(Input_phone_password);
        mEt_PhoneNumber.setOnFocusChangeListener(fouceChangeListener);
        mEt_receive_verification_code.setOnFocusChangeListener(fouceChangeListener);
        mEt_Input_phone_password.setOnFocusChangeListener(fouceChangeListener);
        countDownButtonHelper.setOnFinishListener(finishListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Tv_Login2Register_Button:
            case R.id.Rl_Login2Register_Background:
                modificationPhonePsw();
                break;
            case R.id.bt_register2forget_phone_psd_send_verification_code:
                //获取验证码
                sendVerificationCode();
                break;
            case R.id.iv_password_change_view:
                //密码切换
                show2hidePSW();
                break;
            case R.id.iv_phone_number_clean:
                mEt_PhoneNumber.setText("");
                break;
            case R.id.tv_back_login:
                //返回登录
                loginAndRegisterActivity.selectFragment(loginAndRegisterActivity.LOGINFRAGMENT);
                break;
        }
    }

    /**修改手机密码*/
    private void modificationPhonePsw() {
        // Clicks on the inner text view also land here, so this check stops submission while the
        // layout is disabled.
        if (!mRl_ConfirmButton_Layout.isEnabled()) return;
        // The email flow takes two clicks. On the first, the label is still Send_UserEmail, so the
        // request is sent and the label becomes Label_Sure. On the second, resetEmailPassword runs
        // again, the label now matches, and the page returns to login with the hint hidden.
        if(Validator.isEmailOrPhone(accounts) == 2){
            mTv_showLinkText.setVisibility(View.VISIBLE);
            emailResetPswPresenter.resetEmailPassword(accounts);

            if(mTv_ConfirmButton.getText().toString().trim().equals(getString(R.string.Label_Sure))){
                loginAndRegisterActivity.selectFragment(loginAndRegisterActivity.LOGINFRAGMENT);
                mTv_showLinkText.setVisibility(View.GONE);
            }

            mTv_ConfirmButton.setText(getString(R.string.Label_Sure));


        }else {
            resetMobilePasswords();
        }

    }

    private void resetMobilePasswords() {
        // A local final copy of the field, used for the validation and the presenter call below.
        final String accounts = this.accounts;
        // The code is not checked here, because show2hideConfirmState already keeps confirm
        // disabled while the code field is empty.
        String securiBtyCode = mEt_receive_verification_code.getText().toString().trim();
        final String password = mEt_Input_phone_password.getText().toString().trim();
        if (!ToolManager.isPhone(accounts)) {
            dialogUtils.Toast(getString(R.string.hintLoginPhone));
            return;
        }
        // Accepts 6 to 16 characters inclusive, counted after trim. For example, 5 characters are
        // rejected and 16 pass.
        if (password.length() > 16 || password.length() < 6) {
            dialogUtils.Toast(getString(R.string.toast_pwdLength));
            return;
        }
        phoneResetPswPresenter.resetMobilePassword(accounts, securiBtyCode, password);
    }

    /**发送验证码*/
    private void sendVerificationCode() {
        // In phone mode this field holds the locked account set by judgeAccountsType.
        String accounts = mEt_PhoneNumber.getText().toString().trim();
        phoneSecurityCodePresenter.sendSecurityCodRequest(accounts);
    }

    /**显示/隐藏密码*/
    private void show2hidePSW() {
        // The flag is read before it flips, so the first tap applies the masked input type and
        // deselects the icon, and the second tap shows the text.
        if (isShowPsw) {
            mEt_Input_phone_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIv_show_password.setSelected(true);
        } else {
            mEt_Input_phone_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mIv_show_password.setSelected(false);
        }
        isShowPsw = !isShowPsw;
    }

    /*** 输入框获取焦点时开始动画*/
    private View.OnFocusChangeListener fouceChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                // Any of the three fields gaining focus starts the host activity's animation.
                // Losing focus does nothing.
                loginAndRegisterActivity.startAnimation();
            }
        }
    };

    /**监视用户手机号是否为空*/
    private TextWatcher phoneNumber = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The length is not trimmed, so spaces alone count as non-empty.
            phoneNumberisEmpty = s.length() <= 0;
            show2hideConfirmState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            /** 避免连续点击 */
            if (SmsCountdownisFinish) {
                // Skipped while the countdown runs. Otherwise the send button follows whether the
                // current text passes ToolManager.isPhone.
                String phoneNumber=mEt_PhoneNumber.getText().toString().trim();
                boolean isPhoneNumber=ToolManager.isPhone(phoneNumber);
                mBt_send_verification_code.setEnabled(isPhoneNumber);
            }
        }
    };

    /**验证码输入框是否为空*/
    private TextWatcher receive_verification_code = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            verificationCodeisEmpty = s.length() <= 0;
            show2hideConfirmState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**监视用户密码是否为空*/
    private TextWatcher Input_phone_password = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phonePswisEmpty = s.length() <= 0;
            show2hideConfirmState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**显示/隐藏确认按钮状态*/
    public void show2hideConfirmState() {
        // Every one of the three fields must be non-empty before confirm is enabled. These flags
        // are not consulted on the email path.
        if (phoneNumberisEmpty || verificationCodeisEmpty || phonePswisEmpty) {
            mRl_ConfirmButton_Layout.setEnabled(false);

        } else {
            mRl_ConfirmButton_Layout.setEnabled(true);

        }
    }

    private void cancelAnimation(){
        // Cancels only when DialogUtils holds an animation, so a result that arrives without a
        // started animation is tolerated.
        if(dialogUtils.animation!=null){
            dialogUtils.CancleLoadAnimation();
        }
    }
    //***************************发送验证码******************************//
    /** 验证码倒计时结束回调 */
    private CountDownButtonHelper.OnFinishListener finishListener = new CountDownButtonHelper.OnFinishListener() {
        @Override
        public void finish() {
            // Shows the retry label and lifts the block so the phone watcher may re-enable the
            // button again.
            mBt_send_verification_code.setText(againSendVerifyCodeText);
            SmsCountdownisFinish = true;
        }
    };

    @Override
    public void securitybeginSubmit() {
        // The presenter calls this when sending starts, so the countdown begins before the result
        // is known. GetPhoneVerificationCode undoes it on failure.
        SmsCountdownisFinish = false;
        countDownButtonHelper.start();
    }

    @Override
    public void GetPhoneVerificationCode(int code) {
        // On 0 only the success flag is set and the countdown keeps running. Any other code is
        // reported through visitHttpResult, the countdown is cancelled, and the original label is
        // restored.
        if (code == 0) {
            isSendMessageSucceed = true;
        } else {
            visitHttpResult(code);
            isSendMessageSucceed = false;
            SmsCountdownisFinish=true;
            mBt_send_verification_code.setText(getString(R.string.get_verification_code));
            countDownButtonHelper.cancel();
        }
    }

    /**重置手机密码开始时调用*/
    @Override
    public void resetMobilePswBeginSubmit() {
        // The loading animation runs over the confirm text until resetMobilePswResult cancels it,
        // whether the reset succeeded or failed.
        dialogUtils.StartLoadAnimation(getActivity(),mIv_loading,mTv_ConfirmButton);
    }
    /**重置密码结果回调*/
    @Override
    public void resetMobilePswResult(int code) {
        // On success the pager returns to the login page and then shows the success toast.
        if (code == 0) {
            loginAndRegisterActivity.selectFragment(loginAndRegisterActivity.LOGINFRAGMENT);
            if(dialogUtils != null) {
                dialogUtils.Toast(getString(R.string.Label_phone_password_reset_success));
            }
        } else {
            visitHttpResult(code);
        }
       cancelAnimation();
    }
    /**邮箱重置密码的结果回调*/
    @Override
    public void resetEmailPswResult(int code) {
        // Only failures are shown here. The success path on the email panel is the label change in
        // modificationPhonePsw.
        if (code != 0) {
            visitHttpResult(code);
        }
    }


    @Override
    public void beginSubmit() {

    }

    @Override
    public void submitResult(int code) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishListener != null) {
            finishListener = null;
        }
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

}
