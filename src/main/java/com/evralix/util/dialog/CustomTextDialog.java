/*
 * Base class for a dialog with a text field and negative and positive buttons. A positive click
 * stores the trimmed field text in GlobalVariable.SN before calling positiveOnClick, so the
 * callback can read it there. A negative click stores nothing.
 */
package com.evralix.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.pro2.R;

/**
 * 描述：SN设置dialog.
 */
public abstract class CustomTextDialog extends Dialog implements View.OnClickListener{

	/**
	 * When false, button clicks leave the dialog open and the subclass must dismiss it itself;
	 * clicks from other views still dismiss.
	 */
	private boolean isAutoDismiss = true;

	private LinearLayout mGeneral_layout;//主界面
	private EditText mEt_inputSn;
	private View mView_SplitLine;
	private TextView mNegative;
	private TextView mPositive;

	/**
	 * 添加主题的方法要放在 super()的后面
	 * @param context 上下文
	 * @param theme 主题
	 */
	public CustomTextDialog(Context context, int theme) {
		super(context, theme);
		isAutoDismiss = true;
		initView();
	}

	public CustomTextDialog(Context context, int theme, boolean isAuto) {
		super(context, theme);
		isAutoDismiss = isAuto;
		initView();
	}

	private void initView() {
		setContentView(R.layout.custom_text_title_dialog);
		mGeneral_layout = (LinearLayout) findViewById(R.id.general_dialog);
		mEt_inputSn = (EditText) findViewById(R.id.et_input_SN);
		mView_SplitLine = findViewById(R.id.view_split_line);
		mNegative = (TextView) findViewById(R.id.general_negative);
		mPositive = (TextView) findViewById(R.id.general_positive);
		mNegative.setOnClickListener(this);
		mPositive.setOnClickListener(this);
	}

	public void InputSN(){
		// Overwrites the shared value on each call; surrounding spaces are removed, so " abc " is
		// stored as "abc".
		GlobalVariable.SN = mEt_inputSn.getText().toString().trim();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.general_negative:
				negativeOnClick();
				if(isAutoDismiss) dismiss();
				;break;
			case R.id.general_positive:
				InputSN();//子类重写时一定要调用此方法
				positiveOnClick();
				if(isAutoDismiss)  dismiss();
				break;
			default:dismiss();
		}
	}

	/**
	 * 描述：控件隐藏、现实的问题.
	 */
	public void setOnlyButton() {
		// Hides the negative button and the split line beside it, so only the positive button
		// remains.
		mView_SplitLine.setVisibility(View.GONE);
		mNegative.setVisibility(View.GONE);
	}

	/**
	 * positive点击事件
	 */
	public abstract void positiveOnClick();

	/**
	 * negative点击事件
	 */
	public abstract void negativeOnClick();
}
