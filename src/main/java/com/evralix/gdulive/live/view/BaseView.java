/*
 * Base for inflated RelativeLayout screens. The three-argument constructor stores the context,
 * inflates the layout id from getLayoutRes into this view through initView, and then calls
 * initListener. A subclass can override initView to look up its children after calling super,
 * because listeners are wired only after that.
 */
package com.evralix.gdulive.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseView extends RelativeLayout implements
		View.OnClickListener{

	public Context mContext;
	
	public BaseView(Context context) {
		this(context, null);
	}
	
	public BaseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		mContext = context;
		// Both hooks run inside this constructor, before a subclass's own field initializers, so a
		// subclass field with an initializer would overwrite whatever these calls set.
		initView();
		initListener();
	}
	
	public void initView(){
		LayoutInflater.from(mContext).inflate(getLayoutRes(), this);
	}
	
	public abstract void initListener();
	
	public abstract int getLayoutRes();
	
	@Override
	public void onClick(View v) {
		
	}

}
