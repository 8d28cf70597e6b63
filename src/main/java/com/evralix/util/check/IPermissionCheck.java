/*
 * Implemented by AppCheckUtils, which checks the location permission.
 */
package com.evralix.util.check;

/**
 * 检查权限，如果检查不通过，跳转到splash页面
 */

public interface IPermissionCheck {
	void checkPermission();
}
