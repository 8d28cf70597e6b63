/*
 * Registers a new account by email address and password, building on the shared registration
 * fragment. Two watchers keep flags for whether the email and password fields are empty, and
 * show2hideConfirmState enables the confirm layout only when both hold text. A confirm tap
 * validates the address and a 6 to 16 character password, shows a loading dialog, and passes the
 * MD5 of the password, the app version and a device code to the presenter. The presenter answers
 * through registerEd, which on result 0 broadcasts "regist", closes the host activity and stores
 * the email.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.dao.TokenDao;
import com.evralix.mvp_view.iview.IEmailRegisterView;
import com.evralix.pro2.R;
import com.evralix.util.AnimationUtils;
import com.evralix.util.AppCodeUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.MD5Util;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.views.EmailAutoCompleteTextView;

public class EmailRegisterFragment extends AbRegisterFragment implements IEmailRegisterView, View.OnClickListener {
    private AnimationUtils animationUtils;
    private TextView mEt_EmailAccounts;//邮箱账户
    private EditText mEt_EmailPwd;//输入密码
    private ImageView mIv_EmailDelete;//删除邮箱
    private TextView mTv_ConfirmButton;//注册按钮

    private RelativeLayout mRl_ConfirmButton_Layout;
    private ImageView iv_loading;

    /**
     * Both flags start true so the confirm layout stays disabled until each field has had text
     * typed into it.
     */
    private boolean emailNumberisEmpty = true;
    private boolean emailPswisEmpty = true;

    // 邮箱改变监听器
    public class EmailTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is shown only while the email field holds text.
            mIv_EmailDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            emailNumberisEmpty = (s.length() <= 0);
            show2hideConfirmState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    // 密码改变监听器
    private TextWatcher emailPsw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Unlike the base watcher, this one also recomputes on deletions, so clearing the
            // password disables the confirm layout again.
            emailPswisEmpty = (s.length() <= 0);
            show2hideConfirmState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    //获得焦点时
    private View.OnFocusChangeListener fouceChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                loginAndRegisterActivity.startAnimation();
            }
        }
    };

    @Override
    public void findViews(View view) {
        super.findViews(view);
        mEt_EmailAccounts = (EmailAutoCompleteTextView) view.findViewById(R.id.et_register_email);
        // Same id as the base class password view, so both watchers listen to the same field.
        mEt_EmailPwd = view.findViewById(R.id.et_input_phone_pwd);
        mIv_EmailDelete = view.findViewById(R.id.Iv_register_email_clean);
        mTv_ConfirmButton = view.findViewById(R.id.Tv_Login2Register_Button);
        mRl_ConfirmButton_Layout = view.findViewById(R.id.Rl_Login2Register_Background);
        iv_loading = view.findViewById(R.id.Iv_loading);
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_email_register;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Disabled at start to match both empty flags; findViews must already have run.
        mRl_ConfirmButton_Layout.setEnabled(false);
    }

    @Override
    public void initLisenter() {
        super.initLisenter();
        mEt_EmailAccounts.addTextChangedListener(new EmailTextWatcher());
        mEt_EmailAccounts.setOnFocusChangeListener(fouceChangeListener);
        mEt_EmailPwd.addTextChangedListener(emailPsw);
        mIv_EmailDelete.setOnClickListener(this);
        mTv_ConfirmButton.setOnClickListener(this);
        mRl_ConfirmButton_Layout.setOnClickListener(this);
    }

    @Override
    public String getEmail() {
        // Trimmed, so an address typed with surrounding spaces is validated and sent without them.
        return mEt_EmailAccounts.getText().toString().trim();
    }

    @Override
    public void registerEd(int result) {
        // 注册结果回调
        if (ViewHadDestroy)
            return;
        DialogUtils.cancelLoadDialog();
        RonLog.LogE("注册的结果:" + result);
        // Zero means success; any other code is passed to visitHttpResult for handling.
        if (result == 0) {
            getActivity().sendBroadcast(new Intent("regist"));
            // The email is read from the field after exit() is requested, so it is saved only
            // because the view still exists at this point.
            loginAndRegisterActivity.exit();
            TokenDao tokenDao = new TokenDao();
            tokenDao.saveEmail(getEmail());
        } else {
            visitHttpResult(result);
        }
    }

    @Override
    public String getPassword() {
        return mEt_PasswordView.getText().toString();
    }

    private void startRegisterEmail() {

        String email = getEmail();
        String password = getPassword();


        // An empty or malformed address stops here with a toast and no network call.
        if (TextUtils.isEmpty(email) || (!RonStringUtils.isEmail(email))) {
            Toast.makeText(loginAndRegisterActivity, R.string.toast_email_noEmpt, Toast.LENGTH_SHORT).show();
            return;
        }
        // Length bounds are inclusive: 5 characters is rejected, 6 and 16 are accepted, 17 is
        // rejected.
        if (TextUtils.isEmpty(password) || (password.length() < 6 || password.length() > 16)) {
            Toast.makeText(loginAndRegisterActivity, R.string.toast_pwdLength, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog is closed by registerEd, so every call that reaches here expects a
        // callback.
        DialogUtils.createLoadDialog(loginAndRegisterActivity);
        // When no device code is available, a localized string resource is sent in its place.
        if (AppCodeUtils.getDeviceCode(loginAndRegisterActivity) == null) {
            mRegisterPresenter.registerByEmail(email, MD5Util.encrypt(password),
                    AppCodeUtils.getVersion(loginAndRegisterActivity), getString(R.string.can_not_get_id));
        } else {
            mRegisterPresenter.registerByEmail(email, MD5Util.encrypt(password),
                    AppCodeUtils.getVersion(loginAndRegisterActivity), AppCodeUtils.getDeviceCode(loginAndRegisterActivity));
        }

    }

    @Override
    public void register() {
        startRegisterEmail();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, so a tap on the confirm layout registers there and the
        // layout needs no case here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.Rl_Login2Register_Background:
                break; // super.onClick has already called register()
            case R.id.Tv_Login2Register_Button:
                // A disabled confirm layout blocks registering through the button text as well.
                if (!mRl_ConfirmButton_Layout.isEnabled()) {
                    return;
                }
                startRegisterEmail();
                break;
            case R.id.Iv_register_email_clean:
                mEt_EmailAccounts.setText("");
                // Set directly as well as through the watcher, so the button state is correct
                // right after the clear.
                emailNumberisEmpty = true;
                show2hideConfirmState();
                break;

            default:
                break;
        }
    }

    // 显示或隐藏注册按钮的可用状态
    private void show2hideConfirmState() {
        // Either field empty disables the layout; only both non-empty enable it.
        if (emailNumberisEmpty || emailPswisEmpty) {
            mRl_ConfirmButton_Layout.setEnabled(false);
        } else {
            mRl_ConfirmButton_Layout.setEnabled(true);
        }
    }

    @Override
    public void afterPasswordChanged() {

    }

}
