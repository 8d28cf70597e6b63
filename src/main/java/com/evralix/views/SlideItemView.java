/*
 * Stacks two children in a FrameLayout. The menu, of fixed width with gravity right, is added
 * first, so the content, added second and filling the width, is drawn over it. SlideMenuListview
 * moves only the content, through setSlideOffset, and reads it back with getSlideOffset; the
 * content's translation is the only stored slide state.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Row of a SlideMenuListview: the content layout covers a menu layout lying at its right edge;
 * sliding the content to the left by the menu width uncovers the menu (its buttons, e.g. delete).
 */
public class SlideItemView extends FrameLayout {

    private View mContentView;
    private View mMenuView;
    private int mMenuWidth;

    public SlideItemView(Context context) {
        this(context, null);
    }

    public SlideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param listView       list holding the row (it moves the row's content)
     * @param contentLayout  layout of the row
     * @param menuLayout     layout of the menu uncovered by a slide
     * @param menuWidthDp    width of the menu in dp
     */
    public void setView(SlideMenuListview listView, int contentLayout, int menuLayout, int menuWidthDp) {
        // Earlier children are removed, so a recycled row can be set up again without piling up
        // views.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Example: 80 dp at density 2 gives 160 px, and the slide offsets clamp to this width.
        mMenuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, menuWidthDp, getResources().getDisplayMetrics());
        mMenuView = inflater.inflate(menuLayout, this, false);
        addView(mMenuView, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        mContentView = inflater.inflate(contentLayout, this, false);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getMenu() {
        return mMenuView;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    /** Moves the content left by offset pixels (0 closed, getMenuWidth() open). */
    void setSlideOffset(float offset) {
        if (mContentView != null) {
            // Clamped to 0..menu width so the content never moves right or past the menu, then
            // negated because opening moves it left.
            mContentView.setTranslationX(-Math.max(0, Math.min(mMenuWidth, offset)));
        }
    }

    float getSlideOffset() {
        return mContentView == null ? 0 : -mContentView.getTranslationX();
    }
}
