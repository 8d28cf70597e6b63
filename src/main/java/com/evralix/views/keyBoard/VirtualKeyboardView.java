/*
 * Lays out the whole keyboard in code: a top row with the preview text stretched across the free
 * width and the close mark at its end, then a three-column grid fed from valueList through a
 * SimpleAdapter. The class reacts to no input itself. The owner reads and writes the preview text
 * and hooks up the grid and the close view through the getters.
 */
package com.evralix.views.keyBoard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Number pad for typing coordinates: a preview of the text, a close button (getLayoutBack) and a
 * 3x4 grid of keys 1-9, ".", 0 and backspace (positions 0-8, 9, 10 and 11; the key label is the
 * "name" entry of getValueList). The owner handles the key clicks on getGridView.
 */
public class VirtualKeyboardView extends LinearLayout {

    private final ArrayList<Map<String, String>> valueList = new ArrayList<>();
    private final TextView mPreviewInput;
    private final TextView mLayoutBack;
    private final GridView mGridView;

    public VirtualKeyboardView(Context context) {
        this(context, null);
    }

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xE0202020);
        int pad = dp(8);
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        topLayout.setPadding(pad, pad, pad, pad);
        mPreviewInput = new TextView(context);
        mPreviewInput.setTextColor(Color.WHITE);
        mLayoutBack = new TextView(context);
        mLayoutBack.setText("\u2713");
        mLayoutBack.setTextColor(Color.WHITE);
        mLayoutBack.setPadding(pad, 0, pad, 0);
        // A zero width with weight 1 lets the preview take all the width the close mark does not
        // use.
        topLayout.addView(mPreviewInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topLayout.addView(mLayoutBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Builds the twelve labels in grid order. i from 1 to 9 gives its own digit, 10 the dot,
        // 11 the zero and 12 the last key, so the list index is i - 1; for example, i 11 is index
        // 10.
        for (int i = 1; i <= 12; i++) {
            Map<String, String> map = new HashMap<>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", ".");
            } else if (i == 11) {
                map.put("name", "0");
            } else {
                map.put("name", "\u232B");
            }
            valueList.add(map);
        }
        mGridView = new GridView(context);
        mGridView.setNumColumns(3);
        // The adapter maps each map's name entry into the platform's single-line item text, so the
        // labels shown are exactly the entries of valueList.
        mGridView.setAdapter(new SimpleAdapter(context, valueList, android.R.layout.simple_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1}));
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Returns the list the adapter reads, not a copy, so changes made by a caller reach the grid's
     * data.
     */
    public ArrayList<Map<String, String>> getValueList() {
        return valueList;
    }

    public GridView getGridView() {
        return mGridView;
    }

    public TextView getPreviewInut() {
        return mPreviewInput;
    }

    public TextView getLayoutBack() {
        return mLayoutBack;
    }
}
