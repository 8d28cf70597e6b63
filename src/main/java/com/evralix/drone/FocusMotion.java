/*
 * Lists the focus motions increase, decrease and stop, with no data attached.
 */
package com.evralix.drone;

public enum FocusMotion {
    ADD_FOCUS,SUB_FOCUS, STOP_FOCUS
}
