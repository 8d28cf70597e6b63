/*
 * Checks XOR.xorCmd: over a whole frame it leaves out the head, check byte and tail, and a frame
 * holding its own check code XORs to 0 over bytes 1 to length-2.
 */
package com.evralix.socket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XORTest {

    /** A frame's check code covers every byte between the header and the check byte. */
    @Test
    public void frameCheckCodeCoversLengthToContent() {
        byte[] frame = {(byte) 0x55, 5, 1, 2, (byte) 0x69, (byte) 0xA5, 0x0F, 0, (byte) 0xF0};
        byte check = XOR.xorCmd(frame);
        assertEquals((byte) (5 ^ 1 ^ 2 ^ 0x69 ^ 0xA5 ^ 0x0F), check);
        frame[7] = check;
        assertEquals(0, XOR.xorCmd(frame, 1, frame.length - 2));
        // header, check code and tail do not count
        frame[0] = 0;
        frame[8] = 0;
        assertEquals(check, XOR.xorCmd(frame));
    }
}
