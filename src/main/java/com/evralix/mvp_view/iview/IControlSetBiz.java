/*
 * Declares control settings results, where setCloudFaile alone carries a boolean.
 */
package com.evralix.mvp_view.iview;

public interface IControlSetBiz {
    void setCloudCenterSuccess();
    void setFaile();
    void setSuccess();
    // 设置云台拉伸控制方式
    void  setCloudFaile(boolean b);
    void  setFlySuccess();
    void  setFlyFaile();
}
