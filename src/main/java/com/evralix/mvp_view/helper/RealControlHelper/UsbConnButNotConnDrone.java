/*
 * Shows a "connecting" panel with a spinning radar image, a frame animation and a simulated
 * progress bar. A background thread posts rising values to a Handler on the main thread, which
 * updates the bar and text. When the shown value reaches 90, the handler stops the animations and
 * opens a connection-error dialog. initView must be called before beginAnim, and beginAnim before
 * stopAnim, since each uses fields the earlier call sets.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.pro2.R;
import com.evralix.util.dialog.RonDialogUtil;
import com.evralix.util.logs.RonLog;

public class UsbConnButNotConnDrone {

    private AnimationDrawable animationDrawable;
    private RotateAnimation rotateAnimation;
    private ImageView imageView_conn;
    private ImageView iv_conn_radar;
    private Activity context;
    private Thread thread;
    private boolean isRun;
    private View content_connView;
    private TextView tv_progress;
    private ProgressBar progressBar;
    private RonDialogUtil ronDialogUtil;
    /**
     * Created with no explicit Looper, so it runs on the constructing thread's looper. Messages
     * with what 0 carry the progress in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                progressBar.setProgress(msg.arg1);
                tv_progress.setText(msg.arg1 + "%");
                if (msg.arg1 >= 90) {
                    stopAnim();
                    showConnErrDialog();
                }
            }
        }
    };

    public UsbConnButNotConnDrone(Activity context) {
        this.context = context;
    }

    public void initView(View view) {
        // The loop in runnable keeps running only while this flag is true; stopAnim clears it.
        isRun = true;
        this.content_connView = view;
        imageView_conn = (ImageView) view.findViewById(R.id.iv_rc_conn_anim);
        iv_conn_radar = (ImageView) view.findViewById(R.id.iv_rc_conn_radar);
        tv_progress = (TextView) view.findViewById(R.id.rc_conn_waitTxt);
        progressBar = (ProgressBar) view.findViewById(R.id.rc_conn_progressBar);
    }

    /**
     * The next progress value to post; beginAnim resets it to 0.
     */
    private int progess_value = 0;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (isRun) {
                try {
                    // The pause before each post depends on the value about to be sent. Values
                    // 0–49 wait 500 ms each (25 s), and values 50–90 wait 1300 ms each (41 × 1.3 ≈
                    // 53.3 s). So 90 arrives about 78 s after beginAnim.
                    if (progess_value < 50) {
                        Thread.sleep(500);
                    } else {
                        Thread.sleep(1300);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                // The post-increment sends the current value as arg1, then advances the counter.
                Message msg = handler.obtainMessage(0, progess_value++, 0);
                msg.sendToTarget();
                // After 90 is posted the counter is 91, so the thread stops exactly at the value
                // that makes the handler show the error dialog.
                if (progess_value > 90) {
                    break;
                }
            }
        }
    };

    public void beginAnim() {
        RonLog.LogE("beginAnim ===========");
        // Returns while the previous rotation has not ended, so a second progress thread is not
        // started.
        if (rotateAnimation != null && !rotateAnimation.hasEnded()) {
            return;
        }
        content_connView.setVisibility(View.VISIBLE);
        // Turns from 360° to 0° around the view's centre, one turn every 2 s, repeating with no
        // end until cancelled.
        rotateAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        iv_conn_radar.startAnimation(rotateAnimation);
        progess_value = 0;
        // Casts the image's drawable, so the layout must give that view an AnimationDrawable.
        animationDrawable = (AnimationDrawable) imageView_conn.getDrawable();
        animationDrawable.start();

        progressBar.setProgress(0);
        thread = new Thread(runnable);
        thread.start();
    }


    /**
     * Fades the image in or out over 800 ms. It becomes visible when a fade-in starts and is
     * hidden only after a fade-out ends, so it stays visible for the whole fade.
     */
    private void startAlphaAnim(final boolean isShow, final ImageView imageView) {
        AlphaAnimation animation = null;
        if (isShow) {
            animation = new AlphaAnimation(0, 1);
        } else {
            animation = new AlphaAnimation(1, 0);
        }

        animation.setDuration(800);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isShow) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShow) {
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(animation);
    }


    /**
     * Interrupting the thread ends its sleep and breaks the loop. It relies on animationDrawable,
     * rotateAnimation and thread, which only beginAnim sets.
     */
    public void stopAnim() {
        animationDrawable.stop();
        rotateAnimation.cancel();
        isRun = false;
        thread.interrupt();
        content_connView.setVisibility(View.GONE);
    }

    public void cancelDialog() {
        if (ronDialogUtil != null) {
            ronDialogUtil.cancelDialog();
        }
    }

    /**
     * 显示连接错误对话框
     */
    private void showConnErrDialog() {
        // Reuses one dialog helper so that cancelDialog can dismiss the dialog shown here.
        if (ronDialogUtil == null) {
            ronDialogUtil = new RonDialogUtil();
        }
        ronDialogUtil.createDialogWithSingleBtn2(context,
                R.string.Label_RcConn_Err_Title,
                R.string.Label_RcConn_Err_Content,
                R.string.Label_RcConn_Err_Btn);
    }

}
