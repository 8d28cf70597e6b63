/*
 * Extends IAnimation, so a login view must also implement the animation callbacks. It supplies
 * credentials through getters and receives int codes through hint and loginFinished.
 */
package com.evralix.mvp_view.iview;

public interface ILoginView extends IAnimation {

    /**获取用户的密码*/
    String getUserPassword();
  /** 获取用户的邮箱或者手机号*/
    String getUserEmailOrPhone();

    /**提示用户 验证码不正确，验证码错误，密码错误，网络异常，未注册，100次未登录，收到邮件，请登陆邮件修改密码*/
    void hint(int resultCode);

    /**开始登陆*/
    void login();

    /**登录结束*/
    void loginFinished(int result);

}
