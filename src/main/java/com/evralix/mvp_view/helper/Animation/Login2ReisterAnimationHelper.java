/*
 * Slides the login screen's logo, logo text, cover picture and view pager upward when
 * StartAnimation runs, and puts them back when CloseAnimation runs or when a mostly vertical drag
 * lands on the cover, the pager or the root layout. initXY measures each view's on-screen
 * position, and each in*Anime method drives one view's Y translation from a ValueAnimator over
 * Points, all with one duration and one interpolator. isStart makes the two public methods
 * alternate, so a second StartAnimation does nothing until CloseAnimation has run. animGoing makes
 * onTouch decline input while the opening animators run.
 */
package com.evralix.mvp_view.helper.Animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evralix.mvp_view.helper.login2register.Point;
import com.evralix.mvp_view.helper.login2register.PointEvaluator;
import com.evralix.pro2.R;
import com.evralix.views.GduViewPager;
import com.evralix.views.MyAcceleratorDecelerator;

public class Login2ReisterAnimationHelper implements View.OnTouchListener {

    private Activity activity;
    private View m_black_gdu;
    private ImageView mIv_quit;
    private ImageView m_white_gdu;
    private ImageView mIv_gdu_logo;
    private ImageView mIv_coverpic;
    private GduViewPager mVp_noscrollviewpager;
    private RelativeLayout mRl_login2registerActivity_layout;
    /**
     * Screen positions from initXY: blackgdu is the black text's position, the *_e points are end
     * targets set once, and the curr_*_s points are start positions measured again on every
     * StartAnimation.
     */
    private Point blackgdu, logo_e, whitegdu_e, cover_e;
    private Point curr_logo_s, curr_cover_s, curr_relative_s, curr_whitegdu_s;

    /**
     * True while the views are at rest and false from StartAnimation until CloseAnimation.
     */
    private boolean isStart = true;
    private boolean isFirst_XY = true;
    /**
     * Lets the quit icon transition start only once per cover animation; it is reset when that
     * animation ends.
     */
    private boolean isfirst;
    private int duration = 750;

    /**
     * Set by the logo, text and pager animators but cleared only when the text animator ends;
     * while it is true onTouch declines every event.
     */
    private boolean animGoing = false;

    // touch modules
    private int lastEventX, lastEventY;
    /**
     * Drag threshold in pixels: vertical movement must exceed 5 while horizontal movement stays
     * under 5 / 2, which integer division makes 2.
     */
    private int moveScreenSpace = 5;

    /**
     * The three views that get the touch listener must exist in the activity's layout, or the
     * calls below throw a NullPointerException.
     */
    public Login2ReisterAnimationHelper(Activity activity) {
        this.activity = activity;
        mRl_login2registerActivity_layout = (RelativeLayout) activity.findViewById(R.id.rl_login2register_activity_layout);
        mIv_quit = (ImageView) activity.findViewById(R.id.Iv_login_back);
        m_black_gdu = activity.findViewById(R.id.iv_gdu_black_text);
        m_white_gdu = (ImageView) activity.findViewById(R.id.Iv_login_GDU_LogoText);
        mIv_gdu_logo = (ImageView) activity.findViewById(R.id.Iv_login_GDU_LogoPic);
        mIv_coverpic = (ImageView) activity.findViewById(R.id.Iv_login_GDU_Space);
        mVp_noscrollviewpager = (GduViewPager) activity.findViewById(R.id.viewpager_loginRegister);

        mIv_coverpic.setOnTouchListener(this);
        mVp_noscrollviewpager.setOnTouchListener(this);
        mRl_login2registerActivity_layout.setOnTouchListener(this);
    }

    /**
     * getLocationOnScreen includes the current translation, so these positions are the resting
     * ones only while translations are zero, which CloseAnimation restores.
     */
    private void initXY() {
        int[] local = new int[2];
        m_black_gdu.getLocationOnScreen(local);
        int b_x = local[0];
        int b_y = local[1];
        blackgdu = new Point(b_x, b_y);

        int[] local1 = new int[2];
        mIv_gdu_logo.getLocationOnScreen(local1);
        int l_x = local1[0];
        int l_y = local1[1];
        curr_logo_s = new Point(l_x, l_y);

        int[] local2 = new int[2];
        m_white_gdu.getLocationOnScreen(local2);
        int w_x = local2[0];
        int w_y = local2[1];
        curr_whitegdu_s = new Point(w_x, w_y);

        int[] local3 = new int[2];
        mVp_noscrollviewpager.getLocationOnScreen(local3);
        int r_x = local3[0];
        int r_y = local3[1];
        curr_relative_s = new Point(r_x, r_y);

        int[] local4 = new int[2];
        mIv_coverpic.getLocationOnScreen(local4);
        int c_x = local4[0];
        int c_y = local4[1];
        curr_cover_s = new Point(c_x, c_y);

        // End targets are fixed on the first call only: the logo goes to screen Y -200, the white
        // text to the black text's Y and the cover to Y -90. Later starts reuse them even if the
        // layout has moved.
        if (isFirst_XY) {
            logo_e = new Point(curr_logo_s.getX(), -200);
            whitegdu_e = new Point(curr_whitegdu_s.getX(), blackgdu.getY());
            cover_e = new Point(0, -90);
            isFirst_XY = false;
        }
    }

    /**
     * Positions are measured first because every animator below takes them as start points. The
     * pager's end point is the logo's start position, so the pager rises to where the logo was.
     */
    public void StartAnimation() {
        if (isStart) {
            initXY();
            isStart = !isStart;
            inLogoAnime(curr_logo_s, logo_e, mIv_gdu_logo);
            inGduAnime(curr_whitegdu_s, whitegdu_e, m_white_gdu);
            inCoverAnime(curr_cover_s, cover_e, mIv_coverpic, curr_cover_s.getY() - blackgdu.getY(), mIv_quit);
            inRelativeAnime(curr_relative_s, curr_logo_s, mVp_noscrollviewpager);
        }
    }

    /**
     * Translations jump back to zero at once instead of animating, while the logo fades back in
     * and both transition drawables reverse. The 600 ms reversal matches the quit icon's forward
     * transition, and the keyboard is hidden first.
     */
    public void CloseAnimation() {
        if (!isStart) {
            CloseInput2Cursor();
            isStart = !isStart;
            mIv_gdu_logo.setTranslationY(0);
            m_white_gdu.setTranslationY(0);
            mIv_coverpic.setTranslationY(0);
            mVp_noscrollviewpager.setTranslationY(0);

            ObjectAnimator Anim = ObjectAnimator.ofFloat(mIv_gdu_logo, "alpha", 0f, 1f);
            Anim.setDuration(duration);
            Anim.start();
            // Both drawables must be TransitionDrawables, or these casts throw ClassCastException.
            TransitionDrawable d = (TransitionDrawable) m_white_gdu.getDrawable();
            d.reverseTransition(duration);
            ((TransitionDrawable) mIv_quit.getDrawable()).reverseTransition(600);
        }
    }

    /**
     * The translation is the evaluated point's Y minus the start Y, so the view moves by the
     * offset between the two screen positions; X is ignored. The fade to transparent starts with
     * the motion and lasts just as long.
     */
    private void inLogoAnime(final Point s, final Point e, final ImageView logo) {
        animGoing = true;
        ValueAnimator anima = ValueAnimator.ofObject(new PointEvaluator(), s, e);
        anima.setInterpolator(new MyAcceleratorDecelerator(x1, y1, x2, y2));
        anima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                logo.setTranslationY(point.getY() - s.getY());
            }
        });

        anima.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ObjectAnimator Anim = ObjectAnimator.ofFloat(logo, "alpha", 1f, 0f);
                Anim.setDuration(duration);
                Anim.start();
            }
        });

        anima.setDuration(duration);
        anima.start();
    }

    /**
     * Its end is the only place animGoing is cleared, so touches are accepted again once the text
     * finishes. The four animators start together with the same duration.
     */
    private void inGduAnime(final Point s, final Point e, final ImageView white_gdu) {
        animGoing = true;
        ValueAnimator anima = ValueAnimator.ofObject(new PointEvaluator(), s, e);
        anima.setInterpolator(new MyAcceleratorDecelerator(x1, y1, x2, y2));
        anima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                white_gdu.setTranslationY(point.getY() - s.getY());
            }
        });

        anima.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Starting the transition here makes the text's image cross-fade over the same 750
                // ms as its movement.
                TransitionDrawable d = (TransitionDrawable) white_gdu.getDrawable();
                d.startTransition(duration);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animGoing = false;
            }
        });

        anima.setDuration(duration);
        anima.start();
    }

    /**
     * Lifts the pager to the logo's original screen Y without fading it.
     */
    private void inRelativeAnime(final Point s, final Point e, final GduViewPager layout) {
        animGoing = true;
        ValueAnimator anima = ValueAnimator.ofObject(new PointEvaluator(), s, e);
        anima.setInterpolator(new MyAcceleratorDecelerator(x1, y1, x2, y2));
        anima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                layout.setTranslationY(point.getY() - s.getY());
            }
        });
        anima.setDuration(duration);
        anima.start();
    }

    private void inCoverAnime(final Point s, final Point e, final ImageView cover, final float anime_y, final ImageView quit) {
        ValueAnimator anima = ValueAnimator.ofObject(new PointEvaluator(), s, e);
        anima.setInterpolator(new MyAcceleratorDecelerator(x1, y1, x2, y2));
        anima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                cover.setTranslationY(point.getY() - s.getY());

                // s.y - p.y > anime_y reduces to p.y < black text Y. With the cover starting at Y
                // 800 and the black text at Y 200, anime_y is 600, and the quit transition starts
                // on the first frame where the cover's point is above 200. isfirst stops it from
                // restarting on later frames.
                if ((s.getY() - point.getY()) > anime_y && !isfirst) {
                    ((TransitionDrawable) quit.getDrawable()).startTransition(600);
                    isfirst = true;
                }
            }
        });

        anima.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reset so the next StartAnimation can trigger the quit transition again.
                isfirst = false;
            }
        });
        anima.setDuration(duration);
        anima.start();
    }

    /**
     * Control values passed to every MyAcceleratorDecelerator here. Field initializers run before
     * the constructor body, so they are set before any animation, whatever their place in the
     * class.
     */
    private float x1 = 0.49f, y1 = 0.01f, x2 = 0.52f, y2 = 1.00f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //防止触碰过多
        if (animGoing) {
            // Returning false leaves the event unhandled by this listener.
            return false;
        }

        int action = event.getAction();
        // Gestures with more than two pointers are not handled.
        if (event.getPointerCount() > 2) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastEventX = (int) event.getX();
                lastEventY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:

                // lastEventX is zeroed after a close, so the rest of that gesture is ignored until
                // the next ACTION_DOWN. A down at X or Y exactly 0 is treated the same way.
                if (lastEventX == 0) {
                    return false;
                }

                if (lastEventY == 0) {
                    return false;
                }
                int currX = (int) event.getX();
                int currY = (int) event.getY();

                int dY = currY - lastEventY;
                int dX = currX - lastEventX;

                // Example: a down at (100, 300) and a move to (101, 308) give dY 8 > 5 and |dX| 1
                // < 2, so the screen closes; a move to (103, 308) does not. lastEvent values are
                // not updated on moves, so distance is always measured from the down point.
                if (Math.abs(dY) > moveScreenSpace && Math.abs(dX) < moveScreenSpace / 2) {
                    CloseAnimation();
                    lastEventX = 0;
                }
                break;
        }
        // Consuming ACTION_DOWN keeps the gesture's later move events coming to this listener.
        return true;
    }

    /**
     * Moving focus to the pager takes it off any input field before the keyboard is hidden.
     * hideSoftInputFromWindow only hides the keyboard, so a hidden keyboard stays hidden.
     */
    public void CloseInput2Cursor() {
        mVp_noscrollviewpager.setFocusable(true);
        mVp_noscrollviewpager.setFocusableInTouchMode(true);
        mVp_noscrollviewpager.requestFocus();
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token belongs to the whole window, so this works whichever view held
        // focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
