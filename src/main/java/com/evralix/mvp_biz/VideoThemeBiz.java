/*
 * Reads a media file's duration in milliseconds from its metadata.
 */
package com.evralix.mvp_biz;

import android.media.MediaMetadataRetriever;

public class VideoThemeBiz {

    public VideoThemeBiz() {
    }

    public long getDuration(String mPath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(mPath);
        String time = retr
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // If the file has no duration entry, parseLong gets null and throws NumberFormatException.
        return Long.parseLong(time);
    }
}
