/*
 * Shows a welcome screen with a looping video and two buttons. It leaves for MainActivity when the
 * user taps the open button or when a connection is reported as ready. The base class hooks must
 * fill the view fields before the video and listeners are set up. onResume starts the video and
 * rechecks the connection, onPause pauses it, and onDestroy stops it and releases its surface.
 * Connection changes arrive as EventConnState events on the main thread, so the bus registration
 * in initViews is paired with the unregister in onDestroy.
 */
package com.evralix.mvp_view.welcome;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.NoviceHelperVideoActivity;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.util.SPUtils;
import com.evralix.views.NewVideoView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

@Deprecated
public class WelComeActivity extends BaseActivity implements View.OnClickListener{
    private NewVideoView mVv_Plan_Video;
    private Button mBt_Novice_Helper;
    private TextView mBt_Open_o2;

    @Override
    public int getContentView() {
        return R.layout.activity_wel_come;
    }

    @Override
    public void findViews() {
        initWelComeLayoutView();
    }

    @Override
    public void initViews() {
        // This registration is undone in onDestroy; without that pairing the bus would keep a
        // reference to a finished activity and keep delivering events to it.
        EventBus.getDefault().register(this);
        initPlayVideo();
        // Depends on findViews having already filled mBt_Novice_Helper, else this throws a
        // NullPointerException.
        mBt_Novice_Helper.setAlpha(0.7f);
    }

    @Override
    public void initLisenter() {
        initWelComeLayoutListener();
    }

    private void initWelComeLayoutView() {
        mVv_Plan_Video = (NewVideoView) findViewById(R.id.vv_mainactivity_welcome_video);
        mBt_Novice_Helper = (Button) findViewById(R.id.bt_mainactivity_novice_helper);
        mBt_Open_o2 = (TextView) findViewById(R.id.bt_mainactivity_open_o2);
    }

    public void initWelComeLayoutListener() {
        mBt_Novice_Helper.setOnClickListener(this);
        mBt_Open_o2.setOnClickListener(this);
    }

    private void initPlayVideo() {
        mVv_Plan_Video.setVideoPath("android.resource://com.evralix.phonedrone/");
        mVv_Plan_Video.requestFocus();
        mVv_Plan_Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping can only be set on the prepared player, so it is set here and the video
                // restarts when it reaches its end.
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
            // Releasing the surface after stopPlayback frees what the video drew on, since
            // onDestroy is the view's last use.
            mVv_Plan_Video.getHolder().getSurface().release();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_mainactivity_novice_helper:
                // The helper screen opens on top without finish, so going back returns to this
                // welcome screen.
                startActivity(new Intent(this,NoviceHelperVideoActivity.class));
                overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_bottom_out);
                break;
            case R.id.bt_mainactivity_open_o2:
                startActivity(new Intent(this, MainActivity.class));
                // finish drops the welcome screen so that going back from MainActivity does not
                // return here.
                finish();
                overridePendingTransition(R.anim.welcome_alpha_in,R.anim.welcome_alpha_out);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void WelcomeConnState(EventConnState eventConnState) {
        checkO2ConnState();
    }

    /**
     * 判断O2连接是否成功
     */
    private void checkO2ConnState() {
        // Leaves when the state is Conn_Sucess or Conn_MoreOne, or when the connection type is
        // MGP03_RC_USB whatever the state. For example, a USB connection with a failed state still
        // leaves, while any other state keeps the welcome screen.
        if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess||GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne||GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB){
            // Only this connection-driven exit sets the flag; the open-button path in onClick does
            // not.
            SPUtils.put(this, "isfirstconnplan",true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(R.anim.welcome_alpha_in, R.anim.welcome_alpha_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StartWelcomeVideoPlay();
        // Checking here catches a connection that was already ready before any event arrived, such
        // as when the screen first opens.
        checkO2ConnState();
    }
    @Override
    protected void onPause() {
        super.onPause();
        PauseWelcomeVideoPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopWelcomeVideoPlay();
        EventBus.getDefault().unregister(this);
    }


}
