/*
 * Lays out icon items on an arc of a circle and turns them with drags, flings and eased snaps.
 * setMenuItemIcons inflates one item per icon and tags it with its ImageView. onMeasure sizes the
 * view and, once, the radius; onLayout places item i at mStartAngle plus i steps of 48 degrees,
 * fading and shrinking items outside the selection window. dispatchTouchEvent turns finger motion
 * into angle changes; on release, AutoFlingRunnable either runs a decaying fling or auto2Select
 * posts an AutoMoveRunnable that aligns the items to a whole step. The listener hears when a
 * scroll begins and, after an aligning move ends, which item sits in the window.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evralix.pro2.R;
import com.evralix.util.logs.YhLog;

/**
 * 移动弧形菜单
 * 
 */
public class ArcScrollMenuView extends ViewGroup {

	/**
	 * Release speed in degrees per second above which a fling starts; 300 by default.
	 */
	private int mFlingableValue;

	private int childCount;
	/**
	 * Computed once in onMeasure while zero; also used as both the x and y of the circle centre.
	 */
	private float mRadius;
	/**
	 * 子项中心到圆心的距离
	 */
	private float tmp = 0;

	/**
	 * angleDelay is 0 until the first layout sets it to 48; maxAngle = 48 * childCount is the
	 * period mStartAngle wraps at.
	 */
	private int angleDelay, maxAngle;

	/**
	 * 預設可視範圍
	 */
	private int beinSelectAngle;
	/**
	 * An item whose drawn angle lies in 170..190 degrees counts as selected.
	 */
	private int endSelectAngle;

	/**
	 * Rotation offset in degrees; onLayout brings it into 0..maxAngle.
	 */
	private double mStartAngle = 0;

	private float lastX;
	private float lastY;

	private long mDownTime;

	private int childWidth;

	/**
	 * 圓周偏移
	 */
	private float padScale;

	private float mPadding;

	/**
	 * 開始角度偏移
	 */
	private float beginDrawAngle = 0;

	/**
	 * 미끄러지는 상태의 여부
	 */
	private boolean isFling;

	/**
	 * 스크롤바 이동 및 이벤트 처리
	 */
	private Runnable mFlingRunnable;

	private OnArcSelectListener onArcSelectListener;

	/**
	 * 半圆色弧度
	 */
	private final int CEMICRICLEANGLE = 160;

	/**
	 * 本次触摸累计转过的角度
	 */
	private float mTmpAngle;

	/**
	 * Set only when an AutoMoveRunnable finishes; the next layout reports the item in the window
	 * once and clears it.
	 */
	private boolean canSetSelectCB;

	private int[] mItemImgs;

	private final int NOCLICK_VALUE = 3;
	/**
	 * 자동 감지 너비와 높이
	 */
	private boolean autoMeasure = false;

	public ArcScrollMenuView(Context context) {
		super(context);
		init();
	}

	public ArcScrollMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 설정 항목 선택 이벤트 이벤트
	 * 
	 * @param onArcSelectListener
	 */
	public void setArcSelectListener(OnArcSelectListener onArcSelectListener) {
		this.onArcSelectListener = onArcSelectListener;

	}

	private void init() {
		this.childWidth = getResources().getDimensionPixelOffset(R.dimen.width_ArcMenuChild);
		this.mFlingableValue = 300;
		beinSelectAngle = CEMICRICLEANGLE + 10;
		endSelectAngle = CEMICRICLEANGLE + 30;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Done on the first layout only, using angleDelay 0 as the marker; tmp, the distance of
		// item centres from the circle centre, is the radius less half an item and the padding.
		if (angleDelay == 0) {
			this.angleDelay = 48;
			maxAngle = angleDelay * childCount;
			this.beginDrawAngle = 82 + 2;
			mPadding = padScale * mRadius;
			tmp = mRadius - childWidth / 2 - mPadding;
		}
		// Wraps the offset. Example: 5 items give maxAngle 240, so -30 becomes 210 and 250 becomes
		// 10.
		if (mStartAngle < 0) {
			mStartAngle = mStartAngle + maxAngle;
		}
		mStartAngle = mStartAngle % maxAngle;

		double starStateimgTmp = mStartAngle;
		for (int i = 0; i < childCount; i++) {
			starStateimgTmp = starStateimgTmp % maxAngle;
			View childView = getChildAt(i);
			ImageView mImgView = (ImageView) childView.getTag();

			// Item i is drawn at beginDrawAngle (84) plus its offset, so offsets 86..106 fall in
			// the window; offset 96 draws at 180 degrees with full alpha and scale 1.
			if ((starStateimgTmp + beginDrawAngle >= beinSelectAngle && starStateimgTmp + beginDrawAngle <= this.endSelectAngle)) {// 得到中间点击的一块
				float c = 0;
				childView.setAlpha(1 - (50 * c / 100));
				mImgView.setScaleX(1);
				mImgView.setScaleY(1);
				if (canSetSelectCB) {
					if (this.onArcSelectListener != null) {
						this.onArcSelectListener.onArcSelect(i);
					}
					canSetSelectCB = false;
				}
			} else {
				// c = |offset - maxAngle/2| / (maxAngle/2), from 0 to 1; alpha is 0.8 - 0.5c and
				// scale 1 - 0.3c. Example: maxAngle 240 and offset 0 give c=1, alpha 0.3, scale
				// 0.7.
				float c = angle2Scale((float) starStateimgTmp);
				childView.setAlpha(0.8f - (50 * c / 100));
				mImgView.setScaleX(1 - (30 * c / 100));
				mImgView.setScaleY(1 - (30 * c / 100));
			}

			// Item centre at (mRadius + tmp*cos, mRadius + tmp*sin) minus half an item for the
			// left and top edges; with y growing downward, larger angles go clockwise on screen
			// and 180 degrees is the leftmost point.
			int cl = (int) (mRadius + (int) Math.round(tmp * Math.cos(Math.toRadians(beginDrawAngle + starStateimgTmp)) - 0.5f * childWidth));

			int ct = (int) (mRadius + (int) Math.round(tmp * Math.sin(Math.toRadians(beginDrawAngle + starStateimgTmp)) - 0.5f * childWidth));

			int cr = cl + childWidth;
			int cb = ct + childWidth;

			childView.layout(cl, ct, cr, cb);
			starStateimgTmp += angleDelay;
		}
	}

	/**
	 * 角度转具体比例
	 * 
	 * @param angle
	 * @return
	 */
	private float angle2Scale(float angle) {
		return Math.abs(angle - (float) maxAngle / 2) / ((float) maxAngle / 2);
	}

	private int getDefaultWidth() {
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
	}

	/**
	 * Resets the rotation and inflates one child per icon.
	 */
	public void setMenuItemIcons(int[] mItemImgs) {
		this.mItemImgs = mItemImgs;
		if (mItemImgs == null) {
			throw new IllegalArgumentException("icon not null");
		}
		childCount = this.mItemImgs.length;
		mStartAngle = 0;
		addItemView();
	}

	private void addItemView() {
		LayoutInflater mInflater = LayoutInflater.from(this.getContext());
		YhLog.LogE("childCount=" + childCount);
		for (int i = 0; i < childCount; i++) {
			// Inflated unattached, then added; the tag keeps the ImageView so onLayout can scale
			// it.
			View itemView = mInflater.inflate(R.layout.item_semicricle_menu, this, false);
			ImageView mImg = (ImageView) itemView.findViewById(R.id.iv_item_semicricle_menu);
			mImg.setImageResource(mItemImgs[i]);

			itemView.setTag(mImg);
			this.addView(itemView);
		}
	}

	/**
	 * 设置触发快速滚动的角速度阈值
	 * 
	 * @param value
	 */
	public void setFlingableValue(int value) {
		this.mFlingableValue = value;
	}

	/**
	 * 자동으로 한 칸씩 앞으로 나아가십시오.
	 */
	public void move2Next() {
		// Posts a one-step move of angleDelay degrees, which is 0 until the first layout.
		this.post(new AutoMoveRunnable(angleDelay));
	}

	/**
	 * 설정 원주 범위 비율
	 * 
	 * @param padScale
	 */
	public void setPadScale(float padScale) {
		this.padScale = padScale;
	}

	/**
	 * asin of y over distance gives -90..90 degrees around the centre and cannot tell the left and
	 * right halves apart, so dispatchTouchEvent picks the sign by quadrant.
	 */
	private float getAngle(float xTouch, float yTouch) {
		double x = xTouch - mRadius;
		double y = yTouch - mRadius;
		return (float) (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Default sizing: height is the shorter screen side and width is R - r/tan80, where r =
		// height/2 and R = r/sin80. Example: height 1080 gives R≈548, r/tan80≈95, width 453.
		if (!this.autoMeasure) {
			height = getDefaultWidth();
			double r = height / 2;
			width = (int) (r / Math.sin(Math.toRadians(80))) - (int) (r / Math.tan(Math.toRadians(80)));
		} else if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			width = Math.min(width, height);
			height = width;
		} else {
			width = getSuggestedMinimumWidth();
			// 如果未设置宽或高，则为默认大小
			if (width == 0)
				width = getDefaultWidth();

			height = getSuggestedMinimumHeight();
			if (height == 0)
				height = getDefaultWidth();
		}

		setMeasuredDimension(width, height);

		int sw = this.childWidth;

		// 计算所有children的宽度和高度
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int startSpec = MeasureSpec.makeMeasureSpec(sw, MeasureSpec.EXACTLY);

				child.measure(startSpec, startSpec);
			}
		}
		// max(height, width)/2/sin80; for the example above this is the same R≈548.
		if (this.mRadius == 0) {
			this.mRadius = (float) (Math.max(height, width) / 2 / (Math.sin(Math.toRadians(80))));
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every event keeps the MOVE and UP events coming to this view.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		// A touch during a running move or fling only stops it and is consumed; otherwise a scroll
		// begins.
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			mDownTime = System.currentTimeMillis();
			mTmpAngle = 0;
			canSetSelectCB = false;
			// 如果当前已经在快速滚动
			if (isFling) {
				// 移除快速滚动的回调
				removeCallbacks(mFlingRunnable);
				isFling = false;
				return true;
			}

			if (this.onArcSelectListener != null)
				this.onArcSelectListener.onArcBeginScroll();
			break;

		case MotionEvent.ACTION_MOVE:
			float start = getAngle(lastX, lastY);
			float end = getAngle(x, y);
			// 각도를 계산합니다. 첫 번째 및 네 번째 사분면의 경우 각도가 감소하고 반대 방향이 증가합니다.
			if (getQuadrant(x, y) == 1 || getQuadrant(x, y) == 4) {
				mStartAngle += end - start;
				mTmpAngle += (end - start);
			} else {
				mStartAngle += start - end;
				mTmpAngle += (start - end);
			}

			requestLayout();

			lastX = x;
			lastY = y;

			break;

		// 判断是否应该移动或滚动
		case MotionEvent.ACTION_UP:

			// Degrees turned during this touch per second. Example: 60 degrees in 100 ms gives
			// 600, above the default 300, so a fling starts.
			float anglePerSecond = mTmpAngle * 1000 / (System.currentTimeMillis() - mDownTime);
			// 如果达到该条件则认为是快速滚动
			if (Math.abs(anglePerSecond) > mFlingableValue && !isFling) {
				// post一个任务，去自动滚动
				this.post(
						mFlingRunnable = new ArcScrollMenuView.AutoFlingRunnable(anglePerSecond));
				return true;
			}

			// Otherwise aligns to a step, forward if the speed is positive.
			this.auto2Select(anglePerSecond > 0);
			return true;

		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 지정된 좌표에서 어떤 사분면을 계산합니다.
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private int getQuadrant(float x, float y) {
		// Screen quadrants with y downward: 1 top-right, 2 top-left, 3 bottom-left, 4
		// bottom-right.
		int tmpX = (int) (x - mRadius);
		int tmpY = (int) (y - mRadius);
		if (tmpX >= 0) {
			return tmpY >= 0 ? 4 : 1;
		} else {
			return tmpY >= 0 ? 3 : 2;
		}
	}

	/**
	 * 자동으로 선택한 항목의 위치로 이동합니다.
	 * 
	 * @param isOppsite
	 *            선택 방향
	 */
	private void auto2Select(boolean isOppsite) {
		// Example: step 48 and mStartAngle 100 leave 4 past a step, so forward moves +44 to 144
		// and backward moves -4 to 96, both whole steps.
		float toAngle;
		if (isOppsite) {
			// 向前移动到下一项
			toAngle = (float) (angleDelay - mStartAngle % angleDelay);
		} else {
			// 向后回到当前项
			toAngle = (float) (mStartAngle % angleDelay * -1);
		}

		this.post(mFlingRunnable = new AutoMoveRunnable(toAngle));
	}

	private class AutoMoveRunnable implements Runnable {
		private float moveAngle;
		/**
		 * moveAngle> 0 시계 방향
		 */
		private int direction = 0;

		/**
		 * 配置自动移动角度 <br>
		 * 
		 * @param moveAngle
		 *            符号决定移动的方向
		 */
		public AutoMoveRunnable(float moveAngle) {
			this.moveAngle = Math.abs(moveAngle);
			if (moveAngle >= 0) {
				direction = 1;
			} else {
				direction = -1;
			}
		}

		@Override
		public void run() {
			float step;

			// Each 30 ms frame moves a fifth of what remains until at most 1 degree is left, then
			// the rest, so the motion eases out; 44 degrees goes 8.8, 7.04 and so on.
			if (this.moveAngle > 1) {
				// 每次移动1/5角度
				step = this.moveAngle / 5;
				this.moveAngle -= step;
			} else {
				step = this.moveAngle;
				this.moveAngle = 0;
			}

			// 旋转角度
			mStartAngle += (step * direction);
			// True between frames, so ACTION_DOWN can cancel through mFlingRunnable.
			isFling = true;
			if (this.moveAngle == 0) {
				isFling = false;
				// 旋转完成后才允许有选中的回调
				canSetSelectCB = true;
				requestLayout();
				return;
			}

			requestLayout();
			postDelayed(this, 30);

		}

	}

	/**
	 * 스크롤 바를 자동으로 밀기위한 기준.
	 */
	private class AutoFlingRunnable implements Runnable {
		private float angelPerSecond;

		public AutoFlingRunnable(float velocity) {
			this.angelPerSecond = velocity;
		}

		@Override
		public void run() {
			// 速度过小时停止快速滚动
			if (Math.abs(this.angelPerSecond) < 90) {
				isFling = false;
				auto2Select(this.angelPerSecond > 0);
				return;
			}

			// 如果还在快速滚动
			isFling = true;
			// 似乎是除以30,这样一秒钟滚动的角度越小,快速滚动时间越长
			mStartAngle += (this.angelPerSecond / 30);
			// 逐渐减小这个值,降低滚动速度
			this.angelPerSecond /= 1.0666F;
			// 每30毫秒刷新一次
			postDelayed(this, 30);
			// 刷新界面
			requestLayout();
		}
	}

	/**
	 * 스크롤 바 이벤트 이후 항목의 선택 등을 Listener로 전달합니다.
	 */
	public interface OnArcSelectListener {

		/**
		 * 新item的选中
		 * 
		 * @param index
		 *            选中index下标
		 */
		void onArcSelect(int index);

		/**
		 * 스크롤 바 이벤트 시작
		 */
		void onArcBeginScroll();
	}
}
