/*
 * Uploads a local file in acknowledged steps: a JSON header from UpdateFile_Bean, then the file in
 * 278-byte chunks, then an end command. Each 288-byte packet is wrapped in a further frame by
 * addUpdateHead2 and handed to UsbUpdateFile_CB.sendData2Usb. The worker then waits on the
 * singleton's monitor until setSomeStatus stores the first reply byte and notifies it, trying each
 * packet up to five times. It expects 0x06 after the header, 0x09 after each chunk and 7 after the
 * end command. Any other reply stops the upload with an error callback.
 */
package com.evralix.upload_tool;

import com.evralix._enum.Update_Status;
import com.evralix.beans.UpdateFile_Bean;
import com.evralix.socket.XOR;
import com.evralix.util.ByteUtilsLowBefore;

import java.io.File;
import java.io.FileInputStream;

public class UsbUpdateFile_Saga2 implements UsbUpdateFile {

    /**
     * Shared instance and also the monitor the worker waits on and setSomeStatus notifies.
     */
    public static UsbUpdateFile_Saga2 updateFile_saga;

    private UpdateThread thread;
    /**
     * Each startUpdate takes a fresh id from this counter, JSON or not.
     */
    private int updateFileIndex;
    private UsbUpdateFile_CB usbUpdateFileCb;
    private int preUpdateFileIndex;

    protected static final int LENGTHOFPKG = 278;

    /**
     *   单例 获取方法
     */
    public static UsbUpdateFile_Saga2 getSingle() {
        if (updateFile_saga == null) {
            updateFile_saga = new UsbUpdateFile_Saga2();
        }
        return updateFile_saga;
    }

    private UsbUpdateFile_Saga2() {

    }

    @Override
    public void setUsbUpdateFileCb(UsbUpdateFile_CB usbUpdateFileCb) {
        this.usbUpdateFileCb = usbUpdateFileCb;
        if (thread != null) {
            thread.setUsbUpdateFileCb(usbUpdateFileCb);
        }
    }

    /**
     * Stores the first reply byte as the worker's ACK and wakes it. It is ignored before any
     * worker exists; once one exists, a call with no bytes throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setSomeStatus(byte... status) {
        if (thread != null) {
            thread.ACK_STATUS = status[0];
            synchronized (updateFile_saga) {
                // A notify with no waiter is lost, but the worker's wait times out after 500 ms
                // and reads ACK_STATUS anyway.
                updateFile_saga.notify();
            }
        }
    }

    private boolean usbUpDateFile(int sleep_Millis, UpdateFile_Bean bean) {
        if (thread != null && thread.isAlive()) {
            return false;
        }
        // The 300 ms from startUpdate becomes the pause after every wait in the worker's sendData.
        thread = new UpdateThread(bean, sleep_Millis);
        thread.setUsbUpdateFileCb(this.usbUpdateFileCb);
        thread.start();
        return true;
    }

    @Override
    public boolean sendData(byte[] data, int pos, int len) {
        // Without a callback nothing is sent and the worker sees no reply.
        if (usbUpdateFileCb != null) {
            usbUpdateFileCb.sendData2Usb(data, len);
            return true;
        }
        return false;
    }

    @Override
    public byte[] receiveData() {
        return new byte[0];
    }

    @Override
    public boolean startUpdate(String pathLocal, String md5Str, boolean isJson) {
        UpdateFile_Bean bean = null;
            // isJson does not choose a path here; run always sends the header before the file.
            bean = new UpdateFile_Bean();
            bean.pathLocal = pathLocal;
            bean.md5_Str = md5Str;
            bean.id = updateFileIndex++;
            bean.isJson = isJson;
        return usbUpDateFile(300, bean);
    }

    @Override
    public void stopUpdate() {

    }

    public static class UpdateThread extends Thread {
        private UpdateFile_Bean usbUpdateFileBean;
        private int sleepTime = 5;
        private UsbUpdateFile_CB usbUpdateFileCb;
        private boolean isRun;

        // 以下 发送数据使用
        private final byte CMD_JSON = 0; // json文件头
        private final byte CMD_FILE = 1;  // 文件数据
        private final byte CMD_CMD = 2;   // 命令数据
        /**
         * Attempts per packet before sendData gives up with ACK_STATUS still -1.
         */
        private final byte RETRYTIME = 5;

        public UpdateThread(UpdateFile_Bean usbUpdateFileBean) {
            this.usbUpdateFileBean = usbUpdateFileBean;
            this.isRun = true;
            // 20 ms is used when no interval is given; usbUpDateFile always passes one.
            this.sleepTime = 20;
        }
        public UpdateThread(UpdateFile_Bean usbUpdateFileBean, int sleepTime) {
            this.usbUpdateFileBean = usbUpdateFileBean;
            this.isRun = true;
            this.sleepTime = sleepTime;
        }


        public void setUsbUpdateFileCb(UsbUpdateFile_CB usbUpdateFileCb) {
            this.usbUpdateFileCb = usbUpdateFileCb;
        }

        public void stopUpdate() {
            this.isRun = false;
            // An interrupt during the wait in sendData is caught there, and the next attempt goes
            // ahead.
            interrupt();
        }

        /**
         * Last reply byte, -1 meaning none; written by setSomeStatus from another thread.
         */
        protected int ACK_STATUS;

        /**
         * Frames, sends and waits for one reply, and returns that reply or -1. The worst case per
         * packet is 5 × (500 ms + sleepTime), about 4 s with 300 ms.
         */
        private int sendData(byte[] bytes, int len) {
            byte[] packet = addUpdateHead2(bytes, len);
            int length = packet.length;
            // Reset before sending so an earlier reply is not taken for this packet's. A reply
            // byte of 0xFF reads as -1 and counts as no reply.
            ACK_STATUS = -1;

            for (int i = 0; i < RETRYTIME; i++) {
                UsbUpdateFile_Saga2.getSingle().sendData(packet, 0, length);
                try {
                    synchronized (updateFile_saga) {
                        // Waits at most 500 ms and returns early when setSomeStatus notifies.
                        updateFile_saga.wait(500);
                    }
                    // The pause also runs after a reply, so every packet costs at least sleepTime.
                    Thread.sleep(sleepTime);
                    if (ACK_STATUS != -1) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return ACK_STATUS;
        }

        @Override
        public void run() {
            super.run();

            if (usbUpdateFileCb != null) {
                usbUpdateFileCb.update_start();
            }
            File file = new File(usbUpdateFileBean.pathLocal);

            if (!file.exists() || !file.isFile()) {
                if (usbUpdateFileCb != null) {
                    usbUpdateFileCb.update_err(Update_Status.FileNotFind);
                }
                return;
            }

            // The target path is set before toJson so that the header includes it.
            usbUpdateFileBean.setPathDrone("/home/linaro/AERIAL/");
            String str = usbUpdateFileBean.toJson();
            if (str == null) {
                if (usbUpdateFileCb != null) {
                    usbUpdateFileCb.update_err(Update_Status.CreateJsonErr);
                }
                return;
            }
            byte[] bytesJson = addUpdateHead(CMD_JSON, (byte) 0, usbUpdateFileBean.id,
                    0, str.getBytes(), str.getBytes().length);
            sendData(bytesJson, bytesJson.length);

            // The header must be answered with 0x06; otherwise the upload ends as CreateJsonErr
            // before any file data is sent.
            if (ACK_STATUS != 0x06) {
                if (usbUpdateFileCb != null) {
                    usbUpdateFileCb.update_err(Update_Status.CreateJsonErr);
                }
                return;
            }

            byte[] bytesFile = new byte[LENGTHOFPKG];

            //获取文件大小
            long fileSize = file.length();
            // Count of full chunks, at least 1; a 600-byte file gives 2, while 3 chunks (278, 278,
            // 44) are sent.
            int totalCount = (int) (fileSize / LENGTHOFPKG);
            if (totalCount == 0) {
                totalCount = 1;
            }
            int index = 1;

            try {
                FileInputStream fin = new FileInputStream(file);
                float progress1 = 0;
                float progress2 = 0;
                int read;

                while (-1 != (read = fin.read(bytesFile))) {
                    byte[] packet = addUpdateHead(CMD_FILE, (byte) 0, usbUpdateFileBean.id, index, bytesFile, read);
                    sendData(packet, packet.length);
                    // Incremented before progress, so in the 600-byte example the first chunk
                    // gives 2*100/2 = 100, which is reported as 99.
                    index++;

                    // Each chunk must be answered with 0x09, or the upload stops mid-file with
                    // Update_Status.Err and sends no end command.
                    if (ACK_STATUS != 0x09) {
                        if (usbUpdateFileCb != null) {
                            usbUpdateFileCb.update_err(Update_Status.Err);
                        }
                        return;
                    }

                    if (usbUpdateFileCb != null) {
                        if (fileSize > 100*1024*1024) {   //大于100M的文件,进度条精确到小数点
                            progress1 = Math.round((index) * 100f/totalCount * 100) / 100f;
                        }else{
                            progress1 = (index) * 100/totalCount ;
                        }
                        if (progress2 != progress1) {
                            usbUpdateFileCb.update_progress(progress1 > 99f?99f:progress1);
                        }
                        progress2 = progress1;
                    }
                }
                fin.close();
                // End command with index one past the last chunk (4 in the 600-byte example); it
                // must be answered with 7.
                byte[] bytesCmd = addUpdateHead(CMD_CMD, (byte) 0, usbUpdateFileBean.id, index, null, 0);
                sendData(bytesCmd, bytesCmd.length);

                if (ACK_STATUS != 7) {
                    if (usbUpdateFileCb != null) {
                        usbUpdateFileCb.update_err(Update_Status.Err);
                    }
                    return;
                }

                if (usbUpdateFileCb != null) {
                    // 100 is reported only after the end command is acknowledged.
                    usbUpdateFileCb.update_progress(100);
                    usbUpdateFileCb.update_end(Update_Status.UploadOver);
                }
            } catch (Exception e) {
                // File open and read failures end the upload here with Update_Status.Err.
                e.printStackTrace();
                if (usbUpdateFileCb != null) {
                    usbUpdateFileCb.update_err(Update_Status.Err);
                }
            }
        }

        /**
         * Passes a raw 288-byte end command with index 0 to the callback, without the
         * addUpdateHead2 frame and without waiting for a reply.
         */
        public void sendUploadDoneCMD() {
            byte[] packet = addUpdateHead(CMD_CMD, (byte) 0, usbUpdateFileBean.id, 0, null, 0);
            UsbUpdateFile_Saga2.getSingle().sendData(packet, 0, packet.length);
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
            // Same little-endian 10-byte header and fixed 288-byte size as in UsbUpdateFile_Saga;
            // len must not exceed 278.
            byte[] sendPkg = new byte[LENGTHOFPKG + 10];  // 原始文件数据 + 数据头长度
            //add mode | id | index | contentData | len
            int offset = 0;
            sendPkg[offset++] = (byte) 0xFF;  // usb
            sendPkg[offset++] = (byte) (mode | flag << 4);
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

        /**
         * Frame serial kept per worker, so each new upload starts again from 1.
         */
        byte mSocketSerial = 0;
        /** 数据打包*/
        public byte[] addUpdateHead2(byte[] contentData, int len) {
            // A frame is the payload plus 7 bytes: start byte, 2 length bytes, 0x20, serial, check
            // byte and the closing 0xF0 (byte -16). A 288-byte packet gives 295 bytes with 291 in
            // the length field.
            int length = len + 7;
            byte[] sendPkg = new byte[length];
            byte[] bLen = ByteUtilsLowBefore.short2byte((short) (sendPkg.length - 4));
            int offset = 0;
            sendPkg[offset++] = (byte) 0x55;  // usb
            sendPkg[offset++] = bLen[0];
            sendPkg[offset++] = bLen[1];
            sendPkg[offset++] = (byte) 0x20;
            mSocketSerial++;
            // Byte overflow: after 127 the increment yields -128, which is below -5 and resets to
            // 0, so serials run 1 to 127, then 0, then 1 again.
            if (mSocketSerial < -5) {
                mSocketSerial = 0;
            }
            sendPkg[offset++] = mSocketSerial;
            if (contentData != null) {
                System.arraycopy(contentData, 0, sendPkg, offset, len);
                offset += len;
            }
            // xorCmd receives the whole buffer while its last two bytes are still zero.
            sendPkg[offset++] = XOR.xorCmd(sendPkg);
            sendPkg[offset++] = (byte) -16;
            return sendPkg;
        }

    }
}
