package com.evralix.mvp_view.iview.login2register;

/**
 * 邮箱重置密码
 */
public interface IEmailResetPswView {
    /**
     * @param result 邮箱重置密码的结果
     */
    void resetEmailPswResult(int result);
}
