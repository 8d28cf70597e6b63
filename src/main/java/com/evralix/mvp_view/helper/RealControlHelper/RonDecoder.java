/*
 * Two threads share the work. The receive thread owns the socket and frame assembly, and passes
 * each finished frame through onFrame to the listener, the recording (under recordLock) and the
 * bounded waitQueue. The decoding thread takes frames from waitQueue and drives the MediaCodec
 * under the object monitor, the same lock that init, changeDecoderConfig, releaseDecoder and the
 * loss counters use. The call order is: begin starts the threads, init supplies the surface and
 * SPS/PPS, stopDecoder and init swap surfaces, and stop ends everything. Empty DecoderPkgBean
 * objects are offered only to wake the decoding thread.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.view.Surface;

import com.evralix.beans.DecoderPkgBean;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.util.logs.RonLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Live video of the FPV screen. The drone (or the USB link, which forwards it) sends H.264 in RTP
 * packets to the image port (GlobalVariable.UDPSocketIMGPort). A receive thread takes the packets
 * apart (single NAL, STAP-A, FU-A), joins the NAL units of one frame (up to the marker bit) with
 * 00 00 00 01 start codes and queues the frame; the decoding thread feeds it to a MediaCodec that
 * renders on the Surface given to init. Lost packets are counted from the RTP sequence numbers.
 * Each frame also goes to the listener (live streaming) and, while recording, into an mp4.
 * Same queue and thread scheme as RonDecoder_xx, which only decodes to JPEG snapshots.
 */
public class RonDecoder {

    /**
     * Size in bytes of the fixed RTP header, before any CSRC entries or extension.
     */
    private static final int RTP_HEADER = 12;
    /**
     * NAL type values, taken from the low five bits of a NAL header: 24 carries several NAL units
     * in one packet, 28 carries one fragment of a NAL unit, and 5 is an IDR slice that makes the
     * frame a key frame.
     */
    private static final int NAL_STAP_A = 24;
    private static final int NAL_FU_A = 28;
    private static final int NAL_IDR = 5;
    /**
     * Start code written before every NAL unit, giving the byte-stream form that is fed to the AVC
     * decoder.
     */
    private static final byte[] START_CODE = {0, 0, 0, 1};

    /**
     * Written by onPause and onResume on the caller's thread and read by both worker threads.
     */
    public boolean isPauseDecoder = false;

    private MediaCodec decoder;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private Surface surface;
    private int videoW, videoH;
    private byte[] sps, pps;
    /**
     * Volatile because caller threads write these and the worker threads read them without holding
     * the monitor.
     */
    private volatile boolean decoderHadInit = false;
    private volatile boolean decoderIsStop = false;
    private volatile boolean isDecoding;
    /**
     * False until a key frame has been accepted since the last init, reconfigure, resume or pause.
     */
    private boolean hadGetFirstFrame = false;

    /**
     * Holds at most 100 frames; offer drops frames beyond that instead of blocking the receive
     * thread.
     */
    private final BlockingQueue<DecoderPkgBean> waitQueue = new LinkedBlockingQueue<>(100);
    private Thread decodeThread;
    private Thread receiveThread;
    private DatagramSocket socket;

    private OnDecoderListener onDecoderListener;

    /** RTP statistics since the last getLostPacent. */
    private int lastSeq = -1;
    /**
     * Guarded by the monitor: onRtpPacket counts on the receive thread, and getLostPacent reads
     * and resets from its caller's thread. lastSeq -1 means no packet has been seen yet.
     */
    private int receivedPackets;
    private int lostPackets;

    /** Frame being assembled from the packets of one RTP timestamp. */
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream(200 * 1024);
    /**
     * frameIsI is set when any NAL unit of the frame is IDR; frameBroken is set when a sequence
     * gap falls inside the frame.
     */
    private boolean frameIsI;
    private boolean frameBroken;

    /** Local recording (GlobalVariableTest.isOpenLocalCacheMedia). */
    private MediaMuxer muxer;
    /**
     * -1 until the first key frame adds the track and starts the muxer.
     */
    private int muxerTrack = -1;
    private long recordStartUs;
    /**
     * Guards muxer, muxerTrack and recordStartUs between the receive thread and the callers of
     * startVideo, stopVideo and stop. It is kept separate from the decoder's monitor.
     */
    private final Object recordLock = new Object();

    public interface OnDecoderListener {
        void OnYUVGot(byte[] data, int length);

        void onH264Got(byte[] data, int length);
    }

    public void setOnDecoderListener(OnDecoderListener onDecoderListener) {
        this.onDecoderListener = onDecoderListener;
    }

    /**
     * Starts the receive and decoding threads; frames are decoded once init has given a surface.
     */
    public void begin() {
        // Set before the threads start, so neither loop exits on its first check.
        isDecoding = true;
        decodeThread = new Thread(decodeRunnable, "RonDecoder");
        decodeThread.start();
        receiveThread = new Thread(receiveRunnable, "RonDecoderRecv");
        receiveThread.start();
    }

    public void init(int videoW, int videoH, byte[] sps, byte[] pps, Surface surface) {
        this.videoW = videoW;
        this.videoH = videoH;
        this.sps = sps;
        this.pps = pps;
        this.surface = surface;
        // Under the monitor, so the decoding thread cannot feed the old codec while it is being
        // replaced.
        synchronized (this) {
            // A new surface needs a new codec; the old one (if the thread has not released it yet)
            // goes first.
            releaseDecoder();
            // Cleared inside the same monitor, so a pending stopDecoder request cannot make the
            // decoding thread release the codec just built.
            decoderIsStop = false;
            try {
                decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                decoder.configure(createFormat(), surface, null, 0);
                decoder.start();
                // A new codec waits for the next key frame before taking input.
                hadGetFirstFrame = false;
                decoderHadInit = true;
            } catch (IOException | RuntimeException e) {
                RonLog.LogE("RonDecoder init failed: " + e);
                decoder = null;
            }
        }
    }

    /**
     * New size and SPS/PPS for the running decoder (the camera changed its preview resolution).
     */
    public boolean changeDecoderConfig(int picW, int picH, byte[] csd0, byte[] csd1) {
        videoW = picW;
        videoH = picH;
        sps = csd0;
        pps = csd1;
        // Checked outside the monitor; the codec is then stopped, configured with the new format
        // and started again on the same surface.
        if (decoder == null) {
            RonLog.LogE("decoder is null");
            return false;
        }
        synchronized (this) {
            try {
                // stop returns the codec to the uninitialized state, which configure requires.
                decoder.stop();
                decoder.configure(createFormat(), surface, null, 0);
                decoder.start();
                hadGetFirstFrame = false;
                decoderHadInit = true;
            } catch (RuntimeException e) {
                RonLog.LogE("RonDecoder reconfigure failed: " + e);
                return false;
            }
        }
        return true;
    }

    private MediaFormat createFormat() {
        // KEY_MAX_INPUT_SIZE allows one byte per pixel: 1280 x 720 gives 921,600 bytes. decodeData
        // skips any frame larger than the input buffer it receives.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoW, videoH);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, videoW * videoH);
        return format;
    }

    public boolean isDecoderHadInit() {
        return decoderHadInit;
    }

    /**
     * Percentage of RTP packets lost since the previous call; 0 when nothing was expected.
     */
    public synchronized int getLostPacent() {
        // Example: 90 received and 10 lost gives 10 * 100 / 100 = 10. Integer division rounds
        // down, so 1 lost in 300 reports 0.
        int expected = receivedPackets + lostPackets;
        int pacent = expected == 0 ? 0 : lostPackets * 100 / expected;
        receivedPackets = 0;
        lostPackets = 0;
        return pacent;
    }

    /**
     * The surface is gone: the decoding thread releases the codec; init builds a new one.
     */
    public void stopDecoder() {
        // Cleared first, so isDecoderHadInit reports false at once while the decoding thread
        // releases the codec.
        decoderHadInit = false;
        decoderIsStop = true;
        // An empty bean wakes the decoding thread from its poll; decodeData ignores it because its
        // data is null.
        waitQueue.offer(new DecoderPkgBean());
    }

    /** Ends both threads; the codec and socket are released by them. */
    public void stop() {
        isDecoding = false;
        waitQueue.offer(new DecoderPkgBean());
        // Read once into a local because the receive thread sets the field. Closing the socket
        // ends a blocking receive with an exception, after which the loop sees isDecoding false
        // and exits without logging.
        DatagramSocket s = socket;
        if (s != null) s.close();
        // Any open recording is closed on the caller's thread, not by either loop.
        stopRecord();
    }

    /** The preview (re)starts: the screen reads the camera's reports again (GlobalVariable.isPreviewing). */
    public void onResume() {
        GlobalVariable.isPreviewing = true;
        isPauseDecoder = false;
        // Frames queued before the pause are dropped, and decoding starts again at the next key
        // frame.
        waitQueue.clear();
        hadGetFirstFrame = false;
    }

    public void onPause() {
        hadGetFirstFrame = false;
        waitQueue.clear();
        isPauseDecoder = true;
    }

    /**
     * Records the stream, from the next key frame on, to BaseDirectory/VideoLocalCache/fileName.
     */
    public void startVideo(String fileName) {
        String path = GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache + File.separator + fileName;
        synchronized (recordLock) {
            // A recording that is already open is closed first, so there is at most one muxer at a
            // time.
            stopRecordLocked();
            try {
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // The track is added later, by record, from the first key frame.
                muxerTrack = -1;
            } catch (IOException e) {
                RonLog.LogE("RonDecoder record failed: " + e);
                muxer = null;
            }
        }
    }

    /**
     * Ends the recording and closes the mp4. The handler is the screen's; the file is complete
     * when this returns.
     */
    public void stopVideo(Handler handlerRecord) {
        stopRecord();
    }

    private void stopRecord() {
        synchronized (recordLock) {
            stopRecordLocked();
        }
    }

    private void stopRecordLocked() {
        if (muxer == null) return;
        try {
            // muxer.stop is called only once a track has been added and the muxer started; a muxer
            // closed before any key frame is simply released.
            if (muxerTrack >= 0) muxer.stop();
            muxer.release();
        } catch (RuntimeException e) {
            RonLog.LogE("RonDecoder record stop: " + e);
        }
        muxer = null;
        muxerTrack = -1;
    }

    private void record(byte[] data, int length, boolean isI) {
        synchronized (recordLock) {
            if (muxer == null) return;
            try {
                if (muxerTrack < 0) {
                    // Frames before the first key frame, or before any SPS is known, are skipped,
                    // so the file starts with a decodable picture.
                    if (!isI || sps == null) return;
                    muxerTrack = muxer.addTrack(createFormat());
                    muxer.start();
                    // Times count from the first written frame, which gets 0; a frame arriving 40
                    // ms later gets 40,000 µs.
                    recordStartUs = System.nanoTime() / 1000;
                }
                MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
                bi.set(0, length, System.nanoTime() / 1000 - recordStartUs, isI ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(muxerTrack, ByteBuffer.wrap(data, 0, length), bi);
            } catch (RuntimeException e) {
                RonLog.LogE("RonDecoder record: " + e);
                // A failing write ends the whole recording rather than retrying on every frame.
                stopRecordLocked();
            }
        }
    }

    private final Runnable receiveRunnable = new Runnable() {
        @Override
        public void run() {
            // 64 KB holds any UDP payload (at most 65,507 bytes over IPv4).
            byte[] buf = new byte[64 * 1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket = new DatagramSocket(GlobalVariable.UDPSocketIMGPort);
                // The one-second timeout lets the loop notice isDecoding turning false even when
                // no video arrives.
                socket.setSoTimeout(1000);
            } catch (SocketException e) {
                RonLog.LogE("RonDecoder image port " + GlobalVariable.UDPSocketIMGPort + ": " + e);
                return;
            }
            while (isDecoding) {
                try {
                    // receive shrinks the packet length to the size of the datagram, so it is
                    // reset to the full buffer before each call.
                    packet.setLength(buf.length);
                    socket.receive(packet);
                    onRtpPacket(buf, packet.getLength());
                } catch (SocketTimeoutException e) {
                    // no video at the moment
                } catch (IOException e) {
                    if (isDecoding) RonLog.LogE("RonDecoder receive: " + e);
                    break;
                }
            }
            socket.close();
        }
    };

    /**
     * One RTP packet (RFC 6184 payload). Package-private for the host tests.
     */
    void onRtpPacket(byte[] p, int len) {
        // Packets no longer than the header, or not RTP version 2 (top two bits 10), are dropped.
        if (len <= RTP_HEADER || (p[0] & 0xC0) != 0x80) return;
        // CSRC count is in the low four bits; each entry takes 4 bytes after the fixed header.
        int csrc = p[0] & 0x0F;
        boolean marker = (p[1] & 0x80) != 0;
        // Example: bytes 0x01 0x2C give sequence number 300.
        int seq = ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
        int off = RTP_HEADER + csrc * 4;
        // Extension bit: a 4-byte extension header whose last two bytes count further 32-bit
        // words; a length of 2 skips 4 + 8 bytes.
        if ((p[0] & 0x10) != 0 && off + 4 <= len) {
            off += 4 + (((p[off + 2] & 0xFF) << 8) | (p[off + 3] & 0xFF)) * 4;
        }
        // Padding bit: the last byte gives the number of padding bytes to cut from the end.
        if ((p[0] & 0x20) != 0) len -= p[len - 1] & 0xFF;
        if (off >= len) return;

        synchronized (this) {
            if (lastSeq >= 0) {
                // The masked difference survives wraparound: lastSeq 65535 and seq 0 give a gap of
                // 1. A difference above 0x8000 means the packet is older than the last one.
                int gap = (seq - lastSeq) & 0xFFFF;
                if (gap == 0 || gap > 0x8000) return; // repeated or late packet
                // A gap of 4 means 3 packets were lost; the frame being built is marked broken and
                // is dropped at its end.
                if (gap > 1) {
                    lostPackets += gap - 1;
                    frameBroken = true;
                }
            }
            lastSeq = seq;
            receivedPackets++;
        }

        // The low five bits of the first payload byte give the NAL type.
        int nalType = p[off] & 0x1F;
        if (nalType == NAL_FU_A) {
            if (off + 2 > len) return;
            // In the FU header, the S bit marks the first fragment and the low five bits carry the
            // real NAL type.
            boolean start = (p[off + 1] & 0x80) != 0;
            int type = p[off + 1] & 0x1F;
            if (start) {
                // The first fragment opens a new NAL unit: a start code, then a header rebuilt
                // from the indicator's F and NRI bits (0xE0) plus the fragment's type.
                frame.write(START_CODE, 0, 4);
                frame.write((p[off] & 0xE0) | type);
                if (type == NAL_IDR) frameIsI = true;
            }
            // Every fragment adds its data after the 2-byte indicator and header. End fragments
            // need nothing special, because the next NAL unit begins with its own start code.
            frame.write(p, off + 2, len - off - 2);
        } else if (nalType == NAL_STAP_A) {
            int i = off + 1;
            // Each packed unit has a 2-byte big-endian size before it. A zero size, or one running
            // past the packet, stops the walk and keeps the units read so far.
            while (i + 2 <= len) {
                int size = ((p[i] & 0xFF) << 8) | (p[i + 1] & 0xFF);
                i += 2;
                if (size == 0 || i + size > len) break;
                addNal(p, i, size);
                i += size;
            }
        } else if (nalType >= 1 && nalType < NAL_STAP_A) {
            addNal(p, off, len - off);
        }
        // The marker bit marks the last packet of a frame.
        if (marker) {
            frameEnd();
        }
    }

    private void addNal(byte[] p, int off, int len) {
        if ((p[off] & 0x1F) == NAL_IDR) frameIsI = true;
        frame.write(START_CODE, 0, 4);
        frame.write(p, off, len);
    }

    private void frameEnd() {
        byte[] data = frame.toByteArray();
        boolean isI = frameIsI;
        boolean broken = frameBroken;
        // Reset before the checks, so the next frame always starts empty whatever happens to this
        // one.
        frame.reset();
        frameIsI = false;
        frameBroken = false;
        // A broken frame is dropped whole, so no partial frame reaches the listener, the recording
        // or the decoder.
        if (data.length == 0 || broken) return;
        onFrame(data, isI);
    }

    /** A complete frame: to the listener, the recording and the decoding queue. */
    void onFrame(byte[] data, boolean isI) {
        OnDecoderListener l = onDecoderListener;
        if (l != null) l.onH264Got(data, data.length);
        record(data, data.length, isI);
        // While paused, the listener and the recording still get the frame, but the decoder does
        // not.
        if (isPauseDecoder) return;
        DecoderPkgBean bean = new DecoderPkgBean();
        bean.data = data;
        // position carries the frame length in bytes.
        bean.position = data.length;
        bean.isI = isI;
        // A full queue means the decoder is behind: the frame is dropped.
        waitQueue.offer(bean);
    }

    private final Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (isDecoding) {
                    // stopDecoder asked for a release. The flag is checked again under the monitor
                    // because init may have cleared it and built a new codec in between.
                    if (decoderIsStop) {
                        synchronized (RonDecoder.this) {
                            if (decoderIsStop) {
                                releaseDecoder();
                                decoderIsStop = false;
                            }
                        }
                        continue;
                    }
                    // With no codec, no surface yet or a pause, the loop waits 100 ms instead of
                    // spinning.
                    if (decoder != null && decoderHadInit && !isPauseDecoder) {
                        try {
                            decodeData();
                        } catch (IllegalStateException e) {
                            RonLog.LogE("RonDecoder decode: " + e);
                        }
                    } else {
                        Thread.sleep(100);
                    }
                }
            } catch (InterruptedException e) {
                RonLog.LogE("RonDecoder interrupted");
            }
            // On any exit, including interruption, this thread releases the codec.
            releaseDecoder();
        }
    };

    /**
     * Synchronized with init and decodeData, so the codec is never released in the middle of
     * feeding a frame.
     */
    private synchronized void releaseDecoder() {
        if (decoder == null) return;
        try {
            // A failing stop is logged; release runs either way.
            decoder.stop();
        } catch (IllegalStateException e) {
            RonLog.LogE("RonDecoder stop: " + e);
        }
        decoder.release();
        decoder = null;
    }

    private void decodeData() throws InterruptedException {
        // Waits up to one second, so with an empty queue the loop still checks its flags at least
        // once a second.
        DecoderPkgBean bean = waitQueue.poll(1000, TimeUnit.MILLISECONDS);
        if (bean == null || bean.data == null) return;
        // Frames before the first key frame refer to pictures the decoder never saw.
        if (!hadGetFirstFrame) {
            if (!bean.isI) return;
            hadGetFirstFrame = true;
        }
        synchronized (this) {
            // The codec may have been released between the loop's check and this point.
            if (decoder == null) return;
            // Waits at most 50 ms for a free input buffer; if none comes, the frame is lost.
            int inIndex = decoder.dequeueInputBuffer(50000);
            if (inIndex < 0) return;
            ByteBuffer in = decoder.getInputBuffer(inIndex);
            in.clear();
            // A frame larger than the buffer is skipped, and the buffer is handed back empty so
            // the codec does not run out of input buffers.
            if (bean.position > in.capacity()) {
                decoder.queueInputBuffer(inIndex, 0, 0, 0, 0);
                return;
            }
            in.put(bean.data, 0, bean.position);
            // The presentation time is just the feed time in microseconds.
            decoder.queueInputBuffer(inIndex, 0, bean.position, System.nanoTime() / 1000, 0);
            // Waits up to 10 ms for the first output, then drains the rest without waiting. true
            // renders each picture to the surface, and any negative index, such as a format
            // change, ends the drain.
            int outIndex = decoder.dequeueOutputBuffer(info, 10000);
            while (outIndex >= 0) {
                decoder.releaseOutputBuffer(outIndex, true);
                outIndex = decoder.dequeueOutputBuffer(info, 0);
            }
        }
    }
}
