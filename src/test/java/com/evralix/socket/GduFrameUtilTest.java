/*
 * Checks GduFrameUtil's encoding and parsing on frames built by GduUDPSocket.createFrame, and
 * CacheCommUtils, which matches answers to sent frames by serial. The first two tests work on the
 * bytes alone. The last two store a frame and its callback in the cache, then either parse an
 * answer through FrameParseUtil or drive checkTimeOut with chosen clock values.
 */
package com.evralix.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame layout GduUDPSocket sends and reads (0x55, length, serial, to, cmd, content, XOR
 * check code, 0xF0), and how an answer or its absence reaches the sender's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class GduFrameUtilTest {

    private final GduFrameUtil frameUtil = new GduFrameUtil();

    @Test
    public void frameMadeBySocketIsReadBackAndPassesTheChecks() {
        GduFrame sent = new GduUDPSocket().createFrame((byte) 0x69, (byte) 4, new byte[]{1, 2, 3});
        byte[] bytes = GduFrameUtil.gduFrame2ByteArray(sent);

        // Three content bytes plus seven others: head, length, serial, to, cmd, check code and
        // tail.
        assertEquals(10, bytes.length);
        assertEquals((byte) 0x55, bytes[0]);
        assertEquals((byte) 0xF0, bytes[bytes.length - 1]);
        // the read thread takes the length from the head and adds the 4 framing bytes
        assertEquals(bytes.length, frameUtil.checkFrameHead(bytes, 0) + 4);
        assertTrue(frameUtil.checkCode(bytes, 0, bytes.length));

        GduFrame read = GduFrameUtil.byteArray2GduFrame(bytes, 0, bytes.length);
        assertEquals((byte) 0x69, read.frame_CMD);
        assertEquals(sent.frame_Serial, read.frame_Serial);
        // The test expects createFrame to add 112 to the target it is given, so 4 reads back as
        // 116.
        assertEquals((byte) (4 + 112), read.frame_To);
        assertArrayEquals(new byte[]{1, 2, 3}, read.frame_content);
        assertEquals(sent.frame_CheckCode, read.frame_CheckCode);
    }

    @Test
    public void damagedFrameIsRejected() {
        byte[] bytes = GduFrameUtil.gduFrame2ByteArray(
                new GduUDPSocket().createFrame((byte) 0x26, (byte) 2, new byte[]{9, 8}));
        // Byte 6 lies in the content; one flipped bit makes the XOR check fail, and flipping it
        // back restores the frame for the next step.
        bytes[6] ^= 0x10;
        assertFalse(frameUtil.checkCode(bytes, 0, bytes.length));
        bytes[6] ^= 0x10;
        bytes[0] = 0x56;
        assertEquals(-1, frameUtil.checkFrameHead(bytes, 0));
        // With the head byte changed, checkCode is expected to reject the frame as well.
        assertFalse(frameUtil.checkCode(bytes, 0, bytes.length));
    }

    @Test
    public void answerWithTheSameSerialReachesTheCallbackOnce() {
        GduUDPSocket socket = new GduUDPSocket();
        CacheCommUtils cache = new CacheCommUtils(socket);
        GduFrame sent = socket.createFrame((byte) 0x20, (byte) 4, new byte[]{1});
        final List<Byte> states = new ArrayList<>();
        cache.putCache(sent.frame_Serial, sent.frame_CMD, (byte) 0, new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame frame) {
                states.add(state);
            }
        }, sent);

        // the drone answers with the same serial and command, result byte first
        GduFrame answer = socket.createFrame(sent.frame_Serial, (byte) 0x20, (byte) 0, new byte[]{5, 7});
        byte[] bytes = GduFrameUtil.gduFrame2ByteArray(answer);
        FrameParseUtil parser = new FrameParseUtil();
        // The same answer is parsed twice: the first call removes the entry and reports result
        // byte 5, the second finds no entry and reports nothing.
        parser.parse(GduFrameUtil.byteArray2GduFrame(bytes, 0, bytes.length), cache);
        parser.parse(GduFrameUtil.byteArray2GduFrame(bytes, 0, bytes.length), cache);

        assertEquals(1, states.size());
        assertEquals(5, (int) states.get(0));
        assertFalse(cache.cacheIsExit(sent.frame_Serial));
    }

    @Test
    public void unansweredFrameIsSentAgainThenTimesOut() {
        final List<GduFrame> retries = new ArrayList<>();
        // A GduBaseUdp that records resends instead of sending them.
        CacheCommUtils cache = new CacheCommUtils(new GduBaseUdp() {
            @Override
            public void addRetryMsg(GduFrame frame) {
                retries.add(frame);
            }
        });
        GduFrame sent = new GduUDPSocket().createFrame((byte) 0x30, (byte) 4, new byte[]{1});
        final List<Byte> states = new ArrayList<>();
        final List<GduFrame> frames = new ArrayList<>();
        cache.putCache(sent.frame_Serial, sent.frame_CMD, (byte) 0, new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame frame) {
                states.add(state);
                frames.add(frame);
            }
        }, sent);

        long t = System.currentTimeMillis();
        // Ten milliseconds after storing is too early for a resend.
        cache.checkTimeOut(t + 10);
        assertTrue(retries.isEmpty());
        for (int i = 1; i <= 3; i++) {
            // Checks at t+2000, t+4000 and t+6000: the test expects the first two to resend the
            // same frame and the third to report a timeout once, with state -1 and a null frame,
            // and to drop the entry.
            cache.checkTimeOut(t + i * 2000L);
        }

        assertEquals(2, retries.size());
        assertEquals(sent, retries.get(0));
        assertEquals(1, states.size());
        assertEquals(-1, (int) states.get(0));
        assertNull(frames.get(0));
        assertFalse(cache.cacheIsExit(sent.frame_Serial));
    }
}
