/*
 * Picks the IUserInfo implementation for a LiveType; only the Douyu and custom variants get the
 * Context, and any other type returns null.
 */
package com.evralix.gdulive.user;

import android.content.Context;

import me.lake.librestreaming.model.LiveType;

public class UserInfoFactory {
	public IUserInfo getUserInfo(LiveType liveType,Context context) {
		switch (liveType) {
		case WEIBO_LIVE:
			return new WeiboUserInfo();
		case FACEBOOK_LIVE:
			return new FacebookUserInfo();
		case DOUYU_LIVE:
			return new DouyuUserInfo(context);
		case CUSTOM_LIVE:

			return new CustomUserInfo(context);
		default:
			break;
		}
		return null;
	}
}
