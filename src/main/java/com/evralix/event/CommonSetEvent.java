/*
 * Carries no data, so an instance conveys nothing beyond its class.
 */
package com.evralix.event;

public class CommonSetEvent {

    public CommonSetEvent(){}
}
