/*
 * Event object carrying one on/off flag passed to its constructor.
 */
package com.evralix.beans;

public class ObstacleStateEvnet {

	public boolean isOpen;

	public ObstacleStateEvnet(boolean isOpen) {
		this.isOpen = isOpen;
	}
}
