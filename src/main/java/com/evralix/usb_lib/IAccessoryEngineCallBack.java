package com.evralix.usb_lib;

public interface IAccessoryEngineCallBack {

	/**
	 * Reasons passed to onConnDeviceErr when the phone link cannot be used.
	 */
	enum AccessoryConnType {
		OpenAccessoryErr,PutStreamIsNull,ConnAccessorySuccess
	}
	
	/**
	 * 当连入APP时调用该方法
	 * @param datatype
	 * @param link
	 */
	void onCreateLinkResult (int datatype, int link);
	
	
	/**
	 * 当连接手机异常时调用该方法
	 * @param type
	 */
	void onConnDeviceErr(AccessoryConnType type);
	
	/**
	 * 当手机与盒子的连接断开时调用
	 */
	void onDeviceDisconnected();
	
	
	
	/**
	 * 当接受到手机的数据时调用
	 * @param dataLenth
	 */
	void onReceiverData(int dataLenth);
}
