/*
 * Feeds hand-built RTP packets to RonDecoder.onRtpPacket and collects every frame it hands to
 * onH264Got, then checks the frame bytes and the loss percentage. setUp pauses decoding and
 * registers a listener that appends a copy of each frame to the frames list, so each test reads
 * results in arrival order. The rtp helper builds the packets and feed passes them on with their
 * full length.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The FPV video arrives as H.264 in RTP packets: RonDecoder joins them into frames with start
 * codes (the frames the live stream and the decoder get) and counts lost packets.
 */
@RunWith(RobolectricTestRunner.class)
public class RonDecoderTest {

    private RonDecoder decoder;
    private final List<byte[]> frames = new ArrayList<>();

    @Before
    public void setUp() {
        decoder = new RonDecoder();
        decoder.isPauseDecoder = true; // no codec in this test; frames still reach the listener
        decoder.setOnDecoderListener(new RonDecoder.OnDecoderListener() {
            @Override
            public void OnYUVGot(byte[] data, int length) {
            }

            @Override
            public void onH264Got(byte[] data, int length) {
                // Copies just the first length bytes, so a stored frame keeps its content whatever
                // later happens to the array passed in, and carries nothing beyond length.
                frames.add(java.util.Arrays.copyOf(data, length));
            }
        });
    }

    /**
     * Builds a 12-byte RTP header plus payload: 0x80 sets version 2, byte 1 holds the marker bit
     * and payload type 96, and bytes 2 and 3 hold the big-endian sequence number; timestamp and
     * SSRC stay zero. Each int payload value is cut to its low byte.
     */
    private static byte[] rtp(int seq, boolean marker, int... payload) {
        byte[] p = new byte[12 + payload.length];
        p[0] = (byte) 0x80;
        p[1] = (byte) ((marker ? 0x80 : 0) | 96);
        p[2] = (byte) (seq >> 8);
        p[3] = (byte) seq;
        for (int i = 0; i < payload.length; i++) p[12 + i] = (byte) payload[i];
        return p;
    }

    private void feed(byte[] packet) {
        decoder.onRtpPacket(packet, packet.length);
    }

    @Test
    public void fragmentedIdrIsJoinedIntoOneFrame() {
        // FU-A: indicator (nri 3, type 28), header start/end + type 5 (IDR)
        feed(rtp(100, false, 0x7C, 0x85, 1, 2, 3));
        feed(rtp(101, false, 0x7C, 0x05, 4, 5));
        feed(rtp(102, true, 0x7C, 0x45, 6));

        assertEquals(1, frames.size());
        // The FU-A header's type bits are rejoined with the indicator's top three bits, 0x7C &
        // 0xE0 | 5 = 0x65, giving one NAL unit behind a four-byte start code.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5, 6}, frames.get(0));
        assertEquals(0, decoder.getLostPacent());
    }

    @Test
    public void aggregatedAndSingleNalUnitsEndTheFrameAtTheMarker() {
        // STAP-A with SPS (2 bytes) and PPS (2 bytes), then a single slice NAL with the marker
        feed(rtp(7, false, 0x18, 0, 2, 0x67, 0x42, 0, 2, 0x68, 0xCE));
        feed(rtp(8, true, 0x41, 9, 9));

        assertEquals(1, frames.size());
        // Each STAP-A unit is read by its two-byte length (0, 2) and gets its own start code, and
        // the slice from the marker packet follows in the same frame.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0, 0, 0, 1, 0x41, 9, 9},
                frames.get(0));
    }

    @Test
    public void aLostPacketDropsItsFrameAndCountsAsLoss() {
        feed(rtp(65534, false, 0x7C, 0x85, 1));
        // 65535 is lost (the sequence number wraps)
        feed(rtp(0, true, 0x7C, 0x45, 3));
        feed(rtp(1, true, 0x41, 7));

        assertEquals(1, frames.size());
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[]{0, 0, 0, 1, 0x41, 7}, 0, 6);
        assertArrayEquals(expected.toByteArray(), frames.get(0));
        // 1 lost of 4 expected
        assertEquals(25, decoder.getLostPacent());
        // the count starts again after each reading
        assertEquals(0, decoder.getLostPacent());
    }
}
