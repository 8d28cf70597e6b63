/*
 * Turns presses on two zoom buttons into zoom-up, zoom-down and zoom-stop calls on one listener. A
 * press sends one step at once from onTouch and swaps in the pressed background. A Timer started
 * at construction ticks every 500 ms on its own thread; once the same press has lasted over 1.5 s,
 * each tick posts the stored zoom type through mHandler, so repeat steps reach the listener on the
 * handler's thread. Release or cancel ends the press and sends onZoomStop, and onDestroy cancels
 * the timer and drops the listener.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.pro2.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 相机变焦控件
 */

public class CameraZoomView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * ZOOM Up
     */
    public static final int ZOOM_UP = 1;
    /**
     * ZOOM Down
     */
    public static final int ZOOM_DOWN = 2;

    /**
     * Action time (unit milliseconds)
     */
    private static final int ZOOM_PERIOD = 500;

    /**
     * Whether a zoom button is currently held down
     */
    private boolean isActionDown = false;

    /**
     * Zoom background layout
     */
    private RelativeLayout mCameraZoomLayout;

    /**
     * Zoom Up button
     */
    private RelativeLayout mCameraZoomUpLayout;

    private RelativeLayout mCameraZoomDownLayout;

    private ImageView mCameraZoomUpImageView;

    private ImageView mCameraZoomDownImageView;

    private TextView mCameraZoomUpTextView;

    private TextView mCameraZoomDownTextView;

    private Context mContext;

    /**
     * Created in startAction and running from construction until onDestroy; it ticks whether or
     * not a button is held.
     */
    private Timer mActionTimer;

    private TimerTask mActionTimerTask;

    /**
     * Time the current touch started
     */
    private long mStartTouchTime;

    /**
     * Built in initHandler on the thread that runs the constructor, so timer messages are
     * delivered there rather than on the Timer thread.
     */
    private Handler mHandler;

    /**
     * Holds ZOOM_UP or ZOOM_DOWN for the current press; the timer copies it into msg.what, so
     * repeats go in the direction of the button pressed.
     */
    private int mZoomType;

    private int mCurrentZoom = -1;

    private OnCameraZoomViewListener mOnCameraZoomViewListener;

    public CameraZoomView(Context context) {
        this(context,null);
    }

    public CameraZoomView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CameraZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Set the zoom change call listener
     * @param onCameraZoomViewListener callback interface
     */
    public void setOnCameraZoomViewListener(OnCameraZoomViewListener onCameraZoomViewListener) {
        mOnCameraZoomViewListener = onCameraZoomViewListener;
    }

    public void initView() {
        View.inflate(mContext, R.layout.view_camera_zoom,this);
        mCameraZoomLayout = (RelativeLayout) findViewById(R.id.rl_camera_zoom);
        mCameraZoomUpLayout = (RelativeLayout) findViewById(R.id.rl_camera_zoom_up);
        mCameraZoomDownLayout = (RelativeLayout) findViewById(R.id.rl_camera_zoom_down);
        mCameraZoomDownTextView = (TextView) findViewById(R.id.tv_camera_zoom_down);
        mCameraZoomUpTextView = (TextView) findViewById(R.id.tv_camera_zoom_up);
        mCameraZoomUpImageView = (ImageView) findViewById(R.id.iv_camera_zoom_up);
        mCameraZoomDownImageView = (ImageView) findViewById(R.id.iv_camera_zoom_down);
        // The handler is created before startAction, so it exists before the timer can post to it.
        initListener();
        initHandler();
        startAction();
    }

    /**
     * Switches both buttons to text labels: the labels get the given strings and are shown, and
     * the icons are hidden.
     */
    public void showZoomText(String upText, String downText){
        mCameraZoomUpTextView.setText(upText);
        mCameraZoomDownTextView.setText(downText);
        mCameraZoomUpTextView.setVisibility(VISIBLE);
        mCameraZoomDownTextView.setVisibility(VISIBLE);
        mCameraZoomUpImageView.setVisibility(GONE);
        mCameraZoomDownImageView.setVisibility(GONE);
    }

    /**
     * Shows both button layouts and hides the labels; the icon views keep whatever visibility they
     * last had.
     */
    public void showZoomImage(){
        mCameraZoomDownLayout.setVisibility(VISIBLE);
        mCameraZoomUpLayout.setVisibility(VISIBLE);
        mCameraZoomUpTextView.setVisibility(GONE);
        mCameraZoomDownTextView.setVisibility(GONE);
    }

    private void initHandler() {
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ZOOM_UP:
                        // Runs for each repeat step the timer posts; the first step of a press is
                        // sent directly from onTouch instead.
                        mOnCameraZoomViewListener.onZoomUp();
                        break;
                    case ZOOM_DOWN:
                        mOnCameraZoomViewListener.onZoomDown();
                        break;
                }
            }
        };
    }

    private void initListener() {
        // Both buttons share this view as touch listener and are told apart by id in onTouch.
        mCameraZoomUpLayout.setOnTouchListener(this);
        mCameraZoomDownLayout.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN starts a press; ACTION_UP and ACTION_CANCEL both end it and clear
        // isActionDown.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start of this press; the timer compares it with the 1500 ms hold threshold and
                // ACTION_UP compares it with the 300 ms tap threshold.
                mStartTouchTime = System.currentTimeMillis();
                if (v.getId() == R.id.rl_camera_zoom_up) {
                    mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_pressed_up);
                    mOnCameraZoomViewListener.onZoomUp();
                    mZoomType = ZOOM_UP;
                } else if (v.getId() == R.id.rl_camera_zoom_down) {
                    mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_pressed_down);
                    mOnCameraZoomViewListener.onZoomDown();
                    mZoomType = ZOOM_DOWN;
                }
                isActionDown = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isActionDown = false;
                mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_normal);
                // A press shorter than 300 ms counts as a tap: a 120 ms tap sends onZoomUp at
                // ACTION_DOWN and onZoomStop 200 ms after release, while longer presses send
                // onZoomStop at once.
                if (System.currentTimeMillis() - mStartTouchTime < 300) {
                    Log.e("CameraZoomView","onZoomStop");
                    // This Handler is bound to the looper of the thread delivering touch events,
                    // so the delayed onZoomStop runs on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOnCameraZoomViewListener.onZoomStop();
                        }
                    },200);
                } else {
                    mOnCameraZoomViewListener.onZoomStop();
                }
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP or ACTION_CANCEL
        // coming to this listener.
        return true;
    }

    private void startAction() {
        mActionTimer = new Timer();
        mActionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks fall on a fixed 500 ms grid counted from construction, not from the press,
                // so the first repeat comes at the first tick after 1.5 s of holding (between 1.5
                // and 2 s), then every 500 ms until release.
                if (isActionDown && System.currentTimeMillis() - mStartTouchTime > 1500) {
                    //按住超过1.5s后持续变焦
                    Message msg = new Message();
                    msg.what = mZoomType;
                    mHandler.sendMessage(msg);
                }
            }
        },ZOOM_PERIOD,ZOOM_PERIOD);
    }

    /**
     * After this call the timer posts no more repeats and the listener field is null.
     */
    public void onDestroy() {
        mOnCameraZoomViewListener = null;
        if (mActionTimer != null) {
            mActionTimer.cancel();
            mActionTimer = null;
        }
    }

    public interface OnCameraZoomViewListener{
        void onZoomUp();

        void onZoomDown();

        void onZoomStop();
    }
}
