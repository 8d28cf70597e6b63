package com.evralix.drone;

/**
 * 遥控器操控手 (stick mode). The remote reports and takes them as 0x01 America, 0x02 Japan,
 * 0x03 China (DroneControlServer); HAND_NONE means not known.
 */
public enum ControlHand {
    HAND_NONE,
    HAND_AMERICA,
    HAND_JAPAN,
    HAND_CHINA
}
