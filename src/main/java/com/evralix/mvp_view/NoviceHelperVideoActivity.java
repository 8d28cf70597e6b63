/*
 * Plays a looping beginner-guide video with a caption area below it and buttons to change video,
 * pick a connection type or leave. findViews must fill the view fields before initViews starts
 * playback from mVideo_Path. Clicks route through SwitchVideoPath, which reloads the player and
 * rewrites the caption only when the requested path differs from the current one. Playback pauses
 * and resumes with the activity and is stopped on destroy; leaving either opens MainActivity or
 * closes with bottom translate animations, depending on a global flag.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.views.NewVideoView;

public class NoviceHelperVideoActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTv_Novice_Bottom_title;
	private TextView mTv_Novice_Bottom_content;
	private TextView mTv_Novice_Bottom_ConnType_remote;
	private TextView mTv_Novice_Bottom_ConnType_wifi;
	private ImageView mIv_Novice_Title_CloseVideo;
	private ImageView mIv_Novice_Title_Quit;
	private RelativeLayout mll_Novice_Title_layou;
	private View mRl_Novice_Bottom_layou;
	private LinearLayout mll_Novice_Bottom_ConnType_layout;
	private NewVideoView mVv_Videoview;
	
	/**
	 * Path of the loaded video: SwitchVideoPath compares requests against it, and setVideoPath
	 * hides the close button while a path equals this base resource URI.
	 */
	private String mVideo_Path = "android.resource://com.evralix.phonedrone/";
	
	@Override
	public void findViews() {
		mll_Novice_Title_layou = (RelativeLayout) findViewById(R.id.rl_novicevideo_title_layout);
		mIv_Novice_Title_CloseVideo = (ImageView) findViewById(R.id.iv_novicevideo_title_close_video);
		mIv_Novice_Title_Quit = (ImageView) findViewById(R.id.iv_novicevideo_title_quit);
		
		mVv_Videoview = (NewVideoView) findViewById(R.id.vv_novicevideo_VideoView);
		
		mRl_Novice_Bottom_layou = findViewById(R.id.rl_novicevideo_bottom_layou);
		mTv_Novice_Bottom_title = (TextView) findViewById(R.id.tv_novicevideo_bottom_title);
		mTv_Novice_Bottom_content = (TextView) findViewById(R.id.tv_novicevideo_bottom_content);
		mll_Novice_Bottom_ConnType_layout = (LinearLayout) findViewById(R.id.ll_novicevideo_bottom_ConnType_layout);
		mTv_Novice_Bottom_ConnType_remote = (TextView) findViewById(R.id.tv_novicevideo_bottom_ConnType_remote);
		mTv_Novice_Bottom_ConnType_wifi = (TextView) findViewById(R.id.tv_novicevideo_bottom_ConnType_wifi);
		
	}

	@Override
	public void initViews() {
		// Relies on findViews having run, since setVideoPath touches both the video view and the
		// close button.
		setVideoPath(mVideo_Path);
	}

	private void setVideoPath(String url) {
		// Stops any current playback so the new path starts from a fresh load.
		if(mVv_Videoview.isPlaying()) mVv_Videoview.stopPlayback();
		mIv_Novice_Title_CloseVideo.setVisibility(url.equals("android.resource://com.evralix.phonedrone/")?View.GONE:View.VISIBLE);
		mVv_Videoview.setVideoPath(url);
		mVv_Videoview.requestFocus();
		mVv_Videoview.start();
	}

	@Override
	public void initLisenter() {
		mIv_Novice_Title_CloseVideo.setOnClickListener(this);
		mIv_Novice_Title_Quit.setOnClickListener(this);
		mTv_Novice_Bottom_ConnType_remote.setOnClickListener(this);
		mTv_Novice_Bottom_ConnType_wifi.setOnClickListener(this);
		
		mVv_Videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Every prepared video loops until it is paused or stopped.
				mp.setLooping(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_novicevideo_title_close_video:/**切换到配对视频*/
			// The close button passes false so the connection-type row shows again, while both
			// connection buttons pass true and hide it.
			SwitchVideoPath("android.resource://com.evralix.phonedrone/",false,
					R.string.Label_Novice_Helper_Bottom_Title_repare_o2,
					R.string.Label_Novice_Helper_Bottom_Content_repare_o2);
			break;
		case R.id.iv_novicevideo_title_quit:/**关闭新手指导*/
			ExitNovicePage();
			break;
		case R.id.tv_novicevideo_bottom_ConnType_remote:/**切换到遥控器连接*/
			SwitchVideoPath("android.resource://com.evralix.phonedrone/",true,
					R.string.Label_Novice_Helper_Bottom_Title_remote_conn,
					R.string.Label_Novice_Helper_Bottom_Content_remote_conn);
			break;
		case R.id.tv_novicevideo_bottom_ConnType_wifi:/**切换到WIFI连接 */
			SwitchVideoPath("android.resource://com.evralix.phonedrone/",true,
					R.string.Label_Novice_Helper_Bottom_Title_wifi_conn,
					R.string.Label_Novice_Helper_Bottom_Content_wifi_conn);
			break;
		default:
			break;
		}
	}

	
	private void SwitchVideoPath(String videoPath , boolean isOpenBottomConnType , int bottomTitleResId , int bottomContentResId) {
		// Requests for the already-loaded path return here, leaving playback and caption
		// untouched.
		if(mVideo_Path.equals(videoPath)) return;
		mVideo_Path = videoPath;
		setVideoPath(videoPath);
		SwitchUIVideoContent(isOpenBottomConnType , bottomTitleResId , bottomContentResId);
	}

	private void SwitchUIVideoContent(boolean isShow , int bottomTitleResId , int bottomContentResId){
		// A true flag hides the connection-type row and false shows it.
		mll_Novice_Bottom_ConnType_layout.setVisibility(isShow?View.GONE:View.VISIBLE);
		mTv_Novice_Bottom_title.setText(bottomTitleResId);
		mTv_Novice_Bottom_content.setText(bottomContentResId);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_novice_helper_video;
	}
	
	
	
	private void isPlayVideo(boolean isPlay){
		// Guards lifecycle calls made before findViews has assigned the view.
		if(mVv_Videoview == null) return;
		if(isPlay){
			mVv_Videoview.start();
		}else{
			mVv_Videoview.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isPlayVideo(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPlayVideo(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mVv_Videoview != null){
			mVv_Videoview.stopPlayback();
			// Releases the display surface after playback stops.
			mVv_Videoview.getHolder().getSurface().release();
		}
	}
	

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the same exit path as the quit button.
		super.onBackPressed();
		ExitNovicePage();
	}

	private void ExitNovicePage(){
		// With the flag set, MainActivity is opened before closing; otherwise the activity closes
		// and the bottom translate animations apply to that transition, so
		// overridePendingTransition must follow finish.
		if(UavStaticVar.isOpenTextEnvironment){
			startActivity(new Intent(NoviceHelperVideoActivity.this , MainActivity.class));
			finish();
		}else{
			finish();
			overridePendingTransition(com.evralix.pro2.R.anim.translate_bottom_in,com.evralix.pro2.R.anim.translate_bottom_out);
		}
	}
	
}
