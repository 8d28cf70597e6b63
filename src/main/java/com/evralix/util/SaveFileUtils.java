/*
 * Appends raw bytes to a text file named by creation time under RonLog2File's log directory. The
 * path is fixed once in the constructor. Each saveFile call opens the file in append mode, writes
 * and closes it, so data builds up across calls without keeping a stream open.
 */
package com.evralix.util;

import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 测试用：把数据追加保存到日志目录下的文件（每个 SaveFileUtils 一个文件，以创建时间命名）
 */
public class SaveFileUtils {

    private final File file;

    public SaveFileUtils() {
        // Locale.US keeps the digits ASCII; names have one-second resolution, so two instances
        // created within the same second write to the same file.
        String name = "SaveFile_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
        file = new File(RonLog2File.getLogDirectory(), name);
    }

    /**
     * 追加数据到文件末尾
     */
    public synchronized void saveFile(byte[] data) {
        File dir = file.getParentFile();
        // The directory is checked on every call, not only in the constructor.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // The method is synchronized, so writes through one instance never interleave; true
            // opens the file in append mode.
            out = new FileOutputStream(file, true);
            out.write(data);
        } catch (IOException e) {
            RonLog.LogE("SaveFileUtils: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
