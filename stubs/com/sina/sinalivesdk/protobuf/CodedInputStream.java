// Stands in for the Weibo live IM SDK's protobuf reader (com.sina.sinalivesdk.protobuf.CodedInputStream).
// Kind: working replacement: reads varints, little-endian fixed values, tags and raw bytes from a byte array
// the way a protobuf coded input stream does, and can step back over bytes already read.
package com.sina.sinalivesdk.protobuf;

public final class CodedInputStream {
    private final byte[] buffer;
    private final int start;
    private final int limit;
    private int pos;

    private CodedInputStream(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.start = offset;
        this.pos = offset;
        this.limit = offset + length;
    }

    public static CodedInputStream newInstance(byte[] buf) {
        return new CodedInputStream(buf, 0, buf.length);
    }

    public boolean isAtEnd() {
        return pos == limit;
    }

    public int getTotalBytesRead() {
        return pos - start;
    }

    /** Steps back over the last count bytes read, so they are read again. */
    public void backOffset(int count) {
        if (count < 0 || count > pos - start) {
            throw new IllegalArgumentException("can't go back " + count + " bytes from " + (pos - start));
        }
        pos -= count;
    }

    public byte readRawByte() throws ProtocolBufferException {
        if (pos == limit) {
            throw truncated();
        }
        return buffer[pos++];
    }

    public byte[] readRawBytes(int size) throws ProtocolBufferException {
        if (size < 0) {
            throw new ProtocolBufferException("negative size " + size);
        }
        if (size > limit - pos) {
            throw truncated();
        }
        byte[] bytes = new byte[size];
        System.arraycopy(buffer, pos, bytes, 0, size);
        pos += size;
        return bytes;
    }

    /** Returns 0 at the end of the stream, else the tag (field number << 3 | wire type). */
    public int readTag() throws ProtocolBufferException {
        if (isAtEnd()) {
            return 0;
        }
        return readRawVarint32();
    }

    public int readRawVarint32() throws ProtocolBufferException {
        return (int) readRawVarint64();
    }

    public long readRawVarint64() throws ProtocolBufferException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new ProtocolBufferException("malformed varint");
    }

    public int readRawLittleEndian32() throws ProtocolBufferException {
        byte[] b = readRawBytes(4);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public long readRawLittleEndian64() throws ProtocolBufferException {
        byte[] b = readRawBytes(8);
        long result = 0;
        for (int i = 7; i >= 0; i--) {
            result = (result << 8) | (b[i] & 0xffL);
        }
        return result;
    }

    private static ProtocolBufferException truncated() {
        return new ProtocolBufferException("input ended unexpectedly in the middle of a field");
    }
}
