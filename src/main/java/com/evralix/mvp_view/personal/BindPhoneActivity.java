/*
 * Binds a phone number by SMS code, or first verifies the current number. isBindMobile picks the
 * mode: in bind mode the user types a new number, and in verify mode the number comes from the
 * MOBILE extra and is only shown. The send button asks PhoneSecurityCodePresenter for a code. Once
 * securitybeginSubmit arrives, CountDownButtonHelper runs and SmsCountdownisFinish stays false, so
 * the text watcher leaves the button alone. The confirm button calls Replace2BindMobilePresenter:
 * a successful verify switches the screen into bind mode, and a successful bind saves the number
 * and returns RESULT_OK.
 */
package com.evralix.mvp_view.personal;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralix.mvp_presenter.login2register.PhoneSecurityCodePresenter;
import com.evralix.mvp_presenter.login2register.Replace2BindMobilePresenter;
import com.evralix.mvp_view.helper.login2register.CountDownButtonHelper;
import com.evralix.mvp_view.iview.IBindView;
import com.evralix.mvp_view.iview.login2register.IPhoneSecurityCode;
import com.evralix.mvp_view.iview.login2register.IReplace2BindMobileView;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;

public class BindPhoneActivity extends AbBindActivity implements IReplace2BindMobileView, IPhoneSecurityCode, IBindView {
    /**
     * 当前页的请求码
     */
    public static final int RequestCode = 0x402;
    /**
     * Intent extra keys: ISBIND selects the mode and defaults to true (bind) when absent; MOBILE
     * gives the number shown and checked in verify mode.
     */
    public static final String ISBIND = "isbind";
    public static final String MOBILE = "mobile";
    /**
     * Passed together with 1 to CountDownButtonHelper in initViews.
     */
    private final int MESSAGE_TIME = 120;
    /**
     * 重新获取验证码的文本
     */
    private String againSendVerifyCodeText;

    private TextView mTv_replace2bind, mTv_PhoneAccounts;
    private EditText mEt_phoneAccounts;
    private EditText mEt_receive_Verifycode;
    private TextView mBt_send_VerifyCode;
    private DialogUtils dialogUtils;

    /**
     * 绑定/验证手机号控制器
     */
    private Replace2BindMobilePresenter replace2BindMobilePresenter;
    private PhoneSecurityCodePresenter phoneSecurityCodePresenter;
    private CountDownButtonHelper countDownButtonHelper;
    /**
     * In verify mode this is the number from the intent; in bind mode sendNetVerifyCode overwrites
     * it with the typed number.
     */
    private String mobile;
    private boolean isBindMobile;

    @Override
    public void findViews() {
        super.findViews();
        mTv_replace2bind = (TextView) findViewById(R.id.tv_replace2bind_mobile);
        mTv_PhoneAccounts = (TextView) findViewById(R.id.tv_replace2bind_mobile_accounts);
        mEt_phoneAccounts = (EditText) findViewById(R.id.et_replace2bind_mobile_accounts);
        mEt_receive_Verifycode = (EditText) findViewById(R.id.et_replace2bind_mobile_receive_verifyCode);
        mBt_send_VerifyCode = (TextView) findViewById(R.id.bt_replace2bind_mobile_send_verifyCode);
    }

    @Override
    public void initViews() {
        // Read before setUserAccountsUi runs, so the first layout matches the mode.
        isBindMobile = getIntent().getBooleanExtra(ISBIND, true);
        mobile = getIntent().getStringExtra(MOBILE);
        dialogUtils = new DialogUtils(this);
        replace2BindMobilePresenter = new Replace2BindMobilePresenter(this);
        phoneSecurityCodePresenter = new PhoneSecurityCodePresenter(this);
        // Created here, so initLisenter, which sets its finish listener, must run after initViews.
        countDownButtonHelper = new CountDownButtonHelper(mBt_send_VerifyCode, MESSAGE_TIME, 1);
        againSendVerifyCodeText = getResources().getString(R.string.Label_phone_again_send_verification_code);
        mTv_PhoneAccounts.setText(mobile);
        setUserAccountsUi();
    }

    /**
     * Bind mode shows the editable number field, starts with the send button disabled until the
     * watcher sees a valid number, and uses the bind labels. Verify mode shows the fixed number,
     * enables sending at once and uses the verify labels.
     */
    private void setUserAccountsUi() {
        mBt_send_VerifyCode.setEnabled(!isBindMobile);
        mEt_phoneAccounts.setVisibility(isBindMobile ? View.VISIBLE : View.GONE);
        mTv_PhoneAccounts.setVisibility(isBindMobile ? View.GONE : View.VISIBLE);
        mTitleTextView.setText(getString(isBindMobile ? R.string.hint_bind_phone : R.string.hint_verify_phone));
        mTv_replace2bind.setText(getString(isBindMobile ? R.string.bind : R.string.verify));
    }

    @Override
    public void initLisenter() {
        super.initLisenter();
        mTv_replace2bind.setOnClickListener(this);
        mBt_send_VerifyCode.setOnClickListener(this);
        countDownButtonHelper.setOnFinishListener(finishListener);
        mEt_phoneAccounts.addTextChangedListener(phoneAccounts);
    }

    @Override
    public void verify() {
    }

    private TextWatcher phoneAccounts = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While a countdown runs, edits do not touch the button; otherwise each edit enables
            // sending only for a number that ToolManager.isPhone accepts.
            if (SmsCountdownisFinish) {
                String phoneno = mEt_phoneAccounts.getText().toString().trim();
                boolean isPhone = ToolManager.isPhone(phoneno);
                mBt_send_VerifyCode.setEnabled(isPhone);
            }
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            //绑定/验证手机号
            case R.id.tv_replace2bind_mobile:
                initReplace2BindEvent();
                break;
            //获取短信验证码
            case R.id.bt_replace2bind_mobile_send_verifyCode:
                sendNetVerifyCode();
                mEt_receive_Verifycode.requestFocus();
                break;
        }
    }

    /***************************** 绑定/验证手机号  ********************/
    private void initReplace2BindEvent() {
        String receive_Verifycode = mEt_receive_Verifycode.getText().toString().trim();
        String phoneAccounts = mEt_phoneAccounts.getText().toString().trim();
        //提交短信接口
        if (isBindMobile) {
            if (TextUtils.isEmpty(phoneAccounts)) {//判断手机号是否为空
                dialogUtils.Toast(getString(R.string.hintLoginPhone));
                return;
            }
            if (TextUtils.isEmpty(receive_Verifycode)) {//判断验证码是否为空
                dialogUtils.Toast(getString(R.string.Label_input_verifyCode));
                return;
            }
            replace2BindMobilePresenter.BindMobile(phoneAccounts, receive_Verifycode);
        } else {
            if (TextUtils.isEmpty(receive_Verifycode)) {//判断验证码是否为空
                dialogUtils.Toast(getString(R.string.Label_input_verifyCode));
                return;
            }
            replace2BindMobilePresenter.VerifyMobile(mobile, receive_Verifycode);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_bind_phone;
    }

    /**
     * Gate for the text watcher: false from securitybeginSubmit until the helper finishes or
     * cancelSendVerifyCode runs.
     */
    private boolean SmsCountdownisFinish = true;//倒计时是否结束
    private CountDownButtonHelper.OnFinishListener finishListener = new CountDownButtonHelper.OnFinishListener() {
        @Override
        public void finish() {
            SmsCountdownisFinish = true;
            mBt_send_VerifyCode.setText(againSendVerifyCodeText);
        }
    };

    /**
     * 获取验证码
     */
    public void sendNetVerifyCode() {
        // In bind mode the typed number is sent and kept in mobile; bind2replaceResult later saves
        // that kept value and does not reread the field.
        if (isBindMobile) {
            mobile = mEt_phoneAccounts.getText().toString().trim();
        }
        phoneSecurityCodePresenter.sendSecurityCodRequest(mobile);
    }

    @Override
    public void securitybeginSubmit() {
        if (mEt_phoneAccounts.getText().toString().trim() != null) {
            // The flag is cleared before the countdown starts, so the watcher stops changing the
            // button for the whole countdown.
            SmsCountdownisFinish = false;
            countDownButtonHelper.start();//开始计时
        }
    }

    @Override
    public void GetPhoneVerificationCode(int code) {
        // A non-zero code shows the error, then reopens the watcher gate and restores the get-code
        // label.
        if (code != 0) {
            visitHttpResult(code);
            cancelSendVerifyCode();
        }
    }

    /**
     * Code 0 in bind mode saves mobile under "replace2bingMobile" and finishes with RESULT_OK.
     * Code 0 in verify mode switches to bind mode, clearing the typed code and any countdown.
     * Other codes go to visitHttpResult and keep the current mode.
     */
    @Override public void bind2replaceResult(int code) {
        if (code == 0) {
            if (isBindMobile) {
                SPUtils.put(BindPhoneActivity.this, "replace2bingMobile", mobile);
                setResult(RESULT_OK);
                finish();
            } else {
                isBindMobile = true;
                initBindUI();//初始化界面
                setUserAccountsUi();
            }
        } else {
            visitHttpResult(code);
        }
    }

    /**
     * Clears the verification code field and stops the countdown before the bind stage starts.
     */
    private void initBindUI() {
        mEt_receive_Verifycode.setText("");
        cancelSendVerifyCode();
    }


    /**
     * Reopens the watcher gate and sets the get-code label, unlike the finish listener, which sets
     * the send-again label.
     */
    private void cancelSendVerifyCode() {
        SmsCountdownisFinish = true;
        mBt_send_VerifyCode.setText(getString(R.string.get_verification_code));
        countDownButtonHelper.cancel();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishListener != null) {
            finishListener = null;
        }
    }

}
