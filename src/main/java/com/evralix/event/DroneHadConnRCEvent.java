/*
 * Carries a public byte connTypeDroneAndRC; ConnBreak (0) and ConnSuccess (1) are its named
 * values, though the constructor accepts any byte.
 */
package com.evralix.event;

/**
 * 无人机和遥控器连接事件
 *
 */
public class DroneHadConnRCEvent {

    public static final byte ConnBreak = 0;
    public static final byte ConnSuccess = 1;
    public byte connTypeDroneAndRC ;//连接类型

    public DroneHadConnRCEvent(byte connTypeDroneAndRC){
        this.connTypeDroneAndRC = connTypeDroneAndRC;
    }
}
