/*
 * Bridges an Android USB accessory to local sockets using a framed protocol. Every outgoing frame
 * starts with -1, then a marker byte, then a two-byte length of everything after the first four
 * bytes, then a type byte. Callers queue frames through addData or addDataWithNoHeader. A writer
 * thread started by connAccessory opens the accessory, drains that queue to it, and starts a
 * reader thread that sorts incoming frames by type and link id. Link ids come from creation
 * replies and are kept in static fields, so a link must be created and answered before its data
 * can be sent or routed.
 */
package com.evralix.usb_lib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.evralix.GlobalVariableTest;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.event.DroneHadConnRCEvent;
import com.evralix.util.ByteUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Description :USB AOA核心类，连接状态，通道数据分解类，直接与USB传输数据
 */
public class AccessoryEngine {

    private FileDescriptor mFileDescriptor;
    private FileInputStream fileInputStream;
    private FileOutputStream fileOutputStream;
    private UsbManager mUsbManager;
    /**
     * Filled by any caller thread and drained only by writeRun; a LinkedBlockingQueue made without
     * a capacity holds up to Integer.MAX_VALUE entries, so offer fails only when that many frames
     * are waiting.
     */
    private BlockingQueue<byte[]> sendQueue;
    /**
     * readBuffer receives each whole USB read, and all parsing indexes from its position 0, so its
     * 100K size bounds one incoming frame.
     */
    private byte[] readBuffer, transferBuffer, cacheBuffer;
    private TransferTcpSocket tcpSocket;
    private Context mContext;
    private IAccessoryEngineCallBack iAccessoryEngineCallBack;
    private ParcelFileDescriptor mParcelFileDescriptor;

    private final String PATH = GduConfig.BaseDirectory + "/" + GduConfig.TempFileName;

    /**
     * cachePosition is reset to zero each time a reader thread starts.
     */
    private int cacheStart, mark, cachePosition;

    /**
     * Set while a permission request is pending so further connAccessory calls return early;
     * mPermissionReceiver clears it after the answer.
     */
    private boolean requestPermissioning;
    private static final String ACTION_USB_PERMISSION =
            "com.evralix.o2.USB_PERMISSION";
    private static final String ACTION_ACCESSORY_DETACHED =
            "android.hardware.usb.action.USB_ACCESSORY_DETACHED";

    public AccessoryEngine(Context mContext, IAccessoryEngineCallBack iAccessoryEngineCallBack) {
        this.mContext = mContext;
        this.iAccessoryEngineCallBack = iAccessoryEngineCallBack;
        mUsbManager = (UsbManager) this.mContext.getSystemService(Context.USB_SERVICE);
        sendQueue = new LinkedBlockingQueue<byte[]>();
        readBuffer = new byte[1024 * 100];//100K
        transferBuffer = new byte[1024 * 4];//4K
        cacheBuffer = new byte[1024 * 12];//12K
        try {
            // On UnknownHostException the trace is printed and tcpSocket stays null.
            tcpSocket = new TransferTcpSocket(this);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    private UsbAccessory mAccessory = null;


    /**
     * 获取当前的Accessory并建立连接
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        // Only the first accessory in the system list is used; a null list leaves mAccessory
        // unchanged and starts nothing.
        RonLog.LogE("onNewIntent ==== Begin");
        if (mUsbManager.getAccessoryList() != null) {
            RonLog.LogE("onNewIntent ==== 拿到了Accessory");
            mAccessory = mUsbManager.getAccessoryList()[0];
            connAccessory();
        }


    }

    /**
     * Loop flag for both the reader and the writer: set true just before the writer starts and
     * false in stop, after which each loop exits at its next check.
     */
    private boolean ConnAble = false;

    public TransferTcpSocket getTcpSocket() {
        return tcpSocket;
    }


    private void connAccessory() {
        //USB 数据通信之前置为false
        AccessoryEngine.HadGetIMGData = false;
        if (mAccessory != null) {
            // Without permission, the receiver is registered and the system request is made; the
            // granted broadcast calls this method again, and hasPermission then passes.
            if (!mUsbManager.hasPermission(mAccessory)) {
                if (requestPermissioning) {//避免反复请求权限
                    return;
                }
                requestPermissioning = true;
                mContext.registerReceiver(mPermissionReceiver
                        , new IntentFilter(ACTION_USB_PERMISSION));
                PendingIntent mPermissionIntent =
                        PendingIntent.getBroadcast(
                                mContext, 0, new Intent(ACTION_USB_PERMISSION), 0
                        );
                mUsbManager.requestPermission(mAccessory, mPermissionIntent);
                return;
            }

            // Only one writer runs at a time; while it is alive the accessory is already open and
            // this call does nothing more.
            if (writeThread == null || !writeThread.isAlive()) {
                ConnAble = true;
                writeThread = new Thread(writeRun);
                writeThread.start();
            }
        }


    }

    private final BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself first because connAccessory registers it again for every new
            // request.
            mContext.unregisterReceiver(mPermissionReceiver);
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                connAccessory();
            }
            // Cleared after the grant path has run, so a denied request lets a later connAccessory
            // call ask again.
            requestPermissioning = false;
        }
    };


    private final BroadcastReceiver mDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RonLog.LogI("mDetachedReceiver:" + intent.getAction());
            if (intent != null && ACTION_ACCESSORY_DETACHED.equals(intent.getAction())) {
                // A detach broadcast is passed on as onDeviceDisconnected.
                iAccessoryEngineCallBack.onDeviceDisconnected();
            }
        }
    };

    /**
     * 从UDP线程过来的数据，要打上头部
     *
     * @param datagramPacket
     */
    public void getDataFromTransferUdpSocket(DatagramPacket datagramPacket) {
        // Only the datagram's valid bytes (getLength) are wrapped, as link data on the command
        // link; linked_ID is 0 until a 0x81 reply for AOALinked_CMD sets it.
        addDataWithNoHeader(datagramPacket.getData(), datagramPacket.getLength(), linked_ID);
    }


    /**
     * 各链路的ID，由创建链路成功的回复中获取
     */
    public static int linked_ID, link_ID_UPADTE, linked_ID_IMG, linked_ID_HTTP, linked_ID_UpFile;

    /**
     * 升级文件的回调，由于升级是在后台进行的，无法实现IAccessoryEngineCallback 接口，
     * 因此单独拿出来实现
     */
    private UsbUpdateFile_Plus.UpFile_DroneCb upFile_droneCb;

    public void setUpFileDroneCb(UsbUpdateFile_Plus.UpFile_DroneCb upFile_droneCb) {
        this.upFile_droneCb = upFile_droneCb;
    }

    /**
     * 多线程连接IMG链路
     */
    public Thread thread_connIMG;

    /**
     * The heartbeat thread starts only while thread_connIMG is null; the reference stays set after
     * the thread ends, so later calls do nothing until modeSelectOpenImg clears it.
     */
    public void connectImg() {
        if (thread_connIMG == null) {
            thread_connIMG = new Thread(connIMGRun);
            thread_connIMG.start();
        }

    }

    /**
     * 打开IMG按钮（开启图传（心跳包））
     */
    public void openImg() {
        // Queues a 4-byte zero payload, 13 bytes once framed; nothing is sent while linked_ID_IMG
        // is not positive, that is before the IMG creation reply.
        if (linked_ID_IMG > 0) {
            addDataWithNoHeader(new byte[]{0, 0, 0, 0}, 4, linked_ID_IMG);
        }
    }

    /**
     * 模式切换，开启IMG
     */
    public void modeSelectOpenImg() {
        // Clears thread_connIMG so a later connectImg can start a new heartbeat thread, then sends
        // one heartbeat at once.
        if (thread_connIMG != null) {
            thread_connIMG.interrupt();
            thread_connIMG = null;
        }
        if (linked_ID_IMG > 0) {
            addDataWithNoHeader(new byte[]{0, 0, 0, 0}, 4, linked_ID_IMG);
        }
    }

    /**
     * Static flag that ends connIMGRun's loop; connAccessory clears it and stop sets it.
     */
    public static boolean HadGetIMGData = false;
    //连接IMG链路并刷新
    public Runnable connIMGRun = new Runnable() {
        @Override
        public void run() {
            // Sends a heartbeat each second until HadGetIMGData is true; an interrupt during sleep
            // is only logged, so the loop ends only through that flag.
            while (!HadGetIMGData) {
                YhLog.LogE("++++++++++++++++++++++++++");
                if (linked_ID_IMG > 0) {
                    addDataWithNoHeader(new byte[]{0, 0, 0, 0}, 4, linked_ID_IMG);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }
    };


    /**
     * 停止读写线程及图传连接线程
     */
    public void stop() {
        // ConnAble is cleared first so the writer, whose poll wakes at least every 2 seconds,
        // leaves its loop and its finally block closes the streams; HadGetIMGData is set before
        // the interrupt because the heartbeat loop ends only through the flag.
        ConnAble = false;
        if (readThread != null) {

            readThread.interrupt();
        }
        if (writeThread != null) {
            writeThread.interrupt();
        }
        if (thread_connIMG != null) {
            HadGetIMGData = true;
            thread_connIMG.interrupt();

        }
    }

    public void onDestory() {
        stop();
    }

    public void beginAOA() {
        // The close command is queued ahead of the open command, so the accessory always receives
        // close then open.
        stopAoA();
        byte[] aOABegin = new byte[]{-1, 0x53};
        addData(aOABegin);
    }

    public void stopAoA() {
        byte[] aOAClose = new byte[]{-1, 0x54};
        addData(aOAClose);
        // The old HTTP id no longer matches incoming 0x03 frames until a new 0x81 reply sets it.
        linked_ID_HTTP = -1;
    }

    /**
     * Link type codes sent in byte 12 of a create request and returned in byte 5 of the 0x81
     * reply, where readRun uses them to choose which static id to store.
     */
    public final byte AOALinked_CMD = 0x15,
            AOALinked_IMG = 0x0b,
            AOALinked_HTTP = 0x1f,
            AOALinked_UPDATE = 0x29,
            AOALinked_UpLoadFile = 0x33;

    /**
     * @param Linked_Type 创建通道类型   0x15数传  0x0b图传  0x1f HTTP  0x29升级  0x33上传文件
     * @param UDPSocket   需要转发的端口号
     */
    public void createLink(byte Linked_Type, short UDPSocket) {
        RonLog.LogE("创建Link的端口号:" + UDPSocket);

        // 13-byte request: header with length 9 (13 - 4), command 0x01, transport byte 0 for UDP,
        // four address bytes, two port bytes, link type. The reply arrives later as a 0x81 frame
        // handled by readRun.
        byte[] linkData = new byte[13];
        linkData[0] = -1;
        linkData[1] = 0x55;//USB
        byte[] dataLength = ByteUtils.short2byte((short) (linkData.length - 4));
        System.arraycopy(dataLength, 0, linkData, 2, 2);
        linkData[4] = 0x01;//控制连接
        linkData[5] = 0x00;//Link是UDP
        linkData[6] = (byte) 0xc0;
        linkData[7] = (byte) 0xa8;//本机的地址
        linkData[8] = 0x01;
        linkData[9] = 0x40;
        byte[] linkUDPSocket = ByteUtils.short2byte(UDPSocket);//UDP端口号
        System.arraycopy(linkUDPSocket, 0, linkData, 10, 2);
        linkData[12] = Linked_Type;//0x15数传  0x0b图传
        addData(linkData);
    }

    public void createTcpLink(byte Linked_Type, short UDPSocket) {
        // Same 13-byte layout as createLink; only byte 5 differs, set to 1 for TCP.
        byte[] linkData = new byte[13];
        linkData[0] = -1;
        linkData[1] = 0x55;//USB
        byte[] dataLength = ByteUtils.short2byte((short) (linkData.length - 4));
        System.arraycopy(dataLength, 0, linkData, 2, 2);
        linkData[4] = 0x01;//控制连接
        linkData[5] = 0x01;//Link是TCP
        linkData[6] = (byte) 0xc0;
        linkData[7] = (byte) 0xa8;//本机的地址
        linkData[8] = 0x01;
        linkData[9] = 0x40;
        byte[] linkUDPSocket = ByteUtils.short2byte(UDPSocket);//端口号
        System.arraycopy(linkUDPSocket, 0, linkData, 10, 2);
        linkData[12] = Linked_Type;//0x15数传  0x0b图传
        addData(linkData);
    }

    public void test() {
        // Queues a 3-byte zero payload on the IMG link, 12 bytes once framed.
        addDataWithNoHeader(new byte[3], 3, linked_ID_IMG);
    }


    public void addData(byte[] array) {
        // Queues the array unchanged, with no header added; callers build any framing themselves,
        // as createLink and beginAOA do.
        if (!sendQueue.offer(array)) {
            RonLog.LogE("add data to Queue is Err");
        }
    }

    public void addDataWithNoHeader(byte[] bytes, int size, int linkType) {
        // Builds a 9-byte header (marker bytes, length of the rest, type 0x02, 4-byte link id)
        // before the payload. Example: size 4 gives 13 bytes, length field 9, payload from index
        // 9. Only the first size bytes are copied, so size must not exceed bytes.length; the
        // length is cast to short, so size + 5 must fit in 32767.
        byte[] bytes1 = new byte[size + 9];
        bytes1[0] = -1;
        bytes1[1] = 0x55;//USB

        byte[] dataLength = ByteUtils.short2byte((short) (bytes1.length - 4));
        System.arraycopy(dataLength, 0, bytes1, 2, 2);
        bytes1[4] = 0x02;//Link数据
        byte[] linkTypeB = ByteUtils.int2byte(linkType);
        System.arraycopy(linkTypeB, 0, bytes1, 5, 4);
        System.arraycopy(bytes, 0, bytes1, 9, size);
        if (!sendQueue.offer(bytes1)) {
            RonLog2File.getSingle().saveData("add data to Queue is Err");
        }
    }


    public void stopLink(int linkType) {
        // 9-byte close frame: length 5, command 0x04, then the given link id, with no payload.
        byte[] linkData = new byte[9];
        linkData[0] = -1;
        linkData[1] = 0x55;//USB

        byte[] dataLength = ByteUtils.short2byte((short) (linkData.length - 4));
        System.arraycopy(dataLength, 0, linkData, 2, 2);
        linkData[4] = 0x04;//断开链路
        byte[] linkTypeB = ByteUtils.int2byte(linkType);
        System.arraycopy(linkTypeB, 0, linkData, 5, 4);
        if (!sendQueue.offer(linkData)) {
            RonLog2File.getSingle().saveData("add data to Queue is Err");
        }
    }

    /**
     * 关闭Link链路
     */
    public void disconnect() {
        // Same close frame as stopLink, fixed to the IMG link id. Each byte is logged in hex;
        // negative bytes widen to int, so -1 logs as ffffffff.
        byte[] linkData = new byte[9];
        linkData[0] = -1;
        linkData[1] = 0x55;//USB

        byte[] dataLength = ByteUtils.short2byte((short) (linkData.length - 4));
        System.arraycopy(dataLength, 0, linkData, 2, 2);
        linkData[4] = 0x04;//断开数据
        byte[] linkTypeB = ByteUtils.int2byte(linked_ID_IMG);
        System.arraycopy(linkTypeB, 0, linkData, 5, 4);
        YhLog.LogE("http链路的ID号");
        for (int i = 0; i < linkData.length; i++) {
            YhLog.LogE("linkData=" + Integer.toHexString(linkData[i]));
        }
        addData(linkData);
    }

    public void sendTestTcpSocket() {
        String testData = "eeeeeeeeeeeeeeeeeeeeeee";
        // Sends a fixed ASCII test payload on the HTTP link id.
        addDataWithNoHeader(testData.getBytes(), testData.getBytes().length, linked_ID_HTTP);
    }


    /**
     * readThread is started only from writeRun, after the streams exist, so reading never begins
     * before the accessory is open.
     */
    private Thread readThread, writeThread;

    //接收USB数据并按链路分发
    private Runnable readRun = new Runnable() {


        @Override
        public void run() {

            cachePosition = 0;
            try {
                while (ConnAble) {

                    // Only end of stream is checked before bytes 4 to 9 are parsed, so this code
                    // assumes every read holds one whole frame starting at byte 0.
                    readLength = fileInputStream.read(readBuffer);
                    if (readLength < 0) {
                        throw new IOException("USB stream ended");
                    }

                    // Dispatches on the type at byte 4. A 0x81 reply carries the link type at byte
                    // 5 and the id from byte 6; a 0x03 data frame carries the id from byte 5 and
                    // its payload from byte 9.
                    switch (readBuffer[4]) {
                        case (byte) 0x81://创建链路结果
                            RonLog.LogE("id==========" + ByteUtils.byte2Int(readBuffer, 6));
                            // Stores the id under its link type so later 0x03 frames can be
                            // routed; the IMG case also sends the first heartbeat at once. The
                            // callback receives every result, including unknown types.
                            if (readBuffer[5] == AOALinked_CMD) {
                                YhLog.LogE("数传建立成功");
                                linked_ID = ByteUtils.byte2Int(readBuffer, 6);
                            } else if (readBuffer[5] == AOALinked_IMG) {
                                YhLog.LogE("图传建立成功");
                                linked_ID_IMG = ByteUtils.byte2Int(readBuffer, 6);
                                YhLog.LogE(" AccessoryEngine.linked_ID_IMG=" + linked_ID_IMG);
                                openImg();
                            } else if (readBuffer[5] == AOALinked_HTTP) {
                                linked_ID_HTTP = ByteUtils.byte2Int(readBuffer, 6);
                                RonLog2File.getSingle().saveData("HTTP建立成功" + linked_ID_HTTP);
                            } else if (readBuffer[5] == AOALinked_UPDATE) {
                                YhLog.LogE("升级链路创建成功");
                                link_ID_UPADTE = ByteUtils.byte2Int(readBuffer, 6);
                            } else if (readBuffer[5] == AOALinked_UpLoadFile) {
                                linked_ID_UpFile = ByteUtils.byte2Int(readBuffer, 6);
                            }
                            if (iAccessoryEngineCallBack != null) {
                                iAccessoryEngineCallBack.onCreateLinkResult(ByteUtils.byte2Int(readBuffer, 6), readBuffer[5]);
                            }
                            break;
                        case (byte) 0x91://飞机已连接遥控器
                            // Only a status byte of 1 posts the event.
                            if (readBuffer[5] == 1) {
                                EventBus.getDefault().post(new DroneHadConnRCEvent((byte) 1));
                            }
                            break;
                        case 0x03://链路数据
                            int linkId = ByteUtils.byte2Int(readBuffer, 5);
                            // Command and update link payloads are forwarded as everything after
                            // the 9-byte header up to readLength; the length field is not checked
                            // here.
                            if (linkId == linked_ID || linkId == link_ID_UPADTE) {
                                tcpSocket.sendUsbData2UDP(readBuffer, 9, readLength - 9, GlobalVariable.UDPSOCKETPORT);
                            } else if (linkId == linked_ID_IMG) {
                                //减去头和类型，留下Id之后的数据长度
                                short dataLen = (short) (ByteUtils.byte2short(readBuffer, 2) - 5);
                                // dataLen is the length field minus 5, for the type byte and the
                                // 4-byte id. Example: length field 105 gives 100 bytes, accepted
                                // only if the read returned at least 109 bytes; otherwise the
                                // frame is dropped. Bytes beyond dataLen are ignored.
                                if (dataLen < 0 || dataLen > readLength - 9) {
                                    YhLog.LogE("协议头异常");
                                    break;
                                }
                                // Running byte and packet counters for the image channel.
                                GlobalVariableTest.length_GetImgChannel += dataLen;
                                GlobalVariableTest.num_GetImgChannel++;
                                tcpSocket.sendUsbData2UDP(readBuffer, 9, dataLen, GlobalVariable.UDPSocketIMGPort);
                            } else if (linkId == linked_ID_HTTP) {
                                RonLog.LogE("httpLink收到Http返回数据====:" + readLength);
                                // Same bounds check as the IMG path; packageLen - 5 bytes are then
                                // handed to parseHttpData along with the HTTP link id.
                                short packageLen = ByteUtils.byte2short(readBuffer, 2);//包总长
                                if (packageLen - 5 < 0 || packageLen - 5 > readLength - 9) {
                                    YhLog.LogE("协议头异常");
                                    break;
                                }
                                tcpSocket.parseHttpData(readBuffer, 9, packageLen - 5, linked_ID_HTTP);
                            } else if (linkId == linked_ID_UpFile) {
                                RonLog2File.getSingle().saveData("*************linked_ID_UpFile************");
                                // Upload data goes to the separate callback when one is set and is
                                // dropped otherwise.
                                if (upFile_droneCb != null) {
                                    upFile_droneCb.onCallBack(readBuffer, 9, readLength - 9);
                                }
                            }
                            break;
                        default:
                            YhLog.LogE("协议头异常");
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Any read failure, including end of stream, ends the reader and is reported as a
                // disconnect.
                if (iAccessoryEngineCallBack != null) {
                    iAccessoryEngineCallBack.onDeviceDisconnected();
                }
            }

        }
    };

    /**
     * 最近一次从USB读到的长度
     */
    private int readLength = 0;


    //发送数据的封装
    private Runnable writeRun = new Runnable() {

        @Override
        public void run() {
            // Runs on the writer thread, so opening the accessory stays off the caller's thread;
            // on failure OpenAccessoryErr is reported and no reader is started.
            mParcelFileDescriptor = mUsbManager.openAccessory(mAccessory);
            if (mParcelFileDescriptor == null) {
                if (iAccessoryEngineCallBack != null) {
                    iAccessoryEngineCallBack.onConnDeviceErr(IAccessoryEngineCallBack.AccessoryConnType.OpenAccessoryErr);
                }

                return;
            }
            mFileDescriptor = mParcelFileDescriptor.getFileDescriptor();
            fileInputStream = new FileInputStream(mFileDescriptor);
            fileOutputStream = new FileOutputStream(mFileDescriptor);

            if (fileInputStream != null && fileOutputStream != null) {
                // Success is also reported through onConnDeviceErr, with ConnAccessorySuccess.
                if (iAccessoryEngineCallBack != null) {
                    iAccessoryEngineCallBack.onConnDeviceErr(IAccessoryEngineCallBack.AccessoryConnType.ConnAccessorySuccess);
                }

            } else {

                if (iAccessoryEngineCallBack != null) {
                    iAccessoryEngineCallBack.onConnDeviceErr(IAccessoryEngineCallBack.AccessoryConnType.PutStreamIsNull);
                }
                return;
            }

            //创建接收线程
            if (readThread == null || !readThread.isAlive()) {
                // Starts a reader only if none is alive, so reconnects do not run two readers on
                // the same buffer.
                readThread = new Thread(readRun);
                readThread.start();
            }


            byte[] bytes;
            try {

                while (ConnAble) {
                    // Waits at most 2 seconds, so the loop re-checks ConnAble even when nothing is
                    // queued; a timeout returns null and is skipped.
                    bytes = sendQueue.poll(2000, TimeUnit.MILLISECONDS);

                    if (bytes == null) {
                        RonLog.LogI("Data is null");
                        continue;
                    }

                    RonLog.LogI("Send Data 2 USB" + bytes.length);

                    // Each queued array goes out as one write followed by a flush, so frames reach
                    // the accessory whole and in queue order.
                    fileOutputStream.write(bytes);
                    fileOutputStream.flush();

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs however the loop ended, whether ConnAble was cleared, the thread was
                    // interrupted or a write failed, and releases the streams and the descriptor.
                    fileOutputStream.close();
                    fileInputStream.close();
                    mParcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    };


}
