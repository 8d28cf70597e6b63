/*
 * Slides a top bar and a bottom bar into or out of view by 60 dp over 500 ms with view
 * TranslateAnimations. Visibility is switched at animation start when showing and at animation end
 * when hiding. changeBottomHead picks the direction from a mode byte and calls headAnim and
 * bottomAnim, each of which skips a bar already in the requested state. The head animation's
 * listener also sets the bottom bar's visibility, so the bottom bar changes even when only the
 * head animates.
 */
package com.evralix.mvp_view.helper.Animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.evralix.util.ViewUtils;

/**
 * @explain 显示，隐藏上下列表栏的动画
 */
public class Show2HideLayoutBarAnimation {
    public Show2HideLayoutBarAnimation(Activity activity, View headbar, View bottombar) {
        this.activity = activity;
        this.mRl_headbar = headbar;
        this.mRl_bottombar = bottombar;
    }

    /**
     * @param mode [0: hideAll,1:自动,2:showAll]
     */
    public void changeBottomHead(byte mode) {
        // Mode 0 hides both bars, and 2 or any other value shows both. Mode 1 shows both unless
        // ViewUtils.ScreenOrient returns 0, in which case neither bar changes.
        switch (mode) {
            case 0:
                //全部隐藏
                headAnim(false);
                bottomAnim(false);
                break;
            case 1:
                //自动隐藏或显示
                if (ViewUtils.ScreenOrient(activity) == 0) {
                    return;
                }
                headAnim(true);
                bottomAnim(true);
                break;
            default:
                //全部显示
                headAnim(true);
                bottomAnim(true);
                break;
        }
    }

    /**
     * Hiding is skipped unless the bar is VISIBLE, and showing is skipped only when it is already
     * VISIBLE, so an INVISIBLE bar can be shown but is never hidden. The offset is 60 dp converted
     * to pixels by ViewUtils.dip2px, moving the bar upward.
     */
    private void headAnim(final boolean show) {
        TranslateAnimation anim = null;
        if (!show) {
            //un visible
            if (mRl_headbar.getVisibility() != View.VISIBLE) {
                return;
            }
            anim = new TranslateAnimation(0, 0, 0, -ViewUtils.dip2px(activity, 60));
        } else {
            // visible
            if (mRl_headbar.getVisibility() == View.VISIBLE) {
                return;
            }
            anim = new TranslateAnimation(0, 0, -ViewUtils.dip2px(activity, 60), 0);
        }

        anim.setDuration(500);
        // startAnimation only schedules the animation for a later frame, so the listener attached
        // afterwards still gets onAnimationStart.
        mRl_headbar.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The bars become visible at the start so the slide-in can be seen. They are set
                // GONE only at the end because the translation is not kept after it finishes, and
                // the bar would otherwise reappear in place.
                if (show) {
                    mRl_headbar.setVisibility(View.VISIBLE);
                    mRl_bottombar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    mRl_headbar.setVisibility(View.GONE);
                    mRl_bottombar.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Mirrors headAnim, with the offset downward and only the bottom bar's visibility changed.
     */
    private void bottomAnim(final boolean show) {
        TranslateAnimation anim = null;
        if (!show) {
            //un visible
            if (mRl_bottombar.getVisibility() != View.VISIBLE) {
                return;
            }
            anim = new TranslateAnimation(0, 0, 0, ViewUtils.dip2px(activity, 60));
        } else {
            // visible
            if (mRl_bottombar.getVisibility() == View.VISIBLE) {
                return;
            }
            anim = new TranslateAnimation(0, 0, ViewUtils.dip2px(activity, 60), 0);
        }
        anim.setDuration(500);
        mRl_bottombar.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    mRl_bottombar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    mRl_bottombar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Set once in the constructor; the activity is used for the orientation check and the dp
     * conversion.
     */
    private Activity activity;
    private View mRl_headbar, mRl_bottombar;
}
