/*
 * Has no fields, so an instance conveys nothing beyond its class.
 */
package com.evralix.event;

/**
 * 通用设置更新事件
 *
 */
public class CommonSetUpdateEvent {

    public CommonSetUpdateEvent(){}
}
