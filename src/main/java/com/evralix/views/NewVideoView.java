/*
 * Replaces VideoView's measuring with the bare size the parent offers. The view therefore always
 * fills the area it is given, whatever the video's size, and the picture is stretched rather than
 * letterboxed.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills the whole area it is given (the intro videos cover the screen) instead of
 * keeping the video's aspect ratio.
 */
public class NewVideoView extends VideoView {

    public NewVideoView(Context context) {
        super(context);
    }

    public NewVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, getDefaultSize returns the spec's size for EXACTLY and AT_MOST and
        // 0 for UNSPECIFIED, so a parent with no bound gives a size of zero.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
