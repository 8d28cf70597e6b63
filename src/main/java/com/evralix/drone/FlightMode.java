/*
 * Lists three flight modes, sport, normal and pose, with no data.
 */
package com.evralix.drone;

public enum FlightMode {
    SPORT,NORMAL,POSE
}
