/*
 * Lays out four tap keys in a cross on a 3x3 grid, leaving the centre and corners empty. Each tap
 * is routed to the matching method of the one OrientationViewClick by comparing the clicked view
 * with the stored key references. No movement is computed here, and taps are ignored while no
 * listener is set.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * Direction pad for nudging a waypoint: up/down move it north/south, left/right west/east; each tap
 * is reported to the OrientationViewClick.
 */
public class LatLonAdjustView extends GridLayout implements View.OnClickListener {

    public interface OrientationViewClick {
        void topClick();

        void bottomClick();

        void leftClick();

        void rightClcik();
    }

    private final TextView mTopView;
    private final TextView mBottomView;
    private final TextView mLeftView;
    private final TextView mRightView;
    private OrientationViewClick orientationViewClick;

    public LatLonAdjustView(Context context) {
        this(context, null);
    }

    public LatLonAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three rows and three columns give the cross its cells: top (0,1), left (1,0), right
        // (1,2), bottom (2,1).
        setColumnCount(3);
        setRowCount(3);
        mTopView = addKey(context, "\u25B2", 0, 1);
        mLeftView = addKey(context, "\u25C0", 1, 0);
        mRightView = addKey(context, "\u25B6", 1, 2);
        mBottomView = addKey(context, "\u25BC", 2, 1);
    }

    private TextView addKey(Context context, String text, int row, int column) {
        TextView key = new TextView(context);
        key.setText(text);
        key.setTextColor(Color.WHITE);
        key.setGravity(Gravity.CENTER);
        // Each key is a fixed 36 dp square whatever its text, so the whole pad is 108 dp on each
        // side.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        // spec(row) and spec(column) place the key in a single cell of the grid.
        LayoutParams lp = new LayoutParams(spec(row), spec(column));
        lp.width = size;
        lp.height = size;
        addView(key, lp);
        // All keys share this view as their click listener, and onClick tells them apart by
        // identity.
        key.setOnClickListener(this);
        return key;
    }

    public void setOrientationViewClick(OrientationViewClick orientationViewClick) {
        this.orientationViewClick = orientationViewClick;
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are dropped, not queued.
        if (orientationViewClick == null) {
            return;
        }
        if (v == mTopView) {
            orientationViewClick.topClick();
        } else if (v == mBottomView) {
            orientationViewClick.bottomClick();
        } else if (v == mLeftView) {
            orientationViewClick.leftClick();
        } else if (v == mRightView) {
            orientationViewClick.rightClcik();
        }
    }
}
