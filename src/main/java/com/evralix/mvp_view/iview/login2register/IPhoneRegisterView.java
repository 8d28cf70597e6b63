package com.evralix.mvp_view.iview.login2register;

/**
 * View side of phone registration: beginSubmit comes first, then register gives the outcome.
 */
public interface IPhoneRegisterView {
    /**
     * 开始提交
     */
    void beginSubmit();

    /**
     * 注册结果
     *
     * @param result 注册到的结果
     */
    void register(int result);
}
