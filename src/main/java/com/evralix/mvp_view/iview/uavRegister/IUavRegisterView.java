package com.evralix.mvp_view.iview.uavRegister;

import com.evralix.beans.UavRegisterInfoBean;

/**
 * 注册无人机相关
 */
public interface IUavRegisterView {
    /***
     * 请求注册
     */
    void BeginSubmit();
    /**
     * @param register 是否注册成功
     */
    void RegisterResult(boolean register, UavRegisterInfoBean uavRegisterInfoBeans);

}
