/*
 * Lazily created singleton file logger that writes to its own daily files prefixed YhLog.
 */
package com.evralix.util.logs;

/**
 * 保存 YhLog 相关的日志到文件
 */
public class YhLog2File extends RonLog2File {

    private static YhLog2File single;

    private YhLog2File() {
        super("YhLog");
    }

    public static synchronized YhLog2File getSingle() {
        if (single == null) {
            single = new YhLog2File();
        }
        return single;
    }
}
