package com.evralix.util;

/**
 * 字节转换工具：低字节在前（little-endian）。
 * 例如 int 0x12345678 对应字节 {0x78, 0x56, 0x34, 0x12}。
 * 读取方法的 index 为第一个字节（最低字节）在数组中的下标。
 * 高字节在前的转换见 ByteUtils。
 */
public class ByteUtilsLowBefore {

    /**
     * 从 index 开始读 2 个字节为 short
     */
    public static short byte2short(byte[] b, int index) {
        return (short) ((b[index] & 0xff) | ((b[index + 1] & 0xff) << 8));
    }

    /**
     * 从 index 开始读 4 个字节为 int（有符号）
     */
    public static int byte2Int(byte[] b, int index) {
        return (b[index] & 0xff)
                | ((b[index + 1] & 0xff) << 8)
                | ((b[index + 2] & 0xff) << 16)
                | ((b[index + 3] & 0xff) << 24);
    }

    /**
     * 从 index 开始读 8 个字节为 long
     */
    public static long byte2long(byte[] b, int index) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (b[index + i] & 0xff);
        }
        return value;
    }

    /**
     * 从 index 开始读 8 个字节为 long（例如毫秒时间戳），同 byte2long
     */
    public static long byteToLong(byte[] b, int index) {
        return byte2long(b, index);
    }

    /**
     * short 转 2 个字节，低字节在前
     */
    public static byte[] short2byte(short s) {
        return new byte[]{(byte) (s & 0xff), (byte) ((s >> 8) & 0xff)};
    }

    /**
     * int 转 4 个字节，低字节在前
     */
    public static byte[] int2byte(int i) {
        return new byte[]{
                (byte) (i & 0xff),
                (byte) ((i >> 8) & 0xff),
                (byte) ((i >> 16) & 0xff),
                (byte) ((i >> 24) & 0xff)};
    }
}
