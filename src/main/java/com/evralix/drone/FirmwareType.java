package com.evralix.drone;

/**
 * 固件类型. The key is the firmware type the update server is asked for ("type") and the app keeps
 * with each firmware (FirmwareUpdateBean.type, byte-sized); the English value names the firmware
 * in preference keys and cache files, the value names it to the user.
 */
public enum FirmwareType {
    FLY_FIRMWARE(1, "fly", "Flight controller"),
    BATTER_FIRMWARE(2, "battery", "Battery"),
    CLOUD_FIRMWARE(3, "cloud", "Gimbal"),
    OTA_FIRMWARE(4, "ota", "System"),
    AP12_FIRMWARE(5, "ap12", "Image transmission"),
    GIMBAL_4K_FIRMWARE(6, "gimbal_4k", "4K gimbal"),
    GIMBAL_10X_FIRMWARE(7, "gimbal_10x", "10x zoom gimbal"),
    GIMBAL_30X_FIRMWARE(8, "gimbal_30x", "30x zoom gimbal"),
    GIMBAL_GTIR800_FIRMWARE(9, "gimbal_gtir800", "Infrared gimbal");

    private final int key;
    private final String enValue;
    private final String value;

    FirmwareType(int key, String enValue, String value) {
        this.key = key;
        this.enValue = enValue;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getEnValue() {
        return enValue;
    }

    public String getValue() {
        return value;
    }

    /**
     * The firmware type with this key, or null when no type has it.
     */
    public static FirmwareType get(int key) {
        for (FirmwareType type : values()) {
            if (type.key == key) {
                return type;
            }
        }
        return null;
    }
}
