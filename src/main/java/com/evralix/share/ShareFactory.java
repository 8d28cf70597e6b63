/*
 * Maps a share type to a new sharer on each call: 0 QQ, 1 Wechat, 2 Wechat Moments, 3 Weibo, 4
 * Facebook, 5 Twitter; any other value gives QQ.
 */
package com.evralix.share;

public class ShareFactory {
	
	public IShare createShare(int shareType){
		switch(shareType){
		case 0:
			return new QQShare();
		case 1:
			return new WechatShare();
		case 2:
			return new WechatMomentsShare();
		case 3:
			return new SinaWeiBoShare();
		case 4:
			return new FacebookShare();
		case 5:
			return new TwitterShare();
		default:
			return new QQShare();
		}
	}
}
