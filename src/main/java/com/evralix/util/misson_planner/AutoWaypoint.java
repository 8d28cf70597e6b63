package com.evralix.util.misson_planner;

/**
 * 航点坐标信息
 */
public class AutoWaypoint {

}
