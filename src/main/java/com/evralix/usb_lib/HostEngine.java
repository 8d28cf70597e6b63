/*
 * Finds a USB device from a fixed set of vendor IDs, claims its interfaces and picks endpoints by
 * number, then bridges traffic between the device and local UDP ports. A read thread sends raw
 * chunks from the video endpoint to local port 7078. A receive thread reads framed replies from
 * the data endpoint and either updates link status globals or forwards payloads to port 3000. Two
 * timers keep polling the device with query frames. Outgoing frames are built by
 * arlinkMakeUpProtocol and written to the OUT endpoint under one lock shared with the timers.
 * UsbStatus gates every transfer, and connection changes are posted to MyHandler, which updates
 * global connection state and creates the HostLocalProxy.
 */
package com.evralix.usb_lib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.application.GduApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

public class HostEngine {


    private static final String TAG = "HostEngine";

    /**
     * The same action string is used for the permission PendingIntent and for the receiver's
     * IntentFilter, so the grant or denial broadcast reaches mPermissionReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.evralix.device.USB_PERMISSION";

    private Context mContext;
    public UsbDevice mUsbDevice = null;
    private UsbDeviceConnection mDeviceConnection;

    private UsbEndpoint epIn;             // for video
    private UsbEndpoint epIn_Data;       // 读取下发的数据
    private UsbEndpoint epIn_M_Data;     //读取MCU 第二通道的 数据
    private UsbEndpoint epOut;            // for   TK1->8020 cmd;
    private UsbManager mUsbManager;
    private int USB_CONNECTED = 0;
    private int USB_DISCONNECT = 1;
    /**
     * Starts disconnected. It becomes connected only in findEndpoints after openDevice succeeds,
     * and disconnected again in closeDevice; the loops and timers poll it to decide whether to
     * transfer.
     */
    private int UsbStatus = USB_DISCONNECT;
    /**
     * Set from the device in findEndpoints and reused by closeDevice as the bound for releasing
     * the entries of mInterfaceArray.
     */
    private int interfaceCount = 0;
    private HostLocalProxy localProxy;

    private FileOutputStream out = null;
    /**
     * mDatagramChannel carries video to port 7078 and mDatagramChannel_data carries payloads to
     * port 3000; both are opened on a background thread from the constructor, so they can still be
     * null right after construction.
     */
    private DatagramChannel mDatagramChannel, mDatagramChannel_data;

    /**
     * True while a permission dialog is pending, so a repeated UsbDevicesInit does not register
     * the receiver or request permission a second time; mPermissionReceiver clears it.
     */
    private boolean requestPermissioning = false;

    private Thread readUsbThread, writeUsbThread;
    private Thread revDataThread;
    private BlockingQueue<byte[]> sendQueue;

    private Runnable readUsbRunnable = new Runnable() {
        @Override
        public void run() {
            captureUsbStream();
        }
    };


    private byte[] sendBuf = new byte[1024];
    /**
     * Reused for every video read; only the readUsbThread running captureUsbStream touches it.
     */
    private byte[] receiveBuf = new byte[4096];


    public HostEngine(Context context) {

        this.mContext = context;

        mUsbDevice = null;
        mHandler = new MyHandler();

        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        //在子线程开启通道
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs off the calling thread and uses non-blocking mode, so a send never
                    // waits for the socket; until this finishes both channel fields stay null.
                    mDatagramChannel = DatagramChannel.open();
                    mDatagramChannel.configureBlocking(false);

                    mDatagramChannel_data = DatagramChannel.open();
                    mDatagramChannel_data.configureBlocking(false);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // 原始h264数据保存路径
        String sDateTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        String mSavedPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        mSavedPath += "/" + "SavedFile" + "_" + sDateTime + ".264";
    }

    /**
     * 连接usb设备，启动读取线程和轮询定时器
     */
    public void connectDevice() {

        // A null device means nothing is selected yet, or it was closed, or a permission reply
        // just cleared it; only then does the search run. setVideoStart writes only if
        // UsbDevicesInit reached the connected state, so while permission is pending nothing is
        // sent until the receiver calls connectDevice again.
        if (mUsbDevice == null) {
            Log.e(TAG, "------connect to Device------");
            UsbDevicesInit();
            setVideoStart(); //发送打开视频命令
        }

        // The workers start only when the video read thread is missing or has ended.
        // captureUsbStream ends at once when no connection is open, so a later connectDevice
        // restarts it; the timers are created only the first time.
        if (readUsbThread == null || !readUsbThread.isAlive()) {
            readUsbThread = new Thread(readUsbRunnable);
            readUsbThread.start();
            //查询用户状态
            if (cmdTimer == null)
                startLoopQueryUserData();

            //查询图状态
            if (statusTimer == null)
                startLoopQueryStatus();

            // The receive thread loops forever, so after its first start it stays alive and is not
            // started again.
            if (revDataThread == null || !revDataThread.isAlive())
                startRevDataThread();
        }
    }


    public void closeDevice() {

        Log.e(TAG, "Detecting the usb remove " + UsbStatus + "    " + interfaceCount);

        // The teardown runs only while connected, and the first caller flips UsbStatus, so a
        // second call finds the check false and does nothing.
        synchronized (this) {
            if (USB_CONNECTED == UsbStatus) {

                // Message 100 makes MyHandler, on its own thread, mark the USB link down and
                // switch the connection type back to WiFi.
                Message msg = mHandler.obtainMessage();
                msg.what = 100;
                mHandler.sendMessage(msg);

                // Flipping the status ends the captureUsbStream loop and makes the timers, the
                // receive thread and sendData2USB skip their transfers.
                UsbStatus = USB_DISCONNECT;
                GlobalVariable.isKuXin = false;//酷信记录拔开usb状态

                // Interfaces are released before the connection is closed, and the array slots are
                // then cleared for the next device.
                if (interfaceCount != 0) {
                    for (int index = 0; index < interfaceCount; index++) {
                        Log.e(TAG, "Detecting the usb remove   check " + index);
                        if (null != mDeviceConnection) {
                            boolean result = mDeviceConnection.releaseInterface(mInterfaceArray[index]);
                            Log.e(TAG, "releaseInterface result is:" + result);
                        }
                    }
                    for (int index = 0; index < interfaceCount; index++)
                        mInterfaceArray[index] = null;
                }

                if (mDeviceConnection != null) {
                    mDeviceConnection.close();
                }

                mDeviceConnection = null;
                mUsbDevice = null;

                //断usb后，恢复ip
                if (GduApplication.getSingleApp().gduCommunication != null)
                    GduApplication.getSingleApp().gduCommunication.reSetInetAdd("127.0.0.1", 3004);

                // The HostLocalProxy built on message 101 is shut down here, and a new one is
                // built on the next connection.
                if (null != localProxy)
                    localProxy.onDestory();    // close the msg;

                try {
                    if (out != null) {    //保存h264数据到本地
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                out = null;

            }
        }
    }

    /**
     * Runs on readUsbThread and forwards every non-empty read from the video endpoint as one
     * datagram to local port 7078 until UsbStatus leaves connected. It does no framing, so
     * datagram boundaries follow the USB transfer sizes.
     */
    private void captureUsbStream() {
        int dataLen = 0;
        if (mDeviceConnection == null) {
            Log.e(TAG, "mDeviceConnection == null");
            return;
        }

        while (USB_CONNECTED == UsbStatus) {
            try {
                // Reads up to 4096 bytes with a 300 ms timeout. A timeout or error returns a
                // negative length and is skipped, and an exception is logged while the loop keeps
                // going.
                dataLen = mDeviceConnection.bulkTransfer(epIn, receiveBuf, receiveBuf.length, 300);

                if (dataLen > 0) {
                    if (null != mDatagramChannel)
                        mDatagramChannel.send(ByteBuffer.wrap(receiveBuf, 0, dataLen), new InetSocketAddress(InetAddress.getLocalHost(), 7078));
                    Log.e(TAG, "图传dataLen----------->" + dataLen);
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Capture usb stream error!!!");
            }
        }
    }

    //打印byte转16进制字符串，每个字节后带空格
    public static String BytesToHexString(byte[] bytes , int len) {
        String strHex = "";
        StringBuilder sb = new StringBuilder();
        // Each byte is masked to 0..255 and padded to two hex digits, so {0x0A, (byte) 0xFF} with
        // len 2 gives "0A FF " with a trailing space. len must not exceed bytes.length.
        for (int i = 0; i < len; i++) {
            strHex = Integer.toHexString(bytes[i] & 0xFF);
            sb.append((strHex.length() == 1) ? "0" + strHex : strHex);
            sb.append(" ");
        }
        return sb.toString().toUpperCase();
    }


    /**
     * Each attached device with an accepted vendor ID overwrites mUsbDevice, so the last match
     * visited is used unless a match without permission stops the loop first. In that case it
     * requests permission and returns before findEndpoints; after a grant the receiver calls
     * connectDevice to try again.
     */
    private void UsbDevicesInit() {

        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (null == mUsbManager)
            return;

        Log.i(TAG, "usb设备1：" + mUsbManager.toString());

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Log.i(TAG, "usb设备：" + String.valueOf(deviceList.size()));

        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();

            //匹配支持的usb厂商ID
            if (device.getVendorId() == 0 ||
                    device.getVendorId() == 1204 ||
                    device.getVendorId() == 2385 ||
                    device.getVendorId() == 1155 ||
                    device.getVendorId() == 43690) {
                mUsbDevice = device;

                if (!mUsbManager.hasPermission(mUsbDevice)) {
                    // A request is already pending, so it returns with mUsbDevice still set; the
                    // receiver clears it when the reply arrives.
                    if (requestPermissioning) {
                        return;
                    }
                    requestPermissioning = true;
                    // It registers once per request, and the receiver unregisters itself at the
                    // start of onReceive, so every registration is paired with that one
                    // unregister.
                    mContext.registerReceiver(mPermissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
                    return;
                } else {
                    Log.i(TAG, "找到设备");
                }
            }
        }

        findEndpoints();

    }

    /**
     * Holds up to five interfaces of the current device; findEndpoints fills it and closeDevice
     * releases and clears it.
     */
    UsbInterface[] mInterfaceArray = new UsbInterface[5];

    /**
     * Opens the selected device, marks USB connected and posts message 101, then claims each
     * interface and keeps endpoints by direction and number: IN 6 for video, IN 8 or 4 for data,
     * IN 3 for epIn_M_Data and OUT 1 for commands. UsbStatus is set before any endpoint is found,
     * which is why the receive thread also waits for epIn_Data to be non-null.
     */
    private void findEndpoints() {
        if (null == mUsbDevice) {
            Log.i(TAG, "没有找到设备");
            return;
        }

        interfaceCount = mUsbDevice.getInterfaceCount();

        if (interfaceCount < 1)
            return;

        // Read the input interface
        for (int intefaceIter = 0; intefaceIter < interfaceCount; intefaceIter++) {
            mInterfaceArray[intefaceIter] = mUsbDevice.getInterface(intefaceIter);
        }

        if (null != mInterfaceArray[0]) {

            if (mUsbManager.hasPermission(mUsbDevice)) {
                UsbDeviceConnection connection = mUsbManager.openDevice(mUsbDevice);
                if (null == connection)
                    return;

                mDeviceConnection = connection;
                UsbStatus = USB_CONNECTED;
                Message msg = mHandler.obtainMessage();
                msg.what = 101;
                mHandler.sendMessage(msg);

                for (int i = 0; i < interfaceCount; i++) {
                    // Claiming with force detaches any kernel driver bound to the interface; if
                    // the claim fails, that interface's endpoints are not used.
                    boolean iResult = connection.claimInterface(mInterfaceArray[i], true);

                    if (iResult) {
                        int endPointCount = mInterfaceArray[i].getEndpointCount();
                        for (int j = 0; j < endPointCount; j++) {
                            UsbEndpoint endPoint_temp = mInterfaceArray[i].getEndpoint(j);

                            if (endPoint_temp.getDirection() == UsbConstants.USB_DIR_IN)  //128
                            {
                                if (endPoint_temp.getEndpointNumber() == 6) //预览视频
                                {
                                    Log.e(TAG, "epIn -----------------");
                                    epIn = endPoint_temp;

                                } else if (endPoint_temp.getEndpointNumber() == 8 || endPoint_temp.getEndpointNumber() == 4)//用于接受数据消息
                                {
                                    epIn_Data = endPoint_temp;
                                } else if (endPoint_temp.getEndpointNumber() == 3) {  //读取第二通道的数据
                                    epIn_M_Data = endPoint_temp;
                                    Log.e("Ar8020Control", "##############   Endpotint 0x83");
                                }

                            } else if (endPoint_temp.getDirection() == UsbConstants.USB_DIR_OUT) //0
                            {
                                if (endPoint_temp.getEndpointNumber() == 1) {
                                    epOut = endPoint_temp;
                                }

                            }
                        }
                    }
                }

            } else {
                Log.e(TAG, "没有权限");
            }

        } else {
            Log.i(TAG, "没有找到接口");
        }

    }

    //申请权限广播
    private final BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // It unregisters first, so this registration handles exactly one permission reply.
            mContext.unregisterReceiver(mPermissionReceiver);

            boolean result = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            // Cleared so connectDevice runs the full device search again on the next attempt.
            mUsbDevice = null;
            // Only a grant reconnects. A denial just clears the pending flag, so the next
            // connectDevice asks again.
            if (result) {
                connectDevice();
            }

            requestPermissioning = false;
        }
    };

    /**
     * Both are created once by connectDevice and outlive disconnects; closeDevice does not cancel
     * them, and their tasks only skip sending while disconnected.
     */
    Timer cmdTimer = null;
    Timer statusTimer = null;

    /**
     * 启动一个定时器，不停轮询数据，判断Ar8020，是否有数据等
     */

    private void startLoopQueryUserData() {

        // After a 14 ms delay, it sends a 10-byte frame with command 0x0085, no payload, source 1
        // and destination 0, every 40 ms; the receive thread reads the replies and forwards their
        // payload to port 3000.
        cmdTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                //拼接查询命令
                byte[] byt = arlinkMakeUpProtocol(0X0085, (byte) 0x01, (byte) 0x00, null, 0);

                try {

                    if (USB_CONNECTED == UsbStatus) {

                        // The lock keeps this write on epOut from interleaving with the status
                        // timer and with sendData2USB.
                        synchronized (lockDataObject) {
                            int dataLen = mDeviceConnection.bulkTransfer(epOut, byt, byt.length, 1000);
                            Log.e(TAG, "send query cmd----->" + dataLen);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        cmdTimer.schedule(timerTask, 14, 40);
    }

    /**
     * 启动一个定时器，不停轮询数据，状态
     */
    private void startLoopQueryStatus() {
        // It works like the user-data poll but sends command 0x0082 every 2000 ms; the receive
        // thread stores the replies in the arlink status globals.
        statusTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                //拼接查询命令
                byte[] byt = arlinkMakeUpProtocol(0x0082, (byte) 0x01, (byte) 0x00, null, 0);

                try {

                    if (USB_CONNECTED == UsbStatus) {

                        synchronized (lockDataObject) {
                            int dataLen = mDeviceConnection.bulkTransfer(epOut, byt, byt.length, 1000);
                            Log.e(TAG, "send query Status");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        statusTimer.schedule(timerTask, 14, 2000);

    }

    /**
     * A 512-byte buffer reused for every read on the receive thread; a single read never returns
     * more than this.
     */
    private byte[] packRevData = new byte[512];

    /**
     * Starts the thread that reads reply frames from the data endpoint. It waits while the link or
     * endpoint is missing, drops short or ignored frames, and dispatches on the command ID from
     * the frame header.
     */
    private void startRevDataThread() {

        revDataThread = new Thread(new Runnable() {

            @Override
            public void run() {
                int revDataLen = 0;

                while (true) {
                    try {

                        // While disconnected, or before the data endpoint is found, it polls every
                        // 10 ms instead of exiting, so one thread serves every reconnect.
                        if (USB_CONNECTED != UsbStatus || epIn_Data == null) {
                            Thread.sleep(10);
                            continue;
                        }

                        // Reads with a 200 ms timeout. Negative results from timeouts and anything
                        // shorter than the 10-byte header are skipped by the next check.
                        revDataLen = mDeviceConnection.bulkTransfer(epIn_Data, packRevData, packRevData.length, 200);
                        Log.e(TAG, "Rev data----->" + revDataLen);

                        if (revDataLen < 10)
                            continue;

                        String BytesToStr = BytesToHexString(packRevData , revDataLen);
                        String HEAD_DATA = "Len is: " + revDataLen + "  String is:" + BytesToStr;
                        Log.e(TAG, "" + HEAD_DATA );

                        int empLen = 0;

                        // The command ID is little-endian in bytes 2 and 3, the same layout
                        // arlinkMakeUpProtocol writes; bytes 0x85 0x00 give 0x0085.
                        int cmd = (packRevData[2] & 0xff) + ((packRevData[3] & 0xff) << 8);
                        if (cmd == 0 || cmd == 0x0011 || cmd == 0x0019)
                            continue;

                        // A status reply stores the first three payload bytes, at offsets 10, 11
                        // and 12, as the data-valid, link and image status.
                        if (cmd == 0x0082) { //query status
                            GlobalVariable.arlink_dataValid = packRevData[10];
                            GlobalVariable.arlink_linkStatus = packRevData[11];
                            GlobalVariable.arlink_imgStatus = packRevData[12];

                        } else if (cmd == 0x0085 || cmd == 0x0087) { //query user data  //应答

                            // Only frames starting with the FF 5A header are unpacked.
                            if (revDataLen > 10 && packRevData[0] == (byte) 0xFF && packRevData[1] == (byte) 0x5A) {    //校验包头
                                // The payload length is little-endian in bytes 6 and 7.
                                empLen = (packRevData[6] & 0xff) + ((packRevData[7] & 0xff) << 8);


                                // The payload is copied only when the declared length fits in
                                // the received length after the 10-byte header.
                                if (empLen > 0 && empLen <= revDataLen - 10) {
                                    byte[] usbDataTemp = new byte[empLen];
                                    System.arraycopy(packRevData, 10, usbDataTemp, 0, empLen);

                                    // From here revDataLen holds the payload length rather than
                                    // the frame length.
                                    revDataLen = empLen;

                                    String ConBytesToStr = BytesToHexString(usbDataTemp , revDataLen);
                                    String COM_DATA = "Len is: " + revDataLen + "  String is:" + ConBytesToStr;
                                    Log.e(TAG, "" + COM_DATA );

                                    //数据长度大于单个包长度时，按0x55开头的包拆包，发往端口3000
                                    if (revDataLen-4 > (usbDataTemp[1] & 0xff)) {

                                        // The payload can hold several inner packets, each
                                        // starting with 0x55, with its body length in byte 1 and a
                                        // total size of 4 plus that length. For a 20-byte payload
                                        // whose byte 1 is 6, the check is 16 > 6, so a 10-byte
                                        // packet is sent and the remaining 10 bytes are checked
                                        // again.
                                        while(usbDataTemp.length > 0){

                                            // Splitting stops at the first position without the
                                            // 0x55 marker, and the rest of the payload is dropped.
                                            if(usbDataTemp[0] != (byte)0x55)
                                                break;

                                            int splitLen = 4 + (usbDataTemp[1] & 0xff);

                                            // A trailing packet shorter than its declared size is
                                            // dropped.
                                            if(usbDataTemp.length < splitLen){
                                                Log.e(TAG, "丢弃残缺包");
                                                break;
                                            }

                                            // Each inner packet goes out as its own datagram to
                                            // local port 3000.
                                            mDatagramChannel_data.send(ByteBuffer.wrap(usbDataTemp, 0, splitLen), new InetSocketAddress(InetAddress.getLocalHost(), 3000));
                                            Log.e(TAG, "Split ------Len is: " + splitLen + "  String is:" + BytesToHexString(usbDataTemp , splitLen));
                                            //剩余数据放入新数组
                                            byte[] restData = new byte[usbDataTemp.length - splitLen];
                                            System.arraycopy(usbDataTemp, splitLen, restData, 0, restData.length);
                                            usbDataTemp = restData;
                                        }

                                    }else {
                                        // When the payload holds no more than one packet, it is
                                        // sent whole as one datagram.
                                        if (null != mDatagramChannel_data)
                                            mDatagramChannel_data.send(ByteBuffer.wrap(usbDataTemp, 0, revDataLen), new InetSocketAddress(InetAddress.getLocalHost(), 3000));
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        // An exception drops the current frame and the loop reads the next one.
                        e.printStackTrace();
                        Log.e(TAG, "Rev data error!!!");
                    }
                }
            }
        });
        revDataThread.start();
    }


    /**
     * The lock is static, so epOut writes from every HostEngine instance share it.
     */
    private static Object lockDataObject = new Object();

    /**
     * Wraps data in a command 0x84 frame and writes it to the OUT endpoint, zero-padded to a
     * multiple of 4 bytes. When not connected, the data is dropped without notice.
     */
    public void sendData2USB(byte[] data, int sendLen) {
        byte[] data_send = arlinkMakeUpProtocol(0x84, (byte) 0x01, (byte) 0x00, data, sendLen);
        try {

            if (USB_CONNECTED == UsbStatus) {

                int orgLen = 0, sendDataLen = 0;

                synchronized (lockDataObject) {
                    orgLen = data_send.length;
                    if (orgLen % 4 != 0) {  //补齐为4的倍数
                        // A 5-byte payload gives a 15-byte frame; 15 % 4 is 3, so one zero byte is
                        // added to reach 16.
                        sendDataLen = orgLen + (4 - orgLen % 4);
                        byte[] data_temp = new byte[sendDataLen];

                        Arrays.fill(data_temp, (byte) 0);
                        System.arraycopy(data_send, 0, data_temp, 0, data_send.length);
                        int dataLen = mDeviceConnection.bulkTransfer(epOut, data_temp, data_temp.length, 1000);

                        String postString = "Len is: " + data_temp.length + "  String is:" + BytesToHexString(data_temp , data_temp.length);
                        Log.e(TAG, "sendData2USB " + postString );
                    } else {
                        int dataLen = mDeviceConnection.bulkTransfer(epOut, data_send, data_send.length, 1000);

                        String postString = "Len is: " + data_send.length + "  String is:" + BytesToHexString(data_send , data_send.length);
                        Log.e(TAG, "sendData2USB " + postString );
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frame layout: bytes 0-1 are the FF 5A header, 2-3 the command ID, 4 the source, 5 the
     * destination, 6-7 the payload length, 8-9 the checksum, all little-endian, then the payload.
     * The checksum is the unsigned sum of the payload bytes kept to 16 bits, so {0x01, 0xFF} gives
     * 0x0100, stored as 0x00, 0x01. len must not exceed data.length.
     */
    private byte[] arlinkMakeUpProtocol(int cmdID, byte sAddr, byte dAddr, byte[] data, int len) {

        byte[] packet_monitor = new byte[len + 10];

        packet_monitor[0] = (byte) 0xFF;    //head
        packet_monitor[1] = (byte) 0x5A;

        packet_monitor[2] = (byte) (cmdID & 0x00FF);  // id
        packet_monitor[3] = (byte) ((cmdID >> 8) & 0x00FF);

        packet_monitor[4] = sAddr;  // src addr
        packet_monitor[5] = dAddr;  //dest addr

        packet_monitor[6] = (byte) (len & 0x00FF);  //length
        packet_monitor[7] = (byte) ((len >> 8) & 0x00FF);

        // With no payload the checksum is zero. If data is null but len is positive, the frame
        // still declares len and reserves len zero bytes.
        if (data == null || len == 0) {
            packet_monitor[8] = packet_monitor[9] = 0;
        } else {
            int sum = 0x0000;
            for (int i = 0; i < len; i++) {
                sum += (data[i] & 0x00FF);
                packet_monitor[10 + i] = data[i];
            }

            sum &= 0x0000FFFF;

            packet_monitor[8] = (byte) (sum & 0x00FF);  //check sum
            packet_monitor[9] = (byte) ((sum >> 8) & 0x00FF);
        }

        return packet_monitor;
    }

    /**
     * 点亮图传，发送特定命令
     */
    private void setVideoStart() {

        // It sends a raw 8-byte command, 0x44 followed by zeros, without the arlink frame.
        byte[] showVideo_temp = new byte[8];
        Arrays.fill(showVideo_temp, (byte) 0);
        showVideo_temp[0] = 0x44;

        try {
            if (USB_CONNECTED == UsbStatus) {
                int dataLen = mDeviceConnection.bulkTransfer(epOut, showVideo_temp, showVideo_temp.length, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * It is created in the constructor with the no-argument Handler constructor, so HostEngine
     * must be built on a thread with a Looper, and messages run on that thread.
     */
    private MyHandler mHandler;

    /**
     * usb消息处理
     */
    class MyHandler extends Handler {
        /**
         * Message 100 comes from closeDevice and 101 from findEndpoints; 102 shows msg.arg1 as a
         * bad receive size.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    // The toasts appear only when UavStaticVar.isOpenTextEnvironment is set.
                    case 100:
                        GlobalVariable.RC_usb_hadConn = 0;
                        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;

                        if (UavStaticVar.isOpenTextEnvironment) {
                            Toast mToast = Toast.makeText(mContext, "AR8020 USB 断开连接！", Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.BOTTOM, 0, 0);
                            mToast.show();
                        }
                        break;

                    case 101:
                        GlobalVariable.RC_usb_hadConn = 1;
                        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_RC_USB;

                        if (UavStaticVar.isOpenTextEnvironment) {
                            Toast mToast = Toast.makeText(mContext, "AR8020 USB 已连接！", Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.BOTTOM, 0, 0);
                            mToast.show();
                        }
                        //打开数据通道
                        GduApplication.getSingleApp().gduCommunication.reSetInetAdd("127.0.0.1", TransferUdpSocket.TransferSocketPort);

                        //初始化本地消息转发器
                        try {
                            // A new proxy is built on every connect and given this engine;
                            // closeDevice calls onDestory on it.
                            localProxy = new HostLocalProxy(HostEngine.this);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 102:
                        int revLen = msg.arg1;
                        Toast mToast = Toast.makeText(mContext, "接收数据大小错误！" + revLen, Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.BOTTOM, 0, 0);
                        mToast.show();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                if (e != null)
                    e.printStackTrace();
            }
        }
    }

}
