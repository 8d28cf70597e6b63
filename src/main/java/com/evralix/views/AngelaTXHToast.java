/*
 * Shows short text messages as a stack of animated views inside one shared toast window, and drops
 * a repeat of the same text for about 2.5 seconds. getInstance builds one instance on the
 * application context. The constructor starts a thread that prunes old text entries every second,
 * builds a vertical container, and uses reflection to reach the Toast's mTN object and its show
 * and hide methods. show(String) works only between onResume and onPause: each new view goes on
 * top of the container, animates in, and a main-looper Handler later animates it out and removes
 * it, hiding the window once the container is empty. If any reflective step fails, a plain Toast
 * is shown instead and the reflection set-up is tried again.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.pro2.R;
import com.evralix.util.ViewUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

/**
 * 小的吐司,演变成动画的吐司，多次显示会进行累加显示.
 * 
 * 这里做个简单的去重处理，同一个消息，出现后约2.5秒内同消息不再显示。
 * 
 * 这个Toast可一直使用。
 */
@Deprecated
public class AngelaTXHToast {

	/**
	 * The one shared instance; getInstance creates it on first use and onDestory clears it, so the
	 * next getInstance builds a fresh one.
	 */
	private static AngelaTXHToast instance;

	/**
	 * Kept as the application context, so the singleton does not hold on to an Activity.
	 */
	private final Context mContext;

	/**
	 * Holds the message views, newest at index 0; mTopView wraps it and is the view given to the
	 * toast.
	 */
	private LinearLayout mView;
	private LinearLayout mTopView;
	/**
	 * Bound to the main looper, so the delayed hide and remove steps run on the UI thread.
	 */
	private Handler mHandler;
	private Thread clearThread;

	/**
	 * Shared params (fixed width from ViewUtils.dip2px of 155, wrap height) for both containers
	 * and every TextView.
	 */
	private LayoutParams lp_WW;

	/**
	 * mToast owns mTopView, mObj is the value of its mTN field, and showMethod and hideMethod are
	 * looked up on mObj's class.
	 */
	Toast mToast;
	Object mObj;
	Method showMethod, hideMethod;
	Field mTN;
	static int currentapiVersion = Build.VERSION.SDK_INT;
	/**
	 * Set by any failed reflective step; while true, show uses a plain Toast.
	 */
	boolean hasReflectException = false;

	/**
	 * 双重判断，如果你的页面很多
	 * 
	 * 
	 * 请必需在带有消息提示的Activity Resume/ Pause 相关方法中调用以下方法.
	 */
	private boolean onShowIng;

	/**
	 * 未设置背景资源时使用的背景
	 */
	Drawable defaultBackgroundColor;

	/**
	 * 默认的toast背景资源
	 */
	Integer defaultBackgroundResid;

	int defaultTextColor;

	/**
	 * Recently shown texts with their add times, shared with the clearing thread; every access
	 * also locks on the list.
	 */
	private List<ShowBean> showList;

	private AngelaTXHToast(Context context) {
		if (null == context || null == context.getApplicationContext()) {
			throw new NullPointerException("context can't be null");
		}
		mContext = context.getApplicationContext();

		// Order matters: showList must exist before init starts the thread that locks it, and
		// initView must build mTopView before initTN puts it into the toast.
		showList = new Vector<ShowBean>();
		init();
		initView();
		initTN();
	}

	public static AngelaTXHToast getInstance(Context context) {
		if (instance == null) {
			instance = new AngelaTXHToast(context);
		}
		return instance;
	}

	private void initView() {
		mHandler = new Handler(this.mContext.getMainLooper());

		lp_WW = new LayoutParams(ViewUtils.dip2px(mContext, 155), LayoutParams.WRAP_CONTENT);
		mTopView = new LinearLayout(this.mContext);
		mTopView.setLayoutParams(lp_WW);
		mTopView.setOrientation(LinearLayout.VERTICAL);
		mTopView.setGravity(Gravity.CENTER);

		mView = new LinearLayout(this.mContext);
		mView.setLayoutParams(lp_WW);
		mView.setOrientation(LinearLayout.VERTICAL);
		mView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		this.mTopView.addView(mView);

		// getTextView uses this resource in preference to defaultBackgroundColor.
		this.defaultBackgroundResid = R.drawable.toast_bg9;
	}

	public void show(final String text) {
		// Ignored unless onResume was called with no later onPause.
		if (!onShowIng) {
			return;
		}
		// A text equal to any entry not yet pruned is dropped. Example: "Saved" at t=0 and again
		// at t=1000 is dropped; the thread removes an entry once it is over 2500 ms old and checks
		// once a second, so the same text shows again somewhere between about 2.5 and 3.5 s.
		if (checkShowTxt(text)) {
		} else {
			addShowTxt(text);
			show(getTextView(text), null, null, null);
		}

	}

	/**
	 * A null duration means 2500 ms, and a null animation means the in or out animation resource.
	 */
	public final void show(final View v, final Long duration, Animation startAnim, final Animation endAnim) {
		if (hasReflectException) {
			// Fallback path: a plain short toast for this view, then initTN rebuilds the toast and
			// retries reflection, which clears the flag if it succeeds.
			Toast mToast = new Toast(this.mContext);
			mToast.setView(v);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.show();

			initTN();
		} else {
			// If showToast fails it only sets the flag; this call still adds the view, and the
			// fallback takes effect from the next call.
			showToast();

			Animation inAnim = startAnim == null ? getStartAnimation() : startAnim;
			v.clearAnimation();
			v.startAnimation(inAnim);
			// 默认留白
			v.setPadding(15, 10, 15, 15);

			mView.addView(v, 0);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					hide(v, endAnim);
				}
			}, duration == null ? 2500 : duration);

		}
	}

	public final void hide(final View v, Animation endAnim) {
		// Views already removed are ignored, so a second hide for the same view does nothing.
		if (v == null || mView.indexOfChild(v) < 0) {
			return;
		}
		Animation outAnim = endAnim == null ? getEndAnimation() : endAnim;

		v.clearAnimation();
		v.startAnimation(outAnim);
		// Removal waits TIME_END_ANIM (500 ms) so the out animation can play, and checks again
		// because the view may have been removed in the meantime.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (v == null || mView.indexOfChild(v) < 0) {
					return;
				}
				mView.removeView(v);
				// 隐藏
				if (mView.getChildCount() == 0) {
					hideToast();
				}
			}
		}, TIME_END_ANIM);
	}

	public TextView getTextView(String text) {
		TextView mTextView = new TextView(this.mContext);
		mTextView.setLayoutParams(this.lp_WW);
		mTextView.setText(text);
		mTextView.setTextColor(Color.WHITE);

		Drawable background;
		if (defaultBackgroundResid != null) {
			background = this.mContext.getResources().getDrawable(defaultBackgroundResid);
		} else {
			background = defaultBackgroundColor;
		}
		if (currentapiVersion > 10) {
			mTextView.setBackground(background);
		} else {
			mTextView.setBackgroundDrawable(background);
		}

		mTextView.setPadding(5, 5, 5, 5);

		mTextView.setGravity(Gravity.CENTER);

		return mTextView;
	}

	public void setDefaultBackgroundResource(int resid) {
		this.defaultBackgroundResid = resid;
	}

	protected Animation getStartAnimation() {
		return AnimationUtils.loadAnimation(this.mContext, R.anim.toast_anim_in);
	}

	protected Animation getEndAnimation() {
		return AnimationUtils.loadAnimation(this.mContext, R.anim.toast_anim_out);
	}

	/**
	 * Builds a new Toast placed top-centre 40 px down with mTopView as its view, then reaches its
	 * mTN object and that object's show and hide methods.
	 */
	private void initTN() {
		mToast = new Toast(this.mContext);
		mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
		mToast.setView(mTopView);

		try {
			mTN = Toast.class.getDeclaredField("mTN");
			mTN.setAccessible(true);

			mObj = mTN.get(mToast);

			showMethod = mObj.getClass().getDeclaredMethod("show");
			hideMethod = mObj.getClass().getDeclaredMethod("hide");

			hasReflectException = false;
		} catch (NoSuchFieldException e) {
			hasReflectException = true;
		} catch (IllegalAccessException e) {
			hasReflectException = true;
		} catch (IllegalArgumentException e) {
			hasReflectException = true;
		} catch (NoSuchMethodException e) {
			hasReflectException = true;
		}
	}

	private void showToast() {
		try {
			// Above API 10, mObj's mNextView field is set to mTopView before show is invoked.
			if (currentapiVersion > 10) {
				Field tnField;

				tnField = mObj.getClass().getDeclaredField("mNextView");
				tnField.setAccessible(true);
				tnField.set(mObj, mTopView);
			}

			// 调用显示方法
			showMethod.invoke(mObj);
			hasReflectException = false;
		} catch (Exception e) {
			hasReflectException = true;
		}

	}

	private void hideToast() {
		try {
			// 调用隐藏方法
			hideMethod.invoke(mObj);

			hasReflectException = false;
		} catch (Exception e) {
			hasReflectException = true;
		}

	}

	public void onResume() {
		this.onShowIng = true;
	}

	public void onPause() {
		this.onShowIng = false;
	}

	/**
	 * Records the text with the current time; the lock matches the clearing thread's iteration.
	 */
	private void addShowTxt(String text) {
		ShowBean showBean = new ShowBean();
		showBean.addTime = System.currentTimeMillis();
		showBean.showTxt = text;
		synchronized (showList) {
			showList.add(showBean);
		}
	}

	private boolean checkShowTxt(String text) {
		synchronized (showList) {
			for (ShowBean bean : showList) {
				if (text.equals(bean.showTxt)) {
					return true;
				}
			}
			return false;
		}
	}

	private boolean aLive;

	private void init() {
		aLive = true;
		clearThread = new Thread(runnable);
		clearThread.start();
	}

	/**
	 * Clears the loop flag and interrupts the sleep so the clearing thread ends, then drops the
	 * list and the singleton.
	 */
	public void onDestory() {
		aLive = false;
		if (clearThread != null) {
			clearThread.interrupt();
		}
		this.showList = null;
		instance = null;
	}

	/**
	 * Each second, removes entries older than 2500 ms; index-- after a removal keeps the element
	 * that shifts into that slot from being skipped.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			while (aLive) {
				long now = System.currentTimeMillis();
				synchronized (showList) {
					for (int index = 0; index < showList.size(); index++) {
						if (now - showList.get(index).addTime > 2500) {
							showList.remove(index);
							index--;
						}
					}
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private static class ShowBean {

		/**
		 * 消息添加的时间
		 */
		long addTime;

		/**
		 * 需要显示的消息
		 */
		String showTxt;
	}

	/**
	 * 显示的时间
	 */
	private static final int TIME_DURATION = 2500;

	/**
	 * 消失动画的时间
	 */
	private static final int TIME_END_ANIM = 500;
}
