/*
 * Sends one packet at a time over a reusable connection, choosing an HTTP sender, an SSL socket or
 * a plain socket by request type. A caller must first claim the connection with tryOccupy using
 * the packet's tid; send checks that claim and always releases it. Socket sends are retried, and
 * each reply is read as a length-prefixed frame. The reply is decoded as protobuf or JSON and
 * passed to the request's response helper, which instead gets a failure callback with a null
 * header when nothing succeeds. close drops the senders unless a reply came recently.
 */
package com.sina.sinalivesdk.refactor.post;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.protobuf.CodedInputStream;
import com.sina.sinalivesdk.protobuf.ResponseParser;
import com.sina.sinalivesdk.refactor.messages.DMTextMessage;
import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.messages.PostMessage;
import com.sina.sinalivesdk.refactor.messages.ResponseHeader;
import com.sina.sinalivesdk.refactor.messages.SendGiftMessage;
import com.sina.sinalivesdk.refactor.push.util.MessageFormatter;
import com.sina.sinalivesdk.refactor.services.DataSender;
import com.sina.sinalivesdk.refactor.services.ServerAddress;
import com.sina.sinalivesdk.refactor.services.ServerConfig;
import com.sina.sinalivesdk.util.Constants;
import com.sina.sinalivesdk.util.JsonFormatter;
import com.sina.sinalivesdk.util.Logger;
import com.sina.sinalivesdk.util.TrafficStats;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Data sender.
 */
public final class PostConnection implements PostChannel {
	/**
	 * Starts at 1, becomes 2 once a sender is ready and 4 after close; a value of 3 makes the next
	 * send close and recreate its sender through the compareAndSet(3, 4) checks.
	 */
	private final AtomicInteger state  = new AtomicInteger(1);

	/**
	 * Guards sender creation, the whole send/receive exchange and close, so a close from another
	 * thread cannot tear down a sender mid-exchange.
	 */
	private final Lock lock         = new ReentrantLock();
	private long lastSendTime;

	private PostSocket      plainSender;
	private com.sina.sinalivesdk.refactor.push.PostSocket        sslSender;
	private HttpSender      httpSender;
	private DataSender      sender;

	private final int       connectionId;

	private long          lastReceiveTime;
	private Context         context = null;

	/**
	 * tid of the packet that currently owns this connection; 0 means free.
	 */
	private final AtomicLong         occupiedTid = new AtomicLong(0);

	@Override
	public final int send(PostData pack) {
		// Only the tid that won tryOccupy may send; any other tid means the claim protocol was
		// broken.
		if(pack.tid != occupiedTid.get()) {
			throw new IllegalStateException(this + " entered invalid status, trying to send packet tid=" + pack.tid);
		}

		// Once any reply has arrived, close(false) drops the senders only if that reply is older
		// than the idle window.
		if(lastReceiveTime > 0) {
			close(false);
		}

		int result = 0;
		PostMessage byteRequest = pack.getRequest();
		HashMap<Integer, Object> body = null;
		boolean success = false;

		lock.lock();
		try {
			if (byteRequest.isHttpRequest()) {
				Logger.verbose("trace", "send http branch");

				// The lock is reentrant, so taking it again while held only raises its hold count;
				// each nested unlock drops one level and the outer finally releases it.
				lock.lock();
				try {
					if(state.compareAndSet(3, 4) && httpSender != null) {
						httpSender.close();
						httpSender = null;
					}

					if (httpSender == null) {
						ServerConfig.getInstance();
						boolean isDebug = false;
						// Debug mode, read from shared preferences, replaces the fixed endpoint
						// with one built from a stored host and port.
						SharedPreferences sharedPreferences = WBIMLiveClient.getInstance().getContext().getSharedPreferences("project_mode_live",Context.MODE_PRIVATE);
						if(sharedPreferences != null){
							isDebug = sharedPreferences.getBoolean("project_live_ps_debug_enable", false);
						}

						ServerAddress httpAddress;
						if(isDebug){
							String replayDebugHost = sharedPreferences.getString("project_live_replay_debug_host", "barrage.im.api.example");
							int      replayDebugPort = sharedPreferences.getInt("project_live_replay_debug_port", 8080);
							String   replayDebug     = "https://" + replayDebugHost+ ":" + replayDebugPort + "/barrage/get_messages.json";
							httpAddress = new ServerAddress(replayDebug);
						}else {
							httpAddress = new ServerAddress("https://barrage.api.example/barrage/get_messages.json");
						}
						httpSender = new HttpSender(httpAddress);
					}
					state.set(2);
					lastSendTime = System.nanoTime();
				} finally {
					lock.unlock();
				}
				try {
					// A null body gives result 13 and an exception gives 12 after closing the HTTP
					// sender; a string goes to handleHttpResponse and counts as success.
					String strResult = httpSender.send(byteRequest);
					if(strResult == null){
						result = 13;
					}else {
						if (byteRequest.getResponseHelper() != null) {
							byteRequest.getResponseHelper().handleHttpResponse(strResult);
						}
						success = true;
						result = 0;
					}
				} catch (Exception e) {
					httpSender.close();
					e.printStackTrace();
					result = 12;
				}
			}else {
				// Gift and direct-message requests use the SSL socket only when Constants.NEED_SSL
				// is set; everything else uses the plain socket.
				if((byteRequest instanceof SendGiftMessage || byteRequest instanceof DMTextMessage) && Constants.NEED_SSL) {
					Log.i("DST","ssl");
					lock.lock();
					try {
						if(state.compareAndSet(3, 4) && sslSender != null) {
							Logger.info("PostConnection", this + " initSender. close first.");
							sslSender.close();
							sslSender = null;
						}
						if(sslSender == null) {
							sslSender = new com.sina.sinalivesdk.refactor.push.PostSocket(context);
						}
						state.set(2);
						lastSendTime = System.nanoTime();
					} finally {
						lock.unlock();
					}

					// sender holds whichever socket was just chosen, so the retry loop and close
					// act on that one.
					sender = sslSender;

				}else {
					Log.i("DST","not ssl");
					lock.lock();
					try {
						if(state.compareAndSet(3, 4) && plainSender != null) {
							Logger.info("PostConnection", this + " initSender. close first.");
							plainSender.close();
							plainSender = null;
						}
						if(plainSender == null) {
							plainSender = new PostSocket(context);
						}
						state.set(2);
						lastSendTime = System.nanoTime();
					} finally {
						lock.unlock();
					}

					sender = plainSender;
				}
				// Starts as 1 so that a loop that never runs still reports failure.
				result = 1;
				// numberOfTimesToRetry 2 gives three attempts: the first sends getBuffer, the
				// later two getResendBuffer.
				for(int retryTimes = 0; retryTimes < pack.numberOfTimesToRetry + 1; retryTimes++) {
					byte[] currentBuffer;
					if(retryTimes > 0) {
						currentBuffer = pack.getResendBuffer();
					} else {
						currentBuffer = pack.getBuffer();
					}
					// A nonzero result means the write failed; the loop then sleeps 200 ms and
					// tries again, stopping early if the sleep is interrupted.
					result = sender.send(currentBuffer, pack.tid);
					TrafficStats.getInstance(context).record(pack.tid);

					System.nanoTime();
					if (result == 0) {
						try {
							// A send result of 0 only means the write went through; if reading the
							// reply throws an IOException, the socket is closed and result becomes
							// 2 on a read timeout or 7 otherwise, and the next attempt follows.
							byte[] byteResponse = readPayload(sender.getInputStream());
							// Wall-clock time of the last reply, which close(false) compares
							// against the idle window.
							lastReceiveTime = System.currentTimeMillis();
							Logger.debug("PostConnection", this + " response length " + byteResponse.length + ", response: " + MessageFormatter.format(byteResponse));
							CodedInputStream record = CodedInputStream.newInstance(byteResponse);

							// The header decides whether the rest of the frame is a protobuf body
							// map or a JSON string; each goes to its own helper callback along
							// with the send result.
							final ResponseHeader header = ResponseParser.parseHeader(record);
							if(header.isProtoBuf()) {
								body = ResponseParser.parseBody(record, header);
								if (byteRequest.getResponseHelper() != null) {
									byteRequest.getResponseHelper().handleResponse(result, header, body, pack);
								}
								if(Logger.DEBUG) {
									Logger.verbose(byteRequest.getClass().getSimpleName(), JsonFormatter.getInstance().format(body, header));
								}
							} else {
								String json = ResponseParser.getJosnString(record, header);

								if (byteRequest.getResponseHelper() != null) {
									byteRequest.getResponseHelper().handleJsonResponse(result, header, json, pack);
								}

								if(Logger.DEBUG) {
									String simpleName = byteRequest.getClass().getSimpleName();
									JsonFormatter.getInstance();
									Logger.verbose(simpleName, JsonFormatter.format(json, header));
								}
							}
							success = true;

							// The first fully parsed reply ends the retry loop.
							break;
						} catch (IOException e) {
							Logger.debug("PostConnection", this + " send failed, close sender.", e);
							Logger.info("PostConnection", this + " send failed, 123retryTimes=" + retryTimes + ", 123result is " + result);
							TrafficStats.getInstance(context).record(pack.tid);
							String stringRecive = "recv failed: " + e.getMessage();
							sender.close();

							if (e instanceof SocketTimeoutException) {
								result = 2;
							} else {
								result = 7;
							}
						}
					} else {
						Logger.verbose(byteRequest.getClass().getSimpleName()," send failed, retryTimes=" + retryTimes + ", result is " + result);
						Logger.info("PostConnection", this + " send failed, retryTimes=" + retryTimes + ", result is " + result);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							Logger.debug("PostConnection", this + " retry sleep interrupted.", e);
							break;
						}
					}
				}
			}

		} finally {
			// Releasing the claim in finally frees the connection for tryOccupy even when parsing
			// throws.
			lock.unlock();
			occupiedTid.set(0);
		}
		// Every failure path reports once to the helper with the last result code and a null
		// header.
		if(!success && byteRequest.getResponseHelper() != null) {
			byteRequest.getResponseHelper().handleResponse(result, null, body, pack);
		}
		TrafficStats.getInstance(context).finish(pack.tid);
		return result;
	}

	public PostConnection(Context context, int connectionId) {
		this.context = context;
		this.connectionId = connectionId;
		Logger.info("PostConnection", "connection " + connectionId + " created.");
	}

	/**
	 * Reads one reply frame: a 4-byte length, then exactly that many payload bytes.
	 */
	private byte[] readPayload(InputStream in) throws IOException {
		if(in == null ) {
			throw new IOException("readPayload stream is null.Mybe it's wap problem");
		}
		// read the 4-byte little-endian data length
		byte[] headerByte = readFully(in, 4);
		// Each byte is made unsigned and shifted by 8 times its index, so 0x10 0x02 0x00 0x00
		// gives 16 + 2*256 = 528.
		int totalDataLength = 0;
		for(int i = 0; i < headerByte.length; i++) {
			int b = headerByte[i];
			if (b < 0) {
				b += 256;
			}
			totalDataLength |= b << (i << 3);
		}
		// A zero length is rejected before any allocation, and so is a top byte of 0x80 or more,
		// which turns the int negative.
		if (totalDataLength <= 0) {
			throw new IOException(this + " reported invalid total length " + totalDataLength);
		}

		Logger.verbose("trace","datalength:" + totalDataLength);
		// read pack data
		try {
			return readFully(in, totalDataLength);
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			throw new IOException(this + " response size too large, OOM " + totalDataLength);
		}
	}

	/**
	 * Fills exactly size bytes, reading at most 1024 per call and accepting short reads; for size
	 * 2500, full chunks arrive as 1024, 1024, 452. End of stream before that throws.
	 */
	private byte[] readFully(InputStream in, int size) throws IOException {
		byte[] buffer = new byte[size];
		int bufferSize = Math.min(size, 1024);
		int currentPosition = 0;
		while(bufferSize > 0) {
			int read = in.read(buffer, currentPosition, bufferSize);
			if(read == -1) {
				throw new IOException(this + " read -1 bytes. maybe closed.");
			}

			currentPosition += read;
			if(currentPosition >= size) {
				break;
			}

			bufferSize = Math.min(size - currentPosition, 1024);
		}
		return buffer;
	}

	@Override
	public final void close(boolean force) {
		// While lastReceiveTime is still 0 the check is false, so a connection that never got a
		// reply closes at once.
		if(!force) {
			// keep the connection open if a response arrived within the last 119.5 seconds
			long lastReceiveStamp = System.currentTimeMillis();
			if(lastReceiveTime + 119500L >= lastReceiveStamp) {
				return;
			}
		}
		// Only the active socket sender and the HTTP sender are closed and cleared; state 4 marks
		// the connection closed.
		lock.lock();
		try {
			if(sender != null) {
				Logger.debug("PostConnection", this + " close sender.");
				sender.close();
				sender = null;
			}
			if(httpSender != null) {
				httpSender.close();
				httpSender = null;
			}
			state.set(4);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public final boolean tryOccupy(long tid) {
		// Succeeds only while no tid holds the connection, so two threads cannot send on it at
		// once.
		return occupiedTid.compareAndSet(0, tid);
	}

	@Override
	public final String toString() {
		return "[[PostConnection, id=" + connectionId + ", occupied tid=" + occupiedTid.get() + "]]";
	}
}
