/*
 * Compass image view that draws its drawable rotated about the view centre by mDirection. A
 * Handler loop started by onResume runs every 20 ms and moves mDirection a fraction of the way
 * toward mTargetDirection, always along the shorter way round the circle. Callers set the target
 * with setmTargetDirection and must call onResume to start the loop and onPause to stop it. The
 * drawable is redrawn into a bitmap scaled to the view size on layout changes, or lazily on the
 * first draw.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class CompassView extends ImageView{

	private boolean mStopDrawing;
	private float mDirection;
	private float mTargetDirection;
	private AccelerateInterpolator mInterpolator;
	DecelerateInterpolator m;
	/**
	 * Used as a clamp on the step size. After clamping, the absolute distance is at most this
	 * value.
	 */
	private final  float MAX_ROATE_DEGREE = 1.0f;

	private Drawable compass;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		//changed是布局是否改变，改变之后才进行绘制
		if(changed){
			changeDrawable();
			invalidate();
		}
	}

	/**转换指南针drawable为想用的bitmap*/
	private void changeDrawable(){
		compass=getDrawable();
		Bitmap compassBitmap=drawableToBitmap(compass);
		compassBitmap=Bitmap.createScaledBitmap(compassBitmap,getWidth(),getHeight(),true);//将bitmap拉伸逃出和imageview一样大小避免被留白
		// Bounds are set to the full view so that onDraw's rotation about the view centre turns
		// the image about its own middle.
		compass=new BitmapDrawable(compassBitmap);
		compass.setBounds(0,0,getWidth(),getHeight());//设置drawable大小
	}

	public Bitmap drawableToBitmap(Drawable drawable){
		// ARGB_8888 keeps the alpha channel for translucent drawables; opaque ones use the smaller
		// RGB_565. The bitmap is sized from the intrinsic size, so a drawable with no intrinsic
		// size gives no usable bitmap.
		Bitmap bitmap=Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),
				drawable.getOpacity()!=PixelFormat.OPAQUE? Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565);//创建bitmap对象

		Canvas canvas=new Canvas(bitmap);//通过bitmap创建一个画布
		drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(canvas);//将drawable内容画到canvas中
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(compass==null){
			changeDrawable();
		}
		//调整指南针的方向
		canvas.save();//保留画布状态
		canvas.rotate(mDirection,getWidth()/2,getHeight()/2);//旋转画布 ，旋转中心为指南针中心点
		compass.draw(canvas);
		canvas.restore();//恢复画布状态
	}
	//刷新视图，重新执行onDraw方法
	private void updateDirection(float degree){
		mDirection=degree;
		invalidate();
	}
	public void setmTargetDirection(float targetDirection){
		mTargetDirection=targetDirection;
	}
	public float getCurrentAngle(){
		return mDirection;
	}

	private Handler mHandler=new Handler();
	public CompassView(Context context) {
		super(context);
		init();
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		mDirection=0f;
		mTargetDirection=0f;
		mInterpolator=new AccelerateInterpolator();
		compass=null;//待调整方向中的指南针图像
	}
	public void onResume(){
		onResume(true);
	}

	/**
	 * With reset false, this only clears the stop flag and does not post the updater. A loop that
	 * has already ended is therefore not restarted.
	 */
	public void onResume(boolean reset) {
		mStopDrawing=false;
		//重置或开始更新方向
		if (reset) {
			// Removing pending callbacks first keeps repeated onResume calls from starting two
			// loops that would each step the angle every 20 ms.
			mHandler.removeCallbacks(mCompassViewUpdater);
			mHandler.postDelayed(mCompassViewUpdater,20);
		}
	}
	public void onPause(){
		mStopDrawing=true;
	}
	protected Runnable mCompassViewUpdater=new Runnable() {
		@Override
		public void run() {
			if(CompassView.this!=null&&!mStopDrawing){
				if(mDirection!=mTargetDirection){//当前方向不等于目标方向时刷新，等于为停止
					//计算上一次绘制与当前方向的角度，设置最短路径移动
					float to=mTargetDirection;
					// Example: mDirection 350 and target 10 give a raw difference of -340, so the
					// target becomes 370 and the gap is +20 rather than -340.
					if(to-mDirection>180.0f){//当终点在右边180度外时，将终点减360度，达到反方向移动
						to-=360.0f;
					}else if(to-mDirection<-180.0f){//当终点在左边180度外时，将终点加360度至画布外，达到反方向移动
						to+=360.0f;
					}
					//计算上次移动距离与两个角度距离的比例
					float distance=to-mDirection;
					if(Math.abs(distance)>MAX_ROATE_DEGREE){//当开始与终点角度差大于一度时，设置指南针最多转动一度
						distance=distance>0?MAX_ROATE_DEGREE:-1.0f*MAX_ROATE_DEGREE;
					}
					//计算当前方向 当距离差大于1度时，计算的当前方向系数为0.4
					mDirection=normalizeDegree(mDirection+((to-mDirection)*mInterpolator.getInterpolation(Math.abs(distance)>MAX_ROATE_DEGREE?0.4f:0.3f)));
					updateDirection(mDirection);
				}
				// Reposting runs even when the target is reached, so the loop keeps polling for
				// new targets until onPause sets mStopDrawing.
				mHandler.postDelayed(mCompassViewUpdater,20);
			}
		}
	};
	//将到达终点角度之后的运动规划到0~360度范围内下一次运动的起点
	public float normalizeDegree(float degree){
		// Adding 720 makes any angle down to -720 non-negative before the modulo. For example, 361
		// becomes 1 and -5 becomes 355.
		return (degree+720f)%360f;
	}

}
