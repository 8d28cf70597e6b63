/*
 * Declares an empty helper class with no fields or methods.
 */
package com.evralix.mvp_view.helper;

public class DroneSetHelper {
}
