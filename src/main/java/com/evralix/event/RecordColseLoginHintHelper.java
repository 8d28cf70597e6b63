/*
 * Slides a RelativeLayout right by its own width while fading it out over 400 ms, then sets it to
 * GONE. loginLayoutOutAnima uses the older view-animation framework, which moves only the drawn
 * pixels and leaves the view's real properties untouched. loginLayoutOutAnimation animates the
 * real translationX and alpha properties instead, so the view keeps those end values. One lazily
 * created instance is shared through getInstance, and the methods keep no state between calls.
 */
package com.evralix.event;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * 登录提示隐藏动画处理
 *
 */

public class RecordColseLoginHintHelper {

    /**
     * Shared instance; stays null until the first getInstance call creates it.
     */
    private static RecordColseLoginHintHelper animator = null;

    /**
     * synchronized so two threads calling at once cannot both see null and create separate
     * instances.
     */
    public static synchronized RecordColseLoginHintHelper getInstance(){
        if (animator == null){
            animator = new RecordColseLoginHintHelper();
        }
        return animator;
    }

    /**
     * 录屏登录界面隐藏动画
     * 两个动画动画集合
     */
    public void loginLayoutOutAnima(final RelativeLayout rview){

        // Passing true makes both child animations share the set's interpolator.
        final AnimationSet sAnimationSet = new AnimationSet(true);
        //移动
        final TranslateAnimation translateAnimation = new TranslateAnimation(0,rview.getWidth(),0,0);
        //渐变透明
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        //集合
        sAnimationSet.addAnimation(translateAnimation);
        sAnimationSet.addAnimation(alphaAnimation);

        // The set's duration applies to both children, so the slide and the fade run together for
        // 400 ms.
        sAnimationSet.setDuration(400);
        // Width was read when the translation was built: a 300 px view slides 300 px right, but a
        // view not yet measured has width 0 and only fades.
        rview.startAnimation(sAnimationSet);

        //动画结束
        sAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is needed because a view animation leaves the real position and alpha
                // unchanged, so the view would reappear at full opacity once the animation
                // finished.
                rview.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Property animators leave translationX at the view's width and alpha at 0 after the run, so
     * showing the view again requires resetting both.
     */
    public void loginLayoutOutAnimation(final RelativeLayout rview){

        ObjectAnimator animator;
        ObjectAnimator animator1;
        AnimatorSet mAnimatorSet = new AnimatorSet();

        // Width is sampled now; if layout has not measured the view yet, the slide distance is 0.
        animator = ObjectAnimator.ofFloat(rview, "translationX", 0, rview.getWidth());
        animator1 = ObjectAnimator.ofFloat(rview, "alpha", 1, 0);

        mAnimatorSet.setDuration(400);
        // Linear timing replaces the default ease-in-out, so the slide and the fade advance at a
        // constant rate.
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        // play(...).with(...) starts both animators together, each taking the set's 400 ms
        // duration.
        mAnimatorSet.play(animator).with(animator1);
        mAnimatorSet.start();

        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // GONE takes the fully faded view out of layout so it no longer occupies space or
                // receives touches.
                rview.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });

    }

}
