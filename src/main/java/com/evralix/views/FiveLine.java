/*
 * Animates five bars whose heights follow a sine wave shifted per bar. A runnable bumps the frame
 * count and redraws every FRAME_TIME ms while the view is shown. onVisibilityChanged restarts it
 * when the view becomes visible, and it stops reposting once the view is hidden.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five vertical lines that rise and fall one after the other while the view is shown (voice
 * control is listening).
 */
public class FiveLine extends View {

    private static final int LINE_NUM = 5;
    private static final int FRAME_TIME = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frame;

    private final Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            if (isShown()) {
                postDelayed(this, FRAME_TIME);
            }
        }
    };

    public FiveLine(Context context) {
        this(context, null);
    }

    public FiveLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Removing first keeps a single loop running even when visibility changes many times.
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
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Each bar gets a fifth of the width and a stroke half a slot wide.
        float slot = w / LINE_NUM;
        paint.setStrokeWidth(slot / 2);
        for (int i = 0; i < LINE_NUM; i++) {
            // Neighbouring bars are 1.05 radians apart. One full wave takes about 18 frames, which
            // is about 1.1 s at 60 ms per frame.
            double phase = (frame + i * 3) * 0.35;
            // Height ranges from 0.3h at sine -1 to the full h at sine 1.
            float lineHeight = (float) (h * (0.3 + 0.35 * (1 + Math.sin(phase))));
            float x = slot * i + slot / 2;
            // Ends are pulled in by slot/4, the radius of the round cap, so at full height the
            // caps just reach the top and bottom edges.
            canvas.drawLine(x, (h - lineHeight) / 2 + slot / 4, x, (h + lineHeight) / 2 - slot / 4, paint);
        }
    }
}
