/*
 * Lists the two camera modes, picture and video, with no extra data.
 */
package com.evralix.drone;

public enum CameraMode {
    PICTURE, VIDEO
}
