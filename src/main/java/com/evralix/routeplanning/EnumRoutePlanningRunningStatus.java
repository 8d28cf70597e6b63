package com.evralix.routeplanning;

/**
 * @ Description：航线飞机端运行状态返回
 *
 */
public enum EnumRoutePlanningRunningStatus {
    /**
     * Run state reported by the drone together with the current waypoint index.
     */
    RUNNING,   //运行中
    PAUSE,     //暂停中
    FINISH,    //运行完成
    EXITBYUSER, //用户退出
    FAIL,

}
