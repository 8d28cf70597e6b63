/*
 * Plays one local video item, passed in the arguments under "key", with a cover thumbnail, elapsed
 * and total time, a seek bar and three checkboxes. The two play checkboxes mirror each other
 * through one shared listener. Checking either one starts playback and fades the controls out, and
 * unchecking it pauses. After the player is prepared, a runnable on the shared handler polls the
 * position every second. Message 1 on the same handler hides the controls two seconds after they
 * were shown. The size checkbox requests landscape or portrait, and onConfigurationChanged then
 * adjusts the layout and re-syncs that checkbox without re-entering the listener.
 */
package com.evralix.mvp_view.locaolmedia;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.pro2.R;
import com.evralix.util.RonStringUtils;
import com.evralix.util.ViewUtils;
import com.evralix.util.logs.RonLog;

public class VideoDetailFragment extends BaseFragment{

	private VideoView videoView;
	private TextView tvPlayTime;
	private TextView tvAllTime;
	/**
	 * Last polled playback position in milliseconds, written only by the polling runnable.
	 */
	private int currentDuration;
	private SeekBar seekBar;
	private CheckBox checkBox;
	/**
	 * Records whether the video was playing when the size checkbox changed, so playback can resume
	 * after the orientation request.
	 */
	private boolean is;
	private MultiMediaItemBean bean;
	private View viewContent;
	/**
	 * False until the first successful load and start, so the path is set only once and later
	 * checks only resume.
	 */
	private boolean hadPlay;
	private CheckBox smallCheck;
	private CheckBox changeSize;
	private View ll_Control;
	/**
	 * Set in onPause and cleared once the player reports prepared again.
	 */
	private boolean onpause;
	private Button exitFull;
	private int top;
	private int left;
	private int right;
	private int bottom1;
	private VideoDetailActivity videoDetailActivity;
	private ImageView imageViewCover;
	private View contentBg;
	private View view_bottom;
	private View v_video_cover;
	/**
	 * Message 1 is the delayed auto-hide. It hides only while the play checkbox is checked and no
	 * control fade is running, so a fade in progress is never cut short.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				if(checkBox.isChecked()){
					if(!showAnamationIsShow){
						showControlView(false);
					}
				}
			}
		}
	};
	/**
	 * True from the start to the end of the control bar fade, and read by the auto-hide message.
	 */
	private boolean showAnamationIsShow = false;
	private AlphaAnimation alphaAnimation;
	private int heightSport;
	/**
	 * Reschedules itself before updating the seek bar, so it keeps running until removeCallbacks
	 * is called. For example, a position of 65432 ms shows as 65 seconds.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			currentDuration = videoView.getCurrentPosition();
			tvPlayTime.setText(RonStringUtils.duration2Str(currentDuration/1000));
			handler.postDelayed(this, 1000);
			seekBar.setProgress(currentDuration);
		}
	};

	@Override
	public void findViews(View view) {
		videoView = (VideoView) view.findViewById(R.id.videoView_VideoDetail);
		tvPlayTime = (TextView) view.findViewById(R.id.tv_videoDetail_playTime);
		tvAllTime = (TextView) view.findViewById(R.id.tv_videoDetail_allTime);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar_videoDetail);
		checkBox = (CheckBox) view.findViewById(R.id.checkbox_videoDetail_play);
		viewContent = view.findViewById(R.id.fl_videoDetail);
		smallCheck = (CheckBox) view.findViewById(R.id.checkbox_videoDetail_smallPlay);
		changeSize = (CheckBox) view.findViewById(R.id.checkbox_videoDetail_changeSize);
		ll_Control = view.findViewById(R.id.ll_playVideo_control);
		exitFull = (Button) view.findViewById(R.id.btn_detailFrag_exitFull);
		imageViewCover = (ImageView) view.findViewById(R.id.iv_videoCover);
		contentBg = view.findViewById(R.id.bg_fragVideo_detail);
		view_bottom = view.findViewById(R.id.view_bottom);
		v_video_cover = view.findViewById(R.id.v_video_cover);
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_video_detail;
	}

	@Override
	public void initViews() {
		videoDetailActivity = (VideoDetailActivity) getActivity();
		// The bean duration is in milliseconds, so dividing by 1000 gives whole seconds, e.g.
		// 125900 becomes 125.
		bean = (MultiMediaItemBean) getArguments().getSerializable("key");
		tvAllTime.setText(RonStringUtils.duration2Str(bean.duration/1000));
		setImageViewCover();
	}
	
	/**
	 * Decodes the thumbnail file derived from the bean name. A missing or unreadable file gives a
	 * null bitmap, which leaves the cover unchanged.
	 */
	private void setImageViewCover() {
		int width = ViewUtils.getWindowWidth(getContext());
		String path = RonStringUtils.createVideoThumbnailName(bean.name);
		try {
			Bitmap image = BitmapFactory.decodeFile(path);
			if(image != null){
				imageViewCover.setImageBitmap(image);
				int h = width * image.getHeight() / image.getWidth();
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void initLisenter() {
		checkBox.setOnCheckedChangeListener(onCheckedChangeListener );
		smallCheck.setOnCheckedChangeListener(onCheckedChangeListener);
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Unchecking checkBox runs the listener, which pauses, re-enables pager scrolling
				// and silently unchecks smallCheck. The second call then finds no change.
				checkBox.setChecked(false);
				smallCheck.setChecked(false);
				showControlView(true);
				
			}
		});
		changeSize.setOnCheckedChangeListener(onCheckedChangeListener );
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// The seek bar range is in milliseconds, so a progress value can be passed
				// straight to seekTo.
				seekBar.setMax(videoView.getDuration());
				// Removing first keeps repeated prepares from stacking several one-second polling
				// loops.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000);
				if(onpause){
					onpause = false;
				}
				mediaPlayer.setOnInfoListener(new OnInfoListener() {
					
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// The cover thumbnail stays until the first video frame is actually
						// rendered.
						if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
							imageViewCover.setVisibility(View.GONE);
						}
						return true;
					}
				});
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek. The runnable's setProgress arrives with fromUser false, so
				// polling never triggers a seek.
				if(fromUser){
					videoView.seekTo(progress);
				}
			}
		});
		v_video_cover.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap shows hidden controls. If the controls are visible while playing, it hides
				// them. If they are visible while paused, it does nothing.
				if(checkBox.getVisibility() == View.GONE){
					showControlView(true);
				}else if(checkBox.isChecked()){
					showControlView(false);
				}
			}
		});
	}
	
	/**
	 * 控制控制台的隐藏和显示
	 */
	private void showControlView(boolean is){
		// When true, the fade runs from 0 to 1 and an auto-hide is queued for 2000 ms later. When
		// false, the fade runs from 1 to 0 and any pending hide is cancelled.
		float from = 0;
		float to = 1;
		if(is){
			videoDetailActivity.changeBottomHead((byte)1);
			handler.sendEmptyMessageDelayed(1,2 * 1000);
		}else{
			videoDetailActivity.changeBottomHead((byte)0);
			handler.removeMessages(1);
			from = 1;
			to = 0;
		}
		alphaAnimation = new AlphaAnimation(from, to);
		alphaAnimation.setDuration(500);
		alphaAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Views become visible at animation start and gone only at animation end, so both
				// the fade-in and the fade-out are seen.
				if(is){
					ll_Control.setVisibility(View.VISIBLE);
				}
				showAnamationIsShow = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!is){
					ll_Control.setVisibility(View.GONE);
					// The content background turns black once the controls are hidden and
					// transparent once they are shown.
					contentBg.setBackgroundColor(Color.BLACK);
				}else{
					contentBg.setBackgroundColor(Color.TRANSPARENT);
				}
				showAnamationIsShow = false;
			}
		});
		ll_Control.startAnimation(alphaAnimation);
		
		// The checkbox needs its own animation instance and listener because its visibility
		// changes separately from the control bar.
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(from, to);
		alphaAnimation1.setDuration(500);
		alphaAnimation1.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(is){
					checkBox.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!is){
					checkBox.setVisibility(View.GONE);
				}
			}
		});
		
		checkBox.startAnimation(alphaAnimation1);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RonLog.LogE("onConfigurationChanged:" + newConfig.orientation);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			videoDetailActivity.changeBottomHead((byte)0);
			changeViewParams(true);
			// The "ron" tag makes the listener return immediately, so the checkbox state follows
			// the rotation without requesting the orientation again. The tag is cleared right
			// after.
			changeSize.setTag("ron");
			changeSize.setChecked(true);
			changeSize.setTag(null);
			view_bottom.setVisibility(View.GONE);
			
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			changeViewParams(false);
			videoDetailActivity.changeBottomHead((byte)1);
			changeSize.setTag("ron");
			changeSize.setChecked(false);
			changeSize.setTag(null);
			view_bottom.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * @param is 是否是横屏
	 */
	private void changeViewParams(boolean is){
		LayoutParams layoutParams = viewContent.getLayoutParams();
		if(is){
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
		}else{
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
		}
		viewContent.setLayoutParams(layoutParams);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unchecking smallCheck goes through the listener, which pauses the video and mirrors the
		// state to checkBox.
		if(videoView.isPlaying()){
			smallCheck.setChecked(false);
		}
		showControlView(true);
		// The cover is shown again and controls are brought back, so returning to the fragment
		// starts from the thumbnail state.
		imageViewCover.setVisibility(View.VISIBLE);
		RonLog.LogE("onPause");
		onpause = true;
	}
	
	@Override
	public void onDestroyView() {
		// Polling and the pending hide are cancelled before playback stops, so neither fires
		// against the stopped video view.
		handler.removeCallbacks(runnable);
		handler.removeMessages(1);
		videoView.stopPlayback();
		super.onDestroyView();
		RonLog.LogE("onDestroyView");
	}
	
	/**
	 * 监听播放暂停按钮的状态
	 */
	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A view carrying the "ron" tag is being changed programmatically to mirror another
			// control, so the change is ignored here.
			if(buttonView.getTag() != null && buttonView.getTag().toString().equals("ron")){
				return;
			}
			// The size checkbox only rotates the screen. Play and pause logic applies to the two
			// play checkboxes only.
			if(buttonView != changeSize){
				if(isChecked){
					// hadPlay is set only if setVideoPath and start do not throw, so a failed
					// first attempt is retried on the next check.
					if(!hadPlay){
						try {
							videoView.setVideoPath(bean.path);
							videoView.start();
							hadPlay = true;
						} catch (Exception e) {
						}
					}else{
						videoView.start();
					}
					// Pager scrolling is disabled while playing and re-enabled on pause.
					videoDetailActivity.viewPagerCanScroll(false);
					showControlView(false);
					imageViewCover.setVisibility(View.GONE);
					
				}else{
					videoView.pause();
					videoDetailActivity.viewPagerCanScroll(true);
				}
			}
			switch (buttonView.getId()) {
			case R.id.checkbox_videoDetail_play:
				// Each play checkbox silently copies its state to the other through the tag guard,
				// which stops the two from calling each other in a loop.
				smallCheck.setTag("ron");
				smallCheck.setChecked(isChecked);
				smallCheck.setTag(null);
				break;
				case R.id.checkbox_videoDetail_smallPlay:
					checkBox.setTag("ron");
					checkBox.setChecked(isChecked);
					checkBox.setTag(null);
				break;
				case R.id.checkbox_videoDetail_changeSize:
					is = videoView.isPlaying();
					videoView.pause();
					
					if(isChecked){
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
					}else{
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					if(is){
						videoView.start();
					}
					break;
			}
			
			
		}


	};
}
