/*
 * Draws a round-capped, gradient-coloured arc whose sweep shows a progress value out of 100, and
 * animates it toward each new target. init builds the stroke paint and a nine-colour gradient.
 * onLayout works out the content size and radius from the size minus padding. onDraw rebuilds the
 * sweep gradient on every frame and rotates the canvas so the arc starts at the top.
 * setCurrentProgress runs an animator that keeps writing currentProgress and asking for a redraw;
 * isResetProgress only zeroes that field so the next animation starts from 0.
 */
package com.evralix.mvp_view.flightrecord;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.views.CropImage.AndroidUtils;
import com.evralix.views.MyAcceleratorDecelerator;

/**
 * @Description 圆形进度图, 进度条采用渐变色
 */


public class CircleProgressView extends View {

    // 当前进度
    private float currentProgress = 0.0f;
    // 画笔
    private Paint paint;
    //控件的宽高和圆弧半径
    private float width, height;
    /**
     * Half of the smaller content side, set in onLayout; onDraw uses it as the gradient centre.
     */
    private float radius;
    // 圆弧的颜色
    private int[] gradientColors;
    // 渐变效果
    private SweepGradient sweepGradient;
    // 进度条的宽度
    private float strokeWidth;

    private Context context;

    /**
     * The other two constructors chain here, so init runs exactly once per instance whichever
     * constructor the inflater or caller uses.
     */
    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化自定义View
     */
    public void init(Context context) {

        /**
         * 颜色渐变色
         */
        gradientColors = new int[]{0xFFE8B86C, 0xFFE9AE65, 0xFFE9A45E,
                0xFFEA9957, 0xFFEB874A, 0xFFEC753E,
                0xFFED6532, 0xFFEE592A, 0xFFEF4E22};

        // 设置圆圈的宽度
        strokeWidth = AndroidUtils.dip2px(context, (GduApplication.getSingleApp().getResources().getDimension(R.dimen.pf_ui_size_16)
                / 2.0f));
        // STROKE style makes drawArc outline a ring segment instead of filling a pie slice.
        paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        // 设置进度条宽度
        paint.setStrokeWidth(strokeWidth);
        // Round caps extend each arc end by half the stroke width, so a small progress still shows
        // a visible dot.
        paint.setStrokeCap(Paint.Cap.ROUND);// 圆角边
    }

    /**
     * 动画效果
     */
    public void setCurrentProgress(float f) {

        //坐标轴的匀加速减速器
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(currentProgress, f);
        // Each call starts a new animator from the value currently held, e.g. a call with 75 while
        // at 40 animates 40→75 over 1.5 s.
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new MyAcceleratorDecelerator(0.51f, 0.15f, 0.34f, 0.99f));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //取得当前进度的值
                currentProgress = (float) valueAnimator.getAnimatedValue();
                //我们的进度条执行的是一个不断重绘的过程，所以我们这里调用view的重绘。
                postInvalidate();
            }
        });
        // postInvalidate is used in the listener because it may be called from a non-UI thread,
        // unlike invalidate.
        valueAnimator.start();
    }

    /**
     * @Description 是否重置进度
     */
    public void isResetProgress(boolean isRest) {
        // Only the field changes and no redraw is requested, so the old arc stays on screen until
        // the next setCurrentProgress animates up from 0.
        if (isRest) {
            currentProgress = 0.0f;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The values are recomputed only when the bounds change; e.g. 200×120 of content gives
        // radius 60.
        if (changed) {
            width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();

            if (width > height) {
                radius = height / 2;
            } else {
                radius = width / 2;
            }
        }
        super.onLayout(changed, left, top, right, bottom);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        // 设置渐变色
        sweepGradient = new SweepGradient(radius, radius, gradientColors, null);
        paint.setShader(sweepGradient);
        // 圆圈的中心点坐标（圆心）
        float cx = width / 2;
        float cy = height / 2;
        // 圆圈所在矩形，这里可以使用中心点和半径，也可以直接使用4参构造
        float left = strokeWidth / 2, right = width - strokeWidth / 2, top = strokeWidth / 2, bottom = height - strokeWidth / 2;
        RectF f = new RectF(left, top, right, bottom);
        // rotate角度顺时针旋转，注意渐变所在弧度会被旋转，此行为会导致颜色突变
        canvas.rotate(-90, cx, cy);
        // 绘制当前进度对应的圆弧
        canvas.drawArc(f, 3.1f, getArcTangle(currentProgress), false, paint);
        super.onDraw(canvas);
    }


    /**
     * 计算进度条圆弧所占的角度.
     */
    private float getArcTangle(float progress) {
        // Maps a 0–100 percentage to degrees: 25 gives 90°, 100 gives 360°. Values above 100 sweep
        // more than a full turn.
        return (360 * progress) / 100;
    }


}
