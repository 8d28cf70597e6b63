/*
 * Turns touches on a control panel into three draggable balls and reports their positions as
 * control values. The orientation ball moves freely inside a circle, while the rotate and throttle
 * balls slide along short arcs centred on the orientation ball's resting centre. onTouch forwards
 * events to a GestureDetectorCompat: its onDown picks the ball under the finger, measures centres
 * and limits on the first touch, and vibrates. onScroll then drags that ball, and a release snaps
 * it back and reports zero. Values go through onRealControlListener, whose default instance scales
 * them into four shared short fields and passes all four to controlDrone.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.content.Context;
import android.graphics.Point;
import android.os.Vibrator;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evralix.pro2.R;
import com.evralix.util.ViewUtils;

public class ControlBallHelper implements View.OnTouchListener
{
    /**
     * Measured on the first down, and used as both the width and the height when laying the
     * orientation ball out.
     */
    private int                                    widthOrientationBall;
    /**
     * Radius of the circle the orientation ball's centre may reach: half the background width
     * minus a dimension resource.
     */
    private int                                    Max_Move_Orientation = 0;
    /**
     * Arc radius for the rotate and throttle balls: the vertical distance from the orientation
     * centre up to the rotate ball's centre, e.g. 400 - 250 = 150.
     */
    private       int Max_Move_throttle;
    /**
     * Half-angle of each arc; at 150 px it gives arc ends about 81 px sideways and 125 px deep
     * from the centre.
     */
    private final int moveMaxDegrees    = 33;

    public GestureDetector.SimpleOnGestureListener     simpleOnGestureListener;
    private GestureDetectorCompat controlGesture;
    private boolean                        onLongPress;
    private MotionEvent                    downEvnet;
    /**
     * True only after onDown hit a ball; it gates both dragging in onScroll and the snap-back on
     * release.
     */
    private boolean                        gestureIsEnable;


    /**
     * Default listener: each callback rescales one input into its field, then sends all four
     * current values together so unchanged axes are repeated.
     */
    private onRealControlListener                 onRealControlListener    = new onRealControlListener()
    {
        @Override
        public void onRotateChange(byte rotateValue)
        {
            // Maps the signed rotate byte around 500, e.g. -1 gives 495, 0 gives 500 and 1 gives
            // 505.
            ControlBallHelper.this.rotateValue = (short) (500 + (rotateValue) * 5);
            controlDrone(orientationX, orientationY, throttleValue, ControlBallHelper.this.rotateValue);
            Log.e("AngelaConRotate","" + (ControlBallHelper.this.rotateValue + orientationX + orientationY + throttleValue));
        }

        @Override
        public void onThrottleChange(byte throttleValue)
        {
            ControlBallHelper.this.throttleValue = (short) (throttleValue*10);

            controlDrone(orientationX, orientationY, ControlBallHelper.this.throttleValue, rotateValue);
            Log.e("AngelaConThrottle","" + (rotateValue + orientationX + orientationY + ControlBallHelper.this.throttleValue));
        }

        @Override
        public void onRotationChange(int moveX, int moveY, int Max_Move)
        {
            // Integer division, so Max_Move must be nonzero, e.g. moveX -50 with Max_Move 100
            // gives -500; the snap-back passes 1 for that reason.
            orientationX = (short) (moveX * 1000/Max_Move);
            orientationY = (short) (moveY * 1000/Max_Move);
            controlDrone(orientationX, orientationY, throttleValue, rotateValue);
            Log.e("AngelaConRotation","" + (rotateValue + orientationX + orientationY + throttleValue));
        }
    };
    private Context                               context;

    private ImageView iv_rotate_ball, iv_throttle_ball, iv_orientation_ball, iv_orientation_bg;
    private View      realControl;
    /**
     * Set once on the first down and shares its Point object with pointOrientation; it is also the
     * pivot for both arcs.
     */
    private Point     controlCenterPoint;
    /**
     * Ball chosen by the last down, or null when the down missed every ball.
     */
    private ImageView currentMove;
    /**
     * Sideways and depth extents of the current ball's arc ends relative to the centre, recomputed
     * on each down; the axes are swapped between the two balls.
     */
    private Point     moveMaxSpace;
    /**
     * Resting centres, each recorded the first time its ball is touched, before any move, so
     * snap-back returns to the layout position.
     */
    private Point     pointRotate, pointThrottle, pointOrientation;
    private Vibrator  vibrator;
    /**
     * Starts at once and buzzes for 50 ms; vibrate is called with -1 so it plays once.
     */
    long[] pattern = new long[]
            {
                    0, 50
            };

    private short orientationX;
    private short orientationY;
    private short throttleValue;
    private short rotateValue;

    /**
     * The gesture listener must exist before init runs, because init hands it to the detector.
     */
    public ControlBallHelper(Context context, View view)
    {
        this.view = view;
        this.context = context;
        simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener()
        {

            @Override
            public boolean onDown(MotionEvent e)
            {
                Point firstPress = new Point((int) e.getX(), (int) e.getY());
                // Measurement reads view positions, so the views must already be laid out before
                // the first touch.
                if (controlCenterPoint == null)
                {
                    widthOrientationBall = iv_orientation_ball.getWidth();
                    controlCenterPoint = pointOrientation = new Point(iv_orientation_ball.getLeft() + widthOrientationBall / 2, iv_orientation_ball.getTop() + widthOrientationBall / 2);
                    Max_Move_throttle = pointOrientation.y - (iv_rotate_ball.getTop() + iv_rotate_ball.getHeight() / 2);
                    Max_Move_Orientation = iv_orientation_bg.getWidth() / 2 - context.getResources().getDimensionPixelOffset(R.dimen.shade_realControl_orention_bg);
                }
                // Hit tests run in order orientation, rotate, throttle; the first ball containing
                // the press wins.
                if (ViewUtils.viewIsContainPoint(iv_orientation_ball, firstPress))
                {
                    //方向球
                    currentMove = iv_orientation_ball;
                    iv_orientation_ball.setImageResource(R.drawable.img_realcontrol_orientation_ball_click);
                }
                else if (ViewUtils.viewIsContainPoint(iv_rotate_ball, firstPress))
                {
                    //自旋球
                    currentMove = iv_rotate_ball;
                    iv_rotate_ball.setImageResource(R.drawable.img_realcontrol_rotate_ball_click);
                    if (pointRotate == null)
                    {
                        pointRotate = new Point(iv_rotate_ball.getLeft() + iv_rotate_ball.getWidth() / 2, iv_rotate_ball.getTop() + iv_rotate_ball.getHeight() / 2);
                    }
                    moveMaxSpace = new Point();
                    // The rotate arc opens upward: sin 33° × 150 ≈ 81 across, cos 33° × 150 ≈ 125
                    // up.
                    moveMaxSpace.x = (int) (Math.sin(Math.toRadians(moveMaxDegrees)) * Max_Move_throttle);
                    moveMaxSpace.y = (int) (Math.cos(Math.toRadians(moveMaxDegrees)) * Max_Move_throttle);
                }
                else if (ViewUtils.viewIsContainPoint(iv_throttle_ball, firstPress))
                {
                    //速度球
                    currentMove = iv_throttle_ball;
                    iv_throttle_ball.setImageResource(R.drawable.img_realcontrol_throttle_ball_click);
                    if (pointThrottle == null)
                    {
                        pointThrottle = new Point(iv_throttle_ball.getLeft() + iv_throttle_ball.getWidth() / 2, iv_throttle_ball.getTop() + iv_throttle_ball.getHeight() / 2);
                    }
                    moveMaxSpace = new Point();
                    // The throttle arc opens to the left, so the two extents are swapped relative
                    // to the rotate ball.
                    moveMaxSpace.y = (int) (Math.sin(Math.toRadians(moveMaxDegrees)) * Max_Move_throttle);
                    moveMaxSpace.x = (int) (Math.cos(Math.toRadians(moveMaxDegrees)) * Max_Move_throttle);
                }
                else
                {
                    // A miss leaves dragging and snap-back disabled but still returns true, so the
                    // detector keeps receiving the gesture.
                    currentMove = null;
                    gestureIsEnable = false;
                    return true;
                }
                //开始操作震动震动
                vibrator.vibrate(pattern, -1);
                gestureIsEnable = true;
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e)
            {
                super.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {

                // Moves to the absolute finger position in e2; the distance deltas are not used.
                if (gestureIsEnable)
                {
                    moveView(currentMove, e2.getX(), e2.getY(),false);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                onLongPress = true;
                super.onLongPress(e);

            }


            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {


                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1)
            {
                return false;
            }
        };
        init(view);
    }

    /**
     * Replaces the default scaler; null is allowed because every call site checks for it.
     */
    public void setOnRealControlListener(onRealControlListener onRealControlListener)
    {
        this.onRealControlListener = onRealControlListener;
    }

    private View view;

    private void init(View view)
    {
        iv_orientation_ball = (ImageView) view.findViewById(R.id.iv_realcontrol_orientation_ball);
        iv_throttle_ball = (ImageView) view.findViewById(R.id.iv_realcontrol_throttle_ball);
        iv_rotate_ball = (ImageView) view.findViewById(R.id.iv_realcontrol_rotate_ball);
        realControl = (View) view.findViewById(R.id.view_RealControl);
        iv_orientation_bg = (ImageView) view.findViewById(R.id.iv_realcontrol_control_bg);
        controlGesture = new GestureDetectorCompat(context, simpleOnGestureListener);
        controlGesture.setIsLongpressEnabled(false);
        // Events are delivered relative to this container, and onDown compares them directly with
        // the balls' getLeft and getTop bounds.
        realControl.setOnTouchListener(this);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Stops any vibration still in progress.
     */
    public void onStop()
    {
        vibrator.cancel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {


        // UP and CANCEL are consumed here without reaching the detector; every other action is
        // forwarded below.
        switch (event.getAction())
        {

            case MotionEvent.ACTION_DOWN:
                downEvnet = event;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gestureIsEnable)
                {
                    // Only after a ball was grabbed, because move2OriginalPoint dereferences
                    // currentMove.
                    move2OriginalPoint();
                }
                gestureIsEnable = false;
                onLongPress = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (onLongPress)
                {
                    onLongPress = false;
                }

                break;
            default:
                break;
        }
        return controlGesture.onTouchEvent(event);
    }

    /**
     * Reports zero for the ball's axis and restores its normal image, then lays it out at its
     * resting centre through moveView, which reports again from that position. Finally it clears
     * any tilt.
     */
    private void move2OriginalPoint()
    {
        Point movePoint = null;
        switch (currentMove.getId())
        {
            case R.id.iv_realcontrol_orientation_ball:
                movePoint = pointOrientation;
                //移动到中间
                currentMove.setImageResource(R.drawable.img_realcontrol_orientation_ball);
                if (onRealControlListener != null)
                {
                    onRealControlListener.onRotationChange(0, 0,1);
                }
                break;
            case R.id.iv_realcontrol_rotate_ball:
                movePoint = pointRotate;
                //自旋球
                currentMove.setImageResource(R.drawable.img_realcontrol_rotate_ball);

                if (onRealControlListener != null)
                {
                    onRealControlListener.onRotateChange((byte) 0);
                }
                break;
            case R.id.iv_realcontrol_throttle_ball:
                movePoint = pointThrottle;
                //速度球
                currentMove.setImageResource(R.drawable.img_realcontrol_throttle_ball);

                if (onRealControlListener != null)
                {
                    onRealControlListener.onThrottleChange((byte) 0);
                }
                break;
        }
        moveView(currentMove, movePoint.x, movePoint.y, true);
        currentMove.setRotation(0);
    }

    /**
     * Dispatches on currentMove's id and positions the ball with layout() around the clamped
     * centre point.
     */
    private void moveView(View view, float moveX, float moveY, boolean isMoveToOriginal)
    {
        switch (currentMove.getId())
        {
            case R.id.iv_realcontrol_orientation_ball:
                // Returns null while the finger is inside the circle, and in that case the raw
                // position is kept.
                Point TempPoint = orientationBallIsMove2Max(moveX, moveY);
                if (TempPoint != null)
                {
                    moveX = TempPoint.x;
                    moveY = TempPoint.y;
                }
                int left = (int) (moveX - widthOrientationBall / 2);
                int top = (int) (moveY - widthOrientationBall / 2);
                currentMove.layout(left, top, left + widthOrientationBall, top + widthOrientationBall);

                if (onRealControlListener != null)
                {
                    // Offsets are the centre minus the finger, so moving right or down gives
                    // negative values, e.g. centre x 300 and finger x 350 give -50.
                    onRealControlListener.onRotationChange((int) (controlCenterPoint.x - moveX),(int) (controlCenterPoint.y - moveY),Max_Move_Orientation);
                }
                break;
            case R.id.iv_realcontrol_rotate_ball:
                TempPoint = rotateBallOrThrottleBallMove2Max(moveX, moveY, true, isMoveToOriginal);
                left = TempPoint.x - iv_rotate_ball.getWidth() / 2;
                top = TempPoint.y - iv_rotate_ball.getHeight() / 2;
                currentMove.layout(left, top, left + iv_rotate_ball.getWidth(), top + iv_rotate_ball.getHeight());
                // Recomputes the centre from the laid-out bounds, so the tilt follows the clamped
                // point rather than the finger.
                ballRoateRotate(left + iv_rotate_ball.getWidth() / 2, top + iv_rotate_ball.getHeight() / 2);
                break;
            case R.id.iv_realcontrol_throttle_ball:
                TempPoint = rotateBallOrThrottleBallMove2Max(moveX, moveY, false, isMoveToOriginal);
                left = TempPoint.x - iv_throttle_ball.getWidth() / 2;
                top = TempPoint.y - iv_throttle_ball.getHeight() / 2;
                currentMove.layout(left, top, left + iv_throttle_ball.getWidth(), top + iv_throttle_ball.getHeight());
                ballThrottleRotate(left + iv_throttle_ball.getWidth() / 2, top + iv_throttle_ball.getHeight() / 2);
                break;
        }
    }

    /**
     * Projects a point lying at or beyond the radius onto the circle, e.g. centre (300,400),
     * radius 100 and finger (500,400) give (400,400).
     */
    private Point orientationBallIsMove2Max(float x, float y)
    {
        float distanceX = x - pointOrientation.x;
        float distanceY = y - pointOrientation.y;
        double moveDistance = Math.sqrt((distanceX * distanceX + distanceY * distanceY));
        if (moveDistance >= Max_Move_Orientation)
        {
            //重新计算
            Point newPoint = new Point();
            newPoint.x = (int) (Max_Move_Orientation * distanceX / moveDistance + pointOrientation.x);
            newPoint.y = (int) (Max_Move_Orientation * distanceY / moveDistance + pointOrientation.y);

            return newPoint;
        }

        return null;
    }

    /**
     * 自旋球发生旋转回调
     */
    private void ballRoateRotate(float moveX, float moveY)
    {
        //计算自旋球按照摇杆原点逆时针发生的角度
        float tempPercent = (controlCenterPoint.x - moveX) / (controlCenterPoint.y - moveY);
        // Angle between the vertical through the pivot and the line to the ball; the sign of
        // tempPercent tells which side of that vertical the ball is on.
        float rotateDegrees = (float) Math.toDegrees(Math.atan(Math.abs(tempPercent)));

        if (tempPercent > 0)
        {
            //向右边旋转
            iv_rotate_ball.setRotation(-rotateDegrees);
        }
        else
        {
            iv_rotate_ball.setRotation(rotateDegrees);
        }

        //计算自旋球移动的方向占最大可移动距离的比例。（-1，0，1）就代表一个在中间，另外两个分别是两边
        if (onRealControlListener != null)
        {
            // A ball left of the pivot sends a negative sign; the byte cast truncates, so a 20°
            // tilt gives 20/33 ≈ 0.61 and sends 0.
            int expect = 1;
            if (tempPercent > 0)
            {
                expect = -1;
            }
            onRealControlListener.onRotateChange((byte) ((rotateDegrees / moveMaxDegrees) * (expect) ) );
        }
    }

    private void ballThrottleRotate(float moveX, float moveY)
    {
        //计算速度球按照摇杆原点发生的角度
        float tempPercent = (controlCenterPoint.y - moveY) / (controlCenterPoint.x - moveX);
        // Angle from the horizontal through the pivot; for a ball left of the pivot, tempPercent
        // is positive above the pivot and negative below it.
        float rotateDegrees = (float) Math.toDegrees(Math.atan(Math.abs(tempPercent)));
        if (tempPercent > 0)
        {
            iv_throttle_ball.setRotation(rotateDegrees);
        }
        else
        {
            iv_throttle_ball.setRotation(-rotateDegrees);
        }

        //计算移动的方向占最大可移动距离的比例。（-1，0，1）就代表一个在中间，另外两个分别是两边
        if (onRealControlListener != null)
        {
            // A ball above the pivot sends a negative sign, one below it a positive sign; the
            // value is truncated the same way as the rotate value.
            int expect = 1;
            if (tempPercent > 0)
            {
                expect = -1;
            }
            onRealControlListener.onThrottleChange((byte) ((rotateDegrees / moveMaxDegrees) * ( expect)));
        }
    }


    /**
     * 两球子移动，如果移动到最大位置，则停止拖动
     *
     * @param moveX           当前移动点的位置x
     * @param moveY           当前移动点位置的Y
     * @param isRotateBall    加速球还是自旋球
     * @param isMoveToOrg     两球是否移动会初始点
     * @return 移动点
     */
    private Point rotateBallOrThrottleBallMove2Max(float moveX, float moveY, boolean isRotateBall, boolean isMoveToOrg)
    {
        // Projects the finger onto the arc circle of radius Max_Move_throttle around the pivot. A
        // point beyond the arc's extent, or a finger on the wrong side of the pivot, snaps to the
        // nearer arc end. Snap-back skips the extent check, but the side check still applies.
        float distanceX = moveX - controlCenterPoint.x;
        float distanceY = moveY - controlCenterPoint.y;
        double moveDistance = Math.sqrt((distanceX * distanceX + distanceY * distanceY));

        Point newPoint = new Point();
        newPoint.x = (int) (Max_Move_throttle * distanceX / moveDistance + controlCenterPoint.x);
        newPoint.y = (int) (Max_Move_throttle * distanceY / moveDistance + controlCenterPoint.y);

        if (isRotateBall)
        {
            // E.g. radius 150, extents (81,125), finger (500,390): the projection lands near
            // (449,392); 149 > 81, so it becomes (381,275).
            if ((!isMoveToOrg && Math.abs(newPoint.x - controlCenterPoint.x) > moveMaxSpace.x) || moveY >= controlCenterPoint.y)
            {
                // When the x offset is zero the ball snaps to the left end.
                newPoint.x = newPoint.x - controlCenterPoint.x > 0 ? controlCenterPoint.x + moveMaxSpace.x : controlCenterPoint.x + moveMaxSpace.x * -1;
                newPoint.y = controlCenterPoint.y + moveMaxSpace.y * -1;
            }
        }
        else
        {
            if ((!isMoveToOrg && Math.abs(newPoint.y - controlCenterPoint.y) > moveMaxSpace.y ) || moveX >= controlCenterPoint.x)
            {

                newPoint.y = newPoint.y - controlCenterPoint.y > 0 ? controlCenterPoint.y + moveMaxSpace.y : controlCenterPoint.y + moveMaxSpace.y * -1;
                newPoint.x = controlCenterPoint.x + moveMaxSpace.x * -1;

            }
        }
        return newPoint;
    }

    /**
     * Values arrive from the ball handlers: signed rotate and throttle bytes, and orientation
     * offsets together with the radius that bounds them.
     */
    public interface onRealControlListener
    {

        void onThrottleChange(byte percent);

        void onRotateChange(byte percent);
        void onRotationChange(int x ,int  y ,int maxMove);
    }

    private void controlDrone(short x, short y, short altitude, short rotate)
    {
    }

}
