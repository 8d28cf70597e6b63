/*
 * Shows a string array as centred rows in a ListView through its own adapter and highlights one
 * selected position. setData and selectItem each store their value and ask the adapter to redraw.
 * A tap goes through selectItem first and then reports the position with its text to the listener.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Drop-down list of camera parameter values; the selected value is highlighted, a tapped value
 * becomes selected and is reported with its position and text.
 */
public class CameraParamListView extends ListView implements AdapterView.OnItemClickListener {

    public interface OnCameraParamSelectListener {
        void onCameraParamSelect(int position, String text);
    }

    private String[] mData = new String[0];
    /**
     * -1 means nothing is highlighted. Any other position outside the data likewise highlights no
     * row.
     */
    private int mSelectPosition = -1;
    private OnCameraParamSelectListener onCameraParamSelectListener;
    private final ParamAdapter mAdapter = new ParamAdapter();

    public CameraParamListView(Context context) {
        this(context, null);
    }

    public CameraParamListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    public void setData(String[] data) {
        // A null array is stored as an empty one, so the adapter's reads of mData never meet null.
        mData = data == null ? new String[0] : data;
        mAdapter.notifyDataSetChanged();
    }

    public void selectItem(int position) {
        // The position is not checked against the data and is not reported to the listener. Code
        // can therefore mirror a value read elsewhere without an echo.
        mSelectPosition = position;
        mAdapter.notifyDataSetChanged();
    }

    public void setOnCameraParamSelectListener(OnCameraParamSelectListener listener) {
        this.onCameraParamSelectListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
        if (onCameraParamSelectListener != null) {
            onCameraParamSelectListener.onCameraParamSelect(position, mData[position]);
        }
    }

    private class ParamAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Object getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this adapter only ever creates TextViews, so any recycled row
            // is one of them.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setGravity(Gravity.CENTER);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                textView.setPadding(pad, pad, pad, pad);
            }
            textView.setText(mData[position]);
            boolean selected = position == mSelectPosition;
            // The selected row gets the 0xFFFF8400 text colour and every other row gets white.
            // Both branches set a colour, so a recycled row never keeps an old highlight.
            textView.setTextColor(selected ? 0xFFFF8400 : Color.WHITE);
            textView.setSelected(selected);
            return textView;
        }
    }
}
