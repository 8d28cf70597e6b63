/*
 * Names the ways a route plan can fail: building it, sending it to the drone, connecting, no route
 * chosen, and execution.
 */
package com.evralix.routeplanning;

public enum  EnumRoutePlanningErrStatus {
     createRoutePlanningFail,          //生成航线失败
     sendRoutePlanning2DroneFail,     //航线传输到无人机端失败
     RoutePlanningPerform,            //执行航线失败
     ConnDroneErr,                    //连接飞机失败
     RoutePlanningNotExit,            //未选择航线
     DroneExecuteFail,               //飞机端执行航线失败
}
