/*
 * Lists the zoom motions increase, decrease and stop, with no data attached.
 */
package com.evralix.drone;

public enum ZoomMotion {
    ADD_ZOOM, SUB_ZOOM, STOP_ZOOM
}
