/*
 * Builds the whole dialog in code: a confirm row, a one-pixel divider and three equal-width
 * NumberPicker wheels, styled from the Builder. The caller passes three parallel nested lists to
 * setPicker, where province position i matches options2Items.get(i) and options3Items.get(i).
 * Change listeners on the first two wheels refill the wheels to their right and reset them to
 * position 0. Only positions are reported, so the caller maps them back into its own lists.
 */
package com.evralix.views.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with three linked wheels (province, city, district): turning a wheel refills the
 * wheels right of it; the confirm button closes the dialog and reports the three positions.
 */
public class OptionsPickerView implements View.OnClickListener {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /**
     * Collects the colours and text size before construction; textColorCenter is used for both the
     * confirm text and the wheel text. Defaults are black text, a light gray divider and size 18.
     */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int textColorCenter = Color.BLACK;
        private int dividerColor = Color.LTGRAY;
        private int contentTextSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Dialog dialog;
    private final OnOptionsSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final TextView confirmView;
    /**
     * These start empty, so the fill methods see a size of zero rather than null before setPicker
     * runs.
     */
    private List<JsonBean> options1Items = new ArrayList<>();
    private List<ArrayList<String>> options2Items = new ArrayList<>();
    private List<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private OptionsPickerView(Builder builder) {
        Context context = builder.context;
        listener = builder.listener;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        confirmView = new TextView(context);
        confirmView.setText(android.R.string.ok);
        confirmView.setTextColor(builder.textColorCenter);
        confirmView.setGravity(Gravity.END);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        confirmView.setPadding(pad, pad, pad, pad);
        confirmView.setOnClickListener(this);
        root.addView(confirmView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View divider = new View(context);
        divider.setBackgroundColor(builder.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout wheelLayout = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            // Blocking focus to descendants keeps the wheel's inner text field from taking focus,
            // so a wheel can be turned but not typed into.
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // With wrapping off, a wheel stops at its first and last entries.
            wheel.setWrapSelectorWheel(false);
            // NumberPicker has text colour and size setters only from API 29; on older devices the
            // wheels keep the platform's look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextColor(builder.textColorCenter);
                // applyDimension turns the sp size into pixels, which is the unit
                // NumberPicker.setTextSize takes.
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize, context.getResources().getDisplayMetrics()));
            }
            wheels[i] = wheel;
            wheelLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(newVal);
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The city wheel needs the current province position to find that city's
                // districts.
                fillAreas(wheels[0].getValue(), newVal);
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Call this before show(). It shows the first province and, through fillCities, that
     * province's first city and the city's districts.
     */
    public void setPicker(ArrayList<JsonBean> options1Items, ArrayList<ArrayList<String>> options2Items,
                          ArrayList<ArrayList<ArrayList<String>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        List<String> provinces = new ArrayList<>();
        for (JsonBean bean : options1Items) {
            provinces.add(bean.getPickerViewText());
        }
        setValues(wheels[0], provinces, 0);
        fillCities(0);
    }

    private void fillCities(int province) {
        // A province index past the end of the city lists gives an empty wheel instead of an
        // exception.
        List<String> cities = province < options2Items.size() ? options2Items.get(province) : new ArrayList<String>();
        setValues(wheels[1], cities, 0);
        fillAreas(province, 0);
    }

    private void fillAreas(int province, int city) {
        List<String> areas = new ArrayList<>();
        // Both bounds are checked, so a city index past the district lists leaves the third wheel
        // empty.
        if (province < options3Items.size() && city < options3Items.get(province).size()) {
            areas = options3Items.get(province).get(city);
        }
        setValues(wheels[2], areas, 0);
    }

    private static void setValues(NumberPicker wheel, List<String> values, int value) {
        // An empty list becomes one blank entry, because the range 0 to max must hold at least one
        // value. The reported position for that wheel is then 0.
        String[] shown = values.isEmpty() ? new String[]{""} : values.toArray(new String[0]);
        // The old labels are cleared before the range changes, so the wheel never holds a range
        // longer than its label array, for example when it moves from 3 labels to 20.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
        // Every caller in this class passes 0.
        wheel.setValue(value);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog first, then reports the positions the wheels show. With no listener
        // the dialog still closes.
        dialog.dismiss();
        if (listener != null) {
            listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
        }
    }
}
