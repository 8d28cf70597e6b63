/*
 * Lists three focus types, automatic, manual and zone focus, carrying nothing else.
 */
package com.evralix.drone;

public enum FocusType {
    AUTO_FOCUS,MANUAL_FOCUS,ZONE_FOCUS
}
