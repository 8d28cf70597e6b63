/*
 * Shares local images and videos to Weibo. Images go through shareToPlatform with its client
 * check, while shareLocalVideo calls ShareSDK directly, putting the title into the text field and
 * sharing even when no client is installed; the network methods are empty.
 */
package com.evralix.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class SinaWeiBoShare extends AbShare implements IShare {

	@Override
	public void shareLocalImage(String imagePath, String title,PlatformActionListener l) {
		Platform.ShareParams shareParams = new Platform.ShareParams();
		this.mTitle = title;
		shareParams.setImagePath(imagePath);
		shareParams.setShareType(Platform.SHARE_IMAGE);
		shareToPlatform(shareParams, l);
	}
	
	@Override
	public void shareLocalVideo(String videoPath, String title, PlatformActionListener l) {
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		
		sp.setFilePath(videoPath);
		// The title is sent as the post text because this path skips shareToPlatform, which would
		// otherwise fill in the title and text.
		sp.setText(title);
		     
		sp.setShareType(Platform.SHARE_VIDEO);
		sina.setPlatformActionListener(l); // 设置分享事件回调
		
		sina.share(sp);
	}
	
	@Override
	public void shareNetImage(String url, String title,String text, PlatformActionListener l) {
		
		
	}
	@Override
	public void shareNetVideo(String url, String title,String text, PlatformActionListener l) {
		
	}
	
	@Override
	protected int getShareType() {
		return 0;
	}
	@Override
	protected Platform getPlatform() {
		return ShareSDK.getPlatform(SinaWeibo.NAME);
	}
	

}
