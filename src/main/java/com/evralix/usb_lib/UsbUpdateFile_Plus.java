/*
 * Uploads a local file to the drone over a TCP link opened through the application's
 * AccessoryEngine, on at most one background UpdateThread at a time. usbUpDateFile numbers the
 * request, registers a reply callback that only logs, and starts a thread unless one is still
 * alive. The thread recreates the link and polls until linked_ID_UpFile turns positive. It then
 * sends a JSON description frame, the file in 1024-byte frames, and an empty end frame, each with
 * the 8-byte header from addZeroHead. Progress and the final result go to the bean's cb, which may
 * be null.
 */
package com.evralix.usb_lib;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * usb更新，加强版
 *
 */

public class UsbUpdateFile_Plus {
    /**
     * Created by getSingle on its first call; being public, it can also be read or replaced
     * directly.
     */
    public static UsbUpdateFile_Plus usbUpdateFile_plus;

    public interface UpDateFileCB {
        void onStartUpdate();

        /**
         * 上传进度，0-100
         * @param progress
         */
        void onProgressUpdate(int progress);

        /**
         * 结果返沪
         *
         * @param result
         */
        void onEndUpdate(UpdateResultType result);
    }

    public enum UpdateResultType {
        CreateJsonErr,
        CteateHTTPChannelErr,
        FileNotFind,
        ThreadIsBreak,
        UploadOver,
        Err,
    }

    public static UsbUpdateFile_Plus getSingle() {
        if (usbUpdateFile_plus == null)
            usbUpdateFile_plus = new UsbUpdateFile_Plus();
        return usbUpdateFile_plus;
    }

    /**
     * Incremented on every call, including rejected ones, so accepted uploads can have gaps in
     * their ids.
     */
    private int updateFileIndex;
    private UpdateThread thread;

    private UsbUpdateFile_Plus() {
    }

    /**
     * 如果已经有上传任务在执行，则放弃本次上传
     *
     * @return true,表示放入成功，false表示被丢弃，上一个任务未完成时，本次将放弃
     */
    public boolean usbUpDateFile(UsbUpdateFileBean updateFileBean) {
        updateFileBean.id = updateFileIndex++;
        // Registered before the busy check, so this also happens for a request that is then
        // rejected.
        GduApplication.getSingleApp().accessoryEngine.setUpFileDroneCb(upFile_droneCb);
        // If the previous upload is still inside run, isAlive is true and the bean is dropped with
        // no callback.
        if (thread == null || thread.isAlive() == false) {
            thread = new UpdateThread(updateFileBean);
            thread.start();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 如果已经有上传任务在执行，则放弃本次上传；interval 目前不起作用，使用默认发送间隔
     * @param updateFileBean
     * @param interval
     * @return
     */
    public boolean usbUpDateFile(int interval, UsbUpdateFileBean updateFileBean) {
        updateFileBean.id = updateFileIndex++;
        GduApplication.getSingleApp().accessoryEngine.setUpFileDroneCb(upFile_droneCb);
        if (thread == null || thread.isAlive() == false) {
            thread = new UpdateThread(updateFileBean);
            thread.start();
        } else {
            return false;
        }
        return true;
    }

    public static class UsbUpdateFileBean {
        /**
         * 手机上文件路径(要上传的文件路径)
         */
        public String pathLocal;
        /**
         * 上传到飞机的目录
         */
        public String pathDrone;
        /**
         * 文件长度(不用赋值)
         */
        public int length;
        /**
         * MD5(默认是NULL)
         */
        public String md5_Str;
        /**
         * 上传的文件名
         */
        public String name;
        /**
         * usb内部用来计数的标识(不用赋值)
         */
        public int id;

        public UpDateFileCB cb;

        public UsbUpdateFileBean() {
        }

        /**
         * Overwrites pathDrone on every call, choosing it from name, so any value the caller set
         * is replaced. name must be non-null or equals throws. Returns null only when a
         * JSONException occurs.
         */
        public String toJson() {
            JSONObject obj = new JSONObject();
            if(name.equals("nfz")){
                pathDrone = "/usr/share/data/adsp/";
            }else {
                pathDrone = "/home/linaro/ota_package/";
            }
            try {
                obj.put("name", name);
                obj.put("MD5", md5_Str);
                obj.put("length", length);
                obj.put("path", pathDrone);
                obj.put("id", id);
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    public static class UpdateThread extends Thread {
        /**
         * The cmd value goes into the high nibble of header byte 1 (CMD_FILE gives 0x10).
         */
        private final byte CMD_JSON = 0x00;
        private final byte CMD_FILE = 0x01;
        private final byte CMD_CMD = 0x02;
        private UsbUpdateFileBean usbUpdateFileBean;
        /**
         * 是否运行
         */
        private boolean isRun;
        /**
         * 每个包发送间隔
         */
        private int sleepTime = 5;

        public UpdateThread(UsbUpdateFileBean bean) {
            usbUpdateFileBean = bean;
            isRun = true;
        }

        public UpdateThread(UsbUpdateFileBean bean, int sleep) {
            usbUpdateFileBean = bean;
            isRun = true;
            sleepTime = sleep;
        }

        /**
         * run never reads isRun, so it is the interrupt that ends the upload at the next sleep.
         * During link setup this reports ThreadIsBreak; during file sending the general catch
         * reports Err.
         */
        public void stopUpdate() {
            isRun = false;
            interrupt();
        }

        @Override
        public void run() {
            super.run();
            RonLog2File.getSingle().saveData("开始上传:" + this.hashCode()+","+usbUpdateFileBean.name);
            if (null != usbUpdateFileBean.cb)
                usbUpdateFileBean.cb.onStartUpdate();

            //先停止TCP，后开启
            if (GduApplication.getSingleApp().accessoryEngine.link_ID_UPADTE > 0) {
                GduApplication.getSingleApp().accessoryEngine.stopLink(GduApplication.getSingleApp().accessoryEngine.linked_ID_UpFile);
                RonLog2File.getSingle().saveData("停止2346TCP连接");
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (null != this.usbUpdateFileBean.cb)
                        this.usbUpdateFileBean.cb.onEndUpdate(UpdateResultType.ThreadIsBreak);
                    return;
                }
            }

            // Cleared so the poll below treats a positive value as the new link being ready.
            GduApplication.getSingleApp().accessoryEngine.linked_ID_UpFile = 0;
            GduApplication.getSingleApp().accessoryEngine.createTcpLink((byte) 51, (short) 2346);

            // Polls every 20 ms up to ten times, about 200 ms in all. Once the id is positive it
            // waits another 50 ms and stops polling; otherwise the check below reports
            // CteateHTTPChannelErr.
            for (int i = 0; i < 10; i++) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (null != this.usbUpdateFileBean.cb)
                        this.usbUpdateFileBean.cb.onEndUpdate(UpdateResultType.ThreadIsBreak);
                    return;
                }
                if (GduApplication.getSingleApp().accessoryEngine.linked_ID_UpFile <= 0) {
                    continue;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (null != this.usbUpdateFileBean.cb)
                        this.usbUpdateFileBean.cb.onEndUpdate(UpdateResultType.ThreadIsBreak);
                    return;
                }
                break;
            }

            /** 确认通道成功，这里做十次机会的处理，不行就返回失败 **/
            if (GduApplication.getSingleApp().accessoryEngine.linked_ID_UpFile <= 0) {
                if (null != this.usbUpdateFileBean.cb)
                    this.usbUpdateFileBean.cb.onEndUpdate(UpdateResultType.CteateHTTPChannelErr);
                return;
            }

            File file = new File(this.usbUpdateFileBean.pathLocal);
            /** 文件不存在/不是文件，失败 **/
            if (!file.exists() || !file.isFile()) {
                if (null != this.usbUpdateFileBean.cb)
                    this.usbUpdateFileBean.cb.onEndUpdate(UpdateResultType.FileNotFind);
                return;
            }

            this.usbUpdateFileBean.length = (int) file.length();
            String md5_str = this.usbUpdateFileBean.toJson();
            /** 生成Json失败 **/
            if (md5_str == null) {
                if (null != this.usbUpdateFileBean.cb)
                    this.usbUpdateFileBean.cb.onEndUpdate(UpdateResultType.CreateJsonErr);
                return;
            }

            /** 发送Json **/
            byte[] temp = addZeroHead(CMD_JSON, (byte) 0x00, this.usbUpdateFileBean.id, 0, md5_str.getBytes(),
                    md5_str.getBytes().length);
            updateData(temp, temp.length);

            /** 发送数据 **/
            int packageIndex = 1;
            int len = 0;
            byte[] dataIO = new byte[1024];

            // 文件小于1024字节时按一包计算进度
            int count = Math.max(1, (int) (file.length() / 1024));
            FileInputStream isFrame = null;
            try {
                isFrame = new FileInputStream(file);
                while (true) {

                    if (-1 ==  (len=isFrame.read(dataIO)))
                        break;

                    /** 每包发送间隔 **/
                    Thread.sleep(sleepTime);

                    temp = addZeroHead(CMD_FILE, (byte) 0x00, this.usbUpdateFileBean.id, packageIndex++, dataIO, len);
                    updateData(temp, temp.length);
                    if (null != this.usbUpdateFileBean.cb) {
                        // packageIndex has already been incremented. With count 4, the first frame
                        // gives 2*100/4 = 50. Reported progress is capped at 99 so that 100
                        // arrives only after the end frame, while the log records the uncapped
                        // value.
                        int percent = (packageIndex * 100) / count;
                        this.usbUpdateFileBean.cb.onProgressUpdate(percent <= 99 ? percent : 99);
                        RonLog2File.getSingle().saveData("update:"+ percent);
                    }
                }
                isFrame.close();
                // The end frame carries no payload, so its length field is 0.
                temp = addZeroHead(CMD_CMD, (byte) 0x00, this.usbUpdateFileBean.id, packageIndex, null, 0);
                updateData(temp, temp.length);
                if (null != this.usbUpdateFileBean.cb) {
                    this.usbUpdateFileBean.cb.onProgressUpdate(100);
                    this.usbUpdateFileBean.cb.onEndUpdate(UpdateResultType.UploadOver);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != this.usbUpdateFileBean.cb) {
                    this.usbUpdateFileBean.cb.onEndUpdate(UpdateResultType.Err);
                }
            }
            RonLog2File.getSingle().saveData("结束上传:" + this.hashCode());
            // Reached after success or Err; the earlier returns exit without stopping the link.
            GduApplication.getSingleApp().accessoryEngine.stopLink(GduApplication.getSingleApp().accessoryEngine.linked_ID_UpFile);
        }

        /**
         * @param cmd          CMD 类型(0 Json，1 文件数据，2 结束命令)
         * @param rev          保留
         * @param id           上传任务标识
         * @param packageCount 包序号
         * @param data         数据包
         * @param length       数据长度
         * @return [0]  帧头，0x02
         * [1]  高4位 cmd，低4位 rev
         * [2][3] id    [4][5] 包序号
         * [6][7] 数据长度
         * [8]起 数据
         */
        private byte[] addZeroHead(byte cmd, byte rev, int id, int packageCount, byte[] data, int length) {
            byte[] temp = new byte[1032];
            temp[0] = 0x02;
            temp[1] = (byte) ((cmd << 4) | rev);
            temp[2] = (byte) (id & 0xFF);
            temp[3] = (byte) ((id >>> 8) & 0xFF);
            temp[4] = (byte) (packageCount & 0xFF);
            temp[5] = (byte) ((packageCount >>> 8) & 0xFF);
            temp[6] = (byte) (length & 0xFF);
            temp[7] = (byte) ((length >>> 8) & 0xFF);
            if (data != null)
                System.arraycopy(data, 0, temp, 8, length);
            return temp;
        }

        private void updateData(byte[] data, int length) {
            // Reads linked_ID_UpFile on every call, so frames go to whatever link is current at
            // that moment.
            GduApplication.getSingleApp().accessoryEngine.addDataWithNoHeader(data, length, GduApplication.getSingleApp().accessoryEngine.linked_ID_UpFile);
        }
    }

    /**
     * 发送文件底层回调
     */
    private UpFile_DroneCb upFile_droneCb = new UpFile_DroneCb() {
        @Override
        public void onCallBack(byte[] data, int dataType, int dataLen) {
            RonLog.LogData(data, dataLen);
        }
    };

    public interface UpFile_DroneCb {
        void onCallBack(byte[] data, int dataType, int dataLen);
    }

}
