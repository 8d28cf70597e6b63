package com.evralix.views.camera;

import com.evralix.drone.GimbalType;

/**
 * 设置相机参数View接口
 */

public interface ICameraParamSettingView {

    /**
     * 设置显示相机参数
     * @param gimbalType 云台类型
     */
    void setCameraParams(GimbalType gimbalType);

    /**
     * 设置选择
     */
    void setSetSelection(int position);
}
