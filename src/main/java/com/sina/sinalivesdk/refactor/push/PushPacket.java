/*
 * Holds one received push message: its sequence number, transaction id and previous id, flag bits,
 * ack mark, receive times and raw encoded bytes. It can be written to and rebuilt from an Android
 * Parcel. Ordering depends on state shared by the whole class: every setSeq call updates the two
 * most recently seen distinct sequence numbers, and compareTo reads the older of them.
 */
package com.sina.sinalivesdk.refactor.push;

import android.os.Parcel;
import android.os.Parcelable;

public final class PushPacket implements Parcelable, Comparable {
    /**
     * Shared by all packets and read and written under the class lock; both start at
     * Long.MIN_VALUE.
     */
    private static long latestSeq = Long.MIN_VALUE;
    private static long previousSeq = Long.MIN_VALUE;
    private long seq;
    private long tid;
    private long prevTid;
    private int flags;
    private boolean hasPrevTid;
    private boolean ack;
    private long timestamp;
    private long nanoTime;
    private byte[] data;

    static {
        new PushPacketRegistry();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append('{');
        stringBuffer.append("id:").append(this.tid).append(", ");
        stringBuffer.append("prev:").append(this.prevTid).append(", ");
        stringBuffer.append("seq:").append(this.seq).append(", ");
        // A null payload prints as 0 bytes.
        stringBuffer.append("data:").append(this.data == null ? 0 : this.data.length).append(" bytes}");
        return stringBuffer.toString();
    }

    // Also tracks the two most recent distinct sequence numbers, used for ordering.
    public final void setSeq(long j) {
        this.seq = j;
        synchronized (PushPacket.class) {
            // For example, sequences set as 5, 5, 7, 5 leave previousSeq at 5 and latestSeq at 7.
            // The second 5 matches latestSeq and the last 5 matches previousSeq, so only the 7
            // shifts the pair.
            if (j != previousSeq && j != latestSeq) {
                previousSeq = latestSeq;
                latestSeq = j;
            }
        }
    }

    public final void setData(byte[] bytes) {
        this.data = bytes;
    }

    public final byte[] getData() {
        return this.data;
    }

    /**
     * hasPrevTid records that an id was set, even when it is 0, and it travels with the parcel.
     */
    public final void setPrevTid(long j) {
        this.prevTid = j;
        this.hasPrevTid = true;
    }

    public final long getTid() {
        return this.tid;
    }

    public final void setTid(long j) {
        this.tid = j;
    }

    public final long getSeq() {
        return this.seq;
    }

    public final void setTimestamp(long j) {
        this.timestamp = j;
    }

    public final void setNanoTime(long j) {
        this.nanoTime = j;
    }

    public final long getNanoTime() {
        return this.nanoTime;
    }

    public final void setAck(boolean z) {
        this.ack = true;
    }

    public final boolean isAck() {
        return this.ack;
    }

    public final void setFlags(int i) {
        this.flags = i;
    }

    /**
     * Both flag tests are false for zero or negative flags, so a value with the sign bit set
     * reports neither bit, even when that bit is present.
     */
    public final boolean hasFlag40() {
        int flags = this.flags;
        return flags > 0 && (flags & 0x40) > 0;
    }

    public final boolean hasFlag10() {
        int flags = this.flags;
        return flags > 0 && (flags & 0x10) > 0;
    }

    /**
     * With previousSeq 5, packets with seq 5 sort before those with 3 or 9, and 3 and 9 compare
     * numerically; within one sequence, packets order by tid. previousSeq is read once under the
     * lock, but a later setSeq can change the order of packets already compared.
     */
    @Override
    public final int compareTo(Object obj) {
        PushPacket pushPacket = (PushPacket) obj;
        long prev;
        synchronized (PushPacket.class) {
            prev = previousSeq;
        }
        if (this.seq != pushPacket.seq) {
            // Across sequences, a packet from the previous sequence sorts first; other
            // differing sequences order by sequence number.
            if (this.seq == prev) {
                return -1;
            }
            if (pushPacket.seq == prev) {
                return 1;
            }
            return Long.valueOf(this.seq).compareTo(Long.valueOf(pushPacket.seq));
        } else {
            return Long.valueOf(this.tid).compareTo(Long.valueOf(pushPacket.tid));
        }
    }

    public PushPacket() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two methods must change
     * together.
     */
    public PushPacket(Parcel parcel) {
        this.seq = parcel.readLong();
        this.tid = parcel.readLong();
        this.prevTid = parcel.readLong();
        this.flags = parcel.readInt();
        this.hasPrevTid = parcel.readInt() != 0;
        this.ack = parcel.readInt() != 0;
        this.timestamp = parcel.readLong();
        this.nanoTime = parcel.readLong();
        this.data = parcel.createByteArray();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelFlags) {
        // The booleans hasPrevTid and ack are written as the ints 1 or 0.
        int ackValue = 1;
        parcel.writeLong(this.seq);
        parcel.writeLong(this.tid);
        parcel.writeLong(this.prevTid);
        parcel.writeInt(this.flags);
        parcel.writeInt(this.hasPrevTid ? 1 : 0);
        if (!this.ack) {
            ackValue = 0;
        }
        parcel.writeInt(ackValue);
        parcel.writeLong(this.timestamp);
        parcel.writeLong(this.nanoTime);
        parcel.writeByteArray(this.data);
    }
}
