/*
 * Sends a firmware image file to the accessory through ArtosynAccessoryEngine. A smaller file goes
 * as one App image. A larger full image is cut into four partitions at fixed file offsets.
 * startFirmwareUpgrade picks the mode from the file size and runs the whole sequence on a
 * background thread. Each partition is first built in memory as a 36-byte size/MD5 prefix plus
 * payload, then handed to a stop-and-wait sender. The sender, onCallback and a 200 ms retry timer
 * coordinate only through the volatile ACK_STATUS, and progress reaches the ProgressListener
 * through mhandler.
 */
package com.evralix.usb_lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.mvp_view.application.GduApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper bound to one engine and able to run one upgrade at a time. fis, filePath, ACK_STATUS, the
 * timer, tickTest and mProgressListener are single instance fields shared by every run.
 */
@Deprecated
public class ArAccessoryUpgradeHelper implements ArtosynAccessoryEngine.UpgradeCallback {

    /**
     * Provides the send queue, the frame builder arlinkMakeUpProtocol and the upgrade callbacks.
     * The static UsbStatus on its class is checked before a run starts and before each packet is
     * queued.
     */
    private ArtosynAccessoryEngine accessoryEngine;

    /****
     struct Upgrade_Flag{
     unsigned char  Size[4];            // Upgrade Data Size
     unsigned char  EfuseMd5[16];    // Efuse Md5
     unsigned char  MD5[16];            // Data Md5 [36 + Size -1]
     };
     *****/
    private static final String TAG = "ArtosynPlayerUpgrade";
    /**
     * States of ACK_STATUS. A packet moves from ACK to PENDING, or to PENDING_COMPLETE if it is
     * the last one. A reply then moves it to ACK or COMPLETED, or the 200 ms timer moves it to
     * RETRY first. PACK_INIT is only the initial value.
     */
    private static final int PACK_INIT          = 0;
    private static final int PACK_PENDING       = 1;
    private static final int PACKET_ACK         = 2;
    private static final int PACKET_PENDING_COMPLETE = 3;
    private static final int PACKET_COMPLETED   = 4;
    private static final int PACKET_RETRY       = 5;

    /**
     * IMAGE_HEADER_SIZE is the per-image header laid out as ImageHeader: 8 + 4 + 2 + 4 + 16 + 222
     * = 256 bytes. UPGRADE_HEADER_SIZE is the 4-byte size plus two 16-byte MD5 fields that prefix
     * every partition buffer.
     */
    private static final int IMAGE_HEADER_SIZE      = 256;
    private static final int UPGRADE_HEADER_SIZE    = 36;

    private int curFwType = 0;
    /**
     * Exactly 2 MiB (2097152 bytes) splits the modes in checkFirmWareType. Smaller files are App
     * images, larger ones are full images, and a file of exactly this size counts as unknown.
     */
    private int FwAppLimitSize = 2 * 1024 * 1024;

    private static final int FW_Type_UnKnown        = 0;
    private static final int FW_Type_App            = 1;
    private static final int FW_Type_Full           = 2;

    /**
     * Written into byte 0 of every packet so each partition's data is tagged with its own type.
     */
    private static final int UPGRADE_MSG_TYPE_APP           = 0;
    private static final int UPGRADE_MSG_TYPE_OTA           = 1;
    private static final int UPGRADE_MSG_TYPE_BOOT          = 2;
    private static final int UPGRADE_MSG_TYPE_UPGRADE       = 3;
    private static final int UPGRADE_MSG_TYPE_UPGRADE_BACKUP= 4;
    private static final int UPGRADE_MSG_TYPE_APP_BACKUP    = 5;

    /**
     * Byte offsets of each partition inside a full image file: upgrade at 32768, upgrade backup at
     * 98304, app at 163840 and app backup at 3145728. Each handler reopens the file and skips to
     * its offset, so earlier stream positions never matter.
     */
    private static final int FULL_IMAGE_BOOT_POS            = 0;
    private static final int FULL_IMAGE_UPGRADE_POS         = 32768;
    private static final int FULL_IMAGE_APP_POS             = FULL_IMAGE_UPGRADE_POS + 131072;
    private static final int FULL_IMAGE_UPGRADE_BACKUP_POS  = FULL_IMAGE_UPGRADE_POS + 65536;
    private static final int FULL_IMAGE_APP_BACKUP_POS      = 3145728;

    /**
     * Registering this object as the engine's UpgradeCallback is what makes the engine call
     * onCallback.
     */
    public ArAccessoryUpgradeHelper(ArtosynAccessoryEngine accessoryEngine) {
        this.accessoryEngine = accessoryEngine;
        this.accessoryEngine.setUpgradeListener(this);
    }

    /**
     * Stream over the firmware file. startFirmwareUpgrade opens it, the App path reads it from
     * byte 0, and each full-image handler closes it and reopens it at a partition offset.
     */
    FileInputStream fis = null;
    private String filePath = null;

    /**
     * Volatile because several threads read and write it: the sender loop, the Timer thread that
     * sets RETRY, and the threads that run onCallback and mhandler.
     */
    private volatile int ACK_STATUS = PACK_INIT;

    /**
     * Mirrors the 256-byte image header. Only appSize is filled in, from bytes 14..17 as a
     * little-endian int, right after date, version and bootMode.
     */
    class ImageHeader {
        byte[] date = new byte[8];
        byte[] version = new byte[4];
        byte[] bootMode = new byte[2];
        int    appSize = 0;
        byte[] MD5 = new byte[16];
        byte[] reserved = new byte[222];
    }

    /**
     * Field view of the 36-byte prefix that the handlers write by hand into upgradeData[0..35].
     */
    class UpgradeHeader{
        byte[] imageSie = new byte[4];
        byte[] efuseMD5 = new byte[16];        //[16]
        byte[] MD5 = new byte[16];            //[16]
    }

    private ProgressListener mProgressListener;

    /**
     * Returns at once after its checks, and the upgrade itself runs on a new thread that reports
     * only through progressListener. If UsbStatus is not 0, or the path is not an existing regular
     * file, it shows a toast and starts nothing.
     */
    public void startFirmwareUpgrade(final String path, final ProgressListener progressListener) {
        mProgressListener = progressListener;
        try {
            // 0 is the only UsbStatus treated as connected, here and in sendPacket.
            if (ArtosynAccessoryEngine.UsbStatus != 0) {
                Toast.makeText(GduApplication.context, "Remote control NOT connect !!!", Toast.LENGTH_SHORT).show();
                return;
            }

            File file = new File(path);
            if (!file.isFile() || !file.exists()) {
                Toast.makeText(GduApplication.context, "Arlink.bin not found !!!", Toast.LENGTH_SHORT).show();
                return;
            } else {
                filePath = path;
                // Left open for the worker thread: checkFirmWareType sizes it, and
                // handleSimpleAppFirmware then reads it from the start.
                fis = new FileInputStream(new File(path));
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Decided from the bytes available on the fresh stream, which is the file
                    // size. For example, 1.5 MiB takes the App path and 4 MiB takes the full path.
                    int nFwType = checkFirmWareType(fis);
                    if(nFwType == FW_Type_App){
                        // Sending Progress to tick One
                        Message msg = mhandler.obtainMessage();
                        // what 10 makes the handler report 0 % before any packet is sent.
                        msg.what = 10;
                        msg.obj = "升级AR8020 App文件 (Size < 2Mbyte), 准备开始升级...\n";
                        mhandler.sendMessage(msg);

                        // Blocks until its own send loop has finished. The loop below only
                        // confirms COMPLETED before onFinish is called, and onFinish runs on this
                        // worker thread rather than on mhandler's thread.
                        handleSimpleAppFirmware();

                        while(ACK_STATUS != PACKET_COMPLETED) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mProgressListener.onFinish();

                        // Sending Progress to tick Two
                        msg = mhandler.obtainMessage();
                        msg.what = 11;
                        msg.obj = "AR8020 App固件升级完成...";
                        mhandler.sendMessage(msg);
                    }else if(nFwType == FW_Type_Full){   //升级AR8020 整体文件 (Size > 2Mbyte)
                        // Sending Progress to tick One
                        Message msg = mhandler.obtainMessage();
                        msg.what = 10;
                        msg.obj = "升级AR8020  整体文件 (Size > 2Mbyte) \n";
                        mhandler.sendMessage(msg);

                        // The partitions go strictly one after another, in the order that gives
                        // them partition numbers 1 to 4 in the progress text. Each sender reuses
                        // the shared ACK_STATUS and timer, so only one may be active at a time.
                        try{
                            // Sending Progress to tick Two
                            msg = mhandler.obtainMessage();
                            msg.what = 11;
                            msg.obj = "开始升级Upgrade分区...";
                            mhandler.sendMessage(msg);
                            //1.升级Upgrade分区
                            handleUpgradeFirmware();
                            // FwUpgrade normally returns with the state already COMPLETED, so this
                            // loop confirms rather than waits.
                            while(ACK_STATUS != PACKET_COMPLETED) {
                                Thread.sleep(10);
                            }

                            //2.升级Upgrade Backup分区
                            // Sending Progress to tick Two
                            msg = mhandler.obtainMessage();
                            msg.what = 11;
                            msg.obj = "Upgrade分区升级完成...\n";
                            mhandler.sendMessage(msg);

                            // Short pause before the next partition's sender resets the shared
                            // state.
                            Thread.sleep(50);
                            // Sending Progress to tick Two
                            msg = mhandler.obtainMessage();
                            msg.what = 11;
                            msg.obj = "开始升级Upgrade Backup分区...";
                            mhandler.sendMessage(msg);
                            handleUpgradeBackupFirmware();
                            while(ACK_STATUS != PACKET_COMPLETED) {
                                Thread.sleep(10);
                            }

                            // Sending Progress to tick Two
                            msg = mhandler.obtainMessage();
                            msg.what = 11;
                            msg.obj = "Upgrade Backup分区升级完成...\n";
                            mhandler.sendMessage(msg);
                            //3.升级App分区
                            Thread.sleep(50);
                            msg = mhandler.obtainMessage();
                            msg.what = 11;
                            msg.obj = "开始升级App分区...";
                            mhandler.sendMessage(msg);
                            handleAppFirmware();
                            while(ACK_STATUS != PACKET_COMPLETED) {
                                Thread.sleep(10);
                            }
                            // Sending Progress to tick Two
                            msg = mhandler.obtainMessage();
                            msg.what = 11;
                            msg.obj = "App分区升级完成...\n";
                            mhandler.sendMessage(msg);
                            //4.升级App Backup分区
                            Thread.sleep(50);
                            msg = mhandler.obtainMessage();
                            msg.what = 11;
                            msg.obj = "开始升级App Backup分区...";
                            mhandler.sendMessage(msg);
                            handleAppBackupFirmware();
                            while(ACK_STATUS != PACKET_COMPLETED) {
                                Thread.sleep(10);
                            }
                            // Sending Progress to tick Two
                            msg = mhandler.obtainMessage();
                            msg.what = 11;
                            msg.obj = "App Backup分区升级完成...\n";
                            mhandler.sendMessage(msg);
                        }catch (Exception e){}
                    }else{
                        // An unknown type, such as an empty file or one of exactly 2 MiB, only
                        // logs this text. The listener gets no call.
                        Message msg = mhandler.obtainMessage();
                        msg.what = 1001;
                        msg.obj = "Warning: 无法确定升级的类型！！！";
                        mhandler.sendMessage(msg);
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****
     struct _ProtocolHead
     {
     unsigned short Flag;
     unsigned short Command;
     unsigned char  Pid;
     unsigned char  Cpn;
     unsigned short PackId;
     unsigned short TotalPack;
     } __attribute__((packed));
     *****/
    private static final int PACKET_DATA_OFFSET = 6;
    /**
     * 496 data bytes plus the 6-byte header make 502 bytes per packet. The header holds the type,
     * a zero byte, the frame index and the frame total.
     */
    private static final int PACKET_DATA_LEN = 496;
    /**
     * Copy of the 1-based frame number just sent. It is used only in log lines so each ACK can be
     * matched to its packet.
     */
    private int tickTest = 0;

    /**
     * Called by the engine for a reply to the outstanding packet. The retry timer is cancelled
     * before the state changes, so a RETRY cannot overwrite the new state. A reply to the last
     * packet (PENDING_COMPLETE) ends the transfer as COMPLETED, and any other reply lets the
     * sender move to the next packet.
     */
    @Override
    public void onCallback() {
        if (ACK_STATUS == PACKET_PENDING_COMPLETE) {
            cancelReSendTimer();
            ACK_STATUS = PACKET_COMPLETED;
            Log.e(TAG,"################################################ PACKET_COMPLETED 0 #####################");
        } else {
            cancelReSendTimer();
            ACK_STATUS = PACKET_ACK;
        }

        Log.e(TAG,"Receiving PACKET_ACK     tickTest:  " + tickTest + "    " + System.currentTimeMillis());
    }

    /**
     * Drops the packet when UsbStatus is not 0. The retry timer is already armed, so the same
     * packet is offered again every 200 ms until the status allows it through.
     */
    private void sendPacket(byte[] data){
        try{
            if(ArtosynAccessoryEngine.UsbStatus == 0){
                accessoryEngine.getSendQueue().offer(data);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses available() as the file size, which is accurate for a freshly opened FileInputStream. A
     * null stream, an empty file or an IOException all give unknown.
     */
    private int checkFirmWareType(FileInputStream fis){
        if(fis == null) {
            return FW_Type_UnKnown;
        }else {
            try {
                int nAvailable = fis.available();
                if (nAvailable <= 0) {
                    return FW_Type_UnKnown;
                } else if (nAvailable < FwAppLimitSize) {
                    return FW_Type_App;
                } else if (nAvailable > FwAppLimitSize) {
                    return FW_Type_Full;
                } else {
                    return FW_Type_UnKnown;
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        return FW_Type_UnKnown;
    }

    /**
     * 处理App 单固件升级的情况
     */
    private void handleSimpleAppFirmware(){
        // Streams the file directly from fis in 496-byte slices and depends on fis still being
        // positioned at byte 0.
        if(fis == null){
            Log.e(TAG,"Fis is NULL");
            return;
        }

        try{
            int nFileLen = fis.available();
            Log.e(TAG,"Fucking; Len is " + nFileLen);

            int nDataSize = nFileLen;
            int nPackLen = PACKET_DATA_LEN;
            // Ceiling division. A 1000-byte file gives (1000 + 495) / 496 = 3 packets of 496, 496
            // and 8 bytes.
            int nTotalPacket = (nDataSize + nPackLen -1) / nPackLen;

            int nSimpleFrameLen = nPackLen;
            // A single 502-byte buffer: 6 header bytes, then up to 496 data bytes. It persists
            // across iterations because a retry resends its contents unchanged.
            byte[] temData = new byte[nPackLen + PACKET_DATA_OFFSET];

            int curFrame = 0;
            int totalFrame = nTotalPacket;
            int nRead = 0;
            // Starting in ACK lets the first iteration send frame 0. It also replaces a COMPLETED
            // left by an earlier run, which neither branch below handles, so the loop would spin
            // without ever sending.
            ACK_STATUS = PACKET_ACK;

            // Keeps looping while packets remain unsent or the last one is still unanswered
            // (PENDING_COMPLETE or RETRY). It ends when the final reply sets COMPLETED.
            while(curFrame < totalFrame || (ACK_STATUS != PACKET_COMPLETED && ACK_STATUS != PACKET_ACK)){
                if(ACK_STATUS == PACKET_ACK){
                    // nRead is the number of bytes actually read, at most 496. The final slice is
                    // shorter, and only nRead + 6 bytes are framed.
                    nRead = fis.read(temData,PACKET_DATA_OFFSET,nSimpleFrameLen);
                    temData[0] = (byte) UPGRADE_MSG_TYPE_APP;
                    temData[1] = 0;
                    // Bytes 2..5 hold the 0-based frame index and the total as little-endian
                    // 16-bit values, so only the low 16 bits of each are carried. Frame 300 of
                    // 1000 gives 2C 01 E8 03.
                    temData[2] = (byte) (curFrame & 0xFF);
                    temData[3] = (byte) ((curFrame >> 8) & 0xFF);
                    temData[4] = (byte) (totalFrame & 0xFF);
                    temData[5] = (byte) ((totalFrame >> 8) & 0xFF);

                    curFrame++;

                    // The last packet is marked PENDING_COMPLETE instead of PENDING. Its ACK
                    // therefore moves the state to COMPLETED, which the waiting thread polls for,
                    // and the retry timer resends it like any other packet.
                    if(curFrame < totalFrame) {
                        ACK_STATUS = PACK_PENDING;
                    }else {
                        ACK_STATUS = PACKET_PENDING_COMPLETE;
                    }
                    tickTest = curFrame;
                    Log.e(TAG, "curFrame:  " + curFrame + "  totalFrame: " + totalFrame + "  tickTest:  "
                            + tickTest + "    " + System.currentTimeMillis());

                    // The timer is armed before the packet is queued, so even a very fast ACK
                    // finds a timer to cancel.
                    setReSendTimer();

                    // arlinkMakeUpProtocol builds the outgoing frame from the first nRead + 6
                    // bytes of temData. The retry branch repeats the same call.
                    byte[] data = accessoryEngine.arlinkMakeUpProtocol(1, (byte) 1, (byte) 0, temData, nRead + PACKET_DATA_OFFSET);
                    sendPacket(data);
                    if (curFrame == totalFrame) {
                        Log.e(TAG,"#################################################Now curFrame == totalFrame");
                    }

                    Message msg = mhandler.obtainMessage();
                    // Uses the 1-based count after the increment, so the last packet reports
                    // total/total, which is 100 %.
                    msg.what = 12;
                    msg.obj = "Partition: 1 / 1,        Packet: "
                            + String.format("% 4d", curFrame) + " / "
                            + String.format("% 4d", totalFrame)
                            + ",        [512byte/packet]";

                    Bundle bundle = new Bundle();
                    bundle.putInt("FrameIndex",curFrame);
                    bundle.putInt("FrameTotal",totalFrame);

                    msg.setData(bundle);
                    mhandler.sendMessage(msg);
                }else if(ACK_STATUS == PACKET_RETRY){
                    //retry to Send the frame
                    ACK_STATUS = (curFrame < totalFrame) ? PACK_PENDING : PACKET_PENDING_COMPLETE;
                    // The state is already back to pending at this point. The old Timer, whose
                    // task has fired, is discarded and a new one is armed, so a lost resend is
                    // retried again after 200 ms.
                    cancelReSendTimer();
                    setReSendTimer();
                    byte[] data = accessoryEngine.arlinkMakeUpProtocol(1, (byte) 1, (byte) 0, temData, nRead + PACKET_DATA_OFFSET);
                    sendPacket(data);
                }

                // 2 ms poll interval. The loop only reacts to state changes made by other threads.
                Thread.sleep(2);
            }
            // Reached in ACK only when zero packets were needed, as with an empty file. Setting
            // COMPLETED lets the caller's wait loop finish.
            if(ACK_STATUS == PACKET_ACK) {
                ACK_STATUS = PACKET_COMPLETED;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 处理Upgrade分区
     */
    private void handleUpgradeFirmware(){
        // Builds the upgrade partition, found at offset 32768, and sends it as type UPGRADE. The
        // partition is one image whose 256-byte header carries a size that counts the header
        // itself, and the buffer is the 36-byte prefix followed by that whole image.
        try{
            int Offset = FULL_IMAGE_UPGRADE_POS;
            if(fis == null){
                Log.e(TAG,"Fis is NULL");
                fis = new FileInputStream(new File(filePath));
            }else{
                // A FileInputStream cannot seek backward, so the previous stream is closed and a
                // new one skips forward to the partition offset.
                fis.close();
                fis = new FileInputStream(new File(filePath));
            }
            Log.e(TAG,"FULL_IMAGE_UPGRADE_POS is: " + fis.skip(Offset));

            // ##### <1> read ImageHeader
            byte[] headerSkyData = new byte[IMAGE_HEADER_SIZE];
            fis.read(headerSkyData);
            ImageHeader header = new ImageHeader();
            // The size is the little-endian int at header bytes 14..17. For example, bytes 00 00
            // 01 00 give 65536.
            header.appSize = ((headerSkyData[17] & 0xff) << 24) + ((headerSkyData[16] & 0xff) << 16) + ((headerSkyData[15] & 0xff) << 8) + (headerSkyData[14] & 0xff);
            Log.e(TAG,"HEADER String: " + ArtosynAccessoryEngine.BytesToHexString(headerSkyData,IMAGE_HEADER_SIZE) + "  appSize is: " + header.appSize);

            // Make upgrade Data  Header + Payload

            int UpgradeLen = UPGRADE_HEADER_SIZE + header.appSize;
            // For an appSize of 65536 this is 65572 bytes: the prefix at 0..35, the 256-byte
            // header at 36, and the remaining 65280 image bytes from 292.
            byte[] upgradeData = new byte[UpgradeLen];     // [UPGRADE_HEADER_SIZE + number]
            Arrays.fill(upgradeData, (byte)0);    //初始化

            // ##### copy headerSkyData to upgradeData

            System.arraycopy(headerSkyData,0,upgradeData, UPGRADE_HEADER_SIZE,headerSkyData.length);

            // ##### copy all other file Data to upgradeData
            fis.read(upgradeData, UPGRADE_HEADER_SIZE + headerSkyData.length , header.appSize - headerSkyData.length);

            // Make MD5
            MessageDigest mdTemp  = MessageDigest.getInstance("MD5");
            // The MD5 covers only the image, header included, and not the 36-byte prefix, which is
            // written afterwards.
            mdTemp.update(upgradeData, UPGRADE_HEADER_SIZE, header.appSize);
            byte[] md5bytes = mdTemp.digest();
            Log.e(TAG,"MD5bytes: " + ArtosynAccessoryEngine.BytesToHexString(md5bytes,md5bytes.length) + "  length is: " + md5bytes.length);

            // Bytes 0..3 hold the whole buffer length, prefix included, little-endian. 65572 gives
            // 24 00 01 00.
            upgradeData[0] = (byte)(UpgradeLen & 0xFF);
            upgradeData[1] = (byte)((UpgradeLen & 0xFFFF) >> 8 & 0xFF);
            upgradeData[2] = (byte)((UpgradeLen & 0xFFFFFF) >> 16 & 0xFF);
            upgradeData[3] = (byte)((UpgradeLen & 0xFFFFFFFF) >> 24 & 0xFF);

            // An MD5 digest is 16 bytes, so the else branch runs. The same digest fills both the
            // efuse MD5 field (4..19) and the data MD5 field (20..35).
            if(md5bytes.length > 16) {
                //判断是否发生了数组越界
                System.arraycopy(md5bytes, 0, upgradeData, 4, 16);
                System.arraycopy(md5bytes, 0, upgradeData, 20, 16);
            } else {
                System.arraycopy(md5bytes, 0, upgradeData, 4, md5bytes.length);
                System.arraycopy(md5bytes, 0, upgradeData, 20, md5bytes.length);
            }
            // Blocks until this partition's last packet is acknowledged. A 65572-byte buffer goes
            // out as 133 packets.
            FwUpgrade(UPGRADE_MSG_TYPE_UPGRADE, upgradeData, upgradeData.length);

            Log.e(TAG, "Tick: " + ArtosynAccessoryEngine.BytesToHexString(upgradeData, UPGRADE_HEADER_SIZE + IMAGE_HEADER_SIZE));
        }catch(Exception e){
            e.printStackTrace();
            // Rethrown so the catch around the worker's full-image sequence stops the partitions
            // that remain.
            throw new RuntimeException(e);
        }
    }

    /**
     * 处理App分区
     */
    private void handleAppFirmware() {
        // Builds the App partition, found at offset 163840. It holds two images back to back, and
        // each image's 256-byte header has a size field that includes that header. Both images are
        // copied unchanged after the 36-byte prefix.
        try {
            // App分区包含SkyData和GrdData两个镜像，各自带256字节的头
            int Offset = FULL_IMAGE_APP_POS;

            if (fis == null) {
                Log.e(TAG, "Fis is NULL");
                fis = new FileInputStream(new File(filePath));
            } else {
                fis.close();
                fis = new FileInputStream(new File(filePath));
            }
            Log.e(TAG, "FULL_IMAGE_APP_POS is: " + fis.skip(Offset));

            // ##1## <1> read SkyData
            byte[] headerSkyData = new byte[IMAGE_HEADER_SIZE];
            fis.read(headerSkyData);

            int SkySize = ((headerSkyData[17] & 0xff) << 24) + ((headerSkyData[16] & 0xff) << 16) + ((headerSkyData[15] & 0xff) << 8) + (headerSkyData[14] & 0xff);
            Log.e(TAG,"headerSkyData HEADER String: " + ArtosynAccessoryEngine.BytesToHexString(headerSkyData, IMAGE_HEADER_SIZE) + "  appSize is: " + SkySize);

            // The body length is the header's size minus its own 256 bytes. A SkySize of 1000
            // leaves 744 bytes to read.
            byte[] dataSky = new byte[SkySize - IMAGE_HEADER_SIZE];
            Arrays.fill(dataSky, (byte) 0);        //初始化
            fis.read(dataSky, 0, dataSky.length);

            // ##2## <2> Read GrdData
            byte[] headerGrdData = new byte[IMAGE_HEADER_SIZE];
            fis.read(headerGrdData);
            int GrdSize = ((headerGrdData[17] & 0xff) << 24) + ((headerGrdData[16] & 0xff) << 16) + ((headerGrdData[15] & 0xff) << 8) + (headerGrdData[14] & 0xff);
            Log.e(TAG,"headerGrdData HEADER String: " + ArtosynAccessoryEngine.BytesToHexString(headerGrdData, IMAGE_HEADER_SIZE) + "  appSize is: " + GrdSize);

            byte[] dataGrd = new byte[GrdSize - IMAGE_HEADER_SIZE];
            Arrays.fill(dataGrd, (byte) 0);            //初始化
            fis.read(dataGrd, 0, dataGrd.length);

            // Make upgrade Data  Header + Payload
            int UpgradeLen = UPGRADE_HEADER_SIZE + SkySize + GrdSize;
            // The length is 36 + SkySize + GrdSize, because each size already counts its own
            // header.
            byte[] upgradeData = new byte[UpgradeLen];
            // ##### copy headerSkyData to upgradeData
            System.arraycopy(headerSkyData, 0, upgradeData, UPGRADE_HEADER_SIZE, IMAGE_HEADER_SIZE);

            // ##1## copy  SkyData to upgradeData
            System.arraycopy(dataSky, 0, upgradeData, UPGRADE_HEADER_SIZE + IMAGE_HEADER_SIZE, dataSky.length);

            // ##1## copy  headerGrdData to upgradeData
            System.arraycopy(headerGrdData, 0, upgradeData, UPGRADE_HEADER_SIZE + IMAGE_HEADER_SIZE + dataSky.length, IMAGE_HEADER_SIZE);

            // ##1## copy  GrdData to upgradeData
            System.arraycopy(dataGrd, 0, upgradeData, UPGRADE_HEADER_SIZE + IMAGE_HEADER_SIZE + dataSky.length + IMAGE_HEADER_SIZE, dataGrd.length);

            //################################ Make Data Size ###################################
            upgradeData[0] = (byte) (UpgradeLen & 0xFF);
            upgradeData[1] = (byte) ((UpgradeLen & 0xFFFF) >> 8 & 0xFF);
            upgradeData[2] = (byte) ((UpgradeLen & 0xFFFFFF) >> 16 & 0xFF);
            upgradeData[3] = (byte) ((UpgradeLen & 0xFFFFFFFF) >> 24 & 0xFF);
            //################################ Make Data MD5 ###################################

            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            // The digest spans both images: SkySize + GrdSize bytes starting at offset 36.
            mdTemp.update(upgradeData, UPGRADE_HEADER_SIZE, SkySize + GrdSize);
            byte[] md5bytes = mdTemp.digest();

            Log.e(TAG,"handleAppFirmware MD5bytes: " + ArtosynAccessoryEngine.BytesToHexString(md5bytes, md5bytes.length) + "  length is: " + md5bytes.length);

            if (md5bytes.length > 16) {
                // 36 - 32 = 4 and 36 - 16 = 20, the same two MD5 fields used by the other
                // partitions.
                System.arraycopy(md5bytes, 0, upgradeData, UPGRADE_HEADER_SIZE * 0x1 - 32, 16);
                System.arraycopy(md5bytes, 0, upgradeData, UPGRADE_HEADER_SIZE * 0x1 - 16, 16);
            } else {
                System.arraycopy(md5bytes, 0, upgradeData, UPGRADE_HEADER_SIZE * 0x1 - 32, md5bytes.length);
                System.arraycopy(md5bytes, 0, upgradeData, UPGRADE_HEADER_SIZE * 0x1 - 16, md5bytes.length);
            }

            FwUpgrade(UPGRADE_MSG_TYPE_APP, upgradeData, upgradeData.length);

            Log.e(TAG, "Tick: " + ArtosynAccessoryEngine.BytesToHexString(upgradeData, UPGRADE_HEADER_SIZE + IMAGE_HEADER_SIZE));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the upgrade backup partition, found at offset 98304. It is built the same way as
     * handleUpgradeFirmware but sent as type UPGRADE_BACKUP.
     */
    private void handleUpgradeBackupFirmware() {
        try {
            int Offset = FULL_IMAGE_UPGRADE_BACKUP_POS;
            if (fis == null) {
                Log.e(TAG, "Fis is NULL");
                fis = new FileInputStream(new File(filePath));
            } else {
                fis.close();
                fis = new FileInputStream(new File(filePath));
            }
            Log.e(TAG, "FULL_IMAGE_UPGRADE_BACKUP_POS is: " + fis.skip(Offset));

            // ##### <1> read ImageHeader
            byte[] headerSkyData = new byte[IMAGE_HEADER_SIZE];
            fis.read(headerSkyData);

            int appSize = ((headerSkyData[17] & 0xff) << 24) + ((headerSkyData[16] & 0xff) << 16) + ((headerSkyData[15] & 0xff) << 8) + (headerSkyData[14] & 0xff);
            Log.e(TAG,"handleUpgradeBackupFirmware HEADER String: " + ArtosynAccessoryEngine.BytesToHexString(headerSkyData, IMAGE_HEADER_SIZE) + "  appSize is: " + appSize);

            // Make upgrade Data  Header + Payload

            int UpgradeLen = UPGRADE_HEADER_SIZE + appSize;
            byte[] upgradeData = new byte[UpgradeLen];     // [UPGRADE_HEADER_SIZE + number]
            Arrays.fill(upgradeData, (byte) 0);    //初始化

            // ##### copy headerSkyData to upgradeData

            System.arraycopy(headerSkyData, 0, upgradeData, UPGRADE_HEADER_SIZE, headerSkyData.length);

            // ##### copy all other file Data to upgradeData
            fis.read(upgradeData, UPGRADE_HEADER_SIZE + headerSkyData.length, appSize - headerSkyData.length);

            // Make MD5
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(upgradeData, UPGRADE_HEADER_SIZE, appSize);
            byte[] md5bytes = mdTemp.digest();
            Log.e(TAG,"MD5bytes: " + ArtosynAccessoryEngine.BytesToHexString(md5bytes, md5bytes.length) + "  length is: " + md5bytes.length);

            upgradeData[0] = (byte) (UpgradeLen & 0xFF);
            upgradeData[1] = (byte) ((UpgradeLen & 0xFFFF) >> 8 & 0xFF);
            upgradeData[2] = (byte) ((UpgradeLen & 0xFFFFFF) >> 16 & 0xFF);
            upgradeData[3] = (byte) ((UpgradeLen & 0xFFFFFFFF) >> 24 & 0xFF);

            if (md5bytes.length > 16) {
                //判断是否发生了数组越界
                System.arraycopy(md5bytes, 0, upgradeData, 4, 16);
                System.arraycopy(md5bytes, 0, upgradeData, 20, 16);
            } else {
                System.arraycopy(md5bytes, 0, upgradeData, 4, md5bytes.length);
                System.arraycopy(md5bytes, 0, upgradeData, 20, md5bytes.length);
            }

            FwUpgrade(UPGRADE_MSG_TYPE_UPGRADE_BACKUP, upgradeData, upgradeData.length);

            Log.e(TAG, "Tick: " + ArtosynAccessoryEngine.BytesToHexString(upgradeData, UPGRADE_HEADER_SIZE + IMAGE_HEADER_SIZE));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the app backup partition, found at offset 3145728. It is read as a single image,
     * unlike the two-image App partition, and sent as type APP_BACKUP.
     */
    private void handleAppBackupFirmware() {
        try {
            int Offset = FULL_IMAGE_APP_BACKUP_POS;
            if (fis == null) {
                Log.e(TAG, "Fis is NULL");
                fis = new FileInputStream(new File(filePath));
            } else {
                fis.close();
                fis = new FileInputStream(new File(filePath));
            }
            Log.e(TAG, "FULL_IMAGE_APP_BACKUP_POS is: " + fis.skip(Offset));

            // ##### <1> read ImageHeader
            byte[] headerSkyData = new byte[IMAGE_HEADER_SIZE];
            fis.read(headerSkyData);
            int appSize = ((headerSkyData[17] & 0xff) << 24) + ((headerSkyData[16] & 0xff) << 16) + ((headerSkyData[15] & 0xff) << 8) + (headerSkyData[14] & 0xff);
            Log.e(TAG,"handleAppBackupFirmware HEADER String: " + ArtosynAccessoryEngine.BytesToHexString(headerSkyData, IMAGE_HEADER_SIZE) + "  appSize is: " + appSize);

            // Make upgrade Data  Header + Payload

            int UpgradeLen = UPGRADE_HEADER_SIZE + appSize;
            byte[] upgradeData = new byte[UpgradeLen];     // [UPGRADE_HEADER_SIZE + number]
            Arrays.fill(upgradeData, (byte) 0);    //初始化

            // ##### copy headerSkyData to upgradeData
            System.arraycopy(headerSkyData, 0, upgradeData, UPGRADE_HEADER_SIZE, headerSkyData.length);

            // ##### copy all other file Data to upgradeData
            fis.read(upgradeData, UPGRADE_HEADER_SIZE + headerSkyData.length, appSize - headerSkyData.length);

            // Make MD5
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(upgradeData, UPGRADE_HEADER_SIZE, appSize);
            byte[] md5bytes = mdTemp.digest();
            Log.e(TAG,"MD5bytes: " + ArtosynAccessoryEngine.BytesToHexString(md5bytes, md5bytes.length) + "  length is: " + md5bytes.length);

            upgradeData[0] = (byte) (UpgradeLen & 0xFF);
            upgradeData[1] = (byte) ((UpgradeLen & 0xFFFF) >> 8 & 0xFF);
            upgradeData[2] = (byte) ((UpgradeLen & 0xFFFFFF) >> 16 & 0xFF);
            upgradeData[3] = (byte) ((UpgradeLen & 0xFFFFFFFF) >> 24 & 0xFF);

            if (md5bytes.length > 16) {
                //判断是否发生了数组越界
                System.arraycopy(md5bytes, 0, upgradeData, 4, 16);
                System.arraycopy(md5bytes, 0, upgradeData, 20, 16);
            } else {
                System.arraycopy(md5bytes, 0, upgradeData, 4, md5bytes.length);
                System.arraycopy(md5bytes, 0, upgradeData, 20, md5bytes.length);
            }

            FwUpgrade(UPGRADE_MSG_TYPE_APP_BACKUP, upgradeData, upgradeData.length);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends a built buffer as numbered 496-byte packets, using the same stop-and-wait ACK protocol
     * as handleSimpleAppFirmware. It returns once the last packet has been acknowledged, and
     * callers then poll for PACKET_COMPLETED.
     */
    private void FwUpgrade(int nFwType, byte[] DataBuffer,int nDataLen){
        try{
            int nFileLen;
            // Every caller passes upgradeData.length, so nFileLen equals the buffer length and
            // sets the packet count.
            if(DataBuffer.length >= nDataLen){
                nFileLen = nDataLen;
            }else{
                nFileLen = DataBuffer.length;
            }
            int nDataSize = nFileLen;
            int nPackLen = PACKET_DATA_LEN;
            int nTotalPacket = (nDataSize + nPackLen -1) / nPackLen;

            Log.e(TAG,"FwUpgrade; Len is " + nFileLen + "   totalFrame is: " + nTotalPacket);

            byte[] temData = new byte[nPackLen + PACKET_DATA_OFFSET];

            int curFrame = 0;
            int totalFrame = nTotalPacket;
            int nRead = 0;
            // Reset to ACK so the first packet is sent. The previous partition leaves COMPLETED
            // here, which neither branch below would act on.
            ACK_STATUS = PACKET_ACK;

            int nDataOffset = 0;

            while(curFrame < totalFrame || (ACK_STATUS != PACKET_COMPLETED && ACK_STATUS != PACKET_ACK)){
                if(ACK_STATUS == PACKET_ACK){
                    // Remaining bytes, capped at 496. With 65572 bytes, the last packet carries
                    // 65572 - 132 * 496 = 100.
                    nRead = nDataLen - nDataOffset ;
                    if(nRead >= nPackLen){
                        nRead = nPackLen;
                    }

                    System.arraycopy(DataBuffer,nDataOffset,temData,PACKET_DATA_OFFSET,nRead);
                    nDataOffset += nRead;

                    // Byte 0 carries the partition type passed in, so each partition's packets are
                    // tagged differently.
                    temData[0] = (byte) nFwType;
                    temData[1] = 0;
                    temData[2] = (byte) (curFrame & 0xFF);
                    temData[3] = (byte) ((curFrame >> 8) & 0xFF);
                    temData[4] = (byte) (totalFrame & 0xFF);
                    temData[5] = (byte) ((totalFrame >> 8) & 0xFF);

                    curFrame++;

                    if(curFrame < totalFrame) {
                        ACK_STATUS = PACK_PENDING;
                    }else {
                        ACK_STATUS = PACKET_PENDING_COMPLETE;
                    }

                    tickTest = curFrame;
                    Log.e(TAG,"FwUpgrade; curFrame is: " + curFrame + "  totalFrame is: " + totalFrame + "  tickTest is:" + tickTest);

                    setReSendTimer();

                    byte[] data = accessoryEngine.arlinkMakeUpProtocol(1, (byte) 1, (byte) 0, temData, nRead + PACKET_DATA_OFFSET);
                    sendPacket(data);

                    //Update Message to Handler
                    switch (nFwType){
                        case UPGRADE_MSG_TYPE_APP:{ //UPGRADE_MSG_TYPE_APP = 0x0
                            notifyMessageHandler(curFrame,totalFrame,3,4);
                            break;
                        }
                        case UPGRADE_MSG_TYPE_UPGRADE:{ // UPGRADE_MSG_TYPE_UPGRADE = 0x3
                            notifyMessageHandler(curFrame,totalFrame,1,4);
                            break;
                        }
                        case UPGRADE_MSG_TYPE_UPGRADE_BACKUP:{ // UPGRADE_MSG_TYPE_UPGRADE_BACKUP = 0x4
                            notifyMessageHandler(curFrame,totalFrame,2,4);
                            break;
                        }
                        case UPGRADE_MSG_TYPE_APP_BACKUP:{ // UPGRADE_MSG_TYPE_APP_BACKUP = 0x5
                            notifyMessageHandler(curFrame,totalFrame,4,4);
                            break;
                        }
                    }

                }else if(ACK_STATUS == PACKET_RETRY){
                    //retry to Send the frame
                    ACK_STATUS = (curFrame < totalFrame) ? PACK_PENDING : PACKET_PENDING_COMPLETE;
                    // Same resend as in handleSimpleAppFirmware: temData and nRead still hold the
                    // unacknowledged packet.
                    cancelReSendTimer();
                    setReSendTimer();
                    byte[] data = accessoryEngine.arlinkMakeUpProtocol(1, (byte) 1, (byte) 0, temData, nRead + PACKET_DATA_OFFSET);
                    sendPacket(data);
                }
                Thread.sleep(2);
            }
            // The state is still ACK here only when the buffer needed zero packets.
            if(ACK_STATUS == PACKET_ACK) {
                ACK_STATUS = PACKET_COMPLETED;
            }
        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts a what 12 message. The percentage comes from the bundle values, and the text is only
     * logged.
     */
    private void notifyMessageHandler(int curFrame,int totalFrame,int nCurPartition,int nTotalPartition){
        //Update Message to Handler
        Message msg = mhandler.obtainMessage();
        msg.what = 12;
        msg.obj = "Partition: "
                + nCurPartition + " / "
                + nTotalPartition + ",        Packet: "
                + String.format("%4d", curFrame) + " / "
                + String.format("%4d", totalFrame)
                + ",        [512byte/packet]";

        Bundle bundle = new Bundle();
        bundle.putInt("FrameIndex",curFrame);
        bundle.putInt("FrameTotal",totalFrame);

        msg.setData(bundle);
        mhandler.sendMessage(msg);
    }

    private TextView tvRev = null;
    private ProgressBar mProgressBar = null;
    private TextView tvTip = null;

    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs this
     * helper, and that thread must have one. Every onProgress call runs on that thread.
     */
    private MyHandler mhandler = new MyHandler();

    class MyHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            try{
                // what 10 and 11 report a fixed 0 % and 100 %. what 12 computes 100 * index /
                // total in integer math, so 3 of 4 packets gives 75. what 1001 is only logged.
                switch (msg.what){
                    case 10: {  // Init
                        Log.d(TAG, (String) msg.obj);
                        if(mProgressListener != null) {
                            mProgressListener.onProgress(0);
                        }
                        break;
                    }
                    case 11: {  // 分区状态
                        Log.d(TAG, (String) msg.obj);
                        if(mProgressListener != null) {
                            mProgressListener.onProgress(100);
                        }
                        break;
                    }
                    case 12: {  // 发送进度
                        Bundle bundle = new Bundle();
                        bundle = msg.getData();
                        int index = bundle.getInt("FrameIndex");
                        int total = bundle.getInt("FrameTotal");

                        Log.d(TAG, (String) msg.obj);
                        if(mProgressListener != null) {
                            // total is at least 1 here, because a what 12 message is posted only
                            // after a packet has been sent.
                            mProgressListener.onProgress(100 * index/total);
                        }
                        break;
                    }
                    case 13: {
                        break;
                    }
                    // Treats raw bytes as an ACK when there are at least 12 of them, they start
                    // with FF 5A, and bytes 2..3 read as a little-endian 16-bit value equal to 1.
                    // Unlike onCallback, this path never sets COMPLETED.
                    case 1000: {        //接收到数据
                        byte[] data = new byte[12];
                        data = (byte[]) msg.obj;
                        Log.e(TAG,"AR8020 -> PC: " + ArtosynAccessoryEngine.BytesToHexString(data,data.length));

                        if (data.length >= (PACKET_DATA_OFFSET + 6)) {
                            if ((data[0] == (byte)0xFF) && (data[1] == (byte)0x5A) &&
                                    (((data[3] & 0xFF) << 8) + (data[2] & 0xFF)== 1)) {
                                Log.e(TAG, "Receiving PACKET_ACK");
                                ACK_STATUS = PACKET_ACK;
                                cancelReSendTimer();
                            }
                        }
                        break;
                    }
                    case 1001:{
                        Log.d(TAG, (String) msg.obj);
                        break;
                    }
                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * One Timer and one TimerTask cover the single outstanding packet. Both are discarded on
     * cancel, because a cancelled Timer or task cannot be scheduled again.
     */
    private Timer reSendTimer = null;
    TimerTask taskm = null;
    /**
     *  等待ACK,开始一个定时器
     */
    private void setReSendTimer(){
        // Reuses the existing Timer and task if they are set. Scheduling a task that is already
        // scheduled throws IllegalStateException, which is caught and logged, and the earlier
        // schedule stays in place.
        if(reSendTimer == null){
            reSendTimer = new Timer();
        }

        if(taskm == null){
            taskm = new TimerTask() {
                @Override
                public void run() {
                    // PACK_PENDING and the final PENDING_COMPLETE packet are retried. An ACK that
                    // has already arrived is left alone.
                    if(ACK_STATUS == PACK_PENDING || ACK_STATUS == PACKET_PENDING_COMPLETE) {      //ACK还没有收到
                        Log.e("ArtosynRetry","##################### This is Retry to Send Packet! ########################");
                        ACK_STATUS = PACKET_RETRY;      //设置重发标志，由发送循环重新发送
                    }
                }
            };
        }
        try {
            if((reSendTimer != null) && (taskm != null)) {
                // One-shot 200 ms deadline for the current packet's reply.
                reSendTimer.schedule(taskm, 200);
            }
        }catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    // 取消定时器和任务
    private void cancelReSendTimer(){
        // Clearing the fields makes the next setReSendTimer create a fresh Timer and task. With
        // nothing armed, this method does nothing.
        if(reSendTimer != null) {
            reSendTimer.cancel();
            reSendTimer.purge();
            reSendTimer = null;
        }
        if(taskm != null){
            taskm.cancel();
            taskm = null;
        }
    }

    /**
     * onProgress receives 0..100 on mhandler's thread. onFinish is called only after an App-image
     * upgrade, from the worker thread.
     */
    public interface ProgressListener {
        void onFinish();

        void onProgress(int percent);
    }

}
