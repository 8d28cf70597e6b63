/*
 * Pre-live screen showing the user's name and avatar, a summary field, a published-status row and
 * four share buttons. setLiveType picks which of the share layout or the summary layout is
 * visible. A start-live click validates the summary and either passes it to OnSummaryListener or
 * shows a toast. The status row defers to the listener, while setPublishedStatus changes only its
 * icon and text. Share button clicks are mapped to ShareType values and sent to
 * OnShareClickListener.
 */
package com.evralix.gdulive.live.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.gdulive.LiveUtil;
import com.evralix.gdulive.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.lake.librestreaming.model.LiveType;

public class SummaryView extends RelativeLayout implements View.OnClickListener{
	
	private Context mContext;
	private ImageView mUserLogoImageView;
	private TextView mUserNameTextView;
	private EditText mSummaryEditText;
	private Button mStartLiveButton;
	private RelativeLayout mShareLayout;
	private RelativeLayout mSummaryLayout;
	private OnSummaryListener mOnSummaryListener;
	private ImageView mWechatImageView;
	private ImageView mQQImageView;
	private ImageView mSinaImageView;
	private OnShareClickListener mOnShareClickListener;
	private RelativeLayout mPublishedLayout;
	private ImageView mPublishedImageView;
	private TextView mPublishedTextView;
	private LiveType mCurrentLiveType;
	private ImageView mWechatCommentImageView;

	public SummaryView(Context context) {
		this(context, null);
	}

	public SummaryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;
		initView();
		initListener();
	}

	/**
	 * For DOUYU_LIVE, only the share layout is shown; every other type, null included, shows only
	 * the summary layout.
	 */
	public void setLiveType(LiveType liveType){
		mCurrentLiveType = liveType;
		if(mCurrentLiveType == LiveType.DOUYU_LIVE){
			mShareLayout.setVisibility(VISIBLE);
			mSummaryLayout.setVisibility(GONE);
		}else{
			mShareLayout.setVisibility(GONE);
			mSummaryLayout.setVisibility(VISIBLE);
		}
	}

	public void setOnSummaryListener(
			OnSummaryListener onSummaryListener) {
		mOnSummaryListener = onSummaryListener;
	}

	public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
		mOnShareClickListener = onShareClickListener;
	}

	/**
	 * The nickname is set right away, and the avatar URL is handed to Universal Image Loader with
	 * the option set from LiveUtil.getImageOption.
	 */
	public void setUerInfo(String nickname,String avatar){
		mUserNameTextView.setText(nickname);
		ImageLoader.getInstance().displayImage(avatar, mUserLogoImageView, LiveUtil.getImageOption());
	}

	private void initListener() {
		mStartLiveButton.setOnClickListener(this);
		mPublishedLayout.setOnClickListener(this);
		mSummaryEditText.setOnClickListener(this);
		mWechatImageView.setOnClickListener(this);
		mWechatCommentImageView.setOnClickListener(this);
		mQQImageView.setOnClickListener(this);
		mSinaImageView.setOnClickListener(this);
		mSummaryEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.view_summary, this);
		mUserLogoImageView = (ImageView) findViewById(R.id.create_user_logo);
		mUserNameTextView = (TextView) findViewById(R.id.create_user_name);
		mSummaryEditText = (EditText) findViewById(R.id.summary_edittext);
		mStartLiveButton = (Button) findViewById(R.id.start_live_button);
		mShareLayout = (RelativeLayout) findViewById(R.id.share_layout);
		mSummaryLayout = (RelativeLayout) findViewById(R.id.summary_layout);
		mPublishedLayout = (RelativeLayout) findViewById(R.id.published_layout);
		mPublishedImageView = (ImageView) findViewById(R.id.published_imageview);
		mPublishedTextView = (TextView) findViewById(R.id.published_textview);
		initShareLayout();
	}
	
	private void initShareLayout(){
		mWechatImageView = (ImageView) findViewById(R.id.wechat_share_imageview);
		mWechatCommentImageView = (ImageView) findViewById(R.id.wechat_moments_share_imageview);
		mQQImageView = (ImageView) findViewById(R.id.qq_share_imageview);
		mSinaImageView = (ImageView) findViewById(R.id.weibo_share_imageview);
	}

	/**
	 * It only updates the icon and the text; this class keeps no field for the published state.
	 */
	public void setPublishedStatus(boolean isPublished){
		int imageRes = isPublished?R.drawable.icon_public:R.drawable.icon_private;
		int textRes = isPublished?R.string.published:R.string.non_published;
		mPublishedImageView.setImageResource(imageRes);
		mPublishedTextView.setText(textRes);
	}

	@Override
	public void onClick(View v) {
		// Both listeners are used without null-checks, so each must be set before its buttons can
		// be clicked.
		if (v.getId() == R.id.start_live_button) {
			String summary = getSummary();
			// getSummary returns null only for a one-character trimmed summary, which shows the
			// toast instead of starting.
			if(summary != null){
				mOnSummaryListener.onStartLive(summary);
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.weibosdk_input_hint), Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId() == R.id.published_layout){
			// The view keeps no state for this row, so the listener decides what follows, such as
			// calling setPublishedStatus.
			mOnSummaryListener.onPublished();
		}else if(v.getId() == R.id.wechat_share_imageview){
			mOnShareClickListener.onShareClick(ShareType.WECHAT_SHARE);
		}else if(v.getId() == R.id.wechat_moments_share_imageview){
			mOnShareClickListener.onShareClick(ShareType.WECHAT_COMMENT_SHARE);
		}else if(v.getId() == R.id.qq_share_imageview){
			mOnShareClickListener.onShareClick(ShareType.QQ_SHARE);
		}else if(v.getId() == R.id.weibo_share_imageview){
			mOnShareClickListener.onShareClick(ShareType.SINA_SHARE);
		}
	}
	
	/**
	 * Trims only to test the length: "  a " gives null, "   " gives the field's hint, and " hi "
	 * is returned with its spaces kept because the untrimmed text is read again.
	 */
	private String getSummary(){
		String summary = mSummaryEditText.getText().toString().trim();
		if(summary.length() == 1)
			return null;
		if(summary.length() == 0)
			return  mSummaryEditText.getHint().toString();
		else
			return mSummaryEditText.getText().toString();
		
	}

	/**
	 * Package-private, so only classes in this package can implement it and register with
	 * setOnSummaryListener.
	 */
	interface OnSummaryListener{
		void onPublished();
		void onStartLive(String summary);
	}
	
	public interface OnShareClickListener{
		void onShareClick(ShareType shareType);
	}
	
	/**
	 * One value for each of the four share buttons, chosen in onClick by view id.
	 */
	public enum ShareType{
		QQ_SHARE,
		WECHAT_SHARE,
		WECHAT_COMMENT_SHARE,
		SINA_SHARE
	}
}
