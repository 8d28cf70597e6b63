/*
 * Builds a two-part row in code: a clickable head holding the title and value texts, and below it
 * a hidden column of option texts. Tapping the head toggles the column. Tapping an option hides
 * the column and passes the option's stored position to the listener, but the shown value and
 * highlight stay as they were until the caller calls setIndex or setText. mData and mIndex are
 * shared state, and they may be set in either order because setData and setIndex both end by
 * recolouring through showIndex.
 */
package com.evralix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Setting row with a title (android:text) and the current value; a tap on the row opens the list of
 * options (android:entries or setData) and a tap on an option closes it and reports its position
 * to the OnOptionClickListener. The caller shows the chosen value with setIndex or setText once
 * the drone has taken it.
 */
public class GduSettingOptionView extends LinearLayout implements View.OnClickListener {

    public interface OnOptionClickListener {
        void onOptionClick(int viewId, View view, int position);
    }

    /**
     * The constructor reads getText(0) and getTextArray(1) by position in this array, so
     * reordering it changes which attribute each call reads.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.entries};

    private final TextView mTitleView;
    private final TextView mValueView;
    private final LinearLayout mOptionLayout;
    private final LinearLayout mHeadLayout;
    private String[] mData = new String[0];
    /**
     * -1 means nothing is chosen yet, so showIndex leaves every option white until setIndex is
     * called.
     */
    private int mIndex = -1;
    private OnOptionClickListener onOptionClickListener;

    public GduSettingOptionView(Context context) {
        this(context, null);
    }

    public GduSettingOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(8);
        mHeadLayout = new LinearLayout(context);
        mHeadLayout.setGravity(Gravity.CENTER_VERTICAL);
        mHeadLayout.setPadding(pad, pad, pad, pad);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mValueView = new TextView(context);
        mValueView.setTextColor(Color.WHITE);
        mValueView.setGravity(Gravity.END);
        // A zero width with weight 1 lets the title take all the space the value text leaves,
        // which pushes the value to the right edge.
        mHeadLayout.addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mHeadLayout.addView(mValueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mHeadLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mOptionLayout = new LinearLayout(context);
        mOptionLayout.setOrientation(VERTICAL);
        // The option list starts closed; only a tap on the head opens it.
        mOptionLayout.setVisibility(GONE);
        addView(mOptionLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only the head and the option views get this listener, which is how onClick tells them
        // apart.
        mHeadLayout.setOnClickListener(this);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence title = a.getText(0);
            CharSequence[] entries = a.getTextArray(1);
            // The title and entries are already read out, so the TypedArray can be returned before
            // they are applied.
            a.recycle();
            if (title != null) {
                mTitleView.setText(title);
            }
            if (entries != null) {
                String[] data = new String[entries.length];
                for (int i = 0; i < entries.length; i++) {
                    data[i] = entries[i].toString();
                }
                // Going through setData gives XML entries the same option views and click handling
                // as entries set from code.
                setData(data);
            }
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(String[] data) {
        // A null array is treated as empty and leaves no options. The caller's array is kept by
        // reference, so later edits to it appear only after another setData.
        mData = data == null ? new String[0] : data;
        mOptionLayout.removeAllViews();
        for (int i = 0; i < mData.length; i++) {
            TextView option = new TextView(getContext());
            option.setText(mData[i]);
            option.setPadding(dp(16), dp(6), dp(8), dp(6));
            // The tag holds the option's position. onClick casts it back to Integer, so it must
            // stay an Integer.
            option.setTag(i);
            option.setOnClickListener(this);
            mOptionLayout.addView(option, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Re-applies the current mIndex to the new views, so an index set before the data still
        // highlights the right option. The value text, however, stays blank until setIndex is
        // called again.
        showIndex();
    }

    public void setIndex(int index) {
        // The index is stored even when it is out of range. The value text then keeps its old
        // content and no option is highlighted; for example, with three options setIndex(5) clears
        // the highlight and leaves the text.
        mIndex = index;
        if (index >= 0 && index < mData.length) {
            mValueView.setText(mData[index]);
        }
        showIndex();
    }

    public void setText(String text) {
        // Sets only the shown value and does not touch mIndex or the highlight, so the text and
        // the highlighted option can disagree.
        mValueView.setText(text);
    }

    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
    }

    private void showIndex() {
        for (int i = 0; i < mOptionLayout.getChildCount(); i++) {
            TextView option = (TextView) mOptionLayout.getChildAt(i);
            option.setTextColor(i == mIndex ? 0xFFFF8400 : Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mHeadLayout) {
            // Each head tap flips the list between open and closed.
            mOptionLayout.setVisibility(mOptionLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
            return;
        }
        // Any other clicked view is an option. The list closes before the listener runs, so the
        // listener sees it already closed.
        mOptionLayout.setVisibility(GONE);
        if (onOptionClickListener != null) {
            // Passing this view's id lets one listener serve several rows.
            onOptionClickListener.onOptionClick(getId(), this, (Integer) v.getTag());
        }
    }
}
