/*
 * Round clickable button drawn entirely in onDraw: a filled disc, a faint full ring, and a red arc
 * on the ring sweeping clockwise from the top in proportion to progress out of MAX. The pressed
 * state changes the disc colour, and drawableStateChanged redraws so the change shows.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round shutter button with a progress ring (panorama shooting progress, 0..MAX).
 */
public class RoundProgressBarButton extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBarButton(Context context) {
        this(context, null);
    }

    public RoundProgressBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setProgress(int progress) {
        // Clamped to 0..MAX, so the arc never sweeps backwards or past a full circle.
        this.progress = progress < 0 ? 0 : progress > MAX ? MAX : progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The ring width is a tenth of the smaller side. Example: size 100 gives ring 10, the ring
        // centred at radius 45 and the disc at radius 35, leaving a 5 px gap between them.
        float ring = size / 10;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isPressed() ? 0xFFCCCCCC : Color.WHITE);
        canvas.drawCircle(cx, cy, size / 2 - ring * 1.5f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, size / 2 - ring / 2, paint);
        paint.setColor(Color.RED);
        oval.set(cx - size / 2 + ring / 2, cy - size / 2 + ring / 2, cx + size / 2 - ring / 2, cy + size / 2 - ring / 2);
        // Starts at -90 degrees, the top; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
