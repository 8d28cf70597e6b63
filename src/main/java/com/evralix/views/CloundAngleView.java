/*
 * A dial showing gimbal pitch: a dial bitmap, the pitch as whole-degree text, and a pointer bitmap
 * rotated 0.9° per degree. onDraw derives the angle from GlobalVariable.HolderPitch divided by
 * -100. Construction starts a thread that polls that value every 100 ms. The thread redraws only
 * when the value changed and setOnResume(true) has been called. stop() ends the thread.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.evralix.config.GlobalVariable;
import com.evralix.pro2.R;
import com.evralix.util.FormatDigitalUtil;

public class CloundAngleView extends View
{
    private Paint paint;
    private Paint textPaint;
    private Bitmap angle_bitmap;
    private Bitmap pointer_bitmap;
    private float angle;
    private int width;
    private int rotateX;
    private int rotateY;
    private Thread thread;
    private boolean isBegin;
    private boolean isOnResume;
    /**
     * Last polled HolderPitch. It starts at 0, so the first polled redraw comes only once the
     * pitch differs from 0.
     */
    private int lastAngle;
    public CloundAngleView(Context context)
    {
        super(context);
        init();
    }

    public CloundAngleView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CloundAngleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        paint = new Paint();
        angle_bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.clound_angle);
        pointer_bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.clound_pointer);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.pf_color_ffffff));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.pf_text_size_24));
        begin();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view keeps its measured size; these fields only set the pivot. X is the pointer
        // bitmap's right edge, and Y is 54/184 of its height, e.g. 54 for a 184 px bitmap.
        width = pointer_bitmap.getWidth();
        rotateX = width;
        rotateY = pointer_bitmap.getHeight()*54/184;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // A sign flip plus hundredths to degrees, e.g. HolderPitch -4500 gives angle 45, and the
        // text below shows -45°.
        angle = GlobalVariable.HolderPitch*1.0f/-100.0f;
        canvas.drawBitmap(angle_bitmap,0,0,paint);

        String value = FormatDigitalUtil.formatDigital(angle*-1,0);
        // Shown as "0°" rather than "-0°".
        if (value.equals("-0"))
        {
            value="0";
        }
        canvas.drawText(value+"°",width/2,50,textPaint);
        // Rotation is capped at -90 for angles of 90 or more. Angles between 0 and 90 turn the
        // pointer counter-clockwise by 0.9 per degree, e.g. 45 gives -40.5. Negative angles turn
        // it clockwise with no limit, e.g. -20 gives +18.
        if (angle > 90)
        {
            canvas.rotate(-90,rotateX,rotateY);
        }else if (angle == 90)
        {
            canvas.rotate(-90,rotateX,rotateY);
        }else if (angle >0)
        {
            canvas.rotate(-angle*9.0f/10.0f,rotateX,rotateY);
        }else if (angle == 0)
        {
            canvas.rotate(0,rotateX,rotateY);
        }else if (angle < 0)
        {
            canvas.rotate(-angle*9.0f/10.0f,rotateX,rotateY);
        }
        canvas.drawBitmap(pointer_bitmap, 0, 0, paint);
    }

    public void setCloundAngle(float angle)
    {
        this.angle = angle;
        // invalidate must be called on the UI thread, unlike the polling path, which uses
        // postInvalidate.
        invalidate();
    }

    private void begin()
    {
        if (thread == null || !thread.isAlive())
        {
            isBegin = true;
            thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Gates the polling redraws. While false, the initial state, the thread keeps running but
     * posts nothing.
     */
    public void setOnResume(boolean onResume)
    {
        isOnResume = onResume;
    }

    public void stop()
    {
        if (thread != null&&thread.isAlive())
        {
            // The flag is cleared first so the interrupted sleep falls through to a loop test that
            // fails, instead of waiting up to 100 ms.
            isBegin = false;
            thread.interrupt();
            thread = null;
        }
    }

    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Sleeps before each check, then redraws only when the pitch has changed since the
            // last poll. It uses postInvalidate because it runs off the UI thread.
            while (isBegin)
            {
                try
                {
                    Thread.sleep(100);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if(isOnResume)
                {
                    if(lastAngle!= GlobalVariable.HolderPitch)
                    {
                        lastAngle = GlobalVariable.HolderPitch;
                        angle = GlobalVariable.HolderPitch*1.0f/-100.0f;
                        postInvalidate();
                    }
                }
            }
        }
    };
}
