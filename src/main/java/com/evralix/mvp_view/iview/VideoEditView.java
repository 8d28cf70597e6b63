/*
 * Declares callbacks that deliver a list of Integer durations, a list of thumbnail Bitmaps, and a
 * directory string when appending finishes.
 */
package com.evralix.mvp_view.iview;

import android.graphics.Bitmap;

import java.util.List;

public interface VideoEditView {
    void updateTotalTime(List<Integer> duration);

    void updateVideoThum(List<Bitmap> thums);

    void appendComplete(String dir);
}
