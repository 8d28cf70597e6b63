/*
 * Runs the first step of password recovery: the user types an email or phone number, and Next is
 * enabled only while the field is non-empty. On Next the input is trimmed, its type is checked
 * with Validator.isEmailOrPhone, and its format is checked with ToolManager. Valid input switches
 * the pager to the FORGETPHONEPSW page and posts a JudgeAccountsTypeEvent carrying the account,
 * which ForgetEmail2PhonePsdFragment uses to pick its panel. A text link goes back to the login
 * page.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.event.JudgeAccountsTypeEvent;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.iview.IFindPwdView;
import com.evralix.pro2.R;
import com.evralix.util.AnimationUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.Validator;
import com.evralix.views.GduEditTextView;

import de.greenrobot.event.EventBus;

/**
 * 忘记密码Fragment
 */
public class ForgetPassWordFragment
        extends BaseFragment
        implements IFindPwdView, View.OnClickListener {
    private LoginAndRegisterActivity loginAndRegisterActivity;
    private TextView mGotoLoginTextView, mNextButton;
    private GduEditTextView mAccountEditTextView;
    private DialogUtils dialogUtils;
    private RelativeLayout mRl_ConfirmButton_Layout;
    private ImageView iv_loading;
    private AnimationUtils animationUtils;

    @Override
    public int getContentView() {
        return R.layout.fragment_forget_password;
    }

    @Override
    public void findViews(View view) {
        mGotoLoginTextView = (TextView) view.findViewById(R.id.register_login_switch_textview);
        mAccountEditTextView = (GduEditTextView) view.findViewById(R.id.account_editview);
        mNextButton = (TextView) view.findViewById(R.id.Tv_Login2Register_Button);
        mRl_ConfirmButton_Layout = (RelativeLayout) view.findViewById(R.id.Rl_Login2Register_Background);
        iv_loading = (ImageView) view.findViewById(R.id.Iv_loading);
    }

    @Override
    public void initViews() {

        dialogUtils = new DialogUtils(getActivity());
        loginAndRegisterActivity = (LoginAndRegisterActivity) getActivity();
        // Starts disabled because the field starts empty. The AccountEditText watcher takes over
        // from here.
        mRl_ConfirmButton_Layout.setEnabled(false);
        mNextButton.setText(getResources().getString(R.string.next_step));
        mAccountEditTextView.setHint(R.string.hintLoginEmailOrPhone);
        mAccountEditTextView.setType(GduEditTextView.NORMAL_EDIT_TYPE);
    }

    @Override
    public void initLisenter() {
        mGotoLoginTextView.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mRl_ConfirmButton_Layout.setOnClickListener(this);
        // Focusing the account field runs the host activity's login and register animation.
        mAccountEditTextView.setFocusChangeAnimation(loginAndRegisterActivity);
        mAccountEditTextView.mNormalEditTextView.addTextChangedListener(AccountEditText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared on every resume, which fires the watcher and disables Next again.
        mAccountEditTextView.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_login_switch_textview:
                loginAndRegisterActivity.selectFragment(loginAndRegisterActivity.LOGINFRAGMENT);
                break;
            case R.id.next_button:
            case R.id.Tv_Login2Register_Button:
            case R.id.Rl_Login2Register_Background:
                gotoFindPasswordActivity();
                break;
        }
    }

    /**
     * 监视邮箱或手机号是否为空
     */
    private TextWatcher AccountEditText = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is not trimmed here, so whitespace enables the button.
            // gotoFindPasswordActivity trims the input and rejects it with a toast.
            boolean isEmpty = s.length() <= 0;
            mRl_ConfirmButton_Layout.setEnabled(!isEmpty);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 跳转到下一页忘记密码页
     */
    private void gotoFindPasswordActivity() {
        String accounts = mAccountEditTextView.getText().toString().trim();
        if (TextUtils.isEmpty(accounts)) {
            dialogUtils.Toast(getString(R.string.hintLoginEmailOrPhone));
            return;
        }
        // A type of 2 is checked as an email. Every other type is checked as a phone, so input
        // like "abc" gets the phone-error toast.
        int inputAccountsType = Validator.isEmailOrPhone(accounts);
        if (inputAccountsType==2) {
            if (!ToolManager.isEmail(accounts)) {
                dialogUtils.Toast(getString(R.string.toast_email_noEmpt));
                return;
            }
        } else {
            if (!ToolManager.isPhone(accounts)) {
                dialogUtils.Toast(getString(R.string.toast_phone_error));
                return;
            }
        }
        // The page is selected before the event is posted. With an offscreen limit of 1, the pager
        // keeps neighbouring page 5 alive while page 4 shows, so its subscriber, registered in
        // onCreate, is normally ready. The event is not sticky, so an unregistered receiver would
        // miss it.
        loginAndRegisterActivity.selectFragment(loginAndRegisterActivity.FORGETPHONEPSW);
        EventBus.getDefault().post(new JudgeAccountsTypeEvent(accounts));

    }


    @Override
    public void beginSubmit() {
    }

    @Override
    public void submitResult(int code) {
    }

}
