/*
 * A ring progress view. Radius, stroke width and colours come from XML attributes, with defaults
 * of 80 and 10 pixels. It draws a round-capped arc clockwise from 12 o'clock, in proportion to
 * progress out of 100. setProgress stores the value and uses postInvalidate, so it may be called
 * from a non-UI thread.
 */
package com.evralix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evralix.pro2.R;

public class CircleProgressBar extends View
{
	private float radius;//环的半径
	private float strokeWidth;//环的宽度
	private int ringColor;//环的颜色
	private int textColor;//中间百分比文字的颜色
	
	private Paint ringPaint;
	private Paint textPaint;
	
	/**
	 * With the total fixed at 100, progress 25 sweeps 90 degrees.
	 */
	private int totalProgress = 100;//现在定死为100
	private float currentProgress = 0;
	
	private float txtWidth;
	private float txtHeight;
	
	private int alpha = 25;
	
	public CircleProgressBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initAttrs(context,attrs);
		initVariable();
	}

	private void initAttrs(Context context, AttributeSet attrs) 
	{
		// Reads values through the theme, so attributes set by styles apply as well as those set
		// in the layout.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,R.styleable.CircleProgressbar,0,0);
		radius = typedArray.getDimension(R.styleable.CircleProgressbar_radius, 80);
		strokeWidth = typedArray.getDimension(R.styleable.CircleProgressbar_strokeWidth, 10);
		ringColor = typedArray.getColor(R.styleable.CircleProgressbar_ringColor, 0xff0000);
		textColor = typedArray.getColor(R.styleable.CircleProgressbar_textColor, 0xffffff);
	}

	private void initVariable() 
	{
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setDither(true);
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		ringPaint.setStrokeWidth(strokeWidth);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		// Text size is half the radius, e.g. 40 px for the default 80.
		textPaint.setTextSize(radius/2);
		
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        txtHeight = Math.abs(fontMetrics.ascent)+fontMetrics.descent;
	}


	@Override
	protected void onDraw(Canvas canvas) 
	{// 画弧形
		// Negative progress draws nothing. Progress of 100 or more gives a sweep of at least 360,
		// which Canvas draws as a full ring.
		if(currentProgress >= 0)
		{
			// A square of side 2 × radius centred in the view. The stroke straddles its edge, so
			// the view needs radius plus half the stroke width on every side of centre.
			RectF oval1 = new RectF(getWidth()/2-radius, getHeight()/2-radius, getWidth()/2+radius, getHeight()/2+radius);
			canvas.drawArc(oval1, 0, 0, false, ringPaint);
			// A start of -90 is the top of the ring, e.g. progress 50 sweeps 180 degrees down to
			// the bottom.
			canvas.drawArc(oval1, -90, (currentProgress/totalProgress)*360, false, ringPaint);
		}
	}
	
	public void setProgress(float progress)
	{
		currentProgress= progress;
		postInvalidate();
	}
}
