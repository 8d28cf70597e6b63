/*
 * Draws a progress ring and a direction arrow, and animates the arrow with a self-reposting
 * runnable. setProgress and setArrowType only store a value and redraw. startAnimating starts the
 * runnable, which advances a frame counter every FRAME_TIME ms and keeps reposting while
 * isAnimating is set. onDraw derives every size from the smaller side of the view, so the button
 * scales with its layout.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round firmware transfer button: an arrow pointing up (TYPE_UPLOAD, sending to the drone) or down
 * (TYPE_DOWNLOAD) moves in its direction while animating, and a ring around it shows the progress
 * (0..100). reset() stops the animation and clears the progress.
 */
public class ArrowDownloadButton extends View {

    public static final int TYPE_UPLOAD = 256;
    public static final int TYPE_DOWNLOAD = 257;

    /**
     * 25 frames of 40 ms give one arrow sweep per second.
     */
    private static final int FRAME_TIME = 40;
    private static final int FRAME_COUNT = 25;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final RectF oval = new RectF();
    private int arrowType = TYPE_DOWNLOAD;
    private int progress;
    private boolean isAnimating;
    private int frame;

    private final Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            frame = (frame + 1) % FRAME_COUNT;
            invalidate();
            // Once reset clears isAnimating, the last run redraws once and does not repost.
            if (isAnimating) {
                postDelayed(this, FRAME_TIME);
            }
        }
    };

    public ArrowDownloadButton(Context context) {
        this(context, null);
    }

    public ArrowDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArrowType(int arrowType) {
        this.arrowType = arrowType;
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 130 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void startAnimating() {
        // This guard keeps a second call from starting another frame loop.
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        post(animRunnable);
    }

    public void reset() {
        isAnimating = false;
        removeCallbacks(animRunnable);
        frame = 0;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For a 160-pixel side the ring stroke is 10 and the radius is 70, which keeps the stroke
        // inside the view.
        float ring = size / 16;
        float r = size / 2 - ring;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        // Translucent white track drawn under the progress arc.
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // The arc starts at the top (-90 degrees) and runs clockwise; progress 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

        // Any type other than TYPE_UPLOAD points down.
        float direction = arrowType == TYPE_UPLOAD ? -1 : 1;
        // The offset runs along the arrow's direction from -0.15r to just under +0.15r as the
        // frame goes from 0 to 24. With r = 70 that is -10.5 to about 9.7 pixels. It is 0 when not
        // animating.
        float shift = isAnimating ? direction * r * 0.3f * (frame / (float) FRAME_COUNT - 0.5f) : 0;
        float half = r * 0.35f;
        float tipY = cy + direction * half + shift;
        float tailY = cy - direction * half + shift;
        paint.setStyle(Paint.Style.FILL);
        // The shaft is half/2 wide and runs from the tail to where the head begins, 0.8 * half
        // short of the tip, on whichever side the tip lies.
        canvas.drawRect(cx - half / 4, Math.min(tipY, tailY) + (direction > 0 ? 0 : half * 0.8f),
                cx + half / 4, Math.max(tipY, tailY) - (direction > 0 ? half * 0.8f : 0), paint);
        arrow.reset();
        // The head is a triangle: the tip point plus a base 1.6 * half wide, set 0.8 * half back
        // from the tip.
        arrow.moveTo(cx, tipY);
        arrow.lineTo(cx - half * 0.8f, tipY - direction * half * 0.8f);
        arrow.lineTo(cx + half * 0.8f, tipY - direction * half * 0.8f);
        arrow.close();
        canvas.drawPath(arrow, paint);
    }
}
