/*
 * Overlay that lets the user choose between a published and a private option, then reports the
 * choice. The constructor sets isPublished to true, inflates the layout and wires four click
 * targets. Tapping either option swaps the checked and unchecked icons and updates isPublished.
 * Back hides the view and calls onCancel; finish reports the current flag through onFinished and
 * then hides the view.
 */
package com.evralix.gdulive.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.gdulive.R;

public class ShareObjectView extends RelativeLayout implements View.OnClickListener{
	
	public Context mContext;
	/**正式发布*/
	private boolean isPublished;
	private OnShareObjectListener mOnShareObjectListener;
	private ImageView mBackImageView;
	private TextView mFinishTextView;
	private ImageView mPublishedImageView;
	private ImageView mPrivateImageView;
	private LinearLayout mPublishedLayout;
	private LinearLayout mPrivateLayout;

	public ShareObjectView(Context context) {
		this(context,null);
	}
	
	public ShareObjectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ShareObjectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		mContext = context;
		isPublished = true;
		initView();
		initListener();
	}
	
	public void setOnShareObjectListener(OnShareObjectListener onShareObjectListener){
		mOnShareObjectListener = onShareObjectListener;
	}
	
	private void initListener() {
		mBackImageView.setOnClickListener(this);
		mFinishTextView.setOnClickListener(this);
		mPublishedLayout.setOnClickListener(this);
		mPrivateLayout.setOnClickListener(this);
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.view_share_object, this);
		mBackImageView = (ImageView) findViewById(R.id.back_imageview);
		mFinishTextView = (TextView) findViewById(R.id.finished_textview);
		mPublishedImageView = (ImageView) findViewById(R.id.published_status);
		mPrivateImageView = (ImageView) findViewById(R.id.private_status);
		mPublishedLayout = (LinearLayout) findViewById(R.id.published_layout);
		mPrivateLayout = (LinearLayout) findViewById(R.id.private_layout);
	}

	/**
	 * No listener null-check, so setOnShareObjectListener must be called before back or finish is
	 * tapped; the option rows work without one.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_imageview) {
			setVisibility(GONE);
			mOnShareObjectListener.onCancel();
		}else if(v.getId() == R.id.finished_textview){
			// The listener receives the flag before the view is hidden; on back, the view is
			// hidden first and then onCancel runs.
			mOnShareObjectListener.onFinished(isPublished);
			setVisibility(GONE);
		}else if(v.getId() == R.id.published_layout){
			mPublishedImageView.setImageResource(R.drawable.icon_checked);
			mPrivateImageView.setImageResource(R.drawable.icon_uncheck);
			isPublished = true;
		}else if(v.getId() == R.id.private_layout){
			mPublishedImageView.setImageResource(R.drawable.icon_uncheck);
			mPrivateImageView.setImageResource(R.drawable.icon_checked);
			isPublished = false;
		}
			
	}

	interface OnShareObjectListener{
		void onCancel();
		void onFinished(boolean isPublished);
	}
}
