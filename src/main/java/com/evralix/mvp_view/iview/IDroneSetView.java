/*
 * Declares drone settings callbacks, with byte constants and getters for the limit, resolution,
 * return height and speed values.
 */
package com.evralix.mvp_view.iview;

/**
 * 无人机设置 回调接口
 */
public interface IDroneSetView {
    byte Set_HeightLimit = 0x01;
    byte Set_FlySpeed = 0x02;
    byte Set_flashLight = 0x03;

    /**
     * setWhat is a byte, the same type as the Set_ constants declared above.
     */
    void onResult(byte setWhat,int result);
    void onGetDroneLimit(short limit);
    void onGetVideoResolution(int resolution);
    void onBeginSet();
    void onGetBackHeightLimit(int limit);
    /**
     * The speed arrives as a float, while the limits arrive as a short or an int.
     */
    void onGetFlySpeed(float speed);
}
