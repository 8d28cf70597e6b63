/*
 * Muxes H.264 frames pushed in by another thread into an MP4 file, and can interleave audio
 * samples copied from an asset file. A caller calls start with the asset and file names, which
 * spawns one worker thread that runs runMethod; addData feeds a bounded queue until stop sets the
 * finish flag and interrupts the worker, which then stops and releases the muxer. The video track
 * format comes from the SPS/PPS and frame size that SpsPpsUtils returns for the stored video
 * index. combineVideo separately copies the first audio track of a file into a new MP4 on the
 * caller's thread.
 */
package com.evralix.video;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.evralix.beans.DecoderPkgBean;
import com.evralix.config.GduConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.SpsPpsUtils;
import com.evralix.util.logs.RonLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MergeAACVideo2Mp4 implements Runnable {
    /**
     * Each video frame and each audio sample is copied into one buffer of this size, so a frame
     * longer than 320 KiB makes ByteBuffer.put throw BufferOverflowException.
     */
    private final int BUFFERSIZE = 320 * 1024;
    private BlockingQueue<DecoderPkgBean> waitQueue;
    /**
     * Chooses which stream's SPS/PPS and dimensions createVideoFormat reads.
     */
    private byte videoIndex;
    private final String OUTPATH = GduConfig.BaseDirectory + "/" + GduConfig.ViedoMerge + "/";
    private String fileName;
    /**
     * start sets it false and stop sets it true; while it is true, addData discards frames and the
     * worker loop exits.
     */
    private boolean isFinish;
    MediaMuxer mediaMuxer;
    private int putVideoCount = 0;
    /**
     * A non-null thread means a worker was started; it is cleared only by stop, so start spawns at
     * most one worker between stops.
     */
    private Thread thread;
    private String musicName;
    public MergeAACVideo2Mp4(byte videoIndex) {
        super();
        // 实例化队列大小
        waitQueue = new LinkedBlockingQueue<>(30);
        this.videoIndex = videoIndex;
    }

    /**
     * 向队列里添加数据
     *
     * @param h264Data
     */
    public void addData(DecoderPkgBean h264Data) {
        if (!isFinish) {
            waitQueue.offer(h264Data);
        }
    }

    public String getOutFilePath() {
        return OUTPATH + fileName;
    }

    /**
     * The names must be set before the worker reads them, which is why they are assigned before
     * the thread is created.
     */
    public void start(String musicName,String fileName) {
        this.musicName = musicName;
        this.fileName = fileName;
        isFinish = false;
        putVideoCount = 0;
        // If a worker already exists, only the names, flag and counter are reset; the open muxer
        // keeps writing to the file it has already opened.
        if (thread != null) {
            return;
        }
        thread = new Thread(this);
        thread.start();
    }

    /**
     * stop does not wait for the worker, so the MP4 may still be unfinished when it returns; the
     * interrupt wakes a blocked poll so finalisation starts at once.
     */
    public void stop() {
        isFinish = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private void runMethod(byte videoIndex, String musicName
    ) throws IOException {
        File file2 = new File(OUTPATH + fileName);
        // MediaMuxer opens the path directly, so the folder has to exist beforehand.
        if (!file2.getParentFile().exists()) {
            file2.getParentFile().mkdirs();
        }
        mediaMuxer = new MediaMuxer(OUTPATH + fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // 设置合成视频的格式
        MediaFormat mediaFormat = createVideoFormat(videoIndex);
        // 添加视频通道
        int videoTack = mediaMuxer.addTrack(mediaFormat);

        // Stays 0 when there is no music; it is used only when an extractor exists.
        int audioTrackIndex = 0;
        // 内存块
        ByteBuffer byteBuffer = ByteBuffer.allocate(BUFFERSIZE);
        // 获取媒体参数
        MediaCodec.BufferInfo videoBuffInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo audioBuffInfo = null;
        MediaExtractor mediaExtractor = null;
        if (musicName != null) {
            // 从 assets 中读取背景音乐
            mediaExtractor = new MediaExtractor();
            AssetFileDescriptor videoFd = GduApplication.getSingleApp().getAssets().openFd(musicName);
            mediaExtractor.setDataSource(videoFd.getFileDescriptor(), videoFd.getStartOffset(), videoFd.getLength());
            int audioTrack = -1;
            // 找到所在的媒体通道
            MediaFormat audioFormat = null;
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                // The loop breaks on the first "audio/" MIME type, so audioFormat is left holding
                // that track's format.
                audioFormat = mediaExtractor.getTrackFormat(i);
                if (audioFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    audioTrack = i;
                    break;
                }
            }
            // 选择音频通道
            mediaExtractor.selectTrack(audioTrack);
            audioBuffInfo = new MediaCodec.BufferInfo();
            // 添加音频轨道 混合器添加音频
            audioTrackIndex = mediaMuxer.addTrack(audioFormat);
        }
        // 开启混合器
        mediaMuxer.start();
        int size;
        RonLog.LogW("eeeeeeeeeee:ENCODEISFINISH=" + isFinish);
        // 在文件转换的时候等待数据的加入
        try {
            while (!isFinish) {
                // 从队列中取出数据
                DecoderPkgBean h264Data = waitQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (h264Data == null || h264Data.data == null) {
                    RonLog.LogW("mp4 数据的DAta为NULL");
                    continue;
                }
                // 将h264数据拷入缓冲区
                byteBuffer.clear();
                // position is the count of valid bytes in data; only that prefix is written.
                byteBuffer.put(h264Data.data, 0, h264Data.position);
                // 配置视频格式
                videoBuffInfo.offset = 0;
                if (h264Data.isI) {
                    videoBuffInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                } else {
                    videoBuffInfo.flags = 0;
                }
                videoBuffInfo.size = h264Data.position;
                ++putVideoCount;
                RonLog.LogW("putVideoCount:" + putVideoCount);
                // Frame n gets n × 30000 µs, so the first frame is stamped 30000 and the third
                // 90000, a step of 30 ms per frame.
                videoBuffInfo.presentationTimeUs = putVideoCount * 30000;
                // 将视频数据写进混合器
                mediaMuxer.writeSampleData(videoTack, byteBuffer, videoBuffInfo);
                // 音频的混合
                if (mediaExtractor != null) {
                    // One audio sample is written per video frame. When the asset runs out of
                    // samples, the loop ends and recording stops even if video is still arriving.
                    size = mediaExtractor.readSampleData(byteBuffer, 0);
                    if (size < 0) {
                        // 结束标志
                        break;
                    }
                    // readSampleData refills the shared buffer from offset 0, overwriting the
                    // video frame that was just written.
                    audioBuffInfo.size = size;
                    // 音频时间戳递增
                    audioBuffInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                    audioBuffInfo.offset = 0;
                    audioBuffInfo.flags = mediaExtractor.getSampleFlags();
                    mediaMuxer.writeSampleData(audioTrackIndex, byteBuffer, audioBuffInfo);
                    // 下一帧
                    mediaExtractor.advance();
                }
            }
        } catch (InterruptedException e1) {
            // This is reached when stop interrupts a blocked poll; execution falls through to
            // finalise the file.
            e1.printStackTrace();
        }
        // 释放混合器和数据收集器
        if (mediaExtractor != null) {
            mediaExtractor.release();
        }
        // Stopping the muxer writes the MP4 index that players need to read the file.
        mediaMuxer.stop();
        mediaMuxer.release();
    }

    /**
     * Per the MediaFormat AVC convention, csd-0 holds the SPS and csd-1 the PPS, so getSpsAndPPS
     * must return at least two entries in that order.
     */
    private MediaFormat createVideoFormat(byte videoIndex) {

        // 获取 SPS PPS
        SpsPpsUtils utils = new SpsPpsUtils();
        int w = utils.getVideoW(videoIndex);
        int h = utils.getVideoH(videoIndex);
        List<byte[]> list = utils.getSpsAndPPS(videoIndex);
        // 设置宽高
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);

        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(list.get(0)));
        mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(list.get(1)));
        // 设置颜色格式
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        // 设置缓冲区最大的大小
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, w * h);
        // The input size limit above is one byte per pixel, for example 921600 for 1280x720, and
        // the capture rate records 30 fps, the same rate as the 30 ms timestamp step in runMethod.
        mediaFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE, 30);
        return mediaFormat;
    }

    /**
     * 配置AAC参数
     *
     * @param samplerate
     * @param channel
     * @param bitRate
     * @return
     */
    private MediaFormat createAACFormat(int samplerate, int channel, int bitRate) {
        // Builds an AAC-LC MediaFormat from the given sample rate, channel count and bit rate,
        // with a 100 KiB input limit, ADTS framing flagged and a constant two-byte codec-specific
        // data block.
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, samplerate, channel);

        // 音频码率
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // 设置缓冲区最大的值 100k
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);
        mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        // CSD 0(codec specific data) AAC 播放解码
        ByteBuffer csd_0 = ByteBuffer.wrap(new byte[]{0x11, (byte) 0x90});
        mediaFormat.setByteBuffer("csd-0", csd_0);
        return mediaFormat;
    }

    @Override
    public void run() {
        try {
            // An IOException from opening the asset or the muxer is printed and the worker ends,
            // but the thread field stays set, so start will not spawn a new worker until stop is
            // called.
            runMethod(videoIndex, musicName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将输入文件中的第一条音频轨道另存为 .mp4 文件
     */
    public void combineVideo(String videoPath, String outPath) {
        try {
            MediaExtractor mediaExtractor = new MediaExtractor();
            // Runs synchronously on the caller's thread and copies each sample unchanged, keeping
            // its original timestamp and flags.
            mediaExtractor.setDataSource(videoPath);
            int trackCount = mediaExtractor.getTrackCount();
            // 配置完成后 开启提取 ,遍历轨道信息
            int audioTrackIndex = -1;
            MediaFormat trackFormat = null;
            for (int i = 0; i < trackCount; i++) {
                trackFormat = mediaExtractor.getTrackFormat(i);
                if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    audioTrackIndex = i;
                    break;
                }

            }

            // 确定选择哪一个track
            mediaExtractor.selectTrack(audioTrackIndex);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // 具体创建AAC文件混合器
            MediaMuxer mediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // 配置AAC的配置参数
            int addTrack = mediaMuxer.addTrack(trackFormat);
            // 开启混合器
            mediaMuxer.start();

            // 内存块
            ByteBuffer byteBuffer = ByteBuffer.allocate(500 * 1024);
            int readSampleData;
            // readSampleData returns a negative value once the selected track is exhausted, which
            // is the only way out of this loop.
            while (true) {
                // 读取下一帧有效数据,将unmux的数据写入到内存块
                readSampleData = mediaExtractor.readSampleData(byteBuffer, 0);
                if (readSampleData < 0) {
                    // 结束标志
                    break;
                }
                info.size = readSampleData;
                info.presentationTimeUs = mediaExtractor.getSampleTime();
                info.offset = 0;
                info.flags = mediaExtractor.getSampleFlags();
                mediaMuxer.writeSampleData(addTrack, byteBuffer, info);
                // 下一帧
                mediaExtractor.advance();

            }
            // The muxer is stopped before release so the MP4 index is written; the extractor is
            // released afterwards.
            mediaMuxer.stop();
            mediaMuxer.release();
            mediaExtractor.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
