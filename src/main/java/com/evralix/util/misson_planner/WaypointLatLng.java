/*
 * Declares an empty class with no fields or methods.
 */
package com.evralix.util.misson_planner;

public class WaypointLatLng {
}
