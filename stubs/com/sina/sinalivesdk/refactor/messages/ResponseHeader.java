// Stands in for the Weibo live IM SDK's response header (com.sina.sinalivesdk.refactor.messages.ResponseHeader).
// Kind: working replacement (a value class) filled by ResponseParser.parseHeader; field numbers are listed there.
package com.sina.sinalivesdk.refactor.messages;

public final class ResponseHeader {
    /** Body encodings (proto): JSON text or protobuf fields. */
    public static final int PROTO_JSON = 0;
    public static final int PROTO_PROTOBUF = 1;
    /** Message type of a container whose body field 0 holds whole messages. */
    public static final int TYPE_PIPELINE = 3;

    private final int type;
    private final int proto;
    private final int flag;
    private final long sequenceId;
    private final long tid;
    private final long prevTid;
    private final long requestTid;
    private final long targetUid;
    private final long syncVersion;

    public ResponseHeader(int type, int proto, int flag, long sequenceId, long tid, long prevTid, long requestTid,
                          long targetUid, long syncVersion) {
        this.type = type;
        this.proto = proto;
        this.flag = flag;
        this.sequenceId = sequenceId;
        this.tid = tid;
        this.prevTid = prevTid;
        this.requestTid = requestTid;
        this.targetUid = targetUid;
        this.syncVersion = syncVersion;
    }

    public int type() {
        return type;
    }

    public int proto() {
        return proto;
    }

    public int flag() {
        return flag;
    }

    public long sequnceId() {
        return sequenceId;
    }

    public long tid() {
        return tid;
    }

    public long prevTid() {
        return prevTid;
    }

    /** tid of the request this answers; 0 for a push the server sent on its own. */
    public long requestTid() {
        return requestTid;
    }

    /** Account the message is for; 0 or less means everyone. */
    public long targetUid() {
        return targetUid;
    }

    public long syncVersion() {
        return syncVersion;
    }

    public boolean isPipeLine() {
        return type == TYPE_PIPELINE;
    }

    public boolean isProtoBuf() {
        return proto == PROTO_PROTOBUF;
    }

    @Override
    public String toString() {
        return "{type:" + type + ", proto:" + proto + ", flag:" + flag + ", seq:" + sequenceId + ", tid:" + tid
                + ", prev:" + prevTid + ", requestTid:" + requestTid + ", targetUid:" + targetUid
                + ", syncVersion:" + syncVersion + "}";
    }
}
