/*
 * Draws five bars across the padded area, each taller than the last. levelOf turns the quality
 * into the number of lit bars; a quality under WEAK paints the lit bars red, while unlit bars stay
 * dim.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Link signal quality (0..100) as five rising bars; below WEAK the lit bars turn red.
 */
public class SignalQuality extends View {

    static final int BAR_NUM = 5;
    static final int WEAK = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int quality;

    public SignalQuality(Context context) {
        this(context, null);
    }

    public SignalQuality(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSignalQuality(int quality) {
        // Redraws only when the value changes.
        if (this.quality != quality) {
            this.quality = quality;
            invalidate();
        }
    }

    /** Lit bars for a quality: 0 for none, one bar per started 20. */
    static int levelOf(int quality) {
        if (quality <= 0) {
            return 0;
        }
        // Ceiling division by 20: 1..20 gives 1, 21..40 gives 2, 100 gives 5, and anything above
        // 100 is capped at BAR_NUM.
        int level = (quality + 100 / BAR_NUM - 1) / (100 / BAR_NUM);
        return level > BAR_NUM ? BAR_NUM : level;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        int level = levelOf(quality);
        float slot = w / (float) BAR_NUM;
        float gap = slot / 4;
        int litColor = quality < WEAK ? Color.RED : Color.WHITE;
        for (int i = 0; i < BAR_NUM; i++) {
            paint.setColor(i < level ? litColor : 0x66FFFFFF);
            float left = getPaddingLeft() + i * slot;
            // Bar i is (i+1)/5 of the height, with all bottoms aligned; each bar takes three
            // quarters of its slot and the rest is the gap.
            float top = getPaddingTop() + h - h * (i + 1) / (float) BAR_NUM;
            canvas.drawRect(left, top, left + slot - gap, getPaddingTop() + h, paint);
        }
    }
}
