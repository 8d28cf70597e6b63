/*
 * Overlay panel for starting a GPS orbit. It lazily inflates a layout into the activity's content
 * view, lets the user pick a radius with a SeekBar, and refreshes the drone height once per second
 * while shown. show and dismiss share the isShow flag: a background thread loops on it, sleeping a
 * second and signalling the Handler, which reads GlobalVariable.height_drone and updates the
 * label. dismiss plays an exit animation, and only when it ends does it remove the view, clear
 * isShow and interrupt the thread. The start button uses the click listener the caller supplies.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.pro2.R;

import java.text.DecimalFormat;

public class SurrondGpsGuid {
    View llContent;
    ViewGroup decorView;
    ViewGroup guideView;
    TextView tv_SurrondRadio;
    Button btn_BeginSurrond;
    Button btn_close;
    SeekBar seekBar_SurrondRadio;
    Animation anim_in;
    Animation anim_out;
    boolean isShow = false;
    Activity context;
    TextView tv_height;
    private Thread thread;

    private View spaceView;
    /**
     * The radius in metres, starting at 10, and updated only by user drags on the SeekBar.
     */
    private short valueSurrondGPSRadio = 10;


    private View.OnClickListener onClickListener;
    private View.OnClickListener onClickL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses only when the clicked view's id is the close button's.
            if (v.getId() == R.id.btn_closeSurrondGPS)
                dismiss();
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // The SeekBar progress is offset by 10, so progress 0 gives 10 m and progress 40
                // gives 50 m. Programmatic progress changes leave the value alone.
                valueSurrondGPSRadio = (short) (progress + 10);
                tv_SurrondRadio.setText(valueSurrondGPSRadio + context.getString(R.string.Label_m));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The loop ends when isShow is false at the next check, or at once when dismiss
                // interrupts the sleep.
                while (isShow) {
                    Thread.sleep(1000);
                    handler.sendEmptyMessage(0);

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    };
    DecimalFormat df = new DecimalFormat("######0.0");
    /**
     * With no Looper argument, this Handler is bound to the looper of the thread that constructs
     * the panel, so the label update runs there rather than on the sleeping thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StringBuffer stringBuffer = new StringBuffer();
            // height_drone is divided by 100 to give metres. Above 100 m the value is rounded to
            // an integer, for example 12345 gives 123.45 and then 123. Otherwise it is shown to
            // one decimal, for example 5678 gives 56.8.
            float value = (float) GlobalVariable.height_drone/ (float) 100.0;
            if (GlobalVariable.height_drone > 0) {
                if (value > 100.0) {
                    stringBuffer.append((int) (value + 0.5));
                } else {
                    stringBuffer.append(df.format(value));
                }
            }
            // A height of 0 or less leaves the text empty, so only the unit is shown.
            String text = stringBuffer.toString();
            tv_height.setText(text + context.getString(R.string.Label_m));

        }
    };

    public SurrondGpsGuid(Activity context, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
    }

    private void init() {
        // Inflation happens once, and later show calls reuse the same views and animations.
        if (decorView != null) return;

        decorView = (ViewGroup) context.getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated with attachToRoot false so that show can add and remove the panel itself.
        guideView = (ViewGroup) context.getLayoutInflater().inflate(R.layout.layout_surrond_gps_guide, decorView, false);
        llContent = guideView.findViewById(R.id.ll_content);
        tv_height = llContent.findViewById(R.id.tv_SurrondGPS_Height);
        tv_SurrondRadio = llContent.findViewById(R.id.tv_SurrondGPS_Radio);
        btn_BeginSurrond = llContent.findViewById(R.id.btn_SurrondGPS);
        btn_close = guideView.findViewById(R.id.btn_closeSurrondGPS);
        btn_close.setOnClickListener(onClickL);

        spaceView = guideView.findViewById(R.id.space_View);
        spaceView.setOnClickListener(onClickL);

        btn_BeginSurrond.setOnClickListener(onClickListener);
        seekBar_SurrondRadio = llContent.findViewById(R.id.seekBar_SurrondGPS_Radio);
        seekBar_SurrondRadio.setOnSeekBarChangeListener(onSeekBarChangeListener);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llContent.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);  // left, top, right, bottom
        llContent.setLayoutParams(layoutParams);


        anim_in = AnimationUtils.loadAnimation(context, R.anim.pop_enter_anim);
        anim_out = AnimationUtils.loadAnimation(context, R.anim.pop_exit_anim);
    }


    public short getValueSurrondGPSRadio() {
        return valueSurrondGPSRadio;
    }

    public void show() {
        init();
        // isShow stays true until the exit animation ends, so calling show during a dismiss
        // animation does nothing.
        if (isShow) return;
        isShow = true;

        decorView.addView(guideView);

        llContent.startAnimation(anim_in);
        // A new refresh thread is started only when none is running, which avoids two threads
        // posting for one panel.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(runnable);
            thread.start();
        }
    }

    public void dismiss() {
        if (isShow) {
            // A fresh listener replaces the previous one on each dismiss call, and removal waits
            // for the exit animation to end.
            anim_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    decorView.removeView(guideView);
                    isShow = false;
                    // Interrupting ends the sleep at once, so the refresh thread exits without
                    // posting another update.
                    thread.interrupt();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            llContent.startAnimation(anim_out);

        }
    }

}
