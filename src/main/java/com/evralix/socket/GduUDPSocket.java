/*
 * Runs a UDP link to one remote address. createSocket binds the fixed local port
 * GlobalVariable.UDPSOCKETPORT and starts three threads that loop while writeAndReadAble holds. A
 * reader checks each datagram's length, tail byte and check code, then routes the frame by its
 * command byte to getDroneInfoHelper or frameParseUtil. A writer drains the bounded sendFrame
 * queue, and a checker queues a heartbeat each second and sets GlobalVariable.connStateEnum from
 * the time of the last received frame. Outgoing frames get a rolling serial and an XOR check code
 * in createFrame, answer callbacks wait in cacheCommUtils, state changes reach connCB, and
 * closeConnSocket stops everything.
 */
package com.evralix.socket;

import android.text.TextUtils;

import com.evralix.beans.UICallBack;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.DroneInfoType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.GetDroneInfoHelper;
import com.evralix.socket.listener.OnDroneInfoListener;
import com.evralix.util.ByteUtils;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File_r;
import com.evralix.util.logs.RonLog2File_w;
import com.evralix.util.logs.YhLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class GduUDPSocket extends GduBaseUdp
{

    /**
     * Rolling serial for createFrame(cmd, ...); it starts at 0 and is incremented before use, so
     * the first generated frame carries 1.
     */
    private byte socketSerial;

    /**
     * Receive buffer wrapped by dp and reused for every datagram, so a frame must be fully handled
     * before the next receive; longer datagrams are truncated by the socket to 1024 bytes.
     */
    private byte[] buf = new byte[1024];
    private String webIp;
    private int webPort;
    private int port_Update;

    private InetAddress inetAdd;
    private DatagramSocket socket;
    private DatagramPacket dp;

    private Thread readThread;
    private Thread writeThread;
    private Thread checkConnThread;

    /**
     * sendNUM counts heartbeats queued after the first OSD frame and receiverNum counts OSD
     * frames; both restart at 1 when a connection first succeeds.
     */
    public static int sendNUM, receiverNum;
    /**
     * Set only at the end of a successful createSocket and cleared by closeConnSocket; while
     * false, addSendFrame refuses every frame.
     */
    private boolean serverHadConn;
    /**
     * Loop flag for the reader, writer and checker threads; clearing it lets each loop end after
     * its current blocking call returns.
     */
    private boolean writeAndReadAble;
    /**
     * Time of the last OSD (cmd 25) or cmd 23 frame, in whole seconds since the epoch;
     * createSocket seeds it so the checker's timeouts count from socket creation.
     */
    private int lastReceiverDataTime;
    /**
     * Becomes true on the first OSD frame and is not reset in this class; until then heartbeats
     * are not counted in sendNUM.
     */
    private boolean hadGetData;

    /**
     * Outgoing queue shared by all senders and drained only by writeRun; offer never blocks, so
     * once 100 frames wait, callers fail instead of waiting.
     */
    private BlockingQueue<GduFrame> sendFrame = new LinkedBlockingDeque<>(100);
    private FrameParseUtil frameParseUtil;
    /**
     * 控制 重复发送帧或者发送帧超时
     */
    private CacheCommUtils cacheCommUtils;
    /**
     * 缓存已接收的帧序号,用于解决重发带来的问题
     */
    private HashMap<Byte, Byte> cacheSerialMap;
    /**
     * 解析接收的帧
     */
    private GduFrameUtil frameUtil;
    /**
     * FOR TEST
     */
    private int testNum;

    private GetDroneInfoHelper getDroneInfoHelper;

    private UICallBack connCB;

    /**
     * Set by usbBreak; while true the checker reports a disconnect on its next pass unless the
     * state is already Conn_None.
     */
    private boolean isUsbBreak;

    public void setConnCallBack(UICallBack connCB)
    {
        this.connCB = connCB;
    }

    public GduUDPSocket()
    {
        frameParseUtil = new FrameParseUtil();
        cacheCommUtils = new CacheCommUtils(this);
        cacheSerialMap = new HashMap<>();
        frameUtil = new GduFrameUtil();
        getDroneInfoHelper = new GetDroneInfoHelper();
        initListener();
    }

    /**
     * 初始化监听
     */
    private void initListener()
    {

        // Only DRONE_TYPE results are kept: the value is stored in shared preferences under
        // user_last_plantype, and other info tags are ignored here.
        getDroneInfoHelper.setOnDroneInfoListener(new OnDroneInfoListener()
        {
            @Override
            public void onInfoGot(int whichTag, Object ob)
            {
                if (whichTag == DroneInfoType.DRONE_TYPE.getKey())
                {
                    SPUtils.put(GduApplication.context, "user_last_plantype", ob);
                }
            }
        });
    }

    /**
     * 添加需要循环发送的命令
     *
     * @param cmd
     * @param socketCB
     */
    public void addCycleAck(byte cmd, SocketCallBack socketCB)
    {
        frameParseUtil.addCycleAck(cmd, socketCB);
    }

    /**
     * 移除需要循环发送的命令
     *
     * @param cmd
     */
    public void removeCycleAck(byte cmd)
    {
        frameParseUtil.removeCycleAck(cmd);
    }

    /**
     * 新的添加消息发送方式
     *
     * @param frame
     * @param socketCB
     * @return
     */
    public boolean addSendFrame(GduFrame frame, SocketCallBack socketCB)
    {
        // Before createSocket finishes, or after closeConnSocket, frames are refused and the
        // callback gets state -4 with a null frame.
        if (!serverHadConn)
        {
            if (socketCB != null)
            {
                socketCB.callBack((byte) -4, null);
            }
            return false;
        }
        if (socketCB != null)
        {
            // The callback is cached before the frame is queued, so an answer that comes at once
            // finds it; a full queue takes the entry out again and reports -2.
            cacheCommUtils.putCache(frame.frame_Serial, frame.frame_CMD, (byte) 0, socketCB, frame);
        }
        if (sendFrame.offer(frame))
        {
            return true;
        } else
        {
            if (socketCB != null)
            {
                cacheCommUtils.getCache(frame.frame_Serial);
                socketCB.callBack((byte) -2, null);
            }
            return false;
        }
    }

    /**
     * 将retry的消息放入缓存，不设置超时
     *
     * @param frame
     */
    @Override
    public void addRetryMsg(GduFrame frame)
    {
        // No cache entry and no callback, so a retry dropped by a full queue is lost silently.
        sendFrame.offer(frame);
    }

    /**
     * Changes the target address and ports without touching the socket or threads; writeRun reads
     * inetAdd and the ports for each packet, so later sends use the new values. On an unresolvable
     * host it returns false with the ip and ports already updated but inetAdd unchanged.
     */
    public boolean setIpAndPort(String ip, int port, int port_Update)
    {
        try
        {
            this.port_Update = port_Update;
            webIp = ip;
            webPort = port;
            inetAdd = InetAddress.getByName(webIp);
            return true;
        } catch (UnknownHostException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false, starting no threads, when a previous read thread is still alive, when ip is
     * empty, or when resolving the host or binding the local port fails.
     */
    public boolean createSocket(String ip, int port, int port_Update) throws IOException
    {
        if (readThread != null && readThread.isAlive())
        {
            return false;
        }

        webIp = ip;
        webPort = port;
        this.port_Update = port_Update;
        // Cleared first so addSendFrame rejects frames until the threads below are running.
        serverHadConn = false;
        if (TextUtils.isEmpty(ip))
        {
            return false;
        }

        // An earlier socket that is still open is closed here so the fixed local port can be
        // bound again.
        if (socket != null && !socket.isClosed())
        {
            socket.close();
        }
        dp = new DatagramPacket(buf, buf.length);

        try
        {
            inetAdd = InetAddress.getByName(ip);
            // Binds the fixed local port; a bind failure, such as the port still being held, lands
            // in the catch and returns false.
            socket = new DatagramSocket(GlobalVariable.UDPSOCKETPORT);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // Must be true before the threads start, otherwise each loop would exit at once.
        writeAndReadAble = true;

        cacheCommUtils.startWork();

        readThread = new Thread(readRun);
        readThread.start();

        writeThread = new Thread(writeRun);
        writeThread.start();

        // Seeded with the current time so the checker measures silence from now rather than from
        // the previous value.
        lastReceiverDataTime = (int) (System.currentTimeMillis() / 1000);
        checkConnThread = new Thread(checkConnRun);
        checkConnThread.start();

        serverHadConn = true;
        return true;
    }

    /**
     * 上层关闭了usb线
     *
     * @param ib
     */
    public void usbBreak(boolean ib)
    {
        // Only sets the flag; the disconnect itself is reported by checkConnRun on its next
        // one-second pass.
        isUsbBreak = ib;
    }

    /**
     * 用于接收数据的socket
     */
    private Runnable readRun = new Runnable()
    {
        @Override
        public void run()
        {
            RonLog2File_r.getSingle().saveData("GduUdpSocket Read Thread is begin");
            try
            {
                // receive blocks; when closeConnSocket closes the socket, receive throws and the
                // loop ends through the IOException handler.
                while (writeAndReadAble)
                {
                    socket.receive(dp);
                    int dpLength = dp.getLength();
                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB && dp.getAddress().getHostName().equals("192.168.1.1"))
                    {
                        RonLog2File_r.getSingle().saveData("read data is 192.168.1.1");
                        continue;
                    }
                    if (dpLength == 0)
                    {
                        RonLog2File_r.getSingle().saveData("read data is length of data is Zero");
                        continue;
                    }

                    // Frame length is the value from checkFrameHead plus 4; the datagram's own
                    // length is not used for this check.
                    int len = frameUtil.checkFrameHead(dp.getData(), 0) + 4;
                    RonLog2File_r.getSingle().saveData2(dp.getData(), 0, len);

                    // Lengths outside 3..102 are dropped, which also keeps the tail index len - 1
                    // inside the 1024-byte buffer.
                    if (len > 102 || len < 3)
                    {
                        RonLog.LogE("get Data length Err:" + len);
                        continue;
                    }

                    // 帧尾应为 0xF0
                    if (dp.getData()[len - 1] != (byte) 0xF0)
                    {
                        RonLog.LogE("帧尾匹配失败" + dp.getData()[3]);
                        continue;
                    }

                    // dp wraps buf from index 0, so dp.getOffset() is 0 and agrees with the offset
                    // used for the head and tail checks above.
                    if (frameUtil.checkCode(dp.getData(), dp.getOffset(), len))
                    {
                        // A parse exception is logged and swallowed so one bad frame does not stop
                        // the read thread.
                        try
                        {
                            parseFrame(dp.getData(), dp.getOffset(), len);
                        } catch (Exception ex)
                        {
                            RonLog2File_r.getSingle().saveData("解析数据的时候发生错误:");
                        }
                    } else
                    {
                        YhLog.LogE("验证码校验失败" + Integer.toHexString(dp.getData()[3]));
                    }
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                RonLog2File_r.getSingle().saveData(e.getMessage());
            }
            RonLog.LogE("GduUdpSocket Read Thread is Over");
            RonLog2File_r.getSingle().saveData("GduUdpSocket Read Thread is Over");
        }
    };

    /**
     * Decodes the frame and dispatches on frame_CMD: status commands go to getDroneInfoHelper, 105
     * and every unlisted command go to frameParseUtil together with cacheCommUtils, -128 is
     * ignored, and 23 marks a second device. Only the default branch drops repeated frames.
     */
    private void parseFrame(byte[] b, int offset, int length)
    {
        GduFrame frame = GduFrameUtil.byteArray2GduFrame(b, offset, length);
        switch (frame.frame_CMD)
        {
            // OSD
            case 25:
                // An OSD frame proves the link is alive: it refreshes the clock read by
                // checkConnRun and clears the delay flag that checker sets.
                hadGetData = true;
                receiverNum++;
                lastReceiverDataTime = (int) (System.currentTimeMillis() / 1000);
                GlobalVariable.wifiDelay = false;
                getDroneInfoHelper.getDroneInfoC(frame);
                // Only on the first OSD frame after any other state: counters restart at 1 and
                // connCB gets code 1 with Conn_Sucess.
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess)
                {
                    sendNUM = 1;
                    receiverNum = 1;
                    GlobalVariable.connStateEnum = ConnStateEnum.Conn_Sucess;
                    if (connCB != null)
                    {
                        connCB.cb(1, GlobalVariable.connStateEnum);
                    }
                }

                break;
            // 到航点下载
            case 70:
                getDroneInfoHelper.getDroneRoundWifiInfo(frame);
                break;
            // 航点任务
            case 111:
                getDroneInfoHelper.getRoundWifiInfo(frame);
                break;
            // rc2pad数据
            case -68:
                GlobalVariable.frame_contentBC = frame.frame_content;
                getDroneInfoHelper.getDroneInfoBC(frame);
                break;
            case -67:
                GlobalVariable.frame_contentBD = frame.frame_content;
                getDroneInfoHelper.getDroneInfo_BD(frame);
                break;
            case -69:
                getDroneInfoHelper.getDroneInfo_B(frame);
                break;
            case -70:
                getDroneInfoHelper.getDroneInfo_A(frame);
                break;
            case -116:
                getDroneInfoHelper.getDroneInfoD(frame);
                break;

            case -111:
                getDroneInfoHelper.getWifiQuality(frame);
                break;
            case -127:
                getDroneInfoHelper.getHolderInfo(frame);
                break;
            case -128:
                break;
            // 获取RC信息
            case 80:
                getDroneInfoHelper.getRCInfo(frame);
                break;
            case 105:
                frameParseUtil.parse(frame, cacheCommUtils);
                break;
            case 23:
                lastReceiverDataTime = (int) (System.currentTimeMillis() / 1000);
                // Here cmd 23 only refreshes the timeout, in MGP03_RC_USB mode or when
                // Conn_MoreOne is already set, so the user is told just once.
                if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB || GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne)
                {
                    break;
                }
                GlobalVariable.connStateEnum = ConnStateEnum.Conn_MoreOne;
                GlobalVariable.planeHadLock = true;
                GlobalVariable.ppsspsIndex = -1;
                if (connCB != null)
                { // 提醒用户多个设备连接同一个手机
                    connCB.cb(1, GlobalVariable.connStateEnum);
                }
                break;
            default:
                // cacheSerialMap keeps the last serial per command: if cmd 0x30 serial 5 arrives
                // twice, the second copy is dropped, while serial 6 passes and replaces it. Serial
                // -1 skips the filter and is always parsed.
                if (frame.frame_Serial != -1)
                {
                    Byte s = cacheSerialMap.get(frame.frame_CMD);
                    if (s != null && s == frame.frame_Serial)
                    {
                        return;
                    }
                    cacheSerialMap.put(frame.frame_CMD, frame.frame_Serial);

                }
                frameParseUtil.parse(frame, cacheCommUtils);
                break;
        }

    }

    /**
     * 不停的检查连接状态
     */
    private Runnable checkConnRun = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                while (writeAndReadAble)
                {
                    // Both values are whole seconds, so waitTime is the number of seconds since
                    // the last OSD or cmd 23 frame.
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    int waitTime = currentTime - lastReceiverDataTime;

                    if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_None)
                    {
                        // && binds tighter than ||, so isUsbBreak alone forces the disconnect;
                        // otherwise it takes more than 108 seconds of silence, with
                        // lastReceiverDataTime > 1000 holding only once it has been seeded with a
                        // real time.
                        if (lastReceiverDataTime > 1000 && waitTime > 108 || isUsbBreak)
                        {
                            GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;// 连接状态为空
                            if (getDroneInfoHelper != null)
                            {
                                getDroneInfoHelper.hearHadBreak();// 心跳断开
                            }
                            GlobalVariable.ppsspsIndex = -1;
                            GlobalVariable.planeHadLock = true;// 飞机锁

                            // 存储飞机的GPS最后的位置
                            if (GlobalVariable.GPS_Lat_valid != -1 && GlobalVariable.GPS_Lon_valid != -1
                                    && GduApplication.context != null)
                            {
                                // Saved as "lat;lon" text, with the save time in milliseconds;
                                // skipped when either coordinate is -1 or there is no context.
                                SPUtils.put(GduApplication.context, "LAST_DRONE_POSITION",
                                        (GlobalVariable.GPS_Lat_valid + ";" + GlobalVariable.GPS_Lon_valid));
                                SPUtils.put(GduApplication.context, "LAST_DRONE_TIME",
                                        System.currentTimeMillis());
                            }

                            if (connCB != null)
                            {
                                // 连接失败
                                connCB.cb(1, GlobalVariable.connStateEnum);
                            }
                            YhLog.LogE("检查连接状态:连接失败了");

                            /*
                             * usb 在断开的时候，会先触发usbBreak,将usbBreak置为true, 然后不停的心跳，waitTime会到底,
                             */
                        }
                        // Runs after the disconnect check, so it is skipped once the state has
                        // just become Conn_None; while still connected, more than 2 seconds of
                        // silence raises wifiDelay and sends code 2 on every pass until an OSD
                        // frame arrives.
                        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && lastReceiverDataTime > 1000
                                && waitTime > 2)
                        {
                            GlobalVariable.wifiDelay = true;
                            if (connCB != null)
                                connCB.cb(2, GlobalVariable.connStateEnum);//连接状态不佳
                            RonLog.LogE("wifi延迟过大====================");
                        }
                    }

                    // Heartbeat payload of 21 bytes: phone latitude in bytes 0..3, longitude in
                    // 4..7, byte 8 set to 1 and the rest zero; it is sent as cmd 25 to TO_LINK
                    // whether or not the link is up.
                    byte[] bs = new byte[9 + 8 + 4];
                    byte[] bs1 = ByteUtils.int2byte(GlobalVariable.LatPhone);
                    System.arraycopy(bs1, 0, bs, 0, 4);
                    byte[] bs2 = ByteUtils.int2byte(GlobalVariable.LonPhone);
                    System.arraycopy(bs2, 0, bs, 4, 4);
                    bs[8] = 0x01;
                    GduFrame frame = createFrame((byte) 25, GduCommunication.TO_LINK,
                            bs);
                    // Queued without a callback; if the queue is full the heartbeat is dropped and
                    // the whole queue is cleared, including frames that have pending callbacks.
                    boolean isSuccess = sendFrame.offer(frame);
                    if (hadGetData)
                    {
                        sendNUM++;
                    }
                    if (!isSuccess)
                        sendFrame.clear();

                    Thread.sleep(1000);
                }
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * 发送队列中的帧
     */
    private Runnable writeRun = new Runnable()
    {

        @Override
        public void run()
        {
            try
            {
                while (writeAndReadAble)
                {
                    // The one-second poll timeout lets the loop see writeAndReadAble go false even
                    // when nothing is queued.
                    GduFrame frameTemp = sendFrame.poll(1, TimeUnit.SECONDS);
                    if (frameTemp == null)
                    {
                        continue;
                    }
                    // Without a USB remote (RC_usb_hadConn != 1) and without a network connection,
                    // the frame is dropped, not put back.
                    if (GlobalVariable.RC_usb_hadConn != 1 && !NetWorkUtils
                            .isNetworkConnected(GduApplication
                                    .getSingleApp()))
                    {
                        continue;
                    }
                    byte[] sendByte = GduFrameUtil.gduFrame2ByteArray(frameTemp);
                    if (UavStaticVar.isOpenTextEnvironment)
                    {
                        RonLog2File_w.getSingle().saveData2(sendByte);
                    }

                    DatagramPacket sendPacket;
                    // isUpdate frames go to port_Update and all others to webPort, both on
                    // inetAdd.
                    if (frameTemp.isUpdate)
                    {
                        sendPacket = new DatagramPacket(sendByte, 0, sendByte.length, inetAdd, port_Update);
                    } else
                    {
                        sendPacket = new DatagramPacket(sendByte, 0, sendByte.length, inetAdd, webPort);
                    }
                    try
                    {
                        // A send failure is only logged; the frame is lost and the loop goes on.
                        socket.send(sendPacket);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Closing the socket unblocks the reader, the cleared flag ends all three loops, and the
     * interrupts wake the writer's poll and the checker's sleep. Queued frames are discarded and
     * cacheCommUtils is told to finish; createSocket can run again once the read thread has ended.
     */
    public void closeConnSocket()
    {
        RonLog.LogE("closeConnSocket");
        RonLog2File_r.getSingle().saveData("主动断开连接");
        if (socket != null)
        {
            if (!socket.isClosed())
            {
                socket.close();
            }
            socket.disconnect();
        }
        writeAndReadAble = false;
        serverHadConn = false;
        sendFrame.clear();
        if (readThread != null && readThread.isAlive())
            readThread.interrupt();
        if (writeThread != null && writeThread.isAlive())
            writeThread.interrupt();
        if (checkConnThread != null && checkConnThread.isAlive())
            checkConnThread.interrupt();

        if (cacheCommUtils != null)
        {
            cacheCommUtils.finishCache();
        }
    }

    /**
     * Serial runs 1..127, then the byte wraps to -128, which is below -5 and is reset to 0, so
     * generated serials are never negative.
     */
    public GduFrame createFrame(byte cmd, byte target, byte... content)
    {
        socketSerial++;
        if (socketSerial < -5)
        {
            socketSerial = 0;
        }
        return createFrame(socketSerial, cmd, target, content);
    }

    /**
     * 创建帧并计算校验码
     */
    public GduFrame createFrame(byte serial, byte cmd, byte target, byte... content)
    {
        // target is offset by 112 (target 2 becomes 114), and getFrameLenght runs before
        // serialization; frame_CheckCode is the XOR of the serialized frame without its first byte
        // and last two.
        GduFrame frame = new GduFrame();
        frame.frame_CMD = cmd;
        frame.frame_content = content;
        frame.frame_To = (byte) (target + 112);
        frame.frame_Serial = serial;
        frame.getFrameLenght();
        frame.frame_CheckCode = XOR.xorCmd(GduFrameUtil.gduFrame2ByteArray(frame));
        return frame;
    }

    /**
     * 发送消息
     */
    public void sendMsg(SocketCallBack socketCallBack, byte cmd, byte target, byte... content)
    {
        // isUpdate is forced false, so the frame goes to webPort; addSendFrame's result is
        // discarded, so failures show only through socketCallBack.
        GduFrame frameTemp = createFrame(cmd, target, content);
        frameTemp.isUpdate = false;
        addSendFrame(frameTemp, socketCallBack);
    }

    /**
     * Same as the other sendMsg, but the caller can route the frame to port_Update.
     */
    public void sendMsg(boolean isUpDate, SocketCallBack socketCallBack, byte cmd, byte target, byte... content)
    {
        RonLog.LogE("开始获取版本号===================");
        GduFrame frameTemp = createFrame(cmd, target, content);
        frameTemp.isUpdate = isUpDate;
        addSendFrame(frameTemp, socketCallBack);
    }

}
