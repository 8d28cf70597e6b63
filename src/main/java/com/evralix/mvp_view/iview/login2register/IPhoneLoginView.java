/*
 * View callbacks for phone login: a submit-start signal, then an int result.
 */
package com.evralix.mvp_view.iview.login2register;

public interface IPhoneLoginView {
    /**
     * 开始提交
     */
    void mobileBeginSubmit();

    void mobileLoginResult(int result);
}
