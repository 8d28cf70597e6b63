/*
 * Bridges data between the caller and local UDP sockets on the local host address. beginWork
 * starts a worker thread that binds a non-blocking DatagramChannel to port 3004 and loops on a
 * Selector; each datagram received there is passed raw to the OnGetNeed2UsbDataListener set by the
 * owner. In the other direction, data given to onGetGDUCMDDataListener or sendUsbData2Socket is
 * sent from the same channel to the command or image port. stopWork clears isBeginRead and then
 * interrupts and joins the worker, which closes the channel and the selector on its way out.
 */
package com.evralix.usb_lib.saga;

import com.evralix.config.GlobalVariable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

public class LocalProxyServer {

	/**
	 * This is the bound port. readDataFromSocket handles only keys whose attachment equals it, and
	 * GduUsbManager points the app's socket at it as well.
	 */
	public final int REMOTE_UDP_PORT_KUXINWEI = 3004;
	private Selector selector;
	private DatagramChannel mDatagramChannel;
	private Thread thread;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// If opening or binding fails, the thread ends at once and no datagrams are read.
				createSocket();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			runMethod(selector);

			// Cleanup runs on the worker itself after runMethod returns, closing the channel first
			// and the selector second.
			if (mDatagramChannel != null) {
				mDatagramChannel.socket().close();
				try {
					mDatagramChannel.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mDatagramChannel = null;
			}
			if (selector != null) {
				try {
					selector.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				selector = null;
			}
		}
	};

	private OnGetNeed2UsbDataListener onGetNeed2UsbDataListener;

	public interface OnGetNeed2UsbDataListener {
		public void onGetNeed2UsbData(byte[] data, int arrayLength);
	}

	/**
	 * Data arriving through this callback goes to the command port as one datagram.
	 */
	public SagaUsbReceiverDataDispose.OnGetGDUCMDDataListener onGetGDUCMDDataListener = new SagaUsbReceiverDataDispose.OnGetGDUCMDDataListener() {

		@Override
		public void onGetGDUCMDData(byte[] data, int arrayLength) {
			sendUsbData2Socket(data, arrayLength, false);
		}
	};

	/**
	 * One 4 KiB buffer is reused for every receive, so a listener must copy the bytes before the
	 * next datagram arrives. Any bytes of a datagram beyond 4096 are discarded by receive.
	 */
	private ByteBuffer readBuffer = ByteBuffer.allocate(4 * 1024);

	public LocalProxyServer() {

	}

	/**
	 * 开启本地服务线程
	 */
	public void beginWork() {
		// A live worker is reused rather than started a second time.
		isBeginRead = true;
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(runnable);
			thread.start();
		}
	}

	/**
	 * 暂停
	 */
	public void stopWork() {
		// The flag is cleared first, so when the interrupted select returns, the loop condition is
		// already false.
		this.isBeginRead = false;
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			// Wait for the worker to finish its cleanup so a following beginWork can rebind the port.
			if (thread != Thread.currentThread()) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			thread = null;
		}

	}

	/**
	 * 发送到Loca客户端
	 * 
	 * @param data
	 * @param isIMGPortSend
	 */
	public void sendUsbData2Socket(byte[] data, int arrayLength, boolean isIMGPortSend) {
		// Nothing is sent before the worker binds the channel or after it cleans up.
		if (mDatagramChannel == null)
			return;
		if (isIMGPortSend) {
			int allsize = arrayLength;
			int indexsize = 0;
			// Image data goes out in chunks of at most 4000 bytes; for example, 9000 bytes are
			// sent as 4000, 4000 and 1000, with each step advancing by the count that send
			// returns.
			int sendSize = 4000;
			while (indexsize < allsize) {
				if ((indexsize + sendSize) > allsize) {
					sendSize = allsize - indexsize;
				}
				try {
					// A failed send abandons the remaining chunks.
					indexsize += mDatagramChannel.send(ByteBuffer.wrap(data, indexsize, sendSize),
							new InetSocketAddress(InetAddress.getLocalHost(), GlobalVariable.UDPSocketIMGPort));
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} else {
			try {
				mDatagramChannel.send(ByteBuffer.wrap(data, 0, arrayLength),
						new InetSocketAddress(InetAddress.getLocalHost(), GlobalVariable.UDPSOCKETPORT));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 创建本地通道
	 * 
	 * @throws IOException
	 */
	private void createSocket() throws IOException {
		int Udp;
		Udp = REMOTE_UDP_PORT_KUXINWEI;
		selector = Selector.open();
		mDatagramChannel = DatagramChannel.open();
		// Binds to InetAddress.getLocalHost(), the same address that sendUsbData2Socket uses as
		// its destination.
		mDatagramChannel.socket().bind(new InetSocketAddress(InetAddress.getLocalHost(), Udp));
		mDatagramChannel.configureBlocking(false);
		// The port is attached to the key so that runMethod can route reads by port.
		mDatagramChannel.register(selector, SelectionKey.OP_READ, Udp);
	}

	private boolean isBeginRead = true;//是否开始读取服务

	/**
	 * 打开本地服务
	 * 
	 * @param selector
	 */
	private void runMethod(Selector selector) {
		while (isBeginRead) {
			int nKeys = 0;
			try {
				// Blocks until a datagram is readable or the thread is interrupted; zero keys
				// simply loops back to check isBeginRead again.
				nKeys = selector.select();
				if (nKeys > 0) {
					if (!selector.isOpen()) {
						break;
					}
					Set<SelectionKey> selectionKeys = selector.selectedKeys();
					for (Iterator<SelectionKey> iterator = selectionKeys.iterator(); iterator.hasNext()
							&& isBeginRead;) {
						SelectionKey selectionKey = iterator.next();
						// Keys without an attachment are cancelled. Every key is removed from the
						// selected set so that the next select does not report it again.
						if (selectionKey != null && selectionKey.attachment() != null) {
							int tport = (Integer) selectionKey.attachment();
							try {
								if (selectionKey.isValid() && selectionKey.isReadable()) {
									readDataFromSocket(selectionKey, tport);
								}
								if (selectionKey.isValid() && selectionKey.isWritable()) {
									selectionKey.interestOps(SelectionKey.OP_READ);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// An exception while handling a key cancels it, which stops this
								// selector from reporting that channel again.
								selectionKey.cancel();
							}
							iterator.remove();
						} else {
							if (selectionKey != null) {
								selectionKey.cancel();
							}
							iterator.remove();
						}
					}
				} else {
					continue;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 从Socket读数据
	 * 
	 * @param key
	 * @param REMOTE_UDP_PORT
	 */
	public void readDataFromSocket(SelectionKey key, int REMOTE_UDP_PORT) {
		if (REMOTE_UDP_PORT == REMOTE_UDP_PORT_KUXINWEI) {
			try {
				readDataFromProxyServer(key, REMOTE_UDP_PORT);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从后台Proxy读取数据
	 * 
	 * @param key
	 * @param REMOTE_UDP_PORT
	 * @throws IOException
	 */
	private void readDataFromProxyServer(SelectionKey key, int REMOTE_UDP_PORT) throws IOException {
		// Resetting the buffer makes its position count only this datagram's bytes.
		readBuffer.clear();
		DatagramChannel datagramChannel = (DatagramChannel) key.channel();
		// On the non-blocking channel, receive returns null when no datagram is waiting; the
		// position then stays 0 and the listener gets a length of 0.
		InetSocketAddress server = (InetSocketAddress) datagramChannel.receive(readBuffer);
		if (onGetNeed2UsbDataListener != null) {
			// The whole backing array is passed along, and only its first arrayLength bytes are
			// valid.
			onGetNeed2UsbDataListener.onGetNeed2UsbData(readBuffer.array(), readBuffer.position());
		}
	}

	public void setOnGetNeed2UsbDataListener(OnGetNeed2UsbDataListener onGetNeed2UsbDataListener) {
		this.onGetNeed2UsbDataListener = onGetNeed2UsbDataListener;
	}
}
