/*
 * Shows the email address passed in the intent extra "find_password_type" and lets the user
 * request a password-reset email through FindPwdPresenter, which reports back through the
 * IFindPwdView methods beginSubmit and submitResult. The send button plays two roles: after a zero
 * result it becomes a finish button, and the next tap calls exit(). The back arrow finishes the
 * screen, and the login link starts LoginAndRegisterActivity.
 */
package com.evralix.mvp_view.findPassword;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.mvp_presenter.FindPwdPresenter;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.IFindPwdView;
import com.evralix.pro2.R;
import com.evralix.views.GduButton;

public class FindPasswordByEmailActivity extends BaseActivity implements View.OnClickListener, IFindPwdView {

    private ImageView mBackImageView;
    private TextView mEmailTextView;
    private TextView mToLoginTextView;
    private TextView mHintTextView;

    private GduButton mSendEmailButton;
    /**
     * Read from the intent in initViews, shown as is, and passed unchanged to sendFindPwd on each
     * send tap.
     */
    private String mEmail;

    private FindPwdPresenter mFindPwdPresenter;

    private boolean isFinished; // 标记是否已发送成功并点击完成退出
    private Context mContext;

    @Override
    public void findViews() {
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mEmailTextView = (TextView) findViewById(R.id.email_textview);
        mToLoginTextView = (TextView) findViewById(R.id.to_login_textview);
        mHintTextView = (TextView) findViewById(R.id.hint_textview);

        mSendEmailButton = (GduButton) findViewById(R.id.send_to_email_button);
    }

    @Override
    public void initViews() {
        // initViews uses the views assigned in findViews, so findViews must already have run or
        // these calls throw NullPointerException.
        mContext = this;
        mFindPwdPresenter = new FindPwdPresenter(this);
        mEmail = getIntent().getStringExtra("find_password_type");

        // The hint stays hidden until a send succeeds, when submitResult makes it visible.
        mHintTextView.setVisibility(View.GONE);
        mEmailTextView.setText(mEmail);
        // The button is enabled from the start because the address is already fixed by the intent.
        mSendEmailButton.setGduEnable(true);
        mSendEmailButton.setText(getResources().getString(R.string.Send_UserEmail));
    }

    @Override
    public void initLisenter() {
        mBackImageView.setOnClickListener(this);
        mSendEmailButton.setOnClickListener(this);
        mToLoginTextView.setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_find_pass_by_email;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.send_to_email_button:
                // Once a send has succeeded, a tap leaves through exit() instead of sending a
                // second email.
                if (isFinished) {
                    exit();
                } else {
                    // The language code follows GduConfig.isCN(): "cn" when it returns true,
                    // otherwise "en".
                    String currentLangue = GduConfig.isCN() ? "cn" : "en";
                    mFindPwdPresenter.sendFindPwd(mEmail,currentLangue);
                }
                break;
            case R.id.to_login_textview:
                startActivity(new Intent(this, LoginAndRegisterActivity.class));
                break;
        }

    }

    @Override
    public void beginSubmit() {
        mSendEmailButton.startLoadAnimation();

    }

    @Override
    public void submitResult(int result) {
        // The result can arrive after the base activity has flagged its view as destroyed, so no
        // widget is touched in that case.
        if (ViewHadDestory) {
            return;
        }

        mSendEmailButton.cancleLoadAnimation();
        // Zero means success: the flag is set, the button is relabelled as finish, and the hint is
        // shown. Any other code goes to the inherited visitHttpResult.
        if (result == 0) {
            isFinished = true;
            mSendEmailButton.setText(getString(R.string.Label_Finish));
            mHintTextView.setVisibility(View.VISIBLE);
        } else {
            visitHttpResult(result);
        }

    }
}
