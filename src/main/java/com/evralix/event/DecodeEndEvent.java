/*
 * Holds no state, so an instance means nothing beyond its class.
 */
package com.evralix.event;

public class DecodeEndEvent {

    public DecodeEndEvent() {

    }
}
