/*
 * Validates the login form and submits credentials. The no-argument login reads email or phone and
 * password from ILoginView, checks them, and on the first failure shows a hint string resource and
 * stops. Otherwise it starts the loading animation and calls the two-argument login, which packs
 * the credentials, app version and device code into a GduUser for LoginBiz. LoginBiz's callback
 * passes its result code straight back to the view's loginFinished.
 */
package com.evralix.mvp_presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evralix.mini.GduUser;
import com.evralix.mvp_biz.LoginBiz;
import com.evralix.mvp_view.iview.ILoginView;
import com.evralix.pro2.R;
import com.evralix.util.AppCodeUtils;
import com.evralix.util.Validator;

public class LoginPresenter {
    private LoginBiz loginBiz;
    private ILoginView mLoginView;
    private Context mContext;

    /**
     * Returned by checkUserName when the name passes; any other return value is a string resource
     * id to show as a hint.
     */
    private final static int succeed=0;

    public LoginPresenter(ILoginView mLoginView, Context mContext) {
        this.mLoginView = mLoginView;
        this.mContext = mContext;
        initData();
    }

    private void initData() {
        loginBiz=new LoginBiz();
    }

    public void login(String userNameOrPhone, String passWord) {

        String version= AppCodeUtils.getVersion(mContext);

        String deviceCode= AppCodeUtils.getDeviceCode(mContext);

        GduUser gduUser =new GduUser();
        gduUser.setEmail(userNameOrPhone);
        gduUser.setPassword(passWord);
        gduUser.setVersion(version);
        gduUser.setInstallation_id(deviceCode);

        // The listener forwards the raw result code unchanged, so the view alone decides what each
        // code means.
        loginBiz.login(gduUser, new LoginBiz.OnLoginListener() {
            @Override
            public void onLogin(int resultCode) {
                mLoginView.loginFinished(resultCode);
            }
        });
    }

    public void login(){
        String userNameOrPhone = mLoginView.getUserEmailOrPhone();

        String passwWord = mLoginView.getUserPassword();

        // The username is checked before the password, so each attempt shows at most one hint: the
        // first failure found.
        int res;
        // 检查是否为空,检查其格式
        if (((res = checkUserName(userNameOrPhone)) != succeed)) {
            mLoginView.hint(res);
            return;
        }

        if (!this.checkUserPassword(passwWord)) {
            mLoginView.hint(R.string.toast_pwdLength);
            return;
        }

        // The animation starts only after both checks pass, so a rejected form never shows the
        // loading state.
        mLoginView.loadAnimation();
        login(userNameOrPhone, passwWord);
    }

    private int checkUserName(String userName) {
        if (TextUtils.isEmpty(userName))
            return R.string.Error_100006;

        // 2 表示邮箱，其余按手机号校验
        if (Validator.isEmailOrPhone(userName) == 2) {
            // Input classified as email must still pass the full email check; any other
            // classification is treated as a phone number and must pass the mobile check.
            if (!Validator.isEmail(userName))
                return R.string.toast_email_noEmpt;
        } else if (!Validator.isMobile(userName)) {
            return R.string.toast_phone_error;
        }
        return succeed;
    }

    private boolean checkUserPassword(String password) {
        if (TextUtils.isEmpty(password))
            return false;
        // Both bounds are inclusive: lengths 6 through 16 pass, so "abc12" (5 characters) fails
        // and a 16-character password passes.
        if (password.length() < 6 || password.length() > 16)
            return false;

        return true;
    }
}
