package com.evralix.drone;

/**
 * Which piece of drone information an OnDroneInfoListener is told about (its type argument).
 */
public enum DroneInfoType {
    DRONE_TYPE(1);

    private final int key;

    DroneInfoType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
