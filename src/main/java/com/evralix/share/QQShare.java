/*
 * Shares a local image to QQ and leaves the video and network methods empty. Unlike the other
 * platforms, shareLocalImage builds and sends its parameters itself instead of calling
 * shareToPlatform, so it sets no text and shares only when a QQ client is valid; otherwise the
 * listener gets PACKAGE_UNINSTALL_ERROR at once.
 */
package com.evralix.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.evralix.R;
import com.evralix.mvp_view.application.GduApplication;

public class QQShare extends AbShare implements IShare {
	
	
	@Override
	public void shareLocalImage(String imagePath, String title,PlatformActionListener l) {
		Platform.ShareParams shareParams = new Platform.ShareParams();
		// mTitle is read only by shareToPlatform, which this method does not call, so shareParams
		// gets no title from here.
		this.mTitle = title;
		shareParams.setImagePath(imagePath);
		shareParams.setShareType(Platform.SHARE_IMAGE);
		shareParams.setSite(GduApplication.getSingleApp().getString(R.string.app_name));
		Platform platform = ShareSDK.getPlatform(QQ.NAME);
		if(platform.isClientValid()){
			platform.setPlatformActionListener(l);
			platform.share(shareParams);
		}else{
			l.onError(platform, ShareUtil.PACKAGE_UNINSTALL_ERROR, new Throwable());
		}
	}
	
	@Override
	public void shareLocalVideo(String VideoPath, String title, PlatformActionListener l) {
		
		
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
		return ShareSDK.getPlatform(QQ.NAME);
	}
	
	/**
	 * Sets the title, text and site and shares to QQ without checking whether the client is valid.
	 */
	private void share(Platform.ShareParams shareParams,String title,PlatformActionListener l){
		shareParams.setTitle(title);
		shareParams.setText(GduApplication.getSingleApp().getString(R.string.app_name));
		shareParams.setSite(GduApplication.getSingleApp().getString(R.string.app_name));
		Platform platform = ShareSDK.getPlatform(QQ.NAME);
		platform.setPlatformActionListener(l);
		platform.share(shareParams);
	}
}
