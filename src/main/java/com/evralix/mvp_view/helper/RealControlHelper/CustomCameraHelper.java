/*
 * Drives an infrared gimbal camera from on-screen controls. Zoom-up and zoom-down touches and the
 * auto-focus button send focal-distance commands over the drone link. The pick-point and area
 * buttons let the user tap a point or drag a rectangle on the SelectTargetView, which is then
 * scaled and sent as the temperature-measure target. The constructor registers with EventBus and
 * with the activity lifecycle callbacks, and both are removed when the owning activity is
 * destroyed. EventBus events switch which measure button shows and hide the function panel in
 * visible-light mode.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.beans.IrImageModeChangeEvent;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FocusMotion;
import com.evralix.drone.GimbalType;
import com.evralix.event.IrMeasureAreaChangeEvent;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;
import com.evralix.views.SelectTargetView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class CustomCameraHelper implements View.OnClickListener, View.OnTouchListener {

    /**
     * Mode byte that manualFocus sends for ADD_FOCUS. The other motions use the literals 2
     * (SUB_FOCUS) and 0 (stop), and autoFocus uses 3.
     */
    private static final int ZOOM = 1;

    /**
     * Used to look up views and add the marker, and also matched in onActivityDestroyed to find
     * this helper's own activity.
     */
    private Activity mContext;


    private RelativeLayout mCameraZoomLayout;
    private LinearLayout mCameraFunctionLayout;
    private RelativeLayout mCameraZoomUpLayout;
    private RelativeLayout mCameraZoomDownLayout;

    private ImageView mAutoFocusImage;
    private ImageView mPickPointImage;
    private ImageView mAreaTempImage;
    private TextView mPoint;
    /**
     * Marker shown where the user taps for a point measure. It is re-added at the tap position
     * each time and played with mPointAnimation.
     */
    private ScaleAnimation mPointAnimation;


    private SelectTargetView mSelectView;

    private DialogUtils dialogUtils;
    private GimbalType mGimbalType;

    /**
     * Only onActivityDestroyed acts. It compares against mContext so that destroying some other
     * activity leaves this helper registered.
     */
    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == mContext) {
                EventBus.getDefault().unregister(CustomCameraHelper.this);
                // Unregisters this same callback object, so nothing is kept alive after the
                // activity is gone.
                mContext.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };


    /**
     * Registers with EventBus and the lifecycle before init runs. The activity must hold the
     * auto-focus, pick-point and area views, and hybridControl must hold the zoom and function
     * layouts; otherwise the casts in init get null and the listener calls throw.
     */
    public CustomCameraHelper(Activity context, View hybridControl, SelectTargetView selectTargetView) {
        mContext = context;
        mSelectView = selectTargetView;
        EventBus.getDefault().register(this);
        mContext.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        init(hybridControl);
    }

    private void init(View hybridControl) {
        dialogUtils = new DialogUtils(mContext);

        mGimbalType = GlobalVariable.gimbalType;
        // For ByrdT_10X_Zoom the whole zoom panel is hidden. manualFocus and autoFocus also send
        // nothing for this type.
        if (mGimbalType == GimbalType.ByrdT_10X_Zoom) {
            hybridControl.setVisibility(View.GONE);
        }
        mAutoFocusImage = (ImageView) mContext.findViewById(R.id.iv_auto_focus);
        mPickPointImage = (ImageView) mContext.findViewById(R.id.iv_camera_pick_point);
        mAreaTempImage = (ImageView) mContext.findViewById(R.id.iv_camera_area_temp_measure);
        mCameraZoomLayout=(RelativeLayout) hybridControl.findViewById(R.id.rl_camera_zoom);
        mCameraZoomUpLayout=(RelativeLayout) hybridControl.findViewById(R.id.rl_camera_zoom_up);
        mCameraZoomDownLayout=(RelativeLayout) hybridControl.findViewById(R.id.rl_camera_zoom_down);
        mCameraFunctionLayout =(LinearLayout) hybridControl.findViewById(R.id.ll_camera_function);

        mAutoFocusImage.setOnClickListener(this);

        mAreaTempImage.setOnClickListener(this);
        mPickPointImage.setOnClickListener(this);
        mAreaTempImage.setOnClickListener(this);


        mCameraZoomUpLayout.setOnTouchListener(this);
        mCameraZoomDownLayout.setOnTouchListener(this);
        // Sets the initial button visibility from the global flag, before any
        // IrMeasureAreaChangeEvent has arrived.
        changeIrMeasureType(GlobalVariable.IR_isFullMeasure);
        initPoint();
    }

    @Override
    public void onClick(View view) {
        // Point measuring takes two clicks. The pick-point button makes the SelectTargetView
        // report clicks here, and the next tap on it arrives with id view_selectTargetView.
        // irSetTempPoint then removes that listener, so each button press allows one tap.
        switch (view.getId()) {
            case R.id.iv_auto_focus:
                autoFocus();
                break;
            //红外点测温
            case R.id.iv_camera_pick_point:
                dialogUtils.Toast(R.string.IrDA_Camera_temp_point_tips);
                mSelectView.setOnClickListener(this);
                break;
            //红外区域测温
            case R.id.iv_camera_area_temp_measure:
                dialogUtils.Toast(R.string.IrDA_Camera_temp_area_tips);
                // Touch is enabled only until one rectangle is chosen; mSelectCB turns it off
                // again.
                mSelectView.setOnSelectCallBack(mSelectCB);
                mSelectView.setTouchAble(true);
                break;
            //红外自定义选点测温
            case R.id.view_selectTargetView:
                int[] surPoint = mSelectView.getLastDownXY();
                irSetTempPoint(surPoint[0], surPoint[1]);
                break;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN keeps this view as the touch target, so it receives the
        // later UP or CANCEL that stops the zoom. Without that, a press would zoom and never send
        // the stop command.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.rl_camera_zoom_up) {
                    mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_pressed_up);
                    manualFocus(FocusMotion.ADD_FOCUS);
                } else if (v.getId() == R.id.rl_camera_zoom_down) {
                    mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_pressed_down);
                    manualFocus(FocusMotion.SUB_FOCUS);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_normal);
                manualFocus(FocusMotion.STOP_FOCUS);
                break;
        }
        return false;
    }

    /**
     * Maps the motion to a mode byte: ADD_FOCUS to 1, SUB_FOCUS to 2 and anything else
     * (STOP_FOCUS) to 0.
     */
    private void manualFocus(FocusMotion motion) {
        switch (mGimbalType) {
            case ByrdT_10X_Zoom:
                break;
            default:
                if (motion == FocusMotion.ADD_FOCUS) {
                    irZoom(ZOOM);
                } else if (motion == FocusMotion.SUB_FOCUS) {
                    irZoom(2);
                } else {
                    irZoom(0);
                }
                break;
        }

    }

    private void autoFocus() {
        switch (mGimbalType) {
            case ByrdT_10X_Zoom:
                break;
            default:
                irZoom(3);
                break;
        }

    }

    /**
     * Sends the mode as the last byte of setFocalDistance, with no callback and 0 as the middle
     * byte.
     */
    private void irZoom(int mode) {
        GduApplication.getSingleApp().gduCommunication.setFocalDistance(
                null, (byte) 0, (byte) mode
        );
    }


    /**
     * Builds the marker once and adds it hidden. The scale animation shrinks it from 3x to 1x
     * about its centre in 300 ms, and the marker is hidden again at the end.
     */
    void initPoint() {
        mPoint = new TextView(mContext);
        mPoint.setText("\u22b9");
        mPoint.setTextColor(Color.parseColor("#fa8000"));
        mContext.addContentView(mPoint,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mPoint.setVisibility(View.INVISIBLE);
        mPointAnimation = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mPointAnimation.setDuration(300);
        mPointAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mPointAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPoint.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Moves the marker to the tap by setting margins that centre it on (surX, surY). It is
     * detached before addContentView because a view can have only one parent. The coordinates are
     * then scaled: x by 800/screenHeight and y by 600/screenWidth, then cast to short. Example:
     * with screenHeight 1080, screenWidth 1920 and a tap at (960, 540), the device gets (711,
     * 168).
     */
    private void irSetTempPoint(int surX, int surY) {
        float scaleHegiht = 800F / GlobalVariable.screenHeight;
        float scaleWidth = 600F / GlobalVariable.screenWidth;
        mPoint.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(surX - (mPoint.getWidth() / 2), surY - (mPoint.getHeight() / 2), 0, 0);
        if (mPoint.getParent() != null) {
            ((ViewGroup) mPoint.getParent()).removeView(mPoint);
        }
        mContext.addContentView(mPoint, lp);
        mPoint.startAnimation(mPointAnimation);
        GduApplication.getSingleApp().gduCommunication.setPointPosition(null, (short) (surX * scaleHegiht), (short) (surY * scaleWidth));

        // Ends the one-tap mode started by the pick-point button.
        mSelectView.setOnClickListener(null);
    }

    /**
     * Receives the dragged rectangle, sends it, then turns selection off so that each area-button
     * press yields one rectangle.
     */
    private SelectTargetView.OnSelectCallBack mSelectCB = new SelectTargetView.OnSelectCallBack() {
        @Override
        public void onSelect(Point start, Point end) {
            irSetTempArea(start, end);
            mSelectView.setTouchAble(false);
        }
    };

    /**
     * Sends the rectangle as its centre and size, using the same factors as irSetTempPoint. The
     * half-span is integer-divided before scaling. Example: start (100, 200) to end (300, 400)
     * with screenHeight 1600 and screenWidth 1200 (both factors 0.5) gives x=100, y=150,
     * width=100, height=100. The arguments go in the order width, height, x, y.
     */
    private void irSetTempArea(Point start, Point end) {
        float scaleHegiht = 800F / GlobalVariable.screenHeight;
        float scaleWidth = 600F / GlobalVariable.screenWidth;
        int x = (int) (((start.x + (end.x - start.x) / 2) * scaleHegiht));
        int y = (int) (((start.y + (end.y - start.y) / 2) * scaleWidth));
        int width = (int) (Math.abs((end.x * scaleHegiht) - (start.x * scaleHegiht)));
        int height = (int) (Math.abs((end.y * scaleWidth) - (start.y * scaleWidth)));
        GduApplication.getSingleApp().gduCommunication.setRectangle(new SocketCallBack() {
            @Override
            public void callBack(byte control_state, GduFrame currGduFrame) {
                // Clears the drawn rectangle on the UI thread whatever control_state is, because
                // view changes must run there.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSelectView.clearDraw();
                    }
                });
            }
        }, (short) width, (short) height, (short) x, (short) y);
    }

    /**
     * Delivered on the main thread because changeIrMeasureType changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void measureAreaChange(IrMeasureAreaChangeEvent event) {
        changeIrMeasureType(event.isFullArea());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void imageModeChange(IrImageModeChangeEvent event) {
        // Reads the global flag rather than the event, and hides the function panel while the
        // visible-light image is active.
        if (GlobalVariable.isIrVisibleLight) {
            mCameraFunctionLayout.setVisibility(View.GONE);
        } else {
            mCameraFunctionLayout.setVisibility(View.VISIBLE);
        }
    }


    private void changeIrMeasureType(boolean isFullArea) {
        // Keeps exactly one of the two measure buttons visible: pick-point for full-area
        // measuring, area-select otherwise.
        if (isFullArea) {
            mPickPointImage.setVisibility(View.VISIBLE);
            mAreaTempImage.setVisibility(View.GONE);
        } else {
            mPickPointImage.setVisibility(View.GONE);
            mAreaTempImage.setVisibility(View.VISIBLE);
        }
    }
}
