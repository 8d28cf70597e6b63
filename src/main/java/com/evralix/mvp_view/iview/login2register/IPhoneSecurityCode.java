package com.evralix.mvp_view.iview.login2register;

/**
 * 获取验证码
 */
public interface IPhoneSecurityCode {
    /**
     * 开始提交
     */
    void securitybeginSubmit();

    /**
     * 获取验证码结果
     * @param result  验证码获取结果
     */
    void GetPhoneVerificationCode(int result);

}
