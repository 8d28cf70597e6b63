/*
 * Event object carrying a single byte control index from its constructor.
 */
package com.evralix.beans;

public class MapControlEvent {

	public byte controlIndex;

	public MapControlEvent(byte controlIndex){
		this.controlIndex = controlIndex;
	}
}
