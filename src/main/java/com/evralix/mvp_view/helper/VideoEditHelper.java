/*
 * Copies the encoded samples of several media files into one MP4 file, clip after clip, and turns
 * a count of seconds into a clock string. appendVideos sets up one muxer track for each track of
 * the first clip. For each clip and each of those tracks it opens a fresh extractor, finds the
 * track with the same MIME type and copies its samples with shifted times. The shift grows clip by
 * clip from the latest sample time seen.
 */
package com.evralix.mvp_view.helper;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

/**
 * Video and music editing: joins clips one after the other, and formats play times.
 */
public class VideoEditHelper {

    /**
     * Every sample is read whole into one buffer of this size (1 MiB), which bounds the largest
     * sample that can be copied.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * Writes the clips of sources one after the other into outputPath (mp4 container, also for
     * .m4a music). The tracks (audio and/or video) are those of the first clip; each following
     * clip is copied without re-encoding, its times shifted by the length of the clips before it,
     * so all clips must have the same formats.
     */
    public void appendVideos(List<String> sources, String outputPath) throws IOException {
        // An empty or null list is rejected before the output file is created.
        if (sources == null || sources.isEmpty()) {
            throw new IllegalArgumentException("no clip to append");
        }
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaExtractor first = new MediaExtractor();
        first.setDataSource(sources.get(0));
        int trackCount = first.getTrackCount();
        String[] mimes = new String[trackCount];
        int[] muxerTracks = new int[trackCount];
        // The first clip's tracks fix the output: mimes[i] later finds the matching track in every
        // clip, and muxerTracks[i] is where its samples go.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = first.getTrackFormat(i);
            mimes[i] = format.getString(MediaFormat.KEY_MIME);
            muxerTracks[i] = muxer.addTrack(format);
        }
        first.release();
        // The muxer must be started after all tracks are added and before any sample is written.
        muxer.start();

        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offsetUs = 0;
        try {
            for (String source : sources) {
                long clipEndUs = 0;
                // Each track gets its own extractor, so a clip's tracks are written one after
                // another, all with the same offset.
                for (int t = 0; t < trackCount; t++) {
                    MediaExtractor extractor = new MediaExtractor();
                    extractor.setDataSource(source);
                    int track = findTrack(extractor, mimes[t]);
                    // A clip without a track of this type writes nothing to it for its span.
                    if (track < 0) {
                        extractor.release();
                        continue;
                    }
                    extractor.selectTrack(track);
                    while (true) {
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) break;
                        // Sample times start again near 0 in each clip; adding offsetUs places
                        // them after the clips before.
                        long timeUs = extractor.getSampleTime() + offsetUs;
                        // Sync samples are passed on as key frames so the output keeps its seek
                        // points.
                        int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        info.set(0, size, timeUs, flags);
                        muxer.writeSampleData(muxerTracks[t], buffer, info);
                        // clipEndUs already includes the offset, so the next offset builds on it.
                        // A clip whose last shifted sample lies at 9,966,000 µs starts the next
                        // clip at 9,967,000 µs.
                        clipEndUs = Math.max(clipEndUs, timeUs);
                        extractor.advance();
                    }
                    extractor.release();
                }
                // The next clip starts just after the last sample of this one.
                offsetUs = clipEndUs + 1000;
            }
        } finally {
            // Runs after a failed copy too, so the muxer is always released.
            muxer.stop();
            muxer.release();
        }
    }

    private static int findTrack(MediaExtractor extractor, String mime) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String m = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (m != null && m.equals(mime)) return i;
        }
        return -1;
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on: 75 gives "01:15".
     */
    public String formatTime(int seconds) {
        // Negative input shows as 00:00. For 3725, h is 1, m is 2 and s is 5, giving "1:02:05".
        if (seconds < 0) seconds = 0;
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        if (h > 0) {
            // Locale.US keeps Latin digits whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
