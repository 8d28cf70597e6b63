/*
 * No fields are held, so an instance conveys nothing beyond its class.
 */
package com.evralix.event;

/**
 * 手势事件
 *
 */
public class GestureEvent {


    public GestureEvent(){}
}
