package com.evralix.util;

/**
 * 字节数据转换
 */
public class DataUtil {

    /**
     * 一个字节转为两位大写十六进制，例如 (byte) 0x0A 为 "0A"
     */
    public static String byte2Hex(byte b) {
        return String.format("%02X", b & 0xff);
    }

    /**
     * 两个字节（高字节在前）组成无符号整数，例如 0x12、0x34 为 0x1234
     */
    public static int twoByteToInt(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }
}
