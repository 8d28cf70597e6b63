/*
 * Java binding over native CRtp UDP functions; start takes the CBUdpSocket that receives data and
 * state changes.
 */
package com.evralix.library;

public class UdpSocket {

	public native void droneType(byte type);

	public native void start(CBUdpSocket cb, int length);

	public native void stop();
	
	public native void showLog(byte isShow);
	
	public native int getReceiverData();
	
	public native void onPause();
	
	public native void onResume();
	
	static{
		System.loadLibrary("CRtp");
	}
}
