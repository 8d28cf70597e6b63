/*
 * Event object carrying a DPI index passed to its constructor.
 */
package com.evralix.beans;

public class ChangeDPIEvent {

	public int dpiIndex;

	public ChangeDPIEvent(int dpiIndex){
		this.dpiIndex = dpiIndex;
	}
}
