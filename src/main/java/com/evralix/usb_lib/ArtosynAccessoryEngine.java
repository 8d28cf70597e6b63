/*
 * Carries traffic between an Android USB accessory and the rest of the app, using a send queue
 * going out and local UDP sockets and callbacks coming in. connectAccessory picks the first
 * attached accessory and requests permission by broadcast if needed. It then starts the writer
 * thread, which opens the accessory, sets the static UsbStatus to USB_CONNECTED and launches the
 * reader, framing and analysis threads. The reader fills a 4 MB ring FIFO, and the framing thread
 * parses it into ctrl frames (ff 5a header, summed payload) and stream frames (4-byte header).
 * Stream payloads go to localhost UDP port 7078; ctrl frames with ids 0x85/0x87 feed analyze,
 * which forwards 0x55-framed records to port 3000. The worker loops run only while UsbStatus is
 * USB_CONNECTED, and closeAccessory ends them by resetting it.
 */
package com.evralix.usb_lib;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.DroneHadConnRCEvent;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IGetSkyState;
import com.evralix.util.logs.RonLog2File;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@Deprecated
public class ArtosynAccessoryEngine {

	private static final String TAG = "ArtosynAccessoryEngine";
	/**
	 * The same string is used for the receiver's IntentFilter and for the PendingIntent, so the
	 * permission result only arrives if the two match.
	 */
	private static final String ACTION_USB_PERMISSION = "com.evralix.device.USB_PERMISSION";
	public static final String ACTION_Service ="com.evralix.usb_lib.ArAccessoryService";
	/**
	 * Static, so every instance shares it; the reader, framing, analysis and writer loops test it
	 * on each pass, and setting USB_DISCONNECT makes them exit.
	 */
	public static int UsbStatus = ArtosynAccessoryEngine.USB_DISCONNECT;
	public static final byte USB_CONNECTED = 0;
	public static final byte USB_DISCONNECT = 1;
	private ParcelFileDescriptor mParcelFileDescriptor;
	private FileOutputStream out = null;

	/**
	 * Set while a permission request is pending, so that repeated connectAccessory calls do not
	 * register mPermissionReceiver twice; mPermissionReceiver clears it.
	 */
	private boolean requestPermissioning = false;
    public UsbAccessory mAccessory = null;

	private FileDescriptor mFileDescriptor;
	private UsbManager mUsbManager;
	private FileInputStream mInputStream = null;
	private FileOutputStream mOutputStream = null;
	/**
	 * Bounded at 256 entries in the constructor; LinkedBlockingQueue.offer returns false on a full
	 * queue, so the offers below drop a frame when the writer falls behind.
	 */
	private BlockingQueue<byte[]> sendQueue;
	/**
	 * Taken by the timer tasks and sendData2USB around their offers, so that sendData2USB's
	 * padding, offer and size check run as one step.
	 */
	private static Object lockDataObject =new Object();
	/**
	 * Guards FiFoRead and FiFoWrite, because the reader thread writes streamBuffer while the
	 * framing thread reads it.
	 */
	private static Object lockObjectBuffer = new Object();

	private Thread readUsbThread, writeUsbThread, analyseRxDataThread;

	// 以下是公共通道
	private static final int ARLINK_USR_DATA_MAX_LEN = 16*1024; // 最大16K

	// 发送协议的一些相关信息
	private static final int ARLINK_CTRL_DATA = 0;
	private static final int ARLINK_STREAM_DATA = 1;

	/**
	 * A ctrl header is ff 5a, a 2-byte id, two one-byte fields, then a 2-byte length, so 8 bytes
	 * have been buffered when the length is complete.
	 */
	private static final int ARLINK_CTRL_LEN_POS = 8;
	/**
	 * The ctrl checksum sits at bytes 8-9, so the header is 10 bytes and the payload starts at
	 * offset 10, both when sending and when receiving.
	 */
	private static final int ARLINK_CTRL_CHECKSUM_POS = 10;

	/**
	 * Stream headers carry their little-endian length at bytes 12-13 and a header checksum at
	 * bytes 14-15, giving a 16-byte header.
	 */
	private static final int ARLINK_STREAM_LEN_POS = 14;
	private static final int ARLINK_STREAM_CHECKSUM_POS = 16;

	/**
	 * Prefix of every outgoing frame from arlinkMakeUpProtocol, and the 2-byte header the receive
	 * parser matches for ctrl frames.
	 */
	private byte[] headerCtrlData = new byte[]{(byte)0xff, 0x5a};
	private byte[] headerStream = new byte[]{(byte)0xff, (byte)0xA5, 0x5A, (byte)0xFF};

	// 公共通道接收用的
	private static final int ArlinkRxProtocolHEADER = 0;
	private static final int ArlinkRxProtocolDataLen = 1;
	private static final int ArlinkRxProtocolCheckSum = 2;
	private static final int ArlinkRxProtocolDataBuffer = 3;

	/**
	 * Holds the ctrl/stream parser state between calls, so a frame split across two 2048-byte
	 * chunks is still reassembled.
	 */
	ArlinkRxFiFo arlinkRxFiFo = new ArlinkRxFiFo();
	/**
	 * Parser state for analyze, kept between dataTransQueue items so a 0x55 record may span
	 * several items.
	 */
	RxDataFiFo rxDataFiFo = new RxDataFiFo();
	/**
	 * Filled by the reader thread and drained in 2048-byte chunks by the thread started in
	 * searchBufferData.
	 */
	private FiFoBuffer streamBuffer = new FiFoBuffer();

	public static final int ARLINK_FREQ_BAND_2_4_G = 0;
	public static final int ARLINK_FREQ_BAND_5_8_G = 1;

	/**
	 * Read buffer reused for every read; FiFoWrite copies the bytes out before the next read
	 * overwrites them.
	 */
	byte[] AccessoryReceiveBytes = new byte[40*512];

	/**
	 * Opened on a background thread in the constructor, so both are null until that thread has
	 * run; the first carries stream payloads to port 7078, the second analyze records to port
	 * 3000.
	 */
	private DatagramChannel mDatagramChannel,mDatagramChannel_data;

	/**
	 * isSending blocks a second sendFile run until the file has been read to its end; PACK_LEN is
	 * the chunk size read from testPath.
	 */
	private boolean isSending = false;
	private int PACK_LEN = 288;
	private String testPath = Environment.getExternalStorageDirectory() + "/gdu/test.mp4";

	private ArAccessoryUpgradeHelper arAccessoryUpgradeHelper;
	private ArtosynRCProxy artosynRCProxy;

	/**
	 * Created on each USB_CONNECTED message and destroyed in closeAccessory.
	 */
	private HostLocalProxy localProxy;

	/**
	 * Receives the result of message 0x19 decoded in dealRevData.
	 */
	private IGetSkyState skyStateListener;

	public void setOnSkyStateListener(IGetSkyState l){
		this.skyStateListener = l;
	}

	/**
	 * Reader loop: blocks in read until the accessory delivers bytes and appends them to
	 * streamBuffer; when the stream is missing or invalid it sleeps 100 ms instead.
	 */
	private Runnable readUsbRunnable = new Runnable() {

		@Override
		public void run() {
			while (UsbStatus == USB_CONNECTED) {
				int bytesRead = 0;
				try {
					if (mInputStream != null && mInputStream.getFD().valid()) {
						bytesRead = mInputStream.read(AccessoryReceiveBytes);
					}
					else{
						Thread.sleep(100);
					}

					// A read of -1 at end of stream or 0 is skipped here; FiFoWrite may accept
					// fewer bytes than read when the FIFO is nearly full, and the rest are lost.
					if (bytesRead > 0) {
						streamBuffer.FiFoWrite(AccessoryReceiveBytes, bytesRead);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Takes the payloads that dealRevData queued for ids 0x85/0x87 and splits them into records;
	 * the 2-second poll timeout lets the loop see a disconnect within 2 s.
	 */
	private Runnable analyseRxDataRunnable = new Runnable() {

		@Override
		public void run() {
			while (UsbStatus == USB_CONNECTED) {
				try {
					byte[] buffer = dataTransQueue.poll(2000, TimeUnit.MILLISECONDS);
					if (buffer != null) {
						analyze(buffer, buffer.length);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Context mContext;
	/**
	 * Writer thread and owner of the connection: it opens the accessory, creates both streams,
	 * starts the other threads, then drains sendQueue until disconnect.
	 */
	private Runnable writeUsbRunnable = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {

			mParcelFileDescriptor = mUsbManager.openAccessory(mAccessory);
			if (mParcelFileDescriptor == null)
				return;
			mFileDescriptor = mParcelFileDescriptor.getFileDescriptor();
			if (mFileDescriptor == null)
				return;
			mInputStream = new FileInputStream(mFileDescriptor);
			mOutputStream = new FileOutputStream(mFileDescriptor);
			// Must be set before searchBufferData and the reader and analysis threads start, since
			// their loops exit at once while UsbStatus is USB_DISCONNECT.
			UsbStatus = USB_CONNECTED;

			searchBufferData();

			// Handled in MyHandler on the thread whose Looper created the handler; it switches the
			// app's connection type and creates localProxy.
			mHandler.obtainMessage(MyHandler.USB_CONNECTED).sendToTarget();

			// A thread is started only when none is alive, so a reconnect while an old reader is
			// still running does not add a second reader.
			if (readUsbThread == null || (!readUsbThread.isAlive())) {
				readUsbThread = new Thread(readUsbRunnable);
				readUsbThread.start();
			}
			if (analyseRxDataThread == null || (!analyseRxDataThread.isAlive())) {
				analyseRxDataThread = new Thread(analyseRxDataRunnable);
				analyseRxDataThread.start();
			}

			byte[] writeBufferBytes = null;
			try {
				while (UsbStatus == USB_CONNECTED) {
					// The 2-second timeout wakes the loop so it can recheck UsbStatus even when
					// nothing is queued.
					writeBufferBytes =sendQueue.poll(2000,TimeUnit.MILLISECONDS);

					if (writeBufferBytes == null) {
						continue;
					}
					try {
						if (mOutputStream != null) {
							// Each queued array is written as one block and flushed; a failed
							// write is logged and the loop moves on to the next frame.
							mOutputStream.write(writeBufferBytes);
							mOutputStream.flush();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch(InterruptedException e1){
				e1.printStackTrace();
			}catch(Exception e2){
				e2.printStackTrace();
			}finally {
				// Runs whether the loop ended because UsbStatus changed or because an exception
				// escaped, so resources are released on both paths.
				closeAccessory();
			}
		}
	};

	Timer cmdTimer = null;
	Timer statusTimer = null;

    /**
     * Returns early when an accessory is set, USB is connected and the app reports Conn_Sucess.
     * Otherwise it takes only the first accessory in the list. With permission it starts the two
     * query timers and the writer thread. Without permission it registers mPermissionReceiver and
     * asks UsbManager, and a grant leads back here through the CONN_EN message.
     */
    public void connectAccessory() {
		if(mAccessory != null && UsbStatus == USB_CONNECTED && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess){
			return;
		}

		if (mUsbManager.getAccessoryList() != null && mUsbManager.getAccessoryList().length > 0) {
			mAccessory = mUsbManager.getAccessoryList()[0];
			if (mAccessory != null) {
				if (mUsbManager.hasPermission(mAccessory)) {// 判断有没有访问权限

					// A live writer thread means a connection is already being served, so neither
					// the timers nor a second writer are started.
					if (writeUsbThread == null || (!writeUsbThread.isAlive())) {
						if(cmdTimer == null) {
							startLoopQueryUserData();
						}
						if(statusTimer == null){
							startLoopQueryStatus();
						}
						writeUsbThread = new Thread(writeUsbRunnable);
						writeUsbThread.start();
					}
				} else {
					// While a request is pending, further calls return here, so the receiver is
					// registered only once per request.
					if (requestPermissioning == true) {
						return;
					}
					requestPermissioning = true;
					mContext.registerReceiver(mPermissionReceiver,new IntentFilter(ACTION_USB_PERMISSION));//注册usb请求权限的广播
					PendingIntent piIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
					mUsbManager.requestPermission(mAccessory,piIntent);//usb端获取权限
				}
			}
		}
	}

	/**
	 * Unregisters itself on the first result, so each permission request registers it exactly
	 * once; on a grant it posts CONN_EN, and requestPermissioning is cleared either way.
	 */
	private final BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			mContext.unregisterReceiver(mPermissionReceiver);
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,false)) {
				mHandler.obtainMessage(MyHandler.CONN_EN).sendToTarget();
			}
			requestPermissioning = false;
		}
	};

	/**
	 * Framing thread: it reads only when more than 2049 bytes are buffered, and then always
	 * exactly 2048. With 3000 bytes buffered it parses 2048 and the remaining 952 wait until more
	 * data arrives; it sleeps 1 ms per pass.
	 */
	private void searchBufferData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] tempBuffer = new byte[2048];

					while (UsbStatus == USB_CONNECTED) {
						if (streamBuffer.getActualSize() > 2049) {
							streamBuffer.FiFoRead(tempBuffer, 2048);
							ArlinkRxPacketDataAnalyze(tempBuffer, 2048);
						}
						Thread.sleep(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Record format checked here: byte 0x55, a length byte L between 1 and 127, L+4 bytes in
	 * total, and 0xf0 as the last byte. For L = 6 the record is 10 bytes and byte 9 must be 0xf0.
	 * A complete record is copied and sent to localhost UDP port 3000.
	 */
	private void analyze(byte[] buf, int len) {
		RxDataFiFoHeader headerIns = rxDataFiFo.headerIns;
		int index = 0;

		byte[] newBuf = null;
		while (len > 0) {
			byte curByte = buf[index++];
			len--;

			if (headerIns.findHeader == 1) {
				if (headerIns.dataBufferIndex == 1) {
					// A length byte of 0 or at least 0x80 (negative as a Java byte) is rejected;
					// index and len step back so the same byte is scanned again as a possible 0x55
					// header.
					if (curByte <= 0) { // get a data length error
						headerIns.findHeader = 0;
						index--;
						len++;
						continue;
					}
					// The largest dataLen is 127 + 4 = 131, which fits in the 1024-byte
					// rxDataFiFo.data.
					headerIns.dataLen = (int) (curByte) + 4;
				}

				rxDataFiFo.data[headerIns.dataBufferIndex++] = curByte;

				if (headerIns.dataBufferIndex == headerIns.dataLen) {
					if (rxDataFiFo.data[headerIns.dataBufferIndex - 1] == (byte)0xf0) {
						byte[] tbuf = new byte[headerIns.dataLen];
						System.arraycopy(rxDataFiFo.data, 0, tbuf, 0, headerIns.dataLen);

						try {
							mDatagramChannel_data.send(ByteBuffer.wrap(tbuf, 0, tbuf.length), new InetSocketAddress(InetAddress.getLocalHost(), 3000));
						} catch (IOException e) {
							e.printStackTrace();
						}
						headerIns.dataBufferIndex = 0;
						headerIns.findHeader = 0;
					} else {
						// 结尾不对，从包头之后的字节重新查找
						int sl = headerIns.dataLen + len - 1;
						// Bad trailer: a new buffer holds the collected record without its leading
						// 0x55, followed by the unread input, so the search resumes one byte after
						// the false header. With dataLen 10 and 5 unread bytes, sl is 14: 9 stored
						// bytes, then the 5 new ones.
						newBuf = new byte[sl];
						System.arraycopy(rxDataFiFo.data, 1, newBuf, 0, headerIns.dataLen - 1);
						System.arraycopy(buf, index, newBuf, headerIns.dataLen - 1, len);
						buf = newBuf;
						len = sl;
						headerIns.dataBufferIndex = 0;
						headerIns.findHeader = 0;
						index = 0;
					}
				}
			} else {
				rxDataFindHeader(curByte);
			}
		}
	}

	/**
	 * Only 0x55 starts a record; any other byte outside a record is dropped.
	 */
	private void rxDataFindHeader(byte curByte) {
		if (curByte == 0x55) {
			rxDataFiFo.data[0] = 0x55;
			rxDataFiFo.headerIns.dataBufferIndex = 1;
			rxDataFiFo.headerIns.findHeader = 1;
		}
	}

	/*
	 * 公共接收协议解进解包
	 * */
	private void ArlinkRxPacketDataAnalyze(byte[] buf, int len) {
		// While no header is matched, each byte goes to arlinkProtocolFindHeader; once it sets
		// findHeader, the next dataLen bytes are collected in arlinkRxFiFo.data. A ctrl payload is
		// then summed and checked against the header checksum; a stream payload is forwarded over
		// UDP. State lives in arlinkRxFiFo, so a frame may span calls.
		ArlinkRxFiFoHeader headerIns = arlinkRxFiFo.headerIns;
		int index = 0;
		while (len > 0) {
			byte curByte = buf[index++];
			len--;
			if (headerIns.findHeader == 1) { // 找到包头时
				// The byte that triggers this check is consumed without being stored, along with
				// the rejected frame.
				if (headerIns.dataLen > ARLINK_USR_DATA_MAX_LEN
						|| headerIns.dataLen == 0) { // 长度问题，重置
					headerIns.dataBufferIndex = 0;
					headerIns.revingData = 0;
					headerIns.findHeader = 0;					
				} else {
					arlinkRxFiFo.data[headerIns.dataBufferIndex++] = curByte;
					if (headerIns.dataBufferIndex == headerIns.dataLen) {
						// 对接收的字节数进行累加和的计算，并与接收到的check值进行比较
						if (headerIns.ArlinkPacketType == ARLINK_CTRL_DATA) {// 当通道为Ctrl通道时
							// 16-bit wrap-around byte sum: payload bytes 0xFF and 0x02 give
							// 0x0101, compared with the little-endian checksum taken from header
							// bytes 8-9.
							int checkSumNum = 0;
							for (int i = 0; i < headerIns.dataLen; i++) {
								checkSumNum = (checkSumNum + (arlinkRxFiFo.data[i] & 0x000000FF)) & 0x0000FFFF;
							}
							if (checkSumNum == headerIns.checkSum) {// 数据校验匹配
								// 组包后传给AP12数据(协议头+数据)
								byte[] sendArraybyte = new byte[ARLINK_CTRL_CHECKSUM_POS + headerIns.dataLen];
								System.arraycopy(arlinkRxFiFo.headerIns.headerBuffer, 0, sendArraybyte, 0, ARLINK_CTRL_CHECKSUM_POS);
								System.arraycopy(arlinkRxFiFo.data, 0, sendArraybyte, ARLINK_CTRL_CHECKSUM_POS, headerIns.dataLen);
								dealRevData(sendArraybyte, sendArraybyte.length);
							}
						} else if (headerIns.ArlinkPacketType == ARLINK_STREAM_DATA) {// 当通道为Stream通道时
							if (mDatagramChannel != null) {
								try {
									// Payloads above 4096 bytes are sent as several datagrams,
									// advancing offset by the count each send returns; with all
									// bytes accepted, 10000 bytes go as 4096, 4096 and 1808.
									if (headerIns.dataLen > 4096) {
										int totalSendLen = headerIns.dataLen;
										int offset = 0;
										int sendLen = 0;
										while (totalSendLen > 0) {
											if (totalSendLen > 4096) {
												sendLen = mDatagramChannel.send(ByteBuffer.wrap(arlinkRxFiFo.data, offset, 4096),new InetSocketAddress(InetAddress.getLocalHost(),7078));
												totalSendLen -= sendLen;
												offset += sendLen;
											}else{
												sendLen = totalSendLen;
												sendLen = mDatagramChannel.send(ByteBuffer.wrap(arlinkRxFiFo.data, offset, sendLen),new InetSocketAddress(InetAddress.getLocalHost(),7078));
												totalSendLen = 0;
											}
										}
									} else {
										mDatagramChannel.send(ByteBuffer.wrap(arlinkRxFiFo.data, 0, headerIns.dataLen), new InetSocketAddress(InetAddress.getLocalHost(), 7078));
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

						}
						// The parser returns to header search after every complete frame, whether
						// or not the ctrl checksum matched.
						headerIns.dataBufferIndex = 0;
						headerIns.revingData = 0;
						headerIns.findHeader = 0;
					}
				}
			} else {
				arlinkProtocolFindHeader(curByte);
			}
		}
	}

	/*
	 * 关闭Accessory
	 * */
	public void closeAccessory() {
		// Returns at once when no accessory is set, so a second call, such as the writer's finally
		// after an earlier close, does nothing. Timers are cancelled first so they stop queueing,
		// then USB_DISCONNECTED is posted and UsbStatus is reset so the worker loops end. After
		// that the streams and descriptor are closed, the threads interrupted, and communication
		// and the proxy reset.
		if(mAccessory == null){
			return;
		}
		if(cmdTimer != null) {
			cmdTimer.cancel();
		}
		cmdTimer = null;
		if(statusTimer != null) {
			statusTimer.cancel();
		}
		statusTimer = null;
		mHandler.obtainMessage(MyHandler.USB_DISCONNECTED).sendToTarget();

		mAccessory = null;
		// The reader, framing and analysis loops test this value and end on their next pass; the
		// analysis thread is not interrupted below and sees the change within its 2-second poll
		// timeout.
		UsbStatus = USB_DISCONNECT; //Disconnect
		GlobalVariable.isKuXin = false;

		// Frames still waiting in the queue are discarded rather than written on a later
		// connection.
		sendQueue.clear();

		if (mOutputStream != null) {
			try {
				mOutputStream.notify();
				mOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			mOutputStream = null;
		}

		if (mInputStream != null) {
			try {
				mInputStream.notify();
				mInputStream.reset();
				mInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			mInputStream = null;
		}

		// Closing the ParcelFileDescriptor releases the accessory file descriptor that
		// openAccessory returned.
		if (mParcelFileDescriptor != null) {
			try {
				mParcelFileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mParcelFileDescriptor = null;
			}
		}

		if (mParcelFileDescriptor != null) {
			try {
				mParcelFileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			mParcelFileDescriptor = null;
		}

		// Interrupting wakes a thread blocked in a poll or sleep, so it can observe UsbStatus.
		if (writeUsbThread != null) {
			writeUsbThread.interrupt();
			writeUsbThread = null;
		}

		if (readUsbThread != null) {
			readUsbThread.interrupt();
			readUsbThread = null;
		}

		System.gc();

		if (GduApplication.getSingleApp().gduCommunication != null) {
			GduApplication.getSingleApp().gduCommunication.reSetInetAdd("127.0.0.1",3004);
		}
		if(localProxy != null) {
			localProxy.onDestory();
		}
		try {
			if (out != null){
				out.close();
			}
	    } catch (IOException e) {
				e.printStackTrace();
		}
		out = null;
	}

	/**
	 * Receives a rebuilt ctrl frame. The message id is read little-endian from bytes 2-3, and the
	 * payload starts at offset 10. Frames are ignored while disconnected (with a 10 ms sleep) or
	 * when shorter than 10 bytes. Any exception raised while handling a frame is caught and
	 * discarded.
	 */
	private void dealRevData(byte[] byRecBuffer, int in_lRealSize) {
		try {
			if (UsbStatus == USB_CONNECTED) {
				if(in_lRealSize<10){
					return;
				}
				// Id bytes 0x82, 0x00 give 0x0082 and select the status case.
				int nMsgId = (byRecBuffer[2] & 0xff) + ((byRecBuffer[3] & 0xff) << 8);
				switch (nMsgId) {
                //获取飞机版本号
                case 0x00:
                	// The whole payload is decoded as text with the platform default charset.
                	String version = new String(byRecBuffer, 10, byRecBuffer.length -10);
					RonLog2File.getSingle().saveData("图传版本号="+version);
					artosynRCProxy.setVersion(version);
                	break;
				case 0x01:
					Log.d("UpgradeDebug", "---------------0x0001");
					if (upgradeListener != null) {
						upgradeListener.onCallback();
					}
					break;
				//手机下发获取飞机下发状态给AP12
				case 0x19:
					RonLog2File.getSingle().saveData("接收飞机下发状态--packRevData[10]="+byRecBuffer[10]+"====="+byRecBuffer[11]);
					if(skyStateListener != null){
						// A payload byte 0 of zero is reported as true.
						skyStateListener.getState(byRecBuffer[10] == 0);
					}
					break;
				case 0x82:
					// Nine payload bytes are stored; the first three keep Java's signed byte
					// value, and the rest are read unsigned through & 0xFF.
					GlobalVariable.arlink_dataValid = byRecBuffer[10];
					GlobalVariable.arlink_linkStatus = byRecBuffer[11];
					GlobalVariable.arlink_imgStatus = byRecBuffer[12];
					GlobalVariable.arlink_grdSignalQuality = byRecBuffer[13] & 0xFF;
					GlobalVariable.arlink_skySignalQuality = byRecBuffer[14] & 0xFF;
					GlobalVariable.arlink_grdAEnergy = byRecBuffer[15] & 0xFF;
					GlobalVariable.arlink_grdBEnergy = byRecBuffer[16] & 0xFF;
					GlobalVariable.arlink_skyAEnergy = byRecBuffer[17] & 0xFF;
					GlobalVariable.arlink_skyBEnergy = byRecBuffer[18] & 0xFF;
					break;
				case 0x85:
				case 0x87:
					// The payload length comes from bytes 6-7 and the payload is queued for
					// analyze. For a 20-byte payload in_lRealSize is 30, so len is below it. If
					// the 256-slot queue is full, add throws IllegalStateException, and the outer
					// catch swallows it.
					if(in_lRealSize > ARLINK_CTRL_CHECKSUM_POS){
						if(byRecBuffer[0] == headerCtrlData[0] && byRecBuffer[1] == headerCtrlData[1]){
							// 第6、7字节为数据体长度
							int len = (byRecBuffer[6] & 0xff) + ((byRecBuffer[7] & 0xff) << 8);
							if(len > 0 && len < in_lRealSize) {
								byte[] sendArraybyte = new byte[len];
								System.arraycopy(byRecBuffer, ARLINK_CTRL_CHECKSUM_POS, sendArraybyte, 0, len);
								dataTransQueue.add(sendArraybyte);
							}
						}

					}
					break;
				default:
					break;
				}
			} else {
				Thread.sleep(10);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Header state machine. In the HEADER state, bytes pile up while they remain a prefix of the
	 * stream header (ff a5 5a ff) or the ctrl header (ff 5a); otherwise the oldest byte is shifted
	 * out. A full header moves to the length state, where bytes are collected up to position 8
	 * (ctrl) or 14 (stream). The checksum state then collects up to 10 or 16 bytes. It returns 1
	 * when a header is accepted and findHeader is set.
	 */
	private int arlinkProtocolFindHeader(byte nChar) {
		int rcvResult = 0;
		switch (arlinkRxFiFo.headerIns.rxState) {
		case ArlinkRxProtocolHEADER:
			// Keeps the write index within the 4-byte stream header.
			if (arlinkRxFiFo.headerIns.headerBufferIndex >= headerStream.length) {
				arlinkRxFiFo.headerIns.headerBufferIndex = 0;
			}

			// 1、缓存当前字节数位置
			arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex++] = nChar;

			// 2、首先判断当前的字节是否属于stream包头（ff a5 5a ff）的成员
			boolean streamEqual = ArraysEqual(arlinkRxFiFo.headerIns.headerBuffer,headerStream,arlinkRxFiFo.headerIns.headerBufferIndex);
			boolean ctrlEqual = false;

			// 3、再判断属于ctrl包头（ff 5a）的成员
			if (streamEqual || arlinkRxFiFo.headerIns.headerBufferIndex > headerCtrlData.length) {
				ctrlEqual = streamEqual;
			} else {
				ctrlEqual = ArraysEqual(arlinkRxFiFo.headerIns.headerBuffer,headerCtrlData,arlinkRxFiFo.headerIns.headerBufferIndex);
			}

			// Drops only the oldest byte. For example, ff 12 becomes 12 with index 1; the next ff
			// makes 12 ff, which fails again and leaves ff as a new one-byte prefix.
			if(!streamEqual && !ctrlEqual){ // 不相等时
				for(int i=1;i<arlinkRxFiFo.headerIns.headerBufferIndex;i++){
					arlinkRxFiFo.headerIns.headerBuffer[i-1] = arlinkRxFiFo.headerIns.headerBuffer[i];
				}
				arlinkRxFiFo.headerIns.headerBufferIndex--;
				break;
			}

			// 4、缓存的字节数跟当前的stream头的长度相等
			if (arlinkRxFiFo.headerIns.headerBufferIndex == headerStream.length) {
				if (ArraysEqual(arlinkRxFiFo.headerIns.headerBuffer,headerStream,arlinkRxFiFo.headerIns.headerBufferIndex)) {
					arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolDataLen; //stream数据类型
					arlinkRxFiFo.headerIns.dataLenIndex = 0;
					arlinkRxFiFo.headerIns.ArlinkPacketType = ARLINK_STREAM_DATA;
				}
			} else if(arlinkRxFiFo.headerIns.headerBufferIndex == headerCtrlData.length) {
				if (ArraysEqual(arlinkRxFiFo.headerIns.headerBuffer,headerCtrlData,arlinkRxFiFo.headerIns.headerBufferIndex)) {
					arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolDataLen; //Ctrl数据类型
					arlinkRxFiFo.headerIns.dataLenIndex = 0;
					arlinkRxFiFo.headerIns.ArlinkPacketType = ARLINK_CTRL_DATA;
				}
			}
			break;

		case ArlinkRxProtocolDataLen:
			// 去掉包头所占的字节数，剩余得到的数据字节
			arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex++] = nChar;
			if (arlinkRxFiFo.headerIns.ArlinkPacketType == ARLINK_CTRL_DATA) {
				// 得到ctrl数据时
				if (arlinkRxFiFo.headerIns.headerBufferIndex == ARLINK_CTRL_LEN_POS) {
					arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolCheckSum;
					arlinkRxFiFo.headerIns.dataLen = (arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex - 1] & 0x00FF) << 8;
					arlinkRxFiFo.headerIns.dataLen += (arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex - 2] & 0x00FF);

					// epoc is header byte 5 and ind is byte 4; either above 1, or a length over
					// 600, restarts the header search, and the rejected bytes are not scanned
					// again.
					int epoc = (arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex - 3] & 0x000000FF);
					int ind = (arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex - 4] & 0x000000FF);
					if(arlinkRxFiFo.headerIns.dataLen > 600 || epoc>1 || ind>1) {
						arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolHEADER;
						arlinkRxFiFo.headerIns.headerBufferIndex = 0;
						break;
					}
				}else{
					break;
				}
			} else if (arlinkRxFiFo.headerIns.ArlinkPacketType == ARLINK_STREAM_DATA) {
				// 得到stream数据时
				if (arlinkRxFiFo.headerIns.headerBufferIndex == ARLINK_STREAM_LEN_POS) {
					arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolCheckSum;
					arlinkRxFiFo.headerIns.dataLen = (arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex - 1] & 0x00FF) << 8;
					arlinkRxFiFo.headerIns.dataLen += (arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex - 2] & 0x00FF);
				}else{
					break;
				}
			}

			break;

		case ArlinkRxProtocolCheckSum:
			// 得到CheckSum的高低字节
			arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex++] = nChar;
			if (arlinkRxFiFo.headerIns.ArlinkPacketType == ARLINK_CTRL_DATA) {
				// The ctrl checksum is bytes 8-9, little-endian; setting findHeader sends the
				// following bytes to the payload, and that checksum is checked only after the
				// payload is complete.
				if (arlinkRxFiFo.headerIns.headerBufferIndex == ARLINK_CTRL_CHECKSUM_POS) {
					arlinkRxFiFo.headerIns.checkSum = (arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex - 1] & 0x00FF) << 8;
					arlinkRxFiFo.headerIns.checkSum += (arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex - 2] & 0x00FF);
					arlinkRxFiFo.headerIns.findHeader = 1; // ctrl匹配到了
					arlinkRxFiFo.headerIns.dataBufferIndex = 0;
					arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolHEADER;
					arlinkRxFiFo.headerIns.headerBufferIndex = 0;
					return 1;
				}
			} else if (arlinkRxFiFo.headerIns.ArlinkPacketType == ARLINK_STREAM_DATA) {
				if (arlinkRxFiFo.headerIns.headerBufferIndex == ARLINK_STREAM_CHECKSUM_POS) {
					arlinkRxFiFo.headerIns.checkSum = (arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex - 1] & 0x00FF) << 8;
					arlinkRxFiFo.headerIns.checkSum += (arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex - 2] & 0x00FF);
					// A stream header is accepted only if the sum of its first 14 bytes (the
					// 16-byte buffer less 2) equals bytes 14-15; on a mismatch findHeader stays 0
					// and the search restarts with the next byte.
					int checkSumNum = 0;
					byte[] buffer = arlinkRxFiFo.headerIns.headerBuffer;
					for (int i = 0; i < buffer.length - 2; i++) {
						checkSumNum = (checkSumNum + (buffer[i] & 0x000000FF)) & 0x0000FFFF;
					}
					if (checkSumNum == arlinkRxFiFo.headerIns.checkSum) {
						arlinkRxFiFo.headerIns.findHeader = 1;// stream数据匹配到了
						arlinkRxFiFo.headerIns.dataBufferIndex = 0;
						rcvResult = 1;
					}
					
					arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolHEADER;
					arlinkRxFiFo.headerIns.headerBufferIndex = 0;
					return rcvResult;
				}
			}
			break;
		default:

			// An unknown state falls back to header search with an empty header buffer.
			arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolHEADER;
			arlinkRxFiFo.headerIns.headerBufferIndex = 0;
			break;
		}
		return rcvResult;
	}

	/**
	 * Parser state for ArlinkRxPacketDataAnalyze; headerBuffer is 16 bytes, enough for the longer
	 * stream header, and checkSum and dataLen are filled by arlinkProtocolFindHeader.
	 */
	class ArlinkRxFiFoHeader {
		// --头部参数
		int findHeader = 0; // 查找到头部了
		int revingData = 0; // 正向接收数据
		int dataLenIndex = 0; // 长度所在位置
		int headerBufferIndex = 0; // 头缓存索引
		int rxState = ArlinkRxProtocolHEADER; // 在分析的状态
		byte[] headerBuffer = new byte[ARLINK_CTRL_CHECKSUM_POS + 6]; // 头缓存
		int ArlinkPacketType = ARLINK_CTRL_DATA; // 包类型,控制或数据（控制-默认）
		// --数据参数
		int dataLen = 0;
		int dataBufferIndex = 0;
		int checkSum = 0;
	}

	/**
	 * data is 8 × 16 KB = 128 KB, though a single payload is limited to 16 KB by the length check.
	 */
	class ArlinkRxFiFo { // 缓存为最大数据长度的8倍
		ArlinkRxFiFoHeader headerIns = new ArlinkRxFiFoHeader();
		byte[] data = new byte[ARLINK_USR_DATA_MAX_LEN * 8];

		/**
		 * True when the first len bytes match; len 0 returns true.
		 */
		private boolean ArraysEqual(byte[] src, byte[] dest, int len) {
			int i = 0;
			while ((i < len) && (src[i] == dest[i])) {
				i++;
			}
			return (i == len);
		}
	};

	class RxDataFiFo {
		RxDataFiFoHeader headerIns = new RxDataFiFoHeader();
		byte[] data = new byte[1024];
	}

	class RxDataFiFoHeader {
		// --头部参数
		int findHeader = 0; // 查找到头部了
		int dataLenIndex = 0; // 长度所在位置
		int headerBufferIndex = 0; // 头缓存索引
		int dataLen = 0;
		int dataBufferIndex = 0; // 数据缓存索引
	}

	private MyHandler mHandler = null;

	/**
	 * Handler() binds to the Looper of the thread that calls the engine constructor and throws if
	 * that thread has none, so the engine must be built on a Looper thread.
	 */
	class MyHandler extends Handler {
		public static final int CONN_EN = 1000;
		public static final int USB_CONNECTED = 101;
		public static final int USB_DISCONNECTED = 100;
		public static final int USB_DATA_STREAM_EXCEPTIION = 103;
		public static final int USB_DATA_SIZE_ERROR = 102;

		@Override
		public void handleMessage(Message msg) {
			try{
			switch (msg.what) {
			// Switches the app back to the MGP03_WIFI connection type and clears the RC USB flag.
			case USB_DISCONNECTED:
				GlobalVariable.RC_usb_hadConn = 0;
				GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;
				showToast("Accessory USB 断开连接！");
				break;
			// Marks the RC USB connection, posts DroneHadConnRCEvent over EventBus, and points
			// communication at the transfer socket port.
			case USB_CONNECTED:
				GlobalVariable.RC_usb_hadConn = 1;
				GlobalVariable.connType = GlobalVariable.ConnType.MGP03_RC_USB;
				String msg1 = "Accessory USB 已连接！";
				showToast(msg1);
				// 通知已连接遥控器
				EventBus.getDefault().post(
						new DroneHadConnRCEvent((byte) 1));

				// 开启中转服务
				GduApplication.getSingleApp().gduCommunication.reSetInetAdd("127.0.0.1", TransferUdpSocket.TransferSocketPort);

				try {
					localProxy = new HostLocalProxy(ArtosynAccessoryEngine.this);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}

				break;
			// Sent by mPermissionReceiver after a grant; connectAccessory now finds permission and
			// starts the writer thread.
			case CONN_EN:
				connectAccessory();
				break;
			case USB_DATA_SIZE_ERROR:
				showToast("接收数据大小错误！");
				break;

			case USB_DATA_STREAM_EXCEPTIION:
				showToast("Accessory USB 流读写异常，队列阻塞！");
				break;

			default:
				break;
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public void showToast(String msg) {
		// Toasts appear only when UavStaticVar.isOpenTextEnvironment is set; Toast.makeText needs
		// a Looper thread, which the handler provides.
		if (UavStaticVar.isOpenTextEnvironment) {
			Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);

			toast.show();
		}
	}
	/**
	 * Creates the handler (so it must run on a Looper thread), both 256-slot queues, the upgrade
	 * and RC helpers, and the UsbManager. The datagram channels are opened on a separate thread,
	 * so they may still be null when the first frames arrive.
	 */
	public ArtosynAccessoryEngine(Context context) {
		mContext = context;
		mHandler = new MyHandler();
		sendQueue = new LinkedBlockingQueue<>(256);

		dataTransQueue = new LinkedBlockingQueue<>(256);

		arAccessoryUpgradeHelper = new ArAccessoryUpgradeHelper(this);
		artosynRCProxy = new ArtosynRCProxy(this);

		mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mDatagramChannel = DatagramChannel.open();
					mDatagramChannel.configureBlocking(false);

                    mDatagramChannel_data = DatagramChannel.open();
                    mDatagramChannel_data.configureBlocking(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date();//获取当前时间
        String str = formatter.format(curDate);
        String fpath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/SavedFile_" + str + ".264";
	}

	/**
	 * Every 100 ms after a 14 ms delay, queues a bodyless frame with id 0x85 while connected;
	 * incoming frames with that id are handled in dealRevData. The Timer runs on its own thread.
	 */
	private void startLoopQueryUserData(){
		cmdTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				byte[] buffer = arlinkMakeUpProtocol(0x85, (byte) 0x01, (byte) 0, null, 0);
				try {
					if ( UsbStatus == USB_CONNECTED) {
						synchronized (lockDataObject) {
							sendQueue.offer(buffer);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cmdTimer.schedule(task, 14, 100);
	}

	/**
	 * Every 1000 ms queues a bodyless frame with id 0x82; incoming frames with that id fill the
	 * link status fields in dealRevData.
	 */
	private void startLoopQueryStatus(){
		statusTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				byte[] buffer = arlinkMakeUpProtocol(0x82, (byte) 0x01, (byte) 0, null, 0);
				try {
					if ( UsbStatus == USB_CONNECTED) {
						synchronized (lockDataObject) {
							sendQueue.offer(buffer);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		statusTimer.schedule(task, 14, 1000);
	}

	/*
	 * 组包，将即将发送的数据组合成符合公共头部的协议数据内容，补齐4字节后放入发送队列
	 * */
	public void sendData2USB(byte[] data, int offset) {
		// Wraps data[0..offset) as message 0x84, with offset used as the payload length, then pads
		// the frame with zeros to a multiple of 4. A 13-byte payload gives a 23-byte frame plus 1
		// pad byte, so 24 bytes are queued.
		byte[] buffer = arlinkMakeUpProtocol(0x84, (byte) 0x01, (byte) 0, data, offset);
		try {
			if ( UsbStatus == USB_CONNECTED) {
				synchronized (lockDataObject) {
					int nSize = buffer.length;

					if (nSize   % 4 != 0) {
						int lenNeed =  4 - (nSize % 4);
						byte[] newBuffer = new byte[buffer.length + lenNeed];
						Arrays.fill(newBuffer, (byte) 0x00);
						System.arraycopy(buffer, 0, newBuffer, 0,
								buffer.length);
						sendQueue.offer(newBuffer);
					} else {
						sendQueue.offer(buffer);
					}

					// When more than 100 frames are waiting and the app does not report
					// Conn_Sucess, a queue warning toast is posted.
					if (sendQueue.size()>100) {
                        if(GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                            mHandler.obtainMessage(MyHandler.USB_DATA_STREAM_EXCEPTIION).sendToTarget();
                        }
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Two uppercase hex digits and a space per byte over the first in_nLen bytes: {0x0a, 0xff}
     * gives "0A FF ".
     */
    public static String BytesToHexString(byte[] bArray, int in_nLen) {
        String strTmp = "";
        for (int i = 0; i < in_nLen; i++) {
            String sTmp = Integer.toHexString(0xFF & bArray[i]);
            if (sTmp.length() == 1) {
                sTmp = "0" + sTmp;
            }
            strTmp += sTmp.toUpperCase() + " ";
        }
        return strTmp;
    }

	/*
	 * 组包拼接成整段数据
	 * 
	 * Param：
	 *      in_nMsgId - 命令ID
	 *      in_sqMark - 写入第4字节
	 *      in_protocolFlag - 写入第5字节
	 *      in_pData - 数据内容
	 *      in_nDataLength - 数据内容的字节长度数目
	 */
	public byte[] arlinkMakeUpProtocol(int in_nMsgId, byte in_sqMark, byte in_protocolFlag, byte[] in_pData, int in_nDataLength) {
		// Layout: ff 5a, id little-endian, sqMark, flag, length little-endian, checksum
		// little-endian at 8-9, then the payload. The sum builds up in a char, so it wraps at
		// 65536 like the receiver's & 0xFFFF. Id 0x82 with no data gives ff 5a 82 00 01 00 00 00
		// 00 00.
		byte[] result = new byte[ARLINK_CTRL_CHECKSUM_POS + in_nDataLength];

		byte[] headerTmp = headerCtrlData;
		char checkSumNum = 0;

		// 复制包头
		result[0] = headerTmp[0];
		result[1] = headerTmp[1];

		// 协议内容
		result[2] = (byte) (in_nMsgId & 0xFF);
		result[3] = (byte) ((in_nMsgId >> 8) & 0xFF);
		result[4] = in_sqMark;
		result[5] = in_protocolFlag;

		// 数据体长度
		result[6] = (byte) (in_nDataLength & 0xFF);
		result[7] = (byte) (in_nDataLength >> 8 & 0xFF);

		// A null array or a zero length gives an empty body and a zero checksum; in_nDataLength
		// may be shorter than the array, as in arlinkSetFreqBand, which passes 8 bytes with length
		// 1.
		if (in_pData != null && in_nDataLength != 0) {
			// 累加校验并填充数据
			for(int i=0;i<in_nDataLength;i++){
				checkSumNum += in_pData[i] & 0xff;

				//填充数据
				result[ARLINK_CTRL_CHECKSUM_POS + i] = in_pData[i];
			}

			// 填充数据校验位的2个字节
			result[8] = (byte) (checkSumNum & 0xff);
			result[9] = (byte) ((checkSumNum >> 8) & 0xff);
		} else {// 如果没有数据体时，长度为0，则直接赋值校验位的两个字节为0

			result[8] = 0;
			result[9] = 0;
		}
		

		return result;
	}

	// 用于升级
	private byte[] arlinkMakeUpProtocol2(int in_nMsgId, byte in_sqMark, byte in_protocolFlag, byte[] in_pData, int in_nDataLength) {
		// Same layout as arlinkMakeUpProtocol, but two zero bytes follow the payload; they are not
		// counted in the length field or the checksum.
		byte[] result = new byte[ARLINK_CTRL_CHECKSUM_POS + 2 + in_nDataLength];

		byte[] headerTmp = headerCtrlData;
		char checkSumNum = 0;

		// 复制包头
		result[0] = headerTmp[0];
		result[1] = headerTmp[1];

		// 协议内容
		result[2] = (byte) (in_nMsgId & 0xFF);
		result[3] = (byte) ((in_nMsgId >> 8) & 0xFF);
		result[4] = in_sqMark;
		result[5] = in_protocolFlag;

		// 数据体长度
		result[6] = (byte) (in_nDataLength & 0xFF);
		result[7] = (byte) (in_nDataLength >> 8 & 0xFF);

		if (in_pData != null && in_nDataLength != 0) {
			// 累加校验并填充数据
			for(int i=0;i<in_nDataLength;i++){
				checkSumNum += in_pData[i] & 0xff;

				//填充数据
				result[ARLINK_CTRL_CHECKSUM_POS + i] = in_pData[i];
			}

			// 填充数据校验位的2个字节
			result[8] = (byte) (checkSumNum & 0xff);
			result[9] = (byte) ((checkSumNum >> 8) & 0xff);
		} else {// 如果没有数据体时，长度为0，则直接赋值校验位的两个字节为0

			result[8] = 0;
			result[9] = 0;
		}


		return result;
	}

	/**
	 * True when the first len bytes of both arrays match; the parser's prefix tests rely on len
	 * never exceeding either array.
	 */
	private boolean ArraysEqual(byte[] src, byte[] dest, int len) {
		int i = 0;
		while ((i < len) && (src[i] == dest[i])) {
			i++;
		}
		return (i == len);
	}

	/**
	 * Accepts a buffer only if it is at least 10 bytes, starts with ff 5a, has room for the
	 * declared payload, and its payload sum matches bytes 8-9.
	 */
	private boolean isArlinkCtrlData(byte[] GetInByteBuff, int inLen) {

		if (inLen < ARLINK_CTRL_CHECKSUM_POS)
			return false;

		if (GetInByteBuff[0] != headerCtrlData[0]
				|| GetInByteBuff[1] != headerCtrlData[1]) {
			return false;
		}

		int nMsgSize = (GetInByteBuff[6] & 0xff) + ((GetInByteBuff[7] & 0xff) << 8);

		if (nMsgSize > (inLen - ARLINK_CTRL_CHECKSUM_POS)) {
			return false;
		}

		int checkSumNum = 0;
		for (int i = 0; i < nMsgSize; i++) {
			checkSumNum = (checkSumNum + (GetInByteBuff[ARLINK_CTRL_CHECKSUM_POS + i] & 0x000000FF)) & 0x0000FFFF;
		}

		if ((byte) (checkSumNum & 0xff) == GetInByteBuff[ARLINK_CTRL_CHECKSUM_POS - 2] && (byte) ((checkSumNum >> 8) & 0xFF) == GetInByteBuff[ARLINK_CTRL_CHECKSUM_POS - 1])
			return true;

		return false;
	}

	/***********************************************************************************************************
	 *                   非独照通信协议
	 **********************************************************************************************************/
	// 频段设置
    public int arlinkSetFreqBand(int in_nFreqBand){
    	byte[] data = new byte[8];
        byte sqMask = (byte)0x01;
    	Arrays.fill(data,(byte)0x00);
		if(in_nFreqBand == ARLINK_FREQ_BAND_2_4_G){
			data[0] = 0;
		}else if(in_nFreqBand == ARLINK_FREQ_BAND_5_8_G){
			data[0] = 1;
		}else{
			return -1;
		}



		byte[] cmd = arlinkMakeUpProtocol(0x22, sqMask, (byte)0,data,1);
    	try {
			if (UsbStatus == USB_CONNECTED)
				sendQueue.offer(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return 0;
    }
    
    public int sendfrequencyID2Remote(){
    	if(GlobalVariable.matchID == null){
    		Log.e(TAG, "matchID is NULL!");
    		return -1;
    	}
    	// GlobalVariable.matchID must hold at least 7 bytes, since the framing loop reads 7.
    	byte[] cmd = arlinkMakeUpProtocol(0x67, (byte)1, (byte)0, GlobalVariable.matchID, 7);
    	try {
			if (UsbStatus == USB_CONNECTED)
				sendQueue.offer(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return 0;
    }

	public int getAP12Version(){
		// Frames arriving with id 0x00 are decoded as version text in dealRevData and passed to
		// artosynRCProxy.setVersion.
		byte[] cmd = arlinkMakeUpProtocol(0x00, (byte) 1, (byte) 0, null, 0);
		try {
			if (UsbStatus == USB_CONNECTED)
				sendQueue.offer(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	//手机下发获取飞机下发状态给AP12
	public int checkSkyState() {
		// The matching 0x19 frame is decoded in dealRevData and reported to skyStateListener.
		byte[] cmd = arlinkMakeUpProtocol(0x19, (byte) 1, (byte) 0, null, 0);
		try {
			if (UsbStatus == USB_CONNECTED)
				sendQueue.offer(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int clearSitch(){
		byte[] data = new byte[1];
		data[0] = 0x02;
		// Same message id 0x6F as notifyRemoteReverse; only the one-byte payload (0x02 here, 0x00
		// there) differs.
		byte[] cmd = arlinkMakeUpProtocol(0x6F, (byte)1, (byte)0, data, 1);
		try {
			if (UsbStatus == USB_CONNECTED)
				sendQueue.offer(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	// 水平翻转
	public int notifyRemoteReverse(){
		byte[] data = new byte[1];
		data[0] = 0x00;
		byte[] cmd = arlinkMakeUpProtocol(0x6F, (byte)1, (byte)0, data, 1);
		try {
			if (UsbStatus == USB_CONNECTED)
				sendQueue.offer(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Runs on a new thread that prepares a Looper so Toast can be created there. It rejects a
	 * second run while isSending is set, then schedules a one-shot task 300 ms later. That task
	 * reads testPath in 288-byte chunks, frames each as message 0x90, pads to a multiple of 4,
	 * queues it and sleeps 3 ms, until the file ends.
	 */
	public void sendFile(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					if (isSending) {
						Toast.makeText(mContext, "Warnning： 数据之前已经在发送中...", Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(mContext,"开始发送数据...", Toast.LENGTH_LONG).show();

					File file = new File(testPath);
					if (!file.exists()){
						Toast.makeText(mContext,"打开的文件不存在！！！", Toast.LENGTH_LONG).show();
						return;
					}

					Timer timer = new Timer();

					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							byte[] byteFile = new byte[PACK_LEN];
							FileInputStream fis = null;
							try {
								fis = new FileInputStream(new File(testPath));
								int result = -1;
								while (true) {
									try {
										result = fis.read(byteFile, 0, PACK_LEN);
										if(result <= 0) { // size<=0
											isSending = false;
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (UsbStatus == USB_CONNECTED) {
										// Chunks that are not a multiple of 16 are zero-padded: a
										// final 100-byte chunk becomes 112 bytes, a 122-byte frame
										// and 124 after 4-byte padding. A full 288-byte chunk is
										// 18 × 16 and stays unpadded.
										if (result%16 != 0) {
											byte[] buff = new byte[16-result%16 + result];
											Arrays.fill(buff, (byte) 0x00);
											System.arraycopy(byteFile, 0, buff, 0, result);

											byte[] buffer = arlinkMakeUpProtocol(0x90, (byte) 0x01, (byte) 0, buff, buff.length);

											int nSize = buffer.length;
											if (nSize % 4 != 0) {
												int lenNeed = 4 - (nSize % 4);
												byte[] newBuffer = new byte[buffer.length + lenNeed];
												Arrays.fill(newBuffer, (byte) 0x00);
												System.arraycopy(buffer, 0, newBuffer, 0,
														buffer.length);
												sendQueue.offer(newBuffer);
											} else {
												sendQueue.offer(buffer);
											}
										}else{
											byte[] buffer = arlinkMakeUpProtocol(0x90, (byte) 0x01, (byte) 0, byteFile, result);

											int nSize = buffer.length;
											if (nSize % 4 != 0) {
												int lenNeed = 4 - (nSize % 4);
												byte[] newBuffer = new byte[buffer.length + lenNeed];
												Arrays.fill(newBuffer, (byte) 0x00);
												System.arraycopy(buffer, 0, newBuffer, 0,
														buffer.length);
												sendQueue.offer(newBuffer);
											} else {
												sendQueue.offer(buffer);
											}
										}
									} else {
										// While disconnected the chunk is dropped and reading
										// continues, so the file is consumed even though nothing
										// is sent.
										result = 0;
									}


									try{
										Thread.sleep(3);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 300);

					// Set only after the timer is scheduled; the timer task clears it when a read
					// returns 0 or less.
					isSending = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Writes the frame from arlinkMakeUpProtocol2 straight to the accessory on the caller's
	 * thread, bypassing sendQueue; it returns true only when the write and flush succeed, and
	 * false when no output stream is open.
	 */
	public boolean updateFileData2Usb(byte[] data, int offset) {
		byte[] buffer = arlinkMakeUpProtocol2(0x90, (byte) 0x01, (byte) 0, data, offset);
		try {
			if(mOutputStream != null) {
				mOutputStream.write(buffer);
				mOutputStream.flush();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public ArtosynRCProxy getRCProxy(){
		return artosynRCProxy;
	}

	public ArAccessoryUpgradeHelper getUpgradeHelper(){
		return arAccessoryUpgradeHelper;
	}

	/*
	* 图传数据的缓冲队列
	* */
	private BlockingQueue<byte[]> dataTransQueue;

	/**
	 * Invoked from dealRevData for each frame with message id 0x01.
	 */
	interface UpgradeCallback{
		public void onCallback();
	}
	private UpgradeCallback upgradeListener;

	public void setUpgradeListener(UpgradeCallback l){
		this.upgradeListener = l;
	}

	/**
	 * Items offered to this queue are written exactly as given; no framing or 4-byte padding is
	 * added.
	 */
	public BlockingQueue<byte[]> getSendQueue(){
		return sendQueue;
	}

	/**
	 * Ring buffer of 4 MB: front is the next byte to read and rear the next to write. isEmpty and
	 * isFull tell the two meanings of front == rear apart. Both read and write lock
	 * lockObjectBuffer.
	 */
	class FiFoBuffer {
		private int FIFO_SIZE = 1024*1024*4;
		private byte[] buffer = new byte[FIFO_SIZE]; // 循环队列的缓冲空间
		private int front = 0, rear = 0; // 标记队首与队尾
		private boolean isEmpty = true; // 是否为空的标记，当队首和队尾相等时有用
		private boolean isFull = false; // 是否为满的标记，当队首和队尾相等时有用

		/*
		 * 读数据，传入读地址及大小，直接从队列中copy出来
		 * Param： dest-读地址， nSize-大小
		 * Return：实际读出的字节数
		 * */
		public int FiFoRead(byte[] dest, int nSize) {
			// Copies min(nSize, available) bytes and returns that count. With front at 4194000,
			// reading 2048 copies 304 bytes up to the end of the buffer and 1744 from its start,
			// leaving front at 1744.
			synchronized (lockObjectBuffer) {
				int surplus = getActualSize();

				if ((nSize < 1) || isEmpty) {
					return 0;
				}

				int posFront = 0;

				// Reading exactly the available amount also marks the buffer empty.
				if (surplus > nSize) {
					posFront = nSize;
					isEmpty = false;
				} else {
					posFront = surplus;
					isEmpty = true;
				}
				int newFront = 0;

				if (isFull) {
					isFull = false;
				}

				// When rear is ahead of front the data is one contiguous run, so a single copy
				// suffices.
				if (rear > front) { // 可移动数据量肯定大于POS
					System.arraycopy(buffer, front, dest, 0, posFront);
					front += posFront;
				} else {
					if (posFront > (FIFO_SIZE - front)) { // 需分二次copy方式
						System.arraycopy(buffer, front, dest, 0, FIFO_SIZE
								- front); // 防止数据溢出采用copy
						newFront = posFront - (FIFO_SIZE - front);
						System.arraycopy(buffer, 0, dest, FIFO_SIZE - front,
								posFront - (FIFO_SIZE - front)); // 防止数据溢出采用copy
					} else {
						System.arraycopy(buffer, front, dest, 0, posFront);
						newFront = front + posFront;
					}

					if (newFront >= FIFO_SIZE) {
						front = newFront - FIFO_SIZE;
					} else {
						front = newFront;
					}
				}

				return posFront;
			}
		}

		/*
		 * 写数据，传入写地址及大小，直接向队列copy数据
		 * Param： src-待写数据的起始地址， nSize-大小
		 * Return：实际写入的字节数
		 * */
		public int FiFoWrite(byte[] src, int nSize) {
			// Writes min(nSize, free space) and returns that count; bytes beyond the free space
			// are dropped, and filling the space sets isFull.
			synchronized (lockObjectBuffer) {
				int surplus = getActualSize();
				
				// Once full, nothing is written until FiFoRead clears isFull.
				if ((nSize < 1) || isFull) {
					isFull = true;
					return 0;
				}

				int newRear = 0, posRear = 0;

				// Free space must be strictly larger than nSize to stay not-full; writing exactly
				// the free space marks the buffer full.
				if ((FIFO_SIZE - surplus) > nSize) {
					posRear = nSize;
					isFull = false;
				} else {
					posRear = FIFO_SIZE - surplus;
					isFull = true;
				}

				if (isEmpty) {
					isEmpty = false;
				}

				// With rear at 4194200, writing 300 bytes puts 104 at the end and 196 at the
				// start, leaving rear at 196.
				if (rear >= front) {
					if (FIFO_SIZE - rear >= posRear) {
						System.arraycopy(src, 0, buffer, rear, posRear);
						newRear = rear + posRear;
						if (newRear >= FIFO_SIZE) {
							rear = 0;
						} else {
							rear = newRear;
						}
					} else {
						System.arraycopy(src, 0, buffer, rear, FIFO_SIZE - rear);
						System.arraycopy(src, FIFO_SIZE - rear, buffer, 0,
								posRear - (FIFO_SIZE - rear));
						newRear = rear + posRear - FIFO_SIZE;
						rear = newRear;
					}
				} else {
					System.arraycopy(src, 0, buffer, rear, posRear);
					newRear = rear + posRear;
					
					if (newRear >= FIFO_SIZE) {
						rear = newRear - FIFO_SIZE;
					} else {
						rear = newRear;
					}
				}

				return posRear;
			}
		}


		/*
		 * 获取队列中的数据量
		 * Return：队列数据量
		 * */
		public int getActualSize() {
			// When rear is behind front the data wraps: front 4194000 and rear 1744 give 4194304 -
			// (4194000 - 1744) = 2048 bytes.
			int actualSize = 0; // 有效数据大小

			if (isEmpty) { // 队列为空，直接返回0
				actualSize = 0;
			} else {
				if (rear > front || (rear == front && !isFull)) {
					actualSize = rear - front;
				} else { // 有效数据有两段；先从后端取size2=FIFO_SIZE-front，然后从前端取size1=rear
					actualSize = FIFO_SIZE - (front - rear);
				}
			}

			return actualSize;
		}
	}
}
