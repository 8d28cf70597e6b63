/*
 * Reports a send result as a state byte and frame; -4 and -2 pass null.
 */
package com.evralix.socket;

public interface SocketCallBack {
	public void callBack(byte state, GduFrame frame);
}
