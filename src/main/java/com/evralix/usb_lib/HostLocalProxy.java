/*
 * Runs one background selector thread that passes datagrams from a local UDP port into a USB
 * engine and watches TCP connections on an accept channel. The constructor used picks the engine,
 * host or accessory, and isHost records which one readDataFromUdp forwards to. The thread opens
 * the selector and channels and tags each registration with a port number. runMethod then
 * dispatches each ready key by that tag. sendUsbData2UDP works the other way, sending bytes to
 * local UDP ports, and onDestory stops the loop and closes the selector and channels.
 */
package com.evralix.usb_lib;

import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HostLocalProxy {
	
	private Selector selector;
	private ArtosynAccessoryEngine arEngine;
	private HostEngine hostEngine;
	/**
	 * Keyed by port: the UDP channels under 7088 and 9000, and accepted TCP connections under
	 * their peer port; closeChannel looks connections up here.
	 */
	private Map<Integer, AbstractSelectableChannel> mSocketMap;
	private boolean isBeginRead;
	private Thread threadRead;
	private ServerSocketChannel serverChannel;
	private DatagramChannel mDatagramChannel;
	private DatagramChannel dataListenerChanner_udate;
	private ByteBuffer writeBuffer;
	/**
	 * Set by the constructor that is used; readDataFromUdp uses it to pick hostEngine or arEngine,
	 * the other of which stays null.
	 */
	private boolean isHost = true;
	 private HashMap<Integer,byte[]> integerHashMap=new HashMap<>();

	/**
	 * The selector and channel fields are assigned on the started thread, so they stay null until
	 * readRun has run its setup.
	 */
	public HostLocalProxy(ArtosynAccessoryEngine arEngine) throws UnknownHostException {
		this.arEngine = arEngine;
		isHost = false;
		mSocketMap = new HashMap<>();
		writeBuffer = ByteBuffer.allocate(4096);
		isBeginRead = true;
		
 		threadRead = new Thread(readRun);
 		threadRead.start();
	}
	public HostLocalProxy(HostEngine hostEngine) throws UnknownHostException {
		this.hostEngine = hostEngine;
		isHost = true;
		mSocketMap = new HashMap<>();
		writeBuffer = ByteBuffer.allocate(4096);
		isBeginRead = true;
		
		threadRead = new Thread(readRun);
		threadRead.start();
	}

	
	/**
	 * Any IOException during setup leaves this thread without a loop, and no datagrams are
	 * relayed.
	 */
	private Runnable readRun = new Runnable() {
		
		@Override
		public void run() {
			try {
		    	selector = Selector.open();
		    	serverChannel = ServerSocketChannel.open();
		    	serverChannel.socket().setReuseAddress(true);
		    	serverChannel.configureBlocking(false);
		    	// The attached Integer is the tag that runMethod casts back and readDataFromSocket
		    	// routes on; any value other than the two UDP ports goes to
		    	// readDataFromHttpSocket.
		    	serverChannel.register(selector, SelectionKey.OP_ACCEPT, 7068);
		    	RonLog.LogE("创建HTTP请求的Server================");
		    	
		    	mDatagramChannel = DatagramChannel.open();
		    	DatagramSocket mDatagramSocket = mDatagramChannel.socket();
		    	mDatagramSocket.bind(new InetSocketAddress(InetAddress.getLocalHost(), TransferUdpSocket.TransferSocketPort));
			    mDatagramChannel.configureBlocking(false);
			    mDatagramChannel.register(selector, SelectionKey.OP_READ, TransferUdpSocket.TransferSocketPort);
			    // Stored under the literal key 7088, which is not derived from the port the
			    // channel is bound to.
			    mSocketMap.put(7088, mDatagramChannel);
			    RonLog.LogE("创建接受App UDP数据的Server");

		    	dataListenerChanner_udate = DatagramChannel.open();

				DatagramSocket dataListenerChanner_udateSocket = dataListenerChanner_udate.socket();

				dataListenerChanner_udateSocket.bind(new InetSocketAddress(InetAddress.getLocalHost(), 9000));
				dataListenerChanner_udate.configureBlocking(false);

				dataListenerChanner_udate.register(selector,SelectionKey.OP_READ, 9000);
				mSocketMap.put(9000, dataListenerChanner_udate);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			runMethod(selector);
		}
	};
	
	/**
	 * Runs on the read thread until isBeginRead is cleared or the selector is found closed after a
	 * wakeup.
	 */
	private void runMethod(Selector selector) {
		while (isBeginRead) {
			try {
				// Blocks until a key is ready or the selector is woken, as happens when onDestory
				// interrupts the thread or closes the selector.
				if (selector.select() == 0)
					continue;
				if (!selector.isOpen()) {
					RonLog.LogW("selector is not open");
					return;
				}
				RonLog.LogD("selector mSocketMap："+(mSocketMap != null ? mSocketMap.size() : 0));
				Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
				while (iterator.hasNext() && isBeginRead) {
					SelectionKey key = iterator.next();
					// Keys with no port attachment cannot be routed, so they are cancelled rather
					// than handled.
					if (key != null && key.attachment() != null) {
						int remotePort = (Integer) key.attachment();
						try {
							if (key.isValid() && key.isAcceptable()) {
								registerChannel(selector, key, remotePort);
							}
							if (key.isValid() && key.isReadable()) {
								readDataFromSocket(key, remotePort);
							}
							if (key.isValid() && key.isWritable()) {
								// Writable readiness is only answered by switching interest back
								// to reading; nothing is written here.
								key.interestOps(SelectionKey.OP_READ);
							}
						} catch (Exception e) {
							e.printStackTrace();
							key.cancel();
						}
					} else {
						if (key != null)
							key.cancel();
					}
					// Removing the key from the selected set is required, or the selector would
					// report it again on the next pass.
					iterator.remove();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Both UDP tags share one reader; every other tag is treated as an accepted TCP connection.
	 */
	private void readDataFromSocket(SelectionKey key, int reMotePort) {
		try {
	          if (reMotePort == TransferUdpSocket.TransferSocketPort) {
	                readDataFromUdp(key, reMotePort);
	            }else if(reMotePort==9000){
					readDataFromUdp(key, reMotePort);
				}else{
	                readDataFromHttpSocket(key, reMotePort);
	            }
		} catch (IOException e) {
			RonLog.LogD("test readDataFromSocket: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Data for port 9000 leaves through the channel bound to 9000, all other ports through the
	 * TransferSocketPort channel, always to the local host; with an IOException, the bytes are
	 * logged and dropped.
	 */
	public void sendUsbData2UDP(byte[] buffer, int offset, int lenght , int remotePort){
		try {

			if(remotePort==9000){
				dataListenerChanner_udate.send(ByteBuffer.wrap(buffer, offset, lenght), new InetSocketAddress(InetAddress.getLocalHost(), remotePort));

			}else{
				if (null != mDatagramChannel){
					mDatagramChannel.send(ByteBuffer.wrap(buffer, offset, lenght), new InetSocketAddress(InetAddress.getLocalHost(), remotePort));
				}
			}

		} catch (IOException e) {
			RonLog.LogD("test sendUsbData2UDP: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * writeBuffer is shared across calls, so its position after receive is the datagram length,
	 * and a datagram over 4096 bytes is truncated.
	 */
	private void readDataFromUdp(SelectionKey key, int port) throws IOException{
		writeBuffer.clear();
		DatagramChannel channel = (DatagramChannel) key.channel();
		InetSocketAddress client = (InetSocketAddress) channel.receive(writeBuffer);


		// Datagrams on port 9000 are received but not forwarded to either engine.
		if(port!=9000){
		if(isHost){
			hostEngine.sendData2USB(writeBuffer.array(), writeBuffer.position());
		}else{
			arEngine.sendData2USB(writeBuffer.array(), writeBuffer.position());
		}
		}
	}
	/**
	 * 该方法实现了对Socket的读取
	 * @param key
	 * @throws IOException
	 */
	private void readDataFromHttpSocket(SelectionKey key, int remotePort) throws IOException {
		// The bytes read are discarded; the read only detects end of stream.
		ByteBuffer writeBuffer = ByteBuffer.allocate(1024);
		SocketChannel channel = (SocketChannel) key.channel();
		int localport = channel.socket().getPort();
		int len = channel.read(writeBuffer);
		// A length of 0 or -1 closes the connection; localport is the peer port, matching the key
		// used in mSocketMap.
		if (len <= 0) {
			closeChannel(key, localport);
		}
	}
	
	/**
	 * 关闭有问题的连接通道
	 * @param key
	 * @param remotePort
	 * @throws IOException
	 */
	private void closeChannel(SelectionKey key, int remotePort) throws IOException {
		// The map entry is closed and removed first, then the key is cancelled and its own channel
		// closed, which is the same channel when the key matched.
		if (mSocketMap.containsKey(remotePort)) {
			mSocketMap.get(remotePort).close();
			mSocketMap.remove(remotePort);
		}
		key.cancel();
		if (null != key.channel())
			key.channel().close();
	}
	
	/**
	 * 新接入的Socket
	 * 
	 * @param key
	 * @throws IOException
	 */
	private void registerChannel(Selector selector, SelectionKey key, int reMotePort) throws IOException {
		ServerSocketChannel server = (ServerSocketChannel) key.channel();
		SocketChannel socketChannel = server.accept();
		RonLog.LogW("有Socket接入");
		if (socketChannel != null) {
			socketChannel.configureBlocking(false);
			socketChannel.register(selector, SelectionKey.OP_READ, reMotePort);
			sendConnecting(reMotePort, socketChannel);
			// The first connection seen from a peer port keeps the map entry; a later one with the
			// same peer port is registered but not stored.
			if (!mSocketMap.containsKey(socketChannel.socket().getPort()))
				mSocketMap.put(socketChannel.socket().getPort(), socketChannel);
		}
	}
	
	private void sendConnecting(int remotePort, SocketChannel channel) {
		if (remotePort == 7068) {
			YhLog.LogE("Http请求的源端口="+channel.socket().getPort());
		}
	}
	
	
	/**
	 * Clearing the flag before closing the selector lets the woken loop exit instead of selecting
	 * again.
	 */
	public void onDestory() {
		isBeginRead = false;
		if (null != threadRead) {
			threadRead.interrupt();
		}
		try {
			selector.close();
			serverChannel.close();
			mDatagramChannel.close();
			if (null != dataListenerChanner_udate)
				dataListenerChanner_udate.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
