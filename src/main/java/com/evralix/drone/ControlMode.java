/*
 * Lists two control modes, smart and classic, carrying no extra data.
 */
package com.evralix.drone;

public enum ControlMode {
    //控制模式
    SMART_MODE, CLASSICS_MODE
}
