/*
 * Holds summary values for one flight-record entry: name, location, flight-time text, maximum
 * height, maximum distance and total flight time, with plain getters and setters. It is
 * Serializable, so Android can pass it in an Intent or Bundle. The flight-time text is a String,
 * while the total flight time is a float.
 */
package com.evralix.flightrecord.list.model;

import java.io.Serializable;

public class FlightRecordItem implements Serializable{
	private String name;
	private String location;
	private String flyTime;
	private float maxHeight;
	private float maxDistance;
	private float totalFlightTime;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getFlyTime() {
		return flyTime;
	}
	public void setFlyTime(String flyTime) {
		this.flyTime = flyTime;
	}
	public float getMaxHeight() {
		return maxHeight;
	}
	public void setMaxHeight(float maxHeight) {
		this.maxHeight = maxHeight;
	}
	public float getMaxDistance() {
		return maxDistance;
	}
	public void setMaxDistance(float maxDistance) {
		this.maxDistance = maxDistance;
	}
	public float getTotalFlightTime() {
		return totalFlightTime;
	}
	public void setTotalFlightTime(float totalFlightTime) {
		this.totalFlightTime = totalFlightTime;
	}
	
}
