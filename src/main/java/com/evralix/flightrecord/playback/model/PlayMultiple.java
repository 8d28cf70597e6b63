/*
 * Lists the playback speeds, each pairing an integer key with a display label; get turns a key
 * back into its constant.
 */
package com.evralix.flightrecord.playback.model;

public enum  PlayMultiple {
    HALF_TIMES(0, "0.5X"),
    ONE_TIMES(1, "1X"),
    TWO_TIMES(2, "2X"),
    FOUR_TIMES(3, "4X"),
    EIGHT_TIMES(4, "8X"),
    SIXTEEN_TIMES(5, "16X");
    int key;
    String value;

    PlayMultiple(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans values() linearly, so keys 0 to 5 map in declaration order: get(3) gives FOUR_TIMES,
     * and an unknown key such as 6 gives null.
     */
    public static PlayMultiple get(int key){
        for(PlayMultiple object : values()){
            if (object.getKey() == key) {
                return object;
            }
        }
        return null;
    }
}
