/*
 * Builds a vertical column of round icon buttons and two dials entirely in code. Taps on the five
 * owned buttons and on the phone dial become calls on one OnLeftControlMenuClickListener. The
 * break, tip, stop and quit views are public, start hidden and get fixed resource ids, so the
 * screen finds and drives them itself; their clicks never pass through here. The phone dial turns
 * to whatever heading the caller passes to onSensorChanged, while the drone dial polls
 * GlobalVariable.planeAngle every PLANE_REFRESH_TIME ms between onResume and onPause.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.drone.ControlMode;
import com.evralix.pro2.R;

/**
 * Left-hand button column of the flight screen: smart track, take off / land, return home,
 * map/video switch and smart mode, plus the buttons the screen drives itself (break return
 * btn_BreakBack with its tip tv_break_tip, stop btn_stop, quit btn_exit). At the bottom sit a
 * compass turned by the phone heading (shown while the small window is hidden; a tap brings the
 * window back) and a plane compass showing the drone heading.
 */
public class LeftControlMenuView extends LinearLayout implements View.OnClickListener {

    public interface OnLeftControlMenuClickListener {
        void onSmartTrackClick();

        void onTakeoffClick();

        void onReturnClick();

        void onMapAndVideoSwitch();

        void onSmartClick();

        void showWindow();
    }

    /**
     * Poll period for the drone dial in ms, which means five reads a second.
     */
    private static final int PLANE_REFRESH_TIME = 200;

    /**
     * These are public so the flight screen can show, hide and listen to them itself. This class
     * sets their visibility only when creating them.
     */
    public ImageView btn_BreakBack;
    public TextView tv_break_tip;
    public ImageView btn_stop;
    public ImageView btn_exit;

    private ImageView btn_smartTrack;
    private ImageView btn_takeoff;
    private ImageView btn_return;
    private ImageView btn_switch;
    private ImageView btn_smart;
    private DialView compassView;
    private DialView planeCompassView;

    private OnLeftControlMenuClickListener onLeftControlMenuClickListener;
    /**
     * Gates the self-repost of planeUpdater: it is set true in onResume and false in onPause.
     * onPause also removes the queued run, so the loop stops at once.
     */
    private boolean isResumed;

    private final Runnable planeUpdater = new Runnable() {
        @Override
        public void run() {
            // Reads the shared heading on each run. setDirection redraws only when the angle
            // changed, so polling a steady heading causes no drawing.
            planeCompassView.setDirection(GlobalVariable.planeAngle);
            if (isResumed) {
                // Checking the flag after the update means a run that is already under way still
                // shows one last heading but queues nothing once paused.
                postDelayed(this, PLANE_REFRESH_TIME);
            }
        }
    };

    public LeftControlMenuView(Context context) {
        this(context, null);
    }

    public LeftControlMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        initViews(context);
    }

    private void initViews(Context context) {
        // Views are added in call order, which is also their top-to-bottom order. The hidden
        // break, tip, stop and quit views therefore sit between return home and smart mode.
        btn_smartTrack = addButton(context, android.R.drawable.ic_menu_view, R.string.Label_Visition_Track);
        btn_takeoff = addButton(context, android.R.drawable.arrow_up_float, R.string.flight_screen_takeoff_land);
        btn_return = addButton(context, android.R.drawable.ic_menu_revert, R.string.Dialog_ZorroRealControl_ConfirmButton_Auto_return);
        btn_BreakBack = addButton(context, android.R.drawable.ic_media_pause, R.string.flight_screen_break);
        // The fixed ids let the screen reach these views through findViewById as well as through
        // the public fields.
        btn_BreakBack.setId(R.id.but_breakBackModel);
        btn_BreakBack.setVisibility(GONE);
        tv_break_tip = new TextView(context);
        tv_break_tip.setId(R.id.tv_break_tip);
        tv_break_tip.setTextColor(Color.WHITE);
        tv_break_tip.setVisibility(GONE);
        addView(tv_break_tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        btn_stop = addButton(context, android.R.drawable.ic_delete, R.string.flight_screen_stop);
        btn_stop.setId(R.id.but_stop);
        btn_stop.setVisibility(GONE);
        btn_exit = addButton(context, android.R.drawable.ic_menu_close_clear_cancel, R.string.flight_screen_quit_smart_mode);
        btn_exit.setId(R.id.but_quitOut);
        btn_exit.setVisibility(GONE);
        btn_smart = addButton(context, android.R.drawable.ic_menu_manage, R.string.smart_functions);
        btn_switch = addButton(context, android.R.drawable.ic_menu_mapmode, R.string.flight_screen_swap_map_video);

        // Both dials are 48 dp squares, larger than the 40 dp buttons. They stay hidden until the
        // screen calls their visibility setters.
        int size = dp(48);
        compassView = new DialView(context, Color.RED);
        compassView.setVisibility(GONE);
        compassView.setContentDescription(context.getString(R.string.flight_screen_show_small_window));
        // Only the phone dial is clickable, and onClick maps its tap to showWindow. The drone dial
        // has no listener.
        compassView.setOnClickListener(this);
        addView(compassView, new LayoutParams(size, size));
        planeCompassView = new DialView(context, Color.GREEN);
        planeCompassView.setVisibility(GONE);
        planeCompassView.setContentDescription(context.getString(R.string.flight_screen_drone_heading));
        addView(planeCompassView, new LayoutParams(size, size));

        // The break, stop and quit buttons get no listener here, so onClick never sees them.
        btn_smartTrack.setOnClickListener(this);
        btn_takeoff.setOnClickListener(this);
        btn_return.setOnClickListener(this);
        btn_smart.setOnClickListener(this);
        btn_switch.setOnClickListener(this);
    }

    /**
     * Creates a 40 dp round button with a 6 dp gap above it and appends it to the column. word is
     * a string resource used only as the content description; icon is a drawable resource.
     */
    private ImageView addButton(Context context, int icon, int word) {
        ImageView button = new ImageView(context);
        button.setContentDescription(context.getString(word));
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0x80000000);
        button.setBackground(bg);
        button.setImageResource(icon);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int size = dp(40);
        LayoutParams lp = new LayoutParams(size, size);
        lp.topMargin = dp(6);
        addView(button, lp);
        return button;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnLeftControlMenuClickListener(OnLeftControlMenuClickListener listener) {
        this.onLeftControlMenuClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are dropped.
        if (onLeftControlMenuClickListener == null) {
            return;
        }
        if (v == btn_smartTrack) {
            onLeftControlMenuClickListener.onSmartTrackClick();
        } else if (v == btn_takeoff) {
            onLeftControlMenuClickListener.onTakeoffClick();
        } else if (v == btn_return) {
            onLeftControlMenuClickListener.onReturnClick();
        } else if (v == btn_switch) {
            onLeftControlMenuClickListener.onMapAndVideoSwitch();
        } else if (v == btn_smart) {
            onLeftControlMenuClickListener.onSmartClick();
        } else if (v == compassView) {
            onLeftControlMenuClickListener.showWindow();
        }
    }

    /** Smart mode has its own compass on the screen, so the plane compass is hidden there. */
    public void setControlMode(ControlMode controlMode) {
        // Leaving smart mode does not bring the plane dial back. The caller must call
        // setPlaneCompassVisibility(true) itself.
        boolean smart = controlMode == ControlMode.SMART_MODE;
        btn_smart.setSelected(smart);
        if (smart) {
            setPlaneCompassVisibility(false);
        }
    }

    /** Flying shows the landing arrow, on the ground the take-off arrow. */
    public void setFlyStatus(boolean isFlying) {
        // The same button serves both actions; only its icon and selected state change, and
        // onClick always calls onTakeoffClick.
        btn_takeoff.setImageResource(isFlying ? android.R.drawable.arrow_down_float : android.R.drawable.arrow_up_float);
        btn_takeoff.setSelected(isFlying);
    }

    public void setSmartTrackEnable(boolean enable) {
        btn_smartTrack.setEnabled(enable);
        // setEnabled(false) stops clicks from reaching onClick, and the lower opacity shows that
        // state.
        btn_smartTrack.setAlpha(enable ? 1f : 0.4f);
    }

    public void setCompassVisibility(boolean visible) {
        compassView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPlaneCompassVisibility(boolean visible) {
        planeCompassView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Heading for the compass needle, in degrees. */
    public void onSensorChanged(float angle) {
        // Angles are passed through unchanged, so 370 turns the needle the same as 10. The dial
        // keeps its angle even while hidden.
        compassView.setDirection(angle);
    }

    public void onResume() {
        isResumed = true;
        // Removing before posting keeps a single polling loop even if onResume runs twice without
        // an onPause between.
        removeCallbacks(planeUpdater);
        // post runs the first update on the next turn of the main loop, and after that the
        // runnable requeues itself.
        post(planeUpdater);
    }

    public void onPause() {
        isResumed = false;
        removeCallbacks(planeUpdater);
    }

    /** Round dial with a needle pointing at the given direction (0 is up, clockwise). */
    private static class DialView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path needle = new Path();
        private final int needleColor;
        private float direction;

        DialView(Context context, int needleColor) {
            super(context);
            this.needleColor = needleColor;
        }

        void setDirection(float direction) {
            // Only an exactly equal angle skips the redraw; any change, however small, calls
            // invalidate.
            if (this.direction != direction) {
                this.direction = direction;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The dial fits the smaller side. A view that is not laid out yet has zero size and
            // draws nothing.
            float r = Math.min(getWidth(), getHeight()) / 2f;
            if (r <= 0) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x80000000);
            canvas.drawCircle(cx, cy, r, paint);
            canvas.save();
            // Rotating the canvas about the centre turns the whole needle, so the needle is built
            // pointing straight up. save and restore keep the rotation from reaching later
            // drawing.
            canvas.rotate(direction, cx, cy);
            needle.reset();
            // The needle is a triangle: its tip is 0.8 r above the centre and its base is 0.5 r
            // wide at 0.4 r below. For r = 24 px the tip is 19.2 px up, and the base corners are 6
            // px to each side and 9.6 px down.
            needle.moveTo(cx, cy - r * 0.8f);
            needle.lineTo(cx - r * 0.25f, cy + r * 0.4f);
            needle.lineTo(cx + r * 0.25f, cy + r * 0.4f);
            needle.close();
            paint.setColor(needleColor);
            canvas.drawPath(needle, paint);
            canvas.restore();
        }
    }
}
