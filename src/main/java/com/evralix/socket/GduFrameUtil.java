/*
 * Converts between GduFrame objects and their wire bytes and checks bytes that arrive. A reader
 * can call checkFrameHead to find a header and get the length byte, take length + 4 as the whole
 * frame size, confirm those bytes with checkCode, and then unpack them with byteArray2GduFrame.
 * gduFrame2ByteArray builds the bytes for sending. The two checks are instance methods and the two
 * conversions are static; the only shared value is FRAME_OVERHEAD.
 */
package com.evralix.socket;

/**
 * Turns frames into bytes and back, and checks received bytes. A frame on the wire:
 * <pre>
 * 0      1       2       3   4    5 .. 5+n-1   5+n          6+n
 * 0x55   length  serial  to  cmd  content      check code   0xF0
 * </pre>
 * length is n + 3 (GduFrame.getFrameLenght), so a whole frame is length + 4 bytes; the check
 * code is the XOR of bytes 1 .. 4+n (XOR.xorCmd of the frame without header, check code and end).
 */
public class GduFrameUtil {

    /** Bytes of a frame around its content: header, length, serial, to, cmd, check code, end. */
    private static final int FRAME_OVERHEAD = 7;

    /**
     * The length byte of the frame that starts at offset (0 to 255), or -1 when no frame header
     * 0x55 is there.
     */
    public int checkFrameHead(byte[] data, int offset) {
        // When offset + 1 is past the end, the length byte has not arrived yet, so this counts as
        // no header.
        if (data == null || offset < 0 || offset + 1 >= data.length) {
            return -1;
        }
        if (data[offset] != (byte) 0x55) {
            return -1;
        }
        // Masking with 0xFF reads the byte as unsigned, so 0x80 gives 128 and not -128.
        return data[offset + 1] & 0xFF;
    }

    /**
     * Whether the len bytes from offset form a whole frame: header 0x55, end 0xF0, and a check
     * code equal to the XOR of the bytes between them.
     */
    public boolean checkCode(byte[] data, int offset, int len) {
        // Spans under five bytes are rejected, so the index arithmetic below stays inside the
        // array.
        if (data == null || offset < 0 || len < FRAME_OVERHEAD - 2 || offset + len > data.length) {
            return false;
        }
        if (data[offset] != (byte) 0x55 || data[offset + len - 1] != (byte) 0xF0) {
            return false;
        }
        // The XOR covers len - 3 bytes from offset + 1: length, serial, to, cmd and content. For
        // len 7 that is the bytes at offset + 1 to offset + 4, compared with the byte at offset +
        // 5.
        return XOR.xorCmd(data, offset + 1, len - 3) == data[offset + len - 2];
    }

    /**
     * Reads the frame of length bytes (header to end) that starts at offset. A frame shorter
     * than the framing gets an empty content.
     */
    public static GduFrame byteArray2GduFrame(byte[] b, int offset, int length) {
        GduFrame frame = new GduFrame();
        // b must hold at least five bytes from offset, or these reads throw
        // ArrayIndexOutOfBoundsException.
        frame.frame_Header = b[offset];
        frame.frame_length = b[offset + 1];
        frame.frame_Serial = b[offset + 2];
        frame.frame_To = b[offset + 3];
        frame.frame_CMD = b[offset + 4];
        // For length 10 the content is the 3 bytes at offset + 5 to offset + 7, the check code is
        // at offset + 8 and the end is at offset + 9.
        int contentLength = length - FRAME_OVERHEAD;
        if (contentLength < 0) {
            contentLength = 0;
        }
        frame.frame_content = new byte[contentLength];
        System.arraycopy(b, offset + 5, frame.frame_content, 0, contentLength);
        // In a frame shorter than seven bytes these positions would land inside the fixed fields,
        // so the check code and end are left as GduFrame has them.
        if (length >= FRAME_OVERHEAD) {
            frame.frame_CheckCode = b[offset + length - 2];
            frame.frame_end = b[offset + length - 1];
        }
        return frame;
    }

    /**
     * The bytes of frame as they are sent; its length byte is written as it stands, so
     * getFrameLenght must have been called (GduUDPSocket.createFrame does).
     */
    public static byte[] gduFrame2ByteArray(GduFrame frame) {
        // Null content is handled the same way as empty content.
        int contentLength = frame.frame_content == null ? 0 : frame.frame_content.length;
        // A 2-byte content gives a 9-byte array, with the check code at index 7 and the end at
        // index 8.
        byte[] b = new byte[contentLength + FRAME_OVERHEAD];
        b[0] = frame.frame_Header;
        b[1] = frame.frame_length;
        b[2] = frame.frame_Serial;
        b[3] = frame.frame_To;
        b[4] = frame.frame_CMD;
        if (contentLength > 0) {
            System.arraycopy(frame.frame_content, 0, b, 5, contentLength);
        }
        b[5 + contentLength] = frame.frame_CheckCode;
        b[6 + contentLength] = frame.frame_end;
        return b;
    }
}
