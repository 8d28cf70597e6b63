/*
 * Three kinds of flight point, listed in the order of their codes 0 to 2.
 */
package com.evralix._enum;

public enum  FlightPointType {
	//航点类型：0:航点,1:飞机飞行过的点，2:sor算法，智能返航
	MAPPOINT,
	PLANEPOINT,
	SORETURN
}
