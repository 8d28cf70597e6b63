package com.evralix.util;

/**
 * 字节转换工具：高字节在前（big-endian）。
 * 例如 int 0x12345678 对应字节 {0x12, 0x34, 0x56, 0x78}。
 * 读取方法的 index 为第一个字节（最高字节）在数组中的下标。
 * 低字节在前的转换见 ByteUtilsLowBefore。
 */
public class ByteUtils {

    /**
     * 从 index 开始读 2 个字节为 short
     */
    public static short byte2short(byte[] b, int index) {
        return (short) (((b[index] & 0xff) << 8) | (b[index + 1] & 0xff));
    }

    /**
     * 从 index 开始读 4 个字节为 int（有符号）
     */
    public static int byte2Int(byte[] b, int index) {
        return ((b[index] & 0xff) << 24)
                | ((b[index + 1] & 0xff) << 16)
                | ((b[index + 2] & 0xff) << 8)
                | (b[index + 3] & 0xff);
    }

    /**
     * 从 index 开始读 4 个字节为 IEEE 754 单精度浮点数
     */
    public static float byte2float(byte[] b, int index) {
        return Float.intBitsToFloat(byte2Int(b, index));
    }

    /**
     * short 转 2 个字节，高字节在前
     */
    public static byte[] short2byte(short s) {
        return new byte[]{(byte) ((s >> 8) & 0xff), (byte) (s & 0xff)};
    }

    /**
     * int 转 4 个字节，高字节在前
     */
    public static byte[] int2byte(int i) {
        return new byte[]{
                (byte) ((i >> 24) & 0xff),
                (byte) ((i >> 16) & 0xff),
                (byte) ((i >> 8) & 0xff),
                (byte) (i & 0xff)};
    }

    /**
     * 一个字节拆成 8 位，下标 i 为第 i 位（下标 0 为最低位），每个元素为 0 或 1
     */
    public static byte[] getBit(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (byte) ((b >> i) & 1);
        }
        return bits;
    }

    /**
     * 一个 int 拆成 32 位，下标 i 为第 i 位（下标 0 为最低位），每个元素为 0 或 1
     */
    public static byte[] int2Bit(int value) {
        byte[] bits = new byte[32];
        for (int i = 0; i < 32; i++) {
            bits[i] = (byte) ((value >>> i) & 1);
        }
        return bits;
    }

    /**
     * 前 len 个字节转为十六进制字符串，每个字节两位大写，以空格分隔，例如 "0A FF 10"
     */
    public static String BytesToHexString(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < b.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}
