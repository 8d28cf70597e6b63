/*
 * Provides the shared part of a registration screen hosted by LoginAndRegisterActivity: it wires
 * the password field, the confirm area, the login switch and the agreement link to one click
 * handler, and hands the actual registering to subclasses through register() and
 * afterPasswordChanged(). The hosting framework must call findViews before initViews and
 * initLisenter, since both read the views found there, and initViews must run before any focus
 * change because the focus listener uses the activity reference it stores.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.mvp_presenter.RegisterPresenter;
import com.evralix.mvp_view.AreementActivity;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.iview.IRegisterView;
import com.evralix.pro2.R;
import com.evralix.util.logs.RonLog;

public abstract class AbRegisterFragment extends BaseFragment implements View.OnClickListener, IRegisterView {
    /**
     * Starts true for an empty field and is recomputed only by PassWordTextWatcher when characters
     * are inserted.
     */
    protected boolean isEmptyPassWord = true;
    protected TextView mEt_PasswordView;       //  密码
    protected ImageView mPasswordChangeImageView;  //  密码改变可见性
    protected RegisterPresenter mRegisterPresenter;
    protected LoginAndRegisterActivity loginAndRegisterActivity;
    protected RelativeLayout mConfirmLayout;
    protected TextView mConfirmTextView;
    protected TextView mUserAgreementTextView;
    protected TextView mRegisterLoginSwitchTexView;
    /**
     * False means the password is masked; each tap on the eye icon flips it.
     */
    private boolean isDisplayPassword;
    //获得焦点时
    private View.OnFocusChangeListener fouceChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Any focus gain on the password field asks the host activity to run its
                // animation; losing focus does nothing.
                loginAndRegisterActivity.startAnimation();
            }
        }
    };

    @Override
    public void findViews(View view) {
        mEt_PasswordView = (EditText) view.findViewById(R.id.et_input_phone_pwd);
        mPasswordChangeImageView = view.findViewById(R.id.iv_password_change_view);
        mConfirmLayout = view.findViewById(R.id.Rl_Login2Register_Background);
        mConfirmTextView = view.findViewById(R.id.Tv_Login2Register_Button);
        mRegisterLoginSwitchTexView = view.findViewById(R.id.register_login_switch_textview);
        mUserAgreementTextView = view.findViewById(R.id.tv_agreement);
    }

    @Override
    public void initViews() {
        // The cast assumes this fragment is always hosted by LoginAndRegisterActivity, otherwise
        // it throws ClassCastException here.
        loginAndRegisterActivity = (LoginAndRegisterActivity) getActivity();
        // The presenter is given this fragment as its IRegisterView, so results come back through
        // the view callbacks.
        mRegisterPresenter = new RegisterPresenter(this);
    }

    @Override
    public String getPassword() {
        return mEt_PasswordView.getText().toString();
    }

    @Override
    public void initLisenter() {
        mEt_PasswordView.addTextChangedListener(new PassWordTextWatcher());
        mEt_PasswordView.setOnFocusChangeListener(fouceChangeListener);
        mRegisterLoginSwitchTexView.setOnClickListener(this);
        mUserAgreementTextView.setOnClickListener(this);
        mConfirmLayout.setOnClickListener(this);
        mPasswordChangeImageView.setOnClickListener(this);
    }

    public void gotoLogin() {
        // 3: 登录页
        loginAndRegisterActivity.selectFragment(3);
    }

    public void gotoUserAgreement() {
        Intent intent = new Intent();
        intent.setClass(loginAndRegisterActivity, AreementActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Rl_Login2Register_Background:
                register();
                break;
            case R.id.register_login_switch_textview:
                gotoLogin();
                break;
            case R.id.tv_agreement:
                gotoUserAgreement();
                break;
            case R.id.iv_password_change_view:
                // When masked, switch to plain text and show the hide icon; when shown, restore
                // the password mask and the show icon.
                if (!isDisplayPassword) {
                    mPasswordChangeImageView.setImageResource(R.drawable.icon_password_hide);
                    mEt_PasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPasswordChangeImageView.setImageResource(R.drawable.icon_password_show);
                    mEt_PasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isDisplayPassword = !isDisplayPassword;
                break;
            default:
                break;
        }
    }

    public abstract void register();

    public abstract void afterPasswordChanged();

    public class PassWordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            RonLog.LogD("test", "test onTextChanged: " + s.length());
            // Only insertions (count > 0) update the flag, so deleting text leaves isEmptyPassWord
            // as it was; typing "a" into an empty field gives count 1, length 1, flag false.
            if (count > 0)
                isEmptyPassWord = s.length() <= 0;

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Called after every change, deletions included, so subclasses react even when the
            // flag above was not updated.
            afterPasswordChanged();
        }
    }

}
