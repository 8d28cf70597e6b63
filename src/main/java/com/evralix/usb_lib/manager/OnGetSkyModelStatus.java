/*
 * Callback that returns the result of querySkyModelCurrentStatus as a single boolean.
 */
package com.evralix.usb_lib.manager;

public interface OnGetSkyModelStatus {
	public abstract void onGetSkyModelStatus(boolean isSkyUnUpgrade);
}
