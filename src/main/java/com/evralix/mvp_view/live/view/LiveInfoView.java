/*
 * Shows a live stream's connection state, elapsed time, bit rate and frame rate, and turns taps
 * into callbacks on OnLiveInfoListener. setVisible(true) builds and starts the looping "preparing"
 * dots animation. While the view is visible, setLiveConnectType then swaps between the connecting,
 * connected and failed views. setVisible(true) must run once before any state change or reconnect
 * tap, because those cancel or start that animator. startTime drives a background Timer whose
 * ticks go through mHandler, so the elapsed-time text is updated on the thread that built the
 * view, and stopTime ends it and resets the count. mCurrentConnectType and isConnecting are shared
 * by the state setters and the click handler to decide what a tap does.
 */
package com.evralix.mvp_view.live.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.NetWorkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LiveInfoView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private ImageView mLiveSignalImageView;
    private TextView mLiveTimeTextView, mLiveRateTextView,
            mLiveFpsTextView, mLiveStatusTextView, mLiveOperateTextView;

    /**
     * Connection states passed to setLiveConnectType; mCurrentConnectType holds the last one and
     * decides what a tap on the operate text does.
     */
    public static final int LIVE_CONNECTING_TYPE = 0x10;
    public static final int LIVE_CONNECT_FAILED_TYPE = 0x11;
    public static final int LIVE_CONNECT_SUCCEED_TYPE = 0x12;
    public static final int LIVE_DISCONNECT_TYPE = 0x13;
    public static final int LIVE_RECONNECT_SUCCEED_TYPE = 0x14;
    public static final int LIVE_RECONNECT_FAILED_TYPE = 0x15;

    private Handler mHandler;
    private ValueAnimator mValueAnimator;


    private Timer mTimer;

    /**
     * Timer start delay and period in milliseconds, so the first tick comes one second after
     * startTime and mTimeCount then counts whole seconds.
     */
    private final int DELAY_TIME = 1000;
    private final int PERIOD_TIME = 1000;
    private final int TIME_COUNT = 1;

    /**
     * Seconds since startTime, raised on each tick and cleared by stopTime or a cancel tap.
     */
    private int mTimeCount;

    private int mCurrentConnectType;
    private boolean isReconnecting;
    /**
     * Blocks the settings tap while a connect is in progress; set by the connecting views and
     * cleared by the connected, failed and cancel paths.
     */
    private boolean isConnecting;

    public DialogUtils mDialogUtils;

    private boolean isVisible;

    public LiveInfoView(Context context) {
        this(context, null);
    }

    public LiveInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Starts in the connecting state, so a tap on the operate text before any state report
        // acts as cancel.
        this.mCurrentConnectType = LIVE_CONNECTING_TYPE;
        mDialogUtils = new DialogUtils(context);
        initView();
        initListener();
        initHandler();
    }

    public interface OnLiveInfoListener {

        void onSetClick();

        void onCancelClick();

        void onReConnectClick();
    }

    private OnLiveInfoListener mOnLiveInfoListener;

    public void setOnLiveInfoListener(OnLiveInfoListener onLiveInfoListener) {
        this.mOnLiveInfoListener = onLiveInfoListener;
    }

    /**
     * isVisible also gates setLiveConnectType. Hiding stops the animation and puts the cancel
     * label back, so the next show starts from the connecting look.
     */
    public void setVisible(boolean visible) {
        this.isVisible = visible;
        if (isVisible) {
            showConnecting();
            mLiveOperateTextView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        } else {
            mValueAnimator.cancel();
            mLiveOperateTextView.setText(mContext.getString(R.string.Label_cancel));
            setVisibility(GONE);
        }
    }

    public void reset() {
        // Set directly because setLiveConnectType returns early while the view is hidden, and the
        // click handler still needs the connecting state.
        mCurrentConnectType = LIVE_CONNECTING_TYPE;
        setLiveConnectType(LIVE_CONNECTING_TYPE);
        mLiveTimeTextView.setText("00:00");
        mLiveFpsTextView.setText("0fps");
        mLiveRateTextView.setText("0kb/s");
    }

    private void initListener() {
        mLiveSignalImageView.setOnClickListener(this);
        mLiveOperateTextView.setOnClickListener(this);
    }

    private void initHandler() {
        // The Handler binds to the looper of the thread that constructs the view, so the Timer's
        // background ticks update the TextView on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TIME_COUNT:
                        // Each tick adds one second and redraws, so the 75th tick shows "01:15".
                        mTimeCount++;
                        String time = timeChanger();
                        mLiveTimeTextView.setText(time);
                        break;
                }
            }
        };
    }

    private void initView() {

        LayoutInflater.from(mContext).inflate(R.layout.view_live_info, this);

        mLiveSignalImageView = (ImageView) this.findViewById(R.id.live_signal_imageview);
        mLiveTimeTextView = (TextView) this.findViewById(R.id.live_time_text_view);
        mLiveRateTextView = (TextView) this.findViewById(R.id.rate_text_view);
        mLiveFpsTextView = (TextView) this.findViewById(R.id.fps_textview);
        mLiveStatusTextView = (TextView) this.findViewById(R.id.live_status_textview);
        mLiveOperateTextView = (TextView) this.findViewById(R.id.live_operate_textview);
        mLiveOperateTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);     //下划线
    }

    public void startTime() {
        // A second call while a timer runs does nothing, so ticks are never doubled; counting
        // continues from mTimeCount, which stopTime resets.
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = TIME_COUNT;
                mHandler.sendMessage(message);
            }
        }, DELAY_TIME, PERIOD_TIME);
    }

    /**
     * The Timer is also dropped because a cancelled Timer cannot be scheduled again, so the next
     * startTime creates a fresh one.
     */
    public void stopTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimeCount = 0;
        }
    }

    /**
     * Formats mTimeCount as mm:ss under an hour and hh:mm:ss from one hour on, e.g. 7 gives
     * "00:07", 125 gives "02:05", and 3725 gives hour 1, minute 2, second 5, so "01:02:05".
     */
    private String timeChanger() {
        String currentTime;
        if (mTimeCount < 10) {
            currentTime = "00:" + getSingleTime(mTimeCount);
        } else if (mTimeCount < 60) {
            currentTime = "00:" + mTimeCount;
        } else if (mTimeCount < 3600) {
            int minus = mTimeCount / 60;
            int sec = mTimeCount % 60;
            currentTime = getSingleTime(minus) + ":" + getSingleTime(sec);
        } else {//超过一小时，时、分、秒
            int hour = mTimeCount / 3600;
            int minus = (mTimeCount % 3600) / 60;
            int sec = (mTimeCount % 3600) % 60;
            currentTime = getSingleTime(hour) + ":" + getSingleTime(minus) + ":" + getSingleTime(sec);
        }
        return currentTime;
    }

    /**
     * Pads one-digit values with a leading zero; values of 10 or more are printed as they are.
     */
    private String getSingleTime(int time) {
        if (time < 10) {
            return "0" + time;
        }
        return time + "";
    }

    public void setLiveTime(String time) {
        mLiveTimeTextView.setText(time);
    }

    public void setLiveRate(String rate) {
        mLiveRateTextView.setText(rate);
    }

    public void setLiveFps(String fps) {
        mLiveFpsTextView.setText(fps);
    }

    public void setLiveStatus(String status) {
        mLiveStatusTextView.setText(status);
    }

    /**
     * Ignored while hidden, so no state is stored and no view changes until setVisible(true).
     * Success and reconnect success share the connected look, failure and reconnect failure the
     * failed look, and the connecting type only records the state.
     */
    public void setLiveConnectType(int type) {
        if (!isVisible) {
            return;
        }
        mCurrentConnectType = type;
        switch (type) {
            case LIVE_CONNECT_SUCCEED_TYPE:
                showConnectedView();
                break;
            case LIVE_RECONNECT_SUCCEED_TYPE:
                showConnectedView();
                break;
            case LIVE_CONNECT_FAILED_TYPE:
                showConnectFailedView();
                break;
            case LIVE_RECONNECT_FAILED_TYPE:
                showConnectFailedView();
                break;
            case LIVE_CONNECTING_TYPE:
                break;
            // A disconnect returns to the connecting look with its animation, so a tap on the
            // operate text then cancels.
            case LIVE_DISCONNECT_TYPE:
                isReconnecting = true;
                showConnectingView();
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // The listener must be set before the user can tap, since both branches call it without a
        // null check.
        switch (v.getId()) {
            case R.id.live_signal_imageview:
                // Settings open only once connecting has ended, whether it succeeded, failed or
                // was cancelled.
                if (!isConnecting) {
                    mOnLiveInfoListener.onSetClick();
                }
                break;
            case R.id.live_operate_textview:
                // In the connecting state the operate text acts as cancel: it reports the cancel
                // and clears the elapsed seconds.
                if (mCurrentConnectType == LIVE_CONNECTING_TYPE) {
                    isConnecting = false;
                    mTimeCount = 0;
                    mOnLiveInfoListener.onCancelClick();
                    mLiveOperateTextView.setText(mContext.getString(R.string.Label_cancel));
                } else if (mCurrentConnectType == LIVE_CONNECT_FAILED_TYPE || mCurrentConnectType == LIVE_RECONNECT_FAILED_TYPE) {
                    //非wifi模式下提示
                    int type = NetWorkUtils.getNetworkType(mContext);
                    // Network type 0 asks for confirmation in a two-button dialog first; any other
                    // type reconnects at once.
                    if (type == 0) {
                        mDialogUtils.createDialogWith2Btn(
                                mContext.getString(R.string.net_mobile_title),
                                mContext.getString(R.string.net_mobile_content),
                                mContext.getString(R.string.Label_cancel),
                                mContext.getString(R.string.Label_Sure),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_cancel: //取消
                                                mDialogUtils.cancelDailog();
                                                break;
                                            case R.id.dialog_btn_sure: //确定
                                                // Confirm reconnects the same way as the direct
                                                // branch below and then closes the dialog.
                                                mOnLiveInfoListener.onReConnectClick();
                                                showConnectingView();
                                                mDialogUtils.cancelDailog();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        mOnLiveInfoListener.onReConnectClick();
                        showConnectingView();
                    }
                }
                break;
        }
    }

    /**
     * Stops the dots and offers reconnect on the operate text, showing it again because the
     * connected view hides it.
     */
    private void showConnectFailedView() {
        mValueAnimator.cancel();
        isConnecting = false;
        mLiveOperateTextView.setText(mContext.getString(R.string.Label_Reconnect));
        mLiveStatusTextView.setText(mContext.getString(R.string.Label_Connect_Failed));
        mLiveOperateTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the operate text, so there is no cancel or reconnect while live.
     */
    private void showConnectedView() {
        isConnecting = false;
        mValueAnimator.cancel();
        mLiveStatusTextView.setText(mContext.getString(R.string.Label_Living));
        mLiveOperateTextView.setVisibility(View.GONE);
    }

    /**
     * Also forces mCurrentConnectType to connecting, so the next operate tap cancels rather than
     * reconnects, even before a new state is reported.
     */
    private void showConnectingView() {
        isConnecting = true;
        mCurrentConnectType = LIVE_CONNECTING_TYPE;
        mValueAnimator.start();
        mLiveOperateTextView.setText(mContext.getString(R.string.Label_cancel));
    }

    /**
     * The animator is built once and reused, and later calls only restart it. ofInt(0, 4) yields 0
     * to 4 each second, and value % 4 maps 4 back to 0, so the suffix cycles through blank, one,
     * two and three dots.
     */
    private void showConnecting() {
        isConnecting = true;
        final String[] scoreText = new String[]{"     ", ".    ", ". .  ", ". . ."};
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000);
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    Integer value = (Integer) animation.getAnimatedValue();
                    String s2 = mContext.getString(R.string.Label_Preparing) + scoreText[value % scoreText.length];
                    mLiveStatusTextView.setText(s2);

                }
            });
        }

        mValueAnimator.start();
    }
}
