/*
 * Lays out, left to right, the name, a "<" arrow, the value as text or as an image, and a ">"
 * arrow, and keeps one current position into the active value array. setParams replaces the arrays
 * and setSelection moves the position silently. The arrows move it by one and notify the listener.
 * Every path ends in showValue, which redraws the value and hides an arrow at either end.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One camera parameter row: its name, then the selected value (text or icon) between a previous and
 * a next arrow. The arrows step the selection and report it; setSelection only shows a value (for
 * example the one read from the drone) without reporting it.
 */
public class CameraSettingGallery extends LinearLayout implements View.OnClickListener {

    public interface OnCameraSettingListener {
        void onItemSelected(int position);
    }

    private final TextView mNameTextView;
    private final TextView mPreView;
    private final TextView mNextView;
    private final TextView mValueTextView;
    private final ImageView mValueImageView;
    private String[] mTexts;
    private int[] mImages;
    /**
     * Chooses which array getCount and showValue use; the other array is ignored even if it is
     * set.
     */
    private boolean isImage;
    private boolean isTouch = true;
    /**
     * Stays within 0 to count - 1 whenever the count is above zero. With an empty array it is 0
     * and showValue draws nothing.
     */
    private int mPosition;
    private OnCameraSettingListener onCameraSettingListener;

    public CameraSettingGallery(Context context) {
        this(context, null);
    }

    public CameraSettingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mNameTextView = newText(context);
        mPreView = newText(context);
        mPreView.setText("<");
        mValueTextView = newText(context);
        mValueImageView = new ImageView(context);
        mNextView = newText(context);
        mNextView.setText(">");
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mPreView.setPadding(pad, 0, pad, 0);
        mNextView.setPadding(pad, 0, pad, 0);
        addView(mNameTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mPreView);
        // The text and image views share the middle with equal weight, but showValue keeps exactly
        // one of them VISIBLE and the other GONE.
        addView(mValueTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mValueImageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mNextView);
        mPreView.setOnClickListener(this);
        mNextView.setOnClickListener(this);
        showValue();
    }

    private static TextView newText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public void setCameraParaName(String name) {
        mNameTextView.setText(name);
    }

    /**
     * Values shown as texts, or as icons when isImage is set.
     */
    public void setParams(String[] texts, int[] images, boolean isImage) {
        this.mTexts = texts;
        this.mImages = images;
        this.isImage = isImage;
        // A position that no longer fits is reset to 0, not clamped. For example, position 5 with
        // a new array of 3 values shows the first value.
        if (mPosition >= getCount()) {
            mPosition = 0;
        }
        showValue();
    }

    private int getCount() {
        if (isImage) {
            return mImages == null ? 0 : mImages.length;
        }
        return mTexts == null ? 0 : mTexts.length;
    }

    public void setSelection(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        mPosition = position;
        showValue();
    }

    public void setIsTouch(boolean isTouch) {
        this.isTouch = isTouch;
        mPreView.setEnabled(isTouch);
        mNextView.setEnabled(isTouch);
        // Besides disabling the arrows, the whole row is drawn at half opacity. onClick also
        // checks isTouch.
        setAlpha(isTouch ? 1f : 0.5f);
    }

    public void setOnCameraSettingListener(OnCameraSettingListener onCameraSettingListener) {
        this.onCameraSettingListener = onCameraSettingListener;
    }

    @Override
    public void onClick(View v) {
        if (!isTouch) {
            return;
        }
        // Example: at position 2 of 4 values, ">" moves to 3 and reports 3. Pressing ">" again
        // would give 4, which is out of range, so nothing changes and nothing is reported.
        int position = mPosition + (v == mNextView ? 1 : -1);
        if (position < 0 || position >= getCount()) {
            return;
        }
        mPosition = position;
        showValue();
        if (onCameraSettingListener != null) {
            onCameraSettingListener.onItemSelected(position);
        }
    }

    private void showValue() {
        mValueTextView.setVisibility(isImage ? GONE : VISIBLE);
        mValueImageView.setVisibility(isImage ? VISIBLE : GONE);
        if (getCount() == 0) {
            mValueTextView.setText("");
            mValueImageView.setImageDrawable(null);
        } else if (isImage) {
            mValueImageView.setImageResource(mImages[mPosition]);
        } else {
            mValueTextView.setText(mTexts[mPosition]);
        }
        // INVISIBLE rather than GONE keeps each arrow's space, so the value does not shift when
        // the position reaches an end. With no values, both arrows are hidden.
        mPreView.setVisibility(mPosition > 0 ? VISIBLE : INVISIBLE);
        mNextView.setVisibility(mPosition < getCount() - 1 ? VISIBLE : INVISIBLE);
    }
}
