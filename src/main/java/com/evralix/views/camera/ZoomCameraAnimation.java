/*
 * Drives the focus frame and the zoom/focus toggle on an activity's camera screen. The frame is
 * placed either centred or around a tapped point and then pulsed by startPropertyAnim. In
 * auto-focus mode (GlobalVariable.isFocus false) the pulse start schedules message 1, which hides
 * the frame 2.5 s later; in manual-focus mode the frame stays visible. Clicking the lock button
 * flips the shared isFocus flag, swaps the icon and shows either the focus view or the zoom view.
 * All views are looked up once in the constructor, so the activity's layout must already be set.
 */
package com.evralix.views.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.logs.RonLog;

/**
 * 放大动画
 */

public class ZoomCameraAnimation implements View.OnClickListener {

    private ImageView mZoomSwitch;

    private LinearLayout mZoomFrameLayout;

    private CameraZoomView mCameraZoomView;

    private CameraFocusView mCameraFocusView;

    private AnimatorSet animSet;

    private Activity activity;

    private boolean isOpen;

    public ZoomCameraAnimation(Activity activity) {
        this.activity = activity;
        mZoomSwitch = (ImageView) activity.findViewById(R.id.manual_zoom_lock_button);
        mZoomFrameLayout = (LinearLayout) activity.findViewById(R.id.zoom_frame_layout);
        mCameraZoomView = (CameraZoomView) activity.findViewById(R.id.zoom_view);
        mCameraFocusView = (CameraFocusView) activity.findViewById(R.id.focus_view);
        mZoomSwitch.setOnClickListener(this);
    }

    public void showZoomFrame(boolean show) {
        mZoomFrameLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 在居中位置展示框框
     */
    public void AutoShowAtLocation() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mZoomFrameLayout.getLayoutParams();
        // The centre rule stays on the params until a later manual placement clears it.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mZoomFrameLayout.setLayoutParams(layoutParams);
        startPropertyAnim(mZoomFrameLayout);
    }

    /**
     * 在手动点选的位置展示框框
     *
     * @param x 框框中心的x坐标
     * @param y 框框中心的y坐标
     */
    public void ManualshowAtLocation(float x, float y) {
        RonLog.LogE("ManualshowAtLocation:" + x + "," + y);
        int frame_width = GduApplication.getSingleApp().getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_380);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mZoomFrameLayout.getLayoutParams();
        // Passing 0 removes the centre rule that AutoShowAtLocation may have added, so the margins
        // below take effect.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        // The margins put the frame's top-left corner half a frame width left of and above the
        // tap, using the same width for both axes; with a 380 px width and a tap at (600, 400)
        // they are 410 and 210. frame_width / 2 is integer division.
        layoutParams.setMargins((int) (x - frame_width / 2), (int) (y - frame_width / 2), 0, 0);
        mZoomFrameLayout.setLayoutParams(layoutParams);
        startPropertyAnim(mZoomFrameLayout);
    }

    public void startPropertyAnim(LinearLayout ll_zoom_layout) {
        // Cancelling a running pulse fires onAnimationCancel, which hides the frame, and drops any
        // pending hide so the new pulse restarts the count.
        if (animSet != null && animSet.isRunning()) {
            animSet.cancel();
            ll_zoom_layout.setVisibility(View.GONE);
            if (handler != null) {
                handler.removeMessages(1);
            }
        }
        animSet = new AnimatorSet();
        // Both axes scale from 1.00 to 1.06 and back together over 500 ms, so the frame ends at
        // normal size.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_zoom_layout, "scaleY", new float[]{1.00F, 1.06F, 1.00F});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ll_zoom_layout, "scaleX", new float[]{1.00F, 1.06F, 1.00F});
        animSet.play(animator2).with(animator);
        animSet.setDuration(500L);
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mZoomFrameLayout.setVisibility(View.VISIBLE);
                // Only in auto-focus mode is the frame hidden later; an earlier pending hide is
                // removed so the 2500 ms count starts from this pulse.
                if (!GlobalVariable.isFocus) {
                    if (handler != null) {
                        handler.removeMessages(1);
                    }
                    handler.sendEmptyMessageDelayed(1, 2500);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mZoomFrameLayout.setVisibility(View.GONE);
            }
        });
        animSet.start();
    }

    /**
     * Field initialisers run before the constructor body, so this handler exists when the click
     * listener first runs; it is bound to the constructing thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                // Reads isFocus when the message arrives, not when it was sent.
                mZoomFrameLayout.setVisibility(GlobalVariable.isFocus ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.manual_zoom_lock_button) {
            // The flag is flipped before replaceUI, which reads the new value to choose the
            // visible view.
            initClickevent();
            replaceUI();
            if (!isOpen) {
                isOpen = !isOpen;
            }
        }
    }

    /**
     * 替换zoom和focus
     */
    private void replaceUI() {
        if (GlobalVariable.isFocus) { //手动对焦
            mCameraFocusView.setVisibility(View.VISIBLE);
            mCameraZoomView.setVisibility(View.GONE);
        } else { //自动对焦
            mCameraFocusView.setVisibility(View.GONE);
            mCameraZoomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换对焦状态
     */
    private void initClickevent() {
        GlobalVariable.isFocus = !GlobalVariable.isFocus;
        if (handler != null) {
            handler.removeMessages(1);
        }
        // Switching to auto focus hides the frame after 2 s; switching to manual leaves it as it
        // is, with pending hides already removed above.
        if (!GlobalVariable.isFocus) {
            mZoomSwitch.setImageResource(R.drawable.zoom_micro_off);
            //自动对焦情况下，隐藏掉框框
            handler.sendEmptyMessageDelayed(1, 2000);
        } else {
            mZoomSwitch.setImageResource(R.drawable.zoom_micro_on);
        }
    }

}
