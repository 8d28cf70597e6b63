/*
 * File logger with its own singleton and the file prefix RonLog_r; it adds a way to save a slice
 * of a byte array as hex.
 */
package com.evralix.util.logs;

/**
 * 保存 UDP 接收（read）方向的日志和数据
 */
public class RonLog2File_r extends RonLog2File {

    private static RonLog2File_r single;

    private RonLog2File_r() {
        super("RonLog_r");
    }

    public static synchronized RonLog2File_r getSingle() {
        if (single == null) {
            single = new RonLog2File_r();
        }
        return single;
    }

    /**
     * 以十六进制保存 data 中从 offset 开始的 len 个字节
     */
    public synchronized void saveData2(byte[] data, int offset, int len) {
        if (data == null) {
            write("null");
            return;
        }
        // The end is clamped to the array, and a negative size becomes 0: for data of 10 bytes,
        // offset 8 with len 5 saves bytes 8 and 9.
        int end = Math.min(data.length, offset + len);
        byte[] part = new byte[Math.max(0, end - offset)];
        System.arraycopy(data, offset, part, 0, part.length);
        write(RonLog.toHex(part, part.length));
    }
}
