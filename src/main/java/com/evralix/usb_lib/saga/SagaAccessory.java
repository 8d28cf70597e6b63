/*
 * Bridges a USB accessory to a local proxy server. It asks for USB permission, opens the
 * accessory, and runs three threads that share the connAble flag. The write thread opens the
 * descriptor and streams, starts the read and polling threads, then drains a bounded send queue
 * into the output stream; proxy data, command queries and periodic status queries all enter that
 * queue. The read thread buffers incoming bytes, finds frame heads and hands each parsed frame
 * either back to the proxy socket or to command handling. When the write loop ends,
 * destorySomeThing clears the flag, stops the other threads and closes the streams and descriptor.
 */
package com.evralix.usb_lib.saga;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.evralix.config.UavStaticVar;
import com.evralix.usb_lib.manager.OnGDUUsbListener;
import com.evralix.usb_lib.manager.OnGetCOMII_VersionListener;
import com.evralix.usb_lib.manager.OnGetSkyModelStatus;
import com.evralix.util.DataUtil;
import com.evralix.util.logs.RonLog2File;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SagaAccessory {

    private Context context;

    private SagaAccessoryReceiver sagaAccessoryReceiver;
    /**进行连接的accessory*/
    private UsbAccessory usbAccessory;

    private UsbManager mUsbManager;
    private ParcelFileDescriptor mFileDescriptor;
    private FileOutputStream mFileOutputStream;
    private FileInputStream mFileInputStream;
    /**
     * True only while the accessory is open; every worker loop runs while it holds, and
     * sendData2Usb drops data while it is false.
     */
    private boolean connAble;
    private Thread writeThread;
    private Thread readThread;
    /**
     * Set while a permission prompt is outstanding, so beginConnectDevice and connAccessory do
     * nothing until the answer arrives.
     */
    private boolean requestPerssionImg;
    private LocalProxyServer localProxyServer;
    /**
     * A single 4096-byte buffer, reused by every read on the read thread.
     */
    private byte[] readCacheBuffer;
    /**
     * Capacity of 128 frames; offer returns false and the frame is dropped without blocking when
     * the queue is full.
     */
    private LinkedBlockingQueue<byte[]> sendQueue;
    private SagaUsbSendDataDispose sendDataDispose;
    private SagaUsbReceiverDataDispose receiverDataDispose;
    private Thread queryUsbDataThread;
    /**
     * Keeps the write thread's frames and the direct writes of sendFileDataByUsb and
     * sendFileDataByUsb2 from interleaving on the stream.
     */
    private final Object writeLock = new Object();
    /**普通用户数据查询的发送次数，超过50次发一次图片状态查询*/
    private int sendCount;

    /***查询图片状态、普通用户数据的时间间隔*/
    private final int SPACE_QUERYIMGDATA = 20;
    private OnGDUUsbListener gduUsbListener;
    /**
     * Registers the permission receiver and starts the proxy server as soon as the object is
     * built, so unregister or onDesotry must be called later to release them.
     */
    public SagaAccessory(Context context){
        this.context = context;

        sagaAccessoryReceiver = new SagaAccessoryReceiver();

        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        sendQueue = new LinkedBlockingQueue<>(128);
        readCacheBuffer = new byte[4096];
        sendDataDispose =  new SagaUsbSendDataDispose();
        receiverDataDispose = new SagaUsbReceiverDataDispose();

        localProxyServer = new LocalProxyServer();

        registerReceiver();

    }


    public void setOnGDUUsbListener(OnGDUUsbListener gduUsbListener) {
        this.gduUsbListener = gduUsbListener;
    }

    /**开始连接设备*/
    public void beginConnectDevice(){
        // Returns while already connected or while a permission request is pending.
        if(connAble || requestPerssionImg){
            return;
        }
        // Only the first listed accessory is tried; the list is null when no accessory is
        // attached.
        UsbAccessory[] aa = mUsbManager.getAccessoryList();
        if(aa != null && aa.length > 0){
            connAccessory(aa[0]);
        }

    }

    public void registerReceiver() {
        sagaAccessoryReceiver.setOnReceiverListener(onReceiverListener);
        // 注册该广播监听者
        IntentFilter intentFilter = new IntentFilter(sagaAccessoryReceiver.ACTION_USB_PERMISSION);

        context.registerReceiver(sagaAccessoryReceiver, intentFilter);
        localProxyServer.beginWork();
        localProxyServer.setOnGetNeed2UsbDataListener(onGetNeed2UsbDataListener);
    }

    private LocalProxyServer.OnGetNeed2UsbDataListener onGetNeed2UsbDataListener = new LocalProxyServer.OnGetNeed2UsbDataListener() {
        @Override
        public void onGetNeed2UsbData(byte[] buff, int readLength) {
                // Wraps the proxy's raw bytes into a USB frame and queues it; the frame is lost if
                // the link is not connected or the queue is full.
                byte[] datas =  sendDataDispose.gduData2SagaUsbData(buff, readLength);
                sendData2Usb(datas);

        }
    };

    private SagaAccessoryReceiver.OnReceiverListener onReceiverListener = new SagaAccessoryReceiver.OnReceiverListener() {
        @Override
        public void onConnDevice() {

            UsbAccessory[] aa = mUsbManager.getAccessoryList();
            RonLog2File.getSingle().saveData("获取到权限的反馈，开始连接:"+(aa == null));
            // Cleared before connecting, because connAccessory returns early while this flag is
            // set.
            requestPerssionImg = false;
            if(aa != null && aa.length > 0){
                connAccessory(aa[0]);
            }
        }

        @Override
        public void onPermissionDenied() {
            requestPerssionImg = false;
        }

        @Override
        public void onDisConn() {
            onDesotry();
        }
    };

    private void sendData2Usb(byte[] datas) {
        // Data arriving before the write thread has opened the accessory is discarded rather than
        // queued.
        if(!connAble){
            return;
        }

        // 存入发送队列
        sendQueue.offer(datas);

    }

    public void unregister(){
        context.unregisterReceiver(sagaAccessoryReceiver);
        localProxyServer.stopWork();
    }

    /**
     * Synchronized and guarded by mFileDescriptor, so a call while the accessory is open does
     * nothing. Without permission it only asks the system and returns; onConnDevice calls back
     * into this method once permission is granted. With permission it only starts the write
     * thread, which does the actual opening.
     */
    private synchronized void connAccessory(UsbAccessory accessory){
        if(accessory == null || mFileDescriptor != null || requestPerssionImg){
            return;
        }
        // Accepts only accessories whose model string is exactly AR8020; any other accessory is
        // left alone.
        if( !accessory.getModel().equals("AR8020") ){
            return;
        }
        usbAccessory = accessory;
        if(!mUsbManager.hasPermission(accessory)){
            // Builds a broadcast carrying the same action string that the receiver's filter was
            // registered with, so the system's answer reaches onReceive.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(sagaAccessoryReceiver.ACTION_USB_PERMISSION), 0);
            mUsbManager.requestPermission(accessory, mPermissionIntent);
            // Set after requesting; the receiver's callback resets it whether permission is
            // granted or denied.
            requestPerssionImg = true;
            return;
        }
        RonLog2File.getSingle().saveData("开始工作========："+connAble);
        // A live write thread is reused, so repeated calls while it runs start nothing new.
        if(writeThread == null || !writeThread.isAlive()){
            writeThread = new Thread(writeRun);
            writeThread.start();
        }

    }



    /**
     * Prints each byte as hex followed by a comma to standard output; a null buffer prints
     * nothing.
     */
    private void writeLog(byte[] buffer){
        if(buffer != null){
            StringBuilder _sb = new StringBuilder();
            for (int a = 0; a < buffer.length; a++) {
                _sb.append(DataUtil.byte2Hex(buffer[a]) + ",");
            }
            System.out.println("test readLength writeLog " + _sb.toString());
        }
    }
    /**打开usb输出*/
    private Runnable writeRun = new Runnable() {
        @Override
        public void run() {
            // Opening happens here on the write thread, using the usbAccessory that connAccessory
            // stored before starting it.
            mFileDescriptor = mUsbManager.openAccessory(usbAccessory);

            if (mFileDescriptor == null) {
                RonLog2File.getSingle().saveData("打开openAccessory usbAccessory 失败");
                return;
            }

            mFileInputStream = new FileInputStream(mFileDescriptor.getFileDescriptor());
            mFileOutputStream = new FileOutputStream(mFileDescriptor.getFileDescriptor());
            if (mFileOutputStream == null || mFileInputStream == null) {
                RonLog2File.getSingle().saveData("mFileOutputStream mFileInputStream 失败");
                try {
                    mFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mFileDescriptor = null;
                return;
            }
            // Set before the read and query threads start, because their loops exit at once while
            // it is false.
            connAble = true;
            RonLog2File.getSingle().saveData("开始工作==002："+connAble+","+hashCode());
            if(readThread == null || !readThread.isAlive()) {
                readThread = new Thread(readRun);
                readThread.start();
            }

            if(queryUsbDataThread == null || !queryUsbDataThread.isAlive()) {
                queryUsbDataThread = new Thread(queryImgDataRun);
                queryUsbDataThread.start();
            }

            if(gduUsbListener != null){
                gduUsbListener.openUsbModel();
            }
            // Discards anything queued before this point, including frames that the public query
            // methods offer straight to the queue without checking connAble.
            sendQueue.clear();
            // 循环取出发送队列中的数据写入usb
            while (connAble) {

                try {
                    // The 2-second timeout lets the loop recheck connAble even when nothing is
                    // queued.
                    byte[] dataSend = sendQueue.poll(2000L, TimeUnit.MILLISECONDS);
                    if (dataSend == null) {

                    } else {

                        // With no valid descriptor the frame just taken is skipped after a 100 ms
                        // pause, so it is lost rather than retried.
                        if (mFileOutputStream == null || !mFileOutputStream.getFD().valid()) {
                            RonLog2File.getSingle().saveData("mFileOutputStream is Err");
                            Thread.sleep(100);
                            continue;
                        }

                        synchronized (writeLock) {
                            mFileOutputStream.write(dataSend);
                            mFileOutputStream.flush();
                        }

                    }
                }catch (InterruptedException e){
                    e.printStackTrace();
                    RonLog2File.getSingle().saveData("write thread 被打断");
                    // An interrupt from onDesotry or a write error ends the loop and falls through
                    // to cleanup.
                    break;
                }catch (IOException e){
                    e.printStackTrace();
                    RonLog2File.getSingle().saveData("write thread 写数据出现异常:"+hashCode() +","+e.toString());
                    break;
                }

            }
           // Cleanup always runs on this thread once the loop ends, whatever ended it.
           destorySomeThing();

        }


    };

    /**
     * Stops the receiver and the proxy, then interrupts the write thread; the streams and
     * descriptor are released by that thread when it reaches destorySomeThing, not here.
     */
    public void onDesotry(){
        RonLog2File.getSingle().saveData("主动调用onDesotry====");
        unregister();
        if(writeThread != null && writeThread.isAlive()){
            writeThread.interrupt();
            writeThread = null;
        }


    }
    /**
     * Clears connAble first so the read and query loops stop even when an interrupt is swallowed;
     * the query thread catches InterruptedException and keeps looping until it sees the flag
     * false.
     */
    public synchronized void destorySomeThing() {
        connAble = false;
        if(readThread != null && readThread.isAlive()){
            readThread.interrupt();
            readThread = null;
        }
        if(queryUsbDataThread != null && queryUsbDataThread.isAlive()){
            queryUsbDataThread.interrupt();
            queryUsbDataThread = null;
        }
        if(mFileInputStream != null){
            try {
                mFileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFileInputStream = null;
            RonLog2File.getSingle().saveData("资源被回收:========mFileInputStream;"+ connAble );
        }

        if(mFileOutputStream != null){
            try{
                mFileOutputStream.notify();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFileOutputStream = null;
            RonLog2File.getSingle().saveData("资源被回收:========mFileOutputStream;"+ connAble );
        }
        if(mFileDescriptor != null){
            try {
                mFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
                RonLog2File.getSingle().saveData("资源被回收:========mFileDescriptor;"+ e.toString() );
            }
            mFileDescriptor = null;
            RonLog2File.getSingle().saveData("资源被回收:========mFileDescriptor;"+ connAble );
        }

         // With mFileDescriptor and usbAccessory both null, a later beginConnectDevice can go
         // through connAccessory again.
         usbAccessory = null;

        // Pairs with the openUsbModel call made after a successful open.
        if(gduUsbListener != null)gduUsbListener.closeUsbModel();

    }

    /**usb接受线程*/
    private Runnable readRun = new Runnable() {
        @Override
        public void run() {
            // The two frame-head patterns searched for by findHead2; a positive result is passed
            // to disposeData as a byte.
            byte[] headA = {(byte) 0xFF, (byte) 0x5A};
            byte[] headB = {(byte) 0xFF, (byte) 0xA5, (byte) 0x5A, (byte) 0xFF};
            int readLength;

            // Created once per run of this thread, so bytes left over from one read carry into the
            // next read but not into a new connection.
            GduDataQueue headAQueue = new GduDataQueue(40 * 1024);


            // Parsed command frames reach the proxy server through its listener.
            receiverDataDispose.setOnGetGDUCMDDataListener(localProxyServer.onGetGDUCMDDataListener);

            while (connAble) {


                try {

                    // While the stream is missing or invalid, waits 100 ms and retries instead of
                    // ending the thread.
                    if(mFileInputStream == null ||!mFileInputStream.getFD().valid()){
                        Thread.sleep(100);
                        if(UavStaticVar.isOpenTextEnvironment)
                            RonLog2File.getSingle().saveData("mFileInputStream:is Wrong");
                        continue;
                    }



                    if(UavStaticVar.isOpenTextEnvironment)
                        RonLog2File.getSingle().saveData("USB_Receiver:begin_Reader");
                    // Only the returned length, not the whole 4096-byte buffer, is copied into the
                    // queue.
                    readLength = mFileInputStream.read(readCacheBuffer);

                    if(UavStaticVar.isOpenTextEnvironment)
                    RonLog2File.getSingle().saveData("USB_Receiver:"+readLength);
                    // 数据存入队列
                    headAQueue.putData(readCacheBuffer, readLength);

                    // 查找帧头
                    int nextHead = headAQueue.findHead2(headA, headB);

                    SagaImgData sagaImgData;
                    // Repeats while a head is found and disposeData yields a frame, so several
                    // frames from one read are all handled; a null result ends the loop until more
                    // bytes arrive.
                    while (nextHead > 0 &&  (sagaImgData = receiverDataDispose.disposeData(headAQueue, (byte) nextHead)) != null) {

                        if (sagaImgData.isImgData) {

                            // 图片数据转发到本地socket
                            localProxyServer.sendUsbData2Socket(sagaImgData.payLoad, sagaImgData.msgLength, true);
                        } else {
                            receiverDataDispose.disposeCmdData(sagaImgData);
                        }
                        nextHead = headAQueue.findHead2(headA, headB);

                    }


                } catch (Exception e) {
                    // Any exception, including a failed read, is logged and the loop continues for
                    // as long as connAble holds.
                    e.printStackTrace();
                    RonLog2File.getSingle().saveData("SagaUsb==ReadRun1:"+e.toString() );
                }
            }
            RonLog2File.getSingle().saveData("SagaUsb==IsOver:"+connAble );
        }
    };


    public void getCOMII_Version(OnGetCOMII_VersionListener listener){
        // The listener is registered before the query is queued, so it is already in place when
        // the reply is parsed.
        receiverDataDispose.setOnGetCOMII_versionListener(listener);
        byte[] data = sendDataDispose.queryCOMIIVersion();
        sendQueue.offer(data);
    }
    /**发送遥控地址码*/
    public void sendfrequencyID2Remote(byte[] data) {
        // The given bytes are wrapped into a frame and offered straight to the queue.
        data = sendDataDispose.sendfrequencyID2Remote(data);
        sendQueue.offer(data);
    }

    private Runnable queryImgDataRun = new Runnable() {
        @Override
        public void run() {
            // Both query frames are built once and the same arrays are reused for every offer,
            // which the contains checks below rely on.
            byte[] queryUserData = sendDataDispose.queryUsbUserData();
            byte[] queryImgStatusData = sendDataDispose.queryIMGStatus();

            while (connAble) {
                // contains compares arrays by identity, so this keeps at most one pending
                // user-data query in the queue at a time.
                if(!sendQueue.contains(queryUserData)) sendQueue.offer(queryUserData);
                sendCount++;
                // sendCount reaches 51 after 51 passes; at 20 ms of sleep per pass that is at
                // least 51 × 20 = 1020 ms between image-status queries.
                if(sendCount > 50){
                    if(!sendQueue.contains(queryImgStatusData)) sendQueue.offer(queryImgStatusData);
                    sendCount = 0;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // The interrupt from destorySomeThing is only logged; the loop ends because
                    // connAble was cleared before the interrupt.
                    e.printStackTrace();
                }

            }

        }
    };

    /***通过usb直接发送文件数据*/
    public boolean sendFileDataByUsb(byte[] buffer, int dataLength) {

        // Writes straight to the stream on the caller's thread, bypassing the send queue; the
        // write lock keeps it from interleaving with the write thread's frames.
        byte[] sendData = sendDataDispose.createSagaUsbData((short) 0x90, buffer, dataLength);
        // Returns true only after the frame is written and flushed; it returns false when the
        // stream is not open or the write throws.
        try{
            if(mFileOutputStream != null){
                synchronized (writeLock) {
                    mFileOutputStream.write(sendData);
                    mFileOutputStream.flush();
                }
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    public boolean sendFileDataByUsb2(byte[] buffer, int dataLength) {

        // Uses the same framing as proxy traffic, gduData2SagaUsbData, but writes directly under
        // writeLock instead of going through the queue.
        byte[] sendData = sendDataDispose.gduData2SagaUsbData(buffer, dataLength);
        try{
            if(mFileOutputStream != null){
                synchronized (writeLock) {
                    mFileOutputStream.write(sendData);
                    mFileOutputStream.flush();
                }
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**查询天空端当前状态*/

    public void querySkyModelCurrentStatus(OnGetSkyModelStatus cb) {
        // The callback is registered before the query is queued.
        receiverDataDispose.setOnGetSkyMoldeStatusCb(cb);
        byte[] datas =  sendDataDispose.querySkyModelCurrentStatus();
        sendQueue.offer(datas);
    }

    public void notifyRemoteReverse(boolean isReverse) {
        byte[] datas =  sendDataDispose.notifyRemoteReverse();
        sendQueue.offer(datas);
    }
}
