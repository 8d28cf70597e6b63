/*
 * Declares a password getter and a registration result callback that takes an int code.
 */
package com.evralix.mvp_view.iview;

public interface IRegisterView {
    /**获取密码*/
    String getPassword();

    /** 注册的结果 验证码不正确，百次及以上注册,验证码错误，重复注册，邮箱错误,注册失败，1：注册成功*/
    void registerEd(int result);


}
