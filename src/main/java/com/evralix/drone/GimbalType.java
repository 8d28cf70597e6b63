package com.evralix.drone;

/**
 * 云台类型. The key is the gimbal type byte of the gimbal info frame (content[7]) and is what the
 * app stores under "user_last_gimbal" and sends as the camera of a route plan. ByrdT_None_Zoom
 * stands for no or an unknown gimbal.
 */
public enum GimbalType {
    ByrdT_None_Zoom(0),
    ByrdT_4k(0x03),
    ByrdT_10X_Zoom(0x06),
    O2Plan(0x09),
    ByrdT_GTIR800(0x0A),
    ByrdT_30X_Zoom(0x0B);

    private final int key;

    GimbalType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * The gimbal with this key, or null when no gimbal has it.
     */
    public static GimbalType get(int key) {
        for (GimbalType type : values()) {
            if (type.key == key) {
                return type;
            }
        }
        return null;
    }
}
