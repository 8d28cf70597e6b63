/*
 * A started service steered by the "flag" extra of each start intent: "close" cancels any timer
 * and stops the service, "open_surrround" also stores the intent's latitude and longitude, and any
 * other value calls startTimer(). The task field logs a coordinate pair each time it runs.
 */
package com.evralix.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evralix.mvp_view.application.GduApplication;

import java.util.Timer;
import java.util.TimerTask;

public class SendGPSInfoService extends Service {
	private double latitude=0.0;// 纬度
	private double longitude=0.0;// 经度
	/**
	 * This holds the last flag received, and the task reads it too. A later intent therefore
	 * changes whether the task keeps the intent's coordinates or refreshes them from
	 * GduApplication.
	 */
	private String flag="";
	/**发送Gps信息定时器*/
	private Timer cmdFlightTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			flag=intent.getStringExtra("flag");
			// A non-null intent without a "flag" extra leaves flag null and falls through to startTimer().
			if ("close".equals(flag)) {
				closeTimer();
			} else {
				if("open_surrround".equals(flag)){
					latitude=intent.getDoubleExtra("latitude", 0.0);
					longitude=intent.getDoubleExtra("longitude", 0.0);
					startTimer();
				}else{
					startTimer();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/** 关闭发送Gps线程*/
	public void closeTimer() {
		if (cmdFlightTimer != null) {
			Log.e("shuang_gps","stop======================");
			cmdFlightTimer.cancel();
			cmdFlightTimer = null;
		}
		// This runs even when no timer was started, so a "close" intent always ends the service.
		stopSelf();
	}
	/** 发送Gps信息的定时器，当前不做任何事 */
	private void startTimer() {
	}
	 TimerTask task = new TimerTask() {
		    @Override
		    public void run() {
		    	if(!"open_surrround".equals(flag)){
		    		latitude=GduApplication.gpsLat;
					longitude=GduApplication.gpsLon;
		    	}
		    	Log.e("shuang_gps", "Latitude="+latitude+" Longitude="+longitude);
		    }
		  };
	
}
