/*
 * Shares local images and videos to Facebook by filling ShareSDK parameters and handing them to
 * AbShare.shareToPlatform, which checks for the client, adds the title, text and site, and
 * attaches the listener; the two network-share methods do nothing.
 */
package com.evralix.share;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class FacebookShare extends AbShare implements IShare {

	@Override
	public void shareLocalImage(String imagePath, String title,PlatformActionListener l) {
		Facebook.ShareParams shareParams = new Facebook.ShareParams();
		// The title is stored rather than set on shareParams, since shareToPlatform copies mTitle
		// into the parameters.
		this.mTitle = title;
		shareParams.setImagePath(imagePath);
		shareParams.setShareType(Platform.SHARE_IMAGE);
		
		shareToPlatform(shareParams, l);
	}
	
	@Override
	public void shareLocalVideo(String videoPath, String title, PlatformActionListener l) {
		Facebook.ShareParams shareParams = new Facebook.ShareParams();
		shareParams.setShareType(Platform.SHARE_VIDEO);
		shareParams.setFilePath(videoPath);
		shareToPlatform(shareParams, l);
	}
	
	@Override
	public void shareNetImage(String url, String title,String videoPath, PlatformActionListener l) {
		
		
	}
	@Override
	public void shareNetVideo(String url, String title,String videoPath, PlatformActionListener l) {
		
		
	}
	
	@Override
	protected int getShareType() {
		return 0;
	}
	
	@Override
	protected Platform getPlatform(){
		return ShareSDK.getPlatform(Facebook.NAME);
	}
	

	

}
