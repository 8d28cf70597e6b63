/*
 * File logger with its own lazily created singleton that writes to files prefixed RonLog_w; all
 * behavior comes from RonLog2File.
 */
package com.evralix.util.logs;

/**
 * 保存发送（write）方向和 USB 状态的日志
 */
public class RonLog2File_w extends RonLog2File {

    private static RonLog2File_w single;

    private RonLog2File_w() {
        super("RonLog_w");
    }

    public static synchronized RonLog2File_w getSingle() {
        if (single == null) {
            single = new RonLog2File_w();
        }
        return single;
    }
}
