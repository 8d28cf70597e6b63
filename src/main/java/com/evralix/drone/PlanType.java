package com.evralix.drone;

/**
 * 飞机机型. The key is what the app stores under "user_last_plantype" and hands to the firmware
 * code; the keys of the types the drone reports match the type byte of its info frame
 * (0 5.8G, 1 Plus, 2 Gek, 4 ByrdT; GetDroneInfoHelper maps byte 3 to 5.8G too). The value names
 * the type in file names, preference keys and uploads.
 */
public enum PlanType {
    O2Plan_5_8G(0, "O2_5.8G"),
    O2Plan_Plus(1, "O2Plus"),
    O2Plan_Gek(2, "O2X"),
    O2Plan_ByrdT(4, "ByrdT"),
    O2Plan_Normal(5, "O2_2.4G"),
    O2Plan_Saga(6, "Saga"),
    O2Plan_Z4B(7, "Z4B"),
    O2Plan_Other(99, "Other");

    private final int key;
    private final String value;

    PlanType(int key, String value) {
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
     * The type with this key, or null when no type has it.
     */
    public static PlanType get(int key) {
        for (PlanType type : values()) {
            if (type.key == key) {
                return type;
            }
        }
        return null;
    }
}
