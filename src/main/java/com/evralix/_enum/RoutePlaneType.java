package com.evralix._enum;

/**
 * Route planning mode, with FLIGHT_NONE when no mode is selected.
 */
public enum  RoutePlaneType {
	FLIGHT_LINE,	//折点飞行
	FLIGHT_SIDE,	//绕点飞行
	FLIGHT_CUBE,    //航点航线规划
	FLIGHT_NONE     //none
}
