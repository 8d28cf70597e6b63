/*
 * Plays voice and tone prompts for flight events and runs a background loop that opens the drone
 * socket when it can. The constructor preloads the two obstacle warnings into a SoundPool and
 * registers connCB with the shared socket. playSound(byte) maps a prompt code to a resource,
 * loading it on first use and playing the cached sample after that. startConnThread runs
 * connWifiRun, which polls every 6000 ms until onDestroy sets hadDistory. Socket callbacks are
 * posted to EventBus and, once connected, trigger a time sync.
 */
package com.evralix.server;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evralix.beans.UICallBack;
import com.evralix.beans.WifiDelayEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.CountryUtils;
import com.evralix.util.HttpUtil;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;

import de.greenrobot.event.EventBus;

public class WifiConnServer  {
	/**
	 * Used only for the O2_Low_Badly_Battery prompt; mediaSoundplay resets the previous player
	 * before replacing it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Prompt codes accepted by playSound(byte); each selects one raw resource pair in its switch.
	 */
	public static final byte TAKEPHOTOSOUND=0x01;
	public static final byte RECORDSOUND=0x02;
	public static final byte ARESCROLL=0x03;
	public static final byte PHOTOSINGLE=0x04;
	public static final byte CAMERA_ABNORMITY=0x05;
	public static final byte CHECKSTATE_ABNORMITY=0x06;
	public static final byte EXERCISE_MODE=0x07;
	public static final byte IN_FORBID_FLIGHT_AREA=0x08;
	public static final byte GPS_WEAKSIGNAL=0x09;
	public static final byte NEAR_FORBID_AREA=0x0a;
	public static final byte O2_LOW_BATTERY=0x0b;
	public static final byte REMOTE_CONTROL_LOW_BATTERY=0x0c;
	public static final byte SELF_MOTION_LANDING=0x0d;
	public static final byte SELF_MOTION_REVERSAL=0x0e;
	public static final byte STANDARD_MODE=0x0f;
	public static final byte RED_AVOIDING_OBSTACLES_WARN=0x11;
	public static final byte YELLOW_AVOIDING_OBSTACLES_WARN=0x12;
	public static final byte Disturbed_magnetic_environment=0x13;
	public static final byte O2_Low_Badly_Battery=0x14;
	/**手势拍照语音*/
	public static final byte GESTURE_PHOTO_DELAY_01=0x17;
	public static final byte GESTURE_PHOTO_DELAY_02=0x16;
	public static final byte GESTURE_PHOTO_DELAY_03=0x15;
	/**回家时更新home点失败电子语音*/
	public static final byte MUSIC_HOME_UPDATE_ERR=0x18;
	/**回家时更新home点成功电子语音*/
	public static final byte MUSIC_HOME_UPDATE_SUCCESS=0x19;
	/**信号不好，强制返航后重连时的语音*/
	public static final byte MUSIC_SIGNAL_POWER_WAKE=0x1a;
	public static final byte MUSIC_REACH_ELECTRION_RAIL=0x1b;
	public static final byte MUSIC_REACH_LIMIT_DISTANCE=0x1c;
	public static final byte MUSIC_REACH_LIMIT_HEIGHT=0x1d;
	/**返航时提示无家点语音*/
	public static final byte MUSIC_BACK_ERR_NOHOME=0x20;
	/**返航时提示无GPS语音*/
	public static final byte MUSIC_BACK_ERR_NOGPS=0x21;
	public static final byte MUSIC_POSE_MODE=0X22;					//姿态模式
	
	/**
	 * This is set before the voice setting is checked, so it records the last requested code even
	 * when prompts are muted.
	 */
	public byte currentPlayIndex;
	private SoundPool mSoundPool;
	private boolean hadDistory;
	
	/**
	 * SoundPool sample IDs. A value of 0 means not loaded yet, and playSound(int,int,int) returns
	 * the ID that callers store back here.
	 */
	private int music_PhotoId,music_VideoId,music_Single,music_AreScroll,music_Camera_Abnormity,music_CheckState_Abnormity,
	music_Exercise_Mode,music_In_Forbid_Filght_Area,music_GPS_Weaksignal,music_Near_Forbid_Area,music_O2_Low_Battery,
	music_Remote_Control_Low_Battery,music_Self_Motion_Landing,music_Self_Motion_Reversal,music_Standard_Mode
	,music_Red_Avoiding_Obstacles_Warn,music_Yellow_Avoiding_Obstacles_Warn,music_Disturbed_magnetic_environment,
	/**手势拍照语音*/
	music_Gesture_Photo_Delay_three_cn,music_Gesture_Photo_Delay_two_cn,music_Gesture_Photo_Delay_one_cn,
	/**失败电子语音*/
	music_homeUpdateErr_ch,
	/**homeupdate成功电子语音*/
	music_homeUpdateSuccess_ch,
	/**信号不好，强制返航后重连时的语音*/
	music_signal_power_wake,
	music_reach_elec_rail,
	/**返航时提示无家点*/
	music_backErrNoHome_ch,music_backErrNoGPS_ch,
	music_Pose_Mode;			//姿态模式
	
	/**
	 * Stream IDs of the looping obstacle warnings; pass them to stopCurrentSoundPool to end a
	 * loop.
	 */
	public int obstacleRedSourdPlay;
	public int obstacleYellowSourdPlay;
	
	private Thread connThread;
	private boolean hadUsbDevice=false;
	/**
	 * Plays each sample once at full volume as soon as its load finishes. It is attached only in
	 * playSound(byte), not in onCreate.
	 */
	private SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			mSoundPool.play(sampleId,1,1,0,0,1);
		}
	};
	
	
	/**
	 * context is assigned before onCreate because onCreate loads resources through it.
	 */
	public WifiConnServer(Context context){
		this.context = context;
		onCreate();
		GduApplication.getSingleApp().gduCommunication.getGduSocket().setConnCallBack(connCB);
	}
	private void onCreate()
	{
		// At most two prompts can sound at once on the system stream.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		// The two obstacle warnings are loaded here because playSound(byte) plays them by ID
		// directly, without the load-on-first-use path.
		music_Red_Avoiding_Obstacles_Warn = mSoundPool.load(context, R.raw.red_avoiding_obstacles_warn, 1);
		music_Yellow_Avoiding_Obstacles_Warn = mSoundPool.load(context, R.raw.yellow_avoiding_obstacles_warn, 1);
	}
	/**
	 * Chooses the English resource unless CountryUtils.isZh(). With music_id 0 it starts a load
	 * and returns the new ID, and the listener plays the sample when ready; otherwise it plays the
	 * cached ID and returns it unchanged. Example: the first GPS_WEAKSIGNAL call loads and stores
	 * an ID such as 7, and later calls play 7 at once. Once an ID is cached, a language change
	 * does not reload it.
	 */
	private int playSound(int music_id,int resId,int resId_ch){
		boolean isEn=!CountryUtils.isZh();
		 int resid = isEn?resId:resId_ch;
		 if(music_id==0){
			// 首次播放先加载，加载完成后在回调中播放
			music_id = mSoundPool.load(context, resid, 1);
		 }else{
			 mSoundPool.play(music_id, 1, 1, 0, 0, 1);
		 }
		return music_id;
		
	}
	public void playSound(byte currentPlayIndex)
	{
		// The voice preference gates every prompt; when it is off nothing is loaded or played.
		boolean isOpenVoice =SPUtils.getTrueBoolean(context, "voice");
		this.currentPlayIndex=currentPlayIndex;
		RonLog.LogE("playSound:"+currentPlayIndex+","+isOpenVoice);
		if(!isOpenVoice) return;				
		// Attached again on every call so that first-time loads started below play when ready.
		mSoundPool.setOnLoadCompleteListener(onLoadCompleteListener);
		switch (currentPlayIndex) {
		case TAKEPHOTOSOUND:				
			music_PhotoId=playSound(music_PhotoId, R.raw.gdu_photo_music_continuous, R.raw.gdu_photo_music_continuous);
			break;
		case RECORDSOUND:
			music_VideoId=playSound(music_VideoId, R.raw.gdu_video_music, R.raw.gdu_video_music);
			break;
		case ARESCROLL:
			music_AreScroll=playSound(music_AreScroll, R.raw.are_scroll, R.raw.are_scroll);
			break;
		case PHOTOSINGLE:
			music_Single=playSound(music_Single, R.raw.gdu_photo_music_single, R.raw.gdu_photo_music_single);
			break;
		case CAMERA_ABNORMITY:
			music_Camera_Abnormity=playSound(music_Camera_Abnormity, R.raw.camera_abnormity_en, R.raw.camera_abnormity);
			break;
		case CHECKSTATE_ABNORMITY:
			music_CheckState_Abnormity=playSound(music_CheckState_Abnormity, R.raw.checkstate_abnormity_en, R.raw.checkstate_abnormity);
			break;
		case EXERCISE_MODE:
			music_Exercise_Mode=playSound(music_Exercise_Mode, R.raw.exercise_mode_en, R.raw.exercise_mode);
			break;
		case IN_FORBID_FLIGHT_AREA:
			music_In_Forbid_Filght_Area=playSound(music_In_Forbid_Filght_Area, R.raw.in_forbid_flight_area_en, R.raw.in_forbid_flight_area);
			break;
		case GPS_WEAKSIGNAL:
			music_GPS_Weaksignal=playSound(music_GPS_Weaksignal, R.raw.gps_weaksignal_en, R.raw.gps_weaksignal);
			break;
		case NEAR_FORBID_AREA:
			music_Near_Forbid_Area=playSound(music_Near_Forbid_Area, R.raw.near_forbid_area_en, R.raw.near_forbid_area);
			break;
		case O2_LOW_BATTERY:
			music_O2_Low_Battery=playSound(music_O2_Low_Battery, R.raw.o2_low_battery_en, R.raw.o2_low_battery);
			break;
		case REMOTE_CONTROL_LOW_BATTERY:
			music_Remote_Control_Low_Battery=playSound(music_Remote_Control_Low_Battery,R.raw.remote_control_low_battery_en, R.raw.remote_control_low_battery);
			break;
		case SELF_MOTION_LANDING:
			music_Self_Motion_Landing=playSound(music_Self_Motion_Landing,R.raw.self_motion_landing_en, R.raw.self_motion_landing);
			break;
		case SELF_MOTION_REVERSAL:
			// This prompt is skipped while GlobalVariable.planeHadLock is true.
			if(!GlobalVariable.planeHadLock)
				music_Self_Motion_Reversal=playSound(music_Self_Motion_Reversal,R.raw.self_motion_reversal_en, R.raw.self_motion_reversal);
			break;
		case STANDARD_MODE:
			music_Standard_Mode=playSound(music_Standard_Mode,R.raw.standard_mode_en, R.raw.standard_mode);
			break;

		case RED_AVOIDING_OBSTACLES_WARN:
			  // A loop count of -1 repeats until stopped; the returned stream ID is kept for
			  // stopCurrentSoundPool.
			  obstacleRedSourdPlay = mSoundPool.play(music_Red_Avoiding_Obstacles_Warn, 1, 1, 0, -1, 1);
			break;
		case YELLOW_AVOIDING_OBSTACLES_WARN:
			obstacleYellowSourdPlay = mSoundPool.play(music_Yellow_Avoiding_Obstacles_Warn, 1, 1, 0, -1, 1);
			
			break;
		case Disturbed_magnetic_environment:
			music_Disturbed_magnetic_environment=playSound(music_Disturbed_magnetic_environment,R.raw.disturbed_magnetic_environment_en, R.raw.disturbed_magnetic_environment);
			break;
		case O2_Low_Badly_Battery:
			// Uses MediaPlayer instead of the pool, so this prompt is never cached.
			mediaSoundplay(R.raw.o2_low_badly_battery);
			break;
			
		case GESTURE_PHOTO_DELAY_01:
			music_Gesture_Photo_Delay_one_cn=playSound(music_Gesture_Photo_Delay_one_cn
					,R.raw.gesture_delay_takephoto_one_en, R.raw.gesture_delay_takephoto_one_cn);
			break;
		case GESTURE_PHOTO_DELAY_02:
			music_Gesture_Photo_Delay_two_cn=playSound(music_Gesture_Photo_Delay_two_cn
					,R.raw.gesture_delay_takephoto_two_en, R.raw.gesture_delay_takephoto_two_cn);
			break;
		case GESTURE_PHOTO_DELAY_03:
			music_Gesture_Photo_Delay_three_cn=playSound(music_Gesture_Photo_Delay_three_cn
					,R.raw.gesture_delay_takephoto_three_en, R.raw.gesture_delay_takephoto_three_cn);
			break;
		case MUSIC_HOME_UPDATE_ERR:
			music_homeUpdateErr_ch=playSound(music_homeUpdateErr_ch
					,R.raw.music_home_update_err_en, R.raw.music_home_update_err_ch);
			break;
		case MUSIC_HOME_UPDATE_SUCCESS:
			music_homeUpdateSuccess_ch=playSound(music_homeUpdateSuccess_ch
					,R.raw.music_home_update_en, R.raw.music_home_update_ch);
			break;
		case MUSIC_SIGNAL_POWER_WAKE:
			music_signal_power_wake=playSound(music_signal_power_wake
					,R.raw.signal_power_wake_en, R.raw.signal_power_wake_cn);
			break;
		case MUSIC_REACH_ELECTRION_RAIL:
			music_reach_elec_rail=playSound(music_reach_elec_rail
					,R.raw.reach_elecrail_en, R.raw.reach_elecrail);
			break;
		case MUSIC_REACH_LIMIT_DISTANCE:
			// Passing 0 makes both limit prompts load again on every call. The returned ID is
			// dropped, and each play happens in the load listener.
			playSound(0 , R.raw.reach_limit_distance_en, R.raw.reach_limit_distance);
			break;
		case MUSIC_REACH_LIMIT_HEIGHT:
			playSound(0 , R.raw.reach_limit_height_en, R.raw.reach_limit_height);
			break;
		case MUSIC_BACK_ERR_NOHOME:
			music_backErrNoHome_ch = playSound(music_backErrNoHome_ch,R.raw.music_back_err_nohome_en, R.raw.music_back_err_nohome_ch);
			break;	
		case MUSIC_BACK_ERR_NOGPS:
			music_backErrNoGPS_ch = playSound(music_backErrNoGPS_ch,R.raw.music_back_err_no_gps_en, R.raw.music_back_err_no_gps_ch);
			break;
		case MUSIC_POSE_MODE:
			music_Pose_Mode=playSound(music_Pose_Mode, R.raw.pose_mode_en, R.raw.pose_mode);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Creates and starts a fresh player on each call; the earlier player is only reset, and the
	 * completion listener does nothing.
	 */
	public void mediaSoundplay(int res){
		if(mediaPlayer!=null){
			mediaPlayer.reset();
		}
		mediaPlayer = MediaPlayer.create(context, res);
        mediaPlayer.start();  
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
	}
	
	/**
	 * index is a stream ID returned by play, such as obstacleRedSourdPlay, not a sample ID or
	 * prompt code.
	 */
	public void stopCurrentSoundPool(int index)
	{
		if(mSoundPool!=null)
			mSoundPool.stop(index);
	}
	
	
	/**
	 * Each call starts another thread running connWifiRun; every such thread stops on the same
	 * hadDistory flag.
	 */
	public void startConnThread(){
		connThread = new Thread(connWifiRun);
		connThread.start();
	}
	
	
    /**
     * The loop sees the flag only after its current sleep, so it can keep running for up to 6000
     * ms more.
     */
    public void onDestroy(){
		hadDistory = true;
		GduApplication.getSingleApp().gduCommunication.disconnSocket();
    }
    
    private Runnable connWifiRun=new Runnable() {
		@Override
		public void run() {
			try {
				while(!hadDistory)
				{
					// This opens a socket only when there is no connection and the current Wi-Fi
					// is recognised. canConnDrone also rewrites WifiConnConfig.ipAddr and port.
					if(GlobalVariable.connStateEnum==ConnStateEnum.Conn_None && canConnDrone())
					{
						GduApplication.getSingleApp()
						.gduCommunication.createSocket();
					}
					// Checks every six heartbeats, that is 6000 ms, and tries a new socket only
					// while the state is Conn_None and the phone is on the drone's Wi-Fi.
					Thread.sleep(WifiConnConfig.HeartSleepSpace*6);
				}
			} catch (InterruptedException e) {
				// An interrupt ends the loop for good; nothing here restarts the thread.
				e.printStackTrace();
			}
			
			
		}
	};
    private boolean canConnDrone() {
        // Requires HttpUtil.getNetworkType() to return 1 before the Wi-Fi SSID is looked at.
        if(HttpUtil.getNetworkType()!=1)
        	return false;
        WifiManager mWifiService = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiService.getConnectionInfo();
        Log.d("mark","当前网络名称："+wifiInfo.getSSID()+","+(wifiInfo.getIpAddress()));
        
        String ssid=wifiInfo.getSSID();
        // SSID substrings are checked in order and the first match wins. This first case sets the
        // Wi-Fi type to 0 and leaves ipAddr and port as they were.
        if(ssid.contains("DAY"))
        {
        	WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02=0;
        	RonLog.LogE("DAY");
        	return true;
        }
        else if(ssid.contains("GDU_O2_A"))
        {
        	RonLog.LogE("GDU_O2_A");
        	WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02=1;
        	WifiConnConfig.ipAddr=WifiConnConfig.ipAddr_drone;
        	WifiConnConfig.port=WifiConnConfig.port_drone;
        	return true;
        }
        else if(ssid.contains("GDU_ByrdII_B"))
        {
        	RonLog.LogE("GDU_O2_B");
        	WifiConnConfig.IS_LINK_DRONEWIFI_TYPE02=1;
        	WifiConnConfig.ipAddr=WifiConnConfig.ipAddr_RC;
        	WifiConnConfig.port=WifiConnConfig.port_RC;
        	return true;
        }
        else
        	return false;
        
    }
	
	/**
	 * Code 1 posts the current connection state and code 2 posts a delay event. Then, in the
	 * Conn_Sucess state, any code except 2 triggers a time sync. Example: code 1 arriving with
	 * Conn_Sucess posts EventConnState and calls synTime, while code 2 in the same state only
	 * posts WifiDelayEvent.
	 */
	private UICallBack connCB=new UICallBack() {
		@Override
		public void cb(int code, Object t) {
			if(code==1)
				EventBus.getDefault().post(new EventConnState(GlobalVariable.connStateEnum));
			else if(code==2)
			{
				EventBus.getDefault().post(new WifiDelayEvent());
			}
			switch(GlobalVariable.connStateEnum)
			{
			case  Conn_Sucess:
				if(code==2) break;
				//连接成功，要先同步时间
				GduApplication.getSingleApp().gduCommunication.synTime(new SocketCallBack() {
					@Override
					public void callBack(byte code, GduFrame f) {
						RonLog.LogE("同步时间"+code);
					}
				});
				break;
			}
		}
	};
	
	/**
	 * Set once by the constructor and used for resource loading, preferences and the Wi-Fi
	 * service.
	 */
	private Context context;
}
