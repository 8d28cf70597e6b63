package com.evralix.beans;

/**
 * Byte ids of the warnings are held in warnId; warnStr is the text to show.
 */
public class WarnBean {

    public static final byte CHECKSELF = 0;  //自检信息
    public static final byte DRONEPOWERLOW = 1;  //电池电力不足
    public static final byte RCPOWERLOW = 2;  //遥控器警告 Low Battery
    public static final byte GPS = 3 ; //GPS信号弱
    public static final byte ClOUND = 4 ; //江边云图
    public static final byte NEARNOFLY = 5 ; //靠`近禁飞区
    public static final byte INNOFLY = 6 ; //进禁飞区
    public static final byte DISTURBED_MAGNETC_ENVIRONMENT = 7 ; //干扰大的磁场环境

    public static final byte MEMERYISFULL = 9;  //内存卡空间不足

    public static final byte MAGNETOMETER = 8;  //地磁迟钝
    public static final byte BAROMETER = 9; //气压计迟钝

    //新增入下：
    public static final byte GPS_SYSTEM = 10;//GPS系统
    public static final byte IMU = 11; //IMU
    public static final byte LIGHT_SENSOR = 12; //光感器件
    public static final byte ULTRASONIC = 13; //超声
    public static final byte VISION_SYSTEM = 14; //视觉系统
    public static final byte HOLDER_SYSTEM = 15; //云台系统 (其实好像只有相机能删除。。。待定。。。)
    public static final byte SMARTBATTERY_SYSTEM = 16;//智能电池系统

    public static final byte SIGNALPOWERWAKE = 17; //信号机唤醒无人机

    //有的 warning只是提示用  没必要加有的 有自己的 提醒后续设定
    public static final byte TRANSPORT_DELAY = 8; //传输延时


    public byte warnId;
    public String warnStr;
    /**
     * When true, the warning stays until it is cleared, as with the signal starter.
     */
    public boolean isErr; //严重事件的 不会自动消失的 比如 信号机的 启动。
}
