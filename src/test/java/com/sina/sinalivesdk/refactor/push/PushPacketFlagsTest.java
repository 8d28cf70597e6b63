/*
 * Sets PushPacket flags to single bits, both bits and unrelated bits, and checks that hasFlag40
 * and hasFlag10 answer independently.
 */
package com.sina.sinalivesdk.refactor.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The push buffer skips the ack of a packet with flag 0x40 and marks an ack as spread for flag
 * 0x10: hasFlag40 must test bit 0x40 and hasFlag10 bit 0x10, each on its own.
 */
public class PushPacketFlagsTest {

    private static PushPacket withFlags(int flags) {
        PushPacket packet = new PushPacket();
        packet.setFlags(flags);
        return packet;
    }

    @Test
    public void eachFlagTestsItsOwnBit() {
        assertTrue(withFlags(0x40).hasFlag40());
        assertFalse(withFlags(0x40).hasFlag10());
        assertTrue(withFlags(0x10).hasFlag10());
        assertFalse(withFlags(0x10).hasFlag40());
        // 0x50 = 0x40 | 0x10 sets both; 0x21 sets neither, so unrelated bits must not count.
        assertTrue(withFlags(0x50).hasFlag40());
        assertTrue(withFlags(0x50).hasFlag10());
        assertFalse(withFlags(0x20 | 0x01).hasFlag40());
        assertFalse(withFlags(0x20 | 0x01).hasFlag10());
    }
}
