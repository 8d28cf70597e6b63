/*
 * Holds two static integer fields, both starting at zero, marked deprecated.
 */
package com.evralix.socket.control;

/**
 * 用于循环发送的数据
 */
@Deprecated
public class CycleUploadValue {
    public static int clientLatitude = 0;
    public static int clientlong = 0;
}
