/*
 * Shares prepared parameters through one platform: a subclass fills the media fields and sets
 * mTitle, then shareToPlatform adds the title, text and site and shares only when the client is
 * valid or the platform is Twitter.
 */
package com.evralix.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evralix.R;
import com.evralix.mvp_view.application.GduApplication;

public abstract class AbShare {
	
	protected abstract int getShareType();
	protected abstract Platform getPlatform();
	
	protected String mTitle;
	protected void shareToPlatform(Platform.ShareParams shareParams, PlatformActionListener l){
		shareParams.setTitle(mTitle);
		shareParams.setText(GduApplication.getSingleApp().getString(R.string.app_name));
		shareParams.setSite(GduApplication.getSingleApp().getString(R.string.app_name));
		Platform platform = getPlatform();
		// Twitter is allowed to share even without its client installed
		if(platform.isClientValid() || platform.getDb().getPlatformNname().equals("Twitter")){
			platform.setPlatformActionListener(l);
			platform.share(shareParams);
		}else{
			// Nothing is shared, and the listener gets the error at once with
			// PACKAGE_UNINSTALL_ERROR as the action code.
			l.onError(platform, ShareUtil.PACKAGE_UNINSTALL_ERROR, new Throwable());
		}
		
	}
	
	
}
