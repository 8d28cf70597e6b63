/*
 * Declares view callbacks for the flight limit settings. The value callbacks use the same types as
 * IFlySetBiz: a boolean for the switch, a long for the height and distance limits, and an int for
 * the return height.
 */
package com.evralix.mvp_view.iview;

public interface IFlySetView {
    // 高度限制开关
    void switchSuccess(int state);
    /**
     * Both switch callbacks take the int state, so the view can restore the control on failure.
     */
    void switchFaile(int state);
    // 是否获取到限制
    void hasNotGetLimit();
    // 修改高度限制
    void changeHeightLimitSuccess();
    /**
     * The success and failure pairs here carry no values.
     */
    void changeHeightLimitFalie();
    //修改距离限制
    void changeDistanceLimitSuccess();
    void changeDistanceLimitFaile();
    //设置返航高度
    void changeBackHeightSuccess();
    void changeBackHeightFaile();
    // 销毁状态
    void destroyPlaneSuccess();
    void destroyPlaneFaile();
    // 获取 开关状态
    void hasGetSwitch(boolean state);
    // 获取高度限制
    void hasGetHeightLimit(long height);
    // 获取距离限制
    void hasGetDistanceLimit(long distance);
    // 获取返航高度
    void hasGetBackHeight(int height);
}
