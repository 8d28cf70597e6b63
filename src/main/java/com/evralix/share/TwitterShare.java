/*
 * Shares local images and videos to Twitter through shareToPlatform, which lets Twitter share
 * without its client installed. Before an image is shared, getImgPath may swap it for a compressed
 * copy in a fixed temporary file; the network methods are empty.
 */
package com.evralix.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;

import com.evralix.util.file.FileUtil;

public class TwitterShare extends AbShare implements IShare {

	/**
	 * Compressed images always go to this one path, so each large-image share overwrites the
	 * previous copy.
	 */
	private final String TEMP_IMAGE_PATH = "/sdcard/gdu_img.jpg";
	/**
	 * Serves both as the size threshold and as the target length passed to compressImg.
	 */
	private final int DEFAULT_IMG_SIZE = 3000;
	@Override
	public void shareLocalImage(String imagePath, String title,PlatformActionListener l) {
		Twitter.ShareParams shareParams = new Twitter.ShareParams();
		this.mTitle = title;
		shareParams.setImagePath(getImgPath(imagePath));
		shareParams.setShareType(Platform.SHARE_IMAGE);
		
		shareToPlatform(shareParams, l);
	}
	
	@Override
	public void shareLocalVideo(String videoPath, String title, PlatformActionListener l) {
		this.mTitle = title;
		Twitter.ShareParams shareParams = new Twitter.ShareParams();
		shareParams.setShareType(Platform.SHARE_VIDEO);
		shareParams.setFilePath(videoPath);
		
		shareToPlatform(shareParams, l);
		System.out.println("test videoPath " + videoPath);
	}
	
	@Override
	public void shareNetImage(String url, String title,String text, PlatformActionListener l) {
		
		
	}
	@Override
	public void shareNetVideo(String url, String title,String text, PlatformActionListener l) {
		
		
	}
	
	// Images larger than DEFAULT_IMG_SIZE (in KB) are compressed to a temporary file first
	private String getImgPath(String imgPath){
		double size = FileUtil.getFileOrFilesSize(imgPath, 2);
		// For example, a size of 2500 is shared as is, while 4200 is compressed into
		// TEMP_IMAGE_PATH.
		if(size <= DEFAULT_IMG_SIZE){
			return imgPath;
		}else{
			// The original path is returned when compression failed.
			if(ShareUtil.compressImg(imgPath, TEMP_IMAGE_PATH, DEFAULT_IMG_SIZE)){
				return TEMP_IMAGE_PATH;
			}
			return imgPath;
		}
	}

	@Override
	protected int getShareType() {
		return 0;
	}

	@Override
	protected Platform getPlatform() {
		return ShareSDK.getPlatform(Twitter.NAME);
	}

}
