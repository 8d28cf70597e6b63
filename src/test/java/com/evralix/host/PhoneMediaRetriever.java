/*
 * Fills MediaMetadataRetriever's answers by parsing the MP4 box tree itself. setDataSource fetches
 * an http address into a temporary file, then boxes walks the file: it descends into moov and trak
 * and reads ftyp, mvhd and tkhd. Each value found goes to the Robolectric shadow's addMetadata,
 * keyed by the path as given. A read that fails keeps whatever values were added before the
 * failure.
 */
package com.evralix.host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The phone's MediaMetadataRetriever (named in robolectric.properties): as on a phone it reads the
 * file or the HTTP address it is given, so a video's type (ftyp), duration and bit rate (mvhd, with
 * the file's size) and its width and height (the video track's tkhd) come from the MP4's header, for
 * files put on the phone and files the app writes alike.
 * Robolectric's own retriever answers only what a test told it.
 */
@Implements(MediaMetadataRetriever.class)
public class PhoneMediaRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        File streamed = null;
        try {
            // An http source is copied whole to a temporary file first so the parser can seek in
            // it. The metadata is still keyed by the address.
            if (path.startsWith("http://")) {  // an address (the drone's): its file as it streams in
                streamed = File.createTempFile("stream", ".mp4");
                try (InputStream in = new URL(path).openStream()) {
                    Files.copy(in, streamed.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            try (RandomAccessFile f = new RandomAccessFile(streamed != null ? streamed.getPath() : path, "r")) {
                boxes(f, 0, f.length(), path);
            }
        } catch (IOException | RuntimeException noMp4) {
            // no file or no MP4: nothing read, as Robolectric answers
        } finally {
            // The temporary copy is removed whether or not the parse succeeded.
            if (streamed != null) streamed.delete();
        }
        // Runs after parsing, and for failed paths too, so the shadow's own data-source handling
        // happens for every path.
        super.setDataSource(path);
    }

    /** Reads the boxes between from and to, going into moov and trak. */
    private static void boxes(RandomAccessFile f, long from, long to, String path) throws IOException {
        // Each box needs at least its 8-byte header inside the range; a shorter tail is ignored.
        for (long at = from; at + 8 <= to; ) {
            f.seek(at);
            long size = f.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            f.readFully(type);
            String name = new String(type, StandardCharsets.US_ASCII);
            int head = 8;
            // A size of 1 means a 64-bit size follows the type, making the header 16 bytes. A size
            // of 0 means the box runs to the end of the enclosing range.
            if (size == 1) {
                size = f.readLong();
                head = 16;
            } else if (size == 0) {
                size = to - at;
            }
            // A size smaller than its own header would not move at forward, so the walk stops here
            // rather than looping.
            if (size < head) return;
            boolean v1 = false;
            // mvhd and tkhd begin with one version byte and three flag bytes. Version 1 uses
            // 64-bit times and durations, which shifts every offset below.
            if (name.equals("mvhd") || name.equals("tkhd")) v1 = f.readInt() >>> 24 == 1;  // version, flags
            if (name.equals("moov") || name.equals("trak")) {
                boxes(f, at + head, at + size, path);
            } else if (name.equals("ftyp")) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
            } else if (name.equals("mvhd")) {
                f.skipBytes(v1 ? 16 : 8);  // creation and modification times
                // The bit rate below is derived from this scale. With scale 1000, duration 8000
                // and a 1,000,000-byte file it gives 1,000,000 × 8 × 1000 / 8000 = 1,000,000.
                long scale = f.readInt() & 0xffffffffL;
                long duration = v1 ? f.readLong() : f.readInt() & 0xffffffffL;
                // Duration in milliseconds: a scale of 1000 and a duration of 5000 units give 5000
                // ms.
                if (scale > 0) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration * 1000 / scale));
                // the bit rate, in bits per second over the whole file
                if (duration > 0) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(f.length() * 8 * scale / duration));
            } else if (name.equals("tkhd")) {
                // times, track id, reserved, duration; reserved, layer, group, volume, reserved, matrix
                f.skipBytes((v1 ? 32 : 20) + 52);
                // Version 0 skips 20 bytes of times, ids and duration, and version 1 skips 32.
                // Both then skip 52 more to reach width and height. The shift keeps the integer
                // part of each 16.16 value.
                int width = f.readInt() >>> 16, height = f.readInt() >>> 16;  // 16.16 fixed point
                if (width > 0 && height > 0) {  // the video track (a sound track has none)
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
                }
            }
            // Moves on to the next sibling; nested moov and trak boxes were already walked by the
            // recursive call.
            at += size;
        }
    }
}
