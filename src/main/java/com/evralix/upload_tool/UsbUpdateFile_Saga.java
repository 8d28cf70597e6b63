/*
 * Uploads a local file over USB on a background thread in fixed 288-byte packets and reports
 * through a UsbUpdateFile_CB. A caller first calls startUpdate with isJson true, which takes a new
 * id and sends one JSON header packet built from UpdateFile_Bean. A following call with isJson
 * false reuses that id, streams the file in 278-byte chunks and then sends one end command. Only
 * one UpdateThread runs at a time. Packets go out through GduUsbManager without waiting for any
 * reply.
 */
package com.evralix.upload_tool;

import android.util.Log;

import com.evralix._enum.Update_Status;
import com.evralix.beans.UpdateFile_Bean;
import com.evralix.usb_lib.manager.GduUsbManager;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog;

import java.io.File;
import java.io.FileInputStream;

public class UsbUpdateFile_Saga implements UsbUpdateFile {

    /**
     * Shared instance created lazily by getSingle; UpdateThread also sends through getSingle, so
     * every packet passes through this one object.
     */
    public static UsbUpdateFile_Saga updateFile_saga;

    /**
     * Most recently started worker, kept so a new upload is refused while it is alive and so a
     * later callback change reaches it.
     */
    private UpdateThread thread;
    /**
     * Next id for a JSON header upload; each JSON call takes the current value, so ids run 0, 1,
     * 2.
     */
    private int updateFileIndex;
    private UsbUpdateFile_CB usbUpdateFileCb;
    /**
     * Id of the last JSON header, reused by the following file upload; 0 before any JSON call.
     */
    private int preUpdateFileIndex;
    private final int FwAppLimitSize = 2 * 1024 * 1024; //限制大小为2M
    private int ACK_STATUS;
    /**
     * Payload bytes per packet; addUpdateHead adds a 10-byte header, making every sent packet 288
     * bytes.
     */
    protected static final int LENGTHOFPKG = 278;
    private FileInputStream fis;




    /**
     *   单例 获取方法
     */
    public static UsbUpdateFile_Saga getSingle() {
        if (updateFile_saga == null) {
            updateFile_saga = new UsbUpdateFile_Saga();
        }
        return updateFile_saga;
    }

    private UsbUpdateFile_Saga() {

    }

    @Override
    public void setUsbUpdateFileCb(UsbUpdateFile_CB usbUpdateFileCb) {
        this.usbUpdateFileCb = usbUpdateFileCb;
        // The thread holds its own copy of the callback taken at start, so a change must be pushed
        // to it as well.
        if (thread != null) {
            thread.setUsbUpdateFileCb(usbUpdateFileCb);
        }
    }

    private boolean usbUpDateFile(int sleep_Millis, UpdateFile_Bean bean) {
        // A file call made right after a JSON call is refused if the JSON thread has not exited
        // yet.
        if (thread != null && thread.isAlive()) {
            return false;
        }
        // The thread is built with its default 5 ms pause between file packets.
        thread = new UpdateThread(bean);
        thread.setUsbUpdateFileCb(this.usbUpdateFileCb);
        thread.start();
        return true;
    }

    @Override
    public boolean sendData(byte[] data, int pos, int len) {
        // False when no GduUsbManager instance exists; otherwise the manager's result for the
        // buffer and len.
        return GduUsbManager.getInstance() != null &&
                GduUsbManager.getInstance().sendFileDataByUsb(data, len);
    }

    @Override
    public byte[] receiveData() {
        return new byte[0];
    }

    @Override
    public boolean startUpdate(String pathLocal, String md5Str, boolean isJson) {
        UpdateFile_Bean bean = null;
        if (isJson) {
            bean = new UpdateFile_Bean();
            bean.pathLocal = pathLocal;
            bean.md5_Str = md5Str;
            // Post-increment: the first JSON call gets id 0, the counter becomes 1 and
            // preUpdateFileIndex is set back to 0.
            bean.id = updateFileIndex++;
            bean.isJson = isJson;
            preUpdateFileIndex = updateFileIndex -1;
        } else {
            bean = new UpdateFile_Bean();
            bean.pathLocal = pathLocal;
            bean.md5_Str = md5Str;
            // The file packets carry the id of the preceding JSON header, so both transfers share
            // one id.
            bean.id = preUpdateFileIndex;
            bean.isJson = isJson;
        }
        return usbUpDateFile(100, bean);
    }

    @Override
    public void stopUpdate() {

    }

    @Override
    public void setSomeStatus(byte... status) {

    }

    /**
     * Worker for one transfer: either a single JSON packet, or the whole file followed by an end
     * command. The callback may be null and each call on it is guarded.
     */
    public static class UpdateThread extends Thread {
        private UpdateFile_Bean usbUpdateFileBean;
        private int sleepTime = 5;
        private UsbUpdateFile_CB usbUpdateFileCb;
        private boolean isRun;

        // 以下 发送数据使用
        private final byte CMD_JSON = 0; // json文件头
        private final byte CMD_FILE = 1;  // 文件数据
        private final byte CMD_CMD = 2;   // 命令数据

        public UpdateThread(UpdateFile_Bean usbUpdateFileBean) {
            this.usbUpdateFileBean = usbUpdateFileBean;
            this.isRun = true;
            this.sleepTime = 5;
        }
        public UpdateThread(UpdateFile_Bean usbUpdateFileBean, int sleepTime) {
            this.usbUpdateFileBean = usbUpdateFileBean;
            this.isRun = true;
            this.sleepTime = sleepTime;
        }


        public void setUsbUpdateFileCb(UsbUpdateFile_CB usbUpdateFileCb) {
            this.usbUpdateFileCb = usbUpdateFileCb;
        }

        /**
         * An interrupt makes the pending Thread.sleep in run throw, and the catch reports it as
         * Update_Status.Err.
         */
        public void stopUpdate() {
            this.isRun = false;
            interrupt();
        }

        @Override
        public void run() {
            super.run();

            if (usbUpdateFileCb != null) {
                // update_start fires before the file check, so a missing file yields start
                // followed by FileNotFind.
                usbUpdateFileCb.update_start();
            }
            File file = new File(usbUpdateFileBean.pathLocal);

            if (!file.exists() || !file.isFile()) {
                RonLog2File.getSingle().saveData("文件不存在");
                if (usbUpdateFileCb != null) {
                    usbUpdateFileCb.update_err(Update_Status.FileNotFind);
                }
                return;
            }

            // JSON path: one header packet is sent once and the thread ends, with no progress or
            // end callbacks.
            if (usbUpdateFileBean.isJson) {
                String str = usbUpdateFileBean.toJson();
                if (str == null) {
                    if (usbUpdateFileCb != null) {
                        usbUpdateFileCb.update_err(Update_Status.CreateJsonErr);
                    }
                    return;
                }
                // The JSON bytes, in the platform default charset, must fit in 278 payload bytes
                // or arraycopy in addUpdateHead throws.
                byte[] bytesJson = addUpdateHead(CMD_JSON, (byte) 0, usbUpdateFileBean.id,
                        0, str.getBytes(), str.getBytes().length);
                UsbUpdateFile_Saga.getSingle().sendData(bytesJson, 0, bytesJson.length);
                return;
            }

            // Reused read buffer; addUpdateHead copies only the first read bytes, so leftovers
            // from the previous chunk are not sent.
            byte[] bytesFile = new byte[LENGTHOFPKG];

            //获取文件大小
            long fileSize = file.length();
            // Count of full chunks, at least 1 so the division below never divides by zero; a
            // 1000-byte file gives 3, though 4 packets (278, 278, 278, 166) are sent.
            int totalCount = (int) (fileSize / LENGTHOFPKG);
            if (totalCount == 0) {
                totalCount = 1;
            }
            // Data packets are numbered from 1; the JSON header uses index 0.
            int index = 1;

            try {
                FileInputStream fin = new FileInputStream(file);
                float progress1 = 0;
                float progress2 = 0;
                int read;

                while (-1 != (read = fin.read(bytesFile))) {
                    // Pause before every packet paces the transfer.
                    Thread.sleep(sleepTime);
                    byte[] packet = addUpdateHead(CMD_FILE, (byte) 0, usbUpdateFileBean.id, index, bytesFile, read);
                    UsbUpdateFile_Saga.getSingle().sendData(packet, 0, packet.length);
                    // Incremented before progress is computed, so in the 1000-byte example the
                    // first packet gives 2*100/3 = 66 and later values above 99 are reported as
                    // 99.
                    index++;

                    if (usbUpdateFileCb != null) {
                        // Over 100 MB progress keeps two decimals: index 1000 of 400000 gives
                        // round(0.25*100)/100 = 0.25. Smaller files use integer division to a
                        // whole percent.
                        if (fileSize > 100*1024*1024) {   //大于100M的文件,进度条精确到小数点
                            progress1 = Math.round((index) * 100f/totalCount * 100) / 100f;
                        }else{
                            progress1 = (index) * 100/totalCount ;
                        }
                        Log.d("UsbUpdate", "progress---->" + progress1);
                        // Calls back only when the value changes, so the many packets within one
                        // percent produce a single report.
                        if (progress2 != progress1) {
                            usbUpdateFileCb.update_progress(progress1 > 99f?99f:progress1);
                        }
                        progress2 = progress1;
                    }
                }
                fin.close();
                // End command with no payload and length 0, carrying the index one past the last
                // data packet.
                byte[] bytesCmd = addUpdateHead(CMD_CMD, (byte) 0, usbUpdateFileBean.id, index, null, 0);
                UsbUpdateFile_Saga.getSingle().sendData(bytesCmd, 0, bytesCmd.length);
                if (usbUpdateFileCb != null) {
                    // 100 is reported only here, after the end command, because values inside the
                    // loop are capped at 99.
                    usbUpdateFileCb.update_progress(100);
                    usbUpdateFileCb.update_end(Update_Status.UploadOver);
                }
            } catch (Exception e) {
                // Open, read and sleep-interrupt failures end the transfer here with
                // Update_Status.Err, and no end command is sent.
                e.printStackTrace();
                YhLog.LogE("e=" + e.getMessage());
                RonLog2File.getSingle().saveData(e.getMessage().toString());
                if (usbUpdateFileCb != null) {
                    usbUpdateFileCb.update_err(Update_Status.Err);
                }
            }
        }


        /**
         * Sends an end command with index 0, separate from the one run sends with the final index.
         */
        public void sendUploadDoneCMD() {
            byte[] packet = addUpdateHead(CMD_CMD, (byte) 0, usbUpdateFileBean.id, 0, null, 0);
            UsbUpdateFile_Saga.getSingle().sendData(packet, 0, packet.length);
        }

        /**
         *  给发送的数据文件 添加头数据   <p>
         *     mode协议类型之一    00 - json   01 - 数据  02 - 命令
         *     flag 协议类型之二    00 默认
         *     id 保持相对固定
         *     index  序号累加
         *     contentData  内容
         *     len  长度
         */
        private byte[] addUpdateHead(byte mode, byte flag, int id, int index, byte[] contentData, int len) {
            // Always 288 bytes whatever len is: 10 header bytes, then the payload, with the rest
            // left zero. len must not exceed 278.
            byte[] sendPkg = new byte[LENGTHOFPKG + 10];  // 原始文件数据 + 数据头长度
            //add mode | id | index | contentData | len
            int offset = 0;
            sendPkg[offset++] = (byte) 0xFF;  // usb
            // Mode in the low nibble, flag in the high nibble; file data with flag 0 gives 0x01.
            sendPkg[offset++] = (byte) (mode | flag << 4);
            // Fields are little-endian: id takes 2 bytes (its low 16 bits only), index 4 and len
            // 2. Index 300 becomes 0x2C 0x01 0x00 0x00.
            sendPkg[offset++] = (byte) (id & 0xff);
            sendPkg[offset++] = (byte) ((id >>> 8) & 0xff);
            sendPkg[offset++] = (byte) (index & 0xff);
            sendPkg[offset++] = (byte) ((index >>> 8) & 0xff);
            sendPkg[offset++] = (byte) ((index >>> 16) & 0xff);
            sendPkg[offset++] = (byte) ((index >>> 24) & 0xff);
            sendPkg[offset++] = (byte) (len & 0xff);
            sendPkg[offset++] = (byte) ((len >>> 8) & 0xff);
            if (contentData != null) {
                System.arraycopy(contentData, 0, sendPkg, offset, len);
            }
            return sendPkg;
        }
    }

}
