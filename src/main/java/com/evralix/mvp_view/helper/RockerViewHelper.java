/*
 * A two-axis touch joystick view: it draws a round background, a movable knob and four arrow
 * icons, and turns knob deflection into two channel values sent to an O2ControlHelper. Geometry is
 * set up lazily by init(), which onDraw calls until the view is at least 200 px wide; until then
 * touches are ignored and nothing is drawn. On press or move, onTouchEvent places the knob
 * (clamped to the background circle by getRad and getXY), swaps in pressed and highlighted bitmaps
 * and maps the offset to values around 1500. Release recenters everything and sends 1500 on both
 * of its channels. While attached, a background thread requests a redraw every 100 ms, so onDraw
 * picks up the state that onTouchEvent changed.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evralix.mvp_view.helper.RealControlHelper.O2ControlHelper;
import com.evralix.pro2.R;

/**
 * 摇杆View
 *
 */
public class RockerViewHelper extends View {

    /**
     * Stays null until init() succeeds; onTouchEvent treats null as "not laid out yet". It is also
     * where the knob returns on release.
     */
    private PointF mCenterPoint;//摇杆背景圆心

    private float mRockerBg_X;//摇杆背景X坐标
    private float mRockerBg_Y;//摇杆背景Y坐标
    private float mRockerBg_R;//摇杆背景半径

    /**
     * Current knob centre, written by onTouchEvent and getXY; it drives drawing, arrow
     * highlighting and the channel values.
     */
    private float mRockerBtn_X;//摇杆X坐标
    private float mRockerBtn_Y;//摇杆Y坐标
    private float mRockerBtn_R;//摇杆摇杆半径


    /**
     * Centre the arrows are placed around, and the half-side of each arrow's square; set once by
     * init() to the view centre and the knob radius.
     */
    private float derection_x;
    private float derection_y;
    private float direction_r;

    /**
     * Makes init() set the arrow geometry only on its first successful run.
     */
    private boolean isFirst = true;


    private Bitmap mBmpRockerBg;//摇杆背景Bitmap
    private Bitmap mBmpRockerBg_press;//摇杆背景Bitmap

    private Bitmap mBmpRockerBtn;//摇杆Bitmap
    private Bitmap mBmpRockerBtn_press;//摇杆Bitmap


    private Bitmap up;
    private Bitmap down;
    private Bitmap left;
    private Bitmap right;
    private Bitmap up_amplification;
    private Bitmap down_amplification;
    private Bitmap left_amplification;
    private Bitmap right_amplification;
    private Bitmap panel_up_up;
    private Bitmap panel_down_down;
    private Bitmap panel_left_left;
    private Bitmap panel_right_right;

    /**
     * Bitmaps actually drawn for the background and knob; they point at either the normal or the
     * pressed images.
     */
    private Bitmap press_mBmpRockerBg;
    private Bitmap press_mBmpRockerBtn;


    /**
     * Arrow bitmaps drawn when isLeftPanel is false; each points at its normal or its amplified
     * image.
     */
    private Bitmap direction_up;
    private Bitmap direction_down;
    private Bitmap dirextion_left;
    private Bitmap direction_right;

    /**
     * Arrow bitmaps drawn when isLeftPanel is true.
     */
    private Bitmap direction_up_up;
    private Bitmap direction_down_down;
    private Bitmap direction_left_left;
    private Bitmap direction_right_right;

    /**
     * Picks the arrow set, which axis feeds which value, the dead-band width and which channel
     * pair is sent.
     */
    private boolean isLeftPanel;

    /**
     * Width seen by the last init() call; it starts at 0 and stays below 200 until the view is
     * wide enough, which gates drawing.
     */
    private int width;
    private int width_up;
    private int width_amplification;
    private int indexCount;

    private O2ControlHelper o2ControlHelper;

    /**
     * The task is created only by the two-argument constructor. The thread exists only between
     * attach and detach.
     */
    private Runnable mRefreshTask;
    private Thread mRefreshThread;

    /**
     * Invoked only on release or cancel, with (0, 0).
     */
    RockerChangeListener mRockerChangeListener = null;

    public interface RockerChangeListener {
        public void report(float x, float y);
    }

    public RockerViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the first attribute of the rockerView styleable; if it is absent the view is
        // a right-style panel.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.rockerView);
        isLeftPanel = typedArray.getBoolean(0, false);
        mBmpRockerBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_bg);
        mBmpRockerBg_press = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_bg_amplification);
        mBmpRockerBtn = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_ball);
        mBmpRockerBtn_press = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_ball_amplification);


        up = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_up);//direction_up
        down = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_down);//direction_down
        left = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_left);//dirextion_left
        right = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_right);//direction_right
        up_amplification = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_up_amplification);//direction_up
        down_amplification = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_down_amplification);//direction_down
        left_amplification = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_left_amplification);//dirextion_left
        right_amplification = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_right_amplification);//direction_right

        panel_up_up = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_up_up);
        panel_down_down = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_down_down);
        panel_left_left = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_left_left);
        panel_right_right = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel_right_right);

        // Start in the unpressed look.
        press_mBmpRockerBg = mBmpRockerBg;
        press_mBmpRockerBtn = mBmpRockerBtn;

        // Arrows start with their normal images, not the highlighted ones.
        direction_up = up;
        direction_down = down;
        dirextion_left = left;
        direction_right = right;

        direction_up_up = panel_up_up;
        direction_down_down = panel_down_down;
        direction_left_left = panel_left_left;
        direction_right_right = panel_right_right;
        //定时刷新界面
        mRefreshTask = new Runnable() {
            @Override
            public void run() {
                // The loop ends when the thread is interrupted, and postInvalidate may be called
                // from this non-UI thread.
                while (!Thread.currentThread().isInterrupted()) {
                    postInvalidate();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // The sleep's InterruptedException clears the interrupt flag, so without
                        // this return the while check would see false and keep looping.
                        return;
                    }
                }
            }
        };
    }

    /**
     * Loads no bitmaps and creates no refresh task, so onAttachedToWindow starts no thread for
     * views built this way.
     */
    public RockerViewHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Works out the circle geometry from the current size; onDraw calls it until the width reaches
     * 200, and not again after that.
     */
    private void init() {

        width = getWidth();
        // Covers the zero width before layout; width stays small, so the next onDraw tries again.
        if (width < 200) {
            return;
        }
        // getWidth()/2 is integer division, so an odd size gives a centre rounded down, e.g. width
        // 401 gives x 200.
        mCenterPoint = new PointF(getWidth() / 2, getHeight() / 2);
        mRockerBg_X = mCenterPoint.x;
        mRockerBg_Y = mCenterPoint.y;
        mRockerBtn_X = mCenterPoint.x;
        mRockerBtn_Y = mCenterPoint.y;
        //摇杆背景半径占比
        float bgFactor = mBmpRockerBg.getWidth() / (float) (mBmpRockerBg.getWidth() + mBmpRockerBtn.getWidth());
        // The two radii split the width so that the background and knob diameters add up to it, in
        // the ratio of the bitmap widths. For example, with a 300 px background image, a 100 px
        // knob image and a 400 px view, bgFactor is 0.75, the background radius is 150 and the
        // knob radius is 50.
        mRockerBg_R = getWidth() * bgFactor / 2;
        mRockerBtn_R = (1 - bgFactor) * getWidth() / 2;

        width_up = up.getWidth();
        width_amplification = up_amplification.getWidth();

        // Later init() calls leave the arrow centre and size as they are.
        if (isFirst) {
            derection_x = mCenterPoint.x;
            derection_y = mCenterPoint.y;
            direction_r = mRockerBtn_R;
            isFirst = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn on a frame where the size is still unusable; the refresh thread's next
        // invalidate retries within 100 ms.
        if (width < 200){
            init();
            return;
        }

        //绘制摇杆背景
        canvas.drawBitmap(press_mBmpRockerBg, null,
                new Rect((int) (mRockerBg_X - mRockerBg_R), (int) (mRockerBg_Y - mRockerBg_R),
                        (int) (mRockerBg_X + mRockerBg_R), (int) (mRockerBg_Y + mRockerBg_R)), null);
        //绘制摇杆
        canvas.drawBitmap(press_mBmpRockerBtn, null,
                new Rect((int) (mRockerBtn_X - mRockerBtn_R), (int) (mRockerBtn_Y - mRockerBtn_R),
                        (int) (mRockerBtn_X + mRockerBtn_R), (int) (mRockerBtn_Y + mRockerBtn_R)), null);

        // Each arrow is a square of side 2*direction_r centred on the background circle's edge,
        // offset by mRockerBg_R straight up, down, left or right.
        if (!isLeftPanel) {
            canvas.drawBitmap(direction_up, null,
                    new Rect((int) (derection_x - direction_r), (int) (derection_y - direction_r - mRockerBg_R),
                            (int) (derection_x + direction_r), (int) (derection_y + direction_r - mRockerBg_R)), null);
            canvas.drawBitmap(direction_down, null,
                    new Rect((int) (derection_x - direction_r), (int) (derection_y - direction_r + mRockerBg_R),
                            (int) (derection_x + direction_r), (int) (derection_y + direction_r + mRockerBg_R)), null);
            canvas.drawBitmap(dirextion_left, null,
                    new Rect((int) (derection_x - direction_r - mRockerBg_R), (int) (derection_y - direction_r),
                            (int) (derection_x + direction_r - mRockerBg_R), (int) (derection_y + direction_r)), null);
            canvas.drawBitmap(direction_right, null,
                    new Rect((int) (derection_x - direction_r + mRockerBg_R), (int) (derection_y - direction_r),
                            (int) (derection_x + direction_r + mRockerBg_R), (int) (derection_y + direction_r)), null);
        } else {
            // Same placement as above, using the left-panel image set.
            canvas.drawBitmap(direction_up_up, null,
                    new Rect((int) (derection_x - direction_r), (int) (derection_y - direction_r - mRockerBg_R),
                            (int) (derection_x + direction_r), (int) (derection_y + direction_r - mRockerBg_R)), null);
            canvas.drawBitmap(direction_down_down, null,
                    new Rect((int) (derection_x - direction_r), (int) (derection_y - direction_r + mRockerBg_R),
                            (int) (derection_x + direction_r), (int) (derection_y + direction_r + mRockerBg_R)), null);
            canvas.drawBitmap(direction_left_left, null,
                    new Rect((int) (derection_x - direction_r - mRockerBg_R), (int) (derection_y - direction_r),
                            (int) (derection_x + direction_r - mRockerBg_R), (int) (derection_y + direction_r)), null);
            canvas.drawBitmap(direction_right_right, null,
                    new Rect((int) (derection_x - direction_r + mRockerBg_R), (int) (derection_y - direction_r),
                            (int) (derection_x + direction_r + mRockerBg_R), (int) (derection_y + direction_r)), null);
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches before init() are consumed but change nothing.
        if (mCenterPoint == null) {
            return true;
        }

        // Down and move update the knob. Up and cancel return the knob and the channel values
        // to neutral.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            //当触屏区域不在活动范围内
            if (Math.sqrt(Math.pow(mRockerBg_X - (int) event.getX(), 2) + Math.pow(mRockerBg_Y - (int) event.getY(), 2)) >= mRockerBg_R) {
                //关于Math中的三角函数传入的都是弧度值，所以得转换一下
                //获取弧度(加了负号以负数表示的意义，由于拉杆的起始点在左上角是零点，且y轴向下和向右为正方向，这与正常相反)
                double rad = getRad(mRockerBg_X, mRockerBg_Y, event.getX(), event.getY());
                //限制摇杆
                getXY(mRockerBg_X, mRockerBg_Y, mRockerBg_R, rad);
            } else {//如果小球中心点小于活动区域则随着用户触屏点移动即可
                // Inside the circle the knob follows the finger, truncated to whole pixels.
                mRockerBtn_X = (int) event.getX();
                mRockerBtn_Y = (int) event.getY();
            }

            // Switch to the enlarged background and knob for as long as the finger is down.
            press_mBmpRockerBg = mBmpRockerBg_press;
            press_mBmpRockerBtn = mBmpRockerBtn_press;


            // An arrow is highlighted when the knob centre falls inside that arrow's drawn square,
            // using the same rectangles as onDraw. Because the knob is clamped to radius
            // mRockerBg_R, it reaches a square only when pushed near the rim in that direction.
            if (!isLeftPanel) {
                if (mRockerBtn_X >= derection_x - direction_r && mRockerBtn_X <= derection_x + direction_r && (mRockerBtn_Y <= derection_y + direction_r - mRockerBg_R && mRockerBtn_Y >= derection_y - direction_r - mRockerBg_R)) {
                    direction_up = up_amplification;
                } else {
                    direction_up = up;
                }
                if (mRockerBtn_X >= derection_x - direction_r && mRockerBtn_X <= derection_x + direction_r && (mRockerBtn_Y <= derection_y + direction_r + mRockerBg_R && mRockerBtn_Y >= derection_y - direction_r + mRockerBg_R)) {
                    direction_down = down_amplification;
                } else {
                    direction_down = down;
                }
                if (mRockerBtn_X >= derection_x - direction_r - mRockerBg_R && mRockerBtn_X <= derection_x + direction_r - mRockerBg_R && (mRockerBtn_Y <= derection_y + direction_r && mRockerBtn_Y >= derection_y - direction_r)) {
                    dirextion_left = left_amplification;
                } else {
                    dirextion_left = left;
                }
                if (mRockerBtn_X >= derection_x - direction_r + mRockerBg_R && mRockerBtn_X <= derection_x + direction_r + mRockerBg_R && (mRockerBtn_Y <= derection_y + direction_r && mRockerBtn_Y >= derection_y - direction_r)) {
                    direction_right = right_amplification;
                } else {
                    direction_right = right;
                }
            } else {

                // The left panel highlights with the same amplified images as the right panel and
                // falls back to its own *_up_up style images.
                if (mRockerBtn_X >= derection_x - direction_r && mRockerBtn_X <= derection_x + direction_r && (mRockerBtn_Y <= derection_y + direction_r - mRockerBg_R && mRockerBtn_Y >= derection_y - direction_r - mRockerBg_R)) {
                    direction_up_up = up_amplification;
                } else {
                    direction_up_up = panel_up_up;
                }
                if (mRockerBtn_X >= derection_x - direction_r && mRockerBtn_X <= derection_x + direction_r && (mRockerBtn_Y <= derection_y + direction_r + mRockerBg_R && mRockerBtn_Y >= derection_y - direction_r + mRockerBg_R)) {
                    direction_down_down = down_amplification;
                } else {
                    direction_down_down = panel_down_down;
                }
                if (mRockerBtn_X >= derection_x - direction_r - mRockerBg_R && mRockerBtn_X <= derection_x + direction_r - mRockerBg_R && (mRockerBtn_Y <= derection_y + direction_r && mRockerBtn_Y >= derection_y - direction_r)) {
                    direction_left_left = left_amplification;
                } else {
                    direction_left_left = panel_left_left;
                }
                if (mRockerBtn_X >= derection_x - direction_r + mRockerBg_R && mRockerBtn_X <= derection_x + direction_r + mRockerBg_R && (mRockerBtn_Y <= derection_y + direction_r && mRockerBtn_Y >= derection_y - direction_r)) {
                    direction_right_right = right_amplification;
                } else {
                    direction_right_right = panel_right_right;
                }
            }


            // Without a helper from setControlHelper the view only animates and sends no values.
            if (o2ControlHelper != null) {

                if (isLeftPanel) {
                    // The knob's offset over the background radius lies in -1..1 because of the
                    // clamp, so each value spans 1100..1900; y is negated so that pushing up
                    // raises b. For example, with radius 150, dx 30 and dy -120, b is 1500 +
                    // 0.8*400 = 1820 and d is 1500 + 0.2*400 = 1580; the cast truncates toward
                    // zero.
                    short b = (short) (1500.0f + (((mRockerBtn_Y - mCenterPoint.y) * 1.0 / mRockerBg_R) * -400));
                    short d = (short) (1500.0f + (((mRockerBtn_X - mCenterPoint.x) * 1.0 / mRockerBg_R) * 400));

                    // Dead band: when one axis clearly dominates, the other axis snaps to 1500 if
                    // it is within 50 of centre. In the example above d stays 1580; with dx 15, d
                    // would be 1540 and be snapped to 1500. On an exact tie neither is snapped.
                    int ddddd = d - 1500;
                    if (Math.abs(ddddd) > Math.abs(b - 1500)) {
                        if (b < 1550 && b > 1450) {
                            b = 1500;
                        }
                    }
                    if (Math.abs(b - 1500) > Math.abs(ddddd)) {
                        if (d < 1550 && d > 1450) {
                            d = 1500;
                        }
                    }

                    //CH1 CH2 CH3 CH4
                    o2ControlHelper.updateValue(b, d, (short) -1, (short) -1);
                } else {
                    // Here x feeds b and inverted y feeds d, and the dead band is wider, snapping
                    // values that are within 100 of 1500.
                    short b = (short) (1500.0f + (((mRockerBtn_X - mCenterPoint.x) * 1.0 / mRockerBg_R) * 400));
                    short d = (short) (1500.0f + (((mRockerBtn_Y - mCenterPoint.y) * 1.0 / mRockerBg_R) * -400));
                    int ddddd = d - 1500;
                    if (Math.abs(ddddd) > Math.abs(b - 1500)) {
                        if (b < 1600 && b > 1400) {
                            b = 1500;
                        }
                    }
                    if (Math.abs(b - 1500) > Math.abs(ddddd)) {
                        if (d < 1600 && d > 1400) {
                            d = 1500;
                        }
                    }
                    // This panel's pair goes in the third and fourth arguments; the left panel
                    // uses the first two.
                    o2ControlHelper.updateValue((short) -1, (short) -1, b, d);
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            //当释放按键时摇杆要恢复摇杆的位置为初始位置
            mRockerBtn_X = mCenterPoint.x;
            mRockerBtn_Y = mCenterPoint.y;

            // The listener is told only about the return to centre; moves are not reported to it.
            if (mRockerChangeListener != null) {
                mRockerChangeListener.report(0, 0);
            }

            // Clear any highlight so both arrow sets show their normal images.
            direction_up = up;
            direction_down = down;
            dirextion_left = left;
            direction_right = right;

            direction_up_up = panel_up_up;
            direction_down_down = panel_down_down;
            direction_left_left = panel_left_left;
            direction_right_right = panel_right_right;

            press_mBmpRockerBg = mBmpRockerBg;
            press_mBmpRockerBtn = mBmpRockerBtn;

            if (o2ControlHelper != null) {
                if (isLeftPanel) {
                    // On release, each panel sends neutral 1500 on its own pair of channels only.
                    o2ControlHelper.updateValue((short) 1500, (short) 1500, (short) -1, (short) -1);
                } else {
                    // Sends the same neutral value that a centred knob would map to.
                    o2ControlHelper.updateValue((short) -1, (short) -1, (short) 1500, (short) 1500);
                }
            }


        }
        // Every event is consumed, including pointer events that match no branch, so the view
        // keeps receiving the whole gesture.
        return true;
    }

    /**
     * 根据触屏位置，获取相对于摇杆中心点的弧度（关于Math中的三角函数传入的都是弧度值）
     */
    public double getRad(float px1, float py1, float px2, float py2) {
        //得到两点X的距离
        float x = px2 - px1;
        //得到两点Y的距离
        float y = py1 - py2;
        //算出斜边长
        float xie = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        //得到这个角度的余弦值（通过三角函数中的定理 ：邻边/斜边=角度余弦值）
        float cosAngle = x / xie;

        //通过反余弦定理获取到其角度的弧度
        float rad = (float) Math.acos(cosAngle);
        //当触屏的位置Y坐标<摇杆的Y坐标我们要取反值-0~-180
        if (py2 < py1) {
            // The result is an angle in screen coordinates, where y grows downward. For example, a
            // touch straight above the centre gives acos(0) = pi/2, which is negated to -pi/2;
            // getXY then puts the knob at centre y minus r.
            rad = -rad;
        }
        // Range is -pi..pi: 0 points right, pi points left, and negative values are above the
        // centre.
        return rad;
    }

    /**
     * Puts the knob on the circle of radius rocker_r around the given centre along rad, writing
     * the knob fields directly; the parameters only look like the background fields.
     */
    public void getXY(float mRockerBg_x, float mRockerBg_y, float rocker_r, double rad) {
        //获取圆周运动的X坐标
        mRockerBtn_X = (float) (rocker_r * Math.cos(rad)) + mRockerBg_x;
        //获取圆周运动的Y坐标
        mRockerBtn_Y = (float) (rocker_r * Math.sin(rad)) + mRockerBg_y;
    }

    public void setRockerChangeListener(RockerChangeListener mRockerChangeListener) {
        this.mRockerChangeListener = mRockerChangeListener;
    }

    /**
     * Required for any channel output; it can be swapped or cleared at any time, since each touch
     * reads the field afresh.
     */
    public void setControlHelper(O2ControlHelper mControlHelper) {
        o2ControlHelper = mControlHelper;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check on mRefreshThread stops a second attach from starting a second redraw
        // loop.
        if (mRefreshTask != null && mRefreshThread == null) {
            mRefreshThread = new Thread(mRefreshTask);
            mRefreshThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Interrupt and drop the thread so that a later attach starts a fresh one.
        if (mRefreshThread != null) {
            mRefreshThread.interrupt();
            mRefreshThread = null;
        }
        super.onDetachedFromWindow();
    }

}
