package com.evralix.mvp_view.iview.uavRegister;

import com.evralix.beans.UavRegisterInfoBean;

/***
 * 请求查询无人机注册状态
 */
public interface IQueryUavRegisterStateView {
    /***
     * 请求注册
     */
    void BeginSubmit();

    /**
     * 注册结果
     *
     * @param isRegister     注册与否
     * @param registerUavBean 注册的无人机信息
     */
    void RegisterResult(boolean isRegister, UavRegisterInfoBean registerUavBean);
}
