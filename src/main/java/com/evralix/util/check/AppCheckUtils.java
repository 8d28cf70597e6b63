/*
 * Guards an Activity. normalBoot and checkPermission each leave it for SplashActivity when their
 * check fails: the global normal-boot flag is false, or the location permission check returns
 * false.
 */
package com.evralix.util.check;

import android.app.Activity;
import android.content.Intent;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.SplashActivity;
import com.evralix.permission.PermissionUtil;

public class AppCheckUtils implements INormalBootCheck, IPermissionCheck {
	private Activity mContext;
	
	public AppCheckUtils(Activity context) {
		mContext = context;
	}
	
	@Override
	public void normalBoot() {
		if(!GlobalVariable.isNormalBoot){
			gotoSplashActivity();
		}
	}

	@Override
	public void checkPermission() {
		if(!PermissionUtil.checkLocatePermissionsForLOLLIPOP(mContext)){
			gotoSplashActivity();
		}
	}

	/**
	 * Finishing the current Activity removes it from the back stack, so Back does not return to
	 * it.
	 */
	private void gotoSplashActivity(){
		Intent intent = new Intent(mContext, SplashActivity.class);
		mContext.startActivity(intent);
		mContext.finish();
	}
}
