package com.evralix.mvp_view.iview.login2register;

/**
 * 重置手机密码
 */
public interface IPhoneResetPswView {
    /**
     * 开始提交
     */
    void resetMobilePswBeginSubmit();
    /**
     * @param result 手机密码重置结果
     */
    void resetMobilePswResult(int result);
}
