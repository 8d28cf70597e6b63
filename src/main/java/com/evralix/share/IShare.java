/*
 * Contract that ShareFactory returns, so callers can share local or network images and videos to
 * any platform, with outcomes reported through the listener.
 */
package com.evralix.share;

import cn.sharesdk.framework.PlatformActionListener;

public interface IShare {
	public void shareLocalImage(String imagePath,String title, PlatformActionListener l);
	public void shareNetImage(String url, String title,String text, PlatformActionListener l);
	public void shareLocalVideo(String videoPath,String title, PlatformActionListener l);
	public void shareNetVideo(String url, String title,String text, PlatformActionListener l);
}
