package com.evralix.drone;

/**
 * Sensor warnings a flight record can carry; FlightRecordUtil.checkSelfState reads them from the
 * drone's self-check bits.
 */
public enum WarnMode {
    /** 电子罗盘 / 气压计遭到干扰 */
    MAGNETIC_ABNORMAL,
    /** 湿度传感器异常 */
    ENVIRONMENT_ABNORMAL,
    /** 视觉镜头上有异物 / 环境复杂 */
    GLASS_ABNORMAL,
    /** 双目模组异常 */
    LIGHT_STREAM_ABNORMAL,
    /** 超声波异常 */
    ULTRASONIC_ABNORMAL,
    /** imu 故障 */
    IMU_ABNORMAL
}
