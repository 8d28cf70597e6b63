// Stands in for the Weibo live IM SDK's request message base (com.sina.sinalivesdk.refactor.messages.PostMessage).
// Kind: working replacement. build() frames the request as a 4-byte little-endian length followed by
// varint header length, header, varint body length, body (the layout ResponseParser reads). Request header
// fields: 1 type, 2 proto (1 = protobuf), 3 flag (0x02 marks a resend), 5 tid, 10 uid, 11 request id.
package com.sina.sinalivesdk.refactor.messages;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.interfaces.WBIMLiveValueCallBack;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public abstract class PostMessage {
    /** Which post queue a request goes to. */
    public enum QueuePreference {
        SingleQueueOnly, SingleQueuePreferred, MultiQueuePreferred, MultiQueueOnly
    }

    /** Request header values kept with the message. */
    public static final class Header {
        private final String requestId;

        Header(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public static final int TYPE_REQUEST = 1;
    public static final int TYPE_ACK = 2;
    static final int FLAG_RESEND = 0x02;

    private static final AtomicLong NEXT_TID = new AtomicLong(1);

    protected final WBIMLiveClient client;
    private final Header header;
    private final ResponseHelper responseHelper;
    private final long startTime = System.nanoTime();
    private long lastTid;

    protected PostMessage(WBIMLiveClient client) {
        this(client, null);
    }

    protected PostMessage(WBIMLiveClient client, WBIMLiveValueCallBack callback) {
        this.client = client;
        this.header = new Header(client.authProvider().getRequestId());
        this.responseHelper = callback == null ? null : new ResponseHelper(callback, header.getRequestId());
    }

    /** Message type written in the header. */
    protected int type() {
        return TYPE_REQUEST;
    }

    /** Protobuf-coded body; empty by default. */
    protected byte[] body() {
        return new byte[0];
    }

    /** newTid: give the packet a fresh tid (false reuses the previous one, for a resend of the same packet). */
    public synchronized PostData build(boolean newTid) {
        if (newTid || lastTid == 0) {
            lastTid = NEXT_TID.getAndIncrement();
        }
        byte[] body = body();
        return new PostData(this, lastTid, frame(0, body), frame(FLAG_RESEND, body), true, 2);
    }

    private byte[] frame(int flag, byte[] body) {
        Fields head = new Fields()
                .varint(1, type())
                .varint(2, ResponseHeader.PROTO_PROTOBUF)
                .varint(3, flag)
                .varint(5, lastTid)
                .varint(10, client.authProvider().getUid())
                .bytes(11, header.getRequestId().getBytes(StandardCharsets.UTF_8));
        Fields payload = new Fields().bytes(head.toByteArray()).bytes(body);
        byte[] p = payload.toByteArray();
        byte[] out = new byte[p.length + 4];
        for (int i = 0; i < 4; i++) {
            out[i] = (byte) (p.length >>> (i << 3));
        }
        System.arraycopy(p, 0, out, 4, p.length);
        return out;
    }

    public Header getHeader() {
        return header;
    }

    public ResponseHelper getResponseHelper() {
        return responseHelper;
    }

    public String requestId() {
        return header.getRequestId();
    }

    public String requestInfo() {
        return getClass().getSimpleName() + "[" + header.getRequestId() + "]";
    }

    /** System.nanoTime() when the message was made. */
    public long startTime() {
        return startTime;
    }

    /** How long a response may take, in nanoseconds. */
    public long timeout() {
        return TimeUnit.SECONDS.toNanos(30);
    }

    public QueuePreference getPreference() {
        return QueuePreference.SingleQueueOnly;
    }

    public boolean isMultiSocket() {
        return false;
    }

    public boolean isHttpRequest() {
        return false;
    }

    /** A waiting message stays at the head of its queue. */
    public boolean isWaiting() {
        return false;
    }

    public boolean isCancelled() {
        return false;
    }

    /** Writes protobuf fields (tag varint, then the value). */
    protected static final class Fields {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Fields varint(int number, long value) {
            writeVarint(number << 3);
            writeVarint(value);
            return this;
        }

        public Fields bytes(int number, byte[] value) {
            writeVarint(number << 3 | 2);
            return bytes(value);
        }

        /** A length-prefixed block without a tag. */
        Fields bytes(byte[] value) {
            writeVarint(value.length);
            out.write(value, 0, value.length);
            return this;
        }

        public byte[] toByteArray() {
            return out.toByteArray();
        }

        private void writeVarint(long value) {
            while ((value & ~0x7FL) != 0) {
                out.write((int) ((value & 0x7F) | 0x80));
                value >>>= 7;
            }
            out.write((int) value);
        }
    }
}
