/*
 * Callbacks for the USB link opening and closing, implemented by GduUsbManager.
 */
package com.evralix.usb_lib.manager;

public interface OnGDUUsbListener {
	public void openUsbModel();
	public void closeUsbModel();
}
