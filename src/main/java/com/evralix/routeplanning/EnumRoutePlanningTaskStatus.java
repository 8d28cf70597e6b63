/*
 * Task states the drone reports: hovering, or no matching task information.
 */
package com.evralix.routeplanning;

/**
 * @ Description：航线飞机端执行过程状态返回
 *
 */
public enum  EnumRoutePlanningTaskStatus {
    TASK_HOVERING,  //正在悬停
    TASK_NONE,      //当前任务找不到具体对应信息
}
