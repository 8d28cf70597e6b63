/*
 * Holds one path point's latitude and longitude with its index and a point count.
 */
package com.evralix.map;

public class PathPlanBean {
    public byte currentIndex;
    public byte countPoint;
    public int latitude;  //纬度
    public int longitude; //经度
}
