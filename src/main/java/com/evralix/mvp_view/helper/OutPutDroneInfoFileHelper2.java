/*
 * Writes drone log records to a file, driven by direct caller calls instead of a thread. Each
 * writeData2File call opens the file lazily if needed, then appends one 98-byte record: a header
 * chosen by isbyteA followed by the caller's data. addEndInfo appends a device-info text trailer
 * and closes the file, so the next write starts a new file.
 */
package com.evralix.mvp_view.helper;

import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.server.FlightLogRecordService;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/***
 * 新vdr日志存储类，由调用方直接写入数据
 */

public class OutPutDroneInfoFileHelper2 {

    private static OutPutDroneInfoFileHelper2 outPutDroneInfoFileHelper;
    /**
     * Directory that initVdrFile scans for pruning; log names are built from the same config
     * parts.
     */
    private String VDR_FilePath = GduConfig.BaseDirectory + "/" + GduConfig.DroneFlogFile;
    private byte byteA = 1;
    private byte byteB = 0x48;
    private File file = null;
    private OutputStream out = null;
    /**
     * Counts writes dropped while the SN is empty. Unlike the threaded helper, nothing here resets
     * it, so after 10 drops later files are created without waiting.
     */
    int tryTime = 0;
    /**
     * One record buffer, reused for every write.
     */
    byte[] onePkgData;

    public static OutPutDroneInfoFileHelper2 getInstance() {
        if (outPutDroneInfoFileHelper == null) {
            outPutDroneInfoFileHelper = new OutPutDroneInfoFileHelper2();
        }
        return outPutDroneInfoFileHelper;
    }

    public void writeData2File(byte[] byteData, boolean isbyteA) {
        // With an empty SN, the first 10 calls return without writing anything. The file name uses
        // the prefix 0_Android_ plus the SN and the RonStringUtils time string for the current
        // second count.
        if (file == null) {
            //防止创建文件时SN没有
            if (TextUtils.isEmpty(GlobalVariable.SN)) {
                if (tryTime < 10) {
                    tryTime++;
                    return;
                }
            }
            //创建新文件前，清除旧文件,做超过40个文件后把旧文件删除的功能
            initVdrFile();
            String fileName = GduConfig.BaseDirectory + "/" + GduConfig.DroneFlogFile + "/0_Android_"
                    + GlobalVariable.SN + "_" + RonStringUtils.SwitchTimestamp_ymdhm(new Date().getTime() / 1000) + ".hj";
            file = new File(fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }
        // The buffer is reused, so any byte that the current payload does not cover keeps its
        // value from the previous record. No checksum is computed here.
        if (onePkgData == null)
            onePkgData = new byte[98];
        // true selects third header byte 1 and false selects 0x48 (72), after the common bytes 10
        // and 98.
        if (isbyteA) {
            byte[] byteAarray = new byte[]{10, 98, byteA};
            System.arraycopy(byteAarray, 0, onePkgData, 0, byteAarray.length);
        } else {
            byte[] byteBarray = new byte[]{10, 98, byteB};
            System.arraycopy(byteBarray, 0, onePkgData, 0, byteBarray.length);
        }
        // The payload starts at index 3, so at most 95 bytes fit. A longer or null byteData makes
        // arraycopy throw before anything is written.
        System.arraycopy(byteData, 0, onePkgData, 3, byteData.length);
        try {
            if (out == null) {
                out = new FileOutputStream(file, true);
            }
            out.write(onePkgData, 0, onePkgData.length);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initVdrFile() {
        List<File> fileSort = FlightLogRecordService.getFileSort(VDR_FilePath);
        // Deletes only the first entry of the sorted list, and only when the directory holds more
        // than 40 files.
        if (fileSort.size() > 40) {
            fileSort.get(0).delete();
        }
    }

    // 写入设备信息结尾并关闭文件
    public void addEndInfo() {
        // The prefix contains Chinese characters, which getBytes encodes with the platform default
        // charset (UTF-8 on Android), so each takes three bytes.
        String temp = "Android系统";
        String temp_sn = ";sn:" + GlobalVariable.SN;
        String temp_model = ";model:" + SystemUtil.getSystemModel();
        String temp_factory = ";factory:" + SystemUtil.getDeviceBrand();
        String temp_android = ";system_version:" + SystemUtil.getSystemVersion();
        temp += temp_sn + temp_model + temp_factory + temp_android;
        byte[] by = temp.getBytes();
        if (out != null) {
            try {
                out.write(by, 0, by.length);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
                // Clearing both fields makes the next writeData2File create a new file.
                out = null;
                file = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

}
