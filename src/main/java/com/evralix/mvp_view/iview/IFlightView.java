/*
 * Declares callbacks from flight route planning to the map screen. They toggle map clicks, adjust
 * or read coordinates tied to an OpreatType, and redraw lines and outlines from AutoMapPoint
 * arrays. They also report progress and delete points by index and RoutePlaneType, and show or
 * hide markers.
 */
package com.evralix.mvp_view.iview;

import com.evralix._enum.FlightPointType;
import com.evralix._enum.OpreatType;
import com.evralix._enum.RoutePlaneType;
import com.evralix.library.AutoMapPoint;

/**规划路线相关的Activity回调*/
public interface IFlightView {

    void mapClick(boolean finish);//是否允许地图点击

    void adjustLonlat(double lon,double lat,int index, OpreatType opreatType);//调整坐标值

    void readTask(double lon, double lat, OpreatType type);//航点、航线 上传飞机

    void pointSetSelect(int isSelect);//航点航线设置弹出列表不显示

    /**
     * The two AutoMapPoint arrays arrive together in one call, so both lines can be redrawn at
     * once.
     */
    void drawFlightLine(AutoMapPoint[] list,AutoMapPoint [] routePoints);//更新画线

    void drawOutLine(AutoMapPoint [] polygonPoints);//绘制禁飞 飞行 区域描边

    /**
     * The progress is an int, paired with the route type it belongs to.
     */
    void setflyProgress(int progress,RoutePlaneType routePlaneType);//进度

    void clearMap();

    void setMarkAngle(int angle);

    void isCreatPointOnMap(boolean create);

    void getPointFromPlane(double lon,double lat,FlightPointType type);

    void deletePoint(int index,RoutePlaneType routePlaneType);

    /**
     * A marker is found by its int type together with its index.
     */
    void isShowMarker(boolean isShow,int markerType,int index);

    void exit();
}
