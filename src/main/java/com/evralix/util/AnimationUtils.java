/*
 * Shows and hides option panels, a bottom bar and spinning load icons by switching view visibility
 * and starting view animations. Opening a panel makes it visible and plays a short scale-in.
 * Closing clears any running animation and sets the panel GONE without animating. Horizontal
 * panels take the place of their value TextView; vertical panels open below it, and closing copies
 * the chosen option's text back into it. The load and download spinners keep their views in
 * instance fields so the matching cancel call can stop them, so start and cancel must be called on
 * the same instance.
 */
package com.evralix.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.pro2.R;

/**
 * 设置页面中选项的展开/收起动画，以及按钮、下载的加载动画。
 * 横向（X）展开时选项布局代替显示当前值的 TextView；纵向（Y）展开时选项布局在 TextView 下方展开。
 * 展开时播放缩放动画，收起时直接隐藏。
 */
public class AnimationUtils {

    /**
     * Length in milliseconds of each open or slide-in animation here; the spinners use their own
     * one-second turn instead.
     */
    private static final int DURATION = 200;

    /** 按钮上的加载动画 */
    private Animation loadAnimation;
    private ImageView loadImageView;
    private TextView loadTextView;

    /** 下载中的旋转动画 */
    private ImageView downLoadImageView;

    // ************************ 横向展开/收起 ************************

    /**
     * 展开选项布局 ll，隐藏 tv；与 tv 文字相同的选项设为选中
     */
    public void scale_StretchSize(LinearLayout ll, TextView tv, TextView[] options) {
        if (options != null) {
            for (TextView option : options) {
                if (option != null) {
                    // Matching is by exact text: if tv shows "High", only an option whose text is
                    // "High" is selected, and if none matches, all are cleared. tv must be
                    // non-null whenever options is.
                    option.setSelected(option.getText().toString().equals(tv.getText().toString()));
                }
            }
        }
        spreadX(ll, tv);
    }

    /**
     * 收起选项布局 ll，显示 tv；selected 不为空时 tv 显示 selected 的文字
     */
    public void scale_Size(LinearLayout ll, TextView tv, TextView selected) {
        if (selected != null) {
            // The text is set before shrinkX makes tv visible again, so the new value is already
            // in place when it reappears.
            tv.setText(selected.getText());
        }
        shrinkX(ll, tv);
    }

    /**
     * 展开运动/标准模式的选项：isSport 为 true 时运动模式为选中
     */
    public void scaleSpreadAnimation(LinearLayout ll, TextView tv, boolean isSport, TextView tvSport, TextView tvStandard) {
        tvSport.setSelected(isSport);
        tvStandard.setSelected(!isSport);
        spreadX(ll, tv);
    }

    /**
     * 收起运动/标准模式的选项，tv 显示选中的模式
     */
    public void scaleShrinkAnimation(Activity activity, LinearLayout ll, TextView tv, boolean isSport) {
        tv.setText(activity.getString(isSport ? R.string.mode_sport : R.string.mode_standard));
        shrinkX(ll, tv);
    }

    // ************************ 纵向展开/收起 ************************

    /**
     * 在 tv 下方展开选项布局 ll
     */
    public void scaleSpreadYAnimation(LinearLayout ll, TextView tv) {
        ll.setVisibility(View.VISIBLE);
        // Y scales from 0 to 1 around a pivot at the top edge and the horizontal centre, so the
        // panel grows downward from just under tv.
        ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        ll.startAnimation(animation);
    }

    /**
     * 收起选项布局 ll；ll 中列表的第 position 项文字显示到 tv
     */
    public void scaleShrinkYAnimation(Activity activity, final LinearLayout ll, TextView tv, byte position) {
        ListView listView = findListView(ll);
        if (listView != null && listView.getAdapter() != null) {
            Adapter adapter = listView.getAdapter();
            // Because position is a byte, only indices 0 to 127 can be reached; a negative or
            // out-of-range index leaves tv's text unchanged.
            if (position >= 0 && position < adapter.getCount()) {
                tv.setText(String.valueOf(adapter.getItem(position)));
            }
        }
        // Clearing first stops a still-running open animation from continuing on the view that is
        // about to be hidden.
        ll.clearAnimation();
        ll.setVisibility(View.GONE);
    }

    // ************************ 媒体页底部栏 ************************

    /**
     * 从底部滑入（show 为 true）或滑出底部操作栏
     */
    public static void showMediaFragBottom(Activity activity, boolean show, LinearLayout bottom) {
        if (show) {
            bottom.setVisibility(View.VISIBLE);
            // The Y offset runs from 1 (one full own height) to 0, so the bar starts just below
            // its place and slides up into it.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(DURATION);
            bottom.startAnimation(animation);
        } else {
            bottom.clearAnimation();
            bottom.setVisibility(View.GONE);
        }
    }

    // ************************ 加载动画 ************************

    /**
     * 按钮文字隐藏，显示旋转的加载图标
     */
    public void StartLoadAnimation(Context context, ImageView imageView, TextView textView) {
        loadImageView = imageView;
        loadTextView = textView;
        // Each call replaces the stored views, so CancleLoadAnimation only restores the button
        // from the most recent start.
        loadAnimation = createRotate();
        // INVISIBLE keeps the text's space in the layout, so the button keeps its size while the
        // icon spins.
        textView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(loadAnimation);
    }

    /**
     * 停止加载动画，恢复按钮文字
     */
    public void CancleLoadAnimation() {
        if (loadImageView != null) {
            loadImageView.clearAnimation();
            loadImageView.setVisibility(View.GONE);
        }
        if (loadTextView != null) {
            loadTextView.setVisibility(View.VISIBLE);
        }
        loadAnimation = null;
    }

    /**
     * 下载中：图标一直旋转
     */
    public void startDownLoadAnimation(Activity activity, ImageView imageView) {
        downLoadImageView = imageView;
        imageView.setVisibility(View.VISIBLE);
        // The rotation repeats indefinitely, so it keeps running until cancleDownLoadAnimation
        // clears it.
        imageView.startAnimation(createRotate());
    }

    public void cancleDownLoadAnimation() {
        if (downLoadImageView != null) {
            downLoadImageView.clearAnimation();
            // Clearing the field makes a second cancel call do nothing.
            downLoadImageView = null;
        }
    }

    // ************************ 内部方法 ************************

    private void spreadX(LinearLayout ll, TextView tv) {
        tv.setVisibility(View.INVISIBLE);
        ll.setVisibility(View.VISIBLE);
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION);
        ll.startAnimation(animation);
    }

    private void shrinkX(LinearLayout ll, TextView tv) {
        // Clearing the animation first keeps an unfinished open animation from continuing on the
        // hidden panel.
        ll.clearAnimation();
        ll.setVisibility(View.GONE);
        tv.setVisibility(View.VISIBLE);
    }

    private static Animation createRotate() {
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full 0 to 360 degree turn per 1000 ms around the view's centre. The linear
        // interpolator keeps the speed constant, so there is no slowdown at each turn boundary.
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * Depth-first search in child order that also checks the view itself, returning the first
     * ListView it finds, or null if none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
