/*
 * Appends timestamped lines to a daily text file in the log directory, and subclasses reuse it
 * with their own file name prefix. All writing goes through the synchronized write, which opens
 * the file on first use. The Writer stays open until stopSave or an I/O error.
 */
package com.evralix.util.logs;

import android.util.Log;

import com.evralix.config.GduConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志追加保存到文件：BaseDirectory/TempFileName/Log/名字_日期.txt。
 * 第一次 saveData 时打开文件，stopSave() 关闭（之后再次 saveData 会重新打开并继续追加）。
 */
public class RonLog2File {

    private static final String TAG = "RonLog2File";
    private static RonLog2File single;

    private final String fileName;
    private Writer writer;
    /**
     * SimpleDateFormat keeps internal state; it is used only inside this instance's synchronized
     * methods.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    protected RonLog2File(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Creates the instance with the prefix RonLog on first use. Being synchronized, it never
     * creates two instances for racing threads.
     */
    public static synchronized RonLog2File getSingle() {
        if (single == null) {
            single = new RonLog2File("RonLog");
        }
        return single;
    }

    /**
     * 日志目录
     */
    public static String getLogDirectory() {
        return GduConfig.BaseDirectory + "/" + GduConfig.TempFileName + "/Log";
    }

    public synchronized void saveData(String data) {
        write(data);
    }

    /**
     * 以十六进制保存整段数据
     */
    public synchronized void saveData2(byte[] data) {
        if (data == null) {
            write("null");
            return;
        }
        write(RonLog.toHex(data, data.length));
    }

    /**
     * 停止保存，关闭文件
     */
    public synchronized void stopSave() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "close log file: " + e.getMessage());
            }
            writer = null;
        }
    }

    protected synchronized void write(String line) {
        try {
            if (writer == null) {
                File dir = new File(getLogDirectory());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The date is taken when the file opens, so a writer left open past midnight keeps
                // adding to the earlier day's file until stopSave.
                String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                // true opens the file in append mode, so reopening after stopSave continues the
                // same day's file, named prefix_yyyyMMdd.txt.
                writer = new FileWriter(new File(dir, fileName + "_" + day + ".txt"), true);
            }
            writer.write(timeFormat.format(new Date()) + " " + line + "\n");
            // Flushing every line means nothing is left in the Writer's buffer if the app ends
            // without stopSave.
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "write log file: " + e.getMessage());
            // On error the writer is closed and cleared, so the next call reopens the file instead
            // of reusing a broken writer. The failed line is lost.
            stopSave();
        }
    }
}
