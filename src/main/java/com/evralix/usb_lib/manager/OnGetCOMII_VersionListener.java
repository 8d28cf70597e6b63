/*
 * Callback that returns the version string requested through GduUsbManager.getCOMII_Version.
 */
package com.evralix.usb_lib.manager;

public interface OnGetCOMII_VersionListener {

	void onGetCOMII_Version(String version);
}
