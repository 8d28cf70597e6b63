/*
 * Builds a phone-based password reset form with phone, new-password and verification-code fields
 * and a confirm button, all driven through a FindPwdPresenter. Tapping the code field's verify
 * action asks the presenter for a code. Tapping confirm runs updatePassword, which reads the three
 * fields and then calls the presenter. The activity implements IFindPwdView so the presenter can
 * call beginSubmit and submitResult.
 */
package com.evralix.mvp_view.findPassword;

import android.text.Editable;
import android.view.View;

import com.evralix.mvp_presenter.FindPwdPresenter;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.IFindPwdView;
import com.evralix.pro2.R;
import com.evralix.views.GduButton;
import com.evralix.views.GduEditTextView;

public class FindPasswordByPhoneActivity extends BaseActivity implements View.OnClickListener , IFindPwdView {

    private FindPwdPresenter mFindPwdPresenter;

    /**
     * initViews gives each field a type: normal for the phone, password type for the new password,
     * and verify-code type for the code field, which provides the verify click.
     */
    private GduEditTextView mPhoneEditTextView;
    private GduEditTextView mPasswordEditTextView;
    private GduEditTextView mVerifyCodeEditText;
    private GduButton mConfirmButton;

    @Override
    public void findViews() {
        mPhoneEditTextView = (GduEditTextView) findViewById(R.id.phone_edit_text);
        mPasswordEditTextView = (GduEditTextView) findViewById(R.id.password_edit);
        mVerifyCodeEditText = (GduEditTextView) findViewById(R.id.verification_code_edittext);

        mConfirmButton = (GduButton) findViewById(R.id.confirm_button);
    }

    @Override
    public void initViews() {
        // Both onVerifyCodeClick and updatePassword dereference the presenter, so it must exist
        // before any click can reach them.
        mFindPwdPresenter = new FindPwdPresenter(this);

        mConfirmButton.setText(getString(R.string.Lable_Confirm));
        mPhoneEditTextView.setType(GduEditTextView.NORMAL_EDIT_TYPE);
        mPhoneEditTextView.setHint(R.string.hint_input_phone);

        mPasswordEditTextView.setType(GduEditTextView.PASSWORD_EDIT_TYPE);
        mPasswordEditTextView.setHint(R.string.toast_pwdLength);

        mVerifyCodeEditText.setType(GduEditTextView.VERIFY_CODE_EDIT_TYPE);
        mVerifyCodeEditText.setHint(R.string.get_verification_code);
    }

    @Override
    public void initLisenter() {
        mConfirmButton.setOnClickListener(this);
        mPhoneEditTextView.setOnGduEditListener(new GduEditTextView.OnGduEditListener() {
            @Override
            public void onTextChanged(Editable s) {

            }

            @Override
            public void onTextChanging(CharSequence s) {

            }
        });

        mPasswordEditTextView.setOnGduEditListener(new GduEditTextView.OnGduEditListener() {
            @Override
            public void onTextChanged(Editable s) {

            }

            @Override
            public void onTextChanging(CharSequence s) {

            }
        });

        // The verify action belongs to the VERIFY_CODE_EDIT_TYPE field set in initViews. It hands
        // an OnVerifyCodeGetListener to the presenter's getVerifyCode.
        mVerifyCodeEditText.setOnVerifyClickListener(new GduEditTextView.OnVerifyClickListener() {
            @Override
            public void onVerifyCodeClick() {
                mFindPwdPresenter.getVerifyCode(new FindPwdPresenter.OnVerifyCodeGetListener() {
                    @Override
                    public void onVerifyCodeGet() {

                    }
                });
            }
        });
    }

    /**
     * Reads the phone and password text directly as strings and the code via toString(), then
     * calls the presenter's updatePassword with an OnUpdatePasswordListener.
     */
    private void updatePassword() {
        String phoneNum = mPhoneEditTextView.getText();
        String verifyCode = mVerifyCodeEditText.getText().toString();
        String newPassword = mPasswordEditTextView.getText();
        mFindPwdPresenter.updatePassword(new FindPwdPresenter.OnUpdatePasswordListener() {
            @Override
            public void onUpdatePassword() {

            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_find_pass_by_phone;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this activity as its click listener, so a single case
        // covers every click that arrives here.
        switch (v.getId()) {
            case R.id.confirm_button:
                updatePassword();
                break;
        }
    }

    @Override
    public void beginSubmit() {

    }

    @Override
    public void submitResult(int result) {

    }
}
