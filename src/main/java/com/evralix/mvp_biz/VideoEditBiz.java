/*
 * Helpers for editing clips. getThunmBnail builds small thumbnails, getTotalDuration reads each
 * clip's length, and appendVideo composes concat command text for the clips and returns the output
 * path it names.
 */
package com.evralix.mvp_biz;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoEditBiz {
    List<Bitmap> thunbBmp = new ArrayList<>();

    public VideoEditBiz() {
    }
        /* 返回文件 缩略图 集合*/
    public List<Bitmap> getThunmBnail(List<String> path) {
        // One bitmap per path, in input order: a MICRO_KIND frame scaled and center-cropped by
        // extractThumbnail to 100 by 100 pixels.
        List<Bitmap> list = new ArrayList<>();
        for (String p : path) {
            Bitmap thubnail = ThumbnailUtils.createVideoThumbnail(p, MediaStore.Video.Thumbnails.MICRO_KIND);
            Bitmap b = ThumbnailUtils.extractThumbnail(thubnail, 100,
                    100);
            list.add(b);
        }
        return list;
    }

    /**
     * Durations are in milliseconds, as MediaMetadataRetriever reports them. Empty paths and clips
     * without a duration are skipped, so the result can be shorter than the input and its indexes
     * may not line up with it.
     */
    public List<Integer> getTotalDuration(List<String> path) {
        List<Integer> totalDuration = new ArrayList<>();
        for (String p : path) {
            if (TextUtils.isEmpty(p))
                continue;
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            // setDataSource throws IllegalArgumentException for a path it cannot open, and nothing
            // here catches it.
            retr.setDataSource(p);

            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(time))
                continue;
            int duration = Integer.parseInt(time);
            totalDuration.add(duration);
        }
        return totalDuration;
    }

    public String appendVideo(List<String> path) {
        String cmd1 = "ffmpeg -i concat:";
        String cmd2 = "ffmpeg -i ";
        String cmd3 = " -vcodec copy -acodec copy -b 1024k -r 15 -s 1280*720 ";
        String cmd4 = "/storage/emulated/0/gdu/phoneDrone/Temp/video/";
        String cmd5 = "ffmpeg -i ";
        String cmd6 = " -vcodec copy -acodec copy -vbsf h264_mp4toannexb ";
        for (int i = 0; i < path.size(); i++) {
            String tempMp4 = cmd4 + i + ".mp4";
            String tempTs = cmd4 + i + ".ts";
            cmd2 = "ffmpeg -i " + path.get(i) + cmd3 + tempMp4;
            String[] strings1 = cmd2.split(" ");
            cmd5 = "ffmpeg -i " + tempMp4 + cmd6 + tempTs;
            String[] strings = cmd5.split(" ");
            // Parts are joined with '|' and the last gets none, so with two clips cmd1 ends as
            // concat:<dir>0.ts|<dir>1.ts.
            if (i == path.size() - 1)
                cmd1 = cmd1 + tempTs;
            else
                cmd1 = cmd1 + tempTs + "|";
        }
        // The output name carries the current time in milliseconds, so calls made at different
        // moments name different files.
        String tempOut = "/storage/emulated/0/gdu/phoneDrone/Media/" + "append" + System.currentTimeMillis() + ".mp4";
        cmd1 = cmd1 + " -acodec copy -vcodec copy -absf aac_adtstoasc " + tempOut;
        String[] strings = cmd1.split(" ");
        return tempOut;
    }
}
