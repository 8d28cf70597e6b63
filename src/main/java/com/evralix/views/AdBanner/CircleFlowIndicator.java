/*
 * Draws one dot per real banner item and fills the dot for the item the ViewFlow shows. ViewFlow
 * calls setViewFlow once from setFlowIndicator, then calls onSwitched after every position change.
 * onDraw reads the side buffer from the flow for the dot count and reduces the adapter position to
 * a dot index, so an adapter that repeats its items cycles through the same dots.
 */
package com.evralix.views.AdBanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewFlow, one per real item; the dot of the item shown is filled.
 */
public class CircleFlowIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewFlow viewFlow;
    private int current;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setViewFlow(ViewFlow viewFlow) {
        this.viewFlow = viewFlow;
        invalidate();
    }

    /** The flow now shows the item at this adapter position. */
    void onSwitched(int position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no flow attached, or a side buffer of zero or less, nothing is drawn.
        int count = viewFlow == null ? 0 : viewFlow.getSideBuffer();
        if (count <= 0 || getHeight() <= 0) {
            return;
        }
        // Dots are sized from the height. With height 40, width 200 and three dots: radius is 10,
        // centres are 40 apart, start is (200 - 80) / 2 = 60, so the centres fall at 60, 100 and
        // 140.
        float radius = getHeight() / 4f;
        float spacing = radius * 4;
        float start = (getWidth() - spacing * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        // The double modulo keeps the index in 0..count-1 for any position: position 7 with three
        // dots gives 1, and position -1 gives 2.
        int active = ((current % count) + count) % count;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == active ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(start + i * spacing, cy, radius, paint);
        }
    }
}
