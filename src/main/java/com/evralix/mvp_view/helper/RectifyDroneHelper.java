/*
 * Shows and drives a compass calibration panel inside the container the screen passes in.
 * startRectify sends the start command, while startRectifyIng only joins a calibration already
 * under way. Both go through follow(), which marks the run, registers reportCallback for command
 * 0x11 and shows step 1. Reports are moved to the main thread and handled by onReport, which
 * advances the step or ends the run through stopFollowing(). The single button cancels while
 * running and otherwise closes the panel through finish(), which notifies OnCheckNorthListener;
 * onDestory drops the callback and pending posts.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;

/**
 * Compass (magnetometer) calibration panel, shown in the container the screen gives
 * (ll_rectify). The drone reports its calibration state with frame 0x11 (FrameParseUtil hands it
 * to the callback registered for 0x11, and asks for a calibration with CheckMagneticEvent when
 * none is registered); the same command byte starts (1) or cancels (0) a calibration.
 * Report content[0]: 1 = turn the drone level through a full circle, 2 = turn it with the nose
 * down, 3 = calibration done, 4 = calibration failed. The end (done, failed, cancelled) is
 * reported to OnCheckNorthListener. GlobalVariable.rectifyMagnetometerIng is true while it runs.
 */
public class RectifyDroneHelper {

    /**
     * The report frames and the start and cancel commands all use this byte. The last argument of
     * sendMsg picks start (the type) or cancel (0).
     */
    public static final byte CMD_MAGNETOMETER = (byte) 0x11;
    private static final byte STEP_LEVEL = 1;
    private static final byte STEP_NOSE_DOWN = 2;
    private static final byte STEP_DONE = 3;
    private static final byte STEP_FAILED = 4;

    public interface OnCheckNorthListener {
        void onCheckNorthOver();
    }

    private final Context mContext;
    private final ViewGroup mContainer;
    /**
     * Report callbacks are posted through this main-looper handler, so onReport and every view
     * change run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCheckNorthListener mListener;
    private TextView tv_title;
    private TextView tv_step;
    private ProgressBar pb_step;
    private Button btn_action;
    /**
     * True from follow() until a done or failed report, a cancel or onDestory. While it is false
     * onReport ignores reports, and the button uses it to choose between cancel and close.
     */
    private boolean isRunning;

    public RectifyDroneHelper(Context context, View container) {
        mContext = context;
        mContainer = (ViewGroup) container;
        buildViews();
    }

    public void setOnCheckNorthListener(OnCheckNorthListener listener) {
        mListener = listener;
    }

    private void buildViews() {
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(mContext);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(pad, pad, pad, pad);
        tv_title = text(18);
        tv_title.setText(R.string.Label_magnetometer_calibration);
        panel.addView(tv_title);
        tv_step = text(14);
        panel.addView(tv_step);
        pb_step = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        // The maximum of 2 means progress 0 and 1 mark steps 1 and 2, and 2 marks completion.
        pb_step.setMax(2);
        panel.addView(pb_step, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn_action = new Button(mContext);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button reads Cancel during a run and Sure once the run has ended or a start
                // failed, so its action follows isRunning.
                if (isRunning) {
                    cancel();
                } else {
                    finish();
                }
            }
        });
        panel.addView(btn_action);
        mContainer.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Asks the drone to start a calibration (type 1) and follows it.
     */
    public void startRectify(byte type) {
        mContainer.setVisibility(View.VISIBLE);
        // Without a connection nothing is registered or sent, and the panel shows the failure with
        // the Sure button.
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            showEnd(R.string.Label_OperationFail);
            return;
        }
        // The report callback is registered before the start command goes out, so a report that
        // comes straight back is not missed.
        follow();
        // No answer callback: FrameParseUtil hands every 0x11 frame to the report callback follow() registers.
        GduApplication.getSingleApp().gduCommunication.getGduSocket().sendMsg(null, CMD_MAGNETOMETER,
                GduCommunication.TO_FLY, type);
    }

    /**
     * A calibration the drone started itself is already running: only follow it.
     */
    public void startRectifyIng() {
        mContainer.setVisibility(View.VISIBLE);
        follow();
    }

    private void follow() {
        isRunning = true;
        GlobalVariable.rectifyMagnetometerIng = true;
        showStep(STEP_LEVEL);
        btn_action.setText(R.string.Label_cancel);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB(CMD_MAGNETOMETER, reportCallback);
    }

    private final SocketCallBack reportCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            // Missing or empty frames are dropped; only the first content byte carries the state.
            if (bean == null || bean.frame_content == null || bean.frame_content.length == 0) return;
            final byte state = bean.frame_content[0];
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onReport(state);
                }
            });
        }
    };

    private void onReport(byte state) {
        // Reports still queued after a cancel, an end or onDestory are ignored here.
        if (!isRunning) return;
        switch (state) {
            case STEP_LEVEL:
            case STEP_NOSE_DOWN:
                showStep(state);
                break;
            // Done fills the bar and leaves the panel open with Sure. The listener hears about it
            // only when the user closes the panel.
            case STEP_DONE:
                stopFollowing();
                pb_step.setProgress(2);
                showEnd(R.string.LabelComplete);
                break;
            case STEP_FAILED:
                stopFollowing();
                showEnd(R.string.Label_OperationFail);
                break;
            default:
                break;
        }
    }

    private void showStep(byte step) {
        // Step 2 gives progress 1 and the text of the rotation label followed by "2/2".
        pb_step.setProgress(step - 1);
        tv_step.setText(mContext.getString(R.string.flight_fly_rotation) + " " + step + "/2");
    }

    private void showEnd(int textRes) {
        tv_step.setText(textRes);
        btn_action.setText(R.string.Label_Sure);
    }

    private void cancel() {
        // The null checks let cancel still reset the local state and close the panel when there is
        // no communication object.
        if (GduApplication.getSingleApp().gduCommunication != null) {
            GduApplication.getSingleApp().gduCommunication.getGduSocket().sendMsg(null, CMD_MAGNETOMETER,
                    GduCommunication.TO_FLY, (byte) 0);
        }
        stopFollowing();
        finish();
    }

    private void stopFollowing() {
        isRunning = false;
        GlobalVariable.rectifyMagnetometerIng = false;
        if (GduApplication.getSingleApp().gduCommunication != null) {
            GduApplication.getSingleApp().gduCommunication.removeCycleACKCB(CMD_MAGNETOMETER);
        }
    }

    /**
     * Hides the panel and tells the listener, whatever the outcome was.
     */
    private void finish() {
        mContainer.setVisibility(View.GONE);
        if (mListener != null) mListener.onCheckNorthOver();
    }

    public void onDestory() {
        if (isRunning) {
            stopFollowing();
        }
        // Removes posted onReport calls so none of them touches the views after the screen is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private TextView text(int sp) {
        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
