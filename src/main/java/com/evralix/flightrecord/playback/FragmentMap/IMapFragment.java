/*
 * Two drawing calls through which playback code drives a map fragment: first the whole route, then
 * the part already flown.
 */
package com.evralix.flightrecord.playback.FragmentMap;

import com.evralix.flightrecord.list.model.FlightRecordPoint;

import java.util.List;

public interface IMapFragment {
    /**
     * 播放页面将所有点显示到地图上
     *
     * @param allPoints 所有需要绘制到地图上的点
     */
    void showAllPoints(List<FlightRecordPoint> allPoints);

    /**
     * 显示已经飞行过的轨迹路线（仅限绘制飞机的轨迹路线和位置，不绘制返航点视图）
     *
     * @param points 飞行点坐标
     */
    void showFlightedPoints(List<FlightRecordPoint> points);
}
