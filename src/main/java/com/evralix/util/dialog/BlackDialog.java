/*
 * Base class for a dark dialog that inflates a fixed layout with close, back, left and right
 * buttons and routes their clicks to itself. Subclasses supply leftClick and rightClick, and the
 * dialog dismisses itself before calling either.
 */
package com.evralix.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evralix.pro2.R;

/**
 * 黑色弹窗
 */

public abstract class BlackDialog extends Dialog implements View.OnClickListener {

	private TextView title;//标题
	private TextView tv_Intro;//描述
	private Button btn_back;//返回
	private Button btn_close;//关闭
	private Button btn_left;//左按钮
	private Button btn_right;//右按钮

	/**
	 * 没有主题
	 */
	public BlackDialog(Context context) {
		super(context);
		init();
	}

	public BlackDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	/**
	 * This constructor does not call init, so no layout is set and the button fields stay null.
	 */
	protected BlackDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void init() {
		setContentView(R.layout.dialog_black_theme);
		title = (TextView) findViewById(R.id.tv_title);
		tv_Intro = (TextView) findViewById(R.id.tv_intro);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		// The back button is hidden, and its click case does nothing.
		btn_back.setVisibility(View.GONE);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close://close点击事件
				this.dismiss();
				break;
			case R.id.btn_back://back点击事件
				break;
			case R.id.btn_left://left
				// Dismissing first means each callback runs with the dialog already closed.
				this.dismiss();
				leftClick();
				break;
			case R.id.btn_right://right
				this.dismiss();
				rightClick();
				break;
		}
	}
	/**
	 * 左按钮点击事件
	 */
	public abstract void leftClick();

	/**
	 * 右按钮点击事件
	 */
	public abstract void rightClick();
}
