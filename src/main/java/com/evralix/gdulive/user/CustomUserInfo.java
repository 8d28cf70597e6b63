/*
 * Fetches the current user's nickname and avatar and, in a second call, the room id through the
 * DYUAVapi singleton. The accessToken and uid arguments are not used. User details go to the
 * listener, while the room id is only stored in a field for getRoomId.
 */
package com.evralix.gdulive.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.douyu.uavsdk.DYUAVapi;
import tv.douyu.uavsdk.http.DYUAVListener;

public class CustomUserInfo implements IUserInfo {
	private Context mContext;
	public CustomUserInfo(Context context){
		this.mContext = context;
	}
	/**
	 * Written only by the room-info success callback from the "rid" key; it stays 0 until such a
	 * reply arrives, and an empty, failed or malformed reply keeps the previous value.
	 */
	private long roomId ;
	@Override
    public void getUserInfo(String accessToken, String uid, final OnUserInfoListener onUserInfoListener) {
		DYUAVapi.getSingleton().getUserInfo(mContext, new DYUAVListener() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					String userName=jsonObject.getString("nickname");
					String userIcon=jsonObject.getString("icon");
					// A missing "nickname" or "icon", or a failed request, reports
					// onUserInfoFailed.
					onUserInfoListener.onUserInfoGot(userName,userIcon);
				} catch (JSONException e) {
					e.printStackTrace();
					onUserInfoListener.onUserInfoFailed();
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				onUserInfoListener.onUserInfoFailed();
			}
			
			@Override
			public void onComplete() {
				
			}
		});
		
		// Sent right after the user-info request without waiting for it; nothing here orders the
		// two replies, so getRoomId may still return 0 when onUserInfoGot fires.
		DYUAVapi.getSingleton().getRoomInfo(mContext, new DYUAVListener() {
			
			@Override
			public void onSuccess(String result) {
				Log.e("eeeeeeee", "获取房间号================:"+result);
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject=new JSONObject(result);
						roomId=jsonObject.getInt("rid");
						Log.e("eeeeeeee", "获取房间号----:"+roomId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				
			}
			
			@Override
			public void onComplete() {
				
			}
		});
    }

	@Override
	public long getRoomId() {
		return roomId;
	}
	
}
