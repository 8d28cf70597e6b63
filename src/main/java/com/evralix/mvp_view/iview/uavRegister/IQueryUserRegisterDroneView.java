/*
 * View callbacks for a query: startSubmit marks the request, and QueryResult delivers a flag and
 * one UavRegisterInfoBean.
 */
package com.evralix.mvp_view.iview.uavRegister;

import com.evralix.beans.UavRegisterInfoBean;

public interface IQueryUserRegisterDroneView {
    void QueryResult(boolean register, UavRegisterInfoBean uavRegisterInfoBeans);

    /***
     * 请求查询
     */
    void startSubmit();
}
