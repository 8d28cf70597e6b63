/*
 * Horizontal LinearLayout that holds one cursor child in a slot one tableSize-th of its width. It
 * slides the child sideways by translationX to the requested slot index. setCursorView must be
 * called first: it creates the Scroller and adds the child, and each further call adds another
 * child. scrollToPosition starts a Scroller animation, and computeScroll copies its current x into
 * the child's translation on every frame. A position set before the first layout is applied by
 * onLayout with a 300 ms scroll, because the child's width is unknown until then.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class CursorView extends LinearLayout{
	public CursorView(Context context) {
		super(context);
	}

	public CursorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Scroller mScroller;
	private int currentPosition;
	private boolean isLayout;
	public void setCursorView(View v,int tableSize){
		setCursorView(v,tableSize,Gravity.TOP,-1);
	}
	public void setCursorView(View v,int tableSize,float height){
		setCursorView(v,tableSize,Gravity.TOP,height);
	}
	public void setCursorView(View v,int tableSize,int gravity,float height){
		if(mScroller==null){
			mScroller=new Scroller(getContext());
		}
		//设置均分的布局
        setOrientation(LinearLayout.HORIZONTAL);
		setWeightSum(tableSize);
		setGravity(gravity);
		// A height of -1, the default from the shorter overloads, equals
		// LayoutParams.MATCH_PARENT.
		LayoutParams params=new LayoutParams(0,(int)height);
		// With weightSum equal to tableSize, weight 1 gives the child 1/tableSize of the width.
		// For example, a tableSize of 4 in an 800 px row gives a 200 px cursor.
		params.weight=1;
        addView(v,params);
        cursorView=v;
	}
	private View cursorView;
	@Override
	public void computeScroll() {
		if(mScroller!=null){
			if(mScroller.computeScrollOffset()){
				cursorView.setTranslationX(mScroller.getCurrX());
				postInvalidate();
			}else{
				// When the animation has ended, the final x is applied once if the last frame fell
				// short of it.
				if(mScroller.getCurrX()!=cursorView.getTranslationX()){
					cursorView.setTranslationX(mScroller.getCurrX());
					postInvalidate();
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(!isLayout){
			isLayout=true;
			caculatePosition(300);
		}
	}

	public void scrollToPosition(int position){
		scrollToPosition(position,500);
	}

	/**计算位置并跳转*/
	private void caculatePosition(int duration){
		if(isLayout&&mScroller!=null) {//当视图创建完毕，才能移动，不然获取不到每个控件的宽度
			if(!mScroller.isFinished())
				mScroller.abortAnimation();
			int startX = (int) cursorView.getTranslationX();
			// The target is the slot index times the cursor width, measured from where the cursor
			// is now. Slot 2 of a 200 px cursor ends at 400 whatever the start.
			int dx = currentPosition * cursorView.getWidth() - startX;
			mScroller.startScroll(startX, 0, dx, 0, duration);
			postInvalidate();
		}
	}
	public void scrollToPosition(int position, int duration) {
        // Asking for the current position again does nothing, so an animation in progress is not
        // restarted.
        if (position != currentPosition) {
            currentPosition = position;

			caculatePosition(duration);

        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
