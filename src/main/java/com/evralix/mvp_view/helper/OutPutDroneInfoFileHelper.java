/*
 * Records drone state frames to a binary log file from a background thread that the caller starts
 * and stops. While running, the thread wakes every 500 ms and turns the two shared GlobalVariable
 * frames into fixed 98-byte records, each with a header and a closing checksum byte. wirteFile
 * opens the log file lazily on the first record and keeps the stream open between writes. After
 * End_VDRLOG_Run sets the stop flag, the thread appends a device-info text trailer and closes the
 * file, so the next start opens a new file.
 */
package com.evralix.mvp_view.helper;

import android.text.TextUtils;
import android.util.Log;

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

/*
 * 记录无人机输出帧，此类没有task，所有命令采用线程直接写数据
 * */
public class OutPutDroneInfoFileHelper {

    /**
     * Lazily created shared instance; the file, stream, flag and thread fields belong to it, so
     * every caller of getInstance drives the same log.
     */
    private static OutPutDroneInfoFileHelper outPutDroneInfoFileHelper;
    /**
     * Directory that initVdrFile scans when pruning; wirteFile builds log file names from the same
     * two config parts.
     */
    public static String VDR_FilePath = GduConfig.BaseDirectory + "/" + GduConfig.DroneFlogFile;
    private Thread thread;
    /**
     * Stop flag. It is set by End_VDRLOG_Run on the caller's thread and read by the loop in the
     * record thread.
     */
    private boolean closerun;
    private File file = null;
    private OutputStream out = null;
    /**
     * Counts records dropped while the SN is still empty. It is reset to 0 each time a record
     * thread starts.
     */
    int tryTime = 0;

    public static OutPutDroneInfoFileHelper getInstance() {
        if (outPutDroneInfoFileHelper == null) {
            outPutDroneInfoFileHelper = new OutPutDroneInfoFileHelper();
        }
        return outPutDroneInfoFileHelper;
    }

    /**
     * A new thread is started only if there is none or the old one has TERMINATED. If
     * End_VDRLOG_Run was just called and the old thread is still sleeping, clearing closerun here
     * keeps that thread looping instead of starting a second one.
     */
    public void Start_VDRLOG_Thread() {
        Log.e("zhaijiang", "thread ------->" + thread);
        closerun = false;
        if (thread == null) {
            thread = newRecordThread();
            thread.start();
        } else {
            if (thread.getState() == Thread.State.TERMINATED) {
                thread = newRecordThread();
                thread.start();
            }
        }

    }

    private Thread newRecordThread() {
        Thread mThread = new Thread() {
            public void run() {
                try {
                    tryTime = 0;
                    // Each pass writes up to two records, then sleeps 500 ms, so a running log
                    // grows by at most 196 bytes per pass.
                    while (!closerun) {
                        append_A_Content();
                        append_B_Content();
                        sleep(500);
                    }
                    if (closerun) String2Byte();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        };
        return mThread;
    }

    private byte[] getByteArray(byte cmd) {
        byte[] temp = new byte[1];
        temp[0] = cmd;
        return temp;
    }

    /**
     * Builds a record as header bytes 10, 98, 1 at indices 0 to 2, then the BC frame from index 3.
     * The frame can use indices 3 to 96 (94 bytes) without reaching the checksum slot at 97. A
     * frame of more than 95 bytes makes arraycopy throw, and that exception is not caught in
     * run().
     */
    private void append_A_Content() {
        if (GlobalVariable.frame_contentBC == null) return;
        byte[] byte_finalcontent_data = new byte[98];
        byte[] byteA = new byte[]{10, 98, 1};
        System.arraycopy(byteA, 0, byte_finalcontent_data, 0, byteA.length);
        int temp_offset = 0 + byteA.length;

        System.arraycopy(GlobalVariable.frame_contentBC, 0, byte_finalcontent_data, temp_offset, GlobalVariable.frame_contentBC.length);
        temp_offset += GlobalVariable.frame_contentBC.length;
        addFinallyByte(byte_finalcontent_data);
    }

    private void append_B_Content() {
        if (GlobalVariable.frame_contentBD == null) return;
        byte[] byte_finalcontent_data = new byte[98];
        // Same layout as the A record. The third header byte is 72, which is the value
        // OutPutDroneInfoFileHelper2 holds as 0x48.
        byte[] byteB = new byte[]{10, 98, 72};
        System.arraycopy(byteB, 0, byte_finalcontent_data, 0, byteB.length);
        int temp_offset = 0 + byteB.length;

        System.arraycopy(GlobalVariable.frame_contentBD, 0, byte_finalcontent_data, temp_offset, GlobalVariable.frame_contentBD.length);
        temp_offset += GlobalVariable.frame_contentBD.length;
        addFinallyByte(byte_finalcontent_data);
    }


    /**
     * Checksum: bytes 0 to 96 are summed with byte wraparound and the low 8 bits go to index 97.
     * For example, the header alone gives 10+98+1=109; adding a single payload byte of 30 gives
     * 139, which is stored as (byte)139 = -117.
     */
    private void addFinallyByte(byte[] byte_finalcontent_data) {
        int i;
        byte temp = 0;
        for (i = 0; i < byte_finalcontent_data.length - 1; i++) {
            temp = (byte) (temp + byte_finalcontent_data[i]);
        }
        byte_finalcontent_data[byte_finalcontent_data.length - 1] = temp;
        wirteFile(byte_finalcontent_data);
    }

    private void wirteFile(byte[] byte_finalcontent_data) {
        // The file is created only when none is open. While the SN is empty, the first 10 records
        // are dropped (about 2.5 s at two records per pass). After that the file is created
        // anyway, with an empty SN in its name.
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
            // The name is Android_, then the SN, then the current time in whole seconds passed to
            // RonStringUtils, with the .hj extension.
            String fileName = GduConfig.BaseDirectory + "/" + GduConfig.DroneFlogFile + "/Android_"
                    + GlobalVariable.SN + "_" + RonStringUtils.SwitchTimestamp_ymdhm(new Date().getTime() / 1000) + ".hj";
            file = new File(fileName);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }
        if (byte_finalcontent_data == null || byte_finalcontent_data.length != 98) return;
        try {
            if (out == null) {
                // The stream is opened in append mode, so reopening an existing name adds to its
                // end instead of truncating it.
                out = new FileOutputStream(file, true);
            }
            out.write(byte_finalcontent_data, 0, byte_finalcontent_data.length);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the first entry of the sorted list, and only when the list holds more than 40
     * files. Each new log therefore removes at most one file.
     */
    private void initVdrFile() {
        List<File> fileSort = FlightLogRecordService.getFileSort(VDR_FilePath);
        if (fileSort.size() > 40) {
            fileSort.get(0).delete();
        }
    }

    // 写入设备信息结尾并关闭文件
    private void String2Byte() {
        // Runs once when the loop exits. It appends plain text (sn, model, factory,
        // system_version) after the binary records, encoded with the platform default charset,
        // then closes the stream. Nothing is written if no record was ever written.
        String temp = "Android";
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
                // Clearing both fields makes the next wirteFile create a fresh, newly named file.
                out = null;
                file = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only sets the flag. The thread finishes its current pass and sleep, then writes the trailer,
     * so the file may not be closed yet when this returns.
     */
    public void End_VDRLOG_Run() {
        closerun = true;
    }
}
