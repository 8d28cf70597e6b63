/*
 * Holds no state, so an instance conveys nothing beyond its class.
 */
package com.evralix.event;

/**
 * 录音重启
 *
 */

public class AudioRestartEvent {


    public AudioRestartEvent() {
    }
}
