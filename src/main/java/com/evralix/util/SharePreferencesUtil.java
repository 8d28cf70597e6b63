package com.evralix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesUtil {
	/**
	 * @description:获取配置文件类对象
	 * @param context 上下文
	 * @param name 配置文件名称
	 * @param mode 操作模式，一般是私有模式，只有当前应用可以使用该配置文件
	 * @return 获取配置文件类对象
	 */
	public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
		// Only forwards to Context; the same name returns the same preferences file for the app.
		return context.getSharedPreferences(name, mode);
	}
}
