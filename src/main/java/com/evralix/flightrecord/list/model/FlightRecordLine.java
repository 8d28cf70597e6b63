/*
 * Holds one decoded flight: its file name, its ordered list of FlightRecordPoint samples, and
 * summary fields. It is Serializable so the whole flight, points included, can be passed between
 * Android components. FlightRecordBiz sets the name, points, id and location, and leaves time and
 * the maximum and total values at zero.
 */
package com.evralix.flightrecord.list.model;

import java.io.Serializable;
import java.util.List;

public class FlightRecordLine  implements Serializable{
	private String recordName;
	private List<FlightRecordPoint> recordPoints;
	/**
	 * Set by FlightRecordBiz to this record's position among the records that decoded, counted
	 * from 0 on each page.
	 */
	private int id;
	private long time;
	/**
	 * Holds the first point's latitude and longitude as the text "lat,lng".
	 */
	private String location;
	private float maxHeight;
	private float maxDistance;
	private long totalFlightTime;
	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	public List<FlightRecordPoint> getRecordPoints() {
		return recordPoints;
	}
	public void setRecordPoints(List<FlightRecordPoint> recordPoints) {
		this.recordPoints = recordPoints;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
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
	public long getTotalFlightTime() {
		return totalFlightTime;
	}
	public void setTotalFlightTime(long totalFlightTime) {
		this.totalFlightTime = totalFlightTime;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	
	
}
