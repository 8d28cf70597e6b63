/*
 * Draws one filled rectangle across the padded width, with a height equal to the padded height
 * scaled by value/max. setData clamps value into 0..max and setmColor changes the fill; both force
 * a redraw.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One bar of the image-channel chart: its height is value out of max of the view's height, rising
 * from the bottom, in its colour (channel in use / not in use).
 */
public class HistogramView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.GRAY;
    private int value;
    private int max = 100;

    public HistogramView(Context context) {
        this(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setData(int value, int max) {
        this.max = max;
        // Clamping means a value above max fills the bar and a negative value draws nothing. For
        // example, setData(150, 100) stores 100.
        this.value = Math.max(0, Math.min(max, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When max is zero or less, nothing is drawn, so the division below never runs with max at
        // zero.
        if (max <= 0) {
            return;
        }
        int bottom = getHeight() - getPaddingBottom();
        // Float division keeps fractions: with 200 px of padded height, value 30 and max 100 give
        // a 60 px bar.
        float barHeight = (bottom - getPaddingTop()) * value / (float) max;
        paint.setColor(mColor);
        // The bar rises from the bottom padding edge, so its top is bottom - barHeight.
        canvas.drawRect(getPaddingLeft(), bottom - barHeight, getWidth() - getPaddingRight(), bottom, paint);
    }
}
