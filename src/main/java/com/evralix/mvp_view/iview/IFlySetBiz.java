/*
 * Declares flight limit results as success and failure pairs, plus getters for the stored limits.
 * The height and distance limits use long, and the return height uses int.
 */
package com.evralix.mvp_view.iview;

public interface IFlySetBiz{
    // 高度限制开关
    void changeSwitchStateSuccess(int state);
    void changeSwitchStateFaile(int state);
    // 设置高度限制
    void setHeightLimitSuccess();
    void setHeightLimitFaile();
    // 设置距离限制
    void setDistanceSuccess();
    void setDistanceFaile();
    // 设置返航高度
    void setBackHeightSuccess();
    void setBackHeightFaile();
    // 销毁机舱
    void destroySUccess();
    void destroyFaile();
    // 获取高度限制距离 开关
    void getLimitHeightDistanceSwitch(boolean state);
    void getBackHeight(int height);
    void getHeightLimit(long height);
    void getDistanceLimit(long distance);
    /**
     * This is the one failure callback for reading limits, and it carries no data.
     */
    void failedGetLimit();
}
