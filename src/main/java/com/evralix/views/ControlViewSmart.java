/*
 * Four-direction touch pad that draws a drone bitmap in the centre with up, down, left and right
 * arrow bitmaps around it. The pressed arrow is drawn with its press bitmap, and presses and
 * releases are reported to OnSmartControlListener. Touch handling maps the first touch point to a
 * direction by its distance and angle from the view centre. It relies on centre coordinates and a
 * press ring that onDraw computes on the first draw. Bitmap positions are computed once and
 * cached, with zero meaning "not yet computed".
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evralix._enum.PressLocation;
import com.evralix.pro2.R;
import com.evralix.util.logs.RonLog;

import java.util.Locale;

public class ControlViewSmart extends View {

    /**
     * Direction currently drawn as pressed. It is NONE when nothing is held.
     */
    private PressLocation currentLocation;
    private Paint paint;

    private Bitmap bitmapLeft, bitmapLeft_press;
    private Bitmap bitmapTop, bitmapTop_press;
    private Bitmap bitmapRight, bitmapRight_press;
    private Bitmap bitmapBottom, bitmapBottom_press;
    private Bitmap bitmapDrone;
    /**
     * 控制点在控件的左上角坐标
     */
    private int leftBMLeft, leftBMTop, topBMLeft, topBMTop, rightBMLeft, rightBMTop, bottomBMLeft, bottomBMTop, centerBMLeft = 0, centerBMTop = 0;
    /**
     * 无人机距离四个图片的距离(即无人机图片大小)
     */
    private int widthCenterBitmap;
    /**
     * 控件中心点坐标
     */
    private int centerX, centerY;

    /**
     * 触发点击事件的区域
     */
    private int pressRadiusMax, pressRadiusMin;
    /**
     * 左上右下
     */
    private String[] leftTxts, rightTxts, showTxts;
    private float fontSize, txtWidth, txtHeight;
    private float txtCompensate;
    private boolean showCenter = true, isZh, isRight;


    public ControlViewSmart(Context context) {
        super(context);
        init();
    }

    public ControlViewSmart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setShowArgs(boolean showCenter, String... args) {
        this.showCenter = showCenter;
    }

    /**
     * True selects one arrow bitmap set and hides the centre drone. False selects the other set
     * but leaves showCenter as it was. Positions cached by onDraw are not recomputed, so arrows of
     * a different size keep the old placement.
     */
    public void setIsRight(boolean isRight) {
        this.isRight = isRight;
        if (isRight) {
            showCenter = false;
            bitmapLeft = BitmapFactory.decodeResource(getResources(), R.drawable.smart_left_nomal);
            bitmapLeft_press = BitmapFactory.decodeResource(getResources(), R.drawable.smart_left_press);
            bitmapTop = BitmapFactory.decodeResource(getResources(), R.drawable.smart_forward_nomal);
            bitmapTop_press = BitmapFactory.decodeResource(getResources(), R.drawable.smart_forward_press);
            bitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.smart_right_nomal);
            bitmapRight_press = BitmapFactory.decodeResource(getResources(), R.drawable.smart_right_press);
            bitmapBottom = BitmapFactory.decodeResource(getResources(), R.drawable.smart_back_nomal);
            bitmapBottom_press = BitmapFactory.decodeResource(getResources(), R.drawable.smart_back_press);
        } else {
            bitmapLeft = BitmapFactory.decodeResource(getResources(), R.drawable.smart_left_nomal_control_easy);
            bitmapLeft_press = BitmapFactory.decodeResource(getResources(), R.drawable.smart_left_click_control_easy);
            bitmapTop = BitmapFactory.decodeResource(getResources(), R.drawable.smart_on_nomal_control_easy);
            bitmapTop_press = BitmapFactory.decodeResource(getResources(), R.drawable.smart_on_click_control_easy);
            bitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.smart_right_nomal_control_easy);
            bitmapRight_press = BitmapFactory.decodeResource(getResources(), R.drawable.smart_right_click_control_easy);
            bitmapBottom = BitmapFactory.decodeResource(getResources(), R.drawable.smart_down_nomal_control_easy);
            bitmapBottom_press = BitmapFactory.decodeResource(getResources(), R.drawable.smart_down_click_control_easy);
        }
    }

    private OnSmartControlListener onSmartControlListener;

    public void setOnSmartControlListener(OnSmartControlListener onSmartControlListener) {
        this.onSmartControlListener = onSmartControlListener;
    }

    public void init() {
        RonLog.LogE("init");
        currentLocation = PressLocation.NONE;
        paint = new Paint();
        bitmapDrone = BitmapFactory.decodeResource(getResources(), R.drawable.plane_top_control_easy);

        setIsRight(false);
        // Integer arithmetic: a 100 px drone gives 120. Each arrow then sits 10 px outside the
        // drone's edge on its side.
        widthCenterBitmap = bitmapDrone.getWidth() * 12 / 10;
        fontSize = getResources().getDimensionPixelSize(R.dimen.fontSize_13_Ron);
        paint.setTextSize(fontSize);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        // Only the language code is tested, so any locale whose language ends in "zh" sets isZh.
        if (language.endsWith("zh"))
            isZh = true;
        else
            isZh = false;
    }

    private void measureTxt(String s) {
        txtWidth = paint.measureText(s);
        // Ascent is negative, so this difference is the full line height. The descent is kept
        // separately to shift a baseline so that text fits within a box.
        txtHeight = paint.descent() - paint.ascent();
        txtCompensate = paint.descent();
        RonLog.LogE("paint.descent():" + paint.descent() + ",ascent:" + paint.ascent());
        RonLog.LogE("Width111:" + txtWidth + "," + txtHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event picks a direction. Moves are ignored, so the direction stays fixed
        // until the finger lifts or the gesture is cancelled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                PressLocation p = disposeLocation(event.getX(), event.getY());
                if (currentLocation != p) {
                    currentLocation = p;
                    invalidate();
                }
                // The listener is told on every down, including when the touch falls outside the
                // ring and p is NONE.
                if (onSmartControlListener != null)
                    onSmartControlListener.onPress(p);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentLocation = PressLocation.NONE;
                invalidate();
                if (onSmartControlListener != null) {
                    onSmartControlListener.onPressUp();
                }
                break;
            default:
                break;
        }
        // Returning true for every event claims the gesture, so the matching UP or CANCEL is
        // delivered here and onPressUp always follows a press.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int h = getHeight();
        int w = getWidth();
        // Example: for a 400x300 view with a 100x80 drone, the drone is drawn at (150, 110) and
        // the centre is (200, 150). Zero marks "not computed", so a layout whose real result is
        // zero is recomputed on every draw.
        if (centerBMLeft == 0) {
            centerBMTop = h / 2 - bitmapDrone.getHeight() / 2;
            centerBMLeft = w / 2 - bitmapDrone.getWidth() / 2;
            centerX = w / 2;
            centerY = h / 2;
        }
        if (showCenter)
            canvas.drawBitmap(bitmapDrone, centerBMLeft, centerBMTop, paint);

        if (leftBMLeft == 0) {
            leftBMLeft = w / 2 - widthCenterBitmap / 2 - bitmapLeft.getWidth();
            leftBMTop = h / 2 - bitmapLeft.getHeight() / 2;
            // With a 100 px drone and 60 px arrows, touches count only between 70 and 110 px from
            // the centre. The left arrow then sits at x = 200 - 60 - 60 = 80.
            pressRadiusMax = bitmapDrone.getWidth() / 2 + bitmapLeft.getWidth();
            pressRadiusMin = (int) (bitmapDrone.getWidth() * 1.4F / 2);
        }
        if (currentLocation == PressLocation.LEFT) {
            canvas.drawBitmap(bitmapLeft_press, leftBMLeft, leftBMTop, paint);
        } else {
            canvas.drawBitmap(bitmapLeft, leftBMLeft, leftBMTop, paint);
        }
        drawTxt(canvas, leftBMLeft, leftBMTop, PressLocation.LEFT);

        if (topBMLeft == 0) {
            topBMLeft = w / 2 - bitmapTop.getWidth() / 2;
            topBMTop = h / 2 - widthCenterBitmap / 2 - bitmapTop.getHeight();
        }
        if (currentLocation == PressLocation.TOP) {
            canvas.drawBitmap(bitmapTop_press, topBMLeft, topBMTop, paint);
        } else {
            canvas.drawBitmap(bitmapTop, topBMLeft, topBMTop, paint);
        }
        drawTxt(canvas, topBMLeft, topBMTop, PressLocation.TOP);

        // The right arrow uses its top coordinate as the "not computed" marker, unlike the other
        // arrows, which use their left coordinate.
        if (rightBMTop == 0) {
            rightBMLeft = w / 2 + widthCenterBitmap / 2;
            rightBMTop = h / 2 - bitmapRight.getHeight() / 2;
        }
        if (currentLocation == PressLocation.RIGHT) {
            canvas.drawBitmap(bitmapRight_press, rightBMLeft, rightBMTop, paint);
        } else {
            canvas.drawBitmap(bitmapRight, rightBMLeft, rightBMTop, paint);
        }
        drawTxt(canvas, rightBMLeft, rightBMTop, PressLocation.RIGHT);

        if (bottomBMLeft == 0) {
            bottomBMLeft = w / 2 - bitmapBottom.getWidth() / 2;
            bottomBMTop = h / 2 + widthCenterBitmap / 2;
        }
        if (currentLocation == PressLocation.BOTTOM) {
            canvas.drawBitmap(bitmapBottom_press, bottomBMLeft, bottomBMTop, paint);
        } else {
            canvas.drawBitmap(bitmapBottom, bottomBMLeft, bottomBMTop, paint);
        }
        drawTxt(canvas, bottomBMLeft, bottomBMTop, PressLocation.BOTTOM);

    }

    /**
     * 判断点击的区域
     *
     * @param x
     * @param y
     */
    private PressLocation disposeLocation(float x, float y) {
        //获取2点距离
        int radius = (int) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
        if (radius < pressRadiusMin || radius > pressRadiusMax) return PressLocation.NONE;

        // Screen y grows downward, so centerY - y makes up a positive angle. A touch 90 px
        // straight above the centre gives atan2(90, 0) = 90 degrees, which is TOP.
        double s = Math.atan2((centerY - y), (x - centerX)) * 180 / Math.PI;//doubles s:0-180,-179---0
        RonLog.LogE("s:" + s);
        if (s < 0) {
            s += 360;//1-359
        }
        // Each direction covers a 90 degree sector. A touch exactly on 45, 135, 225 or 315 degrees
        // matches no branch and returns NONE.
        if (s < 45 || s > 315) {
            return PressLocation.RIGHT;
        } else if (s > 45 && s < 135) {
            return PressLocation.TOP;
        } else if (s > 135 && s < 225) {
            return PressLocation.LEFT;
        } else if (s > 225 && s < 315) {
            return PressLocation.BOTTOM;
        }
        return PressLocation.NONE;
    }

    private void drawTxt(Canvas canvas, int left, int top, PressLocation l) {
    }

    /**
     * 监听四个点的点击事件
     */
    public interface OnSmartControlListener {
        void onPress(PressLocation location);

        void onPressUp();
    }

}
