/*
 * Helpers for sharing: recompressing an image into a file, and checking whether a platform's app
 * is installed using the same type codes as ShareFactory.
 */
package com.evralix.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.evralix.util.BitmapUtil;
import com.evralix.util.PackageUtil;

import java.io.IOException;

public class ShareUtil {

	public static final int PACKAGE_UNINSTALL_ERROR = -100;
	
	public static boolean compressImg(String infile,String outfile,int len){
		try {
			Bitmap bitmap = BitmapUtil.compressImage(infile,len);
			BitmapUtil.saveImageToSD(outfile,bitmap, 100);
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException yields false; any other exception from the bitmap helpers
			// propagates to the caller.
			return false;
		}
		return true;
	}
	
	public static boolean isPkgInstalled(Context context,int type){
		// This default stays in place for any type outside 0 to 5, and types 1 and 2 map to the
		// same package.
		String pkgName = "com.tencent.mobileqq";
		switch(type){
		case 0:
			pkgName = "com.tencent.mobileqq";
			break;
		case 4:
			pkgName = "com.facebook.katana";
			break;
		case 3:
			pkgName = "com.sina.weibo";
			break;
		case 5:
			pkgName = "com.twitter.android";
			break;
		case 1:
		case 2:
			pkgName = "com.tencent.mm";
			break;
		}
		return PackageUtil.checkApkExist(context, pkgName);
	}
}
