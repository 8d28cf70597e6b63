/*
 * Starts a file transfer by filling an UsbUpdateFileBean with a local path, name and MD5 string
 * and passing it to the UsbUpdateFile_Plus singleton; upDateFileCB logs when the transfer starts
 * and ends. A separate private path, uploadAGPS, reads a file in 1024-byte chunks. It prefixes
 * each chunk with an 8-byte header built by addZeroHead and queues it on the accessory engine's
 * HTTP link, pausing between chunks.
 */
package com.evralix.test;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.usb_lib.AccessoryEngine;
import com.evralix.usb_lib.UsbUpdateFile_Plus;
import com.evralix.util.logs.RonLog;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;

public class TestUpload {

    private final String uploadUrl = "http://127.0.0.1:7068/uav.cgi?fileName=mgaonline.ubx";
    private UsbUpdateFile_Plus.UpDateFileCB upDateFileCB = new UsbUpdateFile_Plus.UpDateFileCB() {
        @Override
        public void onStartUpdate() {
            RonLog.LogE("开始上传===============");
        }

        @Override
        public void onEndUpdate(UsbUpdateFile_Plus.UpdateResultType updateResult) {
            RonLog.LogE("上传结束===============");
        }

        @Override
        public void onProgressUpdate(int progress) {

        }
    };

    public void uploadAGPSWithURLConnection(){
        final String path = "/mnt/sdcard/gdu/aaa.apk";
        UsbUpdateFile_Plus.UsbUpdateFileBean usbUpdateFileBean = new UsbUpdateFile_Plus.UsbUpdateFileBean();
        usbUpdateFileBean.cb = upDateFileCB;
        usbUpdateFileBean.md5_Str = "ed9d0573e03f84a7673e310367841a26";
        usbUpdateFileBean.name = "aaa.apk";
        usbUpdateFileBean.pathLocal = path;
        usbUpdateFileBean.pathDrone = "";
        UsbUpdateFile_Plus.getSingle().usbUpDateFile(usbUpdateFileBean);
    }

    /**
     * Header layout: byte 0 is zero, byte 1 is biz, and bytes 2-3, 4-5 and 6-7 hold datalen,
     * mesg_id and len low byte first, each cut to 16 bits; for example, datalen 12345 (0x3039)
     * gives 0x39, 0x30 and len 1024 gives 0x00, 0x04.
     */
    private byte[] addZeroHead(byte biz, int datalen, int mesg_id ,byte[] src,int len){
        int headLen = 8;

        byte[] dest = new byte[len + headLen];


        int port = 0;
        dest[port++] = 0x00;
        dest[port++] = biz;
        dest[port++] = (byte)(datalen & 0xff);
        dest[port++] = (byte)(datalen >>> 8 & 0xff);
        //mesg id
        dest[port++] = (byte)(mesg_id & 0xff);
        dest[port++] = (byte) ((mesg_id >>> 8) & 0xff);
        //body length
        dest[port++] = (byte) (len & 0xff);
        dest[port++] = (byte) ((len >>> 8) & 0xff);


        // With a null src, the body stays zero-filled but still takes len bytes.
        if (src != null) {
            System.arraycopy(src, 0, dest, port, len);
        }

        return dest;
    }

    private void uploadAGPS(HttpURLConnection connection,String tmp, String path){
        try {
            RonLog.LogE("Test begin 上传");
            int readLen;
            File file = new File(path);
            if (!file.exists() || !file.isFile()){
                RonLog.LogE("Test begin 文件不存在");
                return;
            }
            byte[] buff = new byte[1024];
            FileInputStream fIn = new FileInputStream(file);
            // buff is reused for every chunk, and readLen is passed so that only the bytes just
            // read are copied; the last chunk may be shorter than 1024.
            while (-1 != (readLen = fIn.read(buff))){
                byte[] dest = addZeroHead((byte)3,12345,80,buff,readLen);
                GduApplication.getSingleApp().accessoryEngine.addDataWithNoHeader(dest,dest.length,AccessoryEngine.linked_ID_HTTP);
                RonLog.LogE("Test begin len:" + readLen);
                // A 30 ms pause spaces out the chunks queued on the link.
                Thread.sleep(30);
            }
            fIn.close();
        } catch (Exception e) {
            e.printStackTrace();
            RonLog.LogE("Test begin len:" + e.getMessage());
        }
    }

    public void testUpdate(){

    }
}
