/*
 * Coordinates the push channel. A background task runner drives a connect-then-data state machine,
 * and outgoing data goes into a blocking queue that is shared with the scheduler. Incoming bytes
 * are parsed into batches of packets and handed to the buffer thread. Requests sent through
 * sendMessage are kept in a map by transaction id, so onResponse can route each reply to its
 * message's response helper. A heartbeat is sent from checkSocketPush once the interval has
 * passed, and alarm 3 is re-armed after each successful reply. The constructor only builds
 * collaborators: start executes the worker threads and creates the runner, and stop tears them
 * down.
 */
package com.sina.sinalivesdk.refactor.push;

import android.os.SystemClock;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.interfaces.WBIMLiveConnListener;
import com.sina.sinalivesdk.interfaces.WBIMLiveSocketConetListener;
import com.sina.sinalivesdk.protobuf.CodedInputStream;
import com.sina.sinalivesdk.protobuf.ProtocolBufferException;
import com.sina.sinalivesdk.protobuf.ResponseParser;
import com.sina.sinalivesdk.refactor.messages.AckMessage;
import com.sina.sinalivesdk.refactor.messages.AckMessage.AckInfo;
import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.messages.PostMessage;
import com.sina.sinalivesdk.refactor.messages.ResponseHeader;
import com.sina.sinalivesdk.refactor.push.util.MessageFormatter;
import com.sina.sinalivesdk.request.HeartBeatRequest;
import com.sina.sinalivesdk.util.Constants;
import com.sina.sinalivesdk.util.JsonFormatter;
import com.sina.sinalivesdk.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class PushEngine implements ResponseCallback {
    private PushMessageThread messageThread;
    private final LinkedBlockingQueue<PostData> sendQueue;
    WBIMLiveClient client;
    private final PushScheduler scheduler;
    /**
     * Created in the constructor, nulled by stop and recreated by start, so each stop/start cycle
     * begins with an empty map.
     */
    private PushRequestMap requestMap = null;
    private PushBufferThread bufferThread;
    private PushConnection pushConnection = null;
    /**
     * The state whose execute the runner thread calls on each loop. In this code it is set only to
     * connectState or dataState, and start, reset and stop return it to connectState.
     */
    PushState currentState;
    /**
     * Null until start runs; while it is null, connect, checkSocketPush and onConnectionLost do
     * nothing.
     */
    SocketPushTaskRunner taskRunner = null;
    /**
     * Milliseconds between heartbeats: 270000, which is 4.5 minutes, until a heartbeat reply
     * replaces it.
     */
    long heartbeatInterval = 270000;
    /**
     * Elapsed-realtime of the last successful heartbeat reply; it starts at construction, so the
     * first interval check measures from then.
     */
    private long lastHeartbeatTime = SystemClock.elapsedRealtime();
    private final NetworkListener networkListener = new PushNetworkListener(this);
    PushState connectState;
    PushState dataState;

    public final void start() {
        Logger.debug("TAG", "push engine start ---------------");
        if (this.requestMap == null) {
            this.requestMap = new PushRequestMap();
        }
        this.client.getThreadPool().execute(this.messageThread);
        this.client.getThreadPool().execute(this.bufferThread);
        this.client.getThreadPool().execute(this.scheduler);
        NetworkMonitorHolder.INSTANCE.addListener(this.networkListener);
        // A new, idle runner on each start; its thread is launched later by connect or
        // checkSocketPush.
        this.taskRunner = new SocketPushTaskRunner(this);
    }

    public final void stop() {
        Logger.debug("TAG", "push engine stop ---------------");
        NetworkMonitorHolder.INSTANCE.removeListener(this.networkListener);
        // Queued data that was not yet sent is dropped.
        this.sendQueue.clear();
        this.scheduler.stop();
        this.scheduler.release();
        this.bufferThread.stop();
        this.messageThread.stop();
        // When a runner thread is alive, destroy interrupts it and resets the engine. The explicit
        // state, close and alarm steps below repeat that for the case where no thread was alive.
        this.taskRunner.destroy();
        if (this.requestMap != null) {
            this.requestMap.release();
            this.requestMap = null;
        }
        this.currentState = this.connectState;
        this.pushConnection.close(true);
        this.client.getAlarmManager().cancleAlarm(3);
    }

    /**
     * Watchdog: starts the runner when it is not running, and interrupts its thread when it is
     * busy. In the data state it sends a heartbeat once more than one interval has passed since
     * the last reply; a running, idle runner in the connect state is left alone.
     */
    public final void checkSocketPush() {
        Logger.info("DMPushEngine", "start checkSocketPush");
        if (this.taskRunner != null) {
            if (this.taskRunner.isRunning()) {
                if (this.taskRunner != null && this.taskRunner.isBusy()) {
                    Logger.info("DMPushEngine", "Check PushTaskRunner. status: running. action: interrupt");
                    this.taskRunner.interruptThread();
                    return;
                }
                if (this.currentState.equals(this.dataState)) {
                    Logger.info("DMPushEngine", "checkSocketPush in DataState");
                    // With the default 270000 ms, a check made 300000 ms after the last reply
                    // sends a heartbeat, while one made at 200000 ms does not.
                    if (SystemClock.elapsedRealtime() - this.lastHeartbeatTime > this.heartbeatInterval) {
                        Logger.info("DMPushEngine", "Need to Send Heartbeat while checkSocketPush");
                        sendHeartBeat();
                    }
                    return;
                }
            } else {
                Logger.info("DMPushEngine", "Check PushTaskRunner. status: not running. action: start");
                this.taskRunner.start();
            }
        }
    }

    /**
     * Acks are not added to the request map, so no reply is routed back for them; the method
     * returns 0 even if queueing was interrupted.
     */
    public final int sendAck(List<AckInfo> list) {
        Logger.debug("DMPushEngine", "push engine sendAck");
        AckMessage ackMessage = new AckMessage(this.client);
        ackMessage.setInfo(list);
        enqueue(ackMessage.build(true));
        return 0;
    }

    private void enqueue(PostData postData) {
        try {
            // The queue is created without a capacity, so put fails only on interruption, in which
            // case the item is logged and dropped.
            this.sendQueue.put(postData);
        } catch (InterruptedException e) {
            Logger.debug("DMPushEngine", "put failed", e);
        }
    }

    public final PushMessageThread getRequestSender() {
        return this.messageThread;
    }

    public final WBIMLiveClient getClient() {
        return this.client;
    }

    public final PushConnection getSessionManager() {
        return this.pushConnection;
    }

    public final long getSendHeatBeatInterva() {
        return this.heartbeatInterval;
    }

    public final void sendHeartBeat() {
        Logger.info("DST", "sendheartbeat");
        HeartBeatRequest heartBeatRequest = new HeartBeatRequest();
        heartBeatRequest.setRoom_id(Constants.CURRENT_ROOM_ID);
        // The reply goes to HeartBeatCallback, which writes the last heartbeat time and interval
        // back onto this engine.
        PushRequestHelper.sendHeartBeatMessage(heartBeatRequest, new HeartBeatCallback(this));
    }

    /**
     * Returns the engine to the connect state without ending the worker threads. It stops the
     * scheduler, forgets pending requests, closes the connection and cancels the heartbeat alarm,
     * null-checking each part.
     */
    public final void reset() {
        if (this.scheduler != null) {
            this.scheduler.stop();
        }
        if (this.requestMap != null) {
            this.requestMap.clear();
        }
        if (this.pushConnection != null) {
            this.pushConnection.close(true);
        }
        cancelHeartbeatAlarm();
        this.currentState = this.connectState;
    }

    @Override
    public final void onConnectionLost() {
        if (this.taskRunner != null) {
            this.taskRunner.restartPush();
        }
    }

    public final void cancelHeartbeatAlarm() {
        this.client.getAlarmManager().cancleAlarm(3);
    }

    /**
     * True only when a runner exists, reports running, and the current state is the data state.
     */
    public final boolean isConnected() {
        boolean inDataState;
        if (this.currentState.equals(this.dataState)) {
            inDataState = true;
        } else {
            inDataState = false;
        }
        if (this.taskRunner == null || !this.taskRunner.isRunning()) {
            return false;
        }
        return inDataState;
    }

    /**
     * Reads consecutive messages until the stream ends and adds one packet per plain message to
     * the batch. A pipeline message carries an array of nested message buffers, and each is parsed
     * recursively into the same batch. Messages for another account are still parsed so the stream
     * moves past them, then they are logged and dropped.
     */
    private void parsePushData(CodedInputStream codedInputStream, MessageBatch messageBatch) throws ProtocolBufferException {
        while (!codedInputStream.isAtEnd()) {
            long uid = this.client.authProvider().getUid();
            // Offset where this message starts, used below to measure its full length.
            int totalBytesRead = codedInputStream.getTotalBytesRead();
            ResponseHeader parseHeader = ResponseParser.parseHeader(codedInputStream);
            long targetUid = parseHeader.targetUid();
            // A target uid of zero or less is accepted for any account; a positive one must equal
            // the current uid.
            if (targetUid <= 0 || targetUid == uid) {
                Logger.debug("DMPushEngine", "batch " + messageBatch.hashCode() + ", (sequnceId, tid, previous_tid, type, proto) is (" + parseHeader.sequnceId() + ", " + parseHeader.tid() + ", " + parseHeader.prevTid() + ", " + parseHeader.type() + ", " + parseHeader.proto() + ")");
                if (parseHeader.isPipeLine()) {
                    Logger.info("DMPushEngine", "response isPipeline");
                    Object[] packets = (Object[]) ResponseParser.parseBody(codedInputStream, parseHeader).get(0);
                    for (Object packet : packets) {
                        parsePushData(CodedInputStream.newInstance((byte[]) packet), messageBatch);
                    }
                } else {
                    Logger.info("DMPushEngine", "response not Pipeline");
                    ResponseParser.parseBody(codedInputStream, parseHeader);
                    // Rewind to the start of this message and keep its raw bytes.
                    int messageLength = codedInputStream.getTotalBytesRead() - totalBytesRead;
                    // For example, if the header and body took 40 bytes, the stream steps back 40
                    // and reads those same 40 bytes, so the packet holds the message's complete
                    // encoding.
                    codedInputStream.backOffset(messageLength);
                    byte[] readRawBytes = codedInputStream.readRawBytes(messageLength);
                    Logger.info("DMPushEngine", "after paring data: " + MessageFormatter.preview(readRawBytes, 1024));
                    PushPacket pushPacket = new PushPacket();
                    pushPacket.setSeq(parseHeader.sequnceId());
                    pushPacket.setTid(parseHeader.tid());
                    pushPacket.setPrevTid(parseHeader.prevTid());
                    pushPacket.setData(readRawBytes);
                    // Flags are copied only when positive; otherwise the packet keeps 0.
                    if (parseHeader.flag() > 0) {
                        pushPacket.setFlags(parseHeader.flag());
                    }
                    pushPacket.setTimestamp(System.currentTimeMillis());
                    pushPacket.setNanoTime(System.nanoTime());
                    messageBatch.packets.add(pushPacket);
                }
            } else {
                ResponseParser.parseBody(codedInputStream, parseHeader);
                Logger.error("DMPushEngine", "error account. current account is " + uid + ", received " + parseHeader.sequnceId() + ":" + parseHeader.tid() + ":" + parseHeader.prevTid() + ":" + parseHeader.targetUid());
            }
        }
    }

    /**
     * Builds every collaborator and starts in the connect state, but nothing runs until start. The
     * send queue is passed to the scheduler, and that is how sendMessage and sendAck data reaches
     * it.
     */
    public PushEngine(WBIMLiveClient wBIMLiveClient) {
        this.client = wBIMLiveClient;
        this.messageThread = new PushMessageThread(this.client, this);
        this.sendQueue = new LinkedBlockingQueue<>();
        this.scheduler = new PushSchedulerImpl(this.client, this, this.sendQueue);
        Logger.debug("DMPushEngine", "push engine constructor:" + this.client.getUid());
        this.bufferThread = new PushBufferThread(this.client, this);
        this.requestMap = new PushRequestMap();
        this.pushConnection = new PushConnection(this.client.getContext());
        this.connectState = new ConnectState(this);
        this.dataState = new PushDataState(this);
        this.currentState = this.connectState;
    }

    /**
     * The data is registered in the request map before it is queued, so a reply can be matched in
     * onResponse. A null build is dropped without a log.
     */
    public final void sendMessage(PostMessage postMessage) {
        PostData build = postMessage.build(true);
        if (build != null) {
            this.requestMap.add(build);
            enqueue(build);
        }
    }

    public final boolean isReady() {
        return this.bufferThread.isReady();
    }

    /**
     * Parses one received buffer into a batch and hands it to the buffer thread. It returns 10 on
     * success and 21 when reading or parsing throws an IOException.
     */
    public final int receivePushData(byte[] data) {
        try {
            int length = data.length;
            Logger.debug("DMPushEngine", "receive push data, totalSize=" + length + ", data=" + (length > 1024 ? "size too large." : MessageFormatter.preview(data, 1024)));
            // Larger buffers are logged in 1024-byte slices only when debug logging is on; for
            // example, 2500 bytes log as slices 0–1024, 1024–2048 and 2048–2500.
            if (Logger.debugEnabled && length > 1024) {
                int offset = 0;
                while (offset < length) {
                    int end = offset + 1024;
                    if (end > length) {
                        end = length;
                    }
                    Logger.debug("DMPushEngine", "push data, offset=" + offset + ", " + MessageFormatter.preview(data, offset, end));
                    offset = end;
                }
            }
            CodedInputStream newInstance = CodedInputStream.newInstance(data);
            MessageBatch messageBatch = new MessageBatch();
            parsePushData(newInstance, messageBatch);
            // The batch is handed on even when it holds no packets, as happens when every message
            // was for another account.
            this.bufferThread.receiveSequenceMessage(messageBatch);
            return 10;
        } catch (IOException e) {
            Logger.debug("DMPushEngine", "receivePushData(byte[] receiveData)", e);
            return 21;
        }
    }

    /**
     * A request tid of zero or less throws IllegalArgumentException. The pending entry is removed,
     * so a duplicate reply finds nothing and is only logged. The request's response helper, if
     * any, receives the parsed fields with status 0.
     */
    @Override
    public final void onResponse(int i, ResponseHeader responseHeader, HashMap<Integer, Object> hashMap) {
        long requestTid = responseHeader.requestTid();
        if (requestTid <= 0) {
            throw new IllegalArgumentException();
        }
        PostData postData = this.requestMap.remove(requestTid);
        if (postData == null) {
            Logger.error("DMPushEngine", "requestTid " + requestTid + " found nothing.");
            return;
        }
        PostMessage request = postData.getRequest();
        Logger.debug("DMPushEngine", "request " + request.requestInfo() + ", tid=" + requestTid + " comming back.");
        if (Logger.debugEnabled) {
            Logger.info(request.getClass().getSimpleName(), JsonFormatter.getInstance().format(hashMap, responseHeader));
        }
        if (request.getResponseHelper() != null) {
            request.getResponseHelper().handleResponse(0, responseHeader, hashMap, postData);
        }
    }

    public final void setLastHeartbeat(long j) {
        this.lastHeartbeatTime = j;
    }

    public final void setHeartbeatInterval(long j) {
        this.heartbeatInterval = j;
    }

    /**
     * If the runner is already running, it answers the socket listener at once from the current
     * state and leaves the stored listeners unchanged. Otherwise it stores the listeners and
     * starts the thread; a null connection listener keeps the earlier one.
     */
    public final void connect(WBIMLiveConnListener wBIMLiveConnListener, WBIMLiveSocketConetListener wBIMLiveSocketConetListener) {
        if (this.taskRunner != null) {
            if (this.taskRunner.isRunning()) {
                if (this.currentState.equals(this.dataState)) {
                    wBIMLiveSocketConetListener.onConnectSuccess();
                } else {
                    wBIMLiveSocketConetListener.onConnectFail("Connect Failed");
                }
                return;
            }
            this.taskRunner.setConnListener(wBIMLiveConnListener);
            this.taskRunner.setSocketConnectListener(wBIMLiveSocketConetListener);
            this.taskRunner.start();
        }
    }

    /**
     * Unlike stop, this keeps the worker threads and listeners, so connect or checkSocketPush can
     * start the runner again.
     */
    public final void stopPush() {
        if (this.taskRunner != null && this.taskRunner.isRunning()) {
            this.taskRunner.stop();
        }
    }
}
