/*
 * Positions a popup against an anchor view by turning a vertical and a horizontal placement into
 * the x and y offsets for showAsDropDown. showOnAnchor first measures the content at its natural
 * size. It then shifts the offsets away from the drop-down origin, the anchor's bottom-left
 * corner, using the popup and anchor sizes. The caller's x and y are added on top. A content view
 * must be set before showOnAnchor is called, because its size is read from it.
 */
package com.evralix.flightrecord.playback.view;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow shown next to an anchor view: showOnAnchor places it above, below, at the left or
 * right of the anchor, or aligned with one of its edges, plus an offset.
 */
public abstract class RelativePopupWindow extends PopupWindow {

    /** Vertical positions (vertPos). */
    public static final int CENTER = 0;
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;
    /** Horizontal positions (horizPos); CENTER as above. */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;

    /**
     * @param fitInScreen keep the popup inside the screen (PopupWindow clipping)
     */
    public void showOnAnchor(@NonNull View anchor, int vertPos, int horizPos, int x, int y, boolean fitInScreen) {
        setClippingEnabled(fitInScreen);
        View content = getContentView();
        // UNSPECIFIED in both directions lets the content take its natural size, which is needed
        // because the popup has not been laid out yet.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int aw = anchor.getWidth();
        int ah = anchor.getHeight();
        // showAsDropDown places the popup's top-left at the anchor's bottom-left.
        switch (vertPos) {
            case ABOVE:
                y -= ah + h;
                break;
            case ALIGN_BOTTOM:
                y -= h;
                break;
            case CENTER:
                y -= ah / 2 + h / 2;
                break;
            case ALIGN_TOP:
                y -= ah;
                break;
            case BELOW:
            default:
                break;
        }
        // Measured from the anchor's left edge. LEFT ends the popup at the anchor's left edge.
        // ALIGN_RIGHT lines up the right edges (popup 200, anchor 80 gives x -= 120). CENTER
        // centres the two, RIGHT starts at the anchor's right edge, and unknown values act as
        // ALIGN_LEFT.
        switch (horizPos) {
            case LEFT:
                x -= w;
                break;
            case ALIGN_RIGHT:
                x -= w - aw;
                break;
            case CENTER:
                x += aw / 2 - w / 2;
                break;
            case RIGHT:
                x += aw;
                break;
            case ALIGN_LEFT:
            default:
                break;
        }
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        showAsDropDown(anchor, x, y);
    }
}
