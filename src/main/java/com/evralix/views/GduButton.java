/*
 * Compound button built from an inflated layout holding a background container, a label and a
 * loading image. Construction inflates the layout and looks up the children before creating the
 * animation helper, so every public method relies on the constructor having finished. Enabling
 * switches colors and the enabled flag on both container and label together. The loading animation
 * is handed to the helper along with the image and the label.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.pro2.R;
import com.evralix.util.AnimationUtils;

public class GduButton extends RelativeLayout {

    private TextView mButtonTextView;
    private RelativeLayout mMainLayout;
    private Context mContext;
    private Animation mAnimation;
    private AnimationUtils mAnimationUtils;
    private ImageView mLoadingImageView;

    public GduButton(Context context) {
        this(context, null);
    }

    public GduButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GduButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initData();
    }

    private void initData() {
        mAnimationUtils = new AnimationUtils();
    }

    public void setText(String str) {
        mButtonTextView.setText(str);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it, which is why
     * the following findViewById calls on this view find them.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_gdu_button, this);
        mMainLayout = findViewById(R.id.button_main_layout);
        mButtonTextView = findViewById(R.id.button_textview);
        mLoadingImageView = findViewById(R.id.loading_imageview);
    }

    /**
     * Disabled state uses a grey background and light text and disables both container and label;
     * enabled state restores the dark background and white text.
     */
    public void setGduEnable(boolean isEnable) {
        if (isEnable == false) {
            mMainLayout.setBackground(mContext.getResources().getDrawable(R.color.pf_color_d2d2d2));
            mButtonTextView.setTextColor(mContext.getResources().getColor(R.color.pf_color_eeeeee));
            mButtonTextView.setEnabled(false);
            mMainLayout.setEnabled(false);
        } else {
            mMainLayout.setBackground(mContext.getResources().getDrawable(R.color.pf_color_3e4043));
            mButtonTextView.setTextColor(mContext.getResources().getColor(R.color.pf_color_ffffff));
            mButtonTextView.setEnabled(true);
            mMainLayout.setEnabled(true);
        }
    }

    public void startLoadAnimation() {
        mAnimationUtils.StartLoadAnimation(mContext, mLoadingImageView, mButtonTextView);
    }

    public void cancleLoadAnimation() {
        mAnimationUtils.CancleLoadAnimation();
    }
}
