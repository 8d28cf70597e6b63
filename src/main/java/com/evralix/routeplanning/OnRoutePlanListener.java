/*
 * Callbacks for a route plan's life cycle: building it, sending it to the drone with progress,
 * text log messages, exit on error, and running status with the current waypoint index and task
 * state.
 */
package com.evralix.routeplanning;

public interface OnRoutePlanListener {

    //开始航路点规划
    void beginCreateRoutePlan();

    //航路点规划完成
    void createRoutePlanSuccess(boolean ret, String error);

    //开始将航线传输到飞机端
    void beginSendRoutePlan2Drone();

    //传输进度
    void progressOfSendRoutePlanning2Drone(float num);

    // 用户通知信息，接受到飞机将信息进行文本本化显示
    void onMsgLog(String Log);

    //传输完成
    void sendRoutePlane2DroneSuccess(boolean ret);

    //执行过程中的错误告知
    void OnRoutePlanningExit(EnumRoutePlanningErrStatus status);

    /**
     * 飞机返回航线运行参数
     *
     */
    void onRoutePlanningRunningStatus(EnumRoutePlanningRunningStatus runningStatus, short currentIndex, EnumRoutePlanningTaskStatus taskStatus);
}
