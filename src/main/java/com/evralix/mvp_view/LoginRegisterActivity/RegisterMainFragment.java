/*
 * Shows the first registration screen, where three text buttons ask the host
 * LoginAndRegisterActivity to switch fragments: index 1 for phone, 0 for email and 3 for login.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import android.view.View;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.pro2.R;

/**
 * <p>
 * description：注册主页面
 * </p>
 */

public class RegisterMainFragment extends BaseFragment implements View.OnClickListener {

    private TextView mEmailRegisterButton;
    private TextView mPhoneRegisterButton;
    private TextView mToLoginTextView;
    /**
     * Set in initViews by casting getActivity(), so the fragment must be hosted by
     * LoginAndRegisterActivity or the cast throws ClassCastException.
     */
    private LoginAndRegisterActivity loginAndRegisterActivity;

    @Override
    public int getContentView() {
        return R.layout.fragment_main_register;
    }

    @Override
    public void findViews(View containerView) {
        mEmailRegisterButton = (TextView) containerView.findViewById(R.id.email_register_button);
        mPhoneRegisterButton = (TextView) containerView.findViewById(R.id.phone_register_button);
        mToLoginTextView = (TextView) containerView.findViewById(R.id.register_login_switch_textview);
    }

    @Override
    public void initViews() {
        // Must run before any click, because onClick uses this reference without a null check.
        loginAndRegisterActivity = (LoginAndRegisterActivity) getActivity();
        mToLoginTextView.setText(getString(R.string.Label_Login));
    }

    @Override
    public void initLisenter() {
        mEmailRegisterButton.setOnClickListener(this);
        mPhoneRegisterButton.setOnClickListener(this);
        mToLoginTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.phone_register_button:
                loginAndRegisterActivity.selectFragment(1);
                break;
            case R.id.email_register_button:
                loginAndRegisterActivity.selectFragment(0);
                break;
            case R.id.register_login_switch_textview:
                loginAndRegisterActivity.selectFragment(3);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
