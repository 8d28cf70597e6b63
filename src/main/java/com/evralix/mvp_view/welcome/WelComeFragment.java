/*
 * Shows the same welcome video and buttons as a fragment hosted by MainActivity, handing the open
 * and close taps to that activity instead of starting a new screen. getInstance gives out one
 * shared static instance, created on its first call. findViews binds the views from the inflated
 * layout before initViews sets up the video. Playback follows the fragment's resume and pause, and
 * onDestroy stops it and releases its surface. Unlike the activity version, it does not watch
 * connection state.
 */
package com.evralix.mvp_view.welcome;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.mvp_view.NoviceHelperVideoActivity;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.views.NewVideoView;

public class WelComeFragment extends BaseFragment implements View.OnClickListener {
    private NewVideoView mVv_Plan_Video;
    private Button mBt_Novice_Helper;
    private TextView mBt_Open_o2;
    private ImageView mVideoCloseView;
    public static WelComeFragment myFragment;

    /**
     * Creates the instance on the first call only; because the field is never cleared here, every
     * later call returns that same object.
     */
    public static WelComeFragment getInstance() {
        if(myFragment==null){
            myFragment = new WelComeFragment();
        }
        return myFragment;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_wel_come;
    }

    @Override
    public void findViews(View view) {
        mVv_Plan_Video = (NewVideoView) view.findViewById(R.id.vv_mainactivity_welcome_video);
        mBt_Novice_Helper = (Button) view.findViewById(R.id.bt_mainactivity_novice_helper);
        mBt_Open_o2 = (TextView) view.findViewById(R.id.bt_mainactivity_open_o2);
        mVideoCloseView = (ImageView) view.findViewById(R.id.close_video_imageview);
    }

    @Override
    public void initViews() {
        initPlayVideo();
        // Needs findViews to have set mBt_Novice_Helper first.
        mBt_Novice_Helper.setAlpha(0.7f);
    }

    @Override
    public void initLisenter() {
        initWelComeLayoutListener();
    }

    public void initWelComeLayoutListener() {
        mBt_Novice_Helper.setOnClickListener(this);
        mBt_Open_o2.setOnClickListener(this);
        mVideoCloseView.setOnClickListener(this);
    }

    private void initPlayVideo() {
        mVv_Plan_Video.setVideoPath("android.resource://com.evralix.phonedrone/");
        mVv_Plan_Video.requestFocus();
        mVv_Plan_Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set once the player is prepared, so the video repeats instead of
                // stopping at its end.
                mp.setLooping(true);
            }
        });
    }

    private void StartWelcomeVideoPlay(){
        if (mVv_Plan_Video!=null) {
            mVv_Plan_Video.start();
        }
    }
    private void PauseWelcomeVideoPlay(){
        if (mVv_Plan_Video!=null) {
            mVv_Plan_Video.pause();
        }
    }

    private void stopWelcomeVideoPlay() {
        if(mVv_Plan_Video!=null){
            mVv_Plan_Video.stopPlayback();
            // Frees the video's surface after playback stops, at the fragment's final teardown.
            mVv_Plan_Video.getHolder().getSurface().release();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_mainactivity_novice_helper:
                // Both the intent and the transition go through getActivity, so this tap works
                // only while the fragment is attached.
                startActivity(new Intent(getActivity(),NoviceHelperVideoActivity.class));
                getActivity().overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_bottom_out);
                break;
            // The cast requires MainActivity as host, and so does the close tap below; any other
            // host throws ClassCastException.
            case R.id.bt_mainactivity_open_o2:
                ((MainActivity)getActivity()).goneConnHelper();
                break;
            // Asks the host to remove this fragment rather than removing it itself.
            case R.id.close_video_imageview:
                ((MainActivity)getActivity()).removeWelcomeFrag();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback follows this fragment's own resume and pause callbacks.
        StartWelcomeVideoPlay();
    }
    @Override
    public void onPause() {
        super.onPause();
        PauseWelcomeVideoPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWelcomeVideoPlay();
    }
}
