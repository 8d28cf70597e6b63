/*
 * Lists three obstacle switch kinds, main, return and back, without data.
 */
package com.evralix.drone;

public enum SwitchType {

    OBSTACLE_TYPE_MAIN,

    OBSTACLE_TYPE_RETURN,

    OBSTACLE_TYPE_BACK
}
