/*
 * Holds two boxes that onDraw paints: selectRect, the white box the user is dragging, and
 * trackRect, the tracked box drawn green or red with the target type number at its top-left.
 * onTouchEvent records every touch-down in lastDownXY. It then either passes the event to View's
 * own handling (touch disabled) or runs the drag: down starts a zero-size box, move grows it
 * between the down point and the finger, and up hands both points to every callback. Showing a
 * tracked box hides the user's box, and starting a drag hides the tracked box, so only one appears
 * at a time.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the video preview. While touch is enabled the user draws a target box
 * with one finger; on release the two corners (equal for a tap) go to every OnSelectCallBack set.
 * While touch is disabled taps go to the ordinary click listener. The box the drone tracks is
 * drawn from updateUi (green) or updateUiWithRed (red, target in trouble); all zero clears it.
 */
public class SelectTargetView extends View {

    public interface OnSelectCallBack {
        void onSelect(Point start, Point end);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect selectRect = new Rect();
    private final Rect trackRect = new Rect();
    /**
     * A list rather than a single listener, so several receivers get each box; setOnSelectCallBack
     * skips one already present.
     */
    private final List<OnSelectCallBack> onSelectCallBacks = new ArrayList<>();
    private boolean isTouchAble;
    private boolean isSelecting;
    private boolean isTrackRed;
    private byte targetType;
    private final Point downPoint = new Point();
    /**
     * Written on every ACTION_DOWN, whether touch is enabled or not.
     */
    private final int[] lastDownXY = new int[2];

    public SelectTargetView(Context context) {
        this(context, null);
    }

    public SelectTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setTextSize(28);
    }

    /** Adds a receiver of the boxes: the smart modes and the zoom camera each set their own. */
    public void setOnSelectCallBack(OnSelectCallBack onSelectCallBack) {
        if (!onSelectCallBacks.contains(onSelectCallBack)) onSelectCallBacks.add(onSelectCallBack);
    }

    public void setTouchAble(boolean touchAble) {
        isTouchAble = touchAble;
        if (!touchAble) {
            // A drag under way is abandoned: even if touch is re-enabled before the finger lifts,
            // that gesture's move and up events change nothing.
            isSelecting = false;
        }
    }

    /** x and y of the last touch-down, in view pixels. */
    public int[] getLastDownXY() {
        // Returns a copy, so callers cannot change the stored values.
        return new int[]{lastDownXY[0], lastDownXY[1]};
    }

    /** Kind of target the drone reports for the box being tracked (drawn at its corner). */
    public void setTargetType(byte targetType) {
        this.targetType = targetType;
        invalidate();
    }

    /** Removes the box drawn by the user and the tracked box. */
    public void clearDraw() {
        isSelecting = false;
        selectRect.setEmpty();
        trackRect.setEmpty();
        invalidate();
    }

    /** Tracking ended: the tracked box and its target type go away. */
    public void stopTrack() {
        trackRect.setEmpty();
        targetType = 0;
        invalidate();
    }

    public void updateUi(int left, int top, int right, int bottom) {
        showTrack(left, top, right, bottom, false);
    }

    public void updateUiWithRed(int left, int top, int right, int bottom) {
        showTrack(left, top, right, bottom, true);
    }

    private void showTrack(int left, int top, int right, int bottom, boolean red) {
        selectRect.setEmpty();
        isTrackRed = red;
        // Corners are sorted, so swapped coordinates still make a proper box. Equal left and
        // right, or equal top and bottom, give an empty box that onDraw skips.
        trackRect.set(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        invalidate();
    }

    public void onDestroy() {
        // Receivers are removed, so a later release reports to no one.
        onSelectCallBacks.clear();
        clearDraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastDownXY[0] = x;
            lastDownXY[1] = y;
        }
        if (!isTouchAble) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the box is drawn here: a scrolling parent must not take the drag
                getParent().requestDisallowInterceptTouchEvent(true);
                isSelecting = true;
                downPoint.set(x, y);
                trackRect.setEmpty();
                // A zero-size box is empty, so nothing is drawn until the finger moves.
                selectRect.set(x, y, x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isSelecting) {
                    selectRect.set(Math.min(downPoint.x, x), Math.min(downPoint.y, y), Math.max(downPoint.x, x), Math.max(downPoint.y, y));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isSelecting) {
                    isSelecting = false;
                    // Iterates over a copy, so a callback may add receivers without breaking the
                    // loop; a tap gives a start equal to the end.
                    for (OnSelectCallBack cb : new ArrayList<>(onSelectCallBacks)) {
                        cb.onSelect(new Point(downPoint), new Point(x, y));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel reports nothing and removes the box. After an up, by contrast, the drawn
                // box stays until a tracked box, a new down or clearDraw replaces it.
                isSelecting = false;
                selectRect.setEmpty();
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!selectRect.isEmpty()) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(selectRect, paint);
        }
        if (!trackRect.isEmpty()) {
            paint.setColor(isTrackRed ? Color.RED : Color.GREEN);
            canvas.drawRect(trackRect, paint);
            if (targetType != 0) {
                paint.setStyle(Paint.Style.FILL);
                // The text is placed one text size below the top edge so it sits inside the box;
                // the style switches to fill only for the text and back again, because the
                // rectangles rely on stroke.
                canvas.drawText(String.valueOf(targetType), trackRect.left + 6, trackRect.top + paint.getTextSize(), paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
    }
}
