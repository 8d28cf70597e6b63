/*
 * Callback that reports whether the phone is charging over USB.
 */
package com.evralix.usb_lib.manager;

public interface OnChargeByUsbListener {

	public void onCharge(boolean isChrange);
}
