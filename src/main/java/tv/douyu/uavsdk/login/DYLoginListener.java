/*
 * Callbacks for the login outcome: success, failure with code and message, or cancellation.
 */
package tv.douyu.uavsdk.login;

public interface DYLoginListener {
    /** 授权登录成功 */
    void onLoginSucc();

    /** 授权登录失败 */
    void onLoginFail(String code, String errorMsg);

    /** 取消授权登录 */
    void onLoginCancel();
}
