package com.evralix.mvp_view.iview.login2register;

/**
 * 绑定邮箱
 */
public interface IBindEmailView {
    /**
     * 绑定的结果
     */
    void bindResult(int result);
}
