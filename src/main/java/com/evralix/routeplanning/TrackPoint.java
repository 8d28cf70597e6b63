/*
 * Serializable waypoint; uploads raise heights below 20 to 20.
 */
package com.evralix.routeplanning;

import java.io.Serializable;

public class TrackPoint implements Serializable {
    public double longitude;
    public double latitude;
    public int height;
}
