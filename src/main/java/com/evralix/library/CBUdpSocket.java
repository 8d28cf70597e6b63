/*
 * Callback UdpSocket.start takes, receiving byte data and state changes.
 */
package com.evralix.library;

public interface CBUdpSocket {

	void dataCB(byte[] bytes, int len);

	void stateChange(byte UP_OR_DOWN);
}
