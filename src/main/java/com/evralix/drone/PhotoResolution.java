/*
 * Lists the photo resolution choices, each carrying a fixed int key from 0 through 2 that getKey
 * returns.
 */
package com.evralix.drone;

public enum PhotoResolution {
    /**
     * 4208 * 3120
     */

    P4208_3120(0),

    /**
     * 3840 * 2160
     */

    P3840_2160(1),
    /**
     * 1920 * 1080
     */

    P1920_1080(2);


    private int key;

    PhotoResolution(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
