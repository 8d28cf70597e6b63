/*
 * View callbacks: BeginSubmit marks the start of a request, and RegisterResult delivers a boolean
 * outcome and a UavRegisterInfoBean.
 */
package com.evralix.mvp_view.iview.uavRegister;

import com.evralix.beans.UavRegisterInfoBean;

/**
 * 注册用户信息
 */
public interface IUavRegisterUserInfoView {
    /***
     * 请求注册
     */
    void BeginSubmit();

    void RegisterResult(boolean register, UavRegisterInfoBean uavRegisterInfoBeans);
}
