/*
 * Abstract LinearLayout base for camera settings panels. Subclasses implement init and setIsTouch,
 * and can report which button to show by passing its XML id string to the protected
 * cameraSetListener.
 */
package com.evralix.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract  class CommonCameraSetting extends LinearLayout {

	/**
	 * Stays null until setCameraSetListener is called, so subclasses should check it before
	 * calling buttonShow.
	 */
	protected CameraSetListener cameraSetListener;

	public CommonCameraSetting(Context context) {
		super(context);
	}

	public CommonCameraSetting(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonCameraSetting(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CommonCameraSetting(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public  interface  CameraSetListener{

		/**
		 * buttonId对应xml中button的id
		 * */
		void buttonShow(String buttonId);
	}
	public void setCameraSetListener(CameraSetListener cameraSetListener) {
		this.cameraSetListener = cameraSetListener;
	}

	/**
	 * 设置点击跟随onclick一起触发的方法
	 * */
	public abstract void setIsTouch();
	public abstract void init();
}
