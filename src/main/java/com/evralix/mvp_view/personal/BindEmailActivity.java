/*
 * Lets the user bind an email address. The bind button runs verify, which checks the typed text
 * and passes a valid address to BindEmailPresenter. The presenter answers through bindResult: on
 * code 0 the address is saved under "bingEmail" and the screen returns RESULT_OK and closes.
 */
package com.evralix.mvp_view.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralix.mvp_biz.PersonDetailBiz;
import com.evralix.mvp_presenter.login2register.BindEmailPresenter;
import com.evralix.mvp_view.iview.IBindView;
import com.evralix.mvp_view.iview.login2register.IBindEmailView;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.views.EmailAutoCompleteTextView;

public class BindEmailActivity extends AbBindActivity implements IBindEmailView, IBindView {
    /**
     * 当前页的请求码
     */
    public static final int RequestCode = 0x401;
    /**
     * 提示工具
     */
    private DialogUtils dialogUtils;
    /**
     * 绑定按钮
     */
    private TextView mBindTextView;
    /**
     * 输入框
     */
    private EmailAutoCompleteTextView mEmailEdit;
    /**
     * 控制类
     */
    private BindEmailPresenter bindEmailPresenter;

    /**
     * Holds the last text read by verify; bindResult saves this value, so verify must have run
     * before the presenter answers.
     */
    private String email;
    private PersonDetailBiz mPersonDetailBiz;

    @Override
    public void findViews() {
        super.findViews();
        mBindTextView = (TextView) findViewById(R.id.bind_textview);
        mEmailEdit = (EmailAutoCompleteTextView) findViewById(R.id.email_edit_text);
    }

    @Override
    public void initViews() {
        dialogUtils = new DialogUtils(this);
        mPersonDetailBiz = new PersonDetailBiz();
        bindEmailPresenter = new BindEmailPresenter(this);

        mTitleTextView.setText(getString(R.string.hint_bind_email));
        mEmailEdit.setHint(R.string.hint_input_email);
        mBindTextView.setText(getString(R.string.bind));
    }

    @Override
    public void initLisenter() {
        super.initLisenter();
        mBindTextView.setOnClickListener(this);
    }

    @Override public int getContentView() {
        return R.layout.activity_bind_email;
    }

    /**
     * Empty input and input rejected by ToolManager.isEmail each show their own toast and stop;
     * only an address that passes both checks reaches the presenter.
     */
    @Override public void verify() {
        email = mEmailEdit.getText().toString().toString();
        if (TextUtils.isEmpty(email)) {
            dialogUtils.Toast(R.string.hint_LoginEmail);
        } else if (!ToolManager.isEmail(email)) {
            dialogUtils.Toast(R.string.toast_email_noEmpt);
        } else {
            bindEmailPresenter.startBindEmail(email);
        }
    }

    @Override
    public void onClick(View v) {
        // super handles the back icon; this override adds the bind button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bind_textview:
                verify();
                break;
        }
    }

    /**
     * Any code other than 0 goes to visitHttpResult and leaves the screen open with the typed
     * address.
     */
    @Override public void bindResult(int result) {
        if (result == 0) {
            SPUtils.put(BindEmailActivity.this, "bingEmail", email);
            setResult(RESULT_OK);
            finish();
        } else {
            visitHttpResult(result);
        }
    }

}
