/*
 * Pins the byte order and offset handling of ByteUtils (high byte first) and ByteUtilsLowBefore
 * (low byte first). Frames are built by hand and their fields read back at fixed offsets, and the
 * writers are checked against the expected byte sequences. It also covers sign handling of
 * negative reads, an 8-byte timestamp, a float read at an offset, and bit arrays indexed from the
 * lowest bit.
 */
package com.evralix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Byte order of the drone frames: ByteUtilsLowBefore reads/writes low byte first, ByteUtils high
 * byte first, each from the given offset. The frames below are read with the same calls and
 * offsets as GetDroneInfoHelper (data frame D, gimbal frame) and written as the senders do.
 */
public class ByteOrderTest {

    /** Data frame D: GPS as 1e-7 degree ints and height low byte first, distance high byte first. */
    @Test
    public void droneInfoDFrameIsParsedWithEachFieldsByteOrder() {
        // Bytes 0..13 carry the fields; byte 14 stays zero and is never read.
        byte[] c = new byte[15];
        // longitude 113.9876543 -> 1139876543 = 0x43F1_22BF, low byte first at 0
        c[0] = (byte) 0xBF; c[1] = 0x22; c[2] = (byte) 0xF1; c[3] = 0x43;
        // latitude -22.5 -> -225000000 = 0xF296_C5C0, low byte first at 4
        c[4] = (byte) 0xC0; c[5] = (byte) 0xC5; c[6] = (byte) 0x96; c[7] = (byte) 0xF2;
        c[8] = 1;                              // fly state
        c[9] = (byte) 0xB6; c[10] = 0x4E;      // height 20150 (0x4EB6) -> barometer 150
        c[11] = 0x01; c[12] = 0x02;            // distance 0x0102 = 258, high byte first
        c[13] = 1;

        // GetDroneInfoHelper.getDroneInfoD
        assertEquals(113.9876543, ByteUtilsLowBefore.byte2Int(c, 0) / 10000000.0, 1e-9);
        // The read is signed, so 0xF296C5C0 gives -225000000 and -22.5 degrees rather than a large
        // positive value.
        assertEquals(-22.5, ByteUtilsLowBefore.byte2Int(c, 4) / 10000000.0, 1e-9);
        // Low byte 0xB6 at 9 and high byte 0x4E at 10 give 0x4EB6 = 20150.
        assertEquals(20150, ByteUtilsLowBefore.byte2short(c, 9));
        // Read low byte first, the same two bytes would give 0x0201 = 513, so this line fails if
        // the wrong helper is used.
        assertEquals(258, ByteUtils.byte2short(c, 11));
    }

    /** Gimbal frame: the GTIR800 sends its angles high byte first, the other gimbals low byte first. */
    @Test
    public void gimbalAnglesFollowTheGimbalsByteOrder() {
        byte[] gtir800 = {(byte) 0xFF, 0x38, 0x00, 0x00, 0x11, 0x30};
        // 0xFF38 is 65336 unsigned, which as a signed short is 65336 - 65536 = -200.
        assertEquals(-200, ByteUtils.byte2short(gtir800, 0));
        // Bytes 2 and 3 are skipped; the read starts at offset 4.
        assertEquals(0x1130, ByteUtils.byte2short(gtir800, 4));
        byte[] other = {0x38, (byte) 0xFF, 0x00, 0x00, 0x30, 0x11};
        assertEquals(-200, ByteUtilsLowBefore.byte2short(other, 0));
        assertEquals(0x1130, ByteUtilsLowBefore.byte2short(other, 4));
    }

    @Test
    public void valuesSentToTheDroneRoundTripInTheirOrder() {
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, ByteUtilsLowBefore.int2byte(0x12345678));
        assertArrayEquals(new byte[]{0x34, 0x12}, ByteUtilsLowBefore.short2byte((short) 0x1234));
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, ByteUtils.int2byte(0x12345678));
        assertArrayEquals(new byte[]{0x12, 0x34}, ByteUtils.short2byte((short) 0x1234));

        // reads start at the offset; negative values keep their sign, NoFlyZoneHelper masks to unsigned
        byte[] buf = {9, 9, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        // The two leading 9s must be skipped: bytes FE FF FF FF read low first give 0xFFFFFFFE =
        // -2.
        assertEquals(-2, ByteUtilsLowBefore.byte2Int(buf, 2));
        // Masking in long gives the unsigned value 4294967294.
        assertEquals(0xFFFFFFFEL, ByteUtilsLowBefore.byte2Int(buf, 2) & 0x0FFFFFFFFL);
        assertEquals((short) 0xFFFE, ByteUtilsLowBefore.byte2short(buf, 2));
        // High byte first reads FE then FF as 0xFEFF.
        assertEquals((short) 0xFEFF, ByteUtils.byte2short(buf, 2));

        // 8-byte millisecond timestamp at offset 3 of the record report
        long ms = 1528000000123L;
        byte[] report = new byte[11];
        for (int i = 0; i < 8; i++) {
            // The unsigned shift writes byte i from bits 8i..8i+7, so the least significant byte
            // lands at offset 3; both long readers must agree with this layout.
            report[3 + i] = (byte) (ms >>> (8 * i));
        }
        assertEquals(ms, ByteUtilsLowBefore.byteToLong(report, 3));
        assertEquals(ms, ByteUtilsLowBefore.byte2long(report, 3));

        // yaw in radians as a high-byte-first IEEE float
        byte[] f = ByteUtils.int2byte(Float.floatToIntBits(1.5f));
        // The leading 0 checks that the float is read from offset 1.
        assertEquals(1.5f, ByteUtils.byte2float(new byte[]{0, f[0], f[1], f[2], f[3]}, 1), 0f);
    }

    /** Bit k of a status byte/word is entry k (AlgOpenType bit 0 is the obstacle flag, bit 2 surround). */
    @Test
    public void bitArraysStartAtTheLowestBit() {
        // 0x05 = 0b101: entries 0 and 2 are set, so index 0 is the lowest bit.
        byte[] bits = ByteUtils.getBit((byte) 0x05);
        assertArrayEquals(new byte[]{1, 0, 1, 0, 0, 0, 0, 0}, bits);
        byte[] word = ByteUtils.int2Bit((1 << 1) | (1 << 25) | (1 << 31));
        assertEquals(32, word.length);
        assertEquals(1, word[1]);
        assertEquals(1, word[25]);
        assertEquals(1, word[31]);
        // A sum of 0 means these three untouched positions are clear, while bit 31, the sign bit,
        // still shows up as entry 31.
        assertEquals(0, word[0] + word[12] + word[24]);
    }
}
