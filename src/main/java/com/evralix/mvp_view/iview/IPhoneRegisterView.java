/*
 * Declares getters that supply the phone number and the verification code strings.
 */
package com.evralix.mvp_view.iview;

public interface IPhoneRegisterView {
    /**获得手机号码*/
    String getPhoneNum();
    /**获取验证码*/
    String getVerifyCode();
}
