/*
 * Animates a white stroked wave across the view. A runnable advances the phase by 0.3 and redraws
 * every 40 ms while the view is shown. Visibility changes restart the runnable and detaching stops
 * it. onDraw rebuilds the path from the current phase and depth on each frame.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving sound wave of the voice screen; setMaxDeep gives its depth in pixels (the louder, the
 * deeper), the wave itself keeps flowing.
 */
public class VoiceWaveView extends View {

    private static final int FRAME_TIME = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Peak offset from the centre line, in pixels. onDraw clamps it to half the height, so any
     * larger value draws the same wave.
     */
    private int maxDeep = 20;
    private float phase;

    private final Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            phase += 0.3f;
            invalidate();
            if (isShown()) {
                postDelayed(this, FRAME_TIME);
            }
        }
    };

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    public void setMaxDeep(int maxDeep) {
        this.maxDeep = maxDeep;
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Removing before posting keeps a single frame loop alive when visibility changes several
        // times in a row.
        removeCallbacks(animRunnable);
        if (isShown()) {
            post(animRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        float mid = getHeight() / 2f;
        if (w <= 0) {
            return;
        }
        float deep = Math.min(maxDeep, mid);
        path.reset();
        // Places a point every 4 px. The inner sine completes two full periods across the width
        // and shifts with phase. For w = 400 and x = 100 the fade is sin(pi/4), about 0.71, so
        // that point reaches at most 71% of deep.
        for (int x = 0; x <= w; x += 4) {
            // The wave is deepest in the middle and flat at both ends.
            double fade = Math.sin(Math.PI * x / w);
            float y = (float) (mid + deep * fade * Math.sin(x * 4 * Math.PI / w + phase));
            if (x == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
