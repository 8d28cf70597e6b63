/*
 * Builds a vertical pair of round buttons in code and turns their clicks into camera commands for
 * the listener. The view listens to both buttons itself. The top one only forwards a photo
 * request. The bottom one flips a recording flag held in this view, recolours itself and reports a
 * start or a stop according to the new flag.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shutter pair: the photo button takes a picture, the video button starts recording and, pressed
 * again, stops it (it is red while recording).
 */
public class VideoAndPictureView extends LinearLayout implements View.OnClickListener {

    public interface OnCamearaControlListener {
        void onCamera();

        void onBeginVideo();

        void onStopVideo();
    }

    private final View mCameraButton;
    private final View mVideoButton;
    /**
     * Known only to this view: it starts false and changes only on a video-button click, so the
     * first such click reports onBeginVideo and the second reports onStopVideo.
     */
    private boolean isRecording;
    private OnCamearaControlListener onCamearaControlListener;

    public VideoAndPictureView(Context context) {
        this(context, null);
    }

    public VideoAndPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mCameraButton = addButton(context, Color.WHITE);
        mVideoButton = addButton(context, Color.LTGRAY);
        mCameraButton.setOnClickListener(this);
        mVideoButton.setOnClickListener(this);
    }

    private View addButton(Context context, int color) {
        View button = new View(context);
        // This is 48 dp in pixels, truncated. At a density of 2 that is 96 px, which gives a 24 px
        // top margin from size / 4.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        LayoutParams lp = new LayoutParams(size, size);
        lp.topMargin = size / 4;
        button.setBackground(circle(color));
        addView(button, lp);
        return button;
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public void setOnCamearaControlListener(OnCamearaControlListener onCamearaControlListener) {
        this.onCamearaControlListener = onCamearaControlListener;
    }

    @Override
    public void onClick(View v) {
        if (v == mCameraButton) {
            if (onCamearaControlListener != null) {
                onCamearaControlListener.onCamera();
            }
            return;
        }
        // Any view other than the photo button is taken as the video button. The flag and colour
        // change even with no listener set, so the button stays in step for a listener added
        // later.
        isRecording = !isRecording;
        mVideoButton.setBackground(circle(isRecording ? Color.RED : Color.LTGRAY));
        if (onCamearaControlListener != null) {
            if (isRecording) {
                onCamearaControlListener.onBeginVideo();
            } else {
                onCamearaControlListener.onStopVideo();
            }
        }
    }
}
