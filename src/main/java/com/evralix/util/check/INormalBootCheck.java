package com.evralix.util.check;

/**
 * 非正常启动的时候，跳转到splash页面
 */

public interface INormalBootCheck {
	/**
	 * 非正常启动, 跳转到SplashActivity
	 */
	void normalBoot();
}
