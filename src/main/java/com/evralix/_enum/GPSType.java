package com.evralix._enum;

/**
 * Coordinate system of a position; converting between the two is not done by this enum.
 */
public enum  GPSType {
	//GPS 坐标系
	WGS84, //美国标准
	GCJ02  //火星标准
}
