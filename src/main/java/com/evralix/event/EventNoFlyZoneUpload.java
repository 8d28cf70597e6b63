/*
 * Carries a public int status; UPLOAD_COMPLETE is 1 and UPLOAD_START is 2, and the constructor
 * stores any value unchecked.
 */
package com.evralix.event;

public class EventNoFlyZoneUpload {
    public static final int UPLOAD_COMPLETE = 1;
    public static final int UPLOAD_START = 2;
    public int status = 0;

    public EventNoFlyZoneUpload(int status) {
        this.status = status;
    }
}
