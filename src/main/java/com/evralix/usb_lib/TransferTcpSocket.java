/*
 * Bridges local sockets and an accessory engine through a small framed protocol. A background
 * thread binds a TCP server on the local host's port 7068 and two UDP channels, then runs a
 * selector loop. Datagrams go to the engine under link ids chosen by receiving port, and each
 * accepted TCP connection's opening, data and end are sent on the HTTP link as messages with an
 * 8-byte header built by addZeroHead. parseHttpData handles the reverse path: it splits a byte
 * stream by a six-byte end marker and writes each payload to, or closes, the TCP connection named
 * by the frame's port, found in mSocketMap by peer port.
 */
package com.evralix.usb_lib;

import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.SaveFileUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransferTcpSocket {

	private Selector selector;
	private AccessoryEngine accessoryEngine;
	/**
	 * Holds both UDP channels under 7088 and 9000 and each accepted connection under its peer
	 * port; parseHttpData and closeChannel both look connections up by that port.
	 */
	private Map<Integer, AbstractSelectableChannel> mSocketMap;
	/**
	 * Volatile so the read thread sees the false written by onDestory from another thread.
	 */
	private volatile boolean isBeginRead;
	private Thread threadRead;
	private int i;
	/**
	 * Running total of bytes that parseHttpData has written to TCP connections.
	 */
	private int lenRe;
	private ServerSocketChannel serverChannel;
	private DatagramChannel mDatagramChannel;
	private DatagramChannel dataListenerChanner_udate;
	private ByteBuffer writeBuffer;
	
	/**
	 * Reassembly buffer of 20 KiB, created on the first parseHttpData call, holding bytes not yet
	 * split into frames.
	 */
	private byte[] cacheBuffer;
	
	/**
	 * Scratch copy used only to move the unparsed tail of cacheBuffer to index 0.
	 */
	private byte[] transferBuffer;
	
	/**
	 * Count of valid bytes in cacheBuffer.
	 */
	private int cachePosition;
	
	/**
	 * Index of the final marker byte of the frame being handled, or 0 when none has been found.
	 */
	private int mark ;
	/**
	 * Start of the next unparsed frame in cacheBuffer; it is 0 whenever parseHttpData returns
	 * after compaction.
	 */
	private int startPosition;
	
	private SaveFileUtils saveFileUtils ;
	
	/**
	 * The selector and channels are created on the started thread, so they stay null until readRun
	 * has run its setup.
	 */
	public TransferTcpSocket(AccessoryEngine accessoryEngine) throws UnknownHostException {
		this.accessoryEngine = accessoryEngine;
		mSocketMap = new HashMap<>();
		writeBuffer = ByteBuffer.allocate(4096);
		isBeginRead = true;
 		threadRead = new Thread(readRun);
 		threadRead.start();

	}
	
	private Runnable readRun = new Runnable() {
		
		@Override
		public void run() {
			try {
		    	selector = Selector.open();
		    	serverChannel = ServerSocketChannel.open();
		    	ServerSocket serverSocket = serverChannel.socket();
		    	serverSocket.setReuseAddress(true);
		    	// Binding to the local host address rather than all interfaces limits the server
		    	// to connections reaching that address.
		    	serverSocket.bind(new InetSocketAddress(InetAddress.getLocalHost(), 7068));
		    	serverChannel.configureBlocking(false);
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
				// Releases whatever setup managed to open; closeAll skips channels that are still
				// null.
				closeAll();
				return;
			}
			runMethod(selector);
			// Cleanup runs on this thread once the loop returns, after onDestory clears the flag.
			closeAll();
		}
	};
	
	/**
	 * Only the read thread touches the selector, so registration and dispatch need no locking
	 * here.
	 */
	private void runMethod(Selector selector) {
		while (isBeginRead) {
			try {
				// Blocks until a key is ready or the thread is interrupted, which wakes the
				// selector.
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
					if (key != null && key.attachment() != null) {
 						// The attachment is the routing tag: the two UDP ports pick
 						// readDataFromUdp, and 7068 marks the server and its accepted connections.
 						int remotePort = (Integer) key.attachment();
						
						try {

							if (key.isValid() && key.isAcceptable()) {
								registerChannel(selector, key, remotePort);
							}
							
							if (key.isValid() && key.isReadable()) {
								readDataFromSocket(key, remotePort);
							}
							if (key.isValid() && key.isWritable()) {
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
					// Without removing it from the selected set, the same key would be processed
					// again on the next pass.
					iterator.remove();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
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
	 * Port 9000 is sent from the channel bound to 9000, so the datagram's source port is 9000; all
	 * other ports go out through the TransferSocketPort channel, always to the local host.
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
	 * writeBuffer is shared across calls, so after receive its position is the datagram length; a
	 * datagram over 4096 bytes is truncated.
	 */
	private void readDataFromUdp(SelectionKey key, int port) throws IOException{
		writeBuffer.clear();
		DatagramChannel channel = (DatagramChannel) key.channel();
		InetSocketAddress client = (InetSocketAddress) channel.receive(writeBuffer);


		// The receiving port picks the engine link: 9000 goes to the update link, the other UDP
		// port to the main link.
		if(port==9000){
			accessoryEngine.addDataWithNoHeader(writeBuffer.array(), writeBuffer.position(), AccessoryEngine.link_ID_UPADTE);
		}else{
			accessoryEngine.addDataWithNoHeader(writeBuffer.array(), writeBuffer.position(), AccessoryEngine.linked_ID);
		}
	}
	
	/**
	 * 该方法实现了对Socket的读取
	 * @param key
	 * @throws IOException
	 */
	private void readDataFromHttpSocket(SelectionKey key, int reMotePort) throws IOException {
		// At most 1024 bytes per read, which fits the payload area of the 1032-byte message built
		// by addZeroHead.
		ByteBuffer writeBuffer = ByteBuffer.allocate(1024);
		SocketChannel channel = (SocketChannel) key.channel();
		Socket socket = channel.socket();
		int port = socket.getPort();
		int len = channel.read(writeBuffer);
		if (len > 0) {
			// Type 3 marks data; the peer port is the local field, and 80 is the fixed remote
			// field.
			byte[] datas = addZeroHead((byte) 3, socket.getPort(), 80, writeBuffer.array(), len);
			if (null != datas) {
				accessoryEngine.addDataWithNoHeader(datas, datas.length, AccessoryEngine.linked_ID_HTTP);
			}
		} else{
			// The close message uses the port read before the channel is closed, so the engine
			// learns which connection ended.
			closeConnecting(7068, port);
			closeChannel(key, port);
		}
	}
	
	/**
	 * 关闭有问题的连接通道
	 * @param key
	 * @param remotePort
	 * @throws IOException
	 */
	private void closeChannel(SelectionKey key, int remotePort) throws IOException {
		// The map entry and the key's channel are the same connection when the key is in the map;
		// the entry is closed and removed, then the key is cancelled.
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

			// Only the first connection from a given peer port is stored; parseHttpData routes
			// frames to that entry.
			if (!mSocketMap.containsKey(socketChannel.socket().getPort())){
				mSocketMap.put(socketChannel.socket().getPort(), socketChannel);
			}

		}
	}
	
	private void sendConnecting(int remotePort, SocketChannel channel) {
		byte[] datas = null;
		if (remotePort == 7068) {
			YhLog.LogE("Http请求的源端口="+channel.socket().getPort());
            // Type 0 announces a new connection, with no payload and length 0.
            datas = addZeroHead((byte) 0, channel.socket().getPort(), 80, null, 0);
		}
		if (null != datas) {
			accessoryEngine.addDataWithNoHeader(datas, datas.length, AccessoryEngine.linked_ID_HTTP);
		}
	}
	
	private void closeConnecting(int remotePort, int localport) {
		byte[] datas = null;
		if (remotePort == 7068) {
			// Type 2 reports a closed connection for the given peer port.
			datas = addZeroHead((byte) 2, localport, 80, null, 0);
		}
		if (null != datas) {
			accessoryEngine.addDataWithNoHeader(datas, datas.length, AccessoryEngine.linked_ID_HTTP);
		}
	}


	
	/**
	 * Accepts stream chunks of any size, buffers them, and processes complete frames, each an
	 * 8-byte header, a payload and the six-byte end marker.
	 */
	public void parseHttpData(byte[] bytes,int startPosition,int len,int l) throws IOException {
		if(null==cacheBuffer){
			cacheBuffer = new byte[20*1024];
			transferBuffer = new byte[20*1024];
			cachePosition = 0;
			mark = 0;
			this.startPosition = 0;
		}
		// A chunk that would overflow the 20 KiB buffer is dropped, and resetting cachePosition
		// discards the bytes already buffered too.
		if(cachePosition+len>cacheBuffer.length){
			cachePosition = 0;
			RonLog.LogE("find too much data");
			return;
		}
		System.arraycopy(bytes, startPosition, cacheBuffer, cachePosition, len);
		cachePosition += len;
		RonLog.LogE("cachePosition:"+cachePosition+",offset:"+startPosition+",le"+len+"startPositon:"+this.startPosition);


			// At most ten frames are handled per call; frames left over stay buffered and are
			// parsed on a later call.
			for(int i=0;i<10;i++){//find mark 10;
				// the mark is the end of the sequence 0x11 0x22 0x33 0x44 0x55 0x66
				for (int aa = this.startPosition + 5; aa < cachePosition; aa++) {
					if (cacheBuffer[aa] == 0x66 &&
							(cacheBuffer[aa - 1] & 0xff) == 0x55 &&
							cacheBuffer[aa - 2] == 0x44
							&&cacheBuffer[aa - 3] == 0x33 &&
							cacheBuffer[aa - 4] == 0x22 && (cacheBuffer[aa - 5] & 0xff) == 0x11) {
						mark = aa;
						break;
					}
				}
				// The search starts at index 5 or later, so a found mark is never 0; 0 means no
				// complete frame is buffered yet.
				if(mark==0){
					RonLog.LogDataE(cacheBuffer, 23);
					YhLog.LogE("not find mark====================");
					break;
				}
				int dt = this.startPosition + (0);
				// The port sits at offset 4, where the peer's remote-port field is, and is masked
				// to 0..65535 so ports above 32767 are not negative.
				int sport = ByteUtilsLowBefore.byte2short(cacheBuffer, dt + 4) & 0x0ffff;
				short leth = ByteUtilsLowBefore.byte2short(cacheBuffer, dt + 6);// check out the length of every volume
				RonLog.LogE("收到:"+cacheBuffer[dt+1]+","+sport+",leth:"+leth+",mark:"+mark+",startPosition:"+this.startPosition+","+cachePosition);
				// Byte 1 is the frame type: 2 closes the named connection, 3 carries data, and any
				// other type is skipped.
				switch (cacheBuffer[dt+1]) {
					case 2:// 关闭TCP连接X
						YhLog.LogE("断开连接="+sport);
						// The map entry is removed only if a channel was found, whether or not it
						// was still open.
						SocketChannel socketChannel = (SocketChannel) mSocketMap.get(sport);
						if (null == socketChannel || !socketChannel.isOpen()) {
							RonLog.LogW("err ==========================");
						} else {
							RonLog.LogW("关闭===========================");
							socketChannel.socket().close();
							socketChannel.close();
						}
						if (null != socketChannel)
							mSocketMap.remove(sport);
						break;
					case 3:// Datatransfer

					SocketChannel dataTransferSocket = (SocketChannel) mSocketMap.get(sport);
						if(null!= dataTransferSocket && dataTransferSocket.isOpen()){
							RonLog.LogW("SocketChannel==============isOpen:"+dataTransferSocket.socket().getPort());
						}
					if (null != dataTransferSocket) {
						// The payload must end where the marker starts: with startPosition 0,
						// length 4 and the marker at 12..17, mark is 17 and 0+8+4 is at most 12,
						// so the write goes ahead.
						if (leth >= 0 && dt + 8 + leth <= mark - 5) {
							lenRe+=dataTransferSocket.write(ByteBuffer.wrap(cacheBuffer, dt + 8, leth));
						} else {
							RonLog.LogW("===========invalid length:"+leth);
						}
					}
				else{
					RonLog.LogW("===========remotePort:"+sport);
				}
				break;
				default:
					break;
				}
				
				// With mark 17, parsing resumes at 18.
				this.startPosition = mark + 1;//运用索引，解决从某个地方到某个地方，相同的数据，方便拷贝		
				mark = 0;
			}
			
			// Moves the unparsed tail to index 0: with cachePosition 30 and startPosition 18, 12
			// bytes move and cachePosition becomes 12.
			if(this.startPosition>0){
				int aheadsize = 0;
				aheadsize = cachePosition - this.startPosition;
				System.arraycopy(cacheBuffer, this.startPosition, transferBuffer, 0, aheadsize);
				System.arraycopy(transferBuffer, 0, cacheBuffer, 0, aheadsize);
				this.startPosition = 0;
				cachePosition = aheadsize;
			}
		}
		
	/**
	 * 増加volume头
	 * 
	 * @param type
	 * @param local
	 * @param remote
	 * @param data
	 * @param dataLength
	 * @return
	 */
	private byte[] addZeroHead(byte type, int local, int remote, byte[] data, int dataLength) {
		// Always returns 1032 bytes: the 8-byte header, then the data and zero padding. With type
		// 3, local 50000, remote 80 and 10 data bytes, bytes 0..7 are 0, 3, 0x50, 0xC3, 0x50,
		// 0x00, 0x0A, 0x00, each port and length written low byte first.
		byte[] head = new byte[1032];
		head[0] = 0;
		head[1] = type;
		head[2] = (byte) (local & 0xff);
		head[3] = (byte) ((local >>> 8) & 0xff);
		head[4] = (byte) (remote & 0xff);
		head[5] = (byte) ((remote >>> 8) & 0xff);
		head[6] = (byte) (dataLength & 0xff);
		head[7] = (byte) ((dataLength >>> 8) & 0xff);
		if (null != data)
			System.arraycopy(data, 0, head, 8, dataLength);
		return head;
	}
	
	/**
	 * Stops the loop; the read thread closes the selector and channels once it leaves the loop.
	 */
	public void onDestory() {
		// The interrupt wakes the thread from select so it sees the cleared flag.
		isBeginRead = false;
		if (null != threadRead) {
			threadRead.interrupt();
		}
	}

	/**
	 * Each channel is closed on its own, so one failing close does not stop the rest; the UDP
	 * channels are closed twice, as map values and as fields.
	 */
	private void closeAll() {
		List<Closeable> all = new ArrayList<Closeable>(mSocketMap.values());
		all.add(serverChannel);
		all.add(mDatagramChannel);
		all.add(dataListenerChanner_udate);
		all.add(selector);
		for (Closeable c : all) {
			if (null == c)
				continue;
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mSocketMap.clear();
	}



}
