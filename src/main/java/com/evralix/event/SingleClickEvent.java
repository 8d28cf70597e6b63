/*
 * Has no fields, so an instance means nothing beyond its class.
 */
package com.evralix.event;

/**
 * 点击事件
 *
 */
public class SingleClickEvent {


    public SingleClickEvent(){}
}
