package com.evralix.util.misson_planner;

//utm格式坐标

/**
 * 记录UTM坐标
 */
public class UtmPos {
}
