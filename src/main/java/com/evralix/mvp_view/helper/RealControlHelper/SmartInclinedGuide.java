/*
 * Builds a right-hand overlay panel inside the activity's content view on first show and lets the
 * user set a distance, an end action and a camera action for one of two shot types. show(type)
 * picks that type's distance range, resets every choice to its first option and slides the panel
 * in. The seek bar and radio group listeners keep valueDistense, exitAction and cameraAction
 * current, and the caller reads them through the getters when its click listener gets the confirm
 * button. An outside tap or the cancel button goes through cancel(), which hides the panel and
 * tells the OnSmartInclinedGuideListener; dismiss() hides it without telling it.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.pro2.R;

/**
 * Overlay panel for the two inclined smart shots: selfie from above (type 1: the drone flies up
 * and back) and vertical rise (type 0). The user picks the distance, what the drone does at the
 * end (return home or hover) and what the camera does (video, photo or nothing); the confirm
 * button (R.id.btn_smartPull) goes to the caller's click listener, which reads the choices.
 * Built like SurrondGpsGuid: added to the activity's content view and animated in and out.
 */
public class SmartInclinedGuide {

    public static final int TYPE_VERTICAL_PULL = 0;
    public static final int TYPE_INVERTED_PHOTO = 1;

    /** Distance range in metres per type. */
    private static final int[] MIN_DISTANCE = {10, 5};
    private static final int[] MAX_DISTANCE = {100, 50};

    public interface OnSmartInclinedGuideListener {
        /** The user closed the panel without starting the shot. */
        void onDismiss();
    }

    /**
     * Set by show() and cleared by dismiss(). The exit animation's end removes the overlay only
     * while this is still false, and cancel() reads it so the dismissal is reported only once.
     */
    public boolean isShow = false;
    /** The type shown last: TYPE_VERTICAL_PULL or TYPE_INVERTED_PHOTO. */
    public int currentShowType;

    private final Activity context;
    private final View.OnClickListener onClickListener;
    private final OnSmartInclinedGuideListener listener;

    private ViewGroup decorView;
    private FrameLayout guideView;
    private LinearLayout llContent;
    private TextView tv_title;
    private TextView tv_distance;
    private SeekBar seekBar_distance;
    private RadioGroup rg_exit;
    private RadioGroup rg_camera;
    private Animation anim_in;
    private Animation anim_out;

    /**
     * Distance in metres: always MIN_DISTANCE of the current type plus the seek bar progress.
     */
    private int valueDistense;
    /**
     * Position of the checked button in rg_exit, in the order its labels were added; show() brings
     * it back to 0.
     */
    private int exitAction;
    /**
     * Position of the checked button in rg_camera, in label order; show() brings it back to 0.
     */
    private int cameraAction;

    public SmartInclinedGuide(Activity context, View.OnClickListener onClickListener,
                              OnSmartInclinedGuideListener listener) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.listener = listener;
    }

    /** Chosen distance in metres. */
    public float getValueDistense() {
        return valueDistense;
    }

    /** 0: return home at the end, 1: hover. */
    public int getExitAction() {
        return exitAction;
    }

    /** 0: record video, 1: take a photo, 2: nothing. */
    public int getCameraAction() {
        return cameraAction;
    }

    /**
     * Builds the views once: a non-null decorView means it already ran, so later shows reuse the
     * same views and listeners. The panel is a 300 dp column of title, distance text, seek bar,
     * two radio rows and a button row, pinned to the right end of a full-screen frame.
     */
    private void init() {
        if (decorView != null) return;
        decorView = (ViewGroup) context.getWindow().getDecorView().findViewById(android.R.id.content);
        // dp() rounds to the nearest pixel: with a density of 2.625, dp(12) gives 31.5 + 0.5 = 32
        // px.
        int pad = dp(12);

        guideView = new FrameLayout(context);
        guideView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap outside the panel closes it, as in the GPS orbit panel.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        llContent = new LinearLayout(context);
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setBackgroundColor(0xCC000000);
        llContent.setPadding(pad, pad, pad, pad);
        // Clickable so taps inside the panel are consumed here and never reach guideView's
        // outside-tap handler, which would close it.
        llContent.setClickable(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(300),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END);
        guideView.addView(llContent, lp);

        tv_title = text();
        tv_title.setTextSize(16);
        llContent.addView(tv_title);

        tv_distance = text();
        llContent.addView(tv_distance);
        seekBar_distance = new SeekBar(context);
        seekBar_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress runs from 0 to MAX - MIN. For TYPE_INVERTED_PHOTO the maximum is 45,
                // and a progress of 20 gives 5 + 20 = 25 m.
                valueDistense = MIN_DISTANCE[currentShowType] + progress;
                showDistance();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        llContent.addView(seekBar_distance);

        // The label order here is what maps each checked button to the value getExitAction
        // reports.
        rg_exit = group(new int[]{R.string.flight_type_return, R.string.flight_type_stop});
        rg_exit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // indexOf turns the generated view id back into a position. An id not in the
                // group, such as -1 when the check is cleared, counts as 0.
                exitAction = indexOf(group, checkedId);
            }
        });
        llContent.addView(rg_exit);

        rg_camera = group(new int[]{R.string.normal_video_explain, R.string.Label_InstanlyPhoto, R.string.Label_Nothing});
        rg_camera.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                cameraAction = indexOf(group, checkedId);
            }
        });
        llContent.addView(rg_camera);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button btn_cancel = new Button(context);
        btn_cancel.setText(R.string.Label_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button btn_smartPull = new Button(context);
        // The fixed id lets the caller's shared click listener tell this confirm button apart.
        // This class does nothing else on confirm, so the panel stays up until the caller calls
        // dismiss().
        btn_smartPull.setId(R.id.btn_smartPull);
        btn_smartPull.setText(R.string.Label_Sure);
        btn_smartPull.setOnClickListener(onClickListener);
        // Width 0 with weight 1 splits the row evenly, and the second button gets its own copy of
        // these parameters.
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(btn_cancel, blp);
        buttons.addView(btn_smartPull, new LinearLayout.LayoutParams(blp));
        llContent.addView(buttons);

        anim_in = AnimationUtils.loadAnimation(context, R.anim.pop_enter_anim);
        anim_out = AnimationUtils.loadAnimation(context, R.anim.pop_exit_anim);
    }

    /**
     * @param type TYPE_VERTICAL_PULL or TYPE_INVERTED_PHOTO
     */
    public void show(byte type) {
        init();
        // Any value other than 1 falls back to TYPE_VERTICAL_PULL, so the range arrays are never
        // indexed out of bounds. The type is set before setMax, so a progress callback fired by
        // the new maximum already uses the new minimum.
        currentShowType = type == TYPE_INVERTED_PHOTO ? TYPE_INVERTED_PHOTO : TYPE_VERTICAL_PULL;
        tv_title.setText(currentShowType == TYPE_INVERTED_PHOTO ? R.string.Label_RevrsePhoto : R.string.Label_VerticlePhoto);
        seekBar_distance.setMax(MAX_DISTANCE[currentShowType] - MIN_DISTANCE[currentShowType]);
        seekBar_distance.setProgress(0);
        // Set here directly because setProgress(0) calls the listener only when the progress
        // actually changes, for example not when the last show left it at 0.
        valueDistense = MIN_DISTANCE[currentShowType];
        showDistance();
        // Both rows go back to their first option, and the check listeners update exitAction and
        // cameraAction.
        rg_exit.check(rg_exit.getChildAt(0).getId());
        rg_camera.check(rg_camera.getChildAt(0).getId());
        // A second show() while the panel is up only refreshes its contents and plays no new entry
        // animation.
        if (isShow) return;
        isShow = true;
        // After dismiss() the frame stays attached until the exit animation ends, so a quick
        // re-show finds it still in place. Adding a view that already has a parent throws, hence
        // the check.
        if (guideView.getParent() == null) decorView.addView(guideView);
        llContent.startAnimation(anim_in);
    }

    /** Closes the panel (the shot started or was stopped). */
    public void dismiss() {
        if (!isShow) return;
        isShow = false;
        // When show() runs again before this animation ends, isShow is true again, and the end
        // callback leaves the overlay attached.
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShow) decorView.removeView(guideView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llContent.startAnimation(anim_out);
    }

    private void cancel() {
        // Read before dismiss() clears it, so onDismiss fires only when the panel was really up,
        // and not for a second tap during the exit animation.
        boolean wasShown = isShow;
        dismiss();
        if (wasShown && listener != null) listener.onDismiss();
    }

    private void showDistance() {
        tv_distance.setText(context.getString(R.string.Label_Record_Detail_maxDistance) + ": "
                + valueDistense + context.getString(R.string.Label_m));
    }

    private TextView text() {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(0, dp(4), 0, dp(4));
        return tv;
    }

    private RadioGroup group(int[] labels) {
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int label : labels) {
            RadioButton rb = new RadioButton(context);
            rb.setId(View.generateViewId());
            rb.setText(label);
            rb.setTextColor(Color.WHITE);
            group.addView(rb);
        }
        return group;
    }

    private static int indexOf(RadioGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == checkedId) return i;
        }
        return 0;
    }

    private int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
