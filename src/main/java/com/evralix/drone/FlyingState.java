package com.evralix.drone;

/**
 * 飞行状态 as byte 1 of the drone's status frame (GlobalVariable.droneFlyState) gives it:
 * 1 and -1 on the ground, 0 flying, 3 returning home; obstacle warnings sound in 0 and 4.
 */
public enum FlyingState {
    Landed((byte) -1),
    Flying((byte) 0),
    OnGround((byte) 1),
    TakingOff((byte) 2),
    BackHome((byte) 3),
    Landing((byte) 4);

    private final byte key;

    FlyingState(byte key) {
        this.key = key;
    }

    public byte getKey() {
        return key;
    }

    /**
     * The state with this key, or null when no state has it.
     */
    public static FlyingState get(byte key) {
        for (FlyingState state : values()) {
            if (state.key == key) {
                return state;
            }
        }
        return null;
    }
}
