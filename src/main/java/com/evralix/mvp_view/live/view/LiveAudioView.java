/*
 * A compound view that inflates a microphone icon and a level icon and swaps their images in
 * place. The constructors end in initView, which binds both image fields before any other method
 * can use them. closeMicrophone and openMicrophone switch the microphone image and hide or show
 * the level icon. setMicrophoneSize maps a loudness value to one of five level drawables.
 */
package com.evralix.mvp_view.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evralix.pro2.R;

public class LiveAudioView extends RelativeLayout {
	public Context mContext;

	private ImageView mMicrophoneImageView;
	private ImageView mMicrophoneSizeImageView;

	public LiveAudioView(Context context) {
		this(context, null);
	}


	public LiveAudioView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.view_live_audio, this);

		mMicrophoneImageView = (ImageView) findViewById(R.id.microphone_imageview);
		mMicrophoneSizeImageView = (ImageView) findViewById(R.id.microphone_size_imageview);
	}


	//关闭麦克风
	public void closeMicrophone() {
		mMicrophoneImageView.setImageResource(R.drawable.icon_record_null);
		// INVISIBLE rather than GONE keeps the level icon's space in the layout.
		mMicrophoneSizeImageView.setVisibility(View.INVISIBLE);
	}

	//打开麦克风
	public void openMicrophone() {
		mMicrophoneImageView.setImageResource(R.drawable.icon_microphone);
		mMicrophoneSizeImageView.setVisibility(View.VISIBLE);
	}


	//设置麦克风大小
	public void setMicrophoneSize(float db) {
		// The bands are half-open and 4 wide: below 13 is level 1, 13 up to 17 is level 2, and 25
		// or more is level 5. For example, 18.5 gives icon_record3. NaN fails every comparison and
		// lands on icon_record5.
		int size_id;
		if (db < 13) {
			size_id = R.drawable.icon_record1;
		} else if (db < 17) {
			size_id = R.drawable.icon_record2;
		} else if (db < 21) {
			size_id = R.drawable.icon_record3;
		} else if (db < 25) {
			size_id = R.drawable.icon_record4;
		} else {
			size_id = R.drawable.icon_record5;
		}

		mMicrophoneSizeImageView.setImageResource(size_id);
	}
}
