/*
 * Drives the on-screen voice assistant panel: it shows or hides the panel, stretches it to the
 * window height or shrinks it back, toggles the microphone and volume animations, and turns button
 * taps and vertical swipes into those actions. It holds no speech logic itself; wake-up and
 * recognition are reached only through the OnWakeUpListener and OnStartListener callbacks that
 * other classes register. The quit icon's visibility doubles as the expanded-state marker: GONE
 * while stretched, VISIBLE while collapsed, and both click and touch handling branch on it.
 * skipWakeUpOnShrink carries one decision from the mic button into the next shrink, so wake-up is
 * not restarted while recognition begins.
 */
package com.evralix.mvp_view.iflytek;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.pro2.R;
import com.evralix.util.ToolManager;
import com.evralix.views.FiveLine;

/**
 * 弹出语音助手框图
 */
public class VoiceIdentifyHelper implements View.OnClickListener, View.OnTouchListener {
    private Activity activity;
    public RelativeLayout mrl_voiceControl_layout;
    private LinearLayout mll_voiceControl_layout2;
    private Animation in_animate, out_animate, mic_animation;
    private View mrl_voiceControl_page;
    private ImageView mIv_voiceControl_mic, mIv_voiceControl_tip, mIv_voiceControl_quit, mIv_voiceControl_shrink;
    private TextView mTv_voiceControl_commandtext;
    public TextView mTv_voiceControl_command;
    private FiveLine mfl_leftVoice, mfl_rightVoice;
    /**
     * Registered by the wake-up side so this panel can pause and resume wake-word listening.
     */
    public OnWakeUpListener wakeUpListener;
    private OnStartListener onStartListener;
    /**
     * One-shot flag: set only by the mic button, then read and cleared at the start of the next
     * shrink, so it suppresses the wake-up resume of exactly that shrink.
     */
    private boolean skipWakeUpOnShrink = false;

    /**
     * findView must run before initListener, because listeners are attached to the views it looks
     * up; every id must exist in the activity's current layout.
     */
    public VoiceIdentifyHelper(Activity activity) {
        this.activity = activity;
        findView();//物件初始化
        initEvent();
        initListener();
    }

    /**
     * 讓語音服務器執行動作的監聽器
     */
    public interface OnStartListener {
        public void startRecognize();

        public void stopRecognize();
    }

    /**
     * Stores the OnStartListener used by the mic, quit and lifecycle paths; it does not attach any
     * view click listener.
     */
    public void setOnClickListener(OnStartListener listener) {
        onStartListener = listener;
    }

    /**
     * 控制語音喚醒的監聽器
     */
    public interface OnWakeUpListener {
        public void onResumeWakeUp();

        public void stopWakeUp();
    }

    public void setWakeUpListener(OnWakeUpListener listener) {
        wakeUpListener = listener;
    }

    private void initEvent() {
        mic_animation = AnimationUtils.loadAnimation(activity, R.anim.iflytek_voice_dis_scale);
    }

    private void initListener() {
        // One handler serves every button and dispatches by view id in onClick.
        mrl_voiceControl_layout.setOnClickListener(this);
        mIv_voiceControl_tip.setOnClickListener(this);
        mIv_voiceControl_quit.setOnClickListener(this);
        mIv_voiceControl_mic.setOnClickListener(this);
        mIv_voiceControl_shrink.setOnClickListener(this);
        mrl_voiceControl_layout.setOnTouchListener(this);
    }

    private void findView() {
        mrl_voiceControl_page = activity.findViewById(R.id.rl_iflytek_voicecontrol_page);
        mrl_voiceControl_layout = activity.findViewById(R.id.rl_iflytek_voicecontrol_layout);
        mll_voiceControl_layout2 = activity.findViewById(R.id.rl_voicecontrol_layout2);
        mTv_voiceControl_command = activity.findViewById(R.id.iv_voiceControl_Command);
        mIv_voiceControl_tip = activity.findViewById(R.id.iv_voiceControl_tip);
        mIv_voiceControl_quit = activity.findViewById(R.id.iv_voiceControl_quit);
        mIv_voiceControl_shrink = activity.findViewById(R.id.iv_voiceControl_shrink);
        mTv_voiceControl_commandtext = activity.findViewById(R.id.tv_command_text);
        mIv_voiceControl_mic = activity.findViewById(R.id.iv_voice_mic);
        mfl_leftVoice = activity.findViewById(R.id.fl_vol_left);
        mfl_rightVoice = activity.findViewById(R.id.fl_vol_right);
    }


    /**
     * 高斯模糊
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void blur(Bitmap bkg, View view) {
        // The bitmap takes the view's measured size, so the view must already be measured with
        // nonzero width and height or createBitmap throws. Translating by the view's left and top
        // lines the drawn background up with the area the view covers.
        Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);

        RenderScript rs = RenderScript.create(activity);

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());

        blur.setInput(overlayAlloc);
        // 20 lies within ScriptIntrinsicBlur's allowed radius range, above 0 and up to 25.
        blur.setRadius(20f);
        blur.forEach(overlayAlloc);
        // Blurs the allocation in place, then copies the pixels back into overlay before it
        // becomes the background.
        overlayAlloc.copyTo(overlay);

        view.setBackground(new BitmapDrawable(activity.getResources(), overlay));

        rs.destroy();
    }

    /**
     * 出現語音助手的動畫
     */
    public void IflytekPagerAnime(boolean enable) {
        // Showing happens only from GONE, so repeated wake events while the panel is up neither
        // restart the slide-in nor reset the prompt; hiding is immediate and not animated.
        if (enable && mrl_voiceControl_layout.getVisibility() == View.GONE) {
            if (in_animate == null) {
                in_animate = AnimationUtils.loadAnimation(activity, R.anim.translate_down_in);
            }
            in_animate.setFillAfter(true);
            mrl_voiceControl_layout.setVisibility(View.VISIBLE);
            mrl_voiceControl_layout.setAnimation(in_animate);
            in_animate.start();
            mTv_voiceControl_command.setText(activity.getString(R.string.Label_iflytek_voiceControl_dowhat));
        } else if (!enable) {
            mrl_voiceControl_layout.setVisibility(View.GONE);
        }
    }


    /***
     * 將界面向上拉
     */
    public void voiceHelper_ValueAnimator_stretch() {
        // Height grows from ll_height to the full window height. The animated value runs from 0 to
        // window minus ll_height, and ll_height is added back on each frame. For example, a 1000
        // px window and a 300 px base grow from 300 to 1000.
        final float ll_height = activity.getResources().getDimension(R.dimen.pf_ui_size_283);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("h_voice", 0f, ToolManager.getWindow_height() - ll_height));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float tempHeight = (float) valueAnimator.getAnimatedValue("h_voice");
                mrl_voiceControl_layout.getLayoutParams().height = (int) (tempHeight + ll_height);
                mrl_voiceControl_layout.requestLayout();

            }
        });
        animator.start();
        // The end state marks the panel as expanded (quit GONE, shrink VISIBLE) and pauses wake-up
        // and the mic animation while the larger content is shown.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIv_voiceControl_tip.setVisibility(View.INVISIBLE);
                mTv_voiceControl_command.setVisibility(View.INVISIBLE);
                mIv_voiceControl_quit.setVisibility(View.GONE);
                mIv_voiceControl_shrink.setVisibility(View.VISIBLE);
                mll_voiceControl_layout2.setVisibility(View.VISIBLE);
                if (wakeUpListener != null) {
                    wakeUpListener.stopWakeUp();
                }
                Animate_on2off(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    /**
     * 將界面還原
     */
    public void voiceHelper_ValueAnimator_shrink() {
        final float ll_height = activity.getResources().getDimension(R.dimen.pf_ui_size_283);
        // Read and reset before animating, so a later shrink resumes wake-up again even if this
        // one skipped it.
        final boolean resumeWakeUp = !skipWakeUpOnShrink;
        skipWakeUpOnShrink = false;
        // Mirror of stretch: height runs from the window height back down to ll_height.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("h_voice", ToolManager.getWindow_height() - ll_height, 0f));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float tempHeight = (float) valueAnimator.getAnimatedValue("h_voice");
                mrl_voiceControl_layout.getLayoutParams().height = (int) (tempHeight + ll_height);
                mrl_voiceControl_layout.requestLayout();

            }
        });
        animator.start();
        // The expanded content is hidden as the shrink starts, while the icons come back only when
        // it ends.
        mll_voiceControl_layout2.setVisibility(View.GONE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIv_voiceControl_tip.setVisibility(View.VISIBLE);
                mTv_voiceControl_command.setVisibility(View.VISIBLE);
                mIv_voiceControl_quit.setVisibility(View.VISIBLE);
                mIv_voiceControl_shrink.setVisibility(View.GONE);
                // Skipped when the mic button triggered this shrink, because recognition is about
                // to start.
                if (resumeWakeUp && wakeUpListener != null) {
                    wakeUpListener.onResumeWakeUp();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }


    /**
     * 聲音變換動畫
     */
    public void Animate_on2off(boolean enable) {
        // true starts the mic scale animation and shows both volume lines; false stops it and
        // removes the lines from layout.
        if (enable) {
            mIv_voiceControl_mic.startAnimation(mic_animation);
        } else {
            mIv_voiceControl_mic.clearAnimation();
        }
        mfl_leftVoice.setVisibility(enable ? View.VISIBLE : View.GONE);
        mfl_rightVoice.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Expands the panel and resets the prompt; stretch's end listener stops the mic
            // animation again after the 300 ms animation.
            case R.id.iv_voiceControl_tip://語音說明圖標
                voiceHelper_ValueAnimator_stretch();//放大至全體螢幕
                mTv_voiceControl_command.setText(R.string.Label_iflytek_voiceControl_dowhat);
                Animate_on2off(false);
                break;
            case R.id.iv_voiceControl_quit://休息模式
                closeVoiceDiscern();
                break;
            case R.id.iv_voice_mic://開始語音識別,
                // Quit hidden means the panel is stretched, so it is shrunk first with the wake-up
                // resume suppressed; wake-up is then stopped before recognition starts.
                if (mIv_voiceControl_quit.getVisibility() == View.GONE) {//解除自動縮放的情況下
                    skipWakeUpOnShrink = true;
                    voiceHelper_ValueAnimator_shrink();
                }
                wakeUpListener.stopWakeUp();
                onStartListener.startRecognize();//開始識別指令
                break;
            case R.id.iv_voiceControl_shrink:
                voiceHelper_ValueAnimator_shrink();//還原界面
                break;
            case R.id.rl_iflytek_voicecontrol_page://語音助手狀態圖標
                break;
        }
    }

    /**
     * 關閉語音辨識
     */
    public void closeVoiceDiscern() {
        // Hides the panel, stops recognition, waits, then resumes wake-up. The pause blocks the
        // calling thread, which for the quit button is the UI thread.
        IflytekPagerAnime(false);//休息模式助手狀態圖標
        Animate_on2off(false);//休息模式麥克風動畫
        if(onStartListener != null){
            onStartListener.stopRecognize();
        }
        try {
            Thread.sleep(200);//休息0.2秒再進入休息狀態語音辨識，確保語音辨識動作停止
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (wakeUpListener != null) {
            wakeUpListener.onResumeWakeUp();//進入休息狀態語音辨識
        }
    }


    //記錄觸摸點
    private int firstY = 0, lastY = 0;
    //記錄移動方向
    private boolean isupward = false, isdownward = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isupward = false;
                isdownward = false;
                // Both start points come from the down event, and the flags are cleared so a
                // previous gesture's direction never carries over.
                firstY = (int) event.getY();
                lastY = (int) event.getY();
                Log.i("onTouch_DOWN", "" + event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("onTouch_MOVE", "" + event.getY());
                // Moving more than 6 px from the start in either direction counts. Both flags can
                // be set in one gesture, so the up event decides by panel state.
                if (event.getY() - firstY > 6f) {
                    isdownward = true;
                }
                if (event.getY() - firstY < -6f) {
                    isupward = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // At most one branch runs, because they need opposite visibility of the quit icon:
                // a downward swipe shrinks an expanded panel, and an upward swipe expands a
                // collapsed one.
                if (isdownward && mIv_voiceControl_quit.getVisibility() == View.GONE) {
                    voiceHelper_ValueAnimator_shrink();
                }
                if (isupward && mIv_voiceControl_quit.getVisibility() == View.VISIBLE) {
                    voiceHelper_ValueAnimator_stretch();
                }
                break;
        }
        // Every event is consumed, so this view receives the whole gesture from DOWN to UP.
        return true;
    }

    /**
     * 回復主介面時會調用到
     */
    public void onResume() {
        // Only resumes wake-up; the panel's visibility and size stay as they were.
        if (wakeUpListener != null) {
            wakeUpListener.onResumeWakeUp();//開啟語音喚醒
        }
    }

    /**
     * 離開主介面時會調用到
     */
    public void onDestroy() {
        // Stops both wake-up and recognition but does not destroy the wakeuper;
        // AwakenHelper.onDestory does that.
        if (wakeUpListener != null) {
            wakeUpListener.stopWakeUp();//關閉語音喚醒
        }
        if(onStartListener!=null){
            onStartListener.stopRecognize();//關閉語音識別
        }
    }

}
