/*
 * Single view callback that receives an int result through bind2replaceResult.
 */
package com.evralix.mvp_view.iview.login2register;

/**
 * 更换一个新手机绑定
 */
public interface IReplace2BindMobileView {

    void bind2replaceResult(int result);
}
